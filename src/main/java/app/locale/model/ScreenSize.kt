package app.locale.model

/** Display size in pixels. */
data class ScreenSize(val width: Int, val height: Int)
