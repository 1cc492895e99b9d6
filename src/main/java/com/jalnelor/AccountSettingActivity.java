/*
 * Shows the passenger's account settings: profile summary, notification switch, privacy page,
 * language choice and sign-out. Taps are handled in onClick and the switch in onCheckedChanged.
 * Each server call is an inner APIResult class whose constructor starts the request and whose
 * getResult handles the reply. Choosing a language runs callString, then getAndStoreStringValues,
 * storeStringIds and refreshPage in turn. Together they rebuild the shared translation maps in NC
 * and SplashActivity and then restart HomeActivity. Preferences and profile data are read from and
 * written to SessionSave keys rather than kept in fields.
 */
package com.jalnelor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.jalnelor.Widgets.FontTextView;
import com.jalnelor.features.CToast;
import com.jalnelor.interfaces.APIResult;
import com.jalnelor.limoHome.HomeActivity;
import com.jalnelor.service.APIService_Retrofit_JSON;
import com.jalnelor.util.FontHelper;
import com.jalnelor.util.NC;
import com.jalnelor.util.RoundedImageView;
import com.jalnelor.util.SessionSave;
import com.jalnelor.util.TaxiUtil;
import com.jalnelor.util.TransitionHelper;
import com.jalnelor.util.Utility;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Acts as the click listener for the rows and the back button and as the change listener for the
 * switch, so one instance takes all user input.
 */
