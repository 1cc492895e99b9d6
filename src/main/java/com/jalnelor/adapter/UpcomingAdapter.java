/*
 * Binds a passenger's upcoming bookings into recycler rows and handles what each row offers:
 * tracking a trip, cancelling it with a reason, or looking up live flight status for the booked
 * flight. onBindViewHolder picks one layout per row from travel_status and wires click listeners
 * that read the row position back from view tags. A flight tap starts FlightStatsAsny, whose
 * background sendGET fills the adapter's flight fields from the JSON reply; onPostExecute then
 * reads those fields on the main thread to build flightInfoDialog or show a toast. The cancel path
 * records selectedTripId before openCancellation, whose submit button hands it to the TripHistory
 * screen.
 */
package com.jalnelor.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.jalnelor.R;
import com.jalnelor.Widgets.FontButton;
import com.jalnelor.Widgets.FontTextView;
import com.jalnelor.data.apiData.UpcomingResponse;
import com.jalnelor.tripHistory.TripHistory;
import com.jalnelor.tripInProgress.InProgressActivity;
import com.jalnelor.util.AppController;
import com.jalnelor.util.CL;
import com.jalnelor.util.Colorchange;
import com.jalnelor.util.NC;
import com.jalnelor.util.NoSSLv3SocketFactory;
import com.jalnelor.util.SessionSave;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One adapter instance owns all flight lookup state, so only the most recent lookup's values are
 * ever available to the dialog.
 */
public class UpcomingAdapter extends RecyclerView.Adapter<UpcomingAdapter.CustomViewHolder> {
    /**
     * Kept as the caller's list reference, so row count and row data always reflect whatever that
     * list holds at bind or click time.
     */
    private final List<UpcomingResponse.PastBooking> data;
    private ProgressDialog progressDialog;
    private Dialog mAdFlightInfo;
    private Dialog mDialog;
    /**
     * These flight fields are written by sendGET on the background thread and read in
     * onPostExecute after it finishes; clearText resets them at the start of each successful HTTP
     * response.
     */
    private String flightName;
    private String flightNumber;
    private String departureTerminal;
    /**
     * Starts as "-" but clearText sets it to an empty string, which flightInfoDialog turns back
     * into "-" on display.
     */
    private String departureGate = "-";
    private String estimatedTime;
    private String scheduledTime;
    private String flightArrivalDate;
    private String arrivalDate;
    private String timeZoneAbbreviation;
    private String arrivalFSCode;
    private String arrivalCountryName;
    private String status;
    private String actualTime;
    /**
     * True only when the last response had an appendix with airlines and airports plus a
     * flightStatuses array; onPostExecute shows the dialog only in that case.
     */
    private boolean flightLinkStatus;
    private TripHistory mContext;
    private SSLSocketFactory NoSSLv3Factory;
    private SSLContext sslcontext = null;
    /**
     * Shared between the row click that sets it and the cancel dialog's submit button that reads
     * it, so it always refers to the last row whose track or cancel button was tapped.
     */
    private int selectedTripId;

