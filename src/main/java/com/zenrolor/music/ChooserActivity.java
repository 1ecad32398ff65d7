/*
 * Browses the file system and returns the chosen file, or a directory when the intent asks for the
 * PICK_DIRECTORY action. The list carries two header views above the files: a path label, then
 * either a file-name box or an OK button, depending on the mode. navigateTo switches directory
 * only when it can be listed, and back climbs to the parent until the root is reached. A picked
 * file is returned as a file URI with the request's action.
 */
package com.zenrolor.music;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

public class ChooserActivity extends ListActivity {
    /**
     * Null until the first directory is listed, and updated only by navigateTo when a listing
     * succeeds.
     */
    File currentDir;

    /**
     * 1 means picking a file and 0 means picking a directory; only onListItemClick reads it.
     */
    private int mode;

    private TextView pathView;

    private FileListAdapter adapter;

    private void navigateTo(File dir) {
        // a file was passed: show the directory that contains it
        if (!dir.isDirectory()) {
            // A file path opens the directory that holds it, so a prefilled file shows its own
            // folder.
            dir = dir.getParentFile();
        }

        File[] files = dir.listFiles();

        // listFiles gives null for unreadable or missing paths; the view and currentDir then stay
        // as they were.
        if (files != null) {
            currentDir = dir;
            adapter.setFiles(files);

            pathView.setText(dir.getPath());
            getListView().smoothScrollToPosition(0);
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the chooser at the root, or when no directory was ever listed.
        if (currentDir == null || currentDir.getParent() == null) {
            super.onBackPressed();
        } else {
            navigateTo(currentDir.getParentFile());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pathView = new TextView(this);
        // Added first, so it is header 0 and the mode's own header is header 1; onListItemClick
        // relies on this order.
        getListView().addHeaderView(pathView, null, false);

        Intent i = getIntent();

        // Any other action, including none, selects file mode.
        if (i == null || i.getAction() == null
                || !i.getAction().equals("org.openintents.action.PICK_DIRECTORY")) {

            // 1: picking a file
            mode = 1;

            // If we aren't picking a directory, show an EditText box for the file name
            EditText nameField = new EditText(this);
            nameField.setImeActionLabel(getString(android.R.string.ok), android.R.string.ok);
            nameField.setSingleLine(true);
            nameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

            // The name box is prefilled only when the given path is not a directory.
            if (i.getData() != null) {
                File file = new File(i.getData().getPath());
                if (!file.isDirectory()) {
                    nameField.setText(file.getName());
                }
            }

            nameField.setOnEditorActionListener(new PickerEditorActionListener(this, i));

            getListView().addHeaderView(nameField, null, false);
        } else {
            // 0: picking a directory
            mode = 0;

            Button okButton = new Button(this);
            okButton.setText(android.R.string.ok);
            okButton.setOnClickListener(new PickerOkListener(this, i));
            getListView().addHeaderView(okButton, null, false);
        }

        try {
            // The title extra may be a string resource id, resolved against the calling activity's
            // resources, or any object whose text is used; any failure keeps the default title.
            Object title = i.getExtras().get("org.openintents.extra.TITLE");
            String name = null;
            if (title instanceof Integer) {
                name = getPackageManager().getResourcesForActivity(getCallingActivity()).getString(
                        ((Integer) title).intValue());
            } else if (title != null) {
                name = title.toString();
            }
            if (name != null) {
                setTitle(name);
            }
        } catch (Throwable t) {
            // not a biggie
        }

        adapter = new FileListAdapter(this);

        if (i.getData() != null) {
            navigateTo(new File(i.getData().getPath()));
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

            // With no data in the intent, browsing starts at the homeDir setting, or /sdcard/ when
            // it is unset.
            navigateTo(new File(prefs.getString("homeDir", "/sdcard/")));
        }

        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Subtracts the two header views, so list position 2 is file index 0.
        File file = adapter.getFile(position - 2);
        if (file.isDirectory()) {
            navigateTo(file);
        } else if (mode == 1) {
            setResult(RESULT_OK, new Intent(getIntent().getAction(), Uri.fromFile(file)));
            finish();
        }

    }
}
