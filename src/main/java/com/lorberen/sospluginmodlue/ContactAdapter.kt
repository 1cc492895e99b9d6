/*
 * Shows a list of contacts as RecyclerView rows and keeps that list in step with the rows. Its
 * init copies the list, context, click callback and two asset typefaces into top-level properties
 * that ContactViewHolder reads. add and remove change that list and then notify the adapter.
 */
package com.lorberen.sospluginmodlue

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorberen.sospluginmodlue.model.ContactsData
import java.util.ArrayList

class ContactAdapter(val items: ArrayList<ContactsData>, val context: Context, val itemClickeds: ItemClicked)
    : RecyclerView.Adapter<ContactViewHolder>() {
    init {
        // File-level state shared with ContactViewHolder
        itemClicked=itemClickeds
        item=items
        contexts=context
        ubuntuLightTf = Typeface.createFromAsset(context.assets, "Ubuntu-Light.ttf")
        ubuntuRegularTf = Typeface.createFromAsset(context.assets, "Ubuntu-Regular.ttf")
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        return ContactViewHolder(LayoutInflater.from(context).inflate(R.layout.sos__contact_list_item,parent,false))
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        holder.tv_contact?.setText(item?.get(position)?.contact_name)
        // With country code "+1" and number "5550100" the row reads "+1 5550100". A null part is
        // written as the text null by the string concatenation.
        holder.tv_phno?.setText(item?.get(position)?.country_code+" "+item?.get(position)?.contact_number)

        // The row's progress bar is stored as the delete icon's tag, so it can be reached from
        // that view alone.
        holder.img_delete.tag=holder.img_progress
    }

    override fun getItemCount(): Int {
        println("haiii"+item?.size)
        // Throws if the top-level list is null, because of the !!.
        return item?.size!!

    }
    /**
     * Removes only the first contact whose contact_id matches. The break ends the loop before it
     * reaches indices that removeAt has shifted. If nothing matches, nothing changes.
     */
    fun remove(contactID:Int) {
        println("haiii removing*"+contactID+"__"+item?.indices)
       for(i in item?.indices!!) {
           println("haiii removing**"+i)
           if (item?.get(i)?.contact_id==contactID){
               println("haiii removing"+item?.get(i)?.contact_name)
               item?.removeAt(i)
               notifyItemRemoved(i)
              break
           }
       }
        
    }

    /**
     * position must lie in 0..size, or ArrayList.add throws IndexOutOfBoundsException.
     */
    fun add(data:ContactsData,position:Int) {
        item?.add(position, data)
        notifyItemInserted(position)
    }


}
