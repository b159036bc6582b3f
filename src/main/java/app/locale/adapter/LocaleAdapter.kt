/*
 * Adapts a list of Locale objects to list or spinner rows, each showing the locale's country name
 * in the device's display language.
 */
package app.locale.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.core.library.R
import java.util.ArrayList
import java.util.Locale

class LocaleAdapter(context: Context, private val locales: ArrayList<Locale>) : BaseAdapter() {

    private val inflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater


    override fun getCount(): Int = locales.size

    override fun getItem(position: Int): Locale = locales[position]

    /**
     * Every row reports the same id 0, so only the position identifies a row.
     */
    override fun getItemId(position: Int): Long = 0

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = inflater.inflate(R.layout.adapter_country, parent, false)

        val locale = locales[position]

        view.findViewById<TextView>(R.id.text_title)!!.text = locale.displayCountry

        return view
    }

}
