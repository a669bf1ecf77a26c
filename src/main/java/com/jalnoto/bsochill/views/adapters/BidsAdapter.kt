/*
 * Shows the bids on a job in a RecyclerView and lets the user hire a bidder. Construction reads
 * stored device data from the hosting activity's user preferences and builds one ReadMoreOption
 * that all rows share. Binding fills in the price, days and proposal, and sets the button label
 * from isHired. A tap on "Select" opens a confirmation dialog, and its YES button calls
 * convertInfluencer. That method posts an action through RestClient with the stored login data; on
 * a success response it marks the bid hired in place and rebinds the row.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.request.PostAction
import com.jalnoto.bsochill.models.retrofitModels.response.AllJobBid
import com.jalnoto.bsochill.models.retrofitModels.response.LoginResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoActionResponse
import com.jalnoto.bsochill.repository.UserPreferences
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.customViews.readMoreTextView.ReadMoreOption

import kotlinx.android.synthetic.main.layout_myjobs.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BidsAdapter(
    val mContext: Context,
    private val data: List<AllJobBid>
) : RecyclerView.Adapter<BidsAdapter.FeedHolder>() {
    /**
     * Each bind overwrites this with the bound item's jobID, so it holds the ID of whichever row
     * was bound last.
     */
    var getJobId: Long? = null
    private var layoutInflater: LayoutInflater = LayoutInflater.from(mContext)
    var userPrefs: UserPreferences
    /**
     * When preferences hold no device data, this stays null and convertInfluencer does nothing,
     * with no message shown.
     */
    private var deviceData: LoginResponse? = null
    var readMoreOption: ReadMoreOption

    init {
        // The cast throws if the context is not a BaseAppCompatActivity. Device data is read only
        // here, so later changes to the stored data are not seen by this adapter.
        userPrefs = (mContext as BaseAppCompatActivity).userPreferences
        deviceData = userPrefs.deviceData

        // One option object is reused for every row. The !! makes construction fail with a
        // NullPointerException if build returns null.
        readMoreOption = ReadMoreOption.Builder(mContext)
            .textLength(160, 2)
            .build()!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedHolder {
        return FeedHolder(layoutInflater.inflate(R.layout.layout_myjobs, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: FeedHolder, position: Int) {
        holder.bind(data[position])
    }

    inner class FeedHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: AllJobBid) {
            // The price is a dollar sign followed by the amount's toString form.
            itemView.tvPrice.text = "$" + item.bidAmount.toString()
            // Every bind hides tvDescription and shows tvDescriptionNormal, so a recycled row
            // always uses the plain view.
            itemView.tvDescription.visibility = View.GONE

            itemView.tvDescriptionNormal.visibility = View.VISIBLE
            itemView.tvDescriptionNormal.text = item.bidProposal
            // The plain proposal is set first, then the read-more option is attached to the same
            // view with the same text.
            readMoreOption.addReadMoreTo(itemView.tvDescriptionNormal, item.bidProposal)

            itemView.tvDays.text = item.bidDays.toString()
            getJobId = item.jobID

            // Both branches set the label, so a recycled holder never keeps the label of its
            // previous bid.
            if (item.isHired)
                itemView.btnSelect.text = "Hired"
            else
                itemView.btnSelect.text = "Select"
            // Only a not yet hired bid asks for confirmation
            itemView.btnSelect.setOnClickListener {
                // The check reads the button's current label, ignoring case, rather than
                // item.isHired, so the label set during bind decides what a click does.
                if (itemView.btnSelect.text.toString().equals("Select", true)) {
                    AlertDialog.Builder(mContext)
                        .setTitle("Hire Influencer")
                        .setMessage("Are you sure you want to hire this influencer?")
                        .setNegativeButton("NO", null)
                        .setPositiveButton("YES") { dialog, _ ->
                            convertInfluencer()
                        }.create().show()
                }
            }
        }

        fun convertInfluencer() {
            deviceData?.let {
                val userID = it.userID
                // The bid reference is kept so the callback can find its row again even if the
                // holder has been rebound by then. jobTrackingID is converted with toInt.
                val jobID = data[adapterPosition].jobTrackingID.toInt()
                val bid = data[adapterPosition]
                val influencerID = it.userID
                val userAuthenticationKey = it.userAuthenticationKey
                val membershipTypeID = it.membershipTypeID
                val userDeviceID = it.userDeviceID
                val appID = APP_ID
                val apiKey = API_KEY
                // The values go into PostAction in its constructor order, with 113 and the
                // trailing 0 passed as literals. Retrofit's enqueue runs the call in the
                // background and delivers callbacks on the Android main thread, so the toasts and
                // notify calls run on the UI thread.
                RestClient.getClient()
                    .apiPostActions(
                        PostAction(
                            113,
                            userID,
                            jobID,
                            influencerID,
                            userAuthenticationKey,
                            membershipTypeID,
                            userDeviceID,
                            appID,
                            VERSION_ID,
                            apiKey,
                            0
                        )
                    )
                    .enqueue(object : Callback<PojoActionResponse> {
                        override fun onFailure(call: Call<PojoActionResponse>, t: Throwable) {
                            // This runs on transport failures such as no network. Server-side
                            // rejections reach onResponse instead and get the same message there.
                            Toast.makeText(mContext, "Could not hire the influencer. Please try again.", Toast.LENGTH_SHORT).show()
                        }

                        override fun onResponse(
                            call: Call<PojoActionResponse>,
                            response: Response<PojoActionResponse>
                        ) {
                            // The row is marked hired only once the server answers success (0).
                            // notifyItemChanged rebinds it, so the button then reads "Hired" and
                            // stops prompting.
                            if (response.body()?.apiResponseTypeID == 0) {
                                bid.isHired = true
                                // The row is located from the bid itself, because the holder's
                                // position may no longer match by the time the response arrives.
                                val position = data.indexOf(bid)
                                if (position >= 0) notifyItemChanged(position)
                            } else {
                                // This branch also covers a null body, for example on an HTTP
                                // error status, because a null apiResponseTypeID is not 0.
                                Toast.makeText(mContext, "Could not hire the influencer. Please try again.", Toast.LENGTH_SHORT).show()
                            }
                        }
                    })
            }
        }
    }
}
