// Stands in for the app's reward/config server (users, coins, sign-in, envelopes, tasks, configs,
// activities, withdraw records), which cannot be had. Loopback only; keeps its own state in memory.
// Start: RewardServer(port).start() (port 0 picks a free one), or run main(port) and point the
// app at it with -Dquizgame.reward.server=http://localhost:<port>.
package rewardserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.LocalDate
import java.util.UUID

class RewardServer(port: Int = 0) {

    private class User(val deviceId: String, val id: Int) {
        val token: String = UUID.randomUUID().toString()
        var coin = 0
        var cash = 0
        var weChatCode: String? = null
        var lastSignDate: LocalDate? = null
        var weekDays = 0
        var totalDays = 0
        var videoDate: LocalDate? = null
        var videoCount = 0
        val envelopeCoin = intArrayOf(30, 50, 80, 100)
        val envelopeReadyAt = LongArray(4)
        val activities = HashSet<Int>()
        val withdraws = ArrayList<JsonObject>()
    }

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val users = HashMap<String, User>()
    private val weekCoins = intArrayOf(60, 120, 180, 240, 300, 360, 600)
    private val configs = mapOf(
        931 to """{"reward_enabled":true,"stores":{"xiaomi":{"enabled":false},"huawei":{"enabled":false}}}""",
        976 to """{"auto_receive_on_exit":true,"show_withdraw_dialog":false,"first_bonus_coin":3000}""",
        1136 to """{"show_red_package":true,"video_limit":10,"show_dialog_over_limit":false}""",
        1137 to """{}""",
        1161 to """{"second_splash_ad":true}"""
    )
    private val envelopeCooldownMs = 30 * 60 * 1000L
    private val videoLimit = JsonParser().parse(configs[1136]).asJsonObject.get("video_limit").asInt

    val port: Int get() = server.address.port

    init {
        server.createContext("/api/") { ex -> handle(ex) }
    }

    fun start(): RewardServer = apply { server.start() }

    fun stop() = server.stop(0)

    /** The WeChat code bound to the user with [serverUserId], for checks from outside. */
    fun weChatCodeOf(serverUserId: String): String? =
        synchronized(this) { users.values.firstOrNull { it.id.toString() == serverUserId }?.weChatCode }

