package com.zalnevex.app.model.event

import com.logex.fragmentation.BaseFragment

/**
 * Asks MainFragment to start a fragment over the tabs; -1 means a plain start. The fragment must
 * not be null (some callers hold it as BaseFragment?).
 */
class StartBrotherEvent(target: BaseFragment?, val launchMode: Int = -1, val requestCode: Int = -1) {
    val targetFragment: BaseFragment = target!!
}
