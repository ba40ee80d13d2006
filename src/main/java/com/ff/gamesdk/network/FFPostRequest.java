/*
 * Runs one POST through HttpConnecter on the calling thread and reports the parsed JSON map to
 * onSuccess or onFailure, which subclasses override. Attachments turn the request into a multipart
 * upload; otherwise postStr is sent as the body. A result counts as success only when its "code"
 * is "0". Everything else goes through doFail, which may replay a cached earlier success.
 */
package com.ff.gamesdk.network;

import com.ff.gamesdk.util.FileUtil;
import com.ff.gamesdk.util.JsonUtils;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class FFPostRequest implements Runnable {

    public static final String POST = "post";
    private String method = POST;
    private String uri;
    private String postStr = "";
    private ArrayList<File> attachments = new ArrayList<File>();
    private boolean needCache = false;
    private String cacheFile = "";

    public FFPostRequest(String uri, String postStr) {
        this(uri, postStr, false, "");
    }

    public FFPostRequest(String uri, String postStr, boolean needCache,
                         String cacheFile) {
        this.uri = uri;
        this.method = POST;
        this.postStr = postStr;
        this.needCache = needCache;
        this.cacheFile = cacheFile;
    }

    public FFPostRequest(String uri, ArrayList<File> fileStrs) {
        this.uri = uri;
        this.method = POST;
        this.attachments = fileStrs;
        this.needCache = false;
    }


    @Override
    public void run() {
        String response = "";
        try {
            if (attachments != null && attachments.size() > 0) {
                response = HttpConnecter.post(uri, null, attachments);
            } else {
                response = HttpConnecter.post(uri, postStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
            doFail(null);
            return;
        }
        if (response == null) {
            LogDebugger.exception("response data is null.");
            doFail(null);
            return;
        }
        // This is a shape check before parsing: only bodies that begin with { and end with } reach
        // JsonUtils.
        if (!(response.startsWith("{") && response.endsWith("}"))) {
            LogDebugger.exception("response data is not json format.");
            doFail(null);
            return;
        }
        Map result = JsonUtils.bindDataToModel(response);
        if (result == null) {
            doFail(result);
            return;
        }
        String status = (String) result.get("code");
        if (status.equals("0")) {
            // onSuccess runs first, so the cache file is written only after the callback returns.
            onSuccess(result);
            if (needCache) {
                FileUtil.writerFile(cacheFile, response);
            }
        } else {
            doFail(result);
        }
    }

    /**
     * 请求失败时，若启用缓存则尝试使用缓存的成功响应，否则回调 onFailure
     */
    public void doFail(Map<?, ?> map) {
        boolean success = false;
        if (needCache) {
            // Any failure, including a non-"0" code, tries the cache first. A cached body with
            // code "0" goes to onSuccess, so the subclass cannot tell it from a fresh response.
            String readFile = FileUtil.readFile(cacheFile);
            if (needCache && !StringUtils.isNull(readFile)) {
                Map result = JsonUtils.bindDataToModel(readFile);
                if (result != null) {
                    String status = (String) result.get("code");
                    if (status.equals("0")) {
                        onSuccess(result);
                        success = true;
                    }
                }
            }
        }
        if (!success) {
            // Receives the failed response's map, or null when the request threw, returned nothing
            // or was not JSON.
            onFailure(map);
        }
    }

    //返回完整地址(默认地址+api接口)
    public String getFullUri(String defUrl, String apiUri) {
        // This is plain concatenation, so the separator must already be in one part: "base" and
        // "/login" give "base/login". A null apiUri returns defUrl alone.
        if (apiUri != null) {
            return defUrl + apiUri;
        }
        return defUrl;
    }

    protected void onStart() {

    }

    protected void onSuccess(Map<?, ?> result) {

    }

    protected void onFailure(Map<?, ?> result) {

    }

}
