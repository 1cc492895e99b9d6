/*
 * Shows the passenger's saved places as a home slot, a work slot and a list of entries, and sends
 * add, edit and delete requests for them to the server. Loading goes through getList, whose
 * GetFavList callback rebuilds arrayList and the home and work ids; a successful add or delete
 * calls getList again to redraw from the server's answer. Every address choice opens the place
 * picker, and onActivityResult either saves home or work at once or fills the add form for an
 * other place, which the save button then submits. The fields homeFavId, workFavId and otherFavId
 * decide whether a save is sent as an add or as an edit.
 */
package com.jalnelor.Favourites;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;
import com.jalnelor.PlacePickerActivity;
import com.jalnelor.R;
import com.jalnelor.Widgets.FontButton;
import com.jalnelor.Widgets.FontTextView;
import com.jalnelor.Widgets.MovableFloatingActionButton;
import com.jalnelor.data.FavList;
import com.jalnelor.features.CToast;
import com.jalnelor.interfaces.APIResult;
import com.jalnelor.service.APIService_Retrofit_JSON;
import com.jalnelor.service.APIService_Retrofit_JSON_NoProgress;
import com.jalnelor.util.CL;
import com.jalnelor.util.NC;
import com.jalnelor.util.NetworkStatus;
import com.jalnelor.util.SessionSave;
import com.jalnelor.util.ShowToast;
import com.jalnelor.util.TaxiUtil;
import com.jalnelor.util.TransitionHelper;
import com.jalnelor.util.Utility;
import com.transitionseverywhere.ChangeText;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every click on the screen and, through getFavId, the edit and delete taps that the list
 * adapter reports for a row position.
 */
public class FavouriteActivity extends AppCompatActivity implements View.OnClickListener, FavouritesAdapter.getFavIdData {

	private FavouritesAdapter adapter;

	private RecyclerView recyclerView;
	private FontButton btnSave;
	private ImageView btnBack;
	/**
	 * Holds every entry from the last successful load, home and work included, in server order.
	 * The positions that the adapter passes to getFavId index into this list.
	 */
	private ArrayList<FavList> arrayList = new ArrayList<>();

	/**
	 * An empty id means no such entry is known, so the next save for that slot is sent as an add
	 * rather than an edit. resetIds clears all three before each load.
	 */
	private String homeFavId = "", workFavId = "", otherFavId = "";

	/**
	 * favouritePlace, favLatitude and favLongitude hold the address last picked for the form.
	 * favLocationType holds the name of the entry being edited and is empty when a new place is
	 * being added.
	 */
	private String favouriteId = "", favouritePlace = "", favLocationType = "", favLatitude = "", favLongitude = "";

	private AppCompatImageView homeDeleteBtn, workDeleteBtn;

	private FontTextView txtHomeAddress, txtWorkAddress, txtTitle, txtAddOtherFav, txtWork, fav_other_label, fav_label, txtHome;
	private EditText edtAddress, edtName;

	/**
	 * getAirport and isAirportType are 0 or 1 flags taken from the last picker result or from the
	 * entry being edited. getItemPosition is that entry's index in arrayList.
	 */
	private int getAirport = 0, isAirportType = 0, getItemPosition = 0, favLocationTypeId;

	/**
	 * Start point handed to the place picker as a "lat,lng" string. It is read from the "location"
	 * extra that startActivity puts on the intent.
	 */
	private LatLng latLng;

	private LinearLayout layAdd, layMain, layHome, layTitle, layWork, layoutAnimation, layoutFabAnimation;
	private MovableFloatingActionButton floatingActionButton;

	private Dialog mDialog;

	private TextInputLayout textInputLayoutAddress, name_txt;

