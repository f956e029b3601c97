// Stand-in for the com.logex adapter library (not served by any registry), written from the app's calls:
// the item click listener that the adapters take.
package com.logex.adapter.recyclerview

import android.view.View

interface OnItemClickListener {

    fun interface Listener {
        fun onItemClick(view: View?, position: Int)
    }
}
