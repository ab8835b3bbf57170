/*
 * Describes one action bar entry: its kind, bar, position, id, label, icon and flags, plus an
 * optional progress bar and badge. The first three constructors take a Context and differ in
 * whether the label comes from a string resource or a plain string, and whether the icon comes
 * from a drawable resource or a Bitmap. Those three start the item enabled and without title
 * style. Only the fourth takes no Context and sets the view id, enabled and title-style flags
 * itself. The class is Serializable, and custom writeObject/readObject carry the transient Bitmap
 * as PNG bytes.
 */
package com.zenrelor.maps5.actionbar.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ActionBarItem implements Serializable {

    //==========================================================================
    // DECLARATIONS
    //==========================================================================

    private static final long serialVersionUID = 3477131023855498726L;

    /**
     * Can be null if a constructor receives null, since constructors assign it directly;
     * getActionBarItemType then reports ACTION.
     */
    private ActionBarItemType mType;
    private R66ActionBarData.R66BarType mBarType;
    /**
     * Can be null the same way; getActionBatItemPosition then reports DOWN.
     */
    private ActionBarItemPosition mPosition;
    private int mId;
    private String mLabel;
    private boolean mLabelAsHint;

    private transient Bitmap mIcon; // Bitmap is not serializable; stored as PNG bytes in writeObject/readObject
    /**
     * Stays 0 unless set by the fourth constructor or setViewId.
     */
    private long mViewId;

    private boolean mAlwaysAsAction;
    private boolean mCollapsed;
    /**
     * No constructor sets this, so every item starts out not highlighted.
     */
    private boolean mIsHighlighted;
    private boolean mIsEnabled;
    private boolean mHasTitleStyle;

    /**
     * Progress bar defaults are absent, hidden and a value of 100.0.
     */
    private boolean mHasProgressBar = false;
    private boolean mProgressBarIsVisible = false;
    private float mProgressBarValue = 100.0f;

    /**
     * The badge flag and the number are set separately, so setBadgeNumber does not turn the badge
     * on.
     */
    private boolean mHasBadgeNumber = false;
    private int mBadgeNumber = 0;

    public enum ActionBarItemType {
        ACTION,
        NAVIGATION,
        SEARCH
    }

    public enum ActionBarItemPosition {
        DOWN, UP, UP_LEFT
    }

    //==========================================================================
    // CLASS METHODS
    //==========================================================================
    
    public ActionBarItem(Context context, ActionBarItemType pType, R66ActionBarData.R66BarType pBarType, ActionBarItemPosition pPosition, int pId, 
    		int pLabelId, boolean pLabelAsHint, int pIconResId, boolean pAlwaysAsAction, boolean pCollapsed) {

        super();

        mType = pType;
        mBarType = pBarType;
        mPosition = pPosition;
        mId = pId;
        // getString throws Resources.NotFoundException if pLabelId is not a valid string resource
        // id.
        mLabel = context.getResources().getString(pLabelId);
        mLabelAsHint = pLabelAsHint;
        // decodeResource returns null if the resource cannot be decoded as a bitmap, which leaves
        // the item without an icon.
        mIcon = BitmapFactory.decodeResource(context.getResources(), pIconResId);

        mAlwaysAsAction = pAlwaysAsAction;
        mCollapsed = pCollapsed;

        mIsEnabled = true;
        mHasTitleStyle = false;

    }

    public ActionBarItem(Context context, ActionBarItemType pType,  R66ActionBarData.R66BarType pBarType, ActionBarItemPosition pPosition, int pId,
                         int pLabelId, boolean pLabelAsHint, Bitmap pIcon, boolean pAlwaysAsAction, boolean pCollapsed) {

        super();

        mType = pType;
        mBarType = pBarType;
        mPosition = pPosition;
        mId = pId;
        mLabel = context.getResources().getString(pLabelId);
        mLabelAsHint = pLabelAsHint;
        mIcon = pIcon;

        mAlwaysAsAction = pAlwaysAsAction;
        mCollapsed = pCollapsed;

        mIsEnabled = true;
        mHasTitleStyle = false;

    }

    public ActionBarItem(Context context, ActionBarItemType pType,  R66ActionBarData.R66BarType pBarType, ActionBarItemPosition pPosition, int pId,
    		String pLabelId, boolean pLabelAsHint, int pIconResId, boolean pAlwaysAsAction, boolean pCollapsed) {

        super();

        mType = pType;
        mBarType = pBarType;
        mPosition = pPosition;
        mId = pId;
        // Despite the parameter name, this is the label text itself and is stored as given.
        mLabel = pLabelId;
        mLabelAsHint = pLabelAsHint;
        mIcon = BitmapFactory.decodeResource(context.getResources(), pIconResId);

        mAlwaysAsAction = pAlwaysAsAction;
        mCollapsed = pCollapsed;

        mIsEnabled = true;
        mHasTitleStyle = false;

    }
    
    public ActionBarItem(ActionBarItemType pType, R66ActionBarData.R66BarType pBarType, ActionBarItemPosition pPosition, int pId,
    		String pLabelId, boolean pLabelAsHint, Bitmap pIcon, boolean pAlwaysAsAction, boolean pCollapsed, boolean pIsEnabled, boolean pHasTitleStyle, long pViewId) {

        super();

        mType = pType;
        mBarType = pBarType;
        mPosition = pPosition;
        mId = pId;
        mLabel = pLabelId;
        mLabelAsHint = pLabelAsHint;
        mIcon = pIcon;

        mAlwaysAsAction = pAlwaysAsAction;
        mCollapsed = pCollapsed;

        mViewId = pViewId;
        mIsEnabled = pIsEnabled;
        mHasTitleStyle = pHasTitleStyle;

    }

    public ActionBarItemType getActionBarItemType() {
        // Falls back to ACTION when mType is null, the same value setActionBarItemType stores for
        // a null argument.
        return mType == null ? ActionBarItemType.ACTION : mType;
    }

    public R66ActionBarData.R66BarType getActionBarItemBarType() {
        return mBarType;
    }

    public void setActionBarItemType(ActionBarItemType pType) {
        if(pType == null){
            mType = ActionBarItemType.ACTION;
        }else{
            mType = pType;
        }
    }

    public ActionBarItemPosition getActionBatItemPosition() {
        // Falls back to DOWN when mPosition is null, matching setActionBarItemPosition.
        return mPosition == null ? ActionBarItemPosition.DOWN : mPosition;
    }

    public void setActionBarItemPosition(ActionBarItemPosition pPosition) {
        if(pPosition == null){
            mPosition = ActionBarItemPosition.DOWN;
        }else{
            mPosition = pPosition;
        }
    }

    public int getActionBarItemId() {
        return mId;
    }

    public void setActionBarItemId(int pId) {
        mId = pId;
    }

    public String getActionBarItemLabel() {
        return mLabel;
    }

    public void setActionBarItemLabel(String pLabel) {
        mLabel = pLabel;
    }

    public Bitmap getActionBarItemIcon() {
        return mIcon;
    }
    
    public void setViewId(long pViewId) {
        mViewId = pViewId;
    }
    
    public long getViewId() {
        return mViewId;
    }

    public void setActionBarItemIcon(Bitmap pIcon) {
        mIcon = pIcon;
    }

    public boolean isActionBarItemAlwaysAsAction() {
        return mAlwaysAsAction;
    }

    public void setActionBarItemAlwaysAsAction(boolean pAlwaysAsAction) {
        mAlwaysAsAction = pAlwaysAsAction;
    }

    public boolean isActionBarItemCollapsed() {
        return mCollapsed;
    }

    public void setActionBarItemCollapsed(boolean pCollapsed) {
        mCollapsed = pCollapsed;
    }

    public boolean isActionBarItemHighlighted() {
        return mIsHighlighted;
    }

    public void setActionBarItemHighlighted(boolean pIsHighlighted) {
        mIsHighlighted = pIsHighlighted;
    }

    public boolean isActionBarItemLabelAsHint() {
        return mLabelAsHint;
    }

    public void setActionBarItemLabelAsHint(boolean pLabelAsHint) {
        mLabelAsHint = pLabelAsHint;
    }
    
    public void setIsEnabled(boolean pIsEnabled){
    	mIsEnabled = pIsEnabled;
    }
    
    public boolean isActionBarItemEnabled(){
    	return mIsEnabled;
    }
    
    public boolean hasTitleStyle(){
    	return mHasTitleStyle;
    }
    
    public void setHasProgressBar(boolean pHasProgreesBar) {
        mHasProgressBar = pHasProgreesBar;
    }
    
    public boolean hasProgressBar() {
        return mHasProgressBar;
    }
    
    public void setProgressBarIsVisible(boolean pProgreesBarIsVisible) {
        mProgressBarIsVisible = pProgreesBarIsVisible;
    }
    
    public boolean progressBarIsVisible() {
        return mProgressBarIsVisible;
    }
    
    public void setProgressBarValue(float pValue) {
        mProgressBarValue = pValue;
    }
    
    public float getProgressBarValue() {
        return mProgressBarValue;
    }
    
    public void setBadgeNumber(int pBadgeNumber) {
        mBadgeNumber = pBadgeNumber;
    }
    
    public int getBadgeNumber() {
        return mBadgeNumber;
    }
    
    public void setHasBadgeNumber(boolean pHasBadgeNumber) {
        mHasBadgeNumber = pHasBadgeNumber;
    }
    
    public boolean hasBadgeNumber() {
        return mHasBadgeNumber;
    }
    
    private void writeObject(ObjectOutputStream oos) throws IOException{
        // Writes all non-transient fields first, so readObject must call defaultReadObject before
        // it reads the icon entry.
        oos.defaultWriteObject();       

        boolean success;
        byte[] image = null;

        if(mIcon != null){

            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            // PNG is lossless and ignores the quality of 100; if compression fails, image stays
            // null and the icon is not carried over.
            success = mIcon.compress(Bitmap.CompressFormat.PNG,100, byteStream);
            if (success) {
                image = byteStream.toByteArray();
            }

        }

        // always written so readObject finds an entry, null when there is no icon
        oos.writeObject(image);
  
    }

    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException{
        ois.defaultReadObject();       
        // Reads the entry that writeObject always writes; a null or empty array leaves mIcon null,
        // as a transient field is after deserialization.
        byte[] image = (byte[]) ois.readObject();
        if(image!=null && image.length>0){
            // decodeByteArray returns null for bytes it cannot decode, so mIcon can still end up
            // null.
            mIcon = BitmapFactory.decodeByteArray(image, 0, image.length);       
        }


    }

}
