/*
 * Holds the emergency-contact screen and the state it shares with its list adapter. onCreate wires
 * the views, builds ContactAdapter over the contacts list and loads the list. addContact and
 * deleteItemClicked, which is the adapter's callback, send their own requests. All three go
 * through request, which adds the session user to the parameters and runs onDone only for a reply
 * with status 1. After each change, showEmpty matches the empty label to contacts.
 */
package com.lorberen.sospluginmodlue

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.ActivityOptionsCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.jalnelor.interfaces.APIResult
import com.jalnelor.service.APIService_Retrofit_JSON
import com.jalnelor.util.SessionSave
import com.lorberen.sospluginmodlue.model.ContactsData
import com.lorberen.sospluginmodlue.util.SOSUtility
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList

// Shared by ContactAdapter and ContactViewHolder: the adapter's init sets them all.
var itemClicked: ItemClicked? = null
var item: ArrayList<ContactsData>? = null
var contexts: Context? = null
/**
 * These are null until the adapter's init runs; onCreate reads both typefaces only after it builds
 * the adapter.
 */
var ubuntuLightTf: Typeface? = null
var ubuntuRegularTf: Typeface? = null

/** Hears the id of a contact whose delete was confirmed. */
interface ItemClicked {
    fun deleteItemClicked(id: Int)
}

/**
 * Emergency contacts of the user in session "sos_id" / "user_type": lists them, adds one from the
 * form under the list, deletes one once its row's delete is confirmed.
 */
class SOSAcitivity : AppCompatActivity(), ItemClicked {

    companion object {
        @JvmStatic
        fun start(activity: Activity, view: View?) {
            val intent = Intent(activity, SOSAcitivity::class.java)
            if (view != null) {
                // The new screen scales up from the view's own bounds, starting at its top-left
                // corner and spanning its full width and height.
                val options = ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0, view.width, view.height)
                activity.startActivity(intent, options.toBundle())
            } else {
                activity.startActivity(intent)
            }
        }
    }

    /**
     * Handed to the adapter in onCreate; showEmpty reads it to decide whether the empty label
     * shows.
     */
    private val contacts = ArrayList<ContactsData>()
    private val gson = Gson()
    private lateinit var adapter: ContactAdapter
    private lateinit var emptyTv: TextView
    private lateinit var nameEdt: EditText
    private lateinit var codeEdt: EditText
    private lateinit var numberEdt: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sos_activity_contacts)
        // Built before the typeface lines below, because its init sets the shared typefaces they
        // read.
        adapter = ContactAdapter(contacts, this, this)
        val list = findViewById<RecyclerView>(R.id.sos_rv_contacts)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        emptyTv = findViewById(R.id.sos_tv_empty)
        nameEdt = findViewById(R.id.sos_et_name)
        codeEdt = findViewById(R.id.sos_et_code)
        numberEdt = findViewById(R.id.sos_et_number)
        val addBtn = findViewById<Button>(R.id.sos_btn_add)
        findViewById<TextView>(R.id.sos_tv_title).typeface = ubuntuRegularTf
        for (view in arrayOf(emptyTv, nameEdt, codeEdt, numberEdt, addBtn)) view.typeface = ubuntuLightTf
        findViewById<View>(R.id.sos_iv_back).setOnClickListener { finish() }
        addBtn.setOnClickListener { addContact() }
        // Loads the list once per creation; the request has no parameters of its own besides the
        // user that request adds.
        request("sos_contact_list", JSONObject()) { json ->
            contacts.clear()
            val rows = json.optJSONArray("detail")
            if (rows != null) {
                for (i in 0 until rows.length())
                    contacts.add(gson.fromJson(rows.getJSONObject(i).toString(), ContactsData::class.java))
            }
            adapter.notifyDataSetChanged()
            showEmpty()
        }
    }

    private fun addContact() {
        val name = nameEdt.text.toString().trim()
        val code = codeEdt.text.toString().trim()
        val number = numberEdt.text.toString().trim()
        // All three fields are needed after trimming, so input made only of spaces counts as
        // empty.
        if (name.isEmpty() || code.isEmpty() || number.isEmpty()) {
            showMessage(getString(R.string.sos_fill_contact))
            return
        }
        val params = JSONObject().put("contact_name", name).put("country_code", code).put("contact_number", number)
        // getJSONObject throws if detail is missing; because onDone runs inside request's try,
        // that shows the raw reply instead of adding a row.
        request("sos_add_contact", params) { json ->
            adapter.add(gson.fromJson(json.getJSONObject("detail").toString(), ContactsData::class.java), contacts.size)
            // The fields are cleared only after the backend accepts the contact, so a refused
            // entry stays in the form to be corrected.
            nameEdt.setText("")
            codeEdt.setText("")
            numberEdt.setText("")
            showEmpty()
        }
    }

    /**
     * Called by the adapter once a delete is confirmed; the row is removed only after the backend
     * replies with status 1.
     */
    override fun deleteItemClicked(id: Int) {
        request("sos_delete_contact", JSONObject().put("contact_id", id)) {
            adapter.remove(id)
            showEmpty()
        }
    }

    /** Posts the request for the session's user; a reply of status 1 goes to onDone, else its message is shown. */
    private fun request(type: String, params: JSONObject, onDone: (JSONObject) -> Unit) {
        // params is changed in place, so the caller's object also gains these two keys.
        params.put("sos_id", SessionSave.getSession("sos_id", this))
        params.put("user_type", SessionSave.getSession("user_type", this))
        APIService_Retrofit_JSON(this, APIResult { success, result ->
            if (isFinishing) return@APIResult
            if (!success) {
                showMessage(result)
                return@APIResult
            }
            try {
                // A body that is not JSON throws here and is then shown as raw text.
                val json = JSONObject(result)
                // optInt gives 0 when status is missing, so only an explicit 1 counts as success;
                // a missing message shows an empty alert.
                if (json.optInt("status") == 1) onDone(json) else showMessage(json.optString("message"))
            } catch (e: JSONException) {
                showMessage(result)
            }
        }, params, false).execute("type=$type")
    }

    private fun showEmpty() {
        // GONE rather than INVISIBLE, so the label takes no space while rows exist.
        emptyTv.visibility = if (contacts.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * One OK button with no listener, no negative button, cancelable, and no icon.
     */
    private fun showMessage(message: String?) {
        SOSUtility.showAlert(this, getString(R.string.information), message, getString(R.string.ok),
            null, null, null, true, 0)
    }
}
