package com.zalnevex.app.ui.web

import android.os.Bundle

/**
 * The web page that callers open: WebFragment with its factory. Arguments are WebFragment's EXTRA_*.
 */
class WebViewFragment : WebFragment() {

    companion object {
        fun newInstance(args: Bundle): WebViewFragment {
            val fragment = WebViewFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
