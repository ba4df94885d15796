/*
 * Same host registration as the plain back-able fragment, for view-binding fragments: atUISetup
 * hands this fragment to the activity, and onBackPressed gives the host a result.
 */
package lga.lib.base.ui.fragment

import android.os.Bundle
import androidx.annotation.CallSuper
import androidx.viewbinding.ViewBinding

/**
 * @Description: 必须先实现接口[IBackAbility]后才可用
 */
abstract class BackAbleViewModelFragment<VB : ViewBinding> : BaseViewModelFragment<VB>() {

    @CallSuper
    override fun atUISetup(savedState: Bundle?) {
        (requireActivity() as? IBackAbility<BackAbleViewModelFragment<VB>>)
            ?.setTargetFragment(this)
            ?:throw ClassCastException("Hosting Activity must implement IBackAbility")
    }

    abstract fun onBackPressed(): Boolean
}
