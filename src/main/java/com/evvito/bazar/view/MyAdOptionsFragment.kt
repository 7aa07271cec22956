/*
 * Options menu for one of the user's own ads. newInstance stores the ad's status, premium flags,
 * id, title, image, type, list position and link in fields, and onViewCreated binds them. In
 * onViewCreated, each option is either hidden or wired to a call on the communicator view model,
 * and every option except the premium toggle calls hide() first. The owner gets that view model
 * through getCommunicatorViewModel to react to the chosen action. The status decides which options
 * appear: ARCHIVED trades renew, promote, archive and share for delete and activate.
 */
package com.evvito.bazar.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.evvito.bazar.R
import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.utils.CDNUrlBuilder
import com.evvito.bazar.viewCommunicators.MyAdOptionsFragmentCommunicatorViewModel

class MyAdOptionsFragment : Fragment(R.layout.fragment_my_ad_options) {
    /**
     * A null status hides the view option, and like any status other than ARCHIVED it also hides
     * delete and activate.
     */
    private var type: AdDataStatusEnum? = null
    private var isUserPremium: Boolean = false
    private var isAdPremium: Boolean = false
    private var adId: Int = 0
    private var title: String = ""
    private var image: String? = null
    private var adType: String? = null
    /**
     * List position of the ad: archive is hidden when it is null, while delete asserts it with !!.
     */
    private var position: Int? = null
    private var adUrl: String = ""
    /**
     * Each fragment builds its own instance, and getCommunicatorViewModel hands out this same
     * object, so only its observers receive this menu's events.
     */
    private var myAdOptionsFragmentCommunicatorViewModel: MyAdOptionsFragmentCommunicatorViewModel =
        MyAdOptionsFragmentCommunicatorViewModel()

