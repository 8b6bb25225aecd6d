/*
 * Edits a list of HTTP header pairs for the player. Each row is a two-element array of name and
 * value. A spinner picks the name from four fixed header names, tapping the value opens an input
 * dialog, and a button deletes the row. Edits are written straight into the row's array and the
 * list is redrawn. toHeaderMap collects the non-empty, edited rows into a map.
 */
package me.belnovo.zhibo.adapter;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.adapter.base.SimpleItemAdapter;
import me.belnovo.zhibo.adapter.base.SparseViewHolder;
import me.belnovo.zhibo.adapter.view.SimpleListAdapter;
import me.belnovo.zhibo.popup.InputDialog;
import me.belnovo.zhibo.popup.dialog.BaseDialog;

public class PlayerHeaderAdapter extends SimpleItemAdapter<String[]> {
    /**
     * Value given to new placeholder rows. toHeaderMap skips rows that still hold it.
     */
    private String placeholderText = "点击输入";
    private String[] headerNames = new String[]{"Referer", "User-Agent", "Cookie", "Host"};

    /**
     * Falls back to index 0 ("Referer") for any name not in the list, so the spinner always has a
     * valid selection.
     */
    private int indexOfHeader(String headerName){
        for(int i=0;i<headerNames.length;i++){
            if(headerNames[i].equals(headerName)) return i;
        }
        return 0;
    }

    /**
     * Suggests the next unused name by row count. For example, with 2 rows it returns "Cookie",
     * and with 4 or more rows it returns "Referer" again.
     */
    private String defaultHeaderName(){
        return getCount() < headerNames.length ? headerNames[getCount()] : headerNames[0];
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_player_header;
    }

    @Override
    public void bindView(ViewGroup parent, View convertView, final String[] bean, SparseViewHolder holder, final int position) {
       holder.findView(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // The position captured at bind time picks the row to remove.
               removeAt(position);
           }
       });

        Spinner spinner = (Spinner) holder.findView(R.id.spinner);
        final TextView headerValueTextView = holder.findTextView(R.id.header_value);

        // The spinner's tag is updated on every bind. The selection listener, which is installed
        // only once per spinner, writes through the tag, so a recycled row edits the array it
        // currently shows.
        spinner.setTag(bean); // 复用的行：选择写入当前绑定的条目
        // The adapter and listener are created only for a fresh spinner. A reused spinner keeps
        // them, and only its tag and selection change.
        if(spinner.getAdapter() == null){
            SimpleListAdapter<String> spinnerAdapter = new SimpleListAdapter<String>(null);
            spinnerAdapter.replaceAll(Arrays.asList(headerNames));
            spinner.setAdapter(spinnerAdapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ((String[]) parent.getTag())[0] = headerNames[position];
                    notifyDataSetChanged();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });
        }

        spinner.setSelection(indexOfHeader(bean[0]));
        headerValueTextView.setText(bean[1]);
        headerValueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputDialog inputDialog = new InputDialog(v.getContext());
                inputDialog.setResultCallback(new BaseDialog.ResultCallback<String>() {
                    @Override
                    public void onResult(Dialog dialog, String result) {
                        bean[1] = result;
                        notifyDataSetChanged();
                    }
                });
                inputDialog.show();
            }
        });
    }

    public void addHeader(String header){
        add(new String[]{defaultHeaderName(), header});
    }

    public Map<String, String> toHeaderMap(){
        HashMap<String, String> headers = new HashMap<>();
        for(int i=0;i<getCount();i++){
            String[] headerPair = getBean(i);
            // Rows whose value is blank after trimming, or still equal to the placeholder, are
            // left out. Duplicate names keep the value of the later row.
            if(TextUtils.isEmpty(headerPair[1].trim())) continue;
            if(placeholderText.equals(headerPair[1]))continue;
            headers.put(headerPair[0],headerPair[1]);
        }
        return headers;
    }

    public void addPlaceholderHeader(){
        addHeader(placeholderText);
    }
}
