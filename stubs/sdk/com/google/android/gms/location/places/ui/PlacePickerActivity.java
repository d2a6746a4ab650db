// Stand-in for Google Places' place picker screen: a plain form (name, address, latitude,
// longitude) whose OK returns RESULT_OK with the values for PlacePicker.getPlace; Cancel returns
// RESULT_CANCELED. A blank name becomes "(lat, lng)", the app's sign of a place without a name.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Builds the form in code and prefills the coordinates when the starting intent carries them. pick
 * returns nothing until both coordinates parse and lie within range, and it marks each bad field
 * with an error.
 */
public class PlacePickerActivity extends Activity {
    private EditText name;
    private EditText address;
    private EditText latitude;
    private EditText longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Pick a place");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int number = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
        name = field(layout, "Name", InputType.TYPE_CLASS_TEXT);
        address = field(layout, "Address", InputType.TYPE_CLASS_TEXT);
        latitude = field(layout, "Latitude", number);
        longitude = field(layout, "Longitude", number);
        Intent start = getIntent();
        if (start.hasExtra(PlacePicker.EXTRA_LATITUDE)) {
            latitude.setText(String.valueOf(start.getDoubleExtra(PlacePicker.EXTRA_LATITUDE, 0)));
            longitude.setText(String.valueOf(start.getDoubleExtra(PlacePicker.EXTRA_LONGITUDE, 0)));
        }
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(v -> pick());
        layout.addView(ok);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        layout.addView(cancel);
        setContentView(layout);
    }

    private EditText field(LinearLayout layout, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(inputType);
        field.setSingleLine(true);
        layout.addView(field);
        return field;
    }

    private void pick() {
        Double lat = parse(latitude, -90, 90);
        Double lng = parse(longitude, -180, 180);
        if (lat == null || lng == null) return;
        String placeName = name.getText().toString().trim();
        if (placeName.isEmpty()) placeName = "(" + lat + ", " + lng + ")";
        Intent data = new Intent();
        data.putExtra(PlacePicker.EXTRA_NAME, placeName);
        data.putExtra(PlacePicker.EXTRA_ADDRESS, address.getText().toString().trim());
        data.putExtra(PlacePicker.EXTRA_LATITUDE, lat.doubleValue());
        data.putExtra(PlacePicker.EXTRA_LONGITUDE, lng.doubleValue());
        setResult(RESULT_OK, data);
        finish();
    }

    private static Double parse(EditText field, double min, double max) {
        try {
            double value = Double.parseDouble(field.getText().toString().trim());
            // NaN parses but fails both comparisons, so it gets the error just like text that is
            // not a number.
            if (value >= min && value <= max) return value;
        } catch (NumberFormatException ignored) {
        }
        field.setError("Enter a number from " + (int) min + " to " + (int) max);
        return null;
    }
}
