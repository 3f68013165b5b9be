// Stand-in for androidx.recyclerview, which no registry here serves: a row view per item, rebuilt on each change.
package androidx.recyclerview.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

open class RecyclerView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
    }

    var adapter: Adapter<*>? = null
        set(value) {
            field = value
            value?.recyclerView = this
            rebuild()
        }

    fun scrollToPosition(position: Int) = scrollTo(0, getChildAt(position)?.top ?: 0)

    internal fun rebuild() {
        removeAllViews()
        adapter?.rows(this)?.forEach(::addView)
    }

    abstract class Adapter<VH : ViewHolder> {
        internal var recyclerView: RecyclerView? = null

        abstract fun getItemCount(): Int
        abstract fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH
        abstract fun onBindViewHolder(holder: VH, position: Int)

        /**
         * Makes a new holder per item with view type 0 on each rebuild, unlike RecyclerView, which
         * recycles holders and asks getItemViewType.
         */
        internal fun rows(parent: ViewGroup) = List(getItemCount()) { onCreateViewHolder(parent, 0).also { holder -> onBindViewHolder(holder, it) }.itemView }

        fun notifyDataSetChanged() {
            recyclerView?.rebuild()
        }
    }

    abstract class ViewHolder(val itemView: View)
}
