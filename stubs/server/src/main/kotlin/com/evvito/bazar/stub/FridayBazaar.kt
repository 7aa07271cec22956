package com.evvito.bazar.stub

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters

// Friday Bazaar: a weekly one-day bazaar (settings.fridayBazaar: its day of the week and the date
// of the first one, which has id 1), in the server's time zone.

private fun fridayBazaarJson(state: State, date: LocalDate) = json(
    "id" to ChronoUnit.WEEKS.between(LocalDate.parse(state.settings.getJSONObject("fridayBazaar").getString("firstDate")), date).toInt() + 1,
    "startDateEpoch" to date.atStartOfDay(state.zone).toEpochSecond().toInt(),
    "endDateEpoch" to date.plusDays(1).atStartOfDay(state.zone).toEpochSecond().toInt(),
)

fun Routes.fridayBazaar(state: State) {

    get("/api/v3_1_0/publications/friday_bazaar/view_current_and_next") {
        val day = DayOfWeek.valueOf(state.settings.getJSONObject("fridayBazaar").getString("dayOfWeek"))
        val today = state.today()
        json(
            "currentFridayBazaar" to if (today.dayOfWeek == day) fridayBazaarJson(state, today) else null,
            "nextFridayBazaar" to fridayBazaarJson(state, today.with(TemporalAdjusters.next(day))),
        )
    }
}
