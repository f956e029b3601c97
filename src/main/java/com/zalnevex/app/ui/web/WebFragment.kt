/*
 * Hosts a WebView in a fragment: it loads a link passed in arguments, shows load progress and the
 * page title in the title bar, and routes page file uploads to an action sheet offering the camera
 * or the album. initView reads the arguments and wires the title bar; onEnterAnimationEnd then
 * builds, configures and loads the WebView, the visibility callbacks pause and resume it, and
 * onDestroyView tears it down. Between a chooser launch and its answer, fileCallback and
 * filePathCallback hold the page's pending upload callback. onActivityResult, a cancel or a
 * permission denial each answer that callback and clear it. The share button loads a remote image
 * with Glide, scales it and opens a ShareDialog.
 */
package com.zalnevex.app.ui.web

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.lahuoshenche.app.R
import com.logex.fragmentation.BaseFragment
import com.logex.images.selector.bean.Image
import com.logex.utils.AutoSize
import com.logex.utils.Logger
import com.logex.utils.ToastUtil
import com.logex.widget.ActionSheetDialog
import com.logex.widget.MessageDialog
import com.zalnevex.app.widget.ShareDialog
import kotlinx.android.synthetic.main.fragment_base_web.*
import java.io.File

@SuppressLint("SetJavaScriptEnabled,JavascriptInterface,AddJavascriptInterface")
open class WebFragment : BaseFragment() {

    /**
     * The string keys are the argument names read in initView. FILE_CHOOSER_RESULT_CODE (5) is
     * matched in onActivityResult and is distinct from the codes 2 and 3 handled there for camera
     * and album results.
     */
    companion object {

        /**
         *标题
         */
        const val EXTRA_TITLE = "title"

        /**
         * 页面链接
         */
        const val EXTRA_URL = "url"

        /**
         * 车id
         */
        const val EXTRA_CAR_ID = "car_id"

        /**
         * 分享图片
         */
        const val EXTRA_SHARE_IMAGE = "share_image"

        /**
         * 文件选择请求码
         */
        const val FILE_CHOOSER_RESULT_CODE = 5
    }

    /**
     * webView
     */
    protected var webView: WebView? = null

    /**
     * 链接
     */
    var url: String? = null

    /**
     * 标题
     */
    var title: String? = null

    /**
     * 车id
     */
    var carId: String? = null

    /**
     * 分享图片
     */
    var shareImage: String? = null

    /**
     * 上传图片Callback
     */
    private var fileCallback: ValueCallback<Uri>? = null

    /**
     * 上传图片Callback
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * 打开图片选择器
     */
    private fun openImagePicker(callback: ValueCallback<Uri>?) {
        // The callback is kept until onActivityResult answers it under FILE_CHOOSER_RESULT_CODE
        // with the picked content Uri, or with null.
        fileCallback = callback
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "image/*"
        // Only openable image content is offered, and the result returns to this fragment's
        // onActivityResult with request code 5.
        startActivityForResult(Intent.createChooser(i, "文件选择"), FILE_CHOOSER_RESULT_CODE)
    }

    /**
     * 展示上传图片的弹窗
     */
    private fun showUploadChooser(callback: ValueCallback<Array<Uri>>?) {
        // It is stored before the sheet opens, so the camera result, the album result, cancel or a
        // permission denial can answer it later.
        filePathCallback = callback
        ActionSheetDialog(context)
                .builder()
                .addSheetItem("拍照", "#333333", CameraOptionListener())
                .addSheetItem("从相册选择", "#333333", AlbumOptionListener())
                .setOnCancelListener(object : ActionSheetDialog.CancelListener {
                    override fun onCancel() {
                        // Cancel answers with an empty array, the same way the result and denial
                        // paths do when no file was chosen, and then drops the reference.
                        filePathCallback?.onReceiveValue(emptyArray())
                        filePathCallback = null
                    }
                })
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show()
    }

