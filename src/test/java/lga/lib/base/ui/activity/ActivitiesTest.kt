/*
 * Checks the library's activity base classes and activity extensions under Robolectric. Small
 * subclasses record which setup steps run and take their layout as a resource id, a view or an
 * unsupported value, chosen by intent extras. An extra also decides whether the model step runs on
 * its own. FragmentHostActivity is started with a fragment class name and arguments, and back
 * presses are routed through fragments that answer onBackPressed. The tests assert the order of
 * the setup calls, what becomes the content view and when the activity finishes.
 */
package lga.lib.base.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import lga.lib.base.R
import lga.lib.base.ViewRootBinding
import lga.lib.base.ext.contentView
import lga.lib.base.ext.hideSoftKeyboard
import lga.lib.base.ext.screenHeight
import lga.lib.base.ext.screenSize
import lga.lib.base.ext.screenWidth
import lga.lib.base.ext.setWindowBackground
import lga.lib.base.ext.setWindowBackgroundColor
import lga.lib.base.ext.setWindowBackgroundResource
import lga.lib.base.ext.showSoftKeyboard
import lga.lib.base.idleMain
import lga.lib.base.isKeyboardShown
import lga.lib.base.ui.fragment.BackAbleViewModelFragment
import lga.lib.base.ui.fragment.BaseFragment
import lga.lib.base.ui.fragment.CountingFragment
import lga.lib.base.ui.fragment.PlainBackFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

class LayoutActivity : BaseActivity() {
    val calls = mutableListOf<String>()
    private val textView by lazy { TextView(this) }
    /**
     * Defaults to true, so the model step is skipped only when the intent sets auto to false.
     */
    override val isAutoRequest get() = intent.getBooleanExtra("auto", true)
    /**
     * The layout may be an Int resource id or a View; the String case is expected to make setup
     * throw IllegalArgumentException.
     */
    override fun getLayoutRes(): Any = when (intent.getStringExtra("layout")) {
        "id" -> R.layout.activity_fragment_host
        "view" -> textView
        else -> "neither"
    }
    override fun atUISetup(savedInstanceState: Bundle?) { calls += "ui" }
    override fun atModelSetup() { calls += "model" }
}

class BindingActivity : BaseViewModelActivity<ViewRootBinding<EditText>>() {
    val calls = mutableListOf<String>()
    /**
     * The root is an EditText, so the keyboard checks have a view that can take input.
     */
    override fun atViewBinding() = ViewRootBinding(EditText(this))
    override fun atUISetup(savedInstanceState: Bundle?) { calls += "ui" }
    override fun atViewModelSetup(savedInstanceState: Bundle?) { calls += "viewModel" }
    override fun atModelSetup() { calls += "model" }
}

class PlainFragment : BaseFragment() {
    /**
     * Each read builds a new empty FrameLayout to serve as the fragment's view.
     */
    override val layoutRes: Any get() = FrameLayout(requireContext())
    override fun atUISetup(savedState: Bundle?) {}
    override fun atModelSetup() {}
}

class BackFragment : BackAbleViewModelFragment<ViewRootBinding<FrameLayout>>() {
    /**
     * Decides whether onBackPressed reports the press as handled; the host test flips it to see
     * the activity finish.
     */
    var consume = true
    override fun atViewBinding(inflater: LayoutInflater, container: ViewGroup?) = ViewRootBinding(FrameLayout(inflater.context))
    override fun atViewModelSetup(savedState: Bundle?) {}
    override fun atModelSetup() {}
    override fun onBackPressed() = consume
}