public class AccountSettingActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private RoundedImageView profileImg;
    private FontTextView txtName,txtPhone,txtPrivacy;
    private LinearLayout profileLay,privacyLay,signOutLay,selectLanguageLayout;
    private ImageView btnBack;
    private FontTextView txt_title,txt_privacy_title,txt_notifications,txt_sign_out;

    /**
     * Opens this screen from another activity. On Lollipop and later, when an anchor is given, the
     * anchor is shared with the new screen under the toolbar-title transition name; otherwise the
     * screen starts with no transition.
     */
    public static void start(Activity activity, View anchor)
    {
        Intent targetActivity = new Intent(activity,AccountSettingActivity.class);
        if (TaxiUtil.isLollipopHigher() && anchor != null) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                    TransitionHelper.createSafeTransitionParticipants(activity, false, new Pair<View,String>(anchor, activity.getString(R.string.trans_tool_bar_title))));
            activity.startActivity(targetActivity, options.toBundle());
        }
        else {
            activity.startActivity(targetActivity);
        }
    }

    @Override
    protected void onDestroy() {
        TransitionHelper.removeActivityFromTransitionManager(this);
        super.onDestroy();
    }

    /**
     * Its checked state mirrors the stored NotificationEnabled value, and its listener is attached
     * only when the user, not code, is changing it.
     */
    private SwitchCompat notifySwitchButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TaxiUtil.setupWindowAnimations(getWindow(),this);
        setContentView(R.layout.activity_account_setting);

        profileImg=findViewById(R.id.profile_img);
        txtName=findViewById(R.id.txt_name);
        notifySwitchButton=findViewById(R.id.notification_switchButton);
        txtPhone=findViewById(R.id.txt_phone);
        txtPrivacy=findViewById(R.id.txt_privacy_policy);
        profileLay=findViewById(R.id.profile_lay);
        privacyLay=findViewById(R.id.privacy_lay);
        signOutLay=findViewById(R.id.signout_lay);
        btnBack=findViewById(R.id.back_click);

        selectLanguageLayout=(LinearLayout) findViewById(R.id.selectLanguageLayout);
        TextView tvSelectLanguage=findViewById(R.id.tvSelectLanguage);

        txt_title=findViewById(R.id.txt_title);
        txt_privacy_title=findViewById(R.id.txt_privacy_title);
        txt_notifications=findViewById(R.id.txt_notifications);
        txt_sign_out=findViewById(R.id.txt_sign_out);

        // Labels are set in code through NC, which also holds the downloaded translation maps,
        // instead of being left to the layout.
        txt_title.setText(NC.getResources().getString(R.string.account_setting));
        txtPrivacy.setText(NC.getResources().getString(R.string.manage_data));
        txt_privacy_title.setText(NC.getResources().getString(R.string.privacy));
        txt_notifications.setText(NC.getResources().getString(R.string.notifications));
        txt_sign_out.setText(NC.getResources().getString(R.string.signout));
        tvSelectLanguage.setText(NC.getString(R.string.Language));

        btnBack.setOnClickListener(this);
        profileLay.setOnClickListener(this);
        privacyLay.setOnClickListener(this);
        signOutLay.setOnClickListener(this);
        selectLanguageLayout.setOnClickListener(this);

        switchColor(notifySwitchButton);
        // Only "1" counts as enabled; any other stored value, including an empty one, shows the
        // switch off. The listener is attached after this, so restoring the state does not send a
        // request to the server.
        if (SessionSave.getSession("NotificationEnabled", AccountSettingActivity.this).equalsIgnoreCase("1")) {
            notifySwitchButton.setChecked(true);
        }
        else {
            notifySwitchButton.setChecked(false);
        }
        notifySwitchButton.setOnCheckedChangeListener(this);
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Profile data is reloaded on every resume, so changes made in ProfileActivity show on
        // return. The image load is skipped when no URL is stored and falls back to the default
        // user drawable on error.
        if (!TextUtils.isEmpty(SessionSave.getSession("ProfileImage",this)))
        {
            Picasso.get().load(SessionSave.getSession("ProfileImage",this)).error(R.drawable.user).into(profileImg);
        }

        txtName.setText(SessionSave.getSession("ProfileName",this));
        // Country code and number are joined by a space, e.g. "+1" and "5550100" give "+1
        // 5550100".
        txtPhone.setText(SessionSave.getSession("CountyCode",this)+" "+SessionSave.getSession("Phone",this));
    }

    /**
     * Builds one tint list for the thumb and one for the track. Each colour array is indexed to
     * match states: index 0 is the unchecked colour and index 1 the checked one. The minus sign on
     * state_checked makes the first entry match views that are not checked.
     */
    private void switchColor(SwitchCompat notifySwitchButton) {
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked}  // checked
        };

        int[] thumbColors = new int[]{
                getResources().getColor(R.color.switch_thumb_inactive),
                getResources().getColor(R.color.switch_thumb_active)
        };

        int[] trackColors = new int[]{
                getResources().getColor(R.color.switch_track_inactive),
                getResources().getColor(R.color.switch_track_active)
        };

        // The drawables are wrapped so that DrawableCompat tinting also works on platform versions
        // without native tint lists.
        DrawableCompat.setTintList(DrawableCompat.wrap(notifySwitchButton.getThumbDrawable()),
                new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(notifySwitchButton.getTrackDrawable()),
                new ColorStateList(states, trackColors));

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids other than these five are ignored.
        switch (v.getId())
        {
            case R.id.back_click:
                onBackPressed();
                break;
            case R.id.profile_lay:
                ProfileActivity.start(AccountSettingActivity.this,profileLay);
                break;
            case R.id.privacy_lay:
                // The query string is appended to the URL built in ShowWebpage; the reply, not
                // this call, opens the next screen.
                new ShowWebpage("&type=dynamic_page&pagename=9&device_type=1");
				break;
            case R.id.signout_lay:
                try {
                    JSONObject params=new JSONObject();
                    params.put("id",SessionSave.getSession("Id",AccountSettingActivity.this));
                    // Logout goes ahead only when the stored Logout flag is empty; any other value
                    // shows an alert instead. The Facebook session is closed right after the
                    // server logout request object is created.
                    if (SessionSave.getSession("Logout",AccountSettingActivity.this).equals("")) {
                        new TaxiUtil.Logout("type=passenger_logout", AccountSettingActivity.this, params);
                        LoginManager.getInstance().logOut();
                    }
                    else
                    {
                        Utility.alert_view(AccountSettingActivity.this, NC.getResources().getString(R.string.message)+"",
                                "Something went wrong!!", NC.getResources().getString(R.string.ok)+"","");
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case R.id.selectLanguageLayout:
                showLanguageSelectionDialog();
                break;
        }
    }

    /**
     * Kept in a field so the row click listeners can dismiss it; each call to
     * showLanguageSelectionDialog replaces it with a new dialog.
     */
    private Dialog mlangDialog;

    private void showLanguageSelectionDialog() {
        LayoutInflater factory = LayoutInflater.from(this);
        View langListLayout = factory.inflate(R.layout.lang_list, null);
        mlangDialog = new Dialog(AccountSettingActivity.this, R.style.dialogwinddow);
        WindowManager.LayoutParams wlmp = new WindowManager.LayoutParams();
        Window window = mlangDialog.getWindow();
        window.getAttributes().windowAnimations = R.style.DialogStyle;
        // Android requires the title feature to be requested before content is set, so this must
        // come before setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        mlangDialog.setContentView(langListLayout);
        FontHelper.applyFont(AccountSettingActivity.this,mlangDialog.findViewById(R.id.id_lang));
        mlangDialog.setCancelable(true);
        mlangDialog.show();
        ((TextView)mlangDialog.findViewById(R.id.tv_title)).setText(NC.getString(R.string.select_language));
        // Only the number of entries in lang_json is used here; row i takes its label from the
        // separate LANG<i> session key. An empty lang_json still splits into one entry, so one row
        // is built.
        String[] lang_list=SessionSave.getSession("lang_json",this).trim().split("____");

        LinearLayout ll_langlist=(LinearLayout) mlangDialog.findViewById(R.id.language_list);

        for(int i=0;i<lang_list.length;i++){

            FontTextView languageRow = new FontTextView(this);

            // The label is the stored LANG<i> value with its .xml file suffix removed.
            languageRow.setText(SessionSave.getSession("LANG" + i, this).replaceAll(".xml", ""));
            // The row index is stored as the tag so the click listener can tell which language was
            // chosen.
            languageRow.setTag(i);
            languageRow.setPadding(35,50,50,50);
            // Rows are right-aligned while the current language is ar or fa.
            if(SessionSave.getSession("Lang",this).equals("ar") || SessionSave.getSession("Lang",this).equals("fa"))
                languageRow.setGravity(Gravity.END);



            languageRow.setOnClickListener(v -> {

                if(mlangDialog.isShowing())
                    mlangDialog.dismiss();
                int position=(int)v.getTag();
                // Two lookups happen here: LANG<position> gives a key, and the session value
                // stored under that key is the strings URL. For example, position 1 reads LANG1
                // and then reads the entry named by its value.
                String current_url= SessionSave.getSession(SessionSave.getSession("LANG" + String.valueOf(position),this),this);
                // The URL is saved even when the active language is picked again; callString reads
                // it back from this key rather than taking it as an argument.
                SessionSave.saveSession("currentStringUrl", current_url,this);
                // A download starts only when the chosen LANGCode differs from the current Lang,
                // so picking the active language just closes the dialog.
                if(!SessionSave.getSession("Lang",this).equalsIgnoreCase(SessionSave.getSession("LANGCode"+position,this)))
                new callString("strings.xml",position);
            });
            ll_langlist.addView(languageRow);
        }

        // Stretch to fill the parent dialog and always sit at the bottom.
        wlmp.copyFrom(window.getAttributes());
        wlmp.gravity = Gravity.BOTTOM;
        wlmp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlmp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlmp);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            JSONObject params=new JSONObject();
            // Sends 1 for on and 0 for off, together with the passenger id. The stored preference
            // changes only once the server confirms, in DisableEnableNotificationAPI.
            if (isChecked)
            {
                params.put("notification",1);
            }
            else
            {
                params.put("notification",0);
            }
            params.put("passenger_id",""+SessionSave.getSession("Id",AccountSettingActivity.this));
            new DisableEnableNotificationAPI("type=passenger_notification",params);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Starts the notification request when constructed. getResult shows the server message and
     * ends by resyncing the switch with the stored preference.
     */
    private class DisableEnableNotificationAPI implements APIResult {
        private String Message;
        DisableEnableNotificationAPI(String type,JSONObject params) {
            new APIService_Retrofit_JSON(AccountSettingActivity.this, this, params, false).execute(type);
        }

        @Override
        public void getResult(boolean result, String response) {
            if (result) {

                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // The message is read before the status, so a reply without a message field
                    // throws here and no toast is shown; the switch is still resynced below.
                    Message=jsonObject.getString("message");
                    if (jsonObject.getInt("status") == 1)
                    {
                        // The stored value follows the switch: "1" when on and "2" when off. For
                        // example, if the user turns it off and status is 1, "2" is saved and the
                        // resync below keeps the switch off.
                        SessionSave.saveSession("NotificationEnabled",notifySwitchButton.isChecked() ? "1" : "2",AccountSettingActivity.this);
                        CToast.ShowToast(AccountSettingActivity.this,Message);
                    }
                    else {
                        CToast.ShowToast(AccountSettingActivity.this,Message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else {
                CToast.ShowToast(AccountSettingActivity.this,getString(R.string.server_con_error));
            }
            // A change not applied puts the switch back to the stored preference.
            notifySwitchButton.setOnCheckedChangeListener(null);
            notifySwitchButton.setChecked(SessionSave.getSession("NotificationEnabled", AccountSettingActivity.this).equalsIgnoreCase("1"));
            notifySwitchButton.setOnCheckedChangeListener(AccountSettingActivity.this);
        }

    }

    /**
     * Builds the full request URL from the base URL, the current language, the stored encode value
     * and the given query string, then starts the request. On success the raw response goes to
     * TermsAndConditions as its content.
     */
    private class ShowWebpage implements APIResult {
        ShowWebpage(String params ) {

            new APIService_Retrofit_JSON(AccountSettingActivity.this, this, true, TaxiUtil.API_BASE_URL+"/?"+"lang="+SessionSave.getSession("Lang",AccountSettingActivity.this)+"&encode="+ SessionSave.getSession("encode",AccountSettingActivity.this)+params).execute();
        }

        @Override
        public void getResult(boolean result, String response) {
            try {
                if (result) {
                    Intent next=new Intent(AccountSettingActivity.this,TermsAndConditions.class);
                    Bundle bun=new Bundle();
                    // content is put directly on the intent, while name and status go in a bundle
                    // that putExtras merges in, so the next screen gets all three as extras.
                    next.putExtra("content",response);
                    bun.putString("name",getString(R.string.privacy_policy));
                    bun.putBoolean("status",true);
                    next.putExtras(bun);
                    startActivity(next);
                } else {
                    CToast.ShowToast(AccountSettingActivity.this,getString(R.string.server_con_error));
                }

            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * Applies the language at the given list position: LANGCode<position> becomes Lang, and
     * LANGTemp<position> picks the country part. "LTR" selects en_US and any other value selects
     * ar_EG. Only the part after the underscore is kept and paired with the new Lang, e.g. a
     * stored code fr with LTR gives locale fr_US.
     */
    private void refreshPage(int position)
    {
        String lang_type=SessionSave.getSession("LANGTemp"+position,this);
        SessionSave.saveSession("Lang",SessionSave.getSession("LANGCode"+position,this),this);
        if(lang_type.equals("LTR"))
            SessionSave.saveSession("Lang_Country", "en_US", this);
        else
            SessionSave.saveSession("Lang_Country", "ar_EG", this);
        Configuration config = new Configuration();
        String[] lang_code = SessionSave.getSession("Lang_Country", this).split("_");
        config.locale = new Locale(SessionSave.getSession("Lang", this), lang_code[1]);
        Locale.setDefault(new Locale(SessionSave.getSession("Lang", this), lang_code[1]));
        getBaseContext().getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        // The screen closes and HomeActivity restarts, so fresh views are built under the new
        // locale and strings.
        finish();
        HomeActivity.startActivity(this);
    }


    /**
     * Downloads the strings file from the URL saved under currentStringUrl, and keeps the list
     * position for refreshPage once the reply arrives.
     */
    private class callString implements APIResult {
        private  int pos;
        callString(String strings,int position)
        {
            this.pos=position;
            String getUrl=SessionSave.getSession("currentStringUrl",AccountSettingActivity.this);
            new APIService_Retrofit_JSON(AccountSettingActivity.this,this,null,true,getUrl,true).execute();
        }


        @Override
        public void getResult(boolean result, String response) {
            // On failure nothing changes and the previous translations stay in use. On success all
            // five shared translation collections are cleared first, so no keys from the old
            // language remain.
            if(result) {

                NC.nfields_byID.clear();
                NC.nfields_byName.clear();
                SplashActivity.fields.clear();
                SplashActivity.fields_value.clear();
                SplashActivity.fields_id.clear();

                // The raw XML reply is stored under wholekey before it is parsed.
                SessionSave.saveSession("wholekey", response, AccountSettingActivity.this);

                getAndStoreStringValues(response);
                // Parsing runs first, so the maps are rebuilt before the locale switch and
                // restart.
                refreshPage(pos);
            }


        }


    }

    /**
     * Sends a language update to the server. When status is "1", it saves the strings URL for the
     * position and downloads it through callString, the same way the dialog rows do; otherwise it
     * shows the server message.
     */
    private class UpdateUserLang implements APIResult {
        int pos;
        public UpdateUserLang(String typ_url,JSONObject params,int position)
        {
            this.pos=position;
            new APIService_Retrofit_JSON(AccountSettingActivity.this,this,params,false).execute(typ_url);
        }



        @Override
        public void getResult(boolean result, String response) {
            if(result)
            {
                try{
                    JSONObject object=new JSONObject(response);
                    if(object.getString("status").equals("1")) {
                        String current_url= SessionSave.getSession(SessionSave.getSession("LANG" + String.valueOf(pos),AccountSettingActivity.this),AccountSettingActivity.this);
                        System.out.println("current_url" + current_url);
                        SessionSave.saveSession("currentStringUrl", current_url,AccountSettingActivity.this);
                        new callString("strings.xml", pos);
                    }
                    else {
                        CToast.ShowToast(AccountSettingActivity.this,object.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * Parses the XML reply into NC.nfields_byName, mapping each element's name attribute to its
     * text content, then builds the id maps. getElementsByTagName("*") returns every element in
     * document order, root included. An element without a name attribute is stored under the empty
     * key, and a later duplicate name overwrites an earlier one. On any failure the error is
     * printed, storeStringIds is skipped and the cleared maps stay empty.
     */
    private synchronized void getAndStoreStringValues(String result) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Refuse DOCTYPE declarations so the downloaded XML cannot pull in external entities
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // parser does not support this feature
            }
            DocumentBuilder documentBuilder = factory.newDocumentBuilder();
            // The string is turned into UTF-8 bytes because the parser reads a byte stream.
            Document document = documentBuilder.parse(new ByteArrayInputStream(result.getBytes(StandardCharsets.UTF_8)));
            document.getDocumentElement().normalize();
            NodeList nodeList = document.getElementsByTagName("*"); // get all the nodes

            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element elem = (Element) node;
                    // The sal_type element is also copied to NC.salutationValue and still goes
                    // into the map below.
                    if(elem.getAttribute("name").equalsIgnoreCase("sal_type")) {
                        NC.salutationValue =elem.getTextContent();
                    }

                    NC.nfields_byName.put(elem.getAttribute("name"), elem.getTextContent());
                }
            }
            storeStringIds();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Matches downloaded names against the app's own string resources, found by reflection on
     * R.string. For each resource whose name was downloaded, its name, bundled text and resource
     * id are appended to the SplashActivity collections. The second loop then maps each resource
     * id to its downloaded text in NC.nfields_byID.
     */
    synchronized void storeStringIds() {
        Field[] fields = R.string.class.getDeclaredFields();

        for (int count = 0; count < fields.length; count++) {
            // The id is looked up by name at runtime and is kept only when that name was
            // downloaded.
            int Fieldkeyid  = getResources().getIdentifier(fields[count].getName(),
                    "string", getPackageName());

            if (NC.nfields_byName.containsKey(fields[count].getName())) {

                SplashActivity.fields.add(fields[count].getName());
                SplashActivity.fields_value.add(getResources().getString(Fieldkeyid));
                SplashActivity.fields_id.put(fields[count].getName(), Fieldkeyid);
            }
        }
        for (Map.Entry<String, String> entry : NC.nfields_byName.entrySet()) {
            String key = entry.getKey();
            NC.nfields_byID.put(SplashActivity.fields_id.get(key), NC.nfields_byName.get(key));
        }
    }

    /**
     * Defaults to en and en_US when no language is stored, then applies Lang_Country to the
     * resources. Unlike refreshPage, both language and country come from Lang_Country here: en_US
     * gives language en and country US. A stored value with no underscore makes lang_code[1]
     * throw.
     */
    public void setLocale() {

        if (SessionSave.getSession("Lang", this).equals("")) {

            SessionSave.saveSession("Lang", "en", this);
            SessionSave.saveSession("Lang_Country", "en_US", this);
        }
        Configuration config = new Configuration();
        String[] lang_code = SessionSave.getSession("Lang_Country", this).split("_");
        config.locale = new Locale(lang_code[0],lang_code[1]);
        Locale.setDefault(new Locale(lang_code[0],lang_code[1]));
        getBaseContext().getResources().updateConfiguration(config, getResources().getDisplayMetrics());

    }


}
