/*
 * Helpers: an ArrayList that reports adds and removals to callbacks, a WAV reader that locates
 * chunks by id for channels, sample rate and PCM, an animator listener that keeps views on
 * hardware layers only while animating, and a main-thread poster.
 */
package ly.img.android.pesdk.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Handler
import android.os.Looper
import android.view.View
import ly.img.android.pesdk.backend.decoder.sound.AudioSource
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder

class DataSourceArrayList<T> : ArrayList<T>() {
    interface Callback {
        fun listInvalid(data: MutableList<*>)
        fun beforeListItemRemoved(data: MutableList<*>, index: Int) {}
        fun beforeListItemsRemoved(data: MutableList<*>, from: Int, to: Int) {}
        /**
         * Fine-grained events default to listInvalid, so a callback may implement only that.
         */
        fun listItemChanged(data: MutableList<*>, index: Int) = listInvalid(data)
        fun listItemAdded(data: MutableList<*>, index: Int) = listInvalid(data)
        fun listItemsAdded(data: MutableList<*>, from: Int, to: Int) = listInvalid(data)
        fun listItemRemoved(data: MutableList<*>, index: Int) = listInvalid(data)
        fun listItemsRemoved(data: MutableList<*>, from: Int, to: Int) = listInvalid(data)
    }

    private val callbacks = ArrayList<Callback>()

    fun addCallback(callback: Callback) = callbacks.add(callback)
    fun removeCallback(callback: Callback) = callbacks.remove(callback)

    private fun notify(event: (Callback) -> Unit) = callbacks.toList().forEach(event)

    override fun add(element: T) = super.add(element).also { notify { it.listItemAdded(this, size - 1) } }

    override fun addAll(elements: Collection<T>): Boolean {
        val from = size
        // Adding 3 items to a list of 2 reports the range 2 to 5, end exclusive.
        return super.addAll(elements).also { notify { it.listItemsAdded(this, from, size) } }
    }

    override fun removeAt(index: Int): T {
        notify { it.beforeListItemRemoved(this, index) }
        return super.removeAt(index).also { notify { it.listItemRemoved(this, index) } }
    }

    override fun remove(element: T) = indexOf(element).let { if (it >= 0) removeAt(it); it >= 0 }

    public override fun removeRange(fromIndex: Int, toIndex: Int) {
        notify { it.beforeListItemsRemoved(this, fromIndex, toIndex) }
        super.removeRange(fromIndex, toIndex)
        notify { it.listItemsRemoved(this, fromIndex, toIndex) }
    }
}

class PCMAudioData(source: AudioSource) {
    /**
     * The URI must be one that java.net.URL can open, such as a file URI; cacheUriIfNeeded turns
     * other URIs into file URIs.
     */
    private val bytes = URL(source.uri.toString()).readBytes()
    private val wav = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
    val channels = wav.getShort(chunk("fmt ") + 2).toInt()
    val sampleRate = wav.getInt(chunk("fmt ") + 4)
    val pcm = chunk("data").let { bytes.copyOfRange(it, it + wav.getInt(it - 4)) }

    /**
     * Steps from offset 12, past the RIFF header, by 8 plus the chunk size rounded up to even, and
     * returns the body offset; the size sits in the 4 bytes before the body. In the test file a
     * size-3 LIST chunk at 12 skips 12 bytes to fmt at 24 (body 32), then 24 more bytes to data at
     * 48 (body 56).
     */
    private fun chunk(id: String): Int {
        var at = 12
        while (String(bytes, at, 4) != id) at += 8 + wav.getInt(at + 4).let { it + it % 2 }
        return at + 8
    }
}

class SetHardwareAnimatedViews(private vararg val views: View) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) = views.forEach { it.setLayerType(View.LAYER_TYPE_HARDWARE, null) }
    override fun onAnimationEnd(animation: Animator) = views.forEach { it.setLayerType(View.LAYER_TYPE_NONE, null) }
}

object ThreadUtils {
    fun runOnMainThread(runnable: () -> Unit) = Handler(Looper.getMainLooper()).post(runnable)
}
