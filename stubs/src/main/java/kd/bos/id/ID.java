/* Stand-in for the platform's id service: unique positive longs from a counter seeded with the clock. */
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public final class ID {
    private static final AtomicLong SEQUENCE = new AtomicLong(System.currentTimeMillis() << 10);

    private ID() {
    }

    public static long genLongId() {
        return SEQUENCE.incrementAndGet();
    }
}
