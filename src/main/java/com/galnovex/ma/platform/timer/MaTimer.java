package com.galnovex.ma.platform.timer;

/**
 * Measures how long a screen was shown.
 */
public class MaTimer {
    private long start;
    private long end;

    public void start() {
        start = System.currentTimeMillis();
    }

    public void stop() {
        end = System.currentTimeMillis();
    }

    public Time getTime() {
        return new Time(start, end);
    }

    /** Start and end in epoch milliseconds, and the time between. */
    public static class Time {
        public final long start;
        public final long end;
        public final long duration;

        public Time(long start, long end) {
            this.start = start;
            this.end = end;
            this.duration = Math.max(0, end - start);
        }
    }
}
