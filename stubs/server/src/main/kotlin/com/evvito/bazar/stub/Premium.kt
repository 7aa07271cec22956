package com.evvito.bazar.stub

import org.json.JSONObject
import java.time.Duration
import java.time.Instant

// Premium account (settings.premium): a free trial once per user, else activation for its price
// from the wallet, for a number of days; renewed from the wallet when it runs out while automatic
// renewal is on (and the balance suffices), otherwise it ends. User.isPremium follows it.

/** A user's premium account: active until [until], renewed automatically if [autoRenew]. */
class PremiumAccount {
    var until: Instant? = null
    var autoRenew: Boolean = false
    var usedFreeTrial: Boolean = false
}

private fun State.premiumSettings(): JSONObject = settings.getJSONObject("premium")

/** The user's premium account, brought up to date: renewed or ended if its time ran out. */
fun State.premiumOf(user: User): PremiumAccount {
    val account = premiumAccounts.getOrPut(user.id) { PremiumAccount() }
    val until = account.until
    if (until != null && !until.isAfter(now())) {
        val price = premiumSettings().getDouble("price")
        if (account.autoRenew && user.walletBalance >= price) {
            takeFromWallet(user, price, "Подновяване на премиум акаунт")
            account.until = until.plus(Duration.ofDays(premiumSettings().getLong("days")))
            return premiumOf(user)
        }
        account.until = null
        user.isPremium = false
    }
    return account
}

fun Routes.premium(state: State) {

    get("/api/v3/users/premium/status") { call ->
        val user = call.requireUser()
        val account = state.premiumOf(user)
        json(
            "isUserPremium" to user.isPremium,
            "isAutoRenew" to (user.isPremium && account.autoRenew),
            "hasUsedUpFreePremium" to account.usedFreeTrial,
            "canUseFreePremium" to (!account.usedFreeTrial && !user.isPremium),
            "dateExpire" to (account.until?.let { state.dateText(it) } ?: ""),
        )
    }

    put("/api/v3/users/premium/activate") { call ->
        val user = call.requireUser()
        val account = state.premiumOf(user)
        if (user.isPremium) throw ApiError(409, "Премиум акаунтът ви вече е активен" + (account.until?.let { " до ${state.dateText(it)} г." } ?: "."))
        val settings = state.premiumSettings()
        val days = if (!account.usedFreeTrial) {
            account.usedFreeTrial = true
            account.autoRenew = false
            settings.getLong("freeTrialDays")
        } else {
            state.spendFromWallet(user, settings.getDouble("price"), "премиум акаунтът", "Премиум акаунт")
            account.autoRenew = true
            settings.getLong("days")
        }
        account.until = state.now().plus(Duration.ofDays(days))
        user.isPremium = true
        message("Премиум акаунтът ви е активен до ${state.dateText(account.until!!)} г.")
    }

    put("/api/v3/users/premium/toggle_auto_renew") { call ->
        val user = call.requireUser()
        val account = state.premiumOf(user)
        if (!user.isPremium) throw ApiError(409, "Нямате активен премиум акаунт.")
        account.autoRenew = !account.autoRenew
        message(
            if (account.autoRenew) "Премиум акаунтът ще бъде подновен автоматично от портфейла ви."
            else "Автоматичното подновяване е спряно." + (account.until?.let { " Премиум акаунтът ви е активен до ${state.dateText(it)} г." } ?: "")
        )
    }

    get("/api/v3/users/premium/texts") {
        val settings = state.premiumSettings()
        json(
            "premium" to json(
                "content" to settings.getJSONArray("texts"),
                "premiumPrice" to settings.getDouble("price").toInt(),
            ),
            "message" to "Премиум акаунт за ${state.moneyText(settings.getDouble("price"))} на ${settings.getInt("days")} дни.",
        )
    }
}
