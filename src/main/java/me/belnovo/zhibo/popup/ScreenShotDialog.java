/*
 * A dialog with an image view and four buttons; each button asks the provider for the bitmap at
 * its index, 0 to 3, and shows it. captureView is a static helper that copies a view's drawing
 * cache into a separate bitmap. Only one provided bitmap is held at a time, because the previous
 * one is recycled before the next is requested.
 */
package me.belnovo.zhibo.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.popup.dialog.BaseDialog;

public class ScreenShotDialog extends BaseDialog<String> {

    public interface ScreenShotProvider {
        Bitmap provideBitmap(int index);
    }

    ScreenShotProvider provider;

    /**
     * Copies the view's drawing cache into a new bitmap; returns null for a null view.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap;
        if (view == null) {
            bitmap = null;
        } else {
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            // The copy is taken before the cache is destroyed, so the returned bitmap stays valid
            // afterwards.
            bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.destroyDrawingCache();
            view.setDrawingCacheEnabled(false);
        }
        return bitmap;
    }

    ImageView imageView;

    public ScreenShotDialog(Context context) {
        super(context);
    }

    Bitmap bitmap;

    /**
     * Without a provider the click does nothing. A null bitmap from the provider shows a red color
     * fill instead.
     */
    private void bindButton(int buttonId, final int index) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (provider != null) {
                    if (bitmap != null) {
                        // Recycled before the next request to free its pixels. The field is nulled
                        // so that a null from the provider leaves no recycled bitmap referenced.
                        bitmap.recycle();
                        bitmap = null;
                    }
                    bitmap = provider.provideBitmap(index);
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        imageView.setImageResource(R.color.text_color_red);
                    }
                }
            }
        });
    }

    /**
     * Can be set before or after creation, since it is read on each click.
     */
    public void setScreenShotProvider(ScreenShotProvider provider) {
        this.provider = provider;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_test_screen_shot);
        imageView = (ImageView) findViewById(R.id.iv);
        bindButton(R.id.btn1, 0);
        bindButton(R.id.btn2, 1);
        bindButton(R.id.btn3, 2);
        bindButton(R.id.btn4, 3);
    }
}
