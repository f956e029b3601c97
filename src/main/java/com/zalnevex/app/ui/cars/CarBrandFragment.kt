/*
 * Shows a pull-to-refresh list of truck brands with sticky letter sections and a sidebar, plus an
 * overlay panel listing the models of a tapped brand. A refresh calls loadBrands, and the
 * presenter's LiveData-style outputs come back through the observers set up in onViewModelReady.
 * Brand results are flattened into brands and handed to setupBrandList. A brand tap opens the
 * panel with showBrandCars and requests that brand's models, which fill cars and reach
 * setupCarList. The brands and cars lists are shared with their adapters and decorations and are
 * refilled in place, so later updates need only a notify call.
 */
package com.zalnevex.app.ui.cars

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.OnItemClickListener
import com.logex.adapter.recyclerview.wrapper.HeaderWrapper
import com.logex.pullrefresh.listener.PullRefreshListener
import com.logex.utils.ScreenUtil
import com.logex.utils.StatusBarUtil
import com.logex.utils.ToastUtil
import com.zalnevex.app.DateUtils
import com.zalnevex.app.UserManager
import com.zalnevex.app.adapter.BrandAdapter
import com.zalnevex.app.adapter.CarListAdapter
import com.zalnevex.app.base.DataCallback
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.base.MVVMFragment
import com.zalnevex.app.model.BrandCarsEntity
import com.zalnevex.app.model.CarBrandEntity
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.model.event.StartBrotherEvent
import com.zalnevex.app.ui.web.WebViewFragment
import com.zalnevex.app.widget.SectionDecoration
import com.zalnevex.app.widget.ShareDialog
import kotlinx.android.synthetic.main.fragment_car_brand.*
import kotlinx.android.synthetic.main.layout_select_brand_cars.view.*

class CarBrandFragment : MVVMFragment<CarBrandPresenter>() {

    // 品牌
    private var brandAdapter: BrandAdapter? = null
    // The header wrapper is the adapter set on the RecyclerView, so every adapter position is one
    // higher than the brandAdapter index.
    private var headerAdapter: HeaderWrapper? = null
    // This instance is given to BrandAdapter and to the section decoration and is cleared and
    // refilled, never replaced, so both always read current data.
    private val brands = ArrayList<CarBrandEntity.Brand>()

    // 车型
    private var brandCarsView: View? = null
    private var carAdapter: CarListAdapter? = null
    // Shared with CarListAdapter and its decoration in the same way brands is.
    private val cars = ArrayList<CarListEntity>()

    override fun getLayoutId() = R.layout.fragment_car_brand

