/*
 * Collects the fields of a truck listing and sends them through the presenter's submitCar.
 * initView reads the arguments, shows the field groups for the business type and wires up the
 * photo grid. After the enter animation the picker options load, and when editing the stored car
 * loads too; fill then copies that car into the form. The photos list is shared by the grid
 * adapter, the upload observer and submit, and its last entry is always the add button. Brand,
 * model and trailer type come from pickers fed by publishInitData, the city comes from
 * SelectCityFragment, and submit validates everything before sending one field map.
 */
package com.zalnevex.app.ui.cars

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.TextView
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.lahuoshenche.app.R
import com.logex.images.selector.bean.Image
import com.logex.utils.ToastUtil
import com.zalnevex.app.DateUtils
import com.zalnevex.app.adapter.SourceUploadAdapter
import com.zalnevex.app.base.DataCallback
import com.zalnevex.app.base.MVVMFragment
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.model.CarPublishEntity
import com.zalnevex.app.model.PubParamEntity
import com.zalnevex.app.model.SelectCityEntity
import com.zalnevex.app.model.SourceUpEntity
import com.zalnevex.app.widget.PickerDialog
import kotlinx.android.synthetic.main.fragment_car_edit.*

/**
 * Publishes or (with "car_id") edits a truck. "business_type": 1 used truck, 2 trailer, 3 batch
 * of new trucks; each shows its own fields. Photos are uploaded as they are picked; the first
 * one (or the one tapped) is the main photo.
 */
class CarEditFragment : MVVMFragment<CarBrandPresenter>(), View.OnClickListener {

    // Stays 1 when the argument is absent.
    private var businessType = 1
    private var carId: String? = null
    // brandId, modelId and cltype are set only by fill or by a picker; submit treats null as not
    // chosen.
    private var brandId: String? = null
    private var modelId: String? = null
    private var cltype: String? = null
    // The picked or restored city; both its id and its name go into the submit map.
    private var city: SelectCityEntity? = null
    // The photos, then the add button (source_type -1) last.
    private val photos = arrayListOf(SourceUpEntity(-1))
    private var photoAdapter: SourceUploadAdapter? = null

    override fun getLayoutId() = R.layout.fragment_car_edit

