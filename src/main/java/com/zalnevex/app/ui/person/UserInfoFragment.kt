/*
 * Edits the current user's name, intro and avatar, starting from UserManager's stored user.
 * Picking an avatar needs storage permission, then opens the album, and the chosen file is
 * uploaded straight away. The uploaded URL replaces avatar, the value that submit sends. A save
 * made before an upload returns therefore sends the previous URL. A successful save pops the page,
 * and errors are shown as toasts.
 */
package com.zalnevex.app.ui.person

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.lahuoshenche.app.R
import com.logex.images.selector.bean.Image
import com.logex.utils.ToastUtil
import com.zalnevex.app.UserManager
import com.zalnevex.app.base.DataCallback
import com.zalnevex.app.base.MVVMFragment
import kotlinx.android.synthetic.main.fragment_user_info.*
import java.io.File

/**
 * The user's name, intro and avatar; a new avatar is uploaded first, then saved with the rest.
 */
class UserInfoFragment : MVVMFragment<MinePresenter>() {

    /**
     * Starts as the stored headImage, is replaced by each avatarUrl result, and is passed to
     * updateUser on submit.
     */
    private var avatar: String? = null

    override fun getLayoutId(): Int = R.layout.fragment_user_info

    override fun createViewModel() = MinePresenter(mContext)

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(View.OnClickListener { pop() })
        val user = UserManager.getUser()
        avatar = user.headImage
        ToastUtil.loadImage(context, iv_user_avatar, avatar, R.drawable.ic_user_avatar_default)
        et_user_name.setText(user.username)
        et_user_intro.setText(user.sponsor)
        iv_user_avatar.setOnClickListener {
            XXPermissions.with(mActivity).permission(Permission.Group.STORAGE).request(object : OnPermission {
                override fun hasPermission(granted: List<String>, all: Boolean) {
                    startAlbum(1, true)
                }

                override fun noPermission(denied: List<String>, never: Boolean) {
                    // On denial the album never opens and the avatar stays as it is.
                    ToastUtil.showToast(context, getString(R.string.apply_permission_storage_hint))
                }
            })
        }
        btn_submit.setOnClickListener {
            val name = et_user_name.text.toString().trim()
            // A blank name only shows a toast. The intro may be empty and is sent trimmed.
            if (name.isEmpty()) ToastUtil.showToast(context, "请输入昵称")
            else viewModel?.updateUser(avatar, name, et_user_intro.text.toString().trim())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the first selected image is used. A null intent or an empty selection gives a null
        // path, so nothing is uploaded.
        val path = data?.getParcelableArrayListExtra<Image>("select_result")?.firstOrNull()?.path
        // Results with any request code other than 3 are ignored.
        if (requestCode == 3 && path != null) viewModel?.uploadAvatar(File(path))
    }

    override fun onViewModelReady() {
        super.onViewModelReady()
        val presenter = viewModel ?: return
        // Shows the uploaded image at once but saves nothing until submit.
        observe(presenter.avatarUrl, DataCallback {
            avatar = it
            ToastUtil.loadImage(context, iv_user_avatar, it, R.drawable.ic_user_avatar_default)
        })
        observe(presenter.updateDone, DataCallback {
            ToastUtil.showToast(context, "保存成功")
            pop()
        })
        observe(presenter.errorData, DataCallback { ToastUtil.showToast(context, it) })
    }
}
