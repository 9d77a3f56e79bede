/*
 * Static helpers for toasts, time formatting and the soft keyboard. The toast overloads share one
 * cached Toast that is created on first use and afterwards given new text, duration and gravity.
 * showToast instead makes a fresh Toast on each call. Each formatter builds its own
 * SimpleDateFormat in the China locale on every call. When input is missing or cannot be parsed,
 * they fall back to the current time, or to 0 in formatString2Long. The keyboard helpers go
 * through the InputMethodManager of the view's context.
 */
package com.dy.ebssdk.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 小的工具类，常用小工具，包含了Toast提示、时间格式化和软键盘的显示隐藏
 */
public abstract class Tools {
    public static void showToast(Context ctx, String text) {
        // Null or empty text shows nothing.
        if (ctx != null && text != null && !text.equals("")) {
            Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The Toast is created with the Context of the first call and kept in a static field from then
     * on.
     */
    private static Toast toast;

    /* Toast */
    public static void toast(Context ctx, CharSequence text, int duration) {
        if (toast == null) {
            toast = Toast.makeText(ctx, text, duration);
        } else {
            toast.setText(text);
            toast.setDuration(duration);
        }
        toast.show();
    }

    public static void toast(Context context, CharSequence text, int duration, int gravity) {
        if (toast == null) {
            toast = Toast.makeText(context, text, duration);
            // Gravity is applied with zero x and y offsets. The three-argument toast never resets
            // gravity, so a later call keeps the last gravity set here.
            toast.setGravity(gravity, 0, 0);
        } else {
            toast.setText(text);
            toast.setDuration(duration);
            toast.setGravity(gravity, 0, 0);
        }
        toast.show();
    }

    public static void toastShort(Context ctx, CharSequence text) {
        toast(ctx, text, Toast.LENGTH_SHORT);
    }

    public static void toastLong(Context ctx, CharSequence text) {
        toast(ctx, text, Toast.LENGTH_LONG);
    }

    public static String formatLong2String(String milliseconds) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日HH时mm分", Locale.CHINA);
        String timeFormat = "";
        // Input is epoch milliseconds formatted as year年month月day日hour时minute分. Null, empty or
        // unparsable input such as "abc" formats the current time instead.
        if (milliseconds == null || "".equals(milliseconds)) {
            timeFormat = sdr.format(System.currentTimeMillis());
            return timeFormat;
        }
        try {
            long millis = Long.parseLong(milliseconds);
            Date date = new Date(millis);
            timeFormat = sdr.format(date);
        } catch (NumberFormatException e) {
            timeFormat = sdr.format(System.currentTimeMillis());
            e.printStackTrace();
        }
        return timeFormat;
    }

    public static String formatLong2String2(String milliseconds) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String timeFormat = "";
        // Same handling as the method above, with the pattern yyyy-MM-dd HH:mm:ss.
        if (milliseconds == null || "".equals(milliseconds)) {
            timeFormat = sdr.format(System.currentTimeMillis());
            return timeFormat;
        }
        try {
            long millis = Long.parseLong(milliseconds);
            Date date = new Date(millis);
            timeFormat = sdr.format(date);
        } catch (NumberFormatException e) {
            timeFormat = sdr.format(System.currentTimeMillis());
            e.printStackTrace();
        }
        return timeFormat;
    }

    /**
     * Zero or negative input gives the current time.
     */
    public static String formatLong2String(long milliseconds) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String timeFormat;
        if (milliseconds <= 0) {
            timeFormat = sdr.format(System.currentTimeMillis());
        } else {
            try {
                Date date = new Date(milliseconds);
                timeFormat = sdr.format(date);
            } catch (Exception e) {
                timeFormat = sdr.format(System.currentTimeMillis());
                e.printStackTrace();
            }
        }
        return timeFormat;
    }

    public static String formatString2String(String time) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日HH时mm分", Locale.CHINA);
        String timeFormat = "";
        if (time == null || "".equals(time)) {
            timeFormat = sdr.format(System.currentTimeMillis());
            return timeFormat;
        }
        try {
            // Text is parsed and then re-formatted with the same pattern. SimpleDateFormat is
            // lenient by default, so out-of-range fields roll over instead of failing. Text that
            // does not parse yields the current time.
            Date sdrTime = sdr.parse(time);
            timeFormat = sdr.format(sdrTime);
        } catch (Exception e) {
            timeFormat = sdr.format(System.currentTimeMillis());
            e.printStackTrace();
        }
        return timeFormat;
    }

    public static long formatString2Long(String time) {
        long longtime = 0;
        try {
            SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            // Any failure, including null or text not matching yyyy-MM-dd HH:mm:ss, leaves
            // longtime at 0 rather than throwing.
            Date date = sdr.parse(time);
            longtime = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return longtime;
    }

    /**
     * 显示或者隐藏软键盘
     *
     * @param isVisible true是显示软键盘，即弹出软键盘，false隐藏键盘
     * @param editText  弹出或者隐藏的EditText,接收显示软键盘
     */
    public static void showOrHideSoftInput(boolean isVisible, View editText) {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) editText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (isVisible) {
                // Focus is requested first so that the keyboard has a view to attach to.
                editText.requestFocus();
                // showSoftInput asks for the keyboard on this view; it never hides it.
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            } else {
                // Hiding is skipped when isSoftKeyBoardShowing reports false. Otherwise focus is
                // cleared and the view's window token is used to hide the keyboard.
                if (isSoftKeyBoardShowing(editText)) {// 判断键盘是否正在显示
                    editText.clearFocus();
                    imm.hideSoftInputFromWindow(editText.getWindowToken(),
                            0);
                }
            }
        }
    }

    /**
     * 判断键盘是否正在显示
     *
     * @return true花键盘正在显示，false花键盘不显示
     */
    public static boolean isSoftKeyBoardShowing(View editText) {
        // The view's context must be an Activity for this cast, and the line only logs the
        // window's soft input mode.
        Log.e("软键盘是否正在显示", ((Activity) editText.getContext()).getWindow().getAttributes().softInputMode + "");
        boolean isShown = false;
        InputMethodManager imm = (InputMethodManager) editText.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // The result comes from isActive() with no view argument, which asks about the input
        // method in general rather than about editText.
        if (imm.isActive()) {// 判断键盘是否弹出
            isShown = true;
        }
        return isShown;
    }

}
