/*
 * Holds the user's profile and login identifiers as Gson-mapped fields, with equality and hashing
 * defined over all seven fields.
 */
package com.zalnevex.app.model

import com.google.gson.annotations.SerializedName
import com.logex.litedao.crud.DataSupport

data class UserInfoEntity(
        @SerializedName("userlogo")
        var headImage: String? = null,
        var username: String? = null,
        @SerializedName(value = "phoneNumber", alternate = ["usertel"])
        var phone: String? = null,
        var sponsor: String? = null,
        var isvip: String? = null,
        val userToken: String? = null,
        val userId: String? = null
): DataSupport(){
    /**
     * Compares each of the seven constructor fields and ignores anything inherited from
     * DataSupport.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is UserInfoEntity){
            headImage == other.headImage
                    && username == other.username
                    && phone == other.phone
                    && sponsor == other.sponsor
                    && isvip == other.isvip
                    && userToken == other.userToken
                    && userId == other.userId
        }else{
            false
        }
    }

    override fun hashCode(): Int {
        // Combines the same seven fields with multiplier 31, counting null as 0, so equal objects
        // hash alike; with every field null the result is 0.
        var result = headImage?.hashCode() ?: 0
        result = 31 * result + (username?.hashCode() ?: 0)
        result = 31 * result + (phone?.hashCode() ?: 0)
        result = 31 * result + (sponsor?.hashCode() ?: 0)
        result = 31 * result + (isvip?.hashCode() ?: 0)
        result = 31 * result + (userToken?.hashCode() ?: 0)
        result = 31 * result + (userId?.hashCode() ?: 0)
        return result
    }
}
