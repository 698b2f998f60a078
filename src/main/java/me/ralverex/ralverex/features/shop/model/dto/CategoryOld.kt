/*
 * Holds a category decoded from JSON, with an optional flat list of children, and lazily derives
 * display data from it. The ids, childNames and childProductCounts arrays share one rule: when
 * children is present they hold one entry per child in list order, otherwise a single entry taken
 * from the category itself. compoundId joins ids with underscores. The three color properties
 * parse the supplied strings through CommonUtils and fall back to app color resources, which needs
 * App.injector's context on first read.
 */
package me.ralverex.ralverex.features.shop.model.dto

import androidx.core.content.ContextCompat

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.utils.CommonUtils

@JsonClass(generateAdapter = true)
class CategoryOld(
    val id: kotlin.Long?,
    val name: kotlin.String,
    @Json(name = "clean_name") val nameClean: kotlin.String,
    val description: kotlin.String?,
    @Json(name = "name_color") val nameColorStr: String?,
    @Json(name = "description_color") val descriptionColorStr: String?,
    @Json(name = "background_color") val backgroundColorStr: String?,
    @Json(name = "background_url") val backgroundUrl: String?,
    @Json(name = "image_url") val imageUrl: String?,
    @Json(name = "type") val typeStr: String,
    @Json(name = "view") val viewStr: String,
    @Json(name = "is_all_tab") val isAllTabAllowed: Boolean,
    val children: List<Child>?,
    @Json(name = "products_count") val productCount: Int
) {

    @JsonClass(generateAdapter = true)
    class Child(
        val id: Long,
        val name: String,
        @Json(name = "products_count") val productCount: Int
    )


    /**
     * Reading this also forces ids. For example, children with ids 4 and 9 give "4_9".
     */
    val compoundId: String by lazy(LazyThreadSafetyMode.NONE) {
        getCompoundId(*ids)
    }

    /**
     * A children list that is present but empty gives an empty array, not the category's own id.
     * When children is null, id must be non-null, or the !! throws.
     */
    val ids: LongArray by lazy(LazyThreadSafetyMode.NONE) {
        children?.let { children ->
            var i = 0
            LongArray(children.size).also { ids ->
                children.forEach { child ->
                    ids[i++] = child.id
                }
            }
        } ?: longArrayOf(id!!)
    }

    /**
     * With no children, the single entry is nameClean, not name.
     */
    val childNames: Array<String> by lazy(LazyThreadSafetyMode.NONE) {
        children?.let { children ->
            var i = 0
            Array(children.size) { "" }.also { names ->
                children.forEach { child ->
                    names[i++] = child.name
                }
            }
        } ?: arrayOf(nameClean)
    }

    /**
     * With no children, the single entry is the category's own productCount.
     */
    val childProductCounts: IntArray by lazy(LazyThreadSafetyMode.NONE) {
        children?.let { children ->
            var i = 0
            IntArray(children.size).also { counts ->
                children.forEach { child ->
                    counts[i++] = child.productCount
                }
            }
        } ?: intArrayOf(productCount)
    }

    /**
     * Unlike the lazy properties, this is recomputed on every read. Only "main" and "by_rec" are
     * recognised; every other value is ByCategory.
     */
    val type: Type
        get() = when (typeStr) {
            "main" -> Type.Main
            "by_rec" -> Type.ByRecipient
            else -> Type.ByCategory
        }

    /**
     * Any value other than "plain" or "carousel" maps to BigCarousel.
     */
    val view: View
        get() = when (viewStr) {
            "plain" -> View.Plain
            "carousel" -> View.Carousel
            else -> View.BigCarousel
        }

    /**
     * If the string is absent, or CommonUtils.parseColor returns null, this falls through to the
     * black_87per resource color. Either result is cached after the first read.
     */
    val nameColor: Int? by lazy(LazyThreadSafetyMode.NONE) {
        nameColorStr?.let {
            CommonUtils.parseColor(it)?.let { color ->
                return@lazy color
            }
        }

        ContextCompat.getColor(App.injector.applicationContext, R.color.black_87per)
    }

    val descriptionColor: Int? by lazy(LazyThreadSafetyMode.NONE) {
        descriptionColorStr?.let {
            CommonUtils.parseColor(it)?.let { color ->
                return@lazy color
            }
        }

        ContextCompat.getColor(App.injector.applicationContext, R.color.black_87per)
    }

    val backgroundColor: Int? by lazy(LazyThreadSafetyMode.NONE) {
        backgroundColorStr?.let {
            CommonUtils.parseColor(it)?.let { color ->
                return@lazy color
            }
        }

        // The background falls back to blue5 rather than the black_87per used for the text colors.
        ContextCompat.getColor(App.injector.applicationContext, R.color.blue5)
    }


    enum class Type {
        Main,
        ByRecipient,
        ByCategory
    }

    enum class View {
        Plain,
        Carousel,
        BigCarousel
    }


    companion object {
        private const val TAG = "CategoryOld"

        /**
         * The separator goes before every id except the first. For example, (3, 7, 12) gives
         * "3_7_12", and a single id 5 gives "5".
         */
        @JvmStatic
        fun getCompoundId(vararg ids: Long): String {
            val sb = StringBuilder()
            var isFirst = true
            ids.forEach {
                if (isFirst) {
                    isFirst = false
                } else {
                    sb.append('_')
                }
                sb.append(it)
            }
            return sb.toString()
        }
    }
}
