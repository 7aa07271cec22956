package com.evvito.bazar.utils

class CDNUrlBuilder {
    fun build(imagePath: String): String {
        var completeImagePath = imagePath

        if (completeImagePath.startsWith("//")) {
            completeImagePath = completeImagePath.replaceFirst("//", "https://")
        }

        if (completeImagePath.startsWith("/pictures/temp")) {
            // The image host is a setting (system property "bazar.images.url").
            completeImagePath = System.getProperty("bazar.images.url", "https://images.example") + completeImagePath
        }

        return completeImagePath
    }
}
