/*
 * Handles the bottom navigation bar of the host Activity: each public handler takes the clicked
 * View, which is not used, and either starts another activity or toggles the user menu panel.
 * messages and adCreation check the stored login first and open LoginActivity instead when there
 * is none. menu toggles the fcv_user_menu container. It shows the logged-in or guest sections,
 * slides the panel in or out, dims or clears the content behind it, and swaps the ll_closed_menu
 * and ll_opened_menu rows. It also highlights or unhighlights the tab that activityEnum names.
 * Every view is looked up through the host Activity, so its layout must contain each referenced
 * id.
 */
package com.evvito.bazar.utils

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentContainerView

import com.evvito.bazar.R
import com.evvito.bazar.entity.LoggedUserSelectedActivityEnum
import com.evvito.bazar.repository.storage.LoginTokenIO
import com.evvito.bazar.view.LoginActivity
import com.evvito.bazar.view.adUpsert.AdCreateActivity
import com.evvito.bazar.view.conversations.ConversationsActivity
import com.evvito.bazar.view.favourites.FavouritesActivity
import com.evvito.bazar.view.main.MainActivity

/**
 * activityEnum names the tab that belongs to the host activity; openUserMenu restyles only that
 * tab.
 */
class BottomNavigationHandler(private val context: Activity, private val activityEnum: LoggedUserSelectedActivityEnum) {
    /**
     * The login token is read from the app's private files directory.
     */
    private val loginTokenIO: LoginTokenIO = LoginTokenIO(context.filesDir)
    private val genericViewAnimations = GenericViewAnimations()

    fun menu(view: View) {
        val userMenuFragmentContainerView: FragmentContainerView = context.findViewById(R.id.fcv_user_menu)

        openUserMenu(userMenuFragmentContainerView, activityEnum)
    }

    fun messages(view: View) {
        if (isUserLoggedIn()) {
            val conversationsIntent = Intent(context, ConversationsActivity::class.java)
            context.startActivity(conversationsIntent)
        }
    }

    fun adCreation(view: View) {
        if (isUserLoggedIn()) {
            val adCreateIntent = Intent(context, AdCreateActivity::class.java)
            context.startActivity(adCreateIntent)
        }
    }

    /**
     * favourites and search start their activities without a login check.
     */
    fun favourites(view: View) {
        val favouritesIntent = Intent(context, FavouritesActivity::class.java)
        context.startActivity(favouritesIntent)
    }

    fun search(view: View) {
        val mainIntent = Intent(context, MainActivity::class.java)
        context.startActivity(mainIntent)
    }

    /**
     * This has a side effect: with no stored login it opens LoginActivity with
     * FLAG_ACTIVITY_CLEAR_TOP and returns false, so the caller skips its own navigation.
     */
    private fun isUserLoggedIn(): Boolean {
        if (!loginTokenIO.isLoggedIn()) {
            val loginIntent = Intent(context, LoginActivity::class.java)
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(loginIntent)

            return false
        }

        return true
    }

