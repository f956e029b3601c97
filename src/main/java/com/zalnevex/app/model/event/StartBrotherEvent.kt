package com.zalnevex.app.model.event

import com.logex.fragmentation.BaseFragment

/**
 * Asks MainFragment to start a fragment over the tabs; -1 means a plain start.
 */
class StartBrotherEvent(val targetFragment: BaseFragment?, val launchMode: Int = -1, val requestCode: Int = -1)
