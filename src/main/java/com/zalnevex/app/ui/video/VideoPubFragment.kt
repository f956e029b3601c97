/*
 * Collects a text description, one uploaded video and two picker choices, then publishes them
 * through VideoPresenter. Car type data is requested after the enter animation ends. Both picker
 * dialogs read it from the presenter's car type subject, so they do nothing until it has arrived.
 * Choosing a video requests camera and storage permissions, opens the album, hands the chosen file
 * to VideoCutActivity and uploads the cut result, which is stored in sourceUp. Loading is shown
 * before each upload or publish call and is hidden by whichever observer answers, success or
 * error.
 */
package com.zalnevex.app.ui.video

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.lahuoshenche.app.R
import com.logex.images.selector.bean.Video
import com.logex.utils.ToastUtil
import com.logex.widget.MessageDialog
import com.zalnevex.app.DateUtils
import com.zalnevex.app.base.DataCallback
import com.zalnevex.app.base.MVVMFragment
import com.zalnevex.app.model.PubParamEntity
import com.zalnevex.app.model.SourceUpEntity
import com.zalnevex.app.ui.VideoCutActivity
import com.zalnevex.app.widget.PickerDialog
import kotlinx.android.synthetic.main.fragment_video_pub.*

class VideoPubFragment : MVVMFragment<VideoPresenter>(), View.OnClickListener {

