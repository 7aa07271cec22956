package com.evvito.bazar.stub

import org.json.JSONArray
import org.json.JSONObject
import java.security.SecureRandom
import java.time.Clock
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID

class User(
    val id: Int,
    var email: String,
    var password: String,
    var name: String,
    var phone: String,
    var confirmedPhone: String?,
    var avatar: String,
    var cover: String,
    var isPremium: Boolean,
    var hasAcceptedTermsAndConditions: Boolean,
    /** false until the registration link from the e-mail is opened. */
    var confirmed: Boolean,
    var deactivated: Boolean,
    var cityId: Int?,
    val createdAt: Instant,
) {
    var walletBalance: Double = 0.0
    var isOnline: Boolean = false
    var lastPresence: Instant? = null
    /** Set while the user is asked to confirm the e-mail address again, until this time. */
    var emailReconfirmationDeadline: Instant? = null
    /** The number of the last telephone confirmation request, until its code is entered. */
    var pendingPhone: String? = null
    /** When the confirmed number was confirmed; null for one that came with the seed (then it counts from [createdAt]). */
    var confirmedPhoneAt: Instant? = null
    // Profile and settings (Users.kt).
    /** 1 a private person, 2 a merchant (a store). */
    var type: Int = 1
    /** A store's own address name. */
    var domain: String? = null
    var domainChangedAt: Instant? = null
    var typeChangedAt: Instant? = null
    var isRatingPublic: Boolean = true
    var isOnlineStatusPublic: Boolean = true
    var appendWatermarkToImages: Boolean = false
    var secondaryPhone: String? = null
    var website: String? = null
    var slogan: String? = null
    /** The region chosen with the location; the city's own region when null. */
    var regionId: Int? = null
    var districtId: Int? = null
    /** Notification settings by the keys /notifications/view answers; unset ones have their default. */
    val notifications = LinkedHashMap<String, Boolean>()
    /** A new e-mail address waiting for the link sent to it. */
    var pendingEmail: String? = null
    /** Set when the user asks to delete the account: no login from then on. */
    var deleted: Boolean = false
}

class Category(
    val id: Int,
    val name: String,
    val slug: String,
    val level: Int,
    val duplicate: Int?,
    val isPhoneRequired: Boolean,
    /** Filters/fields in the shape the app parses from the parameters-structure calls. */
    val parameters: JSONArray,
    val parent: Category?,
) {
    val children = mutableListOf<Category>()

    /** This category and all below it. */
    fun subtree(): List<Category> = listOf(this) + children.flatMap { it.subtree() }
}

class District(val id: Int, val name: String, val city: City)
class City(val id: Int, val name: String, val region: Region, val zipCode: String?) {
    val districts = mutableListOf<District>()
}
class Region(val id: Int, val name: String) {
    val cities = mutableListOf<City>()
}

class Ad(
    val id: Int,
    val userId: Int,
    var categoryId: Int,
    /** 0 waiting, 1 active, 2 archived, 3 refused, 4 stopped, 6 pending payment (the app reads other values as refused). */
    var status: Int,
    var title: String,
    var description: String,
    var price: Double?,
    var previousPrice: Double?,
    /** 1 VAT not charged, 2 VAT included, 3 VAT excluded, null not stated. */
    var priceVATType: Int?,
    var cityId: Int,
    var districtId: Int?,
    /** Parameter name to value (an option id, a number, a string or a JSONArray of them). */
    var parameters: JSONObject,
    /** Picture paths as the server serves them. */
    val pictures: MutableList<String>,
    var latitude: Double?,
    var longitude: Double?,
    var deliveryAllowed: Boolean,
    var youtubeVideo: String?,
    var isPromoted: Boolean,
    var views: Int,
    val createdAt: Instant,
    var sortedAt: Instant,
) {
    /** 1 a price, 2 by agreement, 3 given away free. */
    var priceType: Int = if (price == null) 2 else 1
    /** The ad's contact number when it differs from the seller's. */
    var phone: String? = null
    /** The turn in degrees the seller gave a picture (by path); none is 0. */
    val pictureAngles = HashMap<String, Int>()
    /** Active ads run until then; renewing moves it on. */
    var expiresAt: Instant = sortedAt
    /** Shown to premium searches (a premium seller's choice, see toggle_premium). */
    var isPremium: Boolean = false
    var phoneReveals: Int = 0
    /** Paid services bought for the ad (promotions), the latest last. */
    val services = mutableListOf<AdService>()
    /** Why the moderators refused the ad (status 3). */
    var refusedReasons: List<String> = emptyList()
    /** Set while the ad takes part in a Friday Bazaar. */
    var fridayBazaar: FridayBazaarEntry? = null
    var wasAddedToFridayBazaar: Boolean = false
    /** Posted over the free limit of its category (real estate): waits for payment (status 6). */
    var isFromLimits: Boolean = false
    /** Per day: views, views while promoted, phone reveals, reveals while promoted, renewals. */
    val dailyStatistics = java.util.TreeMap<LocalDate, IntArray>()
}

