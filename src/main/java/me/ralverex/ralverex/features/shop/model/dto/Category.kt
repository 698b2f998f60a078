/*
 * Describes a shop category decoded from JSON, holding its nested child categories, and turns its
 * raw type and layout strings into enums the first time each is read.
 */
package me.ralverex.ralverex.features.shop.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Category(
    val id: Long,
    val name: String,
    @Json(name = "clean_name") val nameClean: String,
    @Json(name = "image_url") val imageUrl: String?,
    @Json(name = "type") val typeStr: String,
    @Json(name = "layout") val layoutStr: String,
    val children: List<Category>
) {

    /**
     * This is computed once, on first read, without synchronization. Any string not listed here
     * falls back to ByCategory.
     */
    val type: Type by lazy(LazyThreadSafetyMode.NONE) {
        when (typeStr) {
            "by_rec" -> Type.ByRecipient
            "top_selling" -> Type.TopSelling
            "new_arrivals" -> Type.NewArrivals
            "top_selling_by_cat" -> Type.TopSellingByCategory
            "weekly_deal" -> Type.WeeklyDeals
            "main" -> Type.Main
            else -> Type.ByCategory
        }
    }

    /**
     * Both "home" and any unrecognised value give Home, so only the exact string "catalog" selects
     * Catalog.
     */
    val layout: Layout by lazy(LazyThreadSafetyMode.NONE) {
        when(layoutStr) {
            "home" -> Layout.Home
            "catalog" -> Layout.Catalog
            else -> Layout.Home
        }
    }

    enum class Type {
        Main,
        ByRecipient,
        ByCategory,
        TopSelling,
        TopSellingByCategory,
        NewArrivals,
        WeeklyDeals
    }

    enum class Layout {
        Home,
        Catalog
    }
}
