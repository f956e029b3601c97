// Stand-in for the app's backend (https://www.backend.example/) and for the Aliyun OSS bucket, which
// can't be had here: a JDK HttpServer on loopback that serves each ApiService endpoint the app calls,
// in the HttpResult envelope {code, message, data} (code 200 = success), from an in-memory store
// seeded from stubs/server/seed.json. Writes change the store; later reads show them.
// Sign-in by SMS is a plain stand-in: no SMS is sent, the issued code is logged and kept here.
// OSS: a PUT of an object stores its bytes under its path; a GET of that path serves them back.
// Images: as the HTTP proxy of the app's image hosts (http.proxyHost/http.proxyPort), it answers a
// GET of any host's URL by its path, from those objects or the seed's images (stubs/server/images/).
package stubserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Calendar
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class Fail(message: String) : Exception(message)

class StubServer {

    private val seedFile = File("stubs/server/seed.json")
    private val gson: Gson = GsonBuilder().serializeNulls().create()
    private val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /** The store: one list of records per collection, as the seed file names them. */
    private val store = ConcurrentHashMap<String, MutableList<JsonObject>>()
    /** The codes sendSmsCode issued, by phone. */
    val smsCodes = ConcurrentHashMap<String, String>()
    /** OSS objects and uploaded files, by path. */
    val objects = ConcurrentHashMap<String, ByteArray>()
    /** The seed's images (one solid colour each), by path. */
    private val images = File("stubs/server/images").let { dir ->
        dir.walk().filter { it.isFile }.associate { it.relativeTo(dir).invariantSeparatorsPath to it.readBytes() }
    }
    /** Endpoints (path after api/v1/) that answer a failure with this message, for error-path tests. */
    val failing = ConcurrentHashMap<String, String>()
    /** The key the app's VideoPresenter decrypts the getsts answer with. */
    private val stsKey = "YOUR_DECRYPT_KEY"
    private var nextId = 1000
    private val random = java.util.Random()

    val port get() = http.address.port
    val baseUrl get() = "http://127.0.0.1:$port/"

    init {
        reset()
        http.createContext("/") { ex -> handle(ex) }
    }

    /** Puts the store back to the seed file's records. */
    @Synchronized
    fun reset() {
        store.clear(); smsCodes.clear(); objects.clear(); failing.clear()
        val seed = JsonParser.parseString(seedFile.readText()).asJsonObject
        for ((name, list) in seed.entrySet()) {
            store[name] = list.asJsonArray.map { it.asJsonObject }.toMutableList()
        }
    }

    fun start(): StubServer { http.start(); return this }

    /** The records of one collection (created empty when the seed has none). */
    fun list(name: String): MutableList<JsonObject> = store.getOrPut(name) { mutableListOf() }

    /** Adds a record to a collection, with a fresh id and autoId unless it has them; returns it. */
    @Synchronized
    fun add(name: String, record: JsonObject): JsonObject {
        if (!record.has("id")) record.addProperty("id", "${name}-${nextId}")
        if (!record.has("autoId")) record.addProperty("autoId", (list(name).maxOfOrNull { it.int("autoId") } ?: 0) + 1)
        if (!record.has("createDate")) record.addProperty("createDate", now())
        nextId++
        list(name).add(record)
        return record
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trimStart('/')
        try {
            if (!path.startsWith("api/")) return serveObject(ex, path)
            val body = ex.requestBody.readBytes()
            val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
            val p = HashMap<String, String>()
            parseForm(ex.requestURI.rawQuery, p)
            val parts = HashMap<String, ByteArray>()
            if (type.startsWith("multipart/")) parseMultipart(body, type.substringAfter("boundary="), p, parts)
            else parseForm(String(body, Charsets.UTF_8), p)
            failing[path.removePrefix("api/v1/")]?.let { throw Fail(it) }
            val data = synchronized(this) { route(path, p, parts) }
            reply(ex, 200, envelope(200, "ok", data))
        } catch (e: Fail) {
            reply(ex, 200, envelope(500, e.message, null))
        } catch (e: Exception) {
            e.printStackTrace()
            reply(ex, 500, envelope(500, e.toString(), null))
        }
    }