    // Set only by the upload observer and holds the cover and source URLs sent on publish. It
    // stays null until an upload result arrives, which blocks publishing.
    private var sourceUp: SourceUpEntity? = null
    // Picker selections. Each one is replaced on every new pick, and both are required before
    // publishing.
    private var brand: PubParamEntity? = null
    private var model: PubParamEntity? = null

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })
        title_bar.setRightTitleClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The checks run in a fixed order and stop at the first failure, so only one toast
                // shows per tap. For example, with empty text and no video, only the content
                // prompt appears. The text is trimmed, so input made only of whitespace counts as
                // empty.
                val content = et_video_remark.text.toString().trim()
                if (content.isEmpty()) {
                    ToastUtil.show(context, "请输入视频内容介绍")
                    return
                }
                if (sourceUp == null) {
                    ToastUtil.show(context, "请上传视频")
                    return
                }
                if (brand == null) {
                    ToastUtil.show(context, "请选择品牌")
                    return
                }
                if (model == null) {
                    ToastUtil.show(context, "请选择车型")
                    return
                }
                // Loading is hidden again only by the publishData or errorData observers, so the
                // presenter must report through one of them or the loading indicator stays up.
                mActivity.showLoading()
                viewModel?.publishVideo(
                    content,
                    sourceUp?.cover_url,
                    sourceUp?.source_url,
                    brand?.id, model?.id
                )
            }
        })
        iv_video_thumb.setOnClickListener(this)
        fl_select_brand.setOnClickListener(this)
        fl_select_model.setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_video_pub
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Car types are fetched here, after the transition finishes, rather than in initView.
        // Until the value lands, the picker clicks return without effect.
        viewModel?.getCarTypes()
    }

    override fun createViewModel(): VideoPresenter {
        return VideoPresenter(mContext)
    }

    override fun onViewModelReady() {
        super.onViewModelReady()
        // Registered once the view model exists. These three observers are the only places
        // hideLoading runs after showLoading from an upload or publish.
        observe(viewModel?.getSourceUpSubject(), object : DataCallback<SourceUpEntity> {
            override fun onResult(data: SourceUpEntity?) {
                mActivity.hideLoading()
                sourceUp = data
                ToastUtil.loadImage(
                    context,
                    iv_video_thumb,
                    sourceUp?.cover_url, R.drawable.default_image_place, 4
                )
                // The play icon appears only after an upload result arrives, which marks that
                // sourceUp is set.
                DateUtils.setVisible(iv_video_play, true)
            }
        })
        // Publishing only needs the signal, so the payload is ignored and the fragment closes.
        observe(viewModel?.publishData, object : DataCallback<Any> {
            override fun onResult(data: Any?) {
                mActivity.hideLoading()
                ToastUtil.show(context, "视频发布成功")
                pop()
            }
        })
        // Shared by upload and publish failures. sourceUp is left unchanged, so an earlier upload
        // still counts.
        observe(viewModel?.errorData, object : DataCallback<String> {
            override fun onResult(data: String?) {
                mActivity.hideLoading()
                ToastUtil.show(context, data)
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.fl_select_brand -> {
                // Reads the current cached value instead of fetching again. If nothing has arrived
                // yet, the tap does nothing.
                val carType = viewModel?.getCarTypeSubject()?.value
                carType ?: return
                val brandList = carType.v2
                // Each entry's id and name are copied into a PubParamEntity, so the dialog and the
                // brand field share one type. A null list gives an empty picker.
                val brandParamList = arrayListOf<PubParamEntity>()
                brandList?.forEach { brand ->
                    brandParamList.add(
                        PubParamEntity(
                            brand.id,
                            brand.name
                        )
                    )
                }
                // A new dialog is built on every tap. Its selection callback updates both the
                // label and the stored brand together.
                PickerDialog(context)
                    .builder()
                    .setTitle("请选择")
                    .setItemDatasToString(brandParamList)
                    .setItemSelectListener(object : PickerDialog.ItemSelectListener {
                        override fun onItemSelected(pickerItem: PubParamEntity) {
                            tv_select_brand.text = pickerItem.name
                            brand = pickerItem
                        }
                    })
                    .setCancelable(false)
                    .show()
            }

            R.id.fl_select_model -> {
                val carType = viewModel?.getCarTypeSubject()?.value
                carType ?: return
                // Same flow as the brand picker, but filled from v1 and stored in model.
                val modelList = carType.v1
                val modelParamList = arrayListOf<PubParamEntity>()
                modelList?.forEach { carModel ->
                    modelParamList.add(
                        PubParamEntity(
                            carModel.id,
                            carModel.name
                        )
                    )
                }
                PickerDialog(context)
                    .builder()
                    .setTitle("请选择")
                    .setItemDatasToString(modelParamList)
                    .setItemSelectListener(object : PickerDialog.ItemSelectListener {
                        override fun onItemSelected(pickerItem: PubParamEntity) {
                            tv_select_model.text = pickerItem.name
                            model = pickerItem
                        }
                    })
                    .setCancelable(false)
                    .show()
            }

            R.id.iv_video_thumb -> {
                // Both the camera permission and the storage group are requested in one call. The
                // album opens only when the grant covers all of them.
                XXPermissions.with(mActivity)
                    .permission(Permission.CAMERA)
                    .permission(Permission.Group.STORAGE)
                    .request(object : OnPermission {
                        override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                            // A partial grant also lands here; the album needs all of them
                            if (isAll) startAlbum(1, 1, false, true)
                        }

                        // Any denial, whatever the quick flag, shows the same dialog, and its
                        // positive button leads to the app's permission settings.
                        override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                            MessageDialog(context)
                                .builder()
                                .setTitle("温馨提示")
                                .setMessage(getString(R.string.apply_permission_storage_hint))
                                .setNegativeButton(getString(R.string.cancel), null)
                                .setPositiveButton("带我去设置", object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        XXPermissions.gotoPermissionSettings(context)
                                    }
                                })
                                .show()
                        }
                    })
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Video picked from the album: open the cutter
            4 -> {
                // A null intent skips this step. Only the first selected video is used, even if
                // several come back.
                data?.run {
                    val videoList = getParcelableArrayListExtra<Video>("select_result")
                    if (videoList != null && !videoList.isEmpty()) {
                        val video = videoList[0]
                        // Request code 12 routes the cutter's result to the upload branch below.
                        startActivityForResult(
                            Intent(context, VideoCutActivity::class.java)
                                .putExtra("video_path", video.path)
                                .putExtra("video_duration", video.duration),
                            12
                        )
                    }
                }
            }

            // Cut video returned: upload it
            12 -> {
                data?.let {
                    // The cutter's output path is uploaded, and the result comes back through
                    // getSourceUpSubject to the observer above.
                    val videoPath = it.getStringExtra("video_out_path")
                    mActivity.showLoading()
                    viewModel?.uploadVideo(videoPath)
                }
            }
        }
    }
}
