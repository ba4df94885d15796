/*
 * Base fragment that builds its root view from layoutRes, then runs atUISetup once the view exists
 * and atModelSetup on resume. The isRequested flag survives recreation through the saved-state
 * bundle, so a restored fragment that already loaded does not auto-load again. rootView is only
 * valid between onCreateView and onDestroyView.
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
import lga.lib.base.ext.unsafeLazy

abstract class BaseFragment : Fragment() {

    val mContext: Context by unsafeLazy {
        requireContext()
    }
    val mActivity: FragmentActivity by unsafeLazy {
        requireActivity()
    }
    private var _rootView: View? = null
    /**
     * Throws NullPointerException if read before onCreateView or after onDestroyView.
     */
    val rootView: View get() = _rootView!!

    open val isAutoRequest = true
    /**
     * Nothing in this class sets it to true, so auto-loading repeats on each resume until a
     * subclass or caller sets it.
     */
    var isRequested = false				// 已经请求了数据

    /**
     * 通过 layoutRes: Any 来确定当前可支持的类型
     */
    abstract val layoutRes: Any

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedState: Bundle?): View? {
        // layoutRes may be a layout resource id or a ready View; any other type fails here with
        // IllegalArgumentException.
        require(layoutRes is Int || layoutRes is View) { "layoutRes must be a LayoutRes or a View!" }
        _rootView = if (layoutRes is Int) inflater.inflate(layoutRes as Int, container, false) else layoutRes as View
        return rootView
    }

    @CallSuper
    override fun onViewCreated(view: View, savedState: Bundle?) {
        super.onViewCreated(view, savedState)
        // 恢复保存的状态
        savedState?.let {
            isRequested = it.getBoolean("isRequested")
        }
        atUISetup(savedState)
    }

    abstract fun atUISetup(savedState: Bundle?)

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


    @CallSuper
    override fun onDestroyView() {
        super.onDestroyView()
        // 准备抛弃 view，避免内存泄漏
        _rootView = null
    }

    fun <T : View> findViewById(@IdRes id: Int): T {
        return rootView.findViewById<View>(id) as T
    }
}
