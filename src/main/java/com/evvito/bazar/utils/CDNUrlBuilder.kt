package com.evvito.bazar.utils

class CDNUrlBuilder {
    fun build(imagePath: String): String {
        var completeImagePath = imagePath

        if (completeImagePath.startsWith("//")) {
            completeImagePath = completeImagePath.replaceFirst("//", "https://")
        }

        if (completeImagePath.startsWith("/pictures/temp")) {
            completeImagePath = "https://images.example$completeImagePath"
        }

        return completeImagePath
    }
}
