/*
 * Drives TabataActivity under Robolectric by clicking its buttons, firing its timer ticks through
 * the main looper, and reading back view text, visibility, background drawables, progress and
 * settings stored through SettingDao. Settings saved in one test persist across the several open()
 * calls made in that test, so a value changed on one instance is expected on the next. Timing
 * checks count ticks rather than milliseconds, so each tick(n) call advances exactly n due timer
 * tasks.
 */
package com.d6.tabata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.d6.tabata.database.Setting;
import com.d6.tabata.database.Setting.Name;
import com.d6.tabata.database.SettingDao;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TabataActivityTest {

	/** Starts the launcher activity as the host does. */
	private TabataActivity open() {
		// setup() takes the activity through create, start and resume, so its views and stored
		// settings are loaded before any click.
		return Robolectric.buildActivity(TabataActivity.class).setup().get();
	}

	private String text(TabataActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void click(TabataActivity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Runs the timer's next n ticks, each when it falls due: the last task that the looper holds. */
	private void tick(int n) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < n; i++) {
			// The clock moves by the gap between now and the latest scheduled task's due time, so
			// each pass runs the one pending timer tick and nothing later. With no new task
			// posted, as after a pause, the gap is zero or negative and the display stays put.
			looper.idleFor(looper.getLastScheduledTaskTime().minusMillis(SystemClock.uptimeMillis()));
		}
	}

	private int background(TabataActivity activity) {
		// Compares by the drawable resource id the background was inflated from, not by pixels.
		return shadowOf(activity.findViewById(R.id.background).getBackground()).getCreatedFromResId();
	}

	private void save(Name name, String value) {
		// Writes straight to the store, so the next open() starts from this value instead of the
		// default.
		new SettingDao(RuntimeEnvironment.getApplication()).saveSetting(new Setting(name, value));
	}

	private String saved(Name name) {
		return new SettingDao(RuntimeEnvironment.getApplication()).getSetting(name).getValue();
	}

	private int visibility(TabataActivity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void opensInSetupStateWithDefaults() {
		TabataActivity activity = open();

		assertEquals("6", text(activity, R.id.rounds));
		assertEquals("00:20", text(activity, R.id.effortTime));
		assertEquals("00:10", text(activity, R.id.restTime));
		// Total time is rounds times work plus one rest fewer than rounds: 6×20 + 5×10 = 170 s =
		// 02:50.
		assertEquals("02:50", text(activity, R.id.totalTime));
		assertEquals("0 of 6", text(activity, R.id.currentRound));
		assertEquals("Setup", text(activity, R.id.tabataState));
		assertTrue(((CheckBox) activity.findViewById(R.id.startDelayCheckbox)).isChecked());
		assertEquals(View.VISIBLE, visibility(activity, R.id.start));
		assertEquals(View.GONE, visibility(activity, R.id.pause));
		assertEquals(View.GONE, visibility(activity, R.id.restart));
		assertEquals(View.GONE, visibility(activity, R.id.resume));
	}

	/** Clicks the buttons in turn, then finds the value and total shown and the value read back on a new open. */
	private void assertChangeSavedAndRestored(int valueId, String value, String total, int... buttons) {
		TabataActivity activity = open();
		for (int button : buttons) {
			click(activity, button);
		}

		assertEquals(value, text(activity, valueId));
		assertEquals(total, text(activity, R.id.totalTime));
		// A fresh open() proves the value was stored, not just shown.
		assertEquals(value, text(open(), valueId));
	}

	@Test
	public void roundsChangeIsSavedAndRestored() {
		// Rounds go 6→8→7, and the total is 7×20 + 6×10 = 200 s = 03:20.
		assertChangeSavedAndRestored(R.id.rounds, "7", "03:20", R.id.roundPlus, R.id.roundPlus, R.id.roundMinus);
		assertEquals("0 of 7", text(open(), R.id.currentRound));
	}

	@Test
	public void workChangeIsSavedAndRestored() {
		// Work goes 20→22→21 s, and the total is 6×21 + 5×10 = 176 s = 02:56.
		assertChangeSavedAndRestored(R.id.effortTime, "00:21", "02:56", R.id.workPlus, R.id.workPlus, R.id.workMinus);
	}

	@Test
	public void restChangeIsSavedAndRestored() {
		// Rest goes 10→11→9 s, and the total is 6×20 + 5×9 = 165 s = 02:45.
		assertChangeSavedAndRestored(R.id.restTime, "00:09", "02:45", R.id.restPlus, R.id.restMinus, R.id.restMinus);
	}

	@Test
	public void boundsRefuseChanges() {
		// These values sit at the upper limits, so each plus click must leave the stored value
		// unchanged.
		save(Name.ROUNDS, "100");
		save(Name.WORK, "3600");
		save(Name.REST, "3600");
		TabataActivity activity = open();
		click(activity, R.id.roundPlus);
		click(activity, R.id.workPlus);
		click(activity, R.id.restPlus);
		assertEquals("100", saved(Name.ROUNDS));
		assertEquals("3600", saved(Name.WORK));
		assertEquals("3600", saved(Name.REST));

		// Same check at the lower limit of 1 for every value, read from both the display and the
		// store.
		save(Name.ROUNDS, "1");
		save(Name.WORK, "1");
		save(Name.REST, "1");
		activity = open();
		click(activity, R.id.roundMinus);
		click(activity, R.id.workMinus);
		click(activity, R.id.restMinus);
		assertEquals("1", text(activity, R.id.rounds));
		assertEquals("00:01", text(activity, R.id.effortTime));
		assertEquals("00:01", text(activity, R.id.restTime));
		assertEquals("1", saved(Name.ROUNDS));
	}

	@Test
	public void startDelayOffIsSavedAndSkipsTheCountdown() {
		click(open(), R.id.startDelayCheckbox);
		assertEquals("0", saved(Name.START_DELAY));

		TabataActivity activity = open();
		assertFalse(((CheckBox) activity.findViewById(R.id.startDelayCheckbox)).isChecked());
		click(activity, R.id.start);
		// With the delay off, the first tick goes straight to Work with no Ready countdown.
		tick(1);
		assertEquals("Work", text(activity, R.id.tabataState));
		assertEquals("1 of 6", text(activity, R.id.currentRound));

		click(activity, R.id.startDelayCheckbox);
		assertEquals("1", saved(Name.START_DELAY));
	}

	@Test
	public void workoutRunsReadyWorkRestThenCompletes() {
		TabataActivity activity = open();
		click(activity, R.id.start);
		assertEquals(View.GONE, visibility(activity, R.id.roundPlus));
		assertEquals(View.VISIBLE, visibility(activity, R.id.pause));

		// The first tick after Start shows the three-second Ready countdown.
		tick(1);
		assertEquals("Ready", text(activity, R.id.tabataState));
		assertEquals("00:03", text(activity, R.id.tabataTimer));
		assertEquals(R.drawable.purple, background(activity));

		tick(2);
		assertEquals("00:01", text(activity, R.id.tabataTimer));

		// The fourth tick ends the countdown and opens round one.
		tick(1);
		assertEquals("Work", text(activity, R.id.tabataState));
		assertEquals("1 of 6", text(activity, R.id.currentRound));
		assertEquals("00:20", text(activity, R.id.tabataTimer));
		assertEquals(R.drawable.leaves, background(activity));

		tick(20);
		assertEquals("Rest", text(activity, R.id.tabataState));
		assertEquals("00:10", text(activity, R.id.tabataTimer));
		assertEquals("00:20", text(activity, R.id.totalProgressTimer));
		// Twenty elapsed seconds of a 170-second session is about 12 percent.
		assertEquals(12, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
		assertEquals(R.drawable.autumn, background(activity));

		// The last work period ends the session without a rest.
		tick(149);
		// 149 ticks are 10 of rest, four full rounds of 30 (120), and 19 of round six's work,
		// which leaves 00:01.
		assertEquals("Work", text(activity, R.id.tabataState));
		assertEquals("6 of 6", text(activity, R.id.currentRound));
		assertEquals("00:01", text(activity, R.id.tabataTimer));
		tick(1);
		assertEquals("Complete", text(activity, R.id.tabataState));
		assertEquals("00:00", text(activity, R.id.tabataTimer));
		assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
		assertEquals(R.drawable.clouds, background(activity));
		assertEquals(View.GONE, visibility(activity, R.id.pause));
	}

	@Test
	public void pauseStopsTicksAndResumeGoesOn() {
		TabataActivity activity = open();
		click(activity, R.id.start);
		// Five ticks: three of countdown, then Work at 00:20, then 00:19.
		tick(5);
		click(activity, R.id.pause);
		assertEquals(View.VISIBLE, visibility(activity, R.id.resume));
		// Ten seconds pass while paused, and the timer must still read 00:19.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("00:19", text(activity, R.id.tabataTimer));

		click(activity, R.id.resume);
		tick(1);
		// After resume, one tick continues from where the pause left off.
		assertEquals("00:18", text(activity, R.id.tabataTimer));
		assertEquals(View.GONE, visibility(activity, R.id.resume));
	}

	@Test
	public void closingStopsTheTimer() {
		ActivityController<TabataActivity> controller = Robolectric.buildActivity(TabataActivity.class).setup();
		click(controller.get(), R.id.start);
		tick(5);
		// After the activity is torn down, no further tick may change the display.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("00:19", text(controller.get(), R.id.tabataTimer));
	}

	@Test
	public void restartGoesBackToSetup() {
		TabataActivity activity = open();
		click(activity, R.id.start);
		// Thirty ticks land mid-rest of round one: Rest starts on tick 24 at 00:10, so the timer
		// is at 00:04.
		tick(30);
		click(activity, R.id.restart);

		assertEquals("Setup", text(activity, R.id.tabataState));
		assertEquals("0 of 6", text(activity, R.id.currentRound));
		assertEquals("00:00", text(activity, R.id.tabataTimer));
		assertEquals("00:00", text(activity, R.id.totalProgressTimer));
		assertEquals(0, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
		assertEquals(View.VISIBLE, visibility(activity, R.id.roundPlus));
		assertEquals(View.VISIBLE, visibility(activity, R.id.start));
		assertEquals(View.GONE, visibility(activity, R.id.restart));

		// Any tick left over from the stopped run must not change the reset display.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("00:00", text(activity, R.id.tabataTimer));
		click(activity, R.id.start);
		// A restarted session again needs four ticks (three of countdown) to reach round one.
		tick(4);
		assertEquals("1 of 6", text(activity, R.id.currentRound));
	}

	@Test
	public void soundsPlayOnceLoaded() {
		TabataActivity activity = open();
		// The pool is a static field of SoundActivity, read by reflection so its shadow can report
		// plays and loads.
		SoundPool pool = ReflectionHelpers.getStaticField(SoundActivity.class, "soundPool");
		click(activity, R.id.start);
		tick(1);
		// Before its load is reported, the countdown sound is not played.
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.countdown));

		// Reporting the load makes the next countdown tick play the sound.
		shadowOf(pool).notifyResourceLoaded(R.raw.countdown, true);
		tick(1);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.countdown));
		tick(2);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.start));
		tick(20);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.stop));
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.complete));
		// The total reaches 174 ticks, the tick on which the session completes, so the complete
		// sound plays only now.
		tick(150);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.complete));
	}
}
