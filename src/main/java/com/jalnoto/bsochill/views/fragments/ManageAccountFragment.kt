/*
 * Shows the account management screen, with a toolbar, a change-password entry and two
 * account-switch options that depend on the stored membership type. Tapping change password slides
 * a ChangePasswordFragment into the flContainer view and adds it to the back stack. The toolbar's
 * navigation pops that back stack. init and bindViews override hooks from BaseFragment. init sets
 * up the toolbar before the switch views, but neither step depends on the other.
 */
package com.jalnoto.bsochill.views.fragments

import android.view.View
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import kotlinx.android.synthetic.main.fragment_manage_account.*

class ManageAccountFragment : BaseFragment() {

    override fun bindViews(view: View) {
       // Each tap builds a new ChangePasswordFragment and hands it to addSlidingFragmentBackStack,
       // along with the change-password string and flContainer as the target container.
       tvChangePassword.setOnClickListener {
           val changePasswordFrag = ChangePasswordFragment()
           requireFragmentManager().addSlidingFragmentBackStack(
               changePasswordFrag,
               getString(R.string.change_password),
               R.id.flContainer
           )
       }
    }

    override fun init() {
        setToolbar()
        setViews()
    }

    override fun getLayoutId(): Int = R.layout.fragment_manage_account

    private fun setViews() {
        // getDeviceData may return null, in which case the safe call yields null and no branch
        // matches. The same happens for an unlisted ID such as 4: both views then keep their
        // layout visibility and text. For IDs 1, 2, 3, 5 and 6, both views are made visible with
        // their switch labels.
        when (getDeviceData()?.membershipTypeID) {
            1 -> {
                tvSwitchToBuisness.visibility = View.VISIBLE
                tvSwitchToCreator.visibility = View.VISIBLE
                tvSwitchToBuisness.text = getString(R.string.switch_to_buisness)
                tvSwitchToCreator.text = getString(R.string.switch_to_creator)
            }
            2 -> {
                tvSwitchToBuisness.visibility = View.VISIBLE
                tvSwitchToCreator.visibility = View.VISIBLE
                tvSwitchToBuisness.text = getString(R.string.switch_to_buisness)
                tvSwitchToCreator.text = getString(R.string.switch_to_creator)
            }
            3 -> {
                tvSwitchToBuisness.visibility = View.VISIBLE
                tvSwitchToCreator.visibility = View.VISIBLE
                tvSwitchToBuisness.text = getString(R.string.switch_to_buisness)
                tvSwitchToCreator.text = getString(R.string.switch_to_creator)
            }
            5 -> {
                tvSwitchToBuisness.visibility = View.VISIBLE
                tvSwitchToCreator.visibility = View.VISIBLE
                tvSwitchToBuisness.text = getString(R.string.switch_to_buisness)
                tvSwitchToCreator.text = getString(R.string.switch_to_creator)
            }
            6 -> {
                tvSwitchToBuisness.visibility = View.VISIBLE
                tvSwitchToCreator.visibility = View.VISIBLE
                tvSwitchToBuisness.text = getString(R.string.switch_to_buisness)
                tvSwitchToCreator.text = getString(R.string.switch_to_creator)
            }
            5 -> {
                tvSwitchToBuisness.visibility = View.VISIBLE
                tvSwitchToCreator.visibility = View.VISIBLE
                tvSwitchToBuisness.text = getString(R.string.switch_to_buisness)
                tvSwitchToCreator.text = getString(R.string.switch_to_creator)
            }
        }
    }

    private fun setToolbar() {
        tvTbTitle.text = getString(R.string.manage_my_account)
        toolbar.setNavigationOnClickListener {
            // popBackStackImmediate pops synchronously. If fragmentManager is null because the
            // fragment is detached, the click does nothing.
            fragmentManager?.popBackStackImmediate()
        }
    }

}
