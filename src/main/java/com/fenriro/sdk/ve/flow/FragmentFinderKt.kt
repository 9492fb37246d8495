/*
 * Finds an activity's fragments in two ways: by fixed tags, or by reading back stack entry names
 * as tags to get the current and previous fragments. Every helper with a nullable receiver returns
 * null when the activity is null.
 */
package com.fenriro.sdk.ve.flow

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import unnamed.CameraFragment
import unnamed.EditorFragment
import unnamed.VideoTrimmerFragment

fun <T : Fragment> AppCompatActivity.findFragmentOfType(
    tag: String,
    clazz: Class<T>
): T? {
    // A missing tag gives null, but a fragment of another type under that tag makes clazz.cast
    // throw ClassCastException.
    return supportFragmentManager.findFragmentByTag(tag)?.let { fragment ->
        clazz.cast(fragment)
    }
}

/**
 * The tag must match the one the fragment was added with, or lookup returns null.
 */
fun VideoCreationActivity?.findCameraFragment(): CameraFragment? {
    return this?.findFragmentOfType(
        "CameraFragment",
        CameraFragment::class.java
    )
}

fun VideoCreationActivity?.findEditorFragment(): EditorFragment? {
    return this?.findFragmentOfType(
        "EditorFragment",
        EditorFragment::class.java
    )
}

fun VideoCreationActivity?.findVideoTrimmerFragment(): VideoTrimmerFragment? {
    return this?.findFragmentOfType(
        "VideoTrimmerFragment",
        VideoTrimmerFragment::class.java
    )
}

fun AppCompatActivity?.getTopFragment(): Fragment? {
    return this?.supportFragmentManager?.let { fragmentManager ->
        return if (fragmentManager.backStackEntryCount > 0) {
            // The newest entry's name is used as a fragment tag, so each entry must be named after
            // the tag of the fragment it shows.
            val tag = fragmentManager.getBackStackEntryAt(fragmentManager.backStackEntryCount - 1).name
            fragmentManager.findFragmentByTag(tag)
        } else {
            null
        }
    }
}

fun AppCompatActivity?.getPreviousFragment(): Fragment? {
    return this?.supportFragmentManager?.let { fragmentManager ->
        return if (fragmentManager.backStackEntryCount > 1) {
            fragmentManager.findFragmentByTag(
                fragmentManager.getBackStackEntryAt(
                    fragmentManager.backStackEntryCount - 2
                ).name
            )
        } else {
            null
        }
    }
}
