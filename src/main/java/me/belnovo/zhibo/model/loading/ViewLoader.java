/*
 * Uses any view as the loading hint, showing it on show and setting it GONE on hide, so it frees
 * its layout space.
 */
package me.belnovo.zhibo.model.loading;

import android.view.View;

public class ViewLoader implements Loader {

    private final View view;

    public ViewLoader(View view) {
        this.view = view;
    }

    @Override
    public void hide() {
        view.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        view.setVisibility(View.VISIBLE);
    }
}
