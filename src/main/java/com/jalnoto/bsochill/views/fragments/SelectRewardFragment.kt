/*
 * Shows one reward's details and lets the user confirm redeeming it. A caller builds the fragment
 * through newInstance, which stores the reward and the user's crystal and gold balances as strings
 * in its arguments. init reads them back under the same keys before setView fills the image, text
 * and cost rows. The confirm button leads to checkoutReward, which needs the terms box ticked and
 * both balances to cover the reward's costs; otherwise it passes a message to handleStringError or
 * opens a CommonMessageDialog.
 */
package com.jalnoto.bsochill.views.fragments

import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.Reward
import com.jalnoto.bsochill.utils.GlideApp
import com.jalnoto.bsochill.utils.squareDarkRequestOptions
import com.jalnoto.bsochill.views.dialogFragments.CommonMessageDialog

class SelectRewardFragment : BaseFragment() {

    /**
     * Filled from the saved earnings in init, and null when no earnings are stored or the points
     * value is null.
     */
    private var myPoints: Int? = 0
    private var reward: Reward? = null
    /**
     * Both balances arrive as strings, so they are parsed only at checkout and shown unchanged on
     * screen.
     */
    private var crystals: String? = null
    private var gold: String? = null

    companion object {
        /**
         * These bundle keys must match the ones init reads, or the matching field stays null.
         */
        fun newInstance(reward: Reward, crystals: String, gold: String): SelectRewardFragment {
            val selectReward = SelectRewardFragment()
            val bundle = Bundle()
            bundle.putParcelable("reward", reward)
            bundle.putString("crystals", crystals)
            bundle.putString("gold", gold)
            selectReward.arguments = bundle
            return selectReward
        }
    }

    override fun bindViews(view: View) {

        requireView().findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            checkoutReward()
        }
    }

    /**
     * Nothing happens when the box is ticked but reward is null. Only the enough-balance branch
     * passes the confirm text to handleStringError, and the short case opens a dialog instead.
     */
    private fun checkoutReward() {
        val isChecked = requireView().findViewById<CheckBox>(R.id.checkTerms).isChecked
        if (isChecked) {
            reward?.let {
                // Crystals and gold are compared, and equal counts as enough. For example, "50"
                // against a pointsCost of 50 passes. This throws if the crystals argument is
                // missing or not an integer.
                if (crystals!!.toInt() >= it.pointsCost && (gold?.toIntOrNull() ?: 0) >= it.goldCost) {
                    handleStringError("Redeem Award")
                } else {
                    val dialogFragment = CommonMessageDialog.newInstance(
                        "Oh-No",
                        "You don't have enough crystals or gold"
                    )
                    dialogFragment.show(requireFragmentManager(), "Common Dialog")
                }
            }
        } else handleStringError("Please accept terms and conditions")

    }

    override fun init() {
        setToolbar()

        val userEarning = userPreferences.myEarnings
        myPoints = userEarning?.points?.toInt()

        // Arguments are read before setView, which draws nothing while reward is still null.
        reward = arguments?.getParcelable<Reward>("reward")
        crystals = arguments?.getString("crystals")
        gold = arguments?.getString("gold")


        setView()
    }

    private fun setView() {

        val textLanCheckBox = requireView().findViewById<CheckBox>(R.id.checkTerms)
        textLanCheckBox.typeface = ResourcesCompat.getFont(requireContext(), R.font.montserrat_semibold)

        reward?.let {
            //Load Image
            GlideApp.with(requireContext()).load(reward!!.itemPhoto)
                .apply(squareDarkRequestOptions).into(requireView().findViewById<ImageView>(R.id.ivReward))

            requireView().findViewById<TextView>(R.id.tvReward).text = reward!!.itemDescription

            requireView().findViewById<TextView>(R.id.tvSpecs).text = reward!!.itemSpecs

            requireView().findViewById<TextView>(R.id.tvAmount).text = "$ " + reward!!.value

            //Crystals
            requireView().findViewById<TextView>(R.id.tvWorth).text = "Worth " + reward!!.pointsCost + " Crystals"

            // Each cost line and its matching balance line are hidden when that cost is zero or
            // below. For example, a pointsCost of 0 and a goldCost of 30 hide tvWorth and
            // tvMyCrystals and show tvMyPoints and tvMyGold.
            requireView().findViewById<TextView>(R.id.tvWorth).visibility = if (reward!!.pointsCost > 0) View.VISIBLE else View.GONE

            //Gold
            requireView().findViewById<TextView>(R.id.tvMyPoints).text = "Worth " + reward!!.goldCost + " Gold"

            requireView().findViewById<TextView>(R.id.tvMyPoints).visibility = if (reward!!.goldCost > 0) View.VISIBLE else View.GONE

            requireView().findViewById<TextView>(R.id.tvMyCrystals).text = "My Crystals: $crystals"
            requireView().findViewById<TextView>(R.id.tvMyCrystals).visibility = if (reward!!.pointsCost > 0) View.VISIBLE else View.GONE

            requireView().findViewById<TextView>(R.id.tvMyGold).text = "My Gold: $gold"
            requireView().findViewById<TextView>(R.id.tvMyGold).visibility = if (reward!!.goldCost > 0) View.VISIBLE else View.GONE

        }
    }

    private fun setToolbar() {
        val toolbar = requireView().findViewById<Toolbar>(R.id.incToolbar)
        // The toolbar's back arrow pops the top back-stack entry at once rather than finishing the
        // activity.
        toolbar.setNavigationOnClickListener { fragmentManager?.popBackStackImmediate() }
        requireView().findViewById<TextView>(R.id.tvTbTitle).text = getString(R.string.confirm_reward)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_choose_rewards
    }
}
