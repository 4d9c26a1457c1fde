/*
 * Stands in for the remote servers the app calls (gateway, WalletServer, TSM, VFC sptsm, real-name
 * check, door-card service): one local MockWebServer that keeps its own state (cards per CPLC,
 * orders, SMS codes, AMSDs, script sessions) and computes every answer from it. Scripts are APDUs
 * built with stubs.se.SeScript, which the SE stand-in carries out. Started by the tests, never by
 * the app.
 */
package stubs.server

import cn.ixlalor.wallet.api.beam.AmountList
import cn.ixlalor.wallet.api.beam.City
import cn.ixlalor.wallet.omapi.SeConstants
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import stubs.se.EmbeddedSe.ISD_AID
import stubs.se.SeScript
import java.math.BigDecimal
import java.net.InetAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random
import java.util.concurrent.CountDownLatch

class ServerStandIn private constructor() {

    /** A card the servers issued on one SE; door cards have a uid and no number. */
    class Card(val aid: String, val cardNo: String, var balance: Int, val uid: String = "")

    /** A gateway order, serialised as the app's Order bean (amount in fen). */
    class Order(
        val snb_order_no: String, val app_code: String, val order_type: Int, val order_amount: String,
        val payment_channel: String, val order_time: String,
        @Transient val cplc: String, @Transient val cardFee: Int
    ) {
        var order_status = ""
        var order_status_desc = ""
        var refund_amt = 0
        fun status(s: String) {
            order_status = s
            order_status_desc = STATUS_DESC[s] ?: ""
        }
    }

    /** A VFC card (open: 2 installed, 1 personalised) and a VFC order (amount in yuan). */
    class VfcCard(val issuerId: String, val aid: String, val cardNo: String, var open: Int, var balance: Int = 0)

    class VfcOrder(
        val orderNo: String, val orderType: Int, val orderTime: String, val amount: String,
        @Transient val issuerId: String, @Transient val cplc: String, @Transient val rechargeFen: Int
    ) {
        var status = ""
    }

    private class Cmd(val checker: String, val command: String, val index: Int)

    /** Commands sent to the SE, and what their results change once every checker matches. */
    private class Session(val id: String, val commands: List<Cmd>, val done: () -> Unit, val failed: () -> Unit)

    private val server = MockWebServer()
    private val gson = Gson()
    private val random = Random()
    private var seq = 0
    private var lastCplc = ""
    private val sessions = HashMap<String, Session>()
    private val cards = HashMap<String, MutableMap<String, Card>>()
    private val vfcCards = HashMap<String, MutableMap<String, VfcCard>>()
    private val sms = HashMap<String, String>()
    private val amsd = HashMap<String, String>()

    private val orders = ArrayList<Order>()
    private val vfcOrders = ArrayList<VfcOrder>()
    private val asked = ArrayList<String>()

    /** Served by card/get_card_list; the recommended city is the first one unless set. */
    var cities = listOf(City("9010", "广州"), City("9011", "佛山"), City("9017", "韶关"))
    var recommendedCity: City? = null

    /** Fees in fen, served by order/get_transaction_amt and, in yuan, by VFC query.amount. */
    var amounts = AmountList("0", listOf("5000", "10000", "20000", "30000"), "0", "0", listOf("5000", "10000", "20000", "30000"))

    /** The cards cardManager/cardListQuery offers. */
    var offeredCards: List<String> = APP_AIDS.values.distinct()

    /**
     * No payment provider reports to the stand-in: an order stays unpaid (1000) until pay(orderNo),
     * or is paid once created while autoPay is set (for runs whose payment stand-in pays).
     */
    var autoPay = false

    /** Requests (a path's last two segments, or a VFC command) answered with HTTP 500, as by a server in trouble. */
    var failing: Set<String> = emptySet()

    /** A request (a path's last two segments) left unanswered until the latch opens, as by a server still at work on it. */
    @Volatile var held: Pair<String, CountDownLatch>? = null

    val url: String get() = "http://127.0.0.1:${server.port}/"

    fun stop() {
        server.shutdown()
        System.clearProperty("wallet.server")
    }

