/*
 * Registers the fragment with its hosting activity during UI setup so the activity can route back
 * presses to it; the host must implement IBackAbility.
 */
package lga.lib.base.ui.fragment

import android.os.Bundle
import androidx.annotation.CallSuper

/**
 * @Description: 必须先实现接口[IBackAbility]后才可用
 */
abstract class BackAbleFragment : BaseFragment(){

    @CallSuper
    override fun atUISetup(savedState: Bundle?) {
        (requireActivity() as? IBackAbility<BackAbleFragment>)
            ?.setTargetFragment(this)
            ?:throw ClassCastException("Hosting Activity must implement IBackAbility")
    }

    abstract fun onBackPressed(): Boolean
}
