/*
 * Builds the home booking screen as a FrameLayout that inflates its own layout and wires the
 * navigation drawer, the map, the pick-up and drop fields, the trip-type row and the booking
 * options. Coordinates, session values, estimates and home settings are handled by a
 * HomeContract.Presenter given through setPresenter, and screens are started from the HomeActivity
 * given through attachActivity. getLocationAndShow loads the map asynchronously and starts
 * location updates, and getStart asks the presenter for home settings once both a location
 * callback and the map exist. The presenter calls back in to fill addresses, draw markers and
 * routes, show messages, update trip types and open car model selection. Input from pickers and
 * dialogs (booking time, hours, notes, flight and plate details) goes into the presenter, and the
 * continue button asks it for an estimate for the selected trip type.
 */
package com.jalnelor.limoHome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Cap;
import com.google.android.gms.maps.model.CustomCap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalnelor.AccountSettingActivity;
import com.jalnelor.Favourites.FavouriteActivity;
import com.jalnelor.ModelsBrowsePage.BrowseActivity;
import com.jalnelor.PaymentSelectionActivity;
import com.jalnelor.PlacePickerActivity;
import com.jalnelor.ProfileActivity;
import com.jalnelor.R;
import com.jalnelor.TermsAndConditions;
import com.jalnelor.Widgets.FontButton;
import com.jalnelor.Widgets.FontTextView;
import com.jalnelor.features.CToast;
import com.jalnelor.interfaces.APIResult;
import com.jalnelor.limoCarmodels.CarModelsActivity;
import com.jalnelor.limoHome.data.BookInfo;
import com.jalnelor.limoHome.data.TripSelectionResponse;
import com.jalnelor.payment.PaymentActivity;
import com.jalnelor.service.APIService_Retrofit_JSON;
import com.jalnelor.tripHistory.TripHistory;
import com.jalnelor.util.AppController;
import com.jalnelor.util.CustomMenuTypeface;
import com.jalnelor.util.LocationManager;
import com.jalnelor.util.MapAnimator;
import com.jalnelor.util.NC;
import com.jalnelor.util.RoundedImageView;
import com.jalnelor.util.SessionSave;
import com.jalnelor.util.TaxiUtil;
import com.jalnelor.util.Utility;
import com.jalnelor.util.googleApi.model.DirectionModel;
import com.lorberen.sospluginmodlue.SOSAcitivity;
import com.shawnlin.numberpicker.NumberPicker;
import com.squareup.picasso.Picasso;
import com.transitionseverywhere.ChangeText;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.TransitionManager;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class HomeView extends FrameLayout implements HomeContract.View, View.OnClickListener,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private Context mContext;
    private DrawerLayout drawerLayout;
    private RoundedImageView profilePic;
    /**
     * Created on the first getLocationAndShow call; later calls reuse it and only refresh the
     * observer or restart updates.
     */
    private LocationManager locationManager;
    private FontTextView nameTv, phoneNumberTv, pickTv, dropTv, pickUpTimeTv, hourlyTv, hourlyAirport, notesTv, notesHrTv, notesAirTv;
    /**
     * Null until the asynchronous map callback runs; animateCamera and getStart check it, while
     * zoomMap and directionPolyline use it directly and so need the map to be ready.
     */
    private GoogleMap googleMap;
    /**
     * Handlers call into it without a null check, so setPresenter must run before the user can
     * interact with the view.
     */
    private HomeContract.Presenter presenter;
    private boolean isAttached;
    private AppCompatImageView menuIv, dateTimePickerIv;
    /**
     * currentCal is the lower bound for the date picker and is reset to now in onDateSet;
     * bookTimeCal collects the picked date and then the time before the combined value goes to the
     * presenter.
     */
    private Calendar currentCal = Calendar.getInstance(), bookTimeCal = Calendar.getInstance();
    /**
     * Used to start screens, show dialogs and find the map fragment, so attachActivity must run
     * before getLocationAndShow or any click.
     */
    private HomeActivity activity;
    private LinearLayout componentLay, airportLay;
    /**
     * isLocation turns true on the first location callback and gates getStart. isAiport keeps
     * whether the last pick-up contained an airport and chooses between the airport and hourly
     * widgets for hours and notes.
     */
    private boolean isLocation, isAiport;
    private FrameLayout hourlyLay, notesLay;
    private CardView pickTimeCv;
    /**
     * elapsedRealtime stamps used to ignore taps within 1000 ms of the previous one. Pick, drop
     * and date share lastClickTime, so a pick tap also blocks a date tap for a second; the two
     * hours labels use lastHourlyClickTime.
     */
    private long lastClickTime = 0,lastHourlyClickTime=0;
    /**
     * Built on the first route draw and reused for every later polyline.
     */
    private Cap polylineStartCap, polylineEndCap;
    /**
     * Added on the first zoomMap call, then animated to new positions instead of being added
     * again.
     */
    private Marker pickMarker, dropMarker;
    private EditText flightCodeEdt, flightNumEdt, plateEdt;
    private CheckBox plateCb;
    /**
     * Comes from the latest setAddressForType call and is passed on to the car model screen.
     */
    private boolean isPlateChecked, isAirportType;
    /**
     * Id of the chosen trip type. Id 2 is the one that shows the hours labels through
     * homeSettingUpdate, and the id is passed to calEstimate on continue.
     */
    private int tripTypeSelectionId = 0;
    /**
     * Latest text of the two flight fields, kept so each watcher can check the other field when
     * deciding whether to show the flight info hint.
     */
    private String flightCode_str = "", flight_num_str = "";

    private RecyclerView tripTypeRecyclerView;
    private TripTypeSelectionAdapter adapter;
    private List<TripSelectionResponse.tripSelectionDetail> tripSelectionDetailList;
    /**
     * False until the first updateTripTypes call; that call applies the list unconditionally,
     * later calls only when the admin change time differs.
     */
    private boolean defaultTripTypeSelection;
    private int userSelectedTripType = 0;

    /**
     * viewInit runs here, before setPresenter and attachActivity, so its direct code uses neither;
     * presenter and activity are only touched inside the listeners it installs.
     */
    public HomeView(@NonNull Context context) {
        super(context);
        init();
    }

    private void init() {
        // Passing this as the root makes the layout's children children of this FrameLayout, so
        // the findViewById calls in viewInit find them.
        inflate(getContext(), R.layout.act_limo_home, this);
        viewInit();
    }

    @SuppressWarnings("all")
    private void viewInit() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        Menu menu = navigationView.getMenu();
        // The payment item is hidden when the CorporatePassenger session value is "1",
        // case-insensitively.
        menu.findItem(R.id.mnu_payment).setVisible(!SessionSave.getSession("CorporatePassenger", getContext()).equalsIgnoreCase("1"));
        // Titles of the first seven items are replaced by position with NC strings, so the item
        // order in the menu resource must match this mapping. The font is then applied to every
        // item and to each item of any submenu.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            if (i == 0) {
                mi.setTitle(NC.getResources().getString(R.string.your_trips));
            }
            if (i == 1) {
                mi.setTitle(NC.getResources().getString(R.string.menu_favourites));
            }
            if (i == 2) {
                mi.setTitle(NC.getResources().getString(R.string.payment));
            }
            if (i == 3) {
                mi.setTitle(NC.getResources().getString(R.string.emergency_contact));
            }
            if (i == 4) {
                mi.setTitle(NC.getResources().getString(R.string.browse_models));
            }
            if (i == 5) {
                mi.setTitle(NC.getResources().getString(R.string.settings));
            }
            if (i == 6) {
                mi.setTitle(NC.getResources().getString(R.string.help));
            }
            //for applying a font to subMenu ...
            SubMenu subMenu = mi.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    applyFontToMenuItem(subMenuItem);
                }
            }
            applyFontToMenuItem(mi);
        }

        // The header area opens the profile screen through onClick.
        View navView = navigationView.getHeaderView(0);
        navView.findViewById(R.id.lay_fr_header).setOnClickListener(this);

        profilePic = (RoundedImageView) navView.findViewById(R.id.menu_profile_img);
        nameTv = (FontTextView) navView.findViewById(R.id.menu_profile_name);
        phoneNumberTv = (FontTextView) navView.findViewById(R.id.menu_pno);

        pickTv = (FontTextView) findViewById(R.id.tv_pick);
        dropTv = (FontTextView) findViewById(R.id.tv_drop);
        pickUpTimeTv = (FontTextView) findViewById(R.id.tv_pickup_time);
        dateTimePickerIv = (AppCompatImageView) findViewById(R.id.iv_date_picker);
        hourlyLay = (FrameLayout) findViewById(R.id.lay_fr_hr);
        airportLay = (LinearLayout) findViewById(R.id.lay_ln_airport);
        flightCodeEdt = (EditText) findViewById(R.id.edt_flight_code);
        flightNumEdt = (EditText) findViewById(R.id.edt_flight_num);
        hourlyAirport = (FontTextView) findViewById(R.id.tv_hourly_air);
        plateCb = (CheckBox) findViewById(R.id.ckb_plate);
        plateEdt = (EditText) findViewById(R.id.edt_sign_plate);
        hourlyTv = (FontTextView) findViewById(R.id.tv_hourly);
        componentLay = (LinearLayout) findViewById(R.id.lay_ln_book_comp);
        pickTimeCv = (CardView) findViewById(R.id.cv_pick_time);
        notesLay = (FrameLayout) findViewById(R.id.lay_fr_notes);
        notesTv = (FontTextView) findViewById(R.id.tv_notes);
        menuIv = (AppCompatImageView) findViewById(R.id.iv_menu);
        notesHrTv = (FontTextView) findViewById(R.id.tv_notes_hr);
        notesAirTv = (FontTextView) findViewById(R.id.tv_notes_open);

        // These views share this class's onClick, which dispatches on view id.
        hourlyAirport.setOnClickListener(this);
        hourlyTv.setOnClickListener(this);
        dateTimePickerIv.setOnClickListener(this);
        pickTv.setOnClickListener(this);
        dropTv.setOnClickListener(this);
        pickTimeCv.setOnClickListener(this);
        notesLay.setOnClickListener(this);
        tripTypeRecyclerView = findViewById(R.id.trip_selection_rv);
        findViewById(R.id.continue_phone).setOnClickListener(this);
        menuIv.setOnClickListener(this);
        findViewById(R.id.mov_cur_loc).setOnClickListener(this);
        notesAirTv.setOnClickListener(this);
        notesHrTv.setOnClickListener(this);
