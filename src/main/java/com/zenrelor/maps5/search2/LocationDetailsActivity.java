package com.zenrelor.maps5.search2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.gen.IconIDs;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.Constants;
import com.zenrelor.maps5.map.MapActivity;
import com.zenrelor.maps5.map.data.R66Landmark;
import com.zenrelor.maps5.map.data.WGSPoint;
import com.zenrelor.maps5.navigation.DirectionsActivity;
import com.zenrelor.maps5.navigation.RoutingActivity;
import com.zenrelor.maps5.search2.contacts.ContactsUtil;
import com.zenrelor.maps5.search2.favourites.IFavouritesManager;
import com.zenrelor.maps5.sendreceive.SendReceiveManager;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.UIUtils;
import com.zenrelor.maps5.weather.WeatherUtils;
import com.zenrelor.maps5.widgets.ActionClickListener;
import com.zenrelor.maps5.widgets.ActionListAdapter;
import com.zenrelor.maps5.widgets.ActionListOption;
import com.zenrelor.maps5.widgets.IAction;
import com.zenrelor.maps5.widgets.IntentAction;

/**
 * 
 *         Location Details Activity. Used to expand the history & favorite items into more detailed landmark view (aka bubble).
 */
public class LocationDetailsActivity extends RoutingActivity implements ISearchActivityWrapper {

    /**
     * Set from the bubble flag of this activity when the landmark is shown on the map.
     */
    public static boolean CAN_USE_CLEAR_TOP = false;
    /**
     * needed when expanding into some bubble on the history or favorites.
     * */
    public static final String BUBBLE_ACTIVITY = "BUBBLE_ACTIVITY";
    /**
     * The key for the landmark in the saved instance state.
     * */
    private static final String LANDMARK = "LANDMARK";
    /**
     * The result request code when starting the contacts activity.
     * */
    private static final int RESULT_NEW_CONTACT_REQUEST = 2;
    private static final int RESULT_SHOW_WEATHER = 3;

    // the currently shown landmark
    private R66Landmark landmark;

    // the adapter used to create the options for the landmark
    private ActionListAdapter optionsAdapter;

    /**
     * Menu option Item needed to make it disabled once it is added as Contact.
     */
    private ActionListOption saveAsContactOption;
    /**
     * Interface to the Favorites Manager.
     */
    private IFavouritesManager favManager;
    /**
     * determines if this was a bubble activity.
     */
    private boolean bBubbleActivity = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title can be overridden through the intent extra read by getTitle().
        setTitle(getTitle(R.string.eStrLocDetails));
        setContentView(R.layout.location_details_view);

        // BUBBLE_ACTIVITY is read before the options are built, because the show-on-map action
        // copies it into CAN_USE_CLEAR_TOP.
        if (getIntent() != null && getIntent().getExtras() != null) {
            bBubbleActivity = getIntent().getExtras().getBoolean(BUBBLE_ACTIVITY, false);
        }

        // A saved landmark takes precedence, so a recreated activity does not pop the application
        // parameter stack a second time.
        if (savedInstanceState != null) {
            // get the landmark from the saved instance state to recover if the activity is killed
            landmark = (R66Landmark)savedInstanceState.getSerializable(LANDMARK);
        }
        if (landmark == null) {
            // Popping consumes the landmark pushed by the caller. Only the first parameter is
            // used.
            Object[] parameters = R66Application.getInstance().popParameters();
            landmark = (R66Landmark)parameters[0];
        }

