/*
 * Shows the splash, an optional first-run dialog, then a skip countdown before opening
 * MainActivity with a fade. All timing runs through one Handler: message 1 reveals the label,
 * message 2 ticks each second, and goToMain posts the launch on that same handler. Clearing its
 * queue on a skip tap or in onDestroy therefore cancels anything still pending.
 */
package com.zalnevex.app.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.lahuoshenche.app.R
import com.logex.utils.AutoSize
import com.logex.utils.StatusBarUtil
import com.zalnevex.app.DateUtils
import com.zalnevex.app.UserPrefs
import com.zalnevex.app.widget.AdDialog

class SplashActivity : Activity() {

    companion object {

    }

    /**
     * Counts seconds on the label; the first tick turns 5 into 4 and the launch is queued once it
     * reaches 1, so the label shows 5, 4, 3, 2, 1.
     */
    private var countDown: Int = 5

    @SuppressLint("HandlerLeak")
    private val handler = SplashHandler()

    // Message 1 shows the skip button, message 2 ticks the countdown once per second
    private inner class SplashHandler : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            val msgId = msg?.what?: 0
            when(msgId) {
                1 -> {
                    val countDownView: TextView = findViewById(R.id.tv_count_down)
                    DateUtils.setVisible(countDownView, true)
                    countDownView.text = "跳过 5"
                    sendEmptyMessageDelayed(2, 1000)
                }
                2 -> {
                    countDown--
                    val countDownView: TextView = findViewById(R.id.tv_count_down)
                    countDownView.text = String.format("跳过 %1\$s", countDown)
                    // From startCountDown, the label appears at 600 ms and ticks land at 1600,
                    // 2600, 3600 and 4600 ms; the last one queues the launch for about 5000 ms.
                    if(countDown == 1) goToMain()
                    else sendEmptyMessageDelayed(2, 1000)
                }
            }
        }
    }

    private fun startCountDown() {
        val countDownView: TextView = findViewById(R.id.tv_count_down)
        countDownView.setOnClickListener {
            // Dropping pending ticks and a queued launch stops the countdown or an earlier tap from
            // also starting MainActivity.
            handler.removeCallbacksAndMessages(null)
            goToMain()
        }
        handler.sendEmptyMessageDelayed(1, 600)
    }

    private fun goToMain() {
        // After the 400 ms wait this activity also finishes, so back from MainActivity does not
        // return to the splash.
        handler.postDelayed(object : Runnable {
            override fun run() {
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                this@SplashActivity.overridePendingTransition(R.anim.activity_open_fade_enter, R.anim.activity_open_fade_exit)
                finish()
            }
        }, 400)
    }


    /**
     * Back is ignored, so neither the countdown nor the first-run dialog can be left with it.
     */
    override fun onBackPressed() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        StatusBarUtil.setTransparentStatusBar(this)
        val statusBarHeight = StatusBarUtil.getStatusBarHeight(this)
        val countDownView: TextView = findViewById(R.id.tv_count_down)
        (countDownView.layoutParams as FrameLayout.LayoutParams).topMargin = statusBarHeight
        // On first run the countdown starts only from the dialog's positive button, which also
        // clears the flag; the negative button finishes the splash without opening MainActivity.
        if (UserPrefs.sharedInstance.isFirstRun) {
            AutoSize.adapt(this, 750, 1334)
            AdDialog(this)
                .prepare()
                .layout()
                .setNegativeButton (object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        this@SplashActivity.finish()
                    }
                })
                .setPositiveButton(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        UserPrefs.sharedInstance.isFirstRun = false
                        startCountDown()
                    }
                })
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show()
        } else {
            startCountDown()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }
}
