/*
 * Replacement for the country picker library's CountryPicker (countrypicker), written for this app:
 * the countries that libphonenumber knows, with their dial codes and their names in the device's
 * language, sorted by name. showDialog lists them and hands the one tapped to the listener.
 */
package com.mukesh.countrypicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CountryPicker extends DialogFragment {
    private final List<Country> countries = new ArrayList<>();
    private OnCountryPickerListener listener;

    public CountryPicker() {
        PhoneNumberUtil phoneNumbers = PhoneNumberUtil.getInstance();
        for (String region : phoneNumbers.getSupportedRegions()) {
            countries.add(new Country(region, new Locale("", region).getDisplayCountry(),
                    "+" + phoneNumbers.getCountryCodeForRegion(region)));
        }
        Collections.sort(countries, (a, b) -> a.name.compareToIgnoreCase(b.name));
    }

    /** The country of this two-letter ISO code (any case), or null if there is none. */
    public Country getCountryByISO(String iso) {
        for (Country country : countries) {
            if (country.code.equalsIgnoreCase(iso)) return country;
        }
        return null;
    }

    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, "COUNTRY_PICKER");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] labels = new String[countries.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = countries.get(i).name + " (" + countries.get(i).getDialCode() + ")";
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle("Select country")
                .setItems(labels, (dialog, which) -> {
                    if (listener != null) listener.onSelectCountry(countries.get(which));
                })
                .create();
    }

    public static class Builder {
        private OnCountryPickerListener listener;

        public Builder listener(OnCountryPickerListener listener) {
            this.listener = listener;
            return this;
        }

        public CountryPicker build() {
            CountryPicker picker = new CountryPicker();
            picker.listener = listener;
            return picker;
        }
    }
}
