/*
 * Each of the five buttons pushes its own editor with start(), and the title bar's back arrow pops
 * this chooser. The three truck choices all open CarEditFragment and differ only in the
 * business_type integer its arguments carry.
 */
package com.zalnevex.app.ui.cars

import android.os.Bundle
import android.view.View
import com.lahuoshenche.app.R
import com.logex.fragmentation.BaseFragment
import com.zalnevex.app.ui.video.VideoPubFragment
import kotlinx.android.synthetic.main.fragment_select_pub.*

/**
 * The publish chooser (我要发布): a used truck, a trailer or a batch of new trucks (CarEditFragment),
 * a buy request (PostPubFragment) or a video (VideoPubFragment).
 */
class SelectPubFragment : BaseFragment(), View.OnClickListener {

    override fun getLayoutId() = R.layout.fragment_select_pub

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(View.OnClickListener { pop() })
        tv_pub_used.setOnClickListener(this)
        tv_pub_trailer.setOnClickListener(this)
        tv_pub_batch.setOnClickListener(this)
        tv_pub_post.setOnClickListener(this)
        tv_pub_video.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // business_type 1 is a used truck, 2 a trailer and 3 a batch of new trucks, matching
            // the three button ids.
            R.id.tv_pub_used -> start(CarEditFragment.newInstance(Bundle().apply { putInt("business_type", 1) }))
            R.id.tv_pub_trailer -> start(CarEditFragment.newInstance(Bundle().apply { putInt("business_type", 2) }))
            R.id.tv_pub_batch -> start(CarEditFragment.newInstance(Bundle().apply { putInt("business_type", 3) }))
            // An empty bundle asks PostPubFragment for a new buy request.
            R.id.tv_pub_post -> start(PostPubFragment.newInstance(Bundle()))
            R.id.tv_pub_video -> start(VideoPubFragment())
        }
    }
}
