/*
 * Supplies AutoFlowLayout with item views. setAdapter reads getCount, asks getView for each
 * position and attaches its own click listener, so getView needs no listener. getItem and getCount
 * read the list given to the constructor.
 */
package com.zalnevex.app.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View

/**
 * Items for an AutoFlowLayout: one view per item, built from [layoutId].
 */
abstract class BaseListAdapter<T>(protected val context: Context, private val data: List<T>,
                                  protected val layoutId: Int) {

    protected val inflater: LayoutInflater = LayoutInflater.from(context)

    fun getCount(): Int = data.size

    fun getItem(position: Int): T = data[position]

    abstract fun getView(position: Int): View

    abstract fun getItemText(position: Int): String
}
