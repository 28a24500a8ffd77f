/*
 * Drives the xylophone screen under Robolectric and checks it against the ColorTool rules. Setup
 * builds the activity, finds its image and reads the activity's private sound pool by reflection,
 * so the shadow can fake loading and record playback. Helpers send touches at the centre of one of
 * five equal-width bars and check both the tag and the pixels of the image shown. The tests check
 * that sounds are gated on loading, that the image toggles on press and release, the note
 * animation, hotspot colour lookup, the toast, and ColorTool.closeMatch.
 */
package com.pritatra.asarafian.kidsmusics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class XylophoneViewTest {
	/**
	 * SOUNDS, BARS and KEY line up by index: entry i is bar i's sound, pressed image and hotspot
	 * colour.
	 */
	private static final int[] SOUNDS = { R.raw.xylophone_sounds_1, R.raw.xylophone_sounds_2,
			R.raw.xylophone_sounds_3, R.raw.xylophone_sounds_4, R.raw.xylophone_sounds_5 };
	private static final int[] BARS = { R.drawable.xylophone_1, R.drawable.xylophone_2,
			R.drawable.xylophone_3, R.drawable.xylophone_4, R.drawable.xylophone_5 };
	private static final int[] KEY = { Color.BLACK, Color.GREEN, Color.RED, Color.YELLOW, Color.BLUE };

	/**
	 * The controller is kept so a test can drive the lifecycle through to destroy.
	 */
	private ActivityController<xylophone_view> screen;
	private xylophone_view activity;
	private ImageView image;
	private SoundPool pool;
	private ShadowSoundPool sounds;

	@Before
	public void openScreen() {
		screen = Robolectric.buildActivity(xylophone_view.class).setup();
		activity = screen.get();
		image = activity.findViewById(R.id.image);
		// The field is looked up by name, so renaming it in the activity breaks setup for every
		// test.
		pool = ReflectionHelpers.getField(activity, "soundPool");
		sounds = shadowOf(pool);
	}

	// x of the middle of bar i (0 to 4) on the hotspot map, which spans the whole image
	private int barX(int i) {
		// Multiplying before dividing keeps integer precision; for a width of 1000 and i = 2 this
		// gives 1000 * 5 / 10 = 500, the middle of the third fifth.
		return image.getWidth() * (2 * i + 1) / 10;
	}

	private boolean touch(int action, int x) {
		long now = SystemClock.uptimeMillis();
		// The touch lands at the vertical middle of the image, and the result says whether the
		// view handled it.
		return image.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, image.getHeight() / 2, 0));
	}

	private void assertShows(int drawable) {
		assertEquals(drawable, image.getTag());
		BitmapDrawable expected = (BitmapDrawable) activity.getDrawable(drawable);
		// The tag alone could match while another bitmap is drawn, so the pixels are compared too.
		assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(expected.getBitmap()));
	}

	private void loadSounds() {
		for (int sound : SOUNDS)
			sounds.notifyResourceLoaded(sound, true);
	}

	@Test
	public void opensScreenWithLayoutListenerAndFiveSounds() {
		assertNotNull(activity.findViewById(R.id.image_areas));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.txtMessage_xylophone).getVisibility());
		assertTrue(image.getWidth() > 0);
		assertTrue(touch(MotionEvent.ACTION_DOWN, barX(0))); // the listener handles the press
		loadSounds(); // throws for a sound that was never loaded
		// Pause, stop and destroy run in lifecycle order so the activity reaches its destroy step.
		screen.pause().stop().destroy(); // closing the screen frees its sounds
		assertEquals(AudioPlaybackConfiguration.PLAYER_STATE_RELEASED,
				(int) ReflectionHelpers.getField(pool, "mState"));
	}

	@Test
	public void pressingEachBarShowsItsImageAndPlaysItsSoundOnceLoaded() {
		touch(MotionEvent.ACTION_DOWN, barX(0));
		touch(MotionEvent.ACTION_UP, barX(0));
		assertFalse(sounds.wasResourcePlayed(SOUNDS[0])); // nothing plays before loading
		// Only four of the five sounds load here, so the next press checks the all-loaded
		// condition.
		for (int i = 0; i < 4; i++)
			sounds.notifyResourceLoaded(SOUNDS[i], true);
		touch(MotionEvent.ACTION_DOWN, barX(0));
		touch(MotionEvent.ACTION_UP, barX(0));
		assertFalse(sounds.wasResourcePlayed(SOUNDS[0])); // nor before all five have loaded
		sounds.notifyResourceLoaded(SOUNDS[4], true);
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// The cast comes before the division; integer division would give 0 for, say, 7 of 15,
		// where the float gives about 0.467.
		float volume = (float) audio.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		for (int i = 0; i < 5; i++) {
			// Clearing the record limits each round to the press just made.
			sounds.clearPlayed();
			assertTrue(touch(MotionEvent.ACTION_DOWN, barX(i)));
			assertShows(BARS[i]);
			// Exactly the pressed bar's sound plays, and no other.
			for (int j = 0; j < 5; j++)
				assertEquals(i == j, sounds.wasResourcePlayed(SOUNDS[j]));
			List<ShadowSoundPool.Playback> played = sounds.getResourcePlaybacks(SOUNDS[i]);
			assertEquals(1, played.size());
			assertEquals(volume, played.get(0).leftVolume, 1e-6);
			assertEquals(volume, played.get(0).rightVolume, 1e-6);
			// Releasing brings back the background, so the next bar's press is not a repeat press.
			touch(MotionEvent.ACTION_UP, barX(i));
		}
	}

	@Test
	public void releaseShowsBackgroundAndMoveIsNotHandled() {
		touch(MotionEvent.ACTION_DOWN, barX(2));
		// The move is not handled, so bar 3 stays shown even over bar 4.
		assertFalse(touch(MotionEvent.ACTION_MOVE, barX(3)));
		assertShows(R.drawable.xylophone_3);
		assertTrue(touch(MotionEvent.ACTION_UP, barX(3)));
		assertShows(R.drawable.xylophone_bg);
		// With the background already shown, a second release is not handled.
		assertFalse(touch(MotionEvent.ACTION_UP, barX(3))); // nothing left to reset
	}

	@Test
	public void pressingTheShownBarGoesBackToBackground() {
		touch(MotionEvent.ACTION_DOWN, barX(4));
		assertShows(R.drawable.xylophone_5);
		// Pressing the bar already shown toggles back to the background.
		touch(MotionEvent.ACTION_DOWN, barX(4));
		assertShows(R.drawable.xylophone_bg);
	}

	@Test
	public void anyTouchShowsAnAnimatedMusicNoteThere() {
		TextView note = activity.findViewById(R.id.txtMessage_xylophone);
		assertNull(note.getAnimation());
		// Even an unhandled move puts the note at the touch point.
		touch(MotionEvent.ACTION_MOVE, barX(1));
		assertEquals(View.VISIBLE, note.getVisibility());
		assertEquals(barX(1), note.getX(), 0);
		assertEquals(image.getHeight() / 2, note.getY(), 0);
		// The note is one of two music symbols, U+266B or U+266A.
		assertTrue(note.getText().toString().matches("[\u266B\u266A]"));
		assertNotNull(note.getAnimation());
	}

	@Test
	public void hotspotColourIsTheRegionsOrZeroWithoutImage() {
		for (int i = 0; i < 5; i++)
			assertEquals(KEY[i], activity.getHotspotColor(R.id.image_areas, barX(i), 5));
		// With no image id the lookup yields 0.
		assertEquals(0, activity.getHotspotColor(View.NO_ID, 5, 5));
	}

	@Test
	public void toastShowsTheMessageLong() {
		activity.toast("Hello");
		assertEquals("Hello", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void closeMatchAllowsToleranceOnEachChannelAndAlpha() {
		ColorTool ct = new ColorTool();
		// Red is (255, 0, 0); each channel differs by exactly 25, which is allowed.
		assertTrue(ct.closeMatch(Color.RED, Color.rgb(230, 25, 25), 25));
		// 255 - 229 = 26, one over the tolerance.
		assertFalse(ct.closeMatch(Color.RED, Color.rgb(229, 0, 0), 25));
		assertFalse(ct.closeMatch(Color.BLUE, Color.rgb(0, 26, 255), 25));
		// The RGB values are equal, but the alpha values 255 and 0 differ by 255, so this fails.
		assertFalse(ct.closeMatch(Color.BLACK, 0, 25));
	}
}
