package me.ralverex.ralverex.features.profile.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import me.ralverex.ralverex.R

/**
 * The "connect with Facebook" button of the login and registration screens: a frame around its
 * description text, bound once its children are inflated.
 */
class ConnectWithFacebookButton(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    @BindView(R.id.text_connect_with_facebook_description) lateinit var textConnectWithFacebookDescription: TextView

    override fun onFinishInflate() {
        super.onFinishInflate()
        ButterKnife.bind(this)
    }
}
