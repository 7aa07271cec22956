/*
 * Displays one gallery image: newInstance stores the image string in a field, onViewCreated passes
 * it to BazaarImageViewer together with a no-photo placeholder drawable, and onSaveInstanceState
 * carries the string across recreation.
 */
package com.evvito.bazar.view

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.evvito.bazar.R
import com.evvito.bazar.utils.BazaarImageViewer

class GalleryElementFragment : Fragment(R.layout.fragment_gallery_element) {

    private var image: String = ""
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A recreated fragment starts with the empty default, so the value is read back from the
        // bundle that onSaveInstanceState wrote under the same key.
        if (image==""){
            image = savedInstanceState?.getString("image")?:""
        }
        val imageLoader = BazaarImageViewer()
        imageLoader.loadImage(view.context,image, view.findViewById<ImageView>(R.id.zv_gallery_element),R.drawable.ic_no_photo)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("image",image)
    }

    companion object {


        @JvmStatic
        fun newInstance(image: String) =
            GalleryElementFragment().apply {
                this.image = image
            }
    }
}
