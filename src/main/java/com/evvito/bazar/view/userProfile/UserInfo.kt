package com.evvito.bazar.view.userProfile

import android.content.Context
import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import com.evvito.bazar.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

object UserInfo {

    /**
     * dateFrom is the yyyy-MM-dd day from which the profile's ads are shown (the day the viewer
     * last checked this user). Returns the label, a tint for the dot and an optional dot drawable:
     * ads from today get the orange dot, older ones a gray tint. A date that does not parse is
     * shown as it is.
     */
    fun getAdTimeAgoValue(dateFrom: String, context: Context): Triple<String?, ColorStateList?, Int?> {
        val grayTint = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.gray_3))
        val date = try {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(dateFrom)
        } catch (e: ParseException) {
            null
        } ?: return Triple(dateFrom, grayTint, null)

        // Whole days between that midnight and now; 0 while it is still the same day.
        val daysAgo = TimeUnit.MILLISECONDS.toDays(Calendar.getInstance().timeInMillis - date.time).toInt()
        return if (daysAgo < 1) {
            Triple(context.getString(R.string.user_profile_ads_time_ago_today), null, R.drawable.background_circle_orange)
        } else {
            Triple(String.format(Locale.getDefault(), context.getString(R.string.user_profile_ads_time_ago_days), daysAgo), grayTint, null)
        }
    }
}
