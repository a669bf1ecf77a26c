/*
 * Renders a chat conversation in a RecyclerView, turning each ChatMessage into either a text row
 * or an image row chosen by its messageTypeID. getItemViewType feeds both onCreateViewHolder,
 * which inflates the matching layout, and onBindViewHolder, which casts the holder back and calls
 * its bind. Both holders compare the message sender with the signed-in user's device data, read
 * once at construction, to show either the outgoing or the incoming half of the row. Binding row 0
 * asks the optional loadMoreInterface for more items, and tapping an image row opens the picture
 * in a full-screen fragment.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.ChatMessage
import com.jalnoto.bsochill.utils.addFadingFragmentBackStack
import com.jalnoto.bsochill.utils.convertSimpleUtcDate
import com.jalnoto.bsochill.utils.getCircularDarkRequestOptions
import com.jalnoto.bsochill.utils.squareDarkRequestOptions
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.fragments.ImageViewFragment
import com.jalnoto.bsochill.views.viewInterfaces.LoadMoreInterface

class ChatAdapter(val mContext: Context, private val data: List<ChatMessage>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var layoutInflater = LayoutInflater.from(mContext)
    /**
     * Read once when the adapter is built, so a later change to the stored device data is not seen
     * by rows bound afterwards. The cast requires mContext to be a BaseAppCompatActivity, or
     * construction throws ClassCastException.
     */
    private val deviceData = (mContext as BaseAppCompatActivity).userPreferences.deviceData
    /**
     * Optional paging hook; while it is null, reaching row 0 does nothing extra.
     */
    var loadMoreInterface: LoadMoreInterface? = null

    /**
     * Only TYPE_TEXT gets the text layout; TYPE_IMAGE, TYPE_GIF and any other id all get the image
     * row. For example, messageTypeID 5 inflates row_chat_image.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
       return if (viewType == TYPE_TEXT) {
            val view = layoutInflater.inflate(R.layout.row_chat_text, parent, false)
            TextMessageHolder(view)
        } else {
            val view = layoutInflater.inflate(R.layout.row_chat_image, parent, false)
            ImageHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The cast to TextMessageHolder or ImageHolder holds because both this method and
     * onCreateViewHolder branch on the same getItemViewType result for the position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Runs each time row 0 is bound, including on re-scroll and rebind, so loadMoreItems can
        // be called several times for the same top row and must tolerate repeats.
        if (position == 0) {
            loadMoreInterface?.loadMoreItems()
        }
        if (getItemViewType(position) == TYPE_TEXT) {
            (holder as TextMessageHolder).bind(data[position])
        } else {
            (holder as ImageHolder).bind(data[position])
        }
    }

    /**
     * The message's own type id doubles as the view type, so RecyclerView only recycles a holder
     * between messages with the same id.
     */
    override fun getItemViewType(position: Int): Int {
        return data[position].messageTypeID
    }

    /**
     * Shows a text message in one of two bubbles, outgoing or incoming, inside a single inflated
     * row.
     */
    inner class TextMessageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: ChatMessage) {
            // A message counts as outgoing only when device data exists and its userID equals
            // senderUserID; with no device data every message is drawn as incoming.
            if (deviceData != null && deviceData.userID == item.senderUserID) {
                // Both containers are set on every bind because a recycled holder may still show
                // the other side from its previous message.
                itemView.findViewById<LinearLayout>(R.id.linSender).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.linRecieve).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvSendMsgLbl).text = item.messageContent
                // LinkMovementMethod lets links in the message text respond to taps instead of
                // being plain text.
                itemView.findViewById<TextView>(R.id.tvSendMsgLbl).movementMethod = LinkMovementMethod.getInstance()
                itemView.findViewById<TextView>(R.id.tvSendMsgLbl).setLinkTextColor(ContextCompat.getColor(itemView.context, R.color.blue_color_picker))
                itemView.findViewById<TextView>(R.id.tvSenderDate).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvSenderDate).text = item.messageStartDate.convertSimpleUtcDate()
                itemView.findViewById<TextView>(R.id.tvSenderDate).setTextColor(ContextCompat.getColor(itemView.context, android.R.color.black))
                // The outgoing bubble's avatar comes from the local device data, not from the
                // message.
                GlideApp.with(itemView.context)
                        .load(deviceData.profilePhoto)
                        .apply(getCircularDarkRequestOptions())
                        .into(itemView.findViewById<ImageView>(R.id.userSender))
            } else {
                itemView.findViewById<LinearLayout>(R.id.linSender).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.linRecieve).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvReceiveMsg).text = item.messageContent
                itemView.findViewById<TextView>(R.id.tvReceiveMsg).movementMethod = LinkMovementMethod.getInstance()
                itemView.findViewById<TextView>(R.id.tvReceiveMsg).setLinkTextColor(ContextCompat.getColor(itemView.context, R.color.blue_color_picker))
                itemView.findViewById<TextView>(R.id.tvRecieverDate).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvRecieverDate).text = item.messageStartDate.convertSimpleUtcDate()
                itemView.findViewById<TextView>(R.id.tvRecieverDate).setTextColor(ContextCompat.getColor(itemView.context, android.R.color.black))
            }
            itemView.setOnClickListener {

            }
        }
    }

    /**
     * Shows an image or GIF message, with a progress bar that stays visible until Glide reports
     * success or failure.
     */
    inner class ImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: ChatMessage) {
            // Same outgoing test as the text row: device data must exist and its userID must match
            // senderUserID.
            if (deviceData != null && deviceData.userID == item.senderUserID) {
                itemView.findViewById<LinearLayout>(R.id.lytSenderImage).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.lytReceiverImage).visibility = View.GONE
                GlideApp.with(itemView.context)
                        .load(deviceData.profilePhoto)
                        .apply(getCircularDarkRequestOptions())
                        .into(itemView.findViewById<ImageView>(R.id.imgSenderImage))
                // The spinner is made visible before each request so a recycled row that
                // previously finished loading shows progress again.
                itemView.findViewById<ProgressBar>(R.id.pbSender).visibility = View.VISIBLE
                // Only TYPE_GIF is decoded as an animated GifDrawable with centerCrop; every other
                // id reaching this holder is loaded as a static Drawable.
                if (item.messageTypeID == TYPE_GIF) {
                    GlideApp.with(mContext)
                            .asGif()
                            .load(item.messageContent)
                            .listener(object : RequestListener<GifDrawable> {
                                // Returning false leaves Glide to handle the failure on the target
                                // itself; the listener only hides the spinner.
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>?, isFirstResource: Boolean): Boolean {
                                    itemView.findViewById<ProgressBar>(R.id.pbSender).visibility = View.GONE
                                    return false
                                }

                                // Returning false lets Glide still place the GIF into the
                                // ImageView after the spinner is hidden.
                                override fun onResourceReady(resource: GifDrawable?, model: Any?, target: Target<GifDrawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                    itemView.findViewById<ProgressBar>(R.id.pbSender).visibility = View.GONE
                                    return false
                                }

                            })
                            .apply(RequestOptions().centerCrop())
                            .into(itemView.findViewById<ImageView>(R.id.ivSendImage))
                } else {
                    // Covers TYPE_IMAGE and any other non-GIF id that was routed to the image row,
                    // using the shared squareDarkRequestOptions.
                    GlideApp.with(mContext)
                            .load(item.messageContent)
                            .listener(object : RequestListener<Drawable> {
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                    itemView.findViewById<ProgressBar>(R.id.pbSender).visibility = View.GONE
                                    return false
                                }

                                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                    itemView.findViewById<ProgressBar>(R.id.pbSender).visibility = View.GONE
                                    return false
                                }

                            })
                            .apply(squareDarkRequestOptions)
                            .into(itemView.findViewById<ImageView>(R.id.ivSendImage))
                }
                // convertSimpleUtcDate turns the message's start date into the text shown under
                // the image.
                itemView.findViewById<TextView>(R.id.tvSenderDateImage).text = item.messageStartDate.convertSimpleUtcDate()
                itemView.findViewById<TextView>(R.id.tvSenderDateImage).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvSenderDateImage).setTextColor(ContextCompat.getColor(itemView.context, android.R.color.black))
            } else {
                // Incoming branch mirrors the outgoing one with the receiver views and pbReceiver;
                // no avatar is loaded on this side.
                itemView.findViewById<LinearLayout>(R.id.lytSenderImage).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.lytReceiverImage).visibility = View.VISIBLE
                itemView.findViewById<ProgressBar>(R.id.pbReceiver).visibility = View.VISIBLE
                if (item.messageTypeID == TYPE_GIF) {
                    GlideApp.with(mContext)
                            .asGif()
                            .load(item.messageContent)
                            .listener(object : RequestListener<GifDrawable> {
                                // As on the sender side, the spinner is hidden on failure and
                                // Glide keeps handling the failed request.
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>?, isFirstResource: Boolean): Boolean {
                                    itemView.findViewById<ProgressBar>(R.id.pbReceiver).visibility = View.GONE
                                    return false
                                }

                                override fun onResourceReady(resource: GifDrawable?, model: Any?, target: Target<GifDrawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                    itemView.findViewById<ProgressBar>(R.id.pbReceiver).visibility = View.GONE
                                    return false
                                }

                            })
                            .apply(RequestOptions().centerCrop())
                            .into(itemView.findViewById<ImageView>(R.id.ivReceiveImage))
                } else {
                    // Non-GIF incoming images use the same square options as outgoing ones.
                    GlideApp.with(mContext)
                            .load(item.messageContent)
                            .listener(object : RequestListener<Drawable> {
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                    itemView.findViewById<ProgressBar>(R.id.pbReceiver).visibility = View.GONE
                                    return false
                                }

                                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                    itemView.findViewById<ProgressBar>(R.id.pbReceiver).visibility = View.GONE
                                    return false
                                }
                            })
                            .apply(squareDarkRequestOptions)
                            .into(itemView.findViewById<ImageView>(R.id.ivReceiveImage))
                }

                itemView.findViewById<TextView>(R.id.tvRecieverDateImage).text = item.messageStartDate.convertSimpleUtcDate()
                itemView.findViewById<TextView>(R.id.tvRecieverDateImage).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvRecieverDateImage).setTextColor(ContextCompat.getColor(itemView.context, android.R.color.black))
            }
            // Each bind replaces the click listener so it captures the current item. The viewer
            // receives the message content and 1 for TYPE_IMAGE or 3 for any other type, GIF
            // included, and is pushed onto the back stack into flContainer with a fading
            // transition.
            itemView.setOnClickListener {
                (mContext as BaseAppCompatActivity).supportFragmentManager.addFadingFragmentBackStack(ImageViewFragment.newInstance(item.messageContent, if (item.messageTypeID == TYPE_IMAGE) 1 else 3), "Profile Image", R.id.flContainer)
            }
        }
    }
}
