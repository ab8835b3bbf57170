/*
 * Adapts one chapter of a CachedViewData into list rows, one row per item, or a single placeholder
 * row when the chapter type is NoDataChapter. For each row, getView calls setAdapterView, which
 * chooses and inflates a layout (button, status view, description view, status text, status image
 * or no-data) and tags it with a fresh ViewHolder. getView then applies grouped backgrounds and
 * fast-scroll padding, and ViewHolder.setViews fills texts, icons, progress and status controls
 * from the data. Switches, check boxes and seek bars created for status values write user changes
 * straight back into the same data object. The first inflated detailed text view supplies a
 * default color that is shared by every later row.
 */
package com.zenrelor.maps5.mvc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.util.UIUtils;
import com.zenrelor.maps5.widgets.MergeableAdapter;

public class CustomAdapter extends BaseAdapter implements MergeableAdapter {
    /**
     * Source of all row content, queried by chapter index and row position; several methods test
     * it for null, but the layout choice in setAdapterView dereferences it directly.
     */
    public CachedViewData data;

    private Context context;

    /**
     * Read once in the constructor, so a later change of the chapter's type in the data is not
     * seen by getCount, getViewId or setAdapterView.
     */
    private UIGenericViewData.ChapterType mChapterType;

    /**
     * When set, non-button rows in default chapters get a status view or description layout whose
     * status area is a container filled with generated controls, instead of a plain status text or
     * image.
     */
    private boolean hasStatusIValue;

    private boolean grouped;

    private boolean nightColors;

    private float mDensity;

    private int chapter;

    /**
     * Recycled rows are handed back to setAdapterView only for left-to-right scripts or below
     * Android M; otherwise getView passes null and every row is built from scratch.
     */
    private boolean canReuseViews = UIUtils.IS_LTR_SCRIPT || Build.VERSION.SDK_INT < Build.VERSION_CODES.M;

    /**
     * Integer.MIN_VALUE marks "not yet captured"; setAdapterView replaces it once, from the first
     * detailed text view it sees, and every later row reuses that color when the item has no
     * custom color.
     */
    private int detailedTextDefaultColor = Integer.MIN_VALUE;

    /**
     * Kind of trailing status widget a row layout carries; setAdapterView stores it in the holder
     * and setDataItemStatusView branches on it.
     */
    public enum StatusType {
        ESTImage,
        ESTText,
        ESTView
    }

    public CustomAdapter(Context c, CachedViewData data, int chapter, boolean statusIValue, boolean grouped, boolean nightColors) {
        context = c;
        this.data = data;
        this.chapter = chapter;
        this.hasStatusIValue = statusIValue;
        this.grouped = grouped;
        this.nightColors = nightColors;
        mDensity = c.getResources().getDisplayMetrics().density;
        // Caches the chapter type here, so the constructor needs a non-null data object even
        // though other methods allow data to be null.
        mChapterType = data.getType(chapter);
    }

    public String getChapterName() {
        return data == null ? "" : data.getChapterTitle(chapter);
    }

    public int getCount() {
        // A NoDataChapter always reports exactly one row, the placeholder, even when data is null;
        // otherwise a null data object gives zero rows.
        return mChapterType.equals(UIGenericViewData.ChapterType.NoDataChapter) ? 1 : data == null ? 0 : data.getItemsCount(chapter);
    }

    public boolean areAllItemsEnabled() {
        return true;
    }

    public boolean isEnabled(int position) {
        // A row is disabled only when the data explicitly returns FALSE for
        // showSelectionWhenPressed or for isEnabled; a null from either counts as enabled, and a
        // null data object enables every row.
        return data != null ? (data.showSelectionWhenPressed(chapter, position) == null || data.showSelectionWhenPressed(chapter, position)) && (data.isEnabled(chapter, position) == null || data.isEnabled(chapter, position)) : true;
    }

    public Object getItem(int position) {
        return data == null ? null : data.getItem(chapter, position);
    }

    public long getItemId(int position) {
        // Every row reports id 0, so the list cannot tell rows apart by id.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        // With reuse turned off, convertView is dropped, so setAdapterView always inflates a new
        // layout.
        if (!canReuseViews) {
            v = setAdapterView(position, parent, null);
        } else {
            v = setAdapterView(position, parent, convertView);
        }

        ViewHolder holder = null;
        if (v != null) {
            // setAdapterView always tags its view with a ViewHolder, so this cast sees the holder
            // created for this position.
            holder = (ViewHolder) v.getTag();

            if (grouped) {
                // With grouping, a single row and the last row both get the plain item background,
                // and every earlier row gets the first-item background; for 3 rows, positions 0
                // and 1 use the first-item drawable and position 2 uses the plain one.
                if (getCount() == 1) {
                    v.setBackgroundResource(!nightColors ? R.drawable.generic_list_item_background : R.drawable.generic_list_item_night_background);
                } else if (position < getCount() - 1) {
                    v.setBackgroundResource(nightColors ? R.drawable.generic_list_first_item_night_background : R.drawable.generic_list_first_item_background);
                } else {
                    v.setBackgroundResource(!nightColors ? R.drawable.generic_list_item_background : R.drawable.generic_list_item_night_background);
                }
            }

            // Leaves room on the right for the fast-scroll thumb: at density 2.0 the padding is 60
            // px. The no-data row is excluded, and every other case resets the padding to 0 so a
            // recycled row does not keep it.
            if (data != null && data.supportFastScroll() && data.isFastScrollEnabled() && v.getId() != R.id.generic_list_item_no_data) {
                v.setPadding(0, 0, (int) (30 * mDensity), 0);
            } else {
                v.setPadding(0, 0, 0, 0);
            }
        }

        if (holder != null) {
            // Binding happens after background and padding are set; the holder fills content for
            // this position using the adapter's current data.
            holder.setViews(position, data, chapter);
        }

        return v;
    }

