/*
 * Base fragment whose view comes from a subclass-built ViewBinding. After the view is created it
 * restores isRequested, then calls atUISetup followed by atViewModelSetup. onResume calls
 * atModelSetup while the fragment is visible, not yet requested and auto-request is enabled. The
 * binding is cleared in onDestroyView, so it must not be used outside the view lifecycle.
 */
package lga.lib.base.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import lga.lib.base.ext.unsafeLazy

abstract class BaseViewModelFragment<VB : ViewBinding> : Fragment() {

    val mContext: Context by unsafeLazy {
        requireContext()
    }

    val mActivity: FragmentActivity by unsafeLazy {
        requireActivity()
    }

    private var _binding: VB? = null

    /**
     * Throws NullPointerException before onCreateView or after onDestroyView.
     */
    val binding: VB get() = _binding!!

    open val isAutoRequest = true
    var isRequested = false				// 已经请求了数据

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedState: Bundle?): View? {
        _binding = atViewBinding(inflater, container)
        return binding.root
    }

    @CallSuper
    override fun onViewCreated(view: View, savedState: Bundle?) {
        super.onViewCreated(view, savedState)
        // 恢复保存的状态
        savedState?.let {
            isRequested = it.getBoolean("isRequested")
        }
        atUISetup(savedState)
        atViewModelSetup(savedState)
    }

    abstract fun atUISetup(savedState: Bundle?)

    abstract fun atViewModelSetup(savedState: Bundle?)

    abstract fun atModelSetup()

    @CallSuper
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // 保存状态
        outState.putBoolean("isRequested",isRequested)
    }

    override fun onResume() {
        super.onResume()
        // 可见且尚未请求过数据时自动加载
        if (!isHidden && !isRequested && isAutoRequest) {
            atModelSetup()
        }
    }


    abstract fun atViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    @CallSuper
    override fun onDestroyView() {
        super.onDestroyView()
        // 准备抛弃 view，避免内存泄漏
        _binding = null
    }

    fun <T : View> findViewById(@IdRes id: Int): T {
        // The cast is unchecked, so a wrong T only fails as ClassCastException where the caller
        // uses the result.
        return binding.root.findViewById<View>(id) as T
    }
}
