/* Replacement for the country picker library's OnCountryPickerListener (countrypicker), written for
 * this app: hears which country the user picked. */
package com.mukesh.countrypicker;

public interface OnCountryPickerListener {
    void onSelectCountry(Country country);
}
