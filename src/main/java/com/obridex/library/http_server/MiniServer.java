/*
 * Runs a local HTTP server on port 6863 that serves web files from the app's files folder and
 * routes POST API paths to handler classes. A timer fires first after 3 s and then every 10 s.
 * Each tick starts a worker thread that pushes queued data-sync records to the cloud, then
 * recalculates balances for accounts queued in accountRecalculateList. startServer creates the
 * server and timer together. stopServer runs one last tick and then tears both down, and a single
 * shared instance holds all of this state.
 */
package com.obridex.library.http_server;

import android.content.Context;

import com.obridex.database.entity.Account;
import com.obridex.database.repository.AccountRepository;
import com.obridex.database.repository.DataSyncRepository;
import com.obridex.library.DbSyncUtils;
import com.obridex.library.andyorm.ApiAndroidOrm;
import com.obridex.library.http.HttpPost;
import com.obridex.model.GlobalData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MiniServer {

    /**
     * Eagerly created single instance; the private constructor makes getInstance the only way to
     * reach it.
     */
    private static final MiniServer ourInstance = new MiniServer();
    /**
     * Null means stopped. startServer checks it so that a second call does nothing, and sets it
     * back to null when a start fails.
     */
    private SimpleHttpServer server;
    private Timer timer;

    private static final String METHOD_POST = "POST";
    private final int port = 6863;

    private ApiAndroidOrm apiAndroidOrm = new ApiAndroidOrm();

    public static MiniServer getInstance() {

        return ourInstance;
    }

    /**
     * Keys are account ids queued by ApiRecalculateBalance. Values are never read, so an id queued
     * twice is recalculated once per tick.
     */
    public Map<String, Boolean> accountRecalculateList = new HashMap<>();
    /**
     * Set while a tick is recalculating, so an overlapping tick skips that work instead of running
     * it twice.
     */
    private volatile boolean isBalanceCalculating = false;

    private MiniServer() {

    }

    public void startServer(){

        if(server != null) return;

        accountRecalculateList.clear();
        initTimer();

        try {

            server = new SimpleHttpServer(port);
            server.setUrl404Redirect("/index.html");
            SimpleHttpServer.VirtualHost host =  server.getVirtualHost(null);

            // Static files come from the web4 folder under the app's files directory.
            host.addContext("/", new SimpleHttpServer.FileContextHandler(getWebFolderFile(GlobalData.getInstance().mainActivity)));

            host.addContext("/api/api-orm", new ApiCall(), METHOD_POST);
            host.addContext("/api/update-export-date-format", new ApiUpdateExportFormat(), METHOD_POST);
            host.addContext("/api/data-sync", new ApiUpdateDataSync(), METHOD_POST);
            host.addContext("/api/data-sync-list", new ApiUpdateDataSyncList(), METHOD_POST);
            host.addContext("/api/update-transaction-on-category-changed", new ApiUpdateTransactionOnCategoryChanged(), METHOD_POST);
            host.addContext("/api/is-passcode-required", new ApiPassCodeRequired(), METHOD_POST);
            host.addContext("/api/sign-in", new ApiSignIn(), METHOD_POST);
            host.addContext("/api/passcode-check", new ApiPasscodeCheck(), METHOD_POST);
            host.addContext("/api/purchase-vip", new ApiPurchaseVip(), METHOD_POST);
            host.addContext("/api/get-vip", new ApiGetVip(), METHOD_POST);
            host.addContext("/api/re-calculate-balance", new ApiRecalculateBalance(), METHOD_POST);
            host.addContext("/api/update-data", new ApiUpdateData(), METHOD_POST);

            server.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the field makes isStarted report false and lets a later startServer try
            // again; the timer started above keeps running.
            server = null;
        }

    }

    private void initTimer(){
        if(timer != null) return;
        timer = new Timer();
        // First tick after 3000 ms, then every 10000 ms. At a fixed rate, late ticks can fire in
        // quick succession to catch up.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                onTimeout();
            }
        }, 3000, 10000);
    }

    private void destroyTimer(){
        if(timer == null) return;
        timer.cancel();
        timer = null;
    }

    /**
     * Each tick does its work on a new thread, so network and database calls never block the timer
     * thread.
     */
    private void onTimeout(){
        //sync database to cloud
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    performCloudDataSync();

                    //re calculate account
                    if(accountRecalculateList.size() <= 0) return;
                    // The check and the set happen under the instance lock, so two workers can't
                    // both start recalculating. The finally block clears the flag even if a
                    // recalculation throws.
                    synchronized (MiniServer.this) {
                        if(isBalanceCalculating) return;
                        isBalanceCalculating = true;
                    }

                    try {
                        List<Account> accounts = AccountRepository.getInstance().allSortBySequence();
                        GlobalData.getInstance().initGlobalAccounts(accounts);

                        for (Map.Entry<String, Boolean> entry: accountRecalculateList.entrySet()){
                            DbSyncUtils.reCalculateAccountAndBalance(entry.getKey());
                        }

                        // The queue is emptied only after every entry is processed. An exception
                        // skips this step, so the ids stay queued for the next tick.
                        accountRecalculateList.clear();
                    } finally {
                        isBalanceCalculating = false;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        th.start();
    }

    /**
     * Returns the web4 folder under the context's files directory, creating it and its parent when
     * absent. Each mkdir creates only one level.
     */
    private File getWebFolderFile(Context context){

        String folderPathString = context.getFilesDir().getAbsolutePath();
        String zipFilePathString = folderPathString + File.separator +  "web4";

        File appDir = new File(folderPathString);
        File webZipFile = new File(zipFilePathString);

        if(!appDir.exists()){
            appDir.mkdir();
        }

        if(!webZipFile.exists()){
            webZipFile.mkdir();
        }

        return webZipFile;
    }

    /**
     * Passes the raw body to apiAndroidOrm.getResults and returns the result string as plain text.
     */
    class ApiCall implements SimpleHttpServer.ContextHandler {
        @Override
        public int serve(SimpleHttpServer.Request req, SimpleHttpServer.Response resp) throws IOException {

            String bodyText = req.getBodyText();
            String results = apiAndroidOrm.getResults(bodyText);

            resp.getHeaders().add("Content-Type", "text/plain");
            resp.send(200, results);

            return 0;
        }
    }

    class WebRequest implements SimpleHttpServer.ContextHandler {

        @Override
        public int serve(SimpleHttpServer.Request req, SimpleHttpServer.Response resp) throws IOException {

            String filePath = req.getPath();

            try {

                InputStream inputStream =  load(filePath);

                if(inputStream == null){
                    resp.send(404, "");
                }else{

                    SimpleHttpServer.serveAndroidFileContent(inputStream, req.getPath(), req, resp);

                    try {
                        inputStream.close();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return 0;
        }

        /**
         * Turns a request path into an asset name. "/" or "" becomes index.html, a query starting
         * after the first character is cut off, and a leading slash is removed, so
         * "/css/site.css?v=2" opens css/site.css. A name with no dot that doesn't end in '/' gets
         * index.html appended. Any error returns null.
         */
        InputStream load(String filePath){
            try {

                if(filePath.equalsIgnoreCase("/") || filePath.equalsIgnoreCase("")){
                    filePath = "index.html";
                }

                int queryStartIndex = filePath.indexOf("?");
                if(queryStartIndex > 0){
                    filePath = filePath.substring(0, queryStartIndex);
                }

                if( filePath.length() > 0 && filePath.substring(0, 1).equals("/") ){
                    filePath = filePath.substring(1);
                }

                String lastChar = filePath.substring(filePath.length()-1);
                if(!lastChar.equalsIgnoreCase("/") && filePath.indexOf(".") < 0){
                    filePath = filePath + "index.html";
                }

                return GlobalData.getInstance().mainActivity.getAssets().open(filePath);

            }catch (Exception ex){
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Runs one final tick to push pending sync records and queued recalculations, then stops the
     * server and the timer. That tick's worker thread may still be running when this returns.
     */
    public void stopServer(){

        if(server == null){
            return;
        }

        onTimeout();
        server.stop();
        server = null;
        destroyTimer();
    }

    public boolean isStarted(){
        return server != null;
    }

    /**
     * Does nothing while the data-sync table is empty. Otherwise it asks DbSyncUtils for the
     * upload request and attaches listeners that clear its isSyncing flag on success or error.
     */
    public void performCloudDataSync(){
        long countData = DataSyncRepository.getInstance().count();
        if(countData <= 0) return;

        HttpPost httpPost = DbSyncUtils.getInstance().syncCloudDb("data-sync");

        if(httpPost != null){
            httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
                @Override
                public void onSuccess(final String resultString) {
                    // The success result is handled on a new thread, and isSyncing is cleared only
                    // if onSuccess returns without throwing.
                    Thread th = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                DbSyncUtils.getInstance().onSuccess(resultString);
                                DbSyncUtils.getInstance().isSyncing = false;
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    });
                    th.start();
                }
            });
            httpPost.setOnErrorListener(new HttpPost.OnErrorListener() {
                @Override
                public void onError(String error) {
                    try {
                        DbSyncUtils.getInstance().isSyncing = false;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
