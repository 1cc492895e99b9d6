/*
 * Builds its country table once in the constructor from the packed dial-code string, sorts it by
 * display name and preselects the device's country, falling back to US. setCountryForNameCode is
 * the only path that changes the selection. The constructor and the dialog's item handler both go
 * through it, so the shown dial code and selectedNameCode always change together.
 */
package com.jalnelor.Login.countrycode;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelor.R;
import com.jalnelor.util.NC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Shows the selected country's dial code ("+509"); a tap opens the list of countries with their
 * dial codes to choose another.
 */
public class CountryCodePicker extends LinearLayout implements View.OnClickListener {

    /** ISO 3166 code followed by the dial code, one country each. */
    private static final String DIAL_CODES = "AD376,AE971,AF93,AG1268,AI1264,AL355,AM374,AO244,AR54,AS1684,"
            + "AT43,AU61,AW297,AZ994,BA387,BB1246,BD880,BE32,BF226,BG359,BH973,BI257,BJ229,BM1441,BN673,"
            + "BO591,BR55,BS1242,BT975,BW267,BY375,BZ501,CA1,CD243,CF236,CG242,CH41,CI225,CK682,CL56,CM237,"
            + "CN86,CO57,CR506,CU53,CV238,CY357,CZ420,DE49,DJ253,DK45,DM1767,DO1809,DZ213,EC593,EE372,EG20,"
            + "ER291,ES34,ET251,FI358,FJ679,FM691,FO298,FR33,GA241,GB44,GD1473,GE995,GF594,GH233,GI350,GL299,"
            + "GM220,GN224,GP590,GQ240,GR30,GT502,GU1671,GW245,GY592,HK852,HN504,HR385,HT509,HU36,ID62,IE353,"
            + "IL972,IN91,IQ964,IR98,IS354,IT39,JM1876,JO962,JP81,KE254,KG996,KH855,KI686,KM269,KN1869,KP850,"
            + "KR82,KW965,KY1345,KZ7,LA856,LB961,LC1758,LI423,LK94,LR231,LS266,LT370,LU352,LV371,LY218,MA212,"
            + "MC377,MD373,ME382,MG261,MH692,MK389,ML223,MM95,MN976,MO853,MQ596,MR222,MS1664,MT356,MU230,"
            + "MV960,MW265,MX52,MY60,MZ258,NA264,NC687,NE227,NG234,NI505,NL31,NO47,NP977,NR674,NZ64,OM968,"
            + "PA507,PE51,PF689,PG675,PH63,PK92,PL48,PR1787,PS970,PT351,PW680,PY595,QA974,RE262,RO40,RS381,"
            + "RU7,RW250,SA966,SB677,SC248,SD249,SE46,SG65,SI386,SK421,SL232,SM378,SN221,SO252,SR597,SS211,"
            + "ST239,SV503,SY963,SZ268,TC1649,TD235,TG228,TH66,TJ992,TL670,TM993,TN216,TO676,TR90,TT1868,"
            + "TV688,TW886,TZ255,UA380,UG256,US1,UY598,UZ998,VA379,VC1784,VE58,VG1284,VI1340,VN84,VU678,"
            + "WS685,YE967,ZA27,ZM260,ZW263";

    private final TextView textView_selectedCountry;
    /**
     * Each entry is {ISO code, dial code with "+", display name}. The list order is also the
     * dialog's item order, so the dialog's which indexes this list directly.
     */
    private final List<String[]> countries = new ArrayList<>();
    /**
     * Null only if neither the device country nor "US" is in the table. "US" is present, so this
     * is set once the constructor finishes.
     */
    private String selectedNameCode;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        textView_selectedCountry = new TextView(context);
        textView_selectedCountry.setTextSize(16);
        addView(textView_selectedCountry);
        // Each entry is split after its first two characters: "HT509" gives "HT" and "+509". Every
        // entry must therefore begin with a two-letter code.
        for (String entry : DIAL_CODES.split(","))
            countries.add(new String[]{entry.substring(0, 2), "+" + entry.substring(2),
                    new Locale("", entry.substring(0, 2)).getDisplayCountry()});
        // The list is sorted by name in the device language, so the dialog order follows the
        // locale, not ISO code order. compareToIgnoreCase only folds case, so accented names sort
        // by character value.
        Collections.sort(countries, (a, b) -> a[2].compareToIgnoreCase(b[2]));
        // Locale.getDefault().getCountry() can be empty or a region missing from the table; in
        // either case the US entry is used.
        if (!setCountryForNameCode(Locale.getDefault().getCountry()))
            setCountryForNameCode("US");
        setOnClickListener(this);
    }

    /** Selects the country of this ISO code; an unknown code keeps the current one (false). */
    public boolean setCountryForNameCode(String nameCode) {
        for (String[] country : countries) {
            // Case is ignored, so "ht" selects "HT". The code stored is the table's upper-case
            // one, not the argument.
            if (country[0].equalsIgnoreCase(nameCode)) {
                selectedNameCode = country[0];
                textView_selectedCountry.setText(country[1]);
                return true;
            }
        }
        return false;
    }

    public void setTypeFace(Typeface typeface) {
        textView_selectedCountry.setTypeface(typeface);
    }

    /** The view showing the selected dial code. */
    public TextView getTextView_selectedCountry() {
        return textView_selectedCountry;
    }

    /** The selected country's ISO code, such as "HT". */
    public String getSelectedCountryNameCode() {
        return selectedNameCode;
    }

    @Override
    public void onClick(View v) {
        // The labels are rebuilt on every tap from the sorted list, in the form "name (+509)".
        String[] labels = new String[countries.size()];
        for (int i = 0; i < labels.length; i++)
            labels[i] = countries.get(i)[2] + " (" + countries.get(i)[1] + ")";
        new AlertDialog.Builder(getContext())
                .setTitle(NC.getString(R.string.acc_country))
                .setItems(labels, (dialog, which) -> setCountryForNameCode(countries.get(which)[0]))
                .show();
    }
}
