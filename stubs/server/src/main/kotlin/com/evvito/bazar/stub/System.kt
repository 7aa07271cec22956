package com.evvito.bazar.stub

// System: the minimum application version (a setting of the server) and the app's debug log.

fun Routes.system(state: State) {

    get("/api/v3/system/minimum_application_version") {
        json(
            "minimumRecommendedVersionCode" to state.minimumRecommendedVersionCode,
            "minimumRequiredVersionCode" to state.minimumRequiredVersionCode,
        )
    }

    post("/api/v3/system/debug_logger") { call ->
        val log = call.params.string("log") ?: throw ApiError(422, "Липсва запис.")
        state.debugLogs.add(log)
        println("[debug_logger] $log")
        message("Записът е приет.")
    }
}
