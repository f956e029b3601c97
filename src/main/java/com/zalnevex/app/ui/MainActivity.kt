/*
 * Hosts the main screen and picks its root fragment from the launch intent: a non-empty "link"
 * extra opens that link in WebViewFragment, otherwise MainFragment is shown.
 */
package com.zalnevex.app.ui

import android.content.Intent
import android.os.Bundle
import com.lahuoshenche.app.R
import com.logex.fragmentation.BaseActivity
import com.logex.fragmentation.BaseFragment
import com.logex.fragmentation.anim.DefaultHorizontalAnimator
import com.logex.fragmentation.anim.FragmentAnimator
import com.logex.utils.StatusBarUtil
import com.zalnevex.app.ui.main.MainFragment
import com.zalnevex.app.ui.web.WebViewFragment

class MainActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    companion object {

    }

    /**
     * Returns null when the extra is missing or empty; a present link is handed to
     * WebViewFragment.newInstance in a bundle under the key "url".
     */
    private fun getFragmentFromIntent(intent: Intent): BaseFragment? {
        var fragment: BaseFragment? = null
        val link = intent.getStringExtra("link")
        if (link != null && link.length > 0) {
            val bundle = Bundle()
            bundle.putString("url", link)
            fragment = WebViewFragment.newInstance(bundle)
        }
        return fragment
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setTransparentStatusBar(this)
        statusBarMode = StatusBarUtil.setStatusBarMode(this, true)
        // The root is loaded only on a fresh start, so after recreation the fragments brought back
        // by the system stay and no second root is added.
        if (savedInstanceState == null) {
            val fragment = getFragmentFromIntent(intent)
            if (fragment == null) {
                loadRootFragment(R.id.fl_content, MainFragment.newInstance())
            } else {
                loadRootFragment(R.id.fl_content, fragment)
            }
        }
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }
}
