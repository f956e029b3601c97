// Stand-in for the com.logex fragmentation library (not served by any registry), written from the app's calls:
// the activity's fragment transitions; this stand-in plays none unless a start gives its own.
package com.logex.fragmentation.anim

open class FragmentAnimator
