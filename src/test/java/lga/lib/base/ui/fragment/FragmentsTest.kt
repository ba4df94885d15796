/*
 * Checks the library's fragment base classes and its FragmentManager, start-activity and keyboard
 * extensions inside a Robolectric FragmentActivity. The counting subclasses record their setup
 * calls and set isRequested in atModelSetup, so recreating the activity shows whether a restored
 * fragment repeats the model step. BackHostActivity records the back-able fragment that registers
 * with it. InputDialogFragment supplies an EditText inside a dialog's own window for the keyboard
 * checks.
 */
package lga.lib.base.ui.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import lga.lib.base.R
import lga.lib.base.ViewRootBinding
import lga.lib.base.ext.hideSoftKeyboard
import lga.lib.base.ext.showSoftKeyboard
import lga.lib.base.ext.startActivity
import lga.lib.base.ext.startActivityWithAnim
import lga.lib.base.ext.transact
import lga.lib.base.ext.transactAllowingStateLoss
import lga.lib.base.ext.transactNow
import lga.lib.base.ext.transactNowAllowingStateLoss
import lga.lib.base.idleMain
import lga.lib.base.isKeyboardShown
import lga.lib.base.ui.activity.BackFragment
import lga.lib.base.ui.activity.FragmentHostActivity
import lga.lib.base.ui.activity.PlainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

class CountingFragment : BaseFragment() {
    var ui = 0
    var models = 0
    /**
     * With no "layout" argument the fragment-host resource is used; a String argument is an
     * unsupported layout and is expected to fail.
     */
    override val layoutRes: Any get() = arguments?.getString("layout") ?: R.layout.activity_fragment_host
    override fun atUISetup(savedState: Bundle?) { ui++ }
    /**
     * Setting isRequested marks the model as loaded; the test expects this flag to survive
     * recreation and prevent a second call.
     */
    override fun atModelSetup() { models++; isRequested = true }
}

class CountingBindingFragment : BaseViewModelFragment<ViewRootBinding<FrameLayout>>() {
    val calls = mutableListOf<String>()
    /**
     * Defaults to true; a false "auto" argument is expected to skip atModelSetup.
     */
    override val isAutoRequest get() = arguments?.getBoolean("auto") ?: true
    override fun atViewBinding(inflater: LayoutInflater, container: ViewGroup?) = ViewRootBinding(FrameLayout(inflater.context))
    override fun atUISetup(savedState: Bundle?) { calls += "ui" }
    override fun atViewModelSetup(savedState: Bundle?) { calls += "viewModel" }
    override fun atModelSetup() { calls += "model"; isRequested = true }
}

class BackHostActivity : FragmentActivity(), IBackAbility<BackAbleFragment> {
    var target: BackAbleFragment? = null
    /**
     * Stores the back-able fragment that registers itself with this host.
     */
    override fun setTargetFragment(t: BackAbleFragment) { target = t }
}

class PlainBackFragment : BackAbleFragment() {
    override val layoutRes: Any get() = FrameLayout(requireContext())
    override fun atModelSetup() {}
    override fun onBackPressed() = true
}

class InputDialogFragment : DialogFragment() {
    val input by lazy { EditText(requireContext()) }
    /**
     * The EditText is the dialog's content, so its keyboard belongs to the dialog's window.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?) = Dialog(requireContext()).apply { setContentView(input) }
}

@RunWith(RobolectricTestRunner::class)
class FragmentsTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets a freshly set-up
     * activity.
     */
    private val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
    private val activity get() = controller.get()

    /**
     * Adds the fragment over the content view and commits at once, so its view and setup steps
     * have run when show returns.
     */
    private fun show(fragment: Fragment) = activity.supportFragmentManager.transactNow { add(android.R.id.content, fragment) }

    @Test
    fun baseFragmentInflatesItsLayoutAndRequestsTheModelOnceKeptOverRecreation() {
        val fragment = CountingFragment()
        show(fragment)
        assertEquals(listOf(1, 1), listOf(fragment.ui, fragment.models))
        assertSame(fragment.rootView, fragment.findViewById<FrameLayout>(R.id.fragment_container))
        // Pausing and resuming does not repeat the model step.
        controller.pause().resume()
        assertEquals(1, fragment.models)
        controller.recreate()
        val restored = activity.supportFragmentManager.fragments.single() as CountingFragment
        // The restored fragment sets up its UI again but skips the model step, whose requested
        // state was kept.
        assertEquals(listOf(1, 0), listOf(restored.ui, restored.models))
        val wrongLayout = CountingFragment().apply { arguments = Bundle().apply { putString("layout", "neither") } }
        assertThrows(IllegalArgumentException::class.java) { show(wrongLayout) }
    }

