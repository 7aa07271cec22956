/*
 * Enumerates the analytics events the app distinguishes and, through the companion's getString,
 * maps each constant to a fixed lower-case string name.
 */
package com.evvito.bazar.entity

/**
 * Google Analytics events
 */
enum class GoogleAnalyticsEventEnum {
    ACTIVE_AD_DETAILS_OPEN_MESSAGE_MENU,
    ACTIVE_AD_DETAILS_REVEAL_PHONE_NUMBER,
    MESSAGING_MENU_MESSAGE_SENT_SUCCESSFULLY,
    MAIN_RATE_APPLICATION_POPUP,
    MAIN_RATE_APPLICATION_REQUEST_SUCCESS,
    MAIN_RATE_APPLICATION_REQUEST_ERROR,
    MAIN_RATE_APPLICATION_DENIAL,
    SALES_ACTIVITY_SALE_SUCCESSFUL,
    SALES_ACTIVITY_SALE_UNSUCCESSFUL,
    SEARCH_VIEW_PAGE_,
    DETAILS_SWIPE_EVENT,
    DETAILS_SWIPE_LEFT_EVENT,
    ARCHIVED_AD_DETAILS_DISPLAYED,
    GOOGLE_MAPS_OPENED_EVENT;

    /**
     * getString is an exhaustive when with no else branch, so any constant added above fails to
     * compile until it gets its own string here.
     */
    companion object {
        /**
         * Maps Google analytics enum value to a string
         * @param enum Enum value to be mapped
         * @return String Mapped string value
         */
        fun getString(enum: GoogleAnalyticsEventEnum): String = when (enum) {
            ACTIVE_AD_DETAILS_OPEN_MESSAGE_MENU -> "active_ad_details_open_message_menu"
            ACTIVE_AD_DETAILS_REVEAL_PHONE_NUMBER -> "active_ad_details_reveal_phone_number"
            MESSAGING_MENU_MESSAGE_SENT_SUCCESSFULLY -> "messaging_menu_message_sent_successfully"
            MAIN_RATE_APPLICATION_POPUP -> "main_rate_application_popup"
            MAIN_RATE_APPLICATION_REQUEST_SUCCESS -> "main_rate_application_request_success"
            MAIN_RATE_APPLICATION_REQUEST_ERROR -> "main_rate_application_request_error"
            MAIN_RATE_APPLICATION_DENIAL -> "main_rate_application_denial"
            // Unlike the other constants, whose strings are simply their names in lower case, the
            // two sales events map to strings that omit the word sale, as in
            // sales_activity_successful.
            SALES_ACTIVITY_SALE_SUCCESSFUL -> "sales_activity_successful"
            SALES_ACTIVITY_SALE_UNSUCCESSFUL -> "sales_activity_unsuccessful"
            SEARCH_VIEW_PAGE_ -> "search_view_page_"
            DETAILS_SWIPE_EVENT -> "details_swipe_event"
            DETAILS_SWIPE_LEFT_EVENT -> "details_swipe_left_event"
            ARCHIVED_AD_DETAILS_DISPLAYED -> "archived_ad_details_displayed"
            GOOGLE_MAPS_OPENED_EVENT -> "google_maps_opened_event"
        }
    }
}