    /**
     * Builds a TLS 1.2 SSLContext initialised with the default key and trust managers, asks Play
     * services to update the security provider if needed, then wraps the context's socket factory.
     * Each step's checked exceptions are only printed, so construction carries on after a failure.
     */
    public UpcomingAdapter(TripHistory mContext, List<UpcomingResponse.PastBooking> data) {
        this.mContext = mContext;
        this.data = data;
        this.progressDialog = null;
        try {
            sslcontext = SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            sslcontext.init(null, null, null);
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        try {
            ProviderInstaller.installIfNeeded(mContext);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
        // getSocketFactory is called on sslcontext directly, so this line needs getInstance to
        // have returned a context.
        NoSSLv3Factory = new NoSSLv3SocketFactory(sslcontext.getSocketFactory());
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.upcoming_list_item, parent, false);
        // Applied once per inflated row, before the holder caches its child views, so recycled
        // rows keep whatever it set.
        Colorchange.ChangeColor((ViewGroup) view, mContext);
        return new UpcomingAdapter.CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {

        // Both images load only when profile_image is non-blank; otherwise the map image is cleared
        // and the driver image set to the default. profile_image is dereferenced, so every row must
        // carry a non-null value.
        if (!data.get(position).profile_image.trim().equals("")) {
            // The map image is loaded only alongside a non-blank profile image; a row with a map
            // URL but a blank profile image shows no map.
            Picasso.get().load(data.get(position).map_image).into(holder.map_image);
            Picasso.get().load(data.get(position).profile_image)
                    .error(R.drawable.user)
                    .into(holder.driver_image);
        } else {
            // Loading a null path cancels any pending request on the recycled view and clears it,
            // so an old row's image does not linger.
            Picasso.get().load((String) null).into(holder.map_image);
            // Same clearing step, but the placeholder leaves the default user drawable in the
            // driver slot.
            Picasso.get().load((String) null).placeholder(R.drawable.user).into(holder.driver_image);
        }
        holder.trip_time.setText(data.get(position).pickup_time);
        // Resulting label is the trip_id string followed by "# " and the raw log id, for example
        // "<trip_id># 512".
        holder.txt_trip_id.setText(NC.getResources().getString(R.string.trip_id) + "# " + data.get(position).passengers_log_id);

        // The flight icon appears only when the row has a status other than "11", a flight number
        // that is neither "0", a single space nor empty, and the skip_flight_stats session value
        // equals "0"; every other row hides the icon in the else branch.
        if (data.get(position).travel_status != null
                && !data.get(position).travel_status.trim().equals("11") && !data.get(position).flight_number.equalsIgnoreCase("0")
                && !data.get(position).flight_number.equalsIgnoreCase(" ") && !TextUtils.isEmpty(data.get(position).flight_number)
                && SessionSave.getSession("skip_flight_stats", mContext).equalsIgnoreCase("0")) {
            // The tag carries the bound position into the listener, which reads it back instead of
            // the captured bind-time variable.
            holder.flight_track_img.setTag(position);
            holder.flight_track_img.setVisibility(View.VISIBLE);
            holder.flight_track_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click re-reads the context from the view, which must therefore be hosted
                    // by a TripHistory or the cast fails.
                    mContext = (TripHistory) view.getContext();
                    int position = (int) view.getTag();
                    arrivalDate = data.get(position).pickuptime;
                    String flightNo = data.get(position).flight_number;
                    String arrivalUtcDepartureDateTime = "";
                    String pickupDate;
                    // Takes the date part before the first whitespace of pickuptime and swaps
                    // dashes for slashes, so "yyyy-MM-dd hh:mm" becomes "yyyy/MM/dd" for the
                    // request path. An empty pickuptime leaves the date segment empty.
                    if (!data.get(position).pickuptime.equalsIgnoreCase("")) {
                        pickupDate = data.get(position).pickuptime.split("\\s+")[0];
                        arrivalUtcDepartureDateTime = pickupDate.replace('-', '/');
                    }

                    String carrierCode;
                    String flightNumber;
                    if (!flightNo.equalsIgnoreCase("")) {
                        // The flight number must have the form "<carrier> <number>" with
                        // whitespace between them. For example "AB 123" gives carrier "AB" and
                        // number "123", while "AB123" only gets the "no info" toast.
                        String[] flightParts = flightNo.split("\\s+");
                        if (flightParts.length < 2) {
                            showNoInfoToast();
                            return;
                        }
                        carrierCode = flightParts[0];
                        flightNumber = flightParts[1];
                        // The three strings arrive in doInBackground as params[0..2] in this
                        // order: carrier, number, date.
                        new FlightStatsAsny().execute(carrierCode, flightNumber,
                                arrivalUtcDepartureDateTime);
                    }
                }
            });
        } else {
            holder.flight_track_img.setVisibility(View.GONE);
        }

