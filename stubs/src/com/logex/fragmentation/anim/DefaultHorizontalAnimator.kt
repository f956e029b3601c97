// Stand-in for the com.logex fragmentation library (not served by any registry), written from the app's calls:
// the default animator; this stand-in uses no custom transitions (fragments appear and leave at once).
package com.logex.fragmentation.anim

class DefaultHorizontalAnimator : FragmentAnimator()