    /**
     * Reports whether a row with the given style would use a layout of status kind pStatusType.
     * The first two conditions together require that the row's own style and cellStyle are either
     * both EICSButton or both not EICSButton. For example, a non-button row checked with a
     * non-button cellStyle passes, while a button row checked with a non-button cellStyle fails.
     * After that, the chapter must be DefaultChapter and bNoData false, and the expected kind
     * follows the same rule setAdapterView uses: ESTView with a status value, otherwise ESTText or
     * ESTImage depending on hasSimpleStatusText.
     */
    public boolean correctStatusType(StatusType pStatusType, int position, boolean bNoData, int cellStyle) {
        boolean bReturn = false;

        if ((data.getItemCellStyle(chapter, position).intValue() != UIGenericViewData.ItemCellStyle.EICSButton.ordinal() || cellStyle == UIGenericViewData.ItemCellStyle.EICSButton.ordinal()) &&
             (data.getItemCellStyle(chapter, position).intValue() == UIGenericViewData.ItemCellStyle.EICSButton.ordinal() || cellStyle != UIGenericViewData.ItemCellStyle.EICSButton.ordinal()) &&
             mChapterType.equals(UIGenericViewData.ChapterType.DefaultChapter) && !bNoData) {
            if (hasStatusIValue) {
                if (pStatusType == StatusType.ESTView) {
                    bReturn = true;
                }
            } else {
                if (data.hasSimpleStatusText(chapter, position)) {
                    if (pStatusType == StatusType.ESTText) {
                        bReturn = true;
                    }
                } else {
                    if (pStatusType == StatusType.ESTImage) {
                        bReturn = true;
                    }
                }
            }
        }

        return bReturn;
    }

    /**
     * Returns the root id of the layout setAdapterView would pick for a position, mirroring its
     * non-button choices: the status view id or the description view id when the chapter has
     * status values, otherwise the status text or status image id, and the no-data id for any
     * other chapter type.
     */
    public int getViewId(int position) {
        int id;

        if (mChapterType.equals(UIGenericViewData.ChapterType.DefaultChapter)) {
            if (hasStatusIValue) {
                id = R.id.generic_list_item_status_view;

                if (data != null && data.hasDescriptionText(chapter)) {
                    String descriptionText = data.getDescriptionText(chapter, position);
                    // Only a non-empty description switches to the description layout; a null or
                    // empty string keeps the status view.
                    if (descriptionText != null && descriptionText.length() > 0) {
                        id = R.id.generic_list_item_description_view;
                    }
                }
            } else {
                if (data.hasSimpleStatusText(chapter, position)) {
                    id = R.id.generic_list_item_status_text;
                } else {
                    id = R.id.generic_list_item_status_image;
                }
            }
        } else {
            id = R.id.generic_list_item_no_data;
        }

        return id;
    }

