/*
 * Lets the user search for a place by text, or pick a saved favourite, and returns the chosen
 * place to the caller as an activity result. A session token is fetched in the background at
 * startup and sent with each autocomplete query. Typing three or more characters sends a query
 * through PlaceAdapter, which cancels the previous request and fills the results list from the
 * callback. Tapping a result fetches its place details. A result or a favourite ends in
 * sendLocationDetails, which sets RESULT_OK with the location, name, address and airport flags,
 * then closes the screen. The favourites card appears only when screenType is 1 and saved
 * favourites exist.
 */
package com.jalnelor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.jalnelor.Widgets.FontTextView;
import com.jalnelor.data.FavList;
import com.jalnelor.util.CallBack;
import com.jalnelor.util.NC;
import com.jalnelor.util.SessionSave;
import com.jalnelor.util.TaxiUtil;
import com.jalnelor.util.Utility;
import com.jalnelor.util.googleApi.GoogleApiUtil;
import com.jalnelor.util.googleApi.model.AutoCompleteResponse;
import com.jalnelor.util.googleApi.model.PlaceDetailsResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import retrofit2.Call;

public class PlacePickerActivity extends Activity
{
    private EditText searchEdt;
    private RecyclerView placeRv;
    private PlaceAdapter adapter;
    /**
     * Read from the Intent; only the value 1 lets the favourites card appear.
     */
    private int screenType;
    /**
     * Read from the Intent and echoed back in the result. When it is 1, the details callback also
     * recomputes isAirportType.
     */
    private int type;
    /**
     * Shared by both the search path and the result. Only the type == 1 branch rewrites it; the
     * other branch sends its current value.
     */
    private boolean isAirportType=false;

    private FavouritesAdapter favouritesAdapter;
    private View searchLine;
    private Set<String> airportCheck = new HashSet<>(Arrays.asList("airport", "air port"));

    /**
     * Filled by GetSessionKey once the fetch returns. Queries sent earlier carry whatever value
     * the field held at that moment.
     */
    private String SessionToken="";
    /**
     * Built from the "maps.url" system property, falling back to a built-in default, with a fixed
     * path appended.
     */
    private String SessionTokenURL=System.getProperty("maps.url", "https://www.uuidgenerator.net/") + "api/version4";

