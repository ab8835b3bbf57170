package com.zenrelor.maps5.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.util.UIUtils;

public class CustomR66GridView extends GridView {

    private Context context;

    /**
     * The long side holds MAX items and the short side holds MIN.
     */
    private final int MAX = 3;
    private final int MIN = 2;
    
    private int[] newGridSize;
    
    private int itemSize; 

    // spacing between items
    int sPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.r66_grid_view_spacing);
    // main padding 
    int mPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding);

    public CustomR66GridView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CustomR66GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public CustomR66GridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    // set the basic properties: grid size, spacing, column width and padding
    private void init(){

        int screenSize[] = getGridSize();
        newGridSize = setItemSize(screenSize);

        // Params that already exist must be RelativeLayout.LayoutParams, or the cast throws. When
        // there are none yet, the grid is centred in its parent.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();

        if (params == null)
        {
            params = new RelativeLayout.LayoutParams (newGridSize[0], newGridSize[1]);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        else{
            params.width = newGridSize[0];
            params.height = newGridSize[1];
        }

        setLayoutParams(params);

        this.setHorizontalSpacing(sPadding);
        this.setVerticalSpacing(sPadding);

        this.setColumnWidth(itemSize);
        this.setPadding(mPadding, mPadding, 0, 0);
    }

    
    /**
     * necessary only to set the size of CustomR66GridView with newGridSize values before the initialisation is complete.
     * (onMeasure is called during the initialisation procedure)
     * afterwards the size is updated through the invalidate() method
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        // Once sizes are computed, the grid always takes newGridSize and ignores the parent's
        // measure specs.
        if(newGridSize != null && newGridSize.length == 2){
            width = newGridSize[0];
            height = newGridSize[1];
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void invalidate() {
        // Every invalidate recomputes the sizes from the current screen, for example after
        // rotation. Any adapter must be a SimpleGridAdapter.
        init();
        if( getAdapter() != null ) {
            ((SimpleGridAdapter) getAdapter()).setItemSize(itemSize);
        }
        super.invalidate();
    }

    /**
     * retrieve the gridSize in scaleFactor*ScreenSize
     * @return grid size
     */
    private int[] getGridSize(){
        float scaleWidth =  getResources().getFraction(R.fraction.r66_grid_view_width, 1, 1);
        float scaleHeight = getResources().getFraction(R.fraction.r66_grid_view_height, 1, 1);
        int screenSize[] = UIUtils.getScreenSize();

        int sizeWidthGrid = (int)(screenSize[0] * scaleWidth);
        int sizeHeightGrid = (int)(screenSize[1] * scaleHeight);

        int[] gridSize = new int[]{sizeWidthGrid, sizeHeightGrid};
        return gridSize;
    }

    /**
     * 
     * @param gridSize the grid size in pixels
     * @return the actual size of the grid, the item size is computed and the number of columns is set.
     */

    private int[] setItemSize(int[] gridSize){

        int sizeItemMin = getItemSize(Math.min(gridSize[0], gridSize[1]), MIN);
        int sizeItemMax = getItemSize(Math.max(gridSize[0],gridSize[1]), MAX);

        // new width and height of the grid, are computed multiplying the number of column / row with the itemSize
        int newSize[] = new int[]{0,0};
        itemSize = Math.min(sizeItemMax, sizeItemMin);

        // Equal width and height counts as landscape, giving MAX columns.
        if(gridSize[0] < gridSize[1]) {
            newSize[0] = getNewSize(MIN);
            newSize[1] = getNewSize(MAX);
            setNumColumns(MIN);
        }else{
            newSize[1] = getNewSize(MIN);
            newSize[0] = getNewSize(MAX);
            setNumColumns(MAX);
        }
        return newSize;
    }
    
    private int getItemSize(int totalSize, int items){
        int size = (totalSize - (sPadding * items) - mPadding - (UIUtils.getSizeInPixelsFromRes(R.dimen.r66_marginMedium) * 2)) / items;
        return size;
    }
    
    private int getNewSize(int items){
        int newSize = (itemSize + sPadding) * items + sPadding + mPadding ;
        return newSize;
    }

    public int getItemSize() {
        return itemSize;
    }
}
