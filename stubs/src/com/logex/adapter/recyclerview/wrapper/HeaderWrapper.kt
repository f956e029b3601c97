// Stand-in for the com.logex adapter library (not served by any registry), written from the app's calls:
// HeaderWrapper is the app's other name for HeaderFooterAdapter.
package com.logex.adapter.recyclerview.wrapper

typealias HeaderWrapper = HeaderFooterAdapter
