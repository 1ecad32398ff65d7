/*
 * Turns system broadcasts into commands for PlaybackService, each sent as a started-service
 * intent. Hardware media key-down events, headphone unplugging, audio becoming noisy, and the AOSP
 * music player's command actions are all mapped to one of PLAY, PAUSE, PLAY_PAUSE, NEXT or PREV.
 * Once a broadcast is handled it is aborted when ordered, so lower-priority receivers do not act
 * on it. Unknown actions and key-up events return early and are left for other receivers.
 */
package com.zenrolor.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;

public class ButtonReceiver extends BroadcastReceiver {
    /**
     * Only logs its creation; the receiver keeps no state between broadcasts.
     */
    public ButtonReceiver() {
        Log.d("ZenroLorMusic", "ButtonReceiver()");
    }

    private static void sendCommand(String command, Context context) {
        // The command name is appended to the action prefix. For example, "PAUSE" becomes
        // com.zenrolor.music.action.PAUSE.
        Intent i = new Intent("com.zenrolor.music.action.".concat(command));
        // The explicit class makes the intent go to PlaybackService instead of being resolved by
        // action.
        i.setClass(context, PlaybackService.class);
        context.startService(i);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ZenroLorMusic", "ButtonReceiver.onReceive(): *beep*");

        String action = intent.getAction();
        if (action.equals("android.intent.action.MEDIA_BUTTON")) { // hardware button
            // Retrieve the key event and ignore key-up events
            KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            Log.d("CleanMusicPlayer", "keycode=" + event.getKeyCode() + ", action="
                    + event.getAction());
            if (event.getAction() == KeyEvent.ACTION_UP)
                return;
            // Play/pause and break toggle, while stop is treated as pause; other key codes send
            // nothing but still reach the abort at the end.
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_BREAK:
                sendCommand("PLAY_PAUSE", context);
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                sendCommand("PLAY", context);
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
                sendCommand("PAUSE", context);
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                sendCommand("NEXT", context);
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                sendCommand("PREV", context);
                break;
            }
        } else if ((action.equals(Intent.ACTION_HEADSET_PLUG) && intent.getIntExtra("state", 1) == 0
                && !isInitialStickyBroadcast()) || action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            // Reached on a headset-plug broadcast with state 0, or on audio becoming noisy. A
            // missing state extra defaults to 1, which does not pause. The sticky state handed
            // over at registration is no unplugging.
            Log.d("CleanMusicPlayer", "Headphones unplugged");
            // Pausing on unplug is on unless the enableUnplugPause setting is explicitly false;
            // the context is cast to ContextWrapper to reach its base context.
            if (PreferenceManager.getDefaultSharedPreferences(((ContextWrapper) context).getBaseContext()).getBoolean(
                    "enableUnplugPause", true)) {
                sendCommand("PAUSE", context);
            }
        } else if (action.equals("com.android.music.musicservicecommand.togglepause")) { // AOSP command
            Log.d("CleanMusicPlayer", "AOSP Music style command: play/pause");
            sendCommand("PLAY_PAUSE", context);
        } else if (action.equals("com.android.music.musicservicecommand.stop")
                || action.equals("com.android.music.musicservicecommand.pause")) { // AOSP command
            Log.d("CleanMusicPlayer", "AOSP Music style command: pause");
            sendCommand("PAUSE", context);
        } else if (action.equals("com.android.music.musicservicecommand.play")) { // AOSP command
            Log.d("CleanMusicPlayer", "AOSP Music style command: play");
            sendCommand("PLAY", context);
        } else if (action.equals("com.android.music.musicservicecommand.previous")) { // AOSP command
            Log.d("CleanMusicPlayer", "AOSP Music style command: prev");
            sendCommand("PREV", context);
        } else if (action.equals("com.android.music.musicservicecommand.next")) { // AOSP command
            Log.d("CleanMusicPlayer", "AOSP Music style command: next");
            sendCommand("NEXT", context);
        } else {
            // Returning here skips the abort, so unrecognised broadcasts still reach other
            // receivers.
            Log.d("CleanMusicPlayer", "unknown type of command: " + intent);
            return;
        }

        // abortBroadcast is only allowed on ordered broadcasts, so the check keeps it from being
        // called on normal ones.
        if (isOrderedBroadcast())
            abortBroadcast();
    }
}