/** A paid service of an ad: "silver", "gold" or "platinum" promotion, until [expiresAt]. */
class AdService(val type: String, val boughtAt: Instant, val expiresAt: Instant, var automaticUpLeft: Int, var upLeft: Int)

/** An ad's place in the weekly Friday Bazaar with [bazaarId], at the discounted [price]. */
class FridayBazaarEntry(val bazaarId: Int, val price: Double, val promoted: Boolean, val addedAt: Instant)

/** A file sent to /api/v3/upload/…, served back at its [path] (/pictures/temp/…). */
class StoredUpload(val path: String, val userId: Int?, val file: UploadedFile, val kind: String)

/** A code the server would have sent by e-mail or SMS; kept here, since nothing is sent. */
class SentCode(val to: String, val kind: String, val userId: Int, val code: String, val sentAt: Instant) {
    var used: Boolean = false
}

class PushRegistration(val registrationId: String, val carrier: String, var userId: Int?, var subscriptions: List<String>)

/** Everything the server knows, in memory; loaded from the seed file at start. */
class State(seed: JSONObject) {
    var clock: Clock = Clock.systemUTC()
    /** Run on its own, the server prints what it would have mailed or texted. */
    var printSentCodes = false
    val settings: JSONObject = seed.getJSONObject("settings")
    val zone: ZoneId = ZoneId.of(settings.getString("timeZone"))
    var minimumRecommendedVersionCode: Int = System.getProperty("stub.minimumRecommendedVersionCode")?.toInt()
        ?: settings.getInt("minimumRecommendedVersionCode")
    var minimumRequiredVersionCode: Int = System.getProperty("stub.minimumRequiredVersionCode")?.toInt()
        ?: settings.getInt("minimumRequiredVersionCode")

    val rootCategory: Category
    val categories = LinkedHashMap<Int, Category>()
    val regions = LinkedHashMap<Int, Region>()
    val cities = LinkedHashMap<Int, City>()
    val districts = LinkedHashMap<Int, District>()
    val users = LinkedHashMap<Int, User>()
    val ads = LinkedHashMap<Int, Ad>()

