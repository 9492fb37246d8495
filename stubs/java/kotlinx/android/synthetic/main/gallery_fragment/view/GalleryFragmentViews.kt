/*
 * Stand-in of the view accessors the Kotlin Android Extensions plugin (gone from Kotlin 2.2)
 * generated for layout gallery_fragment: each reads its child of the given view by id. Only the
 * accessors GalleryFragment uses.
 */
package kotlinx.android.synthetic.main.gallery_fragment.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.gallery.R

val View.galleryRecyclerView: RecyclerView
    get() = findViewById(R.id.galleryRecyclerView)

val View.galleryEmptyView: LinearLayout
    get() = findViewById(R.id.galleryEmptyView)

val View.emptyText: TextView
    get() = findViewById(R.id.emptyText)

val View.emptyMessage: TextView
    get() = findViewById(R.id.emptyMessage)
