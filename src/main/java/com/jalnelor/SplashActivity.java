/*
 * Runs start-up as a fixed chain. onCreate stores the device id and a default language, then asks
 * for passenger_app_settings. getResult copies the settings into the session, records the
 * languages and starts SaveModels on a worker thread. That thread downloads the model images,
 * caches the list and then, back on the UI thread, asks for the current language's strings file.
 * StringsFile parses that file into NC's maps and the static field lists, sets the locale, and
 * opens either home or the signed-out landing. A failure before SaveModels starts ends the chain
 * with a toast and leaves the splash screen open.
 */
package com.jalnelor;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.jalnelor.features.CToast;
import com.jalnelor.interfaces.APIResult;
import com.jalnelor.limoHome.HomeActivity;
import com.jalnelor.service.APIService_Retrofit_JSON;
import com.jalnelor.util.NC;
import com.jalnelor.util.SessionSave;
import com.jalnelor.util.TaxiUtil;
import com.jalnelor.util.threadPool.CarModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The launcher. Gets the app's settings from the backend into the session, saves the car models'
 * images as files (model_details), loads the current language's strings file into NC, then opens
 * the home screen for a signed-in passenger, else the signed-out landing.
 */
public class SplashActivity extends AppCompatActivity implements APIResult {
    /** The names, bundled texts and ids of the R.string entries the strings file holds. */
    public static List<String> fields = new ArrayList<>();
    /**
     * The three are filled in the same loop, so fields and fields_value share indices:
     * fields_value.get(i) is the bundled text of fields.get(i). All three are cleared and refilled
     * on every parse.
     */
    public static List<String> fields_value = new ArrayList<>();
    public static Map<String, Integer> fields_id = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // ANDROID_ID is read on every start, and both the static copy and the session copy are
        // overwritten with it.
        TaxiUtil.mDevice_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        SessionSave.saveSession("mDevice_id", TaxiUtil.mDevice_id, this);
        // Only a first run, with no Lang saved yet, gets English with the US country. A language
        // chosen earlier is kept, and saveLanguages later matches its code against the server's
        // list.
        if (SessionSave.getSession("Lang", this).equals("")) {
            SessionSave.saveSession("Lang", "en", this);
            SessionSave.saveSession("Lang_Country", "en_US", this);
        }
        JSONObject params = new JSONObject();
        try {
            // This is sent even when signed out, in which case Id is empty; the same empty value
            // later picks the landing screen.
            params.put("passenger_id", SessionSave.getSession("Id", this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        new APIService_Retrofit_JSON(this, this, params, false).execute("type=passenger_app_settings");
    }

    @Override
    public void getResult(boolean isSuccess, String result) {
        try {
            // A failed request is parsed as an empty object, whose missing status reads as 0
            // through optInt, so both kinds of failure share the status check below.
            JSONObject object = new JSONObject(isSuccess ? result : "{}");
            if (object.optInt("status") != 1) {
                // A non-1 status shows the server's message; a failed request shows the generic
                // connection error.
                CToast.ShowToast(this, isSuccess ? object.optString("message") : getString(R.string.server_con_error));
                return;
            }
            JSONObject detail = object.getJSONObject("detail");
            // optString stores "" for any key the detail lacks, so a missing setting clears an old
            // value instead of keeping it.
            for (String key : new String[]{"Currency", "site_currency", "app_name", "referral_code_info", "skip_flight_stats",
                    "flight_id", "flight_stats_app_key", "country_iso_code", "encode", "NotificationEnabled", "CorporatePassenger",
                    "ProfileImage"})
                SessionSave.saveSession(key, detail.optString(key), this);
            // saveLanguages must run before SaveModels starts, because it sets currentStringUrl,
            // which the thread's last step reads. A missing languages or models array throws here
            // and ends in the toast below.
            saveLanguages(detail.getJSONArray("languages"));
            new SaveModels(detail.getJSONArray("models")).start();
        } catch (Exception e) {
            e.printStackTrace();
            CToast.ShowToast(this, getString(R.string.server_con_error));
        }
    }

    /**
     * LANG&lt;i&gt; holds the language's file name, under which its strings URL is kept; LANGCode&lt;i&gt;
     * its code and LANGTemp&lt;i&gt; its direction; lang_json one "____"-separated part a language.
     */
    private void saveLanguages(JSONArray languages) throws Exception {
        StringBuilder langJson = new StringBuilder();
        for (int i = 0; i < languages.length(); i++) {
            JSONObject language = languages.getJSONObject(i);
            String file = language.getString("name") + ".xml";
            SessionSave.saveSession("LANG" + i, file, this);
            SessionSave.saveSession(file, language.getString("url"), this);
            SessionSave.saveSession("LANGCode" + i, language.getString("code"), this);
            SessionSave.saveSession("LANGTemp" + i, language.getString("direction"), this);
            // currentStringUrl is written only when a server language's code equals Lang. With no
            // match, the key keeps its earlier value or stays unset.
            if (language.getString("code").equals(SessionSave.getSession("Lang", this)))
                SessionSave.saveSession("currentStringUrl", language.getString("url"), this);
            // Codes are joined with "____" between them: "en" then "fr" gives "en____fr".
            langJson.append(i == 0 ? "" : "____").append(language.getString("code"));
        }
        SessionSave.saveSession("lang_json", langJson.toString(), this);
    }

    /**
     * Downloads each model's images into files and caches the models under model_details, then
     * asks for the strings file.
     */
    private class SaveModels extends Thread {
        private final JSONArray models;

        SaveModels(JSONArray models) {
            this.models = models;
        }

        @Override
        public void run() {
            // A model is added only after all three of its downloads succeed. An exception ends
            // the loop, so the cache holds just the models before the failing one.
            List<CarModel> cached = new ArrayList<>();
            try {
                for (int i = 0; i < models.length(); i++) {
                    JSONObject model = models.getJSONObject(i);
                    CarModel carModel = new CarModel();
                    carModel.modelId = model.getInt("model_id");
                    carModel.carImage = download(model.getString("image"), "car_" + carModel.modelId + ".png");
                    carModel.focus = download(model.getString("focus_image"), "car_" + carModel.modelId + "_focus.png");
                    carModel.unFocus = download(model.getString("unfocus_image"), "car_" + carModel.modelId + "_unfocus.png");
                    cached.add(carModel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The list is saved even when it is empty or partial, so BrowseActivity finds a list,
            // possibly empty. This write runs on the worker thread.
            SessionSave.saveSession("model_details", new Gson().toJson(cached), SplashActivity.this);
            // The strings request starts only after model_details is written, so the next screen,
            // which opens from its callback, cannot open before the cache exists.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new APIService_Retrofit_JSON(SplashActivity.this, new StringsFile(), null, true,
                            SessionSave.getSession("currentStringUrl", SplashActivity.this), true).execute();
                }
            });
        }

        private String download(String url, String name) throws Exception {
            File file = new File(getFilesDir(), name);
            // try-with-resources closes both streams even when a read or write throws, and the
            // exception still reaches the catch in run.
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read signals the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
            }
            // Each file name is fixed by model and role, for example car_7_focus.png for model 7,
            // so a later start overwrites the earlier files.
            return file.getAbsolutePath();
        }
    }

