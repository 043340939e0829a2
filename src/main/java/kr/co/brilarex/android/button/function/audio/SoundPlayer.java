/*
 * Plays one of the app's raw resources through a single reused MediaPlayer, first raising the
 * music stream to its maximum unless a wired headset is plugged in. The volume found before
 * raising is kept in savedVolume, where -1 means there is nothing to restore. Both stop() and the
 * CompletionListener set on each clip hand it back through restoreVolume(), which then clears it,
 * so a second restore does nothing. initPlayers() runs at the start of play() and stop(), so a
 * player nulled by release() is created again.
 */
package kr.co.brilarex.android.button.function.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

public class SoundPlayer {

	private Context context;
	private AudioManager audioManager = null;
	private MediaPlayer mediaPlayer = null;
	private int savedVolume = -1;
	
	public SoundPlayer(Context context) {
		super();
		this.context = context;
		initPlayers();
	}

	private void initPlayers() {
		try {
			if (audioManager == null) audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (mediaPlayer == null) mediaPlayer = new MediaPlayer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private int maximizeVolume() {
		int oldVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
		return oldVolume;
	}
	
	final void restoreVolume() {
		if (savedVolume != -1) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
			savedVolume = -1;
		}
	}
	
	public void release() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void play(int id, boolean looping) {
		initPlayers();
		try {
			stop();
			// Reset before the headset check so that, with a wired headset plugged in, no older
			// volume is restored later.
			savedVolume = -1;
			if (!audioManager.isWiredHeadsetOn()) savedVolume = maximizeVolume();
			// id is the raw resource to play.
			String uri = "android.resource://" + context.getPackageName() + "/" + id;
			mediaPlayer.reset();
			mediaPlayer.setDataSource(context, Uri.parse(uri));
			mediaPlayer.setLooping(looping);
			mediaPlayer.setOnCompletionListener(new CompletionListener(this));
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stop() {
		initPlayers();
		mediaPlayer.stop();
		restoreVolume();
	}

}
