package app.timekeeper;

/**
 * Time left in a lockout: the exact milliseconds, and the whole hours, minutes and seconds a tick
 * reports.
 */
public class TimeLeft {
    private final long leftMillis;
    private final int hours;
    private final int minutes;
    private final int seconds;

    /**
     * Splits the milliseconds into whole hours, minutes and seconds.
     */
    public TimeLeft(long leftMillis) {
        this(leftMillis, (int) (leftMillis / 3600000L), (int) (leftMillis / 60000L % 60),
            (int) (leftMillis / 1000L % 60));
    }

    public TimeLeft(long leftMillis, int hours, int minutes, int seconds) {
        this.leftMillis = leftMillis;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    public long getLeftMillis() {
        return leftMillis;
    }
}
