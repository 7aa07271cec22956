/*
 * Full-screen image gallery built on a ViewPager2 whose pages come from GalleryPagerAdapter over a
 * list of image strings. newInstance fills fields directly rather than fragment arguments, and
 * onSaveInstanceState writes the five data fields so onViewCreated can restore them after
 * recreation. The page-change callback keeps position, counter, title and the previous/next arrows
 * in step, and the arrow clicks move the pager and set arrow visibility straight away. The
 * activity may rotate while the view exists, and portrait is forced again when the view is
 * destroyed. Closing removes the fragment and signals the communicator view model.
 */
package com.evvito.bazar.view

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.evvito.bazar.R
import com.evvito.bazar.utils.GalleryPagerAdapter
import com.evvito.bazar.viewCommunicators.GalleryFragmentCommunicatorViewModel

class GalleryFragment : Fragment(R.layout.fragment_gallery) {

    /**
     * Index of the page on screen; onPageSelected keeps it current, so the value saved in
     * onSaveInstanceState is the page being viewed, not the one passed to newInstance.
     */
    private var position:Int = 0
    private var productPrice:String? = null
    private var productTitle:String?=null
    /**
     * Created per fragment object and not written to the bundle; getCommunicatorViewModel hands
     * out this same instance, whose triggerClose runs when the close button is pressed.
     */
    private val galleryFragmentCommunicatorViewModel = GalleryFragmentCommunicatorViewModel()
    private var images:ArrayList<String> = ArrayList()
    private var imagesNames:ArrayList<String> = ArrayList()

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the UNSPECIFIED request in onViewCreated, so rotation is allowed only while
        // the gallery view exists.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        // Keys match those written in onSaveInstanceState, which always writes both lists, so the
        // !! reads expect a bundle produced by that method.
        if (savedInstanceState != null){
            position = savedInstanceState.getInt("position")
            productPrice = savedInstanceState.getString("productPrice")
            productTitle = savedInstanceState.getString("productTitle")
            images = savedInstanceState.getStringArrayList("images")!!
            imagesNames = savedInstanceState.getStringArrayList("imagesNames")!!
        }


        val imageTitle = view.findViewById<TextView>(R.id.tv_gallery_image_title)
        val priceView = view.findViewById<TextView>(R.id.tv_gallery_product_price)
        val imageCount = images.size
        val next =  view.findViewById<FrameLayout>(R.id.fl_gallery_next_image)
        val previous = view.findViewById<FrameLayout>(R.id.fl_gallery_previous_image)
        // With a null price the view keeps its layout visibility; otherwise it shows the price
        // label text followed by the price string.
        if (productPrice!=null) {
            priceView.visibility =View.VISIBLE
            priceView.text = getString(R.string.price_text) + productPrice
        }

        // Per-image names take priority over the product title and are read at the same index as
        // images.
        if (imagesNames.isNotEmpty()) {
            imageTitle.text = imagesNames[position]
        } else {
            imageTitle.text = productTitle
        }

        val imageIndexView = view.findViewById<TextView>(R.id.tv_gallery_counter)
        // The counter is one-based: position 2 with 5 images reads 3, the forward_slash string,
        // then 5.
        imageIndexView.text = (position+1).toString()+ getString(R.string.forward_slash) +imageCount


        val pager = view.findViewById<ViewPager2>(R.id.vp2_gallery)
        val adapter = GalleryPagerAdapter(requireActivity(),images)
        pager.adapter = adapter
        pager.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback(){
            // Edge arrows: with 5 images, page 0 hides previous, page 4 hides next and pages 1 to
            // 3 show both; with one image both are hidden.
            override fun onPageSelected(position: Int) {
                this@GalleryFragment.position = position
                imageIndexView.text =(position+1).toString()+ getString(R.string.forward_slash) +imageCount
                if (imagesNames.isNotEmpty()) {
                    imageTitle.text = imagesNames[position]
                }
                else {
                    imageTitle.text = productTitle
                }
                if (position ==0) {
                    previous.visibility = View.GONE
                }
                else {
                    previous.visibility = View.VISIBLE
                }


                if (position == imageCount - 1) {
                    next.visibility = View.GONE
                }
                else {
                    next.visibility = View.VISIBLE
                }

                super.onPageSelected(position)
            }

        })

        previous.setOnClickListener {
            // Visibility is set at once for the target index; onPageSelected sets the same values
            // when the pager reports the new page.
            val previousItem = pager.currentItem - 1
            pager.currentItem = previousItem
            if ( previousItem == 0) {
                previous.visibility = View.GONE
            } else {
                previous.visibility = View.VISIBLE
            }

            next.visibility = View.VISIBLE
        }

        next.setOnClickListener {
            val nextItem = pager.currentItem + 1
            pager.currentItem = nextItem
            if ( nextItem == imageCount -1) {
                next.visibility = View.GONE
            }
            else {
                next.visibility = View.VISIBLE
            }
            previous.visibility = View.VISIBLE

        }

        view.findViewById<FrameLayout>(R.id.fl_gallery_close).setOnClickListener{
            // The fragment removes itself through the activity's fragment manager before listeners
            // are told via triggerClose.
            requireActivity().supportFragmentManager.beginTransaction().remove(this).commit()
            galleryFragmentCommunicatorViewModel.triggerClose()
        }
        // Applied after the adapter and callback are in place and without animation, so the
        // gallery opens directly on the requested or restored page.
        pager.setCurrentItem(position,false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putInt("position",position)
        outState.putString("productPrice",productPrice)
        outState.putString("productTitle",productTitle)
        outState.putStringArrayList("images",images)
        outState.putStringArrayList("imagesNames",imagesNames)
    }

    companion object {


        @JvmStatic
        fun newInstance(images:ArrayList<String>, position:Int, imagesNames: ArrayList<String>?, productPrice: String?, productTitle: String?) =
            GalleryFragment().apply {
                this.images=images
                this.position = position
                if (imagesNames!=null) {
                    this.imagesNames = imagesNames
                }
                if (productPrice!=null) {
                    this.productPrice = productPrice
                }

                if (productTitle != null) {
                    this.productTitle = productTitle
                }
            }
    }

    /**
     * Callers must take this from the fragment object that is actually shown, since each instance
     * creates its own communicator.
     */
    fun getCommunicatorViewModel():GalleryFragmentCommunicatorViewModel{
        return galleryFragmentCommunicatorViewModel
    }

}
