/*
 * Describes one category list entry. imageId may be null, and hasChildren is true unless set
 * otherwise.
 */
package com.evvito.bazar.entity

class CategoryListData(val id : Int, val title : String, val imageId : Int?, val hasChildren : Boolean = true) {
}
