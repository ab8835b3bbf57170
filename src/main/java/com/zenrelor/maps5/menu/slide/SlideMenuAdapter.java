/*
 * Shows the rows of chapter 0 of a CachedViewData as a slide menu list, with one adapter object
 * shared through a static field. Passing new data to getInstance tells the old data to close its
 * view, registers the adapter as the new data's refresh listener and reloads it. Each row is
 * inflated once and then recycled through a ViewHolder kept in the view's tag. On every bind, the
 * row's image, text, enabled state and text colour are filled from cvData and the nightStyle flag.
 * Taps come back through onTapItem, which forwards them to cvData.
 */
package com.zenrelor.maps5.menu.slide;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.mvc.CachedViewData;
import com.zenrelor.maps5.util.UIUtils;

public class SlideMenuAdapter extends BaseAdapter implements CachedViewData.RefreshCachedViewDataListener {

    private Context context;
    /**
     * The only instance of this class
     */
    private static SlideMenuAdapter instance;

    /**
     * Source of every row; while it is null the list is empty because getCount returns 0, and
     * every other member checks it before use.
     */
    private CachedViewData cvData;

    /**
     * Points at the holder of the row bound most recently; getView reassigns it on each call, so
     * it only means something during a single bind.
     */
    private ViewHolder holder;
    private boolean nightStyle = false;

    /**
     * Every query to cvData passes this index, so only the first chapter is ever shown.
     */
    private final int CHAPTER = 0;

    /**
     * Starts with no data, so the list stays empty until data arrives through getInstance(context,
     * data).
     */
    public SlideMenuAdapter(Context context) {
        this.context = context;
        cvData = null;
    }

    public SlideMenuAdapter(Context context, CachedViewData adapterCachedViewData) {
        this.context = context;
        this.cvData = adapterCachedViewData;
        if (this.cvData != null) {
            // Makes cvData call onRefreshCachedViewDataFinished when its refresh completes, which
            // redraws the list.
            this.cvData.setRefreshCachedViewDataListener(this);
        }
    }

    /**
     * Returns single instance of this class.
     * 
     * @param context current context
     * @param adapterCachedViewData containing data required by this adapter for display.
     * @return the shared instance, or null if adapterCachedViewData is null
     */
    public static SlideMenuAdapter getInstance(Context context, CachedViewData adapterCachedViewData) {
        // Null data returns null and leaves any existing instance and its data untouched.
        if (adapterCachedViewData == null) {
            return null;
        }
        // Only the first call creates the adapter; later calls keep the same object and its first
        // context and swap in only the data, so lists already bound to it keep working.
        if (instance == null) {
            instance = new SlideMenuAdapter(context, adapterCachedViewData);
        } else {
            // notify existing cvData that it should close their view
            if (instance.cvData != null) {
                // The data being replaced is told to close its view before the adapter drops it.
                instance.cvData.notifyCloseView();
            }

            instance.cvData = adapterCachedViewData;
            if (instance.cvData != null) {
                instance.cvData.setRefreshCachedViewDataListener(instance);
            }

        }
        // Both branches have just set cvData to adapterCachedViewData, so this id always matches
        // and the reload always runs.
        instance.reloadCachedViewData(adapterCachedViewData.getViewId());
        return instance;
    }

    /**
     * Returns single instance of this class.
     * 
     * @param context current context
     * @return the shared instance
     */

    public static SlideMenuAdapter getInstance(Context context) {
        // Creates an empty adapter only when none exists; otherwise the context is ignored and the
        // current instance is returned with whatever data it holds.
        if (instance == null) {
            instance = new SlideMenuAdapter(context);
        }
        return instance;
    }

    /**
     * Returns null if neither factory has run yet.
     */
    public static SlideMenuAdapter getInstance() {
        return instance;
    }

    /**
     * Closes and drops the data but, unlike resetCVData, does not call notifyDataSetChanged.
     */
    public void destroyData() {
        if (cvData != null) {
            cvData.notifyCloseView();
            cvData = null;
        }
    }

    /**
     * Does nothing unless the id belongs to the current data. The order matters: reload, fold the
     * pending updates into the cache, redraw, and only then clear the pending updates so the next
     * reload starts from none.
     */
    public void reloadCachedViewData(long viewId) {
        if (cvData != null && cvData.getViewId() == viewId) {
            cvData.reloadData();
            cvData.updateCachedData(cvData.getUpdatedData());
            notifyDataSetChanged();
            cvData.clearUpdatedData();
        }

    }

    /**
     * Reloads a single row of chapter 0 and then redraws the whole list.
     */
    public void reloadCachedViewDataItem(int position) {
        if (cvData != null) {
            cvData.reloadItemData(CHAPTER, position);
            notifyDataSetChanged();
        }
    }

    /**
     * The flag picks the enabled text colour in getColorStateList; redrawing applies it to visible
     * rows.
     */
    public void setNightStyle(boolean style) {
        nightStyle = style;
        notifyDataSetChanged();
    }