    private fun envelope(code: Int, message: String?, data: Any?): String {
        val o = JsonObject()
        o.addProperty("code", code)
        o.addProperty("message", message)
        o.add("data", gson.toJsonTree(data ?: if (code == 200) JsonObject() else null))
        return gson.toJson(o)
    }

    private fun reply(ex: HttpExchange, status: Int, text: String) {
        val bytes = text.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json;charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun serveObject(ex: HttpExchange, path: String) {
        if (ex.requestMethod == "PUT") {
            objects[path] = ex.requestBody.readBytes()
            // The ETag here is the quoted Java hash code of the bytes, unlike OSS, whose ETag for
            // a simple PUT is the content's MD5 in hex.
            ex.responseHeaders.add("ETag", "\"${objects[path]!!.contentHashCode()}\"")
            ex.responseHeaders.add("x-oss-request-id", "stub-${nextId++}")
            ex.sendResponseHeaders(200, -1)
            ex.close()
            return
        }
        val bytes = objects[path] ?: images[path]
        // A missing path gets a bare 404 with no body here, while OSS answers a missing object
        // with a 404 and an XML error body.
        if (bytes == null) { ex.sendResponseHeaders(404, -1); ex.close(); return }
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun parseForm(text: String?, into: MutableMap<String, String>) {
        if (text.isNullOrEmpty()) return
        for (pair in text.split('&')) {
            if (pair.isEmpty()) continue
            val k = URLDecoder.decode(pair.substringBefore('='), "UTF-8")
            into[k] = URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
        }
    }

    private fun parseMultipart(body: ByteArray, boundary: String, fields: MutableMap<String, String>, files: MutableMap<String, ByteArray>) {
        val text = String(body, Charsets.ISO_8859_1)
        for (part in text.split("--$boundary")) {
            val head = part.substringBefore("\r\n\r\n", "")
            if (head.isEmpty()) continue
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            if (fileName != null) files["$name:$fileName"] = content else fields[name] = String(content, Charsets.UTF_8)
        }
    }

    // ---- helpers over the store ----

    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    private fun req(p: Map<String, String>, key: String): String =
        p[key]?.takeIf { it.isNotBlank() } ?: throw Fail("缺少参数 $key")

    private fun find(name: String, id: String?): JsonObject =
        list(name).firstOrNull { it.str("id") == id } ?: throw Fail("记录不存在 $id")

    private fun user(id: String?): JsonObject? = list("users").firstOrNull { it.str("userId") == id }

    /** A user as the app reads it (UserInfoEntity: userlogo, phoneNumber). */
    private fun userOut(u: JsonObject) = u.deepCopy().also { it.add("userlogo", u.get("headImage")); it.add("phoneNumber", u.get("phone")) }

    /** Newest first, after the autoId cursor (0 = the first page), pageSize items. */
    private fun page(items: List<JsonObject>, p: Map<String, String>): List<JsonObject> {
        val cursor = p["autoId"]?.toIntOrNull() ?: 0
        val size = p["pageSize"]?.toIntOrNull() ?: 10
        return items.sortedByDescending { it.int("autoId") }
            .filter { cursor <= 0 || it.int("autoId") < cursor }.take(size)
    }

    /** Copies the given form fields into a record; "a.b" keys set the nested object's field. */
    private fun fill(record: JsonObject, p: Map<String, String>, keys: Collection<String>) {
        for (k in keys) {
            val v = p[k] ?: continue
            if (k.contains('.')) {
                val (o, f) = k.split('.', limit = 2)
                val nested = record.getAsJsonObject(o) ?: JsonObject().also { record.add(o, it) }
                nested.addProperty(f, v)
                if (o == "carBrand" || o == "carModels") nested.addProperty("name", refName(o, v))
            } else if (k in NUMERIC) record.addProperty(k, v.toDoubleOrNull() ?: 0.0)
            else record.addProperty(k, v)
        }
    }

    private fun refName(kind: String, id: String): String? =
        list(if (kind == "carBrand") "brands" else "models").firstOrNull { it.str("id") == id }?.str("name")

    private fun carSummary(carId: String?): JsonObject? {
        val car = list("cars").firstOrNull { it.str("id") == carId } ?: return null
        val o = JsonObject()
        for (k in listOf("id", "catTitle", "carImage", "carPrice")) o.add(k, car.get(k))
        return o
    }

    private fun encryptSts(json: String): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(stsKey.toByteArray(Charsets.UTF_8), "AES"))
        return Base64.getEncoder().encodeToString(cipher.doFinal(json.toByteArray(Charsets.UTF_8)))
    }

