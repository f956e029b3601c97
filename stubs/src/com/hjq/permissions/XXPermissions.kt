// Stand-in for XXPermissions (com.hjq.permissions, not served by any registry), written from the app's calls:
// checks runtime permissions, asks for the missing ones through a headless fragment of the activity and
// answers OnPermission.
package com.hjq.permissions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat

/**
 * Built by with, then permission calls gather names in an ordered set without duplicates. request
 * does nothing for a null activity, answers hasPermission at once when none is missing, and gives
 * noPermission (not quick) outside a FragmentActivity. Otherwise PermissionFragment asks only for
 * the missing ones, re-checks every asked name, removes itself first, and may then call both
 * hasPermission and noPermission.
 */
class XXPermissions private constructor(private val activity: Activity?) {

    private val permissions = LinkedHashSet<String>()

    fun permission(permission: String): XXPermissions {
        permissions.add(permission)
        return this
    }

    fun permission(permissions: Array<String>): XXPermissions {
        this.permissions.addAll(permissions)
        return this
    }

    /** Answers at once when all are granted; otherwise asks for the missing ones first. */
    fun request(callback: OnPermission) {
        val activity = activity ?: return
        val asked = ArrayList(permissions)
        val missing = asked.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            callback.hasPermission(asked, true)
            return
        }
        if (activity !is FragmentActivity) {
            callback.noPermission(missing, false)
            return
        }
        val fragment = PermissionFragment()
        fragment.asked = asked
        fragment.missing = missing
        fragment.callback = callback
        activity.supportFragmentManager.beginTransaction().add(fragment, PermissionFragment.TAG)
            .commitAllowingStateLoss()
    }

    /** Asks the system for the missing permissions and answers with the result. */
    class PermissionFragment : Fragment() {
        var asked: List<String> = emptyList()
        var missing: List<String> = emptyList()
        var callback: OnPermission? = null

        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            super.onCreate(savedInstanceState)
            if (callback == null) remove() else requestPermissions(missing.toTypedArray(), REQUEST_CODE)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            if (requestCode != REQUEST_CODE) return
            val activity = activity ?: return
            val granted = asked.filter {
                ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
            }
            val denied = asked.filter { it !in granted }
            val answer = callback
            remove()
            if (answer == null) return
            if (granted.isNotEmpty()) answer.hasPermission(granted, denied.isEmpty())
            if (denied.isNotEmpty()) {
                val quick = denied.any { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
                answer.noPermission(denied, quick)
            }
        }

        private fun remove() {
            callback = null
            fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
        }

        companion object {
            const val TAG = "XXPermissions"
            const val REQUEST_CODE = 0x5850
        }
    }

    companion object {

        @JvmStatic
        fun with(activity: Activity?) = XXPermissions(activity)

        /** Opens the system settings page of this app, where its permissions are set. */
        @JvmStatic
        fun gotoPermissionSettings(context: Context?) {
            if (context == null) return
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
