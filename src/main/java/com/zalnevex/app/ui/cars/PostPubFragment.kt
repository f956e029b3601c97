/*
 * Provides a form for creating a new car purchase request, or for editing an existing one when the
 * arguments carry business type 1 and a "post" entity. initView reads those arguments before
 * onEnterAnimationEnd uses them to prefill the form and to start loading car types and, for new
 * requests, cities. Picker dialogs and the city screen write the chosen values both into fields
 * and into their labels. On submit, the form is checked. A loading indicator then stays up until
 * the view model reports either success or an error through the observers set in onViewModelReady.
 */
package com.zalnevex.app.ui.cars

import android.os.Bundle
import android.view.View
import com.lahuoshenche.app.R
import com.logex.utils.ToastUtil
import com.zalnevex.app.base.DataCallback
import com.zalnevex.app.base.MVVMFragment
import com.zalnevex.app.model.CityListEntity
import com.zalnevex.app.model.PostListEntity
import com.zalnevex.app.model.PubParamEntity
import com.zalnevex.app.model.SelectCityEntity
import com.zalnevex.app.widget.PickerDialog
import com.zalnevex.app.widget.YearPickerDialog
import kotlinx.android.synthetic.main.fragment_post_pub.*

class PostPubFragment : MVVMFragment<CarBrandPresenter>(), View.OnClickListener {
    companion object {
        /**
         * The bundle should hold "business_type" (1 means edit) and, for edits, a parcelable
         * "post"; initView reads both keys.
         */
        fun newInstance(args: Bundle): PostPubFragment {
            val fragment = PostPubFragment()
            fragment.arguments = args
            return fragment
        }
    }

