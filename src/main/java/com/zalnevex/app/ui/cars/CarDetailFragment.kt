/*
 * Shows one truck and lets the user act on it. The id comes from the "car_id" argument. After the
 * enter animation the presenter loads the car, and also its collect state when the user is signed
 * in. The observers in onViewModelReady push each result back into the views. showCar keeps the
 * loaded car and fills the views, and only then asks for the same-price and same-brand lists, so
 * those lists always wait for the car. The collect, message and call buttons share one click
 * handler that first demands a login; share and call do nothing until the car has arrived.
 */
package com.zalnevex.app.ui.cars

import android.Manifest
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.OnItemClickListener
import com.logex.utils.ToastUtil
import com.logex.widget.MessageDialog
import com.zalnevex.app.DateUtils
import com.zalnevex.app.UserManager
import com.zalnevex.app.UserPrefs
import com.zalnevex.app.adapter.CarListAdapter4
import com.zalnevex.app.adapter.PhotoPagerAdapter
import com.zalnevex.app.base.DataCallback
import com.zalnevex.app.base.MVVMFragment
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.widget.CommentDialog
import com.zalnevex.app.widget.ShareDialog
import kotlinx.android.synthetic.main.fragment_car_detail.*

/**
 * A truck: its photos, price and data, the trucks of the same price and of the same brand, and
 * the actions collect, leave a message, call the seller and share.
 */
class CarDetailFragment : MVVMFragment<CarBrandPresenter>(), View.OnClickListener {

    // Read once in initView. It is sent with every load, collect, message and call record, and it
    // is filtered out of the related lists.
    private var carId: String? = null
    // Stays null until carInfoData delivers a car; share and the call button return early while it
    // is null.
    private var car: CarListEntity? = null
    // Mirrors the last collectData value. A tap sends the opposite, so false asks to collect and
    // true asks to remove.
    private var collected = false
    // The backing lists of the two horizontal adapters. showCars refills them in place, so each
    // adapter keeps the same list object.
    private val samePrice = ArrayList<CarListEntity>()
    private val sameBrand = ArrayList<CarListEntity>()

    override fun getLayoutId() = R.layout.fragment_car_detail

