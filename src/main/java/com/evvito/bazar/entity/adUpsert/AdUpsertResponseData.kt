/*
 * Data class for one ad record; only id and categoryId are non-null, and price is kept as a
 * nullable string.
 */
package com.evvito.bazar.entity.adUpsert

data class AdUpsertResponseData(

      val id: Int,
      val title: String?,
      val categoryId: Int,
      val price: String?,
      val date:String?,
      val provinceId:Int?,
      val cityId:Int?,
      val districtId:Int?,
      val imagePath:String?,
      val status:Int?
)
