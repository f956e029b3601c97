// Stand-in for the com.logex image preview library (not served by any registry), written from the app's
// calls: one image to preview, with the on-screen bounds of the view it was opened from.
package com.logex.images.preview.impl

import android.graphics.Rect

class DefaultViewInfo(val url: String?, bounds: Rect?)
