/*
 * View-based text and click helpers; they throw when the view is null.
 */
package com.zalnevex.app.mine

import android.view.View
import android.widget.TextView

fun text(v: View?, id: Int) = v!!.findViewById<TextView>(id).text.toString()

fun click(v: View?, id: Int) = v!!.findViewById<View>(id).performClick()

