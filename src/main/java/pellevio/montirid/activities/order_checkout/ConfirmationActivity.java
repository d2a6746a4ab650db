/*
 * Shows the final booking summary after an order and then empties the cart. onCreate reads the
 * date, location and booking total from CART, formats them into the views, and only then calls
 * CART.clearCart, so every read has to stay above that call. When a location exists, a pre-draw
 * listener waits until the map view has a size and then fetches a static map image of that size on
 * a background AsyncTask, setting it on the view when the download finishes. The close button
 * unwinds with RESULT.OK.
 */
package pellevio.montirid.activities.order_checkout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pellevio.montirid.MontirApplication;
import pellevio.montirid.R;
import pellevio.montirid.data.CART;
import pellevio.montirid.data.LOCALE;
import pellevio.montirid.intents.RESULT;
import pellevio.montirid.intents.SEGUE;
import pellevio.montirid.model.Location;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ConfirmationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MontirApplication.updateLanguage(this);
        setContentView(R.layout.activity_confirmation);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final TextView renderedTime = (TextView) findViewById(R.id.time);
        final TextView renderedDayOfWeek = (TextView) findViewById(R.id.day_of_week);
        final TextView renderedDate = (TextView) findViewById(R.id.date);
        final ImageView renderedMap = (ImageView) findViewById(R.id.static_map);
        final TextView renderedLocationName = (TextView) findViewById(R.id.location_name);
        final TextView renderedLocationAddress = (TextView) findViewById(R.id.location_address);
        final TextView renderedOrderTotal = (TextView) findViewById(R.id.order_total);

        final Button closeButton = (Button) findViewById(R.id.close_button);

        // Read from the cart here because the cart is cleared at the end of onCreate.
        final Date chosenDate = pellevio.montirid.data.CART.getDate(this);

        if(renderedTime != null) {
            // Uses a 24-hour clock, so 2:05 PM shows as 14:05.
            final SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", LOCALE.INDONESIA);
            renderedTime.setText(sdfTime.format(chosenDate));
        }

        if(renderedDayOfWeek != null) {
            final SimpleDateFormat sdfDayOfWeek = new SimpleDateFormat("EEEE", LOCALE.INDONESIA);
            renderedDayOfWeek.setText(sdfDayOfWeek.format(chosenDate));
        }

        if(renderedDate != null) {
            // Day without padding and the full month name, e.g. 7 followed by the month name and
            // the four-digit year.
            final SimpleDateFormat sdfDate = new SimpleDateFormat("d MMMM yyyy", LOCALE.INDONESIA);
            renderedDate.setText(sdfDate.format(chosenDate));
        }

        final Location location = pellevio.montirid.data.CART.getLocation(this);
        if(renderedLocationName != null && location != null) {
            renderedLocationName.setText(location.locationName);
        }

        if(renderedLocationAddress != null) {
            // The address row is hidden when there is no location or no address, instead of
            // showing empty text.
            if(location == null || location.locationAddress == null) {
                renderedLocationAddress.setVisibility(View.GONE);
            } else {
                renderedLocationAddress.setText(location.locationAddress);
                renderedLocationAddress.setVisibility(View.VISIBLE);
            }
        }

        if(renderedOrderTotal != null) {
            // When the cart holds any item that needs a quotation, a quote prompt replaces the
            // price.
            final Boolean containsQuote = CART.containsNeedQuotation(this);
            if(containsQuote) {
                renderedOrderTotal.setText(getString(R.string.ask_for_a_quote));
            } else {
                final long orderTotal = pellevio.montirid.data.CART.getBookingTotal(this);
                // Adds one tenth, rounded down by long division: 150000 becomes 165000, and 12345
                // becomes 12345 + 1234 = 13579.
                final long finalTotal = orderTotal + orderTotal/10;

                // NumberFormat applies the locale's digit grouping to the total.
                final String rawString = NumberFormat.getInstance(LOCALE.INDONESIA).format(finalTotal);

                renderedOrderTotal.setText(rawString);
            }
        }

        if(closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SEGUE.unwindSegue(ConfirmationActivity.this, RESULT.OK);
                }
            });
        }

        // The map is only requested when both a location and the map view exist; the listener
        // holds the Location object already read, not the cart.
        if(location != null && renderedMap != null) {
            renderedMap.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Before layout the measured size is zero, so no request is made until the
                    // view has real dimensions.
                    int height = renderedMap.getMeasuredHeight();
                    int width  = renderedMap.getMeasuredWidth();

                    if(height > 0 && width > 0) {
                        // Locale.US keeps a dot as the decimal separator in the coordinates,
                        // whatever the device's locale.
                        final String url = String.format(Locale.US,
                                "http://maps.google.com/maps/api/staticmap?center=%f,%f&zoom=15&size=%dx%d&sensor=false",
                                location.latitude, location.longitude, width, height);

                        // Fetch Image from Google Maps API
                        AsyncTask<String, Void, Bitmap> downloadThread = new AsyncTask<String, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(String... strings) {
                                final String url = strings[0];
                                final Bitmap image;

                                InputStream inputStream = null;
                                try {
                                    inputStream = new URL(url).openStream();   // Download Image from URL
                                    image = BitmapFactory.decodeStream(inputStream);             // Decode Bitmap
                                } catch(IOException ioe) {
                                    Log.e("IOException", ioe.getMessage(), ioe);

                                    // A failed download returns null, which reaches onPostExecute
                                    // as a null bitmap.
                                    return null;
                                } finally {
                                    // The stream is closed in every case; an error during closing
                                    // is ignored because the image is already decoded or the task
                                    // has already failed.
                                    if(inputStream != null) {
                                        try { inputStream.close(); } catch(IOException ignored) { }
                                    }
                                }

                                return image;
                            }

                            @Override
                            protected void onPostExecute(Bitmap bitmap) {
                                // Runs on the main thread; a null bitmap leaves the view with no
                                // image.
                                renderedMap.setImageBitmap(bitmap);
                            }
                        };

                        downloadThread.execute(url);
                    }

                    // Returning true lets the current draw go ahead.
                    return true;
                }
            });
        }

        // Empties the cart once every value above has been read, so this screen shows the finished
        // order and later screens start from an empty cart.
        pellevio.montirid.data.CART.clearCart(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
