/*
 * Reports the display density in dots per inch, read fresh from the window manager's default
 * display on every getDPI call. getInstance also tries to load a raw properties table of
 * per-device values whenever that table is still null. A missing resource is printed and an
 * IOException is logged, so neither escapes getInstance.
 */
package com.zenrelor.maps5.config;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.logging.R66Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loads device specific dpi values and provides the display dpi
 */
public class DPIProperties {

    private static DPIProperties ourInstance = new DPIProperties();
    private Properties dpis = null;

    private DPIProperties() {
    }

    public static DPIProperties getInstance() {
        if (ourInstance.dpis == null){
            try {
                ourInstance.load();
            } catch (IOException e) {
                R66Log.error(ourInstance.getClass(), "", e);
            }
        }
        return ourInstance;
    }

    private void load() throws IOException {
        InputStream is = null;

        try {
            is = R66Application.getInstance().getResources().openRawResource(R.raw.dpi);
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }

        // The table is assigned only when the resource opened, so a miss leaves dpis null and the
        // next getInstance tries again.
        if (is != null) {
            dpis = new Properties();
            dpis.load(is);
            is.close();
        }
    }

    /**
     * Builds a "manufacturer.model" key; for example, "Acme" and "Phone X" become "acme.phonex".
     */
    private String getDPIProperty() {
        StringBuffer sb = new StringBuffer();
        sb.append(prepare(Build.MANUFACTURER)).append('.');
        sb.append(prepare(Build.MODEL));
        return sb.toString();
    }

    private String prepare(String str) {
        // Trims, removes only the first space and lowercases, so "My Phone X" becomes "myphone x".
        return str.trim().replaceFirst(" ", "").toLowerCase();
    }

    private int getDynamicDPI() {
        int value = 0;
        WindowManager wm = (WindowManager) R66Application.getInstance().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // densityDpi is the screen's density bucket in dots per inch.
        value = metrics.densityDpi;
        return value;
    }

    public int getDPI() {
        return getDynamicDPI();
    }
}
