/*
 * Shows each image path from the list as a thumbnail loaded through Glide, turned to the angle
 * stored for its position in rotationMap. A rotate request arrives as a (position, angle) pair on
 * the communicator's LiveData. The adapter stores that pair and rebinds only that item. The bind
 * then animates the image a quarter turn up to the new angle over 500 ms and reports the result
 * back through rotationFinished. The context must be a LifecycleOwner, because the observer is
 * registered against it.
 */
package com.evvito.bazar.utils.adUpsert

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.R
import com.evvito.bazar.utils.CDNUrlBuilder
import com.evvito.bazar.viewCommunicators.adUpsert.AdUpsertImagesSettingsListAdapterCommunicatorViewModel

class AdUpsertImagesSettingsListAdapter(private val context: Context, private val list: ArrayList<String>, private val rotationMap: HashMap<Int, Int>) :
    RecyclerView.Adapter<AdUpsertImagesSettingsListAdapter.ImagesListViewHolder>() {

    val communicatorViewModel = AdUpsertImagesSettingsListAdapterCommunicatorViewModel()
    /**
     * Pending (position, target angle) from the latest rotate request, or null when none is
     * waiting; onAnimationEnd clears it.
     */
    private var nextChosenRotationContent: Pair<Int, Int>? = null

    private val images: ArrayList<ImageView> = ArrayList()

    init {
        // The cast throws ClassCastException at construction if the context is not a
        // LifecycleOwner, such as a plain application context.
        communicatorViewModel.rotateMutableLiveData.observe(context as LifecycleOwner) { pair ->
            nextChosenRotationContent = pair
            // Rebinding just this item lets onBindViewHolder find the pending pair and start its
            // animation.
            notifyItemChanged(pair.first)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImagesListViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.ad_upsert_image_settings_list_item, parent, false)
        return ImagesListViewHolder(view)
    }

    override fun onBindViewHolder(holder: ImagesListViewHolder, position: Int) {
        val item = list[position]
        with(holder) {
            val image = itemView.findViewById<ImageView>(R.id.iv_ad_image_settings_list_item)

            Glide.with(context).load(CDNUrlBuilder().build(item))
                .error(R.drawable.ic_no_photo).into(image)

            try {
                // Positions missing from rotationMap are set back to 0 so that a recycled view
                // does not keep the angle of an item it showed before.
                if (rotationMap[position] != null) {
                    image.rotation = rotationMap[position]!!.toFloat()
                } else {
                    image.rotation = 0f
                }
            } catch (e: Exception) {
                Log.d("DEVLOG", "AdUpsertImagesSettingsListAdapter O12 e : $e")
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "O12")
                    recordException(e)
                }
            }

            if (nextChosenRotationContent != null && nextChosenRotationContent!!.first == position) {
                // The animation starts a quarter turn short of the target, so a target of 180
                // starts at 90.
                val init = nextChosenRotationContent!!.second.toFloat() - 90f;

                var animation = object : Animation() {
                    override fun applyTransformation(
                        interpolatedTime: Float,
                        t: Transformation?
                    ) {
                        // Only the step is truncated to whole degrees, not the resulting angle
                        val diff = (90f / 100.0 * (interpolatedTime * 100.0)).toInt()
                        // For a start of 90: interpolatedTime 0.5 gives diff 45 and rotation 135,
                        // and at 1.0 the rotation reaches 180.
                        image.rotation = init + diff
                    }
                };
                animation.duration = 500L
                image.startAnimation(animation);

                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(p0: Animation?) {}

                    override fun onAnimationEnd(p0: Animation?) {
                        if (nextChosenRotationContent != null) {
                            // Sends the finished position and angle back through the communicator
                            // so that its owner can record the new rotation.
                            communicatorViewModel.rotationFinished(
                                nextChosenRotationContent!!.first,
                                nextChosenRotationContent!!.second
                            )

                        }
                        // Clearing the pair stops later rebinds of this position from playing the
                        // animation again.
                        nextChosenRotationContent = null
                    }

                    override fun onAnimationRepeat(p0: Animation?) {}
                })
            }

            images.add(image)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class ImagesListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
