/*
 * Hosts the login screen: on a fresh start it puts LoginFragment into fl_content, animates
 * fragment changes horizontally, and on back either pops a fragment or finishes with a close
 * animation.
 */
package com.zalnevex.app.ui

import android.os.Bundle
import com.lahuoshenche.app.R
import com.logex.fragmentation.BaseActivity
import com.logex.fragmentation.anim.DefaultHorizontalAnimator
import com.logex.fragmentation.anim.FragmentAnimator
import com.logex.utils.StatusBarUtil
import com.zalnevex.app.ui.person.LoginFragment

class LoginActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    private fun finishWithAnimation() {
        this.finish()
        // Setting the transition right after finish makes the closing use these animations instead
        // of the default.
        overridePendingTransition(R.anim.activity_close_pop_enter, R.anim.activity_close_pop_exit)
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setTransparentStatusBar(this)
        statusBarMode = StatusBarUtil.setStatusBarMode(this, true)
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_content, LoginFragment.newInstance())
        }
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    // Back press: pop the fragment stack, or close the activity on the last fragment
    override fun onBackPressedSupport() {
        // The root fragment counts as one entry, so a count of 2 pops back to the root and a count
        // of 1 finishes.
        if (supportFragmentManager.backStackEntryCount > 1) pop()
        else {
            finishWithAnimation()
        }
    }
}
