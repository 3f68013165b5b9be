/*
 * Ties an asset id to the audio source it plays.
 */
package ly.img.android.pesdk.backend.model.config

import ly.img.android.pesdk.backend.decoder.sound.AudioSource

class AudioTrackAsset(val id: String, val audioSource: AudioSource)