    companion object {
        // Values are kept only in fields on a fresh instance, not in fragment arguments.
        @JvmStatic
        fun newInstance(
            type: AdDataStatusEnum?,
            isUserPremium: Boolean,
            isAdPremium: Boolean,
            adId: Int,
            title: String,
            image: String?,
            adType: String?,
            position: Int?,
            adUrl: String,
        ) =
            MyAdOptionsFragment().also {
                it.type = type
                it.isUserPremium = isUserPremium
                it.isAdPremium = isAdPremium
                it.adId = adId
                it.title = title
                it.image = image
                it.adType = adType
                it.position = position
                it.adUrl = adUrl
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.tv_my_ad_options_title).text = title

        // The image loads only when a path exists; CDNUrlBuilder turns the path into a URL, and
        // the no-photo drawable is shown if loading fails.
        image?.let {
            Glide
                .with(view.context)
                .load(CDNUrlBuilder().build(it))
                .error(R.drawable.ic_no_photo)
                .into(view.findViewById<ImageView>(R.id.iv_my_ad_options_image))
        }

        val fragment = this

        // The close button and the transparent backdrop both only dismiss the menu.
        view.findViewById<FrameLayout>(R.id.fl_my_ad_options_close_more_options).setOnClickListener {
            fragment.myAdOptionsFragmentCommunicatorViewModel.hide()
        }

        view.findViewById<LinearLayout>(R.id.ll_my_ad_options_transparent_background).setOnClickListener {
            fragment.myAdOptionsFragmentCommunicatorViewModel.hide()
        }

        val viewAdWrapper = view.findViewById<LinearLayout>(R.id.ll_my_ad_options_view_ad_wrapper)

        // Viewing needs a known status; with a null status the row is hidden and gets no listener.
        if (null == this.type) {
            viewAdWrapper.visibility = View.GONE
        } else {
            viewAdWrapper.setOnClickListener {
                fragment.myAdOptionsFragmentCommunicatorViewModel.hide()
                fragment.myAdOptionsFragmentCommunicatorViewModel.view(fragment.adId)
            }
        }

        // Edit is always offered and passes the ad type along with the id.
        view.findViewById<LinearLayout>(R.id.ll_my_ad_options_edit_ad_wrapper).setOnClickListener {
            fragment.myAdOptionsFragmentCommunicatorViewModel.hide()
            fragment.myAdOptionsFragmentCommunicatorViewModel.edit(fragment.adId, fragment.adType)
        }

        val renewAdWrapper = view.findViewById<LinearLayout>(R.id.ll_my_ad_options_renew_ad_wrapper)

        if (AdDataStatusEnum.ARCHIVED == this.type) {
            renewAdWrapper.visibility = View.GONE
        } else {
            // Disabling the row before hiding stops a second tap on this view from sending another
            // renew.
            renewAdWrapper.setOnClickListener {
                renewAdWrapper.isEnabled = false
                fragment.myAdOptionsFragmentCommunicatorViewModel.hide()
                fragment.myAdOptionsFragmentCommunicatorViewModel.renew(fragment.adId)
            }
        }

        val deleteAdWrapper = view.findViewById<LinearLayout>(R.id.ll_my_ad_options_delete_ad_wrapper)

        // Delete is offered only for archived ads, and the !! on position then throws if such an
        // ad was opened without a position.
        if (AdDataStatusEnum.ARCHIVED != this.type) {
            deleteAdWrapper.visibility = View.GONE
        } else {
            deleteAdWrapper.setOnClickListener {
                fragment.myAdOptionsFragmentCommunicatorViewModel.hide()
                fragment.myAdOptionsFragmentCommunicatorViewModel.delete(fragment.adId, fragment.position!!)
            }
        }

        val promoteAdWrapper = view.findViewById<LinearLayout>(R.id.ll_my_ad_options_promote_ad_wrapper)

        // Promotion is withheld for archived and expiring ads.
        if (AdDataStatusEnum.ARCHIVED == this.type || AdDataStatusEnum.EXPIRING == this.type) {
            promoteAdWrapper.visibility = View.GONE
        } else {
            promoteAdWrapper.setOnClickListener {
                fragment.myAdOptionsFragmentCommunicatorViewModel.hide()
                fragment.myAdOptionsFragmentCommunicatorViewModel.promote(fragment.adId, fragment.adType)
            }
        }

        // Statistics is always offered and opens the chart screen with the ad id under the extra
        // key "adId".
        view.findViewById<LinearLayout>(R.id.ll_my_ad_options_statistics_ad_wrapper).setOnClickListener {
            fragment.myAdOptionsFragmentCommunicatorViewModel.hide()
            val intent = Intent(view.context, StatisticsChartActivity::class.java)
            intent.putExtra("adId", fragment.adId)
            view.context.startActivity(intent)
        }

        val archiveAdWrapper = view.findViewById<LinearLayout>(R.id.ll_my_ad_options_archive_ad_inner_wrapper)

        // Example: status EXPIRING with position 3 shows archive; the same status with a null
        // position hides it, and ARCHIVED hides it whatever the position.
        if (AdDataStatusEnum.ARCHIVED == this.type || null == this.position) {
            archiveAdWrapper.visibility = View.GONE
        } else {
            archiveAdWrapper.setOnClickListener {
                fragment.myAdOptionsFragmentCommunicatorViewModel.hide()
                fragment.myAdOptionsFragmentCommunicatorViewModel.archive(fragment.adId, fragment.position!!)
            }
        }

        val activateAdWrapper = view.findViewById<LinearLayout>(R.id.ll_my_ad_options_activate_ad_wrapper)

        if (AdDataStatusEnum.ARCHIVED != this.type) {
            activateAdWrapper.visibility = View.GONE
        } else {
            // Activation is done by clicking a row in the host activity, so the host's layout must
            // contain that view.
            activateAdWrapper.setOnClickListener {
                fragment.myAdOptionsFragmentCommunicatorViewModel.hide()
                fragment.requireActivity().findViewById<LinearLayout>(R.id.ll_user_ads_activate_outer_button)
                    .performClick()
            }
        }

        val shareAdWrapper = view.findViewById<LinearLayout>(R.id.ll_my_ad_options_share_ad_wrapper)

        if (AdDataStatusEnum.ARCHIVED == this.type) {
            shareAdWrapper.visibility = View.GONE
        } else {
            // Sharing uses the stored title and link, both empty strings unless newInstance set
            // them.
            shareAdWrapper.setOnClickListener {
                fragment.myAdOptionsFragmentCommunicatorViewModel.hide()
                fragment.myAdOptionsFragmentCommunicatorViewModel.share(fragment.title, fragment.adUrl)
            }
        }

        // The label follows the ad's current premium state, so the same row works in either
        // direction.
        view.findViewById<TextView>(R.id.tv_my_ad_options_toggle_premium).text = if (isAdPremium) {
            view.context.getString(R.string.own_ad_remove_from_premium_block)
        } else {
            view.context.getString(R.string.own_ad_add_to_premium_block)
        }

        val togglePremiumWrapper = view.findViewById<LinearLayout>(R.id.ll_my_ad_options_toggle_premium_wrapper)

        // Example: a premium user with an EXPIRING ad sees no toggle, and a user who is not
        // premium never sees it, whatever the status.
        if (isUserPremium &&
            AdDataStatusEnum.ARCHIVED != this.type &&
            AdDataStatusEnum.EXPIRING != this.type
        ) {
            // Unlike the other options, this tap does not call hide() first.
            togglePremiumWrapper.setOnClickListener {
                fragment.myAdOptionsFragmentCommunicatorViewModel.togglePremiumBlock(fragment.adId)
            }
        } else {
            togglePremiumWrapper.visibility = View.GONE
        }
    }

    fun getCommunicatorViewModel(): MyAdOptionsFragmentCommunicatorViewModel {
        return myAdOptionsFragmentCommunicatorViewModel
    }
}
