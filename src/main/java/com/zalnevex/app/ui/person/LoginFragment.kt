/*
 * Both buttons first run phone(), which shows a toast and returns null for a bad number, so each
 * caller just stops. Sending the code and signing in go to MinePresenter, whose three observables
 * drive the reactions: a label change, finishing the activity, or an error toast.
 */
package com.zalnevex.app.ui.person

import android.os.Bundle
import android.view.View
import com.lahuoshenche.app.R
import com.logex.utils.ToastUtil
import com.zalnevex.app.base.DataCallback
import com.zalnevex.app.base.MVVMFragment
import kotlinx.android.synthetic.main.fragment_login.*

/**
 * Sign-in by phone and SMS code. On success the user is stored (MinePresenter.login) and the login
 * activity closes.
 */
class LoginFragment : MVVMFragment<MinePresenter>() {

    override fun getLayoutId(): Int = R.layout.fragment_login

    override fun createViewModel() = MinePresenter(mContext)

    private fun phone(): String? {
        val phone = et_login_phone.text.toString().trim()
        // Only the length is checked, so any 11 characters pass.
        if (phone.length == 11) return phone
        ToastUtil.showToast(context, "请输入正确的手机号")
        return null
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Back closes the hosting activity instead of popping a fragment.
        title_bar.setLeftLayoutClickListener(View.OnClickListener { activity?.finish() })
        tv_send_code.setOnClickListener {
            val phone = phone()
            if (phone != null) viewModel?.sendCode(phone)
        }
        btn_login.setOnClickListener {
            val phone = phone()
            val code = et_login_code.text.toString().trim()
            // With a bad phone only the phone toast shows; the code is checked only after the
            // number passes.
            if (phone != null && code.isEmpty()) ToastUtil.showToast(context, "请输入验证码")
            else if (phone != null) viewModel?.login(phone, code)
        }
    }

    override fun onViewModelReady() {
        super.onViewModelReady()
        // Without a presenter no observers are registered.
        val presenter = viewModel ?: return
        observe(presenter.codeSent, DataCallback {
            // Only the label changes; the button stays tappable.
            tv_send_code.text = "已发送"
            ToastUtil.showToast(context, "验证码已发送")
        })
        observe(presenter.loginData, DataCallback {
            ToastUtil.showToast(context, "登录成功")
            activity?.finish()
        })
        observe(presenter.errorData, DataCallback { ToastUtil.showToast(context, it) })
    }

    companion object {
        fun newInstance(): LoginFragment {
            val fragment = LoginFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
