/*
 * Copies each metachanged broadcast into static fields of MusicMetaReceiver and overwrites the
 * previous track; a missing extra is stored as null. Readers get whatever arrived last.
 */
package kr.co.brilarex.android.button.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Records the track that a music player announces with com.android.music.metachanged: the title
 * as MusicMetaReceiver's address and the artist as its name, which are spoken in that order.
 */
class MusicMetaBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MusicMetaReceiver.lastAddress = intent.getStringExtra("track");
        MusicMetaReceiver.lastName = intent.getStringExtra("artist");
        // The log shows the artist before the title.
        BleLog.logDebug("[MusicMetaReceiver] " + MusicMetaReceiver.lastName + " - " + MusicMetaReceiver.lastAddress);
    }
}
