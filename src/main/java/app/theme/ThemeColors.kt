package app.theme

import android.graphics.Color

/** Colours of the GIF picker; set before it opens. */
object ThemeColors {
    var backgroundColor: Int = Color.WHITE
}