    private fun yearsSince(cardTime: String?): Int? {
        val year = cardTime?.take(4)?.toIntOrNull() ?: return null
        return Calendar.getInstance().get(Calendar.YEAR) - year
    }

    // ---- the endpoints ----

    private fun route(path: String, p: Map<String, String>, files: Map<String, ByteArray>): Any? = when (path.removePrefix("api/v1/")) {
        "sms/getCode" -> {
            val phone = req(p, "phone")
            val code = (100000 + random.nextInt(900000)).toString()
            smsCodes[phone] = code
            println("[stub server] SMS code for $phone: $code")
            JsonObject()
        }
        "user/login" -> {
            val phone = req(p, "phoneNumber")
            if (smsCodes[phone] == null || smsCodes[phone] != p["vailteCode"]) throw Fail("验证码错误")
            smsCodes.remove(phone)
            val u = list("users").firstOrNull { it.str("phone") == phone } ?: JsonObject().also {
                it.addProperty("userId", "u${nextId++}")
                it.addProperty("phone", phone)
                it.addProperty("username", "用户" + phone.takeLast(4))
                list("users").add(it)
            }
            u.addProperty("userToken", "token-${u.str("userId")}-${nextId++}")
            userOut(u)
        }
        "personaluser/getUser" -> userOut(user(req(p, "userid")) ?: throw Fail("用户不存在"))
        "personaluser/updateUser" -> {
            val u = user(req(p, "userid")) ?: throw Fail("用户不存在")
            p["userlogo"]?.let { u.addProperty("headImage", it) }
            p["username"]?.let { u.addProperty("username", it) }
            p["sponsor"]?.let { u.addProperty("sponsor", it) }
            JsonObject()
        }
        "personaluser/getsts" -> encryptSts(gson.toJson(mapOf("accessKeyId" to "stub-id",
            "accessKeySecret" to "stub-secret", "securityToken" to "stub-token-${nextId++}")))
        "file/uploadFiles" -> {
            val (key, bytes) = files.entries.firstOrNull() ?: throw Fail("没有文件")
            val stored = "upload/${nextId++}-${key.substringAfter(':')}"
            objects[stored] = bytes
            stored
        }
        "banner/bannerImg" -> list("banners")
        "banner/setuplist" -> list("config")
        "cartype/indexItem" -> list("indexMenu")
        "cartype/getAdminItemList" -> list("adminMenu")
        "car/video/postListType" -> list("newsTypes")
        "car/video/getUserPostList" -> page(list("news"), p)
        "car/video/getUserPostList2" -> {
            val type = p["postType"]?.toIntOrNull()
            page(list("news").filter { type == null || it.int("postType") == type }, p)
        }
        "car/getCarListByCondition" -> page(carsMatching(p), p)
        "car/getCarListByCondition2" -> page(list("cars").filter {
            it.str("userid") == req(p, "userid") && it.int("carType").toString() == (p["carType"] ?: "1")
        }, p)
        "car/carinformation/getCarInfor" -> find("cars", req(p, "id")).also {
            it.addProperty("browsingNub", it.int("browsingNub") + 1)
        }
        "car/getRecommendSameType" -> {
            val price = p["price"]?.toDoubleOrNull() ?: 0.0
            page(list("cars").filter { it.int("carType").toString() == p["carType"] &&
                Math.abs(it.num("carPrice") - price) <= Math.max(price * 0.3, 1.0) }, p)
        }
        "car/getRecommendSameBrand" -> page(list("cars").filter {
            it.int("carType").toString() == p["carType"] && it.getAsJsonObject("carBrand")?.str("id") == p["brandId"]
        }, p)
        "cartype/getCarType" -> {
            val o = JsonObject()
            o.add("v1", gson.toJsonTree(list("models")))
            o.add("v2", gson.toJsonTree(list("brands")))
            o.add("v3", gson.toJsonTree(list("priceRanges")))
            o.add("v4", gson.toJsonTree(list("ageRanges")))
            listOf(o)
        }
        "cartype/getNewCarType" -> {
            val brands = list("brands").map { b -> JsonObject().also {
                it.addProperty("name", b.str("name")); it.addProperty("namevalue", b.str("id"))
                it.addProperty("carImage", b.str("carImage")); it.addProperty("code", b.str("code"))
            } }
            val o = JsonObject()
            o.add("v1", gson.toJsonTree(brands.filter { b -> list("brands").any { it.str("id") == b.str("namevalue") && it.int("hot") == 1 } }))
            o.add("v2", gson.toJsonTree(brands.groupBy { it.str("code") ?: "#" }.toSortedMap().map { (code, l) ->
                mapOf("code" to code, "codeVlaue" to l)
            }))
            o
        }
        "car/getNewCar" -> {
            val mine = list("cars").filter { it.int("carType") == 2 && it.getAsJsonObject("carBrand")?.str("id") == p["carBrand.id"] }
            (1..4).associate { n -> "v$n" to mine.filter { (it.str("bbCarType") ?: "1") == n.toString() } }
        }
        "cartype/getCity" -> list("cities").associate { it.str("code") to it.str("name") }
        "cartype/getTrailertype" -> list("trailerTypes")
        "car/addcarInit" -> {
            fun params(l: List<JsonObject>, name: String) = l.map { mapOf("id" to it.str("id"), "name" to it.str(name)) }
            mapOf("v1" to params(list("models"), "name"), "v2" to params(list("brands"), "name"),
                "v3" to params(list("trailerTypes"), "type"))
        }
        "car/addcar", "car/addBatchcar" -> {
            val u = user(req(p, "userid")) ?: throw Fail("用户不存在")
            req(p, "catTitle")
            val car = JsonObject()
            fill(car, p, p.keys)
            val batch = p["isBatchCar"]
            car.addProperty("carType", when {
                path.endsWith("addcar") -> if (p["carIsNew"] == "1") 2 else 1
                batch == "6" -> 3
                else -> 2
            })
            car.addProperty("carIsSell", 0)
            car.addProperty("updateDate", now())
            car.addProperty("carPhone", p["carPhone"] ?: u.str("phone"))
            add("cars", car)
            JsonObject()
        }
        "car/updatecar" -> {
            val car = find("cars", req(p, "id"))
            if (car.str("userid") != p["userid"]) throw Fail("无权修改")
            fill(car, p, p.keys - setOf("id", "userid"))
            car.addProperty("updateDate", now())
            JsonObject()
        }
        "car/carUp" -> toggleUp("cars", p)
        "car/video/videoUp" -> toggleUp("videos", p)
        "ca/collection/collectOrCancel" -> {
            val userId = req(p, "userId"); val carId = req(p, "carId")
            find("cars", carId)
            list("collects").removeIf { it.str("userid") == userId && it.str("carId") == carId }
            if (p["collectOrCancel"] == "true") add("collects", JsonObject().also {
                it.addProperty("userid", userId); it.addProperty("carId", carId)
            })
            JsonObject()
        }
        "ca/collection/myfindCollectionList" -> page(list("collects").filter { it.str("userid") == req(p, "userid") }, p)
            .map { c -> c.deepCopy().also { it.add("carInformationRecord", carSummary(c.str("carId"))) } }
        "car/message/saveMessage" -> {
            val car = find("cars", req(p, "carId"))
            val msg = JsonObject()
            msg.addProperty("fromUserid", p["userId"])
            msg.addProperty("userid", car.str("userid"))
            msg.addProperty("carId", car.str("id"))
            msg.addProperty("phone", req(p, "phone"))
            msg.addProperty("message", req(p, "message"))
            add("messages", msg)
            JsonObject()
        }
        "car/message/myMessage" -> page(list("messages").filter { it.str("userid") == req(p, "userid") }, p)
        "cat/tel/add/record" -> {
            val car = find("cars", req(p, "carId"))
            add("records", JsonObject().also {
                it.addProperty("userid", req(p, "userId")); it.addProperty("carId", car.str("id"))
                it.addProperty("type", p["type"]?.toIntOrNull() ?: 1)
                it.addProperty("catTel", p["callPhoneNumber"] ?: car.str("carPhone"))
            })
            JsonObject()
        }
        "cat/tel/get/record/list" -> page(list("records").filter {
            it.str("userid") == req(p, "userId") && (p["type"] == null || it.int("type").toString() == p["type"])
        }, p).map { r -> r.deepCopy().also { it.add("carInformationRecord", carSummary(r.str("carId"))) } }
        "dealer/getDealerInit" -> listOf(find("dealers", req(p, "id")))
        "dealer/getDealerCars" -> list("cars").filter {
            it.str("dealerId") == req(p, "id") && (if (p["isBatchCar"] == "1") it.int("carType") == 2 else it.int("carType") != 2)
        }.map { mapOf("id" to it.str("id"), "carImage" to it.str("carImage"), "carTitle" to it.str("catTitle"), "carPricefw" to it.str("carPricefw")) }
        "car/video/getVideoByCondition" -> page(list("videos").filter { v ->
            (p["carBrandId"].isNullOrEmpty() || v.str("carBrandId") == p["carBrandId"]) &&
                (p["carModleId"].isNullOrEmpty() || v.str("carModleId") == p["carModleId"]) &&
                (p["userId"].isNullOrEmpty() || v.str("userid") == p["userId"])
        }, p).map { withPraise(it, p["loginUserid"]) }
        "car/video/getVideoList" -> page(list("videos").filter { it.str("userid") == req(p, "userId") }, p)
            .map { withPraise(it, p["userId"]) }
        "car/video/getVideoUser" -> {
            val id = req(p, "videoUserid")
            val u = user(id) ?: throw Fail("用户不存在")
            val videos = list("videos").filter { it.str("userid") == id }
            mapOf("username" to u.str("username"), "userlogo" to u.str("headImage"), "usertel" to u.str("phone"),
                "sponsor" to u.str("sponsor"), "praiseNub" to videos.sumOf { it.int("praiseNub") }, "videoNub" to videos.size)
        }
        "car/video/savaVideoPraise" -> {
            val userId = req(p, "userid"); val v = find("videos", req(p, "id"))
            val likes = list("praises")
            val mine = likes.firstOrNull { it.str("userid") == userId && it.str("videoId") == v.str("id") }
            if (mine == null) {
                likes.add(JsonObject().also { it.addProperty("userid", userId); it.addProperty("videoId", v.str("id")) })
                v.addProperty("praiseNub", v.int("praiseNub") + 1)
            }
            JsonObject()
        }
        "car/video/isfabs" -> {
            val n = find("news", req(p, "id"))
            val field = when (p["istype"]) { "1" -> "postzanNub"; "2" -> "forwardNub"; else -> "browsingNub" }
            n.addProperty(field, n.int(field) + 1)
            JsonObject()
        }
        "car/video/saveVideo" -> {
            val u = user(req(p, "userId")) ?: throw Fail("用户不存在")
            val v = JsonObject()
            v.addProperty("userid", u.str("userId")); v.addProperty("username", u.str("username"))
            v.addProperty("userlogo", u.str("headImage")); v.addProperty("userTel", u.str("phone"))
            v.addProperty("remarks", p["remarks"]); v.addProperty("imageurl", req(p, "imageUrl"))
            v.addProperty("videourl", req(p, "videoUrl")); v.addProperty("carBrandId", p["carBrandId"])
            v.addProperty("carModleId", p["carModleId"]); v.addProperty("praiseNub", 0); v.addProperty("replyNub", 0)
            v.addProperty("updateDate", now())
            add("videos", v)
            JsonObject()
        }
        "cartype/getuserpostList" -> page(list("posts").filter { p["userid"] == null || it.str("userid") == p["userid"] }, p)
        "cartype/adduserpost" -> {
            val keys = listOf("wantCattype", "effeccolor", "effectDate", "effeccx", "postsize", "effecttel", "remarks", "effectname")
            val post = if (p["id"] != null) find("posts", p["id"]) else {
                val u = user(req(p, "tUser.id")) ?: throw Fail("用户不存在")
                req(p, "wantCattype"); req(p, "effecttel")
                JsonObject().also { it.addProperty("userid", u.str("userId")); it.addProperty("browsingNub", 0); add("posts", it) }
            }
            fill(post, p, keys)
            post.addProperty("postTitle", "求购" + (post.str("wantCattype") ?: ""))
            post.addProperty("updateDate", now())
            JsonObject()
        }
        "cartype/upuserpost" -> {
            val post = find("posts", req(p, "id"))
            list("posts").remove(post)
            JsonObject()
        }
        "reply/addPostController" -> {
            val u = user(req(p, "fromuid")) ?: throw Fail("用户不存在")
            val c = JsonObject()
            c.addProperty("fromuid", u.str("userId")); c.addProperty("userName", u.str("username"))
            c.addProperty("userLogo", u.str("headImage")); c.addProperty("topicid", req(p, "topicid"))
            c.addProperty("topictype", p["topictype"]?.toIntOrNull() ?: 0); c.addProperty("remarks", req(p, "remarks"))
            add("comments", c)
            bumpReplies(c.str("topicid"), 1)
            withReplies(c)
        }
        "reply/addReplyController" -> {
            val comment = find("comments", req(p, "postcommentid"))
            val from = user(req(p, "fromuid")) ?: throw Fail("用户不存在")
            val to = user(p["touid"])
            val r = JsonObject()
            for (k in listOf("postcommentid", "replyid", "fromuid", "touid")) r.addProperty(k, p[k])
            r.addProperty("replytype", p["replytype"]?.toIntOrNull() ?: 0)
            r.addProperty("fromuserName", from.str("username")); r.addProperty("fromuserLogo", from.str("headImage"))
            r.addProperty("touserName", to?.str("username")); r.addProperty("touserLogo", to?.str("headImage"))
            r.addProperty("remarks", req(p, "remarks"))
            add("replies", r)
            r.addProperty("topicid", comment.str("topicid"))
            r
        }
        "reply/replylist" -> page(list("comments").filter { it.str("topicid") == req(p, "topicid") }, p).map { withReplies(it) }
        "reply/delReply" -> {
            val c = find("comments", req(p, "id"))
            if (c.str("fromuid") != p["fromuid"]) throw Fail("只能删除自己的评论")
            list("comments").remove(c)
            list("replies").removeIf { it.str("postcommentid") == c.str("id") }
            bumpReplies(c.str("topicid"), -1)
            JsonObject()
        }
        "reply/delReply2" -> {
            val r = find("replies", req(p, "id"))
            if (r.str("fromuid") != p["fromuid"]) throw Fail("只能删除自己的回复")
            list("replies").remove(r)
            JsonObject()
        }
        else -> throw Fail("未知接口 $path")
    }

