/*
 * Holds one process-wide session record: an id, a millisecond timestamp and a use count measured
 * against a limit. Callers set the limit, raise the count with increment and check isWithinLimit.
 * reset clears the record only when the count exactly equals a positive limit.
 */
package app.state;

public class SessionState {
    public String id;
    public long timestamp;
    public volatile int limit;
    public volatile int count;

    /**
     * The JVM initializes the holder class on first access, which gives lazy creation without
     * locking.
     */
    public static class SingletonHolder {
        public static final SessionState INSTANCE = new SessionState();

        public static SessionState getInstance() {
            return INSTANCE;
        }
    }

    public static SessionState getInstance() {
        return SingletonHolder.getInstance();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getId() {
        return id;
    }

    public boolean isWithinLimit() {
        // False when count is 0 or has reached the limit; with limit 5, only counts 1 to 4 pass.
        return count > 0 && count < limit;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    // compares the stored timestamp, in seconds, with the given value
    public boolean matchesSecond(long timestamp) {
        // Integer division drops milliseconds, so a stored 1500 matches 1.
        long idTime = this.timestamp / 1000;

        return idTime == timestamp;
    }

    public void reset() {
        // Clears nothing unless the limit is positive and the count equals it; with limit 5,
        // counts 4 or 6 leave the state unchanged.
        if (limit > 0 && count == limit) {
            limit = 0;
            count = 0;
            id = null;
            timestamp = 0;
        }
    }

    public void increment() {
        count++;
    }
}
