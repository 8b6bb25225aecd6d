// Stand-in for the Baidu Mob SSP SDK's pre-roll ad (see BaiduVideoNative.java); the stand-in never hands one out.
package com.baidu.mobad.nativevideo;

import android.view.View;

public interface BaiduVideoResponse {
    enum PrerollMaterialType {
        NORMAL, VIDEO, GIF
    }

    PrerollMaterialType getMaterialType();

    String getImageUrl();

    String getTitle();

    void recordImpression(View view);

    void handleClick(View view);
}
