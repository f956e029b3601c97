/*
 * Browses videos filtered by brandId and modelId. Choosing a brand clears the model, choosing a
 * model keeps the brand, and either one restarts paging through getVideoList. Car types are
 * requested once after the enter animation: brands fill the left list and models go to the filter
 * adapter in the list header. Tapping a video hands the loaded list, the tapped index and both
 * filters to VideoPageFragment.
 */
package com.zalnevex.app.ui.video

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.OnItemClickListener
import com.logex.adapter.recyclerview.wrapper.HeaderFooterAdapter
import com.logex.utils.ToastUtil
import com.zalnevex.app.DateUtils
import com.zalnevex.app.adapter.CarBrandAdapter
import com.zalnevex.app.adapter.CarModelFilterAdapter
import com.zalnevex.app.base.BaseListFragment
import com.zalnevex.app.base.DataCallback
import com.zalnevex.app.model.CarTypeEntity
import com.zalnevex.app.model.VideoListEntity
import kotlinx.android.synthetic.main.fragment_car_video_page.*

/**
 * 车型视频: brands on the left, the model grid above the list; the list holds the videos of the
 * chosen brand and model. A tapped video opens the feed, which loads more with the same filters.
 */
class CarVideoPageFragment : BaseListFragment<VideoPresenter, VideoListEntity, CarModelFilterAdapter>() {

    // Null until a brand is tapped, and then sent as null to getVideoList.
    private var brandId: String? = null
    // Cleared on every brand change, so a model chosen under the previous brand is never sent with
    // the new brand.
    private var modelId: String? = null
    // Shared with brandAdapter and filled in place by each car-type result.
    private val brands = ArrayList<CarTypeEntity.CarBrand>()

    override fun getLayoutId(): Int = R.layout.fragment_car_video_page

    override fun createViewModel(): VideoPresenter = VideoPresenter(mContext)

    override fun initView(savedInstanceState: Bundle?) {
        iv_title_back.setOnClickListener { pop() }

        val brandAdapter = CarBrandAdapter(mContext, brands, R.layout.recycler_item_car_brand)
        brandAdapter.setOnItemClickListener(OnItemClickListener.Listener { _, position ->
            val brand = brandAdapter.getItem(position)
            tv_title.text = brand.name
            brandId = brand.id
            modelId = null
            resetPaging()
        })
        rv_car_brand.layoutManager = LinearLayoutManager(mContext)
        rv_car_brand.adapter = brandAdapter

        // The adapter exists before any video arrives, so the model grid can show first
        val adapter = CarModelFilterAdapter(mContext, items, R.layout.recycler_item_car_video)
        // Keeps the filter adapter as extraData, so the car-type observer can give it the models
        // through setData.
        extraData = adapter
        val header = ToastUtil.inflate(mContext, R.layout.header_car_video)
        // The same header view goes to this adapter and to HeaderFooterAdapter below, where it
        // takes adapter position 0 ahead of the videos.
        adapter.initHeader(header)
        adapter.setListener(object : CarModelFilterAdapter.OnCarModelSelectedListener {
            override fun onCarModelSelected(model: CarTypeEntity.CarModel?) {
                // A null model clears only the model filter; the brand stays.
                modelId = model?.id
                resetPaging()
            }
        })
        adapter.setOnItemClickListener(OnItemClickListener.Listener { _, position ->
            val bundle = Bundle()
            // Passes a copy of the loaded items, so later pages added here do not change the list
            // already handed over. For example, a tap on the third video arrives as position 3 and
            // is sent as index 2.
            bundle.putParcelableArrayList("video_list", ArrayList(items))
            // position counts the model grid header
            bundle.putInt("select_position", position - 1)
            bundle.putString("brand_id", brandId)
            bundle.putString("model_id", modelId)
            start(VideoPageFragment.newInstance(bundle))
        })
        // The adapters chain as rows, then header wrapper, then load-more wrapper, and the
        // outermost one is set on rv_video_list.
        val headerAdapter = HeaderFooterAdapter(mContext, adapter)
        headerAdapter.addHeader(header)
        rv_video_list.layoutManager = LinearLayoutManager(mContext)
        loadMoreWrapper = wrapWithLoadMore(headerAdapter)
        rv_video_list.adapter = loadMoreWrapper
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Car types and the first video page are requested together, and their results arrive
        // through separate observers.
        viewModel?.getCarTypes()
        resetPaging()
    }

    override fun onViewModelReady() {
        super.onViewModelReady()
        // Each result replaces the brands with v2 and hands v1 to the model grid. A null carType
        // leaves the brand list empty.
        observe(viewModel?.getCarTypeSubject(), DataCallback<CarTypeEntity> { carType ->
            brands.clear()
            DateUtils.addAllIfNotEmpty(brands, carType?.v2)
            // Notifies because brands was changed in place beneath the adapter.
            rv_car_brand.adapter?.notifyDataSetChanged()
            extraData?.setData(carType?.v1)
        })
        observe(viewModel?.getVideoListSubject(), DataCallback<List<VideoListEntity>> { list ->
            handleLoadResult(list)
        })
        observe(viewModel?.errorData, DataCallback<String> { message ->
            ToastUtil.show(mContext, message)
        })
    }

    override fun onItemsChanged(items: ArrayList<VideoListEntity>) {
        // The adapters exist from initView, so a changed list only needs the outer wrapper
        // notified.
        loadMoreWrapper?.notifyDataSetChanged()
    }

    override fun resetPaging() {
        super.resetPaging()
        // The same filters go to both resetPaging and loadMore, so every page matches the first
        // one.
        viewModel?.getVideoList(brandId, modelId, null, lastAutoId)
    }

    override fun loadMore() {
        super.loadMore()
        viewModel?.getVideoList(brandId, modelId, null, lastAutoId)
    }

    companion object {
        fun newInstance(): CarVideoPageFragment = CarVideoPageFragment()
    }
}
