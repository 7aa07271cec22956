/*
 * Callback reporting that an item was dragged between two adapter positions.
 */
package com.evvito.bazar.utils.adUpsert

interface AdUpsertImageMoveListener {

    fun onItemMoved(fromPosition: Int, toPosition: Int)
}
