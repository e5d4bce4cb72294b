/*
 * Runs an interval timer of a number of rounds, each a work period followed by a rest period, with
 * no rest after the last round. Rounds, work seconds and rest seconds are read from SettingDao on
 * create. The plus and minus handlers change them, save each change and recompute the total. Start
 * posts a Runnable that reposts itself every second, and each tick either counts down the optional
 * three-second ready delay or calls updateTimer. updateTimer picks work, rest or completion from
 * the elapsed second. Pause, restart and completion set stopped, which makes updateTimer skip the
 * ticks that follow.
 */
package com.d6.tabata;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.d6.tabata.database.Setting;
import com.d6.tabata.database.Setting.Name;
import com.d6.tabata.database.SettingDao;

/**
 * Tabata Timer.
 */
public class TabataActivity extends SoundActivity {
	/**
	 * Upper limits for the plus buttons: work and rest stop at 3600 seconds, rounds at 100.
	 */
	private static final int MAX_TIME = 3600;
	private static final int MAX_ROUNDS = 100;
	private SettingDao settingDao;
	private LinearLayout background;

	/**
	 * Work and rest are in seconds. These defaults stay in force when no saved setting exists.
	 */
	private int rounds = 6;
	private int work = 20;
	private int rest = 10;
	/**
	 * Session progress: rounds begun so far, total length from updateTotal, and seconds elapsed
	 * since the first work period, which updateTimer compares with the period start points.
	 */
	private int currentRound = 0;
	private int totalTime = 0;
	private int timeElapsed;

	private Button roundPlus;
	private Button roundMinus;
	private Button workPlus;
	private Button workMinus;
	private Button restPlus;
	private Button restMinus;

	private TextView elapsedHeadingView;
	private TextView roundProgressHeadingView;
	private CheckBox startDelayCheckbox;
	private TextView tabataStateView;
	private ProgressBar progressBar;
	private TextView roundsView;
	private TextView workView;
	private TextView restView;
	private TextView countdownView;
	private TextView timeElapsedView;
	private TextView currentRoundsView;
	private TextView totalTimeView;

	private final int REFRESH_RATE = 1000; // milliseconds
	private State tabataState = State.SETUP;
	private boolean startDelayRequested = true;
	private final int READY_TIME = 3;
	private int readyTimeElapsed = 0;
	/**
	 * Seconds left in the current work or rest period; it is set when a period begins and counted
	 * down once per tick.
	 */
	private int countdownTime = 0;

