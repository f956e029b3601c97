package com.zalnevex.app.ui.cars

import android.content.Context
import com.zalnevex.app.UserManager
import com.zalnevex.app.base.BasePresenter
import com.zalnevex.app.base.ObservableData
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.model.BrandCarsEntity
import com.zalnevex.app.model.CarBrandEntity
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.model.CarPublishEntity
import com.zalnevex.app.model.CarTypeEntity
import com.zalnevex.app.model.CityListEntity
import com.zalnevex.app.model.DealerCarsEntity
import com.zalnevex.app.model.DealerDetailEntity
import com.zalnevex.app.model.SelectCityEntity
import com.zalnevex.app.model.TypeListEntity
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * Presenter of the car screens: brands, car lists and details, the publish forms, buy requests,
 * cities and dealers. Each request posts its answer to one holder; failures go to errorData.
 */
class CarBrandPresenter(context: Context) : BasePresenter(context) {

    private val carBrandData = ObservableData<CarBrandEntity>()
    private val brandCarsData = ObservableData<BrandCarsEntity>()
    private val carTypeData = ObservableData<CarTypeEntity>()
    private val cityData = ObservableData<CityListEntity>()
    val submitSuccess = ObservableData<Any>()
    val carListData = ObservableData<List<CarListEntity>>()
    val trailerTypeData = ObservableData<List<TypeListEntity>>()
    val carInfoData = ObservableData<CarListEntity>()
    val samePriceData = ObservableData<List<CarListEntity>>()
    val sameBrandData = ObservableData<List<CarListEntity>>()
    val collectData = ObservableData<Boolean>()
    val publishInitData = ObservableData<CarPublishEntity>()
    val uploadData = ObservableData<String>()
    val dealerData = ObservableData<DealerDetailEntity>()
    val dealerCarsData = ObservableData<List<DealerCarsEntity>>()

    fun getCarBrandData() = carBrandData

    fun getBrandCarsData() = brandCarsData

    fun getCarTypeData() = carTypeData

    fun getCityData() = cityData

    fun loadCarBrands() = request(api?.getNewCarTypes()) {
        carBrandData.post(it)
        loadingData.post(true)
    }

    fun loadBrandCars(brandId: String?) = request(api?.getBrandCars(brandId), true) { brandCarsData.post(it) }

    /** The brands (v2), models (v1), price ranges (v3) and car ages (v4) of the first entry. */
    fun loadCarTypes() = request(api?.getCarTypes()) { if (!it.isNullOrEmpty()) carTypeData.post(it[0]) }

    /**
     * Loads the cities: getCityMap maps region codes to names, "xx0000" a province and "xxyy00"
     * one of its cities.
     */
    fun loadCities() = request(api?.getCityMap()) { map ->
        val codes = (map ?: emptyMap()).keys.sorted()
        val provinces = ArrayList<CityListEntity.Province>()
        for (code in codes.filter { it.endsWith("0000") }) {
            val cities = codes.filter { it != code && it.startsWith(code.take(2)) && it.endsWith("00") }
            provinces.add(CityListEntity.Province(map!![code], code, ArrayList(cities.map { map[it] ?: "" }), cities))
        }
        val hot = HOT_CITIES.filter { map?.containsKey(it) == true }
        cityData.post(CityListEntity(provinces, hot.map { map!![it] ?: "" }, hot))
    }

    /** The default city: the first hot city, else the first city of the first province. */
    fun getDefaultCity(): SelectCityEntity? {
        val cities = cityData.value ?: return null
        val code = cities.hotCitysValue?.firstOrNull()
                ?: cities.provinces?.firstOrNull { !it.citysValue.isNullOrEmpty() }?.citysValue?.get(0) ?: return null
        val province = cities.provinces?.firstOrNull { it.citysValue?.contains(code) == true }
        val index = province?.citysValue?.indexOf(code) ?: -1
        val name = if (index >= 0) province?.citys?.get(index) else cities.hotCitys?.firstOrNull()
        return SelectCityEntity(code, name, province?.provinceValue, province?.province)
    }

    fun postCarBuy(brand: String?, model: String?, year: String?, power: String?, amount: String?,
                   phone: String?, remark: String?, city: String?) =
            request(api?.addUserPost(UserManager.getUserId(), brand, model, year, power, amount, phone, remark, city)) {
                submitSuccess.post(it ?: true)
                RxBus.getInstance().post("refresh_post_list")
            }

    fun postUpdateBuy(id: String?, brand: String?, model: String?, year: String?, power: String?, amount: String?,
                      phone: String?, remark: String?, city: String?) =
            request(api?.addUserPostById(id, brand, model, year, power, amount, phone, remark, city)) {
                submitSuccess.post(it ?: true)
                RxBus.getInstance().post("refresh_post_list")
            }

    fun loadCarList(carType: Int, isBatchCar: Int?, modelId: String?, trailerType: String?, city: String?, autoId: Int) =
            pageRequest(autoId, request(api?.getCarList(carType, isBatchCar, null, city, null, modelId, null, null, null, null,
                    trailerType, null, autoId, 10), autoId == 0) {
                carListData.post(it)
                loadingData.post(true)
            })

