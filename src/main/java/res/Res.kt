/*
 * Exposes the meeting screens' layout, string and color resource ids as compile-time constants
 * copied from R, so other code can name them through these objects.
 */
package res

import com.tongwei.yzj.R

/** The meeting screens' resource ids, equal to R's. */
object Layouts {
    const val meeting_dialog_vs_setting = R.layout.meeting_dialog_vs_setting
    const val meeting_dialog_vs_title = R.layout.meeting_dialog_vs_title
    const val meeting_child_empty = R.layout.meeting_child_empty
}

/**
 * const val needs every R id here to be a compile-time constant; if R's fields stop being final,
 * these lines stop compiling.
 */
object Strings {
    const val meeting_function_set = R.string.meeting_function_set
    const val meeting_update_title = R.string.meeting_update_title
    const val meeting_save = R.string.meeting_save
    const val meeting_toast_empty_title = R.string.meeting_toast_empty_title
    const val meeting_privacy = R.string.meeting_privacy
    const val meeting_mute = R.string.meeting_mute
}

object Colors {
    const val meeting_theme = R.color.meeting_theme
}
