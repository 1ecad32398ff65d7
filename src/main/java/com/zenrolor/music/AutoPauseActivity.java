/*
 * Lets the user type a countdown on a digit keypad, then asks PlaybackService to pause at that
 * moment or to drop a pending auto-pause. Digits shift in from the right across hours and minutes,
 * backspace shifts them back out, and each change is shown in the title as HH:MM:00. OK sends the
 * SET_AUTO_PAUSE action with an absolute deadline, while cancel sends DISABLE_AUTO_PAUSE; both
 * show a toast and close the activity.
 */
package com.zenrolor.music;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

public class AutoPauseActivity extends Activity implements View.OnClickListener {
    /**
     * Together these act as a digit register: minutes holds the last two typed digits and hours
     * holds the rest, so minutes can reach 99 and is not limited to 59.
     */
    private int hours, minutes;

    private View digit0Button, digit1Button, digit2Button, digit3Button, digit4Button, digit5Button,
            digit6Button, digit7Button, digit8Button, digit9Button, okButton, cancelButton,
            backspaceButton;

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            // The deadline is in epoch milliseconds; for 1 hour 30 minutes, (1800 + 3600) * 1000 =
            // 5,400,000 ms is added to the current time.
            long time = ((long) (minutes * 60) + hours * 60 * 60) * 1000L + System.currentTimeMillis();

            Intent i = new Intent("com.zenrolor.music.action.SET_AUTO_PAUSE");
            i.setClass(getApplicationContext(), PlaybackService.class);
            i.putExtra("com.zenrolor.music.extra.TIME", time);
            startService(i);

            Toast.makeText(
                    this,
                    String.format(getString(R.string.autoPause_notice), Integer.valueOf(hours),
                            Integer.valueOf(minutes)), Toast.LENGTH_SHORT).show();
            finish();

        } else if (v == backspaceButton) {
            // Drops the last digit by moving the tens of hours into minutes; for 12:34, minutes
            // becomes 3 + 2 * 10 = 23 and hours becomes 1, giving 01:23.
            minutes /= 10;
            minutes += (hours % 10) * 10;
            hours /= 10;
            setTitle(String.format("%02d:%02d:00", Integer.valueOf(hours), Integer.valueOf(minutes)));

        } else if (v == cancelButton) {
            Intent i = new Intent("com.zenrolor.music.action.DISABLE_AUTO_PAUSE");
            i.setClass(getApplicationContext(), PlaybackService.class);
            startService(i);

            Toast.makeText(this, getString(R.string.autoPause_cancel_notice), Toast.LENGTH_SHORT)
                    .show();
            finish();

        } else {
            // Maps the clicked view to its digit by comparing references with the fields set in
            // onCreate.
            int digit = v == digit0Button ? 0: v == digit1Button ? 1: v == digit2Button ? 2:
                v == digit3Button ? 3: v == digit4Button ? 4: v == digit5Button ? 5:
                v == digit6Button ? 6: v == digit7Button ? 7: v == digit8Button ? 8:
                v == digit9Button ? 9: -1;
            // Shifts the new digit in; from 01:23, pressing 4 gives minutes 234, hours 10 + 2 =
            // 12, then minutes 34, giving 12:34.
            minutes *= 10;
            minutes += digit;
            hours *= 10;
            hours += minutes / 100;
            minutes %= 100;
            setTitle(String.format("%02d:%02d:00", Integer.valueOf(hours), Integer.valueOf(minutes)));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.auto_pause);

        // onClick tells the buttons apart by reference, so every field here must be set before any
        // click can arrive.
        digit0Button = findViewById(R.id.n0);
        digit1Button = findViewById(R.id.n1);
        digit2Button = findViewById(R.id.n2);
        digit3Button = findViewById(R.id.n3);
        digit4Button = findViewById(R.id.n4);
        digit5Button = findViewById(R.id.n5);
        digit6Button = findViewById(R.id.n6);
        digit7Button = findViewById(R.id.n7);
        digit8Button = findViewById(R.id.n8);
        digit9Button = findViewById(R.id.n9);

        digit0Button.setOnClickListener(this);
        digit1Button.setOnClickListener(this);
        digit2Button.setOnClickListener(this);
        digit3Button.setOnClickListener(this);
        digit4Button.setOnClickListener(this);
        digit5Button.setOnClickListener(this);
        digit6Button.setOnClickListener(this);
        digit7Button.setOnClickListener(this);
        digit8Button.setOnClickListener(this);
        digit9Button.setOnClickListener(this);

        okButton = findViewById(R.id.ok);
        cancelButton = findViewById(R.id.cancel);
        backspaceButton = findViewById(R.id.bksp);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        backspaceButton.setOnClickListener(this);
    }
}
