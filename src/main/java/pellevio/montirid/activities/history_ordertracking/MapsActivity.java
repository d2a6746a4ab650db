package pellevio.montirid.activities.history_ordertracking;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import pellevio.montirid.MontirApplication;
import pellevio.montirid.R;
import pellevio.montirid.intents.RESULT;
import pellevio.montirid.intents.SEGUE;

/**
 * The place of an order, opened by SEGUE.performShowMapSegue with the extras "latitude",
 * "longitude" and "caption". No map SDK is at hand, so the place is shown as its name and
 * coordinates.
 */
public class MapsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MontirApplication.updateLanguage(this);

        setContentView(R.layout.activity_maps);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SEGUE.unwindSegue(MapsActivity.this, RESULT.BACK);
                }
            });
        }

        double latitude = getIntent().getDoubleExtra("latitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);
        String caption = getIntent().getStringExtra("caption");

        // Without a name the title falls back to a plain "location".
        boolean hasCaption = caption != null && caption.trim().length() > 0;
        setTitle(hasCaption ? caption : getString(R.string.car_location));

        TextView placeName = (TextView) findViewById(R.id.place_name);
        if (placeName != null) {
            placeName.setText(hasCaption ? caption : getString(R.string.car_location));
        }

        TextView placeCoordinates = (TextView) findViewById(R.id.place_coordinates);
        if (placeCoordinates != null) {
            // Locale.US keeps the decimal point, so the pair reads as "lat, lng".
            placeCoordinates.setText(String.format(Locale.US, "%.6f, %.6f", latitude, longitude));
        }
    }
}