    @Synchronized fun cards(cplc: String): Map<String, Card> = HashMap(cards[cplc] ?: emptyMap<String, Card>())
    @Synchronized fun vfcCards(cplc: String): Map<String, VfcCard> = HashMap(vfcCards[cplc] ?: emptyMap<String, VfcCard>())
    @Synchronized fun orders(): List<Order> = ArrayList(orders)
    @Synchronized fun vfcOrders(): List<VfcOrder> = ArrayList(vfcOrders)
    @Synchronized fun order(orderNo: String): Order? = orders.find { it.snb_order_no == orderNo }
    @Synchronized fun smsCode(mobile: String): String? = sms[mobile]
    /** "created" or "unlocked", or null while no AMSD was created on that SE. */
    @Synchronized fun amsd(cplc: String): String? = amsd[cplc]

    /** Records a card the SE already holds (e.g. one a test put there with EmbeddedSe.addBusCard). */
    @Synchronized fun addCard(cplc: String, card: Card) {
        cardsOf(cplc)[card.aid] = card
    }

    /** Records a VFC card the SE already holds, as addCard does for the gateway's cards. */
    @Synchronized fun addVfcCard(cplc: String, card: VfcCard) {
        vfcCards.getOrPut(cplc) { LinkedHashMap() }[card.issuerId] = card
    }

    /** How many requests the servers have answered for [what]: a path's last two segments, or a VFC command. */
    @Synchronized fun asked(what: String): Int = asked.count { it == what }

    @Synchronized fun pay(orderNo: String) {
        order(orderNo)?.let { it.status(if (it.order_type == 3) "1001" else "1002") }
    }

    private val dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse {
            held?.let { (name, latch) -> if (request.requestUrl.pathSegments().takeLast(2).joinToString("/") == name) latch.await() }
            return answer(request)
        }

