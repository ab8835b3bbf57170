package com.zenrelor.maps5.mvc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.logging.R66Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A SectionAdapter used for providing adapters of section header strings and corresponding lists of data objects.
 * Headers are accompanied by data objects in the internal adapters.
 */
public class SeparatedListAdapter extends BaseAdapter implements SectionIndexer {
    // header id
    public static final int TYPE_SECTION_HEADER = 0;
    // linked hash map of header and data objects pairs
    public final Map<String, CustomAdapter> sections = new LinkedHashMap<String, CustomAdapter>();
    // adapter to keep all section headers
    public final ArrayAdapter<String> headers;
    // locale indicators
    String currentLocale;
    private String mSections = "";
    // last added adapter, or the only adapter when there are no headers
    CustomAdapter adapter;
    // adapter context
    Context context;
    // adapter currently selected data object and chapter position
    private int currentItem;
    private int currentchapter;
    // indicator if section headers are left out
    boolean noHeader = false;

    /**
     * The fast-scroll letters are chosen once, from the three-letter ISO language code of the
     * context's locale at construction. A later locale change does not update them.
     */
    public SeparatedListAdapter(Context context) {
        headers = new ArrayAdapter<String>(context, R.layout.generic_list_header);
        this.context = context;
        // detect the locale language to pick the fast scroll section letters
        currentLocale =  context.getResources().getConfiguration().locale.getISO3Language();
        R66Log.debug("", "Current LOCALE LANGUAGE IS:" + currentLocale);
        // Branches are tried in order and the first matching language code sets the letters.
        if (currentLocale.contentEquals("eng") || currentLocale.contentEquals("fra")
                || currentLocale.contentEquals("por") || currentLocale.contentEquals("ita") || currentLocale.contentEquals("nld")) {
            mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        }
        else if (currentLocale.contentEquals("tur")) {
            // toUpperCase() uses the device default locale, so the capitals produced for the
            // dotted and dotless i depend on that locale.
            mSections = "abcçdefgğhıijklmnoöprsştuüvyz".toUpperCase();
        }
        else if (currentLocale.contentEquals("ces")) {
            mSections = "AÁBCČDĎEÉĚFGHChIÍJKLMNŇOÓPQRŘSŠTŤUÚŮVWXYÝZŽ";
        }
        else if (currentLocale.contentEquals("dan") || currentLocale.contentEquals("nor")) {
            mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZÆØÅ";
        }
        else if (currentLocale.contentEquals("deu")) {
            mSections = "AÄBCDEFGHIJKLMNOÖPQRSẞTUÜVWXYZ";
        }
        else if (currentLocale.contentEquals("esp") || currentLocale.contentEquals("spa")) {
            mSections = "ABCDEFGHIJKLMNÑOPQRSTUVWXYZ";
        }
        else if (currentLocale.contentEquals("est")) {
            mSections = "ABCDEFGHIJKLMNOPQRSŠZŽTUVWÕÄÖÜXY";
        }
        else if (currentLocale.contentEquals("isl")) {
            mSections = "AÁBDÐEÉFGHIÍJKLMNOÓPRSTUÚVXYÝÞÆÖ";
        }
        else if (currentLocale.contentEquals("gle")) {
            mSections = "aábcdeéfghiílmnoóprstuú";
        }
        else if (currentLocale.contentEquals("gle")) {
            mSections = "aábcdeéfghiílmnoóprstuú";
        }
        else if (currentLocale.contentEquals("lav")) {
            mSections = "AĀBCČDEĒFGĢHIĪJKĶLĻMNŅOPRSŠTUŪVZŽ";
        }
        else if (currentLocale.contentEquals("lit")) {
            mSections = "AĄBCČDEĘĖFGHIĮYJKLMNOPRSŠTUŲŪVZŽ";
        }
        else if (currentLocale.contentEquals("pol")) {
            mSections = "AĄBCĆDEĘFGHIJKLŁMNŃOÓPRSŚTUWYZŻ";
        }
        else if (currentLocale.contentEquals("fin")) {
            mSections = "ABCDEFGHIJKLMNOPQRSTUVXYZÅÄÖ";
        }
        else if (currentLocale.contentEquals("ell") || currentLocale.contentEquals("fin")) {
            mSections = "AB\u0393\u0394\u0395\u0396H\u0398IK\u039b\u039cN\u039eO\u03a0P\u03a3\u03a4Y\u03a6X\u03a8\u03a9";
        }
        else if (currentLocale.contentEquals("rus") || currentLocale.contentEquals("ukr")) {
            mSections = "\u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f";
        }
        else if (currentLocale.contentEquals("kor")) {
            mSections = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";
        }
    }

