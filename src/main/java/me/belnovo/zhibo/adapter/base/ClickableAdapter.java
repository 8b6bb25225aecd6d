/*
 * An item adapter that remembers one selected position. Clicking a row stores its position,
 * redraws the list so rows can reflect the selection, and then forwards the click to the parent
 * AdapterView as an item click.
 */
package me.belnovo.zhibo.adapter.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

public class ClickableAdapter<T> extends SimpleItemAdapter<T> {

    /**
     * Starts at 0, so the first item counts as selected before any click.
     */
    private int selectedPosition;

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Redraws every row so binders can show the new selection.
        notifyDataSetChanged();
    }

    @Override
    public void bindView(final ViewGroup parent, final View view, final T bean, SparseViewHolder holder, final int position) {
        super.bindView(parent, view, bean, holder, position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedPosition(position);
                ((AdapterView)parent).performItemClick(view,position,getItemId(position));
            }
        });
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public T getSelectedItem(){
        // Gives null when the stored position is outside the current list, e.g. after the list has
        // shrunk.
        return 0<=getSelectedPosition() && getSelectedPosition()<getCount()? (T) getBean(getSelectedPosition()):null;
    }
}
