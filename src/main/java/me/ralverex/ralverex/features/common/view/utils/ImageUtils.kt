package me.ralverex.ralverex.features.common.view.utils

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation
import me.ralverex.ralverex.App
import me.ralverex.ralverex.network.NetworkUtils
import me.ralverex.ralverex.network.WebClient
import java.io.IOException
import java.util.WeakHashMap

/**
 * Wraps one shared Picasso instance to load remote images into ImageViews, to load bitmaps
 * synchronously, or to prefetch into the cache. WebClient turns paths into full URLs, and a
 * missing URL cancels pending work and shows the placeholder instead. The fit-and-crop loader
 * needs the view's measured size to build a sized URL. When that size is unknown, it keeps a
 * DeferredImageLoader in a map keyed by the view. cancelRequest and every new fit load remove and
 * cancel that entry. init must run before any other call.
 */
object ImageUtils {

    @JvmStatic
    lateinit var picasso: Picasso

    /**
     * Holds at most one pending loader per view, and any older entry is cancelled before it is
     * replaced.
     */
    private val deferredImageLoaders = WeakHashMap<ImageView?, DeferredImageLoader>()

    fun init() {
        picasso = Picasso.Builder(App.injector.applicationContext).build()
    }

    @JvmStatic
    fun loadUrlSync(url: String?, noCache: Boolean = false): Bitmap? = try {
        url?.takeIf { NetworkUtils.isConnected() }?.let {
            picasso.load(it).apply {
                if (noCache) {
                    memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                }
            }.get()
        }
    } catch (e: IOException) {
        null
    }

    @JvmStatic
    fun loadUri(image: ImageView, url: String?, @DrawableRes placeholderResId: Int) {
        // Unlike loadUrl, the url is used as given and is not passed through
        // WebClient.getFullImageUrl.
        if (url == null) {
            picasso.cancelRequest(image)
            image.setImageResource(placeholderResId)
            return
        }

        picasso.load(url)
            .placeholder(placeholderResId)
            .into(image)
    }

    @JvmStatic
    fun loadUrl(
        image: ImageView,
        path: String?,
        placeholder: Drawable?
    ) {
        loadUrl(image, path, placeholder, null, null, null, null)
    }

    @JvmStatic
    fun loadUrl(
        image: ImageView,
        path: String?,
        placeholder: Drawable?,
        transformation: Transformation?
    ) {
        loadUrl(image, path, placeholder, null, null, transformation, null)
    }

    @JvmStatic
    fun loadUrl(
        image: ImageView,
        path: String?,
        placeholder: Drawable?,
        error: Drawable?
    ) {
        loadUrl(image, path, placeholder, error, null, null, null)
    }

    @JvmStatic
    fun loadUrl(
        image: ImageView,
        path: String?,
        placeholder: Drawable? = null,
        error: Drawable? = null,
        centerTransformation: CenterTransformation? = null,
        transformation: Transformation? = null,
        transformations: List<Transformation>? = null
    ) {
        val url = WebClient.getFullImageUrl(path)

        if (url == null) {
            picasso.cancelRequest(image)
            image.setImageDrawable(placeholder)
            return
        }

        picasso.load(url).apply {
            placeholder?.let { placeholder(it) }
            error?.let { error(it) }

            // fit() sizes the request to the view bounds, and crop or inside mode is only applied
            // together with it.
            centerTransformation?.let {
                fit()

                when(centerTransformation) {
                    CenterTransformation.CenterCrop -> centerCrop()
                    CenterTransformation.CenterInside -> centerInside()
                }
            }

            // A single transformation takes priority, and the list is ignored when both are given.
            if (transformation != null) {
                transform(transformation)
            } else if (transformations != null) {
                transform(transformations)
            }
        }.into(image)
    }

    @JvmStatic
    fun fetchUrl(path: String?) {
        // Warms Picasso's cache without any target, and does nothing when the path resolves to no
        // URL.
        WebClient.getFullImageUrl(path)?.let { url ->
            picasso.load(url).fetch()
        }
    }

    @JvmStatic
    fun loadFitUrlCenterCrop(image: ImageView, path: String?, @DrawableRes placeholderResId: Int) {
        loadFitUrlCenterCrop(
            image = image,
            path = path,
            placeholder = ContextCompat.getDrawable(image.context, placeholderResId)
        )
    }

    @JvmStatic
    fun loadFitUrlCenterCrop(
        image: ImageView,
        path: String?,
        placeholder: Drawable?,
        fitHeightOnly: Boolean = false,
        transformation: Transformation? = null,
        transformations: List<Transformation>? = null
    ) {
        if (path == null) {
            cancelRequest(image)
            image.setImageDrawable(placeholder)
            return
        }

        val width = image.width
        val height = image.height

        // Dropping an earlier deferred load first ensures that only the newest path can reach this
        // view.
        cancelDeferredRequest(image)

        // Because of operator precedence this reads (!fitHeightOnly && width == 0) || height == 0
        // || isLayoutRequested. With fitHeightOnly, a width of 0 does not defer, but a height of 0
        // always does. Example: width 0, height 200, fitHeightOnly true, laid out, so the image
        // loads now.
        if (!fitHeightOnly && width == 0 || height == 0 || image.isLayoutRequested) {
            picasso.cancelRequest(image)
            image.setImageDrawable(placeholder)
            val loader = DeferredImageLoader(
                image,
                fitHeightOnly,
                picasso,
                path,
                placeholder,
                transformation,
                transformations
            )
            // Stored so that a later load or cancelRequest on the same view can cancel this
            // loader.
            deferredImageLoaders[image] = loader
        } else {
            // fitHeightOnly requests by height alone. For example, height 300 calls
            // getFullImageUrl(path, 300), while otherwise both dimensions are passed.
            val url = if (fitHeightOnly) {
                WebClient.getFullImageUrl(path, height)
            } else {
                WebClient.getFullImageUrl(path, width = width, height = height)
            }

            if (url == null) {
                picasso.cancelRequest(image)
                image.setImageDrawable(placeholder)
                return
            }

            picasso.load(url)
                .apply {
                    placeholder?.let { placeholder(it) }
                    if (transformation != null) {
                        transform(transformation)
                    } else if (transformations != null) {
                        transform(transformations)
                    }
                }
                .into(image)
        }
    }

    @JvmStatic
    fun cancelRequest(image: ImageView) {
        picasso.cancelRequest(image)
        cancelDeferredRequest(image)
    }

    /**
     * remove returns null when nothing is pending, in which case cancel is skipped.
     */
    private fun cancelDeferredRequest(view: ImageView) {
        deferredImageLoaders.remove(view)?.cancel()
    }

    enum class CenterTransformation {
        CenterCrop, CenterInside
    }

}
