/*
 * A confirm dialog that lists strings and finishes with the tapped item's index and text. It
 * reuses the input-command layout, hiding the text field and showing the list. The adapter is
 * created with the dialog, so setItems works before or after onCreate. A tap ends the dialog at
 * once with a SelectedItem instead of waiting for a confirm button.
 */
package me.belnovo.zhibo.popup;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.adapter.view.SimpleListAdapter;
import me.belnovo.zhibo.popup.dialog.ConfirmDialog;
import me.belnovo.zhibo.view.refreshview.ItemClickCallback;

public class ListSelectDialog extends ConfirmDialog<ListSelectDialog.SelectedItem> {
    public static class SelectedItem {
        public final int index;
        public final String value;

        public SelectedItem(int index, String value) {
            this.index = index;
            this.value = value;
        }
    }

    ListView listView;
    private EditText inputView;
    final SimpleListAdapter<String> itemAdapter = new SimpleListAdapter<String>(new SimpleListAdapter.TextFormatter<String>() {
        @Override
        public String format(String item, int index) {
            return item;
        }
    });

    public ListSelectDialog(Context context) {
        super(context);
    }

    public void setItems(List<String> items) {
        // Reset before appending, so each call replaces the previous list.
        itemAdapter.reset();
        itemAdapter.appendAll(items);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_command);
        listView = (ListView) findViewById(R.id.lv);
        listView.setAdapter(itemAdapter);
        listView.setOnItemClickListener(new ItemClickCallback() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Passes the row position as the index and the adapter's item for the row id as
                // the value, then closes.
                finishWithValue(new SelectedItem(i, itemAdapter.getItemAt(l)));
                dismiss();
            }
        });
        inputView = (EditText) findViewById(R.id.et_input_command);
        // Same layout as InputDialog, so the field is hidden and the list is made visible.
        inputView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }
}