    /**
     * Adds specified adapter as a managed collection and specified header to headers collection
     * @param section header
     * @param adapter adapter hosts data objects
     */
    public void addSection(String section, CustomAdapter adapter) {
        // The last section added becomes the adapter that getPositionForSection asks for letter
        // lookups. Sections are keyed by header text, so a repeated header replaces the earlier
        // adapter in the map while headers gains a second entry.
        this.adapter = adapter;
        headers.add(section);
        sections.put(section, adapter);
    }

    /**
     * Adds section without header, sets specified adapter as currently shown one
     * @param adapter adapter hosts data objects
     */
    public void addSectionNoHeader(CustomAdapter adapter) {
        // In this mode the sections map is ignored and only this adapter is shown.
        this.adapter = adapter;
        this.noHeader = true;
    }

    /**
     * Gets item of header or data objects depends on adapter type
     * @param position item position
     * @return item object
     */
    @Override
    public Object getItem(int position) {
        // Positions are flattened: each section takes one header slot and then its items. With
        // sections of 3 and 2 items, 0 is header A, 1-3 are A's items, 4 is header B and 5-6 are
        // B's items.
        if (!noHeader) {
            for (Object section : this.sections.keySet()) {
                // Chapter and item are recorded on every pass. After the call they hold the values
                // of the matching section, with the item as an offset inside it where 0 is the
                // header.
                CustomAdapter adapter = sections.get(section);
                // track selected header
                this.setCurrentChapter(adapter.getCurrentChapter());
                // set current selected item position
                this.setCurrentItem(position);
                int size = adapter.getCount() + 1;
                // check the size
                if (position == 0) return section;
                if (position < size) return adapter.getItem(position - 1);
                // otherwise jump into next section
                position -= size;
            }
            // A position past the last section gives null.
            return null;
        } else {
            this.setCurrentChapter(adapter.getCurrentChapter());
            // set current selected item position starting with 1
            this.setCurrentItem(position + 1);
            adapter.getCount();
            return adapter.getItem(position);
        }
    }

    /**
     * Gets number of elements in collections
     * @return number of elements in collections
     */
    @Override
    public int getCount() {
        int total = 0;
        // total is combined collection of section headers and data objects
        if (!noHeader) {
            // Each section adds one for its header. Sections of 3 and 2 items give 7.
            for (CustomAdapter adapter : this.sections.values())
                total += adapter.getCount() + 1;
        } else total = adapter.getCount();
        return total;
    }

    /**
     * Gets number of view types
     * @return number of view types
     */
    @Override
    public int getViewTypeCount() {
        // one view type for the section headers
        int total = 1;
        // Type 0 is reserved for headers, and each section gets its own range after it. Two
        // sections with 2 types each give 5: 0 for headers, 1-2 for the first section, 3-4 for the
        // second.
        if (!noHeader) {
            for (CustomAdapter adapter : this.sections.values())
                total += adapter.getViewTypeCount();
        } else total += adapter.getViewTypeCount();
        return total;
    }

    /**
     * Gets view type of specified item
     * @param position item position
     * @return view type
     */
    @Override
    public int getItemViewType(int position) {
        if (!noHeader) {
            // data view types start after the header view type
            int type = 1;
            // get view type
            for (Object section : this.sections.keySet()) {
                CustomAdapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;
                // if position is in header area
                if (position == 0) return TYPE_SECTION_HEADER;
                // if position lies in data objects area
                if (position < size) return type + adapter.getItemViewType(position - 1);
                // otherwise jump into next section
                position -= size;
                // The offset accumulates so that a later section's types never overlap an earlier
                // one's.
                type += adapter.getViewTypeCount();
            }
            // position out of range
            return -1;
        } else {
            // offset past the header view type
            int type = 1;
            // The offset keeps 0 for headers only, so isEnabled treats every row here as data.
            return type + adapter.getItemViewType(position);
        }
    }

    /**
     * Checks if all items are enabled
     * @return true only when section headers are left out
     */
    @Override
    public boolean areAllItemsEnabled() { return noHeader; }

    /**
     * Checks if specified item is enabled
     * @param position item position
     * @return false if item is a header, otherwise true
     */
    @Override
    public boolean isEnabled(int position) { return (getItemViewType(position) != TYPE_SECTION_HEADER); }

