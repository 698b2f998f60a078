/*
 * Holds one page of products read from JSON. The list comes from "collection" and is marked
 * @CollectionWithoutNulls, while page, per_page and is_last_page pass through to
 * BaseCollectionWithPageResponse.
 */
package me.ralverex.ralverex.features.shop.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import me.ralverex.ralverex.features.common.model.dto.BaseCollectionWithPageResponse
import me.ralverex.ralverex.features.common.model.utils.CollectionWithoutNulls

@JsonClass(generateAdapter = true)
class ProductsInStoreResponse(
  @Json(name = "collection")
  @CollectionWithoutNulls
  val products: List<ProductInStore>,
  page: Int,
  @Json(name = "per_page")
  perPage: Int,
  @Json(name = "is_last_page")
  isLastPage: Boolean
) : BaseCollectionWithPageResponse(page, perPage, isLastPage)
