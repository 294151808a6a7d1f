/*
 * Writes a schedule with a distinct value in every field to a Parcel, rewinds the Parcel and
 * checks that the parceled copy equals the original and that the next delay is 60000.
 */
package c.e.b.e.schedule;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @Test
    public void parcelRoundTripKeepsEveryField() {
        Schedule schedule = new Schedule(5000L, 60000L, 3, 10L, 20L, 30L, 40L, 1,
                true, false, true, false);
        Parcel parcel = Parcel.obtain();
        schedule.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        assertEquals(schedule, Schedule.CREATOR.createFromParcel(parcel));
        assertEquals(60000L, schedule.getNextDelayOrPeriod());
    }
}
