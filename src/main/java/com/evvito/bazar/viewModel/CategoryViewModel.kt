/*
 * Loads category data from the backend through CRUD and turns the JSON replies into app models,
 * publishing each result to its own MutableLiveData as a Pair whose first element is the data and
 * whose second is an error message, with exactly one of the two set in every post. The category
 * tree is looked up in local storage first, requested remotely only on a miss, and then written
 * back to storage. Each request callback parses inside a try block, so a missing key, a wrong type
 * or a failed cast becomes a posted coded internal-error message plus a crash report with the
 * request and both raw responses.
 */
package com.evvito.bazar.viewModel

import android.content.Context
import android.util.Log
import androidx.core.text.HtmlCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.CategoryTreeSerializable
import com.evvito.bazar.entity.ParameterKeyData
import com.evvito.bazar.entity.ParameterKeyInputEnum
import com.evvito.bazar.entity.ParameterKeyTypeEnum
import com.evvito.bazar.entity.ParameterValueData
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.repository.remote.CRUD
import com.evvito.bazar.repository.storage.CategoryTreeIO
import com.evvito.bazar.utils.ViewModelUtilities
import org.json.JSONArray
import org.json.JSONObject

/**
 * The Context is used only while the fields are initialised, to build crud and categoryTreeIO, and
 * is not kept as a property.
 */
class CategoryViewModel(context: Context) : ViewModel()
{
    private val crud = CRUD(context)
    /**
     * Tree storage is rooted in the app's private files directory, so a tree written here is read
     * back by readAttempt on later calls.
     */
    private val categoryTreeIO = CategoryTreeIO(context.filesDir)
    private val viewModelUtilities = ViewModelUtilities()

