/*
 * Keeps one lazily built instance per state class, and sends named events to the OnEvent methods
 * of registered listeners by reflection.
 */
package ly.img.android.pesdk.backend.model.state.manager

import android.content.Context
import ly.img.android.pesdk.annotations.OnEvent
import kotlin.reflect.KClass

abstract class Settings<T>

class StateHandler(val context: Context) {
    private val states = HashMap<KClass<*>, Any>()
    private val listeners = ArrayList<Any>()

    operator fun <T : Any> get(type: KClass<T>) = states.getOrPut(type) { type.java.getConstructor().newInstance() } as T

    fun register(listener: Any) = listeners.add(listener)
    fun unregister(listener: Any) = listeners.remove(listener)

    /**
     * Walks a copy, so listeners may unregister mid-dispatch; each matching public method is
     * called with no arguments.
     */
    fun dispatch(event: String) = listeners.toList().forEach { listener ->
        listener.javaClass.methods.filter { event in it.getAnnotation(OnEvent::class.java)?.value.orEmpty() }.forEach { it.invoke(listener) }
    }
}
