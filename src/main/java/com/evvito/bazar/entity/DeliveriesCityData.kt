/*
 * Groups one city's identifiers and names with its delivery offices.
 */
package com.evvito.bazar.entity

import java.util.ArrayList

data class DeliveriesCityData(val id: Int, val postCode: Int, val name: String, val longName: String, val officeData: ArrayList<OfficeData>)