    /**
     * Applies the downloaded strings file (a failed download keeps the bundled strings), then
     * opens the next screen.
     */
    private class StringsFile implements APIResult {
        @Override
        public void getResult(boolean isSuccess, String result) {
            if (isSuccess) {
                SessionSave.saveSession("wholekey", result, SplashActivity.this);
                storeStrings(result);
            }
            // The locale and the navigation run whether or not the download succeeded, so a
            // missing strings file does not stop start-up.
            applyLocale();
            // An empty Id means no signed-in passenger; VerificationActivity sets it after a
            // successful code check.
            if (SessionSave.getSession("Id", SplashActivity.this).equals(""))
                startActivity(new Intent(SplashActivity.this, MainHomeFragmentActivity.class));
            else
                HomeActivity.startActivity(SplashActivity.this);
            finish();
        }
    }

    /**
     * Every element with a name becomes an NC string; those that name an R.string are kept by id.
     */
    private void storeStrings(String xml) {
        // All five collections are emptied first, so nothing from an earlier parse survives. A
        // parse that fails midway leaves only what was read before the failure.
        NC.nfields_byName.clear();
        NC.nfields_byID.clear();
        fields.clear();
        fields_value.clear();
        fields_id.clear();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // A file with a DOCTYPE declaration makes parse throw. The catch below then leaves the
            // collections empty.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            NodeList nodes = factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getElementsByTagName("*");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                // sal_type is matched ignoring case, and it is also stored in the map like any
                // other string.
                if (element.getAttribute("name").equalsIgnoreCase("sal_type"))
                    NC.salutationValue = element.getTextContent();
                // A repeated name keeps the last element's text, because put overwrites the
                // earlier one.
                NC.nfields_byName.put(element.getAttribute("name"), element.getTextContent());
            }
            // Reflection over R.string links downloaded names to resource ids. A downloaded name
            // with no R.string field stays only in nfields_byName.
            for (Field field : R.string.class.getDeclaredFields()) {
                String value = NC.nfields_byName.get(field.getName());
                if (value != null) {
                    // getInt(null) reads the static id constant. getString(id) then gives the
                    // bundled text, so fields_value keeps the app's own wording beside the
                    // downloaded value in nfields_byID.
                    int id = field.getInt(null);
                    fields.add(field.getName());
                    fields_value.add(getString(id));
                    fields_id.put(field.getName(), id);
                    NC.nfields_byID.put(id, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The language of Lang, in the country of Lang_Country.
     */
    private void applyLocale() {
        // A Lang_Country value such as "en_US" gives the country after the underscore; with no
        // underscore, US is used.
        String[] langCode = SessionSave.getSession("Lang_Country", this).split("_");
        // The language comes from Lang, not from the first part of Lang_Country, so the two can
        // differ.
        Locale locale = new Locale(SessionSave.getSession("Lang", this), langCode.length > 1 ? langCode[1] : "US");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // The configuration change is applied before the navigation in StringsFile, so the next
        // screen starts after the resources have switched to this locale.
        getBaseContext().getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
}
