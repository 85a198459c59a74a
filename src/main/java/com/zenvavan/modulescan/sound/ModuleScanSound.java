/*
 * Plays a scan alert on a background thread, but only while the activity held by the weak
 * reference is not finishing: it vibrates a three-pulse pattern and sounds three short tones on
 * the alarm stream, then releases the tone generator. Any exception is logged under
 * "MASTERCAUTION".
 */
package com.zenvavan.modulescan.sound;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.util.Log;

import java.lang.ref.WeakReference;

public class ModuleScanSound extends AsyncTask {

    private WeakReference<Context> contextRef;

    public ModuleScanSound(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            // The cast requires an Activity context; anything else, or a collected reference,
            // throws and is logged by the outer catch.
            if (!((Activity) contextRef.get()).isFinishing()) {

                // vibration time in milliseconds
                int vibration1 = 400;
                int vibration2 = 400;
                int vibration3 = 800;

                // Vibrate immediately for 400 milliseconds, wait for 200 milliseconds,
                // vibrate for 400 milliseconds, wait for 200 milliseconds,
                // vibrate for 800 milliseconds
                long[] pattern = {0, vibration1, 200, vibration2, 200, vibration3};

                Vibrator vibrate = (Vibrator) contextRef.get().getSystemService(Context.VIBRATOR_SERVICE);

                if (vibrate.hasVibrator()) {
                    // Repeat index -1 plays the pattern once, lasting 0+400+200+400+200+800 = 2000
                    // ms.
                    vibrate.vibrate(pattern, -1);
                }

                try {
                    // three short tones on the alarm stream
                    final ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_ALARM, 100);
                    tg.startTone(ToneGenerator.TONE_DTMF_S, 250);
                    // Each 300 ms sleep gives the 250 ms tone a 50 ms gap, so the three tones take
                    // about 900 ms before release.
                    Thread.sleep(300);
                    tg.startTone(ToneGenerator.TONE_DTMF_S, 250);
                    Thread.sleep(300);
                    tg.startTone(ToneGenerator.TONE_DTMF_S, 250);
                    Thread.sleep(300);
                    tg.release();

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.e("MASTERCAUTION", e.toString());
        }
        return "";
    }
}
