/*
 * Shows a modal list of options for one filter parameter, keeps the ids the user has selected, and
 * reports the result through its own communicator view model. `newInstance` fills the fields
 * directly instead of using fragment arguments, so after recreation `onViewCreated` rebuilds them
 * from what `onSaveInstanceState` wrote. The list adapter reports add, remove and change events as
 * LiveData, and the fragment mirrors each one into `value`. For RADIO inputs each event closes the
 * modal and emits the selection at once. Other inputs emit only when the OK or execute button is
 * tapped.
 */
package com.evvito.bazar.view

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.ParameterKeyInputEnum
import com.evvito.bazar.entity.ParameterValueData
import com.evvito.bazar.utils.FilterOptionsListAdapter
import com.evvito.bazar.viewCommunicators.FilterOptionsFragmentCommunicatorViewModel
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class FilterOptionsFragment : Fragment(R.layout.fragment_filter_options) {
    private lateinit var key: String
    private lateinit var options: ArrayList<ParameterValueData>
    /**
     * Selected option ids, which may mix String and Int. They are matched to `options` by
     * equality, so Int 2 and String "2" never match.
     */
    private lateinit var value: ArrayList<Any>
    private lateinit var type: ParameterKeyInputEnum
    private lateinit var label: String
    private var watch: Boolean = false
    private var singularButtonOption: Boolean = false

    /**
     * Built with the constructor, so each fragment instance, including one recreated by the
     * system, gets a new one. Hosts must fetch it through `getCommunicatorViewModel` after
     * creation.
     */
    private val filterOptionsFragmentCommunicatorViewModel = FilterOptionsFragmentCommunicatorViewModel()

    companion object {
        @JvmStatic
        fun newInstance(key: String, options: ArrayList<ParameterValueData>, value: ArrayList<Any>, type: ParameterKeyInputEnum, label: String, watch: Boolean, singularButtonOption: Boolean): FilterOptionsFragment {
            val fragment = FilterOptionsFragment()
            fragment.key = key
            fragment.options = options
            fragment.value = value
            fragment.type = type
            fragment.label = label
            fragment.watch = watch
            fragment.singularButtonOption = singularButtonOption
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 0. Przywróć dane z savedInstanceState jeśli istnieją
        if (savedInstanceState != null) {
            // Relies on `onSaveInstanceState` having written these keys; `!!` throws if one is
            // missing.
            key = savedInstanceState.getString("key")!!
            label = savedInstanceState.getString("label")!!

            // Przywróć value
            value = arrayListOf()
            // Restored selections keep the type (String or Int) they were saved with.
            @Suppress("DEPRECATION")
            val valueIds = savedInstanceState.get("value") as? ArrayList<*>
            // The "value" key is absent when nothing was selected at save time, so `value` stays
            // empty.
            if (valueIds != null) {
                for(i in 0..<valueIds.size) {
                    value.add(valueIds[i]!!)
                }
            }

            // Przywróć options
            @Suppress("DEPRECATION")
            val optionsIds = savedInstanceState.get("optionsIds") as? ArrayList<*>
            val optionsNames = savedInstanceState.getStringArrayList("optionsNames")

            options = arrayListOf()
            // Ids and names are paired by index, in the order `options` had when saved.
            if (optionsIds != null && optionsNames != null) {
                for(i in 0..<optionsIds.size) {
                    options.add(ParameterValueData(optionsIds[i]!!, optionsNames[i]))
                }
            }

            // Przywróć inne parametry
            type = Json.decodeFromString(savedInstanceState.getString("type")!!)
            watch = savedInstanceState.getBoolean("watch")
            singularButtonOption = savedInstanceState.getBoolean("singularButtonOption")
        }

        // A single execute button replaces the cancel/OK pair when `singularButtonOption` is set.
        if (singularButtonOption) {
            view.findViewById<LinearLayout>(R.id.ll_filter_options_buttons_wrapper).visibility = View.GONE
            view.findViewById<TextView>(R.id.tv_filter_options_execute).visibility = View.VISIBLE
        } else {
            view.findViewById<LinearLayout>(R.id.ll_filter_options_buttons_wrapper).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_filter_options_execute).visibility = View.GONE
        }

        // 1. Ustaw labele
        view.findViewById<TextView>(R.id.tv_filter_options_name).apply {
            this.text = label
        }

        // 2. Ustaw clicki na zamykanie modala
        view.findViewById<LinearLayout>(R.id.ll_filter_options_transparent_background).apply {
            this.setOnClickListener {
                // Tapping the backdrop, back or cancel only closes the modal; no selection is
                // emitted.
                filterOptionsFragmentCommunicatorViewModel.triggerClose()
            }
        }
        view.findViewById<FrameLayout>(R.id.fl_filter_options_back_button).apply {
            this.setOnClickListener {
                filterOptionsFragmentCommunicatorViewModel.triggerClose()
            }
        }
        view.findViewById<TextView>(R.id.tv_filter_options_execute).apply {
            this.setOnClickListener {
                filterOptionsFragmentCommunicatorViewModel.triggerClose()

                // Closes first, then emits the key, the current ids, their labels and the watch
                // flag.
                filterOptionsFragmentCommunicatorViewModel.triggerSelection(key, value, getLabelsList(), watch)
            }
        }
        view.findViewById<TextView>(R.id.tv_filter_options_cancel).apply {
            this.setOnClickListener {
                filterOptionsFragmentCommunicatorViewModel.triggerClose()
            }
        }
        view.findViewById<TextView>(R.id.tv_filter_options_ok).apply {
            this.setOnClickListener {
                filterOptionsFragmentCommunicatorViewModel.triggerClose()

                filterOptionsFragmentCommunicatorViewModel.triggerSelection(key, value, getLabelsList(), watch)
            }
        }

        // 3. Wygeneruj i ustaw adapter dla rv
        view.findViewById<RecyclerView>(R.id.rv_filter_options).apply {
            this.layoutManager = LinearLayoutManager(requireContext())

            // The adapter gets a copy of `value`, so its own selection list and this fragment's
            // `value` are separate objects. `value` changes only through the observers below.
            this.adapter = FilterOptionsListAdapter(
                requireContext(),
                options,
                value.toMutableList() as ArrayList<Any>,
                type,
            ).also {
                // 4. Załaduj obsługę listener'a dla adaptera
                loadFilterOptionsListAdapterObservers(it)
            }
        }
    }

    private fun loadFilterOptionsListAdapterObservers(filterOptionsListAdapter: FilterOptionsListAdapter) {
        val filterOptionsListAdapterViewModel = filterOptionsListAdapter.communicatorViewModel

        // Observers are bound to `viewLifecycleOwner`, so they stop with the view and are
        // registered again with each new adapter.
        filterOptionsListAdapterViewModel.addElementMutableLiveData.observe(viewLifecycleOwner) {
            // An id that is already selected is not added twice.
            if (!value.contains(it)) {
                this.value.add(it)
            }

            // RADIO inputs commit on every event instead of waiting for OK.
            if (type == ParameterKeyInputEnum.RADIO) {
                filterOptionsFragmentCommunicatorViewModel.triggerClose()

                filterOptionsFragmentCommunicatorViewModel.triggerSelection(key, value, getLabelsList(), watch)
            }
        }
        filterOptionsListAdapterViewModel.removeElementMutableLiveData.observe(viewLifecycleOwner) {
            // Removes the first equal id; an id not present leaves `value` unchanged.
            this.value.remove(it)

            if (type == ParameterKeyInputEnum.RADIO) {
                filterOptionsFragmentCommunicatorViewModel.triggerClose()

                filterOptionsFragmentCommunicatorViewModel.triggerSelection(key, value, getLabelsList(), watch)
            }
        }
        // The pair carries an id to remove and an id to add, and either may be null. For example,
        // (3, 5) turns `value` [3] into [5].
        filterOptionsListAdapterViewModel.changeElementMutableLiveData.observe(viewLifecycleOwner) {
            it.first?.let { removeElem: Any ->
                this.value.remove(removeElem)
            }
            it.second?.let { addElem: Any ->
                if (!value.contains(addElem)) {
                    this.value.add(addElem)
                }
            }

            if (type == ParameterKeyInputEnum.RADIO) {
                filterOptionsFragmentCommunicatorViewModel.triggerClose()

                filterOptionsFragmentCommunicatorViewModel.triggerSelection(key, value, getLabelsList(), watch)
            }
        }
    }

    /**
     * Builds labels in the order of `value`, adding the name of every option whose id equals a
     * selected id. For example, `value` [2, "x"] with options (1, "A"), (2, "B") yields ["B"].
     */
    private fun getLabelsList(): ArrayList<String> {
        val list: ArrayList<String> = arrayListOf()

        value.forEach { id ->
            options.forEach { option ->
                if (id == option.id) {
                    list.add(option.name)
                }
            }
        }

        return list
    }

    /**
     * Lets the host observe close and selection events from this fragment.
     */
    fun getCommunicatorViewModel(): FilterOptionsFragmentCommunicatorViewModel {
        return filterOptionsFragmentCommunicatorViewModel
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putString("key", key)
        outState.putString("label", label)

        // Zapisz value
        val valueIdsString: ArrayList<String> = arrayListOf()
        val valueIdsInt: ArrayList<Int> = arrayListOf()
        // Ids are split by type to choose a typed Bundle list. Ids of any other type are left out
        // of the saved value.
        for (i in 0..<value.size) {
            if (value[i] is String) {
                valueIdsString.add(value[i] as String)
            } else if (value[i] is Int) {
                valueIdsInt.add(value[i] as Int)
            }
        }

        // put value to Bundle
        if (valueIdsString.isNotEmpty() && valueIdsInt.isNotEmpty()) {
            outState.putSerializable("value", ArrayList<Any>(value.mapNotNull { (it as? String) ?: (it as? Int) }))
        } else if (valueIdsString.isNotEmpty()) {
            outState.putStringArrayList("value", valueIdsString)
        } else {
            if (valueIdsInt.isNotEmpty()) {
                outState.putIntegerArrayList("value", valueIdsInt)
            }
        }

        // Zapisujemy options oddzielnie
        val optionsIdsString: ArrayList<String> = arrayListOf()
        val optionsIdsInt: ArrayList<Int> = arrayListOf()
        val optionsNames: ArrayList<String> = arrayListOf()

        // Ids are grouped by type as for `value`, while a name is kept for every option in order.
        for (i in 0..<options.size) {
            when (val id = options[i].id) {
                is String -> optionsIdsString.add(id)
                is Int -> optionsIdsInt.add(id)
            }

            optionsNames.add(options[i].name)
        }

        if (optionsIdsString.isNotEmpty() && optionsIdsInt.isNotEmpty()) {
            outState.putSerializable("optionsIds", ArrayList<Any>(options.mapNotNull { (it.id as? String) ?: (it.id as? Int) }))
        } else if (optionsIdsString.isNotEmpty()) {
            outState.putStringArrayList("optionsIds", optionsIdsString)
        } else {
            if (optionsIdsInt.isNotEmpty()) {
                outState.putIntegerArrayList("optionsIds", optionsIdsInt)
            }
        }
        // Names are always written, even when the list is empty, so restore always finds this key.
        outState.putStringArrayList("optionsNames", optionsNames)

        // `watch` and `singularButtonOption` are saved as plain booleans beside the JSON-encoded
        // type.
        outState.putString("type", Json.encodeToString(type))
        outState.putBoolean("watch", watch)
        outState.putBoolean("singularButtonOption", singularButtonOption)
    }
}
