/*
 * Shows the about screen, filling the installed package's version name into the format placeholder
 * already held in the about text.
 */
package com.zenrolor.music;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AboutActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about);

        TextView aboutText = (TextView) findViewById(R.id.aboutText);

        try {
            // The layout text is used as the format string, so its first placeholder takes the
            // version name; a failed package lookup is rethrown as an Error.
            aboutText.setText(String.format(aboutText.getText().toString(),
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
        } catch (Throwable ex) {
            // Should never happen
            throw new Error(ex);
        }
    }
}
