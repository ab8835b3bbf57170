/*
 * Presents CachedViewData as a two-level expandable list. Each chapter is a group whose header
 * shows the chapter title, and each item in that chapter is a child row. A child row is inflated
 * once and keeps its subviews in an ItemViewHolder stored as the view tag, so a recycled row is
 * only rebound. On every bind the row's minimum height is recomputed from the chapter's wrapping,
 * detailed-text and progress flags. The holder then sets line limits, alignment, text sizes,
 * content image, texts and enabled state from the same data.
 */
package com.zenrelor.maps5.mvc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.util.UIUtils;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    public Context context;

    public CachedViewData data;

    public Activity activity;

    /**
     * Both values are stored as given. Every later view and count call reads data or inflates with
     * context, so neither may be null once the list starts asking for views.
     */
    public ExpandableListAdapter(Context c, CachedViewData d) {
        context = c;
        data = d;
    }

    @Override
    public CachedViewData.Item getChild(int groupPosition, int childPosition) {
        return data.getItem(groupPosition, childPosition);
    }

    /**
     * Every child reports id 0, consistent with hasStableIds returning false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0L;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ItemViewHolder holder;
        // On a row's first use, the status-text layout is inflated and its five subviews are
        // looked up once. A recycled row relies on the holder that only this branch stores in the
        // tag.
        if (convertView == null) {
            LayoutInflater inflator = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflator.inflate(R.layout.generic_list_item_status_text, null);
            holder = new ItemViewHolder();
            holder.mSimpleStatusText = (TextView) convertView.findViewById(R.id.generic_item_simple_status_text);
            holder.mDetailedStatusText = (TextView) convertView.findViewById(R.id.generic_item_detailed_status_text);
            holder.mContentImage = (ImageView) convertView.findViewById(R.id.generic_item_content_icon);
            holder.mSimpleText = (TextView) convertView.findViewById(R.id.generic_item_simple_text);
            holder.mDetailedText = (TextView) convertView.findViewById(R.id.generic_item_detailed_text);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        // The minimum height is set on every bind, from the row's current chapter.
        convertView.setMinimumHeight(getCellHeight(groupPosition));
        holder.setViews(data, groupPosition, childPosition);
        return (convertView);
    }

    /**
     * Picks a height from three chapter flags and adds bigPadding when the chapter has progress.
     * For example, with simple wrapping on, detailed text present but not wrapping, and progress
     * on, the result is mediumHeightSimple plus bigPadding. When neither text may wrap, the result
     * is mediumHeight with no progress padding, even if the chapter has progress.
     */
    private int getCellHeight(int chapter) {

        int extraProgressHeight;
        if (data.hasProgress(chapter)) {
            extraProgressHeight = UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding);
        } else {
            extraProgressHeight = 0;
        }

        if (data.allowSimpleTextWrapping(chapter)) {
            if (data.hasDetailedText(chapter)) {
                if (data.allowDetailedTextWrapping(chapter)) {
                    return UIUtils.ListItemSizes.largeHeight.size + extraProgressHeight;
                } else {
                    return UIUtils.ListItemSizes.mediumHeightSimple.size + extraProgressHeight;
                }
            } else {
                return UIUtils.ListItemSizes.mediumHeight.size + extraProgressHeight;
            }
        } else {
            if (data.allowDetailedTextWrapping(chapter)) {
                return UIUtils.ListItemSizes.mediumHeightDetailed.size + extraProgressHeight;
            } else {
                return UIUtils.ListItemSizes.mediumHeight.size;
            }
        }
    }

    /**
     * Holds one child row's subviews. As an inner class it reads the adapter's context for
     * dimensions and text sizes. Its view fields are filled only in getChildView.
     */
    class ItemViewHolder {
        ImageView mContentImage;
        TextView mSimpleText;
        TextView mDetailedText;
        TextView mSimpleStatusText;
        TextView mDetailedStatusText;
        /**
         * Set on each bind from data.hasRichText. When true, the simple text is parsed as HTML
         * instead of set as plain text.
         */
        boolean hasReachedText;

        /**
         * The rich-text flag must be set before setDataItemViews reads it, so this order matters.
         */
        public void setViews(CachedViewData data, int chapter, int itemIndex) {
            hasReachedText = data.hasRichText(chapter, itemIndex);
            setTextLinesNumber(data, chapter);
            setDataItemViews(data, chapter, itemIndex);
        }

        public void setDataItemViews(CachedViewData data, int chapter, int itemIndex) {
            setSimpleTextAlignment(data, chapter, itemIndex);
            String simpleText = data.getSimpleText(chapter, itemIndex);
            String detailedText = data.getDetailedText(chapter, itemIndex);
            // The content image gets the chapter's width and height and is centred vertically. It
            // is pinned to the left for left-to-right scripts and to the right otherwise, with a
            // left margin of listItemLeftPadding.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    data.getChapterItemContentImageWidth(chapter),
                    data.getChapterItemContentImageHeight(chapter));
            lp.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_LEFT
                    : RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            int margin = (int) context.getResources().getDimension(R.dimen.listItemLeftPadding);
            lp.setMargins(margin, 0, 0, 0);
            mContentImage.setLayoutParams(lp);
            // Whether the image shows depends on the chapter, and the bitmap depends on the item.
            if (data.hasContentImage(chapter)) {
                mContentImage.setVisibility(View.VISIBLE);
                mContentImage.setImageBitmap(data.getContentImage(chapter, itemIndex));
            } else {
                mContentImage.setVisibility(View.GONE);
            }
            // A null simple text leaves whatever text the recycled view already had.
            if (simpleText != null) {
                if (hasReachedText) {
                    Spanned link = Html.fromHtml(simpleText);
                    mSimpleText.setText(link);
                } else {
                    mSimpleText.setText(simpleText);
                }
            }
            // Detailed text is shown only when non-empty. It is hidden otherwise, matching the
            // centred alignment chosen in setSimpleTextAlignment.
            if (detailedText != null && detailedText.length() > 0) {
                mDetailedText.setText(detailedText);
                mDetailedText.setVisibility(View.VISIBLE);
            } else {
                mDetailedText.setVisibility(View.GONE);
            }
            boolean enabled = data.isEnabled(chapter, itemIndex);
            mSimpleText.setEnabled(enabled);
            mDetailedText.setEnabled(enabled);
            String simpleStatusText = data.getSimpleStatusText(chapter, itemIndex);
            mSimpleStatusText.setText(simpleStatusText);
            mSimpleStatusText.setEnabled(enabled);
            // The detailed status line appears only when the data reports one for this item.
            // Otherwise it is removed from layout.
            if (data.hasDetailedStatusText(chapter, itemIndex)) {
                String detailedStatusText = data.getDetailedStatusText(chapter, itemIndex);
                mDetailedStatusText.setVisibility(View.VISIBLE);
                mDetailedStatusText.setEnabled(enabled);
                mDetailedStatusText.setText(detailedStatusText);
            } else {
                mDetailedStatusText.setVisibility(View.GONE);
            }
        }

        /**
         * Null or empty detailed text centres the simple text vertically, and any other detailed
         * text pins it to the top. The chapter's item size then selects text sizes in sp from
         * integer resources: EISSmall gives normal weight, and every other size gives bold.
         */
        public void setSimpleTextAlignment(CachedViewData data, int chapter, int itemIndex) {
            UIGenericViewData.VerticalAlignment verticalAlignment = null;
            if (data.getDetailedText(chapter, itemIndex) == null || data.getDetailedText(chapter, itemIndex).length() == 0) {
                verticalAlignment = UIGenericViewData.VerticalAlignment.ESTVACenter;
            } else {
                verticalAlignment = UIGenericViewData.VerticalAlignment.ESTVATop;
            }
            if (verticalAlignment == UIGenericViewData.VerticalAlignment.ESTVATop) {
                mSimpleText.setGravity(Gravity.TOP);
            } else if (verticalAlignment == UIGenericViewData.VerticalAlignment.ESTVABottom) {
                mSimpleText.setGravity(Gravity.BOTTOM);
            } else {
                mSimpleText.setGravity(Gravity.CENTER_VERTICAL);
            }

            final UIGenericViewData.ItemSize textSize = data.getChapterItemSize(chapter);
            if (textSize == UIGenericViewData.ItemSize.EISSmall) {
                mSimpleText
                        .setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.smallSimpleTextSize));
                mSimpleText.setTypeface(null, Typeface.NORMAL);
                mDetailedText
                        .setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.smallDetailedTextSize));
            } else {
                mSimpleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.bigSimpleTextSize));
                mSimpleText.setTypeface(null, Typeface.BOLD);
                mDetailedText
                        .setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.bigDetailedTextSize));
            }
        }

        /**
         * Each text is limited to two lines when its chapter allows wrapping and one line
         * otherwise. Overflow is cut with an ellipsis at the end.
         */
        private void setTextLinesNumber(CachedViewData data, int chapter){
            if (data.allowSimpleTextWrapping(chapter)) {
                mSimpleText.setMaxLines(2);
            } else {
                mSimpleText.setMaxLines(1);
            }
            if (data.allowDetailedTextWrapping(chapter)) {
                mDetailedText.setMaxLines(2);
            } else {
                mDetailedText.setMaxLines(1);
            }
            mSimpleText.setEllipsize(TextUtils.TruncateAt.END);
            mDetailedText.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count per chapter comes straight from the data, as does the group count below.
        return data.getItemsCount(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        // No group objects are exposed. Group views are built from the position alone.
        return null;
    }

    @Override
    public int getGroupCount() {
        return data.getChaptersCount();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // A group header is inflated once, and only its title and padding are reset on each bind.
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.generic_expandable_list_group_header_layout, null);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.list_header_title);
        tv.setText(data.getChapterTitle(groupPosition));
        // Padding is expandableChildML on the left, headerVM on top and bottom, and 0 on the
        // right.
        tv.setPadding(UIUtils.getSizeInPixelsFromRes(R.dimen.expandableChildML), UIUtils.getSizeInPixelsFromRes(R.dimen.headerVM),
                0, UIUtils.getSizeInPixelsFromRes(R.dimen.headerVM));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, regardless of the enabled state the holder applies to its
        // texts.
        return true;
    }
}
