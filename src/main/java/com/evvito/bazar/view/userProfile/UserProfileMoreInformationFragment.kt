/*
 * Shows a user's name, slogan and avatar in an overlay fragment and lets the viewer follow or
 * unfollow that user. Values come from newInstance or from the saved-state bundle, and
 * subscriptionId is the single piece of state that decides which way the follow button acts.
 * Follow or unfollow results arrive through LiveData from FavouritesViewModel and update
 * subscriptionId. Closing reports the final subscriptionId to the activity-scoped communicator,
 * then animates the overlay away and removes the fragment.
 */
package com.evvito.bazar.view.userProfile

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.activityViewModels
import com.bumptech.glide.Glide
import com.evvito.bazar.R
import com.evvito.bazar.utils.BazaarFavouriteButtonView
import com.evvito.bazar.utils.CDNUrlBuilder
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.viewCommunicators.userProfile.UserProfileMoreInformationCommunicatorViewModel
import com.evvito.bazar.viewModel.FavouritesViewModel

class UserProfileMoreInformationFragment : Fragment(R.layout.fragment_user_profile_more_information) {
    private val genericViewAnimations = GenericViewAnimations()
    private var name: String? = null
    private var slogan: String? = null
    private var userId: Int? = null

    /**
     * Zero means the viewer is not following this user. Any other value is the subscription id
     * that a later delete call passes back, for example 42 after a successful follow that returned
     * 42.
     */
    private var subscriptionId : Int = 0

    private var avatar: String? = null

    /**
     * Scoped to the activity, so the host and other fragments see the same instance and can read
     * what refreshSubscription sends on close.
     */
    private val userProfileMoreInformationCommunicatorViewModel by activityViewModels<UserProfileMoreInformationCommunicatorViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A fragment the system rebuilds gets the values given to newInstance back from the
        // state written in onSaveInstanceState.
        savedInstanceState?.let {
            name = it.getString("name")
            slogan = it.getString("slogan")
            userId = it.getInt("userId")
            subscriptionId = it.getInt("subscriptionId")
            avatar = it.getString("avatar")
        }

        val currentActivity: FragmentActivity = requireActivity()
        val favouriteButton = view.findViewById<BazaarFavouriteButtonView>(R.id.bfbv_favourite_button)
        // Built directly rather than through a provider, so each view creation gets a fresh
        // instance; its observers below are bound to viewLifecycleOwner.
        val favouritesViewModel= FavouritesViewModel(view.context)
        val favouritesText = view.findViewById<TextView>(R.id.tv_user_profile_favourites_text)

        // Sets the starting look from the known subscription state, before any network result.
        if(subscriptionId == 0){
            favouriteButton.uncheck(false) { }
            favouritesText.text = getString(R.string.user_profile_more_information_follow)
        }else{
            favouriteButton.check {  }
            favouritesText.text = getString(R.string.user_profile_more_information_following)
        }

        slogan?.let {
            view.findViewById<TextView>(R.id.tv_user_profile_slogan).text = it
        }

        name?.let {
            view.findViewById<TextView>(R.id.tv_user_profile_title).text = it
        }

        // Only loads an image when an avatar path exists; a failed load shows the default avatar
        // drawable.
        avatar?.let {
            Glide.with(view.context).load(CDNUrlBuilder().build(it))
                    .error(R.drawable.ic_avatar_default_blue_2)
                    .into(view.findViewById<ImageView>(R.id.siv_user_profile_avatar))
        }

        view.findViewById<FrameLayout>(R.id.fl_user_profile_close)
                .setOnClickListener {
                    // Passes the current subscriptionId, which may have changed since opening, so
                    // the receiver learns the final follow state.
                    userProfileMoreInformationCommunicatorViewModel.refreshSubscription(subscriptionId)
                    closeMessage(currentActivity)
                }

        // Tapping the transparent area outside the card closes the overlay the same way as the
        // close button.
        view.findViewById<LinearLayout>(R.id.ll_user_profile_transparent)
                .setOnClickListener { view ->
                    userProfileMoreInformationCommunicatorViewModel.refreshSubscription(subscriptionId)
                    closeMessage(currentActivity)
                }