    override fun createViewModel() = CarBrandPresenter(mContext)

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        carId = arguments?.getString("car_id")
        title_bar.setLeftLayoutClickListener(View.OnClickListener { pop() })
        title_bar.setRightImage3Resource(R.drawable.ic_title_bar_share)
        title_bar.setRightImage3ClickListener(View.OnClickListener { share() })
        setupCars(rv_same_price, samePrice)
        setupCars(rv_same_brand, sameBrand)
        tv_car_collect.setOnClickListener(this)
        tv_car_message.setOnClickListener(this)
        tv_car_call.setOnClickListener(this)
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        viewModel?.loadCarInfo(carId)
        // The collect state is only fetched for a signed-in user; otherwise the button keeps its
        // unselected "收藏" look.
        if (UserPrefs.sharedInstance.isLoggedIn) viewModel?.loadCollectState(carId)
    }

    // Tapping a related truck starts a new detail page on top of this one; it does not reload this
    // page.
    private fun setupCars(rv: RecyclerView, cars: ArrayList<CarListEntity>) {
        val adapter = CarListAdapter4(mContext, cars, R.layout.recycler_item_home_reco)
        adapter.setOnItemClickListener(OnItemClickListener.Listener { _, pos ->
            start(newInstance(Bundle().apply { putString("car_id", cars[pos].id) }))
        })
        rv.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        rv.adapter = adapter
    }

    private fun showCar(car: CarListEntity) {
        this.car = car
        tv_car_name.text = car.catTitle
        tv_car_price.text = "${DateUtils.formatDecimal(car.carPrice)}万"
        // Each missing field shows as "-". A car with only a kilometre value of 12 reads "-上牌 /
        // 12万公里 / - / -马力".
        tv_car_info.text = "${car.cardTime ?: "-"}上牌 / ${car.carKilometre ?: "-"}万公里 / ${car.carDischarge ?: "-"} / ${car.carHorsepower ?: "-"}马力"
        tv_car_city.text = car.cityName
        tv_car_content.text = car.carContent
        // remarks holds every photo, joined by ","; carImage is the main one.
        val photos = (car.remarks ?: car.carImage ?: "").split(",").filter { it.isNotBlank() }
        val pager = PhotoPagerAdapter(mActivity, vp_car_photo)
        pager.setUrls(photos)
        vp_car_photo.adapter = pager
        // The related lists are requested only from here, so they depend on the car's own data.
        viewModel?.loadSameCars(car)
    }

    private fun showCars(rv: RecyclerView, cars: ArrayList<CarListEntity>, data: List<CarListEntity>?) {
        cars.clear()
        // The list is cleared first and the current car is filtered out, so a result holding only
        // this car leaves the row empty.
        DateUtils.addAllIfNotEmpty(cars, data?.filter { it.id != carId })
        rv.adapter?.notifyDataSetChanged()
    }

    override fun onViewModelReady() {
        super.onViewModelReady()
        observe(viewModel?.carInfoData, DataCallback<CarListEntity> { if (it != null) showCar(it) })
        observe(viewModel?.samePriceData, DataCallback<List<CarListEntity>> { showCars(rv_same_price, samePrice, it) })
        observe(viewModel?.sameBrandData, DataCallback<List<CarListEntity>> { showCars(rv_same_brand, sameBrand, it) })
        observe(viewModel?.collectData, DataCallback<Boolean> {
            // A null value counts as not collected.
            collected = it == true
            tv_car_collect.text = if (collected) "已收藏" else "收藏"
            tv_car_collect.isSelected = collected
        })
        observe(viewModel?.submitSuccess, DataCallback<Any> { ToastUtil.show(mContext, "留言成功") })
        observe(viewModel?.errorData, DataCallback<String> { ToastUtil.show(mContext, it) })
    }

    override fun onClick(v: View) {
        // When requireLogin returns true the tap is dropped, so every button below needs a login.
        if (UserManager.requireLogin(mContext)) return
        when (v.id) {
            R.id.tv_car_collect -> viewModel?.toggleCollect(carId, !collected)
            R.id.tv_car_message -> CommentDialog(mContext).withDefaults()
                    .setTitle("给卖家留言")
                    .setOnSubmitListener(object : CommentDialog.OnSubmitListener {
                        override fun onSubmit(content: String) {
                            // The message goes out with the signed-in user's phone next to the
                            // typed content.
                            viewModel?.sendMessage(carId, UserManager.getUser().phone, content)
                        }
                    })
                    .show()
            R.id.tv_car_call -> {
                // With no loaded car or no seller phone, the tap does nothing.
                val phone = car?.carPhone ?: return
                MessageDialog(mContext).builder()
                        .setTitle("联系卖家")
                        .setMessage(phone)
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton("呼叫", View.OnClickListener { call(phone) })
                        .show()
            }
        }
    }

    private fun call(phone: String) {
        // On a grant, the call is first recorded through the presenter and then dialled. A denial
        // only shows a toast and records nothing.
        XXPermissions.with(mActivity).permission(Manifest.permission.CALL_PHONE).request(object : OnPermission {
            override fun hasPermission(granted: List<String>, isAll: Boolean) {
                viewModel?.addCallRecord(carId, phone)
                ToastUtil.callPhone(mContext, phone)
            }

            override fun noPermission(denied: List<String>, quick: Boolean) {
                ToastUtil.show(mContext, "需要拨打电话权限")
            }
        })
    }

    private fun share() {
        // Sharing needs the loaded car for its id, title, price and city.
        val car = car ?: return
        ShareDialog(mContext).builder()
                .setUrl("http://www.cars.example/catshow?id=${car.id}&ishtml=app")
                .setTitle(car.catTitle)
                .setDescription("${DateUtils.formatDecimal(car.carPrice)}万，${car.cityName ?: ""}")
                .setCancelable(true)
                .show()
    }

    companion object {
        /**
         * Callers put the truck id under "car_id".
         */
        fun newInstance(args: Bundle): CarDetailFragment {
            val fragment = CarDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