    override fun createViewModel() = CarBrandPresenter(mContext)

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        pr_layout.showLoading()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Each pull reloads the brand list; the loadingData or errorData observer ends the
        // refresh.
        pr_layout.setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                loadBrands()
            }
        })
    }

    /**
     * 初始化品牌车型视图
     */
    private fun initViews(view: View) {
        // 状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 增加高度，撑起填充状态栏
            val statusBarHeight = StatusBarUtil.getStatusBarHeight(mContext)
            // Adding the status bar height to the top margin keeps the title bar below a
            // translucent status bar; because initViews runs only once per inflated panel, the
            // margin grows only once.
            val titleBar = view.fl_title_bar
            val params = titleBar.layoutParams as LinearLayout.LayoutParams
            params.topMargin += statusBarHeight
        }
        // The cancel area and the back button both close the panel through the exit animation.
        view.dl_dialog_cancel.setOnClickListener { hideBrandCars() }
        view.iv_title_back.setOnClickListener { hideBrandCars() }
        view.iv_right_image.setOnClickListener {
            // 分享
            if (cars.isNotEmpty()) {
                val car = cars[0]
                // This loading indicator is hidden in both Glide outcomes, in showShareDialog on
                // success or in onLoadFailed.
                mActivity.showLoading()
                val url = "http://www.trucks.example/${car.carImage}"
                Glide.with(mContext)
                        .load(url)
                        .asBitmap()
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                                // 分享图片压缩
                                val bitmap = if (resource != null) Bitmap.createScaledBitmap(resource, 200, 200, true) else null
                                showShareDialog(bitmap)
                            }

                            override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                                mActivity.hideLoading()
                                ToastUtil.showToast(mContext, e?.message)
                            }

                            /**
                             * 显示分享对话框
                             */
                            private fun showShareDialog(bitmap: Bitmap?) {
                                mActivity.hideLoading()
                                val shareText = "让你轻松了解每一款卡车的准确参数，精准报价"
                                ShareDialog(mContext)
                                        .builder()
                                        .setUrl("http://www.trucks.example/newcatdel?carBrand.id=${car.carBrand?.id}")
                                        .setTitle("${car.carBrand?.name}卡车报价大全")
                                        .setDescription(shareText)
                                        .setImage(bitmap)
                                        .setCancelable(false)
                                        .show()
                            }
                        })
            }
        }
    }

    /**
     * 品牌汽车
     */
    private fun showBrandCars(brand: CarBrandEntity.Brand?) {
        // The panel goes into the host activity's root layout, so it overlays the whole screen
        // instead of only this fragment.
        val viewGroup = mActivity.getRootLayout()
        // Inflating and wiring happen only the first time, so the listeners and the margin are not
        // applied twice.
        if (brandCarsView == null) {
            brandCarsView = ToastUtil.inflate(mContext, R.layout.layout_select_brand_cars)
            initViews(brandCarsView!!)
        }
        // 标题
        brandCarsView?.tv_title?.text = brand?.name
        // 添加到视图
        viewGroup.addView(brandCarsView)
        // 入场动画
        val animation = AnimationUtils.loadAnimation(mContext, R.anim.dialog_choice_enter)
        // An animation set on the view, rather than started, begins when the view is next drawn,
        // which here is right after it is attached.
        brandCarsView?.ll_brand_cars?.animation = animation
    }

    /**
     * 设置品牌列表控件视图
     */
    private fun setupBrandList(brands: ArrayList<CarBrandEntity.Brand>) {
        // The first call builds the adapters, decoration and listeners; later calls only refresh
        // through the wrapper because the list is shared.
        if (brandAdapter == null) {
            brandAdapter = BrandAdapter(mContext, brands, R.layout.recycler_item_car_brand)
            rv_brand_list.layoutManager = LinearLayoutManager(mContext)

            headerAdapter = HeaderWrapper(mContext, brandAdapter)
            val headerBrand = ToastUtil.inflate(mContext, R.layout.header_car_brand)
            brandAdapter?.setHeaderView(headerBrand)
            headerAdapter?.addHeader(headerBrand)
            // 分类
            val decoration = object : SectionDecoration() {
                // Position 0 is the header, labelled as recommended; position p from 1 to
                // brands.size maps to brands[p-1]; for example, with 3 brands, position 2 gives
                // brands[1].code in upper case, and any other position gives null.
                override fun getSectionName(position: Int) =
                        if (position >= 0 && position <= brands.size)
                            if (position == 0) "推荐品牌" else brands[position - 1].code?.toUpperCase()
                        else
                            null

                override fun onSectionChanged(sectionData: String?) {
                    super.onSectionChanged(sectionData)
                    // Each time the sticky section changes, the sidebar header shows the same
                    // label.
                    rv_sidebar?.setSectionHeader(sectionData)
                }
            }
            decoration.setSectionHeight(ScreenUtil.scaleHeight(64))
            decoration.setSectionBackground(resources.getColor(R.color.common_bg_dark))
            decoration.setTextPaddingLeft(ScreenUtil.scaleWidth(28))
            decoration.setTextColor(resources.getColor(R.color.text_primary_color))
            decoration.setSticky(true)
            decoration.setTextSize(ScreenUtil.scaleTextSize(30))
            rv_brand_list.addItemDecoration(decoration)
            // The sidebar is bound to both the list and the unwrapped adapter so it can scroll the
            // list to a brand.
            rv_sidebar.setRecyclerView(rv_brand_list)
            rv_sidebar.setAdapter(brandAdapter)
            rv_brand_list.adapter = headerAdapter

            brandAdapter?.setOnItemClickListener(object : OnItemClickListener.Listener {
                override fun onItemClick(itemView: View?, position: Int) {
                    // The click position counts the header row, so adapter position 1 is
                    // brands[0].
                    val brand = brandAdapter?.getItem(position - 1)
                    showBrandCars(brand)
                    // Opening the panel and loading run together; the models arrive later through
                    // the getBrandCarsData observer.
                    viewModel?.loadBrandCars(brand?.namevalue)
                }
            })
            brandAdapter?.setOnBrandClickListener(object : BrandAdapter.OnBrandClickListener{
                // This callback receives the brand itself, so no header offset is applied.
                override fun onBrandClick(brand: CarBrandEntity.Brand?) {
                    showBrandCars(brand)
                    viewModel?.loadBrandCars(brand?.namevalue)
                }
            })
        } else {
            headerAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 设置车列表控件视图
     */
    private fun setupCarList(cars: ArrayList<CarListEntity>) {
        // Creation needs brandCarsView, which exists because car data is only requested after
        // showBrandCars has inflated it.
        if (carAdapter == null) {
            carAdapter = CarListAdapter(mContext, cars, R.layout.recycler_item_brand_cars)
            brandCarsView?.rv_car_list?.layoutManager = LinearLayoutManager(mContext)
            val decoration = object : SectionDecoration() {
                // This list has no header, so positions index cars directly; bbCarType "1", "2" or
                // "3" picks a named section, and any other value, including null, falls to the
                // last label.
                override fun getSectionName(position: Int) =
                        if (position >= 0 && position < cars.size)
                            when (cars[position].bbCarType) {
                                "1" -> "牵引车"
                                "2" -> "载货车"
                                "3" -> "自卸车"
                                else -> "专用车型"
                            }
                        else
                            null
            }
            decoration.setSectionHeight(ScreenUtil.scaleHeight(64))
            decoration.setSectionBackground(resources.getColor(R.color.common_bg_dark))
            decoration.setTextPaddingLeft(ScreenUtil.scaleWidth(30))
            decoration.setTextColor(resources.getColor(R.color.text_primary_color))
            decoration.setSticky(true)
            decoration.setTextSize((ScreenUtil.scaleTextSize(30)))
            brandCarsView?.rv_car_list?.addItemDecoration(decoration)
            brandCarsView?.rv_car_list?.adapter = carAdapter

            carAdapter?.setOnItemClickListener(object : OnItemClickListener.Listener {
                override fun onItemClick(itemView: View?, position: Int) {
                    // The panel is closed before the detail page opens.
                    hideBrandCars()

                    val car = carAdapter?.getItem(position)

                    val bundle = Bundle()
                    // The detail URL carries both the car id and the current user id.
                    bundle.putString("url", "http://www.trucks.example/h5/appcatshow?id=${car?.id}&userid=${UserManager.getUserId()}")
                    bundle.putString("car_id", car?.id)
                    bundle.putString("share_image", "http://www.trucks.example/${car?.carImage}")
                    // The fragment does not start the page itself; it posts an event carrying the
                    // new WebViewFragment for a subscriber to start.
                    RxBus.getInstance().post(StartBrotherEvent(WebViewFragment.newInstance(bundle)))
                }
            })
        } else {
            carAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 加载品牌数据
     */
    private fun loadBrands() = viewModel?.loadCarBrands()

    /**
     * 隐藏品牌车型
     */
    private fun hideBrandCars() {
        // Removal waits for onAnimationEnd so the panel stays visible while it slides out.
        val animation = AnimationUtils.loadAnimation(mContext, R.anim.dialog_choice_exit)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                val viewGroup = mActivity.getRootLayout()
                viewGroup.removeView(brandCarsView)
            }
        })
        // With no panel inflated, no animation starts and nothing is removed.
        brandCarsView?.ll_brand_cars?.startAnimation(animation)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Only the decoration at index 0 is released, and only if it is a SectionDecoration; on
        // this list that is the brand decoration added in setupBrandList.
        if (rv_brand_list.itemDecorationCount > 0) (rv_brand_list.getItemDecorationAt(0) as? SectionDecoration)?.release()
    }

    override fun onViewModelReady() {
        super.onViewModelReady()
        // 加载数据完毕
        observe(viewModel?.loadingData, object : DataCallback<Any> {
            override fun onResult(data: Any?) {
                pr_layout.finishRefresh()
            }
        })
        // 品牌数据就绪
        observe(viewModel?.getCarBrandData(), object : DataCallback<CarBrandEntity> {
            override fun onResult(data: CarBrandEntity?) {
                // Each group in v2 holds a code and its brands; the group code is copied onto
                // every brand so getSectionName can read it from the flat list. For example, group
                // "a" with brands X and Y gives X.code = Y.code = "a".
                brands.clear()
                data?.v2?.forEach { item ->
                    item?.codeVlaue?.forEach { brand ->
                        brand?.code = item.code
                        brands.add(brand)
                    }
                }
                setupBrandList(brands)
                // Recommended brands from v1 are passed after the list exists, so the adapter is
                // never null here on a first load.
                brandAdapter?.setRecommendBrands(data?.v1)
            }
        })
        // 品牌车型就绪
        observe(viewModel?.getBrandCarsData(), object : DataCallback<BrandCarsEntity> {
            override fun onResult(item: BrandCarsEntity?) {
                // The four groups are appended in v1 to v4 order, which sets the order in which
                // sections appear.
                cars.clear()
                DateUtils.addAllIfNotEmpty(cars, item?.v1)
                DateUtils.addAllIfNotEmpty(cars, item?.v2)
                DateUtils.addAllIfNotEmpty(cars, item?.v3)
                DateUtils.addAllIfNotEmpty(cars, item?.v4)
                setupCarList(cars)
            }
        })
        // 发生错误...
        observe(viewModel?.errorData, object : DataCallback<String> {
            // An error also ends the refresh so the spinner does not hang, then shows the message.
            override fun onResult(item: String?) {
                pr_layout.finishRefresh()
                ToastUtil.showToast(mContext, item)
            }
        })
    }

    companion object factory {

        /**
         * The given bundle becomes the fragment's arguments unchanged.
         */
        fun newInstance(args: Bundle): CarBrandFragment {
            var fragment = CarBrandFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
