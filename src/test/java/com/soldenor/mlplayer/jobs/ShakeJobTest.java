/*
 * Checks that a shake on the shake screen brings up a course. A shadow accelerometer is added to
 * the application's sensor manager before the home screen is built. The test then opens the
 * course-shake app and waits until the activity's sensor manager has a listener. It sends one
 * accelerometer event and checks that the pushed course screen lists a course whose title exists
 * in the test server's courses table.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.CMShakeCourseFragment;
import com.soldenor.mlplayer.CMShakeFragment;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Job 46: shaking the phone on the shake screen brings up a course. */
@RunWith(RobolectricTestRunner.class)
public class ShakeJobTest {

    @Test
    public void aShakeBringsUpACourse() throws Exception {
        // The accelerometer is registered with the application's sensor manager before any screen
        // is opened, so the shake fragment's activity sees it among the available sensors.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accelerometer);
        CMMainUI main = Screens.home("zhangsan");
        Fragment shake = Screens.app(main, "courseshake");
        assertTrue(shake instanceof CMShakeFragment);
        SensorManager phone = (SensorManager) shake.getActivity().getSystemService(Context.SENSOR_SERVICE);
        // An event sent before the fragment has registered would reach no listener, so the test
        // waits until the activity's sensor manager lists at least one.
        TestServer.await(() -> !shadowOf(phone).getListeners().isEmpty());
        // The reading puts 25 on x and 12 on y beside 9.8 on z, far beyond the 9.8 of a phone
        // lying still, and is stamped with the current nano time.
        shadowOf(phone).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {25f, 12f, 9.8f}).setTimestamp(System.nanoTime()).build());

        Fragment course = Screens.pushed(shake.getActivity());
        assertTrue(course instanceof CMShakeCourseFragment);
        RecyclerView list = Screens.list(course.getView());
        // The course list fills after a server answer, so at least one row must arrive before row
        // 0 is read.
        TestServer.await(() -> list.getAdapter().getItemCount() >= 1);
        Screens.show(course.getActivity());
        // The first text of row 0 is taken as the course title and must match a row of the
        // server's courses table by its title column.
        String title = Screens.texts(Screens.row(list, 0)).get(0);
        assertNotNull(TestServer.get().find("courses", "title", title));
    }
}
