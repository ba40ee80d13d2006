/*
 * Finds the channel the installed APK was packaged with and caches it in SharedPreferences, keyed
 * by the APK file's last-modified time so the zip is scanned only after the file changes. init
 * reads the stored "ff_apk_c2c" value and calls getChannelByUnzip to look for a
 * "META-INF/qtchannel" entry. It stores the outcome and also passes it to
 * ManifestUtil.setMarketCode. ManifestUtil.initMarketCode calls init and prefers a non-empty
 * result.
 */
package com.ff.gamesdk.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ReaderApk implements Const {

    private static final String TAG = "ReaderApk";

    private static File getApkFile(String apkFilePath) {
        File apkFile = null;
        if (apkFilePath != null && apkFilePath.length() > 0) {
            apkFile = new File(apkFilePath);
        }
        return apkFile;
    }

    /**
     * Returns the text after the last underscore of the first entry whose name contains
     * "META-INF/qtchannel", so "META-INF/qtchannel_abc12" gives "abc12". The result is "" when no
     * entry matches, the name has no underscore, or the zip cannot be read. The zip is closed in
     * finally in every case.
     */
    public static String getChannelByUnzip(String path) {
        String channel = "";
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(path);
            Enumeration entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                channel = entry.getName();
                if (channel.indexOf("META-INF/qtchannel") > -1) {
                    LogDebugger.info(TAG, "found channel " + channel);
                    break;
                }
                // Cleared for each entry that does not match, so a loop that ends without a match
                // leaves channel empty.
                channel = "";
            }
        } catch (IOException e) {
            channel = "";
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        int idx = channel.lastIndexOf("_");
        if (idx > -1) {
            channel = channel.substring(idx + 1);
        } else {
            channel = "";
        }
        return channel;
    }

    /**
     * Accepts ASCII digits, letters and underscore only.
     */
    private static boolean isCharLegal(char c) {
        return ((c >= '0' && c <= '9')
                || (c >= 'a' && c <= 'z')
                || (c >= 'A' && c <= 'Z')
                || (c == '_'));
    }

    /**
     * null is rejected; an empty string passes, since the loop has nothing to reject.
     */
    public static boolean isChannelCharLegal(String channel) {
        boolean legal = false;
        if (channel != null) {
            int len = channel.length();
            for (int i = 0; i < len; ++i) {
                char c = channel.charAt(i);
                if (!isCharLegal(c)) {
                    return legal;
                }
            }
            legal = true;
        }
        return legal;
    }

    /**
     * Accepts 1 to 16 characters; null and empty fail.
     */
    public static boolean isChannelLengthLegal(String channel) {
        boolean legal = false;
        if (channel != null) {
            int len = channel.length();
            if (len > 0 && len <= 16) {
                legal = true;
            }
        }
        return legal;
    }

    /**
     * Returns the stored "ff_apk_c2c" value unless the APK's modification time differs from the
     * stored "ff_apk_mtime". In that case a non-empty zip channel that differs from the stored
     * value replaces it, and both preferences are rewritten. A null context returns "". Errors are
     * printed and the value held so far is returned.
     */
    public static String init(Context context) {
        String result = "";
        if (context == null) {
            return result;
        }
        result = SPUtil.getSP(context, "ff_apk_c2c", "");

        try {
            File apkFile = new File(context.getPackageManager().getApplicationInfo("" + context.getPackageName(), 0).sourceDir);
            if (apkFile != null && apkFile.exists()) {

                //使用文件最后修改时间来做对比
                String lastModified = SPUtil.getSP(context, "ff_apk_mtime", "");

                LogDebugger.info(TAG, " lastModified " + lastModified);

                String lastModifiedNew = "" + apkFile.lastModified();
                LogDebugger.info(TAG, "file " + apkFile.getName() + " lastModified " + lastModifiedNew);
                // Compared as strings. On the first run "" is stored, so the times always differ
                // and a scan takes place.
                if (!lastModified.equals("" + lastModifiedNew)) {
                    String apkFilePath = apkFile.getAbsolutePath();
                    try {
                        long nowTime = System.currentTimeMillis();
                        String channel = "";
                        LogDebugger.info(TAG, "loadChannel  " + channel);
                        // Keeps the stored channel so that the zip channel is compared against it
                        // and not against any later change to result.
                        String resultApk = result;
                        if (StringUtils.isNull(channel) || channel.startsWith("err") || channel.equals(result) || (channel.indexOf("default") >= 0)) {

                        } else {
                            result = channel;
                        }

                        //计算另外一种渠道格式
                        String qtChannel = getChannelByUnzip(apkFilePath);
                        LogDebugger.info(TAG, "getChannelByUnzip " + qtChannel);
                        if(!StringUtils.isNull(qtChannel) && !qtChannel.equals(resultApk)){
                            result = qtChannel;
                        }

                        // Any non-empty zip channel is set on ManifestUtil, even when it equals
                        // the stored value.
                        if(!StringUtils.isNull(qtChannel)){
                            ManifestUtil.setMarketCode(qtChannel);
                        }

                        if (context != null) {
                            SPUtil.setSP(context, "ff_apk_c2c", "" + result);
                            // If anything above throws, neither preference is written, so the next
                            // init scans the APK again.
                            SPUtil.setSP(context, "ff_apk_mtime", lastModifiedNew);
                        } else {
                            ManifestUtil.setMarketCode2(result);
                        }

                        long afterTime = System.currentTimeMillis();
                        LogDebugger.info(TAG, "获取渠道共用时间：" + (afterTime - nowTime));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
