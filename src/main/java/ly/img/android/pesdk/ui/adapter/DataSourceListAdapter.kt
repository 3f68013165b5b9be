/*
 * Shows id items as clickable text rows and highlights the selected one. When given a
 * DataSourceArrayList it subscribes to it, so any change to that list redraws every row. A tap
 * reports the item to the listener before making it the selection.
 */
package ly.img.android.pesdk.ui.adapter

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.utils.DataSourceArrayList

class DataSourceListAdapter : RecyclerView.Adapter<DataSourceListAdapter.Row>(), DataSourceArrayList.Callback {
    interface OnItemClickListener<T> {
        fun onItemClick(entity: T?)
    }

    class Row(val textView: TextView) : RecyclerView.ViewHolder(textView)

    var data: List<AbstractIdItem> = emptyList()
        private set
    private var listener: OnItemClickListener<AbstractIdItem>? = null

    var selection: Any? = null
        set(value) {
            // An Int is read as a position and replaced by the item there, or by null when out of
            // range; any other value is stored unchanged.
            field = if (value is Int) data.getOrNull(value) else value
            notifyDataSetChanged()
        }

    fun setData(list: List<AbstractIdItem>) {
        data = list
        (list as? DataSourceArrayList<*>)?.addCallback(this)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener<AbstractIdItem>) {
        this.listener = listener
    }

    fun dispatchOnItemClick(index: Int) = dispatchOnItemClick(data.getOrNull(index))
    fun dispatchOnItemClick(item: AbstractIdItem?) = listener?.onItemClick(item)
    fun getPosition(item: AbstractIdItem) = data.indexOf(item)

    override fun listInvalid(data: MutableList<*>) = notifyDataSetChanged()

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Row(TextView(parent.context).apply { setPadding(32, 24, 32, 24) })

    override fun onBindViewHolder(holder: Row, position: Int) = with(holder.textView) {
        val item = data[position]
        text = item.name
        // AbstractIdItem keeps the default equals, so only the same item instance is highlighted.
        isSelected = item == selection
        setBackgroundColor(if (isSelected) 0xFFCCCCCC.toInt() else 0)
        setOnClickListener {
            // Notifies first, so the listener still sees the old selection.
            dispatchOnItemClick(item)
            selection = item
        }
    }
}
