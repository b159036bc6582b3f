/*
 * Provides two country helpers. One returns the available locales with one entry per display
 * country name, sorted by that name. The other checks a two-letter code against a fixed list.
 */
package app.locale.util

import java.util.ArrayList
import java.util.Locale

class LocaleUtils {

    companion object LocaleUtilsCompanion {

        fun getSortedLocales(): ArrayList<Locale> {
            val result = ArrayList<Locale>()
            val locales = Locale.getAvailableLocales()
            val countryNames = ArrayList<String>()

            // Keeps the first locale seen for each non-blank display country, in the order
            // getAvailableLocales returns them. For example, if en_CA comes first, a later fr_CA
            // with the same name "Canada" is dropped. Language-only locales have a blank country
            // and are skipped.
            for (locale in locales) {
                val country = locale.displayCountry
                if (country.trim().isNotEmpty()) {
                    if (!countryNames.contains(country)) {
                        countryNames.add(country)
                        result.add(locale)
                    }
                }
            }

            class LocaleNameComparator : Comparator<Locale> {
                override fun compare(first: Locale, second: Locale): Int {
                    // compareValues uses plain String ordering, so the sort is by character code
                    // and case-sensitive, not by the rules of any language.
                    return compareValues(first.displayCountry, second.displayCountry)
                }
            }

            val list = result.sortedWith(LocaleNameComparator())

            return ArrayList(list)
        }

        fun isEuCountry(countryCode: String): Boolean {
            val euCountries = listOf(
                "UK", "GB", "DE", "PL", "FR", "ES", "IT", "SE", "RO",
                "GR", "NL", "BG", "HR", "FI", "AT", "CZ", "HU", "IE", "DK", "BE", "PT", "CY", "MT", "LT", "SK", "SI", "EE",
                "LV", "LU"
            )
            // The input is upper-cased first, so "de" and "DE" both match. The code must otherwise
            // match exactly, as nothing is trimmed.
            return euCountries.contains(countryCode.toUpperCase())
        }

    }
}