    /**
     * 加载WebView
     */
    private fun initWebView() {
        // Each call to setOverScrollMode on this WebView also re-runs AutoSize.adapt on the host
        // activity with a 750 by 1334 base size.
        webView = object : WebView(context) {
            override fun setOverScrollMode(mode: Int) {
                super.setOverScrollMode(mode)
                AutoSize.adapt(mActivity, 750, 1334)
            }
        }
        webView?.let {
            val lp = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
            it.layoutParams = lp
            // Index 0 puts the WebView behind any children that fl_web_container already holds.
            fl_web_container.addView(it, 0)

            it.webViewClient = PageClient()
            // pauseTimers in onSupportInvisible pauses timers for every WebView in the process, so
            // a new WebView resumes them here rather than starting paused.
            it.onResume()
            it.resumeTimers()
        }
    }

    /**
     * WebChromeClient
     */
    open inner class ChromeClient : WebChromeClient() {
        /**
         * Returning true tells the WebView that the app will answer filePathCallback itself.
         * showUploadChooser keeps the callback until one of its paths answers it.
         */
        override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
            showUploadChooser(filePathCallback)
            return true
        }

        // 文件选择回调
        fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
            openImagePicker(uploadMsg)
        }

        fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
            openImagePicker(uploadMsg)
        }

        /**
         * All three openFileChooser variants ignore acceptType and capture, open the single-Uri
         * image picker, and are answered under FILE_CHOOSER_RESULT_CODE rather than through the
         * action sheet.
         */
        override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
            openImagePicker(uploadMsg)
        }
    }

    /**
     * 加载进度
     */
    private fun initWebChromeClient() {
        webView?.let {
            it.webChromeClient = object : ChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    // The bar hides at exactly 100, and any lower value shows it again, so a new
                    // navigation brings it back. For example, 30 shows the bar at 30, and then 100
                    // hides it.
                    if (newProgress == 100) {
                        pb_web.visibility = View.GONE
                    } else {
                        if (View.GONE == pb_web.visibility) {
                            pb_web.visibility = View.VISIBLE
                        }
                        pb_web.progress = newProgress
                    }
                    super.onProgressChanged(view, newProgress)
                }

                override fun onReceivedTitle(view: WebView, urlTitle: String) {
                    super.onReceivedTitle(view, urlTitle)
                    Logger.e("网页标题>>>$urlTitle")
                    // A title passed in the arguments always wins. The page title appears only
                    // when EXTRA_TITLE was absent; for example, a null title and a page title "A"
                    // give "A".
                    title_bar.setTitle(title ?: urlTitle)
                }
            }
        }
    }

    /**
     * 配置WebSettings
     */
    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
    private fun configWebSettings() {
        val webSetting = webView?.settings
        webSetting?.let {
            // Images load automatically only on API 19 and up; on older versions this is set to
            // false.
            it.loadsImagesAutomatically = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
            it.javaScriptEnabled = true
            it.domStorageEnabled = true
            // 1024 * 1024 * 8 gives an 8,388,608-byte app cache, stored under the activity's cache
            // directory.
            it.setAppCacheMaxSize((1024 * 1024 * 8).toLong())
            val appCachePath = mActivity.cacheDir.absolutePath
            it.setAppCachePath(appCachePath)
            it.allowFileAccess = true
            it.setAppCacheEnabled(true)
        }
    }

    protected inner class PageClient : WebViewClient() {

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            Logger.e("网页链接>>>$url")
            // The left title reads "关闭" only while there is history to go back to. Tapping it pops
            // the fragment, while the left layout click steps back through the history.
            if (view.canGoBack()) {
                title_bar.setLeftTitle("关闭")
            } else {
                title_bar.setLeftTitle("")
            }
        }

        override fun onPageStarted(webView: WebView?, s: String?, bitmap: Bitmap?) {
            super.onPageStarted(webView, s, bitmap)
            Logger.e("网页链接>>>>$s")
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
            return when {
                // http and https links load in this same WebView, and returning true keeps the
                // system from handing them to another app.
                url.startsWith("http:") || url.startsWith("https:") -> {
                    view?.loadUrl(url)
                    true
                }
                // Any URL that merely contains the alipays scheme goes to an external app through
                // ACTION_VIEW. If starting it throws, the error is only logged, and true is still
                // returned so the WebView does not try to load it.
                url.contains("alipays://") -> {
                    try {
                        val uri = Uri.parse(url)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                    true
                }
                // ACTION_DIAL opens the dialer with the number filled in instead of placing the
                // call.
                url.startsWith("tel:") -> {
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                    startActivity(intent)
                    true
                }
                else -> super.shouldOverrideUrlLoading(view, url)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Codes 2 and 3 are handled as the camera and album results for filePathCallback, and 5 as
        // the openImagePicker result for fileCallback. Any other code is ignored here.
        when (requestCode) {
            // 拍照返回
            2 -> {
                if (null != filePathCallback) {
                    // The camera branch decides success by whether cameraFile exists on disk, not
                    // by resultCode.
                    if (cameraFile?.exists() == true) {
                        Logger.e("相机拍摄图片路径>>>${cameraFile?.absolutePath}")
                        val uri = Uri.fromFile(cameraFile)
                        val uris = arrayOf(uri)
                        filePathCallback?.onReceiveValue(uris)
                    } else {
                        filePathCallback?.onReceiveValue(emptyArray())
                    }
                    filePathCallback = null
                }
            }
            // 相册选择返回
            3 -> {
                if (null != filePathCallback) {
                    if (null != data) {
                        val images = data.getParcelableArrayListExtra<Image>("select_result")
                        var imagePath: String? = null
                        // Only the last path survives the loop. For example, a result holding
                        // images a and b sends just b, as a one-element array.
                        for (image in images) {
                            Logger.e("选择的图片路径>>>${image.path}")
                            imagePath = image.path
                        }
                        if (imagePath != null) {
                            val imageFile = File(imagePath)
                            val uri = Uri.fromFile(imageFile)
                            val uris = arrayOf(uri)
                            filePathCallback?.onReceiveValue(uris)
                        } else {
                            filePathCallback?.onReceiveValue(emptyArray())
                        }
                    } else {
                        filePathCallback?.onReceiveValue(emptyArray())
                    }
                    filePathCallback = null
                }
            }
            FILE_CHOOSER_RESULT_CODE -> {
                if (null != fileCallback) {
                    // A cancelled picker or a missing intent answers with null, so the page's
                    // upload request still completes.
                    val result: Uri? = if (data == null || resultCode != Activity.RESULT_OK) null else data.data
                    fileCallback?.onReceiveValue(result)
                    fileCallback = null
                }
            }
        }
    }

    override fun onBackPressedSupport(): Boolean {
        // The back key walks the WebView history first. Returning false lets the host handle back
        // once there is no history left.
        return if (webView?.canGoBack() == true) {
            webView?.goBack()
            true
        } else {
            false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (webView != null) {
            // The clients are detached before destroy, so late page events can't reach title_bar
            // or pb_web once the fragment's views are gone.
            webView?.webViewClient = null
            webView?.webChromeClient = null
            webView?.destroy()
        }
        fl_web_container.removeAllViews()
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // The WebView is created only after the enter animation ends, so webView stays null until
        // then. The order is create, configure settings, attach the chrome client, then load url.
        initWebView()
        configWebSettings()

        initWebChromeClient()
        // If no URL was passed, the WebView is created but nothing is loaded.
        url?.let { webView?.loadUrl(it) }
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        if (null != webView) {
            // Pausing happens only if the WebView exists, since it is not created until the enter
            // animation has ended.
            webView?.onPause()
            webView?.pauseTimers()
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        if (null != webView) {
            webView?.onResume()
            webView?.resumeTimers()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {

        setStatusBarColor(R.color.title_bar_color)
        // The left layout steps back through the page history, and finishes the page when there is
        // none.
        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (webView?.canGoBack() == true) {
                    webView?.goBack()
                } else {
                    mActivity.finishPage()
                }
            }
        })
        title_bar.setLeftTitleClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                pop()
            }
        })

        // The arguments are read here, before onEnterAnimationEnd uses url to load the page.
        url = arguments?.getString(EXTRA_URL)
        title = arguments?.getString(EXTRA_TITLE)
        carId = arguments?.getString(EXTRA_CAR_ID)
        shareImage = arguments?.getString(EXTRA_SHARE_IMAGE)

        // The share button appears only when EXTRA_SHARE_IMAGE was passed; carId is used later to
        // build the share link.
        if (shareImage != null) {
            //如果有分享就显示分享按钮
            title_bar.setRightImage3Resource(R.drawable.ic_title_bar_share)
            title_bar.setRightImage3ClickListener(ShareClickListener())
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_base_web
    }

    /**
     * 拍照的监听器
     */
    private inner class CameraOptionListener internal constructor() : ActionSheetDialog.SheetItemListener {
        override fun onClick(which: Int) {
            // Camera permission is requested on every tap, and startCamera runs once it is
            // granted.
            XXPermissions.with(mActivity)
                    .permission(Manifest.permission.CAMERA)
                    .request(CameraPermissionCallback())
        }

        private inner class CameraPermissionCallback internal constructor() : OnPermission {
            override fun hasPermission(granted: List<String>, all: Boolean) {
                startCamera()
            }

            override fun noPermission(denied: List<String>, never: Boolean) {
                // The chooser waits for an answer, as on cancel; without one the page can't open it again.
                filePathCallback?.onReceiveValue(emptyArray())
                filePathCallback = null
                MessageDialog(context)
                        .builder()
                        .setTitle("温馨提示")
                        .setMessage(getString(R.string.apply_permission_camera_hint))
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton("带我去设置", View.OnClickListener {
                            XXPermissions.gotoPermissionSettings(context)
                        }).show()
            }
        }
    }

    /**
     * 从相册选择的监听器
     */
    private inner class AlbumOptionListener internal constructor() : ActionSheetDialog.SheetItemListener {
        override fun onClick(which: Int) {
            // Storage permission is requested on every tap, and the album opens once it is
            // granted.
            XXPermissions.with(mActivity)
                    .permission(Permission.Group.STORAGE)
                    .request(AlbumPermissionCallback())
        }

        private inner class AlbumPermissionCallback internal constructor() : OnPermission {
            override fun hasPermission(granted: List<String>, all: Boolean) {
                startAlbum(1, true)
            }

            override fun noPermission(denied: List<String>, never: Boolean) {
                // The chooser waits for an answer, as on cancel; without one the page can't open it again.
                filePathCallback?.onReceiveValue(emptyArray())
                filePathCallback = null
                MessageDialog(context)
                        .builder()
                        .setTitle("温馨提示")
                        .setMessage(getString(R.string.apply_permission_storage_hint))
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton("带我去设置", View.OnClickListener {
                            XXPermissions.gotoPermissionSettings(context)
                        }).show()
            }
        }
    }

    /**
     * 分享
     */
    private inner class ShareClickListener internal constructor() : View.OnClickListener {


        override fun onClick(view: View) {
            // The loading indicator stays up until Glide reports back; both the failure and the
            // success callback hide it.
            mActivity.showLoading()
            Glide.with(context).load(shareImage).asBitmap().into(ShareImageTarget())
        }

        private inner class ShareImageTarget internal constructor() : SimpleTarget<Bitmap>() {

            override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                mActivity.hideLoading()
                ToastUtil.show(context, e?.message)
            }

            override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                var shareBitmap: Bitmap? = null
                resource?.let {
                    // The image is scaled to 200 by 200 whatever its aspect ratio. A null resource
                    // leaves shareBitmap null, so the dialog gets no image.
                    shareBitmap = Bitmap.createScaledBitmap(it, 200, 200, true)
                }
                // The share title comes from the title bar, so it is the argument title or,
                // failing that, the page title.
                val titleStr = title_bar.title.text.toString()
                mActivity.hideLoading()
                ShareDialog(context)
                        .builder()
                        .setUrl("http://www.cars.example/catshow?id=$carId&ishtml=app")
                        .setTitle(titleStr)
                        .setDescription("降价啦，降价啦，${titleStr}竟然这么便宜")
                        .setImage(shareBitmap)
                        .setCancelable(false)
                        .show()
            }
        }
    }
}