	/**
	 * Opens this screen with the given start point. On Lollipop and newer, with a view given, that
	 * view is shared with the toolbar title of the new screen under the trans_tool_bar_title
	 * transition name; otherwise a plain start is used.
	 */
	public static void startActivity(Activity activity, LatLng latLng, View view) {
		Intent intent = new Intent(activity, FavouriteActivity.class);
		intent.putExtra("location", latLng);
		if (TaxiUtil.isLollipopHigher() && view != null) {
			activity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
					TransitionHelper.createSafeTransitionParticipants(activity, false,
							new Pair<>(view, activity.getString(R.string.trans_tool_bar_title)))).toBundle());
		} else {
			activity.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TaxiUtil.setupWindowAnimations(getWindow(), FavouriteActivity.this);
		setContentView(R.layout.activity_favourite);

		layoutAnimation = findViewById(R.id.layoutAnimation);
		layoutFabAnimation = findViewById(R.id.fab_layout);
		btnBack = findViewById(R.id.back_click);
		btnSave = findViewById(R.id.fav_save);
		edtName = findViewById(R.id.edt_name);
		edtAddress = findViewById(R.id.edt_address);
		edtAddress.setOnClickListener(this);
		layTitle = findViewById(R.id.title_lay);
		floatingActionButton = findViewById(R.id.fab_add_fav);
		floatingActionButton.setOnClickListener(this);

		recyclerView = findViewById(R.id.recycler_fav_other);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

		btnBack.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		txtAddOtherFav = findViewById(R.id.txt_add_other_fav);
		txtAddOtherFav.setOnClickListener(this);

		textInputLayoutAddress = findViewById(R.id.address_txt);
		textInputLayoutAddress.setOnClickListener(this);
		name_txt = findViewById(R.id.name_txt);


		layMain = findViewById(R.id.main_lay);

		layAdd = findViewById(R.id.add_fav_lay);
		layHome = findViewById(R.id.lay_home);
		layHome.setOnClickListener(this);
		txtTitle = findViewById(R.id.txt_title);

		txtHome = findViewById(R.id.txt_home_title);
		txtHomeAddress = findViewById(R.id.txt_home_address);
		homeDeleteBtn = findViewById(R.id.img_home_delete);
		homeDeleteBtn.setOnClickListener(this);

		layWork = findViewById(R.id.lay_work);
		layWork.setOnClickListener(this);
		txtWork = findViewById(R.id.txt_work_title);
		txtWorkAddress = findViewById(R.id.txt_work_address);

		fav_other_label = findViewById(R.id.fav_other_label);
		fav_label = findViewById(R.id.fav_label);

		workDeleteBtn = findViewById(R.id.img_work_delete);
		workDeleteBtn.setOnClickListener(this);

		initialize();
	}

	private void initialize() {
		txtTitle.setText(NC.getResources().getString(R.string.fav_places));
		txtHome.setText(NC.getResources().getString(R.string.add_home));
		txtWork.setText(NC.getResources().getString(R.string.add_work));
		fav_other_label.setText(NC.getResources().getString(R.string.fav_other_places));
		fav_label.setText(NC.getResources().getString(R.string.menu_favourites));

		btnSave.setText(NC.getResources().getString(R.string.save));
		textInputLayoutAddress.setHint(NC.getResources().getString(R.string.address));
		name_txt.setHint(NC.getResources().getString(R.string.name_txt));

		// requireNonNull throws a NullPointerException if the activity was launched without
		// extras, so launches are expected to go through startActivity.
		if (getIntent() != null)
			latLng = Objects.requireNonNull(getIntent().getExtras()).getParcelable("location");

		// Keeps the save button in step with the name field: an empty name disables it and greys
		// it out, and any text enables it and restores the gradient. onActivityResult repeats the
		// same check, since picking an address does not change the name.
		edtName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (edtName.getText().length() == 0) {
					btnSave.setEnabled(false);
					btnSave.setBackgroundColor(CL.getResources().getColor(FavouriteActivity.this, R.color.md_grey_500));
				} else {
					btnSave.setEnabled(true);
					changeViewBackground(btnSave);

				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Loads the list last, after every view and label it writes to has been set up.
		getList();
	}

	/**
	 * Shows a non-cancelable progress dialog, but only when the device is online. Without a
	 * network no dialog appears, and the later closeDialog then has nothing to dismiss.
	 */
	public void showDialog() {
		try {
			if (NetworkStatus.isOnline(FavouriteActivity.this)) {
				View mDialogView = View.inflate(FavouriteActivity.this, R.layout.progress_bar, null);

				mDialog = new Dialog(FavouriteActivity.this, R.style.dialogwinddow);
				mDialog.setContentView(mDialogView);
				mDialog.setCancelable(false);
				mDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dismisses the progress dialog if one was created and is still showing; otherwise it does
	 * nothing.
	 */
	public void closeDialog() {
		try {
			if (mDialog != null) {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Fades the add form out. beginDelayedTransition has to run before the visibility change so
	 * that the change is captured and animated rather than applied at once.
	 */
	private void makeAnimateAddFavView() {
		Transition fadeTransition = new Fade();
		TransitionSet set = new TransitionSet()
				.addTransition(fadeTransition)
				.setInterpolator(new LinearOutSlowInInterpolator());

		TransitionManager.beginDelayedTransition(layAdd, set); // starts before layout
		layAdd.setVisibility(View.GONE);

	}

	@Override
	public void onBackPressed() {
		// While the add form is open, back only closes the form and returns to the list; the
		// activity finishes only when the form is already hidden.
		if (!isAddLayVisible()) {
			super.onBackPressed();
		}
	}

	/**
	 * Despite its name, this also closes the form when it is open: it shows the list and the add
	 * button again, restores the title and fades the form out. It returns true only when the form
	 * was open, which lets onBackPressed and GetFavList use it for both the check and the reset.
	 */
	private boolean isAddLayVisible() {
		if (layAdd.getVisibility() == View.VISIBLE) {
			layMain.setVisibility(View.VISIBLE);
			floatingActionButton.setVisibility(View.VISIBLE);
			titleChangeAnimation(NC.getResources().getString(R.string.fav_places));
			makeAnimateAddFavView();
			return true;
		}
		return false;

	}

	/**
	 * Animates the title change with the old text going out and the new one coming in. The
	 * transition is started before setText so that the text change is captured.
	 */
	private void titleChangeAnimation(String title) {
		ChangeText changeTitle = new ChangeText().setChangeBehavior(ChangeText.CHANGE_BEHAVIOR_OUT_IN);
		TransitionManager.beginDelayedTransition(layTitle, changeTitle);
		txtTitle.setText(title);
	}

	/**
	 * Switches from the list to the add form and loads it with the given address, coordinates and
	 * airport flags. isType 2 titles the form as an edit of the named place; any other value shows
	 * the general favourites title.
	 */
	private void setLayAddFav(int isType, String name, String place, String lat, String lon, int isAirport, int isAirportBased) {
		layMain.setVisibility(View.GONE);
		floatingActionButton.setVisibility(View.GONE);
		layAdd.setVisibility(View.VISIBLE);

		edtAddress.setText(place);
		favLatitude = lat;
		favLongitude = lon;
		favouritePlace = place;
		getAirport = isAirport;
		isAirportType = isAirportBased;

		edtName.setText(name);
		if (isType == 2) {
			titleChangeAnimation(NC.getResources().getString(R.string.edit) + " " + name);
		} else {
			titleChangeAnimation(NC.getActivity().getString(R.string.fav_places));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_click:
				onBackPressed();
				break;

			case R.id.lay_home: {
				// The values 1, 2 and 3 passed here are the same values that onActivityResult
				// reads back as "type" to choose the home, work or other branch.
				PlacePickerActivity.startActivity(FavouriteActivity.this, latLng.latitude + "," + latLng.longitude, 1, 2);
			}
			break;

			case R.id.lay_work: {
				PlacePickerActivity.startActivity(FavouriteActivity.this, latLng.latitude + "," + latLng.longitude, 2, 2);
			}
			break;

			case R.id.fab_add_fav: {
				// These are cleared here and by the "add other" link, so both always open the form
				// as a new place. The address field keeps the current value, so picking a new
				// address while editing keeps the edit title.
				favLocationType = "";
				otherFavId = "";
				PlacePickerActivity.startActivity(FavouriteActivity.this, latLng.latitude + "," + latLng.longitude, 3, 2);
			}
			break;
			case R.id.txt_add_other_fav: {
				favLocationType = "";
				otherFavId = "";
				PlacePickerActivity.startActivity(FavouriteActivity.this, latLng.latitude + "," + latLng.longitude, 3, 2);
			}
			break;

			case R.id.edt_address: {
				PlacePickerActivity.startActivity(FavouriteActivity.this, latLng.latitude + "," + latLng.longitude, 3, 2);
			}
			break;

			case R.id.fav_save: {
				// Sends the form as an "other" place. addEditPlace chooses add or edit from
				// otherFavId, so the first argument only repeats that field.
				addEditPlace(otherFavId, SessionSave.getSession("Id", this), favouritePlace, edtName.getText().toString().trim(), 3, favLatitude, favLongitude, getAirport, isAirportType);

			}
			break;

			case R.id.img_home_delete: {
				// Deletes the current home entry by the id recorded during the last load. The
				// button is visible only while such an entry exists.
				deleteClick(homeFavId);
			}
			break;

			case R.id.img_work_delete: {
				deleteClick(workFavId);
			}
			break;

			default:
				break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picker results are ignored unless the picker finished with RESULT_OK and returned data.
		if (resultCode == Activity.RESULT_OK && data != null) {
			LatLng latLng = data.getParcelableExtra("location");
			int typePicker = data.getIntExtra("type", 0);
			data.getStringExtra("address");
			String formattedAddress = data.getStringExtra("formatted_add");
			// The picker's booleans become the 0 or 1 integers that the request bodies expect.
			int isAirport = data.getBooleanExtra("isAirport", false) ? 1 : 0;
			int isAirportType = data.getBooleanExtra("isAirportType", false) ? 1 : 0;
			switch (typePicker) {
				//Home
				case 1: {
					// Home and work are saved at once with the localized label as their name.
					// Without a known homeFavId or workFavId, the save is sent as an add.
					addEditPlace(homeFavId, SessionSave.getSession("Id", this), formattedAddress, getString(R.string.home), 1, String.valueOf(latLng.latitude), String.valueOf(latLng.longitude), isAirport, isAirportType);
				}
				break;
				//Work
				case 2: {
					addEditPlace(workFavId, SessionSave.getSession("Id", this), formattedAddress, getString(R.string.work), 2, String.valueOf(latLng.latitude), String.valueOf(latLng.longitude), isAirport, isAirportType);
				}
				break;
				//Others
				case 3: {


					if (edtName.getText().length() == 0) {
						btnSave.setEnabled(false);
						btnSave.setBackgroundColor(CL.getResources().getColor(FavouriteActivity.this, R.color.md_grey_500));
					} else {
						btnSave.setEnabled(true);
						changeViewBackground(btnSave);
					}

					// An empty favLocationType means the form was opened for a new place, so it
					// gets the general title; otherwise it keeps the edit title with the entry's
					// name.
					if (favLocationType.isEmpty()) {
						setLayAddFav(1, favLocationType, formattedAddress, String.valueOf(latLng.latitude), String.valueOf(latLng.longitude), isAirport, isAirportType);
					} else {
						setLayAddFav(2, favLocationType, formattedAddress, String.valueOf(latLng.latitude), String.valueOf(latLng.longitude), isAirport, isAirportType);
					}
				}
				break;
			}
		}
	}

	/**
	 * Builds the request body and chooses add_favourite or edit_favourite for it. Type id 3 is an
	 * other place, type id 1 is home, and any other value, 2 included, falls into the work branch.
	 * The JSON key spellings, p_fav_longtitute among them, are sent exactly as written.
	 */
	private void addEditPlace(String favId, String passengerID, String favPlace, String locationType, int lacationTypeId, String lat, String lng, int isAirport, int isAirportType) {
		JSONObject jsonObject = new JSONObject();
		if (lacationTypeId == 3) {
			try {
				// For "other" places the add-or-edit choice is made by the otherFavId field, not
				// by the favId argument. otherFavId is set only by getFavId action 1 and
				// cleared by the add button, the "add other" link and by resetIds in getList.
				if (otherFavId.isEmpty()) {
					jsonObject.put("passenger_id", passengerID);
					jsonObject.put("p_favourite_place", favPlace);
					jsonObject.put("p_fav_locationtype", locationType);
					jsonObject.put("p_fav_locationtype_id", lacationTypeId);
					jsonObject.put("p_fav_latitude", lat);
					jsonObject.put("p_fav_longtitute", lng);
					jsonObject.put("is_airport", isAirport);
					jsonObject.put("is_airport_type", isAirportType);
					new AddFavPlace("type=add_favourite", jsonObject);
				} else {
					// An edit of an other place takes its id and type id from the list entry at
					// getItemPosition, and its address and name from the form fields rather than
					// from the arguments. getItemPosition must therefore still point at the row
					// that getFavId opened.
					jsonObject.put("p_favourite_id", arrayList.get(getItemPosition).getFavouriteId());
					jsonObject.put("passenger_id", passengerID);
					jsonObject.put("p_favourite_place", edtAddress.getText().toString().trim());
					jsonObject.put("p_fav_locationtype", edtName.getText().toString().trim());
					jsonObject.put("p_fav_locationtype_id", arrayList.get(getItemPosition).getPlaceTypeId());
					jsonObject.put("p_fav_latitude", lat);
					jsonObject.put("p_fav_longtitute", lng);
					jsonObject.put("is_airport", getAirport);
					jsonObject.put("is_airport_type", isAirportType);
					new AddFavPlace("type=edit_favourite", jsonObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (lacationTypeId == 1) {
			try {
				if (homeFavId.isEmpty()) {
					jsonObject.put("passenger_id", passengerID);
					jsonObject.put("p_favourite_place", favPlace);
					jsonObject.put("p_fav_locationtype", locationType);
					jsonObject.put("p_fav_locationtype_id", lacationTypeId);
					jsonObject.put("p_fav_latitude", lat);
					jsonObject.put("p_fav_longtitute", lng);
					jsonObject.put("is_airport", isAirport);
					jsonObject.put("is_airport_type", isAirportType);
					new AddFavPlace("type=add_favourite", jsonObject);
				} else {
					// favId is homeFavId here (see onActivityResult case 1). It is non-empty
					// only after a list load returned a home entry.
					jsonObject.put("p_favourite_id", favId);
					jsonObject.put("passenger_id", passengerID);
					jsonObject.put("p_favourite_place", favPlace);
					jsonObject.put("p_fav_locationtype", locationType);
					jsonObject.put("p_fav_locationtype_id", lacationTypeId);
					jsonObject.put("p_fav_latitude", lat);
					jsonObject.put("p_fav_longtitute", lng);
					jsonObject.put("is_airport", isAirport);
					jsonObject.put("is_airport_type", isAirportType);
					new AddFavPlace("type=edit_favourite", jsonObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			// Any type id other than 1 and 3 is treated as work, and workFavId alone decides
			// between add and edit.
			try {
				if (workFavId.isEmpty()) {
					jsonObject.put("passenger_id", passengerID);
					jsonObject.put("p_favourite_place", favPlace);
					jsonObject.put("p_fav_locationtype", locationType);
					jsonObject.put("p_fav_locationtype_id", lacationTypeId);
					jsonObject.put("p_fav_latitude", lat);
					jsonObject.put("p_fav_longtitute", lng);
					jsonObject.put("is_airport", isAirport);
					jsonObject.put("is_airport_type", isAirportType);
					new AddFavPlace("type=add_favourite", jsonObject);
				} else {
					jsonObject.put("p_favourite_id", favId);
					jsonObject.put("passenger_id", passengerID);
					jsonObject.put("p_favourite_place", favPlace);
					jsonObject.put("p_fav_locationtype", locationType);
					jsonObject.put("p_fav_locationtype_id", lacationTypeId);
					jsonObject.put("p_fav_latitude", lat);
					jsonObject.put("p_fav_longtitute", lng);
					jsonObject.put("is_airport", isAirport);
					jsonObject.put("is_airport_type", isAirportType);
					new AddFavPlace("type=edit_favourite", jsonObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Runs before each load so that entries removed on the server leave no stale ids behind. After
	 * the load, only the entries returned in it set the ids again.
	 */
	private void resetIds() {
		homeFavId = "";
		workFavId = "";
		otherFavId = "";
	}

	/**
	 * When offline, the request is skipped and only a log line is written. The ids and the views
	 * then keep their previous state.
	 */
	private void getList() {
		try {
			if (TaxiUtil.isOnline(FavouriteActivity.this)) {
				resetIds();
				new GetFavList("type=get_favourite_list");
			} else {
				Log.d("NO Internet Available", "show alert from broadcasr receiver");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * action 1 opens the form to edit the row at position, and action 2 deletes it. The favId
	 * argument is not used; the row is always looked up by position in arrayList.
	 */
	@Override
	public void getFavId(int favId, int action, int position) {
		switch (action) {
			case 1:
				favLocationType = arrayList.get(position).getfavLoctionType();
				setLayAddFav(2, favLocationType, arrayList.get(position).getfavouritePlace(), arrayList.get(position).getfavLatitude(),
						arrayList.get(position).getfavLongitute(), arrayList.get(position).getIsAirport(), arrayList.get(position).getIsAirportTypeBased());
				getItemPosition = position;
				// Setting otherFavId here is what makes the next save of the form go out as an
				// edit of this row.
				otherFavId = arrayList.get(position).getFavouriteId();
				break;
			case 2:


				// Deletes by the entry's own favourite id, and the list is reloaded after the
				// server confirms.
				deleteClick(arrayList.get(position).favouriteId);

				break;
			default:
				break;
		}
	}

	/**
	 * Requests the passenger's favourites and rebuilds the screen from the answer. The constructor
	 * shows the progress dialog, and every path through getResult dismisses it again.
	 */
	private class GetFavList implements APIResult {
		GetFavList(String url) {
			showDialog();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("passenger_id", SessionSave.getSession("Id", FavouriteActivity.this));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			new APIService_Retrofit_JSON_NoProgress(FavouriteActivity.this, this, jsonObject, false).execute(url);
		}

		@Override
		public void getResult(boolean isSuccess, String result) {
			// Closes the add form after any load. A save that reloads the list therefore also
			// returns the user to it.
			isAddLayVisible();
			if (isSuccess) {
				try {
					closeDialog();
					JSONObject response = new JSONObject(result);
					// Clearing happens before the status check, so a status of 0 or an error also
					// leaves the list empty.
					arrayList.clear();
					if (response.getInt("status") == 1) {
						JSONArray jsonArray = response.getJSONArray("detail");
						int len = jsonArray.length();
						for (int i = 0; i < len; i++) {
							// The type id is compared as a string. "1" fills the home slot and "2"
							// fills the work slot, and each entry, home and work included, is
							// still added to arrayList below.
							if (jsonArray.getJSONObject(i).getString("fav_loction_type_id").equalsIgnoreCase("1")) {
								setHomeWorkViews(1, jsonArray.getJSONObject(i).getString("p_favourite_id"), jsonArray.getJSONObject(i).getString("p_favourite_place"));
							} else if (jsonArray.getJSONObject(i).getString("fav_loction_type_id").equalsIgnoreCase("2")) {
								setHomeWorkViews(2, jsonArray.getJSONObject(i).getString("p_favourite_id"), jsonArray.getJSONObject(i).getString("p_favourite_place"));
							}
							// The last constructor argument is fixed at 0, so the airport-type
							// flag of a loaded entry is always 0 whatever the server sent.
							FavList favList = new FavList(jsonArray.getJSONObject(i).getString("p_favourite_id"),
									jsonArray.getJSONObject(i).getString("p_favourite_place"),
									jsonArray.getJSONObject(i).getString("p_fav_latitude"),
									jsonArray.getJSONObject(i).getString("p_fav_longtitute"),
									jsonArray.getJSONObject(i).getString("fav_loction_type"),
									jsonArray.getJSONObject(i).getString("fav_loction_type_id"),
									jsonArray.getJSONObject(i).getInt("is_airport"),
									0);
							arrayList.add(favList);

						}

						// After the loop, this resets the home and work slots that no entry filled
						// back to their "add" labels.
						setHomeWorkViews(3, "", "");
						//Send Favourites List to Adapter
						adapter = new FavouritesAdapter(arrayList, FavouriteActivity.this, FavouriteActivity.this);
						recyclerView.setAdapter(adapter);
						recyclerView.setVisibility(View.VISIBLE);
						runLayoutAnimation(recyclerView);
						layoutAnimation(layoutAnimation);

					} else if (response.getInt("status") == 0) {
						// Status 0 clears both slots and hides the list.
						setHomeWorkViews(4, "", "");
					} else {
						// Any other status shows the server's message.
						ShowToast.center(FavouriteActivity.this, response.getString("message"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
					closeDialog();
				}
			} else {
				closeDialog();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CToast.ShowToast(FavouriteActivity.this, getString(R.string.server_con_error));
					}
				});

			}
			// The add-button layout animates after every response, failed ones included.
			layoutAnimation(layoutFabAnimation);
		}
	}

	/**
	 * Sends a delete for the given id. For home or work the id comes from the last load; the
	 * callback reloads the list on success.
	 */
	public void deleteClick(String removeFavId) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("passenger_id", "" + SessionSave.getSession("Id", FavouriteActivity.this));
			jsonObject.put("p_favourite_id", removeFavId);
			new DelFavPlace("type=delete_favourite", jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mode 1 fills the home slot and mode 2 the work slot, each recording the entry's id and
	 * showing the address and delete button. Mode 3 resets only the slots whose id is still empty,
	 * and mode 4 resets both and hides the list; other values do nothing.
	 */
	private void setHomeWorkViews(int isHomeorWork, String favId, String place) {
		switch (isHomeorWork) {
			case 1:
				homeFavId = favId;
				txtHome.setText(NC.getResources().getString(R.string.home));
				txtHomeAddress.setText(place);
				txtHomeAddress.setVisibility(View.VISIBLE);
				homeDeleteBtn.setVisibility(View.VISIBLE);
				break;

			case 2:
				workFavId = favId;
				txtWork.setText(NC.getResources().getString(R.string.work));
				txtWorkAddress.setText(place);
				txtWorkAddress.setVisibility(View.VISIBLE);
				workDeleteBtn.setVisibility(View.VISIBLE);
				break;

			// Running after the loop, this mode leaves untouched the slots that the loop just
			// filled.
			case 3:
				if (homeFavId.isEmpty()) {
					txtHome.setText(NC.getResources().getString(R.string.add_home));
					homeDeleteBtn.setVisibility(View.GONE);
					txtHomeAddress.setVisibility(View.GONE);
				}
				if (workFavId.isEmpty()) {
					txtWork.setText(NC.getResources().getString(R.string.add_work));
					workDeleteBtn.setVisibility(View.GONE);
					txtWorkAddress.setVisibility(View.GONE);
				}
				break;

			case 4:
				txtHome.setText(NC.getResources().getString(R.string.add_home));
				homeDeleteBtn.setVisibility(View.GONE);
				txtHomeAddress.setVisibility(View.GONE);
				recyclerView.setVisibility(View.GONE);

				txtWork.setText(NC.getResources().getString(R.string.add_work));
				workDeleteBtn.setVisibility(View.GONE);
				txtWorkAddress.setVisibility(View.GONE);

				break;
		}
	}

	/**
	 * Sends an add or edit request as soon as it is constructed; the endpoint is chosen by the url
	 * argument.
	 */
	private class AddFavPlace implements APIResult {
		private String Message;

		public AddFavPlace(String url, JSONObject jsonObject) {
			new APIService_Retrofit_JSON(FavouriteActivity.this, this, jsonObject, false).execute(url);

		}

		@Override
		public void getResult(boolean isSuccess, String result) {
			if (isSuccess) {
				try {
					JSONObject response = new JSONObject(result);
					Message = response.getString("message");
					// Only status 1 triggers a reload, and that reload also closes the add form.
					// On any other status the form stays open and the server's message is shown in
					// an alert.
					if (response.getInt("status") == 1) {

						getList();
					} else {
						Utility.alert_view(FavouriteActivity.this, NC.getResources().getString(R.string.message) + "", Message + "", NC.getResources().getString(R.string.ok) + "", "");

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CToast.ShowToast(FavouriteActivity.this, NC.getResources().getString(R.string.server_con_error));
					}
				});

			}
		}
	}

	/**
	 * Sends a delete request as soon as it is constructed and reloads the list when the server
	 * confirms it.
	 */
	private class DelFavPlace implements APIResult {
		private String Message;

		DelFavPlace(String url, JSONObject jsonObject) {
			new APIService_Retrofit_JSON(FavouriteActivity.this, this, jsonObject, false).execute(url);

		}

		@Override
		public void getResult(boolean isSuccess, String result) {
			if (isSuccess) {
				try {
					JSONObject response = new JSONObject(result);
					Message = response.getString("message");
					if (response.getInt("status") == 1) {
						getList();
					} else {
						// A refused delete shows the server's message and leaves the screen as it
						// was.
						ShowToast.center(FavouriteActivity.this, Message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CToast.ShowToast(FavouriteActivity.this, getString(R.string.server_con_error));
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters this activity from the transition helper before the normal teardown.
		TransitionHelper.removeActivityFromTransitionManager(this);
		super.onDestroy();
	}

	/**
	 * Plays a bottom-to-top entry animation on the list rows. The controller is set first, and the
	 * adapter is notified before the animation is scheduled, so that the new rows are laid out and
	 * animated.
	 */
	private void runLayoutAnimation(final RecyclerView recyclerView) {
		final Context context = recyclerView.getContext();
		final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_anim_bottom_top);

		recyclerView.setLayoutAnimation(controller);
		recyclerView.getAdapter().notifyDataSetChanged();
		recyclerView.scheduleLayoutAnimation();
	}

	/**
	 * Plays the same bottom-to-top animation on the children of a plain layout; no adapter is
	 * involved.
	 */
	private void layoutAnimation(final LinearLayout linearLayout) {
		final Context context = linearLayout.getContext();
		final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_anim_bottom_top);
		linearLayout.setLayoutAnimation(controller);
		linearLayout.scheduleLayoutAnimation();
	}

	/**
	 * Gives the save button its enabled look. Both branches call the same method, which makes its
	 * own version check.
	 */
	private void changeViewBackground(FontButton view) {
		int color1 = CL.getResources().getColor(FavouriteActivity.this, R.color.btn_gradient_1);
		int color2 = CL.getResources().getColor(FavouriteActivity.this, R.color.btn_gradient_2);
		int ripple_color = CL.getResources().getColor(FavouriteActivity.this, R.color.white);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			view.setBackground(getAdaptiveRippleDrawable(color1, color2, ripple_color));
		} else {
			view.setBackground(getAdaptiveRippleDrawable(color1, color2, ripple_color));
		}
	}

	/**
	 * On Lollipop and newer, returns a white-ripple drawable over a left-to-right gradient from
	 * color1 to color2 with a corner radius of 10. Older versions get a plain state list instead,
	 * with color1 as normal and color2 when pressed.
	 */
	public static Drawable getAdaptiveRippleDrawable(int color1, int color2, int ripple_color) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{color1, color2}
			);
			gradientDrawable.setCornerRadius(10f);

			return new RippleDrawable(ColorStateList.valueOf(ripple_color), gradientDrawable, getRippleMask(ripple_color));
		} else {
			return getStateListDrawable(color1, color2);
		}
	}

	private static Drawable getRippleMask(int color) {
		// A round rect takes eight values, an x and a y radius for each of the four corners, so
		// every corner here gets a radius of 3. The ripple is clipped to this shape.
		float[] outerRadii = new float[8];
		Arrays.fill(outerRadii, 3.0f);

		RoundRectShape r = new RoundRectShape(outerRadii, null, null);
		ShapeDrawable shapeDrawable = new ShapeDrawable(r);
		shapeDrawable.getPaint().setColor(color);

		return shapeDrawable;
	}

	/**
	 * Returns a drawable that shows pressed while pressed, focused or activated, and normal
	 * otherwise.
	 */
	public static StateListDrawable getStateListDrawable(int normal, int pressed) {

		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressed));
		stateListDrawable.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(pressed));
		stateListDrawable.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(pressed));
		// A StateListDrawable uses the first entry whose states match. The empty state set matches
		// everything, so it must stay last, or it would hide the pressed color.
		stateListDrawable.addState(new int[]{}, new ColorDrawable(normal));

		return stateListDrawable;
	}

}
