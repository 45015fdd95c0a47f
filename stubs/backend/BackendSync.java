/*
 * Stand-in for the app's cloud backend, which can't be had here: the synced rows of each user, with
 * server timestamps and delete history, and the shared accounts with their share links, kept in
 * memory for BackendServer. Rows are the app's entity JSON, kept as sent (without localId).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class BackendSync {

    static final String[] TABLES = {"Account", "Budget", "Category", "Currency", "RepeatTransaction", "Transaction"};
    /** The JSON key holding each table's record id; lists and timestamps are named after the prefixes. */
    private static final String[] ID_KEYS = {"accountId", "budgetId", "categoryId", "currencyCode", "repeatTransactionId", "transactionId"};
    private static final String[] PREFIXES = {"account", "budget", "category", "currency", "repeatTransaction", "transaction"};
    static final long SHARE_LINK_LIFETIME = 24 * 3600 * 1000L;

    /** scope is the email of the user whose data holds the row: its owner, also for a shared account. */
    static class Row {
        String scope;
        String table;
        String recordId;
        String accountId;
        JsonObject data;
        long serverUpdatedAt;
    }

    static class Deletion {
        String scope;
        String table;
        String recordId;
        String accountId;
        long serverUpdatedAt;
    }

    static class Share {
        String shareLinkId;
        String accountId;
        String ownerEmail;
        boolean isDeleted;
        Map<String, Member> memberMap = new LinkedHashMap<>();
    }

    static class Member {
        boolean isBlocked;
        boolean isDeleted;
    }

    static class ShareLinkTemp {
        String shareLinkId;
        long expiryAt;
    }

    private final Map<String, Row> rowMap = new LinkedHashMap<>();
    private final List<Deletion> deletionList = new ArrayList<>();
    private final Map<String, Share> shareMap = new LinkedHashMap<>();
    private final Map<String, ShareLinkTemp> shareLinkTempMap = new HashMap<>();
    private long serverTime;

    /** Strictly increasing wall-clock milliseconds, so every change has its own server timestamp. */
    private long tick() {
        serverTime = Math.max(serverTime + 1, System.currentTimeMillis());
        return serverTime;
    }

    // ******************************************** // SYNC ******************************************** //

    /**
     * Applies the device's changes, then answers every visible row and deletion newer than the
     * device's timestamps, leaving out what this request wrote itself.
     */
    JsonObject dataSync(String email, JsonObject request) {
        Set<Object> writtenSet = new HashSet<>();
        for (int i = 0; i < TABLES.length; i++) {
            for (JsonElement element : BackendServer.list(request, PREFIXES[i] + "DataSyncList")) {
                JsonObject change = element.getAsJsonObject();
                JsonElement data = change.get("data");
                boolean isDelete = "DELETE".equals(BackendServer.str(change, "dataAction"));
                if (isDelete || (data != null && data.isJsonObject())) {
                    write(email, TABLES[i], BackendServer.str(change, "recordId"), isDelete ? null : data.getAsJsonObject(), writtenSet);
                }
            }
        }
        List<Share> joinedList = joinedShares(email);

        JsonObject reply = new JsonObject();
        reply.addProperty("isSyncAllowed", true);
        for (int i = 0; i < TABLES.length; i++) {
            long since = BackendServer.num(request, PREFIXES[i] + "ServerUpdateAt");
            JsonArray list = new JsonArray();
            for (Row row : rowMap.values()) {
                if (row.table.equals(TABLES[i]) && row.serverUpdatedAt > since && !writtenSet.contains(row) && isVisible(email, joinedList, row.scope, row.table, row.accountId)) {
                    list.add(row.data);
                }
            }
            reply.add(PREFIXES[i] + "List", list);
            reply.addProperty(PREFIXES[i] + "ServerUpdateAt", serverTime);
        }

        long since = BackendServer.num(request, "deleteHistoryServerUpdatedAt");
        JsonArray deleteHistoryList = new JsonArray();
        for (Deletion deletion : deletionList) {
            // A record written again after its deletion is not deleted on the devices.
            if (deletion.serverUpdatedAt > since && !writtenSet.contains(deletion) && isVisible(email, joinedList, deletion.scope, deletion.table, deletion.accountId)
                    && find(email, joinedList, deletion.table, deletion.recordId) == null) {
                JsonObject deleteHistory = new JsonObject();
                deleteHistory.addProperty("tableName", deletion.table);
                deleteHistory.addProperty("recordId", deletion.recordId);
                deleteHistoryList.add(deleteHistory);
            }
        }
        reply.add("deleteHistoryList", deleteHistoryList);
        reply.addProperty("deleteHistoryServerUpdatedAt", serverTime);

        JsonArray accountShareStatusList = new JsonArray();
        for (JsonElement element : BackendServer.list(request, "accountIdList")) {
            JsonObject accountShareStatus = shareStatus(email, element.getAsString());
            if (accountShareStatus != null) {
                accountShareStatusList.add(accountShareStatus);
            }
        }
        reply.add("accountShareStatusList", accountShareStatusList);
        return reply;
    }

    /** Every row the user sees, and the server time they are current to. */
    JsonObject fullDataSync(String email) {
        List<Share> joinedList = joinedShares(email);
        JsonObject reply = new JsonObject();
        reply.addProperty("isSyncAllowed", true);
        reply.addProperty("serverUpdatedAt", tick());
        for (int i = 0; i < TABLES.length; i++) {
            reply.add(PREFIXES[i] + "List", visibleRows(email, joinedList, TABLES[i], null));
        }
        return reply;
    }

    /** The rows the device kept after a full sync: its own ones and those newer than the server's. */
    void fullDataSyncUpload(String email, JsonObject request) {
        Set<Object> writtenSet = new HashSet<>();
        for (int i = 0; i < TABLES.length; i++) {
            for (JsonElement element : BackendServer.list(request, PREFIXES[i] + "List")) {
                JsonObject data = element.getAsJsonObject();
                write(email, TABLES[i], BackendServer.str(data, ID_KEYS[i]), data, writtenSet);
            }
        }
    }

    // ******************************************** // SHARES ******************************************** //

    /**
     * One share link per account, kept by its owner; each call adds a temporary id for the link
     * given out, valid for SHARE_LINK_LIFETIME. Null (an empty body) when another user owns it.
     */
    JsonObject getShareLinkId(String email, String accountId) {
        Share share = activeShare(accountId);
        if (share != null && !share.ownerEmail.equals(email)) {
            return null;
        }
        if (share == null) {
            share = new Share();
            share.shareLinkId = BackendServer.newId(16);
            share.accountId = accountId;
            share.ownerEmail = email;
            shareMap.put(share.shareLinkId, share);
        }
        ShareLinkTemp shareLinkTemp = new ShareLinkTemp();
        shareLinkTemp.shareLinkId = share.shareLinkId;
        shareLinkTemp.expiryAt = System.currentTimeMillis() + SHARE_LINK_LIFETIME;
        String shareLinkIdTemp = BackendServer.newId(16);
        shareLinkTempMap.put(shareLinkIdTemp, shareLinkTemp);

        JsonObject reply = new JsonObject();
        reply.addProperty("shareLinkId", share.shareLinkId);
        reply.addProperty("shareLinkIdTemp", shareLinkIdTemp);
        return reply;
    }

    /** The owner (admin) first, then the members not deleted; only the owner and members see it. */
    JsonArray getShareToUserList(String email, String shareLinkId, String accountId) {
        Share share = shareMap.get(shareLinkId);
        if (share == null || share.isDeleted) {
            share = activeShare(accountId);
        }
        JsonArray list = new JsonArray();
        if (share == null || !(share.ownerEmail.equals(email) || joinedShares(email).contains(share))) {
            return list;
        }
        list.add(shareUser(share.ownerEmail, false, true));
        for (Map.Entry<String, Member> entry : share.memberMap.entrySet()) {
            if (!entry.getValue().isDeleted) {
                list.add(shareUser(entry.getKey(), entry.getValue().isBlocked, false));
            }
        }
        return list;
    }

    /** "1" the owner ended the share; members see it deleted on their next sync. */
    String unshare(String email, String shareLinkId) {
        Share share = shareMap.get(shareLinkId);
        if (share == null || share.isDeleted || !share.ownerEmail.equals(email)) {
            return "-1";
        }
        share.isDeleted = true;
        return "1";
    }

    /** "1" done; "-1" (shown as "only admin") when the caller is not the owner or the user no member. */
    String shareAction(String email, String accountId, String blockAction, String memberEmail) {
        Share share = activeShare(accountId);
        Member member = share == null ? null : share.memberMap.get(memberEmail);
        if (member == null || !share.ownerEmail.equals(email)) {
            return "-1";
        }
        switch (blockAction) {
            case "BLOCK":
                member.isBlocked = true;
                return "1";
            case "UNBLOCK":
                member.isBlocked = false;
                return "1";
            case "DELETE":
                member.isDeleted = true;
                return "1";
            case "BLOCK_DELETE":
                member.isBlocked = true;
                member.isDeleted = true;
                return "1";
            default:
                return "-1";
        }
    }

    /**
     * Opens a share link: the user joins the share and gets the account with its transactions, or
     * the flags saying why not. Null (an empty body) while the owner has not synced the account yet.
     */
    JsonObject registerSharedAccount(String email, String shareLinkIdTemp) {
        JsonObject reply = new JsonObject();
        ShareLinkTemp shareLinkTemp = shareLinkTempMap.get(shareLinkIdTemp);
        Share share = shareLinkTemp == null ? null : shareMap.get(shareLinkTemp.shareLinkId);
        if (share == null || shareLinkTemp.expiryAt < System.currentTimeMillis()) {
            reply.addProperty("isShareLinkExpired", true);
            return reply;
        }
        Row account = rowMap.get(key(share.ownerEmail, "Account", share.accountId));
        Member member = share.memberMap.get(email);
        boolean isRefused = share.isDeleted || (member != null && (member.isBlocked || member.isDeleted));
        if (!isRefused && account == null) {
            return null;
        }
        if (!isRefused && member == null && !share.ownerEmail.equals(email)) {
            member = new Member();
            share.memberMap.put(email, member);
        }
        JsonObject accountData = new JsonObject();
        accountData.addProperty("accountId", share.accountId);
        reply.add("account", account == null ? accountData : account.data);
        reply.add("transactionList", isRefused ? new JsonArray() : visibleRows(share.ownerEmail, new ArrayList<Share>(), "Transaction", share.accountId));
        reply.addProperty("isBlocked", member != null && member.isBlocked);
        reply.addProperty("serverUpdatedAt", serverTime);
        reply.addProperty("ownerEmail", share.ownerEmail);
        reply.addProperty("isShareToUserDeleted", member != null && member.isDeleted);
        reply.addProperty("isShareLinkDeleted", share.isDeleted);
        reply.addProperty("isShareLinkExpired", false);
        reply.addProperty("shareLinkId", share.shareLinkId);
        return reply;
    }

    /** The joining device's own transactions of the shared account, stored with the owner's. */
    String registerSharedAccountUploadData(String email, String shareLinkId, JsonArray transactionList) {
        Share share = shareMap.get(shareLinkId);
        List<Share> joinedList = joinedShares(email);
        if (share == null || share.isDeleted || !(share.ownerEmail.equals(email) || joinedList.contains(share))) {
            return "-1";
        }
        Set<Object> writtenSet = new HashSet<>();
        for (JsonElement element : transactionList) {
            JsonObject data = element.getAsJsonObject();
            if (share.accountId.equals(BackendServer.str(data, "accountId"))) {
                write(email, "Transaction", BackendServer.str(data, "transactionId"), data, writtenSet);
            }
        }
        return "1";
    }

    // ******************************************** // HELPERS ******************************************** //

    /**
     * Stores (data non-null) or deletes one record. A record moving to another scope, such as a
     * transaction moved out of a shared account, leaves a deletion where it was. A member deleting
     * a shared account leaves the share; the owner's account stays.
     */
    private void write(String email, String table, String recordId, JsonObject data, Set<Object> writtenSet) {
        List<Share> joinedList = joinedShares(email);
        String accountId = table.equals("Account") ? recordId : (table.equals("Transaction") && data != null ? BackendServer.str(data, "accountId") : null);
        String scope = accountId == null ? email : scopeOf(email, accountId);
        Row old = find(email, joinedList, table, recordId);
        if (old != null && data == null && table.equals("Account") && !old.scope.equals(email)) {
            for (Share share : joinedList) {
                if (share.accountId.equals(recordId)) {
                    share.memberMap.get(email).isDeleted = true;
                }
            }
            return;
        }
        if (old != null && (data == null || !old.scope.equals(scope))) {
            rowMap.remove(key(old.scope, table, recordId));
            Deletion deletion = new Deletion();
            deletion.scope = old.scope;
            deletion.table = table;
            deletion.recordId = recordId;
            deletion.accountId = old.accountId;
            deletion.serverUpdatedAt = tick();
            deletionList.add(deletion);
            writtenSet.add(deletion);
        }
        if (data == null || scope == null) {
            return;
        }
        data.remove("localId");
        Row row = new Row();
        row.scope = scope;
        row.table = table;
        row.recordId = recordId;
        row.accountId = accountId;
        row.data = data;
        row.serverUpdatedAt = tick();
        rowMap.put(key(scope, table, recordId), row);
        writtenSet.add(row);
    }

    /**
     * Where a user's write to an account lands: with the owner's rows for a shared account the user
     * belongs to, nowhere (null) once blocked or removed from it, else with the user's own rows.
     */
    private String scopeOf(String email, String accountId) {
        String scope = email;
        for (Share share : shareMap.values()) {
            Member member = share.memberMap.get(email);
            if (member == null || !share.accountId.equals(accountId)) {
                continue;
            }
            if (!share.isDeleted && !member.isBlocked && !member.isDeleted) {
                return share.ownerEmail;
            }
            scope = null;
        }
        return scope;
    }

    private Row find(String email, List<Share> joinedList, String table, String recordId) {
        Row row = rowMap.get(key(email, table, recordId));
        if (row != null) {
            return row;
        }
        for (Share share : joinedList) {
            row = rowMap.get(key(share.ownerEmail, table, recordId));
            if (row != null && share.accountId.equals(row.accountId)) {
                return row;
            }
        }
        return null;
    }

    /** A user sees their own rows, and the account and transactions of each share they belong to. */
    private boolean isVisible(String email, List<Share> joinedList, String scope, String table, String accountId) {
        if (scope.equals(email)) {
            return true;
        }
        if (table.equals("Account") || table.equals("Transaction")) {
            for (Share share : joinedList) {
                if (share.ownerEmail.equals(scope) && share.accountId.equals(accountId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The table's rows the user sees, of one account when accountId is non-null. */
    private JsonArray visibleRows(String email, List<Share> joinedList, String table, String accountId) {
        JsonArray list = new JsonArray();
        for (Row row : rowMap.values()) {
            if (row.table.equals(table) && (accountId == null || accountId.equals(row.accountId)) && isVisible(email, joinedList, row.scope, row.table, row.accountId)) {
                list.add(row.data);
            }
        }
        return list;
    }

    private List<Share> joinedShares(String email) {
        List<Share> list = new ArrayList<>();
        for (Share share : shareMap.values()) {
            Member member = share.memberMap.get(email);
            if (!share.isDeleted && member != null && !member.isBlocked && !member.isDeleted) {
                list.add(share);
            }
        }
        return list;
    }

    private Share activeShare(String accountId) {
        for (Share share : shareMap.values()) {
            if (!share.isDeleted && share.accountId.equals(accountId)) {
                return share;
            }
        }
        return null;
    }

    /** For an account shared with the user: whether they are blocked or the share ended for them. */
    private JsonObject shareStatus(String email, String accountId) {
        JsonObject accountShareStatus = null;
        for (Share share : shareMap.values()) {
            Member member = share.memberMap.get(email);
            if (member == null || !share.accountId.equals(accountId)) {
                continue;
            }
            accountShareStatus = new JsonObject();
            accountShareStatus.addProperty("accountId", accountId);
            accountShareStatus.addProperty("isBlocked", member.isBlocked);
            accountShareStatus.addProperty("isShareDeleted", share.isDeleted || member.isDeleted);
            if (!share.isDeleted && !member.isBlocked && !member.isDeleted) {
                return accountShareStatus;
            }
        }
        return accountShareStatus;
    }

    private JsonObject shareUser(String email, boolean isBlocked, boolean isAdmin) {
        JsonObject shareUser = new JsonObject();
        shareUser.addProperty("email", email);
        shareUser.addProperty("isBlocked", isBlocked);
        shareUser.addProperty("isAdmin", isAdmin);
        return shareUser;
    }

    private static String key(String scope, String table, String recordId) {
        return scope + "\n" + table + "\n" + recordId;
    }
}