        private fun answer(request: RecordedRequest): MockResponse = synchronized(this@ServerStandIn) {
            val path = request.requestUrl.pathSegments()
            val body = request.body.readUtf8()
            val json = if (body.startsWith("{")) JsonParser().parse(body).asJsonObject else JsonObject()
            val cplc = request.getHeader("x-snbps-cplc")?.also { lastCplc = it } ?: lastCplc
            asked.add(if (path.last() == "dispacher") json.str("command") else path.takeLast(2).joinToString("/"))
            if (asked.last() in failing) return MockResponse().setResponseCode(500)
            val reply: Any = when (path.takeLast(2).joinToString("/")) {
                "card/get_installed_cards" -> ok(mapOf("aids" to cardsOf(cplc).keys.map { if (it == SeConstants.SHT_MOC_AID) SeConstants.SHT_AID else it }))
                "order/get_transaction_amt" -> if (json.str("app_code") in APP_AIDS) ok(amounts) else fail("4001", "unknown app_code")
                "order/get_order_no" -> orderNo(json, cplc)
                "order/get_order_status" -> ok(mapOf("orders" to history(json, cplc)))
                "order/get_order_detail" -> order(json.str("snb_order_no"))?.let { ok(it) } ?: fail("4002", "order not found")
                "order/refund" -> refund(form(body)["snb_order_no"] ?: "")
                "card/get_card_no" -> cardsOf(cplc)[APP_AIDS[json.str("app_code")]]?.let { ok(mapOf("card_no" to it.cardNo)) } ?: fail("4004", "card not issued")
                "card/get_card_list" -> ok(mapOf("available_city" to cities, "recommended_city" to (recommendedCity ?: cities.firstOrNull())))
                "script/init_request" -> initRequest(json, cplc)
                "script/request_script" -> requestScript(json)
                "notification/ese_format" -> { cards.remove(cplc); amsd.remove(cplc); ok(null) }
                "notification/push_action", "order/notify_order_status" -> ok(null)
                "SEI_TSM/ota" -> tsm(json, cplc)
                "smsChannel/sendSmsRandom" -> sendSms(param(body))
                "smsChannel/verifSmsRandom" -> verifySms(param(body))
                "cardManager/cardListQuery" -> cardList(param(body).str("cplc").ifEmpty { cplc })
                "sptsm/dispacher" -> vfc(json)
                else -> when (path.last()) {
                    "authentication" -> identity(json)
                    "initApply" -> initApply(json, lastCplc)
                    "scriptApply" -> scriptApply(json)
                    else -> return MockResponse().setResponseCode(404)
                }
            }
            MockResponse().setHeader("Content-Type", "application/json").setHeader("Cache-Control", "no-store")
                .setBody(gson.toJson(reply))
        }
    }

    // ---- gateway ----

    private fun ok(data: Any?) = mapOf("resp_code" to "0000", "resp_msg" to "success", "resp_data" to data)

    private fun fail(code: String, msg: String) = mapOf("resp_code" to code, "resp_msg" to msg)

    private fun cardsOf(cplc: String) = cards.getOrPut(cplc) { LinkedHashMap() }

    private fun orderNo(json: JsonObject, cplc: String): Any {
        val appCode = json.str("app_code")
        if (appCode !in APP_AIDS) return fail("4001", "unknown app_code")
        val type = json.int("order_type")
        val amount = json.int("payment_amount")
        if (amount <= 0) return fail("4005", "invalid payment_amount")
        val promotion = amounts.promotion_flag == "1"
        val fee = if (type == 3) (if (promotion) amounts.promotion_card_fee else amounts.normal_card_fee).toInt() else 0
        val no = "SNB" + SimpleDateFormat("yyyyMMddHHmmss").format(Date()) + "%04d".format(++seq)
        val channel = json.str("payment_channel")
        val order = Order(no, appCode, type, amount.toString(), channel, now(), cplc, fee)
        orders.add(order)
        order.status("1000")
        if (autoPay) pay(no)
        // WeChat data is parsed from "orderNo_signedData", so it holds no '_'
        val signed = if (channel == "03") gson.toJson(mapOf("appid" to "wxstandin", "noncestr" to "n$seq",
            "partnerid" to "1900000109", "prepayid" to "wx$no", "sign" to "standin", "timestamp" to "${System.currentTimeMillis() / 1000}"))
        else "out_trade_no=$no&total_amount=${yuan(amount)}&subject=$appCode"
        return ok(mapOf("order_expire" to now(30 * 60 * 1000L), "signed_data" to signed, "snb_order_no" to no))
    }

    private fun history(json: JsonObject, cplc: String): List<Order> {
        val appCode = json.str("app_code")
        val type = json.str("order_type")
        val instanceId = json.str("instance_id")
        return orders.reversed().filter { o ->
            o.cplc == cplc && (appCode.isEmpty() || o.app_code == appCode) && (type.isEmpty() || o.order_type.toString() == type) &&
                (instanceId.isEmpty() || APP_AIDS[o.app_code] == instanceId) &&
                inRange(o.order_time, json.str("start_time"), json.str("end_time")) &&
                when (json.str("order_category")) {
                    "abnormal" -> o.order_status in PAID
                    "normal" -> o.order_status == "0000"
                    else -> true
                }
        }.take(json.str("count").toIntOrNull() ?: 10)
    }

    private fun refund(orderNo: String): Any {
        val order = order(orderNo)
        if (order == null || order.order_status !in PAID) return fail("4006", "order cannot be refunded")
        order.refund_amt = order.order_amount.toInt()
        order.status("1008")
        return mapOf("resp_code" to "0000", "resp_msg" to "success")
    }

    private fun initRequest(json: JsonObject, cplc: String): Any {
        val appCode = json.str("app_code")
        val aid = APP_AIDS[appCode] ?: return fail("1001", "unknown app_code")
        val cards = cardsOf(cplc)
        if (json.str("action_type").contains("delete", true)) {
            if (aid !in cards) return fail("1003", "card not issued")
            return ok(commandList(script(listOf(select(ISD_AID), SeScript.delete(aid)), { cards.remove(aid) }), "APDU"))
        }
        val order = order(json.str("snb_order_no")) ?: return fail("1002", "order not found")
        if (order.app_code != appCode || order.order_status !in PAID) return fail("1004", "order not paid or already done")
        val topup = order.order_amount.toInt() - order.cardFee
        val failed = { order.status(if (order.order_type == 3) "1006" else "1007") }
        val card = cards[aid]
        val session = if (card == null) {
            val cardNo = cardNo(aid, appCode)
            script(listOf(select(ISD_AID), SeScript.install(aid, cardNo, topup)),
                { cards[aid] = Card(aid, cardNo, topup); order.status("0000") }, failed)
        } else {
            script(listOf(select(ISD_AID), SeScript.credit(aid, topup)), { card.balance += topup; order.status("0000") }, failed)
        }
        return ok(commandList(session, "APDU"))
    }

    // Numbers as each city's card keeps them on the SE: SZT a 31-bit decimal, SHT a check digit
    // (as ApduFormater computes it) before five digit pairs in reverse, NB 20 digits from 3154
    private fun cardNo(aid: String, appCode: String): String {
        val n = ++seq
        return when (aid) {
            SeConstants.SZT_AID -> (300000000 + n).toString()
            SeConstants.NB_AID -> "3154%016d".format(n)
            SeConstants.SHT_MOC_AID -> {
                val d = (3170000000L + n).toString() // digit sum >= 10, so one check digit
                val sum = d.indices.sumOf { i -> (d[i] - '0').let { if (i % 2 == 0) it else it * 2 / 10 + it * 2 % 10 } }
                val check = ((sum.toString()[0] - '0' + 1) * 10 - sum) % 10
                "$check" + d.substring(8, 10) + d.substring(6, 8) + d.substring(4, 6) + d.substring(2, 4) + d.substring(0, 2)
            }
            else -> "%s%012d".format(appCode, n)
        }
    }

    private fun requestScript(json: JsonObject): Any {
        val session = sessions.remove(json.str("session")) ?: return fail("1005", "unknown session")
        if (!passed(session, results(json))) return fail("2001", "APDU results do not match")
        return ok(commandList(session, "EOF", emptyList()))
    }

    private fun commandList(s: Session, next: String, commands: List<Cmd> = s.commands) =
        mapOf("commands" to commands, "next_step" to next, "session" to s.id)

    // ---- TSM (SEI_TSM/ota); the SE ships with the AMSD (EmbeddedSe.reset), so both check it answers ----

    private fun tsm(json: JsonObject, cplc: String): Any {
        if (json.str("current_step") == "BOF") {
            val target = json.str("target_id")
            val session = when (json.str("command")) {
                "createAmsd" -> script(listOf(select(target) + "00"), { amsd[cplc] = "created" }) // a SELECT with Le, as TSMs send
                "unlockApp" -> script(listOf(select(target)), { amsd[cplc] = "unlocked" })
                else -> return mapOf("resp_code" to "100001", "resp_msg" to "unknown command")
            }
            return mapOf("resp_code" to "000000", "resp_msg" to "success", "next_step" to "APDU", "session" to session.id, "commands" to session.commands)
        }
        val session = sessions.remove(json.str("session")) ?: return mapOf("resp_code" to "100002", "resp_msg" to "unknown session")
        if (!passed(session, results(json))) return mapOf("resp_code" to "100003", "resp_msg" to "APDU results do not match")
        return mapOf("resp_code" to "000000", "resp_msg" to "success and end.", "next_step" to "EOF", "session" to session.id, "commands" to emptyList<Cmd>())
    }

    // ---- WalletServer (base: user) ----

    private fun sendSms(json: JsonObject): Any {
        val mobile = json.str("mobileNo")
        if (!Regex("1\\d{10}").matches(mobile)) return verify(1, "手机号码格式错误")
        sms[mobile] = "%06d".format(random.nextInt(1000000))
        return verify(0, "验证码已发送")
    }

    private fun verifySms(json: JsonObject): Any {
        val code = sms[json.str("mobileNo")]
        if (code == null || code != json.str("randomNo")) return verify(1, "验证码错误")
        sms.remove(json.str("mobileNo"))
        return verify(0, "验证成功")
    }

    private fun verify(status: Int, message: String) =
        mapOf("message" to message, "response_time_stamp" to System.currentTimeMillis(), "status" to status)

    private fun cardList(cplc: String): Any {
        val installed = cardsOf(cplc)
        val list = offeredCards.map {
            mapOf("card_id" to it, "instance_id" to it, "install_status" to if (it in installed) "2" else "0", "balance" to (installed[it]?.balance ?: 0))
        }
        return mapOf("status" to "0", "message" to "success", "serverTime" to System.currentTimeMillis(), "card_list" to list)
    }

    // ---- real-name check ----

    private fun identity(json: JsonObject): Any {
        val name = json.str("name")
        val idno = json.str("idno")
        val (code, msg) = when {
            name.isEmpty() || idno.isEmpty() -> 1 to "姓名或身份证号为空"
            !idValid(idno) -> 2 to "身份证号码无效"
            else -> 0 to "认证成功"
        }
        return mapOf("errCode" to code, "msg" to msg, "serviceId" to "standin", "name" to name, "idno" to idno)
    }

    // GB 11643: 17 digits, then the check character of their weighted sum mod 11
    private fun idValid(id: String): Boolean {
        if (!Regex("\\d{17}[0-9Xx]").matches(id)) return false
        val sum = (0 until 17).sumOf { (id[it] - '0') * ID_WEIGHTS[it] }
        return "10X98765432"[sum % 11] == id[17].uppercaseChar()
    }

    // ---- door cards (initApply / scriptApply); these requests carry no CPLC header ----

    private fun initApply(json: JsonObject, cplc: String): Any {
        val appCode = json.str("app_code")
        if (!Regex("0102\\d\\d").matches(appCode) || appCode.takeLast(2).toInt() > 9) return mifare("100001", "unknown app_code")
        val aid = "A0000053424D344D5F434F4D4D0000" + appCode.takeLast(2)
        val cards = cardsOf(cplc)
        val action = json.str("action_type")
        val session = when {
            action == "issue" && aid !in cards -> {
                val uid = json.getAsJsonObject("extra_info")?.str("uid") ?: ""
                script(listOf(select(ISD_AID), SeScript.installDoor(aid, uid)), { cards[aid] = Card(aid, "", 0, uid) })
            }
            action == "delete" && aid in cards -> script(listOf(select(ISD_AID), SeScript.delete(aid)), { cards.remove(aid) })
            else -> return mifare("100002", "cannot $action $appCode")
        }
        return mifare("000000", "success", session, action)
    }

    private fun scriptApply(json: JsonObject): Any {
        val session = sessions.remove(json.str("session")) ?: return mifare("100003", "unknown session")
        if (!passed(session, results(json))) return mifare("100004", "APDU results do not match")
        return mifare("000000", "success", session, "success", emptyList())
    }

    private fun mifare(code: String, msg: String, s: Session? = null, next: String = "", commands: List<Cmd>? = s?.commands) =
        mapOf("resp_code" to code, "resp_msg" to msg, "resp_data" to s?.let {
            mapOf("commands" to commands, "next_action" to next, "biz_serial_no" to "BIZ" + it.id, "session" to it.id)
        })

    // ---- VFC (sptsm/dispacher, by command) ----

    private fun vfc(json: JsonObject): Any {
        val cplc = json.str("cplc")
        val issuer = json.str("issuerid")
        val cards = vfcCards.getOrPut(cplc) { LinkedHashMap() }
        val card = cards[issuer]
        val order = vfcOrders.find { it.orderNo == json.str("orderNo") }
        return when (json.str("command")) {
            SeConstants.QUERY_CITY -> sp("cardList" to VFC_ISSUERS.keys.map {
                mapOf("cardName" to it.substringAfter('_'), "issuerId" to it, "open" to (cards[it]?.open ?: 0))
            })
            SeConstants.CMD_QUERY_AMOUNT -> {
                val fee = yuan(amounts.normal_card_fee.toInt())
                val topups = amounts.normal_topup_fee.map { yuan(it.toInt()) }
                sp("rechargeCardList" to topups.map { mapOf("amountRecharge" to it, "denomination" to it) },
                    "transportationCardList" to topups.map {
                        mapOf("amountEnroll" to fee, "amountRecharge" to it, "denomination" to it, "priceEnroll" to fee, "priceRecharge" to it)
                    })
            }
            SeConstants.CMD_CREATE_ORDER -> {
                val type = json.str("changeType")
                if (issuer !in VFC_ISSUERS || (type == SeConstants.ORDER_TYPE_ISSUE_AND_RECHARGE) != (card == null)) {
                    return sp(code = "1", desc = "order not allowed for this card")
                }
                val no = "VFC" + SimpleDateFormat("yyyyMMddHHmmss").format(Date()) + "%04d".format(++seq)
                val amount = BigDecimal(json.str("priceEnroll").ifEmpty { "0" }).add(BigDecimal(json.str("priceRecharge").ifEmpty { "0" }))
                val o = VfcOrder(no, type.toInt(), now(), amount.toPlainString(), issuer, cplc,
                    BigDecimal(json.str("amountRecharge").ifEmpty { "0" }).movePointRight(2).toInt())
                o.status = if (card == null) "801" else "803"
                vfcOrders.add(o)
                if (json.str("payType") == SeConstants.VFC_PAYTYPE_WECHAT) {
                    sp("orderCount" to 1, "wechatOrderList" to listOf(mapOf("appId" to "wxstandin", "partnerId" to "1900000109",
                        "prepayId" to "wx$no", "nonceStr" to "n$seq", "timeStamp" to "${System.currentTimeMillis() / 1000}", "sign" to "standin", "requestId" to no)))
                } else {
                    sp("orderCount" to 1, "aliPayOrderList" to listOf(mapOf("orderNo" to no, "signData" to "out_trade_no=$no&total_amount=$amount")))
                }
            }
            SeConstants.CMD_QUERY_ORDER -> sp("orderList" to vfcOrders.reversed().filter {
                it.cplc == cplc && it.issuerId == issuer && json.str("orderNo").let { no -> no.isEmpty() || it.orderNo == no } &&
                    (json.str("orderStatus") != "1" || it.status in VFC_OPEN)
            })
            "refund" -> if (order != null && order.status in VFC_OPEN) sp().also { order.status = "901" } else sp(code = "1", desc = "order cannot be refunded")
            "download.install.app" -> if (card != null || issuer !in VFC_ISSUERS) sp(code = "1", desc = "card already issued") else {
                val aid = VFC_ISSUERS.getValue(issuer)
                val cardNo = "8%015d".format(++seq)
                transaction(listOf(select(json.str("ssdAid")), SeScript.install(aid, cardNo, 0)), {
                    cards[issuer] = VfcCard(issuer, aid, cardNo, 2)
                    vfcOrders.filter { it.cplc == cplc && it.issuerId == issuer && it.status == "801" }.forEach { it.status = "802" }
                })
            }
            "personalized" -> if (card == null) sp(code = "1", desc = "card not issued") else
                transaction(listOf(select(card.aid)), { card.open = 1; order?.takeIf { it.status == "802" }?.status = "803" })
            "recharge" -> if (card == null || order == null || order.status !in VFC_OPEN) sp(code = "1", desc = "card or order not ready") else
                transaction(listOf(select(SeConstants.VFC_AMSD_AID), SeScript.credit(card.aid, order.rechargeFen)),
                    { card.balance += order.rechargeFen; order.status = "0000" }, { order.status = "900" })
            "delete.app" -> if (card == null) sp(code = "1", desc = "card not issued") else
                transaction(listOf(select(json.str("ssdAid")), SeScript.delete(card.aid)), { cards.remove(issuer) })
            "get.apdu" -> {
                val session = sessions.remove(json.str("transactionid")) ?: return sp(code = "1", desc = "unknown transaction")
                val results = json.getAsJsonArray("apduList")?.map { it.asJsonObject.str("apduContent") } ?: emptyList()
                if (passed(session, results)) sp("transactionid" to session.id, "apduCount" to 0)
                else sp("transactionid" to session.id, "apduCount" to 0, code = "23001", desc = "APDU results do not match")
            }
            else -> sp(code = "1", desc = "unknown command")
        }
    }

    // No sign: the app checks replies with the real server's key, which the stand-in does not have
    private fun sp(vararg data: Pair<String, Any?>, code: String = "0", desc: String = "success") =
        mapOf("returnCode" to code, "returnDesc" to desc, *data)

    private fun transaction(apdus: List<String>, done: () -> Unit, failed: () -> Unit = {}): Any {
        val session = script(apdus, done, failed)
        return sp("transactionid" to session.id, "apduCount" to apdus.size,
            "apduList" to session.commands.map { mapOf("apduNo" to "${it.index}", "apduContent" to it.command, "apduStatus" to "0") })
    }

    // ---- script sessions ----

    private fun script(apdus: List<String>, done: () -> Unit, failed: () -> Unit = {}): Session {
        val commands = apdus.mapIndexed { i, apdu -> Cmd(if (apdu.startsWith(SELECT)) ".*9000" else "9000", apdu, i + 1) }
        val session = Session("S%06d".format(++seq), commands, done, failed)
        sessions[session.id] = session
        return session
    }

    /** Runs the session's outcome: done when every command has a result matching its checker. */
    private fun passed(s: Session, results: List<String>): Boolean {
        val ok = results.size == s.commands.size && s.commands.indices.all { Regex(s.commands[it].checker).matches(results[it]) }
        if (ok) s.done() else s.failed()
        return ok
    }

    private fun results(json: JsonObject): List<String> =
        json.getAsJsonObject("command_results")?.getAsJsonArray("results")?.sortedBy { it.asJsonObject.int("index") }
            ?.map { it.asJsonObject.str("result") } ?: emptyList()

    private fun select(aid: String) = SELECT + "%02X".format(aid.length / 2) + aid

    // ---- helpers ----

    private fun JsonObject.str(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""

    private fun JsonObject.int(key: String) = str(key).toIntOrNull() ?: 0

    private fun form(body: String): Map<String, String> = body.split("&").filter { it.contains("=") }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun param(body: String) = JsonParser().parse(form(body)["requestParam"] ?: "{}").asJsonObject

    private fun now(plus: Long = 0) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis() + plus))

    private fun yuan(fen: Int) = BigDecimal(fen).movePointLeft(2).stripTrailingZeros().toPlainString()

    // Compares digits only, so "20240101" and "2024-01-01 00:00:00" bound the same day
    private fun inRange(time: String, start: String, end: String): Boolean {
        val t = time.filter { it.isDigit() }
        val s = start.filter { it.isDigit() }
        val e = end.filter { it.isDigit() }
        return t.take(s.length) >= s && (e.isEmpty() || t.take(e.length) <= e)
    }

    companion object {
        private const val SELECT = SeConstants.AID_FOR_APDULIST_PREFIX
        private val ID_WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
        private val PAID = setOf("1001", "1002", "1006", "1007")
        private val VFC_OPEN = setOf("801", "802", "803", "900")
        private val STATUS_DESC = mapOf("1000" to "待支付", "1001" to "已支付，待开卡", "1002" to "已支付，待充值",
            "1006" to "开卡失败", "1007" to "充值失败", "1008" to "退款成功", "0000" to "交易成功")

        /**
         * The gateway's cards by app code (ResTool.getAppCodeByInstanceId read backwards; 9002 and
         * 0898 are VFC cards, issued through sptsm).
         */
        val APP_AIDS: Map<String, String> = mapOf(
            "1210" to SeConstants.SHT_MOC_AID, "0755" to SeConstants.SZT_AID, "0010" to SeConstants.BJ_AID,
            "0020" to SeConstants.LNT_AID, "9005" to SeConstants.BJ_MOT_AID, "0027" to SeConstants.WH_AID,
            "1512" to SeConstants.SUZHOU_MOT_AID, "1551" to SeConstants.HEFEI_AID, "0532" to SeConstants.QDT_AID,
            "0574" to SeConstants.NB_AID, "1592" to SeConstants.XM_MOT_AID, "0592" to SeConstants.XM_AID,
            "1576" to SeConstants.TZ_2in1_MOC_AID, "0411" to SeConstants.DL_AID, "0371" to SeConstants.ZZ_AID,
            "0451" to SeConstants.HRB_AID
        ) + SeConstants.lnt2in1AppCodes.associateWith { SeConstants.LNT_2in1_AID }

        /** The VFC cards by issuer id (ConfigTool.getCityAid). */
        val VFC_ISSUERS: Map<String, String> = mapOf(
            "oneplus_xian" to SeConstants.XAHZ_AID, "oneplus_guangxi" to SeConstants.GXGM_AID,
            "oneplus_jilin" to SeConstants.JLIN_AID, "oneplus_hainan" to SeConstants.HAINAN_AID,
            "oneplus_shijiazhuang" to SeConstants.SJZ_AID
        )

        /** Listens on 127.0.0.1 (a free port unless given) and points the app at it. */
        @JvmStatic @JvmOverloads
        fun start(port: Int = 0): ServerStandIn {
            val standIn = ServerStandIn()
            standIn.server.dispatcher = standIn.dispatcher
            standIn.server.start(InetAddress.getByName("127.0.0.1"), port)
            System.setProperty("wallet.server", standIn.url)
            return standIn
        }
    }
}
