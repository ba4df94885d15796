/*
 * Base activity built on a ViewBinding. onCreate calls atViewBinding, sets its root as content,
 * then runs atUISetup, atViewModelSetup and, if isAutoRequest, atModelSetup in that order, so
 * view-model wiring can rely on views set up before it. The toolbar home item hides the keyboard
 * and goes back.
 */
package lga.lib.base.ui.activity

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

import lga.lib.base.ext.hideSoftKeyboard
import lga.lib.base.ext.unsafeLazy

abstract class BaseViewModelActivity<VB : ViewBinding> : AppCompatActivity() {
    val mContext: BaseViewModelActivity<VB> by unsafeLazy { this }
    val mActivity: BaseViewModelActivity<VB> by unsafeLazy { this }

    private lateinit var _binding: VB
    /**
     * Reading binding before onCreate has assigned _binding throws, because the backing field is
     * lateinit.
     */
    val binding: VB
        get() = _binding

    open val isAutoRequest = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = atViewBinding()
        setContentView(binding.root)

        atUISetup(savedInstanceState) //给ui组件一个初始化的机会
        atViewModelSetup(savedInstanceState) //给ui组件对接viewModel的机会
        if (isAutoRequest) atModelSetup() //如果选了是，就自动请求模型数据
    }

    abstract fun atViewBinding(): VB

    abstract fun atUISetup(savedInstanceState: Bundle?)

    abstract fun atViewModelSetup(savedInstanceState: Bundle?)

    abstract fun atModelSetup()

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The keyboard is hidden before onBackPressed, while the current window still has focus.
        return if (item.itemId == android.R.id.home) {
            // 返回
            hideSoftKeyboard()
            onBackPressed(); true
        } else super.onOptionsItemSelected(item)
    }
}
