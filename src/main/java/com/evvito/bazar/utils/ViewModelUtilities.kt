/*
 * Turns a map of typed ad parameters into a JSONObject, in two variants: one for an upsert body
 * and one for search query parameters. Both walk the map, put scalar values as they are and wrap
 * lists into JSONArrays, skipping any value type they do not handle. The search variant leaves out
 * doubles and pictures and makes every array key end in "[]". Key order in the result follows the
 * map's iteration order.
 */
package com.evvito.bazar.utils

import com.evvito.bazar.entity.SealedAdValueData

import java.util.HashMap

import org.json.JSONArray
import org.json.JSONObject

class ViewModelUtilities {
    /**
     * An empty map gives an empty object, and an empty list gives an empty array under its key.
     */
    fun buildUpsertBodyParameters(currentParametersHashMap: HashMap<String, SealedAdValueData<*>>): JSONObject {
        val jsonObject = JSONObject()

        for ((hashKey, hashValue) in currentParametersHashMap) {
            when (hashValue) {
                is SealedAdValueData.AdStringValueData -> {
                    jsonObject.put(hashKey, hashValue.value)
                }
                is SealedAdValueData.AdIntValueData -> {
                    jsonObject.put(hashKey, hashValue.value)
                }
                is SealedAdValueData.AdDoubleValueData -> {
                    jsonObject.put(hashKey, hashValue.value)
                }
                is SealedAdValueData.AdBooleanValueData -> {
                    jsonObject.put(hashKey, hashValue.value)
                }
                is SealedAdValueData.AdArrayOfIntsValueData -> {
                    val jsonArray = JSONArray()
                    for (elem in hashValue.value) {
                        jsonArray.put(elem)
                    }
                    jsonObject.put(hashKey, jsonArray)
                }
                is SealedAdValueData.AdArrayOfStringsValueData -> {
                    val jsonArray = JSONArray()
                    for (elem in hashValue.value) {
                        jsonArray.put(elem)
                    }
                    jsonObject.put(hashKey, jsonArray)
                }
                is SealedAdValueData.AdPicturesValueData -> {
                    // Each picture pair becomes an object, so a pair ("a.jpg", 90) turns into
                    // {"name":"a.jpg","angle":90} inside the array.
                    val jsonArray = JSONArray()
                    for (elem in hashValue.value) {
                        val jsonElem = JSONObject()
                        jsonElem.put("name", elem.first)
                        jsonElem.put("angle", elem.second)
                        jsonArray.put(jsonElem)
                    }
                    jsonObject.put(hashKey, jsonArray)
                }
                else -> {}
            }
        }
        return jsonObject
    }


    /**
     * Any AdDoubleValueData or AdPicturesValueData entry falls into the else branch and is left
     * out of the query.
     */
    fun buildSearchQueryParameters(parametersHashMap: HashMap<String, SealedAdValueData<*>>): JSONObject {
        val jsonObject = JSONObject()

        for ((hashKey, hashValue) in parametersHashMap) {
            when (hashValue) {
                is SealedAdValueData.AdStringValueData -> {
                    jsonObject.put(hashKey, hashValue.value)
                }
                is SealedAdValueData.AdIntValueData -> {
                    jsonObject.put(hashKey, hashValue.value)
                }
                is SealedAdValueData.AdBooleanValueData -> {
                    jsonObject.put(hashKey, hashValue.value)
                }
                is SealedAdValueData.AdArrayOfIntsValueData -> {
                    val jsonArray = JSONArray()
                    for (elem in hashValue.value) {
                        jsonArray.put(elem)
                    }
                    // array parameters are keyed with a "[]" suffix
                    jsonObject.put(if (hashKey.endsWith("[]")) hashKey else "$hashKey[]", jsonArray)
                }
                is SealedAdValueData.AdArrayOfStringsValueData -> {
                    val jsonArray = JSONArray()
                    for (elem in hashValue.value) {
                        jsonArray.put(elem)
                    }
                    jsonObject.put(if (hashKey.endsWith("[]")) hashKey else "$hashKey[]", jsonArray)
                }
                else -> {}
            }
        }
        return jsonObject

    }
}
