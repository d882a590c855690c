/*
 * Drives the settings screen opened from the menu and checks which background track PlayGame's
 * media players are playing as music is switched off and on and the arrows step through
 * Global.GAME_SOUND_BG_SOUNDS. It also checks that pausing stops and resuming restarts the track,
 * and that pause writes the music switch, the track index and the track name to the "PlayGame"
 * preferences.
 */
package com.zenrarel.untangle;

import static com.zenrarel.untangle.GameDriver.*;
import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.view.View;

import host.StartGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The settings screen with the sounds it plays through PlayGame.playSound and pauseSound. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
public class SettingsTest {

	@After
	public void tearDown() {
		// Resets GameDriver's shared state after each test as well as before it.
		reset();
	}

	@Before
	public void setUp() {
		reset();
		// Robolectric's media player cannot prepare a source with no MediaInfo, so every source
		// gets a 60000 ms track.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@Test
	public void settingsSwitchMusicAndStepThroughTheTracks() throws Exception {
		String[] tracks = Global.GAME_SOUND_BG_SOUNDS;
		PlayGame menu = StartGame.launch();
		assertTrue(playing(tracks[0]));
		ActivityController<Settings> c = open(menu, menu.findViewById(R.id.btn_settings), Settings.class);
		Settings s = c.get();
		View left = s.findViewById(R.id.btn_st_left), right = s.findViewById(R.id.btn_st_right);
		assertEquals(tracks[0], text(s, R.id.lbl_st_selected));
		// The first track is selected, so there is nothing to step back to.
		assertFalse(left.isEnabled());

		s.findViewById(R.id.progress_volume_off).performClick();
		assertFalse(PlayGame.isMusicOn);
		assertFalse(playing(tracks[0]));
		s.findViewById(R.id.progress_volume_on).performClick();
		assertTrue(playing(tracks[0]));

		// Each right step must stop the previous track and start the new one.
		for (int i = 1; i < tracks.length; i++) {
			assertTrue(right.isEnabled());
			right.performClick();
			assertEquals(tracks[i], text(s, R.id.lbl_st_selected));
			assertFalse(playing(tracks[i - 1]));
			assertTrue(playing(tracks[i]));
			assertTrue(left.isEnabled());
		}
		assertFalse(right.isEnabled());
		String last = tracks[tracks.length - 1];
		// Pausing the controller stops the music, and resuming plays the same last track again.
		c.pause();
		assertFalse(playing(last));
		c.resume();
		assertTrue(playing(last));
		s.findViewById(R.id.progress_volume_off).performClick();
		c.pause();
		// These values were written during the pause just before.
		SharedPreferences prefs = s.getSharedPreferences("PlayGame", 0);
		assertFalse(prefs.getBoolean("isMusicOn", true));
		assertEquals(tracks.length - 1, prefs.getInt("nGameSoundCounter", -1));
		assertEquals(last, prefs.getString("bg", null));
	}
}
