/*
 * Plain state objects fetched through StateHandler: asset maps per value type, the chosen audio
 * overlay, a mute flag and video playback state.
 */
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.manager.Settings

class AssetConfig {
    private val maps = HashMap<Class<*>, MutableMap<String, Any>>()

    fun <T> getAssetMap(type: Class<T>) = maps.getOrPut(type) { HashMap() } as MutableMap<String, T>
}

class AudioOverlaySettings : Settings<AudioOverlaySettings>() {
    var audioOverlay: AudioTrackAsset? = null
}

class TrimSettings : Settings<TrimSettings>() {
    var isMuted = false
}

class VideoState {
    /**
     * Volatile, so a write on one thread is seen by reads on others.
     */
    @Volatile var isPlaying = false
    var seekTimeInNano = 0L

    fun startVideo() { isPlaying = true }
    fun stopVideo() { isPlaying = false }
}
