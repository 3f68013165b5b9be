/*
 * Base for a panel view that a host shows and hides. attach inflates the layout, calls the hooks
 * before and after adding it, registers for StateHandler events and animates it in. detach
 * unregisters at once, but removes the view and calls onDetached only after the delay that
 * onBeforeDetach returns.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

abstract class AbstractToolPanel(val stateHandler: StateHandler) {
    private var panelView: View? = null

    abstract fun getLayoutResource(): Int
    abstract fun getHistorySettings(): Array<Class<out Settings<*>>>?
    abstract fun feature(): Feature
    abstract fun isCancelable(): Boolean
    abstract fun createShowAnimator(panelView: View): Animator
    abstract fun createExitAnimator(panelView: View): Animator
    abstract fun onDetached()

    open fun preAttach(context: Context?, view: View) {}
    open fun onAttached(context: Context, panelView: View) {}

    /**
     * By default that delay is the exit animation's duration in ms, so removal waits for the
     * animation to end.
     */
    open fun onBeforeDetach(panelView: View, revertChanges: Boolean): Int = createExitAnimator(panelView).also { it.start() }.duration.toInt()

    fun attach(parent: ViewGroup) {
        val view = LayoutInflater.from(parent.context).inflate(getLayoutResource(), parent, false)
        panelView = view
        preAttach(parent.context, view)
        parent.addView(view)
        onAttached(parent.context, view)
        stateHandler.register(this)
        createShowAnimator(view).start()
    }

    fun detach(revertChanges: Boolean) {
        val view = panelView ?: return
        // Cleared first, so a second detach before removal does nothing.
        panelView = null
        stateHandler.unregister(this)
        view.postDelayed({
            (view.parent as ViewGroup).removeView(view)
            onDetached()
        }, onBeforeDetach(view, revertChanges).toLong())
    }
}
