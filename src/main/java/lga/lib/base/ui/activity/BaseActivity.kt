/*
 * Base activity whose onCreate sets the content from getLayoutRes, then calls atUISetup and, when
 * isAutoRequest stays true, atModelSetup. The toolbar home item acts as Back.
 */
package lga.lib.base.ui.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import lga.lib.base.ext.unsafeLazy

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Both properties lazily return the activity itself, typed as BaseActivity.
     */
    val mContext: BaseActivity by unsafeLazy { this }
    val mActivity: BaseActivity by unsafeLazy { this }

    abstract fun atUISetup(savedInstanceState: Bundle?)

    abstract fun atModelSetup()

    /**
     * May return a layout resource id or a ready View; any other value makes onCreate throw.
     */
    abstract fun getLayoutRes(): Any
    open val isAutoRequest = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        when {
            // getLayoutRes is called again in each branch, so it should return the same value
            // every time.
            getLayoutRes() is Int -> setContentView(getLayoutRes() as Int)
            getLayoutRes() is View -> setContentView(getLayoutRes() as View)
            else -> throw IllegalArgumentException("layoutRes must be a LayoutRes Int or a View!")
        }

        atUISetup(savedInstanceState) //给ui组件一个初始化的机会
        if (isAutoRequest) atModelSetup() //如果选了是，就自动请求模型数据
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            // 返回
            onBackPressed(); true
        } else super.onOptionsItemSelected(item)
    }

}
