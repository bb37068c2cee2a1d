/*
 * Supplies a list of locations to an adapter view, with an extra hint row at position 0, so each
 * location sits one position after its list index. getCount, getItem, getItemId and getView all
 * apply that shift and treat position 0 separately.
 */
package com.fenvenix.moment2.modules.events

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.datatypes.Location

class LocationAdapter(context: Context, private val locations: List<Location>) : BaseAdapter() {
    private val inflater = LayoutInflater.from(context)

    override fun getItem(position: Int) = if (position == 0) null else locations[position - 1]

    /**
     * Example: 3 locations give 4 rows, and position 2 shows locations[1].
     */
    override fun getCount(): Int = locations.size + 1

    /**
     * The hint row reports id -1L, matching getItem returning null for it.
     */
    override fun getItemId(position: Int): Long = if (position == 0) -1L else locations[position - 1].id.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        if (position == 0) {
            return inflater.inflate(R.layout.item_event_location_hint, parent, false)
        }

        // A fresh row is inflated on every call; the passed convertView is not reused.
        val convertView = inflater.inflate(R.layout.item_event_location, parent, false)
        val titleTextView: TextView = convertView.findViewById(R.id.eventLocationItemTitleTextView)
        val addressTextView: TextView = convertView.findViewById(R.id.eventLocationItemAddressTextView)

        val pos = position - 1
        titleTextView.text = locations[pos].name
        addressTextView.text = locations[pos].address

        return convertView
    }
}