        view.findViewById<LinearLayout>(R.id.ll_user_profile_add_to_favourites)
                .setOnClickListener {
                    // The button is toggled at once, but the text, colour and subscriptionId
                    // change only when the matching response observer fires; userId must be
                    // non-null here because of the !! assertion.
                    if(subscriptionId == 0) {
                        favouritesViewModel.createUser(userId!!)
                        favouriteButton.check { }
                    }else{
                        favouritesViewModel.delete(subscriptionId)
                        favouriteButton.uncheck(false) { }
                    }
                }

        favouritesViewModel.userAddedToFavouritesResponseMutableData.observe(viewLifecycleOwner) {
            // Acts only when the pair's first value is non-null; the second value becomes the new
            // subscriptionId that a later unfollow deletes.
            it.first?.let {
                animateTextBottomPopup(view, true)
                favouritesText.text = getString(R.string.user_profile_more_information_following)
                favouritesText.setTextColor(ContextCompat.getColor(view.context, R.color.orange_1))
                subscriptionId = it.second.toInt()
            }
        }

        favouritesViewModel.favouritesDeleteResponseMutableData.observe(viewLifecycleOwner) {
            // After a confirmed delete, subscriptionId returns to 0 so the next tap follows again.
            it.first?.let {
                favouritesText.text = getString(R.string.user_profile_more_information_follow)
                favouritesText.setTextColor(ContextCompat.getColor(view.context, R.color.gray_1))
                animateTextBottomPopup(view, false)
                subscriptionId = 0;
            }
        }
    }

    /**
     * Slides a short status banner in from the bottom; status true shows the added message and
     * false the removed one.
     */
    private fun animateTextBottomPopup(view: View, status: Boolean){
        val llFavouritesUpdate = view.findViewById<LinearLayout>(R.id.ll_user_profile_favourites_update)
        val favouritesTextUpdateUp = view.findViewById<TextView>(R.id.tv_user_profile_favourites_update)

        if(status)
            favouritesTextUpdateUp.text = getString(R.string.user_profile_user_added_to_favourites)
        else
            favouritesTextUpdateUp.text = getString(R.string.user_profile_user_removed_from_favourites)

        val slideInFromBottomAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_in_from_bottom)

        slideInFromBottomAnimation.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationStart(animation: Animation?) {

            }

            // Chains the slide-out only after the slide-in finishes, so the banner appears, waits
            // for the delay in that animation, then leaves.
            override fun onAnimationEnd(animation: Animation?) {
                val slideOutToBottomWithDelayAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_out_to_bottom_with_delay)

                llFavouritesUpdate.startAnimation(slideOutToBottomWithDelayAnimation)
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })

        llFavouritesUpdate.startAnimation(slideInFromBottomAnimation)
    }

    /**
     * Fades the activity's generic background to transparent white, hides the bottom navigation
     * container with a slide animation, then removes this fragment from the activity's fragment
     * manager.
     */
    private fun closeMessage(currentActivity: FragmentActivity) {
            genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_100_pct_white,
                    currentActivity.findViewById<ConstraintLayout>(R.id.cl_generic));
            val bottomNav = currentActivity.findViewById<FragmentContainerView>(R.id.fcv_bottom_navigation);
            bottomNav.animation = AnimationUtils.loadAnimation(requireActivity(), R.anim.slide_out_from_top_to_bottom)
            // The animation is only set here, not started, and the view is hidden at once.
            bottomNav.visibility = View.GONE
            currentActivity.supportFragmentManager.beginTransaction().remove(this).commit();
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("name", name)
        outState.putString("slogan", slogan)
        // userId is written only when it is set; restoring reads it with getInt.
        userId?.let { outState.putInt("userId", it) }
        outState.putInt("subscriptionId", subscriptionId)
        outState.putString("avatar", avatar)
    }

    /**
     * Returns the activity-scoped instance, the same one the close handlers report to.
     */
    fun getCommunicatorViewModel(): UserProfileMoreInformationCommunicatorViewModel{
        return userProfileMoreInformationCommunicatorViewModel;
    }

    companion object {
        /**
         * Fields are set directly on the new fragment rather than through arguments, so after
         * recreation they come back only through the bundle written in onSaveInstanceState.
         */
        @JvmStatic
        fun newInstance(name: String, slogan: String, userId: Int, subscriptionId: Int, avatar: String) =
                UserProfileMoreInformationFragment()
                        .also {
                            it.name = name;
                            it.slogan = slogan;
                            it.userId = userId;
                            it.subscriptionId = subscriptionId;
                            it.avatar = avatar;
                        }
    }
}