    private fun openUserMenu(
        userMenuFragmentContainerView: FragmentContainerView,
        activityEnum: LoggedUserSelectedActivityEnum,
    ) {
        // The token is checked again on every toggle, so the menu sections reflect the current
        // login: logged-in shows the logged wrapper and logout row, and a guest sees only the
        // non-logged wrapper.
        if (loginTokenIO.isLoggedIn()) {
            context.findViewById<LinearLayout>(R.id.ll_user_menu_non_logged_wrapper).apply {
                visibility = View.GONE
            }

            context.findViewById<LinearLayout>(R.id.ll_user_menu_logged_wrapper).apply {
                visibility = View.VISIBLE
            }
            context.findViewById<LinearLayout>(R.id.ll_user_menu_logout).apply {
                visibility = View.VISIBLE
            }
        } else {
            context.findViewById<LinearLayout>(R.id.ll_user_menu_non_logged_wrapper).apply {
                visibility = View.VISIBLE
            }

            context.findViewById<LinearLayout>(R.id.ll_user_menu_logged_wrapper).apply {
                visibility = View.GONE
            }
            context.findViewById<LinearLayout>(R.id.ll_user_menu_logout).apply {
                visibility = View.GONE
            }
        }

        // This is read before the visibility changes below and decides the direction: VISIBLE
        // means the menu is closing, and GONE or INVISIBLE means it is opening; the same value
        // drives both row animations further down.
        val isUserMenuFragmentContainerViewVisible = userMenuFragmentContainerView.visibility == View.VISIBLE

        val favouritesElementImage: ImageView = context.findViewById(R.id.iv_favourites_image)
        val searchElementImage: ImageView = context.findViewById(R.id.iv_home_image)
        val conversationsElementImage: ImageView = context.findViewById(R.id.iv_conversations_image)

        val favouritesElementTextView: TextView = context.findViewById(R.id.tv_favourites_title)
        val searchElementTextView: TextView = context.findViewById(R.id.tv_home_title)
        val conversationsElementTextView: TextView = context.findViewById(R.id.tv_conversations_title)

        // On closing, the host activity's tab gets its selected look back; any other enum value
        // leaves every tab as it is.
        if (isUserMenuFragmentContainerViewVisible) {
            when (activityEnum) {
                LoggedUserSelectedActivityEnum.CONVERSATIONS -> {
                    selection(conversationsElementImage, conversationsElementTextView)
                }
                LoggedUserSelectedActivityEnum.FAVOURITES -> {
                    selection(favouritesElementImage, favouritesElementTextView)
                }
                LoggedUserSelectedActivityEnum.MAIN -> {
                    selection(searchElementImage, searchElementTextView)
                }
                else -> {
                    // Do nothing
                }
            }

            val slideOutFromTopToBottomAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.slide_out_from_top_to_bottom)

            userMenuFragmentContainerView.animation = slideOutFromTopToBottomAnimation
            // GONE is set at once; 200 ms replaces the duration loaded from the animation
            // resource.
            userMenuFragmentContainerView.visibility = View.GONE

            slideOutFromTopToBottomAnimation.duration = 200

            val topAndMiddleContentConstraintLayout = context.findViewById<ConstraintLayout>(R.id.cl_top_and_middle_content)
            // This clears the dim that was applied when the menu opened.
            genericViewAnimations.triggerBackgroundAnimation(
                R.color.transparent_100_pct_white,
                topAndMiddleContentConstraintLayout
            )
        } else {
            // On opening, the host activity's tab is deselected, so no tab looks current while the
            // menu covers the screen.
            when (activityEnum) {
                LoggedUserSelectedActivityEnum.CONVERSATIONS -> {
                    deselection(conversationsElementImage, conversationsElementTextView)
                }
                LoggedUserSelectedActivityEnum.FAVOURITES -> {
                    deselection(favouritesElementImage, favouritesElementTextView)
                }
                LoggedUserSelectedActivityEnum.MAIN -> {
                    deselection(searchElementImage, searchElementTextView)
                }
                else -> {
                    // Do nothing
                }
            }

            val slideInFromBottomToTopAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom_to_top)

            userMenuFragmentContainerView.animation = slideInFromBottomToTopAnimation

            // Show the user menu at full height on a white background
            userMenuFragmentContainerView.visibility = View.VISIBLE
            // The height is changed on the existing layoutParams object, which takes effect only
            // through the requestLayout call at the end of this method.
            userMenuFragmentContainerView.layoutParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT
            userMenuFragmentContainerView.setBackgroundColor(Color.WHITE)

            slideInFromBottomToTopAnimation.duration = 200

