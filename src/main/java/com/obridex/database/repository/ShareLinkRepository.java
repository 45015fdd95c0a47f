/*
 * Wraps the share link DAO in an eagerly created singleton. It looks share links up by their own
 * id or by account id and forwards inserts, updates and deletes unchanged. The DAO is read from
 * GlobalData's appDatabase when the instance is built, so that database must be ready first, and
 * initDao rebinds it later.
 */
package com.obridex.database.repository;

import com.obridex.database.dao.ShareLinkDao;
import com.obridex.database.entity.ShareLink;
import com.obridex.model.GlobalData;

import java.util.List;

public class ShareLinkRepository {
    private static final ShareLinkRepository ourInstance = new ShareLinkRepository();

    public static ShareLinkRepository getInstance() {
        return ourInstance;
    }

    private ShareLinkRepository() {

    }

    private ShareLinkDao shareLinkDao = GlobalData.getInstance().appDatabase.shareLinkDao();

    public void initDao() {
        shareLinkDao = GlobalData.getInstance().appDatabase.shareLinkDao();
    }

    public ShareLink getShareLinkByAccountId(String accountId) {
        return shareLinkDao.getShareLinkByAccountId(accountId);
    }

    public ShareLink find(String shareLinkId) {
        return shareLinkDao.find(shareLinkId);
    }

    /**
     * Hands back whatever long the DAO's insert returns, unchanged.
     */
    public long insert(ShareLink shareLink) {
        return shareLinkDao.insert(shareLink);
    }

    public void delete(ShareLink shareLink) {
        shareLinkDao.deleteMultiple(shareLink);
    }

    public void updateMultiple(ShareLink... shareLinks) {
        shareLinkDao.updateMultiple(shareLinks);
    }

    public void deleteAll() {
        shareLinkDao.deleteAll();
    }

    public void insertMultiple(List<ShareLink> shareLinkList) {
        shareLinkDao.insertMultiple(shareLinkList);
    }
}
