/*
 * Wraps ListAdapter so each edit copies currentList into a new ArrayList, changes the copy and
 * submits it through setData for the differ to compare. Subclasses build one binding per view type
 * in atItemViewBinding, which onCreateViewHolder wraps in an ItemHolder.
 */
package lga.lib.base.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.viewbinding.ViewBinding
import lga.lib.base.ext.unsafeLazy

/**
 * 普通的 RecyclerView.Adapter
 */
abstract class RecyclerViewAdapter<T, ItemViewBinding : ViewBinding> @JvmOverloads constructor(
    val context: Context,
    val atItemClicked: ((T, Int) -> Unit)? = null,
    config: AsyncDifferConfig<T>
) : ListAdapter<T, ItemHolder<out ItemViewBinding>>(config) {
    /**
     * Created on first use from the context given to the constructor, so subclasses can inflate
     * item bindings without looking it up.
     */
    val layoutInflater: LayoutInflater by unsafeLazy { LayoutInflater.from(context) }

    @JvmOverloads
    constructor(
        context: Context,
        atItemClicked: ((T, Int) -> Unit)? = null,
        diffCallback: DiffUtil.ItemCallback<T>
    ) : this(context, atItemClicked, AsyncDifferConfig.Builder(diffCallback).build())


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ItemHolder<ItemViewBinding> = ItemHolder(atItemViewBinding(parent, viewType))

    abstract fun atItemViewBinding(parent: ViewGroup, viewType: Int): ItemViewBinding


    public override fun getItem(pos: Int): T? {
        return if (pos in 0 until itemCount) currentList[pos] else null
    }

    /**
     * 替换全部数据
     *
     * @param commitCallback Called when the new list is available
     */
    fun setData(data: List<T>, commitCallback: Runnable? = null) {
        submitList(data, commitCallback);
    }

    /**
     * 添加数据
     *
     * @param isHead true：添加到头部，false：添加到尾部
     * @param noRepeat 是否剔除现有数据中存在的数据
     * @param commitCallback Called when the new list is available 完成回调
     */
    @JvmOverloads
    open fun addData(data: T, isHead: Boolean = false, noRepeat: Boolean = true, commitCallback: Runnable? = null) {
        addData(listOf(data), isHead, noRepeat, commitCallback)
    }

    /**
     * 添加数据
     *
     * @param isHead true：添加到头部，false：添加到尾部
     * @param noRepeat 是否剔除现有数据中存在的数据
     * @param commitCallback Called when the new list is available 完成回调
     */
    @JvmOverloads
    open fun addData(
        data: List<T>,
        isHead: Boolean = false,
        noRepeat: Boolean = true,
        commitCallback: Runnable? = null
    ) {
        // An empty adapter takes the list as given, so isHead and noRepeat have no effect then.
        if (isEmpty()) setData(data, commitCallback)
        else {
            // noRepeat only drops items already in currentList, not duplicates inside data:
            // current [A, B] plus [B, C] leaves [C] to insert.
            val newData = if (!noRepeat) data else data.asSequence().filterNot {
                currentList.contains(it)
            }.toList()
            val list = ArrayList(currentList).apply {
                // itemCount equals the current list size, so false appends; with [A, B] and [C]
                // the result is [A, B, C].
                addAll(if (isHead) 0 else itemCount, newData)
            }
            setData(list, commitCallback)
        }
    }

    /**
     * 删除指定 [index] 的项
     */
    open fun removeData(index: Int, commitCallback: Runnable? = null) = getItem(index)?.let {
        // Removes by value, so every entry equal to the item at index is dropped; an index outside
        // the list gives null from getItem and changes nothing.
        removeData(it, commitCallback)
    }

    /**
     * 从现有的数据中移除该项
     */
    open fun removeData(data: T, commitCallback: Runnable? = null) {
        removeData(listOf(data), commitCallback)
    }

    open fun removeData(data: List<T>, commitCallback: Runnable? = null) {
        val list = ArrayList(currentList)
        // minusAssign with a list removes every occurrence of each given element.
        list -= data
        setData(list, commitCallback)
    }

    /**
     * 替换数据
     *
     * @param index 指定位置替换
     */
    open fun replaceData(data: T, index: Int, commitCallback: Runnable? = null) {
        // index must lie inside the list, otherwise removeAt throws IndexOutOfBoundsException.
        val list = ArrayList(currentList).apply {
            removeAt(index)
            add(index, data)
        }
        setData(list, commitCallback)
    }

    open fun move(oldPos: Int, targetPos: Int) {
        // targetPos counts in the list after removal: [A, B, C] with move(0, 2) becomes [B, C]
        // then [B, C, A].
        val list = ArrayList(currentList).apply { add(targetPos, removeAt(oldPos)) }
        setData(list)
    }

    /**
     * 清空
     */
    fun clear(commitCallback: Runnable? = null) {
        submitList(null, commitCallback)
    }

    open fun isEmpty() = itemCount == 0
}
