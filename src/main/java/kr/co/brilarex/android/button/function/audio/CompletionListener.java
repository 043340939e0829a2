/*
 * Puts back the music volume a SoundPlayer raised for a clip once that clip's playback completes.
 */
package kr.co.brilarex.android.button.function.audio;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener {
	final SoundPlayer player;

	CompletionListener(SoundPlayer player) {
		super();
		this.player = player;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		player.restoreVolume();
	}
}
