/*
 * Shows an audio gallery in which a category list fills a track list; tapping a track previews it
 * through a panel-owned AudioSourcePlayer, and closing without reverting applies that track as the
 * audio overlay. onAttached wires both adapters, registers the panel as a callback on the
 * configured track lists and clicks the first category item; onDetached unregisters it. Previewing
 * a track sets trimSettings.isMuted to true, and every path through onBeforeDetach sets it back to
 * false. uiStateAudio holds the selected category index and track, which the click handler, the
 * removal callbacks and detach all read or write.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.Feature
import ly.img.android.pesdk.annotations.OnEvent
import ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.audio_composition.R
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.model.state.UiStateAudio
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.AudioTrackCategoryItem
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem
import ly.img.android.pesdk.ui.widgets.DraggableExpandView
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.PCMAudioData
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews
import ly.img.android.pesdk.utils.ThreadUtils

open class AudioGalleryToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    DataSourceListAdapter.OnItemClickListener<AbstractIdItem>, DataSourceArrayList.Callback {

    /**
     * Only removals affect the panel, so these list callbacks do nothing.
     */
    override fun listInvalid(data: MutableList<*>) {}
    override fun beforeListItemRemoved(data: MutableList<*>, index: Int) {}
    override fun beforeListItemsRemoved(data: MutableList<*>, from: Int, to: Int) {}
    override fun listItemChanged(data: MutableList<*>, index: Int) {}
    override fun listItemAdded(data: MutableList<*>, index: Int) {}
    override fun listItemsAdded(data: MutableList<*>, from: Int, to: Int) {}

    // Re-select the category at the same position if the selected one was removed
    override fun listItemRemoved(data: MutableList<*>, index: Int) {
        // The check runs 100 ms later on the main thread. If the removed index was the selected
        // category, the item that now sits at that index is clicked and selected. For example,
        // removing category 2 while 2 is selected picks what was category 3.
        audioListView.postDelayed({
            if (uiStateAudio.selectedCategory == index) {
                categoryListAdapter.dispatchOnItemClick(index)
                categoryListAdapter.selection = index
            }
        }, 100)
    }

    override fun listItemsRemoved(data: MutableList<*>, from: Int, to: Int) {
        audioListView.postDelayed({
            // The range excludes `to`, so a removal with from=1 and to=4 covers a selected
            // category of 1, 2 or 3. The stored index is then re-clicked at its new occupant.
            if (uiStateAudio.selectedCategory in from until to) {
                categoryListAdapter.dispatchOnItemClick(uiStateAudio.selectedCategory)
                categoryListAdapter.selection = uiStateAudio.selectedCategory
            }
        }, 100)
    }


    private val uiConfig: UiConfigAudio = stateHandler[UiConfigAudio::class]
    internal val menuState: UiStateMenu = stateHandler[UiStateMenu::class]
    internal val videoState: VideoState = stateHandler[VideoState::class]
    private val assetConfig: AssetConfig = stateHandler[AssetConfig::class]
    internal val trimSettings: TrimSettings = stateHandler[TrimSettings::class]
    private val uiStateAudio: UiStateAudio = stateHandler[UiStateAudio::class]
    internal val audioComposition: AudioOverlaySettings = stateHandler[AudioOverlaySettings::class]
    /**
     * This player previews tracks only inside this panel. Detach clears it, and the
     * EditorShowState handlers below forward app lifecycle events to it.
     */
    private val previewPlayer = AudioSourcePlayer(stateHandler)
    private var expandView: DraggableExpandView? = null
    private lateinit var audioListView: RecyclerView
    private lateinit var categoryListView: RecyclerView
    private lateinit var categoryListAdapter: DataSourceListAdapter
    private lateinit var audioListAdapter: DataSourceListAdapter
    /**
     * This is the last track tapped. Tapping the same track again compares equal here, which
     * toggles the preview off.
     */
    private var selectedEntry: AbstractIdItem? = null

    override fun getLayoutResource(): Int = LAYOUT

    override fun getHistorySettings(): Array<Class<out Settings<*>>>? = emptyArray()

    final override fun feature() = Feature.AUDIO
    override fun isCancelable() = true

    /**
     * expandView may be null; the code falls back to audioListView or skips it with ?. when it is
     * absent. The two lists are lateinit and must be present in the layout.
     */
    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)
        expandView = view.findViewById(R.id.expandView)
        audioListView = view.findViewById(R.id.songList)
        categoryListView = view.findViewById(ly.img.android.pesdk.ui.R.id.optionList)
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        val audioTrackListConfig = uiConfig.audioTrackLists
        audioTrackListConfig.addCallback(this)

        categoryListAdapter = DataSourceListAdapter().apply {
            setData(audioTrackListConfig)
            setOnItemClickListener(this@AudioGalleryToolPanel)
        }
        categoryListView.adapter = categoryListAdapter

        audioListAdapter = DataSourceListAdapter().apply {
            setOnItemClickListener(this@AudioGalleryToolPanel)
        }
        audioListView.adapter = audioListAdapter

        // Entries that are not AudioTrackCategoryItem are skipped. If there are no categories,
        // nothing is selected and the track list adapter keeps no data.
        val firstCategory = categoryListAdapter.data.firstOrNull { it is AudioTrackCategoryItem }
        if (firstCategory != null) {
            categoryListAdapter.dispatchOnItemClick(firstCategory)
            categoryListAdapter.selection = firstCategory
            // The earlier track selection is restored on a later main-loop pass, after the
            // category click has filled the track list.
            categoryListView.post {
                audioListAdapter.selection = uiStateAudio.selectedAudioTrack
            }
        }
    }

    override fun createShowAnimator(panelView: View): Animator {

        val animatorSet = AnimatorSet()
        // The show animation targets the expand view when the layout has one, otherwise the track
        // list itself.
        val audioList: ViewGroup = expandView ?: audioListView

        // Both parts fade in while sliding up. The category list starts a full height below, and
        // the track list starts half its height below; for example, a 400 px list starts 200 px
        // down.
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(categoryListView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(categoryListView, "translationY", categoryListView.height.toFloat(), 0f),
            ObjectAnimator.ofFloat(audioList, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(audioList, "translationY", audioList.height / 2f, 0f)
        )

        animatorSet.addListener(
            SetHardwareAnimatedViews(
                categoryListView,
                audioList
            )
        )
        animatorSet.duration = 300

        return animatorSet
    }

    override fun createExitAnimator(panelView: View): Animator {
        val animatorSet = AnimatorSet()

        // The whole panel fades out and slides down by the track list's height, whatever the
        // panel's own height is.
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(panelView, "translationY", 0f, audioListView.height.toFloat())
        )

        animatorSet.addListener(SetHardwareAnimatedViews(panelView))
        animatorSet.duration = 300

        return animatorSet
    }

    override fun onBeforeDetach(panelView: View, revertChanges: Boolean): Int {
        // The preview is stopped first, so it never overlaps the applied overlay or a reverted
        // state.
        previewPlayer.audioSource = null
        previewPlayer.stop()
        if (!revertChanges) {
            // The selected track is resolved to its asset through the AudioTrackAsset map, and the
            // UI selection is cleared right away. Without a selection, or when the lookup yields
            // null, only the mute flag is reset.
            val audioAsset = uiStateAudio.selectedAudioTrack?.getData(assetConfig.getAssetMap(AudioTrackAsset::class.java))
            uiStateAudio.selectedAudioTrack = null
            if (audioAsset != null) {
                // The URI caching runs on a background thread. If the video was playing it is
                // stopped, and the overlay is then applied back on the main thread.
                Thread {
                    audioAsset.audioSource.cacheUriIfNeeded(stateHandler)

                    val videoIsPlayed = videoState.isPlaying
                    if (videoIsPlayed) {
                        videoState.stopVideo()
                    }
                    ThreadUtils.runOnMainThread {
                        audioComposition.audioOverlay = audioAsset
                        // The overlay is read back after it is assigned. If it is null the editor
                        // returns to the main menu; otherwise the video rewinds to 0 and resumes
                        // only when it was playing before.
                        if (audioComposition.audioOverlay == null) {
                            menuState.openMainMenu()
                        } else {
                            videoState.seekTimeInNano = 0L
                            if (videoIsPlayed) {
                                videoState.startVideo()
                            }
                        }
                        trimSettings.isMuted = false
                    }
                }.start()
            } else trimSettings.isMuted = false
        } else trimSettings.isMuted = false
        return super.onBeforeDetach(panelView, revertChanges)
    }

    /**
     * This pairs with addCallback in onAttached, so removals are no longer handled after detach.
     */
    override fun onDetached() { uiConfig.audioTrackLists.removeCallback(this) }

    override fun onItemClick(entity: AbstractIdItem?) {
        when (entity) {
            is AudioTrackCategoryItem -> {
                // The category's adapter position is stored as the shared selection, which the
                // removal callbacks compare against. The list scrolls to the top before its data
                // is swapped, and the expand view opens on a later pass.
                uiStateAudio.selectedCategory = categoryListAdapter.getPosition(entity)
                audioListView.scrollToPosition(0)
                audioListAdapter.setData(entity.audioTrackList)
                expandView?.post {
                    expandView?.open()
                }
            }
            is AudioTrackItem -> {
                // A second tap on the active track deselects it in the adapter, clears the preview
                // source and clears the shared selection.
                if (selectedEntry == entity) {
                    audioListView.post {
                        audioListAdapter.selection = null
                    }
                    selectedEntry = null
                    previewPlayer.audioSource = null
                    uiStateAudio.selectedAudioTrack = null
                } else {
                    selectedEntry = entity
                    // The video's own audio is muted while a track previews, and unmuted again on
                    // detach.
                    trimSettings.isMuted = true
                    uiStateAudio.selectedAudioTrack = entity
                    val audioSource = entity.getData(assetConfig.getAssetMap(AudioTrackAsset::class.java))?.audioSource
                    // A track whose asset cannot be resolved gets a null source, but play() is
                    // still called.
                    previewPlayer.audioSource = if (audioSource != null) PCMAudioData(audioSource) else null
                    previewPlayer.play()
                }
            }
            else -> {
            }
        }
    }


    /**
     * These handlers are not run at registration (doInitCall = false), only when the editor's
     * pause, resume or shutdown events fire.
     */
    @OnEvent("EditorShowState.PAUSE", doInitCall = false)
    fun onAppPause() = previewPlayer.onAppPause()

    @OnEvent("EditorShowState.RESUME", doInitCall = false)
    fun onAppResume() = previewPlayer.onAppResume()

    @OnEvent("EditorShowState.SHUTDOWN", doInitCall = false)
    fun onAppStop() = previewPlayer.onAppStop()

    companion object {
        const val TOOL_ID = "imgly_tool_audio_gallery"
        private val LAYOUT = R.layout.imgly_panel_tool_audio_gallery
    }
}
