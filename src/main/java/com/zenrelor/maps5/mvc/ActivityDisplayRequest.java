/*
 * Display request that starts an activity: display tags the intent with this request's id and
 * passes it to the application's start-activity handler.
 */
package com.zenrelor.maps5.mvc;

import android.content.Intent;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.CommonUIStartActivityRequest;

class ActivityDisplayRequest extends DisplayRequest {
    
    private Intent intent;
    
    ActivityDisplayRequest(Intent intent) {
        this.intent = intent;
    }
    
    @Override
    public void display() {
        intent.putExtra("GENERIC_DISPLAY_REQUEST_ID_PARAM", getId());
        CommonUIStartActivityRequest request = new CommonUIStartActivityRequest(intent);
        R66Application.getInstance().getCommonUIStartActivityHandler().handleCommonUIStartActivityRequest(request);
    }

}
