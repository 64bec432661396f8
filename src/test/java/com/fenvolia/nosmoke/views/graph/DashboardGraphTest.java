/*
 * Robolectric test of the dashboard graph. Records are written through DBSmokingHelper before
 * MainActivity is built, and GraphView gv_dashboard is then expected to hold seven daily points,
 * the last one for today, in its package-visible data arrays. record() dates each entry at hour 12
 * a given number of days back. Clicks on the graph, or on tv_graph_drinking, switch mGraphMode. A
 * second test draws a bare GraphView that has no data.
 */
package com.fenvolia.nosmoke.views.graph;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.fenvolia.nosmoke.MainActivity;
import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.TestState;
import com.fenvolia.nosmoke.db.DBSmokingHelper;
import com.fenvolia.nosmoke.db.Smoking;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DashboardGraphTest {

    @Before
    public void setUp() {
        TestState.reset();
    }

    private static Smoking record(int daysBack, int type) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -daysBack);
        // The hour is fixed at 12 so that each record falls mid-day; its minutes and seconds stay
        // those of now.
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        return new Smoking(Smoking.makeDateTime(calendar), type);
    }

    @Test
    public void graphGetsTheLastSevenDaysAndSwitchesMode() {
        DBSmokingHelper helper = new DBSmokingHelper(RuntimeEnvironment.getApplication());
        Smoking today = record(0, 1);
        today.setSmokingInfo(3);
        helper.addInfo(today);
        Smoking before = record(4, 1);
        before.setSmokingInfo(8);
        helper.addInfo(before);
        Smoking drinks = record(4, 4);
        drinks.setDrinkingInfo("Beer", 1, 2);
        helper.addInfo(drinks);
        Smoking workout = record(0, 3);
        workout.setExerciseInfo("Running", 90);
        helper.addInfo(workout);
        // Eight days back lies outside the week.
        helper.addInfo(record(7, 1));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GraphView graph = (GraphView) activity.findViewById(R.id.gv_dashboard);

        // Index 6 is today, so the 8 from four days back lands at index 2 and today's 3 at index
        // 6.
        double[] smoking = {0, 0, 8, 0, 0, 0, 3};
        for (int i = 0; i < 7; i++) {
            assertEquals(smoking[i], graph.mSmokingData[i].getY(), 0);
            assertEquals(i == 6 ? 90 : 0, graph.mExerciseData[i].getY(), 0);
        }
        // The drinks record from four days back fills index 2 of both drink series.
        assertEquals(2, graph.mGlassData[2].getY(), 0);
        assertEquals(1, graph.mBottleData[2].getY(), 0);
        // Each point's x is its day of the month, and the last one is today.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), (int) graph.mSmokingData[6].getX());
        // The highest value, 8 cigarettes, takes the 0..12 axis.
        assertEquals(2, graph.mUnitValue);

        assertEquals(GraphView.GRAPHMODE_SMOKE, graph.mGraphMode);
        // Each click on the graph moves the mode from smoke to beer, then to fitness, then back to
        // smoke.
        graph.performClick();
        assertEquals(GraphView.GRAPHMODE_BEER, graph.mGraphMode);
        graph.performClick();
        assertEquals(GraphView.GRAPHMODE_FITNESS, graph.mGraphMode);
        graph.performClick();
        assertEquals(GraphView.GRAPHMODE_SMOKE, graph.mGraphMode);
        // The drinking label selects beer mode directly, without cycling through the other modes.
        activity.findViewById(R.id.tv_graph_drinking).performClick();
        assertEquals(GraphView.GRAPHMODE_BEER, graph.mGraphMode);
    }

    @Test
    public void graphDrawsBeforeItsDataWithoutFailing() {
        // Laid out at 750×750 and drawn on a bitmap canvas with no data loaded; the test passes if
        // nothing is thrown.
        GraphView graph = new GraphView(RuntimeEnvironment.getApplication());
        graph.layout(0, 0, 750, 750);
        graph.draw(new Canvas(Bitmap.createBitmap(750, 750, Bitmap.Config.ARGB_8888)));
    }
}
