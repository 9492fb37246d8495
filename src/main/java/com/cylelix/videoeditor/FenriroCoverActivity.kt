/*
 * Hosts a cover-selection fragment in R.id.container and returns the chosen cover as the activity
 * result. When onUriReady receives the cover Uri, it puts the Uri under EXTRA_RESULT_COVER_URI with
 * RESULT_OK. onComplete reports RESULT_CANCELED instead. Both finish the activity.
 */
package com.cylelix.videoeditor

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.cylelix.shortvideoapp.R
import unnamed.CoverActionCallback
import unnamed.CoverSelectFragment
import unnamed.replaceFragment

class FenriroCoverActivity : AppCompatActivity(R.layout.activity_fenriro_cover), CoverActionCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and adding it again would stack a duplicate.
        if(savedInstanceState == null) {
            showCoverFragment()
        }
    }

    private fun showCoverFragment() {
        supportFragmentManager.replaceFragment(
            CoverSelectFragment.create(),
            "ExtendedCoverImageFragment",
            R.id.container,
        )
    }

    /**
     * Clip Cover Uri is available and able to use when SDK calls this callback method
     */
    override fun onUriReady(coverUri: Uri) {
        val intent = Intent()
        intent.putExtra("EXTRA_RESULT_COVER_URI", coverUri)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onComplete() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
