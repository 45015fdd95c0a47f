/*
 * Stand-in for the app's cloud backend, which can't be had here: a small working replacement that
 * listens on 127.0.0.1 and keeps its data in memory (users, devices and tokens, sync, shared
 * accounts, money tribe, referral coins, export format, receipts). Every endpoint is a POST to
 * <base>/<name>, the names in library/http/HttpUtils; JSON keys are the app's Java field names and
 * dates are epoch milliseconds. Endpoints that would grant VIP, an unlock or a payment always refuse.
 * Alone: java -cp <classes>:<gson.jar> backend.BackendServer <port>
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every request body is read whole and, for a POST, routed by its path name inside a lock on this
 * server, so all handlers share the in-memory maps without further locking; any RuntimeException,
 * such as a body that is not a JSON object, becomes a 400 reply with body "-1", and other methods
 * get a 405. Most calls carry a token, which sessionMap turns into an email and a device id, and a
 * device belongs to an account through its email field. A device may sync only while isSyncAllowed
 * holds, which attach grants while fewer than FREE_DEVICE_LIMIT of the account's devices hold it.
 * Sync and share payloads go on to BackendSync, keyed by the account's email. Users are found by
 * their trimmed, lower-cased email, and passwords are stored as a SHA-256 hex digest of a fresh
 * random salt followed by the password. getPort and getBaseUrl read the running HttpServer, so
 * they work only between start and stop.
 */
public class BackendServer {

    /**
     * Devices one account syncs at once: CloudAccountViewFragment shows "(n/3)" for a free user.
     * This server grants no VIP, so every account is a free one.
     */
    static final int FREE_DEVICE_LIMIT = 3;
    static final long RESET_TOKEN_LIFETIME = 3600 * 1000L;
    static final String RESET_LINK = "moneymanager365://com.obridex.app?changePasswordToken=";
    static final String NO_VIP = "NONE";

    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom random = new SecureRandom();

    private final int port;
    private HttpServer httpServer;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private final Map<String, User> userMap = new HashMap<>();
    private final Map<String, Session> sessionMap = new HashMap<>();
    private final Map<String, Device> deviceMap = new LinkedHashMap<>();
    private final Map<String, ResetToken> resetTokenMap = new HashMap<>();
    private final Map<String, String> resetLinkMap = new HashMap<>();
    private final Map<String, Tribe> tribeMap = new LinkedHashMap<>();
    private final List<JsonObject> receiptList = new ArrayList<>();
    private final BackendSync backendSync = new BackendSync();

    static class User {
        String userId;
        String email;
        String salt;
        String passwordHash;
        long createdAt;
        long updatedAt;
        String exportFormat;
        boolean isDefaultFormat;
    }

    static class Session {
        String email;
        String deviceId;
    }

    /** The plain fields are the app's Device JSON; the transient ones stay on the server. */
    static class Device {
        String deviceId;
        String deviceName = "";
        String platform;
        boolean isSyncAllowed;
        long linkAt;
        long checkInAt;
        String registeredDeviceId = "";
        transient String email;
        transient String deviceToken;
        transient String advertisingId;
        transient int coin;
    }

    static class ResetToken {
        String email;
        long expiryAt;
    }

    static class Tribe {
        String inviteLinkId;
        String adminDeviceId;
        double monthlyTarget;
        double yearlyTarget;
        List<String> memberDeviceIdList = new ArrayList<>();
    }

    static class Reply {
        final int status;
        final String body;
        final boolean isJson;

        Reply(int status, String body, boolean isJson) {
            this.status = status;
            this.body = body;
            this.isJson = isJson;
        }
    }

    /** The app's error listener path: a non-2xx status. */
    private static final Reply REFUSED = new Reply(403, "-1", false);
    private static final Reply BAD_REQUEST = new Reply(400, "-1", false);

    public BackendServer(int port) {
        this.port = port;
    }

