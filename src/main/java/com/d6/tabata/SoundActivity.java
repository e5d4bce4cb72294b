/*
 * A base screen that preloads four sound clips into a SoundPool and plays them by SoundFx key at
 * the music stream's current volume. A subclass must call loadSoundFx before playSound can play
 * anything. loadSoundFx loads the clips and then builds the key-to-id map. onDestroy releases the
 * pool loadSoundFx created.
 */
package com.d6.tabata;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

public class SoundActivity extends Activity {
	public enum SoundFx {
		COUNTDOWN, START, STOP, COMPLETE
	}

	/**
	 * Static, so one pool is shared by all instances, and each loadSoundFx call replaces it.
	 */
	private static SoundPool soundPool;
	int countdownSoundId;
	int completeSoundId;
	int startSoundId;
	int stopSoundId;
	boolean soundLoaded = false;
	private Map<SoundFx, Integer> soundMap = new HashMap<SoundFx, Integer>();

	protected void loadSoundFx() {
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundPool
				.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool soundPool,
							int sampleId, int status) {
						// Set by the first completed load of any clip, whatever its status, so
						// other clips may still be loading when playback is allowed.
						soundLoaded = true;
					}
				});

		countdownSoundId = soundPool.load(getBaseContext(), R.raw.countdown, 1);
		completeSoundId = soundPool.load(getBaseContext(), R.raw.complete, 1);
		startSoundId = soundPool.load(getBaseContext(), R.raw.start, 1);
		stopSoundId = soundPool.load(getBaseContext(), R.raw.stop, 1);

		// Maps
		createSoundMap();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the pool's native audio with the screen that loaded it.
		soundPool.release();
	}

	/**
	 * Must run after the four load calls, since it copies the sound ids they returned.
	 */
	private void createSoundMap() {
		soundMap.put(SoundFx.COUNTDOWN, countdownSoundId);
		soundMap.put(SoundFx.COMPLETE, completeSoundId);
		soundMap.put(SoundFx.START, startSoundId);
		soundMap.put(SoundFx.STOP, stopSoundId);
	}

	public void playSound(Context context, SoundFx sound) {
		if (soundLoaded) {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			float actualVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			float maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Scales playback to the user's music volume: level 7 of a maximum 15 gives about
			// 0.47, applied to both channels.
			float volume = actualVolume / maxVolume;

			int soundId = soundMap.get(sound);
			int priority = 1;
			int noLoop = 0; // play once
			float normalPlayRate = 1.0f;
			soundPool.play(soundId, volume, volume, priority, noLoop,
					normalPlayRate);
		}
	}
}
