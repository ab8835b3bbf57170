/*
 * Adapts a list of items for a ListView and, in alphabet mode, fills a side strip with one tab per
 * letter A to Z that jumps the list to items starting with that letter. The constructor scans the
 * items once to record, for each first character, the first and last position holding it, then
 * builds the tabs, which read those maps to decide whether they are active. Subclasses supply each
 * item's text; in alphabet mode rows show only that text, otherwise each item is drawn as a
 * landmark row with distance, name, address and icon.
 */
package com.zenrelor.maps5.search2;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.gen.IconIDs;
import com.zenrelor.maps5.map.data.R66Landmark;
import com.zenrelor.maps5.search2.favourites.IFavouritesManager;
import com.zenrelor.maps5.util.FilterableArrayAdapter;
import com.zenrelor.maps5.util.UIUtils;

import java.util.HashMap;
import java.util.List;

public abstract class TabbedScrollAdapter<T> extends FilterableArrayAdapter<T> {

    /**
     * Only these 26 uppercase letters get tabs; items starting with any other character, such as a
     * lowercase letter or digit, are indexed but cannot be reached from the strip.
     */
    private final static String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * First and last position per first character, filled once in the constructor; for lastIndex
     * each later match overwrites the earlier one, so later changes to the item list are not
     * reflected.
     */
    private HashMap<Character, Integer> firstIndex;
    private HashMap<Character, Integer> lastIndex;

    private Context context;
    private ViewGroup scroll;
    private Display display;
    private DisplayMetrics metrics;
    private ListView list;

    private boolean m_bUseAlphabet;
    private LayoutInflater inflater;


    public TabbedScrollAdapter(Context context, ViewGroup scroll, List<T> items, ListView adapterView, boolean bUseAlphabet) {
        super(context, 0, items);

        this.context = context;
        this.scroll = scroll;
        this.list = adapterView;
        this.m_bUseAlphabet = bUseAlphabet;

        display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        firstIndex = new HashMap<Character, Integer>();
        lastIndex = new HashMap<Character, Integer>();

        // Items with null or empty text are skipped. Example: "Avon"(0), "Ayr"(1), "Bath"(2) gives
        // first A=0, B=2 and last A=1, B=2.
        for (int i=0; i<items.size(); i++) {
            String s = getItemStringRepresentation(items.get(i));
            if (s != null && s.length() != 0) {
                Character firstLetter = s.charAt(0);
                if (!firstIndex.containsKey(firstLetter)) {
                    firstIndex.put(firstLetter, i);
                }

                lastIndex.put(firstLetter, i);
            }
        }

        // The maps must be complete before tabs are created because createScrollTab checks them;
        // clearing the strip first keeps tabs from an earlier adapter out.
        scroll.removeAllViews();
        if (bUseAlphabet) {
            for (int i=0; i<alphabet.length(); i++) {
                scroll.addView(createScrollTab(alphabet.charAt(i)));
            }
        }

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public abstract String getItemStringRepresentation(T t);

    /**
     * The tab's tag is its letter. It selects the letter's first item unless the current selection
     * is already past that letter's range, then its last item: with the example above, tapping A
     * while item 2 is selected moves to 1.
     */
    private View.OnClickListener tabsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int selItem = list.getSelectedItemPosition();
            int start = firstIndex.get((Character)view.getTag());
            int end   = lastIndex.get((Character)view.getTag());
            int index = start;
            if (selItem > end)
                index = end;
            list.setFilterText("");
            list.setSelection(index);
        }
    };

    /**
     * Only letters present in firstIndex get the click listener, so its map lookups always find a
     * key; other letters get the tertiary text color. When the display reports orientation 1 the
     * text is smaller.
     */
    private TextView createScrollTab(char c) {
        TextView t = new TextView(context);
        if (display.getOrientation() == 1)
            t.setTextSize(7f);
        else
            t.setTextSize(11.2f);
        t.setGravity(Gravity.CENTER_HORIZONTAL);
        t.setMinimumWidth(25);
        t.setText("" + c);
        t.setTag(c);

        Resources.Theme theme = context.getTheme();
        TypedValue value = new TypedValue();
        if (firstIndex.containsKey(c)) {
            t.setClickable(true);
            t.setOnClickListener(tabsListener);
            theme.resolveAttribute(android.R.attr.textColorPrimary, value, true);
        }
        else {
            theme.resolveAttribute(android.R.attr.textColorTertiary, value, true);
        }
        t.setTextColor(context.getResources().getColor(value.resourceId));
        return t;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // A new row is inflated on every call here, so the recycled view passed in is not reused.
        if (m_bUseAlphabet) {
            v = inflater.inflate(R.layout.list_item_simple, null);
            TextView textView = (TextView)v.findViewById(R.id.list_item_text);
            textView.setText(getItemStringRepresentation(getItem(position)));
        } else {
            // Every item must be an R66Landmark or this cast throws ClassCastException; recycled
            // rows are reused.
            R66Landmark value = (R66Landmark) getItem(position);
            if (v == null)
                v = inflater.inflate(R.layout.simple_list_item_table_complicated, null);

            TextView txt = (TextView) v.findViewById(R.id.tr_distance);

            txt.setText(value.distanceValue);
            TextView txt2;
            // "800" with "m" is 4 characters and goes in tr_unit; "12.5" with "km" is 6 and goes
            // in tr_unit2. Both views are set each time because a recycled row may hold the other
            // layout.
            if (value.distanceValue.length() + value.distanceUnit.length() <= 5) {
                txt2 = (TextView) v.findViewById(R.id.tr_unit2);
                txt2.setVisibility(View.GONE);
                txt2 = (TextView) v.findViewById(R.id.tr_unit);
                txt2.setVisibility(View.VISIBLE);
                txt2.setText(value.distanceUnit);
            } else {
                txt2 = (TextView) v.findViewById(R.id.tr_unit);
                txt2.setVisibility(View.GONE);
                txt2 = (TextView) v.findViewById(R.id.tr_unit2);
                txt2.setVisibility(View.VISIBLE);
                txt2.setText(value.distanceUnit);
            }

            txt2 = (TextView) v.findViewById(R.id.tr_location);
            String name = value.getFormattedName();
            if (name != null && name.length() > 0) {
                txt2.setVisibility(View.VISIBLE);
                txt2.setText(name);
            } else
                txt2.setVisibility(View.GONE);

            txt2 = (TextView) v.findViewById(R.id.tr_address);
            txt2.setText(value.getFormattedOneLineDetails());

            ImageView icon = (ImageView) v.findViewById(R.id.locIcon);
            IFavouritesManager favouritesManager = SearchManager.getInstance().getFavouritesManager();
            // The landmark's own icon wins, then the favourites icon if the manager lists it, else
            // the placeholder.
            if (value.icon != null) icon.setImageBitmap(value.icon.createBitmap());
            else if (favouritesManager.isFavourite(value))
                icon.setImageDrawable(UIUtils.getBitmapDrawable(IconIDs.CUiSearch.sFavourites, context.getResources()));
            else
                icon.setImageResource(R.drawable.no_icon_32x32);
        }
        return v;
    }
}
