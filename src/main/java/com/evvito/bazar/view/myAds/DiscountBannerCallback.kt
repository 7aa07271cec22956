/*
 * Fills the discount banner on the my-ads screen from a discounts response and keeps a countdown
 * to the discount's expiry running. invoke first picks one discount source, and the ad-packages
 * discount takes precedence over the packages discount. It then applies that discount's
 * percentage, background image, colour theme and expiry, in that order, to the views it was given.
 * Its one piece of state, countdownTimer, is replaced on every response that carries an expiry and
 * is cancelled when the countdown view leaves the window.
 */
package com.evvito.bazar.view.myAds

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.evvito.bazar.R
import com.evvito.bazar.entity.ServiceData
import com.evvito.bazar.entity.adUpsert.AdLimitData
import com.evvito.bazar.entity.wallet.BuyPackagesServiceData
import com.evvito.bazar.entity.wallet.PackagesDiscountData
import com.evvito.bazar.utils.BazaarImageViewer
import kotlin.random.Random

internal class DiscountBannerCallback(
    private val tvUserAdsDiscountText: TextView,
    private val activity: MyAdsActivity,
    private val clUSerAdsDiscountWrapper: ConstraintLayout,
    private val tvUserAdsDiscountPercentage: TextView,
    private val tvUserAdsDiscountLabel: TextView,
    private val tvUserAdsDiscountCountdown: TextView
) : (Pair<Triple<Pair<PackagesDiscountData?, ArrayList<ServiceData>>, Pair<PackagesDiscountData?, ArrayList<BuyPackagesServiceData>>, ArrayList<AdLimitData>>?, String?>) -> Unit {
    /**
     * Kept so that a later response or the view's detachment can cancel the running timer; null
     * until the first expiry arrives.
     */
    private var countdownTimer: DiscountCountdownTimer? = null

    /**
     * Registered once per instance: when tvUserAdsDiscountCountdown detaches, the timer is
     * cancelled so its ticks stop writing into a view that is no longer shown.
     */
    init {
        tvUserAdsDiscountCountdown.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) {
                countdownTimer?.cancel()
            }
        })
    }
    /**
     * Only the nested Triple is read: its first Pair holds the packages discount and its second
     * the ad-packages discount. The third element and the String in the outer Pair are not used
     * here, and a null Triple leaves the banner untouched.
     */
    override fun invoke(discountsResponse: Pair<Triple<Pair<PackagesDiscountData?, ArrayList<ServiceData>>, Pair<PackagesDiscountData?, ArrayList<BuyPackagesServiceData>>, ArrayList<AdLimitData>>?, String?>) {
        discountsResponse.first?.let { triple ->
            val packagesDiscountData = triple.first.first
            val packagesDiscountDataAdPackages = triple.second.first
            val percentage: Int?
            val expirationEpochDate: Int?
            val designType: String?
            val designImage: String?
            if (packagesDiscountDataAdPackages != null) {
                expirationEpochDate = packagesDiscountDataAdPackages.expirationEpochDate
                percentage = packagesDiscountDataAdPackages.percentage
                designType = packagesDiscountDataAdPackages.designType
                designImage = packagesDiscountDataAdPackages.designImage
                // nextInt(2) returns 0 or 1. So when platinum is allowed and there is no packages
                // discount, the platinum text is shown on about half of the calls and the
                // all-packages text on the rest.
                val randomNumber = Random.nextInt(2)
                when {
                    packagesDiscountData != null -> {
                        tvUserAdsDiscountText.text = activity.getString(R.string.my_ads_packages_all_package_and_ad_options_text)
                    }
                    (randomNumber == 1 && packagesDiscountDataAdPackages.isPlatinumPackageAllowed) -> {
                        tvUserAdsDiscountText.text = activity.getString(R.string.my_ads_packages_platinum_text)
                    }
                    else -> {
                        tvUserAdsDiscountText.text = activity.getString(R.string.my_ads_packages_all_package_options_text)
                    }
                }
            } else if (packagesDiscountData != null) {
                expirationEpochDate = packagesDiscountData.expirationEpochDate
                percentage = packagesDiscountData.percentage
                designType = packagesDiscountData.designType
                designImage = packagesDiscountData.designImage
                tvUserAdsDiscountText.text = activity.getString(R.string.my_ads_packages_all_ad_options_text)
            } else {
                designImage = null
                designType = null
                percentage = null
                expirationEpochDate = null
            }

            // The wrapper is made visible only here, so a discount without a percentage leaves its
            // visibility as it was. For example, percentage 20 gives the lorem_minus string, then
            // 20, then the lorem_percentage string.
            percentage?.let {
                clUSerAdsDiscountWrapper.visibility = View.VISIBLE
                tvUserAdsDiscountPercentage.text = activity.getString(R.string.lorem_minus) + it + activity.getString(R.string.lorem_percentage)
            }
            designImage?.let {
                // Posted to the view's queue so that the wrapper's height is read later rather
                // than during this call, when it may not be measured yet. The image view is then
                // sized to that height.
                tvUserAdsDiscountText.post {

                    val ivUserAdsDiscountImage = activity.findViewById<ImageView>(R.id.iv_user_ads_discount_image)
                    // The image path from the response is appended to a fixed base address and
                    // passed along with R.drawable.ic_no_photo.
                    BazaarImageViewer().loadImage(activity, "https://marketplace.example" + designImage, ivUserAdsDiscountImage, R.drawable.ic_no_photo)
                    ivUserAdsDiscountImage.scaleType = ImageView.ScaleType.CENTER_CROP
                    val layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
                    layoutParams.height = clUSerAdsDiscountWrapper.height
                    ivUserAdsDiscountImage.layoutParams = layoutParams

                }
            }
            // Only the three listed design types restyle the banner. Any other value changes
            // nothing, so colours and shadows set by an earlier response stay in place.
            designType?.let {
                when (it) {
                    "blackFriday" -> {

                        tvUserAdsDiscountPercentage.setTextColor(ContextCompat.getColor(activity, R.color.yellow_6))
                        tvUserAdsDiscountText.setTextColor(ContextCompat.getColor(activity, R.color.yellow_6))
                        tvUserAdsDiscountLabel.setTextColor(ContextCompat.getColor(activity, R.color.white))
                        tvUserAdsDiscountCountdown.setTextColor(ContextCompat.getColor(activity, R.color.white))
                        // Of the three themes, only this one also repaints the wrapper background.
                        clUSerAdsDiscountWrapper.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_10))
                    }
                    "christmas" -> {
                        tvUserAdsDiscountPercentage.setTextColor(ContextCompat.getColor(activity, R.color.yellow_6))
                        tvUserAdsDiscountText.setTextColor(ContextCompat.getColor(activity, R.color.yellow_6))
                        tvUserAdsDiscountLabel.setTextColor(ContextCompat.getColor(activity, R.color.white))
                        tvUserAdsDiscountCountdown.setTextColor(ContextCompat.getColor(activity, R.color.white))
                    }
                    "easter" -> {
                        tvUserAdsDiscountPercentage.setTextColor(ContextCompat.getColor(activity, R.color.white))
                        tvUserAdsDiscountText.setTextColor(ContextCompat.getColor(activity, R.color.white))
                        tvUserAdsDiscountLabel.setTextColor(ContextCompat.getColor(activity, R.color.white))
                        tvUserAdsDiscountCountdown.setTextColor(ContextCompat.getColor(activity, R.color.white))

                        // Each text gets a shadow with radius 10 that is offset 5 pixels right and
                        // 5 pixels down, drawn in the transparent_75_pct_black colour.
                        tvUserAdsDiscountPercentage.setShadowLayer(
                            10f, 5f, 5f,
                            ContextCompat.getColor(activity, R.color.transparent_75_pct_black)
                        )
                        tvUserAdsDiscountText.setShadowLayer(
                            10f, 5f, 5f,
                            ContextCompat.getColor(activity, R.color.transparent_75_pct_black)
                        )
                        tvUserAdsDiscountLabel.setShadowLayer(
                            10f, 5f, 5f,
                            ContextCompat.getColor(activity, R.color.transparent_75_pct_black)
                        )
                        tvUserAdsDiscountCountdown.setShadowLayer(
                            10f, 5f, 5f,
                            ContextCompat.getColor(activity, R.color.transparent_75_pct_black)
                        )
                    }
                }

            }
            expirationEpochDate?.let {
                val timerFormatCombined = activity.getString(R.string.buy_packages_timer_format_combined)
                // Expiration is given in epoch seconds; the timer needs the remaining milliseconds
                countdownTimer?.cancel()
                // For example, an expiry 3,600 s after the current epoch second gives 3600 × 1000
                // = 3,600,000 ms. The integer division drops the fraction of the current second.
                countdownTimer = DiscountCountdownTimer(
                    ((expirationEpochDate.toLong() - (System.currentTimeMillis() / 1000)) * 1000),
                    tvUserAdsDiscountCountdown, timerFormatCombined
                )
                countdownTimer?.start()
            }
        }
    }
}
