package image

import android.graphics.drawable.Drawable
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.example.sj.aobo.beginnerappasversion.R

/**
 * Loads images by their path on the server: Glide gets the full URL under server_url.
 */
class ImageLoader private constructor(private val activity: FragmentActivity) {
    fun load(path: String?): RequestBuilder<Drawable> =
        Glide.with(activity).load(path?.let { activity.getString(R.string.server_url) + it.removePrefix("/") })

    companion object {
        @JvmStatic
        fun with(activity: FragmentActivity) = ImageLoader(activity)
    }
}