            val topAndMiddleContentConstraintLayout = context.findViewById<ConstraintLayout>(R.id.cl_top_and_middle_content)
            // The content behind the menu is dimmed with transparent_45_pct_black; closing
            // reverses it with transparent_100_pct_white.
            genericViewAnimations.triggerBackgroundAnimation(
                R.color.transparent_45_pct_black,
                topAndMiddleContentConstraintLayout
            )
        }

        // When the panel closes, ll_closed_menu slides out and ll_opened_menu is shown; when it
        // opens, ll_closed_menu is shown and ll_opened_menu slides out.
        closedMenuLinearLayoutAnimation(isUserMenuFragmentContainerViewVisible)
        openedMenuLinearLayoutAnimation(isUserMenuFragmentContainerViewVisible)

        // Needed because layoutParams.height was changed in place; without it the MATCH_PARENT
        // height may not apply.
        userMenuFragmentContainerView.requestLayout()
    }

    /**
     * Selected look: the icon runs slide_in_bottom_image_and_slide_out_top_image, and the title
     * uses orange_1 in opensans700condensed; deselection uses gray_1 and opensans400condensed.
     */
    private fun selection(elementImage: ImageView, elementTextView: TextView) {
        genericViewAnimations.animateImage(
            context,
            elementImage,
            R.anim.slide_in_bottom_image_and_slide_out_top_image
        )

        elementTextView.setTextColor(ContextCompat.getColor(context, R.color.orange_1))
        elementTextView.typeface = ResourcesCompat.getFont(context, R.font.opensans700condensed)
    }

    private fun deselection(elementImage: ImageView, elementTextView: TextView) {
        genericViewAnimations.animateImage(
            context,
            elementImage,
            R.anim.slide_in_from_bottom_to_top
        )

        elementTextView.setTextColor(ContextCompat.getColor(context, R.color.gray_1))
        elementTextView.typeface = ResourcesCompat.getFont(context, R.font.opensans400condensed)
    }

    /**
     * The showing path sets VISIBLE before the slide-in so the motion can be seen; the hiding path
     * sets GONE only in onAnimationEnd, so the slide-out plays in full first.
     */
    private fun openedMenuLinearLayoutAnimation(isUserMenuFragmentContainerViewVisible: Boolean) {
        val openedMenulinearLayout = context.findViewById<LinearLayout>(R.id.ll_opened_menu)

        if (isUserMenuFragmentContainerViewVisible) {
            openedMenulinearLayout.visibility = View.VISIBLE

            val slideInFromBottomToTopAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom_to_top)

            openedMenulinearLayout.animation = slideInFromBottomToTopAnimation
        } else {

            val slideOutFromTopToBottomAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_from_top_to_bottom)
            slideOutFromTopToBottomAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    // Do nothing
                }

                override fun onAnimationEnd(animation: Animation?) {
                    openedMenulinearLayout.visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation?) {
                    // Do nothing
                }
            })

            openedMenulinearLayout.animation = slideOutFromTopToBottomAnimation
        }
    }

    /**
     * This mirrors openedMenuLinearLayoutAnimation with the flag reversed: a visible panel hides
     * this row after its slide-out ends, and otherwise the row is shown at once and slides in.
     */
    private fun closedMenuLinearLayoutAnimation(isUserMenuFragmentContainerViewVisible: Boolean) {
        val closedMenulinearLayout = context.findViewById<LinearLayout>(R.id.ll_closed_menu)

        if (isUserMenuFragmentContainerViewVisible) {
            val slideOutFromBottomToTopAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_from_bottom_to_top)

            slideOutFromBottomToTopAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    // Do nothing
                }

                override fun onAnimationEnd(animation: Animation?) {
                    closedMenulinearLayout.visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation?) {
                    // Do nothing
                }
            })

            closedMenulinearLayout.animation = slideOutFromBottomToTopAnimation
        } else {
            closedMenulinearLayout.visibility = View.VISIBLE

            val slideInFromTopToBottomAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_top_to_bottom)

            closedMenulinearLayout.animation = slideInFromTopToBottomAnimation
        }
    }
}
