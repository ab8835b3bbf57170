/*
 * Lets the user choose a date and time for a public transport query and hands the choice back to
 * the native engine. onCreate wraps the view id from the intent extras in a
 * PublicTransportTimeViewData, registers this activity with it, reads the initial mode and decodes
 * the engine's reference time into the remembered picker fields. refresh then binds every widget
 * of the current layout. m_selectedButtonIndex is shared by refresh, refreshSelectedIndex and the
 * button handlers, which keep backgrounds and picker enablement in step with it. The done button
 * converts the pickers to GMT milliseconds and sends them as a departure or arrival time before
 * finishing. onConfigurationChanged swaps layouts on rotation and carries the picker values across
 * through the m_nPrev fields.
 */
package com.zenrelor.maps5.mvc;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.ThemeManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class PublicTransportTimeActivity extends R66GenericActivity{
    /**
     * Null until onCreate finds intent extras; refresh and onDestroy do nothing with it while it
     * is null.
     */
    private PublicTransportTimeViewData m_data;

    /**
     * Orientation of the layout last inflated; onConfigurationChanged compares against it so that
     * configuration changes which keep the orientation do not rebuild the view.
     */
    private int m_orientation;
    /**
     * The widget fields are looked up again on every refresh, because setContentView replaces the
     * views; the click handlers read these fields, so they act on the current layout's widgets.
     */
    private Button m_doneButton;
    private Button m_nowButton;
    private Button m_lastButton;
    private Button m_arriveButton;
    private Button m_departButton;
    private TimePicker m_timePicker;
    private DatePicker m_datePicker;

    // 0 -> depart 1 -> arrive 2 -> last (list)
    private int m_selectedButtonIndex = 0;
    // used to remember the values of time/date picker when switching between portrait/landscape
    private int m_nPrevHour = -1;
    /**
     * -1 means no value: refresh then leaves that picker field at its default. The three date
     * fields are applied only when all are set, and the month is zero-based as DatePicker expects.
     */
    private int m_nPrevMinute = -1;
    private int m_nPrevDay = -1;
    private int m_nPrevMonth = -1;
    private int m_nPrevYear = -1;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Without an SD card or an initialised engine, nothing beyond super runs: no layout is set
        // and m_data stays null.
        if (R66Application.isSdCardPresent() && R66Application.getInstance().isEngineInitialized()){
            if (this.getResources() != null && this.getResources().getConfiguration() != null){
                m_orientation = this.getResources().getConfiguration().orientation;
            } else if (Native.surfaceWidth <= Native.surfaceHeigth){
                m_orientation = Configuration.ORIENTATION_PORTRAIT;
            } else{
                m_orientation = Configuration.ORIENTATION_LANDSCAPE;
            }

            R66Log.debug(this, "PublicTransportTimeActivity.onCreate(): crtOrientation = " + m_orientation);

            if (m_orientation == Configuration.ORIENTATION_LANDSCAPE){
                this.setContentView(R.layout.routes_date_time_view_land);
            } else{
                this.setContentView(R.layout.routes_date_time_view);
            }

            if (this.getIntent() != null && this.getIntent().getExtras() != null){
                // getLong yields 0 when the key is absent, so the view id and activity id keys
                // must match the extras put by PublicTransportTimeViewData.createView.
                m_data = new PublicTransportTimeViewData(this.getIntent().getExtras().getLong("r66.viewId"));
                long activityId = this.getIntent().getExtras().getLong("r66.activityId");
                addActivityToStack(activityId, this);
                // Registration lets releasePublicTransportTimeView find and finish this activity
                // by view id; onDestroy removes it again.
                m_data.registerPublicTransportTimeActivity(this);
                addTitleToActionBar(m_data.getTitle());

                // Only these two open styles get a custom entry animation; any other style keeps
                // the default transition.
                if (m_data.getViewOpenStyle() == UIGenericViewData.TViewOpenStyle.KVOSFromBottomToTop){
                    overridePendingTransition(R.anim.activity_bottom_to_top_slide_in, R.anim.activity_close_exit_custom);
                } else if (m_data.getViewOpenStyle() == UIGenericViewData.TViewOpenStyle.KVOSFromLeftToRight){
                    overridePendingTransition(R.anim.activity_left_to_right_slide_in, R.anim.activity_close_exit_custom);
                }

                // Engine values map to 0 depart, 1 arrive, 2 last; getSelectedItem yields 0 when
                // the engine call returns null.
                m_selectedButtonIndex = m_data.getSelectedItem();

                byte[] tdata = m_data.getReferenceTime();
                if (tdata != null){
                    try{
                        // The buffer holds five consecutive 4-byte ints in native byte order:
                        // year, month, day, hour, minute. A buffer shorter than 20 bytes throws
                        // BufferUnderflowException, caught below, so the fields read before it
                        // keep their values and the rest stay -1.
                        ByteBuffer buff = ByteBuffer.wrap(tdata);
                        if (buff != null){
                            buff.order(ByteOrder.nativeOrder());
                            m_nPrevYear = buff.getInt();
                            // the engine sends months starting from 1, the date picker expects them starting from 0
                            m_nPrevMonth = buff.getInt();
                            // Month 1 becomes 0. A month of 0 stays 0 and is shown as the first
                            // month, while -1 stays -1 so the date is not applied.
                            if (m_nPrevMonth > 0){
                                m_nPrevMonth--;
                            }
                            m_nPrevDay = buff.getInt();
                            m_nPrevHour = buff.getInt();
                            m_nPrevMinute = buff.getInt();

                        }
                    } catch (Exception e){
                        R66Log.error(this, "PublicTransportTimeActivity.onCreate(): e = " + (e != null ? e.getMessage() : ""));
                    }
                }
            }

            // Also reached without extras, in which case refresh returns at once because m_data is
            // null.
            refresh();
        }
    }

    @Override
    protected void onDestroy(){
        R66Log.debug(this, "PublicTransportTimeActivity.onDestroy()!");
        super.onDestroy();
        if (m_data != null){
            // Unregisters by the data's own view id. The base class's notifyCloseView() decides
            // whether the engine is told that the view closed.
            m_data.unregisterPublicTransportTimeActivity(m_data.getViewId());
            if (notifyCloseView()){
                m_data.notifyCloseView();
            }
        }
        removeActivityFromStack(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        R66Log.debug(this, "PublicTransportTimeActivity.onConfigurationChanged(): crtOrientation = " + m_orientation
                + ", newConfig.orientation = " + newConfig.orientation);
        // Only an orientation change swaps the layout; other configuration changes pass through to
        // super only.
        if (m_orientation != newConfig.orientation){
            // used in order to remember the values of time/date picker when orientation changes
            if (m_selectedButtonIndex != 2){
                if (m_timePicker != null){
                    m_nPrevHour = m_timePicker.getCurrentHour();
                    m_nPrevMinute = m_timePicker.getCurrentMinute();
                }
                if (m_datePicker != null){
                    m_nPrevDay = m_datePicker.getDayOfMonth();
                    m_nPrevMonth = m_datePicker.getMonth();
                    m_nPrevYear = m_datePicker.getYear();
                }
            }

            // after the orientation changes refresh the view
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
                this.setContentView(R.layout.routes_date_time_view_land);
            } else{
                this.setContentView(R.layout.routes_date_time_view);
            }
            // refresh binds the new layout's widgets and restores the pickers from the m_nPrev
            // fields just saved.
            refresh();

            // Updated only after the new layout is built, so the next change is compared against
            // the layout now shown.
            m_orientation = newConfig.orientation;
        }
    }

    /**
     * Binds the current content view: applies the day or night background, sets picker values for
     * the current mode, and sets each button's text, background and click handler. It does nothing
     * when the container is missing or m_data is null. It is called from onCreate, after rotation,
     * and by refreshSelectedIndex when last mode is left.
     */
    private void refresh(){
        final LinearLayout rootView = (LinearLayout) this.findViewById(R.id.routes_date_time_container);
        if (rootView != null && m_data != null){
            rootView.setBackgroundResource(ThemeManager.areNightColorsSet() ? R.color.generic_form_view_root_night
                    : R.color.generic_form_view_root);

            m_timePicker = (TimePicker) rootView.findViewById(R.id.pt_time_picker);
            if (m_timePicker != null){
                // The picker's 12- or 24-hour display follows the application setting and does not
                // change the values read back on done.
                if (R66Application.getInstance().use24HoursFormat()){
                    m_timePicker.setIs24HourView(true);
                } else{
                    m_timePicker.setIs24HourView(false);
                }
                // Last mode pins the time to 23:59 and locks the picker; the remembered values are
                // untouched so they can return when another mode is chosen.
                if (m_selectedButtonIndex == 2){
                    m_timePicker.setCurrentHour(23);
                    m_timePicker.setCurrentMinute(59);
                    m_timePicker.setEnabled(false);
                } else{
                    if (m_nPrevHour != -1){
                        m_timePicker.setCurrentHour(m_nPrevHour);
                    }
                    if (m_nPrevMinute != -1){
                        m_timePicker.setCurrentMinute(m_nPrevMinute);
                    }
                    m_timePicker.setEnabled(true);
                }
            }

            m_datePicker = (DatePicker) rootView.findViewById(R.id.pt_date_picker);
            if (m_datePicker != null){
                if (m_selectedButtonIndex == 2){
                    // Last mode shows today's date in the device's default time zone and locks the
                    // picker.
                    Calendar calendar = Calendar.getInstance();
                    if (calendar != null){
                        m_datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH));
                    }

                    m_datePicker.setEnabled(false);
                } else{
                    if (m_nPrevDay != -1 && m_nPrevMonth != -1 && m_nPrevYear != -1){
                        m_datePicker.updateDate(m_nPrevYear, m_nPrevMonth, m_nPrevDay);
                    }
                    m_datePicker.setEnabled(true);
                }
            }

            m_departButton = (Button) rootView.findViewById(R.id.pt_depart_date_time);
            if (m_departButton != null){
                // Label indices are the mode index plus one (1 depart, 2 arrive, 3 last), and 0 is
                // the now button; getItemLabel pads indices 1 to 3 with spaces.
                m_departButton.setText(m_data.getItemLabel(1));

                if (m_selectedButtonIndex == 0){
                    m_departButton.setBackgroundResource(R.drawable.blue_button_left);
                } else{
                    m_departButton.setBackgroundResource(R.drawable.gray_button_left);
                }

                m_departButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        // Coming from last mode, refreshSelectedIndex already rebuilt the view and
                        // restored the pickers, so these lines re-enable the fresh widgets; coming
                        // from arrive, the picker values are kept as they are.
                        refreshSelectedIndex(0);
                        if (m_nowButton != null){
                            m_nowButton.setEnabled(true);
                            m_nowButton.setBackgroundResource(R.drawable.green_button_drawable);
                        }
                        if (m_timePicker != null){
                            m_timePicker.setEnabled(true);
                        }
                        if (m_datePicker != null){
                            m_datePicker.setEnabled(true);
                        }
                    }
                });
            }

            m_arriveButton = (Button) rootView.findViewById(R.id.pt_arrive_date_time);
            if (m_arriveButton != null){
                m_arriveButton.setText(m_data.getItemLabel(2));
                if (m_selectedButtonIndex == 1){
                    m_arriveButton.setBackgroundResource(R.drawable.blue_button_middle);
                } else{
                    m_arriveButton.setBackgroundResource(R.drawable.gray_button_middle);
                }

                m_arriveButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        refreshSelectedIndex(1);
                        if (m_nowButton != null){
                            m_nowButton.setEnabled(true);
                            m_nowButton.setBackgroundResource(R.drawable.green_button_drawable);
                        }
                        // enable time picker
                        if (m_timePicker != null){
                            m_timePicker.setEnabled(true);
                        }
                        // enable date picker
                        if (m_datePicker != null){
                            m_datePicker.setEnabled(true);
                        }
                    }
                });
            }

            m_lastButton = (Button) rootView.findViewById(R.id.pt_last_date_time);
            if (m_lastButton != null){
                m_lastButton.setText(m_data.getItemLabel(3));
                if (m_selectedButtonIndex == 2){
                    m_lastButton.setBackgroundResource(R.drawable.blue_button_right);
                } else{
                    m_lastButton.setBackgroundResource(R.drawable.gray_button_right);
                }

                m_lastButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        // A second tap on last returns here; otherwise the 23:59 and today values
                        // would be saved over the remembered ones.
                        if (m_selectedButtonIndex == 2){
                            return;
                        }
                        // Moving from depart or arrive into last does not trigger a refresh inside
                        // refreshSelectedIndex, so the pickers are saved, pinned and locked by
                        // hand below.
                        refreshSelectedIndex(2);
                        if (m_timePicker != null){
                            // Saves the user's choice first so that leaving last mode can restore
                            // it through refresh.
                            m_nPrevHour = m_timePicker.getCurrentHour();
                            m_nPrevMinute = m_timePicker.getCurrentMinute();

                            m_timePicker.setCurrentHour(23);
                            m_timePicker.setCurrentMinute(59);
                            m_timePicker.setEnabled(false);
                        }
                        if (m_datePicker != null){
                            m_nPrevDay = m_datePicker.getDayOfMonth();
                            m_nPrevMonth = m_datePicker.getMonth();
                            m_nPrevYear = m_datePicker.getYear();

                            Calendar calendar = Calendar.getInstance();
                            if (calendar != null){
                                m_datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                                        calendar.get(Calendar.DAY_OF_MONTH));
                            }
                            m_datePicker.setEnabled(false);
                        }

                        if (m_nowButton != null){
                            m_nowButton.setEnabled(false);
                            m_nowButton.setBackgroundResource(R.drawable.gray_button);
                        }
                    }
                });
            }

            m_nowButton = (Button) rootView.findViewById(R.id.pt_now_date_time);
            if (m_nowButton != null){
                m_nowButton.setText(m_data.getItemLabel(0));

                // Now would overwrite the pinned 23:59 value, so it is disabled and grayed in last
                // mode.
                if (m_selectedButtonIndex == 2){
                    m_nowButton.setEnabled(false);
                    m_nowButton.setBackgroundResource(R.drawable.gray_button);
                } else{
                    m_nowButton.setBackgroundResource(R.drawable.green_button_drawable);
                    m_nowButton.setEnabled(true);
                }

                m_nowButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        // Fills both pickers with the device's current local time and leaves the
                        // selected mode unchanged.
                        Calendar calendar = Calendar.getInstance();
                        if (calendar != null){
                            if (m_timePicker != null){
                                m_timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                                m_timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
                            }

                            if (m_datePicker != null){
                                m_datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                                        calendar.get(Calendar.DAY_OF_MONTH));
                            }
                        }
                    }
                });
            }

            m_doneButton = (Button) rootView.findViewById(R.id.pt_done_date_time);
            if (m_doneButton != null){
                m_doneButton.setText(m_data.getRightButtonLabel());

                m_doneButton.setBackgroundResource(R.drawable.green_button_drawable);

                m_doneButton.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v){
                        // The picker values are read as GMT wall-clock time, not device local
                        // time: picking 14:30 yields the milliseconds of 14:30 UTC on that date.
                        // clear() zeroes seconds and milliseconds, so the value has minute
                        // precision.
                        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
                        // Nothing is sent and the activity stays open if either picker is missing
                        // from the layout.
                        if (calendar != null && m_timePicker != null && m_datePicker != null && m_data != null){
                            calendar.clear();
                            calendar.set(m_datePicker.getYear(), m_datePicker.getMonth(), m_datePicker.getDayOfMonth(),
                                    m_timePicker.getCurrentHour().intValue(), m_timePicker.getCurrentMinute().intValue());

                            R66Log.debug(this, "PublicTransportActivity.onClickDone(): year = " + calendar.get(Calendar.YEAR) + ", month = "
                                    + calendar.get(Calendar.MONTH) + ", day = " + calendar.get(Calendar.DAY_OF_MONTH) + ", hour = "
                                    + calendar.get(Calendar.HOUR_OF_DAY) + ", minute = " + calendar.get(Calendar.MINUTE) + ", second = "
                                    + calendar.get(Calendar.SECOND) + ", millisecond = " + calendar.get(Calendar.MILLISECOND) + ", zone_offset = "
                                    + calendar.get(Calendar.ZONE_OFFSET) + ", dst_offset = " + calendar.get(Calendar.DST_OFFSET)
                                    + ", m_selectedButtonIndex = " + m_selectedButtonIndex);

                            // Mode 0 sends a departure time. Modes 1 and 2 both send an arrival
                            // time, and the last flag is true only for mode 2.
                            if (m_selectedButtonIndex == 0){
                                m_data.setDepartureTime(calendar.getTimeInMillis());
                            } else{
                                m_data.setArrivalTime(calendar.getTimeInMillis(), m_selectedButtonIndex == 2);
                            }

                            // finish leads to onDestroy, which unregisters this activity and may
                            // tell the engine that the view closed.
                            finish();
                        }
                    }
                });
            }
        }
    }

    /*
	 * 0 -> departure time, 1 -> arrival time, 2 -> last!
	 */
    private void refreshSelectedIndex(int index){
        // Choosing the mode already selected is a no-op, which keeps a repeated tap from
        // triggering a needless refresh.
        if (index != m_selectedButtonIndex){
            // Grays the previously selected button before its index is overwritten.
            switch (m_selectedButtonIndex){
                case 0:
                    if (m_departButton != null){
                        m_departButton.setBackgroundResource(R.drawable.gray_button_left);
                    }
                    break;
                case 1:
                    if (m_arriveButton != null){
                        m_arriveButton.setBackgroundResource(R.drawable.gray_button_middle);
                    }
                    break;
                case 2:
                    if (m_lastButton != null){
                        m_lastButton.setBackgroundResource(R.drawable.gray_button_right);
                    }
                    break;
            }

            // A full refresh is needed only when leaving last mode. For example, going from last
            // to depart makes refresh restore m_nPrevHour and the other fields to the unlocked
            // pickers.
            boolean bRefresh = m_selectedButtonIndex == 2 ? true : false;
            m_selectedButtonIndex = index;
            switch (m_selectedButtonIndex){
                case 0:
                    if (m_departButton != null){
                        m_departButton.setBackgroundResource(R.drawable.blue_button_left);
                    }
                    break;
                case 1:
                    if (m_arriveButton != null){
                        m_arriveButton.setBackgroundResource(R.drawable.blue_button_middle);
                    }
                    break;
                case 2:
                    if (m_lastButton != null){
                        m_lastButton.setBackgroundResource(R.drawable.blue_button_right);
                    }
                    break;
            }

            // refresh also reapplies every background from the new index, so the blue button set
            // just above stays consistent.
            if (bRefresh){
                refresh();
            }
        }
    }
}
