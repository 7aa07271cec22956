/*
 * Draws a row of page dots over the bottom of a RecyclerView of ad images, centred across its
 * width, with the first visible item marked as active. onDrawOver runs after the items are drawn.
 * It reads the item count and the first visible position from a linear or grid layout manager,
 * works out where the row starts and the y line it sits on, then draws a small dot for every item
 * and a larger ring over the active one. The three paints are set up once in the constructor and
 * reused on every draw.
 */
package com.evvito.bazar.utils.adDetails

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R

class AdDetailsImagesDotsIndicatorDecorator(
    context: Context,
    private val radiusSelected: Int,
    private val unSelectedRadius: Int,
    private val indicatorHeight: Int,
    private val addExtraBottomSpacing: Boolean = false
) : RecyclerView.ItemDecoration() {


    private val inactivePaint: Paint = Paint()
    private val activePaint: Paint = Paint()
    private val activeInactivePaint: Paint = Paint()
    /**
     * The gap between dots equals the selected radius, so each dot slot is 3 × radiusSelected
     * wide.
     */
    private val indicatorItemPadding = radiusSelected

    init {

        // System density turns 1dp into pixels for the stroke widths; at density 2 the inactive
        // stroke is 4px and the active ring 8px.
        val scale = Resources.getSystem().displayMetrics.density
        val dpAsPixels = 1 * scale

        inactivePaint.strokeCap = Paint.Cap.ROUND
        inactivePaint.strokeWidth = 2 * dpAsPixels

        inactivePaint.style = Paint.Style.STROKE
        inactivePaint.isAntiAlias = true
        inactivePaint.color = ContextCompat.getColor(context, R.color.transparent_45_pct_white)
        // activeInactivePaint keeps Paint's default FILL style, so the active slot gets a solid
        // small dot under the ring.
        activeInactivePaint.color = ContextCompat.getColor(context, R.color.transparent_100_pct_white)
        activePaint.strokeCap = Paint.Cap.ROUND
        activePaint.strokeWidth = 4 * dpAsPixels
        activePaint.style = Paint.Style.STROKE
        activePaint.isAntiAlias = true
        activePaint.color = ContextCompat.getColor(context, R.color.white)
    }


    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        return parent.adapter?.itemCount?.let {
            //number of gaps between the dots
            val minus1: Int = Math.max(0, it - 1)
            //get the current active position
            val currentActive: Int = when (parent.layoutManager) {
                is GridLayoutManager -> (parent.layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
                is LinearLayoutManager -> (parent.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                else -> return
            }

            // Before any item is laid out there is no visible position, and no dots are drawn.
            if (currentActive == RecyclerView.NO_POSITION) return

            // With radiusSelected 10 and 5 items: 10·2·5 + 10·4 = 140px, so on a 1080px wide list
            // the row starts at x = 470.
            val totalLength: Float = (radiusSelected * 2 * it + indicatorItemPadding * minus1).toFloat()
            val indicatorPosX: Float = (parent.width - totalLength) / 2f
            // This lift of 50 or 100 is raw pixels and is not scaled by density.
            val maByBottomSpacing: Int = if (addExtraBottomSpacing) 100 else 50
            val indicatorPosY: Float = parent.height - indicatorHeight / 2f - maByBottomSpacing

            //pass the params to the function
            drawInactiveDots(c, indicatorPosX, indicatorPosY, it, currentActive)
            drawActiveDot(c, indicatorPosX, indicatorPosY, currentActive)
        } ?: return
    }


    //draw points
    private fun drawInactiveDots(c: Canvas, indicatorStartX: Float, indicatorPosY: Float, itemCount: Int, activeIndex: Int) {
        //looping counter starting from the left
        var flow: Float = indicatorStartX
        //each dot's width and spacing
        val dotSize: Float = (radiusSelected * 2 + indicatorItemPadding).toFloat()

        //calculate the amount where the first dot should start starting from the left
        flow += radiusSelected

        for (i in 0 until itemCount) {
            if (i != activeIndex) {
                c.drawCircle(flow, indicatorPosY, unSelectedRadius.toFloat(), inactivePaint)
            } else {
                c.drawCircle(flow, indicatorPosY, unSelectedRadius.toFloat(), activeInactivePaint)
            }
            flow += dotSize
        }
    }

    /**
     * The ring's x is found with the same slot width as the inactive loop, so it lands centred on
     * the active small dot.
     */
    private fun drawActiveDot(c: Canvas, indicatorStartX: Float, indicatorPosY: Float, highlightPosition: Int) {
        //width of item indicator including padding
        val itemWidth: Float = (radiusSelected * 2 + indicatorItemPadding).toFloat()
        //xPos of active indicator
        val highlightStart: Float = indicatorStartX + itemWidth * highlightPosition
        c.drawCircle(highlightStart + radiusSelected, indicatorPosY, radiusSelected.toFloat(), activePaint)
    }
}
