/*
 * Lists the values of one filter parameter. Each value whose id is in valueArrayList is marked
 * with a visible icon and an orange title, and the others are grey. Tapping a row edits
 * valueArrayList in place: CHECKBOX toggles that id, and RADIO makes it the only one. Each change
 * is also sent to communicatorViewModel, which the owner reads from the adapter.
 */
package com.evvito.bazar.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.ParameterKeyInputEnum
import com.evvito.bazar.entity.ParameterValueData
import com.evvito.bazar.viewCommunicators.FilterOptionsListAdapterCommunicatorViewModel

/**
 * valueArrayList is the caller's own list object, so every selection change made here is visible
 * to the caller.
 */
internal class FilterOptionsListAdapter(private val context: Context, private val list:ArrayList<ParameterValueData>, private val valueArrayList: ArrayList<Any>, private val type:ParameterKeyInputEnum): RecyclerView.Adapter<FilterOptionsListAdapter.SearchFiltersOptionsListViewHolder>() {

    class SearchFiltersOptionsListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    val communicatorViewModel = FilterOptionsListAdapterCommunicatorViewModel()

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): SearchFiltersOptionsListViewHolder {
       val itemView = LayoutInflater.from(context).inflate(R.layout.filter_options_list_item, parent, false)
       return SearchFiltersOptionsListViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: SearchFiltersOptionsListViewHolder, position: Int) {
        val item       = list[position]
        val ctx        = holder.itemView
        val title      = ctx.findViewById<TextView>(R.id.tv_search_filters_option_title)
        val icon       = ctx.findViewById<ImageView>(R.id.iv_search_filters_option_icon)
        title.text     = item.name
        // Selection is decided by equality of the id against the stored values, so both must be of
        // the same type to match.
        if (!valueArrayList.contains(item.id)) {
            icon.visibility = View.GONE
           title.setTextColor(ContextCompat.getColor(context, R.color.gray_11))
        }else{
           icon.visibility = View.VISIBLE
           title.setTextColor(ContextCompat.getColor(context, R.color.orange_1))
        }

        listeners(ctx, item, title, icon)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Attaches the tap handler to the whole row; the handler closes over this row's item and
     * views.
     */
    private fun listeners(view: View, parameterValueData: ParameterValueData, tvSearchFiltersOptionTitle: TextView, ivSearchFiltersOptionIcon: ImageView){
        view.setOnClickListener {
            // Rows whose id is null ignore taps, and parameter types other than CHECKBOX and RADIO
            // do nothing.
            if(parameterValueData.id!=null){
                if(type==ParameterKeyInputEnum.CHECKBOX) {
                    // Only the tapped row changes here, so its views are updated directly instead
                    // of rebinding the list.
                    if (valueArrayList.contains(parameterValueData.id)) {
                        valueArrayList.remove(parameterValueData.id)
                        ivSearchFiltersOptionIcon.visibility= View.GONE
                        tvSearchFiltersOptionTitle.setTextColor(ContextCompat.getColor(context, R.color.gray_11))
                        communicatorViewModel.removeElement(elementItem = parameterValueData.id)
                    } else {
                        valueArrayList.add(parameterValueData.id)
                        ivSearchFiltersOptionIcon.visibility= View.VISIBLE
                        tvSearchFiltersOptionTitle.setTextColor(ContextCompat.getColor(context, R.color.orange_1))
                        communicatorViewModel.addElement(elementItem = parameterValueData.id)
                    }
                }else if(type==ParameterKeyInputEnum.RADIO){
                    // After the loop, previousValue holds the last element of valueArrayList,
                    // or null if it was empty.
                    var previousValue:Any?=null
                    var exists=false
                    for(value in valueArrayList) {
                        if(value==parameterValueData.id){
                            exists=true
                        }
                        previousValue=value
                    }
                    valueArrayList.clear()
                    valueArrayList.add(parameterValueData.id)
                    // The old selection may sit in any row, so all rows are rebound to clear it;
                    // the tapped row is then marked at once.
                    notifyDataSetChanged()
                    ivSearchFiltersOptionIcon.visibility= View.VISIBLE
                    tvSearchFiltersOptionTitle.setTextColor(ContextCompat.getColor(context, R.color.orange_1))
                    // E.g. with [5] selected, tapping 7 sends (5, 7); tapping 5 again sends (5,
                    // null); with nothing selected, tapping 7 sends (null, 7).
                    if(!exists) {
                        communicatorViewModel.changeElement(elementRemovedItem = previousValue,
                            elementAddedItem = parameterValueData.id)
                    }else{
                        communicatorViewModel.changeElement(elementRemovedItem = previousValue, elementAddedItem = null)
                    }
                }
            }
        }
    }
}
