/*
 * A device counts as a tablet from a smallest width of 600 dp.
 */
package tv.vhx.util

import android.content.res.Resources

object Device {
    val isTablet: Boolean
        get() = Resources.getSystem().configuration.smallestScreenWidthDp >= 600
}
