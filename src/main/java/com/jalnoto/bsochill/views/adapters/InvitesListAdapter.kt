/*
 * Lists invited users with name, round avatar and the amount each invite earned. Each UserInvited
 * goes through onBindViewHolder to UserHolder.bind, which converts invitePoints with
 * calculateEarningAmount using the divide and multiply values of the stored earnings. The amount
 * is prefixed with the currency chosen by checkCurrency. Both the earnings lookup and
 * checkCurrency cast the Context to BaseAppCompatActivity.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.PojoEarning
import com.jalnoto.bsochill.models.retrofitModels.response.UserInvited
import com.jalnoto.bsochill.utils.calculateEarningAmount
import com.jalnoto.bsochill.utils.getCircularDarkRequestOptions
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity

class InvitesListAdapter(private val mContext: Context, private val data: List<UserInvited>) :
    RecyclerView.Adapter<InvitesListAdapter.UserHolder>() {

    /**
     * Read once at construction; if it is null, every row shows raw points instead of a converted
     * amount.
     */
    private val earning: PojoEarning? =
        (mContext as BaseAppCompatActivity).userPreferences.myEarnings
    private var layoutInflater: LayoutInflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserHolder {
        val view = layoutInflater.inflate(R.layout.row_invited_user, parent, false)
        return UserHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: UserHolder, position: Int) {
        holder.bind(data[position])
    }


    inner class UserHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: UserInvited) {

            itemView.run {
                findViewById<TextView>(R.id.tvUserName).text = item.username
                GlideApp.with(context)
                    .load(item.profilePhoto)
                    .apply(getCircularDarkRequestOptions())
                    .into(findViewById<ImageView>(R.id.ivUser))

                // earning is a private val, so this null check smart-casts it for the divideAmount
                // and multiplyAmount reads.
                if (earning != null) {
                    findViewById<TextView>(R.id.tvAmount).text =
                        "You've earned ${checkCurrency()}${calculateEarningAmount(
                            item.invitePoints,
                            earning.divideAmount,
                            earning.multiplyAmount
                        )}"

                } else {
                    // Without earnings data the row shows invitePoints with no currency symbol,
                    // for example "You've earned 40".
                    findViewById<TextView>(R.id.tvAmount).text =
                        "You've earned ${item.invitePoints}"
                }
            }
        }

        /**
         * Follows the same rule as the invited-users adapter: currency_inr when deviceData is
         * present and countryCode is -1 or 91, and currency_dollar otherwise, including when
         * deviceData is null.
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
