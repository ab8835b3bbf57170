/*
 * Decides which screen follows at launch. If the private preferences "r66.preferences" already
 * hold "r66.egl.attribute", it opens MainMapActivity. Otherwise it sets
 * R66Application.gpuTypeNotSet and opens GpuConfigActivity. In both cases it finishes itself
 * first.
 */
package com.zenrelor.maps5.map;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zenrelor.maps5.app.GpuConfigActivity;
import com.zenrelor.maps5.app.R66Application;

public class MapActivity extends Activity {

    @Override
	protected void onCreate(Bundle savedInstanceState) {

        SharedPreferences prefs = getSharedPreferences("r66.preferences", MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("r66.egl.attribute")) {
                finish();
                startActivity(new Intent(this, MainMapActivity.class));
            } else {
                R66Application.gpuTypeNotSet = true;
                finish();
                startActivity(new Intent(this, GpuConfigActivity.class));
            }
        }

		super.onCreate(savedInstanceState);
	}
}
