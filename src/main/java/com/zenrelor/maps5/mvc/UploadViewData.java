/*
 * Supplies an upload form's labels, hints and prefilled name and email from the native engine, and
 * passes the user's input and the close event back to it. The constructor fetches every string in
 * one EngineCall and keeps them in fields. Each getter returns its stored value, or asks the
 * engine again when that value is null. A static map from view id to UploadActivity lets the
 * engine finish an open form by id, and createView is the entry point that opens the activity for
 * a new view id.
 */
package com.zenrelor.maps5.mvc;

import android.content.Intent;

import com.zenrelor.maps5.engine.EngineCall;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.util.AppUtils;

import java.util.HashMap;

public class UploadViewData {

  /**
   * Engine handle of this view; every native call in the class passes it so the engine can tell
   * which form is meant.
   */
  private long m_viewId;
  
  /**
   * Values filled in by loadData during construction; any of them may be null if the engine
   * returned null, which makes its getter query the engine again.
   */
  private String m_title;
  private String m_uploadInfo;
  private String m_nameString;
  private String m_emailString;
  private String m_uploadString;
  private String m_issueDescriptionString;
  private String m_issueDescriptionHint;
  
  private String m_name;
  private String m_email;
  private String m_nameHint;
  private String m_emailHint;
  private String m_emailExplanationString;
  
  /**
   * Shared by all instances and keyed by view id, so registering a second activity under the same
   * id replaces the first; every access locks on the map itself.
   */
  private static HashMap<Long, UploadActivity> uploadActivitiesMap = new HashMap<Long, UploadActivity>();
  
  public long getViewId() {

    return m_viewId;
  }
  
  /**
   * Loading runs inside the constructor, so the engine is queried before the object is returned
   * and the getters normally find their fields set.
   */
  public UploadViewData(long viewId) {
    m_viewId = viewId;
    
    loadData();
  }

  @SuppressWarnings("unused") /* called from jni */
  private static void createView(final long activityId, final long viewId) {
    
    // Builds the launch intent with the view and activity ids as extras, which the started
    // activity reads back under the same keys.
    Runnable r = new Runnable() {
      
      @Override
      public void run() {
        Intent intent = new Intent(Native.getTopActivity(), UploadActivity.class);
        // NEW_TASK is added because the intent is started through GenericViewsManager rather than
        // directly from the activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("r66.viewId", viewId);
        intent.putExtra("r66.activityId", activityId);
        GenericViewsManager.getInstance().display(intent);
      }
    };
    // The Runnable is posted through AppUtils.runOnUIThread, so the activity is created on the UI
    // thread even when this method is entered from native code.
    AppUtils.runOnUIThread(r);
  }
  
  /**
   * Stores the activity under this object's own view id, so releaseUploadView can find it later.
   */
  public void registerUploadActivity(UploadActivity uploadActivity) {
    synchronized (uploadActivitiesMap) {
      uploadActivitiesMap.put(m_viewId, uploadActivity);
    }
  }
  
  /**
   * Removes whatever is stored for the given id, whether or not it is the activity that
   * registered; an unknown id is ignored by HashMap.remove.
   */
  public void unregisterUploadActivity(long viewId) {
    synchronized (uploadActivitiesMap) {
      uploadActivitiesMap.remove(viewId);
    }
  }
  
  @SuppressWarnings("unused") /* called from jni */
  private static void releaseUploadView(long viewId) {
    // The lookup is done under the lock, but finish() is called after the lock is released. The
    // isFinishing check keeps an activity that is already closing from being finished twice; an id
    // with no registered activity does nothing.
    UploadActivity activity;
    synchronized (uploadActivitiesMap) {
      activity = uploadActivitiesMap.get(viewId);
    }
    if (activity != null && !activity.isFinishing()) {
      activity.finish();
    }
  }
  
  private void loadData() {
    // All twelve fields are filled in a single engine call rather than twelve separate ones; the
    // result type is Void because the values are written straight into the fields.
    EngineCall< Void > call = new EngineCall< Void >() {
      @Override
      protected Void callEngine() {
        m_title = jniGetTitle(m_viewId);
        m_uploadInfo = jniGetUploadInfo(m_viewId);
        m_nameString = jniGetNameString(m_viewId);
        m_emailString = jniGetEmailString(m_viewId);
        m_uploadString = jniGetUploadString(m_viewId);
        m_issueDescriptionString = jniGetIssueDescriptionString(m_viewId);
        m_issueDescriptionHint = jniGetIssueDescriptionHint(m_viewId);
        m_name = jniGetName(m_viewId);
        m_email = jniGetEmail(m_viewId);
        m_nameHint = jniGetNameHint(m_viewId);
        m_emailHint = jniGetEmailHint(m_viewId);
        m_emailExplanationString = jniGetEmailExplanationString(m_viewId);
        return null;
      }
    };
    call.execute();
  }
  
  public String getTitle() {
    
    String title;
    
    // Pattern shared by every getter below: use the value from loadData if present, otherwise make
    // a one-off engine call. The fetched value is not stored back, so a null answer is fetched
    // again on the next call.
    if (m_title != null) {
      title = m_title;
    }
    else {
      
      EngineCall< String > call = new EngineCall< String >() {
        
        @Override
        protected String callEngine() {
          return jniGetTitle(m_viewId);
        }
      };
      title = call.execute();
    }
    return title;
  }
  
  public String getUploadInfo() {
    
    String uploadInfo;
    
    if (m_uploadInfo != null) {
      uploadInfo = m_uploadInfo;
    }
    else {
      
      EngineCall< String > call = new EngineCall< String >() {
        
        @Override
        protected String callEngine() {
          return jniGetUploadInfo(getViewId());
        }
      };
      uploadInfo = call.execute();
    }
    return uploadInfo;
  }

