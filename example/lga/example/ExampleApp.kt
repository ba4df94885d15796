/*
 * Builds a one-screen demo: ExampleActivity creates its views in code, attaches FruitAdapter to a
 * RecyclerView and fills it with three fruit names. The base activity is expected to call
 * atViewBinding first and then atUISetup, atViewModelSetup and atModelSetup in that order. The
 * model step submits the list, and its commit callback writes the item count into the title once
 * the list has been applied. The lazy adapter gives setup, model step and ExampleMain the same
 * instance.
 */
package lga.example

import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import lga.lib.base.BaseApp
import lga.lib.base.adapter.ItemHolder
import lga.lib.base.adapter.RecyclerViewAdapter
import lga.lib.base.helper.getAppPackage
import lga.lib.base.ui.activity.BaseViewModelActivity
import lga.lib.base.view.LineItemDecoration
import lga.lib.base.view.SuperTextView

/** The example app: its Application extends BaseApp, so the app helpers work. */
class ExampleApp : BaseApp()

/** The screen's views, built in code: a SuperTextView over a list. */
class ExampleBinding(private val root: LinearLayout, val title: SuperTextView, val list: RecyclerView) : ViewBinding {
    override fun getRoot() = root
}

/**
 * Binds an item row whose root is the TextView itself, so binding a position means setting that
 * view's text.
 */
class TextBinding(private val root: TextView) : ViewBinding {
    override fun getRoot() = root
}

class FruitAdapter(activity: ExampleActivity) : RecyclerViewAdapter<String, TextBinding>(activity, diffCallback =
    object : DiffUtil.ItemCallback<String>() {
        override fun areItemsTheSame(oldItem: String, newItem: String) = oldItem == newItem
        override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
    }) {
    // Every row is a bare TextView built on the adapter's context; parent and viewType are not
    // used.
    override fun atItemViewBinding(parent: ViewGroup, viewType: Int) = TextBinding(TextView(context))
    override fun onBindViewHolder(holder: ItemHolder<out TextBinding>, position: Int) {
        holder.binding.root.text = getItem(position)
    }
}

class ExampleActivity : BaseViewModelActivity<ExampleBinding>() {
    val adapter by lazy { FruitAdapter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the AppCompat theme is already in place when the base class
        // builds the content.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
        super.onCreate(savedInstanceState)
    }

    override fun atViewBinding(): ExampleBinding {
        val title = SuperTextView(this)
        val list = RecyclerView(this)
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(title)
            addView(list)
        }
        return ExampleBinding(root, title, list)
    }

    override fun atUISetup(savedInstanceState: Bundle?) {
        binding.title.run {
            setText("Fruits")
            // The subtext is the app's package name, read through the BaseApp helpers that
            // ExampleApp makes available.
            setSubtext(getAppPackage())
            setMode(SuperTextView.SUB_VALUE)
        }
        binding.list.run {
            layoutManager = LinearLayoutManager(mContext)
            addItemDecoration(LineItemDecoration(mContext))
            adapter = this@ExampleActivity.adapter
        }
    }

    override fun atViewModelSetup(savedInstanceState: Bundle?) {}

    override fun atModelSetup() {
        // The callback runs after the list is committed, so itemCount is already 3 and the title
        // reads "3 items".
        adapter.setData(listOf("Apple", "Banana", "Cherry")) {
            binding.title.setValueText("${adapter.itemCount} items")
        }
    }
}
