/*
 * Builds and starts view animations for navigation panels, header buttons, form labels, list-item
 * swipes, a countdown progress bar and a price bubble. Most methods create an anonymous Animation
 * whose applyTransformation rewrites margins, padding or alpha on every frame, give it a fixed
 * duration, start it on a view and, where a callback is passed, call it from the end listener.
 * Color fades use a ValueAnimator with ArgbEvaluator between two color resources. The class has no
 * fields, so each call works only on the views passed in. Full-screen distances come from
 * Resources.getSystem() display metrics, and dp sizes are converted with
 * TypedValue.applyDimension.
 */
package com.evvito.bazar.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.Transformation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentContainerView
import com.evvito.bazar.R

class GenericViewAnimations  {

    fun triggerBackgroundAnimation(foregroundColor : Int, clGeneric : ConstraintLayout) {
        // No animation runs here: the argument is used as a drawable resource id and is set at
        // once as the layout's foreground.
        clGeneric.foreground = ContextCompat.getDrawable(clGeneric.context, foregroundColor)
    }

    fun animateSideNavigation(
        toOpen : Boolean,
        fcvSideNavigation : FragmentContainerView,
        animationDelay : Long = 0,
        callback: () -> Unit) {
        // Width of the whole physical display, not of the parent, so the panel always travels one
        // full screen width.
        val width = Resources.getSystem().displayMetrics.widthPixels



        // Opening moves the left margin from 0 to -width. Closing moves it from -width back to 0.
        // With width 1080 at interpolatedTime 0.5, opening gives -540 and closing gives -(1080 -
        // 540) = -540.
        val slideAnimation = if (toOpen) {
            object: Animation() {
                override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                    val params = fcvSideNavigation.layoutParams as ViewGroup.MarginLayoutParams

                    params.setMargins(
                        -(width * interpolatedTime).toInt(),
                        0,
                        0,
                        0
                    )

                    // Mutating the params alone does not relayout the view, so they are reassigned
                    // on every frame. Because real layout params change rather than the
                    // Transformation, the final margin stays after the animation ends.
                    fcvSideNavigation.layoutParams = params
                }
            }
        } else {
            object: Animation() {
                override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                    val params = fcvSideNavigation.layoutParams as ViewGroup.MarginLayoutParams

                    params.setMargins(
                        -(width - (width * interpolatedTime).toInt()),
                        0,
                        0,
                        0
                    )

                    fcvSideNavigation.layoutParams = params
                }
            }
        }

        slideAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {}

            override fun onAnimationEnd(p0: Animation?) {
                callback()
            }

            override fun onAnimationRepeat(p0: Animation?) {}
        })

        // Forces the panel to full screen width before the first frame, so its offset and its size
        // match. The width change takes effect when the first frame reassigns the params.
        fcvSideNavigation.layoutParams.width = Resources.getSystem().displayMetrics.widthPixels
        slideAnimation.duration = 500
        // The delay in milliseconds before the 500 ms slide begins. With the default of 0 the
        // slide starts at once.
        slideAnimation.startOffset = animationDelay
        fcvSideNavigation.startAnimation(slideAnimation)
    }

    fun animateBottomNavigation(
        toOpen: Boolean,
        fcvBottomNavigation: FragmentContainerView,
        view: View,
        callback: () -> Unit
    ) {

        // Full display height, used as the off-screen starting or ending top margin.
        val height = Resources.getSystem().displayMetrics.heightPixels

        if (toOpen) {
            // The margin object is read from `view` and applied to the container, both here and on
            // every frame.
            var params = view.layoutParams as ViewGroup.MarginLayoutParams
            // Opening first pushes the top margin to one full screen height, so the panel starts
            // below the visible area before it slides up.
            params.setMargins(
                0,
                height,
                0,
                0
            )

            fcvBottomNavigation.layoutParams = params

            // Top margin goes from height to 0 in 250 ms. With height 2000 at interpolatedTime
            // 0.25, the margin is 2000 - 500 = 1500.
            val slideAnimation = object : Animation() {
                override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                    params = view.layoutParams as ViewGroup.MarginLayoutParams

                    params.setMargins(
                        0,
                        height - (height * interpolatedTime).toInt(),
                        0,
                        0
                    )

                    fcvBottomNavigation.layoutParams = params
                }

            }.apply {
                this.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(p0: Animation?) {}

                    override fun onAnimationEnd(p0: Animation?) {
                        callback()
                    }

                    override fun onAnimationRepeat(p0: Animation?) {}
                })

                this.duration = 250
            }

            fcvBottomNavigation.startAnimation(slideAnimation)
        } else {
            // Closing reverses the open path: the top margin grows from 0 to height in 250 ms,
            // then the callback runs.
            val slideAnimation = object : Animation() {
                override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                    val params = view.layoutParams as ViewGroup.MarginLayoutParams

                    params.setMargins(
                        0,
                        (height * interpolatedTime).toInt(),
                        0,
                        0
                    )

                    fcvBottomNavigation.layoutParams = params
                }

            }.apply {
                this.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(p0: Animation?) {}

                    override fun onAnimationEnd(p0: Animation?) {
                        callback()
                    }

                    override fun onAnimationRepeat(p0: Animation?) {}
                })

                this.duration = 250
            }

            fcvBottomNavigation.startAnimation(slideAnimation)
        }
    }

    fun animateBackButton(isExpand: Boolean, llTopNavigationBackButton: LinearLayout) {
        // 5 dp in pixels for this view's density, for example 15 px at density 3.
        val animationRange = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f,
            llTopNavigationBackButton.resources.displayMetrics).toInt()

        val animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                val params = llTopNavigationBackButton.layoutParams as ViewGroup.MarginLayoutParams

                if (isExpand)
                    // The expression (range / 100.0 * (t * 100.0)) equals range * t, so expanding
                    // moves the left margin from range to 2 * range. With range 15 at t = 0.5 this
                    // gives 15 + 7 = 22, because 7.5 is truncated. Collapsing goes from 30 back to
                    // 15.
                    params.leftMargin = animationRange + (animationRange / 100.0 * (interpolatedTime * 100.0)).toInt()
                else
                    params.leftMargin = animationRange * 2 - (animationRange / 100.0 * (interpolatedTime * 100.0)).toInt()

                llTopNavigationBackButton.layoutParams = params
            }
        }

        animation.duration = 200
        llTopNavigationBackButton.startAnimation(animation)
    }

    fun animateShareAndFavouriteButton(isExpand: Boolean, llTopHeaderRightWrapper: LinearLayout) {
        // 60 dp in pixels, the greatest left padding of the right-hand header group.
        val animationRange = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60.0f,
            llTopHeaderRightWrapper.resources.displayMetrics).toInt()

        val animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {

                if (isExpand)
                    // Expanding shrinks the left padding from the full range to 0. Collapsing
                    // grows it from 0 to the range. With a range of 120 at t = 0.25, expanding
                    // gives 90 and collapsing gives 30.
                    llTopHeaderRightWrapper.setPadding((animationRange - animationRange / 100.0 * (interpolatedTime * 100.0)).toInt(),0,0,0)
                else
                    llTopHeaderRightWrapper.setPadding((animationRange * interpolatedTime).toInt(),0,0,0)
            }
        }

        animation.duration = 200
        llTopHeaderRightWrapper.startAnimation(animation)
    }

    fun animateFavouritesButton(context: Context, layout: BazaarFavouriteButtonView, i: Int) {
        // `i` is an animation resource id. Its contents decide what the button does.
        val anim = AnimationUtils.loadAnimation(context, i)

        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {

            }

            override fun onAnimationEnd(p0: Animation?) {
                // Detaches the finished animation from the view, so no completed animation stays
                // attached.
                layout.clearAnimation()
            }

            override fun onAnimationRepeat(p0: Animation?) {

            }
        })

        layout.startAnimation(anim)
    }

    fun colorAnimation(context: Context, fromColor: Int, toColor: Int, layout: ConstraintLayout) {
        // Both ids are color resources, resolved to ARGB ints first. ArgbEvaluator then blends
        // each channel separately over 500 ms.
        val colorAnim = ValueAnimator.ofObject(ArgbEvaluator(),
            ContextCompat.getColor(context, fromColor),
            ContextCompat.getColor(context, toColor))

        colorAnim.duration = 500

        colorAnim.addUpdateListener { animation ->
            val color = animation.animatedValue
            // Each frame writes the blended color as a plain background color, which replaces any
            // drawable background the layout had.
            layout.setBackgroundColor(color as Int)
        }

        colorAnim.start()
    }

    fun animateTopHeaderTitle(title : TextView, isTransparent : Boolean) {
        val alphaAnimation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                // When isTransparent is true the title fades in, with alpha going from 0 to 1.
                // Otherwise it fades out from 1 to 0. The alpha property is set directly, so the
                // last value stays after the animation ends.
                if (isTransparent) {
                    title.alpha = interpolatedTime
                } else {
                    title.alpha = 1f - interpolatedTime
                }
            }
        }.apply {
            duration = 500
        }

        title.startAnimation(alphaAnimation)
    }

    /**
     * A small side-to-side shake of a label that is marked as incorrect. It repeats until the
     * view's animation is cleared.
     */
    fun initRepetitiveVibrateAnimation(): Animation {
        // The offsets are absolute pixels. Each 50 ms pass runs from -4 to 4, and REVERSE plays it
        // back, so one full shake takes 100 ms. The animation is only built here, and the caller
        // must start it.
        return TranslateAnimation(-4f, 4f, 0f, 0f).apply {
            duration = 50
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
        }
    }

    fun defineLabelAsIncorrect(context: Context, displayMetrics: DisplayMetrics, textView: TextView) {
        // 10 dp in pixels, used as the horizontal padding the label grows to.
        val valueInDIPUnits = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f,
            displayMetrics).toInt()

        val paddingAnim = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                (valueInDIPUnits * interpolatedTime).toInt().also {
                    // Left and right padding grow together from 0 to 10 dp over 500 ms, so the
                    // text stays centered while the red background widens.
                    textView.setPadding(it,0,it,0)
                }
            }
        }.apply {
            duration = 500
        }

        textView.startAnimation(paddingAnim)


        // The background fades from white to red_3 at the same time and over the same 500 ms as
        // the padding change.
        val backgroundAnim = ValueAnimator.ofObject(ArgbEvaluator(),
            ContextCompat.getColor(context, R.color.white),
            ContextCompat.getColor(context, R.color.red_3))

        backgroundAnim.apply {
            duration = 500

            addUpdateListener { animation ->
                val color = animation.animatedValue
                textView.setBackgroundColor(color as Int)
            }
        }.start()

        // The text turns white at once, not animated. defineLabelAsNeutral uses this white text
        // color to detect the incorrect state.
        textView.setTextColor(ContextCompat.getColor(context, R.color.white))
    }

    fun defineLabelAsNeutral(context: Context, displayMetrics: DisplayMetrics, textView: TextView) {
        val valueInDIPUnits = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f,
            displayMetrics).toInt()

        // Acts only when the text is white, as set by defineLabelAsIncorrect. A label with any
        // other text color is left unchanged, so repeated calls on a neutral label do nothing.
        if (textView.currentTextColor == ContextCompat.getColor(context, R.color.white)) {
            val paddingAnim = object : Animation() {
                override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                    (valueInDIPUnits - valueInDIPUnits * interpolatedTime).toInt().also {
                        textView.setPadding(it,0,it,0)
                    }
                }
            }.apply {
                duration = 500
            }

            textView.startAnimation(paddingAnim)


            val backgroundAnim = ValueAnimator.ofObject(ArgbEvaluator(),
                ContextCompat.getColor(context, R.color.red_3),
                ContextCompat.getColor(context, R.color.white))

            backgroundAnim.apply {
                duration = 500

                addUpdateListener { animation ->
                    val color = animation.animatedValue
                    textView.setBackgroundColor(color as Int)
                }
            }.start()

            // Sets gray_11 as the text color, which also prevents this branch from running again
            // until the label is marked incorrect.
            textView.setTextColor(ContextCompat.getColor(context, R.color.gray_11))
        }
    }

    fun animateOnScrollButtons(toOpen: Boolean, ll: LinearLayout, callback : () -> Unit) {
        // 60 dp converted with the system display metrics rather than the view's own.
        val maximumFloatingRange = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60.0f,
            Resources.getSystem().displayMetrics).toInt()

        // The bottom margin is negative, which pushes the row down. Opening goes from -range to 0
        // and closing from 0 to -range. With a range of 180 at t = 0.5, opening gives -(180 - 90)
        // = -90.
        val animation = if (toOpen) {
            object : Animation() {
                override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                    val params = ll.layoutParams as ViewGroup.MarginLayoutParams

                    params.setMargins(
                        0,
                        0,
                        0,
                        -(maximumFloatingRange - (maximumFloatingRange * interpolatedTime).toInt())
                    )

                    ll.layoutParams = params
                }
            }
        } else {
            object : Animation() {
                override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                    val params = ll.layoutParams as ViewGroup.MarginLayoutParams

                    params.setMargins(
                        0,
                        0,
                        0,
                        -(maximumFloatingRange * interpolatedTime).toInt()
                    )

                    ll.layoutParams = params
                }
            }
        }

        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {}

            override fun onAnimationEnd(p0: Animation?) {
                callback()
            }

            override fun onAnimationRepeat(p0: Animation?) {}
        })

        animation.duration = 333
        ll.startAnimation(animation)
    }

    fun swipeOutDeletionTimerLayout(layout: ViewGroup, callback : () -> Unit) {
        // The shift is one full screen width, so the layout leaves the screen completely.
        val width = Resources.getSystem().displayMetrics.widthPixels

        val slideAnimation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                val params = layout.layoutParams as ViewGroup.MarginLayoutParams

                (width * interpolatedTime).toInt().also {
                    // The left margin gets +w and the right margin gets -w, so the layout moves
                    // right while its width stays the same. The callback runs after 250 ms.
                    params.setMargins(
                        it,
                        0,
                        -it,
                        0
                    )
                }

                layout.layoutParams = params
            }
        }

        slideAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {}

            override fun onAnimationEnd(p0: Animation?) {
                callback()
            }

            override fun onAnimationRepeat(p0: Animation?) {}
        })

        slideAnimation.duration = 250
        layout.startAnimation(slideAnimation)
    }

    fun swipeToDeletionTimerLinearLayout(clDeliveriesParcelListItem: ConstraintLayout, llDeliveriesParcelDeletionTimer : LinearLayout,
                                         vDeliveriesParcelCoreData : View, callback : () -> Unit) {
        // One screen width, shared by both moving views.
        val width = Resources.getSystem().displayMetrics.widthPixels

        val slideAnimation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                val params = vDeliveriesParcelCoreData.layoutParams as ViewGroup.MarginLayoutParams

                (width * interpolatedTime).toInt().also {
                    // The core data view moves right from 0 to one screen width.
                    params.setMargins(
                        it,
                        0,
                        -it,
                        0
                    )
                }

                vDeliveriesParcelCoreData.layoutParams = params

                val params2 = llDeliveriesParcelDeletionTimer.layoutParams as ViewGroup.MarginLayoutParams

                (width - (width * interpolatedTime).toInt()).also {
                    // At the same time, the deletion timer moves in from the left: its left margin
                    // goes from -width to 0. With width 1080 at t = 0.5, both offsets are 540, so
                    // the two views meet halfway.
                    params2.setMargins(
                        -it,
                        0,
                        it,
                        0
                    )
                }

                llDeliveriesParcelDeletionTimer.layoutParams = params2
            }
        }

        slideAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {}

            override fun onAnimationEnd(p0: Animation?) {
                callback()
            }

            override fun onAnimationRepeat(p0: Animation?) {}
        })

        slideAnimation.duration = 500
        // The animation runs on the parent only to drive these per-frame margin updates. The
        // parent's own Transformation is left unchanged.
        clDeliveriesParcelListItem.startAnimation(slideAnimation)
    }

    fun triggerProgressBar(context: Context, progressBar: ProgressBar, tvTimer : TextView, callback : () -> Unit) : ValueAnimator {
        // Animates integers from the bar's min to its max over 5 s. The countdown labels assume
        // the range is 0 to 100.
        val anim = ValueAnimator.ofInt(progressBar.min, progressBar.max)

        anim.duration = 5000

        anim.addUpdateListener { animation ->
            animation.animatedValue.also { point ->
                if (point as Int % 20 == 0) {
                    tvTimer.text = when (point) {
                        0 -> context.getString(R.string.number_five)
                        20 -> context.getString(R.string.number_four)
                        40 -> context.getString(R.string.number_three)
                        60 -> context.getString(R.string.number_two)
                        80 -> context.getString(R.string.number_one)
                        100 -> context.getString(R.string.number_zero)
                        else -> context.getString(R.string.lorem_minus)
                    }
                }

                // Progress is updated on every frame, even when the text does not change.
                progressBar.progress = point
            }
        }

        anim.addListener(object : AnimatorListenerAdapter() {
            // Animator.cancel() also calls onAnimationEnd, so the callback runs whether the
            // countdown finishes or is cancelled through the returned animator.
            override fun onAnimationEnd(p0: Animator?) {
                super.onAnimationEnd(p0)

                callback()
            }
        })

        anim.start()

        // The animator is returned so the caller can cancel or inspect the running countdown.
        return anim
    }

    fun swipeToCoreDataLinearLayout(clParent : ConstraintLayout, llDeletionTimer : LinearLayout, vCoreData : View) {
        val width = Resources.getSystem().displayMetrics.widthPixels

        val slideAnimation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                // This is the reverse of swipeToDeletionTimerLinearLayout. The timer slides left,
                // off screen to -width, while the core data moves back in from +width to 0.
                val params = llDeletionTimer.layoutParams as ViewGroup.MarginLayoutParams

                (width * interpolatedTime).toInt().also {
                    params.setMargins(
                        -it,
                        0,
                        it,
                        0
                    )
                }

                llDeletionTimer.layoutParams = params

                val params2 = vCoreData.layoutParams as ViewGroup.MarginLayoutParams

                (width - (width * interpolatedTime).toInt()).also {
                    params2.setMargins(
                        it,
                        0,
                        -it,
                        0
                    )
                }

                vCoreData.layoutParams = params2
            }
        }
        // This swipe runs for 1000 ms and takes no callback, so nothing is told when it ends.
        slideAnimation.duration = 1000

        clParent.startAnimation(slideAnimation)
    }

    fun animatePriceBubble(context: Context, cl : ConstraintLayout,  ll : LinearLayout) {
        // Stage 1 rotates the outer layout and scales the inner layout at the same time.
        val rotateAnim1 = AnimationUtils.loadAnimation(context, R.anim.price_bubble_rotation_stage_1)
        val scaleAnim1 = AnimationUtils.loadAnimation(context, R.anim.price_bubble_scaling_stage_1)

        rotateAnim1.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {}

            // Only the rotation's end advances the sequence. If a scale stage is still running,
            // starting the next one on `ll` replaces it.
            override fun onAnimationEnd(p0: Animation?) {
                // Later stages are loaded only when they are reached. Each start of the sequence
                // loads fresh animation objects.
                val rotateAnim2 = AnimationUtils.loadAnimation(context, R.anim.price_bubble_rotation_stage_2)
                val scaleAnim2 = AnimationUtils.loadAnimation(context, R.anim.price_bubble_scaling_stage_2)

                rotateAnim2.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(p0: Animation?) {}

                    override fun onAnimationEnd(p0: Animation?) {
                        // Stage 3 is the last one and has no listener, so nothing follows it.
                        val rotateAnim3 = AnimationUtils.loadAnimation(context, R.anim.price_bubble_rotation_stage_3)
                        val scaleAnim3 = AnimationUtils.loadAnimation(context, R.anim.price_bubble_scaling_stage_3)

                        cl.startAnimation(rotateAnim3)
                        ll.startAnimation(scaleAnim3)
                    }

                    override fun onAnimationRepeat(p0: Animation?) {}
                })

                cl.startAnimation(rotateAnim2)
                ll.startAnimation(scaleAnim2)
            }

            override fun onAnimationRepeat(p0: Animation?) {}
        })

        cl.startAnimation(rotateAnim1)
        ll.startAnimation(scaleAnim1)
    }

    fun changeBackground(ivSelected: ImageView, ivUnselected : ImageView, isSelected: Boolean) {
        // The let block ends in an assignment, so it returns Unit and never null. The run branch
        // therefore executes only when takeIf gives null, which means isSelected is false.
        ivSelected.takeIf { isSelected }?.let {
            // ViewPropertyAnimator starts by itself on the next frame. Here the selected image
            // fades to 1 and the other fades to 0, both in 100 ms.
            ivUnselected.animate().alpha(0f).duration = 100
            it.animate().alpha(1f).duration = 100
        } ?: kotlin.run {
            ivSelected.animate().alpha(0f).duration = 100
            ivUnselected.animate().alpha(1f).duration = 100
        }
    }

    fun animateImage(context: Context, iv: ImageView, animationId: Int) {
        AnimationUtils.loadAnimation(context, animationId)?.apply {
            // fillAfter keeps the last transformation on the image after the animation ends,
            // instead of snapping back.
            fillAfter = true
            iv.startAnimation(this)
        }
    }
}
