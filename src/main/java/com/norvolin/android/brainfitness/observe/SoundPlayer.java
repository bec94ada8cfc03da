/*
 * Plays five sound effects through one SoundPool of up to five streams and gives short vibrations,
 * each gated by a sound or vibration setting. loadSounds must run before any play method, because
 * until then every sound id is -1, which SoundPool does not play. Loading also finishes
 * asynchronously, and the optional OnLoadCompleteListener reports when it does. After release the
 * pool cannot be used again.
 */
package com.norvolin.android.brainfitness.observe;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;

import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.AppPrefs;

public class SoundPlayer
{
	private Context context = null;
	private Handler handler = null;
	
	private boolean soundEnabled = false;
	private SoundPool soundPool = null;
	
	private int countdownSoundId = -1;
	private int clickSoundId = -1;
	private int rightSoundId = -1;
	private int wrongSoundId = -1;
	private int resultSoundId = -1;
	
	private boolean vibrateEnabled = false;
	private Vibrator vibrator = null;
	
	public SoundPlayer(Context context, SoundPool.OnLoadCompleteListener onLoadCompleteListener)
	{
		this.context = context;
		// new Handler() binds to the calling thread's Looper, so the constructor must run on a
		// thread that has one, and the vibrations later run on that thread.
		handler = new Handler();
		
		// The settings are read only here, so a change made later does not reach an existing
		// instance.
		soundEnabled = AppPrefs.isSoundOn(context);
		
		
		// Both branches allow five streams at once: below Lollipop the stream type is passed
		// directly, and from Lollipop on the builder sets media audio attributes.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			soundPool = new SoundPool(5,AudioManager.STREAM_MUSIC, 0);
		}
		else
		{
			AudioAttributes attributes = new AudioAttributes.Builder()
										 .setUsage(AudioAttributes.USAGE_MEDIA)
										 .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
										 .build();
			soundPool = new SoundPool.Builder()
						.setAudioAttributes(attributes)
						.setMaxStreams(5)
						.build();
		}
		
		if (onLoadCompleteListener != null)
		{
			soundPool.setOnLoadCompleteListener(onLoadCompleteListener);
		}
		
		vibrateEnabled = AppPrefs.isVibrationOn(context);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	public void release()
	{
		soundPool.release();
	}
	
	public void loadSounds()
	{
		countdownSoundId = soundPool.load(context, R.raw.countdown, 1);
		clickSoundId = soundPool.load(context, R.raw.click, 1);
		rightSoundId = soundPool.load(context, R.raw.right, 1);
		wrongSoundId = soundPool.load(context, R.raw.wrong, 1);
		resultSoundId = soundPool.load(context, R.raw.result, 1);
	}
	
	public void playCountdown()
	{
		if (soundEnabled)
		{
			soundPool.play(countdownSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}
	
	public void playClick()
	{
		if (soundEnabled)
		{
			// A click plays both the click and the right sound at once, and vibrates for 30 ms,
			// where playWrong vibrates for 50 ms.
			soundPool.play(clickSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
			soundPool.play(rightSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
		}
		if (vibrateEnabled)
		{
			handler.post(new Runnable()
			{
				public void run()
				{
					vibrator.vibrate(30L);
				}
			});
		}
	}
	
	public void playWrong()
	{
		if (soundEnabled)
		{
			soundPool.play(wrongSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
		}
		if (vibrateEnabled)
		{
			handler.post(new Runnable()
			{
				public void run()
				{
					vibrator.vibrate(50L);
				}
			});
		}
	}
	
	public void playResult()
	{
		if (soundEnabled)
		{
			soundPool.play(resultSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}
	
}
