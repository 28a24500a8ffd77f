/*
 * Turns touches on a xylophone picture into notes. onCreate loads five samples into a SoundPool
 * and counts the ones that load without error. On each press, onTouch reads the pixel color at the
 * same point of a second, color-coded image, matches it against five colors, then shows the
 * matching highlighted bar and plays its sample. On release the picture goes back to the plain
 * background. The drawable id currently shown is kept in the image view's tag so the next touch
 * can compare against it.
 */
package com.pritatra.asarafian.kidsmusics;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

public class xylophone_view extends Activity implements View.OnTouchListener {
	Animation animMove; // Music note
	
	// Creating sounds
	private SoundPool soundPool;
	private int soundXylo_1;
	private int soundXylo_2;
	private int soundXylo_3;
	private int soundXylo_4;
	private int soundXylo_5;
	boolean loaded = false;
	/**
	 * Only successful loads increment this, so if any of the five samples fails, loaded never
	 * becomes true and no bar makes a sound.
	 */
	int loadedSounds = 0; // samples loaded without error
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xylophone);

		// Sounds
		setVolumeControlStream(AudioManager.STREAM_MUSIC); // Setting the sound from changing volume buttons	
		// Up to 10 streams may play at once on the music stream; the last argument is the
		// sample-rate quality setting, passed as 0.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				// The bars play once all five samples have loaded
				if (status == 0 && ++loadedSounds == 5)
					loaded = true;
			}
		});
		// load returns a sample id at once, but decoding finishes later and is reported through
		// the listener above, so play must wait for the loaded flag.
		soundXylo_1 = soundPool.load(this, R.raw.xylophone_sounds_1, 1);
		soundXylo_2 = soundPool.load(this, R.raw.xylophone_sounds_2, 1);
		soundXylo_3 = soundPool.load(this, R.raw.xylophone_sounds_3, 1);
		soundXylo_4 = soundPool.load(this, R.raw.xylophone_sounds_4, 1);
		soundXylo_5 = soundPool.load(this, R.raw.xylophone_sounds_5, 1);
		
		ImageView iv = findViewById(R.id.image); 
		if (iv != null)
			iv.setOnTouchListener(this);
	}
	
	/**
	 * Runs for every touch event on the image. It returns true only when the event changed the
	 * picture, which is when a press lands or a release clears a highlighted bar.
	 */
	public boolean onTouch(View v, MotionEvent ev) {
		boolean handledHere = false; 
		final int action = ev.getAction(); 
		final int evX = (int) ev.getX();
		final int evY = (int) ev.getY();
		int nextImage = -1; 
		final ImageView imageView = v.findViewById(R.id.image);
	
		if (imageView == null) { 
			// If no view
			handledHere = false; 
		} else { 
			// Adding animation
			animMove = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.move);
			// Each channel is drawn from 0 to 255, so the note can be any opaque color.
			Random r = new Random(); // Random color
			
			// Showing a music note at the touch point
			final TextView txtMessage = findViewById(R.id.txtMessage_xylophone);
			// Coordinates are relative to the touched view, so the note appears under the finger
			// only when the note's parent lines up with that view.
			txtMessage.setX(evX);
			txtMessage.setY(evY);
			txtMessage.setVisibility(View.VISIBLE);
			// This block runs before the action switch, so moves and releases also restart the
			// note animation, not just presses.
			if (Math.random() < 0.5) {
				txtMessage.setText("\u266B");
			} else {
				txtMessage.setText("\u266A");
			}
			txtMessage.setTextColor(Color.rgb(r.nextInt(256), r.nextInt(256),
					r.nextInt(256)));
			txtMessage.startAnimation(animMove);
			
			// No tag is set before the first handled touch, and that case is treated as the
			// background.
			Integer tagNum = (Integer) imageView.getTag(); 
			final int currentResource = (tagNum == null) ? 
			R.drawable.xylophone_bg : tagNum.intValue();
		
			switch (action) { 
				case MotionEvent.ACTION_DOWN: { 
					int touchColor = getHotspotColor(R.id.image_areas, evX, evY);
					ColorTool ct = new ColorTool();
					int tolerance = 25;	
					nextImage = R.drawable.xylophone_bg;
		
					// These are separate ifs, not else-ifs, so a color close to more than one
					// reference would play every matching sample and leave the last match's bar
					// shown.
					if (ct.closeMatch(Color.BLACK, touchColor, tolerance)) {
						 nextImage = R.drawable.xylophone_1;
						 // Adding sound
						 AudioManager audioManager = (AudioManager)
						 getSystemService(AUDIO_SERVICE); 
						 float actualVolume =
						 audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
						 float maxVolume =
						 audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						 // Scales playback by the current music volume, e.g. level 7 of max 15
						 // gives about 0.47 for both channels.
						 float volume = actualVolume / maxVolume;
						 // Is the sound loaded already?
						 if (loaded) {
							 // Arguments after the volumes are priority 1, loop 0 (play once) and
							 // normal rate 1f.
							 soundPool.play(soundXylo_1, volume, volume, 1, 0,
							 1f); Log.e("Test", "Played sound");
						 }
					}
					if (ct.closeMatch(Color.GREEN, touchColor, tolerance)) { 
						nextImage = R.drawable.xylophone_2;
						 // Adding sound
						 AudioManager audioManager = (AudioManager)
						 getSystemService(AUDIO_SERVICE); 
						 float actualVolume =
						 audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
						 float maxVolume =
						 audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						 float volume = actualVolume / maxVolume;
						 // Is the sound loaded already?
						 if (loaded) {
							 soundPool.play(soundXylo_2, volume, volume, 1, 0,
							 1f); Log.e("Test", "Played sound");
						 }
					}
					if (ct.closeMatch(Color.RED, touchColor, tolerance)) { 
						nextImage = R.drawable.xylophone_3;
						 // Adding sound
						 AudioManager audioManager = (AudioManager)
						 getSystemService(AUDIO_SERVICE); 
						 float actualVolume =
						 audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
						 float maxVolume =
						 audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						 float volume = actualVolume / maxVolume;
						 // Is the sound loaded already?
						 if (loaded) {
							 soundPool.play(soundXylo_3, volume, volume, 1, 0,
							 1f); Log.e("Test", "Played sound");
						 }
					}
					if (ct.closeMatch(Color.YELLOW, touchColor, tolerance)) { 
						 nextImage = R.drawable.xylophone_4;
						 // Adding sound
						 AudioManager audioManager = (AudioManager)
						 getSystemService(AUDIO_SERVICE); 
						 float actualVolume =
						 audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
						 float maxVolume =
						 audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						 float volume = actualVolume / maxVolume;
						 // Is the sound loaded already?
						 if (loaded) {
							 soundPool.play(soundXylo_4, volume, volume, 1, 0,
							 1f); Log.e("Test", "Played sound");
						 }
					}
					if (ct.closeMatch(Color.BLUE, touchColor, tolerance)) { 
						 nextImage = R.drawable.xylophone_5;
						 // Adding sound
						 AudioManager audioManager = (AudioManager)
						 getSystemService(AUDIO_SERVICE); 
						 float actualVolume =
						 audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
						 float maxVolume =
						 audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						 float volume = actualVolume / maxVolume;
						 // Is the sound loaded already?
						 if (loaded) {
							 soundPool.play(soundXylo_5, volume, volume, 1, 0,
							 1f); Log.e("Test", "Played sound");
						 }
					}
		
					// If the same color as previously selected, deselect 
					if (currentResource == nextImage) { 
						nextImage = R.drawable.xylophone_bg;
					}
					handledHere = true; 
					break;
				}
		
				case MotionEvent.ACTION_UP:
					// A release with only the background shown leaves handledHere false.
					if (currentResource != R.drawable.xylophone_bg) {
						nextImage = R.drawable.xylophone_bg; 
						handledHere = true;
					}
				break;
				
				default:
					handledHere = false;
				break;
			}
		
			// nextImage stays -1 for unhandled events, and this check skips them.
			if (handledHere && nextImage > 0) { 
				imageView.setImageResource(nextImage);
				imageView.setTag(Integer.valueOf(nextImage));
			}
		}
		
		return handledHere;
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		soundPool.release();
		super.onDestroy();
	}

	//	Get the touched color on the colorful drawable
	public int getHotspotColor(int hotspotId, int x, int y) {
		// The hotspot image must match the touched image in size and position, since the touch
		// coordinates are reused as pixel coordinates.
		ImageView img = findViewById(hotspotId);
		if (img == null) {
			Log.d("ImageAreasActivity", "Hot spot image not found");
			return 0;
		} else { 
			img.setDrawingCacheEnabled(true); 
			// Copies the cached drawing so the pixel can still be read after the cache is turned
			// off below.
			Bitmap hotspots = Bitmap.createBitmap(img.getDrawingCache()); 
			if (hotspots == null) {
				Log.d("ImageAreasActivity", "Hot spot bitmap was not created");
				return 0;
			} else { 
				img.setDrawingCacheEnabled(false); 
				// getPixel throws if x or y lies outside the bitmap.
				return hotspots.getPixel(x, y);
			}
		}
	}
	
	// Shows toast message
	public void toast(String msg){
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG)
				.show();
	}
}
