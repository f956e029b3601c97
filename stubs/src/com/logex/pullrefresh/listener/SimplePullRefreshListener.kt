// Stand-in for the com.logex pull-to-refresh library (not served by any registry), written from the app's calls:
// SimplePullRefreshListener is the app's other name for PullRefreshListener.
package com.logex.pullrefresh.listener

typealias SimplePullRefreshListener = PullRefreshListener
