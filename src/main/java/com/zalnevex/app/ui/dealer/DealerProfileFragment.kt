/*
 * On the first visit the dealer_id argument goes to CarBrandPresenter.loadDealerDetail, and the
 * dealerData observer fills the five views from the answer. errorData turns into a toast. The
 * fragment keeps no state of its own: the views are the only copy of the loaded dealer.
 */
package com.zalnevex.app.ui.dealer

import android.os.Bundle
import com.lahuoshenche.app.R
import com.logex.utils.ToastUtil
import com.zalnevex.app.base.DataCallback
import com.zalnevex.app.base.MVVMFragment
import com.zalnevex.app.model.DealerDetailEntity
import com.zalnevex.app.ui.cars.CarBrandPresenter
import kotlinx.android.synthetic.main.fragment_dealer_profile.*

/**
 * DealerPagerAdapter's 公司介绍 tab: the dealer's logo, name, phone, address and introduction.
 */
class DealerProfileFragment : MVVMFragment<CarBrandPresenter>() {

    override fun getLayoutId() = R.layout.fragment_dealer_profile

    override fun createViewModel() = CarBrandPresenter(mContext)

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        viewModel?.loadDealerDetail(arguments?.getString("dealer_id"))
    }

    override fun onViewModelReady() {
        super.onViewModelReady()
        observe(viewModel?.dealerData, DataCallback<DealerDetailEntity> { dealer ->
            ToastUtil.loadImage(mContext, iv_dealer_logo, "http://www.truckapp.example/" + dealer?.userLogo, R.drawable.default_image_place)
            // With a null dealer every text view is set to null, which a TextView shows as empty.
            tv_dealer_name.text = dealer?.companyName
            tv_dealer_phone.text = dealer?.phone
            tv_dealer_address.text = dealer?.address
            tv_dealer_intro.text = dealer?.remarks
        })
        observe(viewModel?.errorData, DataCallback<String> { ToastUtil.show(mContext, it) })
    }

    companion object {
        fun newInstance(args: Bundle): DealerProfileFragment {
            val fragment = DealerProfileFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
