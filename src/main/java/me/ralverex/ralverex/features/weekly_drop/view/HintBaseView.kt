/*
 * Shows a hint overlay in which a cutout view highlights a target view, and an arrow, an optional
 * title, a description and a "next" text fade in beside it. Either public init overload sets up
 * the cutout for a dialog or an activity target. Both then reach the shared init, which registers
 * a pre-draw callback; the callback lets the subclass place the oval and texts from the target's
 * screen position. The fade-in sequence needs both a finished draw pass and an oval on the cutout,
 * so it is tried from the pre-draw callback and from onDraw. The cutout fades first, then the
 * arrow and texts, then the next text.
 */
package me.ralverex.ralverex.features.weekly_drop.view

import android.animation.Animator
import android.app.Dialog
import android.content.Context
import android.graphics.Canvas
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.ActivityInterface
import me.ralverex.ralverex.features.common.view.HintCutoutWithOutlineView
import me.ralverex.ralverex.features.common.view.RootLayout
import me.ralverex.ralverex.features.common.view.utils.CleverOnPreDrawListener
import me.ralverex.ralverex.features.common.view.utils.UpdateListener
import me.ralverex.ralverex.features.common.view.utils.layout
import me.ralverex.ralverex.utils.CommonUtils

abstract class HintBaseView(context: Context, attrs: AttributeSet) : ViewGroup(context, attrs) {
    companion object {
    }

    @BindView(R.id.view_cutout)
    lateinit var viewCutout: HintCutoutWithOutlineView
    @BindView(R.id.image_arrow)
    lateinit var imageArrow: ImageView
    // The text views may be missing from a hint layout, so their use is guarded by isInitialized checks
    @BindView(R.id.text_title)
    lateinit var textTitle: TextView
    @BindView(R.id.text_description)
    lateinit var textDescription: TextView
    @BindView(R.id.text_next)
    lateinit var textNext: TextView

    /**
     * Created in init and cancelled on detach; its callback places the oval again from the
     * target's current screen position.
     */
    private var onPreDrawListener: CleverOnPreDrawListener? = null
    /**
     * Set by the first onDraw; one of the two conditions that gate the show animation.
     */
    private var isDrawCalled = false
    /**
     * Keeps the show animation to one run, although animateShowStaff is called on every pre-draw
     * and every draw.
     */
    private var isAnimationStarted = false

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Binding happens here, after the children are inflated, so a subclass's onFinishInflate
        // can use the bound views once it has called super.
        ButterKnife.bind(this)
    }

    /**
     * The two public overloads differ only in how the cutout is set up; both end in the private
     * init, the only place that creates the pre-draw listener and the next click handler.
     */
    fun init(view: View, currentDialog: Dialog, targetDialog: Dialog) {
        viewCutout.initForDialog(currentDialog, targetDialog)
        init(view, currentDialog)
    }

    fun init(view: View, dialog: Dialog, activity: ActivityInterface) {
        viewCutout.initForActivity(dialog, activity)
        init(view, dialog)
    }

    fun disableTouchesHandlingInOval() {
        viewCutout.disableTouchesHandlingInOval()
    }

    private fun init(view: View, dialog: Dialog) {
        // The subclass places the oval first on each callback, so the next-text update and the
        // animation gate see the oval it has just set.
        onPreDrawListener = CleverOnPreDrawListener(view) {
            onPreDraw(view, CommonUtils.getGlobalViewPositionOnScreen(view))
            updateNextTranslationStaff()
            animateShowStaff()
        }
        onPreDrawListener!!.startIfNotStarted(true)
        
        if (this::textNext.isInitialized) {
            textNext.setOnClickListener {
                // Tapping next closes the dialog passed to init rather than removing this view
                // directly.
                dialog.dismiss()
            }
        }
        
        // A ViewGroup skips onDraw by default; without this line isDrawCalled would stay false and
        // the hint would never fade in.
        setWillNotDraw(false)
    }

    private fun animateShowStaff() {
        // Whichever of onDraw or the pre-draw callback meets the last open condition starts the
        // animation.
        if (!isAnimationStarted && isDrawCalled && viewCutout.isOvalSet()) {
            isAnimationStarted = true
            viewCutout.animate()
                    .alpha(1f)
                    .setDuration(400)
                    .setListener(object : UpdateListener() {
                        // The arrow and texts start only from the end callback of the cutout's
                        // fade.
                        override fun onAnimationEndWithoutCancel(animation: Animator) {
                            animateShow()
                        }
                    }).start()
        }
    }

    /**
     * Receives the target view and the position CommonUtils reports for it; implementations set
     * the oval and the translations of the arrow and texts.
     */
    abstract fun onPreDraw(view: View, pos: Point)

    open fun animateShow() {
        animateTexts()
    }

    private fun animateTexts() {
        imageArrow.animate()
                .alpha(1f)
                .setDuration(400)
                .setListener(object : UpdateListener() {
                    // The next text waits for the arrow's fade to end, while the title and
                    // description fade together with the arrow.
                    override fun onAnimationEndWithoutCancel(animation: Animator) {
                        animateNext()
                    }
                }).start()

        if (this::textTitle.isInitialized) {
            textTitle.animate().alpha(1f).setDuration(400).start()
        }
        if (this::textDescription.isInitialized) {
            textDescription.animate().alpha(1f).setDuration(400).start()
        }
    }

    protected fun animateNext() {
        if (this::textNext.isInitialized) {
            textNext.animate().alpha(1f).setDuration(400).start()
        }
    }

    private fun updateNextTranslationStaff() {
        // Skipped until the next text has been laid out and the oval exists, because subclasses
        // read its bounds and the oval; it is tried again from onLayout and from every pre-draw.
        if (this::textNext.isInitialized && textNext.isLaidOut && viewCutout.isOvalSet()) {
            updateNextTranslation()
        }
    }

    // Subclasses position the next button here
    open fun updateNextTranslation() {

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops further repositioning and cancels pending fades so their end callbacks do not
        // chain on a detached view.
        onPreDrawListener!!.cancel()
        viewCutout.animate().cancel()
        imageArrow.animate().cancel()
        if (this::textTitle.isInitialized) {
            textTitle.animate().cancel()
        }
        if (this::textDescription.isInitialized) {
            textDescription.animate().cancel()
        }
        if (this::textNext.isInitialized) {
            textNext.animate().cancel()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // The cutout gets the full given size; title and description are measured by the
        // subclasses.
        RootLayout.measureView(viewCutout, widthSize, heightSize)
        RootLayout.measureView(imageArrow)
        if (this::textNext.isInitialized) {
            RootLayout.measureView(textNext)
        }

        setMeasuredDimension(widthSize, heightSize)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Only the cutout is placed here; subclasses lay out their other children before calling
        // super, so the next text is already laid out when its translation is updated.
        viewCutout.layout(0, 0)
        updateNextTranslationStaff()
    }


    /**
     * Final so no subclass can skip setting isDrawCalled.
     */
    final override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        isDrawCalled = true
        animateShowStaff()
    }
}
