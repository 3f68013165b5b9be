/*
 * Audio panel UI state: the category list from config, the selected category index and track, and
 * the open tool id, where null means the main menu.
 */
package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem
import ly.img.android.pesdk.utils.DataSourceArrayList

class UiConfigAudio {
    val audioTrackLists = DataSourceArrayList<AbstractIdItem>()
}

class UiStateAudio {
    var selectedCategory = 0
    var selectedAudioTrack: AudioTrackItem? = null
}

class UiStateMenu {
    var currentToolId: String? = null
    fun openMainMenu() { currentToolId = null }
}
