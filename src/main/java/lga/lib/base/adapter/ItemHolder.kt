package lga.lib.base.adapter

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * Item ViewHolder
 *
 * @param binding Item View Binding
 */
open class ItemHolder<ItemBinding : ViewBinding>(val binding: ItemBinding) :
    RecyclerView.ViewHolder(binding.root)