    /**
     * Receives only network outcomes of getCategoryTree: the freshly built tree or an error
     * message. A tree read from storage never goes through this LiveData.
     */
    val categoryTreeSerializableMutableList : MutableLiveData<Pair<CategoryTreeSerializable?, String?>> =
        MutableLiveData()
    /**
     * On a storage hit, the callback runs synchronously with the stored tree and nothing is
     * posted. On a miss, the callback is not called at all; the fetched tree or the error reaches
     * observers only through categoryTreeSerializableMutableList, so callers must handle both
     * paths.
     */
    fun getCategoryTree(callback: (CategoryTreeSerializable) -> Unit) {
        // A null result is treated as "no stored tree" and sends the call to the network.
        val categoryTree = categoryTreeIO.readAttempt()
        if (categoryTree != null){
            callback(categoryTree)
        } else {
            crud.read(
                "/api/v3/categories/all",
                null,
                null,
                null
            ) { successResponse, errorResponse ->
                try {
                    if (successResponse != null) {

                        // The cast fails if the top-level JSON value is not an object, which lands
                        // in the catch below as CAT01.
                        var resultObject = successResponse.nextValue() as JSONObject
                        val categoryTreeJSONObject = resultObject.getJSONObject("categoryTree")
                        // The whole tree is built before anything is stored or posted, so a
                        // malformed node anywhere aborts the fetch and nothing partial is kept.
                        val categoryTree = recursiveCategoryTreeBuilder(categoryTreeJSONObject)
                        // Storing before posting means the next getCategoryTree call is served
                        // from storage. If writing throws, the catch posts CAT01 instead of the
                        // tree.
                        categoryTreeIO.write(categoryTree)
                        categoryTreeSerializableMutableList.postValue(Pair(categoryTree, null))

                    } else if (errorResponse != null) {
                        // The error body must be a JSON object with a "message" string; otherwise
                        // parsing throws into the catch. If both responses are null, nothing is
                        // posted.
                        val resultObject = errorResponse.nextValue() as JSONObject
                        val errorMessage = resultObject.getString("message")
                        categoryTreeSerializableMutableList.postValue(Pair(null, errorMessage))
                    }
                } catch (exception: Exception) {
                    Log.d("DEV_TRACE", "getCategoryTree CAT01 e : ${exception}")
                    // The same code is set as the crash key below, so a report can be matched to
                    // the message the user saw.
                    val errorMessage = "Вътрешна грешка [Код: CAT01]"
                    categoryTreeSerializableMutableList.postValue(Pair(null, errorMessage))
                    // Both raw responses are logged so the failing payload can be inspected
                    // alongside the exception.
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", "CAT01")
                        setCustomKey("request_slug", "/api/v3/categories/all")
                        log("Response success: $successResponse")
                        log("Response error: $errorResponse")
                        recordException(exception)
                    }
                }
            }
        }
    }

    /**
     * Carries the parsed parameter structure for the upsert request, or an error message.
     */
    val upsertParametersResponseMutableData : MutableLiveData<Pair<ArrayList<ParameterKeyData>?, String?>> =
        MutableLiveData()
    /**
     * Sends the current parameter values as a request body and parses the returned "filters" array
     * into ParameterKeyData items, one per filter and in array order. The list is posted only
     * after every filter has parsed; one bad filter discards the whole list and posts CAT02.
     */
    fun getUpsertParameters(currentParametersHashMap : HashMap<String, SealedAdValueData<*>>) {
        val body: JSONObject =
            viewModelUtilities.buildUpsertBodyParameters(currentParametersHashMap)
        crud.update(
            "/api/v3_0_1/categories/upsert_parameters_structure",
            null,
            null,
            null,
            body
        ) { successResponse, errorResponse ->
            try {
                if (successResponse != null) {

                    val parametersStructureArrayList: ArrayList<ParameterKeyData> = ArrayList()

                    var resultObject = successResponse.nextValue() as JSONObject
                    val filterArray = resultObject.getJSONArray("filters")
                    val filterArrayLength = filterArray.length()

                    // With n filters the range is 0..n-1. For an empty "filters" array that is
                    // 0..-1, so no iterations run and an empty list is posted as a success, not an
                    // error.
                    for (i in 0..filterArrayLength-1) {
                        val filterObject = filterArray.get(i) as JSONObject

                        // An unrecognised input string maps to null instead of failing. This
                        // mapping accepts six strings, including "textarea", which the search
                        // parser does not map.
                        val input = when(filterObject.getString("input")){
                            "text" -> ParameterKeyInputEnum.TEXT
                            "checkbox" -> ParameterKeyInputEnum.CHECKBOX
                            "number" -> ParameterKeyInputEnum.NUMBER
                            "select" -> ParameterKeyInputEnum.SELECT
                            "textarea" -> ParameterKeyInputEnum.TEXTAREA
                            "radio" -> ParameterKeyInputEnum.RADIO
                            else -> null
                        }

                        // Four type strings are recognised here, including "real"; any other
                        // string becomes null.
                        val type = when(filterObject.getString("type")){
                            "string" -> ParameterKeyTypeEnum.STRING
                            "int" -> ParameterKeyTypeEnum.INT
                            "boolean" -> ParameterKeyTypeEnum.BOOLEAN
                            "real" -> ParameterKeyTypeEnum.REAL
                            else -> null
                        }

                        // The value takes one of three shapes: null when "value" is missing or
                        // JSON null, an ArrayList of the raw array elements, or the raw scalar.
                        // Strings are not HTML-decoded here, unlike in getSearchParameters.
                        val value =
                            if(filterObject.isNull("value")){
                                null
                            } else if(filterObject.get("value") is JSONArray){
                                val list: ArrayList<Any?> = ArrayList();
                                val valueJSONArray = filterObject.getJSONArray("value")
                                val valueJSONArrayLength = valueJSONArray.length()
                                for(i in 0..valueJSONArrayLength-1){
                                    // Elements are kept exactly as org.json returns them, so a
                                    // nested object stays a JSONObject and a JSON null element
                                    // stays JSONObject.NULL.
                                    list.add(valueJSONArray.get(i))
                                }
                                list
                            } else {
                                filterObject.get("value")
                            }

                        val optionsArrayList: ArrayList<ParameterValueData> = ArrayList()
                        // A missing or null "options" field leaves the list empty. A present
                        // "options" field that is not an array makes getJSONArray throw, which
                        // posts CAT02.
                        if(filterObject.isNull("options") == false){
                            val optionsArray = filterObject.getJSONArray("options")
                            val optionsArrayLength = optionsArray.length()

                            for (j in 0..optionsArrayLength-1) {
                                val optionObject = optionsArray.get(j) as JSONObject
                                // The id is taken as-is. A missing "id" throws, and a JSON null id
                                // yields the JSONObject.NULL sentinel rather than Kotlin null,
                                // unlike the search parser, which maps both to null.
                                val id                = optionObject.get("id")
                                // fromHtml strips markup and decodes entities, so "A &amp; B"
                                // becomes "A & B".
                                val nameJavaString    = HtmlCompat.fromHtml(optionObject.getString("name"), HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
                                val option = ParameterValueData(id, nameJavaString)
                                optionsArrayList.add(option)
                            }
                        }

                        // "param" is mandatory. If it is missing, the exception discards every
                        // filter parsed so far and CAT02 is posted.
                        val key = filterObject.getString("param")
                        // isNull is true both for an absent key and for JSON null, so either case
                        // gives a null label.
                        val label = if(filterObject.isNull("label") == true){
                            null
                        } else {
                            filterObject.getString("label")
                        }

                        // Missing or null defaults to false; the same rule applies to "watch"
                        // below.
                        val required = if(filterObject.isNull("required") == true){
                            false
                        } else {
                            filterObject.getBoolean("required")
                        }

                        val watch = if(filterObject.isNull("watch") == true){
                            false
                        } else {
                            filterObject.getBoolean("watch")
                        }

                        // This parser always sets premium to false, whatever the response
                        // contains.
                        val isPremiumFunctionality = false

                        // The arguments are positional, so their order must match the
                        // ParameterKeyData constructor. The search parser passes its values in the
                        // same order.
                        val parameterKey = ParameterKeyData(key, label, input, type, required, watch, value, isPremiumFunctionality, optionsArrayList)

                        parametersStructureArrayList.add(parameterKey)
                    }

                    upsertParametersResponseMutableData.postValue(Pair(parametersStructureArrayList, null))

                } else if (errorResponse != null) {
                    val resultObject = errorResponse.nextValue() as JSONObject
                    val errorMessage = resultObject.getString("message")
                    upsertParametersResponseMutableData.postValue(Pair(null, errorMessage))
                }
            } catch (exception: Exception) {
                Log.d("DEV_TRACE", "getUpsertParameters CAT02 e : ${exception}")
                val errorMessage = "Вътрешна грешка [Код: CAT02]"
                upsertParametersResponseMutableData.postValue(Pair(null, errorMessage))
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "CAT02")
                    setCustomKey("request_slug", "/api/v3_0_1/categories/upsert_parameters_structure")
                    log("Response success: $successResponse")
                    log("Response error: $errorResponse")
                    // The request body is logged as well, because the structure the server returns
                    // depends on the parameters that were sent.
                    log("Request body: $body")
                    recordException(exception)
                }
            }
        }
    }

    /**
     * Each Triple holds a category's id, name and parent name, in the order of the response's
     * "categories" array.
     */
    val suggestedCategoriesMutableData : MutableLiveData<Pair<ArrayList<Triple<Int, String, String>>?, String?>> =
        MutableLiveData()
    /**
     * The title is sent in the query object under "query". The reply's "categories" array is
     * mapped in order; an empty array posts an empty list as a success.
     */
    fun getSuggestedCategories(title: String){
        val query = JSONObject()
        query.put("query", title)
        crud.read(
            "/api/v3/categories/suggested",
            null,
            null,
            query
        ) { successResponse, errorResponse ->
            try {
                if (successResponse != null) {

                    var resultObject = successResponse.nextValue() as JSONObject
                    val finalTripleList: ArrayList<Triple<Int, String, String>> = ArrayList()

                    val categories = resultObject.getJSONArray("categories")
                    val length = categories.length()

                    for (i in 0..length-1) {
                        val category = categories.get(i) as JSONObject
                        // "id", "name" and "parentName" are all required on every entry. If any
                        // entry lacks one, the whole list is dropped and CAT03 is posted.
                        val id              = category.getInt("id")
                        val name            = category.getString("name")
                        val parentName      = category.getString("parentName")
                        finalTripleList.add(Triple(id, name, parentName))
                    }

                    suggestedCategoriesMutableData.postValue(Pair(finalTripleList, null))

                } else if (errorResponse != null) {
                    val resultObject = errorResponse.nextValue() as JSONObject
                    val errorMessage = resultObject.getString("message")
                    suggestedCategoriesMutableData.postValue(Pair(null, errorMessage))
                }
            } catch (exception: Exception) {
                Log.d("DEV_TRACE", "getSuggestedCategories CAT03 e : ${exception}")
                val errorMessage = "Вътрешна грешка [Код: CAT03]"
                suggestedCategoriesMutableData.postValue(Pair(null, errorMessage))
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "CAT03")
                    setCustomKey("request_slug", "/api/v3/categories/suggested")
                    log("Response success: $successResponse")
                    log("Response error: $errorResponse")
                    // The query params are logged so the title that produced the failure can be
                    // seen in the report.
                    log("Request query params: $query")
                    recordException(exception)
                }
            }
        }
    }

    /**
     * Receives search structures requested with isTriggeredByNavigationLogic false, including
     * their parse failures.
     */
    val searchParametersResponseMutableData : MutableLiveData<Pair<ArrayList<ParameterKeyData>?, String?>> =
        MutableLiveData()
    /**
     * Receives search structures requested with isTriggeredByNavigationLogic true. Keeping it
     * separate lets a navigation-driven request update its observers without touching those of
     * searchParametersResponseMutableData.
     */
    val navigationLogicSearchParametersResponseMutableData : MutableLiveData<Pair<ArrayList<ParameterKeyData>?, String?>> =
        MutableLiveData()
    /**
     * Builds query parameters from the given values, requests the search structure, and parses
     * "filters" into ParameterKeyData. The flag only selects which LiveData receives the success,
     * the server error or the CAT04 failure.
     */
    fun getSearchParameters(
        parametersHashMap : HashMap<String, SealedAdValueData<*>>,
        isTriggeredByNavigationLogic : Boolean = false
    ) {
        val queryParamsJSONObject : JSONObject = viewModelUtilities.buildSearchQueryParameters(parametersHashMap)
        crud.read(
            "/api/v3/categories/search_parameters_structure",
            null,
            null,
            queryParamsJSONObject
        ) { successResponse, errorResponse ->
            try {
                // The two branches parse identically and differ only in the destination LiveData,
                // so any change to the parsing has to be made in both to keep them in step.
                if (isTriggeredByNavigationLogic == false){
                    if (successResponse != null) {
                        val parametersStructureArrayList: ArrayList<ParameterKeyData> = ArrayList()
                        val resultObject = successResponse.nextValue() as JSONObject
                        val filterArray = resultObject.getJSONArray("filters")
                        val filterArrayLength = filterArray.length()

                        for (i in 0..filterArrayLength-1) {
                            val filterObject = filterArray.get(i) as JSONObject

                            // Only five input strings are mapped here. "textarea", for example,
                            // becomes null.
                            val input = when(filterObject.getString("input")){
                                "text" -> ParameterKeyInputEnum.TEXT
                                "checkbox" -> ParameterKeyInputEnum.CHECKBOX
                                "number" -> ParameterKeyInputEnum.NUMBER
                                "select" -> ParameterKeyInputEnum.SELECT
                                "radio" -> ParameterKeyInputEnum.RADIO
                                else -> null
                            }

                            // Only three type strings are mapped here. "real", for example,
                            // becomes null.
                            val type = when(filterObject.getString("type")){
                                "string" -> ParameterKeyTypeEnum.STRING
                                "int" -> ParameterKeyTypeEnum.INT
                                "boolean" -> ParameterKeyTypeEnum.BOOLEAN
                                else -> null
                            }

                            // Strings are HTML-decoded both as a scalar and as array elements.
                            // Numbers, booleans and other values pass through unchanged, and a
                            // missing or JSON null value gives null.
                            val value = if(filterObject.isNull("value")){
                                null
                            } else if(filterObject.get("value") is JSONArray){
                                val list: ArrayList<Any?> = ArrayList();
                                val valueJSONArray = filterObject.getJSONArray("value")
                                val valueJSONArrayLength = valueJSONArray.length()
                                for(i in 0..valueJSONArrayLength-1){
                                    val value = valueJSONArray.get(i)
                                    val javaStringValue = if(value is String){
                                        HtmlCompat.fromHtml(value, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
                                    } else {
                                        value
                                    }
                                    list.add(javaStringValue)
                                }
                                list
                            } else {
                                val value = filterObject.get("value")
                                if(value is String){
                                    HtmlCompat.fromHtml(value, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
                                } else {
                                    value
                                }
                            }

                            val optionsArrayList: ArrayList<ParameterValueData> = ArrayList()
                            if(!filterObject.isNull("options")){
                                val optionsArray = filterObject.getJSONArray("options")
                                val optionsArrayLength = optionsArray.length()
                                for (j in 0..optionsArrayLength-1) {
                                    val optionObject = optionsArray.get(j) as JSONObject

                                    // A missing or JSON null id becomes null here, rather than
                                    // throwing or yielding JSONObject.NULL as in the upsert
                                    // parser. String ids are HTML-decoded; other ids are kept raw.
                                    val id = if(optionObject.isNull("id") == true){
                                        null
                                    } else {
                                        val id = optionObject.get("id")
                                        if(id is String){
                                            HtmlCompat.fromHtml(id, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
                                        } else {
                                            id
                                        }
                                    }

                                    val nameJavaString    = HtmlCompat.fromHtml(optionObject.getString("name"), HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
                                    val option = ParameterValueData(id, nameJavaString)
                                    optionsArrayList.add(option)
                                }
                            }

                            val parameterKeyLabel = filterObject.getString("param")
                            val parameterKeyDescription = if(filterObject.isNull("label") == true){
                                null
                            } else {
                                filterObject.getString("label")
                            }

                            val parameterKeyIsRequired = if(filterObject.isNull("required") == true){
                                false
                            } else {
                                filterObject.getBoolean("required")
                            }

                            val parameterKeyWatchTrigger = if(filterObject.isNull("watch") == true){
                                false
                            } else {
                                filterObject.getBoolean("watch")
                            }

                            // Premium is true only when the field is present and its string form
                            // is exactly "true". Checking isNull first keeps getString from
                            // throwing on a missing key. A JSON boolean true also reads as "true",
                            // but "True" gives false.
                            val parameterKeyIsPremium = !filterObject.isNull("premiumFunctionality") && "true" == filterObject.getString("premiumFunctionality")

                            val parameterKey = ParameterKeyData(parameterKeyLabel, parameterKeyDescription, input, type, parameterKeyIsRequired, parameterKeyWatchTrigger, value, parameterKeyIsPremium, optionsArrayList)
                            parametersStructureArrayList.add(parameterKey)
                        }

                        // This is posted only after every filter has parsed; a single failure
                        // posts CAT04 instead of a partial list.
                        searchParametersResponseMutableData.postValue(Pair(parametersStructureArrayList, null))
                    } else if (errorResponse != null) {
                        val resultObject = errorResponse.nextValue() as JSONObject
                        val errorMessage = resultObject.getString("message")
                        searchParametersResponseMutableData.postValue(Pair(null, errorMessage))
                    }
                } else {
                    // Same parsing as the branch above; the result goes to
                    // navigationLogicSearchParametersResponseMutableData.
                    if (successResponse != null) {
                        val parametersStructureArrayList: ArrayList<ParameterKeyData> = ArrayList()
                        var resultObject = successResponse.nextValue() as JSONObject
                        val filterArray = resultObject.getJSONArray("filters")
                        val filterArrayLength = filterArray.length()

                        for (i in 0..filterArrayLength-1) {
                            val filterObject = filterArray.get(i) as JSONObject

                            val input = when(filterObject.getString("input")){
                                "text" -> ParameterKeyInputEnum.TEXT
                                "checkbox" -> ParameterKeyInputEnum.CHECKBOX
                                "number" -> ParameterKeyInputEnum.NUMBER
                                "select" -> ParameterKeyInputEnum.SELECT
                                "radio" -> ParameterKeyInputEnum.RADIO
                                else -> null
                            }

                            val type = when(filterObject.getString("type")){
                                "string" -> ParameterKeyTypeEnum.STRING
                                "int" -> ParameterKeyTypeEnum.INT
                                "boolean" -> ParameterKeyTypeEnum.BOOLEAN
                                else -> null
                            }

                            // Same three-shape value rule as the other branch, with strings
                            // HTML-decoded.
                            val value =
                                if(filterObject.isNull("value")){
                                    null
                                } else if(filterObject.get("value") is JSONArray){
                                    val list: ArrayList<Any?> = ArrayList();
                                    val valueJSONArray = filterObject.getJSONArray("value")
                                    val valueJSONArrayLength = valueJSONArray.length()
                                    for(i in 0..valueJSONArrayLength-1){
                                        val value = valueJSONArray.get(i)
                                        val javaStringValue = if(value is String){
                                            HtmlCompat.fromHtml(value, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
                                        } else {
                                            value
                                        }
                                        list.add(javaStringValue)
                                    }
                                    list
                                } else {
                                    val value = filterObject.get("value")
                                    if(value is String){
                                        HtmlCompat.fromHtml(value, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
                                    } else {
                                        value
                                    }
                                }

                            val optionsArrayList: ArrayList<ParameterValueData> = ArrayList()
                            if(filterObject.isNull("options") == false){
                                val optionsArray = filterObject.getJSONArray("options")
                                val optionsArrayLength = optionsArray.length()

                                for (j in 0..optionsArrayLength-1) {
                                    val optionObject = optionsArray.get(j) as JSONObject

                                    // Same id rule as the other branch: missing or null gives
                                    // null, and strings are decoded.
                                    val id = if(optionObject.isNull("id") == true){
                                        null
                                    } else {
                                        val id = optionObject.get("id")
                                        if(id is String){
                                            HtmlCompat.fromHtml(id, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
                                        } else {
                                            id
                                        }
                                    }

                                    val nameJavaString    = HtmlCompat.fromHtml(optionObject.getString("name"), HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
                                    val option = ParameterValueData(id, nameJavaString)
                                    optionsArrayList.add(option)
                                }
                            }

                            val parameterKeyLabel = filterObject.getString("param")
                            val parameterKeyDescription = if(filterObject.isNull("label") == true){
                                null
                            } else {
                                filterObject.getString("label")
                            }

                            val parameterKeyIsRequired = if(filterObject.isNull("required") == true){
                                false
                            } else {
                                filterObject.getBoolean("required")
                            }

                            val parameterKeyWatchTrigger = if(filterObject.isNull("watch") == true){
                                false
                            } else {
                                filterObject.getBoolean("watch")
                            }

                            // Same exact "true" comparison as the other branch.
                            val parameterKeyIsPremium = !filterObject.isNull("premiumFunctionality") && "true" == filterObject.getString("premiumFunctionality")

                            val parameterKey = ParameterKeyData(parameterKeyLabel, parameterKeyDescription, input, type, parameterKeyIsRequired, parameterKeyWatchTrigger, value, parameterKeyIsPremium, optionsArrayList)
                            parametersStructureArrayList.add(parameterKey)
                        }

                        // This is the only place a navigation-triggered success is published.
                        navigationLogicSearchParametersResponseMutableData.postValue(Pair(parametersStructureArrayList, null))
                    } else if (errorResponse != null) {
                        val resultObject = errorResponse.nextValue() as JSONObject
                        val errorMessage = resultObject.getString("message")
                        navigationLogicSearchParametersResponseMutableData.postValue(Pair(null, errorMessage))
                    }
                }
            } catch (exception: Exception) {
                Log.d("DEV_TRACE", "getSearchParameters CAT04 e : ${exception}")
                val errorMessage = "Вътрешна грешка [Код: CAT04]"
                // The failure goes to the same LiveData the flag selected for successes, so each
                // observer sees errors only for its own kind of request.
                if (isTriggeredByNavigationLogic == false){
                    searchParametersResponseMutableData.postValue(Pair(null, errorMessage))
                } else {
                    navigationLogicSearchParametersResponseMutableData.postValue(Pair(null, errorMessage))
                }

                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "CAT04")
                    setCustomKey("request_slug", "/api/v3/categories/search_parameters_structure")
                    // The flag is recorded so reports show which of the two LiveData saw the
                    // failure.
                    setCustomKey("navigation_trigger", isTriggeredByNavigationLogic)
                    log("Response success: $successResponse")
                    log("Response error: $errorResponse")
                    log("Request query params: $queryParamsJSONObject")
                    recordException(exception)
                }
            }
        }
    }

    /**
     * A LinkedHashMap keeps the keys in the order returned by the response's keys().
     */
    val searchSEOParametersTranslatorMutableData : MutableLiveData<Pair<LinkedHashMap<String, SealedAdValueData<*>>?, String?>> =
        MutableLiveData()
    /**
     * Sends the seo string and converts each entry of the reply's "parameters" object into a
     * SealedAdValueData keyed by parameter name. A value of any type not handled below, such as a
     * Double, a Long or a nested object, adds no entry, so that key is simply absent from the
     * posted map.
     */
    fun getSearchSEOParametersTranslator(seo: String) {

        val queryParameters = JSONObject()
        queryParameters.put("seo", seo)

        crud.read(
            "/api/v3/categories/search_seo_parameters_translator",
            null,
            null,
            queryParameters
        ) { successResponse, errorResponse ->
            try {
                if (successResponse != null) {

                    var finalParameterHashmap = LinkedHashMap<String, SealedAdValueData<*>>()

                    var resultObject = successResponse.nextValue() as JSONObject
                    val parametersSEOPartObjectStringKeys = resultObject.getJSONObject("parameters")
                    // The branch is chosen by the runtime type org.json produced. For example,
                    // "abc" becomes a string entry, 5 an int entry, true a boolean entry, null a
                    // Unit entry and [1, 2] an int-list entry.
                    parametersSEOPartObjectStringKeys.keys().forEach { key ->
                        val innerValue = parametersSEOPartObjectStringKeys.get(key)
                        if (innerValue is String) {
                            finalParameterHashmap.put(
                                key,
                                SealedAdValueData.AdStringValueData(innerValue)
                            )
                        } else if (innerValue is Int) {
                            finalParameterHashmap.put(
                                key,
                                SealedAdValueData.AdIntValueData(innerValue)
                            )
                        } else if (innerValue is Boolean) {
                            finalParameterHashmap.put(
                                key,
                                SealedAdValueData.AdBooleanValueData(innerValue)
                            )
                        } else if (parametersSEOPartObjectStringKeys.isNull(key)){
                            finalParameterHashmap.put(
                                key,
                                SealedAdValueData.AdUnitValueData(Unit)
                            )
                        } else if (innerValue is JSONArray) {

                            // Both flags start true, and each element clears the flag of the type
                            // it is not. For example, [1, 2] leaves only isArrayOfInts set, while
                            // ["a", 2] clears both. An empty array leaves both set, and because
                            // ints are checked first it becomes an empty int list.
                            var isArrayOfStrings = true
                            var isArrayOfInts = true
                            var valueIntArray = ArrayList<Int>()
                            var valueStringArray = ArrayList<String>()

                            //Testing if childString are all the same types of [String, Int]
                            for (i in 0..innerValue.length()-1){
                                if (innerValue.get(i) is String){
                                    isArrayOfInts = false
                                    valueStringArray.add(innerValue.get(i) as String)
                                } else if (innerValue.get(i) is Int){
                                    isArrayOfStrings = false
                                    valueIntArray.add(innerValue.get(i) as Int)
                                } else {
                                    isArrayOfStrings = false
                                    isArrayOfInts = false
                                }
                            }

                            // This inner catch confines a bad array to its own key: the key is
                            // logged as CAT06-01 and left out of the map, the loop continues, and
                            // no error reaches the UI.
                            try{
                                if (isArrayOfInts){
                                    finalParameterHashmap.put(
                                        key,
                                        SealedAdValueData.AdArrayOfIntsValueData(valueIntArray)
                                    )
                                } else if (isArrayOfStrings){
                                    finalParameterHashmap.put(
                                        key,
                                        SealedAdValueData.AdArrayOfStringsValueData(valueStringArray)
                                    )
                                } else {
                                    throw Exception("Unexpected value structure")
                                }
                            } catch (exception: Exception) {
                                Log.d("DEV_TRACE", "getSearchSEOParametersTranslator CAT06-01 e : ${exception}")
                                FirebaseCrashlytics.getInstance().apply {
                                    setCustomKey("app_error_code", "CAT06-01")
                                    setCustomKey("request_slug", "/api/v3/categories/search_seo_parameters_translator")
                                    log("Response success: $successResponse")
                                    log("Response error: $errorResponse")
                                    log("Response problematic key: $key")
                                    log("Response problematic value: $innerValue")
                                    recordException(exception)
                                }
                            }
                        }
                    }

                    // The map is posted even when some keys were skipped, so observers may receive
                    // fewer entries than the response had.
                    searchSEOParametersTranslatorMutableData.postValue(Pair(finalParameterHashmap, null))

                } else if (errorResponse != null) {
                    val resultObject = errorResponse.nextValue() as JSONObject
                    val errorMessage = resultObject.getString("message")
                    searchSEOParametersTranslatorMutableData.postValue(Pair(null, errorMessage))
                }
            } catch (exception: Exception) {
                Log.d("DEV_TRACE", "getSearchSEOParametersTranslator CAT06 e : ${exception}")
                // Any failure outside the per-key inner catch, such as a missing "parameters"
                // object, posts this message and discards the whole map.
                val errorMessage = "Вътрешна грешка [КОД CAT06]"
                searchSEOParametersTranslatorMutableData.postValue(Pair(null, errorMessage))
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "CAT06")
                    setCustomKey("request_slug", "/api/v3/categories/search_seo_parameters_translator")
                    log("Response success: $successResponse")
                    log("Response error: $errorResponse")
                    log("queryParameters: $queryParameters")
                    recordException(exception)
                }
            }
        }
    }


    /**
     * Builds one CategoryTreeSerializable node from the JSON object and then recurses depth-first
     * into "children", appending each child in array order only after its own subtree is complete.
     * The recursion depth equals the tree depth, and any node missing a required field aborts the
     * whole build.
     */
    private fun recursiveCategoryTreeBuilder(
        categoryTreeJSONObject: JSONObject
    ): CategoryTreeSerializable {
        val id          = categoryTreeJSONObject.getInt("id")
        val name        = categoryTreeJSONObject.getString("name")
        val slug        = categoryTreeJSONObject.getString("slug")
        val level       = categoryTreeJSONObject.getInt("level")
        // "duplicate" is the only optional field on a node; if it is missing or JSON null, it
        // becomes null.
        val duplicate   =
            if (categoryTreeJSONObject.isNull("duplicate")) {
                null
            } else {
                categoryTreeJSONObject.getInt("duplicate")
            }
        // "isPhoneRequired" must be present on every node, including leaves; if it is missing, the
        // build throws.
        val isPhoneRequired = categoryTreeJSONObject.getBoolean("isPhoneRequired")

        val categoryTree = CategoryTreeSerializable(
            id,
            name,
            slug,
            level,
            duplicate,
            isPhoneRequired
        )

        // "children" is required on every node, so a leaf must carry an empty array. With length 0
        // the range 0..-1 is empty and the recursion stops at that node.
        val childrenJSONArray = categoryTreeJSONObject.getJSONArray("children")
        val length = childrenJSONArray.length()
        for (i in 0..length-1) {
            val childJSONObject = childrenJSONArray.getJSONObject(i)
            categoryTree.addChild(recursiveCategoryTreeBuilder(childJSONObject))
        }

        return categoryTree
    }
}
