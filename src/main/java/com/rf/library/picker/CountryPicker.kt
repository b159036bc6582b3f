/*
 * Shows a searchable list of locales sorted by LocaleUtils and returns the tapped one to the
 * calling activity as country code, display country name and language extras under the companion
 * keys. onCreate builds the list adapter from the full locale list. Each edit of the search field
 * rebuilds the adapter from a case-insensitive filter of that full list. The click handler reads
 * from whichever adapter is current, so a tapped position always refers to the rows on screen.
 */
package com.rf.library.picker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import app.locale.R
import app.locale.adapter.LocaleAdapter
import app.locale.util.LocaleUtils
import java.util.Locale

class CountryPicker : AppCompatActivity() {
    /**
     * Full, unfiltered list; every search starts again from it, so deleting characters brings
     * entries back.
     */
    var locales: ArrayList<Locale> = ArrayList()
    var adapter: LocaleAdapter? = null

    companion object {
        val countryCodeKey = "countryCode"
        val countryNameKey = "countryName"
        val languageKey = "language"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_country_picker)

        locales = LocaleUtils.getSortedLocales()
        adapter = LocaleAdapter(this, locales)

        val listView = findViewById<View>(R.id.listview) as ListView
        listView.adapter = adapter
        listView.setOnItemClickListener { parent, view, position, id ->
            val locale = adapter?.getItem(position) as Locale
            val returnIntent = Intent()
            returnIntent.putExtra(countryCodeKey, locale.country)
            returnIntent.putExtra(countryNameKey, locale.displayCountry)
            returnIntent.putExtra(languageKey, locale.language)
            // RESULT_OK with the three extras, then finish hands control back to the caller's
            // onActivityResult.
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        }

        val searchField = findViewById<View>(R.id.search_field) as EditText
        searchField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                val term = searchField.text
                val filterList = ArrayList<Locale>()

                for (locale in locales) {
                    val country = locale.displayCountry
                    // Case-insensitive substring match on the localized country name; an empty
                    // field matches every locale and restores the full list.
                    if (country.contains(term, true)) {
                        filterList.add(locale)
                    }
                }

                val newFilterList = ArrayList(filterList)
                adapter = LocaleAdapter(this@CountryPicker, newFilterList)
                listView.adapter = adapter
                listView.deferNotifyDataSetChanged()
            }
        })
    }
}
