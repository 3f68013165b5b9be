/*
 * List items whose id is the key getData looks up in asset maps; a category also holds its own
 * observable track list.
 */
package ly.img.android.pesdk.ui.panels.item

import ly.img.android.pesdk.utils.DataSourceArrayList

abstract class AbstractIdItem(val id: String, val name: String) {
    fun <T> getData(map: Map<String, T>) = map[id]
}

class AudioTrackCategoryItem(id: String, name: String, tracks: List<AudioTrackItem>) : AbstractIdItem(id, name) {
    val audioTrackList = DataSourceArrayList<AudioTrackItem>().apply { addAll(tracks) }
}

class AudioTrackItem(id: String, name: String) : AbstractIdItem(id, name)
