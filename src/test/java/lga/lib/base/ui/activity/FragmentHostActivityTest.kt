package lga.lib.base.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import lga.lib.base.R
import lga.lib.base.ui.fragment.BaseFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

class PlainFragment : BaseFragment() {
    override val layoutRes: Any get() = FrameLayout(requireContext())
    override fun atUISetup(savedState: Bundle?) {}
    override fun atModelSetup() {}
}

@RunWith(RobolectricTestRunner::class)
class FragmentHostActivityTest {
    @Test
    fun showsTheNamedFragmentWithItsArguments() {
        val intent = Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity::class.java)
            .putExtra(FragmentHostActivity.KEY_FRAGMENT_CLASS_NAME, PlainFragment::class.java.name)
            .putExtra(FragmentHostActivity.KEY_FRAGMENT_ARGS, Bundle().apply { putString("id", "7") })
        val activity = Robolectric.buildActivity(FragmentHostActivity::class.java, intent).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as PlainFragment
        assertEquals("7", fragment.requireArguments().getString("id"))
        assertEquals(activity.binding.fragmentContainer, fragment.requireView().parent)
    }
}
