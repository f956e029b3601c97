/*
 * Shared helpers for date and number text, view visibility and list merging, built on formatters
 * that are created on first use and reused by every later call. Each Java-facing wrapper carries
 * @JvmName because an extension and its plain counterpart compile to the same JVM signature, for
 * example formatDate(Date), which would otherwise clash.
 */
package com.zalnevex.app

import android.view.View
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
private var dateFormat: SimpleDateFormat? = null
private var dateTimeFormat: SimpleDateFormat? = null
private var shortFormat: SimpleDateFormat? = null
private var decimalFormat: DecimalFormat? = null

/**
 * 解析日期时间字符串，返回时间戳（毫秒）
 */
fun parseDateTime(dateTimeStr: String?): Long {
    try {
        return getDateTimeFormat()?.parse(dateTimeStr)?.time ?: 0
    } catch (e: Exception) {
        e.printStackTrace()
        return 0
    }
}

/**
 * 格式化短时间（MM-dd HH:mm）
 */
fun formatShortTime(timestamp: Long): String? {
    return getShortFormat()?.format(Date(timestamp))
}

/**
 * 格式化数字（去小数点等）
 */
fun formatDecimal(value: Double?): String? {
    return if (value == null) "0" else getDecimalFormat()?.format(value)
}

/**
 * Date 扩展函数：格式化为日期字符串
 */
fun Date.formatDate(): String? {
    return getDateFormat()?.format(this)
}

@JvmName("formatDateOf") fun formatDate(date: Date): String? = date.formatDate()

/**
 * Parses "yyyy-MM-dd HH:mm:ss"; null or unparseable input gives the epoch.
 */
fun parseDate(dateStr: String?): Date = Date(parseDateTime(dateStr))

// ---- 内部格式化器管理 ----

private fun getDateFormat(): SimpleDateFormat? {
    if (dateFormat == null) {
        dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    }
    return dateFormat
}

private fun getDateTimeFormat(): SimpleDateFormat? {
    if (dateTimeFormat == null) {
        dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    }
    return dateTimeFormat
}

private fun getShortFormat(): SimpleDateFormat? {
    if (shortFormat == null) {
        shortFormat = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
    }
    return shortFormat
}

private fun getDecimalFormat(): DecimalFormat? {
    if (decimalFormat == null) {
        decimalFormat = DecimalFormat("###################.###########")
    }
    return decimalFormat
}

/** ---- View 扩展函数 ---- */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

@JvmName("setViewVisible") fun setVisible(view: View, visible: Boolean) = view.setVisible(visible)

/** ---- List 扩展函数 ---- */
fun <E> ArrayList<E>.addAllIfNotEmpty(list: List<E>?) {
    if (list != null && list.isNotEmpty()) {
        addAll(list)
    }
}

@JvmName("addAllTo") fun <E> addAllIfNotEmpty(target: ArrayList<E>, list: List<E>?) = target.addAllIfNotEmpty(list)
}
