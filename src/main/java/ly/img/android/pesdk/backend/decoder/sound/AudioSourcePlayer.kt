/*
 * Reads and plays audio clips. AudioSource copies a non-file URI into the app cache and repoints
 * itself at the copy. AudioSourcePlayer makes one AudioTrack per play from the current
 * PCMAudioData, and pauses, resumes or releases it with the host's lifecycle.
 */
package ly.img.android.pesdk.backend.decoder.sound

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.net.Uri
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.PCMAudioData
import java.io.File

class AudioSource(var uri: Uri) {
    fun cacheUriIfNeeded(stateHandler: StateHandler) {
        if (uri.scheme == "file") return
        // The name comes from the URI's hash, so repeated calls for one URI rewrite the same file.
        val file = File(stateHandler.context.cacheDir, "audio_" + uri.hashCode())
        stateHandler.context.contentResolver.openInputStream(uri)!!.use { file.writeBytes(it.readBytes()) }
        uri = Uri.fromFile(file)
    }
}

class AudioSourcePlayer(stateHandler: StateHandler) {
    private var track: AudioTrack? = null
    private var resumeAfterPause = false

    var audioSource: PCMAudioData? = null
        set(value) {
            stop()
            field = value
        }

    fun play() {
        val data = audioSource ?: return
        val channels = if (data.channels == 1) AudioFormat.CHANNEL_OUT_MONO else AudioFormat.CHANNEL_OUT_STEREO
        // Static mode, sized to the clip and written whole before play; the format is always
        // 16-bit PCM, and any channel count but 1 plays as stereo.
        track = AudioTrack(AudioManager.STREAM_MUSIC, data.sampleRate, channels, AudioFormat.ENCODING_PCM_16BIT, data.pcm.size, AudioTrack.MODE_STATIC)
            .apply { write(data.pcm, 0, data.pcm.size); play() }
    }

    fun stop() {
        track?.release()
        track = null
    }

    fun onAppPause() {
        resumeAfterPause = track?.playState == AudioTrack.PLAYSTATE_PLAYING
        if (resumeAfterPause) track?.pause()
    }

    fun onAppResume() {
        if (resumeAfterPause) track?.play()
    }

    fun onAppStop() = stop()
}
