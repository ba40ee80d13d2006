/*
 * Calls the SDK's HTTP helpers directly against the test server, without starting the app. A plain
 * get or post returns the body, while an unknown path gives null. A multipart post with one file
 * returns the config answer. A BaseRequest replays its last successful answer once the server is
 * gone.
 */
package com.fensavio.tssqwhc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ff.gamesdk.network.BaseRequest;
import com.ff.gamesdk.network.HttpConnecter;
import com.ff.gamesdk.network.RequestConstant;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** HttpConnecter's get, post and multipart upload; BaseRequest's cached replay. */
public class HttpTest extends AppTestBase {

    @Test
    public void getPostAndUploadReturnTheServersBody() throws Exception {
        String base = RequestConstant.getBase();
        assertTrue(HttpConnecter.get(base + "page/customer").contains("<h1>客服中心</h1>"));
        assertTrue(HttpConnecter.post(RequestConstant.getSdkConfigsUrl(), "a=1").startsWith("{\"code\":\"0\""));
        // An unknown path yields null instead of a body.
        assertNull(HttpConnecter.post(base + "no/such", "a=1"));
        File upload = File.createTempFile("upload", ".png");
        Files.write(upload.toPath(), new byte[] {1, 2, 3});
        String answer = HttpConnecter.post(RequestConstant.getSdkConfigsUrl(), null, Collections.singletonList(upload));
        assertTrue(answer, answer.startsWith("{\"code\":\"0\""));
        upload.delete();
    }

    @Test
    public void cachedRequestReplaysTheLastSuccessWhenTheServerIsGone() {
        final List<String> seen = new ArrayList<>();
        BaseRequest request = new BaseRequest(RequestConstant.getSdkConfigsUrl(), "") {
            @Override protected void onSuccess(Map<?, ?> result) { seen.add("success " + result.get("code")); }
            @Override protected void onFailure(Map<?, ?> result) { seen.add("failure"); }
        };
        // The first run reaches the server and reports success with code 0.
        request.run();
        server.stop();
        // With the server stopped, the same request again reports success 0, replaying its earlier
        // answer.
        request.run();
        // A URL that never succeeded has nothing to replay and goes to onFailure; only onFailure
        // is overridden here.
        new BaseRequest(RequestConstant.getBase() + "other", "") {
            @Override protected void onFailure(Map<?, ?> result) { seen.add("failure"); }
        }.run();
        assertEquals("[success 0, success 0, failure]", seen.toString());
    }
}
