/*
 * Binds car listing rows: a picture, the title, spec labels with unit suffixes, two tags, and a
 * consult-price link. The link shows only when the user was logged out at adapter creation, and
 * tapping it opens login.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.view.View
import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.BaseAdapter
import com.logex.adapter.recyclerview.base.BaseViewHolder
import com.zalnevex.app.UserManager
import com.zalnevex.app.UserPrefs
import com.zalnevex.app.model.CarListEntity

class CarListAdapter2(context: Context, data: ArrayList<CarListEntity>, layoutId: Int)
    : BaseAdapter<CarListEntity>(context, data, layoutId) {

    /**
     * Read once when the adapter is built, so rows keep this value until the adapter is recreated,
     * even if the user logs in meanwhile.
     */
    private var loggedIn = UserPrefs.sharedInstance.isLoggedIn

    override fun convert(viewHolder: BaseViewHolder, item: CarListEntity, i: Int) {

        // url
        viewHolder.setImageUrl(R.id.iv_car_image, "http://www.cargohub.example/" + item.carImage,
                R.drawable.default_image_place, 10)
        viewHolder.setText(R.id.tv_car_name, item.catTitle)
        // Each spec text carries its suffix; for example, a cardTime of 2015 shows as "2015上牌/".
        viewHolder.setText(R.id.tv_card_date, "${item.cardTime}上牌/")
        viewHolder.setText(R.id.tv_car_emission, "${item.carDischarge}/")
        viewHolder.setText(R.id.tv_car_power, "${item.carHorsepower}马力")
        viewHolder.setText(R.id.tv_car_price, "${item.carPrice}万")
        viewHolder.setVisible(R.id.tv_consult_price, !loggedIn)
        // The tags show only when the field is exactly "0"; null or any other value hides them.
        viewHolder.setVisible(R.id.tv_person_tag, "0" == item.personalCar)
        viewHolder.setVisible(R.id.tv_bargain_tag, "0" == item.bargaining)
        viewHolder.setOnClickListener(R.id.tv_consult_price, View.OnClickListener {
            UserManager.startLoginActivity(mContext)
        })
    }

}