        // travel_status picks the row layout: "11" shows a not-yet-confirmed label with a cancel
        // button, "0" shows the travel message with a cancel button, any other value shows a Track
        // Now button, and null hides both buttons.
        if (data.get(position).travel_status != null) {
            if (!data.get(position).travel_status.trim().equals("0")) {

                if (data.get(position).travel_status.trim().equals("11")) {

                    // Unconfirmed bookings hide the trip id block and driver name because there is
                    // no assigned trip to show yet.
                    holder.tripIdLay.setVisibility(View.GONE);
                    holder.trip_driver_name.setVisibility(View.GONE);

                    holder.trip_track.setTag(position);
                    holder.trip_track.setVisibility(View.VISIBLE);
                    holder.trip_track.setText(NC.getResources().getString(R.string.yet_confirm));
                    holder.trip_track.setTextColor(CL.getResources().getColor(mContext, R.color.limo_orange));
                    // Clearing the listener matters because a recycled holder may still carry the
                    // Track Now listener from an earlier row.
                    holder.trip_track.setOnClickListener(null);

                    holder.trip_cancel.setTag(position);
                    holder.trip_cancel.setVisibility(View.VISIBLE);
                    holder.trip_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // passengers_log_id must be a decimal integer after trimming, or
                            // parseInt throws NumberFormatException here on click.
                            selectedTripId = Integer.parseInt(data.get((Integer) view.getTag()).passengers_log_id.trim());
                            openCancellation();
                        }
                    });

                } else {

                    holder.tripIdLay.setVisibility(View.VISIBLE);
                    holder.trip_driver_name.setVisibility(View.VISIBLE);
                    // In the tracking case the driver-name slot shows the vehicle model name
                    // rather than a driver.
                    holder.trip_driver_name.setText(data.get(position).model_name);

                    holder.trip_track.setVisibility(View.VISIBLE);
                    holder.trip_track.setText(NC.getResources().getString(R.string.track_now));
                    holder.trip_track.setTextColor(CL.getResources().getColor(mContext, R.color.limo_green));
                    holder.trip_cancel.setVisibility(View.GONE);

                    holder.trip_track.setTag(position);
                    holder.trip_track.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectedTripId = Integer.parseInt(data.get((Integer) view.getTag()).passengers_log_id.trim());
                            // The id is stored under "trip_id" in the session before launching the
                            // in-progress screen, which receives the same id directly.
                            SessionSave.saveSession("trip_id", selectedTripId + "", mContext);
                            InProgressActivity.start(mContext, selectedTripId);
                        }
                    });
                }

            } else {
                // Status "0" reuses the driver-name slot for travel_msg and offers only
                // cancellation.
                holder.tripIdLay.setVisibility(View.VISIBLE);
                holder.trip_driver_name.setVisibility(View.VISIBLE);
                holder.trip_driver_name.setText(data.get(position).travel_msg);

                holder.trip_track.setVisibility(View.GONE);
                holder.trip_cancel.setVisibility(View.VISIBLE);
                holder.trip_cancel.setTag(position);
                holder.trip_cancel.setTextColor(CL.getColor(mContext, R.color.btn_gradient_1));

                holder.trip_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedTripId = Integer.parseInt(data.get((Integer) view.getTag()).passengers_log_id.trim());
                        openCancellation();
                    }
                });
            }
        } else {
            // The driver-name visibility is left as the recycled holder had it, since only the id
            // block and buttons are set here.
            holder.tripIdLay.setVisibility(View.VISIBLE);
            holder.trip_track.setVisibility(View.GONE);
            holder.trip_cancel.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a full-screen cancel dialog with a live character counter; it reads selectedTripId
     * only when Submit is pressed, so the id must be set before the dialog opens.
     */
    private void openCancellation() {
        final String descriptionConcatenateStr = mContext.getString(R.string.notes_char_len);
        final int maxDescriptionChar = mContext.getResources().getInteger(R.integer.cancel_reason_max);

        final Dialog cancelDialog = new Dialog(mContext);
        final WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        Window window = cancelDialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.getAttributes().windowAnimations = R.style.DialogStyle;
        // requestFeature has to run before setContentView, or Android throws once content has been
        // added to the window.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cancelDialog.setContentView(R.layout.dia_cancel_ride);

        final FontTextView txtNotesCount = cancelDialog.findViewById(R.id.txt_notes_count);
        // The notes_char_len format takes two numbers, current length then maximum; it starts at 0
        // and the max comes from the cancel_reason_max integer resource.
        txtNotesCount.setText(String.format(descriptionConcatenateStr, 0, maxDescriptionChar));

        cancelDialog.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelDialog.dismiss();
            }
        });

        final EditText reasonEdt = cancelDialog.findViewById(R.id.edt_message);
        reasonEdt.setTypeface(AppController.getInstance().getTypeFace(1));
        reasonEdt.setHint(NC.getResources().getString(R.string.write_your_message));

        ((FontTextView) cancelDialog.findViewById(R.id.txt_reason_for_cancellation)).setText(NC.getResources().getString(R.string.reason_for_cancellation));
        ((FontTextView) cancelDialog.findViewById(R.id.tv_len)).setText(NC.getResources().getString(R.string.Character_left));
        ((FontButton) cancelDialog.findViewById(R.id.btn_continue)).setText(NC.getResources().getString(R.string.submit));

        reasonEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit reformats the counter, so typing 12 characters shows 12 against the
                // maximum; the counter only reports length, and any limit has to come from the
                // layout.
                txtNotesCount.setText(String.format(descriptionConcatenateStr, s.length(), maxDescriptionChar));
            }
        });

        cancelDialog.findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // A reason of zero length shows the cancel_reason toast and keeps the dialog open;
                // otherwise the trip id, text and dialog are passed to the host screen's
                // cancelRide.
                if (!TextUtils.isEmpty(reasonEdt.getText().toString()))
                    mContext.cancelRide(selectedTripId, reasonEdt.getText().toString(), cancelDialog);
                else
                    Toast.makeText(mContext, NC.getResources().getString(R.string.cancel_reason), Toast.LENGTH_SHORT).show();
            }
        });

        // The current window attributes are copied first so the style and animation survive, then
        // width and height are forced to MATCH_PARENT after show, overriding the size the dialog
        // took when shown.
        wlp.copyFrom(window.getAttributes());
        cancelDialog.show();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches each row's child views once at creation, so binding avoids repeated findViewById
     * lookups.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout tripIdLay;
        private ImageView map_image;
        private FontTextView txt_trip_id;
        private ImageView flight_track_img;
        private ImageView driver_image;
        private FontTextView trip_time;
        private FontTextView trip_driver_name;
        private FontTextView trip_track;
        private FontTextView trip_cancel;

        CustomViewHolder(View itemView) {
            super(itemView);
            tripIdLay = itemView.findViewById(R.id.tripId_lay);
            map_image = itemView.findViewById(R.id.map_image);
            txt_trip_id = itemView.findViewById(R.id.txt_trip_id);
            flight_track_img = itemView.findViewById(R.id.flight_track_img);
            driver_image = itemView.findViewById(R.id.driver_image);
            trip_time = itemView.findViewById(R.id.trip_time);
            trip_driver_name = itemView.findViewById(R.id.trip_driver_name);
            trip_track = itemView.findViewById(R.id.trip_track);
            trip_cancel = itemView.findViewById(R.id.trip_cancel);
        }
    }

    /**
     * Parameters shadow the same-named fields, but status is read from the field, so this must run
     * after sendGET has set it.
     */
    private void flightInfoDialog(Context context, String flightName, String flightNumber, String arrivallDate,
                                  String scheduledTime, String estimatedTime, String departureTerminal,
                                  String departureGate, String actualTime) {
        // Dismissing a still-open dialog first keeps at most one flight dialog on screen when
        // lookups repeat.
        if (mAdFlightInfo != null && mAdFlightInfo.isShowing()) mAdFlightInfo.dismiss();

        View dialogView = View.inflate(context, R.layout.flight_track_dialog, null);
        mAdFlightInfo = new Dialog(context, R.style.NewDialog);
        mAdFlightInfo.setContentView(dialogView);
        mAdFlightInfo.setCancelable(true);

        FontTextView flight_name_txt = (FontTextView) mAdFlightInfo.findViewById(R.id.flight_name_txt);
        FontTextView flight_number_txt = (FontTextView) mAdFlightInfo.findViewById(R.id.flight_number_txt);
        FontTextView arrival_date_txt = (FontTextView) mAdFlightInfo.findViewById(R.id.arrival_date_txt);
        FontTextView scheduled_time_txt = (FontTextView) mAdFlightInfo.findViewById(R.id.scheduled_time_txt);
        FontTextView estimated_time_txt = (FontTextView) mAdFlightInfo.findViewById(R.id.estimated_time_txt);
        FontTextView departureTerminal_txt = (FontTextView) mAdFlightInfo.findViewById(R.id.departureTerminal_txt);
        FontTextView departureGate_txt = (FontTextView) mAdFlightInfo.findViewById(R.id.departureGate_txt);
        LinearLayout flight_name_lay = (LinearLayout) mAdFlightInfo.findViewById(R.id.flight_name_lay);
        LinearLayout flight_number_lay = (LinearLayout) mAdFlightInfo.findViewById(R.id.flight_number_lay);
        LinearLayout arrival_date_lay = (LinearLayout) mAdFlightInfo.findViewById(R.id.arrival_date_lay);
        LinearLayout scheduled_date_lay = (LinearLayout) mAdFlightInfo.findViewById(R.id.schedule_date_lay);
        LinearLayout estimated_lay = (LinearLayout) mAdFlightInfo.findViewById(R.id.estimated_lay);
        FontTextView flightStatus = (FontTextView) mAdFlightInfo.findViewById(R.id.flightStatus);
        LinearLayout actual_lay = (LinearLayout) mAdFlightInfo.findViewById(R.id.actual_lay);
        FontTextView actual_time_txt = (FontTextView) mAdFlightInfo.findViewById(R.id.actual_time_txt);

        // Name, number, arrival date and scheduled time each hide their whole row when empty
        // instead of showing a blank value.
        if (TextUtils.isEmpty(flightName)) {
            flight_name_lay.setVisibility(View.GONE);
        } else {
            flight_name_lay.setVisibility(View.VISIBLE);
            flight_name_txt.setText(flightName);
        }

        if (TextUtils.isEmpty(flightNumber)) {
            flight_number_lay.setVisibility(View.GONE);
        } else {
            flight_number_lay.setVisibility(View.VISIBLE);
            flight_number_txt.setText(flightNumber);
        }

        if (TextUtils.isEmpty(arrivallDate)) {
            arrival_date_lay.setVisibility(View.GONE);
        } else {
            arrival_date_lay.setVisibility(View.VISIBLE);
            arrival_date_txt.setText(arrivallDate);
        }

        if (TextUtils.isEmpty(scheduledTime)) {
            scheduled_date_lay.setVisibility(View.GONE);
        } else {
            scheduled_date_lay.setVisibility(View.VISIBLE);
            scheduled_time_txt.setText(scheduledTime);
        }

        // Landed flights show the actual arrival time instead of the estimate
        if (status.equalsIgnoreCase(NC.getResources().getString(R.string.landed))) {
            if (TextUtils.isEmpty(actualTime)) {
                actual_lay.setVisibility(View.GONE);
            } else {
                actual_lay.setVisibility(View.VISIBLE);
                actual_time_txt.setText(actualTime);
            }
            estimated_lay.setVisibility(View.GONE);
        } else {
            actual_lay.setVisibility(View.GONE);
            if (TextUtils.isEmpty(estimatedTime)) {
                estimated_lay.setVisibility(View.GONE);
            } else {
                estimated_lay.setVisibility(View.VISIBLE);
                estimated_time_txt.setText(estimatedTime);
            }
        }

        // Terminal, gate and status always keep their rows and fall back to "-" when empty.
        if (TextUtils.isEmpty(departureTerminal)) {
            departureTerminal_txt.setText("-");

        } else {
            departureTerminal_txt.setText(departureTerminal);
        }

        if (TextUtils.isEmpty(departureGate)) {
            departureGate_txt.setText("-");

        } else {
            departureGate_txt.setText(departureGate);
        }

        if (TextUtils.isEmpty(status)) {
            flightStatus.setText("-");

        } else {
            flightStatus.setText(status);
        }

        mAdFlightInfo.show();

    }

    /**
     * Resets every field sendGET writes, so a reply missing a section cannot show values left from
     * an earlier flight; flightLinkStatus starts false and becomes true only at the end of a full
     * parse.
     */
    private void clearText() {
        flightName = "";
        flightNumber = "";
        scheduledTime = "";
        estimatedTime = "";
        departureTerminal = "";
        departureGate = "";
        flightArrivalDate = "";
        actualTime = "";
        status = "";
        timeZoneAbbreviation = "";
        arrivalFSCode = "";
        arrivalCountryName = "";
        flightLinkStatus = false;
    }

    /**
     * Maps one- or two-letter status codes to readable words, for example "C" to "Canceled"; any
     * unlisted code is returned unchanged, and an empty code stays empty.
     */
    private String checkStatus(String status) {
        String value = "";
        switch (status) {
            case "A":
                value = "Active";
                break;
            case "C":
                value = "Canceled";
                break;
            case "D":
                value = "Diverted";
                break;
            case "DN":
                value = "Data source needed";
                break;
            case "L":
                value = "Landed";
                break;
            case "NO":
                value = "Not Operational";
                break;
            case "R":
                value = "Redirected";
                break;
            case "S":
                value = "Scheduled";
                break;
            case "U":
                value = "Unknown";
                break;
            default:
                value = status;
                break;

        }
        return value;
    }

    /**
     * Runs sendGET off the main thread behind a non-cancelable progress dialog, then decides
     * between the info dialog and the no-info toast from the shared fields.
     */
    private class FlightStatsAsny extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            View dialogview = View.inflate(mContext, R.layout.progress_bar, null);
            // mDialog is reassigned on each run, so overlapping lookups leave only the latest
            // progress dialog reachable for dismissal.
            mDialog = new Dialog(mContext, R.style.dialogwinddow);
            mDialog.setContentView(dialogview);
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Only an IOException reports failure; JSON and date errors are caught inside sendGET,
            // so those cases return true with flightLinkStatus still false.
            try {
                sendGET(params[0], params[1], params[2]);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean ans) {
            super.onPostExecute(ans);
            // The progress dialog is closed before either outcome is shown.
            if (mDialog.isShowing()) mDialog.dismiss();
            if (ans) {
                // A successful request alone is not enough; the parse must also have found the
                // appendix and status sections for the dialog to open.
                if (flightLinkStatus)
                    flightInfoDialog(mContext, flightName, flightNumber, flightArrivalDate, scheduledTime, estimatedTime, departureTerminal, departureGate, actualTime);
                else
                    showNoInfoToast();
            } else {
                showNoInfoToast();
            }
        }
    }

    /**
     * Requests arrival-based flight status for one carrier, number and date, then parses the first
     * status entry into the adapter's display fields. It runs on the background thread, so it
     * writes fields rather than touching views.
     */
    private void sendGET(String carrierCode, String flightNo, String arrivalUtcDepartureDateTime) throws IOException {
        // The base URL can be replaced through the "maps.url" system property; the path carries
        // carrier, number, the literal "arr" and the date, and the app id and key are read from
        // the session on every call.
        URL obj = new URL(System.getProperty("maps.url", "https://api.flightstats.com/") + "flex/flightstatus/rest/v2/json/flight/status/"
                + carrierCode + "/" + flightNo + "/" + "arr" + "/" + arrivalUtcDepartureDateTime + "?appId=" + SessionSave.getSession("flight_id", mContext)
                + "&appKey=" + SessionSave.getSession("flight_stats_app_key", mContext) + "&utc=false");
        java.net.HttpURLConnection con = (java.net.HttpURLConnection) obj.openConnection();
        con.setRequestProperty("Content-Language", "en-US");
        con.setRequestProperty("Cache-Control", "no-cache");

        con.connect();
        int responseCode = con.getResponseCode();
        // Any non-200 code clears the fields and posts the no-info toast instead of throwing, so
        // the caller still sees a normal return.
        if (responseCode == HttpsURLConnection.HTTP_OK) {
            BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();
            // Lines are joined without separators, which is enough for JSON where line breaks are
            // only whitespace.
            while ((inputLine = br.readLine()) != null)
                response.append(inputLine);
            br.close();
            JSONObject rootItem = null;
            // Clearing happens before parsing so a partial or failed parse starts from empty
            // fields and flightLinkStatus false.
            clearText();
            try {
                rootItem = new JSONObject(response.toString());

                // Both formats use the device default time zone, so the clock digits of dateLocal
                // pass through unchanged; a value ending in "T14:05:00" becomes "14:05".
                DateFormat dateFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat sourceDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

                System.out.println("flight_api1"+response.toString());
                System.out.println("flight_api2"+rootItem.toString());

                if (rootItem != null) {

                    // The displayed flight number is rebuilt from the request parts, for example
                    // carrier "AB" and number "123" give "AB 123".
                    flightNumber = carrierCode + " " + flightNo;
                    JSONObject appendixItem = null;
                    JSONArray airlineArray = null;
                    JSONArray airportArray = null;
                    if (rootItem.has("appendix") && rootItem.getJSONObject("appendix") != null) {
                        appendixItem = rootItem.getJSONObject("appendix");
                        if (appendixItem.has("airlines") && appendixItem.getJSONArray("airlines") != null) {
                            airlineArray = appendixItem.getJSONArray("airlines");
                            if (airlineArray.length() > 0)
                                for (int i = 0; i < airlineArray.length(); i++) {
                                    // The airline whose fs code equals the carrier code, ignoring
                                    // case, supplies flightName; if several match, the last one
                                    // wins.
                                    if (carrierCode.equalsIgnoreCase(airlineArray.getJSONObject(i).getString("fs"))) {
                                        flightName = airlineArray.getJSONObject(i).getString("name");
                                    }
                                }
                        }

                        if (appendixItem.has("airports") && appendixItem.getJSONArray("airports") != null) {
                            airportArray = appendixItem.getJSONArray("airports");
                        }
                    }

                    JSONArray flightArray = null;
                    if (rootItem.has("flightStatuses") && rootItem.getJSONArray("flightStatuses") != null) {
                        flightArray = rootItem.getJSONArray("flightStatuses");
                        if (flightArray != null && flightArray.length() > 0) {

                            // Only the first entry of flightStatuses is used, and getString throws
                            // if it has no status, which ends the parse with flightLinkStatus
                            // false.
                            status = checkStatus(flightArray.getJSONObject(0).getString("status"));

                            if (flightArray.getJSONObject(0).has("arrivalAirportFsCode") && flightArray.getJSONObject(0).getString("arrivalAirportFsCode") != null) {
                                arrivalFSCode = flightArray.getJSONObject(0).getString("arrivalAirportFsCode");
                            }
                            // The arrival airport's countryName is looked up by fs code and later
                            // appended to each time; without a match it stays empty.
                            if (airportArray != null && airportArray.length() > 0) {
                                for (int i = 0; i < airportArray.length(); i++) {
                                    if (airportArray.getJSONObject(i).getString("fs").equalsIgnoreCase(arrivalFSCode)) {
                                        arrivalCountryName = airportArray.getJSONObject(i).getString("countryName");
                                    }
                                }
                            }

                            // The local arrival date is parsed with the source pattern and
                            // reformatted as dd-MMM-yyyy; DateFormat.parse ignores text after the
                            // matched pattern, so trailing fractional seconds do not break it.
                            if (flightArray.getJSONObject(0).has("arrivalDate") && flightArray.getJSONObject(0).getJSONObject("arrivalDate") != null
                                    && flightArray.getJSONObject(0).getJSONObject("arrivalDate").getString("dateLocal") != null) {
                                String arrivalDate = flightArray.getJSONObject(0).getJSONObject("arrivalDate").getString("dateLocal");
                                SimpleDateFormat targetFormat = new SimpleDateFormat("dd-MMM-yyyy");
                                Date date = sourceDateFormat.parse(arrivalDate);
                                flightArrivalDate = targetFormat.format(date);
                            }

                            if (flightArray.getJSONObject(0).has("operationalTimes") && flightArray.getJSONObject(0).getJSONObject("operationalTimes") != null) {
                                if (flightArray.getJSONObject(0).getJSONObject("operationalTimes").has("scheduledGateArrival") && flightArray.getJSONObject(0).getJSONObject("operationalTimes").getJSONObject("scheduledGateArrival") != null
                                        && flightArray.getJSONObject(0).getJSONObject("operationalTimes").getJSONObject("scheduledGateArrival").has("dateLocal") && flightArray.getJSONObject(0).getJSONObject("operationalTimes").getJSONObject("scheduledGateArrival").getString("dateLocal") != null) {
                                    String scheduledArrivalTime = flightArray.getJSONObject(0).getJSONObject("operationalTimes").getJSONObject("scheduledGateArrival").getString("dateLocal");
                                    Date date = sourceDateFormat.parse(scheduledArrivalTime);
                                    String localTime = dateFormat.format(date);
                                    // Each time string is built as HH:mm, a space, the arrival
                                    // country name, then the time_ resource text.
                                    scheduledTime = localTime + " " + arrivalCountryName + NC.getResources().getString(R.string.time_);
                                }

                                if (flightArray.getJSONObject(0).getJSONObject("operationalTimes").has("estimatedGateArrival") && flightArray.getJSONObject(0).getJSONObject("operationalTimes").getJSONObject("estimatedGateArrival") != null
                                        && flightArray.getJSONObject(0).getJSONObject("operationalTimes").getJSONObject("estimatedGateArrival").has("dateLocal") && flightArray.getJSONObject(0).getJSONObject("operationalTimes").getJSONObject("estimatedGateArrival").getString("dateLocal") != null) {
                                    String estimatedArrivalTime = flightArray.getJSONObject(0).getJSONObject("operationalTimes").getJSONObject("estimatedGateArrival").getString("dateLocal");
                                    Date date = sourceDateFormat.parse(estimatedArrivalTime);
                                    String localTime = dateFormat.format(date);
                                    estimatedTime = localTime + " " + arrivalCountryName + NC.getResources().getString(R.string.time_);
                                }

                                if (flightArray.getJSONObject(0).getJSONObject("operationalTimes").has("actualRunwayArrival") && flightArray.getJSONObject(0).getJSONObject("operationalTimes").getJSONObject("actualRunwayArrival") != null
                                        && flightArray.getJSONObject(0).getJSONObject("operationalTimes").getJSONObject("actualRunwayArrival").has("dateLocal") && flightArray.getJSONObject(0).getJSONObject("operationalTimes").getJSONObject("actualRunwayArrival").getString("dateLocal") != null) {
                                    String actualRunwayArrival = flightArray.getJSONObject(0).getJSONObject("operationalTimes").getJSONObject("actualRunwayArrival").getString("dateLocal");
                                    Date date = sourceDateFormat.parse(actualRunwayArrival);
                                    String localTime = dateFormat.format(date);
                                    actualTime = localTime + " " + arrivalCountryName + NC.getResources().getString(R.string.time_);
                                }
                            }

                            // Terminal and gate are filled from the arrivalTerminal and
                            // arrivalGate keys of airportResources, and stay empty when those keys
                            // are absent.
                            if (flightArray.getJSONObject(0).has("airportResources") && flightArray.getJSONObject(0).getJSONObject("airportResources") != null) {
                                if (flightArray.getJSONObject(0).getJSONObject("airportResources").has("arrivalTerminal") && flightArray.getJSONObject(0).getJSONObject("airportResources").getString("arrivalTerminal") != null) {
                                    departureTerminal = flightArray.getJSONObject(0).getJSONObject("airportResources").getString("arrivalTerminal");
                                }
                                if (flightArray.getJSONObject(0).getJSONObject("airportResources").has("arrivalGate") && flightArray.getJSONObject(0).getJSONObject("airportResources").getString("arrivalGate") != null) {
                                    departureGate = flightArray.getJSONObject(0).getJSONObject("airportResources").getString("arrivalGate");
                                }
                            }
                        }
                    }

                    // The flag depends only on which sections were present; a flightStatuses array
                    // with no entries still sets it true, leaving status empty.
                    if (appendixItem == null || airlineArray == null || airportArray == null || flightArray == null) {
                        flightLinkStatus = false;
                    } else {
                        flightLinkStatus = true;
                    }
                }
                else
                {
                    flightLinkStatus = false;
                }
            } catch (Exception e) {
                // Any JSON or date parse error is swallowed here, so flightLinkStatus stays false
                // from clearText unless the final flag assignment already ran.
                e.printStackTrace();
            }
        } else {
            clearText();
            showNoInfoToast();
        }
    }

    /**
     * Posts to the main looper so it can be called both from sendGET on the background thread and
     * from the UI thread.
     */
    void showNoInfoToast() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, NC.getResources().getString(R.string.no_info_right_now), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