    /** Login token to user id. */
    val sessions = HashMap<String, Int>()
    /** Guest ids the server has issued. */
    val guests = HashSet<String>()
    val sentCodes = mutableListOf<SentCode>()
    val pushRegistrations = LinkedHashMap<String, PushRegistration>()
    val debugLogs = mutableListOf<String>()
    /** Per visitor (Call.visitorKey): search history entries, in the shape of the home components reply. */
    val searchHistory = HashMap<String, MutableList<JSONObject>>()
    /** Per visitor: ids of ads last viewed, the latest first. */
    val lastViewedAds = HashMap<String, MutableList<Int>>()
    /** Uploaded files by the path they are served at. */
    val uploads = LinkedHashMap<String, StoredUpload>()
    /** Complaints about ads (/api/v3/publications/{id}/report), in the order received. */
    val reports = mutableListOf<JSONObject>()
    /** E-mail addresses subscribed to the Friday Bazaar. */
    val fridayBazaarSubscriptions = mutableListOf<String>()
    /** Per user id: locations last searched, in the shape /last_searched_locations/view answers, the latest first. */
    val lastSearchedLocations = HashMap<Int, MutableList<JSONObject>>()
    /** Search words people picked from the suggestions (/create_auto_complete_search), with how often. */
    val autoCompleteWords = LinkedHashMap<String, Int>()
    /** Answers to the "did you sell it?" mail: ad id to answer. */
    val salesFeedback = LinkedHashMap<Int, String>()
    /** Wallet movements of all users, oldest first (Wallet.kt). */
    val walletMovements = mutableListOf<WalletMovement>()
    /** Orders to be paid by card or online, oldest first; none is paid here (Wallet.kt). */
    val payments = mutableListOf<Payment>()
    /** Packages and ad services bought, oldest first (Packages.kt). */
    val boughtPackages = mutableListOf<BoughtPackage>()
    /** Premium accounts by user id (Premium.kt). */
    val premiumAccounts = HashMap<Int, PremiumAccount>()
    /** Parcels ordered, by loading number (Deliveries.kt). */
    val parcels = LinkedHashMap<String, Parcel>()
    var parcelsOrdered = 0
    /** Receivers' delivery details by id (Deliveries.kt, State.addDeliveryDetails). */
    val deliveryDetails = LinkedHashMap<Int, DeliveryDetails>()
    /** Favourite ads, users and searches of users and guests, by id (Favourites.kt). */
    val favourites = LinkedHashMap<Int, Favourite>()
    var nextFavouriteId = 1
    /** Conversations by id, and the next ids (Conversations.kt). */
    val conversations = LinkedHashMap<Int, Conversation>()
    var nextConversationId = 1
    var nextMessageId = 1
    /** User id to the ids of the users they blocked (Conversations.kt). */
    val blacklist = HashMap<Int, MutableSet<Int>>()
    /** Messages sent through the help contact form, oldest first (Help.kt). */
    val helpMessages = mutableListOf<JSONObject>()

    private val random = SecureRandom()
    private var nextUserId: Int
    var nextAdId: Int

    init {
        val now = Instant.now()
        rootCategory = loadCategory(seed.getJSONObject("categoryTree"), null, 0)

        val regionsJson = seed.getJSONArray("regions")
        for (i in 0 until regionsJson.length()) {
            val r = regionsJson.getJSONObject(i)
            val region = Region(r.getInt("id"), r.getString("name"))
            regions[region.id] = region
            val citiesJson = r.getJSONArray("cities")
            for (j in 0 until citiesJson.length()) {
                val c = citiesJson.getJSONObject(j)
                val city = City(c.getInt("id"), c.getString("name"), region, c.optString("zipCode").ifEmpty { null })
                region.cities.add(city)
                cities[city.id] = city
                val districtsJson = c.optJSONArray("districts") ?: JSONArray()
                for (k in 0 until districtsJson.length()) {
                    val d = districtsJson.getJSONObject(k)
                    val district = District(d.getInt("id"), d.getString("name"), city)
                    city.districts.add(district)
                    districts[district.id] = district
                }
            }
        }

        val usersJson = seed.getJSONArray("users")
        for (i in 0 until usersJson.length()) {
            val u = usersJson.getJSONObject(i)
            val user = User(
                u.getInt("id"), u.getString("email"), u.getString("password"), u.getString("name"),
                u.getString("phone"), if (u.isNull("confirmedPhone")) null else u.getString("confirmedPhone"), u.optString("avatar"), u.optString("cover"),
                u.optBoolean("isPremium"), true, true, false,
                if (u.isNull("cityId")) null else u.getInt("cityId"),
                now.minus(Duration.ofDays(u.optLong("createdDaysAgo"))),
            )
            user.type = u.optInt("type", 1)
            user.domain = u.optString("domain").ifEmpty { null }
            user.slogan = u.optString("slogan").ifEmpty { null }
            user.website = u.optString("website").ifEmpty { null }
            user.secondaryPhone = u.optString("secondaryPhone").ifEmpty { null }
            users[user.id] = user
        }

        val adsJson = seed.getJSONArray("ads")
        for (i in 0 until adsJson.length()) {
            val a = adsJson.getJSONObject(i)
            val created = now.minus(Duration.ofDays(a.optLong("createdDaysAgo"))).minus(Duration.ofMinutes(37L * i))
            val ad = Ad(
                a.getInt("id"), a.getInt("userId"), a.getInt("categoryId"), a.optInt("status", 1),
                a.getString("title"), a.getString("description"),
                if (a.isNull("price")) null else a.getDouble("price"),
                if (a.isNull("previousPrice")) null else a.getDouble("previousPrice"),
                if (a.isNull("priceVATType")) null else a.getInt("priceVATType"),
                a.getInt("cityId"), if (a.isNull("districtId")) null else a.getInt("districtId"),
                a.optJSONObject("parameters") ?: JSONObject(),
                (a.optJSONArray("pictures") ?: JSONArray()).let { p -> MutableList(p.length()) { p.getString(it) } },
                if (a.isNull("latitude")) null else a.getDouble("latitude"),
                if (a.isNull("longitude")) null else a.getDouble("longitude"),
                a.optBoolean("deliveryAllowed"), if (a.isNull("youtubeVideo")) null else a.getString("youtubeVideo"),
                a.optBoolean("isPromoted"), a.optInt("views"), created, created,
            )
            ad.expiresAt = if (a.has("expiresInDays")) now.plus(Duration.ofDays(a.getLong("expiresInDays")))
                else created.plus(Duration.ofDays(settings.getLong("adLifetimeDays")))
            ad.isPremium = a.optBoolean("isPremium")
            ad.phoneReveals = a.optInt("phoneReveals")
            ad.refusedReasons = (a.optJSONArray("refusedReasons") ?: JSONArray()).let { r -> List(r.length()) { r.getString(it) } }
            ads[ad.id] = ad
        }

        nextUserId = (users.keys.maxOrNull() ?: 0) + 1
        nextAdId = (ads.keys.maxOrNull() ?: 0) + 1
    }

