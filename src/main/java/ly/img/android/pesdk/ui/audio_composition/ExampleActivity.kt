/*
 * Hosts the audio gallery panel over a folder named by the launching intent's data, with each
 * subfolder a category of its .wav files. Lifecycle callbacks reach StateHandler listeners as
 * named events.
 */
package ly.img.android.pesdk.ui.audio_composition

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import ly.img.android.pesdk.backend.decoder.sound.AudioSource
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.panels.AudioGalleryToolPanel
import ly.img.android.pesdk.ui.panels.item.AudioTrackCategoryItem
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem
import java.io.File

/** Stand-in for the editor that hosts the panel. */
class ExampleActivity : Activity() {
    lateinit var stateHandler: StateHandler
    lateinit var panel: AudioGalleryToolPanel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        stateHandler = StateHandler(this)
        val assets = stateHandler[AssetConfig::class].getAssetMap(AudioTrackAsset::class.java)
        // Sorted by path, so categories and tracks appear in path order; a path that isn't a
        // readable folder makes listFiles return null and the !! throw.
        val folders = File(intent.data!!.path!!).listFiles()!!.filter { it.isDirectory }.sorted()
        stateHandler[UiConfigAudio::class].audioTrackLists.addAll(folders.map { folder ->
            val files = folder.listFiles()!!.filter { it.extension == "wav" }.sorted()
            AudioTrackCategoryItem(folder.path, folder.name, files.map {
                // Asset id and item id are both the file path, which getData later uses to find
                // the asset.
                assets[it.path] = AudioTrackAsset(it.path, AudioSource(Uri.fromFile(it)))
                AudioTrackItem(it.path, it.nameWithoutExtension)
            })
        })
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        // Apply detaches and keeps the changes, while back detaches and reverts them, and back
        // does so only when the panel says it is cancelable.
        root.addView(Button(this).apply { text = "Apply"; setOnClickListener { panel.detach(false) } })
        setContentView(root)
        panel = AudioGalleryToolPanel(stateHandler)
        panel.attach(root)
    }

    override fun onBackPressed() {
        if (panel.isCancelable()) panel.detach(true)
    }

    override fun onPause() = super.onPause().also { stateHandler.dispatch("EditorShowState.PAUSE") }
    override fun onResume() = super.onResume().also { stateHandler.dispatch("EditorShowState.RESUME") }
    /**
     * Shutdown is sent before the activity's own teardown, whereas pause and resume are sent after
     * super.
     */
    override fun onDestroy() = stateHandler.dispatch("EditorShowState.SHUTDOWN").also { super.onDestroy() }
}
