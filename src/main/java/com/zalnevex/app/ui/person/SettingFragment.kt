/*
 * A settings page with a back button and a logout button. Logout only posts the "user_logout"
 * string on RxBus; this page neither pops nor clears any user state itself.
 */
package com.zalnevex.app.ui.person

import android.os.Bundle
import android.view.View
import com.lahuoshenche.app.R
import com.logex.fragmentation.BaseFragment
import com.zalnevex.app.base.RxBus
import kotlinx.android.synthetic.main.fragment_setting.*

/**
 * Settings: logout posts "user_logout", which MainFragment handles.
 */
class SettingFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_setting

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(View.OnClickListener { pop() })
        btn_logout.setOnClickListener { RxBus.getInstance().post("user_logout") }
    }
}