@RunWith(RobolectricTestRunner::class)
class ActivitiesTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Builds an activity with the AppCompat theme that an app's manifest would give it. */
    private fun <A : Activity> themed(type: Class<A>, intent: Intent? = null) =
        Robolectric.buildActivity(type, intent).apply { get().setTheme(R.style.Theme_AppCompat_Light) }

    private fun layoutActivity(layout: String, auto: Boolean = true) = themed(LayoutActivity::class.java,
        Intent(app, LayoutActivity::class.java).putExtra("layout", layout).putExtra("auto", auto))

    /**
     * Starts FragmentHostActivity with a fragment class name, which may be null, and an argument
     * bundle holding id = "7".
     */
    private fun host(name: String?) = Robolectric.buildActivity(FragmentHostActivity::class.java,
        Intent(app, FragmentHostActivity::class.java).putExtra(FragmentHostActivity.KEY_FRAGMENT_CLASS_NAME, name)
            .putExtra(FragmentHostActivity.KEY_FRAGMENT_ARGS, Bundle().apply { putString("id", "7") }))

    @Test
    fun baseActivityTakesALayoutIdOrAViewThenSetsUpUiAndModel() {
        val byId = layoutActivity("id").setup().get()
        assertEquals(listOf("ui", "model"), byId.calls)
        assertTrue(byId.findViewById<FrameLayout>(R.id.fragment_container) != null)
        val byView = layoutActivity("view", auto = false).setup().get()
        assertEquals(listOf("ui"), byView.calls)
        assertTrue(byView.contentView.getChildAt(0) is TextView)
        assertThrows(IllegalArgumentException::class.java) { layoutActivity("other").setup() }

        // The home (up) item is reported as handled and finishes the activity.
        assertTrue(byId.onOptionsItemSelected(RoboMenuItem(android.R.id.home)))
        assertTrue(byId.isFinishing)
    }

    @Test
    fun viewModelActivityShowsItsBindingAndUpHidesTheKeyboardAndGoesBack() {
        val activity = themed(BindingActivity::class.java).setup().get()
        // The binding root is the first child of the content view.
        assertSame(activity.binding.root, activity.contentView.getChildAt(0))
        assertEquals(listOf("ui", "viewModel", "model"), activity.calls)
        activity.showSoftKeyboard(activity.binding.root)
        idleMain(30)
        shadowOf(activity).setCurrentFocus(activity.binding.root) // Robolectric keeps the focus apart
        assertTrue(activity.isKeyboardShown())
        // Up is expected both to hide the keyboard and to finish the activity.
        assertTrue(activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home)))
        assertFalse(activity.isKeyboardShown())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun activityExtensions() {
        val activity = themed(BindingActivity::class.java).setup().get()
        activity.showSoftKeyboard(activity.binding.root, 0)
        idleMain()
        activity.hideSoftKeyboard(activity.binding.root)
        assertFalse(activity.isKeyboardShown())

        activity.setWindowBackgroundColor(Color.RED)
        // The color setters leave a ColorDrawable on the decor view, and setWindowBackground
        // installs the very drawable it is given.
        assertEquals(Color.RED, (activity.window.decorView.background as ColorDrawable).color)
        activity.setWindowBackgroundResource(android.R.color.black)
        assertEquals(Color.BLACK, (activity.window.decorView.background as ColorDrawable).color)
        val drawable = ColorDrawable(Color.BLUE)
        activity.setWindowBackground(drawable)
        assertSame(drawable, activity.window.decorView.background)

        val bounds = activity.windowManager.currentWindowMetrics.bounds
        // The screen size extensions are expected to match the bounds of the current window
        // metrics.
        assertEquals(Size(bounds.width(), bounds.height()), activity.screenSize)
        assertEquals(listOf(bounds.width(), bounds.height()), listOf(activity.screenWidth, activity.screenHeight))
    }

    @Test
    fun fragmentHostShowsTheNamedFragmentWithItsArguments() {
        val activity = host(PlainFragment::class.java.name).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as PlainFragment
        assertEquals("7", fragment.requireArguments().getString("id"))
        assertSame(activity.binding.fragmentContainer, fragment.requireView().parent)

        // A null name fails with this message; a name that matches no class surfaces the fragment
        // framework's InstantiationException.
        assertEquals("need a full fragment name", assertThrows(IllegalArgumentException::class.java) { host(null).setup() }.message)
        val notAFragment = assertThrows(Fragment.InstantiationException::class.java) { host("no.such.Fragment").setup() }
        assertTrue(notAFragment.message!!.contains("make sure class name exists, is public, and has an empty constructor"))

        // recreate destroys and rebuilds the activity, and the fragment found afterwards is the
        // restored instance.
        val recreated = host(CountingFragment::class.java.name).setup().recreate().get()
        val restored = recreated.supportFragmentManager.findFragmentById(R.id.fragment_container) as CountingFragment
        assertEquals(0, restored.models) // its model was requested before recreation
    }

    @Test
    fun fragmentHostAsksItsBackAbleFragmentFirst() {
        val controller = host(BackFragment::class.java.name).setup()
        val fragment = controller.get().supportFragmentManager.findFragmentById(R.id.fragment_container) as BackFragment
        // The fragment consumes the press while consume is true, so the host stays open; once it
        // returns false the host finishes.
        controller.get().onBackPressed()
        assertFalse(controller.get().isFinishing)
        fragment.consume = false
        controller.get().onBackPressed()
        assertTrue(controller.get().isFinishing)

        // PlainBackFragment always reports the press as handled, so this host never finishes.
        val plainHost = host(PlainBackFragment::class.java.name).setup().get()
        plainHost.onBackPressed()
        assertFalse(plainHost.isFinishing)
    }
}