    fun loadTrailerTypes() = request(api?.getTrailerTypes()) { trailerTypeData.post(it) }

    fun loadCarInfo(carId: String?) = request(api?.getCarInfo(carId), true) { carInfoData.post(it) }

    fun loadSameCars(car: CarListEntity) {
        request(api?.getSamePriceCars(car.carType, car.carPrice, 0)) { samePriceData.post(it) }
        request(api?.getSameBrandCars(car.carType, car.carBrand?.id, 0)) { sameBrandData.post(it) }
    }

    /** Collected when the car is in the user's collection list. */
    fun loadCollectState(carId: String?) = request(api?.getCollectList(UserManager.getUserId(), 0, 100)) { list ->
        collectData.post(list?.any { it.carInformationRecord?.id == carId } == true)
    }

    fun toggleCollect(carId: String?, collect: Boolean) =
            request(api?.toggleCollect(UserManager.getUserId(), carId, collect)) { collectData.post(collect) }

    fun sendMessage(carId: String?, phone: String?, message: String?) =
            request(api?.sendCarMessage(UserManager.getUserId(), carId, 1, phone, message), true) { submitSuccess.post(it ?: true) }

    fun addCallRecord(carId: String?, phone: String?) =
            request(api?.addCallRecord(UserManager.getUserId(), carId, 1, null, phone)) {}

    fun loadPublishInit() = request(api?.getCarPublishInit()) { publishInitData.post(it) }

    /** Uploads one photo; uploadData gets its stored path. */
    fun uploadPhoto(path: String) {
        val file = File(path)
        val part = MultipartBody.Part.createFormData("file", file.name, RequestBody.create(MediaType.parse("image/*"), file))
        request(api?.uploadFiles(listOf(part)), true) { uploadData.post(it) }
    }

    /**
     * Publishes (carId null) or updates a car of the business type: 1 used truck, 2 trailer,
     * 3 batch (new) truck. f holds the form values by their field names.
     */
    fun submitCar(type: Int, carId: String?, f: Map<String, String?>) {
        val s = api ?: return
        val user = UserManager.getUserId()
        val call = when {
            type == 2 && carId == null -> s.publishTrailerCar(user, 1, f["carImage"], f["remarks"], f["xungtype"], f["cltype"],
                    null, null, null, null, f["catadder"], f["cub"], f["carPrice"], f["catTitle"], f["carPhone"], f["carContent"], "6")
            type == 2 -> s.updateTrailerCar(user, carId, f["carImage"], f["remarks"], f["xungtype"], f["cltype"], null, null, null,
                    null, f["catadder"], f["cub"], f["carPrice"], f["catTitle"], f["carPhone"], f["carContent"])
            type == 3 && carId == null -> s.publishBatchCar(user, 1, f["carImage"], f["remarks"], f["city"], f["cityName"], null,
                    null, f["carBrand.id"], f["carModels.id"], null, null, f["carDischarge"], f["carHorsepower"], null,
                    f["carPrice"], f["catTitle"], f["carPhone"], f["carContent"], f["carActualPrice"], f["stockNub"], null, null, "0")
            type == 3 -> s.updateBatchCar(user, carId, f["carImage"], f["remarks"], f["city"], f["cityName"], null, null,
                    f["carBrand.id"], f["carModels.id"], null, null, f["carDischarge"], f["carHorsepower"], null, f["carPrice"],
                    f["catTitle"], f["carPhone"], f["carContent"], f["carActualPrice"], f["stockNub"], null, null)
            carId == null -> s.publishCar(user, 0, f["carImage"], f["remarks"], f["city"], f["cityName"], null, null,
                    f["carBrand.id"], f["carModels.id"], null, null, f["carDischarge"], f["cardTime"], f["carKilometre"],
                    f["carHorsepower"], null, f["carPrice"], null, f["catTitle"], f["carPhone"], f["carContent"], null, null,
                    null, null, 0)
            else -> s.updateCarDetail(user, carId, f["carImage"], f["remarks"], f["city"], f["cityName"], null, null,
                    f["carBrand.id"], f["carModels.id"], null, null, f["carDischarge"], f["cardTime"], f["carKilometre"],
                    f["carHorsepower"], null, f["carPrice"], null, f["catTitle"], f["carPhone"], f["carContent"], null, null,
                    null, null)
        }
        request(call, true) {
            submitSuccess.post(it ?: true)
            RxBus.getInstance().post("refresh_car_list")
        }
    }

    fun loadDealerDetail(dealerId: String?) =
            request(api?.getDealerDetail(dealerId)) { list -> list?.firstOrNull()?.let { dealerData.post(it) } }

    fun loadDealerCars(dealerId: String?, isBatchCar: Int) =
            request(api?.getDealerCars(dealerId, isBatchCar)) { dealerCarsData.post(it ?: emptyList()) }

    companion object {
        /** Beijing, Shanghai, Guangzhou, Shenzhen. */
        private val HOT_CITIES = listOf("110100", "310100", "440100", "440300")
    }
}
