package com.evvito.bazar.view

/**
 * A top-level mutable flag shared across the whole process. It starts out true.
 */
internal var isInitialBuild = true
