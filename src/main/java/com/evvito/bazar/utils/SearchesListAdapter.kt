/*
 * Lists search autocomplete suggestions and, on a tap, records the chosen suggestion and opens
 * SearchActivity with the query and a category id. Each entry is a Triple: first is the query
 * text, second an optional category id, third the label shown. The fallback category id starts at
 * 1 and is replaced by whatever the communicator view model's redefineCategoryIdMutableLiveData
 * emits.
 */
package com.evvito.bazar.utils

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import com.evvito.bazar.R
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.SealedAdValueDataClass
import com.evvito.bazar.view.search.SearchActivity
import com.evvito.bazar.viewCommunicators.SearchesListAdapterCommunicatorViewModel
import com.evvito.bazar.viewModel.DictionaryViewModel

class SearchesListAdapter(private val context: Context, private val list: ArrayList<Triple<String, Int?, String>>, private val word: String) : RecyclerView.Adapter<SearchesListAdapter.SearchesListViewHolder>() {
    private val dictionaryViewModel = DictionaryViewModel(context)
    private val searchesListAdapterCommunicatorViewModel = SearchesListAdapterCommunicatorViewModel()
    private var initialCategoryId = 1

    init {
        // The context must also be a LifecycleOwner, such as an activity, or these casts throw
        // ClassCastException when the adapter is built.
        dictionaryViewModel.createAutoCompleteSearchMutableData.observe(context as LifecycleOwner, { })
        searchesListAdapterCommunicatorViewModel.redefineCategoryIdMutableLiveData.observe(context as LifecycleOwner, { data ->
            initialCategoryId = data
        })
    }

    class SearchesListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchesListViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.searches_list_item, parent, false)
        return SearchesListViewHolder(view)
    }

    override fun onBindViewHolder(holder: SearchesListViewHolder, position: Int) {
        val currentSearchAutocompleteItem = list[position]
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tv_generic_list_item_2_title).text = currentSearchAutocompleteItem.third
        itemView.setOnClickListener {
            // The tapped query is sent together with the typed word before the search screen
            // opens.
            dictionaryViewModel.createAutoCompleteSearch(currentSearchAutocompleteItem.first, word)
            val intent = Intent(context, SearchActivity::class.java)
            // Example: the entry ("phone", null, "Phone") with initialCategoryId 5 yields
            // q="phone" and category_id=5, in that insertion order.
            val parametersHashMap: LinkedHashMap<String, SealedAdValueData<*>> = linkedMapOf()
            parametersHashMap["q"] = SealedAdValueData.AdStringValueData(currentSearchAutocompleteItem.first)
            if (currentSearchAutocompleteItem.second != null) {
                // Triple fields are read-only, so the null check above still holds for the
                // non-null assertion.
                parametersHashMap["category_id"] = SealedAdValueData.AdIntValueData(currentSearchAutocompleteItem.second!!)
            } else {
                parametersHashMap["category_id"] = SealedAdValueData.AdIntValueData(initialCategoryId)
            }
            // The whole map travels as one extra named "parametersHashMap", so the receiving
            // screen has to read that exact key.
            intent.putExtra("parametersHashMap", SealedAdValueDataClass(parametersHashMap))
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun getCommunicatorViewModel(): SearchesListAdapterCommunicatorViewModel {
        return searchesListAdapterCommunicatorViewModel
    }

}