    /**
     * Gets view associated to item on specified position
     * @param position item position
     * @param convertView last converted view
     * @param parent view parent
     * @return view associated with position
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (adapter == null) {
            Toast.makeText(R66Application.getInstance(), "null25", Toast.LENGTH_LONG).show();
        }
        View view = null;
        if (!noHeader) {
            int type = 0;
            for (Object section : this.sections.keySet()) {
                CustomAdapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;
                // if position is in header area
                if (position == 0) {
                    LayoutInflater vi = LayoutInflater.from(context);
                    // A header view is inflated new each time, without a parent, so the root's
                    // layout params from the XML are not applied.
                    view = vi.inflate(R.layout.generic_list_header, null);
                    TextView tv = (TextView) view.findViewById(R.id.list_header_title);
                    tv.setText(section + "");
                    return view;
                }

                if (position < size) {
                    // A convertView that is a TextView is not handed to the data adapter, which
                    // then builds its own view.
                    return ((convertView instanceof TextView) ? adapter.getView(position - 1, null, parent) : adapter.getView(position - 1, convertView, parent));
                }
                // otherwise jump into next section
                position -= size;
                type++;
            }
            // A position past the last section gives null.
            return view;
        } else {
            view = adapter.getView(position, convertView, parent);
            return view;
        }
    }

    /**
     * Sets current selected chapter position
     * @param inChapter current selected chapter position
     */
    public void setCurrentChapter(int inChapter) { currentchapter = inChapter; }

    /**
     * Gets selected chapter
     * @return selected chapter
     */
    public int getCurrentChapter() { return currentchapter; }

    /**
     * Sets current selected item position
     * @param inItem current selected item position
     */
    public void setCurrentItem(int inItem) { currentItem = inItem; }

    /**
     * Gets current selected item position
     * @return current selected item position
     */
    public int getCurrentItem() { return currentItem; }

    /**
     * Performs items update
     * @param location selected header position
     */
    public void dataChanged(int location) {
        // The location indexes headers, and that header text selects the adapter to refresh.
        if (!noHeader) {
            // get current selected adapter
            CustomAdapter adapter = sections.get(headers.getItem(location));
            // refresh data on screen
            adapter.notifyDataSetChanged();
        } else adapter.notifyDataSetChanged();
    }

    /**
     * Gets item id
     * @param position item position
     * @return item id
     */
    @Override
    public long getItemId(int position) { return position; }

    /**
     * Sets flag if we need header part in items representation
     * @param mode true, if header part is not needed, otherwise false
     */
    public void setNoHeader(boolean mode) { noHeader = mode; }

    /**
     * Resets sections data
     */
    public void removeData() {
        // Only the section data is cleared. The adapter field and the noHeader flag keep their
        // values.
        sections.clear();
        headers.clear();
    }

    /**
     * Gets sections indices
     * @return indices
     */
    @Override
    public Object[] getSections() {
        // Each character becomes one section label. Its index is the sectionIndex later passed to
        // getPositionForSection.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    /**
     * Gets position for selected section
     * @param sectionIndex section index
     * @return position for selected section
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        // The letter is resolved by the last added adapter's data into a header ordinal.
        // secPos[k+1] holds the flattened position of the k-th header. With headers at 0 and 4,
        // secPos starts [0, 0, 4], so ordinal 1 gives 4. With no adapter the ordinal stays 0,
        // which gives the first header. A negative index gives 0.
        int selectedPos = 0;
        int realScrollValue = 0;
        if (sectionIndex >= 0) {
            if (adapter != null)
                // ask the data for the header index matching the selected letter
                realScrollValue = adapter.data.onChangeFastScrollValue(String.valueOf(mSections.charAt(sectionIndex)));
            // find out new fast scroll pos index
            int[] secPos = new int[1000];
            secPos[0] = 0;
            int cntSec = 0;
            // This scans every row through getItemViewType, so the cost grows with the total
            // count.
            for (int i = 0; i < getCount(); i++) {
                if (getItemViewType(i) == TYPE_SECTION_HEADER)
                    secPos[++cntSec] = i;
            }
            selectedPos = secPos[realScrollValue+1];
        }
        return selectedPos;
    }

    /**
     * Section lookup by position is not supported
     * @param i item position
     * @return Zero
     */
    @Override
    public int getSectionForPosition(int i) {
        // Always 0, whatever the position.
        return 0;
    }
}
