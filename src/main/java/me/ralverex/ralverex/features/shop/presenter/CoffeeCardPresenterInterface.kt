/*
 * Declares the coffee card presenter contract, adding a product tap callback that also passes the
 * tapped image view.
 */
package me.ralverex.ralverex.features.shop.presenter

import android.widget.ImageView
import me.ralverex.ralverex.features.common.presenter.FragmentPresenterInterface
import me.ralverex.ralverex.features.shop.model.dto.ProductInStore

interface CoffeeCardPresenterInterface : FragmentPresenterInterface {
  fun onProductClicked(productInStore: ProductInStore, imageView: ImageView)
}
