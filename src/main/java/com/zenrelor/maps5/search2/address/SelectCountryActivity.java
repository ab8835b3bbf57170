/*
 * Presents a searchable list of countries with flags and hands the chosen one back to the calling
 * activity. getCountries turns a static list of three-letter codes into CountryWrapper objects and
 * sorts them by name. Each wrapper gets its display name from the native engine when it is built,
 * and its flag only when a row first asks for it. The adapter draws the rows and filters them
 * through itemMatches when onSearchRequested applies the search text. A tap puts the country's
 * index in the full sorted list, its name and its code into a RESULT_OK Intent, then finishes the
 * activity.
 */
package com.zenrelor.maps5.search2.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.map.data.R66Icon;
import com.zenrelor.maps5.search2.R66SearchActivity;
import com.zenrelor.maps5.util.FilterableArrayAdapter;
import com.zenrelor.maps5.util.UIUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class SelectCountryActivity extends R66SearchActivity implements AdapterView.OnItemClickListener, FilterableArrayAdapter.Matcher<SelectCountryActivity.CountryWrapper> {
  private static Locale countriesLocale;
  /**
   * Static, so it is shared by every instance of this activity and filled only once per process by
   * initializeCountriesISO; its order does not matter, because getCountries sorts by name.
   */
  private static ArrayList<String> COUNTRIES_ISO;
  /**
   * Bundle key for the selected country's index in the full name-sorted list, not its position in
   * the filtered list.
   */
  public static final String SELECTED_COUNTRY_INDEX = "SELECTED_COUNTRY";
  private ListView listView;
  /**
   * Built lazily by getCountries and kept for the life of this activity instance; the adapter and
   * onItemClick both read this same list.
   */
  private ArrayList<CountryWrapper> countries;
  private FilterableArrayAdapter<CountryWrapper> adapter;
  private TextView filterTextView;
  
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      // Must run before setContentView, because Android rejects window features requested after
      // content is added.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.select_country);
      
      // The adapter gets the already sorted list, so rows appear in alphabetical order of the
      // native names.
      adapter = new FilterableArrayAdapter<SelectCountryActivity.CountryWrapper>(SelectCountryActivity.this, R.layout.list_item_icon, getCountries()){
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
          View v = convertView;
          // Rows are recycled, so every field is rewritten below, including the image.
          if (v == null) {
            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_item_icon, null);
          }
          TextView tvName = (TextView) v.findViewById(R.id.bb_option_name);
          ImageView ivIcon = (ImageView) v.findViewById(R.id.bb_option_img);
          String country = getItem(position).getName();
          tvName.setText(country);
          // A new bitmap is created from the icon each time a row is bound; a null icon sets a
          // null bitmap, so a recycled row does not keep the previous country's flag.
          ivIcon.setImageBitmap(getItem(position).getIcon() != null ? getItem(position).getIcon().createBitmap() : null);
          return v;
        }
      };
      
      listView = (ListView) findViewById(android.R.id.list);
      listView.setOnItemClickListener(this);
      listView.setAdapter(adapter);
      
      filterTextView = (TextView) findViewById(R.id.search_text);
      
      // Links the search field to the adapter and makes this activity's itemMatches the filtering
      // rule.
      adapter.setAttachedTextView(filterTextView);
      adapter.setMatcher(this);
  }

  
  @Override
  public boolean needKeyboardVisible() {
    return false;
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Acts only on key release, so one press of Enter filters once; the key-down event still goes
    // to the default handling.
    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP){
      onSearchRequested();
      return true;
    }
    return super.dispatchKeyEvent(event);
  }
  
  @Override
  public boolean onSearchRequested() {
    // Filters on the current field text; an empty text matches every country (see itemMatches),
    // which restores the full list.
    adapter.getFilter().filter(filterTextView.getText().toString());
    
    InputMethodManager inputMgr = (InputMethodManager) R66Application.getInstance().getSystemService(INPUT_METHOD_SERVICE);
    // Hides the soft keyboard using the search field's window token, then gives focus to the list
    // so the results can be browsed.
    inputMgr.hideSoftInputFromWindow(filterTextView.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    listView.requestFocus();
    
    return true;
  }
  
  @Override
  public View getDefaultFocusedView() {
    return null;
  }

  /**
   * Builds the list only on the first call and returns the same list on later calls. Sorting again
   * is harmless because the list is already in order and Collections.sort is stable. Every name
   * must be non-null, because compareTo calls a method on it.
   */
  private ArrayList getCountries() {
    if (countries == null) {
      countries = new ArrayList<CountryWrapper>();
      initializeCountriesISO(this);
      for (int i=0; i<COUNTRIES_ISO.size(); i++) {
        countries.add(new CountryWrapper(COUNTRIES_ISO.get(i)));
      }
    }
    Collections.sort(countries);
    return countries;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    Bundle data = new Bundle();
    // The item comes from the adapter, so this position refers to the filtered rows that are on
    // screen.
    CountryWrapper selectedCountry= (CountryWrapper) listView.getItemAtPosition(position);
    // Maps the tapped item back to the full list by identity, since CountryWrapper does not
    // override equals. Example: if the filter leaves only one row, position is 0, but the stored
    // index is that country's place among all the sorted countries.
    data.putInt(SELECTED_COUNTRY_INDEX, getCountries().indexOf(selectedCountry));
    data.putString("COUNTRY", selectedCountry.getName());
    data.putString("ISO_CODE", selectedCountry.getIso());

    Intent mIntent = new Intent();
    mIntent.putExtras(data);
    setResult(RESULT_OK,mIntent);
    finish();
  }
  
  /**
   * Fills the shared code list only while it is still null; later calls return at once. Every
   * entry becomes one CountryWrapper in getCountries.
   */
  private static void initializeCountriesISO(Context context) {
    if(COUNTRIES_ISO == null) {
      COUNTRIES_ISO = new ArrayList<String>();
      COUNTRIES_ISO.add("AFG");
      COUNTRIES_ISO.add("ALB");
      COUNTRIES_ISO.add("DZA");
      COUNTRIES_ISO.add("ASM");
      COUNTRIES_ISO.add("AND");
      COUNTRIES_ISO.add("AGO");
      COUNTRIES_ISO.add("AIA");
      COUNTRIES_ISO.add("ATA");
      COUNTRIES_ISO.add("ATG");
      COUNTRIES_ISO.add("ARG");
      COUNTRIES_ISO.add("ARM");
      COUNTRIES_ISO.add("ABW");
      COUNTRIES_ISO.add("AUS");
      COUNTRIES_ISO.add("AUT");
      COUNTRIES_ISO.add("AZE");
      COUNTRIES_ISO.add("BHS");
      COUNTRIES_ISO.add("BHR");
      COUNTRIES_ISO.add("BGD");
      COUNTRIES_ISO.add("BRB");
      COUNTRIES_ISO.add("BLR");
      COUNTRIES_ISO.add("BEL");
      COUNTRIES_ISO.add("BLZ");
      COUNTRIES_ISO.add("BEN");
      COUNTRIES_ISO.add("BMU");
      COUNTRIES_ISO.add("BTN");
      COUNTRIES_ISO.add("BOL");
      COUNTRIES_ISO.add("BIH");
      COUNTRIES_ISO.add("BWA");
      COUNTRIES_ISO.add("BVT");
      COUNTRIES_ISO.add("BRA");
      COUNTRIES_ISO.add("IOT");
      COUNTRIES_ISO.add("BRN");
      COUNTRIES_ISO.add("BGR");
      COUNTRIES_ISO.add("BFA");
      COUNTRIES_ISO.add("BDI");
      COUNTRIES_ISO.add("KHM");
      COUNTRIES_ISO.add("CMR");
      COUNTRIES_ISO.add("CAN");
      COUNTRIES_ISO.add("CPV");
      COUNTRIES_ISO.add("CYM");
      COUNTRIES_ISO.add("CAF");
      COUNTRIES_ISO.add("TCD");
      COUNTRIES_ISO.add("CHL");
      COUNTRIES_ISO.add("CHN");
      COUNTRIES_ISO.add("CXR");
      COUNTRIES_ISO.add("CCK");
      COUNTRIES_ISO.add("COL");
      COUNTRIES_ISO.add("COM");
      COUNTRIES_ISO.add("COG");
      COUNTRIES_ISO.add("COK");
      COUNTRIES_ISO.add("CRI");
      COUNTRIES_ISO.add("CIV");
      COUNTRIES_ISO.add("HRV");
      COUNTRIES_ISO.add("CUB");
      COUNTRIES_ISO.add("CYP");
      COUNTRIES_ISO.add("CZE");
      COUNTRIES_ISO.add("DNK");
      COUNTRIES_ISO.add("DJI");
      COUNTRIES_ISO.add("DMA");
      COUNTRIES_ISO.add("DOM");
      COUNTRIES_ISO.add("TLS");
      COUNTRIES_ISO.add("ECU");
      COUNTRIES_ISO.add("EGY");
      COUNTRIES_ISO.add("SLV");
      COUNTRIES_ISO.add("GNQ");
      COUNTRIES_ISO.add("ERI");
      COUNTRIES_ISO.add("EST");
      COUNTRIES_ISO.add("ETH");
      COUNTRIES_ISO.add("FLK");
      COUNTRIES_ISO.add("FRO");
      COUNTRIES_ISO.add("FJI");
      COUNTRIES_ISO.add("FIN");
      COUNTRIES_ISO.add("FRA");
      COUNTRIES_ISO.add("FXX");
      COUNTRIES_ISO.add("GUF");
      COUNTRIES_ISO.add("PYF");
      COUNTRIES_ISO.add("ATF");
      COUNTRIES_ISO.add("GAB");
      COUNTRIES_ISO.add("GMB");
      COUNTRIES_ISO.add("GEO");
      COUNTRIES_ISO.add("DEU");
      COUNTRIES_ISO.add("GHA");
      COUNTRIES_ISO.add("GIB");
      COUNTRIES_ISO.add("GRC");
      COUNTRIES_ISO.add("GRL");
      COUNTRIES_ISO.add("GRD");
      COUNTRIES_ISO.add("GLP");
      COUNTRIES_ISO.add("GUM");
      COUNTRIES_ISO.add("GTM");
      COUNTRIES_ISO.add("GIN");
      COUNTRIES_ISO.add("GNB");
      COUNTRIES_ISO.add("GUY");
      COUNTRIES_ISO.add("HTI");
      COUNTRIES_ISO.add("HMD");
      COUNTRIES_ISO.add("HND");
      COUNTRIES_ISO.add("HKG");
      COUNTRIES_ISO.add("HUN");
      COUNTRIES_ISO.add("ISL");
      COUNTRIES_ISO.add("IND");
      COUNTRIES_ISO.add("IDN");
      COUNTRIES_ISO.add("IRN");
      COUNTRIES_ISO.add("IRQ");
      COUNTRIES_ISO.add("IRL");
      COUNTRIES_ISO.add("ISR");
      COUNTRIES_ISO.add("ITA");
      COUNTRIES_ISO.add("JAM");
      COUNTRIES_ISO.add("JPN");
      COUNTRIES_ISO.add("JOR");
      COUNTRIES_ISO.add("KAZ");
      COUNTRIES_ISO.add("KEN");
      COUNTRIES_ISO.add("KIR");
      COUNTRIES_ISO.add("PRK");
      COUNTRIES_ISO.add("KOR");
      COUNTRIES_ISO.add("KWT");
      COUNTRIES_ISO.add("KGZ");
      COUNTRIES_ISO.add("LAO");
      COUNTRIES_ISO.add("LVA");
      COUNTRIES_ISO.add("LBN");
      COUNTRIES_ISO.add("LSO");
      COUNTRIES_ISO.add("LBR");
      COUNTRIES_ISO.add("LBY");
      COUNTRIES_ISO.add("LIE");
      COUNTRIES_ISO.add("LTU");
      COUNTRIES_ISO.add("LUX");
      COUNTRIES_ISO.add("MAC");
      COUNTRIES_ISO.add("MKD");
      COUNTRIES_ISO.add("MDG");
      COUNTRIES_ISO.add("MWI");
      COUNTRIES_ISO.add("MYS");
      COUNTRIES_ISO.add("MDV");
      COUNTRIES_ISO.add("MLI");
      COUNTRIES_ISO.add("MLT");
      COUNTRIES_ISO.add("MHL");
      COUNTRIES_ISO.add("MTQ");
      COUNTRIES_ISO.add("MRT");
      COUNTRIES_ISO.add("MUS");
      COUNTRIES_ISO.add("MYT");
      COUNTRIES_ISO.add("MEX");
      COUNTRIES_ISO.add("FSM");
      COUNTRIES_ISO.add("MDA");
      COUNTRIES_ISO.add("MCO");
      COUNTRIES_ISO.add("MNG");
      COUNTRIES_ISO.add("MNE");
      COUNTRIES_ISO.add("MSR");
      COUNTRIES_ISO.add("MAR");
      COUNTRIES_ISO.add("MOZ");
      COUNTRIES_ISO.add("MMR");
      COUNTRIES_ISO.add("NAM");
      COUNTRIES_ISO.add("NRU");
      COUNTRIES_ISO.add("NPL");
      COUNTRIES_ISO.add("NLD");
      COUNTRIES_ISO.add("ANT");
      COUNTRIES_ISO.add("NCL");
      COUNTRIES_ISO.add("NZL");
      COUNTRIES_ISO.add("NIC");
      COUNTRIES_ISO.add("NER");
      COUNTRIES_ISO.add("NGA");
      COUNTRIES_ISO.add("NIU");
      COUNTRIES_ISO.add("NFK");
      COUNTRIES_ISO.add("MNP");
      COUNTRIES_ISO.add("NOR");
      COUNTRIES_ISO.add("OMN");
      COUNTRIES_ISO.add("PAK");
      COUNTRIES_ISO.add("PLW");
      COUNTRIES_ISO.add("PAN");
      COUNTRIES_ISO.add("PNG");
      COUNTRIES_ISO.add("PRY");
      COUNTRIES_ISO.add("PER");
      COUNTRIES_ISO.add("PHL");
      COUNTRIES_ISO.add("PCN");
      COUNTRIES_ISO.add("POL");
      COUNTRIES_ISO.add("PRT");
      COUNTRIES_ISO.add("PRI");
      COUNTRIES_ISO.add("QAT");
      COUNTRIES_ISO.add("REU");
      COUNTRIES_ISO.add("ROU");
      COUNTRIES_ISO.add("RUS");
      COUNTRIES_ISO.add("RWA");
      COUNTRIES_ISO.add("KNA");
      COUNTRIES_ISO.add("LCA");
      COUNTRIES_ISO.add("VCT");
      COUNTRIES_ISO.add("WSM");
      COUNTRIES_ISO.add("SMR");
      COUNTRIES_ISO.add("STP");
      COUNTRIES_ISO.add("SAU");
      COUNTRIES_ISO.add("SEN");
      COUNTRIES_ISO.add("SRB");
      COUNTRIES_ISO.add("SYC");
      COUNTRIES_ISO.add("SLE");
      COUNTRIES_ISO.add("SGP");
      COUNTRIES_ISO.add("SVK");
      COUNTRIES_ISO.add("SVN");
      COUNTRIES_ISO.add("SLB");
      COUNTRIES_ISO.add("SOM");
      COUNTRIES_ISO.add("ZAF");
      COUNTRIES_ISO.add("ESP");
      COUNTRIES_ISO.add("LKA");
      COUNTRIES_ISO.add("SHN");
      COUNTRIES_ISO.add("SPM");
      COUNTRIES_ISO.add("SDN");
      COUNTRIES_ISO.add("SUR");
      COUNTRIES_ISO.add("SJM");
      COUNTRIES_ISO.add("SWZ");
      COUNTRIES_ISO.add("SWE");
      COUNTRIES_ISO.add("CHE");
      COUNTRIES_ISO.add("SYR");
      COUNTRIES_ISO.add("TWN");
      COUNTRIES_ISO.add("TJK");
      COUNTRIES_ISO.add("TZA");
      COUNTRIES_ISO.add("THA");
      COUNTRIES_ISO.add("TGO");
      COUNTRIES_ISO.add("TKL");
      COUNTRIES_ISO.add("TON");
      COUNTRIES_ISO.add("TTO");
      COUNTRIES_ISO.add("TUN");
      COUNTRIES_ISO.add("TUR");
      COUNTRIES_ISO.add("TKM");
      COUNTRIES_ISO.add("TCA");
      COUNTRIES_ISO.add("TUV");
      COUNTRIES_ISO.add("UGA");
      COUNTRIES_ISO.add("UKR");
      COUNTRIES_ISO.add("ARE");
      COUNTRIES_ISO.add("GBR");
      COUNTRIES_ISO.add("USA");
      COUNTRIES_ISO.add("UMI");
      COUNTRIES_ISO.add("URY");
      COUNTRIES_ISO.add("UZB");
      COUNTRIES_ISO.add("VUT");
      COUNTRIES_ISO.add("VAT");
      COUNTRIES_ISO.add("VEN");
      COUNTRIES_ISO.add("VNM");
      COUNTRIES_ISO.add("VGB");
      COUNTRIES_ISO.add("VIR");
      COUNTRIES_ISO.add("WLF");
      COUNTRIES_ISO.add("ESH");
      COUNTRIES_ISO.add("YEM");
      COUNTRIES_ISO.add("KOS");
      COUNTRIES_ISO.add("ZMB");
      COUNTRIES_ISO.add("ZWE");
    }
  }


  /**
   * Pairs a code with its native display name and a flag icon that is loaded lazily. As an inner
   * class, each instance holds a reference to the activity that created it.
   */
  class CountryWrapper implements Comparable<CountryWrapper>{
    private String name;
    private String iso;
    private R66Icon icon;
    
    
    public String getName() {
      return name;
    }

    public String getIso() {
      return iso;
    }
    
    /**
     * If loading fails, icon stays null, so each later call tries the native load again; the row
     * is then drawn without a flag.
     */
    public R66Icon getIcon() {
      if (icon == null) {
        obtainFlagIcon();
      }
      return icon;
    }

    /**
     * Only a non-null code is looked up; a null code leaves icon null.
     */
    private void obtainFlagIcon() {
      if (iso != null) {
        final byte countryIconBytes[] = Native.getCountryFlagByIso(iso);
        ByteBuffer buff = ByteBuffer.wrap(countryIconBytes);
        // The engine's bytes are read in the device's native byte order before being parsed from
        // offset 0.
        buff.order(ByteOrder.nativeOrder());
        try {
          icon = new R66Icon();
          icon.readFromBuffer(buff,0);
          // Every flag is scaled to the shared flag width and height, whatever size the engine
          // supplies.
          icon.setSize(UIUtils.IconSizes.flagWidth.size, UIUtils.IconSizes.flagHeight.size);
        } catch (Exception e) {
          // Any parse failure is reduced to "no icon" rather than ending the list rendering.
          icon = null;
        }
      }
    }

    /**
     * The name is fetched when the wrapper is built, so building the list calls the engine once
     * per code, while flags wait until a row needs one.
     */
    CountryWrapper(String iso) {
       this.iso = iso;
       this.name = Native.getCountryNameByIso(iso);
    }
    
    /**
     * Plain String.compareTo: the order is case-sensitive and follows UTF-16 code units, not the
     * rules of any locale.
     */
    @Override
    public int compareTo(CountryWrapper o) {
      return name.compareTo(o.name);
    }
  }


  /**
   * Case-insensitive substring match using the default locale. Example: "land" matches "Finland"
   * and "Poland", and "" matches every item.
   */
  @Override
  public boolean itemMatches(CountryWrapper item, String filterText) {
    return item.getName().toLowerCase().contains(filterText.toString().toLowerCase());
  }
}