    /**
     * Builds or reuses the row view for one position and attaches a new ViewHolder that points at
     * its child views. A convertView is kept only when its id equals the root id of the needed
     * layout, so the layouts are expected to carry those ids on their root. Status-value rows are
     * always inflated fresh, whatever convertView is passed.
     */
    public View setAdapterView(int position, ViewGroup parent, View convertView) {
        // A new holder is made on every call, even when convertView is reused, and it replaces any
        // tag the old view had.
        ViewHolder holder = new ViewHolder();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = convertView;
        if (mChapterType.equals(UIGenericViewData.ChapterType.DefaultChapter)) {
            holder.noData = false;
            // Stored in the holder so setDataItemViews can hide a missing icon on button rows.
            holder.mItemCellStyle = data.getItemCellStyle(chapter, position);

            if (data.getItemCellStyle(chapter, position).intValue() == UIGenericViewData.ItemCellStyle.EICSButton.ordinal()) {
                if (v == null || v.getId() != R.id.generic_list_item_button) {
                    v = inflater.inflate(R.layout.generic_list_item_button, null);
                }
                // map color setting 1 selects the dark button background
                int buttonBgr = Native.getMapColorSetting() == 1 ? R.drawable.list_item_button_dark_drawable : R.drawable.list_item_button_drawable;
                // The button child is looked up before its background is set, so a button layout
                // without that child is left as inflated.
                if (v.findViewById(R.id.generic_item_button_view) != null) v.findViewById(R.id.generic_item_button_view).setBackgroundResource(buttonBgr);
            } else {
                if (hasStatusIValue) {
                    int id = R.id.generic_list_item_status_view;

                    if (data != null && data.hasDescriptionText(chapter)) {
                        String descriptionText = data.getDescriptionText(chapter, position);
                        if (descriptionText != null && descriptionText.length() > 0) {
                            id = R.id.generic_list_item_description_view;
                        }
                    }

                    if (id == R.id.generic_list_item_status_view) {
                        // Inflated with a null parent on every call; the AbsListView layout params
                        // set further down supply the sizing that the parent would otherwise give.
                        v = inflater.inflate(R.layout.generic_list_item_status_view, null);
                    } else {
                        v = inflater.inflate(R.layout.generic_list_item_description_view, null);
                    }
                    holder.mItemTextContainer = v.findViewById(R.id.generic_item_text);
                    holder.mItemStatusViewContainer = v.findViewById(R.id.generic_item_status_view_container);
                    holder.mProgressBar = v.findViewById(R.id.generic_item_progress_bar);
                    holder.mItemStatusType = StatusType.ESTView;

                    // Status-bearing layouts flip their progress bar for right-to-left scripts;
                    // button and no-data layouts have no such step.
                    if (!UIUtils.IS_LTR_SCRIPT) {
                        holder.setRTLProgressBar();
                    }
                } else {
                    if (data.hasSimpleStatusText(chapter, position)) {
                        if (v == null || v.getId() != R.id.generic_list_item_status_text) {
                            v = inflater.inflate(R.layout.generic_list_item_status_text, null);
                        }
                        holder.mSimpleStatusText = v.findViewById(R.id.generic_item_simple_status_text);
                        holder.mDetailedStatusText = v.findViewById(R.id.generic_item_detailed_status_text);
                        holder.mProgressBar = v.findViewById(R.id.generic_item_progress_bar);
                        holder.mItemStatusType = StatusType.ESTText;

                        if (!UIUtils.IS_LTR_SCRIPT) {
                            holder.setRTLProgressBar();
                        }
                    } else {
                        if (v == null || v.getId() != R.id.generic_list_item_status_image) {
                            v = inflater.inflate(R.layout.generic_list_item_status_image, null);
                        }
                        holder.mStatusImage = v.findViewById(R.id.generic_item_status_icon);
                        holder.mProgressBar = v.findViewById(R.id.generic_item_progress_bar);
                        holder.mItemStatusType = StatusType.ESTImage;

                        if (!UIUtils.IS_LTR_SCRIPT) {
                            holder.setRTLProgressBar();
                        }
                    }
                }
            }
        } else {
            holder.noData = true;

            if (v == null || v.getId() != R.id.generic_list_item_no_data) {
                v = inflater.inflate(R.layout.generic_list_item_no_data, null);
            }
        }

        // These lookups run for every layout; any child a layout lacks comes back null, which is
        // why the binding code null-checks mDescriptionText, mContentImage and similar fields
        // where layouts differ.
        holder.mContentImage = v.findViewById(R.id.generic_item_content_icon);
        holder.mSimpleText = v.findViewById(R.id.generic_item_simple_text);
        holder.mDetailedText = v.findViewById(R.id.generic_item_detailed_text);
        holder.mDescriptionText = v.findViewById(R.id.generic_item_description_text);

        v.setTag(holder);

        // Data rows fill the list width, wrap their height and get the chapter's minimum cell
        // height; the no-data row keeps whatever sizing its layout gives it.
        if (mChapterType.equals(UIGenericViewData.ChapterType.DefaultChapter)) {
            AbsListView.LayoutParams viewParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(viewParams);
            v.setMinimumHeight(getCellHeight());
        }

        // Captures the default detailed color once from the first row that has a detailed text
        // view. If that view has no color list, the fallback is light gray (200,200,200) at night
        // or dark gray (55,55,55) by day.
        if (detailedTextDefaultColor == Integer.MIN_VALUE && holder.mDetailedText != null) {
            if (holder.mDetailedText.getTextColors() != null) {
                detailedTextDefaultColor = holder.mDetailedText.getTextColors().getDefaultColor();
            } else if (nightColors) {
                detailedTextDefaultColor = Color.argb(255, 200, 200, 200);
            } else {
                detailedTextDefaultColor = Color.argb(255, 55, 55, 55);
            }
        }

        return v;
    }

    public int getCurrentChapter() {
        return chapter;
    }

    /**
     * Picks the minimum row height from the chapter's wrapping flags. Simple wrapping with
     * detailed text gives the large height when detailed text also wraps, or the medium-simple
     * height otherwise. Simple wrapping without detailed text gives the medium height, and
     * detailed-only wrapping gives the medium-detailed height. The bigPadding extra for progress
     * is added in each of these cases, but not in the final case, where nothing wraps and the
     * plain medium height is returned. For example, simple wrapping on, detailed text present,
     * detailed wrapping off and progress on gives mediumHeightSimple plus bigPadding.
     */
    private int getCellHeight() {
        int progressDim = data.hasProgress(chapter) ? UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding) : 0;

