package com.evvito.bazar.stub

import org.json.JSONArray
import org.json.JSONObject
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.util.Locale

// Conversations between a buyer and the seller of an ad (or two users without an ad): messages
// with attached files (uploaded through /api/v3/upload/message_file) and delivery requests, read
// marks, each participant's own folders (trash, bookmarks, deleted), blocked users, and the
// counts the conversations menu and the new-message indicator read.

class Message(
    val id: Int,
    val senderId: Int,
    val receiverId: Int,
    val subject: String,
    val body: String,
    /** {"file", "fileName", "fileType"}: 1 an image, 2 another file. */
    val files: JSONArray,
    /** A delivery request in the shape the conversation reply shows ({"receiver": {…}, "detailsId"}). */
    val delivery: JSONObject?,
    val sentAt: Instant,
) {
    var read = false
}

/** A conversation about ad [adId] (null without an ad) between its seller and a buyer. */
class Conversation(val id: Int, val adId: Int?, val adTitle: String?, val adPicture: String?, val sellerId: Int, val buyerId: Int) {
    val messages = mutableListOf<Message>()
    /** Users who moved the conversation to the trash. */
    val archivedBy = HashSet<Int>()
    val bookmarkedBy = HashSet<Int>()
    /** Per user who deleted it: the last message id they no longer see. */
    val deletedUpTo = HashMap<Int, Int>()

    fun partnerOf(userId: Int) = if (userId == sellerId) buyerId else sellerId
    fun visibleTo(userId: Int): List<Message> = messages.filter { it.id > (deletedUpTo[userId] ?: 0) }
    fun unreadFor(userId: Int): List<Message> = visibleTo(userId).filter { it.receiverId == userId && !it.read }
}

private val BULGARIAN = Locale.forLanguageTag("bg")
private val DATE_TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")

/** "днес", "вчера" or "05.03.2024". */
private fun State.dayText(at: Instant): String = when (val date = at.atZone(zone).toLocalDate()) {
    today() -> "днес"
    today().minusDays(1) -> "вчера"
    else -> DateTimeFormatter.ofPattern("dd.MM.yyyy").format(date)
}

/** "14:05" today, else "3 март". */
private fun State.listDateText(at: Instant): String =
    if (at.atZone(zone).toLocalDate() == today()) DateTimeFormatter.ofPattern("HH:mm").withZone(zone).format(at)
    else DateTimeFormatter.ofPattern("d MMMM", BULGARIAN).withZone(zone).format(at)

fun State.isBlocked(userId: Int, by: Int): Boolean = blacklist[by]?.contains(userId) == true

private fun State.alias(user: User?): String =
    if (user == null || user.deleted) "Изтрит потребител" else user.name.ifEmpty { user.email.substringBefore('@') }

private fun State.isShownOnline(user: User?) = user != null && user.isOnline && user.isOnlineStatusPublic

/** The conversations the user sees (those with messages left after a deletion). */
private fun State.conversationsOf(user: User): List<Conversation> =
    conversations.values.filter { (it.sellerId == user.id || it.buyerId == user.id) && it.visibleTo(user.id).isNotEmpty() }

/** The folders of the conversations menu: all, buyer, seller and important hold no trash; trash holds only it. */
private fun inFolder(conversation: Conversation, user: User, folder: String?): Boolean {
    val archived = user.id in conversation.archivedBy
    return when (folder) {
        null, "", "all" -> !archived
        "buyer" -> !archived && conversation.buyerId == user.id
        "seller" -> !archived && conversation.sellerId == user.id
        "important" -> !archived && user.id in conversation.bookmarkedBy
        "trash" -> archived
        else -> throw ApiError(422, "Непозната папка: $folder.")
    }
}

/** Whether the words of the query are found in the partner's name, the ad's title or a message. */
private fun State.conversationMatches(conversation: Conversation, user: User, query: String?): Boolean {
    if (query.isNullOrBlank()) return true
    val text = listOf(alias(users[conversation.partnerOf(user.id)]), conversation.adTitle.orEmpty()) + conversation.visibleTo(user.id).map { it.body }
    return textMatches(text.joinToString(" "), query)
}

