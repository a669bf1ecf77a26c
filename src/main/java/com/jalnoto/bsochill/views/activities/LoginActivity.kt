/*
 * Hosts the sign-in and sign-up screens as fragments inside flContainer. The two text buttons each
 * swap in a new fragment through helpers that put the transaction on the back stack, and the back
 * key pops those entries before it leaves the activity.
 */
package com.jalnoto.bsochill.views.activities

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.utils.replaceLeftSlidingFragmentBackStack
import com.jalnoto.bsochill.utils.replaceSlidingFragmentBackStack
import com.jalnoto.bsochill.views.fragments.SignInFragment
import com.jalnoto.bsochill.views.fragments.SignUpFragment
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseAppCompatActivity() {
    override fun isStatusBarTransparent(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun init() {
        tvLogin.setOnClickListener{
            replaceLeftSlidingFragmentBackStack(supportFragmentManager,SignInFragment(),getString(R.string.login),R.id.flContainer)
        }
        tvSignUp.setOnClickListener {
            replaceSlidingFragmentBackStack(supportFragmentManager,SignUpFragment(),getString(R.string.sign_up),R.id.flContainer)
        }
    }
    override fun onBackPressed() {
        val count = supportFragmentManager.backStackEntryCount

        // With at least one fragment on the back stack, back returns to the previous fragment.
        // With none, the default handling closes the activity.
        if (count >= 1)
            supportFragmentManager.popBackStack()
        else
            super.onBackPressed()
    }
}
