package com.evvito.bazar.utils

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.HistoryListData
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.SealedAdValueDataClass
import com.evvito.bazar.view.search.SearchActivity

class HistoryListAdapter(
    private val context: Context,
    private val listItemLayout: Int,
    private val list: ArrayList<HistoryListData>
) : RecyclerView.Adapter<HistoryListAdapter.HistoryListViewHolder>() {

    class HistoryListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: HistoryListViewHolder, position: Int) {
        val item = list[position]
        with(holder.itemView) {
            val tvTitle = findViewById<TextView>(R.id.tv_history_title)
            // The inflated layout may omit the icon, so the image is set only when the view
            // exists.
            if (findViewById<View>(R.id.iv_history_icon) != null) {
                val ivIcon = findViewById<ImageView>(R.id.iv_history_icon)
                ivIcon.setImageResource(item.imageId)
            }

            val itemTitle = item.title
            tvTitle.text = itemTitle

            // a "free" entry only marks free ads when its value is 1
            if(item.parameters["free"] is SealedAdValueData.AdIntValueData){
                if((item.parameters["free"] as SealedAdValueData.AdIntValueData).value.toInt() == 1)
                    // Only the all-ads text inside the title is replaced with the free-ads text. A
                    // title without it stays unchanged.
                    tvTitle.text = itemTitle.replace(context.getString(R.string.categories_all_ads), context.getString(R.string.categories_free_ads))
            }

            val tvParametersCount = findViewById<TextView>(R.id.tv_history_parameters_count)

            val parametersCount = item.parametersCount
            if (parametersCount > 0) {
                // For example, a count of 3 shows the plus text, then "3", then the filters
                // suffix.
                tvParametersCount.text = context.getString(R.string.lorem_plus) + parametersCount + context.getString(R.string.history_filters_suffix_text)
                tvParametersCount.visibility = View.VISIBLE
            } else
                tvParametersCount.visibility = View.GONE

            // Runs on every bind, so a recycled row's click opens the search for its current item.
            listeners(holder, item)
        }
    }


    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryListViewHolder {
        val view = LayoutInflater.from(context).inflate(listItemLayout, parent, false)
        return HistoryListViewHolder(view)
    }

    private fun listeners(holder: HistoryListViewHolder, historyListData: HistoryListData){
        holder.itemView.setOnClickListener {
            val launch = Intent(context, SearchActivity::class.java)
            launch.putExtra("parametersHashMap", SealedAdValueDataClass(historyListData.parameters))
            context.startActivity(launch)
        }
    }
}