    private fun handle(ex: HttpExchange) {
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val req = if (body.isBlank()) JsonObject() else JsonParser().parse(body).asJsonObject
        val out = JsonObject()
        try {
            val data = synchronized(this) { route(ex.requestURI.path.removePrefix("/api/"), req) }
            out.addProperty("code", 0)
            out.add("data", data)
        } catch (e: Refused) {
            out.addProperty("code", e.code)
            out.addProperty("msg", e.message)
        }
        val bytes = out.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private class Refused(val code: Int, msg: String) : Exception(msg)

    private fun route(path: String, req: JsonObject): JsonObject? {
        if (path == "user/login") {
            val deviceId = req.get("deviceId")?.asString ?: throw Refused(10, "no device id")
            return userJson(users.getOrPut(deviceId) { User(deviceId, 100000 + users.size) })
        }
        if (path == "config") {
            val id = req.get("id").asInt
            val json = configs[id] ?: throw Refused(404, "no config $id")
            return JsonObject().apply {
                addProperty("id", id)
                addProperty("ttl", 3600_000L)
                add("data", JsonParser().parse(json))
            }
        }
        val token = req.get("token")?.asString
        val user = users.values.firstOrNull { it.token == token } ?: throw Refused(401, "not logged in")
        val today = LocalDate.now()
        rollSignIn(user, today)
        if (user.videoDate != today) {
            user.videoDate = today
            user.videoCount = 0
        }
        return when (path) {
            "user/info" -> userJson(user)
            "user/wechat" -> {
                val code = req.get("code")?.takeIf { !it.isJsonNull }?.asString
                if (req.get("errorCode").asInt != 0 || code == null) throw Refused(20, "wechat auth failed")
                user.weChatCode = code
                userJson(user)
            }
            "coin/add" -> {
                val amount = req.get("amount").asInt
                if (amount <= 0) throw Refused(30, "bad amount")
                user.coin += amount
                userJson(user)
            }
            "cash/add" -> {
                val amount = req.get("amount").asInt
                if (amount <= 0) throw Refused(30, "bad amount")
                user.cash += amount
                userJson(user)
            }
            "signin/info" -> signInJson(user, today)
            "signin/sign" -> {
                if (user.lastSignDate == today) throw Refused(2, "already signed in today")
                val dayCoin = weekCoins[user.weekDays]
                val coin = req.get("coin").asInt
                if (coin <= 0 || coin > dayCoin) throw Refused(30, "bad amount")
                user.weekDays++
                user.totalDays++
                user.lastSignDate = today
                user.coin += coin
                signInJson(user, today).apply { addProperty("coin", user.coin) }
            }
            "envelope/list" -> envelopesJson(user, today)
            "envelope/consume" -> {
                val index = req.get("index").asInt
                val now = System.currentTimeMillis()
                if (index !in 0..3 || user.envelopeReadyAt[index] > now) throw Refused(40, "envelope not ready")
                if (user.videoCount >= videoLimit) throw Refused(41, "video limit reached")
                val coin = user.envelopeCoin[index]
                user.coin += coin
                user.videoCount++
                user.envelopeReadyAt[index] = now + envelopeCooldownMs
                user.envelopeCoin[index] = 20 + (user.envelopeCoin[index] + 37) % 100
                envelopesJson(user, today).apply {
                    addProperty("index", index)
                    addProperty("coin", coin)
                    addProperty("balance", user.coin)
                }
            }
            "task/list" -> JsonObject().apply {
                val list = JsonArray()
                list.add(task(1, if (user.lastSignDate == today) 2 else 1, false))
                list.add(task(2, if (user.videoCount < videoLimit) 1 else 2, true))
                list.add(task(3, 1, false))
                add("tasks", list)
            }
            "activity/common" -> {
                val types = req.getAsJsonArray("activityType").map { it.asInt }
                if (types.any { user.activities.contains(it) }) throw Refused(3, "already participated")
                user.activities.addAll(types)
                JsonObject().apply { add("activityType", Gson().toJsonTree(types)) }
            }
            "withdraw/list" -> JsonObject().apply { add("items", Gson().toJsonTree(user.withdraws)) }
            else -> throw Refused(404, "unknown call $path")
        }
    }

    /** A missed day breaks the streak; a finished week starts the next one. */
    private fun rollSignIn(user: User, today: LocalDate) {
        val last = user.lastSignDate ?: return
        if (last.plusDays(1).isBefore(today)) {
            user.weekDays = 0
            user.totalDays = 0
        } else if (last != today && user.weekDays == 7) {
            user.weekDays = 0
        }
    }

    private fun task(type: Int, status: Int, video: Boolean) = JsonObject().apply {
        addProperty("group", 0)
        addProperty("type", type)
        addProperty("status", status)
        addProperty("video", video)
    }

    private fun userJson(user: User) = JsonObject().apply {
        addProperty("userId", user.deviceId.hashCode().toUInt().toString())
        addProperty("token", user.token)
        addProperty("serverUserId", user.id.toString())
        addProperty("coin", user.coin)
        addProperty("cash", user.cash)
        addProperty("weChatBound", user.weChatCode != null)
        addProperty("newUserParticipated", user.activities.contains(17))
    }

    private fun signInJson(user: User, today: LocalDate) = JsonObject().apply {
        val signed = user.lastSignDate == today
        addProperty("totalSignInDays", user.totalDays)
        addProperty("weekSignInDay", user.weekDays)
        addProperty("hadSigned", if (signed) 1 else 0)
        addProperty("nextWeekSignInDay", if (signed) user.weekDays else user.weekDays + 1)
        val list = JsonArray()
        weekCoins.forEachIndexed { i, c ->
            list.add(JsonObject().apply { addProperty("dayOrder", i + 1); addProperty("coin", c) })
        }
        add("signInConfigs", list)
    }

    private fun envelopesJson(user: User, today: LocalDate) = JsonObject().apply {
        val list = JsonArray()
        for (i in 0..3) {
            list.add(JsonObject().apply {
                addProperty("index", i)
                addProperty("coin", user.envelopeCoin[i])
                addProperty("style", i % 2)
                addProperty("readyAt", user.envelopeReadyAt[i])
            })
        }
        if (user.lastSignDate != today) list.add(entrance(4, 1))
        if (!user.activities.contains(17)) list.add(entrance(5, 2))
        add("envelopes", list)
        addProperty("videoCount", user.videoCount)
        addProperty("balance", user.coin)
    }

    private fun entrance(index: Int, type: Int) = JsonObject().apply {
        addProperty("index", index)
        addProperty("entranceType", type)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val server = RewardServer(args.firstOrNull()?.toInt() ?: 0).start()
            println("reward server on http://localhost:${server.port}")
        }
    }
}
