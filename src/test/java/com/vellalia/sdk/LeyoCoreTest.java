/*
 * Exercises LeyoCore's login against the data server, and NetManager's failure delivery. login()
 * clears the shared results list, starts initSDK and runs the main looper until the callback adds
 * a success marker or an error message. Each test can therefore assert on exactly one outcome.
 * Server-side effects are checked through record.log lines, which hold the path, app, cid and
 * user, followed by the request body.
 */
package com.vellalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.vellalia.sdk.core.LeyoCore;
import com.vellalia.sdk.core.callback.LeyoCoreInitCallback;
import com.vellalia.sdk.core.http.NetManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Jobs 1 to 3 against the stand-in data server that stubs/serve runs. */
public class LeyoCoreTest extends HostTest {

    private final LeyoCore core = LeyoCore.getInstance();
    private final List<String> results = new ArrayList<>();
    /**
     * Both outcomes go into one list, so its string form reads "[success]" or "[<message>]".
     */
    private final LeyoCoreInitCallback callback = new LeyoCoreInitCallback() {
        public void onInitSuccess() { results.add("success"); }
        public void onInitFailed(String msg) { results.add(msg); }
    };

    private void login(String appId, boolean isUnion) throws InterruptedException {
        // Cleared first so that the await waits for this call's result and not one left over from
        // an earlier login.
        results.clear();
        core.initSDK(activity, appId, "store", isUnion, callback);
        await(() -> !results.isEmpty());
    }

    @Test
    public void loginSavesTokenAndUserIdOfTheServer() throws InterruptedException {
        login("demo", false);
        assertEquals("[success]", results.toString());
        String token = core.getLoginToken(activity);
        String userId = core.getLoginUserId(activity);
        assertFalse(token.isEmpty());
        // The trailing space keeps user 100001 from also matching 1000011; cid=null shows the
        // plain login sent no channel header.
        assertNotNull(recordLine("/api/v1.Index/login app=demo cid=null user=" + userId + " "));
        assertEquals("demo", core.getAppId());
        assertEquals("store", core.getChannel());

        // The server makes a fresh random token on every login but reuses the user id stored for
        // the same app and uid, so the token must change and the user id must not.
        login("demo", false);
        assertNotEquals(token, core.getLoginToken(activity));
        assertEquals(userId, core.getLoginUserId(activity));
    }

    @Test
    public void unionLoginSendsTheChannel() throws InterruptedException {
        login("demo", true);
        assertEquals("[success]", results.toString());
        // The lowercase path index/lyLogin is the union login, and its record carries cid=store,
        // the channel passed to initSDK.
        assertNotNull(recordLine("/api/v1.index/lyLogin app=demo cid=store user=" + core.getLoginUserId(activity) + " "));
    }

    @Test
    public void loginOfAnUnknownAppFailsWithTheServersMessage() throws InterruptedException {
        login("nope", false);
        // The server answers HTTP 200 with status 404 and this message; the test expects the
        // message passed through unchanged as the failure.
        assertEquals("[unknown app: nope]", results.toString());
    }

    @Test
    public void failedRequestIsReportedOnTheMainThread() throws InterruptedException {
        Thread[] thread = {null};
        // Port 1 on localhost normally refuses the connection, so OkHttp reports the failure on
        // its own thread; the test checks that the callback still runs on the main thread.
        NetManager.getInstance(activity).doGet("https://127.0.0.1:1/", null, null, new NetManager.ReqCallBack<String>() {
            public void onReqSuccess(String result) { fail(result); }
            public void onReqFailed(String errorMsg) { thread[0] = Thread.currentThread(); }
        });
        await(() -> thread[0] != null);
        assertSame(Looper.getMainLooper().getThread(), thread[0]);
    }
}
