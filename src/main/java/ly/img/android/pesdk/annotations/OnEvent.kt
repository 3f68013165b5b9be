/*
 * Event names for which StateHandler.dispatch calls the annotated public method with no arguments.
 */
package ly.img.android.pesdk.annotations

annotation class OnEvent(vararg val value: String, val doInitCall: Boolean)
