/*
 * A frame that starts hidden and shows only once open is called.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class DraggableExpandView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    init {
        visibility = GONE
    }

    fun open() {
        visibility = VISIBLE
    }
}
