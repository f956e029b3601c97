// Stand-in for the com.logex adapter library (not served by any registry), written from the app's calls:
// the list.* adapters are the same RecyclerView adapter as adapter.recyclerview.CommonAdapter.
package com.logex.adapter.list

typealias CommonAdapter<T> = com.logex.adapter.recyclerview.CommonAdapter<T>

typealias BaseAdapter<T> = com.logex.adapter.recyclerview.CommonAdapter<T>
