/*
 * Lists users as rows with name, round avatar, cashout threshold and received amount, plus a
 * progress bar built from those two values, and opens that user's profile on tap. onBindViewHolder
 * passes each User to UserHolder.bind, which fills the row. bind calls checkCurrency to pick the
 * currency string from the device data in the activity's userPreferences. The adapter's Context is
 * cast to BaseAppCompatActivity both at construction and inside the holder, so it has to be that
 * activity.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.PojoEarning
import com.jalnoto.bsochill.models.retrofitModels.response.User
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.utils.getCircularDarkRequestOptions
import com.jalnoto.bsochill.utils.getSpannableLightString
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.fragments.ProfileFragment

class InvitedUserListAdapter(
    val mContext: Context,
    private val data: List<User>
) :
    RecyclerView.Adapter<InvitedUserListAdapter.UserHolder>() {

    /**
     * Read once when the adapter is built; this cast throws at construction if mContext is not a
     * BaseAppCompatActivity.
     */
    private val earning: PojoEarning? =
        (mContext as BaseAppCompatActivity).userPreferences.myEarnings
    private var layoutInflater: LayoutInflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserHolder {
        val view = layoutInflater.inflate(R.layout.row_invitees, parent, false)
        return UserHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: UserHolder, position: Int) {
        holder.bind(data[position])
    }


    inner class UserHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: User) {

            itemView.run {
                findViewById<TextView>(R.id.tvUserName).text = item.username
                // Glide loads profilePhoto into ivUser with the circular dark request options,
                // using the row view's context for the request.
                GlideApp.with(context)
                    .load(item.profilePhoto)
                    .apply(getCircularDarkRequestOptions())
                    .into(findViewById<ImageView>(R.id.ivUser))

                // The 9 equals the length of the "Cashout: " prefix, and the 10 below equals the
                // length of "Received: ", so each marks where the label ends and the amount
                // begins. Changing a label means changing its number.
                findViewById<TextView>(R.id.tvTargetedPoints).text =
                    getSpannableLightString(
                        mContext,
                        "Cashout: ${checkCurrency()}${item.userMinimumWithdrawlAmount}",
                        9
                    ).run {
                        SpannableString(this)
                    }

                findViewById<TextView>(R.id.tvReceivedPoints).text =
                    getSpannableLightString(
                        mContext,
                        "Received: ${checkCurrency()}${item.earnedBalance}",
                        10
                    ).run {
                        SpannableString(this)
                    }

                // max and progress both take the cashout amount, and secondaryProgress takes the
                // earned balance, each cut to Int by toInt. For example, a user with cashout 50
                // and balance 20 gives max 50, progress 50 and secondary 20.
                findViewById<ProgressBar>(R.id.pbEarnings).max =
                    item.userMinimumWithdrawlAmount.toInt()
                findViewById<ProgressBar>(R.id.pbEarnings).progress =
                    item.userMinimumWithdrawlAmount.toInt()
                findViewById<ProgressBar>(R.id.pbEarnings).secondaryProgress =
                    item.earnedBalance.toInt()
                // The tap pushes ProfileFragment for item.userID under the tag "userProfile" into
                // flContainer.
                setOnClickListener {
                    (mContext as BaseAppCompatActivity).supportFragmentManager.addSlidingFragmentBackStack(
                        ProfileFragment.newInstance(item.userID),
                        "userProfile",
                        R.id.flContainer
                    )
                }
            }
        }

        /**
         * Because && binds tighter than ||, the result is currency_inr only when deviceData exists
         * and its countryCode is -1 or 91. A null deviceData or any other code, for example 1,
         * falls to currency_dollar.
         */
        private fun checkCurrency(): String {
            val prefs =
                (mContext as BaseAppCompatActivity).userPreferences.deviceData

            return mContext.getString(
                if (prefs != null && prefs.countryCode == -1 || prefs != null && prefs.countryCode == 91)
                    R.string.currency_inr
                else
                    R.string.currency_dollar

            )
        }
    }

}
