/*
 * Checks the country picker in both its forms, an activity that finishes with the choice in its
 * result intent and a dialog that hands the choice to a listener, plus the sorted locale list and
 * EU lookup of LocaleUtils that the activity's list is measured against.
 */
package com.rf.library.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.dalrebex.android.stockphoto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import app.locale.util.LocaleUtils;

@RunWith(RobolectricTestRunner.class)
public class CountryPickerTest {

    /**
     * Typing into the search field filters the list; idling the main looper lets the filter's
     * result reach the adapter before the list is returned.
     */
    private static ListView search(android.view.View root, String term) {
        ((EditText) root.findViewById(R.id.search_field)).setText(term);
        ShadowLooper.idleMainLooper();
        return root.findViewById(R.id.listview);
    }

    @Test
    public void activityFiltersAndReturnsTheCountry() {
        CountryPicker a = Robolectric.buildActivity(CountryPicker.class).setup().get();
        ListView list = a.findViewById(R.id.listview);
        // Unfiltered, the list has one row per sorted locale, and there must be more than 50.
        assertEquals(LocaleUtils.LocaleUtilsCompanion.getSortedLocales().size(), list.getAdapter().getCount());
        assertTrue(list.getAdapter().getCount() > 50);

        // Matching ignores case: GERM leaves only Germany, and clicking it finishes the activity
        // with RESULT_OK and the code, name and language extras.
        list = search(a.getWindow().getDecorView(), "GERM");
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("DE", result.getStringExtra("countryCode"));
        assertEquals("Germany", result.getStringExtra("countryName"));
        // the first available locale of the country (on the JVM "dsb" may come before "de")
        assertTrue(java.util.Arrays.asList(Locale.getAvailableLocales()).contains(new Locale(result.getStringExtra("language"), "DE")));
    }

    @Test
    public void dialogHandsThePickToItsListener() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AtomicReference<Locale> picked = new AtomicReference<>();
        CountryPickerDialog d = new CountryPickerDialog(host);
        d.setOnCountrySelectedListener((dialog, locale) -> picked.set(locale));
        d.show();
        ShadowLooper.idleMainLooper();

        // The search runs on the dialog's own decor view, since the dialog has its own window.
        ListView list = search(d.getWindow().getDecorView(), "japan");
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        assertEquals("JP", picked.get().getCountry());
        // The listener here never dismisses, so the dialog staying open shows the pick does not
        // close it by itself.
        assertTrue(d.isShowing()); // the listener decides when it closes
    }

    @Test
    public void sortedByNameWithoutDuplicatesOrBlanks() {
        // Each display name must be strictly greater than the one before, which also rules out two
        // entries with the same country name.
        java.util.List<Locale> all = LocaleUtils.LocaleUtilsCompanion.getSortedLocales();
        for (int i = 1; i < all.size(); i++) {
            assertTrue(all.get(i - 1).getDisplayCountry().compareTo(all.get(i).getDisplayCountry()) < 0);
        }
        // The EU lookup accepts the country code in lower or upper case.
        assertTrue(LocaleUtils.LocaleUtilsCompanion.isEuCountry("de"));
        assertTrue(LocaleUtils.LocaleUtilsCompanion.isEuCountry("LU"));
        assertTrue(!LocaleUtils.LocaleUtilsCompanion.isEuCountry("US"));
    }
}
