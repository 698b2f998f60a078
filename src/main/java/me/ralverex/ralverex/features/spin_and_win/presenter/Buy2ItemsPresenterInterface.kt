/*
 * Lists the callbacks the Buy2Items fragment calls on its presenter.
 */
package me.ralverex.ralverex.features.spin_and_win.presenter

import android.widget.ImageView
import me.ralverex.ralverex.features.shop.model.dto.ProductInStore
import me.ralverex.ralverex.features.shop.presenter.BaseStorePresenterInterface

interface Buy2ItemsPresenterInterface : BaseStorePresenterInterface
{
	fun onProductClicked(product: ProductInStore, productImageView: ImageView)
	// The presenter answers by requesting the next page of the category.
	fun onScrolledToBottom()
	fun onCartAddClicked(product: ProductInStore)
	fun onCartRemoveClicked(product: ProductInStore)
	fun onCheckoutClicked()
	fun onCongratsDialogHidden(hidden: Boolean)
	fun onConfirmAddressDialogHidden()
	fun onCloseClicked()
}
