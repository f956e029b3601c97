// Stand-in for the com.logex fragmentation library (not served by any registry), written from the app's calls:
// a fragment on the support library with its layout, init hooks, visibility callbacks, start/pop with
// launch modes and results, root and tab loading, and the album/camera pickers.
package com.logex.fragmentation

import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.logex.images.selector.bean.Image
import com.logex.images.selector.bean.Video
import java.io.File

abstract class BaseFragment : Fragment() {

    protected lateinit var mContext: Context

    /** The activity that hosts this fragment. */
    val mActivity: BaseActivity
        get() = activity as BaseActivity

    /** The photo file that startCamera asks the camera to write. */
    var cameraFile: File? = null

    private val handler = Handler(Looper.getMainLooper())
    private var supportVisible = false
    private var lazyInitDone = false
    private var savedState: Bundle? = null

    // Set on a fragment opened with startForResult; sent to resultTarget when it is popped.
    internal var resultTarget: BaseFragment? = null
    internal var resultRequestCode = -1
    private var resultCode = 0
    private var resultData: Bundle? = null

    abstract fun getLayoutId(): Int

    /** Called once the view exists. */
    open fun initView(savedInstanceState: Bundle?) {}

    /** Called the first time the fragment's view becomes visible. */
    open fun onLazyInitView(savedInstanceState: Bundle?) {}

    open fun onSupportVisible() {}

    open fun onSupportInvisible() {}

    /** Called once, after the view exists and the fragment has been shown. */
    open fun onEnterAnimationEnd(savedInstanceState: Bundle?) {}

    /** Returns true when the fragment handled the back press itself. */
    open fun onBackPressedSupport(): Boolean = false

    /** Receives what a fragment opened with startForResult set, when it is popped. */
    open fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {}

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mContext = context!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        savedState = savedInstanceState
        initView(savedInstanceState)
        handler.post { if (view != null) onEnterAnimationEnd(savedInstanceState) }
    }

    override fun onResume() {
        super.onResume()
        updateVisibility()
    }

    override fun onPause() {
        super.onPause()
        dispatchVisible(false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        updateVisibility()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        updateVisibility()
    }

    // A new view gets its own lazy init.
    override fun onDestroyView() {
        supportVisible = false
        lazyInitDone = false
        super.onDestroyView()
    }

    private fun updateVisibility() {
        val parent = parentFragment
        val parentVisible = if (parent is BaseFragment) parent.supportVisible else parent == null || !parent.isHidden
        dispatchVisible(isResumed && !isHidden && userVisibleHint && parentVisible)
    }

    private fun dispatchVisible(visible: Boolean) {
        if (visible == supportVisible) return
        supportVisible = visible
        if (visible) {
            if (!lazyInitDone) {
                lazyInitDone = true
                onLazyInitView(savedState)
            }
            onSupportVisible()
        } else {
            onSupportInvisible()
        }
        if (isAdded) {
            for (child in childFragmentManager.fragments) {
                if (child is BaseFragment && child.isAdded) child.updateVisibility()
            }
        }
    }

    fun getHandler(): Handler = handler

    fun setStatusBarColor(colorRes: Int) {
        if (Build.VERSION.SDK_INT >= 21) {
            activity?.window?.statusBarColor = ContextCompat.getColor(mContext, colorRes)
        }
    }

    // ---- navigation ----

    fun start(fragment: BaseFragment?) = start(fragment, STANDARD)

    /** launchMode: 0 standard, 1 single top, 2 single task. A null fragment starts nothing. */
    fun start(fragment: BaseFragment?, launchMode: Int) {
        val fm = fragmentManager ?: return
        if (fragment == null) return
        FragmentHelper.start(fm, id, this, fragment, launchMode, null)
    }

    fun startForResult(fragment: BaseFragment?, requestCode: Int) {
        val fm = fragmentManager ?: return
        if (fragment == null) return
        fragment.resultTarget = this
        fragment.resultRequestCode = requestCode
        FragmentHelper.start(fm, id, this, fragment, STANDARD, null)
    }

    /** The result the starter receives in onFragmentResult when this fragment is popped. */
    fun setFragmentResult(resultCode: Int, data: Bundle?) {
        this.resultCode = resultCode
        this.resultData = data
    }

    internal fun deliverResult() {
        val target = resultTarget ?: return
        resultTarget = null
        target.onFragmentResult(resultRequestCode, resultCode, resultData)
    }

    fun extraTransaction(): ExtraTransaction = ExtraTransaction(this)

    fun pop() {
        fragmentManager?.let { FragmentHelper.pop(it) }
    }

    /** Adds the fragments to the container, showing the one at showIndex and hiding the others. */
    fun loadMultipleRootFragment(containerId: Int, showIndex: Int, vararg fragments: BaseFragment?) {
        val ft = childFragmentManager.beginTransaction()
        fragments.forEachIndexed { i, f ->
            if (f != null) {
                ft.add(containerId, f, f.javaClass.name)
                if (i != showIndex) ft.hide(f)
            }
        }
        ft.commitNowAllowingStateLoss()
    }

    fun showHideFragment(show: BaseFragment?, hide: BaseFragment?) {
        val ft = childFragmentManager.beginTransaction()
        if (show != null) ft.show(show)
        if (hide != null && hide !== show) ft.hide(hide)
        ft.commitNowAllowingStateLoss()
    }

    /** The first child fragment of that class (tabs, pager pages). */
    fun <T : BaseFragment> findChildFragment(cls: Class<T>): T? =
        cls.cast(childFragmentManager.fragments.firstOrNull { cls.isInstance(it) })

    // ---- camera and album ----

    /** Opens the camera writing to cameraFile; the answer comes to onActivityResult as request 2. */
    fun startCamera() {
        val dir = mContext.externalCacheDir ?: mContext.cacheDir
        val file = File(dir, "camera_${System.currentTimeMillis()}.jpg")
        cameraFile = file
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file))
        startActivityForResult(intent, 2)
    }

    /** Picks images; they come to onActivityResult as request 3 with "select_result": ArrayList<Image>. */
    fun startAlbum(maxCount: Int, showCamera: Boolean) = startAlbum(maxCount, 1, showCamera, false)

    /** Picks images (request 3) or, when video is true, videos (request 4, ArrayList<Video>). */
    fun startAlbum(maxCount: Int, mode: Int, showCamera: Boolean, video: Boolean) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
                .setType(if (video) "video/*" else "image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1)
        startActivityForResult(intent, ALBUM_REQUEST + if (video) 4 else 3)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != ALBUM_REQUEST + 3 && requestCode != ALBUM_REQUEST + 4) return
        val uris = ArrayList<Uri>()
        data?.data?.let { uris.add(it) }
        val clip = data?.clipData
        if (clip != null) for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let { if (it !in uris) uris.add(it) }
        val result = Intent()
        if (requestCode == ALBUM_REQUEST + 4) {
            result.putParcelableArrayListExtra("select_result", ArrayList(uris.map { Video(pathOf(it), durationOf(it)) }))
        } else {
            result.putParcelableArrayListExtra("select_result", ArrayList(uris.map { Image(pathOf(it)) }))
        }
        onActivityResult(requestCode - ALBUM_REQUEST, resultCode, if (uris.isEmpty()) null else result)
    }

    private fun pathOf(uri: Uri): String? {
        if (uri.scheme == "file") return uri.path
        mContext.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            if (it.moveToFirst() && !it.isNull(0)) return it.getString(0)
        }
        return uri.toString()
    }

    private fun durationOf(uri: Uri): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(mContext, uri)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: RuntimeException) {
            0L
        } finally {
            retriever.release()
        }
    }

    companion object {
        const val STANDARD = 0
        const val SINGLETOP = 1
        const val SINGLETASK = 2
        private const val ALBUM_REQUEST = 0x700
    }
}

