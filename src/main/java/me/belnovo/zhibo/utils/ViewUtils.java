/*
 * Small view helpers: point distance, reverse lookup of an int constant's field name by
 * reflection, layout size changes and numeric input.
 */
package me.belnovo.zhibo.utils;

import android.graphics.PointF;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ViewUtils {
    public static float distance(PointF anchor, float x, float y) {
        float deltaX = anchor.x;
        float deltaY = anchor.y;
        // Euclidean distance: anchor (0,0) and point (3,4) give 5.
        float v = (float) Math.sqrt((deltaX - x) * (deltaX - x) + (deltaY - y) * (deltaY - y));
        return v;
    }

    /**
     * Returns the name of the first static int field of the class that holds the given value.
     */
    public static String findFieldName(Class clazz, int value) {
        Field[] declaredFields = clazz.getDeclaredFields();
        String fieldName = null;

        for (Field field : declaredFields) {
            try {
                // Checks only fields declared by this class, in getDeclaredFields order. Fields
                // not accessible from here throw IllegalAccessException and are skipped. Returns
                // null when none match.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class && value == field.getInt(null)) {
                    fieldName = field.getName();
                    break;
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return fieldName;
    }

    public static void setSize(View view, Integer width, Integer height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view with no layout params gets wrap_content params as the base.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // A null dimension keeps its current value.
        if (width != null) {
            params.width = width;
        }
        if (height != null) {
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    public static void setNumericInput(EditText editText) {
        // Plain number class with no flags: digits only, with no sign or decimal point.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }
}
