/*
 * Binds a list of Jobs to RecyclerView rows. Each row gets Glide-loaded images and text fields,
 * and its action button is labelled from the stored login data's membership type and the job's bid
 * state. Clicks on the image or button are routed by membership type: 6 or 3 either report an
 * existing bid through GetJobBidResponse or open a ProposalDialog wired to GetProposalResponse, 5
 * pushes a BidsListFragment, and every other case, including no login data, shows a pop-up. The
 * like icon flips isFavorited at once, sends a JobPostAction through RestClient and restores the
 * old state if the call fails.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.request.JobPostAction
import com.jalnoto.bsochill.models.retrofitModels.response.Jobs
import com.jalnoto.bsochill.models.retrofitModels.response.LoginResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoActionResponse
import com.jalnoto.bsochill.repository.UserPreferences
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.utils.getCircularDarkRequestOptions
import com.jalnoto.bsochill.utils.openBidPopUp
import com.jalnoto.bsochill.utils.squareDarkRequestOptions
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.jalnoto.bsochill.views.customViews.readMoreTextView.ReadMoreOption
import com.jalnoto.bsochill.views.dialogFragments.ProposalDialog
import com.jalnoto.bsochill.views.fragments.BidsListFragment
import com.jalnoto.bsochill.views.fragments.ProfileFragment
import com.jalnoto.bsochill.views.viewInterfaces.GetJobBidResponse
import com.jalnoto.bsochill.views.viewInterfaces.GetProposalResponse

import kotlinx.android.synthetic.main.row_job_posts.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The adapter reads data by index both when binding and later inside click handlers, and it
 * changes isFavorited on the Jobs objects in place, so those objects are shared with whoever owns
 * the list.
 */