  public String getName() {
    
    String name;
    
    if (m_name != null) {
      name = m_name;
    }
    else {
      
      EngineCall< String > call = new EngineCall< String >() {
        
        @Override
        protected String callEngine() {
          return jniGetName(getViewId());
        }
      };
      name = call.execute();
    }
    return name;
  }

  public String getNameString() {
    
    String nameString;
    
    if (m_nameString != null) {
      nameString = m_nameString;
    }
    else {
      EngineCall< String > call = new EngineCall< String >() {
        
        @Override
        protected String callEngine() {
          return jniGetNameString(getViewId());
        }
      };
      nameString = call.execute();
    }
    return nameString;
  }

  
  public String getNameHint() {
    
    String nameHint;
    
    if (m_nameHint != null) {
      nameHint = m_nameHint;
    }
    else {
      
      EngineCall< String > call = new EngineCall< String >() {
        
        @Override
        protected String callEngine() {
          return jniGetNameHint(getViewId());
        }
      };
      nameHint = call.execute();
    }
    return nameHint;
  }

  public String getEmail() {
    
    String email;
    
    if (m_email != null) {
      email = m_email;
    }
    else {
      
      EngineCall< String > call = new EngineCall< String >() {
        
        @Override
        protected String callEngine() {
          return jniGetEmail(getViewId());
        }
      };
      email = call.execute();
    }
    return email;
  }

  public String getEmailString() {
    
    String emailString;
    
    if (m_emailString != null) {
      emailString = m_emailString;
    }
    else {
      EngineCall< String > call = new EngineCall< String >() {
        
        @Override
        protected String callEngine() {
          return jniGetEmailString(getViewId());
        }
      };
      emailString = call.execute();
    }
    return emailString;
  }

  public String getEmailHint() {
    
    String emailHint;
    
    if (m_emailHint != null) {
      emailHint = m_emailHint;
    }
    else {
      
      EngineCall< String > call = new EngineCall< String >() {
        
        @Override
        protected String callEngine() {
          return jniGetEmailHint(getViewId());
        }
      };
      emailHint = call.execute();
    }
    return emailHint;
  }

  public String getEmailExplanationString() {
    
    String emailString;
    
    if (m_emailExplanationString != null) {
      emailString = m_emailExplanationString;
    }
    else {
      
      EngineCall< String > call = new EngineCall< String >() {
        
        @Override
        protected String callEngine() {
          return jniGetEmailExplanationString(getViewId());
        }
      };
      emailString = call.execute();
    }
    return emailString;
  }

  public String getIssueDescriptionString() {
    
    String issueDescriptionString;
    
    if (m_issueDescriptionString != null) {
      issueDescriptionString = m_issueDescriptionString;
    }
    else {
      EngineCall< String > call = new EngineCall< String >() {
        
        @Override
        protected String callEngine() {
          return jniGetIssueDescriptionString(getViewId());
        }
      };
      issueDescriptionString = call.execute();
    }
    return issueDescriptionString;
  }

  public String getIssueDescriptionHint() {
    
    String issueDescriptionHint;
    
    if (m_issueDescriptionHint != null) {
      issueDescriptionHint = m_issueDescriptionHint;
    }
    else {
      EngineCall< String > call = new EngineCall< String >() {
        
        @Override
        protected String callEngine() {
          return jniGetIssueDescriptionHint(getViewId());
        }
      };
      issueDescriptionHint = call.execute();
    }
    return issueDescriptionHint;
  }

  public String getUploadString() {
    
    String uploadString;
    
    if (m_uploadString != null) {
      uploadString = m_uploadString;
    }
    else {
      
      EngineCall< String > call = new EngineCall< String >() {
        
        @Override
        protected String callEngine() {
          return jniGetUploadString(getViewId());
        }
      };
      uploadString = call.execute();
    }
    return uploadString;
  }

  
  /**
   * Tells the engine that the form for this view id is closing; it passes only the id.
   */
  public void notifyCloseView() {
    
    EngineCall< Void > call = new EngineCall< Void >() {
      
      @Override
      protected Void callEngine() {
        
        jniNotifyCloseView(getViewId());
        
        return null;
      }
    };
    call.execute();
  }
  
  /**
   * Sends the three user inputs unchanged to the engine together with the view id. The parameters
   * are final so the anonymous EngineCall can capture them.
   */
  public void didPushUploadButton(final String name, final String email, final String issueDescription) {
    
    EngineCall< Void > call = new EngineCall< Void >() {
      
      @Override
      protected Void callEngine() {
        
        jniDidPushUploadButton(getViewId(), name, email, issueDescription);
        
        return null;
      }
    };
    call.execute();
  }
  
  /**
   * Native accessors keyed by view id; each getter above and loadData call them only from inside
   * an EngineCall.
   */
  public static native String jniGetTitle(long viewId);
  public static native String jniGetUploadInfo(long viewId);
  public static native String jniGetNameString(long viewId);
  public static native String jniGetEmailString(long viewId);
  public static native String jniGetUploadString(long viewId);
  public static native String jniGetIssueDescriptionString(long viewId);
  public static native String jniGetIssueDescriptionHint(long viewId);
  public static native String jniGetName(long viewId);
  public static native String jniGetEmail(long viewId);
  public static native String jniGetNameHint(long viewId);
  public static native String jniGetEmailHint(long viewId);
  public static native String jniGetEmailExplanationString(long viewId);
  public static native void jniNotifyCloseView(long viewId);
  public static native void jniDidPushUploadButton(long viewId, final String name, final String email, final String issueDescription);
}