    private fun loadCategory(json: JSONObject, parent: Category?, level: Int): Category {
        val category = Category(
            json.getInt("id"), json.getString("name"), json.getString("slug"), level,
            if (json.isNull("duplicate")) null else json.getInt("duplicate"),
            json.optBoolean("isPhoneRequired"), json.optJSONArray("parameters") ?: JSONArray(), parent,
        )
        categories[category.id] = category
        val children = json.optJSONArray("children") ?: JSONArray()
        for (i in 0 until children.length()) category.children.add(loadCategory(children.getJSONObject(i), category, level + 1))
        return category
    }

    fun now(): Instant = clock.instant()
    fun today(): LocalDate = LocalDate.now(clock.withZone(zone))

    fun userByToken(token: String): User? = sessions[token]?.let { users[it] }?.takeIf { !it.deactivated && !it.deleted }
    fun userByEmail(email: String): User? = users.values.firstOrNull { !it.deleted && it.email.equals(email.trim(), ignoreCase = true) }

    fun newSession(user: User): String {
        val token = hex(32)
        sessions[token] = user.id
        return token
    }

    fun newGuest(): String = UUID.randomUUID().toString().also { guests.add(it) }

    fun addUser(email: String, password: String): User {
        val user = User(nextUserId++, email.trim(), password, "", "", null, "", "", false, true, false, false, null, now())
        users[user.id] = user
        return user
    }

    /** Keeps a code as sent to [to] (an e-mail address or a telephone number). */
    fun sendCode(to: String, kind: String, userId: Int, code: String = hex(16)): SentCode =
        SentCode(to, kind, userId, code, now()).also {
            sentCodes.add(it)
            if (printSentCodes) println("[sent to $to] $kind: user id $userId, code $code")
        }

    /** The unused code of [kind] for the user, if [code] matches one. */
    fun findCode(kind: String, userId: Int, code: String): SentCode? =
        sentCodes.lastOrNull { it.kind == kind && it.userId == userId && it.code == code && !it.used }

    fun digits(count: Int): String = (1..count).map { random.nextInt(10) }.joinToString("")

    private fun hex(bytes: Int): String = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
}
