/*
 * Static helpers that make blocking HTTP calls and return the response body as one string, or null
 * for a status outside 200–399. get uses the Apache client. The two post methods use
 * HttpURLConnection: one sends a form string, the other builds a multipart body by hand. All three
 * stamp the same device and app headers through the overloaded setHeader. Errors are handled
 * differently: the string post prints the exception and returns null, while get and the multipart
 * post rethrow the original exception unchecked through rethrow.
 */
package com.ff.gamesdk.network;

import android.text.TextUtils;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.SDKConfig;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.ManifestUtil;
import com.ff.gamesdk.util.PhoneUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressWarnings("deprecation")
public class HttpConnecter {
    /**
     * Read timeout in milliseconds; only post(String, String) applies it.
     */
    protected static final int TIME_OUT = 10 * 1000;// 10秒
    /**
     * The longer read timeout, used only by the multipart post.
     */
    protected static final int TIME_OUT_UPIMG = 30 * 1000;// 30秒

    public static String get(String urlStr) {
        // A new client is created per call, so no connection or cookie state carries over
        // between GET requests; it is shut down when the call ends.
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet httpGet = new HttpGet(urlStr);
            setHeader(httpGet);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            int code = httpResponse.getStatusLine().getStatusCode();
            // Success and redirect codes alike are read as a body; any other status falls through
            // to return null.
            if (code >= 200 && code < 400) {
                LogDebugger.println("HTTP GET:" + urlStr);
                StringBuilder builder = new StringBuilder();
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(httpResponse.getEntity()
                                .getContent(), "UTF-8"));
                // Lines are appended without separators, so a multi-line body comes back joined
                // into one line.
                for (String s = bufferedReader.readLine(); s != null; s = bufferedReader
                        .readLine()) {
                    builder.append(s);
                }
                bufferedReader.close();
                LogDebugger.println("HTTP GET:" + urlStr);
                LogDebugger.println("Response:" + builder.toString());
                return builder.toString();
            }
        } catch (Throwable throwable) {
            // Because rethrow hides checked exceptions from the compiler, this method declares
            // none, and callers cannot name IOException in a catch around it.
            throw rethrow(throwable);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * GZIP解码
     */
    public static String gzipToString(InputStream inputStream, String encode)
            throws IOException {
        // A null stream yields an empty string rather than null.
        if (inputStream == null) {
            return "";
        }
        GZIPInputStream gis = new GZIPInputStream(inputStream);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            while (true) {
                // Reads at most 1024 bytes per pass until end of stream, so a 2500-byte payload
                // needs at least three reads.
                int len = gis.read(buffer);
                if (len == -1) {
                    break;
                }
                baos.write(buffer, 0, len);
            }
            byte[] bytes = baos.toByteArray();
            // Decoding happens once on the full byte array, so a multi-byte character split across
            // two buffers still decodes correctly.
            String res = new String(bytes, encode);
            LogDebugger.println("Response:" + res);
            return res;
        } finally {
            // Both streams close even if reading or decoding throws. Closing gis also closes the
            // caller's inputStream.
            baos.close();
            gis.close();
        }
    }

    public static String post(String url, String param) {
        try {
            LogDebugger.println("HTTP POST:" + url);
            HttpURLConnection httpCon = null;
            URL postUrl = new URL(url);
            // Only an https URL takes this branch. Only this branch sets the
            // form content type; the plain-HTTP branch sends a Charsert header instead.
            if (url.startsWith("https")) {
                httpCon = (HttpsURLConnection) postUrl.openConnection();
                httpCon.setRequestProperty("content-type",
                        "application/x-www-form-urlencoded");
            } else {
                httpCon = (HttpURLConnection) postUrl.openConnection();
                httpCon.setRequestProperty("Charsert", "UTF-8");
            }
            // Only a read timeout is set here. A 10-second stall while waiting for response bytes
            // throws and ends in the null return below.
            httpCon.setReadTimeout(TIME_OUT);
            httpCon.setDoInput(true);
            httpCon.setDoOutput(true);
            httpCon.setUseCaches(false);
            httpCon.setRequestMethod("POST");
            // Headers must be set before getOutputStream opens the connection. setRequestProperty
            // fails once connected, and setHeader would swallow that failure silently.
            setHeader(httpCon);
            BufferedOutputStream out = new BufferedOutputStream(
                    httpCon.getOutputStream());
            if (param != null)
                out.write(param.getBytes("UTF-8"));
            out.flush();
            out.close();
            int responseCode = httpCon.getResponseCode();
            LogDebugger.println("HTTP responseCode:" + responseCode);
            if (responseCode >= 200 && responseCode < 400) {
                InputStream inputStream = httpCon.getInputStream();
                StringBuffer buffer = new StringBuffer();
                // With no charset argument, the reader uses the platform default charset, which on
                // Android is UTF-8.
                InputStreamReader reader = new InputStreamReader(inputStream);
                BufferedReader bufReader = new BufferedReader(reader);
                String lineStr;
                // The loop body is empty: the update clause appends each line, so the body is
                // joined without line breaks, as in get.
                for (; (lineStr = bufReader.readLine()) != null; buffer
                        .append(lineStr))
                    ;
                bufReader.close();
                LogDebugger.println("Response string:" + buffer.toString());
                return buffer.toString();
            }
            return null;
        } catch (Exception exception) {
            exception.printStackTrace();
            // Every exception here, from a malformed URL to a timeout, becomes null, the same
            // value an out-of-range status gives, so callers cannot tell the two apart.
            return null;
        }
    }

    public static String post(String urlStr, List<NameValuePair> params,
                              List<File> files) {
        try {
            LogDebugger.println("HTTP POST:" + urlStr);
            // A fresh UUID per request makes a clash with file bytes unlikely. The same value must
            // appear in the Content-Type header and in every part delimiter below.
            String BOUNDARY = UUID.randomUUID().toString(); // 边界标识
            // 随机生成
            String CHARSET = "UTF-8";
            String PREFIX = "--";
            String LINE_END = "\r\n";
            String CONTENT_TYPE = "multipart/form-data";
            StringBuilder sb = new StringBuilder();
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(TIME_OUT_UPIMG);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Charsert", CHARSET);
            conn.setRequestProperty("Content-Type", CONTENT_TYPE
                    + ";boundary=" + BOUNDARY);
            setHeader(conn);
            if (params != null) {
                // Each text field becomes one part: delimiter line, headers, blank line, value,
                // CRLF. With params null, no text parts are written.
                for (NameValuePair name : params) {
                    sb.append(PREFIX);
                    sb.append(BOUNDARY);
                    sb.append(LINE_END);
                    sb.append("Content-Disposition: form-data; name=\""
                            + name.getName() + "\"" + LINE_END);
                    sb.append("Content-Type: text/plain; charset=" + CHARSET
                            + LINE_END);
                    sb.append("Content-Transfer-Encoding: 8bit" + LINE_END);
                    sb.append(LINE_END);
                    sb.append(name.getValue());
                    sb.append(LINE_END);
                }
            }
            DataOutputStream outStream = new DataOutputStream(
                    conn.getOutputStream());
            outStream.write(sb.toString().getBytes());
            // 发送文件数据
            int i = 0;
            if (files != null) {
                for (File file : files) {
                    // Files are numbered by their position in the list, so the first goes up as
                    // field file0 and the second as file1.
                    StringBuilder sb1 = new StringBuilder();
                    sb1.append(PREFIX);
                    sb1.append(BOUNDARY);
                    sb1.append(LINE_END);
                    // name是post中传参的键 filename是文件的名称
                    sb1.append("Content-Disposition: form-data; name=\"" + "file"
                            + i + "\"; filename=\"" + file.getName() + "\""
                            + LINE_END);
                    sb1.append("Content-Type: application/octet-stream; charset="
                            + CHARSET + LINE_END);
                    sb1.append(LINE_END);
                    outStream.write(sb1.toString().getBytes());
                    // The file is streamed in 2048-byte chunks rather than loaded whole, so an
                    // upload never needs its full size in memory.
                    InputStream is = new FileInputStream(file);
                    byte[] buffer = new byte[2048];
                    int len = 0;
                    try {
                        while ((len = is.read(buffer)) != -1) {
                            outStream.write(buffer, 0, len);
                        }
                    } finally {
                        is.close();
                    }
                    // The CRLF after the file bytes must precede the next delimiter; without it
                    // the part's data would run into the boundary line.
                    outStream.write(LINE_END.getBytes());
                    i++;
                }
            }
            // 请求结束标志
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
            // The closing delimiter has a trailing -- after the boundary, so boundary abc ends the
            // body with --abc--, telling the server no parts follow.
            outStream.write(end_data);
            outStream.flush();
            outStream.close();
            int responseCode = conn.getResponseCode();
            if (responseCode >= 200 && responseCode < 400) {
                InputStream inputStream = conn.getInputStream();
                StringBuffer buffer = new StringBuffer();
                InputStreamReader reader = new InputStreamReader(inputStream);
                BufferedReader bufReader = new BufferedReader(reader);
                String lineStr;
                for (; (lineStr = bufReader.readLine()) != null; buffer
                        .append(lineStr))
                    ;
                bufReader.close();
                LogDebugger.println("Response string:" + buffer.toString());
                return buffer.toString();
            }
            return null;
        } catch (Throwable throwable) {
            // Unlike in post(String, String), failures here reach the caller as the original
            // exception instead of becoming null.
            throw rethrow(throwable);
        }
    }

    private static void setHeader(HttpURLConnection httpObj) {
        // An exception from any lookup below stops header setting at that point and is swallowed,
        // so the request goes out with only the headers set before it.
        try {
            // DEVICE joins DEVICE_ID and OAID with a hyphen, so "abc" and "xyz" give "abc-xyz".
            // When DEVICE_ID is null, the header is sent empty.
            if (Config.DEVICE_ID != null) {
                httpObj.setRequestProperty("DEVICE", Config.DEVICE_ID + "-" + Config.OAID);
            } else {
                httpObj.setRequestProperty("DEVICE", "");
            }
            String appId = Config.getAPPID();
            // A null or empty app id falls back to Config.APP_ID_1, and an empty market code below
            // falls back to a fixed channel code, so neither header is sent blank.
            httpObj.setRequestProperty("APPID", TextUtils.isEmpty(appId) ? Config.APP_ID_1 : appId);
            httpObj.setRequestProperty("SDK_TYPE", "" + 1);
            httpObj.setRequestProperty("TOKEN", Config.TOKEN);
            httpObj.setRequestProperty("VERNAME", ManifestUtil.getVersionName());
            httpObj.setRequestProperty("VERCODE", ManifestUtil.getVersionCode());
            String marketCode = ManifestUtil.getMarketCode();
            httpObj.setRequestProperty("CHANNEL", TextUtils.isEmpty(marketCode) ? "F1243" : marketCode);
            httpObj.setRequestProperty("MODEL", PhoneUtils.getPhoneModel());
            httpObj.setRequestProperty("SYSTEM", PhoneUtils.getPhoneVersion());
            httpObj.setRequestProperty("SCREEN", FFSDK.screenW + "*" + FFSDK.screenH);
            httpObj.setRequestProperty("SDK", "" + SDKConfig.SDK_ID);
            httpObj.setRequestProperty("SDK_VER", "2.2.1");
            // The log lines below only echo values for debugging. Their X- labels are not the
            // header names actually sent.
            LogDebugger.info("setHeader", "X-DEVICE=" + Config.DEVICE_ID);
            LogDebugger.info("setHeader", "X-APPID=" + Config.getAPPID());
            LogDebugger.info("setHeader", "X-OS=" + 0);
            LogDebugger.info("setHeader", "X-VERSION=" + ManifestUtil.getVersionName());
            LogDebugger.info("setHeader", "X-CHANNEL=" + ManifestUtil.getMarketCode());
            LogDebugger.info("setHeader", "X-MODEL=" + PhoneUtils.getPhoneModel());
            LogDebugger.info("setHeader", "X-SYSTEM=" + PhoneUtils.getPhoneVersion());
            LogDebugger.info("setHeader", "X-SCREEN=" + FFSDK.screenW + "*" + FFSDK.screenH);
            LogDebugger.info("setHeader", "X-SDK=" + SDKConfig.SDK_ID);
            LogDebugger.info("setHeader", "X-SDK-VER=" + "2.2.1");
        } catch (Exception e) {

        }
    }

    /**
     * Sets the same headers as the HttpURLConnection overload, on the Apache request used by get.
     * The two must change together to keep GET and POST headers identical.
     */
    private static void setHeader(HttpRequestBase httpPost) {
        try {
            if (Config.DEVICE_ID != null) {
                httpPost.setHeader("DEVICE", Config.DEVICE_ID + "-" + Config.OAID);
            } else {
                httpPost.setHeader("DEVICE", "");
            }
            String appId = Config.getAPPID();
            httpPost.setHeader("APPID", TextUtils.isEmpty(appId) ? Config.APP_ID_1 : appId);
            httpPost.setHeader("SDK_TYPE", "" + 1);
            httpPost.setHeader("TOKEN", Config.TOKEN);
            httpPost.setHeader("VERNAME", ManifestUtil.getVersionName());
            httpPost.setHeader("VERCODE", ManifestUtil.getVersionCode());
            String marketCode = ManifestUtil.getMarketCode();
            httpPost.setHeader("CHANNEL", TextUtils.isEmpty(marketCode) ? "F1243" : marketCode);
            httpPost.setHeader("MODEL", PhoneUtils.getPhoneModel());
            httpPost.setHeader("SYSTEM", PhoneUtils.getPhoneVersion());
            httpPost.setHeader("SCREEN", FFSDK.screenW + "*" + FFSDK.screenH);
            httpPost.setHeader("SDK", "" + SDKConfig.SDK_ID);
            httpPost.setHeader("SDK_VER", "2.2.1");
            LogDebugger.info("setHeader", "X-DEVICE=" + Config.DEVICE_ID);
            LogDebugger.info("setHeader", "X-APPID=" + Config.getAPPID());
            LogDebugger.info("setHeader", "X-OS=" + 0);
            LogDebugger.info("setHeader", "X-VERSION=" + ManifestUtil.getVersionName());
            LogDebugger.info("setHeader", "X-CHANNEL=" + ManifestUtil.getMarketCode());
            LogDebugger.info("setHeader", "X-MODEL=" + PhoneUtils.getPhoneModel());
            LogDebugger.info("setHeader", "X-SYSTEM=" + PhoneUtils.getPhoneVersion());
            LogDebugger.info("setHeader", "X-SCREEN=" + FFSDK.screenW + "*" + FFSDK.screenH);
            LogDebugger.info("setHeader", "X-SDK=" + SDKConfig.SDK_ID);
            LogDebugger.info("setHeader", "X-SDK-VER=" + "2.2.1");
        } catch (Exception e) {

        }
    }

    // 不声明地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The declared return value is never produced. Returning RuntimeException lets callers
        // write throw rethrow(t), so the compiler treats the catch branch as ending there.
        throw (T) throwable;
    }

}