class JobPostAdapter(private val mContext: Context, private val data: List<Jobs>, private val proposalzResponse: GetProposalResponse
                     , private val jobBidResponse: GetJobBidResponse) : RecyclerView.Adapter<JobPostAdapter.FeedHolder>() {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(mContext)
    /**
     * This is a snapshot taken once in init. Button labels and likePost use the snapshot, while
     * the click handlers read userPrefs.deviceData again on every click, so the two can differ if
     * the stored login changes after the adapter is built.
     */
    private var deviceData: LoginResponse? = null
    /**
     * This is overwritten on each bind, so it holds the jobID of whichever row was bound last, not
     * of any particular row on screen.
     */
    var getJobId:Long?=null
    var readMoreOption: ReadMoreOption
    lateinit var userPrefs:UserPreferences
    init {
        // The cast throws ClassCastException unless the adapter is created with a
        // BaseAppCompatActivity as its context.
        userPrefs=(mContext as BaseAppCompatActivity).userPreferences
        deviceData=userPrefs.deviceData
        readMoreOption = ReadMoreOption.Builder(mContext)
                .textLength(160, 2)
                .build()!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedHolder {
        val view = layoutInflater.inflate(R.layout.row_job_posts, parent, false)
        return FeedHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Holders are recycled, so bind has to reset every view and listener. The handlers look up
     * data[adapterPosition] when clicked instead of relying on the position given here.
     */
    override fun onBindViewHolder(holder: FeedHolder, position: Int) {
        holder.bind(data[position])
    }

    inner class FeedHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The item passed in supplies the displayed fields, jobID and budget. Bid and favourite
         * state are read from data[adapterPosition], which is the same object while the row stays
         * at that position.
         */
        fun bind(item: Jobs) {
            itemView.apply {
                GlideApp.with(context).load(item.profilePhoto).apply(getCircularDarkRequestOptions()).into(ivProfileImage)
            }
            itemView.apply {
                GlideApp.with(context).load(item.thumbnail).apply(squareDarkRequestOptions).into(ivFeedImage)
            }
            itemView.apply {
                tvName.text=item.displayName
            }
            itemView.apply {
                tvLocation.text=item.location
            }
            itemView.apply {
                // The budget's string form gets a dollar sign in front, so a budget of 50 shows as
                // "$50".
                tvPrice.text="$"+item.budget
            }
            itemView.apply {
                tvTitle.text=item.title
            }
            itemView.apply {
                // Both description views are set on every bind, so a recycled row never keeps
                // another job's visibility state. Only the plain view is shown, with the full
                // description text.
                tvDescription.visibility=View.GONE
            }
            itemView.apply {
                tvDescriptionNormal.visibility=View.VISIBLE
            }
            itemView.apply {
                tvDescriptionNormal.text = item.description
            }

            getJobId = item.jobID

            // Membership type 5 always gets the view label. Anyone else gets edit when isBidded is
            // true and apply when it is false. A null snapshot falls through to the bid-state
            // check.
            if(deviceData!=null && deviceData!!.membershipTypeID==5){
                itemView.apply { btnBid.text=mContext.getString(R.string.view) }
            }else{
                if(data[adapterPosition].isBidded){
                    itemView.apply { btnBid.text=mContext.getString(R.string.edit) }
                }else{
                    itemView.apply { btnBid.text=mContext.getString(R.string.apply) }
                }
            }

            itemView.apply {
                ivLike.isSelected = data[adapterPosition].isFavorited
            }
            itemView.apply {
                // For membership 6 or 3, a job that is already bid on goes to jobBidResponse with
                // its jobID, position and true. An unbid job opens a ProposalDialog instead.
                // Membership 5 slides a BidsListFragment for the job into flContainer under the
                // tag "BidList". With null login data, both membership checks are false and the
                // pop-up is shown.
                ivFeedImage.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if(userPrefs.deviceData?.membershipTypeID==6 || userPrefs.deviceData?.membershipTypeID==3) {
                            if (data[adapterPosition].isBidded)
                                jobBidResponse.jobBidId(item.jobID,adapterPosition,data[adapterPosition].isBidded)
                            else{
                                val proposalDialog: ProposalDialog = ProposalDialog.newInstance(item.jobID, adapterPosition,0,0,"",data[adapterPosition].isBidded, item.budget)
                                proposalDialog.getProposalResponse = proposalzResponse
                                // This cast is stricter than the one in init: the proposal path
                                // throws ClassCastException unless the context is a HomeActivity.
                                proposalDialog.show((mContext as HomeActivity).supportFragmentManager, "Proposal")
                            }
                        }else if(userPrefs.deviceData!=null && userPrefs.deviceData!!.membershipTypeID==5) {
                            (mContext as BaseAppCompatActivity).supportFragmentManager.addSlidingFragmentBackStack(BidsListFragment.newInstance(item.jobID), "BidList", R.id.flContainer)
                        }else {
                            // The pop-up text is assembled in code rather than taken from string
                            // resources. Only its title and button label come from resources.
                            openBidPopUp(mContext, "Woah! Are you an Influencer?" + "\n\n" +
                                    "Grab the opportunity to earn limitlessly with our Influencer Program." + "\n\n" +
                                    "Send us an email with the following details and we will get back to you ASAP:" + "\n\n" +
                                    "- Your personal/brand overview" + "\n" +
                                    "- Your Hubbly username" + "\n" +
                                    "- Your social profiles, blog links" + "\n\n" +
                                    "influencers@hubbly.example", mContext.getString(R.string.apply_today), mContext.getString(R.string.button_ok), 1)
                        }
                    }
                })
            }

            itemView.apply {
                tvName.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The profile opened is that of the row's owner at click time, taken
                        // through adapterPosition.
                        openProfile(data[adapterPosition].userID)
                    }
                })
            }
            itemView.apply {
                ivProfileImage.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        openProfile(data[adapterPosition].userID)
                    }
                })
            }
            itemView.apply {
                tvName.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        openProfile(data[adapterPosition].userID)
                    }
                })
            }

            itemView.apply {
                // The view passed in is this row's like icon, so likePost updates the icon that
                // was tapped.
                ivLike.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {

                        likePost(ivLike)

                    }

                })
            }

            itemView.apply {
                // The bid button uses the same routing as the feed image, so a change to one
                // handler usually needs the same change in the other.
                btnBid.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if(userPrefs.deviceData?.membershipTypeID==6 || userPrefs.deviceData?.membershipTypeID==3) {
                            if (data[adapterPosition].isBidded)
                                jobBidResponse.jobBidId(item.jobID, adapterPosition, data[adapterPosition].isBidded)
                            else {
                                val proposalDialog: ProposalDialog = ProposalDialog.newInstance(item.jobID, adapterPosition, 0, 0, "", data[adapterPosition].isBidded, item.budget)
                                proposalDialog.getProposalResponse = proposalzResponse
                                proposalDialog.show((mContext as HomeActivity).supportFragmentManager, "Proposal")
                            }
                        }else if(userPrefs.deviceData!=null && userPrefs.deviceData!!.membershipTypeID==5) {
                            (mContext as BaseAppCompatActivity).supportFragmentManager.addSlidingFragmentBackStack(BidsListFragment.newInstance(item.jobID), "BidList", R.id.flContainer)
                        }else{
                            openBidPopUp(mContext, "Woah! Are you an Influencer?" + "\n\n" +
                                    "Grab the opportunity to earn limitlessly with our Influencer Program." + "\n\n" +
                                    "Send us an email with the following details and we will get back to you ASAP:" + "\n\n" +
                                    "- Your personal/brand overview" + "\n" +
                                    "- Your Hubbly username" + "\n" +
                                    "- Your social profiles, blog links" + "\n\n" +
                                    "influencers@hubbly.example", mContext.getString(R.string.apply_today), mContext.getString(R.string.button_ok), 1)
                        }
                    }
                })
            }
        }

        /**
         * This does nothing when the snapshot from init is null. The request is built from the
         * current favourite state, enqueued, and only then is the flag flipped and the icon
         * updated, without waiting for the server. For example, if isFavorited is false, action
         * 111 is sent and the icon turns selected at once. If the call fails, the flag goes back
         * to false.
         */
        private fun likePost(ivLike: ImageView?) {
            if (deviceData != null) {
                // 112 for a job already favourited, 111 otherwise
                var action: Int = if (data[adapterPosition].isFavorited)
                    112
                else
                    111
                // The snapshot's userID fills two fields. APP_ID and VERSION_ID are parsed with
                // Integer.parseInt, which throws NumberFormatException if either is not numeric.
                val apiJobPostAction = JobPostAction(action, deviceData!!.userID.toLong(), data[adapterPosition].jobID, deviceData!!.userID.toLong(), deviceData!!.userAuthenticationKey, deviceData!!.membershipTypeID, deviceData!!.userDeviceID.toLong(), Integer.parseInt(APP_ID), Integer.parseInt(VERSION_ID), API_KEY, -1L, "", -1L, -1)
                val pojoActionResponse = RestClient.getClient().apiJobPostActions(apiJobPostAction)
                // The job object and its pre-toggle state are captured here so the failure
                // callback can restore the right job even if this holder is later rebound to
                // another row.
                val likedJob = data[adapterPosition]
                val wasFavorited = likedJob.isFavorited

                // Both callbacks re-enable the icon. The response body is never read; a failure
                // restores the favourite state from before the toggle below.
                pojoActionResponse.enqueue(object : Callback<PojoActionResponse> {
                    override fun onFailure(call: Call<PojoActionResponse>, t: Throwable) {
                        ivLike!!.isEnabled = true
                        likedJob.isFavorited = wasFavorited
                        // The icon is repainted only if this holder still shows the same Jobs
                        // object. The NO_POSITION check avoids indexing with -1, and the identity
                        // check (===) ignores a different but equal object now bound at that
                        // position.
                        if (adapterPosition != RecyclerView.NO_POSITION && data[adapterPosition] === likedJob)
                            ivLike.isSelected = wasFavorited
                    }

                    override fun onResponse(call: Call<PojoActionResponse>, response: Response<PojoActionResponse>) {
                        ivLike!!.isEnabled = true
                    }

                })
                // Retrofit on Android delivers enqueue callbacks on the main thread, so they run
                // after this toggle. That is why the rollback restores the value captured before
                // it.
                data[adapterPosition].isFavorited = !data[adapterPosition].isFavorited
                ivLike!!.isSelected = data[adapterPosition].isFavorited

            }

        }

        /**
         * The profile for the given id slides into flContainer under the tag "userProfile". Like
         * init, this relies on the context being a BaseAppCompatActivity.
         */
        private fun openProfile(profileId: Int) {
            (mContext as BaseAppCompatActivity).supportFragmentManager.addSlidingFragmentBackStack(ProfileFragment.newInstance(profileId), "userProfile", R.id.flContainer)
        }
    }
}
