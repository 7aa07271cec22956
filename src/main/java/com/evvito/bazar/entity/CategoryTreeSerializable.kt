/*
 * Holds a serializable category tree in which each node owns a mutable list of children, and
 * searches it depth-first in pre-order to find a node by id, an id by slug, or the path from this
 * node down to an id.
 */
package com.evvito.bazar.entity

import kotlinx.serialization.Serializable

@Serializable
data class CategoryTreeSerializable(
    val id: Int,
    val name: String,
    val slug: String,
    val level: Int,
    val duplicateId: Int?,
    val isPhoneRequired: Boolean,
    val children: MutableList<CategoryTreeSerializable> = mutableListOf()
) {
    /**
     * Appends with no check for duplicates or a matching level, so keeping the tree consistent is
     * left to the caller.
     */
    fun addChild(categorySerializable: CategoryTreeSerializable): Boolean {
        return children.add(categorySerializable)
    }

    /**
     * The first match in pre-order wins, so with duplicate ids a parent is found before its
     * children.
     */
    fun findById(id: Int): CategoryTreeSerializable? {
        if (this.id == id)
            return this
        else
            children.forEach {
                val categorySerializable = it.findById(id)
                if (categorySerializable != null)
                    return categorySerializable
            }
        return null
    }

    /**
     * Duplicate slugs resolve to the first node reached.
     */
    fun findIdBySlug(slug: String): Int? {
        if (this.slug == slug)
            return this.id
        else
            children.forEach {
                val id = it.findIdBySlug(slug)
                if (id != null)
                    return id
            }
        return null
    }

    // Returns the descendants on the path down to the category with childId, deepest first
    // and without this node, or null when it is not in this subtree.
    fun findFamilyTreeById(childId: Int): MutableList<CategoryTreeSerializable>? {
        if (id == childId)
            return mutableListOf()
        children.forEach {
            val list = it.findFamilyTreeById(childId)
            if (list != null) {
                // Adding on the way back up puts deeper nodes first: for root, A, B with target B,
                // the result is [B, A].
                list.add(it)
                return list
            }
        }
        return null
    }
}
