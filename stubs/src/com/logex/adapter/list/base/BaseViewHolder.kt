// Stand-in for the com.logex adapter library (not served by any registry), written from the app's calls:
// the same view holder as adapter.recyclerview.base.BaseViewHolder.
package com.logex.adapter.list.base

typealias BaseViewHolder = com.logex.adapter.recyclerview.base.BaseViewHolder
