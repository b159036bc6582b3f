/*
 * Dialog form of the country picker: it shows the same sorted, searchable locale list, but instead
 * of finishing an activity it passes the tapped Locale, together with the dialog itself, to an
 * OnCountrySelectedListener. The dialog does not dismiss itself on selection, so the listener
 * decides whether to close it; with no listener set, a tap does nothing.
 */
package com.rf.library.picker

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ListView
import app.locale.R
import app.locale.adapter.LocaleAdapter
import app.locale.util.LocaleUtils
import java.util.Locale

class CountryPickerDialog(activity: Activity) : Dialog(activity) {
    interface OnCountrySelectedListener {
        fun onCountrySelected(dialog: CountryPickerDialog, locale: Locale)
    }

    /**
     * Only settable through setOnCountrySelectedListener; it can be set before or after show,
     * because the click handler reads it at tap time.
     */
    var listener: OnCountrySelectedListener? = null
        private set
    var adapter: LocaleAdapter? = null
    var locales: ArrayList<Locale> = ArrayList()

    fun setOnCountrySelectedListener(listener: OnCountrySelectedListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_country_picker)

        locales = LocaleUtils.getSortedLocales()
        adapter = LocaleAdapter(context, locales)

        val listView = findViewById<View>(R.id.listview) as ListView
        listView.adapter = adapter
        listView.setOnItemClickListener { _, _, position, _ ->
            val locale = adapter?.getItem(position) as Locale
            listener?.onCountrySelected(this, locale)
        }

        val searchField = findViewById<View>(R.id.search_field) as EditText
        searchField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                val term = searchField.text
                val filterList = ArrayList<Locale>()

                // Filtering restarts from the full list each time and matches the display country
                // name case-insensitively; an empty search term keeps every locale.
                for (locale in locales) {
                    val country = locale.displayCountry
                    if (country.contains(term, true)) {
                        filterList.add(locale)
                    }
                }

                val newFilterList = ArrayList(filterList)
                adapter = LocaleAdapter(context, newFilterList)
                listView.adapter = adapter
                listView.deferNotifyDataSetChanged()
            }
        })
    }

}