/** The ad's status as the conversations list reads it (111 refused, null when the ad is gone). */
private fun State.conversationAdStatus(conversation: Conversation): Int? {
    val ad = conversation.adId?.let { ads[it] } ?: return null
    return if (ad.status in setOf(0, 1, 2, 4, 6)) ad.status else 111
}

private fun State.conversationListJson(conversation: Conversation, user: User): JSONObject {
    val visible = conversation.visibleTo(user.id)
    val last = visible.last()
    val partner = users[conversation.partnerOf(user.id)]
    return json(
        "conversationId" to conversation.id,
        "conversationIsBookmarked" to (user.id in conversation.bookmarkedBy),
        "conversationPartnerAlias" to alias(partner),
        "adMainPhoto" to (conversation.adId?.let { ads[it] }?.pictures?.firstOrNull() ?: conversation.adPicture ?: ""),
        "lastMessageDate" to listDateText(last.sentAt),
        "lastMessageBody" to last.body.ifEmpty { if (last.delivery != null) "Заявка за доставка" else "Прикачени файлове: ${last.files.length()}" },
        "isRead" to last.read,
        "adTitle" to (conversation.adId?.let { ads[it] }?.title ?: conversation.adTitle),
        "isOnline" to isShownOnline(partner),
        "fromUserId" to last.senderId,
        "isFromAdmin" to false,
        "adStatus" to conversationAdStatus(conversation),
        // The app lists these under "read" and the others under "unread".
        "isReceived" to conversation.unreadFor(user.id).isEmpty(),
    )
}

private fun State.messageJson(message: Message) = json(
    "messageId" to message.id,
    "senderId" to message.senderId,
    "receiverId" to message.receiverId,
    "body" to message.body,
    "read" to message.read,
    "date" to json(
        "date" to json("shortest" to dayText(message.sentAt)),
        "time" to json("short" to DateTimeFormatter.ofPattern("HH:mm").withZone(zone).format(message.sentAt)),
    ),
    "files" to message.files,
    "delivery" to message.delivery,
)

/** The user's conversation [id]: 404 when there is none or it is not theirs. */
private fun Call.ownConversation(id: Int, user: User): Conversation =
    state.conversations[id]?.takeIf { (it.sellerId == user.id || it.buyerId == user.id) && it.visibleTo(user.id).isNotEmpty() }
        ?: throw ApiError(404, "Няма такъв разговор.")

/** The delivery request of a message (snake_case keys as the app sends them), in the shape the app reads back. */
private fun deliveryJson(delivery: JSONObject?): JSONObject? {
    val r = delivery?.optJSONObject("receiver") ?: return null
    if (r.length() == 0) return null
    fun text(key: String) = if (r.isNull(key)) "" else r.get(key).toString()
    if (text("name").isBlank() || text("telephone").isBlank())
        throw ApiError(422, "Моля, попълнете име и телефон на получателя на пратката.")
    if (text("city").isBlank()) throw ApiError(422, "Моля, изберете населено място за доставката.")
    return json(
        "receiver" to json(
            "name" to text("name"),
            "telephone" to text("telephone"),
            "type" to text("type"),
            "city" to text("city"),
            "postCode" to (text("post_code").toIntOrNull() ?: 0),
            "officeCode" to text("office_code").ifBlank { null },
            "districtName" to text("district_name").ifBlank { null },
            "streetName" to text("street_name").ifBlank { null },
            "streetNumber" to text("street_number"),
            "buildingNumber" to text("building_number"),
            "entrance" to text("entrance"),
            "floor" to text("floor"),
            "apartmentNumber" to text("apartment_number"),
            "generatedCityName" to text("generated_city_name"),
            "generatedCityId" to (text("generated_city_id").toIntOrNull() ?: 0),
            "generatedDistrictId" to text("generated_district_id").toIntOrNull(),
            "generatedStreetId" to text("generated_street_id").toIntOrNull(),
            "visualsOfficeName" to text("office_name"),
        ),
        "detailsId" to null,
    )
}

