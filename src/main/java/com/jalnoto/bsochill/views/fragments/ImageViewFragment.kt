/*
 * Shows a single image full-screen, loaded with Glide from the "image" argument. newInstance
 * stores the arguments, bindViews wires the back button, and init fills the image view.
 */
package com.jalnoto.bsochill.views.fragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.utils.squareDarkRequestOptions
import com.jalnoto.bsochill.views.activities.ChatActivity

class ImageViewFragment : BaseFragment() {

    companion object {
        /**
         * Packs the image source and the type into the arguments bundle.
         */
        fun newInstance(image: String, type: Int): ImageViewFragment {
            val bundle = Bundle()
            bundle.putString("image", image)
            bundle.putInt("type", type)
            val imageViewFragment = ImageViewFragment()
            imageViewFragment.arguments = bundle
            return imageViewFragment
        }
    }


    override fun bindViews(view: View) {
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            fragmentManager?.popBackStackImmediate()
        }
    }

    override fun init() {
        // In ChatActivity the status view is removed from layout, while elsewhere it stays
        // invisible but keeps its space.
        requireView().findViewById<View>(R.id.incStatus).visibility = if (requireActivity() is ChatActivity) View.GONE else View.INVISIBLE
        arguments?.apply {
            // The image is loaded fit-centre with the shared square dark request options, and
            // nothing is loaded if arguments are absent.
            GlideApp.with(requireContext())
                    .load(getString("image"))
                    .apply(squareDarkRequestOptions.fitCenter())
                    .into(requireView().findViewById<ImageView>(R.id.ivImage))
        }

    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_image_view
    }
}