	private Button start;
	private Button pause;
	private Button restart;
	private Button resume;
	/**
	 * True while paused, restarted or complete; updateTimer does nothing while it is set.
	 */
	private boolean stopped = false;
	private Handler tabataHandler = new Handler();
	/**
	 * Posted by startTimer and resumeTimer. It reposts itself after REFRESH_RATE on every run, so
	 * only removeCallbacks ends the loop.
	 */
	private Runnable tabataTimer = new Runnable() {
		@Override
		public void run() {
			// Runs READY_TIME ticks of countdown; restartTimer resets readyTimeElapsed so the
			// delay repeats.
			if (startDelayRequested && readyTimeElapsed != READY_TIME) {
				readyCountdown();
			} else {
				updateTimer();
			}

			tabataHandler.postDelayed(this, REFRESH_RATE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tabata);

		// Text Views
		background = findViewById(R.id.background);

		roundsView = findViewById(R.id.rounds);
		workView = findViewById(R.id.effortTime);
		restView = findViewById(R.id.restTime);
		totalTimeView = findViewById(R.id.totalTime);

		progressBar = findViewById(R.id.progressBar);

		tabataStateView = findViewById(R.id.tabataState);
		countdownView = findViewById(R.id.tabataTimer);
		currentRoundsView = findViewById(R.id.currentRound);

		// Buttons
		roundPlus = findViewById(R.id.roundPlus);
		roundMinus = findViewById(R.id.roundMinus);
		workPlus = findViewById(R.id.workPlus);
		workMinus = findViewById(R.id.workMinus);
		restPlus = findViewById(R.id.restPlus);
		restMinus = findViewById(R.id.restMinus);

		start = findViewById(R.id.start);
		pause = findViewById(R.id.pause);
		restart = findViewById(R.id.restart);
		resume = findViewById(R.id.resume);

		// Labels
		elapsedHeadingView = findViewById(R.id.elapsedHeading);
		roundProgressHeadingView = findViewById(R.id.roundProgressHeading);
		timeElapsedView = findViewById(R.id.totalProgressTimer);

		settingDao = new SettingDao(this);

		tabataStateView.setText(tabataState.getDisplay());
		tabataStateView.setTextColor(getResources().getColor(R.color.blue));

		startDelayCheckbox = findViewById(R.id.startDelayCheckbox);
		// Keep screen alive
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		loadSoundFx();
		// Runs last because it needs the views found above and settingDao.
		setupTimer();
	}

	@Override
	protected void onDestroy() {
		// Stops the tick loop with the screen, so no tick or sound outlives it.
		tabataHandler.removeCallbacks(tabataTimer);
		super.onDestroy();
	}

	private void readyCountdown() {
		// 3,2,1,Go
		readyTimeElapsed++;
		// Shows 3, 2, 1 as readyTimeElapsed becomes 1, 2, 3. On the next tick the check in the
		// Runnable fails and updateTimer takes over. Pause and resume leave readyTimeElapsed
		// alone, so resuming does not replay the delay.
		countdownView.setText(getDurationString(READY_TIME - readyTimeElapsed + 1));
		background.setBackgroundResource(R.drawable.purple);
		tabataStateView.setText(State.READY.getDisplay());
		tabataStateView.setTextColor(getResources().getColor(R.color.purple));
		playSound(this, SoundFx.COUNTDOWN);
	}

	/**
	 * Update timer display for each cycle (e.g. work, rest, complete, etc.).
	 */
	private void updateTimer() {
		int[] restPeriods = getRestPeriods();
		int[] workPeriods = getWorkPeriods();

		if (!stopped) {
			// Total elapsed time
			float percentage = (float) timeElapsed / totalTime * 100;
			progressBar.setProgress(Math.round(percentage));
			timeElapsedView.setText(getDurationString(timeElapsed));

			// The last rest point equals totalTime, so it is checked first and ends the session
			// instead of starting a rest; with the defaults the rest points are 20, 50, …, 170.
			if (timeElapsed == restPeriods[restPeriods.length - 1]) {
				completeCycle();
			} else if (contains(restPeriods, timeElapsed)) {
				restCycle();
			} else if (contains(workPeriods, timeElapsed)) {
				workCycle();
			}

			// The value is shown before the decrement, so a 20 s work period displays 20 down to
			// 1, and at the next second the rest starts and shows 10.
			countdownView.setText(getDurationString(countdownTime));

			countdownTime--;
			timeElapsed++;
		}
	}

	private void blueText() {
		countdownView.setTextColor(getResources().getColor(R.color.faint_blue));
		timeElapsedView
				.setTextColor(getResources().getColor(R.color.faint_blue));
		currentRoundsView.setTextColor(getResources().getColor(
				R.color.faint_blue));
		elapsedHeadingView
				.setTextColor(getResources().getColor(R.color.light_blue));
		roundProgressHeadingView
				.setTextColor(getResources().getColor(R.color.light_blue));
	}

	private void greenText() {
		countdownView.setTextColor(getResources()
				.getColor(R.color.faint_green));
		timeElapsedView
				.setTextColor(getResources().getColor(R.color.faint_green));
		currentRoundsView.setTextColor(getResources().getColor(
				R.color.faint_green));
		elapsedHeadingView
				.setTextColor(getResources().getColor(R.color.green));
		roundProgressHeadingView
				.setTextColor(getResources().getColor(R.color.green));
	}

	private void completeCycle() {
		tabataStateView.setText(State.COMPLETE.getDisplay());
		tabataStateView.setTextColor(getResources().getColor(R.color.blue));
		background.setBackgroundResource(R.drawable.clouds);
		// The tick that called this still reposts itself afterwards. Setting stopped below is what
		// keeps those later ticks from changing the display.
		tabataHandler.removeCallbacks(tabataTimer);
		progressBar.setProgress(100);
		countdownView.setText(getDurationString(0));
		pause.setVisibility(View.GONE);
		stopped = true;
		blueText();
		playSound(this, SoundFx.COMPLETE);
	}

	private void restCycle() {
		tabataState = State.REST;
		background.setBackgroundResource(R.drawable.autumn);
		countdownTime = rest;
		tabataStateView.setText(tabataState.getDisplay());
		tabataStateView.setTextColor(getResources().getColor(R.color.blue));
		countdownView.setTextColor(getResources()
				.getColor(R.color.faint_blue));
		elapsedHeadingView
				.setTextColor(getResources().getColor(R.color.light_blue));
		roundProgressHeadingView
				.setTextColor(getResources().getColor(R.color.light_blue));
		blueText();
		playSound(this, SoundFx.STOP);
	}

	private void workCycle() {
		tabataState = State.WORK;
		background.setBackgroundResource(R.drawable.leaves);

		countdownTime = work;
		tabataStateView.setText(tabataState.getDisplay());
		tabataStateView.setTextColor(getResources().getColor(
				R.color.light_green));

		// Rounds are counted as they start, so the label reads "1 of 6" during the first work
		// period.
		currentRound++;

		currentRoundsView.setText(currentRound + " of " + rounds);
		greenText();
		playSound(this, SoundFx.START);
	}

	/**
	 * Array contains value.
	 */
	private boolean contains(int[] array, int value) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] == value) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Return array of rest points.
	 */
	private int[] getRestPeriods() {
		int[] restPeriods = new int[rounds];

		for (int i = 0; i < rounds; i++) {
			// Each rest starts at the end of a work period: round i (from 0) rests at (i+1)*work +
			// i*rest, giving 20, 50, 80, … with the defaults.
			restPeriods[i] = (i + 1) * work + rest * i;
		}

		return restPeriods;
	}

	/**
	 * Return array of work points in time.
	 */
	private int[] getWorkPeriods() {
		int[] workPeriods = new int[rounds];
		for (int i = 0; i < rounds; i++) {
			// Work starts at i*(work+rest), giving 0, 30, 60, … with the defaults. Both arrays are
			// rebuilt on every tick from the current settings.
			workPeriods[i] = work * i + rest * i;
		}
		return workPeriods;
	}

	/**
	 * Read settings
	 */
	private void setupTimer() {
		Setting roundSetting = settingDao.getSetting(Name.ROUNDS);
		Setting workSetting = settingDao.getSetting(Name.WORK);
		Setting restSetting = settingDao.getSetting(Name.REST);

		// Saved values are strings and are parsed here; a missing setting leaves the field
		// default.
		if (roundSetting != null) {
			rounds = Integer.parseInt(roundSetting.getValue());
		}

		if (workSetting != null) {
			work = Integer.parseInt(workSetting.getValue());
		}

		if (restSetting != null) {
			rest = Integer.parseInt(restSetting.getValue());
		}

		roundsView.setText(String.valueOf(rounds));
		workView.setText(getDurationString(work));
		restView.setText(getDurationString(rest));
		currentRoundsView.setText("0 of " + rounds);

		Setting startDelaySetting = settingDao.getSetting(Name.START_DELAY);

		if (startDelaySetting != null) {
			String startDelayValue = startDelaySetting.getValue();
			// "1" turns the delay on. Any other stored value turns it off, both on the checkbox
			// and in startDelayRequested.
			startDelayCheckbox.setChecked("1".equals(startDelayValue));
			startDelayRequested = "1".equals(startDelayValue);
		}

		updateTotal();
	}

	/**
	 * Start timer.
	 */
	public void startTimer(View view) {
		// Removing first leaves a single pending tick even if a tick is already queued. The zero
		// delay runs the first tick as soon as the message queue allows.
		tabataHandler.removeCallbacks(tabataTimer);
		tabataHandler.postDelayed(tabataTimer, 0);
		stopped = false;

		// Hide round/work buttons
		roundPlus.setVisibility(View.GONE);
		roundMinus.setVisibility(View.GONE);
		workPlus.setVisibility(View.GONE);
		workMinus.setVisibility(View.GONE);
		restPlus.setVisibility(View.GONE);
		restMinus.setVisibility(View.GONE);

		start.setVisibility(View.GONE);
		pause.setVisibility(View.VISIBLE);
		restart.setVisibility(View.VISIBLE);
		tabataStateView.setVisibility(View.VISIBLE);

		tabataState = State.READY;
		tabataStateView.setText(tabataState.getDisplay());
	}

	/**
	 * Resume timer.
	 */
	public void resumeTimer(View view) {
		tabataHandler.removeCallbacks(tabataTimer);
		tabataHandler.postDelayed(tabataTimer, 0);
		stopped = false;

		resume.setVisibility(View.GONE);
		pause.setVisibility(View.VISIBLE);
		restart.setVisibility(View.VISIBLE);
	}

	/**
	 * Pause timer.
	 */
	public void pauseTimer(View view) {
		// Only the queued tick is removed. timeElapsed, countdownTime and currentRound are kept,
		// so resumeTimer continues from the same second.
		tabataHandler.removeCallbacks(tabataTimer);
		stopped = true;

		resume.setVisibility(View.VISIBLE);
		pause.setVisibility(View.GONE);
	}

	/**
	 * Reset timer to the beginning.
	 */
	public void restartTimer(View view) {
		tabataHandler.removeCallbacks(tabataTimer);

		stopped = true;
		// Zeroing these makes the next startTimer begin at second zero, which is the first work
		// point.
		currentRound = 0;
		timeElapsed = 0;
		readyTimeElapsed = 0;
		timeElapsedView.setText("00:00");
		countdownView.setText("00:00");
		currentRoundsView.setText("0 of " + rounds);

		stopped = true;
		progressBar.setProgress(0);

		blueText();

		tabataState = State.SETUP;
		tabataStateView.setText(tabataState.getDisplay());
		tabataStateView.setTextColor(getResources().getColor(R.color.blue));

		// Show round/work buttons
		roundPlus.setVisibility(View.VISIBLE);
		roundMinus.setVisibility(View.VISIBLE);
		workPlus.setVisibility(View.VISIBLE);
		workMinus.setVisibility(View.VISIBLE);
		restPlus.setVisibility(View.VISIBLE);
		restMinus.setVisibility(View.VISIBLE);

		restart.setVisibility(View.GONE);
		pause.setVisibility(View.GONE);
		resume.setVisibility(View.GONE);
		start.setVisibility(View.VISIBLE);

		background.setBackgroundResource(R.drawable.clouds);

		progressBar.invalidate();
	}

	/**
	 * Return duration in seconds to string form MM:SS.
	 */
	private String getDurationString(int duration) {
		// For example, 170 seconds gives 2 minutes and 50 seconds, shown as "02:50".
		int minutes = duration / 60;
		int seconds = duration % 60;

		return twoDigitString(minutes) + ":" + twoDigitString(seconds);
	}

	/**
	 * Pads single digits with a leading zero (5 becomes "05"). Values of 10 or more are printed in
	 * full, so past 99 minutes the minutes field is longer than two digits.
	 */
	private String twoDigitString(int number) {
		if (number == 0) {
			return "00";
		}

		if (number / 10 == 0) {
			return "0" + number;
		}

		return String.valueOf(number);
	}

	public void plusRound(View v) {
		// Each change is saved at once and the total recomputed, so the saved value is what
		// setupTimer reads on the next launch.
		if (rounds < MAX_ROUNDS) {
			rounds++;
			roundsView.setText(String.valueOf(rounds));
			currentRoundsView.setText("0 of " + rounds);
			settingDao.saveSetting(new Setting(Name.ROUNDS, String
					.valueOf(rounds)));
			updateTotal();
		}
	}

	public void minusRound(View v) {
		// Stopping at 1 keeps at least one round here, so getRestPeriods still has a last element
		// for updateTimer to read.
		if (rounds > 1) {
			rounds--;
			roundsView.setText(String.valueOf(rounds));
			currentRoundsView.setText("0 of " + rounds);
			settingDao.saveSetting(new Setting(Name.ROUNDS, String
					.valueOf(rounds)));
			updateTotal();
		}
	}

	public void plusWork(View v) {
		if (work < MAX_TIME) {
			work++;
			workView.setText(getDurationString(work));
			settingDao.saveSetting(new Setting(Name.WORK, String.valueOf(work)));
			updateTotal();
		}
	}

	public void minusWork(View v) {
		if (work > 1) {
			work--;
			workView.setText(getDurationString(work));
			settingDao.saveSetting(new Setting(Name.WORK, String.valueOf(work)));
			updateTotal();
		}
	}

	public void plusRest(View v) {
		if (rest < MAX_TIME) {
			rest++;
			restView.setText(getDurationString(rest));
			settingDao.saveSetting(new Setting(Name.REST, String.valueOf(rest)));
			updateTotal();
		}
	}

	public void minusRest(View v) {
		if (rest > 1) {
			rest--;
			restView.setText(getDurationString(rest));
			settingDao.saveSetting(new Setting(Name.REST, String.valueOf(rest)));
			updateTotal();
		}
	}

	public void startDelayChecked(View view) {
		// Is the view now checked?
		boolean checked = ((CheckBox) view).isChecked();

		// The Runnable reads this flag on every run, so unchecking during the ready countdown ends
		// it at the next tick.
		startDelayRequested = checked;

		if (startDelayRequested) {
			settingDao.saveSetting(new Setting(Name.START_DELAY, "1"));
		} else {
			settingDao.saveSetting(new Setting(Name.START_DELAY, "0"));
		}
	}

	private void updateTotal() {
		// No rest follows the last round, so there are rounds − 1 rests: the defaults give 6*20 +
		// 5*10 = 170 seconds.
		int restSegments = rounds - 1;
		int session = rounds * work;
		int rests = restSegments * rest;
		totalTime = session + rests;
		totalTimeView.setText(getDurationString(totalTime));
	}
}