    /**
     * Uses request code 420, so the caller's onActivityResult must check for 420 to receive the
     * picked place.
     */
    public static void startActivity(Activity activity, String location, int type,int screenType)
    {
        Intent intent = new Intent(activity, PlacePickerActivity.class);
        intent.putExtra("location", location);
        intent.putExtra("type", type);
        intent.putExtra("screenType", screenType);
        activity.startActivityForResult(intent, 420);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // Window animations are set up before super.onCreate. The portrait lock is applied only
        // below API 26.
        TaxiUtil.setupWindowAnimations(getWindow(), this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_place_picker);
        // Stretches the window to fill the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        searchEdt = (EditText) findViewById(R.id.edt_search);

        // Runs asynchronously, so typing can start before the token arrives.
        new GetSessionKey().execute(SessionTokenURL);

        searchEdt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2)
            {
                // At least three characters are needed to query; shorter text clears and hides the
                // list. For example, "ai" (length 2) calls updateList(null), while "air" (length
                // 3) calls queryText.
                if (charSequence.length() > 2)
                    adapter.queryText(charSequence.toString());
                else
                    adapter.updateList(null);
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
               onBackPressed();
            }
        });
        searchLine = findViewById(R.id.search_line);

        CardView cardViewFavPlace = (CardView) findViewById(R.id.card_view_fav_place);

        RecyclerView favPlaceRv = (RecyclerView) findViewById(R.id.rv_fav_place);
        favPlaceRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        placeRv = (RecyclerView) findViewById(R.id.rv_place);
        placeRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        Intent intent = getIntent();
        type = intent.getIntExtra("type",0);
        screenType= intent.getIntExtra("screenType",0);

        adapter = new PlaceAdapter(LayoutInflater.from(this), intent.getStringExtra("location"));
        placeRv.setAdapter(adapter);

        // Favourites are shown only for screenType 1 with a non-empty saved list. In every other
        // case the search field gets focus and the window resizes for the keyboard.
        if(screenType == 1) {
            if (SessionSave.getFavArrayList("fav_list", PlacePickerActivity.this).size() > 0) {
                cardViewFavPlace.setVisibility(View.VISIBLE);
                favouritesAdapter = new FavouritesAdapter(SessionSave.getFavArrayList("fav_list", PlacePickerActivity.this));
                favPlaceRv.setAdapter(favouritesAdapter);


                runLayoutAnimation(favPlaceRv);

            } else {
                setAdjustPan(1);
            }
        }else {
            setAdjustPan(1);
            cardViewFavPlace.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches the bottom-to-top layout animation and refreshes the adapter, so the rows animate
     * in on the next layout pass.
     */
    private void runLayoutAnimation(RecyclerView recyclerView)
    {
        final Context context = recyclerView.getContext();
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context,
                R.anim.layout_anim_bottom_top);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();

        Animation animation = controller.getAnimation();
        if (animation.hasEnded())
        {
            setAdjustPan(1);
        }
    }


    /**
     * The place name goes under "address" and the full address under "formatted_add". Setting
     * RESULT_OK before onBackPressed is what hands the Intent back to the caller.
     */
    private void sendLocationDetails(String name, String address, LatLng location, boolean isAirport, boolean isAirportType)
    {
        Intent intent = new Intent();
        intent.putExtra("location", location);
        intent.putExtra("address", name);
        intent.putExtra("formatted_add", address);
        intent.putExtra("type", type);
        intent.putExtra("isAirport", isAirport);
        intent.putExtra("isAirportType", isAirportType);
        setResult(RESULT_OK, intent);
        onBackPressed();
    }

    /**
     * 1 focuses the search field and resizes the window for the keyboard; any other value keeps
     * the keyboard hidden. Every call here passes 1.
     */
    private void setAdjustPan(int type)
    {
        if (type == 1)
        {
            searchEdt.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else
        {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        }
    }

    /**
     * Holds one suggestion row: a title, a subtitle and the divider line below it.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView titleTv, subTv;
        View listLine;
        public ViewHolder(View itemView)
        {
            super(itemView);
            titleTv = (TextView) itemView.findViewById(R.id.tv_title);
            subTv = (TextView) itemView.findViewById(R.id.tv_sub);
            listLine=itemView.findViewById(R.id.list_line);
        }
    }

    /**
     * Keeps the predictions for the latest query, draws them with the query text bolded, and on a
     * tap resolves the chosen prediction to coordinates.
     */
    class PlaceAdapter extends RecyclerView.Adapter<ViewHolder> implements View.OnClickListener
    {

        private LayoutInflater inflater;
        private String location, query;
        /**
         * Copy-on-write, so iteration never throws a ConcurrentModificationException while the
         * list is cleared and refilled.
         */
        private CopyOnWriteArrayList<AutoCompleteResponse.PlacePrediction> list = new CopyOnWriteArrayList<>();
        private final StyleSpan bss = new StyleSpan(Typeface.BOLD);
        /**
         * While true, getItemCount reports 0 and binds and clicks are ignored, so nothing reads
         * the list halfway through a refill.
         */
        private boolean isUpdating;
        /**
         * The latest autocomplete request. It is cancelled before a new query starts and when a
         * row is tapped, so only one request is kept in flight.
         */
        private Call<AutoCompleteResponse> call;
        private GoogleApiUtil googleApiUtil;


        PlaceAdapter(LayoutInflater inflater, String location)
        {
            this.inflater = inflater;
            this.location = location;
            googleApiUtil = new GoogleApiUtil();
        }

        /**
         * The query is saved so onBindViewHolder can bold it. The location from the Intent and the
         * current SessionToken go along with each request.
         */
        private synchronized void queryText(String query)
        {
            if (call != null)
            {
                call.cancel();
                call = null;
            }
            this.query = query;
            call = googleApiUtil.getAutoCompletePlace(query, location, SessionToken, callBack);
        }

        /**
         * A success replaces the list with the response predictions. Both failure kinds clear and
         * hide the list.
         */
        private CallBack<AutoCompleteResponse> callBack = new CallBack<AutoCompleteResponse>()
        {
            @Override public void success(AutoCompleteResponse response)
            {
                updateList(response.predictions);
            }

            @Override public void responseFailure(AutoCompleteResponse response)
            {
                updateList(null);
            }

            @Override public void connectionFailure(Throwable t)
            {
                updateList(null);

            }
        };

        /**
         * A null list clears the rows and hides the list and its divider line. A non-null list,
         * even an empty one, replaces the contents and makes both visible. The adapter is notified
         * in both cases.
         */
        void updateList(List<AutoCompleteResponse.PlacePrediction> list)
        {
            if (list != null)
            {
                isUpdating = true;
                this.list.clear();
                this.list.addAll(list);
                isUpdating = false;

                placeRv.setVisibility(View.VISIBLE);
                searchLine.setVisibility(View.VISIBLE);
            }
            else
            {
                placeRv.setVisibility(View.GONE);
                searchLine.setVisibility(View.GONE);
                this.list.clear();
            }
            notifyDataSetChanged();
        }

        @NonNull @Override public PlacePickerActivity.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            return new ViewHolder(inflater.inflate(R.layout.view_autocomplete, parent, false));
        }

        @Override public void onBindViewHolder(@NonNull PlacePickerActivity.ViewHolder holder, int position)
        {
            // Skips binding during a refill, when getItemCount is reporting 0.
            if (isUpdating)
                return;
            AutoCompleteResponse.PlacePrediction place = list.get(position);
            // An empty description hides the whole results list and the search line, not just this
            // row.
            if (place.description.isEmpty())
            {
                placeRv.setVisibility(View.GONE);
                searchLine.setVisibility(View.GONE);
            }
            else
            {
                placeRv.setVisibility(View.VISIBLE);
                searchLine.setVisibility(View.VISIBLE);
            }

            // The last row hides its divider. With 5 predictions, position 4 has no line and
            // positions 0 to 3 show one.
            if(position==list.size()-1) {
                holder.listLine.setVisibility(View.GONE);
            } else {
                holder.listLine.setVisibility(View.VISIBLE);
            }
            holder.titleTv.setText(getPrimaryText(query, place.description));
            holder.subTv.setText(place.getSub());
            // The position is stored as the tag so onClick can find the prediction for this row.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);
        }

        @Override public int getItemCount()
        {
            return isUpdating ? 0 : list.size();
        }

        // Bolds every case-insensitive occurrence of the query in the suggestion text
        CharSequence getPrimaryText(String word, String fullText)
        {
            // A null query or null text returns the text unchanged, with no styling.
            if (word == null || fullText == null)
                return fullText;
            SpannableStringBuilder builder = SpannableStringBuilder.valueOf(fullText);
            // Pattern.quote makes characters such as "." match literally. For example, the query
            // "st." on "St. Mary St." bolds the ranges 0–3 and 9–12.
            Pattern pattern = Pattern.compile(Pattern.quote(word), Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(fullText);
            while (matcher.find())
                builder.setSpan(new StyleSpan(Typeface.BOLD), matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            return builder;
        }

        /**
         * Ignores taps during a refill and cancels any pending autocomplete request. It then
         * requests place details for the prediction stored at the tapped row's tagged position.
         */
        @Override public void onClick(View v)
        {
            if (isUpdating)
                return;
            if (call != null)
            {
                call.cancel();
                call = null;
            }
            int position = (int) v.getTag();
            AutoCompleteResponse.PlacePrediction suggestion = list.get(position);
            googleApiUtil.getDetailsFromPlaceId(suggestion.place_id, new CallBack<PlaceDetailsResponse>()
            {
                @Override
                public void success(PlaceDetailsResponse response)
                {
                    // The status is compared without regard to case. A null result or geometry on
                    // an OK status does nothing, and the picker stays open.
                    if(response.status.equalsIgnoreCase("OK")) {
                        if (response.result != null)
                        {
                            if (response.result.geometry != null)
                            {
                                PlaceDetailsResponse.Geometry geometry = response.result.geometry;
                                LatLng location = new LatLng(geometry.location.lat, geometry.location.lng);

                                // The type == 1 branch recomputes isAirportType from the place
                                // types before sending. The other branch sends the field's current
                                // value.
                                if (type == 1)
                                {
                                    isAirportType = response.result.types.contains("airport");
                                    // isAirport is true when types contains "airport". Otherwise
                                    // it checks whether the lowercased name plus address contains
                                    // "airport" or "air port". For example, the name "Central Air
                                    // Port Terminal" with no airport type gives isAirport true and
                                    // isAirportType false.
                                    sendLocationDetails(response.result.name, response.result.formatted_address, location,
                                            !response.result.types.contains("airport") ?
                                                    (response.result.name + " " + response.result.formatted_address).toLowerCase().contains("airport")
                                                            || (response.result.name + " " + response.result.formatted_address).toLowerCase().contains("air port")
                                                    : response.result.types.contains("airport")
                                                    , isAirportType);
                                }
                                else
                                {
                                    sendLocationDetails(response.result.name, response.result.formatted_address, location,
                                            !response.result.types.contains("airport") ?
                                                    (response.result.name + " " + response.result.formatted_address).toLowerCase().contains("airport")
                                                            || (response.result.name + " " + response.result.formatted_address).toLowerCase().contains("air port")
                                                    : response.result.types.contains("airport"), isAirportType);
                                }
                            }
                        }
                    } else {
                        // Any status other than OK shows the no_place alert and keeps the picker
                        // open.
                        Utility.alert_view(PlacePickerActivity.this,
                                "" + NC.getResources().getString(R.string.message),
                                "" + NC.getResources().getString(R.string.no_place),
                                "" + NC.getResources().getString(R.string.ok)
                                , "");
                    }
                }
                // A failed response shows the same no_place alert as a non-OK status.
                @Override
                public void responseFailure(PlaceDetailsResponse response)
                {
                    Utility.alert_view(PlacePickerActivity.this,
                            "" + NC.getResources().getString(R.string.message),
                            "" + NC.getResources().getString(R.string.no_place),
                            "" + NC.getResources().getString(R.string.ok)
                            , "");
                }
                // A connection failure also shows the no_place alert; the Throwable is not used.
                @Override
                public void connectionFailure(Throwable t)
                {

                    Utility.alert_view(PlacePickerActivity.this,
                            "" + NC.getResources().getString(R.string.message),
                            "" + NC.getResources().getString(R.string.no_place),
                            "" + NC.getResources().getString(R.string.ok)
                            , "");
                }
            });
        }
    }

    /**
     * Lists the saved favourite places from session storage. Tapping one returns it directly, with
     * no network lookup.
     */
    class FavouritesAdapter extends RecyclerView.Adapter<FavouritesAdapter.FavouritesViewHolder>
    {
        private ArrayList<FavList> favLists = null;

        FavouritesAdapter(ArrayList<FavList> list) {
            this.favLists = list;
        }

        @NonNull
        @Override
        public FavouritesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fav_list, parent, false);
            return new FavouritesViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FavouritesViewHolder holder, final int position) {
            // The last favourite hides its divider, the same as in the suggestions list.
            if(favLists.size()-1 == position) {
                holder.listLine.setVisibility(View.GONE);
            } else {
                holder.listLine.setVisibility(View.VISIBLE);
            }
            // placeTypeId "1", "2" and "3" pick the home, bag and star icons and show all three
            // views. Any other id hides the icon, label and address, leaving an empty row that can
            // still be tapped.
            switch (favLists.get(position).getPlaceTypeId()) {
                case "1":
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.addressName.setVisibility(View.VISIBLE);
                    holder.address.setVisibility(View.VISIBLE);
                    holder.imageView.setImageResource(R.drawable.ic_home_line);
                    holder.addressName.setText(favLists.get(position).getfavLoctionType());
                    holder.address.setText(favLists.get(position).getfavouritePlace());
                    break;
                case "2":
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.addressName.setVisibility(View.VISIBLE);
                    holder.address.setVisibility(View.VISIBLE);
                    holder.imageView.setImageResource(R.drawable.ic_bag_line);
                    holder.addressName.setText(favLists.get(position).getfavLoctionType());
                    holder.address.setText(favLists.get(position).getfavouritePlace());
                    break;
                case "3":
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.addressName.setVisibility(View.VISIBLE);
                    holder.address.setVisibility(View.VISIBLE);
                    holder.imageView.setImageResource(R.drawable.ic_star_line);
                    holder.addressName.setText(favLists.get(position).getfavLoctionType());
                    holder.address.setText(favLists.get(position).getfavouritePlace());
                    break;
                default:
                    holder.imageView.setVisibility(View.GONE);
                    holder.addressName.setVisibility(View.GONE);
                    holder.address.setVisibility(View.GONE);
                    break;
            }
            // The stored latitude and longitude are parsed with Double.parseDouble, so they must
            // be numeric strings or the tap throws.
            holder.rootLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LatLng location = new LatLng(Double.parseDouble(favLists.get(position).getfavLatitude())
                            ,Double.parseDouble(favLists.get(position).getfavLongitute()));
                    // Favourites send an empty name. The airport flags are true only when the
                    // stored ints equal 1.
                    sendLocationDetails("", favLists.get(position).getfavouritePlace(), location
                            ,favLists.get(position).isAirport==1
                            ,favLists.get(position).isAirportType==1);
                }
            });
        }

        @Override
        public int getItemCount() {
            return favLists.size();
        }

        class FavouritesViewHolder extends RecyclerView.ViewHolder {
            private FontTextView addressName ,address;
            private AppCompatImageView imageView;
            private ConstraintLayout rootLay;
            private View listLine;

            FavouritesViewHolder(View itemView) {
                super(itemView);
                addressName = (FontTextView) itemView.findViewById(R.id.txt_address_name);
                address = (FontTextView) itemView.findViewById(R.id.txt_address);
                imageView = (AppCompatImageView) itemView.findViewById(R.id.imageView);
                rootLay = (ConstraintLayout) itemView.findViewById(R.id.rootlay);
                listLine= itemView.findViewById(R.id.list_line);

            }
        }
    }

    // Fetches the session token that is sent along with autocomplete queries
    private class GetSessionKey extends AsyncTask<String, Void, String> {

        /**
         * Only an HTTP 200 response replaces SessionToken with the response body. Any other
         * status, or an IOException, returns the value the field already held.
         */
        @Override
        protected String doInBackground(String... params) {

            try
            {
                HttpGet httpGet = new HttpGet(params[0]);
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpGet);

                if (response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entity = response.getEntity();
                    SessionToken = EntityUtils.toString(entity);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            return SessionToken;
        }

        /**
         * Runs on the main thread and assigns the token again from the background result.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            SessionToken=result;
        }
    }
}
