package com.zalnevex.app.widget

import android.content.Context
import android.support.design.widget.AppBarLayout
import android.util.AttributeSet

/**
 * The app bar of the news list; it collapses and expands with the list it sits over.
 */
class FlingAppBarLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        AppBarLayout(context, attrs)
