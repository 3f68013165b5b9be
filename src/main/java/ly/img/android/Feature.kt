/*
 * Names the features a tool panel can report; audio is the only one.
 */
package ly.img.android

enum class Feature { AUDIO }
