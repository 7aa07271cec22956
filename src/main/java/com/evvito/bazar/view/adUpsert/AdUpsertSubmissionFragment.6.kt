package com.evvito.bazar.view.adUpsert

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.evvito.bazar.R
import com.evvito.bazar.entity.CategoryTreeSerializable
import com.evvito.bazar.entity.ParameterKeyData
import com.evvito.bazar.entity.ParameterKeyInputEnum
import com.evvito.bazar.entity.ParameterKeyTypeEnum
import com.evvito.bazar.entity.adUpsert.AdUpsertFormUserDataSerializable
import com.evvito.bazar.utils.BazaarCheckboxView
import com.evvito.bazar.utils.GenericParametersListAdapter
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.utils.GenericViewFunctionalities

class AdUpsertSubmissionFragment : Fragment() {

    private var chosenCategory: CategoryTreeSerializable? = null
    private lateinit var currentContext: Context
    private lateinit var currentActivity: FragmentActivity
    private lateinit var currentView: View
    private lateinit var clAdUpsertCategoryWrapper: ConstraintLayout
    /**
     * Null means the count is unknown, and then "user_type" is never hidden.
     */
    private var myActiveAdsCount: Int? = null
    private var adUpsertFormUserDataSerializable: AdUpsertFormUserDataSerializable? = null
    private lateinit var fl2AdUpsertFirstParametersGroup: FlexboxLayout
    private lateinit var fl2AdUpsertSecondParametersGroup: FlexboxLayout
    private lateinit var fl2AdUpsertThirdParametersGroup: FlexboxLayout
    private var girlsDressesAndSkirtsId: Int? = null
    private var adTitleText: String? = null
    private val genericViewAnimations = GenericViewAnimations()
    private val genericViewFunctionalities = GenericViewFunctionalities()
    /**
     * Maps a parameter key to its chosen values. It is not cleared when the form is rebuilt, so a
     * key keeps its earlier choices when the new response carries no value for it.
     */
    private val adUpsertFiltersOptionsChoices = HashMap<String, ArrayList<Any>>()
    /**
     * Keys of inline option lists whose parameter has watch set. These are rebuilt on every form
     * generation.
     */
    private val bazaarViewListAdapterKeysToWatch = ArrayList<String>()

