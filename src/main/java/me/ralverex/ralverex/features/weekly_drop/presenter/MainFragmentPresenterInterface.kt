/*
 * Defines the contract for the weekly drop main fragment's presenter. It takes product taps, along
 * with their list position and image view, and close, free-product and order-detail actions from
 * the view, and it answers selection and gift-count queries by product id.
 */
package me.ralverex.ralverex.features.weekly_drop.presenter

import android.view.View
import android.widget.ImageView

import me.ralverex.ralverex.features.common.presenter.FragmentPresenterInterface
import me.ralverex.ralverex.features.weekly_drop.model.dto.WeeklyDropProduct

interface MainFragmentPresenterInterface : FragmentPresenterInterface {
    fun showHintDropsDropDialogIfRequired(productView: View)

    fun onCloseClicked()
    fun onProductInfoClicked(product: WeeklyDropProduct, position: Int, productImageView: ImageView)
    fun onProductImageClicked(product: WeeklyDropProduct, position: Int, productImageView: ImageView)
    fun onGetFreeProductClicked()
    fun onOrderDetailsClicked()

    /**
     * In this contract openDetails is non-null.
     */
    fun selectProduct(product: WeeklyDropProduct, openDetails: Boolean)
    fun selectSpecialProduct(product: WeeklyDropProduct)
    fun isProductSelected(productId: Long): Boolean
    fun getGiftSentCount(productId: Long): Int?
}
