/*
 * Keeps a FIFO queue of activity and dialog display requests and shows only the head; the next
 * request is displayed only after viewDisplayed reports the head's id.
 */
package com.zenrelor.maps5.mvc;

import android.content.Intent;

import com.zenrelor.maps5.engine.CommonUIDialogRequest;

import java.util.ArrayList;
import java.util.List;

public class GenericViewsManager {
	List<DisplayRequest> queue = new ArrayList<DisplayRequest>();
	private static GenericViewsManager ourInstance = new GenericViewsManager();
	public static final String GENERIC_DISPLAY_REQUEST_ID_PARAM = "GENERIC_DISPLAY_REQUEST_ID_PARAM";
	private static long idGenerator = 0;

	public static long nextId(){
		// Pre-increment means the first id issued is 1.
		return ++idGenerator;
	}
    public static GenericViewsManager getInstance() {
        return ourInstance;
    }

    private GenericViewsManager() {}

    public void display(Intent intent){
    	handleDisplayRequest(new ActivityDisplayRequest(intent));
    }
    
    public void display(CommonUIDialogRequest dlgRequest){
    	handleDisplayRequest(new DialogDisplayRequest(dlgRequest));
    }
    
    public void handleDisplayRequest(DisplayRequest request){
    	queue.add( request);
    	// A request is displayed immediately only when it is the sole entry, meaning nothing else
    	// is waiting to be shown.
    	if (queue.size() == 1) {
            request.display();
    	}    	
    }
    
    public void viewDisplayed(long id) {
    	if (queue.size() == 0)
    		return;
    	// An id that does not match the head is ignored, so the queue only advances on the head's
    	// own confirmation.
    	if (queue.get(0).getId() == id) {
    		queue.remove(0);
    		if (queue.size() > 0)
    			queue.get(0).display();  
    	}
    	
    }
}