        // With no landmark the activity finishes without building any views or options.
        if (landmark == null) {
            R66Log.error(this, "LocationDetailsActivity received a null landmark for display");
            finish();
        } else {
            // fill in all the fields

            // icon
            ImageView icon = (ImageView)findViewById(R.id.locIcon);
            // The landmark's own icon always wins. The favourite icon is only a fallback.
            if (landmark.icon != null) {
                icon.setImageBitmap(landmark.icon.createBitmap());
            } else {
                // without an icon of its own, a landmark in the favourites list gets the favourite icon
                if (SearchManager.getInstance().getFavouritesManager().isFavourite(landmark)) {
                    icon
                        .setImageDrawable(UIUtils.getBitmapDrawable(
                            IconIDs.CUiSearch.sFavourites, getResources()));

                } else
                {
                    icon.setImageBitmap(null);
                }

            }

            setUpFavouriteHandling();

            TextView tv = (TextView)findViewById(R.id.locName);
            tv.setText(landmark.getFormattedName());

            tv = (TextView)findViewById(R.id.locAddress);
            StringBuilder address = new StringBuilder();
            // The details are joined with single newlines and no leading or trailing separator.
            // For example, {"Main St 1", "Springfield"} becomes "Main St 1\nSpringfield".
            for (int i = 0; i < landmark.getFormattedDetails().length; i++) {
                if (address.length() > 0) {
                    address.append("\n");
                }
                address.append(landmark.getFormattedDetails()[i]);
            }
            tv.setText(address.toString());

            tv = (TextView)findViewById(R.id.locDistance);
            tv.setText(landmark.distanceValue + " " + landmark.distanceUnit);

            createNfillOptionsAdapter();

            ListView optionsList = (ListView)findViewById(R.id.locExtraOptionsList);
            optionsList.setAdapter(optionsAdapter);
            // add onClick listener to the options list
            optionsList.setOnItemClickListener(new ActionClickListener());
        }

    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Re-evaluated on every resume so that a contact saved in the contacts app disables the
        // option on return.
        saveAsContactOption.setEnabled(!ContactsUtil.contactExists(this, landmark));
        optionsAdapter.notifyDataSetChanged();

    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Lets onCreate restore the landmark after the process is killed, without relying on the
        // parameter stack.
        outState.putSerializable(LANDMARK, landmark);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onCreate, so it replaces the landmark with the same saved value.
        landmark = (R66Landmark)savedInstanceState.getSerializable(LANDMARK);
    }

    /**
     * Create and fill the landmark list of option.
     */
    private void createNfillOptionsAdapter() {
        // create the adapter
        optionsAdapter = new ActionListAdapter(this);

        // add show on map
        optionsAdapter.addOption(R.string.eStrShowOnMap, IconIDs.CUiLocationDetails.ldShowOnMap, new IAction() {

            /*
             * (non-Javadoc)
             * @see com.zenrelor.maps5.widgets.IAction#execute()
             */
            @Override
            public void execute() {
                // pass all landmarks to the map, mark that we only want to show on map

                Intent intent = new Intent(LocationDetailsActivity.this, MapActivity.class);

                // The map receives the landmark through the parameter stack below, not through
                // this intent.
                intent.putExtra("com.R66.map.is.show.on.map", true);// we want to show these on map only
                // remember whether the map is opened from a bubble activity
                CAN_USE_CLEAR_TOP = bBubbleActivity;

                // It is pushed before startActivity so the map can pop it when it is created.
                R66Application.getInstance().pushParameters(landmark);
                startActivity(intent);

                SearchManager.getInstance().updateHistory(landmark);
            }
        });

        // One action class serves both "drive to" and "walk to". The driving flag is passed on to
        // navigateTo.
        class NavigateAction implements IAction {

            boolean driving;

            NavigateAction(boolean driving) {
                this.driving = driving;
            }

            /*
             * (non-Javadoc)
             * @see com.zenrelor.maps5.widgets.IAction#execute()
             */
            @Override
            public void execute() {
                navigateTo(landmark, driving);

                SearchManager.getInstance().updateHistory(landmark);

            }

        };

        // add drive to
        optionsAdapter.addOption(R.string.eStrDriveTo, IconIDs.CUiDirections.dirDriveTo, new NavigateAction(true));

        // only allow Drive via in a non-pedestrian transport mode
        int transport = Native.getTransportMode();
        // A transport mode of -1 makes both flags false, so neither "via" option is offered.
        final boolean driveMode = (transport != -1) && (transport != Constants.TTransportMode.ETM_Pedestrian.intValue);
        final boolean walkMode = (transport != -1) && (transport == Constants.TTransportMode.ETM_Pedestrian.intValue);
        if (driveMode) {
            optionsAdapter.addOption(R.string.eStrDriveVia, IconIDs.CUiDirections.dirDriveVia, new IAction() {

                /*
                 * (non-Javadoc)
                 * @see com.zenrelor.maps5.widgets.IAction#execute()
                 */
                @Override
                public void execute() {
                    navigateVia(landmark, driveMode);

                    SearchManager.getInstance().updateHistory(landmark);
                }

            });
        }

        // add walk to navigation
        optionsAdapter.addOption(R.string.eStrWalkTo, IconIDs.CUiDirections.dirWalkTo, new NavigateAction(false));

        // add walk via
        if (walkMode) {
            optionsAdapter.addOption(R.string.eStrWalkVia, IconIDs.CUiDirections.dirWalkVia, new IAction() {

                /*
                 * (non-Javadoc)
                 * @see com.zenrelor.maps5.widgets.IAction#execute()
                 */
                @Override
                public void execute() {
                    navigateVia(landmark, driveMode);

                    SearchManager.getInstance().updateHistory(landmark);
                }

            });
        }

        // add get driving / walking directions
        optionsAdapter.addOption(R.string.eStrTempGetDirections, IconIDs.CUiMainMenu.mmDirections,
            new IAction() {

                /*
                 * (non-Javadoc)
                 * @see com.zenrelor.maps5.widgets.IAction#execute()
                 */
                @Override
                public void execute() {
                    Intent intent = new Intent(LocationDetailsActivity.this, DirectionsActivity.class);

                    // set this as destination
                    intent.putExtra("com.R66.android.destination", landmark);
                    startActivity(intent);
                    SearchManager.getInstance().updateHistory(landmark);
                }
            });

        // add call
        if ((landmark.telephoneNumbers != null) && (landmark.telephoneNumbers.size() > 0)) {
            // we have a number to call

            // call the first number
            String format = String.format(getText(R.string.eStrCall).toString(),
                landmark.telephoneNumbers.get(0).value);
            // The option text is built from the first number, and only that number is ever
            // dialled.
            optionsAdapter.addOption(format, IconIDs.CUiLocationDetails.ldCall,
                new IAction() {

                    /*
                     * (non-Javadoc)
                     * @see com.zenrelor.maps5.widgets.IAction#execute()
                     */
                    @Override
                    public void execute() {
                        AppUtils.makePhoneCall(landmark.telephoneNumbers.get(0).value,
                            LocationDetailsActivity.this, 0);
                    }
                });
            // do not allow call if there is no SIM
            TelephonyManager tm = R66Application.getInstance().getTelephonyManager();
            // With no TelephonyManager the call option is left enabled.
            if (tm != null) {
                int simState = tm.getSimState();
                if ((simState == TelephonyManager.SIM_STATE_UNKNOWN) || (simState == TelephonyManager.SIM_STATE_ABSENT)) {
                    // This relies on the call option being the last item added. Any addOption
                    // inserted before this line would disable the wrong item.
                    optionsAdapter.getItem(optionsAdapter.getCount() - 1).setEnabled(
                        false);
                }
            }
        }

        // add open in browser if there is a URL
        if ((landmark.urls != null) && (landmark.urls.size() > 0)) {
            // Only the first URL is offered and opened.
            optionsAdapter.addOption(R.string.eStrOpenWebPage,
                IconIDs.CUiLocationDetails.ldOpenWebsite, new IAction() {

                    /*
                     * (non-Javadoc)
                     * @see com.zenrelor.maps5.widgets.IAction#execute()
                     */
                    @Override
                    public void execute() {
                        AppUtils.openWebPage(LocationDetailsActivity.this,
                            landmark.urls.get(0).value);
                    }
                });
        }

        // add save as contact
        saveAsContactOption = optionsAdapter.addOption(R.string.eNStrSaveAsContact,
            IconIDs.CUiLocationDetails.ldSaveContact, new IAction() {

                /*
                 * (non-Javadoc)
                 * @see com.zenrelor.maps5.widgets.IAction#execute()
                 */
                @Override
                public void execute() {
                    // start create contact activity
                    ContactsUtil.startInsertContactActivity(LocationDetailsActivity.this,
                        RESULT_NEW_CONTACT_REQUEST, landmark);
                }
            });

        // add whats nearby
        String whatsNearby = String.format(getString(R.string.eStrTempWhatsNearby), landmark.getFormattedName());
        // The same formatted title is stored on SearchManager, so the search screen can show the
        // text used on this option.
        SearchManager.getInstance().setWhatsNearbyTitle(whatsNearby);
        optionsAdapter.addOption(whatsNearby, IconIDs.CUiLocationDetails.ldWhatsNearby,
            new IAction() {

                /*
                 * (non-Javadoc)
                 * @see com.zenrelor.maps5.widgets.IAction#execute()
                 */
                @Override
                public void execute() {
                    SearchManager.getInstance().whatsNearbySearch(LocationDetailsActivity.this,
                        new WGSPoint(landmark.latitude, landmark.longitude, 0));
                }
            });

        // Built up front with a fixed search context and the landmark position as "ref_point".
        // BaseSearchActivity.getSearchReferencePoint reads that key.
        IntentAction iAction = new IntentAction(this, MainSearchActivity.class);
        iAction.getIntent().putExtra("com.R66.android.EXTRA_SEARCH_CONTEXT",
            (byte)1);
        iAction.getIntent().putExtra("ref_point",
            new WGSPoint(landmark.latitude, landmark.longitude, 0));

        // add search around
        String searchAround = String.format(getString(R.string.eStrTempSearchAround), landmark.getFormattedName());
        // The title is stored before the option is added, mirroring the "what's nearby" option
        // above.
        SearchManager.getInstance().setSearchAroundTitle(searchAround);
        optionsAdapter.addOption(searchAround, IconIDs.CUiLocationDetails.ldSearchAround, iAction);

        // add show weather
        optionsAdapter.addOption(R.string.eStrTempShowWeather,
            IconIDs.CUiLocationDetails.ldWeather, new IAction() {

                /*
                 * (non-Javadoc)
                 * @see com.zenrelor.maps5.widgets.IAction#execute()
                 */
                @Override
                public void execute() {
                    WeatherUtils.startWeatherActivity(LocationDetailsActivity.this, landmark);
                }

            });

        // send options
        optionsAdapter.addOption(R.string.eStrSend, IconIDs.CUiLocationDetails.ldSend,
            new IAction() {
                @Override
                public void execute() {
                    // This id must match the case in onCreateDialog.
                    showDialog(1024);
                }
            });
    }

    /**
     * Set up the handling for click on the start/stop favorite switch icon.
     */
    private void setUpFavouriteHandling() {
        // decide if the image shown will be the add favorite or remove favorite
        favManager = SearchManager.getInstance()
            .getFavouritesManager();

        // the favourite state icon is shown for landmarks already in the favourites
        final ImageView favouriteStatusIcon = (ImageView)findViewById(R.id.locSaveAsFavorite);
        // The icon follows the current state: ldAddToFavourites for a landmark that is a
        // favourite, ldRemoveFromFavourites otherwise.
        IconIDs.IconID iconID = IconIDs.CUiLocationDetails.ldRemoveFromFavourites;
        if (favManager.isFavourite(landmark)) {
            iconID = IconIDs.CUiLocationDetails.ldAddToFavourites;
        }
        favouriteStatusIcon.setImageDrawable(UIUtils.getBitmapDrawable(iconID, getResources()));

        favouriteStatusIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // if it is not a favorite, add it
                if (!favManager.isFavourite(landmark)) {
                    // The favourite state is re-read on each click rather than cached, so changes
                    // made elsewhere are respected.
                    boolean addResult = favManager.addFavourite(landmark);
                    if (addResult) {
                        favouriteStatusIcon.setImageDrawable(UIUtils.getBitmapDrawable(
                            IconIDs.CUiLocationDetails.ldAddToFavourites, getResources()));

                    } else {
                        R66Log.error(this, "Error while adding favourite!");
                    }
                }
                // already a favorite, we need to remove it
                else {
                    // The icon changes only when the manager reports success. A failure just logs
                    // and keeps the old icon.
                    boolean removeResult = favManager.removeFavourite(landmark);
                    if (removeResult) {
                        favouriteStatusIcon.setImageDrawable(UIUtils.getBitmapDrawable(
                            IconIDs.CUiLocationDetails.ldRemoveFromFavourites, getResources()));

                    } else {
                        R66Log.error(this, "Error while removing favourite!");
                    }
                }

            }
        });
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        // Created once per id by the framework, so the dialog keeps the landmark current at first
        // use.
        case 1024:
            // select how the landmark is sent
            dialog = SendReceiveManager
                .showSelectTransportDialog(
                    LocationDetailsActivity.this,
                    (byte)6,
                    landmark);

            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case RESULT_NEW_CONTACT_REQUEST:
            boolean result = ContactsUtil.finishInsertingContact(resultCode, data, landmark);
            if (!result) {
                // A duration of 0 is Toast.LENGTH_SHORT.
                Toast.makeText(this, R.string.eStrTempContactAddError, Toast.LENGTH_SHORT).show();
            }
            break;
        default:
            // Any other request code goes to RoutingActivity's handling.
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.zenrelor.maps5.search2.ISearchActivityWrapper#handleNoResultsFound()
     */
    @Override
    public boolean handleNoResultsFound() {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.zenrelor.maps5.search2.ISearchActivityWrapper#resultRequested()
     */
    @Override
    public boolean resultRequested() {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.zenrelor.maps5.search2.ISearchActivityWrapper#getActivity()
     */
    @Override
    public Activity getActivity() {
        return this;
    }

    /*
     * (non-Javadoc)
     * @see com.zenrelor.maps5.search2.ISearchActivityWrapper#getSearchReferencePoint()
     */
    @Override
    public WGSPoint getSearchReferencePoint() {
        return null;
    }

    @Override
    public int getTitle(int defaultTitle) {
        return getIntent().getIntExtra("com.R66.android.search.title", defaultTitle);
    }

}
