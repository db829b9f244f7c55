// Stand-in for the app's backend: the seed (server/seed.json), the in-memory state of one server run and the work
// of every POST endpoint the app calls. The public fields are the state, plain for tests to read (and, for an
// order's payStatus, to change: paying is billing, which the stand-ins never complete).
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Store {

    /** A failure, answered as {"flag":"0","message":..,"msg":..}. */
    public static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    public final JSONObject seed;
    /** mobile -> the code sent and not yet used. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** The same user objects (userId, mobile, nickName, sex, province, city, country, headImage, channel). */
    public final Map<String, JSONObject> usersById = new LinkedHashMap<>();
    public final Map<String, JSONObject> usersByMobile = new LinkedHashMap<>();
    /** Orders as created: the fields the app reads (see renderOrder) plus userId, startDate (yyyy-MM-dd) and items [{trainGoodsId,goodsId,count}]. */
    public final List<JSONObject> orders = new ArrayList<>();
    /** mobile, remark, mileage, updateTime; records added by appTicket/reportTicketInfo also carry userId, trainNumber, startDate, imageB, personelInfo. */
    public final List<JSONObject> mileageRecords = new ArrayList<>();
    /** imUserId -> password. */
    public final Map<String, String> imAccounts = new LinkedHashMap<>();
    /** "<base train>|<yyyy-MM-dd>" -> groupId. */
    public final Map<String, String> imGroups = new LinkedHashMap<>();
    /** groupId -> imUserIds recorded by saveImTribe. */
    public final Map<String, Set<String>> imMembers = new LinkedHashMap<>();
    /** userId -> addresses in creation order. */
    public final Map<String, List<JSONObject>> addresses = new LinkedHashMap<>();
    /** file name under /avatar/ -> image bytes. */
    public final Map<String, byte[]> avatars = new LinkedHashMap<>();
    public final List<JSONObject> feedback = new ArrayList<>();
    public final List<JSONObject> bugRecords = new ArrayList<>();

    private final Random _random = new Random();
    private int _nextUserId = 10001;
    private int _nextAddressId = 1;
    private int _nextGroupId = 100001;
    private int _nextGuest = 1;
    private int _nextAvatar = 1;
    private int _nextRecord = 1;
    private int _orderSeq = 1;

    Store(JSONObject seed) {
        this.seed = seed;
        for (JSONObject user : list("users")) {
            usersById.put(user.getString("userId"), user);
            usersByMobile.put(user.getString("mobile"), user);
            _nextUserId = Math.max(_nextUserId, Integer.parseInt(user.getString("userId")) + 1);
        }
        mileageRecords.addAll(list("mileageRecords"));
    }

    /** The order with that orderSn, or null. */
    public synchronized JSONObject order(String orderSn) {
        for (JSONObject order : orders) {
            if (order.getString("orderSn").equals(orderSn)) {
                return order;
            }
        }
        return null;
    }

    synchronized Object handle(String path, Map<String, String> p, String base) {
        switch (path) {
            case "appSysVersion/getSysVersionNew": return sysVersion(p, base);
            case "appAdvertise/getAdvertiseList": return adverts(s(p, "type"), base);
            case "manAdvertise/getAdvertiseList": return adverts("002", base);
            case "appUsers/sendSmsCode": return sendSmsCode(p);
            case "appUsers/regOrLog": return regOrLog(p, base);
            case "appImUser/newImUser": return newImUser(p);
            case "appImTribe/saveImTribe": return saveImTribe(p);
            case "tp/getCashListByPhone": return coupons(p);
            case "appMobile/bugRecord": return bugRecord(p);
            case "appMealGoods/getCatList": return catList(p, base);
            case "appMealGoods/getGoodsList": return goodsList(p, base);
            case "appMealGoods/getGoodsInfo": return goodsInfo(p, base);
            case "appMealGoods/getRecommendGoodsList": return recommendGoods(p, base);
            case "appTrain/getTrainStation": return trainStations(p);
            case "appMealOrder/createOrder": return createOrder(p);
            case "appMealOrder/getUserOrderlist": return userOrders(p, base);
            case "appMealOrder/getUserOrderInfo":
            case "order/getOrderInfo": return renderOrder(userOrder(p), base);
            case "order/getServerTime": return obj("serverTime", String.valueOf(System.currentTimeMillis()));
            case "appMileageInfo/getMileageInfoList": return mileageList(p);
            case "category/getlist": return oldCategories();
            case "goods/getlist": return oldGoodsList(p, base);
            case "appUsers/uploadUserHeadImage": return uploadHead(p, base);
            case "appUsers/getUsersById": return renderUser(user(p), base);
            case "appUsers/addUserInfo": return addUserInfo(p, base);
            case "appUserAddr/addAddr": return saveAddress(p, null);
            case "appUserAddr/updateAddr": return saveAddress(p, address(p));
            case "appUserAddr/delAddr": return deleteAddress(p);
            case "appUserAddr/findUserAddrList": return addressList(p);
            case "appUserAddr/findAddrInfo": return address(p);
            case "appTrain/runTrain": return runTrain();
            case "appTrain/whetherAB": return obj("model", train(s(p, "trainNumber"), "未找到该车次").getString("model"));
            case "appTicket/reportTicketInfo": return reportTicket(p);
            case "appUsers/getIntegralRecordList": return scoreList(p);
            case "appUsers/getUserTicket": return vouchers(p, base);
            case "appAdvertise/getShareInfo": return shareInfo(p, base);
            case "appFeedback/createFeedback": return createFeedback(p);
            case "appAlipay/getPayInfo": return payInfo(p, "alipay");
            case "appWechatPay/getPayInfo": return payInfo(p, "wechat");
            default: throw new Fail("未知接口 " + path);
        }
    }

    // ---- app.selterex.example ----------------------------------------------------------------------------

    private Object sysVersion(Map<String, String> p, String base) {
        for (JSONObject v : list("appVersions")) {
            if (v.getString("sysCode").equals(s(p, "sysCode"))) {
                boolean newer = compareVersions(v.getString("versionName"), s(p, "versionCode")) > 0;
                JSONObject r = obj("isUpdate", newer ? 0 : 1, "enforcement", newer ? v.getIntValue("enforcement") : 0);
                r.put("updateLog", v.getString("updateLog"));
                r.put("apkUrl", base + "apk/" + v.getString("apkFile"));
                r.put("versionName", v.getString("versionName"));
                return r;
            }
        }
        throw new Fail("没有版本信息");
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Object adverts(String types, String base) {
        List<String> wanted = new ArrayList<>();
        for (String t : types.split(",")) {
            wanted.add(t.trim());
        }
        JSONArray items = new JSONArray();
        for (JSONObject a : sorted(list("adverts"), "sort")) {
            if (wanted.contains(a.getString("type")) && "1".equals(a.getString("sysType"))) {
                JSONObject item = obj("type", a.getString("type"), "aName", a.getString("aName"));
                item.put("topImage", image(base, a.getString("image")));
                item.put("openType", a.getString("openType"));
                item.put("aUrl", url(base, a.getString("aUrl")));
                items.add(item);
            }
        }
        return obj("advertise", items);
    }

    private Object sendSmsCode(Map<String, String> p) {
        // No SMS gateway is called: the six-digit code is only kept in smsCodes and written to the
        // log, which is where a tester reads it before calling regOrLog. The code is zero-padded,
        // so nextInt giving 42 becomes "000042".
        String code = String.format("%06d", _random.nextInt(1000000));
        smsCodes.put(s(p, "mobile"), code);
        StandInServer.log("SMS " + s(p, "mobile") + " " + code);
        return new JSONObject();
    }

    private Object regOrLog(Map<String, String> p, String base) {
        String mobile = s(p, "mobile");
        String code = smsCodes.get(mobile);
        if (code == null || !code.equals(s(p, "smsCode").trim())) {
            throw new Fail("验证码错误");
        }
        smsCodes.remove(mobile);
        JSONObject user = usersByMobile.get(mobile);
        if (user == null) {
            user = obj("userId", String.valueOf(_nextUserId++), "mobile", mobile);
            for (String key : new String[]{"nickName", "sex", "province", "city", "country", "headImage"}) {
                user.put(key, "");
            }
            user.put("channel", s(p, "visitCount"));
            usersById.put(user.getString("userId"), user);
            usersByMobile.put(mobile, user);
        }
        return obj("userId", user.getString("userId"), "mobilePhone", mobile, "headImage", url(base, user.getString("headImage")));
    }

    private Object newImUser(Map<String, String> p) {
        String id = s(p, "imUserId");
        if (id.isEmpty()) {
            do {
                id = "guest" + _nextGuest++;
            } while (imAccounts.containsKey(id));
        }
        if (!imAccounts.containsKey(id)) {
            imAccounts.put(id, String.format("%08d", _random.nextInt(100000000)));
        }
        JSONObject r = obj("imUserId", id, "password", imAccounts.get(id));
        JSONObject train = train(s(p, "train"));
        String date = date(s(p, "trainDate"));
        if (train != null && date != null) {
            String key = train.getString("trainNumber") + "|" + date;
            if (!imGroups.containsKey(key)) {
                String groupId = String.valueOf(_nextGroupId++);
                imGroups.put(key, groupId);
                imMembers.put(groupId, new LinkedHashSet<String>());
            }
            r.put("groupId", imGroups.get(key));
        }
        return r;
    }

    private Object saveImTribe(Map<String, String> p) {
        Set<String> members = imMembers.get(s(p, "groupId"));
        if (members == null) {
            throw new Fail("群不存在");
        }
        members.add(s(p, "imUserId"));
        return new JSONObject();
    }

    private Object coupons(Map<String, String> p) {
        String phone = s(p, "phone");
        if (phone.isEmpty()) {
            phone = user(p).getString("mobile");
        }
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject c : list("coupons")) {
            if (c.getString("phone").equals(phone)) {
                JSONObject item = obj("name", c.getString("name"), "amount", c.getString("amount"), "remark", c.getString("remark"));
                item.put("createTimeStr", c.getString("createTime"));
                item.put("endTimeStr", c.getString("endTime"));
                items.add(item);
            }
        }
        return page(items, p);
    }

    private Object bugRecord(Map<String, String> p) {
        JSONObject record = new JSONObject(new LinkedHashMap<String, Object>(p));
        record.put("recordId", String.valueOf(bugRecords.size() + 1));
        record.put("time", now("yyyy-MM-dd HH:mm:ss"));
        bugRecords.add(record);
        StandInServer.log("BUG " + record.getString("recordId") + " " + p);
        return record.getString("recordId");
    }

    // ---- api.mealserver.example: goods -------------------------------------------------------------------

    private Object catList(Map<String, String> p, String base) {
        JSONArray items = new JSONArray();
        for (JSONObject c : sorted(list("categories"), "sort")) {
            if (c.getString("code").equals(s(p, "code"))) {
                JSONObject item = obj("catId", c.getString("catId"), "name", c.getString("name"), "type", c.getString("type"));
                item.put("image", image(base, c.getString("image")));
                items.add(item);
            }
        }
        return obj("dataList", items);
    }

    private Object oldCategories() {
        JSONArray items = new JSONArray();
        for (JSONObject c : sorted(list("categories"), "sort")) {
            if ("0".equals(c.getString("type"))) {
                items.add(obj("catId", c.getString("catId"), "catName", c.getString("name")));
            }
        }
        return items;
    }

    private Object goodsList(Map<String, String> p, String base) {
        JSONObject train = train(s(p, "trainNumber"), "未找到该车次");
        String date = dateOr(s(p, "startDate"));
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject tg : trainGoods(train, s(p, "catId"))) {
            items.add(renderGoods(tg, date, base, false));
        }
        return page(items, p);
    }

    private Object oldGoodsList(Map<String, String> p, String base) {
        JSONObject train = train(s(p, "trainNumber"), "未找到该车次");
        String date = dateOr(s(p, "startTime"));
        List<JSONObject> tgs = trainGoods(train, s(p, "catId"));
        int start = Math.max(0, i(p, "start", 0));
        int limit = i(p, "limit", 10);
        JSONArray items = new JSONArray();
        for (int k = start; k < Math.min(tgs.size(), start + limit); k++) {
            items.add(renderGoods(tgs.get(k), date, base, true));
        }
        return obj("dataList", items, "page", pageInfo(start / limit + 1, limit, tgs.size()));
    }

    private Object goodsInfo(Map<String, String> p, String base) {
        JSONObject found = null;
        for (JSONObject tg : list("trainGoods")) {
            if (tg.getString("trainGoodsId").equals(s(p, "trainGoodsId"))) {
                found = tg;
            }
        }
        JSONObject train = train(s(p, "trainNum"));
        if (found == null && train != null) {
            for (JSONObject tg : trainGoods(train, null)) {
                if (tg.getString("goodsId").equals(s(p, "goodsId"))) {
                    found = tg;
                }
            }
        }
        if (found == null) {
            throw new Fail("商品不存在");
        }
        return renderGoods(found, dateOr(s(p, "startTime")), base, false);
    }

    private Object recommendGoods(Map<String, String> p, String base) {
        JSONObject train = train(s(p, "trainNumber"), "未找到该车次");
        String date = dateOr(s(p, "startDate"));
        JSONObject source;
        try {
            source = JSON.parseObject(s(p, "source"));
        } catch (RuntimeException e) {
            source = null;
        }
        String catId = source == null ? "" : String.valueOf(source.get("catId"));
        String goodsId = source == null ? "" : String.valueOf(source.get("goodsId"));
        List<JSONObject> first = new ArrayList<>(), rest = new ArrayList<>();
        for (JSONObject tg : trainGoods(train, null)) {
            JSONObject goods = goods(tg.getString("goodsId"));
            if (!goods.getString("goodsId").equals(goodsId)) {
                (goods.getString("catId").equals(catId) ? first : rest).add(renderGoods(tg, date, base, false));
            }
        }
        first.addAll(rest);
        return page(first, p);
    }

    private Object trainStations(Map<String, String> p) {
        JSONObject train = train(s(p, "trainNumber"), "未找到该车次");
        JSONArray items = new JSONArray();
        for (JSONObject st : stations(train)) {
            if ("1".equals(st.getString("isStop"))) {
                JSONObject item = obj("statioName", st.getString("stationName"), "trainId", train.getString("trainNumber"));
                item.put("arrivedTime", st.getString("arrivedTime"));
                item.put("leaveTime", st.getString("leaveTime"));
                item.put("mileage", String.valueOf(st.getIntValue("mileage")));
                item.put("poiXY", st.getString("poiXY"));
                items.add(item);
            }
        }
        return obj("station", items);
    }

    /** The train's goods in seed sort order; catId null = all, a type "1" category = the recommended ones. */
    private List<JSONObject> trainGoods(JSONObject train, String catId) {
        JSONObject category = null;
        for (JSONObject c : list("categories")) {
            if (c.getString("catId").equals(catId)) {
                category = c;
            }
        }
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject tg : list("trainGoods")) {
            JSONObject goods = goods(tg.getString("goodsId"));
            if (!tg.getString("trainNumber").equals(train.getString("trainNumber"))) {
                continue;
            }
            if (catId == null || (category != null && ("1".equals(category.getString("type"))
                    ? goods.getBooleanValue("recommend") : goods.getString("catId").equals(catId)))) {
                result.add(tg);
            }
        }
        Collections.sort(result, Comparator.comparingInt(tg -> goods(tg.getString("goodsId")).getIntValue("sort")));
        return result;
    }

    private JSONObject goods(String goodsId) {
        for (JSONObject g : list("goods")) {
            if (g.getString("goodsId").equals(goodsId)) {
                return g;
            }
        }
        return null;
    }

    /** Units of that train goods in the orders for that date. */
    private int sold(String trainGoodsId, String date) {
        int count = 0;
        for (JSONObject order : orders) {
            if (order.getString("startDate").equals(date)) {
                for (Object o : order.getJSONArray("items")) {
                    JSONObject item = (JSONObject) o;
                    if (item.getString("trainGoodsId").equals(trainGoodsId)) {
                        count += item.getIntValue("count");
                    }
                }
            }
        }
        return count;
    }

    private int surplus(JSONObject tg, String date) {
        return Math.max(0, tg.getIntValue("dailyStock") - sold(tg.getString("trainGoodsId"), date));
    }

    /** A goods as the app reads it; old = as goods/getlist answers it (type "2" image and descLink root-relative without the leading slash). */
    private JSONObject renderGoods(JSONObject tg, String date, String base, boolean old) {
        JSONObject goods = goods(tg.getString("goodsId"));
        JSONObject r = obj("goodsId", goods.getString("goodsId"), "trainGoodsId", tg.getString("trainGoodsId"));
        r.put("packageId", goods.getString("packageId") == null ? "" : goods.getString("packageId"));
        for (String key : new String[]{"catId", "goodsName", "goodsBrief", "shopPrice", "marketPrice"}) {
            r.put(key, goods.getString(key));
        }
        r.put("surplus", surplus(tg, date));
        r.put("soldNum", goods.getIntValue("soldNum") + sold(tg.getString("trainGoodsId"), date));
        String desc = "goods/" + goods.getString("goodsId") + ".html";
        r.put("descLink", old ? desc : base + desc);
        JSONArray images = new JSONArray();
        for (Object o : goods.getJSONArray("images")) {
            JSONObject img = (JSONObject) o;
            String type = img.getString("type");
            String path = "img/" + img.getString("file");
            images.add(obj("type", type, "imageUrl", old && type.equals("2") ? path : base + path));
        }
        r.put("images", images);
        return r;
    }

    /** The description page served at /goods/<goodsId>.html, or null. */
    synchronized String goodsPage(String goodsId) {
        JSONObject goods = goods(goodsId);
        if (goods == null) {
            return null;
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + goods.getString("goodsName") + "</title></head><body><h3>"
                + goods.getString("goodsName") + "</h3><p>" + goods.getString("goodsBrief") + "</p><p>"
                + goods.getString("desc") + "</p><p>¥" + goods.getString("shopPrice") + "</p></body></html>";
    }

    // ---- api.mealserver.example: orders and mileage; app.server.example: payment -------------------------

    private Object createOrder(Map<String, String> p) {
        JSONObject user = user(p);
        JSONArray wanted;
        try {
            wanted = JSON.parseArray(s(p, "goods"));
        } catch (RuntimeException e) {
            wanted = null;
        }
        if (wanted == null || wanted.isEmpty()) {
            throw new Fail("购物车为空");
        }
        JSONObject train = train(s(p, "trainNumber"), "车次信息有误");
        String date = dateOr(s(p, "startDate"));
        List<JSONObject> onTrain = trainGoods(train, null);
        Map<JSONObject, Integer> counts = new LinkedHashMap<>();
        for (Object o : wanted) {
            JSONObject item = (JSONObject) o;
            JSONObject found = null;
            for (JSONObject tg : onTrain) {
                if (tg.getString("trainGoodsId").equals(item.getString("trainGoodsId"))) {
                    found = tg;
                }
            }
            for (JSONObject tg : onTrain) {
                if (found == null && tg.getString("goodsId").equals(item.getString("goodsId"))) {
                    found = tg;
                }
            }
            if (found == null) {
                throw new Fail("车次信息有误");
            }
            Integer before = counts.get(found);
            counts.put(found, (before == null ? 0 : before) + item.getIntValue("goodsBuyNumer"));
        }
        BigDecimal amount = BigDecimal.ZERO;
        int goodsCount = 0;
        JSONArray goodsList = new JSONArray(), items = new JSONArray();
        for (Map.Entry<JSONObject, Integer> e : counts.entrySet()) {
            JSONObject tg = e.getKey();
            int surplus = surplus(tg, date);
            if (e.getValue() > surplus) {
                throw new Fail("此商品剩余库存只有" + surplus + "份了!");
            }
            JSONObject goods = goods(tg.getString("goodsId"));
            amount = amount.add(new BigDecimal(goods.getString("shopPrice")).multiply(new BigDecimal(e.getValue())));
            goodsCount += e.getValue();
            JSONObject line = obj("goodsName", goods.getString("goodsName"), "goodsNum", e.getValue(), "goodsPrice", goods.getString("shopPrice"));
            for (Object o : goods.getJSONArray("images")) {
                if ("3".equals(((JSONObject) o).getString("type"))) {
                    line.put("imageUrl", "img/" + ((JSONObject) o).getString("file"));
                }
            }
            line.put("goodsBrief", goods.getString("goodsBrief"));
            goodsList.add(line);
            items.add(obj("trainGoodsId", tg.getString("trainGoodsId"), "goodsId", tg.getString("goodsId"), "count", e.getValue()));
        }
        String orderSn = now("yyyyMMddHHmmss") + String.format("%04d", _orderSeq++ % 10000);
        JSONObject order = obj("orderSn", orderSn, "orderStatus", 0, "orderStatusDescr", "待支付");
        order.put("payStatus", 0);
        order.put("shippingStatus", 0);
        order.put("addTime", String.valueOf(System.currentTimeMillis()));
        order.put("confirmTime", "0");
        order.put("verifyCode", "");
        order.put("goodsAmount", money(amount));
        order.put("goodsCount", goodsCount);
        order.put("thirdpartCashAmount", "0.00");
        order.put("realPayAmount", money(amount));
        order.put("disMobile", s(p, "disMobile").isEmpty() ? user.getString("mobile") : s(p, "disMobile"));
        order.put("trainNum", s(p, "trainNumber").trim().toUpperCase());
        order.put("carriage", s(p, "carriage"));
        order.put("seatNum", s(p, "seatNum"));
        order.put("startTime", String.valueOf(millis(date, stations(train).get(0).getString("leaveTime"))));
        order.put("endStation", s(p, "endStation"));
        order.put("invType", s(p, "invType").isEmpty() ? "0" : s(p, "invType"));
        order.put("postScript", s(p, "postScript"));
        order.put("goodsList", goodsList);
        order.put("userId", user.getString("userId"));
        order.put("startDate", date);
        order.put("items", items);
        orders.add(order);
        StandInServer.log("ORDER " + orderSn + " " + order.getString("trainNum") + " " + date + " " + money(amount));
        return orderSn;
    }

    private Object userOrders(Map<String, String> p, String base) {
        String userId = user(p).getString("userId");
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject order : orders) {
            if (order.getString("userId").equals(userId)) {
                items.add(0, renderOrder(order, base));
            }
        }
        return page(items, p);
    }

    private JSONObject userOrder(Map<String, String> p) {
        JSONObject user = user(p);
        JSONObject order = order(s(p, "orderSn"));
        if (order == null || !order.getString("userId").equals(user.getString("userId"))) {
            throw new Fail("订单不存在");
        }
        return order;
    }

    /** An order as the app reads it: without its internal keys, picture URLs made absolute. */
    private JSONObject renderOrder(JSONObject order, String base) {
        JSONObject r = new JSONObject(new LinkedHashMap<String, Object>(order));
        r.remove("userId");
        r.remove("startDate");
        r.remove("items");
        JSONArray goodsList = new JSONArray();
        for (Object o : order.getJSONArray("goodsList")) {
            JSONObject line = new JSONObject(new LinkedHashMap<String, Object>((JSONObject) o));
            line.put("imageUrl", url(base, line.getString("imageUrl")));
            goodsList.add(line);
        }
        r.put("goodsList", goodsList);
        return r;
    }

    private Object mileageList(Map<String, String> p) {
        String mobile = user(p).getString("mobile");
        List<JSONObject> items = new ArrayList<>();
        int total = 0;
        for (JSONObject m : sortedDesc(mileageRecords, "updateTime")) {
            if (m.getString("mobile").equals(mobile)) {
                items.add(obj("remark", m.getString("remark"), "updateTime", m.getString("updateTime"), "mileage", m.getIntValue("mileage")));
                total += m.getIntValue("mileage");
            }
        }
        JSONObject r = page(items, p);
        r.put("totalMileage", String.valueOf(total));
        return r;
    }

    private Object payInfo(Map<String, String> p, String channel) {
        JSONObject order = userOrder(p);
        String sn = order.getString("orderSn"), amount = order.getString("realPayAmount");
        StandInServer.log("PAY " + channel + " " + sn + " " + amount);
        if (channel.equals("alipay")) {
            return obj("payInfo", "out_trade_no=\"" + sn + "\"&subject=\"列车订餐\"&total_fee=\"" + amount
                    + "\"&sign=\"STANDIN\"&sign_type=\"RSA\"");
        }
        JSONObject r = obj("appId", "wxstandin", "partnerId", "1900000000", "prepayId", "wx" + sn);
        r.put("package", "Sign=WXPay");
        r.put("nonceStr", Long.toHexString(_random.nextLong()));
        r.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        r.put("sign", "STANDIN");
        return r;
    }

    // ---- app.service.example: users and addresses --------------------------------------------------------

    private Object uploadHead(Map<String, String> p, String base) {
        JSONObject user = user(p);
        String data = s(p, "headImage");
        if (data.startsWith("data:") && data.indexOf(',') > 0) {
            data = data.substring(data.indexOf(',') + 1);
        }
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(data.replace(' ', '+').replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            throw new Fail("头像数据有误");
        }
        String ext;
        if (bytes.length > 3 && (bytes[0] & 0xff) == 0xFF && (bytes[1] & 0xff) == 0xD8) {
            ext = "jpg";
        } else if (bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G') {
            ext = "png";
        } else {
            throw new Fail("头像数据有误");
        }
        String file = user.getString("userId") + "-" + _nextAvatar++ + "." + ext;
        avatars.put(file, bytes);
        user.put("headImage", "avatar/" + file);
        return obj("headImage", base + "avatar/" + file);
    }

    synchronized byte[] avatar(String file) {
        return avatars.get(file);
    }

    private JSONObject renderUser(JSONObject user, String base) {
        JSONObject r = obj("userId", user.getString("userId"), "mobile", user.getString("mobile"));
        for (String key : new String[]{"nickName", "sex", "province", "city", "country"}) {
            r.put(key, user.getString(key) == null ? "" : user.getString(key));
        }
        r.put("headImage", url(base, user.getString("headImage")));
        return r;
    }

    private Object addUserInfo(Map<String, String> p, String base) {
        JSONObject user = user(p);
        for (String key : new String[]{"nickName", "province", "city", "country"}) {
            user.put(key, s(p, key));
        }
        user.put("sex", "1".equals(s(p, "sex")) ? "1" : "0");
        return renderUser(user, base);
    }

    private List<JSONObject> addressesOf(JSONObject user) {
        String userId = user.getString("userId");
        if (!addresses.containsKey(userId)) {
            addresses.put(userId, new ArrayList<JSONObject>());
        }
        return addresses.get(userId);
    }

    private JSONObject address(Map<String, String> p) {
        for (JSONObject a : addressesOf(user(p))) {
            if (a.getString("addressId").equals(s(p, "addressId"))) {
                return a;
            }
        }
        throw new Fail("地址不存在");
    }

    private Object saveAddress(Map<String, String> p, JSONObject address) {
        List<JSONObject> list = addressesOf(user(p));
        if (address == null) {
            address = obj("addressId", String.valueOf(_nextAddressId++));
            list.add(address);
        }
        for (String key : new String[]{"consignee", "phoneNo", "province", "city", "county", "street", "detailAddress"}) {
            address.put(key, s(p, key));
        }
        address.put("defaultFlag", "1".equals(s(p, "defaultFlag")) ? "1" : "0");
        if ("1".equals(address.getString("defaultFlag"))) {
            for (JSONObject other : list) {
                if (other != address) {
                    other.put("defaultFlag", "0");
                }
            }
        }
        return address;
    }

    private Object deleteAddress(Map<String, String> p) {
        addressesOf(user(p)).remove(address(p));
        return new JSONObject();
    }

    private Object addressList(Map<String, String> p) {
        List<JSONObject> list = new ArrayList<>(addressesOf(user(p)));
        Collections.sort(list, Comparator.comparing(a -> "1".equals(a.getString("defaultFlag")) ? 0 : 1));
        return new JSONArray(new ArrayList<Object>(list));
    }

    // ---- app.server.example ------------------------------------------------------------------------------

    private Object runTrain() {
        Set<String> numbers = new TreeSet<>();
        for (JSONObject t : list("trains")) {
            numbers.add(t.getString("trainNumber"));
        }
        return obj("trainNumbers", String.join(",", numbers),
                "version", seed.getJSONObject("settings").getString("trainDataVersion"), "trainStation", "");
    }

    private Object reportTicket(Map<String, String> p) {
        String type = s(p, "type");
        if (!type.equals("0") && !type.equals("1")) {
            throw new Fail("参数错误");
        }
        String sent = s(p, "trainNum").trim().toUpperCase();
        JSONObject r = obj("flag", 0, "trainNum", sent, "trainNumAB", sent);
        String seat = s(p, "trainSeat").trim();
        Matcher m = Pattern.compile("(\\d+)车(\\w+?)号?").matcher(seat);
        String carriage = m.matches() ? m.group(1) : "";
        r.put("carriage", carriage);
        r.put("seatNum", m.matches() ? m.group(2) : seat);
        String date = date(s(p, "startTime"));
        r.put("startDate", date == null ? "" : date);
        r.put("strartTime", "");
        JSONObject train = train(sent);
        String reason = null, baseNumber = null, remark = null;
        int mileage = 0;
        if (train == null) {
            reason = "未找到车次" + sent;
        } else {
            baseNumber = train.getString("trainNumber");
            String number = baseNumber;
            if ("1".equals(train.getString("model")) && !carriage.isEmpty()) {
                number += carriage.length() <= 2 && Integer.parseInt(carriage) <= 8 ? "A" : "B";
            }
            List<JSONObject> stations = stations(train);
            int from = stationIndex(stations, s(p, "startStation")), to = stationIndex(stations, s(p, "endStation"));
            if (from < 0 || to <= from) {
                reason = "车站不在该车次";
            } else {
                r.put("strartTime", stations.get(from).getString("leaveTime"));
                int start = stations.get(from).getIntValue("mileage");
                mileage = stations.get(to).getIntValue("mileage") - start;
                JSONArray list = new JSONArray();
                for (JSONObject st : stations.subList(from, to + 1)) {
                    JSONObject item = obj("stationName", st.getString("stationName"), "mileage", String.valueOf(st.getIntValue("mileage") - start));
                    item.put("poiXY", st.getString("poiXY"));
                    item.put("isStop", st.getString("isStop"));
                    list.add(item);
                }
                remark = number + " " + stations.get(from).getString("stationName") + "-" + stations.get(to).getString("stationName");
                if (date == null) {
                    reason = "无法识别乘车日期";
                } else {
                    r.put("mapData", obj("totalMileage", mileage + "km", "stationList", list));
                }
            }
            if (type.equals("1")) {
                r.put("trainNum", number);
                r.put("trainNumAB", number);
            }
        }
        if (type.equals("0")) {
            return meCode(r, "0", "已取消");
        }
        if (reason != null) {
            r.remove("mapData");
            return meCode(r, "-1", reason);
        }
        JSONObject user = findUser(p);
        if (user == null) {
            return meCode(r, "-3", "登录后才能积累里程");
        }
        for (JSONObject rec : mileageRecords) {
            if (rec.getString("mobile").equals(user.getString("mobile")) && baseNumber.equals(rec.getString("trainNumber"))
                    && date.equals(rec.getString("startDate"))) {
                return meCode(r, "-2", "该行程已记录");
            }
        }
        JSONObject record = obj("recordId", String.valueOf(_nextRecord++), "mobile", user.getString("mobile"), "userId", user.getString("userId"));
        record.put("remark", remark);
        record.put("mileage", mileage);
        record.put("updateTime", now("yyyy-MM-dd HH:mm"));
        record.put("trainNumber", baseNumber);
        record.put("startDate", date);
        record.put("imageB", s(p, "imageB"));
        record.put("personelInfo", s(p, "personelInfo"));
        mileageRecords.add(record);
        StandInServer.log("MILEAGE " + user.getString("mobile") + " " + remark + " " + mileage);
        r.put("flag", 1);
        return meCode(r, "0", "行程已记录");
    }

    private static JSONObject meCode(JSONObject r, String code, String message) {
        r.put("meCode", code);
        r.put("meMessage", message);
        return r;
    }

    private static int stationIndex(List<JSONObject> stations, String name) {
        name = name.trim();
        if (name.endsWith("站")) {
            name = name.substring(0, name.length() - 1).trim();
        }
        for (int k = 0; k < stations.size(); k++) {
            if (stations.get(k).getString("stationName").equals(name)) {
                return k;
            }
        }
        return -1;
    }

    private Object scoreList(Map<String, String> p) {
        String mobile = user(p).getString("mobile");
        List<JSONObject> items = new ArrayList<>();
        int total = 0;
        for (JSONObject s : sortedDesc(list("scoreRecords"), "lastJobDate")) {
            if (s.getString("mobile").equals(mobile)) {
                items.add(obj("remark", s.getString("remark"), "lastJobDate", s.getString("lastJobDate"), "integralRecord", s.getIntValue("integralRecord")));
                total += s.getIntValue("integralRecord");
            }
        }
        JSONObject r = page(items, p);
        r.put("surplusIntegral", total);
        return r;
    }

    private Object vouchers(Map<String, String> p, String base) {
        String mobile = user(p).getString("mobile");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject v : list("vouchers")) {
            if (v.getString("mobile").equals(mobile)) {
                mine.add(v);
            }
        }
        Collections.sort(mine, Comparator.comparing(v -> v.getString("endDate")));
        JSONArray items = new JSONArray();
        for (JSONObject v : mine) {
            JSONObject item = obj("name", v.getString("name"), "accountNum", v.getString("accountNum"), "typeName", v.getString("typeName"));
            item.put("startTime", String.valueOf(millis(v.getString("startDate"), "00:00")));
            item.put("endTime", String.valueOf(millis(v.getString("endDate"), "23:59")));
            item.put("verificationCode", v.getString("verificationCode"));
            item.put("camillo", v.getString("camillo"));
            item.put("link", url(base, v.getString("link")));
            items.add(item);
        }
        return items;
    }

    private Object shareInfo(Map<String, String> p, String base) {
        JSONArray items = new JSONArray();
        for (JSONObject s : list("shareInfo")) {
            if (s.getString("code").equals(s(p, "code"))) {
                JSONObject item = obj("title", s.getString("title"), "linkUrl", url(base, s.getString("linkUrl")), "remark", s.getString("remark"));
                item.put("icon", image(base, s.getString("icon")));
                items.add(item);
            }
        }
        if (items.isEmpty()) {
            throw new Fail("暂无分享信息");
        }
        return obj("result", items);
    }

    private Object createFeedback(Map<String, String> p) {
        JSONObject record = new JSONObject(new LinkedHashMap<String, Object>(p));
        record.put("feedbackId", String.valueOf(feedback.size() + 1));
        record.put("time", now("yyyy-MM-dd HH:mm:ss"));
        feedback.add(record);
        StandInServer.log("FEEDBACK " + record.getString("feedbackId") + " " + p);
        return obj("feedbackId", record.getString("feedbackId"));
    }

    // ---- helpers -----------------------------------------------------------------------------------------

    /** The user: by a non-empty userId, else by mobile/phone/phoneNumber; null when not found. */
    private JSONObject findUser(Map<String, String> p) {
        if (!s(p, "userId").isEmpty()) {
            return usersById.get(s(p, "userId"));
        }
        for (String key : new String[]{"mobile", "phone", "phoneNumber"}) {
            if (!s(p, key).isEmpty()) {
                return usersByMobile.get(s(p, key));
            }
        }
        return null;
    }

    private JSONObject user(Map<String, String> p) {
        JSONObject user = findUser(p);
        if (user == null) {
            throw new Fail("请先登录");
        }
        return user;
    }

    /** The seed train of that number (upper-cased; an A/B train may carry its half), or null. */
    private JSONObject train(String number) {
        String n = number.trim().toUpperCase();
        for (JSONObject t : list("trains")) {
            String base = t.getString("trainNumber");
            if (base.equals(n) || ("1".equals(t.getString("model")) && (n.equals(base + "A") || n.equals(base + "B")))) {
                return t;
            }
        }
        return null;
    }

    private JSONObject train(String number, String failMessage) {
        JSONObject train = train(number);
        if (train == null) {
            throw new Fail(failMessage);
        }
        return train;
    }

    private static List<JSONObject> stations(JSONObject train) {
        List<JSONObject> result = new ArrayList<>();
        for (Object o : train.getJSONArray("stations")) {
            result.add((JSONObject) o);
        }
        return result;
    }

    private List<JSONObject> list(String key) {
        List<JSONObject> result = new ArrayList<>();
        JSONArray array = seed.getJSONArray(key);
        if (array != null) {
            for (Object o : array) {
                result.add((JSONObject) o);
            }
        }
        return result;
    }

    private static List<JSONObject> sorted(List<JSONObject> list, String key) {
        List<JSONObject> result = new ArrayList<>(list);
        Collections.sort(result, Comparator.comparingInt(o -> o.getIntValue(key)));
        return result;
    }

    /** Newest first by a padded date text; equal texts keep the later-added first. */
    private static List<JSONObject> sortedDesc(List<JSONObject> list, String key) {
        List<JSONObject> result = new ArrayList<>(list);
        Collections.reverse(result);
        Collections.sort(result, (a, b) -> b.getString(key).compareTo(a.getString(key)));
        return result;
    }

    /** One page: {"dataList":[..],"page":{pageNo,pageSize,totalCount,totalPage}} for pageNo/pageSize of the request. */
    private static JSONObject page(List<JSONObject> all, Map<String, String> p) {
        int pageNo = Math.max(1, i(p, "pageNo", 1));
        int pageSize = i(p, "pageSize", 10);
        JSONArray items = new JSONArray();
        for (int k = (pageNo - 1) * pageSize; k < Math.min(all.size(), pageNo * pageSize); k++) {
            items.add(all.get(k));
        }
        return obj("dataList", items, "page", pageInfo(pageNo, pageSize, all.size()));
    }

    private static JSONObject pageInfo(int pageNo, int pageSize, int count) {
        JSONObject page = obj("pageNo", pageNo, "pageSize", pageSize, "totalCount", count);
        page.put("totalPage", (count + pageSize - 1) / pageSize);
        return page;
    }

    private static JSONObject obj(Object... kvs) {
        JSONObject o = new JSONObject(new LinkedHashMap<String, Object>());
        for (int k = 0; k + 1 < kvs.length; k += 2) {
            o.put((String) kvs[k], kvs[k + 1]);
        }
        return o;
    }

    private static String s(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    private static int i(Map<String, String> p, String key, int fallback) {
        try {
            int value = Integer.parseInt(s(p, key).trim());
            return value > 0 || key.equals("start") ? value : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A date in the text (yyyy-M-d, yyyy年M月d日, ...) as yyyy-MM-dd, or null. */
    static String date(String text) {
        Matcher m = Pattern.compile("(\\d{4})\\D(\\d{1,2})\\D(\\d{1,2})").matcher(text);
        return m.find() ? String.format("%s-%02d-%02d", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))) : null;
    }

    private static String dateOr(String text) {
        String date = date(text);
        return date == null ? text.trim() : date;
    }

    private static long millis(String date, String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date + " " + time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static String now(String format) {
        return new SimpleDateFormat(format).format(new Date());
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    /** A payload URL: "" stays "", an absolute one is kept, a seed path is put under the request's host. */
    private static String url(String base, String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path == null ? "" : path;
        }
        return base + (path.startsWith("/") ? path.substring(1) : path);
    }

    private static String image(String base, String file) {
        return base + "img/" + file;
    }
}