    /**
     * Drops the data without telling it to close its view, and empties the list.
     */
    public void resetCVData() {
        cvData = null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        // There are rows only when the data has at least one chapter; the count is then the item
        // count of chapter 0.
        if (cvData != null && cvData.getChaptersCount() > 0) {
            count = cvData.getItemsCount(CHAPTER);
        }
        return count;

    }

    @Override
    public Object getItem(int position) {
        // The position itself is returned because the row contents live in cvData.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        // Enabled by default. An explicit false from showSelectionWhenPressed disables the row
        // whatever isEnabled says; otherwise a non-null isEnabled decides. Example: showSelection
        // null and isEnabled false gives false; showSelection false and isEnabled true also gives
        // false; both null gives true.
        boolean ret = true;
        if (cvData != null) {
            if (cvData.showSelectionWhenPressed(CHAPTER, position) != null
                    && !cvData.showSelectionWhenPressed(CHAPTER, position)) {
                ret = false;
            } else if (cvData.isEnabled(CHAPTER, position) != null) {
                ret = cvData.isEnabled(CHAPTER, position);
            }
        }
        return ret;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the view has no layout params yet, and setCellHeight
            // creates them.
            convertView = inflater.inflate(R.layout.generic_list_item_status_image, null);

            holder = new ViewHolder();
            holder.contentImage = (ImageView) convertView.findViewById(R.id.generic_item_content_icon);
            holder.statusImage = (ImageView) convertView.findViewById(R.id.generic_item_status_icon);
            holder.label = (TextView) convertView.findViewById(R.id.generic_item_simple_text);
            convertView.setTag(holder);
            // Height is fixed only when a row is first made; recycled rows keep it.
            setCellHeight(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Binding runs for new and recycled rows alike, so every field is overwritten on each
        // call.
        holder.setViews(position);
        return convertView;
    }

    private void setCellHeight(View convertView) {
        int listHeight = UIUtils.ListItemSizes.mediumHeight.size;
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
        // Views inflated without a parent get new full-width params; otherwise the existing params
        // only get the new height.
        if (params == null) {
            params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, listHeight);
            convertView.setLayoutParams(params);
        } else {
            params.height = listHeight;
        }
    }

    @Override
    public void onRefreshCachedViewDataFinished() {
        // Called by cvData once its refresh ends, so the list shows the refreshed rows.
        notifyDataSetChanged();
    }

    private class ViewHolder {

        ImageView contentImage;
        ImageView statusImage;
        TextView label;

        public void setViews(int position) {
            setCVDataViews(position);
            // The status icon is hidden on every row.
            if (statusImage != null) {
                statusImage.setVisibility(View.GONE);
            }
        }

        private void setCVDataViews(int position) {
            if (cvData != null) {
                // Only an explicit FALSE disables the views, so null counts as enabled; unlike
                // isEnabled(int), showSelectionWhenPressed is not consulted here.
                boolean enabled = !Boolean.FALSE.equals(cvData.isEnabled(CHAPTER, position));
                if (contentImage != null) {
                    // New params are built on every bind, sized by the chapter's content image
                    // dimensions.
                    RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(
                            cvData.getChapterItemContentImageWidth(CHAPTER), cvData.getChapterItemContentImageHeight(CHAPTER));
                    // The icon sits on the starting side: left for left-to-right scripts and right
                    // otherwise, with the padding margin on that same side.
                    imageViewParams.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
                    imageViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    int leftPadding = (int) context.getResources().getDimension(R.dimen.listItemLeftPadding);
                    imageViewParams.setMargins(UIUtils.IS_LTR_SCRIPT ? leftPadding : 0, 0, UIUtils.IS_LTR_SCRIPT ? 0 : leftPadding, 0);
                    contentImage.setLayoutParams(imageViewParams);
                    contentImage.setImageBitmap(cvData.getContentImage(CHAPTER, position));
                    contentImage.setEnabled(enabled);
                }

                if (label != null) {
                    label.setText(cvData.getSimpleText(CHAPTER, position));
                    // Text is white at night and black by day while enabled, and gray while
                    // disabled.
                    label.setTextColor(getColorStateList(nightStyle));
                    label.setTypeface(null, Typeface.BOLD);
                    label.setEnabled(enabled);
                }
            }
        }

        private ColorStateList getColorStateList(boolean nightStyle) {
            // A ColorStateList uses the first state set that matches, so enabled is listed first
            // and not-enabled second.
            ColorStateList colorStateList = new ColorStateList(new int[][] {
                    { android.R.attr.state_enabled },
                    { -android.R.attr.state_enabled } }, new int[] { nightStyle ? Color.WHITE : Color.BLACK, Color.GRAY });

            return colorStateList;
        }
    }

    /**
     * Forwards the tap for chapter 0 to the data; taps are ignored while no data is set.
     */
    public void onTapItem(int position) {
        if (cvData != null) {
            cvData.onTap(CHAPTER, position);
        }
    }

}