    override fun createViewModel() = CarBrandPresenter(mContext)

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        businessType = arguments?.getInt("business_type", 1) ?: 1
        carId = arguments?.getString("car_id")
        // The edit title wins. Otherwise the type indexes the title array, clamped at both ends:
        // type 7 gives index 6, clamped to 2, which is "批量发布新车".
        title_bar.setTitle(if (carId != null) "编辑车辆" else arrayOf("卖二手车", "发布挂车", "批量发布新车")[(businessType - 1).coerceIn(0, 2)])
        title_bar.setLeftLayoutClickListener(View.OnClickListener { pop() })
        // Brand and model rows show for every type except 2. Used-truck rows show only for 1,
        // batch rows only for 3, and trailer rows only for 2.
        DateUtils.setVisible(ll_truck_rows, businessType != 2)
        DateUtils.setVisible(ll_used_rows, businessType == 1)
        DateUtils.setVisible(ll_batch_rows, businessType == 3)
        DateUtils.setVisible(ll_trailer_rows, businessType == 2)
        photoAdapter = SourceUploadAdapter(mContext, photos, R.layout.recycler_item_upload_photo)
        photoAdapter?.setListener(object : SourceUploadAdapter.OnPhotoActionListener {
            override fun onAddPhoto() = pickPhotos()

            override fun onPhotoDelete(entity: SourceUpEntity) {
                photos.remove(entity)
                // If the main photo was deleted, the first remaining photo takes over. The add
                // button is always last, so size > 1 means photos[0] is a real photo.
                if (photos.none { it.isSelected } && photos.size > 1) photos[0].isSelected = true
                photoAdapter?.notifyDataSetChanged()
            }

            override fun onPhotoClick(entity: SourceUpEntity) {
                // The identity check marks exactly the tapped entry as the main photo.
                photos.forEach { it.isSelected = it === entity }
                photoAdapter?.notifyDataSetChanged()
            }
        })
        rv_upload_photo.layoutManager = GridLayoutManager(mContext, 4)
        rv_upload_photo.adapter = photoAdapter
        fl_select_brand.setOnClickListener(this)
        fl_select_model.setOnClickListener(this)
        fl_select_type.setOnClickListener(this)
        fl_select_city.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        viewModel?.loadPublishInit()
        // Picker options load for both publishing and editing; the stored car loads only when
        // editing.
        if (carId != null) viewModel?.loadCarInfo(carId)
    }

    override fun onViewModelReady() {
        super.onViewModelReady()
        observe(viewModel?.carInfoData, DataCallback<CarListEntity> { if (it != null) fill(it) })
        observe(viewModel?.uploadData, DataCallback<String> { path ->
            photos.add(photos.size - 1, SourceUpEntity(0, path, isSelected = photos.size == 1))
            photoAdapter?.notifyDataSetChanged()
        })
        observe(viewModel?.submitSuccess, DataCallback<Any> {
            ToastUtil.show(mContext, if (carId == null) "发布成功" else "修改成功")
            pop()
        })
        observe(viewModel?.errorData, DataCallback<String> { ToastUtil.show(mContext, it) })
    }

    /** Shows the car being edited. */
    private fun fill(car: CarListEntity) {
        // The ids come from the stored car, so resubmitting without re-picking sends the same
        // brand, model, type and city.
        brandId = car.carBrand?.id
        modelId = car.carModels?.id
        cltype = car.cltype
        // Only the city's id and name are known here, so the other two values stay null.
        city = SelectCityEntity(car.city, car.cityName, null, null)
        tv_select_brand.text = car.carBrand?.name
        tv_select_model.text = car.carModels?.name
        tv_select_type.text = car.cltype
        tv_select_city.text = car.cityName
        et_car_title.setText(car.catTitle)
        et_car_brand.setText(car.xungtype)
        et_car_date.setText(car.cardTime)
        et_car_km.setText(car.carKilometre)
        et_car_emission.setText(car.carDischarge)
        et_car_power.setText(car.carHorsepower)
        et_car_price.setText(DateUtils.formatDecimal(car.carPrice))
        et_car_actual.setText(DateUtils.formatDecimal(car.carActualPrice))
        et_car_stock.setText(car.stockNub)
        et_car_phone.setText(car.carPhone)
        et_car_content.setText(car.carContent)
        // Old photos are dropped but the add button (-1) stays, so a second fill does not
        // duplicate photos.
        photos.removeAll { it.source_type != -1 }
        (car.remarks ?: car.carImage ?: "").split(",").filter { it.isNotBlank() }.forEach {
            // Only the photo equal to carImage is marked as main. If carImage is not in the list,
            // none is marked, and submit then keeps the list order.
            photos.add(photos.size - 1, SourceUpEntity(0, it, isSelected = it == car.carImage))
        }
        photoAdapter?.notifyDataSetChanged()
    }

    private fun pickPhotos() {
        XXPermissions.with(mActivity).permission(Permission.Group.STORAGE).request(object : OnPermission {
            override fun hasPermission(granted: List<String>, isAll: Boolean) = startAlbum(9, true)

            override fun noPermission(denied: List<String>, quick: Boolean) {
                ToastUtil.show(mContext, getString(R.string.apply_permission_storage_hint))
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with request code 3 are handled. Each picked path is uploaded on its own,
        // and the uploads come back one at a time through uploadData.
        if (requestCode != 3) return
        data?.getParcelableArrayListExtra<Image>("select_result")?.forEach { image ->
            image.path?.let { viewModel?.uploadPhoto(it) }
        }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        val picked = data?.getParcelable<SelectCityEntity>("select_city")
        // Request code 1 matches the city picker started in onClick.
        if (requestCode == 1 && picked != null) {
            city = picked
            tv_select_city.text = picked.cityName
        }
    }

    // If the options have not arrived yet, the tap only asks for them again, and the user has to
    // tap once more after they load.
    private fun pick(items: List<PubParamEntity>?, view: TextView, onPick: (PubParamEntity) -> Unit) {
        if (items == null) {
            viewModel?.loadPublishInit()
            return
        }
        PickerDialog(mContext).builder()
                .setTitle("请选择")
                .setItemDatasToString(ArrayList(items))
                .setItemSelectListener(object : PickerDialog.ItemSelectListener {
                    override fun onItemSelected(param: PubParamEntity) {
                        view.text = param.name
                        onPick(param)
                    }
                })
                .setCanceledOnTouchOutside(true)
                .show()
    }

    /** The trimmed text, or null when empty (the field is then not sent). */
    private fun text(view: TextView) = view.text.toString().trim().takeIf { it.isNotEmpty() }

    override fun onClick(v: View) {
        // Read fresh on every click; it is still null until loadPublishInit answers.
        val init: CarPublishEntity? = viewModel?.publishInitData?.value
        when (v.id) {
            R.id.fl_select_brand -> pick(init?.v2, tv_select_brand) { brandId = it.id }
            R.id.fl_select_model -> pick(init?.v1, tv_select_model) { modelId = it.id }
            // The type keeps the picked name, while brand and model keep ids.
            R.id.fl_select_type -> pick(init?.v3, tv_select_type) { cltype = it.name }
            R.id.fl_select_city -> startForResult(SelectCityFragment(), 1)
            R.id.btn_submit -> submit()
        }
    }

    private fun submit() {
        // sortedByDescending is stable, so the main photo moves to the front and the rest keep
        // their order: [a, b*, c] becomes [b, a, c]. urls[0] is therefore the main photo.
        val urls = photos.filter { it.source_type != -1 }.sortedByDescending { it.isSelected }.map { it.source_url }
        // The checks run in order and only the first failure is shown. Trailers (type 2) need a
        // trailer type instead of a brand, a model and a city.
        val error = when {
            urls.isEmpty() -> "请上传车辆照片"
            text(et_car_title) == null -> "请输入标题"
            businessType != 2 && brandId == null -> "请选择品牌"
            businessType != 2 && modelId == null -> "请选择车型"
            businessType != 2 && city == null -> "请选择所在城市"
            businessType == 2 && cltype == null -> "请选择挂车类型"
            text(et_car_price) == null -> "请输入价格"
            text(et_car_phone) == null -> "请输入联系电话"
            else -> null
        }
        if (error != null) {
            ToastUtil.show(mContext, error)
            return
        }
        // Blank optional fields go in as null through text(). remarks joins all urls with ",",
        // main photo first, which is the form that CarDetailFragment splits.
        viewModel?.submitCar(businessType, carId, mapOf(
                "carImage" to urls[0], "remarks" to urls.joinToString(","), "catTitle" to text(et_car_title),
                "carBrand.id" to brandId, "carModels.id" to modelId, "city" to city?.city, "cityName" to city?.cityName,
                "cltype" to cltype, "xungtype" to text(et_car_brand), "cardTime" to text(et_car_date),
                "carKilometre" to text(et_car_km), "carDischarge" to text(et_car_emission),
                "carHorsepower" to text(et_car_power), "carPrice" to text(et_car_price),
                "carActualPrice" to text(et_car_actual), "stockNub" to text(et_car_stock),
                "carPhone" to text(et_car_phone), "carContent" to text(et_car_content)))
    }

    companion object {
        fun newInstance(args: Bundle): CarEditFragment {
            val fragment = CarEditFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
