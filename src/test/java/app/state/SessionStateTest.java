package app.state;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SessionStateTest {

    @Test
    public void limitTimestampAndReset() {
        // With limit 3, counts 0 and 3 fail the check while 1 and 2 pass.
        SessionState state = new SessionState();
        state.setLimit(3);
        assertFalse(state.isWithinLimit());
        state.increment();
        assertTrue(state.isWithinLimit());
        state.setCount(2);
        assertTrue(state.isWithinLimit());
        state.increment();
        assertFalse(state.isWithinLimit());

        state.setTimestamp(1999);
        // 1999 matches second 1 but not 2, so the timestamp is in milliseconds and truncated, not
        // rounded.
        assertTrue(state.matchesSecond(1));
        assertFalse(state.matchesSecond(2));

        state.setId("s1");
        state.setCount(2);
        // The reset at count 2 keeps id and count, while the reset after incrementing to 3 clears
        // every field.
        state.reset();
        assertEquals("s1", state.getId());
        assertEquals(2, state.count);
        state.increment();
        state.reset();
        assertNull(state.getId());
        assertEquals(0, state.count);
        assertEquals(0, state.limit);
        assertEquals(0, state.timestamp);
    }
}