/** The files of a message: uploads of the sender (as /api/v3/upload/message_file named them). */
private fun Call.messageFiles(user: User): JSONArray {
    val files = JSONArray()
    for (item in params.list("files")) {
        val file = item as? JSONObject ?: throw ApiError(422, "Невалиден прикачен файл.")
        val path = file.optString("path")
        val upload = state.uploads[path]?.takeIf { it.userId == user.id && it.kind == "message_file" }
            ?: throw ApiError(404, "Прикаченият файл ${file.optString("name")} не е качен.")
        files.put(json(
            "file" to upload.path,
            "fileName" to file.optString("name").ifEmpty { upload.file.fileName },
            "fileType" to if (upload.file.contentType?.startsWith("image/") == true) 1 else 2,
        ))
    }
    return files
}

fun Routes.conversations(state: State) {

    // A message from an ad's page starts or continues the conversation of its buyer and seller.
    val createMessage: Handler = { call ->
        val sender = call.requireUser()
        val p = call.params
        val receiver = p.int("receiver_user_id")?.let { state.users[it] }?.takeIf { !it.deleted }
            ?: throw ApiError(404, "Няма такъв потребител.")
        if (receiver.id == sender.id) throw ApiError(422, "Не можете да пишете сами на себе си.")
        val adId = p.int("ad_id")?.takeIf { it > 0 }
        val ad = adId?.let { state.ads[it] }
        val existing = state.conversations.values.firstOrNull {
            it.adId == adId && setOf(it.sellerId, it.buyerId) == setOf(sender.id, receiver.id)
        }
        if (existing == null) {
            if (adId != null && ad == null) throw ApiError(404, "Няма такава обява.")
            if (ad != null && ad.status != 1) throw ApiError(422, "Обявата не е активна и не можете да пишете по нея.")
            if (ad != null && ad.userId != sender.id && ad.userId != receiver.id) throw ApiError(422, "Потребителят не е автор на обявата.")
        }
        if (receiver.deactivated) throw ApiError(422, "Профилът на потребителя е деактивиран.")
        if (state.isBlocked(sender.id, receiver.id)) throw ApiError(403, "Потребителят не приема съобщения от вас.")
        if (state.isBlocked(receiver.id, sender.id)) {
            if (p.bool("unblock") == true) state.blacklist[sender.id]?.remove(receiver.id)
            else throw ApiError(409, "Блокирали сте този потребител. Отблокирайте го, за да му пишете.")
        }
        val body = p.string("message_body")?.trim().orEmpty()
        val files = call.messageFiles(sender)
        val delivery = deliveryJson(p.raw("delivery") as? JSONObject)
        if (delivery != null && ad != null && !ad.deliveryAllowed) throw ApiError(422, "Продавачът не предлага доставка за тази обява.")
        // The details are kept for the deliveries (Deliveries.kt) of the sender and the receiver.
        if (delivery != null) delivery.put("detailsId", state.addDeliveryDetails(sender.id, setOf(receiver.id), (p.raw("delivery") as JSONObject).getJSONObject("receiver")))
        if (body.isEmpty() && files.length() == 0 && delivery == null) throw ApiError(422, "Моля, напишете съобщение.")
        val conversation = existing ?: run {
            val seller = ad?.userId ?: receiver.id
            Conversation(state.nextConversationId++, adId, ad?.title, ad?.pictures?.firstOrNull(), seller, if (seller == sender.id) receiver.id else sender.id)
                .also { state.conversations[it.id] = it }
        }
        conversation.messages.add(Message(state.nextMessageId++, sender.id, receiver.id, p.string("message_subject").orEmpty(), body, files, delivery, state.now()))
        // A new message brings the conversation back from both trashes.
        conversation.archivedBy.clear()
        sender.lastPresence = state.now()
        json("message" to "Съобщението е изпратено.", "conversationId" to conversation.id)
    }
    post("/api/v3_0_1/conversations/messages/create", createMessage)
    post("/api/v3/conversations/messages/create", createMessage)

    // The user's conversations of a folder ("type"), status 1 outside the trash and 2 in it, the
    // latest message first; a search "query"; "page" of "limit".
    get("/api/v3_0_1/conversations/my") { call ->
        val user = call.requireUser()
        val p = call.params
        val folder = if (p.int("status") == 2) "trash" else p.string("type")?.takeIf { it != "trash" }
        val found = state.conversationsOf(user)
            .filter { inFolder(it, user, folder) && state.conversationMatches(it, user, p.string("query")) }
            .sortedByDescending { it.visibleTo(user.id).last().id }
        val limit = (p.int("limit") ?: 10).coerceIn(1, 100)
        json("conversations" to JSONArray(state.page(found, p.int("page"), limit).map { state.conversationListJson(it, user) }))
    }

    get("/api/v3/conversations/my_count") { call ->
        val user = call.requireUser()
        val mine = state.conversationsOf(user).filter { state.conversationMatches(it, user, call.params.string("query")) }
        json(
            "all" to mine.count { inFolder(it, user, "all") },
            "buyer" to mine.count { inFolder(it, user, "buyer") },
            "seller" to mine.count { inFolder(it, user, "seller") },
            "trash" to mine.count { inFolder(it, user, "trash") },
            "important" to mine.count { inFolder(it, user, "important") },
            "unread" to mine.count { inFolder(it, user, "all") && it.unreadFor(user.id).isNotEmpty() },
        )
    }

    // --- batches (before the per-conversation paths, which would take "batch" for an id) ---

    val batchCommands: Handler = { call ->
        val user = call.requireUser()
        val command = call.params.string("command")
        if (call.params.bool("batchDelete") == true) {
            if (command != "delete") throw ApiError(422, "Само изтриване се прилага за цялото кошче.")
            val trash = state.conversationsOf(user).filter { user.id in it.archivedBy }
            if (trash.isEmpty()) throw ApiError(422, "Кошчето е празно.")
            trash.forEach { it.deletedUpTo[user.id] = it.messages.last().id; it.archivedBy.remove(user.id); it.bookmarkedBy.remove(user.id) }
            message("Кошчето е изпразнено. Изтрити разговори: ${trash.size}.")
        } else {
            val ids = call.params.ints("ids").distinct()
            if (ids.isEmpty()) throw ApiError(422, "Изберете поне един разговор.")
            val chosen = ids.map { call.ownConversation(it, user) }
            chosen.forEach { applyCommand(it, user, command) }
            message(when (command) {
                "archive" -> "Преместени в кошчето разговори: ${chosen.size}."
                "activate" -> "Възстановени разговори: ${chosen.size}."
                else -> "Изтрити разговори: ${chosen.size}."
            })
        }
    }
    put("/api/v3_0_1/conversations/batch/commands", batchCommands)
    put("/api/v3/conversations/batch/commands", batchCommands)

    // Bookmarks all the chosen conversations, or, when all of them are bookmarked, removes them.
    put("/api/v3/conversations/batch/bookmark_toggle") { call ->
        val user = call.requireUser()
        val ids = call.params.ints("ids").distinct()
        if (ids.isEmpty()) throw ApiError(422, "Изберете поне един разговор.")
        val chosen = ids.map { call.ownConversation(it, user) }
        val bookmark = chosen.any { user.id !in it.bookmarkedBy }
        chosen.forEach { if (bookmark) it.bookmarkedBy.add(user.id) else it.bookmarkedBy.remove(user.id) }
        message(if (bookmark) "Отбелязани като важни: ${chosen.size}." else "Премахнати от важните: ${chosen.size}.")
    }

    val blacklistToggle: Handler = { call ->
        val user = call.requireUser()
        val other = call.params.int("block_user_id")?.let { state.users[it] } ?: throw ApiError(404, "Няма такъв потребител.")
        if (other.id == user.id) throw ApiError(422, "Не можете да блокирате себе си.")
        val blocked = state.blacklist.getOrPut(user.id) { HashSet() }
        val isBlocked = if (other.id in blocked) { blocked.remove(other.id); false } else { blocked.add(other.id); true }
        json(
            "isBlocked" to isBlocked,
            "message" to if (isBlocked) "${state.alias(other)} е блокиран и не може да ви пише." else "${state.alias(other)} е отблокиран.",
        )
    }
    put("/api/v3_0_1/conversations/blacklist_user_toggle", blacklistToggle)
    put("/api/v3/conversations/blacklist_user_toggle", blacklistToggle)

    // Marks the messages (message_ids) that sender_user_id sent to the user as read.
    put("/api/v3/conversations/messages/read") { call ->
        val user = call.requireUser()
        val senderId = call.params.int("sender_user_id")
        val ids = call.params.ints("message_ids").toSet()
        var marked = 0
        for (conversation in state.conversationsOf(user)) for (message in conversation.visibleTo(user.id)) {
            if (message.id in ids && message.receiverId == user.id && message.senderId == senderId && !message.read) {
                message.read = true
                marked++
            }
        }
        message("Прочетени съобщения: $marked.")
    }

    // --- one conversation ---

    get("/api/v3/conversations/{id}") { call ->
        val user = call.requireUser()
        val conversation = call.ownConversation(call.pathInt("id"), user)
        val partner = state.users[conversation.partnerOf(user.id)]
        val ad = conversation.adId?.let { state.ads[it] }
        json("conversation" to json(
            "conversationIsBookmarked" to (user.id in conversation.bookmarkedBy),
            "ad" to json(
                "id" to (conversation.adId ?: 0),
                "title" to (ad?.title ?: conversation.adTitle),
                "image" to (ad?.pictures?.firstOrNull() ?: conversation.adPicture ?: ""),
            ),
            "messages" to JSONArray(conversation.visibleTo(user.id).map { state.messageJson(it) }),
            "deliveryAllowed" to (ad?.deliveryAllowed == true && ad.status == 1),
            "conversationPartnerAlias" to state.alias(partner),
            "conversationPartnerAvatar" to partner?.avatar?.ifEmpty { null },
            "lastPresence" to partner?.lastPresence?.takeIf { partner.isOnlineStatusPublic }?.let { DATE_TIME.withZone(state.zone).format(it) },
            "partnerId" to conversation.partnerOf(user.id),
            "isOnline" to state.isShownOnline(partner),
            "isFromAdmin" to false,
            "isConversationPartnerBlocked" to state.isBlocked(conversation.partnerOf(user.id), user.id),
        ))
    }

    put("/api/v3/conversations/{id}/bookmark_toggle") { call ->
        val user = call.requireUser()
        val conversation = call.ownConversation(call.pathInt("id"), user)
        val bookmarked = if (user.id in conversation.bookmarkedBy) { conversation.bookmarkedBy.remove(user.id); false }
            else { conversation.bookmarkedBy.add(user.id); true }
        json("bookmarked" to bookmarked, "message" to if (bookmarked) "Разговорът е отбелязан като важен." else "Разговорът вече не е отбелязан като важен.")
    }

    // "archive" moves the conversation to the trash, "activate" brings it back, "delete" removes
    // it for the user (a later message shows it again with that message only).
    put("/api/v3/conversations/{id}/commands") { call ->
        val user = call.requireUser()
        val conversation = call.ownConversation(call.pathInt("id"), user)
        val command = call.params.string("command")
        applyCommand(conversation, user, command)
        json(
            "message" to when (command) {
                "archive" -> "Разговорът е преместен в кошчето."
                "activate" -> "Разговорът е възстановен."
                else -> "Разговорът е изтрит."
            },
            "command" to command,
        )
    }
}

private fun applyCommand(conversation: Conversation, user: User, command: String?) {
    when (command) {
        "archive" -> conversation.archivedBy.add(user.id)
        "activate" -> conversation.archivedBy.remove(user.id)
        "delete" -> {
            conversation.deletedUpTo[user.id] = conversation.messages.last().id
            conversation.archivedBy.remove(user.id)
            conversation.bookmarkedBy.remove(user.id)
        }
        else -> throw ApiError(422, "Непозната команда: $command.")
    }
}

/** How many conversations there are about the ad (for its owner's "my ads" list). */
fun State.adConversationsCount(ad: Ad): Int = conversations.values.count { it.adId == ad.id && it.visibleTo(ad.userId).isNotEmpty() }
