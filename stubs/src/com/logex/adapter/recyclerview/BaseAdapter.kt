// Stand-in for the com.logex adapter library (not served by any registry), written from the app's calls:
// BaseAdapter is the app's other name for CommonAdapter.
package com.logex.adapter.recyclerview

typealias BaseAdapter<T> = CommonAdapter<T>
