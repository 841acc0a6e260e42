/*
 * Checks two helpers under Robolectric: a timer run on the main looper, driven by advancing the
 * paused looper's clock, and a CRC routine compared with a standard check value.
 */
package cn.galvilio.icdevicemanager.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonToolsTest {

    @Test
    public void timerWaitsForStartRepeatsAndStops() {
        int[] ticks = new int[1];
        ICTimer timer = ICTimer.create(1000, () -> ticks[0]++);
        // Idling 2500 ms before start shows that creating the timer schedules nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(0, ticks[0]);
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // Two ticks in 2500 ms fits a first tick one period after start, at 1000 and 2000 ms.
        assertEquals(2, ticks[0]);
        timer.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(2, ticks[0]);
    }

    @Test
    public void crcIsModbus() {
        // 0x4B37 is the standard check value of CRC-16/MODBUS over the ASCII digits 1 to 9.
        assertEquals(0x4B37, ICCrc.crc_modbus("123456789".getBytes()));
    }
}
