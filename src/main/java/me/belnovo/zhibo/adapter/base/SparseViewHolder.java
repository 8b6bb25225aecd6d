/*
 * Caches a row's child views by id so each findViewById runs only once per root view, and sets
 * texts and images on them. The typed finders cast the cached view to the type the caller expects.
 */
package me.belnovo.zhibo.adapter.base;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.belnovo.zhibo.utils.ImageUtil;

public class SparseViewHolder {
    /**
     * Maps view id to the view found for it under rootView.
     */
    private SparseArray<View> views = new SparseArray<>();
    private View rootView;

    public SparseViewHolder(View rootView) {
        this.rootView = rootView;
    }

    public View findView(int id) {
        // A cached lookup that returned null is tried again, since null reads the same as a miss.
        View v = views.get(id);
        if (v == null){
            if (rootView == null){
                // Thrown only on a cache miss, so views already cached stay reachable.
                throw new RuntimeException("SparseViewHolder:rootView引用已经被清除");
            }
            v = rootView.findViewById(id);
            views.put(id, v);
        }
        return v;
    }

    public ImageView setImage(int id, int drawableId) {
        ImageView iv = findImageView(id);
        iv.setImageResource(drawableId);
        return iv;
    }

    public ImageView setImageUrl(int id, String url) {
        ImageView iv = findImageView(id);
        // Loading is handed to ImageUtil.loadImage with the view and url.
        ImageUtil.loadImage(iv,url);
        return iv;
    }

    public TextView setText(int id, CharSequence text){
        TextView tv = findTextView(id);
        tv.setText(text);
        return tv;
    }

    /**
     * Bind视图Callback
     */
    public void onBind() {

    }

    public ProgressBar findProgressBar(int id) {
        // The cast fails with ClassCastException if the id belongs to another widget type.
        return (ProgressBar) findView(id);
    }

    public TextView findTextView(int id) {
        return (TextView) findView(id);
    }

    public ImageView findImageView(int id) {
        return (ImageView) findView(id);
    }
}
