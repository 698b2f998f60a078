/*
 * Defines a presenter contract for the weekly drop main fragment. It has the same click and
 * selection methods as MainFragmentPresenterInterface, plus hint-flow steps, product-visibility
 * queries, navigation to the delivery address and a per-product image update. Here selectProduct
 * takes a nullable openDetails.
 */
package me.ralverex.ralverex.features.weekly_drop.presenter

import android.view.View
import android.widget.ImageView

import me.ralverex.ralverex.features.common.presenter.FragmentPresenterInterface
import me.ralverex.ralverex.features.weekly_drop.model.dto.WeeklyDropProduct

interface MainFragmentPresenterInterfaceOld : FragmentPresenterInterface {
    fun showHintDropsDropDialogIfRequired(productView: View)
    fun isHintShown(): Boolean
    fun showHintDropsCounterDialog()
    fun hintDropsCounterDialogDismissed()
    fun showHintDropsGrabFreeGiftDialog()

    fun isOnlyCurrentProductsVisible(): Boolean
    fun onProductShown()

    fun moveToDeliveryAddressFromMain()

    fun onCloseClicked()
    fun onProductInfoClicked(product: WeeklyDropProduct, position: Int, productImageView: ImageView)
    fun onProductImageClicked(product: WeeklyDropProduct, position: Int, productImageView: ImageView)
    fun onGetFreeProductClicked()
    fun onOrderDetailsClicked()

    /**
     * openDetails is nullable here, unlike in MainFragmentPresenterInterface.
     */
    fun selectProduct(product: WeeklyDropProduct, openDetails: Boolean?)
    fun selectSpecialProduct(product: WeeklyDropProduct)
    fun isProductSelected(productId: Long): Boolean
    fun getGiftSentCount(productId: Long): Int?

    fun updateProductImage(productId: Long, imageId: Int)
}
