/*
 * Named time spans in milliseconds. DAY is 24 × 60 × 60 × 1000 = 86,400,000.
 */
package meteor.test.and.grade.internet.connection.speed.utils;

public enum TimePeriod {
    DAY(24L * 60 * 60 * 1000),
    /**
     * This is half of Long.MAX_VALUE, so adding a current epoch timestamp to it cannot overflow.
     */
    ALL_TIME(Long.MAX_VALUE / 2);

    public final long millis;

    TimePeriod(long millis) {
        this.millis = millis;
    }
}
