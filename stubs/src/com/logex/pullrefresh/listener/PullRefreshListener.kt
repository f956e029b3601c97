// Stand-in for the com.logex pull-to-refresh library (not served by any registry), written from the app's calls:
// the callback a PullRefreshLayout calls when a refresh starts.
package com.logex.pullrefresh.listener

open class PullRefreshListener {

    open fun onRefresh() {}
}