// edittext
        flightCodeEdt.setTypeface(AppController.getInstance().getTypeFace(1));
        flightNumEdt.setTypeface(AppController.getInstance().getTypeFace(1));
        plateEdt.setTypeface(AppController.getInstance().getTypeFace(1));
//compoundDrawable
        setCompoundDrawable(hourlyTv, Gravity.START, R.drawable.ic_hour);
        setCompoundDrawable(flightCodeEdt, Gravity.START, R.drawable.ic_airport);
        setCompoundDrawable(hourlyAirport, Gravity.START, R.drawable.ic_hour);
        plateCb.setButtonDrawable(R.drawable.check_selection);
//label update
        pickTv.setHint(NC.getResources().getString(R.string.pick_up));
        dropTv.setHint(NC.getResources().getString(R.string.drop));
        notesHrTv.setText(NC.getResources().getString(R.string.add_notes));
        FontButton btnContinuePhone = (FontButton) findViewById(R.id.continue_phone);
        btnContinuePhone.setText(NC.getResources().getString(R.string.continue_));

        plateCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The ChangeText transition has to start before the hint and text below change so
                // they animate; focus moves to the plate field when checked and back to the flight
                // code field when unchecked.
                animationChangeText();
                if (isChecked)
                    plateEdt.requestFocus();
                else
                    flightCodeEdt.requestFocus();
                // isPlateChecked mirrors the checkbox and is sent with the plate text on continue.
                // Each toggle clears any typed plate text.
                isPlateChecked = isChecked;
                // Focus and cursor follow the checkbox, so the plate field only accepts typing
                // while it is checked.
                plateEdt.setFocusable(isChecked);
                plateEdt.setFocusableInTouchMode(isChecked);
                plateEdt.setCursorVisible(isChecked);
                plateEdt.setText("");
                plateEdt.setHint(isChecked ? R.string.name_sign_plate : R.string.sign_plate);
            }
        });
        // Starts unchecked; CompoundButton only notifies the listener when the state actually
        // changes.
        plateCb.setChecked(false);

        // The two watchers keep flightCode_str and flight_num_str current and show tv_flight_info
        // only while both fields are blank after trimming. For example, any non-blank code with an
        // empty number hides the hint, and clearing the code shows it again.
        flightCodeEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                flightCode_str = editable.toString();
                if (editable.toString().trim().isEmpty() && flight_num_str.trim().isEmpty())
                    findViewById(R.id.tv_flight_info).setVisibility(VISIBLE);
                else
                    findViewById(R.id.tv_flight_info).setVisibility(GONE);
            }
        });
        flightNumEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same rule as the flight code watcher, but it checks the stored code text against
                // this field's new text.
                flight_num_str = editable.toString();
                if (editable.toString().trim().isEmpty() && flightCode_str.trim().isEmpty())
                    findViewById(R.id.tv_flight_info).setVisibility(VISIBLE);
                else
                    findViewById(R.id.tv_flight_info).setVisibility(GONE);

            }
        });

        // Each drawer item starts its screen from the host activity and passes menuIv; ids without
        // a case only close the drawer.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.mnu_emergency:
                        SessionSave.saveSession("sos_id", SessionSave.getSession("Id", activity), activity);
                        SessionSave.saveSession("user_type", "p", activity);
                        SOSAcitivity.start(activity, menuIv);
                        break;
                    case R.id.mnu_fav:
                        // Favourites get the current GPS position, coordinate type 3.
                        FavouriteActivity.startActivity(activity, presenter.getCoordinates(3), menuIv);
                        break;
                    case R.id.mnu_help:
                        // Help content is fetched by ShowWebpage, which opens the page only if the
                        // request succeeds.
                        new ShowWebpage("&type=dynamic_page&pagename=3&device_type=1");
                        break;
                    case R.id.mnu_model_browse:
                        startBrowseActivity(activity);
                        break;
                    case R.id.mnu_payment:
                        // A wallet_setting of "1" opens the payment selection screen; any other
                        // value opens the payment screen directly.
                        if (presenter.getStringSession("wallet_setting").equalsIgnoreCase("1"))
                            PaymentSelectionActivity.start(activity, menuIv);
                        else
                            PaymentActivity.start(activity, 1, null, 0, menuIv, "", false);
                        break;
                    case R.id.mnu_setting:
                        AccountSettingActivity.start(activity, menuIv);
                        break;
                    case R.id.mnu_trips:
                        TripHistory.startActivity(activity, menuIv, false);
                        break;
                }
                // The drawer closes 100 ms after the launch call. Returning false leaves the
                // tapped item unmarked as selected in the NavigationView.
                new Handler(Looper.getMainLooper()).postDelayed(() -> drawerLayout.closeDrawer(Gravity.START), 100);
                return false;
            }
        });

        tripTypeRecyclerView.setHasFixedSize(true);

        //Trip types
        tripSelectionDetailList = new ArrayList<>();
        // A tapped trip type stores its id, shows the hours labels only for id 2, and tells the
        // adapter which id to mark.
        adapter = new TripTypeSelectionAdapter(this, tripSelectionDetailList, (detail, position) -> {
            tripTypeSelectionId = detail.tripSelectionId;
            homeSettingUpdate(tripTypeSelectionId == 2);
            adapter.updateSelectedTripType(tripTypeSelectionId);
        });
        tripTypeRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        tripTypeRecyclerView.setAdapter(adapter);
    }

    /**
     * This method is used to set drawable start or end to the text view
     *
     * @param txt     TextView
     * @param gravity Gravity.START | Gravity.END
     * @param icon    Drawable icon
     */
    private void setCompoundDrawable(TextView txt, int gravity, @DrawableRes int icon) {
        // Any gravity other than START or END leaves the text view unchanged; the two handled
        // cases clear the other three drawable slots.
        Drawable drawable = AppCompatResources.getDrawable(getContext(), icon);
        switch (gravity) {
            case Gravity.END:
                txt.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                break;
            case Gravity.START:
                txt.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                break;
        }
    }

    @Override
    public void setPresenter(HomeContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching stops location updates through stopLocationUpdate; a later getLocationAndShow
        // call restarts them on the existing manager.
        super.onDetachedFromWindow();
        isAttached = false;
        stopLocationUpdate();
    }

    @Override
    public void attachActivity(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setAddressForType(String location, int type, boolean isAirportContain, boolean isAirportType) {
        animationChangeText();
        this.isAirportType=isAirportType;
        switch (type) {
            case 1:
                pickTv.setText(location);
                presenter.setInt(1, 0);
                isAiport = isAirportContain;
                // An airport pick-up shows the flight and plate inputs instead of the hourly row,
                // unchecks the plate box and clears the flight number; the flight code text stays.
                if (isAirportContain) {
                    hourlyAirport.setVisibility(VISIBLE);
                    hourlyAirport.setText(NC.getActivity().getString(R.string.hours));
                    plateCb.setChecked(false);
                    flightNumEdt.setText("");
                    airportLay.setVisibility(VISIBLE);
                    hourlyLay.setVisibility(GONE);
                } else {
                    hourlyTv.setText(NC.getActivity().getString(R.string.hours));
                    airportLay.setVisibility(GONE);
                    hourlyLay.setVisibility(VISIBLE);
                }
                break;
            case 2:
                dropTv.setText(location);
                presenter.setInt(1, 0);
                // A new drop resets both hours labels, not only the one that is visible.
                hourlyTv.setText(NC.getActivity().getString(R.string.hours));
                hourlyAirport.setText(NC.getActivity().getString(R.string.hours));
                break;
            default:
                break;
        }
    }

    @Override
    public void getLocationAndShow() {
        if (googleMap == null) {
            // The map fragment lives in the activity layout, so attachActivity must have run
            // first.
            SupportMapFragment mapFragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @SuppressLint("MissingPermission")
                @Override
                public void onMapReady(GoogleMap map) {

                    map.getUiSettings().setCompassEnabled(false);
                    map.getUiSettings().setZoomGesturesEnabled(true);
                    map.getUiSettings().setAllGesturesEnabled(true);
                    map.getUiSettings().setMapToolbarEnabled(false);
                    map.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.map_style));
                    googleMap = map;

                    // Only the bottom padding is non-zero: 258 dp converted to pixels moves the
                    // map's effective centre and controls up by that amount.
                    int left = (int) TaxiUtil.convertDpToPixel(0, getContext());
                    int top = (int) TaxiUtil.convertDpToPixel(0, getContext());
                    int right = (int) TaxiUtil.convertDpToPixel(0, getContext());
                    int bottom = (int) TaxiUtil.convertDpToPixel(258, getContext());

                    googleMap.setPadding(left, top, right, bottom);

                    // If a GPS position (coordinate 3) is already known, the camera moves there at
                    // once at zoom 15.
                    LatLng latLng = presenter.getCoordinates(3);
                    if (latLng != null)
                        animateCamera(latLng);

                    // Does nothing unless a location callback has already set isLocation.
                    getStart();
                }
            });
        }

        if (locationManager == null) {
            locationManager = new LocationManager(activity, false, new LocationManager.LocationObserver() {
                @Override
                public void onLocationAvailable(Location location, int status) {
                    isLocation = true;
                    // Only STATUS_FIX moves on to use the fix. isLocation is set before this
                    // check, so any callback, whatever its status, lets getStart run once the map
                    // is ready.
                    if (status != LocationManager.STATUS_UNAVAILABLE && status == LocationManager.STATUS_FIX) {
                        LatLng myLoc = new LatLng(location.getLatitude(), location.getLongitude());
                        // Only a fix that arrives while no pick-up is set fills the pick-up: it
                        // becomes coordinate 1, its address is requested, the camera moves there
                        // and home settings may load. Later fixes only update coordinate 3, so a
                        // chosen pick-up is not overwritten here.
                        if (presenter.getCoordinates(1) == null) {

                            //For setting pick up address .
                            presenter.setCoordinate(myLoc, 1);
                            presenter.getAddress(myLoc.latitude, myLoc.longitude, 1);


                            animateCamera(myLoc);
                            getStart();

                            // The browse screen opens automatically when the
                            // model_browse_page_shown session value is empty.
                            if (SessionSave.getSession("model_browse_page_shown", activity).equals(""))
                                startBrowseActivity(activity);
                        }
                        //To update the current gps as user moved
                        presenter.setCoordinate(myLoc, 3);
                    }
                }
            });
        } else {
            // On later calls a known location only re-notifies the observer; otherwise updates
            // start again, for example after onDetachedFromWindow stopped them.
            if (locationManager.isLocationAvailable())
                locationManager.updateObserver();
            else
                locationManager.startLocationUpdates();
        }
        presenter.getFavList();
    }

    /**
     * Launches nothing while the activity is finishing; otherwise opens BrowseActivity with the
     * slide-up and slide-down animations.
     */
    public void startBrowseActivity(Activity activity) {
        if (!activity.isFinishing()) {
            Intent intent = new Intent(activity, BrowseActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.browse_slide_up, R.anim.browse_slide_down);
        }
    }

    @Override
    public void animateCamera(LatLng location) {
        // Ignores the call until the map exists or when the location is null; zoom level 15.
        if (googleMap != null && location != null)
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 15f));
    }

    /**
     * Caps are built on the first route and cached; MapAnimator animates the route from src to
     * dest along the given points.
     */
    public void directionPolyline(LatLng src, LatLng dest, List<LatLng> points) {
        if (polylineStartCap == null)
            polylineStartCap = new CustomCap(BitmapDescriptorFactory.fromBitmap(getBitmap(R.drawable.ic_edit)));
        if (polylineEndCap == null)
            polylineEndCap = new CustomCap(BitmapDescriptorFactory.fromBitmap(getBitmap(R.drawable.ic_edit)));

        MapAnimator.getInstance().animateRoute(googleMap, src, dest, points, polylineStartCap, polylineEndCap);
    }

    /**
     * Draws the drawable at its intrinsic size onto a canvas backed by a new ARGB_8888 bitmap.
     * createBitmap rejects sizes of zero or less, so only drawables with an intrinsic size can be
     * passed.
     */
    private Bitmap getBitmap(int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(activity, drawableRes);
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 420 with RESULT_OK is handled. The extras give the coordinate type (1
        // pick-up, 2 drop), the location, the address parts and two airport flags.
        if (requestCode == 420 && resultCode == Activity.RESULT_OK) {
            int type = data.getIntExtra("type", 0);
            LatLng latLng = data.getParcelableExtra("location");

            presenter.setCoordinate(latLng, type);

            //Setting address
            String address = TextUtils.isEmpty(data.getStringExtra("address")) ? data.getStringExtra("formatted_add") :
                    data.getStringExtra("address") + ", " + data.getStringExtra("formatted_add");

            presenter.setAddressForType(address, type, data.getBooleanExtra("isAirport", false), data.getBooleanExtra("isAirportType", false));

            // Reapplies hours visibility for the current trip type, because an airport pick-up
            // passed to setAddressForType can make hourlyAirport visible.
            homeSettingUpdate(tripTypeSelectionId == 2);
        }
    }

    @Override
    public void updateMenuInfo() {
        String profileName = presenter.getStringSession("ProfileName");
        if (profileName != null && profileName.length() != 0) { // if session is not equal to null or not length 0
            // Upper-cases only the first letter, e.g. "abc" becomes "Abc"; null or empty names are
            // shown as they are.
            profileName = profileName.substring(0, 1).toUpperCase() + profileName.substring(1); //first letter uppercase and append remaining
        }
        nameTv.setText(profileName);

        presenter.getStringSession("Email");
        // Country code and phone are joined with a space, so the row is hidden only when both trim
        // to empty; if one is missing, the other is still shown.
        String pNumber = presenter.getStringSession("CountyCode") + " " + presenter.getStringSession("Phone");

        if (TextUtils.isEmpty(pNumber.trim())) {
            phoneNumberTv.setVisibility(GONE);
        } else {
            phoneNumberTv.setVisibility(VISIBLE);
            phoneNumberTv.setText(pNumber);
        }

        // Load Profile
        if (!TextUtils.isEmpty(presenter.getStringSession("ProfileImage")))
            Picasso.get().load(presenter.getStringSession("ProfileImage"))
                    .error(R.drawable.user).into(profilePic);
    }

    @Override
    public void zoomMap(LatLng pickLatLng, LatLng dropLatLng) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean isHit = false;

        if (pickLatLng != null) {
            builder.include(pickLatLng);
            if (pickMarker != null)
                MapAnimator.getInstance().animateMarker(pickMarker, pickLatLng, 0f);
            else
                pickMarker = googleMap.addMarker(new MarkerOptions().position(pickLatLng)
                        .flat(true).icon(BitmapDescriptorFactory.fromBitmap(TaxiUtil.getBitmapFromVectorDrawable(activity, R.drawable.ic_pickup_grn))));

            isHit = true;
        }

        if (dropLatLng != null) {
            builder.include(dropLatLng);
            if (dropMarker != null)
                MapAnimator.getInstance().animateMarker(dropMarker, dropLatLng, 0f);
            else
                dropMarker = googleMap.addMarker(new MarkerOptions().position(dropLatLng)
                        .flat(true).icon(BitmapDescriptorFactory.fromBitmap(TaxiUtil.getBitmapFromVectorDrawable(activity, R.drawable.ic_drop_red))));

            isHit = true;
        }

        // With neither point there is nothing to fit, and building empty bounds would fail.
        if (!isHit) return;

        LatLngBounds bounds = builder.build();

        //Change the padding as per needed
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // Padding is 10% of the screen width, e.g. 1080 px wide gives 108 px, and the bounds are
        // fitted to the full display size.
        int padding = (int) (width * 0.10); //10% padding

        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);

        googleMap.animateCamera(cu);
    }

    @Override
    public void routeMapResponse(DirectionModel directionModel, boolean isSuccess) {
        if (isSuccess) {
            //API status handling ...
            presenter.directionAPIStatusHandle(directionModel.status);

            if (directionModel.routes == null || directionModel.routes.size() <= 0)
                return;

            DirectionModel.Route route = directionModel.routes.get(0);

            //Polyline
            List<LatLng> decodePolyline = MapAnimator.getInstance().decodePolyline(route.overviewPolyline.points);
            if (decodePolyline == null)
                return;

            //Polyline easing
            directionPolyline(presenter.getCoordinates(1), presenter.getCoordinates(2), decodePolyline);

        } else { //Error
            //API status handling ...
            presenter.directionAPIStatusHandle(directionModel.status);
            //Erase the direction polyline ...
            MapAnimator.getInstance().clearPolyline();
        }
    }

    @Override
    public void showMessage(int code, String msg) {
        switch (code) {
            case 155:
                // performClick goes through onClick, so a date-picker tap in the last second makes
                // this do nothing.
                dateTimePickerIv.performClick();
                break;
            case 156:
                if (isAiport)
                    hourlyAirport.performClick();
                else
                    hourlyTv.performClick();
                break;
            case 200:
                Utility.showAlert(activity, 0, NC.getResources().getString(R.string.message), msg,
                        NC.getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                activity.finish();
                            }
                        }, "", null, false, 0);
                break;
            case 4:
                Utility.showAlert(activity, 0, NC.getResources().getString(R.string.message), msg, NC.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        presenter.callHomeSettings();
                    }
                }, "", null, false, 0);
                break;
            case -10:
                Utility.showAlert(activity, 0, NC.getResources().getString(R.string.message), msg, NC.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Logout runs only while the Logout session value is empty: the passenger
                        // logout request is sent and the Facebook login session is cleared.
                        // Otherwise a generic error alert appears. A JSON failure is printed and
                        // ignored.
                        try {
                            JSONObject jsonobj = new JSONObject();
                            jsonobj.put("id", presenter.getStringSession("Id"));
                            if (presenter.getStringSession("Logout").equals("")) {
                                new TaxiUtil.Logout("type=passenger_logout", activity, jsonobj);
                                LoginManager.getInstance().logOut();
                            } else {
                                Utility.alert_view(activity, "" + NC.getResources().getString(R.string.message),
                                        NC.getResources().getString(R.string.went_wrong),
                                        "" + NC.getResources().getString(R.string.ok), "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, "", null, false, 0);
                break;
            default:
                Utility.alert_view(activity, "" + NC.getResources().getString(R.string.message), msg, "" + NC.getResources().getString(R.string.ok), "");
                break;
        }
    }

    @Override
    public void openCarModelSelection(String carModelsResponse, BookInfo bookInfo) {
        // Passes the server response and booking details on as received, together with
        // isAirportType from the latest address.
        CarModelsActivity.start(activity, carModelsResponse, bookInfo, menuIv, isAirportType);
    }

    @Override
    public void homeSettingUpdate(boolean showHours) {
        componentLay.setVisibility(VISIBLE);

        if (!showHours) {
            hourlyTv.setVisibility(GONE);
            hourlyAirport.setVisibility(GONE);
        } else {
            hourlyTv.setVisibility(VISIBLE);
            hourlyAirport.setVisibility(VISIBLE);
        }
    }

    @Override
    public void stopLocationUpdate() {
        // Does nothing before getLocationAndShow has created the manager.
        if (locationManager != null)
            locationManager.stopLocationUpdates(true);
    }

    @Override
    public void moveToDefaultTripType(int defaultTripType) {
        try {
            if (tripSelectionDetailList != null && tripSelectionDetailList.size() > 1 && tripTypeRecyclerView != null) {
                tripTypeRecyclerView.scrollToPosition(defaultTripType - 1);
                new Handler().postDelayed(() -> {
                    try {
                        int pos = tripSelectionDetailList.size() == 1 ? 0 : (defaultTripType - 1);
                        (tripTypeRecyclerView.findViewHolderForLayoutPosition(pos)).itemView.performClick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void updateTripTypes(List<TripSelectionResponse.tripSelectionDetail> tripSelectionDetailList, int defaultTripType, String changedTime) {

        if (!defaultTripTypeSelection) {
            defaultTripTypeSelection = true;
            setTripSelectionList(tripSelectionDetailList, defaultTripType);
        } else if (!TextUtils.isEmpty(changedTime) && !presenter.getStringSession("admin_setting_changed_time").equalsIgnoreCase(changedTime)) {
            presenter.setStringSession("admin_setting_changed_time", changedTime);
            setTripSelectionList(tripSelectionDetailList, defaultTripType);
        }


        // Uses the parameter, which hides the field, so the row shows only when the incoming list
        // has exactly two entries, whether or not it was applied.
        tripTypeRecyclerView.setVisibility((tripSelectionDetailList != null && tripSelectionDetailList.size() == 2) ? VISIBLE : GONE);

    }

    private void getStart() {
        // Called from the map-ready and first-fix paths; it waits for both isLocation and
        // googleMap, so whichever arrives later triggers the home settings request.
        if (isLocation && googleMap != null) {
            presenter.callHomeSettings();
        }
    }


    private void setTripSelectionList(List<TripSelectionResponse.tripSelectionDetail> newDetailList, int defaultTripType) {
        // Null or empty lists are ignored and the current list stays. defaultTripType is stored as
        // the id and, minus one, used as the row to click, so row n is taken to hold id n. The id
        // is set at once so hours visibility is right before the delayed click.
        if (newDetailList != null && newDetailList.size() > 0) {
            tripSelectionDetailList = newDetailList;
            adapter.updateData(tripSelectionDetailList);
            moveToDefaultTripType(defaultTripType);
            tripTypeSelectionId = defaultTripType;
            homeSettingUpdate(tripTypeSelectionId == 2);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lay_fr_header:
                ProfileActivity.start(activity, menuIv);
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.iv_menu:
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.tv_pick:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                lastClickTime = SystemClock.elapsedRealtime();
                // Pick-up opens the picker only once a pick-up coordinate exists, passed as a
                // "lat,lng" string such as "12.5,77.25".
                if (presenter.getCoordinates(1) != null) {
                    LatLng loc = presenter.getCoordinates(1);
                    PlacePickerActivity.startActivity(activity, loc.latitude + "," + loc.longitude, 1, 1);
                }
                break;
            case R.id.tv_drop:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                lastClickTime = SystemClock.elapsedRealtime();
                // Without a drop the picker starts at the pick-up position; with neither set
                // nothing opens.
                if (presenter.getCoordinates(2) == null) {
                    LatLng myLoc = presenter.getCoordinates(1);
                    if (myLoc != null) {
                        PlacePickerActivity.startActivity(activity, myLoc.latitude + "," + myLoc.longitude, 2, 1);
                    }
                } else {
                    LatLng loc = presenter.getCoordinates(2);
                    PlacePickerActivity.startActivity(activity, loc.latitude + "," + loc.longitude, 2, 1);
                }
                break;
            case R.id.iv_date_picker:
            case R.id.cv_pick_time:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                lastClickTime = SystemClock.elapsedRealtime();
                // The date picker starts at currentCal and cannot go before it; currentCal is the
                // time of creation or of the last onDateSet. Choosing a date continues in
                // onDateSet.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, currentCal.get(Calendar.YEAR),
                        currentCal.get(Calendar.MONTH), currentCal.get(Calendar.DAY_OF_MONTH)
                );
                datePickerDialog.setAccentColor(ContextCompat.getColor(activity, R.color.btn_gradient_1));
                datePickerDialog.setMinDate(currentCal);
                datePickerDialog.autoDismiss(true);
                datePickerDialog.setOkText(NC.getResources().getString(R.string.ok));
                datePickerDialog.setCancelText(NC.getResources().getString(R.string.cancel));
                datePickerDialog.show(activity.getFragmentManager(), "");
                break;
            case R.id.continue_phone:

                // Code and number are trimmed and joined with a space, e.g. "AB" and "123" give
                // "AB 123"; isAiport tells the presenter whether the pick-up was an airport.
                presenter.setFlightNumber(isAiport, flightCodeEdt.getText().toString().trim() +
                        " " + flightNumEdt.getText().toString().trim());
                // The plate text goes with the checkbox state, then the estimate is requested for
                // the current trip type id.
                presenter.setPlateName(isPlateChecked, plateEdt.getText().toString().trim());
                presenter.calEstimate(tripTypeSelectionId);
                break;
            case R.id.lay_fr_notes:
            case R.id.tv_notes_hr:
            case R.id.tv_notes_open:
                openNotes();
                break;
            case R.id.tv_hourly_air:
            case R.id.tv_hourly:
                if (SystemClock.elapsedRealtime() - lastHourlyClickTime < 1000) return;
                lastHourlyClickTime = SystemClock.elapsedRealtime();
                // Presenter int 2, the picker minimum in openHours, must be above 0 for the picker
                // to open.
                if (presenter.getInt(2) > 0)
                    openHours((TextView) view);
                break;
            case R.id.mov_cur_loc:
                // Recentres on the latest GPS position; animateCamera ignores it while none
                // exists.
                animateCamera(presenter.getCoordinates(3));
                break;
            default:
                break;
        }
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        currentCal = Calendar.getInstance();
        bookTimeCal.set(Calendar.YEAR, year);
        bookTimeCal.set(Calendar.MONTH, monthOfYear);
        bookTimeCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // Starts at the current hour and minute in 12-hour mode.
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(this,
                currentCal.get(Calendar.HOUR_OF_DAY), currentCal.get(Calendar.MINUTE), false
        );
        timePickerDialog.setAccentColor(ContextCompat.getColor(activity, R.color.btn_gradient_1));
        timePickerDialog.setOkText(NC.getResources().getString(R.string.ok));
        timePickerDialog.setCancelText(NC.getResources().getString(R.string.cancel));
        // A minimum time of now is applied only when the picked date is today.
        if(currentCal.get(Calendar.YEAR)==year && currentCal.get(Calendar.MONTH)==monthOfYear && currentCal.get(Calendar.DAY_OF_MONTH)==dayOfMonth)
            timePickerDialog.setMinTime(currentCal.get(Calendar.HOUR_OF_DAY), currentCal.get(Calendar.MINUTE), currentCal.get(Calendar.SECOND));
        // Steps of 1 let any minute and second be picked.
        timePickerDialog.setTimeInterval(1, 1);
        timePickerDialog.show(activity.getFragmentManager(), "");
    }

    @Override
    public void onTimeSet(TimePickerDialog timePickerDialog, int hourOfDay, int minute, int second) {
        bookTimeCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        bookTimeCal.set(Calendar.MINUTE, minute);
        bookTimeCal.set(Calendar.SECOND, second);
        Date date = bookTimeCal.getTime();
        presenter.setBookTime(date);
        if (pickTimeCv.getVisibility() == GONE) {
            TransitionManager.beginDelayedTransition(componentLay, new Slide(Gravity.BOTTOM));
            pickTimeCv.setVisibility(VISIBLE);
        } else
            TransitionManager.beginDelayedTransition(componentLay, new ChangeText());

        // The format is the short month name, day, year and 12-hour time with AM/PM, in English
        // whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy hh:mm a", Locale.ENGLISH);
        String time = NC.getActivity().getString(R.string.pickup_tim) + " " + sdf.format(date);
        pickUpTimeTv.setText(time);
        dateTimePickerIv.setImageResource(R.drawable.ic_cal_focus);
    }

    private void openNotes() {
        // Shows the notes editor as a dialog at the bottom of the screen; the text is read from
        // and saved to presenter string 1.
        final Dialog dialog = new Dialog(activity);
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.getAttributes().windowAnimations = R.style.DialogStyle;
        // requestFeature has to come before setContentView, because the window rejects it once
        // content is added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dia_notes);
        // notes_char_len is filled with two numbers, the current length and notes_max, both at
        // start and after each edit.
        final String descriptionConcatenateStr = activity.getString(R.string.notes_char_len);
        final int notesMaxLimit = this.getResources().getInteger(R.integer.notes_max);
        FontTextView txtNotes = (FontTextView) dialog.findViewById(R.id.txt_notes);
        FontTextView txtEnterYourReq = (FontTextView) dialog.findViewById(R.id.txt_enter_your_req);
        FontTextView txtExtraCharges = (FontTextView) dialog.findViewById(R.id.txt_extra_charges);
        txtNotes.setText(NC.getResources().getString(R.string.notes));
        txtEnterYourReq.setText(NC.getResources().getString(R.string.notes_desc));
        txtExtraCharges.setText(NC.getResources().getString(R.string.notes_desc_one));
        FontButton btnDone = (FontButton) dialog.findViewById(R.id.btn_ok);
        btnDone.setText(NC.getResources().getString(R.string.done));
        final FontTextView txtNotesCount = (FontTextView) dialog.findViewById(R.id.txt_notes_count);
        txtNotesCount.setText(String.format(descriptionConcatenateStr, 0, notesMaxLimit));
        final EditText notesEdt = (EditText) dialog.findViewById(R.id.edt_notes);
        notesEdt.setTypeface(AppController.getInstance().getTypeFace(1));
        notesEdt.setHint(NC.getResources().getString(R.string.notes_hint));
        notesEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String countTxt = String.format(descriptionConcatenateStr, editable.length(), notesMaxLimit);
                txtNotesCount.setText(countTxt);
            }
        });
        // Saved notes are restored with the cursor at the end.
        if (!TextUtils.isEmpty(presenter.getStringVal(1))) {
            notesEdt.setText(presenter.getStringVal(1));
            notesEdt.setSelection(presenter.getStringVal(1).length());
        }
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animationChangeText();
                // Notes are saved as typed, without trimming, so text of only spaces counts as
                // non-empty and shows the notes row.
                String notes = notesEdt.getText().toString();
                presenter.setStringVal(1, notes);
                // Empty notes hide the notes row and show the add-notes prompt in the airport or
                // hourly section, chosen by isAiport; non-empty notes show the row and hide that
                // prompt.
                if (TextUtils.isEmpty(notes)) {
                    if (isAiport) {
                        notesAirTv.setText(NC.getActivity().getString(R.string.add_notes));
                        notesAirTv.setVisibility(VISIBLE);
                    } else {
                        notesHrTv.setText(NC.getActivity().getString(R.string.add_notes));
                        notesHrTv.setVisibility(VISIBLE);
                    }
                    notesLay.setVisibility(GONE);
                } else {
                    if (isAiport)
                        notesAirTv.setVisibility(GONE);
                    else
                        notesHrTv.setVisibility(GONE);
                    notesLay.setVisibility(VISIBLE);
                }
                notesTv.setText(notes);
                dialog.dismiss();
            }
        });
        // Attributes are copied after show and then given bottom gravity, full width and
        // wrap-content height, so the dialog sits across the bottom.
        dialog.show();
        wmlp.copyFrom(window.getAttributes());
        wmlp.gravity = Gravity.BOTTOM;
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wmlp);
    }

    private void openHours(final TextView textView) {
        // Shows a number picker from presenter int 2 to int 3 that starts at int 1. Done stores
        // the value back in int 1 and writes it, followed by the hours string, into whichever
        // label was tapped, e.g. 4 gives "4 " plus that string.
        final Dialog dialog = new Dialog(activity);
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        window.getAttributes().windowAnimations = R.style.DialogStyle;
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dia_hours);
        FontButton okay = (FontButton) dialog.findViewById(R.id.btn_ok);
        FontTextView hrText = (FontTextView) dialog.findViewById(R.id.txt_hours);
        okay.setText(NC.getResources().getString(R.string.done));
        hrText.setText(NC.getResources().getString(R.string.hours));
        final NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.np_hours);
        numberPicker.setDividerColor(ContextCompat.getColor(activity, R.color.btn_gradient_1));
        numberPicker.setTypeface(AppController.getInstance().getTypeFace(1));
        numberPicker.setMinValue(presenter.getInt(2));
        numberPicker.setValue(presenter.getInt(1));
        numberPicker.setMaxValue(presenter.getInt(3));
        numberPicker.setFadingEdgeEnabled(false);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animationChangeText();
                presenter.setInt(1, numberPicker.getValue());
                String hours = numberPicker.getValue() + " " + NC.getActivity().getString(R.string.hours);
                textView.setText(hours);
                dialog.dismiss();
            }
        });
        dialog.show();
        wmlp.copyFrom(window.getAttributes());
        wmlp.gravity = Gravity.BOTTOM;
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wmlp);
    }

    private void animationChangeText() {
        // beginDelayedTransition records the panel's current state, so it must run before the text
        // changes it should animate.
        TransitionManager.beginDelayedTransition(componentLay, new ChangeText());
    }


    private void applyFontToMenuItem(MenuItem menuItem) {
        // Wraps the current title in a span over its full length with typeface 1, so the title has
        // to be set before this runs, as it is in viewInit.
        SpannableString spannableDrawer = new SpannableString(menuItem.getTitle());
        spannableDrawer.setSpan(new CustomMenuTypeface("", AppController.getInstance().getTypeFace(1)), 0,
                spannableDrawer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        menuItem.setTitle(spannableDrawer);
    }
    /**
     * calling webservice to get result to open help webpage ..
     */

    private class ShowWebpage implements APIResult {

        /**
         * Builds the URL from the API base, the Lang and encode session values and the given
         * parameters, then sends the request at once; the reply arrives in getResult.
         */
        ShowWebpage(String urlParams) {
            String Content_URL = TaxiUtil.API_BASE_URL + "/?lang=" + SessionSave.getSession("Lang", activity)
                    + "&encode=" + SessionSave.getSession("encode", activity) + urlParams;
            new APIService_Retrofit_JSON(activity, this, true, Content_URL).execute();
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            try {
                if (isSuccess) {
                    Intent intent = new Intent(activity, TermsAndConditions.class);
                    Bundle bundle = new Bundle();
                    intent.putExtra("content", result);
                    bundle.putString("name", activity.getString(R.string.help));
                    bundle.putBoolean("status", true);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CToast.ShowToast(activity, activity.getString(R.string.server_con_error));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
