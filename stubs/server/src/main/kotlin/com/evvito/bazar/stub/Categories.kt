package com.evvito.bazar.stub

import org.json.JSONArray
import org.json.JSONObject

// Categories: the whole tree.

private fun categoryTreeJson(category: Category): JSONObject = json(
    "id" to category.id,
    "name" to category.name,
    "slug" to category.slug,
    "level" to category.level,
    "duplicate" to category.duplicate,
    "isPhoneRequired" to category.isPhoneRequired,
    "children" to JSONArray(category.children.map { categoryTreeJson(it) }),
)

fun Routes.categories(state: State) {

    get("/api/v3/categories/all") { json("categoryTree" to categoryTreeJson(state.rootCategory)) }
}
