package me.ralverex.ralverex.features.checkout.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import butterknife.BindView

import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.checkout.presenter.CoffeeCardCheckoutSuccessPresenter
import me.ralverex.ralverex.features.checkout.presenter.CoffeeCardCheckoutSuccessPresenterInterface
import me.ralverex.ralverex.features.common.view.BaseFragment

/**
 * Shown after a coffee-card product is paid for: two clouds drift in once the screen has moved in,
 * and OK goes back to the store.
 */
class CoffeeCardCheckoutSuccessFragment : BaseFragment() {
    @BindView(R.id.image_cloud_0) lateinit var imageCloud0: ImageView
    @BindView(R.id.image_cloud_1) lateinit var imageCloud1: ImageView

    private lateinit var presenter: CoffeeCardCheckoutSuccessPresenterInterface

    override fun createPresenter(): CoffeeCardCheckoutSuccessPresenterInterface {
        presenter = CoffeeCardCheckoutSuccessPresenter()
        return presenter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup) =
        inflater.inflate(R.layout.coffee_card_checkout_success, container, false) as ViewGroup

    override fun onViewBound(savedInstanceState: Bundle?) {
        // Hidden until launchAnimation brings them in.
        imageCloud0.alpha = 0f
        imageCloud1.alpha = 0f
    }

    override fun onDestroyView() {
        imageCloud0.animate().cancel()
        imageCloud1.animate().cancel()
        super.onDestroyView()
    }

    /**
     * The first cloud comes from the left and the second from the right, each fading in over its
     * own width.
     */
    fun launchAnimation() {
        animateCloud(imageCloud0, -1f)
        animateCloud(imageCloud1, 1f)
    }

    private fun animateCloud(imageCloud: ImageView, direction: Float) {
        imageCloud.translationX = direction * imageCloud.width
        imageCloud.alpha = 0f
        imageCloud.animate()
            .translationX(0f)
            .alpha(1f)
            .setDuration(600)
            .start()
    }

    fun onOkClicked() {
        if (checkClick()) return
        presenter.onOkClicked()
    }
}
