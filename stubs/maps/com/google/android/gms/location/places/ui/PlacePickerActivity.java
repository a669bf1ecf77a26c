/*
 * Stand-in for the Google Places API's place picker screen, written for this app (replaces the
 * Google Places service's picker). A plain screen with no map: its pin sits where a map opens,
 * at latitude 0, longitude 0, and the user confirms it at once, so it returns RESULT_OK with
 * that place, named and addressed by its coordinates.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PlacePickerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        double latitude = 0;
        double longitude = 0;
        String coordinates = latitude + ", " + longitude;
        setResult(RESULT_OK, new Intent()
                .putExtra(PlacePicker.EXTRA_NAME, coordinates)
                .putExtra(PlacePicker.EXTRA_ADDRESS, coordinates)
                .putExtra(PlacePicker.EXTRA_LATITUDE, latitude)
                .putExtra(PlacePicker.EXTRA_LONGITUDE, longitude));
        finish();
    }
}