    private fun carsMatching(p: Map<String, String>): List<JsonObject> {
        val type = p["carType"]?.toIntOrNull() ?: 1
        return list("cars").filter { c ->
            (if (type == 9) c.int("carIsHomePage") == 1 else c.int("carType") == type) &&
                c.int("carIsSell") == 0 &&
                (p["carIsHomePage"].isNullOrEmpty() || p["carIsHomePage"] == "0" || c.int("carIsHomePage").toString() == p["carIsHomePage"]) &&
                (p["isBAtchCar"].isNullOrEmpty() || c.str("isBatchCar") == p["isBAtchCar"]) &&
                (p["catTitle"].isNullOrEmpty() || c.str("catTitle")?.contains(p["catTitle"]!!) == true) &&
                (p["cityName"].isNullOrEmpty() || c.str("cityName") == p["cityName"]) &&
                (p["carBrandId"].isNullOrEmpty() || c.getAsJsonObject("carBrand")?.str("id") == p["carBrandId"]) &&
                (p["carModelsId"].isNullOrEmpty() || c.getAsJsonObject("carModels")?.str("id") == p["carModelsId"]) &&
                (p["trailerType"].isNullOrEmpty() || c.str("cltype") == trailerName(p["trailerType"])) &&
                (p["minPrice"]?.toDoubleOrNull()?.let { c.num("carPrice") >= it } ?: true) &&
                (p["maxPrice"]?.toDoubleOrNull()?.let { c.num("carPrice") <= it } ?: true) &&
                (p["minCarAge"]?.toIntOrNull()?.let { (yearsSince(c.str("cardTime")) ?: 0) >= it } ?: true) &&
                (p["maxCarAge"]?.toIntOrNull()?.let { (yearsSince(c.str("cardTime")) ?: 0) <= it } ?: true)
        }
    }