    // Brand, model and year stay null until a picker sets them or edit mode copies them from the
    // post; submit rejects a null value for any of them.
    private var brand: String? = null
    private var model: String? = null
    private var year: String? = null
    // Set from the default city after the city list loads, or from the city selection screen;
    // submit sends the city label's text rather than this object.
    private var selectedCity: SelectCityEntity? = null
    private var businessType: Int = 0
    private var postEntity: PostListEntity? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)

        // business type 1: editing an existing post, so prefill the form
        if (businessType == 1 && null != postEntity) {
            brand = postEntity?.wantCattype
            model = postEntity?.effeccolor
            year = postEntity?.effectDate

            tv_select_brand.text = brand
            tv_select_model.text = model
            tv_select_year.text = year
            et_car_power.setText(postEntity?.effeccx)
            // Each setSelection call puts the cursor after the prefilled text, so typing continues
            // at the end.
            et_car_power.setSelection(et_car_power.length())
            et_car_amount.setText(postEntity?.postsize)
            et_car_amount.setSelection(et_car_amount.length())
            et_car_phone.setText(postEntity?.effecttel)
            et_car_phone.setSelection(et_car_phone.length())
            et_car_remark.setText(postEntity?.remarks)
            et_car_remark.setSelection(et_car_remark.length())
            tv_select_city.text = postEntity?.effectname

        }


        viewModel?.loadCarTypes()
        // Cities load only for new requests, because the default city would otherwise overwrite
        // the city text prefilled from the post.
        if (businessType == 0)
            viewModel?.loadCities()

    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        when (requestCode) {
            // Request code 1 matches the startForResult call made for the city selection screen.
            1 -> {
                if (data != null) {
                    selectedCity = data.getParcelable("select_city")
                    // Province and city names are joined with no separator, so province "A" and
                    // city "B" show as "AB"; a null name appears as the text "null".
                    tv_select_city.text = String.format(
                        String.format(
                            "%1\$s%2\$s",
                            selectedCity?.provinceName,
                            selectedCity?.cityName
                        )
                    )
                }
            }
        }

    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })
        // This runs before onEnterAnimationEnd, which relies on businessType and postEntity being
        // set here; a missing key falls back to 0, the new-request mode.
        businessType = arguments?.getInt("business_type") ?: 0
        postEntity = arguments?.getParcelable("post")

        if (businessType == 1) {
            title_bar.setTitle("修改求购")
            btn_submit.text = getString(R.string.btn_submit)
        }

        fl_select_brand.setOnClickListener(this)
        fl_select_model.setOnClickListener(this)
        fl_select_year.setOnClickListener(this)
        fl_select_city.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_post_pub
    }

    override fun createViewModel(): CarBrandPresenter {
        return CarBrandPresenter(mContext)
    }

    override fun onViewModelReady() {
        super.onViewModelReady()

        // The callback ignores the list it receives and asks the view model for its default city,
        // which then fills the city label.
        observe(viewModel?.getCityData(), object : DataCallback<CityListEntity> {
            override fun onResult(t: CityListEntity?) {
                selectedCity = viewModel?.getDefaultCity()
                tv_select_city.text = String.format(
                    String.format(
                        "%1\$s%2\$s",
                        selectedCity?.provinceName,
                        selectedCity?.cityName
                    )
                )
            }

        })

        // Both this observer and the error observer hide the loading indicator that the submit
        // branch shows. Success then closes the screen with a message that depends on whether the
        // request was an edit.
        observe(viewModel?.submitSuccess, object : DataCallback<Any> {
            override fun onResult(t: Any?) {
                mActivity.hideLoading()
                if (businessType == 1)
                    ToastUtil.show(context, "求购修改成功")
                else
                    ToastUtil.show(context, "求购发布成功")
                pop()
            }
        })
        observe(viewModel?.errorData, object : DataCallback<String> {
            override fun onResult(t: String?) {
                mActivity.hideLoading()
                ToastUtil.show(context, t)
            }
        })

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.fl_select_brand -> {
                // The tap is ignored until car type data has loaded; brands come from the v2 list,
                // while the model branch below uses v1.
                val entity = viewModel?.getCarTypeData()?.value ?: return
                val list = entity.v2
                val datas = ArrayList<PubParamEntity>()
                list?.forEach {
                    datas.add(PubParamEntity(it.id, it.name))
                }

                // Only the name of the picked item is kept; its id is dropped.
                PickerDialog(context).builder()
                    .setTitle("请选择")
                    .setItemDatasToString(datas)
                    .setItemSelectListener(object : PickerDialog.ItemSelectListener {
                        override fun onItemSelected(param: PubParamEntity) {
                            tv_select_brand.text = param.name
                            brand = param.name
                        }
                    })
                    .setCanceledOnTouchOutside(false)
                    .show()
            }
            R.id.fl_select_model -> {
                val entity = viewModel?.getCarTypeData()?.value ?: return
                val list = entity.v1
                val datas = ArrayList<PubParamEntity>()
                list?.forEach {
                    datas.add(PubParamEntity(it.id, it.name))
                }

                PickerDialog(context).builder()
                    .setTitle("请选择")
                    .setItemDatasToString(datas)
                    .setItemSelectListener(object : PickerDialog.ItemSelectListener {
                        override fun onItemSelected(param: PubParamEntity) {
                            tv_select_model.text = param.name
                            model = param.name
                        }
                    })
                    .setCanceledOnTouchOutside(false)
                    .show()
            }
            R.id.fl_select_year -> {
                YearPickerDialog(context).builder()
                    .setTitle("选择意向年份")
                    .setYearSelectListener(object : YearPickerDialog.YearPickerListener {
                        override fun onYearSelected(startYear: Int, endYear: Int) {
                            // The range is stored as text, so 2015 to 2018 becomes "2015-2018",
                            // and that text is sent on submit.
                            year = "$startYear-$endYear"
                            tv_select_year.text = year
                        }
                    })
                    .setCanceledOnTouchOutside(false)
                    .show()

            }
            R.id.fl_select_city -> {
                startForResult(SelectCityFragment(), 1)
            }
            R.id.btn_submit -> {
                // Power and remark are optional and can be sent empty; every other value below
                // must be present.
                val power = et_car_power.text.toString().trim()
                val amount = et_car_amount.text.toString().trim()
                val phone = et_car_phone.text.toString().trim()
                val remark = et_car_remark.text.toString().trim()
                val city = tv_select_city.text.toString().trim()

                // The checks run in form order, and only the first missing value is reported. For
                // example, with no brand and no phone, only the brand message appears.
                if (null == brand) {
                    ToastUtil.show(context, "请选择品牌")
                    return
                }
                if (null == model) {
                    ToastUtil.show(context, "请选择车型")
                    return
                }
                if (null == year) {
                    ToastUtil.show(context, "请选择年份")
                    return
                }
                // The inputs are trimmed above, so whitespace alone counts as empty here.
                if (0 == amount.length) {
                    ToastUtil.show(context, "请输入求购数量")
                    return
                }
                if (0 == phone.length) {
                    ToastUtil.show(context, "请输入联系电话")
                    return
                }
                // The city check tests the label text. Edit mode prefills that text from the post,
                // so an edit can pass without selectedCity ever being set.
                if (0 == city.length) {
                    ToastUtil.show(context, "请选择交易地")
                    return
                }

                mActivity.showLoading()

                // Edit mode sends the post id with the same fields so the existing request is
                // updated; otherwise a new request is created.
                if (businessType == 1)
                    viewModel?.postUpdateBuy(
                        postEntity?.id,
                        brand,
                        model,
                        year,
                        power,
                        amount,
                        phone,
                        remark,
                        city
                    )
                else
                    viewModel?.postCarBuy(brand, model, year, power, amount, phone, remark, city)
            }

        }
    }
}