        return data.allowSimpleTextWrapping(chapter) ? data.hasDetailedText(chapter) ? data.allowDetailedTextWrapping(chapter) ? UIUtils.ListItemSizes.largeHeight.size + progressDim : UIUtils.ListItemSizes.mediumHeightSimple.size + progressDim : UIUtils.ListItemSizes.mediumHeight.size + progressDim :
                data.allowDetailedTextWrapping(chapter) ? UIUtils.ListItemSizes.mediumHeightDetailed.size + progressDim : UIUtils.ListItemSizes.mediumHeight.size;
    }

    public void clearCachedViewData() {
    }

    /**
     * Holds one row's child views and its status kind and binds item data into them on each
     * getView; it also keeps the seek bar range used by its slider callbacks.
     */
    class ViewHolder {
        ImageView mContentImage;

        TextView mSimpleText;

        //simple status view
        TextView mSimpleStatusText;

        TextView mDescriptionText;

        TextView mDetailedText;
        TextView mDetailedStatusText;

        // image status view
        ImageView mStatusImage;

        // status value view
        LinearLayout mItemTextContainer;
        LinearLayout mItemStatusViewContainer;

        View mItemStatusView;

        ProgressBar mProgressBar;

        StatusType mItemStatusType;
        /**
         * Style ordinal of the item that was bound when the holder was created; compared against
         * EICSButton to decide icon hiding.
         */
        int mItemCellStyle;

        /**
         * True for placeholder rows, which are filled by setNoDataItemViews instead of the
         * data-item path.
         */
        boolean noData;

        /**
         * Set on every bind; when true, simple text is parsed as HTML before display.
         */
        boolean hasReachedText;

        /**
         * Seek bar range, step and step count. setSeekBarView overwrites all four from the data
         * before the slider exists, so the conversion helpers work on the current item's range.
         */
        private float minValue = 0.5f;
        private float maxValue = 4.0f;
        private float iterationStep = 0.05f;
        private int stepsNumber = 0;

        /**
         * Rotates the bar by 180 degrees so its fill grows from the right. View.setRotation only
         * exists from API 11 onward, and the check for versions above GINGERBREAD_MR1 (API 10)
         * skips older devices.
         */
        public void setRTLProgressBar() {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                mProgressBar.setRotation(180);
            }
        }

        public void setViews(int position, CachedViewData data, int chapter) {
            // Recomputed per bind, because the same holder can serve different positions when rows
            // are reused.
            hasReachedText = data == null ? false : data.hasRichText(chapter, position);

            //show the cell content according to its type
            if (noData) {
                setNoDataItemViews(position, data, chapter);
            } else {
                // Line limits must be applied before the text is set, so the new content is
                // measured with the right wrapping rules.
                setTextLinesNumber(position, data, chapter);
                setDataItemViews(position, data, chapter);
            }
        }

        private void setTextLinesNumber(int position, CachedViewData data, int chapter) {
            // Variable-height items lift every line limit and ellipsis and add top padding to the
            // simple text and bottom padding to the detailed text; other styles reset that padding
            // so a reused row loses it.
            if (data != null && data.getItemCellStyle(chapter, position) == UIGenericViewData.ItemCellStyle.EICSVariableHeight.ordinal()) {
                mSimpleText.setMaxLines(Integer.MAX_VALUE);
                mSimpleText.setEllipsize(null);
                mSimpleText.setPadding(0, UIUtils.getSizeInPixelsFromRes(R.dimen.r66_editText_mediumPadding), 0, 0);

                mDetailedText.setMaxLines(Integer.MAX_VALUE);
                mDetailedText.setEllipsize(null);
                mDetailedText.setPadding(0, 0, 0, UIUtils.getSizeInPixelsFromRes(R.dimen.r66_editText_mediumPadding));
            } else {
                mSimpleText.setPadding(0, 0, 0, 0);
                mDetailedText.setPadding(0, 0, 0, 0);
                if (data != null && data.allowSimpleTextWrapping(chapter)) {
                    mSimpleText.setSingleLine(false);
                    // Wrapping simple text is capped at 2 lines, detailed text at 2 lines when
                    // wrapping and 1 otherwise, and description text at 5 lines when wrapping.
                    mSimpleText.setMaxLines(2);
                } else {
                    mSimpleText.setSingleLine(true);
                }

                if (data != null && data.allowDetailedTextWrapping(chapter)) {
                    mDetailedText.setMaxLines(2);
                } else {
                    mDetailedText.setMaxLines(1);
                }

                if (mDescriptionText != null) {
                    if (data != null && data.allowDescriptionTextWrapping(chapter)) {
                        mDescriptionText.setSingleLine(false);
                        mDescriptionText.setMaxLines(5);
                    } else {
                        mDescriptionText.setSingleLine(true);
                    }
                    // Ellipsizing at the end is used only for left-to-right scripts; right-to-left
                    // text is cut without an ellipsis.
                    mDescriptionText.setEllipsize(UIUtils.IS_LTR_SCRIPT ? TextUtils.TruncateAt.END : null);
                }

                mSimpleText.setEllipsize(UIUtils.IS_LTR_SCRIPT ? TextUtils.TruncateAt.END : null);
                mDetailedText.setEllipsize(UIUtils.IS_LTR_SCRIPT ? TextUtils.TruncateAt.END : null);
            }
        }

        /**
         * Fills the placeholder row from the data's no-data texts and image; a null data object
         * leaves the inflated layout untouched.
         */
        public void setNoDataItemViews(int position, CachedViewData data, int chapter) {
            if (data != null) {
                String simpleText = data.getNoDataSimpleText(chapter, position);
                String detailedText = data.getNoDataDetailedText(chapter, position);

                if (mContentImage != null) {
                    Bitmap bmp = data.getNoDataSectionImage(chapter, position);
                    // A missing bitmap hides the icon instead of leaving an empty slot.
                    if (bmp != null) {
                        mContentImage.setImageBitmap(data.getNoDataSectionImage(chapter, position));
                    } else {
                        mContentImage.setVisibility(View.GONE);
                    }
                }
                // Tracks whether the simple line is shown, so the detailed text can take over its
                // place when it is missing.
                boolean bHasSimpleText = true;
                if (mSimpleText != null) {
                    if (simpleText == null || simpleText.length() <= 0) {
                        mSimpleText.setVisibility(View.GONE);
                        bHasSimpleText = false;
                    } else {
                        if (hasReachedText) {
                            Spanned link = Html.fromHtml(simpleText);
                            mSimpleText.setText(link);
                        } else {
                            mSimpleText.setText(simpleText);
                        }
                    }
                }

                if (mDetailedText != null) {
                    if (detailedText == null || detailedText.length() <= 0) {
                        mDetailedText.setVisibility(View.GONE);
                    } else {
                        mDetailedText.setText(detailedText);
                        // When detailed text stands alone, it is left-aligned and padded on both
                        // sides by the list's left padding to keep it off the edges.
                        if (!bHasSimpleText) {
                            mDetailedText.setGravity(Gravity.LEFT);

                            int padding = UIUtils.getSizeInPixelsFromRes(R.dimen.listItemLeftPadding);
                            mDetailedText.setPadding(padding, 0, padding, 0);
                        }
                    }
                }
            }
        }

        /**
         * Binds a data row in a fixed order: text sizes, content icon, texts with their colors,
         * enabled state, progress, and finally the status widget. Button rows skip the status
         * step, because their layout has no status children.
         */
        public void setDataItemViews(int position, CachedViewData data, int chapter) {
            if (data != null) {
                //setup the alignment for the simple item and detailed texts
                setSimpleTextAlignment(position, data, chapter);

                String simpleText = data.getSimpleText(chapter, position);
                String detailedText = data.getDetailedText(chapter, position);
                String descriptionText = data.getDescriptionText(chapter, position);

                //setup alignment and the layout params for the item content image(if the case)
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(data.getChapterItemContentImageWidth(chapter).intValue(), data.getChapterItemContentImageHeight(chapter).intValue());
                lp.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                int margin = (int) context.getResources().getDimension(R.dimen.listItemLeftPadding);
                lp.setMargins(UIUtils.IS_LTR_SCRIPT ? margin : 0, 0, UIUtils.IS_LTR_SCRIPT ? 0 : margin, 0);
                mContentImage.setLayoutParams(lp);

                //Work with ContentImage
                //check for the content image (icon)
                if (data.hasContentImage(chapter)) {
                    mContentImage.setVisibility(View.VISIBLE);
                    Bitmap b = data.getContentImage(chapter, position);
                    //if setting item without icon, but display item contentImage, hidden the content image view
                    if (b == null && mItemCellStyle == UIGenericViewData.ItemCellStyle.EICSButton.ordinal()) {
                        mContentImage.setVisibility(View.GONE);
                    } else {
                        mContentImage.setImageBitmap(b);
                    }
                } else {
                    mContentImage.setVisibility(View.GONE);
                }

                //Work with SimpleText
                if (simpleText != null) {
                    if (hasReachedText) {
                        Spanned link = Html.fromHtml(simpleText);
                        mSimpleText.setText(link);
                    } else {
                        mSimpleText.setText(simpleText);
                    }
                }

                //Work with DetailedText
                if (detailedText != null && detailedText.length() > 0) {
                    mDetailedText.setText(detailedText);
                    mDetailedText.setVisibility(View.VISIBLE);
                    // The custom color applies only to this item; otherwise the shared default
                    // captured in setAdapterView is restored, so a reused row does not keep an
                    // earlier item's custom color.
                    if (data.detailedTextHasCustomColor(chapter, position)) {
                        mDetailedText.setTextColor(data.getDetailedTextCustomColor(chapter, position));
                    } else {
                        mDetailedText.setTextColor(detailedTextDefaultColor);
                    }
                } else {
                    mDetailedText.setVisibility(View.GONE);
                }

                //Work with DescriptionText
                if (mDescriptionText != null) {
                    if (descriptionText != null && descriptionText.length() > 0) {
                        mDescriptionText.setText(descriptionText);
                        mDescriptionText.setVisibility(View.VISIBLE);
                    } else {
                        mDescriptionText.setVisibility(View.GONE);
                    }
                }

                //Work With Enabled state
                if (!Boolean.FALSE.equals(data.isEnabled(chapter, position))) {
                    mSimpleText.setEnabled(true);
                    mDetailedText.setEnabled(true);
                    if (mDescriptionText != null) {
                        mDescriptionText.setEnabled(true);
                    }
                } else {
                    mSimpleText.setEnabled(false);
                    mDetailedText.setEnabled(false);
                    if (mDescriptionText != null) {
                        mDescriptionText.setEnabled(false);
                    }
                }

                //Work with the progress value
                if (mProgressBar != null) {
                    if (data.itemHasProgress(chapter, position)) {
                        mProgressBar.setVisibility(View.VISIBLE);
                        mProgressBar.setMax(100);
                        // The progress value is scaled to a 0 to 100 bar, so a value of 0.42 shows
                        // as 42; values outside 0 to 1 fall outside the bar's range.
                        mProgressBar.setProgress((int) (data.getProgressValue(chapter, position) * 100.0f));
                    } else {
                        mProgressBar.setVisibility(View.GONE);
                    }
                }

                if (data.getItemCellStyle(chapter, position).intValue() != UIGenericViewData.ItemCellStyle.EICSButton.ordinal()) {
                    //Work with status item view, depending from which information contains
                    setDataItemStatusView(position, data, chapter, !Boolean.FALSE.equals(data.isEnabled(chapter, position)));
                }
            }
        }

        /**
         * Fills the status area according to the layout kind chosen in setAdapterView. An image
         * layout shows or hides the status icon, a text layout sets the simple and optional
         * detailed status texts, and a status-view layout delegates to
         * setDataItemStatusOfTypeView.
         */
        public void setDataItemStatusView(int position, CachedViewData data, int chapter, boolean enable) {
            //the simple status view is an image (e.g Disclosure)
            if (mItemStatusType == StatusType.ESTImage) {
                if (data.hasStatusImage(chapter, position)) {
                    mStatusImage.setVisibility(View.VISIBLE);
                    BitmapDrawable drawable = data.getStatusImageDrawable(chapter, position);
                    mStatusImage.setImageDrawable(drawable);
                } else {
                    mStatusImage.setVisibility(View.GONE);
                }
            } else {
                if (mItemStatusType == StatusType.ESTText) { //the simple status view is a text view (simple text and detailed text)
                    String simpleStatusText = data.getSimpleStatusText(chapter, position);
                    mSimpleStatusText.setText(simpleStatusText);
                    mSimpleStatusText.setEnabled(enable);
                    if (data.hasDetailedStatusText(chapter, position)) {
                        String detailedStatusText = data.getDetailedStatusText(chapter, position);
                        mDetailedStatusText.setVisibility(View.VISIBLE);
                        mDetailedStatusText.setEnabled(enable);
                        mDetailedStatusText.setText(detailedStatusText);
                    } else {
                        mDetailedStatusText.setVisibility(View.GONE);
                    }
                } else {
                    //status is a view (boolean or string status)
                    setDataItemStatusOfTypeView(position, data, chapter, enable);
                }
            }
        }

        public void setDataItemStatusOfTypeView(int position, CachedViewData data, int chapter, boolean enable) {
            CachedViewData.StatusValueType valueType = data.getItemStatusValueType(chapter, position);

            // The container is cleared first, so binding the same holder again replaces the
            // generated control instead of adding a second one.
            if (mItemStatusViewContainer.getChildCount() > 0) {
                mItemStatusViewContainer.removeAllViews();
            }
            // Booleans get a switch or check box, and strings get a single-line label. An empty
            // string falls back to the status image if there is one. Bounded ints get a seek bar;
            // any other value type leaves the container empty.
            if (valueType == CachedViewData.StatusValueType.ESVTBoolean) {
                setSettingValueLayoutParams();

                setBooleanItemStatus(position, data, chapter, enable);
            } else {
                if (valueType == CachedViewData.StatusValueType.ESVTString) {
                    setSettingValueLayoutParams();

                    // Boolean and string cases reposition the status container at the end of the
                    // row before adding their control; the seek bar path keeps the layout's own
                    // positioning.
                    String statusText = data.getViewStatusValueAsString(chapter, position);

                    if (statusText != null && statusText.length() > 0) {
                        TextView stringStatus = new TextView(context);
                        stringStatus.setLayoutParams(getTextViewLayoutParams());
                        stringStatus.setText(statusText);
                        stringStatus.setTextAppearance(context, R.style.GenericListStatusTextAppearance_Custom);
                        stringStatus.setEnabled(enable);
                        stringStatus.setSingleLine(true);
                        stringStatus.setEllipsize(UIUtils.IS_LTR_SCRIPT ? TextUtils.TruncateAt.END : null);
                        mItemStatusViewContainer.addView(stringStatus);
                    } else {
                        if ( data.hasStatusImage(chapter, position)) {
                            ImageView statusImageView = new ImageView(context);
                            statusImageView.setLayoutParams(getTextViewLayoutParams());
                            BitmapDrawable drawable = data.getStatusImageDrawable(chapter, position);
                            statusImageView.setImageDrawable(drawable);

                            mItemStatusViewContainer.addView(statusImageView);
                            // The minimum height keeps an image-only status at least one generic
                            // icon tall.
                            mItemStatusViewContainer.setMinimumHeight(UIUtils.IconSizes.genericIcon.size);
                        }
                    }
                } else {
                    if (valueType == CachedViewData.StatusValueType.ESVTInt && data.isBounded(chapter, position)) {
                        setSeekBarView(data, chapter, position, enable);
                    }
                }
            }

        }

        /**
         * Adds a check box on versions before Ice Cream Sandwich and a SwitchCompat from then on,
         * both set to the item's boolean value.
         */
        public void setBooleanItemStatus(int position, CachedViewData data, int chapter, boolean enable) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                CheckBox statusCheck = new CheckBox(context);
                statusCheck.setChecked(data.getViewStatusValueAsBoolean(chapter, position));
                statusCheck.setLayoutParams(getTextViewLayoutParams());
                // The listener is attached after setChecked, so the initial state does not report
                // a change back to the data; only later toggles call onViewStatusValueChanged for
                // this chapter and position.
                statusCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        data.onViewStatusValueChanged(chapter, position, isChecked);
                    }
                });
                statusCheck.setEnabled(enable);

                mItemStatusViewContainer.addView(statusCheck);
            } else {
                SwitchCompat statusSwitch = new SwitchCompat(context);
                statusSwitch.setChecked(data.getViewStatusValueAsBoolean(chapter, position));
                statusSwitch.setLayoutParams(getTextViewLayoutParams());
                statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        data.onViewStatusValueChanged(chapter, position, isChecked);
                    }
                });
                statusSwitch.setEnabled(enable);

                mItemStatusViewContainer.addView(statusSwitch);
            }

        }

        /**
         * Lays out the three labels above the slider: index 0 at the left, 1 in the center, 2 at
         * the right, all aligned to the top. Other index values get only the top rule.
         */
        private RelativeLayout.LayoutParams getSeekBarTvParams(int index) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (index == 0) {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else if (index == 1) {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else if (index == 2) {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            return params;
        }

        /**
         * Index 0 is the formatted lower bound, 1 the formatted current value and 2 the formatted
         * upper bound; a null data object or any other index gives an empty string.
         */
        private String getSeekBarTvText(CachedViewData data, int chapter, int position, int index) {
            String text = "";
            if (data == null) {
                return text;
            }
            switch (index) {
                case 0: {
                    text = data.getFormattedLowerBoundValue(chapter, position); break;
                }
                case 1: {
                    text = data.getFormattedValue(chapter, position); break;
                }
                case 2: {
                    text = data.getFormattedUpperBoundValue(chapter, position); break;
                }
            }
            return text;
        }

        /**
         * Maps a value onto the slider's 0..stepsNumber scale and truncates it. With min 0, max 10
         * and step 1, stepsNumber is 10, so "4" gives step 4 and "4.5" also gives step 4.
         * Float.valueOf throws NumberFormatException if the string is not a number.
         */
        private int makeValueForSeekBar(String _value) {
            float fVal = Float.valueOf(_value);
            return (int)(((fVal - minValue) / (maxValue - minValue)) * stepsNumber);
        }

        /**
         * Inverse of makeValueForSeekBar: min plus the step's share of the range. With min 0, max
         * 10 and 10 steps, step 4 gives 0 + 4 × 0.1 × 10 = 4.0.
         */
        private float getValueFromSeekBar(int value) {
            return minValue + value * (1f / stepsNumber) * (maxValue - minValue);
        }

        private int getValueFromSeekBarAsInt(int value) {
            float fVal = getValueFromSeekBar(value);
            // Integer values are rounded to the nearest whole number, not truncated, so 3.6 is
            // reported as 4.
            int iVal = Math.round(fVal);
            return iVal;
        }

        private double getValueFromSeekBarAsReal(int value) {
            return getValueFromSeekBar(value);
        }

        /**
         * Builds a vertical block in the status container: an optional bold description, a row of
         * three labels (lower bound, current value, upper bound), and the slider. The slider's
         * range comes from the data's bound and step strings. It returns without adding anything
         * when data is null or no current activity with resources is available.
         */
        public void setSeekBarView(final CachedViewData data, final int chapter, final int position, boolean enable) {
            if (data == null) {
                return;
            }

            final AppCompatSeekBar seekBarView;
            // Base for the generated child ids: chapter 1 at position 2 gives 12, so the labels
            // row gets 213, the slider 214 and the center value label 215.
            final int addID = chapter * 10 + position;

            boolean isSeekBarEnabled = enable;
            // New views are created with the current activity, not the adapter's context.
            Activity crtActivity = Native.getCurrentActivity();
            if (crtActivity == null || crtActivity.getResources() == null) {
                return;
            }

            int bigPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding);
            int xxPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.xxPadding);
            RelativeLayout seekBarValues = new RelativeLayout(crtActivity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            seekBarValues.setLayoutParams(params);
            seekBarValues.setId(addID + 201);

            TextView descriptionView = null;
            String valueDescription = data.getValueDescription(chapter, position);
            if (valueDescription != null && valueDescription.length() > 0) {
                descriptionView = new TextView(crtActivity);
                descriptionView.setText(valueDescription);
                // The single-argument setTextAppearance exists only from API 23; older versions
                // use the form that takes a context.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    descriptionView.setTextAppearance(R.style.Text);
                } else {
                    descriptionView.setTextAppearance(context, R.style.Text);
                }
                descriptionView.setTypeface(Typeface.DEFAULT_BOLD);
                descriptionView.setPadding(0, UIUtils.getSizeInPixelsFromRes(R.dimen.defaultPadding), 0, 0);
                if (!UIUtils.IS_LTR_SCRIPT) {
                    descriptionView.setGravity(Gravity.RIGHT);
                }
            }

            for (int i = 0; i < 3; i++) {
                TextView tv = new TextView(crtActivity);
                tv.setLayoutParams(getSeekBarTvParams(i));
                tv.setText(getSeekBarTvText(data, chapter, position, i));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, crtActivity.getResources().getInteger(R.integer.bigDetailedTextSize));
                if (i == 1) {
                    // Only the center label gets an id, because the slider callback must find it
                    // to refresh the displayed value.
                    tv.setId(addID + 203);
                }
                tv.setEnabled(isSeekBarEnabled);
                tv.setPadding(0, bigPadding, 0, 0);
                seekBarValues.addView(tv);
            }

            // The range fields are overwritten from the data here, before the slider is built,
            // because makeValueForSeekBar and the listener both read them.
            minValue = Float.parseFloat(data.getLowerBoundValueAsString(chapter, position));
            maxValue = Float.parseFloat(data.getUpperBoundValueAsString(chapter, position));
            iterationStep = Float.parseFloat(data.getIterationStepAsString(chapter, position));
            // A zero step is replaced with a tiny one so the step count is not computed by
            // dividing by zero.
            if (iterationStep == 0) {
                iterationStep = 0.000001F;
            }
            // The step count truncates: min 0, max 10 and step 3 give 3 steps, so the top of the
            // slider maps to 10 and the steps between fall on 3.33 and 6.67, not on multiples of
            // 3.
            stepsNumber = (int)((maxValue - minValue)/iterationStep);

            seekBarView = new AppCompatSeekBar(crtActivity);
            seekBarView.setIndeterminate(false);
            seekBarView.setMax(stepsNumber);
            seekBarView.setProgress(makeValueForSeekBar(data.getValueAsString(chapter, position)));
            // The listener is set after setProgress, and it also ignores changes that are not from
            // the user, so only drags are written back. Int items get a rounded value and others a
            // real value, and then the center label is refreshed from the data's formatted value.
            seekBarView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        if (data.getValueType(chapter, position) == CachedViewData.StatusValueType.ESVTInt) {
                            data.didChangeValue(chapter, position, getValueFromSeekBarAsInt(progress));
                        } else {
                            data.didChangeValue(chapter, position, getValueFromSeekBarAsReal(progress));
                        }
                        TextView tv = (TextView) mItemStatusViewContainer.findViewById(addID + 203);
                        if (tv != null) {
                            tv.setText(data.getFormattedValue(chapter, position));
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });
            seekBarView.setEnabled(isSeekBarEnabled);

            seekBarView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            seekBarView.setPadding(xxPadding, 0, xxPadding, bigPadding);
            seekBarView.setId(addID + 202);

            LinearLayout seekBarRowContainer = new LinearLayout(crtActivity);
            seekBarRowContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            seekBarRowContainer.setOrientation(LinearLayout.VERTICAL);
            if (descriptionView != null) {
                descriptionView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                seekBarRowContainer.addView(descriptionView);
            }
            seekBarRowContainer.addView(seekBarValues);
            seekBarRowContainer.addView(seekBarView);
            mItemStatusViewContainer.addView(seekBarRowContainer);
        }

        /**
         * Pins the status container to the end side of the row, vertically centered, with the
         * list's left padding as its end margin, and makes the text container sit before it. If
         * the text container has no params yet, new ones are anchored after the icon when it is
         * visible, or at the start edge otherwise.
         */
        private void setSettingValueLayoutParams() {
            int margin = UIUtils.getSizeInPixelsFromRes(R.dimen.listItemLeftPadding);

            RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            viewParams.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
            viewParams.addRule(RelativeLayout.CENTER_VERTICAL);
            viewParams.setMargins(UIUtils.IS_LTR_SCRIPT ? 0 : margin, 0, UIUtils.IS_LTR_SCRIPT ? margin : 0, 0);
            mItemStatusViewContainer.setLayoutParams(viewParams);

            RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) mItemTextContainer.getLayoutParams();
            if (textParams == null) {
                textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (mContentImage.isShown()) {
                    textParams.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.RIGHT_OF : RelativeLayout.LEFT_OF, R.id.generic_item_content_icon);
                } else {
                    textParams.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
                }
            }
            // Added in both cases, so existing text params keep their earlier rules and also gain
            // the end-side anchor to the status container.
            textParams.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.LEFT_OF : RelativeLayout.RIGHT_OF, R.id.generic_item_status_view_container);
            textParams.addRule(RelativeLayout.CENTER_VERTICAL);
            textParams.setMargins(margin, 0, margin, 0);
            mItemTextContainer.setLayoutParams(textParams);
        }

        private void resetSettingValueLayoutParams() {
            int margin = UIUtils.getSizeInPixelsFromRes(R.dimen.listItemLeftPadding);

            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (mContentImage.isShown()) {
                textParams.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.RIGHT_OF : RelativeLayout.LEFT_OF, R.id.generic_item_content_icon);
            } else {
                textParams.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            textParams.addRule(RelativeLayout.CENTER_VERTICAL);
            textParams.setMargins(margin, 0, margin, 0);
            mItemTextContainer.setLayoutParams(textParams);

            RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            viewParams.addRule(!UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
            viewParams.addRule(!UIUtils.IS_LTR_SCRIPT ? RelativeLayout.LEFT_OF : RelativeLayout.RIGHT_OF, R.id.generic_item_text);
            viewParams.setMargins(UIUtils.IS_LTR_SCRIPT ? 0 : margin, 0, UIUtils.IS_LTR_SCRIPT ? margin : 0, 0);
            viewParams.addRule(RelativeLayout.CENTER_VERTICAL);
            mItemStatusViewContainer.setLayoutParams(viewParams);
        }

        /**
         * Sets text sizes from integer resources in sp. Small chapters get small sizes and a
         * normal simple-text weight; any other item size gets big sizes and bold simple text.
         * Description text follows the detailed size when the layout has one.
         */
        public void setSimpleTextAlignment(int position, CachedViewData data, int chapter) {
            UIGenericViewData.ItemSize textSize = data.getChapterItemSize(chapter);

            if (textSize == UIGenericViewData.ItemSize.EISSmall) {
                mSimpleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.smallSimpleTextSize));
                mSimpleText.setTypeface(null, Typeface.NORMAL);
                mDetailedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.smallDetailedTextSize));
                if (mDescriptionText != null) {
                    mDescriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.smallDetailedTextSize));
                }
            } else {
                mSimpleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.bigSimpleTextSize));
                mSimpleText.setTypeface(null, Typeface.BOLD);
                mDetailedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.bigDetailedTextSize));
                if (mDescriptionText != null) {
                    mDescriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.bigDetailedTextSize));
                }
            }
        }

        /**
         * Used for generated status controls in the LinearLayout container: wrap-content size,
         * zero weight and gravity on the end side for the script direction.
         */
        public LinearLayout.LayoutParams getTextViewLayoutParams() {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f);
            params.gravity = UIUtils.IS_LTR_SCRIPT ? Gravity.RIGHT : Gravity.LEFT;
            return params;
        }
    }
}
