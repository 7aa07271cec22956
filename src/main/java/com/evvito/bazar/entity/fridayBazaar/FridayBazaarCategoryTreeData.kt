/*
 * Builds a mutable category tree where each node carries an id, title and counter.
 */
package com.evvito.bazar.entity.fridayBazaar

data class FridayBazaarCategoryTreeData(
    val id: Int,
    val title: String,
    val counter: Int,
    val children: MutableList<FridayBazaarCategoryTreeData> = mutableListOf()
) {
    fun addChild(child: FridayBazaarCategoryTreeData): Boolean {
        return children.add(child)
    }

    /**
     * Searches depth-first, checking this node before each child subtree in insertion order; with
     * duplicate ids, the first node reached wins.
     */
    fun findById(id: Int): FridayBazaarCategoryTreeData? {
        if (this.id == id) return this

        for (child in this.children) {
            val found = child.findById(id)
            if (found != null) return found
        }

        return null
    }
}
