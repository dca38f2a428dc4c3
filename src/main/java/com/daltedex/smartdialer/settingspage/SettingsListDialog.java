/*
 * A single-choice list dialog. show sets the title, fills a fresh list view with the entries,
 * checks the one equal to selected, and reports each tap by its position.
 */
package com.daltedex.smartdialer.settingspage;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.daltedex.smartdialer.widget.TDialog;

import java.util.Arrays;

/**
 * A dialog that lists entries to choose one, the current one checked. A tap tells the listener
 * the entry's index; the caller dismisses the dialog.
 */
public class SettingsListDialog extends TDialog {

    public interface DialogClickListener {
        void onClick(int which);
    }

    public SettingsListDialog(Context context) {
        super(context, 0);
    }

    /**
     * @param selected the entry shown checked
     * @param ref the callers pass null; it is not used
     */
    public void show(String title, String[] items, String selected, Object ref, final DialogClickListener listener) {
        setTitle(title);
        // Each call builds a new list and replaces the dialog's content with it.
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, items));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The first entry equal to selected is the one checked, so with duplicate entries only the
        // first is checked.
        list.setItemChecked(Arrays.asList(items).indexOf(selected), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog stays open after a tap. A tap on the checked entry is reported too,
                // and the caller decides what to do.
                listener.onClick(position);
            }
        });
        setContentView(list);
        show();
    }
}
