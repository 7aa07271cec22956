/*
 * Counts down from a given number of milliseconds and, about once per second, rewrites three
 * TextViews in an inflated layout with the hours, minutes and seconds left. Each tick splits the
 * remaining time into days, hours, minutes and seconds, and folds the days into the hour count. It
 * then formats each number with a string resource and styles the first two characters with the
 * matching countdown span. When the countdown ends, nothing happens.
 */
package com.evvito.bazar.view.main

import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView
import com.evvito.bazar.R
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The 1000 ms interval passed to CountDownTimer makes onTick run about once a second; activity
 * supplies the format strings, and contextActivity is handed to the spans.
 */
class BazaarCountdownTimer(private val inflated: View,
                           private val activity: MainActivity,
                           private val contextActivity: MainActivity,
                           millisInFuture: Long) : CountDownTimer(millisInFuture, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        // Worked example: 90061000 ms gives days=1, hoursNoDays=3661000, hours=1, hoursMs=61000,
        // minutes=1, minutesMs=1000, seconds=1.
        val days = TimeUnit.MILLISECONDS.toDays(millisUntilFinished)
        val hoursNoDays = millisUntilFinished - TimeUnit.DAYS.toMillis(days)
        val hoursTimeUnitConversion = TimeUnit.MILLISECONDS.toHours(hoursNoDays)
        val hoursMs = hoursNoDays - TimeUnit.HOURS.toMillis(hoursTimeUnitConversion)
        val minutesTimeUnitConversion = TimeUnit.MILLISECONDS.toMinutes(hoursMs)
        val minutesMs = hoursMs - TimeUnit.MINUTES.toMillis(minutesTimeUnitConversion)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(minutesMs)

        val hours = inflated.findViewById<TextView>(R.id.tv_main_friday_bazaar_ending_hours)
        // Adding days * 24 lets the hour field exceed 23, so the example above shows 25 hours.
        hours.text = String.format(Locale.getDefault(), activity.getString(R.string.countdown_timer_format_hours_text), hoursTimeUnitConversion + days * 24)
        val builderHours = SpannableStringBuilder(hours.text)
        // IntRange(0, 2).last is 2, so with an exclusive end the span covers characters 0 and 1,
        // and the formatted text must be at least two characters long or setSpan throws.
        builderHours.setSpan(CountdownHoursSpan(contextActivity), IntRange(0, 2).first, IntRange(0, 2).last,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        hours.text = builderHours

        val minutes = inflated.findViewById<TextView>(R.id.tv_main_friday_bazaar_ending_minutes)
        minutes.text = String.format(Locale.getDefault(), activity.getString(R.string.countdown_timer_format_minutes_text), minutesTimeUnitConversion)
        val builderMinutes = SpannableStringBuilder(minutes.text)
        builderMinutes.setSpan(CountdownMinutesSpan(contextActivity), IntRange(0, 2).first, IntRange(0, 2).last,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        minutes.text = builderMinutes

        val seconds2 = inflated.findViewById<TextView>(R.id.tv_main_friday_bazaar_ending_seconds)
        seconds2.text = String.format(Locale.getDefault(), activity.getString(R.string.countdown_timer_format_seconds_text), seconds)
        val builderSeconds = SpannableStringBuilder(seconds2.text)
        builderSeconds.setSpan(CountdownSecondsSpan(contextActivity), IntRange(0, 2).first, IntRange(0, 2).last,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        seconds2.text = builderSeconds
    }

    override fun onFinish() { /* No implementation. */ }
}
