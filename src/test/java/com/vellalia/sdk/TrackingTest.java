/*
 * Tests SDKUtil's tracking calls end to end with the data server. Before each test, login() sets
 * an init callback that appends to logins, starts a union login for demo and waits for it. It then
 * points System.out at a buffer so the lines UnityPlayer prints can be read back, and restoreOut
 * puts the real stream back. Redeem results share one list, with failures prefixed by "failed: ".
 * Ids built from System.nanoTime keep each test's record lines apart from those of other tests in
 * the same record.log.
 */
package com.vellalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.vellalia.sdk.tracking.SDKUtil;
import com.vellalia.sdk.tracking.callback.LeyoRedeemCodeCallback;
import com.vellalia.sdk.tracking.callback.LeyoTrackInitCallback;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 4 to 10 against the stand-in data server that stubs/serve runs. */
public class TrackingTest extends HostTest {

    /**
     * Every login result in order; the setup login is entry 0, so a second init is awaited as size
     * 2.
     */
    private final List<String> logins = new ArrayList<>();
    private final List<String> results = new ArrayList<>();
    private final LeyoRedeemCodeCallback redeemCallback = new LeyoRedeemCodeCallback() {
        public void onSuccess(String code) { results.add(code); }
        public void onFailed(String errorMsg) { results.add("failed: " + errorMsg); }
    };
    /** What the Unity stand-in prints. */
    private final ByteArrayOutputStream unity = new ByteArrayOutputStream();
    /**
     * Saved before setup swaps System.out, so restoreOut can put it back.
     */
    private final PrintStream out = System.out;

    @Before
    public void login() throws InterruptedException {
        SDKUtil.setInitCallback(new LeyoTrackInitCallback() {
            public void onInitSuccess() { logins.add("success"); }
            public void onInitFailed(String errorMsg) { logins.add(errorMsg); }
        });
        // This five-argument form with true is recorded on the union lyLogin path with cid=store,
        // unlike the three-argument form used by initAnotherApp.
        SDKUtil.initSDK(activity, "demo", "store", true, false);
        await(() -> logins.size() == 1);
        // Redirected only after the login has been awaited, so output printed during setup stays
        // out of the buffer.
        System.setOut(new PrintStream(unity, true));
    }

    @After
    public void restoreOut() {
        System.setOut(out);
    }

    private void initAnotherApp(String appId) throws InterruptedException {
        // The three-argument init sends no channel and reports to the callback that login() set.
        SDKUtil.initSDK(activity, appId, false);
        await(() -> logins.size() == 2);
    }

    @Test
    public void initLogsInWithEitherSignature() throws InterruptedException {
        assertEquals("[success]", logins.toString());
        assertNotNull(recordLine("/api/v1.index/lyLogin app=demo cid=store "));

        initAnotherApp("closed");
        assertEquals("success", logins.get(1));
        // The app "closed" goes through the plain login path with no cid.
        assertNotNull(recordLine("/api/v1.Index/login app=closed cid=null "));

        SDKUtil.initSDK(activity, "nope", false);
        await(() -> logins.size() == 3);
        // A rejected login still reaches the same callback, as the third entry, carrying the
        // server's message.
        assertEquals("unknown app: nope", logins.get(2));
    }

    @Test
    public void eventIsRecordedByTheServer() throws InterruptedException {
        // A unique event id ensures that the line found comes from this call.
        String eventId = "level_up_" + System.nanoTime();
        SDKUtil.sendEvent(eventId);
        // The server writes a record only after it accepts a call, so waiting for the quoted JSON
        // field waits for acceptance.
        await(() -> recordLine("\"event_id\":\"" + eventId + "\"") != null);
        assertTrue(recordLine(eventId).startsWith("/api/v1.Index/eventLog app=demo "));
    }

    @Test
    public void adLogIsRecordedWithTypeAsString() throws InterruptedException {
        String adId = "ad_" + System.nanoTime();
        SDKUtil.adLogEvent(adId, "source_1", "1.25", 3);
        await(() -> recordLine(adId) != null);
        assertTrue(recordLine(adId).startsWith("/api/v1.Index/bxLog app=demo "));
        // The ad type is passed as the int 3 but must appear in the request body as the string
        // "3".
        assertTrue(recordLine(adId).contains("\"type\":\"3\""));
    }

    @Test
    public void redeemOpenFlagComesFromTheServer() throws InterruptedException {
        // The flag is stored as text, and the server returns each app's .open setting, so demo and
        // then closed give "[1, 0]".
        SDKUtil.redeemCodeCheckOpen(result -> results.add("" + result));
        await(() -> results.size() == 1);
        // Switching to closed first logs in as that app, so the second check asks about closed.
        initAnotherApp("closed");
        SDKUtil.redeemCodeCheckOpen(result -> results.add("" + result));
        await(() -> results.size() == 2);
        assertEquals("[1, 0]", results.toString());
    }

    @Test
    public void redeemOpenFlagReachesUnity() throws InterruptedException {
        SDKUtil.redeemCodeCheckOpenByUnity("GameRoot", "OnRedeemOpen");
        await(() -> unity.size() > 0);
        // Status and result both arrive as strings, and the line ends with the newline that
        // println adds.
        assertEquals("UnitySendMessage GameRoot OnRedeemOpen {\"status\":\"200\",\"result\":\"1\"}\n", unity.toString());
    }

    @Test
    public void redeemCodeGrantsItsContentOnce() throws InterruptedException {
        // Same user and same code twice: the server keeps app, user and code in a set, so the
        // second call gets its 409 "already used" message as a failure.
        SDKUtil.useRedeemCode("WELCOME", redeemCallback);
        await(() -> results.size() == 1);
        SDKUtil.useRedeemCode("WELCOME", redeemCallback);
        await(() -> results.size() == 2);
        // On success the callback receives the code's content, a JSON array, as text.
        assertEquals("[[{\"item\":\"gold\",\"num\":100}], failed: code already used: WELCOME]", results.toString());
    }

    @Test
    public void redeemCodeResultReachesUnity() throws InterruptedException {
        SDKUtil.useRedeemCodeByUnity("VIP2026", "GameRoot", "OnRedeem");
        // Waiting for the first newline before the second call makes the two Unity lines arrive in
        // a known order.
        await(() -> unity.toString().contains("\n"));
        SDKUtil.useRedeemCodeByUnity("NOPE", "GameRoot", "OnRedeem");
        await(() -> unity.toString().split("\n").length == 2);
        // A failed redeem still reaches Unity, with status -1 and the server's message as the
        // result.
        assertEquals("UnitySendMessage GameRoot OnRedeem {\"status\":\"200\",\"result\":[{\"item\":\"gem\",\"num\":5},{\"item\":\"skin\",\"num\":1}]}\n"
                + "UnitySendMessage GameRoot OnRedeem {\"status\":\"-1\",\"result\":\"unknown code: NOPE\"}\n", unity.toString());
    }

    @Test
    public void redeemWithAnotherAppsTokenFailsAndLogsInAgain() throws InterruptedException {
        // init queues a login for "closed", so the redeem call still carries the token of "demo"
        SDKUtil.initSDK(activity, "closed", false);
        // The server answers 401 because the token belongs to demo; the test expects this failure
        // and a third successful login, so it waits for both before asserting.
        SDKUtil.useRedeemCode("WELCOME", redeemCallback);
        await(() -> results.size() == 1 && logins.size() == 3);
        assertEquals("[failed: token is invalid for app closed]", results.toString());
        assertEquals("[success, success, success]", logins.toString());
    }
}