/** Opens a fragment with the given transition animations. */
class ExtraTransaction internal constructor(private val from: BaseFragment) {
    private var anims: IntArray? = null

    fun setCustomAnimations(enter: Int, exit: Int, popEnter: Int, popExit: Int): ExtraTransaction {
        anims = intArrayOf(enter, exit, popEnter, popExit)
        return this
    }

    fun start(fragment: BaseFragment) {
        val fm = from.fragmentManager ?: return
        FragmentHelper.start(fm, from.id, from, fragment, BaseFragment.STANDARD, anims)
    }
}

/** The transactions shared by BaseFragment and BaseActivity; each runs before the call returns. */
internal object FragmentHelper {

    fun loadRoot(fm: FragmentManager, containerId: Int, fragment: BaseFragment) {
        val tag = fragment.javaClass.name
        fm.beginTransaction().add(containerId, fragment, tag).addToBackStack(tag).commitAllowingStateLoss()
        fm.executePendingTransactions()
    }

    fun start(fm: FragmentManager, containerId: Int, from: BaseFragment?, fragment: BaseFragment, launchMode: Int, anims: IntArray?) {
        val tag = fragment.javaClass.name
        val stack = stackFragments(fm)
        if (launchMode == BaseFragment.SINGLETOP && stack.lastOrNull()?.javaClass == fragment.javaClass) return
        if (launchMode == BaseFragment.SINGLETASK) {
            val existing = stack.lastOrNull { it.javaClass == fragment.javaClass }
            if (existing != null) {
                while (stackFragments(fm).lastOrNull() !== existing && fm.backStackEntryCount > 1) pop(fm)
                return
            }
        }
        val ft = fm.beginTransaction()
        if (anims != null) ft.setCustomAnimations(anims[0], anims[1], anims[2], anims[3])
        ft.add(containerId, fragment, tag)
        val top = stack.lastOrNull() ?: from
        if (top != null && top.isAdded) ft.hide(top)
        ft.addToBackStack(tag).commitAllowingStateLoss()
        fm.executePendingTransactions()
    }

    /** Pops the top fragment and hands its result to the fragment that started it for one. */
    fun pop(fm: FragmentManager) {
        if (fm.backStackEntryCount == 0) return
        val top = stackFragments(fm).lastOrNull()
        fm.popBackStackImmediate()
        top?.deliverResult()
    }

    fun popAllAboveRoot(fm: FragmentManager) {
        while (fm.backStackEntryCount > 1) pop(fm)
    }

    /** The fragments of this manager's stack, in adding order (the top one last). */
    fun stackFragments(fm: FragmentManager): List<BaseFragment> =
        fm.fragments.filterIsInstance<BaseFragment>().filter { it.isAdded && !it.isRemoving }

    fun topFragment(fm: FragmentManager): BaseFragment? =
        fm.fragments.filterIsInstance<BaseFragment>().lastOrNull { it.isAdded && !it.isHidden && it.userVisibleHint }
}