    @Test
    fun viewModelFragmentSetsUpUiThenViewModelAndRequestsOnResume() {
        val fragment = CountingBindingFragment()
        show(fragment)
        // The fragment's view is the binding root itself.
        assertSame(fragment.binding.root, fragment.view)
        assertEquals(listOf("ui", "viewModel", "model"), fragment.calls)
        controller.recreate()
        // After recreation the UI and view model are set up again, but the model is not.
        assertEquals(listOf("ui", "viewModel"), (activity.supportFragmentManager.fragments.single() as CountingBindingFragment).calls)
        val manual = CountingBindingFragment().apply { arguments = Bundle().apply { putBoolean("auto", false) } }
        show(manual)
        assertEquals(listOf("ui", "viewModel"), manual.calls)
    }

    @Test
    fun backAbleFragmentsRegisterWithTheirHost() {
        val host = Robolectric.buildActivity(BackHostActivity::class.java).setup().get()
        val fragment = PlainBackFragment()
        host.supportFragmentManager.transactNow { add(android.R.id.content, fragment) }
        assertSame(fragment, host.target)
        // When the host does not implement IBackAbility, adding either kind of back-able fragment
        // throws ClassCastException with this message.
        for (orphan in listOf(PlainBackFragment(), BackFragment())) {
            val plain = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val error = assertThrows(ClassCastException::class.java) {
                plain.supportFragmentManager.transactNow { add(android.R.id.content, orphan) }
            }
            assertEquals("Hosting Activity must implement IBackAbility", error.message)
        }
    }

    @Test
    fun fragmentExtensions() {
        val fragment = PlainFragment()
        val manager = activity.supportFragmentManager
        // The idles after transact and transactAllowingStateLoss let those commits run before the
        // next immediate add, so the tags end up in the order a, b, c, d.
        manager.transact { add(android.R.id.content, fragment, "a") }
        idleMain()
        manager.transactNow { add(PlainFragment(), "b") }
        manager.transactAllowingStateLoss { add(PlainFragment(), "c") }
        idleMain()
        manager.transactNowAllowingStateLoss { add(PlainFragment(), "d") }
        assertEquals(listOf("a", "b", "c", "d"), manager.fragments.map { it.tag })

        val started = shadowOf(activity)
        // A start made through the fragment is recorded on the host activity's shadow.
        fragment.startActivity<FragmentHostActivity>()
        assertEquals(FragmentHostActivity::class.java.name, started.nextStartedActivity.component!!.className)
        fragment.startActivity<FragmentHostActivity> { putExtra("k", "v") }
        assertEquals("v", started.nextStartedActivity.getStringExtra("k"))
        // With animations, the start is recorded as for-result and carries the enter and exit
        // animation ids in its options; exitResId can also be passed alone by name.
        fragment.startActivityWithAnim<FragmentHostActivity>(android.R.anim.fade_in, android.R.anim.fade_out)
        assertEquals(android.R.anim.fade_in, started.nextStartedActivityForResult.options.getInt("android:activity.animEnterRes"))
        fragment.startActivityWithAnim<FragmentHostActivity>(exitResId = android.R.anim.fade_out) { putExtra("k", "w") }
        started.nextStartedActivityForResult.let {
            assertEquals("w", it.intent.getStringExtra("k"))
            assertEquals(android.R.anim.fade_out, it.options.getInt("android:activity.animExitRes"))
        }

        val input = EditText(activity)
        // The activity's focus is set to the input by hand before the fragment hides the keyboard.
        started.setCurrentFocus(input)
        activity.showSoftKeyboard(input, 0)
        idleMain()
        fragment.hideSoftKeyboard()
        assertFalse(activity.isKeyboardShown())

        // Clearing the activity's focus makes this part depend only on the dialog fragment's own
        // hideSoftKeyboard.
        started.setCurrentFocus(null)
        val dialog = InputDialogFragment()
        dialog.show(manager, "dialog")
        idleMain()
        activity.showSoftKeyboard(dialog.input, 0)
        idleMain()
        assertTrue(activity.isKeyboardShown())
        dialog.hideSoftKeyboard()
        assertFalse(activity.isKeyboardShown())
    }
}
