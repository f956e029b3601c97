// Stand-in for the com.logex fragmentation library (not served by any registry), written from the app's calls:
// the activity that hosts the BaseFragment stack: layout, init hook, back handling, root fragment,
// fragment animator and a loading dialog.
package com.logex.fragmentation

import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.logex.fragmentation.anim.DefaultHorizontalAnimator
import com.logex.fragmentation.anim.FragmentAnimator

abstract class BaseActivity : AppCompatActivity() {

    /** What StatusBarUtil.setStatusBarMode answered for this activity. */
    var statusBarMode: Boolean = false

    private var loadingDialog: Dialog? = null

    abstract fun getLayoutId(): Int

    /** Called after setContentView. */
    open fun initView(savedInstanceState: Bundle?) {}

    open fun onCreateFragmentAnimator(): FragmentAnimator = DefaultHorizontalAnimator()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView(savedInstanceState)
    }

    override fun onBackPressed() {
        val top = FragmentHelper.topFragment(supportFragmentManager)
        if (top != null && dispatchBack(top)) return
        onBackPressedSupport()
    }

    // The innermost visible fragment is asked first, then its parents.
    private fun dispatchBack(fragment: BaseFragment): Boolean {
        val child = FragmentHelper.topFragment(fragment.childFragmentManager)
        if (child != null && dispatchBack(child)) return true
        return fragment.onBackPressedSupport()
    }

    /** Back press that no fragment handled: pops the top fragment, or closes the activity on the last. */
    open fun onBackPressedSupport() {
        if (supportFragmentManager.backStackEntryCount > 1) pop() else finish()
    }

    fun pop() = FragmentHelper.pop(supportFragmentManager)

    fun loadRootFragment(containerId: Int, fragment: BaseFragment) =
        FragmentHelper.loadRoot(supportFragmentManager, containerId, fragment)

    /** Pops every fragment above the root one. */
    fun clearStack() = FragmentHelper.popAllAboveRoot(supportFragmentManager)

    /** Closes the current page: pops it, or closes the activity when it is the last. */
    fun finishPage() = onBackPressedSupport()

    fun getRootLayout(): ViewGroup = findViewById<View>(android.R.id.content) as ViewGroup

    fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = Dialog(this).apply {
                setContentView(ProgressBar(context))
                setCancelable(false)
            }
        }
        if (!isFinishing) loadingDialog?.show()
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
    }

    override fun onDestroy() {
        loadingDialog?.dismiss()
        loadingDialog = null
        super.onDestroy()
    }
}
