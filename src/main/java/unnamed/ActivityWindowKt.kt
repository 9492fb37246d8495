/*
 * Lays the activity's content out under a transparent status bar: the SDK screens pad their
 * insets views (WindowInsetsFragment) by the system window insets themselves.
 */
package unnamed

import android.app.Activity
import android.graphics.Color
import android.view.View

fun Activity.initWindow() {
    window.decorView.systemUiVisibility =
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    window.statusBarColor = Color.TRANSPARENT
}
