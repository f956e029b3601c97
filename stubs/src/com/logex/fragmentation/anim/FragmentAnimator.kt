// Stand-in for the com.logex fragmentation library (not served by any registry), written from the app's calls:
// the four transitions (anim resource ids, 0 for none) used when a fragment is started and popped.
package com.logex.fragmentation.anim

open class FragmentAnimator(
        val enter: Int = 0,
        val exit: Int = 0,
        val popEnter: Int = 0,
        val popExit: Int = 0
)
