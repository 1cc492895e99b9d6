/*
 * Holds the views of one contact row and asks for confirmation before a contact is deleted.
 * Tapping the delete icon opens a yes/no AlertDialog built on the top-level contexts. On yes, it
 * reads the contact_id at the holder's current adapter position in the top-level item list and
 * passes it to itemClicked.deleteItemClicked, which is left to do the actual removal.
 * ContactAdapter's init must have set these top-level values before any holder is created. A
 * private extension on ContactAdapter builds the same dialog and also opens a second alert through
 * SOSUtility.showAlert.
 */
package com.lorberen.sospluginmodlue

import android.app.AlertDialog
import android.content.DialogInterface
import android.support.v4.widget.ContentLoadingProgressBar
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import com.lorberen.sospluginmodlue.util.SOSUtility

class ContactViewHolder(view:View) : RecyclerView.ViewHolder(view) {
    val tv_contact=view.findViewById<AppCompatTextView>(R.id.tv_contact)
    val tv_phno=view.findViewById<AppCompatTextView>(R.id.tv_phno)
   val img_delete=view.findViewById<AppCompatImageView>(R.id.img_delete)
    /**
     * This is the bar that ContactAdapter stores as img_delete's tag.
     */
    val img_progress=view.findViewById<ContentLoadingProgressBar>(R.id.img_progress)
    init {
        tv_contact.typeface = ubuntuLightTf
        tv_phno.typeface = ubuntuLightTf
        img_delete.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // A row being removed or rebound has no position: the tap is ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) return
                tv_contact
                // The !! throws when the list is null or the contact's id is null, so such a tap
                // ends in an exception before any dialog is shown.
                println("haiiiiiiiiii"+item+"__"+adapterPosition+"___"+(item?.get(adapterPosition)?.contact_id)!!)
                val builder = AlertDialog.Builder(
                    contexts)
                builder.setTitle("")
                builder.setMessage(contexts!!.getResources().getString(R.string.alert_delete_contact))
                builder.setPositiveButton(android.R.string.yes, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        // The position is checked again because the row may have been removed or
                        // rebound while the dialog was open. The id is read when Yes is pressed,
                        // not when the icon was tapped.
                        if (adapterPosition != RecyclerView.NO_POSITION) itemClicked?.let {
                            it.deleteItemClicked(((item?.get(adapterPosition)?.contact_id)!!))
                        }
                        di.dismiss()
                    }
                })
                builder.setNegativeButton(android.R.string.no, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        di.dismiss()
                    }
                })
                val dialog = builder.create()
                // Button colours are set once the dialog is showing, because getButton only
                // returns the buttons after that.
                dialog.setOnShowListener (object : DialogInterface.OnShowListener {
                    override fun onShow(di: DialogInterface) {
                        if (dialog != null) {
                            val cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                            // The negative (No) button gets button_accept and the positive (Yes)
                            // button gets black.
                            cancel.setTextColor(contexts!!.getResources().getColor(R.color.button_accept))
                            val ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                            ok.setTextColor(contexts!!.getResources().getColor(R.color.black))
                        }
                    }
                })
                // show returns at once, so any deletion happens later, from the Yes listener.
                dialog.show()
            }

        })

    }
    private fun ContactAdapter.removeAt(adapterPosition:Int) {
        val builder = AlertDialog.Builder(
            contexts)
        builder.setTitle("")
        builder.setMessage(contexts!!.getResources().getString(R.string.alert_delete_contact))
        builder.setPositiveButton(android.R.string.yes, object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                itemClicked?.let {
                    it.deleteItemClicked(((item?.get(adapterPosition)?.contact_id)!!))
                }
                di.dismiss()
            }
        })
        builder.setNegativeButton(android.R.string.no, object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                di.dismiss()
            }
        })
        val dialog = builder.create()
        dialog.setOnShowListener (object : DialogInterface.OnShowListener {
            public override fun onShow(di: DialogInterface) {
                if (dialog != null) {
                    val cancel = dialog!!.getButton(AlertDialog.BUTTON_NEGATIVE)
                    cancel.setTextColor(contexts!!.getResources().getColor(R.color.button_accept))
                    val ok = dialog!!.getButton(AlertDialog.BUTTON_POSITIVE)
                    ok.setTextColor(contexts!!.getResources().getColor(R.color.black))
                }
            }
        })

        // Both this dialog and the SOSUtility alert are opened, and the positive action of each
        // calls deleteItemClicked with the same index.
        dialog.show()
        SOSUtility.showAlert(contexts, contexts!!.getResources().getString(R.string.information), contexts!!.getResources().getString(R.string.alert_delete_contact), contexts!!.getResources().getString(R.string.ok),
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    itemClicked?.let {
                        it.deleteItemClicked(((item?.get(adapterPosition)?.contact_id)!!))
                    }

                    dialog.dismiss()
                }
            }, contexts!!.getResources().getString(R.string.cancel),
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    // Cancelling the second alert rebinds every row through notifyDataSetChanged
                    // instead of touching the list.
                    this@removeAt.notifyDataSetChanged()
                    dialog.dismiss()
                }
            }, false, 0)
    }
}
