/*
 * Counts down in one-second ticks and writes the remaining time into a TextView through a format
 * string, split into days, hours, minutes and seconds. The caller must start it, and finishing
 * leaves the last text in place.
 */
package com.evvito.bazar.view.myAds

import android.os.CountDownTimer
import android.widget.TextView
import java.util.Locale
import java.util.concurrent.TimeUnit

class DiscountCountdownTimer(
    timerPeriod: Long,
    private val tvUserAdsDiscountCountdown: TextView,
    private val stringTimerFormatCombined: String
) : CountDownTimer(timerPeriod, 1000L) {
    override fun onTick(millisUntilFinished: Long) {
        // Each unit is taken from what remains after the larger units are subtracted. For example,
        // 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second, passed to the format in that
        // order.
        val day = TimeUnit.MILLISECONDS.toDays(millisUntilFinished)
        val hour = TimeUnit.MILLISECONDS.toHours(millisUntilFinished - TimeUnit.DAYS.toMillis(day))
        val minute = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished - TimeUnit.DAYS.toMillis(day) - TimeUnit.HOURS.toMillis(hour))
        val second = TimeUnit.MILLISECONDS.toSeconds(
            millisUntilFinished - TimeUnit.DAYS.toMillis(day) - TimeUnit.HOURS.toMillis(hour) - TimeUnit.MINUTES.toMillis(minute)
        )
        val text = String.format(
            Locale.getDefault(), stringTimerFormatCombined,
            day, hour, minute, second
        )
        tvUserAdsDiscountCountdown.text = text
    }

    override fun onFinish() {}
}
