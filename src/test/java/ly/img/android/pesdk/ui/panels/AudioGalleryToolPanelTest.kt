/*
 * Robolectric tests that launch ExampleActivity on a temporary folder of generated WAV files. They
 * check the audio gallery panel through its rows, the state objects and the data that AudioTrack
 * received. shown() lists category rows then song rows, marking selected ones with *. tap clicks a
 * row, then runs 300 ms of queued main-looper work.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Intent
import android.media.AudioTrack.*
import android.net.Uri
import android.view.ViewGroup
import android.widget.TextView
import ly.img.android.pesdk.backend.model.state.*
import ly.img.android.pesdk.ui.audio_composition.*
import ly.img.android.pesdk.ui.model.state.*
import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.*
import java.io.File
import java.nio.*

@RunWith(RobolectricTestRunner::class)
class AudioGalleryToolPanelTest {
    @get:Rule val folder = org.junit.rules.TemporaryFolder()
    // Each AudioTrack that was given data, paired with that data read as text.
    private val played = ArrayList<Pair<android.media.AudioTrack, String>>()
    private lateinit var activity: ExampleActivity
    private val state get() = activity.stateHandler
    private val audio get() = state[UiStateAudio::class]
    private val overlay get() = state[AudioOverlaySettings::class]
    private val host get() = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
    private val categories = ly.img.android.pesdk.ui.R.id.optionList
    private val songs = R.id.songList

    // <category>1 and <category>2, after an odd-sized chunk
    private fun start(vararg names: String) = Robolectric.buildActivity(ExampleActivity::class.java, Intent().setData(Uri.fromFile(folder.root))).also {
        for (category in names) for (track in listOf(category + 1, category + 2)) {
            // The data chunk holds the track name twice, so a1.wav plays as a1a1.
            File(folder.root, category).apply { mkdir() }.resolve("$track.wav").writeBytes(ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFFxxxxWAVELIST".toByteArray()).putInt(3).putInt(0).put("fmt ".toByteArray()).putInt(16).putInt(65537)
                .putInt(8000).putInt(16000).putInt(1048578).put("data".toByteArray()).putInt(4).put((track + track).toByteArray()).array())
        }
        ShadowAudioTrack.addAudioDataListener { track, data, _ -> played += track to String(data) }
        activity = it.setup().get()
        idle()
    }

    private fun idle(ms: Long = 300) = ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS)
    private fun rows(id: Int) = activity.findViewById<ViewGroup>(id).let { list -> List(list.childCount) { list.getChildAt(it) as TextView } }
    private fun shown() = (rows(categories) + rows(songs)).map { "${it.text}" + if (it.isSelected) "*" else "" }
    private fun tap(id: Int, row: Int) = rows(id)[row].performClick().also { idle() }

    @Test fun opensWithFirstCategoryAndStoredTrackAfterBack() {
        start()
        assertEquals("[]", "${shown()}")
        // A second launch, now with categories a and b, replaces activity.
        start("a", "b")
        assertEquals("[a*, b, a1, a2, true]", "${shown() + activity.findViewById<ViewGroup>(R.id.expandView).isShown}")
        tap(songs, 1)
        // Back cancels: the reattached panel still marks a2 as stored, but no overlay is set and
        // muting is undone.
        activity.onBackPressed()
        idle()
        AudioGalleryToolPanel(state).attach(host)
        idle()
        assertEquals("[a*, b, a1, a2*, null, false]", "${shown() + overlay.audioOverlay + state[TrimSettings::class].isMuted}")
    }

    @Test fun choosingCategoryShowsItsTracks() {
        start("a", "b")
        tap(categories, 1)
        assertEquals("[a, b*, b1, b2, 1]", "${shown() + audio.selectedCategory}")
    }

    @Test fun tappingTrackPreviewsItAndTappingAgainStops() {
        start("a")
        tap(songs, 0)
        // One tap previews the track: the clip reaches an AudioTrack, the video is muted and the
        // track is selected.
        assertEquals("[a1a1, true, a1]", "${listOf(played[0].second, state[TrimSettings::class].isMuted, audio.selectedAudioTrack?.name)}")
        tap(songs, 0)
        // Tapping the same row again stops that track and clears the selection.
        assertEquals(listOf(PLAYSTATE_STOPPED, null), listOf(played[0].first.playState, audio.selectedAudioTrack))
    }

    @Test fun applySetsOverlayAndRestartsVideo() {
        start("a")
        tap(songs, 0)
        val video = state[VideoState::class].apply { startVideo(); seekTimeInNano = 5 }
        // The host's first child is the Apply button.
        host.getChildAt(0).performClick()
        // Waits up to about a second, running due main-looper work between sleeps, until apply has
        // set the overlay.
        repeat(100) { if (overlay.audioOverlay == null) Thread.sleep(10).also { idle(0) } }
        idle()
        // Apply stores the asset id, restarts the video from 0, unmutes it and leaves only the
        // button in the host.
        assertEquals("[${folder.root}/a/a1.wav, true, 0, false, 1]", "${listOf(overlay.audioOverlay?.id, video.isPlaying, video.seekTimeInNano, state[TrimSettings::class].isMuted, host.childCount)}")
    }

    @Test fun removingSelectedCategorySelectsTheNextOne() {
        start("a", "b", "c", "d")
        val list = state[UiConfigAudio::class].audioTrackLists
        // Removing the selected first category selects the next one, which is now first.
        list.remove(list[0])
        idle()
        assertEquals("[b*, c, d, b1, b2]", "${shown()}")
        // Clearing a sub-list removes two categories at once, leaving d selected.
        list.subList(0, 2).clear()
        idle()
        assertEquals("[d*, d1, d2]", "${shown()}")
    }

    @Test fun pauseResumeAndDestroyReachPreview() {
        val controller = start("a")
        tap(songs, 0)
        // Pause pauses the preview, resume plays it again, and pause, stop and destroy together
        // stop it.
        assertEquals(listOf(PLAYSTATE_PAUSED, PLAYSTATE_PLAYING, PLAYSTATE_STOPPED),
            listOf({ controller.pause() }, { controller.resume() }, { controller.pause().stop().destroy() }).map { it(); played[0].first.playState })
    }
}
