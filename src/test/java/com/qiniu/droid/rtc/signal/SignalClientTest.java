/*
 * Runs SignalClient against a local SignalServer and checks three things in one session. A request
 * gets its matching answer through the callback. A request left unanswered gets a timeout answer
 * once the clock passes its limit. Server pushes reach only listeners registered for their type.
 * Callback results land in the answers queue, which next() reads with a five-second limit.
 */
package com.qiniu.droid.rtc.signal;

import com.qiniu.droid.rtc.model.SignalResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.EnumSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.SignalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignalClientTest {

    /**
     * Each entry holds the callback's arguments in order: message type, SignalResponse, payload.
     */
    private final BlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();

    @Test
    public void responsesTimeoutsAndNotifications() throws Exception {
        SignalServer server = SignalServer.start();
        // answers of LEAVE_ROOM are dropped, so that request times out
        SignalClient client = new SignalClient(server.url(), EnumSet.of(MessageType.LEAVE_ROOM));
        BlockingQueue<JSONObject> notes = new LinkedBlockingQueue<>();
        client.addListener(EnumSet.of(MessageType.ON_USER_JOIN), (type, payload) -> notes.add(payload));

        // Both requests allow 5000 ms, so advancing the clock by 6 s below is enough for the
        // unanswered one to expire.
        client.request(MessageType.LEAVE_ROOM, new JSONObject(), this::answer, 5000);
        client.request(MessageType.JOIN_ROOM, new JSONObject(), this::answer, 5000);
        // the server answered LEAVE_ROOM first: skipped
        Object[] join = next();
        assertEquals(MessageType.JOIN_ROOM, join[0]);
        assertEquals(0, ((SignalResponse) join[1]).getCode());
        assertTrue(((JSONObject) join[2]).getString("rpcid").startsWith("android-"));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        Object[] leave = next();
        assertEquals(MessageType.LEAVE_ROOM, leave[0]);
        assertEquals(20102, ((SignalResponse) leave[1]).getCode());
        assertEquals("signal leave-room timeout", ((SignalResponse) leave[1]).getError());
        assertNull(leave[2]);
        // JOIN_ROOM was answered once: its timeout is gone
        assertNull(answers.poll(300, TimeUnit.MILLISECONDS));

        // join-room has no pending request and no listener, while on-user-join has one. So notes
        // receives only n = 2 and then stays empty.
        server.push("join-room", "{\"n\":1}");
        server.push("on-user-join", "{\"n\":2}");
        assertEquals(2, notes.poll(5, TimeUnit.SECONDS).getInt("n"));
        assertNull(notes.poll(300, TimeUnit.MILLISECONDS));

        client.release();
        server.shutdown();
    }

    /**
     * The callback given to every request; it packs its three arguments into one queue entry.
     */
    private void answer(MessageType type, SignalResponse response, JSONObject payload) {
        answers.add(new Object[]{type, response, payload});
    }

    private Object[] next() throws InterruptedException {
        Object[] answer = answers.poll(5, TimeUnit.SECONDS);
        // Fails with a clear message instead of handing back a null entry when no answer came in
        // time.
        if (answer == null) {
            throw new AssertionError("no answer within 5 s");
        }
        return answer;
    }
}
