/*
 * Builds the hosted fragment in atUISetup from the class name and optional argument bundle in the
 * intent. It uses the fragment factory and an immediate replace into fragment_container. On Back,
 * a registered BackAbleFragment is asked first, otherwise a registered BackAbleViewModelFragment,
 * and the default handling runs only when the Back press is not consumed. The companion keys name
 * the extras a caller must supply.
 */
package lga.lib.base.ui.activity

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

import lga.lib.base.R
import lga.lib.base.databinding.ActivityFragmentHostBinding
import lga.lib.base.ui.fragment.BackAbleFragment
import lga.lib.base.ui.fragment.BackAbleViewModelFragment
import lga.lib.base.ui.fragment.IBackAbility

/**
 * Hosts a single fragment named by the intent extras. A BackAbleFragment or BackAbleViewModelFragment
 * can register itself through setTargetFragment to handle Back first.
 */
open class FragmentHostActivity : BaseViewModelActivity<ActivityFragmentHostBinding>(), IBackAbility<Fragment> {
    /**
     * Stays uninitialized until setTargetFragment receives a fragment that is not a
     * BackAbleFragment; onBackPressed checks this before use.
     */
    lateinit var backAbleFragment: BackAbleViewModelFragment<out ViewBinding>
    private var plainBackAbleFragment: BackAbleFragment? = null

    override fun atViewBinding(): ActivityFragmentHostBinding = ActivityFragmentHostBinding.inflate(layoutInflater)

    override fun atViewModelSetup(savedInstanceState: Bundle?) {}
    override fun atModelSetup() {}

    override fun atUISetup(savedInstanceState: Bundle?) {
        // 构建fragment，需要完整的名字和参数如果需要
        val fragmentClassName = intent.getStringExtra(KEY_FRAGMENT_CLASS_NAME) ?: throw IllegalArgumentException("need a full fragment name")
        val fragmentArgs = intent.getBundleExtra(KEY_FRAGMENT_ARGS)
        // After recreation the fragment manager has already restored the fragment with its state.
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) != null) return
        try {
            val fragment = supportFragmentManager.fragmentFactory.instantiate(mContext.classLoader, fragmentClassName)
            fragmentArgs?.let { fragment.arguments = it }
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.fragment_container, fragment)
            // The commit runs at once, so the fragment exists when onCreate finishes; it does not
            // throw if state was already saved.
            transaction.commitNowAllowingStateLoss()
        } catch (e: Fragment.InstantiationException) {
            // Rethrown with the class name and the needed constructor rules, keeping the original
            // exception as the cause.
            throw Fragment.InstantiationException(
                "Unable to instantiate fragment $fragmentClassName: make sure class name exists, is public, and has an empty constructor that is public",
                e
            )
        }
    }

    override fun setTargetFragment(fragment: Fragment) {
        // A BackAbleFragment is kept apart; any other fragment must be a BackAbleViewModelFragment.
        if (fragment is BackAbleFragment) plainBackAbleFragment = fragment
        else backAbleFragment = fragment as BackAbleViewModelFragment<*>
    }

    override fun onBackPressed() {
        // A non-null answer from the plain fragment decides alone, even false, and
        // backAbleFragment is then not asked.
        val consumed = plainBackAbleFragment?.onBackPressed() ?: (::backAbleFragment.isInitialized && backAbleFragment.onBackPressed())
        if (!consumed) super.onBackPressed()
    }

    companion object {
        /**
         * E.g. putExtra(KEY_FRAGMENT_CLASS_NAME, a fully qualified fragment class name) plus an
         * optional Bundle under KEY_FRAGMENT_ARGS.
         */
        const val KEY_FRAGMENT_CLASS_NAME = "fragment_class_name"
        const val KEY_FRAGMENT_ARGS = "fragment_args"
    }
}
