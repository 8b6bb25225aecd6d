/*
 * Finds where an image, scaled to fit a content area that is centred in a larger box, lands in box
 * coordinates, and writes that rectangle into the caller's Rect. No new Rect is allocated; the
 * caller's instance is overwritten.
 */
package me.belnovo.zhibo.utils;

import android.graphics.Rect;

public class RectUtils {

    public static void computeCropRect(int boxW, int boxH, int boxVisualContentW, int boxVisualContentH, int imageContentW, int imageContentH, Rect calculatedResultCropRect) {
        LogUtils.buildTag(boxW + "," + boxH + "," + boxVisualContentW + "," + boxVisualContentH + "," + imageContentW + "," + imageContentH);
        //判断boxContained在box中显示了多少
        final int boxOutPaddingX = (boxW - boxVisualContentW) / 2;
        final int boxOutPaddingY = (boxH - boxVisualContentH) / 2;
        LogUtils.buildTag("outpadding:" + boxOutPaddingX + "," + boxOutPaddingY);


        //判断boxContained 和 containedImage 的比例
        int paddingX = 0;
        int paddingY = 0;
        float percentY = 1F * imageContentH / boxVisualContentH;
        float percentX = 1F * imageContentW / boxVisualContentW;
        LogUtils.buildTag("percent:" + percentX + "," + percentY);
        // The larger ratio is the side that fills the area, so padding goes on the other axis.
        // E.g. an area of 1000x1000 and an image of 2000x1000 give ratios 2 and 1, so the fitted
        // height is 500, paddingY is 250, and the rect is 1000 wide and 500 tall.
        if (percentX > percentY) {
            float actualContainerH = imageContentH / percentX;
            paddingY = (int) ((boxVisualContentH - actualContainerH) / 2F);
        } else {
            float actualContainerW = imageContentW / percentY;
            paddingX = (int) ((boxVisualContentW - actualContainerW) / 2F);
        }
        LogUtils.buildTag("pading inner:" + paddingX + "," + paddingY);

        calculatedResultCropRect.left = boxOutPaddingX + paddingX;
        calculatedResultCropRect.right = calculatedResultCropRect.left + boxVisualContentW - paddingX * 2;
        calculatedResultCropRect.top = boxOutPaddingY + paddingY;
        calculatedResultCropRect.bottom = calculatedResultCropRect.top + boxVisualContentH - paddingY * 2;


        LogUtils.buildTag("restult:" + calculatedResultCropRect.left + "," + calculatedResultCropRect.top + "," + calculatedResultCropRect.right + "," + calculatedResultCropRect.bottom);

    }
}
