/*
 * The live badge's label, title resource and active flag.
 */
package tv.vhx.ui.live

interface LiveBadgeState {
    val label: String
    val titleResourceId: Int
    val active: Boolean
}
