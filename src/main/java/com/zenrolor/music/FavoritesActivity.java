/*
 * Edits the stored list of favorite directories, shown with an extra add row at the end. Tapping
 * any row opens a directory picker, and the result either appends a new favorite (add row) or
 * replaces the tapped one. Long-pressing a real favorite opens delete dialog 12 for it.
 * selectedPosition carries the chosen row from the click handlers to the picker result and to the
 * dialog callbacks.
 */
package com.zenrolor.music;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

public class FavoritesActivity extends ListActivity implements AdapterView.OnItemLongClickListener {
    /**
     * Created in onCreate before any list or dialog code reads it.
     */
    FavoritesStore store;

    /**
     * Row index set by a tap or long-press; a value equal to the favorites count means the add
     * row.
     */
    int selectedPosition;

    private ListView listView;

    /**
     * The add row goes after the stored favorites, so its position equals the favorites count.
     */
    final void refreshList() {
        List<String> items = store.getFavoritesList();
        items.add(getString(R.string.addfavorite));
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 33 matches the picker started in onListItemClick; a cancelled pick with no
        // data falls through.
        if (requestCode == 33 && data != null && data.getData() != null) {
            int position = this.selectedPosition;
            String path = data.getData().getPath();

            List<String> favorites = store.getFavoritesList();

            // With 3 favorites the add row is position 3, which equals the size and appends;
            // position 1 replaces index 1.
            if (position == favorites.size()) {
                // We need to add a new favorite
                favorites.add(path);
            } else {
                // Replace an existing favorite
                favorites.set(position, path);
            }
            // Saving before refreshList means the list is rebuilt from the stored favorites.
            store.saveFavorites(favorites);

            refreshList();

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        store = new FavoritesStore(getBaseContext());
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
        case 12:

            DialogInterface.OnClickListener deleteClick = new DeleteClickListener(this);

            DialogInterface.OnClickListener cancelClick = new NoOpClickListener();

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

            // The dialog is built only once per id, so onPrepareDialog resets the message each
            // time it is shown again.
            AlertDialog alertDialog = dialogBuilder.setMessage(
                    store.getFavorites()[selectedPosition]).setPositiveButton(R.string.delete, deleteClick)
                    .setNegativeButton(android.R.string.no, cancelClick).create();
            dialog = alertDialog;

            break;

        default:
            dialog = null;
            break;
        }

        return dialog;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        // A long-press on the add row shows no dialog, but still returns true so the event counts
        // as handled.
        if (position < store.getFavorites().length) {
            selectedPosition = position;

            showDialog(12);
        }

        return true;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        selectedPosition = position;

        startActivityForResult(MusicUtils.createPickDirectoryIntent(getString(R.string.favorites)),
                33);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        switch (id) {
        case 12:

            AlertDialog alertDialog = (AlertDialog) dialog;

            // Shows the favorite at the row that was just long-pressed instead of the one from the
            // first showing.
            alertDialog.setMessage(store.getFavorites()[selectedPosition]);

            break;

        default:
            super.onPrepareDialog(id, dialog);
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is attached and the list rebuilt on every resume, so returning to the
        // screen shows the latest stored favorites.
        listView = getListView();
        listView.setOnItemLongClickListener(this);

        refreshList();
    }
}
