package com.zalnevex.app.ui.index

import android.os.Bundle
import android.view.View
import com.zalnevex.app.UserManager
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.model.event.StartBrotherEvent
import com.zalnevex.app.ui.cars.PostPubFragment

/**
 * The buy-request publish button: after the login gate it opens PostPubFragment for a new post.
 */
object PublishClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        if (!UserManager.requireLogin(v.context)) {
            RxBus.getInstance().post(StartBrotherEvent(PostPubFragment.newInstance(Bundle())))
        }
    }
}