    public void start() throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        httpServer.createContext("/", this::handle);
        httpServer.start();
    }

    public void stop() {
        if (httpServer != null) {
            httpServer.stop(0);
            httpServer = null;
        }
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /**
     * The last password-reset link mailed to this address (null if none), as MainActivity opens it.
     */
    public synchronized String getPasswordResetLink(String email) {
        return resetLinkMap.get(emailKey(email));
    }

    public static void main(String[] args) throws IOException {
        BackendServer backendServer = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        backendServer.start();
        System.out.println("Backend listening on " + backendServer.getBaseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String name = exchange.getRequestURI().getPath().substring(1);
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply = new Reply(405, "", false);
            } else {
                synchronized (this) {
                    reply = route(name, body);
                }
            }
        } catch (RuntimeException e) {
            reply = BAD_REQUEST;
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (reply.isJson ? "application/json" : "text/plain") + "; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream outputStream = exchange.getResponseBody()) {
                outputStream.write(bytes);
            }
        }
        exchange.close();
    }

    private Reply route(String name, String body) {
        switch (name) {
            case "is-email-found":
                return text(userMap.containsKey(emailKey(body)) ? "1" : "0");
            case "get-device-id":
                return getDeviceId(parse(body));
            case "register-user":
                return registerUser(parse(body));
            case "login":
                return login(parse(body));
            case "logout":
                return logout(parse(body));
            case "forgot-password":
                return forgotPassword(parse(body));
            case "reset-password":
                return resetPassword(parse(body));
            case "change-password":
                return changePassword(parse(body));
            case "device-check-in":
                return deviceCheckIn(parse(body));
            case "get-device-list-order-by-check-in-time":
                return deviceList(body);
            case "update-device-name":
                return updateDeviceName(parse(body));
            case "link-device":
                return linkDevice(parse(body), true);
            case "unlink-device":
                return linkDevice(parse(body), false);
            case "get-device":
                return deviceMap.containsKey(body) ? json(gson.toJsonTree(deviceMap.get(body))) : text("");
            case "share-device-id":
                return shareDeviceId(parse(body));
            case "get-coin":
                return text(Integer.toString(deviceMap.containsKey(body) ? deviceMap.get(body).coin : 0));
            case "data-sync":
                return dataSync(parse(body), false);
            case "full-data-sync":
                return dataSync(parse(body), true);
            case "full-data-sync-upload":
                return fullDataSyncUpload(parse(body));
            case "get-share-link-id":
            case "get-share-to-user-list":
            case "unshare":
            case "user-account-share-action":
            case "register-shared-account":
            case "register-shared-account-upload-data":
                return share(name, parse(body));
            case "get-invite-link-id":
                return getInviteLinkId(parse(body));
            case "join-money-tribe":
                return joinMoneyTribe(parse(body));
            case "get-tribe-info":
                return getTribeInfo(parse(body));
            case "update-tribe-info":
                return updateTribeInfo(parse(body));
            case "delete-money-tribe":
                return text(tribeMap.remove(body) != null ? "1" : "-1");
            case "kick-device":
                return kickDevice(body);
            case "get-export-format":
                return getExportFormat(body);
            case "update-export-date-format":
                return updateExportDateFormat(parse(body));
            case "store-subscription-receipt":
                receiptList.add(parse(body));
                return text("1");
            case "insert-payment":
            case "update-vip":
            case "activate-vip-code":
            case "unlock-function-by-coin":
            case "register-one-week-vip-1":
            case "register-one-month-vip-1":
            case "register-six-month-vip-1":
            case "register-one-year-vip-1":
                return REFUSED;
            default:
                return new Reply(404, "", false);
        }
    }

    // ******************************************** // USERS ******************************************** //

    private Reply getDeviceId(JsonObject request) {
        String deviceToken = str(request, "deviceToken");
        for (Device device : deviceMap.values()) {
            if (!deviceToken.isEmpty() && deviceToken.equals(device.deviceToken)) {
                return text(device.deviceId);
            }
        }
        Device device = newDevice(str(request, "platform"));
        device.deviceToken = deviceToken;
        device.advertisingId = str(request, "advertisingId");
        return text(device.deviceId);
    }

    /** status 1 with the token and device id; any other status is shown as "email taken". */
    private Reply registerUser(JsonObject request) {
        JsonObject userObject = request.getAsJsonObject("user");
        String email = str(userObject, "email").trim();
        String password = str(userObject, "password");
        JsonObject reply = new JsonObject();
        if (email.isEmpty() || password.isEmpty() || userMap.containsKey(emailKey(email))) {
            reply.addProperty("status", 0);
            return json(reply);
        }
        User user = new User();
        user.userId = newId(16);
        user.email = email;
        user.createdAt = System.currentTimeMillis();
        user.updatedAt = user.createdAt;
        setPassword(user, password);
        userMap.put(emailKey(email), user);

        Device device = deviceOf(str(request, "deviceId"));
        attach(device, email);
        reply.addProperty("status", 1);
        reply.addProperty("token", newSession(email, device));
        reply.addProperty("deviceId", device.deviceId);
        return json(reply);
    }

    /** The User JSON; an empty body (parsed to null) means wrong email or password. */
    private Reply login(JsonObject request) {
        User user = userMap.get(emailKey(str(request, "email")));
        if (user == null || !user.passwordHash.equals(hash(user.salt, str(request, "password")))) {
            return text("");
        }
        Device device = deviceOf(str(request, "deviceId"));
        attach(device, user.email);
        JsonObject reply = new JsonObject();
        reply.addProperty("userId", user.userId);
        reply.addProperty("email", user.email);
        reply.addProperty("password", "");
        reply.addProperty("token", newSession(user.email, device));
        reply.addProperty("activationCode", "");
        reply.addProperty("vip", 0);
        reply.addProperty("vipType", NO_VIP);
        reply.addProperty("vipExpiryDate", 0L);
        reply.addProperty("coin", device.coin);
        reply.addProperty("createdAt", user.createdAt);
        reply.addProperty("updatedAt", user.updatedAt);
        return json(reply);
    }

    private Reply logout(JsonObject request) {
        Session session = sessionMap.remove(str(request, "token"));
        if (session == null) {
            return text("-1");
        }
        Device device = deviceMap.get(session.deviceId);
        device.email = null;
        device.isSyncAllowed = false;
        return text("1");
    }

    /** "1" mailed, "-1" no account with this email. */
    private Reply forgotPassword(JsonObject request) {
        User user = userMap.get(emailKey(str(request, "email")));
        if (user == null) {
            return text("-1");
        }
        ResetToken resetToken = new ResetToken();
        resetToken.email = user.email;
        resetToken.expiryAt = System.currentTimeMillis() + RESET_TOKEN_LIFETIME;
        String token = newId(32);
        resetTokenMap.put(token, resetToken);
        resetLinkMap.put(emailKey(user.email), RESET_LINK + token);
        return text("1");
    }

    /** "1" changed, "-1" link unknown, used or expired, "-2" no such account. */
    private Reply resetPassword(JsonObject request) {
        ResetToken resetToken = resetTokenMap.remove(str(request, "changePasswordToken"));
        if (resetToken == null || resetToken.expiryAt < System.currentTimeMillis()) {
            return text("-1");
        }
        User user = userMap.get(emailKey(resetToken.email));
        if (user == null) {
            return text("-2");
        }
        setPassword(user, str(request, "password"));
        return text("1");
    }

    private Reply changePassword(JsonObject request) {
        User user = userOf(sessionMap.get(str(request, "token")));
        String password = str(request, "password");
        if (user == null || password.isEmpty()) {
            return text("-1");
        }
        setPassword(user, password);
        return text("1");
    }

    // ******************************************** // DEVICES ******************************************** //

    private Reply deviceCheckIn(JsonObject request) {
        Session session = sessionMap.get(str(request, "token"));
        if (session == null) {
            return text("");
        }
        Device device = deviceMap.get(session.deviceId);
        device.checkInAt = System.currentTimeMillis();
        JsonObject reply = new JsonObject();
        reply.addProperty("isSyncAllowed", device.isSyncAllowed);
        reply.addProperty("vip", 0);
        reply.addProperty("activationCode", "");
        reply.addProperty("vipExpiryDate", 0L);
        reply.addProperty("vipType", NO_VIP);
        reply.addProperty("totalDevicesIsSyncAllowed", countSyncAllowed(session.email));
        return json(reply);
    }

    /** The body is the raw token. The account's devices, last checked in first. */
    private Reply deviceList(String token) {
        Session session = sessionMap.get(token);
        if (session == null) {
            return text("");
        }
        List<Device> list = devicesOf(session.email);
        list.sort((a, b) -> Long.compare(b.checkInAt, a.checkInAt));
        JsonObject reply = new JsonObject();
        reply.add("deviceList", gson.toJsonTree(list));
        return json(reply);
    }

    private Reply updateDeviceName(JsonObject request) {
        Session session = sessionMap.get(str(request, "token"));
        Device device = deviceMap.get(str(request, "deviceId"));
        if (session == null || device == null || !session.email.equals(device.email)) {
            return text("-1");
        }
        device.deviceName = str(request, "deviceName");
        return text("1");
    }

    /** "1" done, "-2" the device is not one of this account's, "-3" the linked-device limit is reached. */
    private Reply linkDevice(JsonObject request, boolean isLink) {
        Session session = sessionMap.get(str(request, "token"));
        if (session == null) {
            return text("-1");
        }
        Device device = deviceMap.get(str(request, "deviceId"));
        if (device == null || !session.email.equals(device.email)) {
            return text("-2");
        }
        if (isLink && !device.isSyncAllowed && countSyncAllowed(session.email) >= FREE_DEVICE_LIMIT) {
            return text("-3");
        }
        if (device.isSyncAllowed != isLink) {
            device.isSyncAllowed = isLink;
            device.linkAt = System.currentTimeMillis();
        }
        return text("1");
    }

    /** "1" both devices earn a coin, "-3" own code, "-2" this device already entered a code, "-1" unknown code. */
    private Reply shareDeviceId(JsonObject request) {
        String sharedByDeviceId = str(request, "sharedByDeviceId");
        String currentDeviceId = str(request, "currentDeviceId");
        if (sharedByDeviceId.equals(currentDeviceId)) {
            return text("-3");
        }
        Device sharedBy = deviceMap.get(sharedByDeviceId);
        Device current = deviceMap.get(currentDeviceId);
        if (sharedBy == null || current == null) {
            return text("-1");
        }
        if (!current.registeredDeviceId.isEmpty()) {
            return text("-2");
        }
        current.registeredDeviceId = sharedByDeviceId;
        current.coin++;
        sharedBy.coin++;
        return text("1");
    }

    // ******************************************** // SYNC AND SHARES ******************************************** //

    private Reply dataSync(JsonObject request, boolean isFull) {
        Session session = sessionMap.get(str(request, "token"));
        Device device = session == null ? null : deviceMap.get(session.deviceId);
        if (device != null) {
            device.checkInAt = System.currentTimeMillis();
        }
        if (device == null || !device.isSyncAllowed) {
            JsonObject reply = new JsonObject();
            reply.addProperty("isSyncAllowed", false);
            return json(reply);
        }
        return json(isFull ? backendSync.fullDataSync(session.email) : backendSync.dataSync(session.email, request));
    }

    private Reply fullDataSyncUpload(JsonObject request) {
        Session session = sessionMap.get(str(request, "token"));
        Device device = session == null ? null : deviceMap.get(session.deviceId);
        if (device == null || !device.isSyncAllowed) {
            return text("-1");
        }
        backendSync.fullDataSyncUpload(session.email, request);
        return text("1");
    }

    /** Without a valid token: an empty body, which the share screens show as a connection failure. */
    private Reply share(String name, JsonObject request) {
        Session session = sessionMap.get(str(request, "token"));
        if (session == null) {
            return text("");
        }
        String email = session.email;
        switch (name) {
            case "get-share-link-id":
                return json(backendSync.getShareLinkId(email, str(request, "accountId")));
            case "get-share-to-user-list":
                return json(backendSync.getShareToUserList(email, str(request, "shareLinkId"), str(request, "accountId")));
            case "unshare":
                return text(backendSync.unshare(email, str(request, "shareLinkId")));
            case "user-account-share-action":
                return text(backendSync.shareAction(email, str(request, "accountId"), str(request, "blockAction"), str(request, "email")));
            case "register-shared-account":
                return json(backendSync.registerSharedAccount(email, str(request, "shareLinkId")));
            default:
                return text(backendSync.registerSharedAccountUploadData(email, str(request, "shareLinkId"), list(request, "transactionList")));
        }
    }

    // ******************************************** // MONEY TRIBE ******************************************** //

    /** The invite link id of the device's tribe; a device in none starts one as its admin. */
    private Reply getInviteLinkId(JsonObject request) {
        Device device = deviceMap.get(str(request, "deviceId"));
        if (device == null) {
            return BAD_REQUEST;
        }
        Tribe tribe = tribeOf(device.deviceId);
        if (tribe == null) {
            tribe = new Tribe();
            tribe.inviteLinkId = newId(12);
            tribe.adminDeviceId = device.deviceId;
            tribe.monthlyTarget = dbl(request, "monthlyTarget");
            tribe.yearlyTarget = dbl(request, "yearlyTarget");
            tribe.memberDeviceIdList.add(device.deviceId);
            tribeMap.put(tribe.inviteLinkId, tribe);
        }
        return text(tribe.inviteLinkId);
    }

    /** Another device joins by the invite link id: "1", or "-1" for an unknown link or a device already in a tribe. */
    private Reply joinMoneyTribe(JsonObject request) {
        Tribe tribe = tribeMap.get(str(request, "inviteLinkId"));
        String deviceId = str(request, "deviceId");
        if (tribe == null || !deviceMap.containsKey(deviceId) || tribeOf(deviceId) != null) {
            return text("-1");
        }
        tribe.memberDeviceIdList.add(deviceId);
        return text("1");
    }

    /** An empty body when the device is in no tribe. */
    private Reply getTribeInfo(JsonObject request) {
        Tribe tribe = tribeOf(str(request, "deviceId"));
        if (tribe == null) {
            return text("");
        }
        JsonArray memberInfoList = new JsonArray();
        for (String deviceId : tribe.memberDeviceIdList) {
            Device device = deviceMap.get(deviceId);
            JsonObject memberInfo = new JsonObject();
            memberInfo.addProperty("email", device.email == null ? "" : device.email);
            memberInfo.addProperty("deviceName", device.deviceName);
            memberInfo.addProperty("deviceId", device.deviceId);
            memberInfo.addProperty("platform", device.platform);
            memberInfo.addProperty("adminLevel", deviceId.equals(tribe.adminDeviceId) ? 1 : 2);
            memberInfo.addProperty("checkInAt", device.checkInAt);
            memberInfoList.add(memberInfo);
        }
        JsonObject moneyTribe = new JsonObject();
        moneyTribe.addProperty("monthlyTarget", tribe.monthlyTarget);
        moneyTribe.addProperty("yearlyTarget", tribe.yearlyTarget);
        JsonObject reply = new JsonObject();
        reply.addProperty("adminDeviceId", tribe.adminDeviceId);
        reply.add("memberInfoList", memberInfoList);
        reply.addProperty("totalMember", tribe.memberDeviceIdList.size());
        reply.add("moneyTribe", moneyTribe);
        return json(reply);
    }

    private Reply updateTribeInfo(JsonObject request) {
        Tribe tribe = tribeOf(str(request, "deviceId"));
        if (tribe == null) {
            return text("-1");
        }
        tribe.monthlyTarget = dbl(request, "monthlyBudget");
        tribe.yearlyTarget = dbl(request, "yearlyBudget");
        return text("1");
    }

    /** The body is the raw device id; the admin can't be kicked. */
    private Reply kickDevice(String deviceId) {
        Tribe tribe = tribeOf(deviceId);
        if (tribe == null || tribe.adminDeviceId.equals(deviceId)) {
            return text("-1");
        }
        tribe.memberDeviceIdList.remove(deviceId);
        return text("1");
    }

    // ******************************************** // EXPORT FORMAT ******************************************** //

    /** The body is the raw token. An empty body while the user has stored no format keeps the local one. */
    private Reply getExportFormat(String token) {
        User user = userOf(sessionMap.get(token));
        if (user == null || user.exportFormat == null) {
            return text("");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("exportFormat", user.exportFormat);
        reply.addProperty("isDefaultFormat", user.isDefaultFormat);
        return json(reply);
    }

    private Reply updateExportDateFormat(JsonObject request) {
        User user = userOf(sessionMap.get(str(request, "token")));
        if (user == null) {
            return text("-1");
        }
        user.exportFormat = str(request, "exportFormat");
        user.isDefaultFormat = bool(request, "isDefaultFormat");
        return text("1");
    }

    // ******************************************** // HELPERS ******************************************** //

    private Device newDevice(String platform) {
        Device device = new Device();
        do {
            device.deviceId = newId(8);
        } while (deviceMap.containsKey(device.deviceId));
        device.platform = platform.isEmpty() ? "ANDROID" : platform;
        device.checkInAt = System.currentTimeMillis();
        deviceMap.put(device.deviceId, device);
        return device;
    }

    private Device deviceOf(String deviceId) {
        Device device = deviceMap.get(deviceId);
        return device != null ? device : newDevice("");
    }

    /**
     * Puts the device on the account. It may sync while the account has fewer than the free limit of
     * devices allowed.
     */
    private void attach(Device device, String email) {
        device.checkInAt = System.currentTimeMillis();
        if (email.equals(device.email)) {
            return;
        }
        device.isSyncAllowed = false;
        device.email = email;
        device.isSyncAllowed = countSyncAllowed(email) < FREE_DEVICE_LIMIT;
        device.linkAt = device.isSyncAllowed ? device.checkInAt : 0;
    }

    private List<Device> devicesOf(String email) {
        List<Device> list = new ArrayList<>();
        for (Device device : deviceMap.values()) {
            if (email.equals(device.email)) {
                list.add(device);
            }
        }
        return list;
    }

    private int countSyncAllowed(String email) {
        int count = 0;
        for (Device device : devicesOf(email)) {
            if (device.isSyncAllowed) {
                count++;
            }
        }
        return count;
    }

    /** One token per device: a new login on a device ends its earlier session. */
    private String newSession(String email, Device device) {
        sessionMap.values().removeIf(session -> session.deviceId.equals(device.deviceId));
        Session session = new Session();
        session.email = email;
        session.deviceId = device.deviceId;
        String token = newId(32);
        sessionMap.put(token, session);
        return token;
    }

    private User userOf(Session session) {
        return session == null ? null : userMap.get(emailKey(session.email));
    }

    private Tribe tribeOf(String deviceId) {
        for (Tribe tribe : tribeMap.values()) {
            if (tribe.memberDeviceIdList.contains(deviceId)) {
                return tribe;
            }
        }
        return null;
    }

    private void setPassword(User user, String password) {
        user.salt = newId(16);
        user.passwordHash = hash(user.salt, password);
        user.updatedAt = System.currentTimeMillis();
    }

    private static String hash(String salt, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : digest) {
                stringBuilder.append(String.format("%02x", b));
            }
            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String emailKey(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    /** Upper-case letters and digits: a device id is also a referral code, which the app upper-cases. */
    static String newId(int length) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            stringBuilder.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        }
        return stringBuilder.toString();
    }

    private Reply text(String body) {
        return new Reply(200, body, false);
    }

    /** A null element is an empty body, which the app parses to null. */
    private Reply json(JsonElement element) {
        return element == null ? text("") : new Reply(200, gson.toJson(element), true);
    }

    static JsonObject parse(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    static String str(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    static long num(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? 0 : element.getAsLong();
    }

    static double dbl(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? 0 : element.getAsDouble();
    }

    static boolean bool(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && !element.isJsonNull() && element.getAsBoolean();
    }

    static JsonArray list(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || !element.isJsonArray() ? new JsonArray() : element.getAsJsonArray();
    }
}