    /**
     * Rebuilds the whole form from the response. The three groups are emptied first, and the
     * wrapper stays hidden until every entry is added. Entries keep the response order within
     * their group.
     */
    private fun generateUpsertParametersResponse(response: ArrayList<ParameterKeyData>) {
        // Watched keys are collected again below, so the previous form's keys must not survive the
        // rebuild.
        bazaarViewListAdapterKeysToWatch.clear()
        fl2AdUpsertFirstParametersGroup.removeAllViews()
        clAdUpsertCategoryWrapper.visibility = View.GONE
        fl2AdUpsertSecondParametersGroup.removeAllViews()
        fl2AdUpsertThirdParametersGroup.removeAllViews()
        // Entries before any marker go to the first group. Once a marker is seen, every later
        // entry goes to its group until the next marker, and the marker entries themselves create
        // no view.
        var parentHierarchyGroup = 1
        for (i in response.indices) {
            // "category_id" and "location" entries mark the start of the next parameters group
            if ("category_id" == response[i].key) parentHierarchyGroup = 2
            else if ("location" == response[i].key) parentHierarchyGroup = 3
            else {
                val linearLayout = LinearLayout(currentContext)
                linearLayout.id = View.generateViewId()
                val layoutParams: LinearLayout.LayoutParams
                if ("price" == response[i].key || "currency" == response[i].key) {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    // The width is converted from dp and truncated. At density 2.0, price is 400
                    // px and currency is 250 px wide, so these two entries do not fill the row the
                    // way the others do.
                    if ("price" == response[i].key) layoutParams.width =
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200f, resources.displayMetrics).toInt()
                    else if ("currency" == response[i].key) layoutParams.width =
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125f, resources.displayMetrics).toInt()
                } else layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // This value sets both the top and bottom margin of the label: 10 dp normally, or
                // 5 dp for entries with options outside the third group.
                var topMarginAndPaddingBottomSize = 10f
                // Third-group entries get only a 12 dp bottom gap. Entries without options in the
                // other groups get 12 dp above and 4 dp below.
                if (3 == parentHierarchyGroup) {
                    layoutParams.setMargins(
                        0,
                        0,
                        0,
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics).toInt()
                    )
                } else {
                    if (response[i].options.isEmpty()) {
                        layoutParams.setMargins(
                            0,
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics).toInt(),
                            0,
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, resources.displayMetrics).toInt()
                        )
                    } else topMarginAndPaddingBottomSize = 5f
                }
                linearLayout.orientation = LinearLayout.VERTICAL
                // A boolean without options is drawn as one checkbox that carries its own label
                // text, so the separate label is hidden.
                val bypassTextViewField =
                    response[i].options.isEmpty() && response[i].type == ParameterKeyTypeEnum.BOOLEAN
                val labelExists = response[i].label != null
                val textView = TextView(currentContext)
                // Tags are built from the key, for example "tv_price_label" and "tv_price_error",
                // so each key should appear only once per response to keep the tags distinct.
                textView.tag = "tv_" + response[i].key + "_label"
                textView.typeface = ResourcesCompat.getFont(currentContext, R.font.opensans400)
                textView.setTextColor(ContextCompat.getColor(currentContext, R.color.gray_2))
                // A null label still yields text here (the string "null" plus the suffix), but
                // such labels are hidden by manipulateFieldVisibility.
                textView.text =
                    response[i].label + if (response[i].required) getString(R.string.colon_and_asterisk) else getString(
                        R.string.colon
                    )
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                val errorTextView = TextView(currentContext)
                errorTextView.tag = "tv_" + response[i].key + "_error"
                errorTextView.typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC)
                errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                errorTextView.setTextColor(ContextCompat.getColor(currentContext, R.color.red_1))
                errorTextView.visibility = View.GONE
                // The label is hidden for bypassed booleans, entries without a label, and
                // "price_type".
                fun manipulateFieldVisibility() {
                    if (bypassTextViewField || !labelExists || "price_type" == response[i].key) textView.visibility =
                        View.GONE
                }
                manipulateFieldVisibility()
                val textViewLayoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                textViewLayoutParams.bottomMargin = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    topMarginAndPaddingBottomSize, currentContext.resources.displayMetrics
                ).toInt()
                textViewLayoutParams.topMargin = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    topMarginAndPaddingBottomSize, currentContext.resources.displayMetrics
                ).toInt()
                textView.layoutParams = textViewLayoutParams
                // When there is no label, 40 dp of top padding takes the label's place.
                if (!labelExists) linearLayout.setPadding(
                    0,
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        40f,
                        resources.displayMetrics
                    ).toInt(),
                    0,
                    0
                )
                // The label goes in first so that the control becomes child 1. The price listener
                // depends on that position.
                linearLayout.addView(textView)
                if (response[i].input == ParameterKeyInputEnum.TEXT || response[i].input == ParameterKeyInputEnum.NUMBER || response[i].input == ParameterKeyInputEnum.TEXTAREA) {
                    val editText = EditText(currentContext)
                    editText.setTag(R.id.ad_upsert_parameters_tag_key, response[i].key)
                    editText.setTag(R.id.ad_upsert_parameters_tag_input, response[i].input)
                    if (response[i].value != null) editText.setText(response[i].value.toString())
                    // The stored phone number is used only when the response gave no value for
                    // "phone".
                    if ("phone" == response[i].key && editText.text.isEmpty() && adUpsertFormUserDataSerializable != null) editText.setText(
                        adUpsertFormUserDataSerializable!!.phoneNumber
                    )
                    if ("video" == response[i].key || "phone" == response[i].key) {
                        editText.setCompoundDrawablesWithIntrinsicBounds(
                            when (response[i].key) {
                                "video" -> R.drawable.ic_youtube
                                "phone" -> R.drawable.ic_phone_gray
                                else -> 0
                            }, 0,
                            0,
                            0
                        )
                        editText.compoundDrawablePadding = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            10f,
                            resources.displayMetrics
                        ).toInt()
                        // A video value is shown with the YouTube prefix string in front, which
                        // replaces the raw text set above.
                        if ("video" == response[i].key) {
                            editText.hint = getString(R.string.ad_upsert_video_hint)
                            if (response[i].value != null) editText.setText(
                                getString(
                                    R.string.ad_upsert_youtube_prefix
                                ) + response[i].value
                            )
                        }
                    }
                    if ("price" == response[i].key) editText.hint = getString(R.string.ad_upsert_price_hint)
                    // Single-line TEXT and NUMBER fields get the rounded background. TEXTAREA gets
                    // the squircle.
                    if (response[i].input == ParameterKeyInputEnum.TEXT || response[i].input == ParameterKeyInputEnum.NUMBER) editText.background =
                        ContextCompat.getDrawable(
                            currentContext,
                            R.drawable.background_circle_gray_5
                        )
                    else editText.background = ContextCompat.getDrawable(
                        currentContext,
                        R.drawable.background_squircle_gray
                    )
                    // INT accepts digits only, and REAL also accepts '.' and ','. Other types keep
                    // the plain number input.
                    if (ParameterKeyInputEnum.NUMBER == response[i].input) {
                        editText.inputType = InputType.TYPE_CLASS_NUMBER
                        if (response[i].type == ParameterKeyTypeEnum.INT) editText.keyListener =
                            DigitsKeyListener.getInstance("0123456789")
                        else if (response[i].type == ParameterKeyTypeEnum.REAL) editText.keyListener =
                            DigitsKeyListener.getInstance("0123456789.,")
                    } else if (ParameterKeyInputEnum.TEXTAREA == response[i].input) {
                        // Height and max height are both 150 dp, so the textarea does not grow
                        // with its content.
                        editText.height = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            150f,
                            resources.displayMetrics
                        ).toInt()
                        editText.maxHeight = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            150f,
                            resources.displayMetrics
                        ).toInt()
                        editText.hint = getString(R.string.ad_upsert_textarea_hint)
                        editText.gravity = Gravity.TOP
                        // While the textarea has focus, its ancestors are asked not to intercept
                        // touches, so drags scroll the text rather than an enclosing container.
                        // The event is then handled by the view itself.
                        editText.setOnTouchListener { view, event ->
                            if (editText.hasFocus()) view.parent.requestDisallowInterceptTouchEvent(true)
                            view.performClick()
                            view.onTouchEvent(event)
                        }
                    } else if (ParameterKeyInputEnum.TEXT == response[i].input) {
                        if ("phone" == response[i].key) {
                            // The phone keyboard is used, but the key listener restricts input to
                            // digits.
                            editText.inputType = InputType.TYPE_CLASS_PHONE
                            editText.keyListener = DigitsKeyListener.getInstance("0123456789")
                        } else editText.inputType = InputType.TYPE_CLASS_TEXT
                    }
                    editText.setPadding(
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 15f,
                            resources.displayMetrics
                        ).toInt(),
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics)
                            .toInt(),
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 15f,
                            resources.displayMetrics
                        ).toInt(),
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics)
                            .toInt()
                    )
                    editText.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        }

                        // Any edit clears the error state: the label turns neutral and the error
                        // text is hidden.
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                            genericViewAnimations.defineLabelAsNeutral(
                                currentContext, resources.displayMetrics, textView
                            )
                            errorTextView.visibility = View.GONE
                            // The title is cached on every change so it can be read without
                            // looking up the field.
                            if ("title" == response[i].key) adTitleText = s.toString()
                            else if ("price" == response[i].key) {
                                // Only the second group is searched, so this reset takes effect
                                // only when "price_type" comes between the "category_id" and
                                // "location" entries of the response.
                                for (j in 0 until fl2AdUpsertSecondParametersGroup.childCount) {
                                    val nodeLinearLayout =
                                        fl2AdUpsertSecondParametersGroup.getChildAt(j) as LinearLayout
                                    // Child 1 is the input control because the label is always
                                    // added first at index 0. Only the list-picker branch moves
                                    // the label out, and there child 1 is the error text, so the
                                    // RecyclerView check skips those rows.
                                    val nodeLinearLayoutChild = nodeLinearLayout.getChildAt(1)
                                    if (nodeLinearLayoutChild is RecyclerView) {
                                        if ("price_type" == nodeLinearLayoutChild.getTag(R.id.ad_upsert_parameters_tag_key)) {
                                            if (nodeLinearLayoutChild.adapter is GenericParametersListAdapter) {
                                                val genericParametersListAdapter =
                                                    nodeLinearLayoutChild.adapter as GenericParametersListAdapter
                                                // Typing any price moves the price_type list back to
                                                // its first item and stores the fixed choice 1 for
                                                // that key, whatever that item's id is.
                                                genericParametersListAdapter.communicatorViewModel.redefineItemSelection(
                                                    0
                                                )
                                                adUpsertFiltersOptionsChoices["price_type"] = arrayListOf(1)
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        override fun afterTextChanged(s: Editable?) {
                        }
                    })
                    // Leaving a field hides the keyboard.
                    editText.setOnFocusChangeListener { _, hasFocus ->
                        if (!hasFocus) genericViewFunctionalities.hideKeyboard(
                            currentActivity as Activity,
                            currentView
                        )
                    }
                    linearLayout.addView(editText)
                } else if (ParameterKeyInputEnum.CHECKBOX == response[i].input || ParameterKeyInputEnum.RADIO == response[i].input) {
                    if (bypassTextViewField) {
                        val bazaarCheckboxView = BazaarCheckboxView(currentContext)
                        bazaarCheckboxView.setTag(R.id.ad_upsert_parameters_tag_key, response[i].key)
                        bazaarCheckboxView.setTag(R.id.ad_upsert_parameters_tag_input, response[i].input)
                        bazaarCheckboxView.text = response[i].label.toString()
                        // The box is checked only for a value of true or Int 1. Any other value
                        // leaves it unchecked.
                        if (response[i].value is Boolean && response[i].value as Boolean) bazaarCheckboxView.check()
                        else if (response[i].value is Int && response[i].value as Int == 1) bazaarCheckboxView.check()
                        linearLayout.addView(bazaarCheckboxView)
                    } else {
                        // "model", or more than four options, opens a separate picker from a row.
                        // Up to four options are shown inline. Zero options give an empty inline
                        // list.
                        if (!listOf("model").contains(response[i].key) && response[i].options.count() <= 4) {
                            if ("currency" == response[i].key) {
                                // Currency uses a dialog spinner instead of the inline list.
                                val spinner = Spinner(currentContext, Spinner.MODE_DIALOG)
                                spinner.setTag(R.id.ad_upsert_parameters_tag_key, response[i].key)
                                val layoutParams1 = RelativeLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                                )
                                layoutParams1.setMargins(
                                    TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, 5f,
                                        currentContext.resources.displayMetrics
                                    ).toInt(),
                                    TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, 12f,
                                        currentContext.resources.displayMetrics
                                    ).toInt(),
                                    0,
                                    TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, 5f,
                                        currentContext.resources.displayMetrics
                                    ).toInt()
                                )
                                spinner.layoutParams = layoutParams1
                                val padding = TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 5f,
                                    currentContext.resources.displayMetrics
                                ).toInt()
                                spinner.setPadding(
                                    padding, 0,
                                    TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, 5f,
                                        currentContext.resources.displayMetrics
                                    ).toInt(), 0
                                )
                                spinner.background = ContextCompat.getDrawable(
                                    currentContext,
                                    R.drawable.background_squircle_gray_10
                                )
                                // Returning false lets the spinner still open after the keyboard
                                // is hidden.
                                spinner.setOnTouchListener { _, _ ->
                                    genericViewFunctionalities.hideKeyboard(
                                        currentActivity as Activity,
                                        currentView
                                    )
                                    false
                                }
                                val optionsList: ArrayList<String?> = ArrayList()
                                for (k in response[i].options.indices) optionsList.add(response[i].options[k].name)
                                val optionsArrayAdapter = ArrayAdapter(
                                    currentContext,
                                    android.R.layout.simple_spinner_dropdown_item,
                                    optionsList
                                )
                                spinner.adapter = optionsArrayAdapter
                                // Only an Int 2 selects the second entry. Any other value,
                                // including "2", keeps the first.
                                if (response[i].value == 2) spinner.setSelection(1)
                                linearLayout.addView(spinner)
                            } else {
                                linearLayout.setPadding(
                                    0, 0, 0, TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, 15f,
                                        resources.displayMetrics
                                    ).toInt()
                                )
                                val recyclerView = RecyclerView(currentContext)
                                val bazaarViewListAdapterIds: ArrayList<Any?> = ArrayList()
                                val bazaarViewListAdapterValues: ArrayList<String?> = ArrayList()
                                val bazaarViewListAdapterSelections: ArrayList<Boolean> = ArrayList()
                                // A list value means multiple selection. An option is selected
                                // when its id is in the list, or when the id is all digits and its
                                // Int form is in the list. For example, id "3" matches a list
                                // containing 3. A digit string beyond Int range makes toInt throw.
                                if (response[i].value is ArrayList<*>) {
                                    val multipleSelectedIds = response[i].value as ArrayList<*>
                                    for (j in response[i].options.indices) {
                                        val id = response[i].options[j].id
                                        bazaarViewListAdapterValues.add(response[i].options[j].name)
                                        bazaarViewListAdapterIds.add(id)
                                        bazaarViewListAdapterSelections.add(
                                            multipleSelectedIds.contains(id)
                                                    || (id is String && id.matches(Regex("[0-9]+"))
                                                    && multipleSelectedIds.contains(id.toInt()))
                                        )
                                    }
                                } else {
                                    // A single value is matched by type. Ids that are exactly
                                    // "true" or "false" are compared with a boolean value or its
                                    // string form, or with an Int where only 1 counts as true. All
                                    // other ids need plain equality, so id "1" does not match
                                    // value 1.
                                    for (j in response[i].options.indices) {
                                        val id = response[i].options[j].id
                                        bazaarViewListAdapterValues.add(response[i].options[j].name)
                                        bazaarViewListAdapterIds.add(id)
                                        bazaarViewListAdapterSelections.add(
                                            if (id is String && id.toBooleanStrictOrNull() != null
                                                && response[i].value.toString()
                                                    .toBooleanStrictOrNull() != null
                                            ) id.toBoolean() == response[i].value.toString().toBoolean()
                                            else if (id is String && id.toBooleanStrictOrNull() != null
                                                && response[i].value is Int
                                            ) id.toBoolean() == (response[i].value as Int == 1)
                                            else (id == response[i].value)
                                        )
                                    }
                                }
                                // "user_type" is hidden only when the active-ad count is known and
                                // positive. A null count leaves it visible.
                                if (myActiveAdsCount != null && response[i].key == "user_type") {
                                    if (myActiveAdsCount!! > 0) {
                                        textView.visibility = View.GONE
                                        recyclerView.visibility = View.GONE
                                    }
                                }
                                recyclerView.setTag(R.id.ad_upsert_parameters_tag_key, response[i].key)
                                recyclerView.setTag(R.id.ad_upsert_parameters_tag_input, response[i].input)
                                recyclerView.layoutManager = LinearLayoutManager(
                                    currentContext,
                                    LinearLayoutManager.HORIZONTAL, false
                                )
                                // The input is non-null here because this branch is reached only
                                // for CHECKBOX or RADIO.
                                val genericParametersListAdapter = GenericParametersListAdapter(
                                    currentContext, bazaarViewListAdapterIds,
                                    bazaarViewListAdapterValues, bazaarViewListAdapterSelections, response[i].input!!,
                                    response[i].key
                                )
                                recyclerView.adapter = genericParametersListAdapter
                                // Observers are attached before the initial selection is pushed
                                // below.
                                loadAdUpsertBazaarViewListObservers(genericParametersListAdapter)
                                // Options with a null id are never reported as preselected.
                                val preSelectedIds = ArrayList<Any>()
                                for (j in bazaarViewListAdapterIds.indices) {
                                    if (bazaarViewListAdapterIds[j] != null && bazaarViewListAdapterSelections[j]) preSelectedIds.add(
                                        bazaarViewListAdapterIds[j]!!
                                    )
                                }
                                genericParametersListAdapter.communicatorViewModel.bazaarViewListAdapterItemSelection(
                                    response[i].key, preSelectedIds
                                )
                                // "gender" is hidden only when the chosen category's id equals
                                // girlsDressesAndSkirtsId, and both must be known.
                                if (chosenCategory != null && girlsDressesAndSkirtsId != null && chosenCategory!!.id == girlsDressesAndSkirtsId && response[i].key == "gender") {
                                    textView.visibility = View.GONE
                                    recyclerView.visibility = View.GONE
                                }
                                linearLayout.addView(recyclerView)
                                // Only inline lists can be watched. Keys of picker rows are passed
                                // on as the watch flag instead.
                                if (response[i].watch) bazaarViewListAdapterKeysToWatch.add(response[i].key)
                            }
                        } else {
                            linearLayout.setPadding(
                                0, 0, 0, TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 15f,
                                    resources.displayMetrics
                                ).toInt()
                            )
                            // A tappable row for long option lists. It shows the current choice on
                            // the right and opens the options picker on click.
                            val relativeLayout = RelativeLayout(currentContext)
                            relativeLayout.setBackgroundResource(R.drawable.ripple_effect_rectangle_white_highlight_default)
                            relativeLayout.setTag(R.id.ad_upsert_parameters_tag_key, response[i].key)
                            relativeLayout.setTag(R.id.ad_upsert_parameters_tag_input, response[i].input)
                            relativeLayout.layoutParams = RelativeLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                            val relativeLayoutLinearLayout = LinearLayout(currentContext)
                            relativeLayoutLinearLayout.layoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                            val contentTextView = TextView(currentContext)
                            contentTextView.tag = "tv_" + response[i].key + "_counter"
                            contentTextView.typeface = ResourcesCompat.getFont(currentContext, R.font.opensans400)
                            val contentAssignedArrayList = ArrayList<Any?>()
                            if (response[i].value is ArrayList<*>) {
                                val selectedValues = response[i].value as ArrayList<*>
                                for (j in selectedValues.indices) {
                                    // "sizes" values are stored as strings, and other keys keep
                                    // their value types.
                                    if (arrayOf("sizes").contains(response[i].key)) contentAssignedArrayList.add(
                                        selectedValues[j].toString()
                                    )
                                    else contentAssignedArrayList.add(selectedValues[j])
                                }
                            } else if ((response[i].value is String || response[i].value is Int)
                                && response[i].value.toString().isNotEmpty()
                            ) contentAssignedArrayList.add(response[i].value!!)
                            // The entry is written only when values were found. An empty or
                            // missing value leaves any choice already stored under this key in
                            // place.
                            if (contentAssignedArrayList.isNotEmpty()) adUpsertFiltersOptionsChoices[response[i].key] =
                                contentAssignedArrayList as ArrayList<Any>
                            var arrowPresence = false
                            contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                            contentTextView.setTextColor(ContextCompat.getColor(currentContext, R.color.orange_1))
                            // A single value shows the matching option's name. If no option id
                            // equals it (for example, a "sizes" string against a numeric id), the
                            // row falls back to the "choose" prompt with an arrow.
                            if (contentAssignedArrayList.size == 1) {
                                var contentAssignedSingleValue = ""
                                val singleContentAssignedId = contentAssignedArrayList[0]
                                for (k in response[i].options.indices) {
                                    if (singleContentAssignedId == response[i].options[k].id) contentAssignedSingleValue =
                                        response[i].options[k].name
                                }
                                contentTextView.text = contentAssignedSingleValue
                                if (contentTextView.text.isEmpty()) {
                                    contentTextView.text = currentContext.getString(R.string.ad_upsert_choose)
                                    contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                                    contentTextView.setTextColor(ContextCompat.getColor(currentContext, R.color.gray_2))
                                    arrowPresence = true
                                }
                            } else if (contentAssignedArrayList.isEmpty()) {
                                contentTextView.text = currentContext.getString(R.string.ad_upsert_choose)
                                contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                                contentTextView.setTextColor(ContextCompat.getColor(currentContext, R.color.gray_2))
                                arrowPresence = true
                            } else {
                                contentTextView.text =
                                    currentContext.getString(R.string.lorem_plus) + contentAssignedArrayList.size
                                // Only checkbox pickers get the bordered, bold count badge.
                                if (ParameterKeyInputEnum.CHECKBOX == response[i].input) {
                                    contentTextView.background = ContextCompat.getDrawable(
                                        currentContext,
                                        R.drawable.background_border_circle_orange
                                    )
                                    contentTextView.typeface = ResourcesCompat.getFont(currentContext, R.font.opensans700)
                                }
                            }
                            contentTextView.setPadding(
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 10f,
                                    resources.displayMetrics
                                ).toInt(),
                                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, resources.displayMetrics)
                                    .toInt(),
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 10f,
                                    resources.displayMetrics
                                ).toInt(),
                                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, resources.displayMetrics)
                                    .toInt()
                            )
                            // The label half and the value half share these params, each with
                            // weight 50 of the row's weightSum of 100, so they split the row
                            // evenly.
                            val textViewParentLinearLayoutLayoutParams = LinearLayout.LayoutParams(
                                0,
                                LinearLayout.LayoutParams.MATCH_PARENT
                            )
                            textViewParentLinearLayoutLayoutParams.weight = 50f
                            val textViewParentLinearLayout = LinearLayout(currentContext)
                            textViewParentLinearLayout.layoutParams = textViewParentLinearLayoutLayoutParams
                            // The label is moved into the row's left half, so this entry's column
                            // holds only the row and the error text.
                            linearLayout.removeView(textView)
                            textViewParentLinearLayout.addView(textView)
                            val contentTextViewParentLinearLayout = LinearLayout(currentContext)
                            contentTextViewParentLinearLayout.layoutParams = textViewParentLinearLayoutLayoutParams
                            contentTextViewParentLinearLayout.gravity = Gravity.END
                            contentTextViewParentLinearLayout.addView(contentTextView)
                            // The arrow appears only while the row shows the "choose" prompt.
                            if (arrowPresence) {
                                val arrow = ImageView(currentContext)
                                val arrowParams = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                                )
                                arrowParams.width =
                                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25f, resources.displayMetrics).toInt()
                                arrowParams.height =
                                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25f, resources.displayMetrics).toInt()
                                arrow.layoutParams = arrowParams
                                arrow.setImageResource(R.drawable.ic_right_arrow_gray)
                                arrow.setPadding(
                                    0, TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, 6f,
                                        resources.displayMetrics
                                    ).toInt(), 0, 0
                                )
                                contentTextViewParentLinearLayout.addView(arrow)
                            }
                            relativeLayoutLinearLayout.weightSum = 100f
                            relativeLayoutLinearLayout.orientation = LinearLayout.HORIZONTAL
                            relativeLayoutLinearLayout.addView(textViewParentLinearLayout)
                            relativeLayoutLinearLayout.addView(contentTextViewParentLinearLayout)
                            relativeLayout.addView(relativeLayoutLinearLayout)
                            linearLayout.addView(relativeLayout)
                            // On click, the live choices in the map take priority. The response
                            // value is used only when nothing has been stored for the key yet, and
                            // then its entries are taken as they are, without the "sizes" string
                            // conversion.
                            relativeLayout.setOnClickListener {
                                var contentAssignedArrayList =
                                    adUpsertFiltersOptionsChoices[(response[i].key)]
                                if (contentAssignedArrayList == null) {
                                    contentAssignedArrayList = ArrayList()
                                    if (response[i].value is ArrayList<*>) {
                                        val selectedValues = response[i].value as ArrayList<Any>?
                                        for (j in selectedValues!!.indices) {
                                            contentAssignedArrayList.add(
                                                selectedValues[j]
                                            )
                                        }
                                    } else if (response[i].value is String || response[i].value is Int) {
                                        contentAssignedArrayList = ArrayList<Any>()
                                        contentAssignedArrayList.add(response[i].value!!)
                                    }
                                }
                                addFiltersOptionsFragment(
                                    response[i].key,
                                    response[i].options,
                                    contentAssignedArrayList,
                                    response[i].input!!,
                                    response[i].watch,
                                    response[i].label.orEmpty()
                                )
                            }
                        }
                    }
                }
                // The error text is always the last child of the entry.
                linearLayout.addView(errorTextView)
                when (parentHierarchyGroup) {
                    1 -> fl2AdUpsertFirstParametersGroup.addView(linearLayout, layoutParams)
                    2 -> fl2AdUpsertSecondParametersGroup.addView(linearLayout, layoutParams)
                    3 -> fl2AdUpsertThirdParametersGroup.addView(linearLayout, layoutParams)
                }
            }
        }
        // The wrapper is shown again only after every entry has been placed.
        clAdUpsertCategoryWrapper.visibility = View.VISIBLE
    }

}
