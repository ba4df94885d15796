/*
 * Empty bodies for both hierarchy callbacks let a subclass override just the one it needs.
 */
package lga.lib.base.helper

import android.view.View
import android.view.ViewGroup

private abstract class SimpleHierarchyChangeListener : ViewGroup.OnHierarchyChangeListener {
    override fun onChildViewAdded(parent: View?, child: View?) {
    }

    override fun onChildViewRemoved(parent: View?, child: View?) {
    }
}
