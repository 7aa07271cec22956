/*
 * Shows a heart icon that switches between a checked look (white heart on an orange circle) and an
 * unchecked look (gray heart on a white, gray-bordered circle), playing two animation stages on
 * each change. Both constructors run init, which reads the optional starting state from XML
 * attributes, inflates the child layout into this view and stores its image view, so check and
 * uncheck depend on init having run. isChecked is the state shared by the two toggle methods and
 * read through getIsChecked. Each toggle calls the caller's callback once its second animation
 * stage ends.
 */
package com.evvito.bazar.utils

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.evvito.bazar.R

class BazaarFavouriteButtonView : LinearLayout {

    private lateinit var viewContext: Context
    private lateinit var linearLayout: LinearLayout
    private lateinit var imageView: ImageView
    /**
     * Set true only by init (when the attribute asks for it) and by check; uncheck clears it
     * before its animation starts, so getIsChecked gives the target state even while an animation
     * is still playing.
     */
    private var isChecked: Boolean = false

    fun getIsChecked(): Boolean {
        return isChecked
    }

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        viewContext = context

        // The attributes are read and recycled before inflation; with attrs null the default false
        // is used.
        val styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.BazaarFavouriteButtonView, 0, 0)
        // When it is absent the button starts unchecked.
        val isChecked = styledAttributes.getBoolean(R.styleable.BazaarFavouriteButtonView_initialLikeStatus, false)
        styledAttributes.recycle()

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot true adds the inflated layout as this view's child, so getChildAt(0) below
        // is expected to be that layout's root LinearLayout.
        inflater.inflate(R.layout.view_bazaar_favourite_button, this, true)

        linearLayout = getChildAt(0) as LinearLayout
        imageView = linearLayout.findViewById(R.id.iv_favourite_icon)

        // An unchecked start keeps whatever icon and background the inflated layout defines.
        if (isChecked) {
            this.isChecked = true
            imageView.setImageDrawable(ContextCompat.getDrawable(viewContext, R.drawable.ic_heart_white_2))
            imageView.setBackgroundResource(R.drawable.background_circle_orange)
        }
    }

    /**
     * The visual reset comes first in both cases; hideBackground true only clears the background
     * and keeps the current drawable, so a checked icon shows its white heart until stage one
     * ends.
     */
    fun uncheck(hideBackground: Boolean = false, callback: () -> Unit){
        if(hideBackground) {
            imageView.findViewById<View>(R.id.iv_favourite_icon).background = null
        }else{
            imageView.setBackgroundResource(R.drawable.background_circle_white_border_gray)
            imageView.setImageDrawable(ContextCompat.getDrawable(viewContext, R.drawable.ic_heart_gray))
        }

        // Already unchecked: no animation plays and the callback runs synchronously.
        if (!isChecked) {
            callback()
            return
        }

        isChecked = false

        val animation = AnimationUtils.loadAnimation(context, R.anim.bazaar_favourite_button_uncheck_stage_1)

        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                // The gray heart is swapped in between the two stages, so stage two animates the
                // new icon.
                imageView.setImageDrawable(ContextCompat.getDrawable(viewContext, R.drawable.ic_heart_gray))

                val animationSecond = AnimationUtils.loadAnimation(context, R.anim.bazaar_favourite_button_uncheck_stage_2)

                animationSecond.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationRepeat(animation: Animation) {}

                    override fun onAnimationEnd(animation: Animation) {
                        callback()
                    }
                })

                imageView.startAnimation(animationSecond)
            }
        })

        imageView.startAnimation(animation)
    }

    /**
     * Unlike uncheck, there is no early return for an already-checked button: the checked look is
     * applied and both stages play before callback runs.
     */
    fun check(callback: () -> Unit){
        isChecked = true

        imageView.setImageDrawable(ContextCompat.getDrawable(viewContext, R.drawable.ic_heart_white_2))
        imageView.setBackgroundResource(R.drawable.background_circle_orange)

        val animation = AnimationUtils.loadAnimation(context, R.anim.bazaar_favourite_button_check_stage_1)

        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                val animationSecond = AnimationUtils.loadAnimation(context, R.anim.bazaar_favourite_button_check_stage_2)

                animationSecond.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationRepeat(animation: Animation) {}

                    override fun onAnimationEnd(animation: Animation) {
                        callback()
                    }
                })

                imageView.startAnimation(animationSecond)
            }
        })

        imageView.startAnimation(animation)
    }
}