    /** cltype holds a trailer type's name; the market asks by the type's code (typeValue). */
    private fun trailerName(code: String?) = list("trailerTypes").firstOrNull { it.str("typeValue") == code }?.str("type")

    /** type 1 refreshes the record (it moves to the top), 2 deletes it; only the owner may. */
    private fun toggleUp(name: String, p: Map<String, String>): Any {
        val r = find(name, req(p, "id"))
        if (r.str("userid") != req(p, "userid")) throw Fail("无权操作")
        when (p["type"]) {
            "1" -> { r.addProperty("updateDate", now()); r.addProperty("autoId", list(name).maxOf { it.int("autoId") } + 1) }
            "2" -> list(name).remove(r)
            else -> throw Fail("未知操作 ${p["type"]}")
        }
        return JsonObject()
    }

    private fun withPraise(v: JsonObject, userId: String?): JsonObject = v.deepCopy().also { c ->
        c.addProperty("isPraise", if (list("praises").any { it.str("userid") == userId && it.str("videoId") == v.str("id") }) 1 else 0)
    }

    private fun withReplies(c: JsonObject): JsonObject = c.deepCopy().also { o ->
        val replies = list("replies").filter { it.str("postcommentid") == c.str("id") }
        o.add("rostReply", gson.toJsonTree(replies))
        o.addProperty("replyNub", replies.size)
    }

    private fun bumpReplies(topicId: String?, by: Int) {
        (list("news") + list("videos")).firstOrNull { it.str("id") == topicId }?.let { it.addProperty("replyNub", it.int("replyNub") + by) }
    }

    companion object {
        private val NUMERIC = setOf("carPrice", "carActualPrice", "minPrice")

        @JvmStatic
        fun main(args: Array<String>) {
            val server = StubServer().start()
            println("Stub server at ${server.baseUrl} (app.api.base); OSS endpoint 127.0.0.1:${server.port} (app.oss.endpoint)")
            Thread.currentThread().join()
        }
    }
}

fun JsonObject.str(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
fun JsonObject.int(key: String): Int = str(key)?.toDoubleOrNull()?.toInt() ?: 0
fun JsonObject.num(key: String): Double = str(key)?.toDoubleOrNull() ?: 0.0
