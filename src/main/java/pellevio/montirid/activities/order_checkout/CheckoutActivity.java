/*
 * Runs the checkout screen for the order held in CART. It lists each order group with its part and
 * price lines. It lets the user pick a location, add location details, a date and a time, shows
 * the total with a tenth added as PPN, and submits the order. A location can come from the place
 * picker, a saved home address or a typed address; each is written to CART and mirrored in
 * selectedLocation and the pick-location labels. Scheduling runs loadTimeSlots, then
 * bindDatePicker, then bindTimePicker and the pick-time screen, whose result onActivityResult
 * stores as the chosen hour and minute. The order button checks location, date and time, then
 * sends the cart through OrderAPI and either unwinds toward confirmation or maps the server's
 * error code to a toast.
 */
package pellevio.montirid.activities.order_checkout;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import pellevio.montirid.MontirApplication;
import pellevio.montirid.R;
import pellevio.montirid.api.API;
import pellevio.montirid.api.Authorization;
import pellevio.montirid.api.OrderAPI;
import pellevio.montirid.api.ServiceResponse;
import pellevio.montirid.data.CARS;
import pellevio.montirid.data.CART;
import pellevio.montirid.data.HISTORY;
import pellevio.montirid.data.JOBS;
import pellevio.montirid.data.LOCALE;
import pellevio.montirid.data.TIMESLOTS;
import pellevio.montirid.data.VINYL;
import pellevio.montirid.helpers.BusinessRule;
import pellevio.montirid.intents.REQUEST;
import pellevio.montirid.intents.RESULT;
import pellevio.montirid.intents.SEGUE;
import pellevio.montirid.model.Car;
import pellevio.montirid.model.DateSlot;
import pellevio.montirid.model.DateTimeSlots;
import pellevio.montirid.model.Job;
import pellevio.montirid.model.Location;
import pellevio.montirid.model.Order;
import pellevio.montirid.model.OrderGroup;
import pellevio.montirid.model.OrderJob;
import pellevio.montirid.model.OrderPart;
import pellevio.montirid.model.Part;
import pellevio.montirid.model.Prescription;
import pellevio.montirid.model.Subcategory;
import pellevio.montirid.model.TimeSlot;
import pellevio.montirid.model.VinylColor;
import pellevio.montirid.widget.LinearRepeater;
import pellevio.montirid.widget.NotifiableActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Much of the checkout state lives in CART and is read again on each action. The fields below keep
 * view references and the user's picks for the screen's lifetime. The OnItemSelectedListener hook
 * is registered on the service list, but its method is empty, so tapping a service row does
 * nothing.
 */
public class CheckoutActivity extends NotifiableActivity implements LinearRepeater.OnItemSelectedListener {

    /**
     * A fixed offset of seven hours ahead of GMT, with no daylight-saving shifts. It is used for
     * the date picker's bounds, for deciding whether a picked day is today or tomorrow, and by the
     * formatter for the date label.
     */
    private static final TimeZone JAKARTA_TIMEZONE = TimeZone.getTimeZone("GMT+7:00");

    /**
     * The location shown in the pick-location row. It is loaded from CART in onCreate and replaced
     * when the home address or a place-picker result is accepted. Null means nothing has been
     * chosen yet; the place picker then opens without preset bounds, and the details dialog
     * creates a fresh Location.
     */
    private Location selectedLocation = null;
    /**
     * Text last confirmed in the location-details dialog. Null means the dialog has not been
     * confirmed on this screen, so it prefills from selectedLocation instead. An empty string is
     * kept as is and makes the next opening start blank.
     */
    private String enteredLocationDetails = null;
    /**
     * These view references are kept as fields because listeners, dialogs and network callbacks
     * created later update them long after onCreate returns.
     */
    private TextView pickLocationText;
    private TextView pickLocationDetails;
    private LinearRepeater repeaterView;
    private TextView locationDetailsText;
    private TextView totalValue;
    private TextView pickDateText;
    private TextView pickTimeText;
    private FrameLayout pickDate;
    private FrameLayout pickTime;
    private TextView ppnValue;
    private ProgressBar progressBar;

    // Pick time and date
    private int selectedYear = -1;
    /**
     * Together with selectedYear above, these hold the picked date and time; -1 in any of them
     * means not yet picked, and the order button then shows the matching prompt. The month is
     * zero-based, as DatePickerDialog delivers it, which matches Calendar.MONTH: March arrives as
     * 2.
     */
    private int selectedMonth = -1;
    private int selectedDay = -1;
    private int selectedHour = -1;
    private int selectedMinute = -1;
    /**
     * Slots fetched by loadTimeSlots. It stays null until the first successful response, and
     * bindDatePicker treats null as having no usable schedule.
     */
    private DateTimeSlots dateTimeSlots = null;
    /**
     * Set just before the pick-time screen opens, so that the next onResume skips one reload of
     * the time slots; onResume clears it again.
     */
    private boolean picking = false;
    /**
     * Banner that offers the saved home address. It is shown only when the cart has no named
     * location and a home address with non-blank text is stored.
     */
    private FrameLayout homeAddressCallout;

    /**
     * Builds the screen once. It wires every row's listener, fills the labels from CART, computes
     * the total, starts the first time-slot load and schedules the add-on offer. selectedLocation
     * is read from CART before the callout and the location rows are set up, because both depend
     * on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so anything it changes on this context is in place when
        // the layout is inflated.
        MontirApplication.updateLanguage(this);
        setContentView(R.layout.activity_checkout);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        setTitle(R.string.title_checkout);

        // Setup car name
        TextView carName = (TextView) findViewById(R.id.car_name);
        TextView carFullName = (TextView) findViewById(R.id.car_full_name);
        // The car shown at the top comes from the cart's selected car ID. If no ID is stored, or
        // CARS returns no car for it, both name labels keep their layout text.
        String carID = CART.getSelectedCarId(this);
        Car c = null;
        if (carID != null)
            c = CARS.getCar(this, carID);
        if (carName != null && c != null) {
            carName.setText(c.name);
        }
        if (carFullName != null && c != null) {
            carFullName.setText(c.toString());
        }

        // Setup navigation (back button) of our app
        if (myToolbar != null) {
            ActionBar bar = getSupportActionBar();
            if (bar != null) {
                bar.setDisplayHomeAsUpEnabled(true);
                bar.setDisplayShowHomeEnabled(true);
            }

            // The toolbar's up arrow unwinds with RESULT.BACK, the same result the delete handler
            // uses when the cart total drops to zero.
            myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SEGUE.unwindSegue(CheckoutActivity.this, RESULT.BACK);
                }
            });
        }

        // Setup the table
        repeaterView = (LinearRepeater) findViewById(R.id.services_list);
        if (repeaterView != null) {
            // Each OrderGroup in the cart becomes one row built by OrderGroupAdapter; the delete
            // button inside a row replaces this adapter after removing the group.
            repeaterView.setAdapter(new OrderGroupAdapter(CART.getGroups(this)));
            repeaterView.setOnItemSelectedListener(this);
        }

        // Set Pick location
        FrameLayout pickLocation = (FrameLayout) findViewById(R.id.pick_location);
        pickLocationText = (TextView) findViewById(R.id.pick_location_text);
        pickLocationDetails = (TextView) findViewById(R.id.pick_location_details);

        // Set location details
        FrameLayout locationDetails = (FrameLayout) findViewById(R.id.location_details);
        locationDetailsText = (TextView) findViewById(R.id.location_details_text);

        // Set pick date and pick time
        pickDate = (FrameLayout) findViewById(R.id.pick_date);
        pickDateText = (TextView) findViewById(R.id.pick_date_text);
        pickTime = (FrameLayout) findViewById(R.id.pick_time);
        pickTimeText = (TextView) findViewById(R.id.pick_time_text);

        // Set Order now button
        final Button orderNowButton = (Button) findViewById(R.id.order_now);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        // Setup home address callout
        homeAddressCallout = (FrameLayout) findViewById(R.id.home_address_callout);
        Button dismissAddress = (Button) findViewById(R.id.dismiss_address);
        Button useAddress = (Button) findViewById(R.id.use_address);

        // Decides whether to show the callout. A cart location with a name hides it. Otherwise it
        // is shown only when the stored home address has non-whitespace text; an address of three
        // spaces keeps it hidden.
        selectedLocation = CART.getLocation(this);
        if (selectedLocation != null && selectedLocation.locationName != null) {
            homeAddressCallout.setVisibility(View.GONE);
        } else {
            String homeAddress = Authorization.getHomeAddress(this);
            if (homeAddress == null || homeAddress.trim().length() <= 0) {
                homeAddressCallout.setVisibility(View.GONE);
            } else {
                homeAddressCallout.setVisibility(View.VISIBLE);
                // Using the home address needs both coordinates plus a non-blank name and address.
                // If any of these is missing, the tap does nothing and the callout stays. On
                // success the location replaces the cart's, both location rows are refreshed and
                // the callout is hidden.
                useAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Double latitude = Authorization.getHomeLatitude(CheckoutActivity.this);
                        Double longitude = Authorization.getHomeLongitude(CheckoutActivity.this);
                        if (latitude != null && longitude != null) {
                            Location location = new Location();
                            location.locationName = Authorization.getHomeLocationName(CheckoutActivity.this);
                            location.locationAddress = Authorization.getHomeAddress(CheckoutActivity.this);
                            location.locationDetails = Authorization.getHomeLocationDetails(CheckoutActivity.this);
                            location.latitude = latitude;
                            location.longitude = longitude;
                            if (location.locationName != null && location.locationName.trim().length() > 0 &&
                                location.locationAddress != null && location.locationAddress.trim().length() > 0) {
                                selectedLocation = location;
                                CART.setLocation(CheckoutActivity.this, location);
                                pickLocationText.setText(location.locationName);
                                pickLocationText.setTextColor(Color.BLACK);
                                if (location.locationAddress != null) {
                                    pickLocationDetails.setText(location.locationAddress);
                                    pickLocationDetails.setVisibility(View.VISIBLE);
                                } else {
                                    pickLocationDetails.setVisibility(View.GONE);
                                }
                                // Blank details fall back to the grey placeholder, the same look
                                // the details dialog gives a cleared entry.
                                if (location.locationDetails != null && location.locationDetails.trim().length() > 0) {
                                    locationDetailsText.setText(location.locationDetails);
                                    locationDetailsText.setTextColor(Color.BLACK);
                                } else {
                                    locationDetailsText.setText(R.string.location_details);
                                    locationDetailsText.setTextColor(Color.GRAY);
                                }
                                homeAddressCallout.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
            dismissAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The start values are captured once, before the animation runs, so each frame
                    // scales from the original size rather than from the already shrunk one.
                    final int initialHeight = homeAddressCallout.getHeight();
                    final int initialMargin = ((LinearLayout.LayoutParams) homeAddressCallout.getLayoutParams()).topMargin;
                    Animation animation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) homeAddressCallout.getLayoutParams();
                            // Height and top margin both shrink linearly with the interpolated
                            // time: a 120 px callout is 60 px high at 0.5 and 0 px at 1.0. The
                            // view ends at zero height, and its visibility is left unchanged.
                            params.height = (int) (initialHeight * (1 - interpolatedTime));
                            params.topMargin = (int) (initialMargin * (1 - interpolatedTime));
                            homeAddressCallout.requestLayout();
                        }
                    };
                    animation.setDuration(300);
                    // accelerate_decelerate eases the collapse in and out over the 300 ms set
                    // above.
                    animation.setInterpolator(CheckoutActivity.this, android.R.interpolator.accelerate_decelerate);
                    homeAddressCallout.startAnimation(animation);
                }
            });
        }

        // Restores the row from the stored location. A name turns the text black and, when
        // present, shows the address under it. A location without a name, such as one created only
        // from the details dialog, keeps the placeholder and hides the address line.
        if (pickLocation != null) {
            if (selectedLocation != null) {
                if (selectedLocation.locationName != null) {
                    pickLocationText.setText(selectedLocation.locationName);
                    pickLocationText.setTextColor(Color.BLACK);
                    if (selectedLocation.locationAddress != null) {
                        pickLocationDetails.setText(selectedLocation.locationAddress);
                        pickLocationDetails.setVisibility(View.VISIBLE);
                    } else {
                        pickLocationDetails.setVisibility(View.GONE);
                    }
                } else {
                    pickLocationDetails.setVisibility(View.GONE);
                }
            }
            pickLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When a location exists, the picker opens on a box reaching 200 m north and
                    // east of it and 200 m south and west of it, both corners computed with move.
                    // Without a location, the place picker's own default view is used.
                    PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                    if (selectedLocation != null) {
                        LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
                        LatLng center = new LatLng(selectedLocation.latitude, selectedLocation.longitude);
                        LatLng northeast = move(center, 200, 200);
                        LatLng southwest = move(center, -200, -200);
                        latLngBoundsBuilder.include(northeast);
                        latLngBoundsBuilder.include(southwest);
                        builder.setLatLngBounds(latLngBoundsBuilder.build());
                    }
                    try {
                        startActivityForResult(builder.build(CheckoutActivity.this), REQUEST.PICK_LOCATION.CODE);
                    } catch (GooglePlayServicesRepairableException e) {
                        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
                        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(CheckoutActivity.this);
                        if (resultCode != ConnectionResult.SUCCESS) {
                            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                                if (!googleApiAvailability.showErrorDialogFragment(CheckoutActivity.this, resultCode, REQUEST.PLAY_SERVICES_RESULUTION.CODE)) {
                                    manualInputAddress(null, null);
                                }
                            } else {
                                manualInputAddress(null, null);
                            }
                        }
                    } catch (GooglePlayServicesNotAvailableException e) {
                        manualInputAddress(null, null);
                    }
                }
            });
        }

        if (locationDetails != null) {
            // Details already saved with the location replace the placeholder text when the screen
            // opens.
            if (selectedLocation != null && selectedLocation.locationDetails != null && selectedLocation.locationDetails.trim().length() > 0) {
                locationDetailsText.setText(selectedLocation.locationDetails);
                locationDetailsText.setTextColor(Color.BLACK);
            }
            locationDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CheckoutActivity.this);
                    View view = View.inflate(CheckoutActivity.this, R.layout.edittext_dialog, null);
                    builder.setView(view);
                    final EditText editText = (EditText) view.findViewById(R.id.edit);

                    // Prefill order: text confirmed on this screen wins, even when it is blank.
                    // The saved location's details appear only when nothing has been confirmed
                    // yet.
                    if (enteredLocationDetails != null) {
                        if (enteredLocationDetails.trim().length() > 0) {
                            editText.setText(enteredLocationDetails);
                        }
                    } else {
                        if (selectedLocation != null && selectedLocation.locationDetails != null && selectedLocation.locationDetails.trim().length() > 0) {
                            editText.setText(selectedLocation.locationDetails);
                        }
                    }

                    builder.setTitle(R.string.location_details);
                    builder.setMessage(R.string.provide_extra_guidance_to_reach_location);
                    builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With a location, the details are written into selectedLocation and
                            // the cart is saved. Without one, a new Location holding only the
                            // details becomes the cart's location and selectedLocation stays null.
                            // In both cases blank input restores the grey placeholder, so clearing
                            // the field is accepted.
                            if (selectedLocation != null) {
                                selectedLocation.locationDetails = editText.getText().toString();
                                CART.saveCart(CheckoutActivity.this);
                                enteredLocationDetails = selectedLocation.locationDetails;
                                if (enteredLocationDetails.trim().length() > 0) {
                                    locationDetailsText.setText(enteredLocationDetails);
                                    locationDetailsText.setTextColor(Color.BLACK);
                                } else {
                                    locationDetailsText.setText(R.string.location_details);
                                    locationDetailsText.setTextColor(Color.GRAY);
                                }
                            } else {
                                Location l = new Location();
                                l.locationDetails = editText.getText().toString();
                                CART.setLocation(CheckoutActivity.this, l);
                                enteredLocationDetails = l.locationDetails;
                                if (enteredLocationDetails.trim().length() > 0) {
                                    locationDetailsText.setText(enteredLocationDetails);
                                    locationDetailsText.setTextColor(Color.BLACK);
                                } else {
                                    locationDetailsText.setText(R.string.location_details);
                                    locationDetailsText.setTextColor(Color.GRAY);
                                }
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.cancel_button, null);
                    builder.create().show();
                }
            });
        }

        // Set order total
        TextView totalLabel = (TextView) findViewById(R.id.total_label);
        // The PPN and total labels are updated again later, by the add-on dialogs and the delete
        // handler.
        totalValue = (TextView) findViewById(R.id.total_value);
        ppnValue = (TextView) findViewById(R.id.ppn_value);
        if (totalLabel != null) {
            totalLabel.setTextColor(Color.WHITE);
        }
        if (totalValue != null) {
            totalValue.setTextColor(Color.WHITE);
        }
        if (orderNowButton != null) {
            orderNowButton.setTextColor(Color.WHITE);
        }

        if (orderNowButton != null) {
            orderNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Validation reads the cart rather than selectedLocation and stops at the
                    // first gap: first a missing or unnamed location, then any date part still at
                    // -1, then an hour or minute still at -1. Each gap gets its own prompt, and no
                    // request is sent.
                    Order cart = CART.getCart(CheckoutActivity.this);
                    if (cart.location == null || cart.location.locationName == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CheckoutActivity.this);
                        builder.setTitle(R.string.incomplete_order_prompt);
                        builder.setMessage(R.string.please_pick_a_location);
                        builder.setPositiveButton(R.string.ok_button, null);
                        builder.create().show();
                    } else if (selectedYear < 0 || selectedMonth < 0 || selectedDay < 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CheckoutActivity.this);
                        builder.setTitle(R.string.incomplete_order_prompt);
                        builder.setMessage(R.string.please_pick_a_date);
                        builder.setPositiveButton(R.string.ok_button, null);
                        builder.create().show();
                    } else if (selectedHour < 0 || selectedMinute < 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CheckoutActivity.this);
                        builder.setTitle(R.string.incomplete_order_prompt);
                        builder.setMessage(R.string.please_pick_a_time);
                        builder.setPositiveButton(R.string.ok_button, null);
                        builder.create().show();
                    } else {
                        // Use the selected date and time
                        Calendar calendar = Calendar.getInstance(LOCALE.INDONESIA);
                        calendar.set(selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute);
                        CART.setDate(CheckoutActivity.this, calendar.getTime());

                        // The button is disabled and greyed while the request runs, so a second
                        // tap cannot send the order again. Only onError restores it; on success it
                        // stays disabled while the screen unwinds.
                        progressBar.setVisibility(View.VISIBLE);
                        orderNowButton.setEnabled(false);
                        orderNowButton.setBackgroundColor(Color.LTGRAY);
                        orderNowButton.setText(R.string.ordering_button);
                        OrderAPI.addOrderAsync(CheckoutActivity.this, CART.getCart(CheckoutActivity.this), new API.ServiceCallbackListener() {
                            @Override
                            public void onSuccess(ServiceResponse response) {
                                progressBar.setVisibility(View.GONE);
                                // The success message carries the active-order count as a decimal
                                // string, so "2" becomes 2. The stored order history is cleared
                                // before moving on to confirmation.
                                HISTORY.setActiveOrdersCount(Integer.parseInt(response.message, 10));
                                HISTORY.setOrderHistory(null);
                                // proceed to confirmation page
                                proceedToConfirmation();
                            }

                            @Override
                            public void onError(VolleyError volleyError) {
                                // When there is an HTTP response, its body is parsed as a
                                // ServiceResponse and the code picks the toast. When Volley has no
                                // response at all, as with a timeout or no connection, the error
                                // is logged and the generic message is shown.
                                if (volleyError.networkResponse != null) {
                                    ServiceResponse response = ServiceResponse.fromJson(new String(volleyError.networkResponse.data));
                                    if (response.code != null) {
                                        // Server codes are grouped by the message they share, and
                                        // an unlisted code gets the generic message. A null code
                                        // skips the switch, so no toast appears, although the
                                        // button is still restored below.
                                        switch (response.code) {
                                            case "TimeSlotFull":
                                                // A full slot only shows this toast; the picked date
                                                // and time fields keep their values.
                                                Toast.makeText(CheckoutActivity.this, R.string.time_slot_is_fully_booked, Toast.LENGTH_LONG).show();
                                                break;
                                            case "UnknownError":
                                            case "Forbidden":
                                            case "OrderCategoryNotListed":
                                            case "OrderCategoryDisabled":
                                            case "EmptyOrder":
                                            case "DuplicateItemsInOrder":
                                            case "JobNotAvailableForSelectedCar":
                                            case "MissingRequiredParts":
                                                Toast.makeText(CheckoutActivity.this, R.string.update_or_restart_app, Toast.LENGTH_LONG).show();
                                                break;
                                            case "PriceOutdated":
                                            case "WrongPartQuantity":
                                                Toast.makeText(CheckoutActivity.this, R.string.price_outdated, Toast.LENGTH_LONG).show();
                                                break;
                                            case "MissingRequiredField":
                                            case "MissingRequiredFields":
                                                Toast.makeText(CheckoutActivity.this, R.string.incomplete_order, Toast.LENGTH_LONG).show();
                                                break;
                                            case "CarNotRegistered":
                                            case "CarDeleted":
                                                Toast.makeText(CheckoutActivity.this, R.string.selected_car_not_registered, Toast.LENGTH_LONG).show();
                                                break;
                                            case "ActiveOrderExistsDuringSameDay":
                                                Toast.makeText(CheckoutActivity.this, R.string.have_order_during_same_day, Toast.LENGTH_LONG).show();
                                                break;
                                            default:
                                                Toast.makeText(CheckoutActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                                                break;
                                        }
                                    }
                                } else {
                                    Log.e("VolleyError", volleyError.toString());
                                    Toast.makeText(CheckoutActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                                }
                                // Whatever the error, the progress bar is hidden and the button
                                // gets back its enabled state, its original label and its normal
                                // background colour, so the user can try again.
                                progressBar.setVisibility(View.GONE);
                                orderNowButton.setEnabled(true);
                                orderNowButton.setBackgroundColor(Color.rgb(240, 96, 0));
                                orderNowButton.setText(R.string.order_now_button);
                            }
                        });
                    }
                }
            });
        }

        // Tax (PPN) is 10% of the total
        Long total = CART.getTotal(this);
        // Tax is a tenth of the cart total, using integer division, and the shown total adds it. A
        // total of 155,005 gives a tax of 15,500, with the remainder dropped, and 170,505 in all.
        // Both figures are formatted with the app's Indonesian locale.
        Long tax = (total != null ? (total / 10L) : 0);
        Long finalTotal = total + tax;
        if (totalValue != null) {
            totalValue.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(finalTotal));
        }
        if (ppnValue != null) {
            ppnValue.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(tax));
        }

        // Get available time slots
        loadTimeSlots();

        // The Handler is created on the main thread in onCreate, so presentOffers runs on that
        // thread one second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                presentOffers();
            }
        }, 1000);
    }

    /**
     * Runs after onCreate and on every return to this screen. When returning from the pick-time
     * screen, onActivityResult has already stored the chosen time, and the flag skips the reload,
     * because loadTimeSlots would reset both labels to their prompts. Any other return fetches the
     * slots again.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Refresh time slot (to indicate whether a time slot is already fully-booked)
        if (picking) {
            picking = false;
        } else {
            loadTimeSlots();
        }
    }

    /**
     * Puts both picker rows into a dimmed, untappable loading state, then asks the server for the
     * slots available to the current cart. On success it stores them, restores the labels and
     * opacity, and hands over to bindDatePicker. On error only a toast appears, and both rows stay
     * dimmed with no listeners until the next reload. The selected date and time fields are not
     * reset here; only the labels are.
     */
    private void loadTimeSlots() {
        pickDateText.setText(R.string.getting_available_schedules);
        pickTimeText.setText("");
        pickDate.setAlpha(0.4f);
        pickTime.setAlpha(0.4f);
        pickDate.setOnClickListener(null);
        pickTime.setOnClickListener(null);
        OrderAPI.getTimeSlotsAsync(this, CART.getCart(this), new API.ObjectCallbackListener<DateTimeSlots>() {
            @Override
            public void onSuccess(DateTimeSlots response) {
                dateTimeSlots = response;
                pickDateText.setText(R.string.pick_date);
                pickTimeText.setText(R.string.pick_time);
                pickDate.setAlpha(1.0f);
                pickTime.setAlpha(1.0f);
                bindDatePicker();
            }

            @Override
            public void onError(VolleyError volleyError) {
                Toast.makeText(CheckoutActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Scans every job in the cart, keeping the last carwash, waterless wash and oil change found
     * and whether each one's add-on is already there. No offer is made when all three main jobs
     * are present. Otherwise at most one dialog appears, for a main job with quantity exactly 1
     * and no add-on yet. Carwash is checked first, then waterless, then oil change, and checking
     * stops at the first main job present. A cart with one carwash and one oil change gets only
     * the hand-wax offer; a carwash that already has hand wax suppresses the oil offer too.
     */
    private void presentOffers() {
        Order cart = CART.getCart(this);
        OrderJob carwash = null, waterless = null, oilChange = null;
        boolean hasHandWaxForCarwash = false, hasHandWaxForWaterless = false, hasEngineFlushForOil = false;
        for (OrderGroup group : cart.getGroups()) {
            for (OrderJob j : group.getOrderJobs()) {
                Job job = j.getJob();
                if (job != null) {
                    switch (job.kind) {
                        case "carwash.detailing":
                            carwash = j;
                            break;
                        case "waterlesscarwash.detailing":
                            waterless = j;
                            break;
                        case "oli.ganti":
                            oilChange = j;
                            break;
                        case "forcarwash.handwax.detailing":
                            hasHandWaxForCarwash = true;
                            break;
                        case "forwaterlesscarwash.handwax.detailing":
                            hasHandWaxForWaterless = true;
                            break;
                        case "foroliganti.engineflush.service":
                            hasEngineFlushForOil = true;
                            break;
                    }
                }
            }
        }
        if (carwash == null || waterless == null || oilChange == null) {
            if (carwash != null) {
                if (!hasHandWaxForCarwash && carwash.jobQuantity != null && carwash.jobQuantity == 1) {
                    // recommend handwax for carwash
                    AddonsDialogFragment dialog = AddonsDialogFragment.newInstanceForJob("forcarwash.handwax.detailing");
                    // Accepting adds the add-on job when JOBS knows it, then repeats the
                    // tenth-as-tax sum and replaces the list adapter so the new line and the new
                    // totals appear.
                    dialog.setPositiveButtonListener(new AddonsDialogFragment.OnClickListener() {
                        @Override
                        public void onClick() {
                            Job handWaxForCarwash = JOBS.getHandWaxForCarwash();
                            if (handWaxForCarwash != null) {
                                CART.addJob(CheckoutActivity.this, new OrderJob(handWaxForCarwash.id));
                            }

                            Long total = CART.getTotal(CheckoutActivity.this);
                            Long tax = (total != null ? (total / 10L) : 0);
                            Long finalTotal = total + tax;
                            repeaterView.setAdapter(new OrderGroupAdapter(CART.getGroups(CheckoutActivity.this)));
                            totalValue.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(finalTotal));
                            ppnValue.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(tax));
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "addons");
                }
            } else if (waterless != null) {
                if (!hasHandWaxForWaterless && waterless.jobQuantity != null && waterless.jobQuantity == 1) {
                    // recommend handwax for waterless carwash
                    AddonsDialogFragment dialog = AddonsDialogFragment.newInstanceForJob("forwaterlesscarwash.handwax.detailing");
                    // Same flow as the carwash offer, using the waterless hand-wax job from JOBS.
                    dialog.setPositiveButtonListener(new AddonsDialogFragment.OnClickListener() {
                        @Override
                        public void onClick() {
                            Job handWaxForWaterlessCarwash = JOBS.getHandWaxForWaterlessCarwash();
                            if (handWaxForWaterlessCarwash != null) {
                                CART.addJob(CheckoutActivity.this, new OrderJob(handWaxForWaterlessCarwash.id));
                            }

                            Long total = CART.getTotal(CheckoutActivity.this);
                            Long tax = (total != null ? (total / 10L) : 0);
                            Long finalTotal = total + tax;
                            repeaterView.setAdapter(new OrderGroupAdapter(CART.getGroups(CheckoutActivity.this)));
                            totalValue.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(finalTotal));
                            ppnValue.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(tax));
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "addons");
                }
            } else if (oilChange != null && !hasEngineFlushForOil && oilChange.jobQuantity != null && oilChange.jobQuantity == 1) {
                // recommend engine flush for oil change
                AddonsDialogFragment dialog = AddonsDialogFragment.newInstanceForJob("foroliganti.engineflush.service");
                // Accepting adds the engine flush job and then refreshes the list and both totals,
                // as the wash offers do.
                dialog.setPositiveButtonListener(new AddonsDialogFragment.OnClickListener() {
                    @Override
                    public void onClick() {
                        Job engineFlushForOil = JOBS.getEngineFlushForOil();
                        if (engineFlushForOil != null) {
                            CART.addJob(CheckoutActivity.this, new OrderJob(engineFlushForOil.id));
                        }

                        Long total = CART.getTotal(CheckoutActivity.this);
                        Long tax = (total != null ? (total / 10L) : 0);
                        Long finalTotal = total + tax;
                        repeaterView.setAdapter(new OrderGroupAdapter(CART.getGroups(CheckoutActivity.this)));
                        totalValue.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(finalTotal));
                        ppnValue.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(tax));
                    }
                });
                dialog.show(getSupportFragmentManager(), "addons");
            }
        }
    }

    /**
     * Limits the date picker to the span between the earliest and latest slot dates that have no
     * remark and at least one time slot. If there is no such date, an alert reports that no
     * schedule is available, and the date row keeps the null listener that loadTimeSlots set, so
     * no date can be picked. Dates inside the span that were left out are still selectable;
     * bindTimePicker then decides whether a time can be chosen.
     */
    private void bindDatePicker() {
        Date minDate = null, maxDate = null;
        if (dateTimeSlots != null) {
            for (DateSlot date : dateTimeSlots.dateSlots) {
                // Slots on the 5th, 6th and 8th, with the 6th carrying a remark, give minDate the
                // 5th and maxDate the 8th.
                if (date.remark == null && date.timeSlots.size() > 0) {
                    if (minDate == null || date.date.compareTo(minDate) < 0)
                        minDate = date.date;
                    if (maxDate == null || date.date.compareTo(maxDate) > 0)
                        maxDate = date.date;
                }
            }
        }
        if (minDate == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CheckoutActivity.this);
            builder.setTitle(R.string.no_schedule_available);
            builder.setMessage(R.string.we_cannot_find_any_available_schedule);
            builder.setPositiveButton(R.string.ok_button, null);
            builder.create().show();
        } else {
            // The bounds are captured by the listener below, so a later reload changes them only
            // by wiring a new listener.
            final Calendar lowerDate = Calendar.getInstance(JAKARTA_TIMEZONE);
            final Calendar upperDate = Calendar.getInstance(JAKARTA_TIMEZONE);
            lowerDate.setTime(minDate);
            upperDate.setTime(maxDate);

            pickDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog opens on today's date in the fixed zone, and the same calendar is
                    // the reference for the today and tomorrow labels.
                    final Calendar calendar = Calendar.getInstance(JAKARTA_TIMEZONE);
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                    DatePickerDialog datePicker = new DatePickerDialog(CheckoutActivity.this, R.style.AppTheme_PickerDialog, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            Calendar c = Calendar.getInstance(JAKARTA_TIMEZONE);
                            c.set(year, monthOfYear, dayOfMonth);
                            SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy", LOCALE.INDONESIA);
                            SimpleDateFormat readableFormatter = new SimpleDateFormat("EEEE", LOCALE.INDONESIA);
                            formatter.setTimeZone(JAKARTA_TIMEZONE);
                            // Tomorrow is found by adding one day to a copy, so the end of the
                            // year rolls over: on 31 December it becomes 1 January of the next
                            // year. Comparing both year and day of year avoids matching the same
                            // day number in a different year.
                            Calendar tomorrow = (Calendar) calendar.clone();
                            tomorrow.add(Calendar.DATE, 1);
                            if (calendar.get(Calendar.YEAR) == c.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)) {
                                // Today
                                pickDateText.setText(String.format(LOCALE.INDONESIA, getString(R.string.x_today), formatter.format(c.getTime())));
                            } else if (tomorrow.get(Calendar.YEAR) == c.get(Calendar.YEAR) && tomorrow.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)) {
                                // Tomorrow
                                pickDateText.setText(String.format(LOCALE.INDONESIA, getString(R.string.x_tomorrow), formatter.format(c.getTime())));
                            } else {
                                // Days other than today and tomorrow show only the formatted date;
                                // those two insert the date into their own string resources.
                                pickDateText.setText(formatter.format(c.getTime()));
                            }
                            pickDateText.setTextColor(Color.BLACK);
                            // Picking a new day discards any earlier time because slots belong to
                            // one date. The time label goes back to its grey prompt until the
                            // pick-time screen supplies a new time.
                            selectedYear = year;
                            selectedMonth = monthOfYear;
                            selectedDay = dayOfMonth;

                            // Reset selected hour and minute
                            selectedHour = -1;
                            selectedMinute = -1;
                            pickTimeText.setText(getString(R.string.pick_time));
                            pickTimeText.setTextColor(Color.GRAY);

                            // Bind time picker
                            bindTimePicker();
                        }
                    },
                            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                    // The minimum and maximum come from bindDatePicker's first and last usable
                    // slot dates, so days outside that range cannot be chosen.
                    datePicker.getDatePicker().setMinDate(lowerDate.getTimeInMillis());
                    datePicker.getDatePicker().setMaxDate(upperDate.getTimeInMillis());
                    datePicker.setTitle("");
                    datePicker.show();
                }
            });
        }
    }

    /**
     * Finds the DateSlot whose date, read in the device's default zone, matches the picked year,
     * month and day. It stores that slot in TIMESLOTS and lets the time row open the pick-time
     * screen, after first clearing any earlier chosen time slot. The first match wins. It is
     * reached only from the date picker listener, which exists only after the slots have loaded,
     * so dateTimeSlots is set by then.
     */
    private void bindTimePicker() {
        TIMESLOTS.setSelectedTimeSlot(null);
        for (DateSlot dateSlot : dateTimeSlots.dateSlots) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateSlot.date);
            if (calendar.get(Calendar.YEAR) == selectedYear &&
                    calendar.get(Calendar.MONTH) == selectedMonth &&
                    calendar.get(Calendar.DATE) == selectedDay) {
                // Set selected Date Slot
                TIMESLOTS.setSelectedDateSlot(dateSlot);
                pickTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag makes the coming onResume skip its reload, so the time written
                        // by onActivityResult stays on screen.
                        picking = true;
                        SEGUE.performPickTimeSegue(CheckoutActivity.this);
                    }
                });
                return;
            }
        }
        // No date slot matches the selected date
        pickTime.setOnClickListener(null);
    }

    /**
     * Asks for a typed address when the place picker cannot run or the picked place has no clear
     * address. After trimming, an empty entry gets the empty-address prompt, and text shorter than
     * 10 characters gets the too-short prompt; "Main St 5" has 9 characters and is refused. The
     * input dialog closes on OK in every case, so a refused entry changes nothing.
     */
    private void manualInputAddress(final String locationName, final LatLng latLng) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CheckoutActivity.this);
        View view = View.inflate(CheckoutActivity.this, R.layout.edittext_dialog, null);
        builder.setView(view);
        final EditText editText = (EditText) view.findViewById(R.id.edit);

        builder.setTitle(R.string.enter_address_prompt);
        builder.setMessage(R.string.enter_exact_address_where_you_park);
        builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = editText.getText().toString();
                if (text.trim().length() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CheckoutActivity.this);
                    builder.setTitle(R.string.address_empty_prompt);
                    builder.setPositiveButton(R.string.ok_button, null);
                    builder.create().show();
                } else if (text.trim().length() < 10) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CheckoutActivity.this);
                    builder.setTitle(R.string.address_too_short_prompt);
                    builder.setPositiveButton(R.string.ok_button, null);
                    builder.create().show();
                } else {
                    // An existing location is updated in place and the cart is saved; otherwise a
                    // new Location becomes the cart's location. The name is the given place name,
                    // or the generic car-location string when that is null. Coordinates are
                    // written only when latLng is given, so the fallback from a place-picker
                    // failure leaves an existing location's coordinates as they were.
                    if (selectedLocation != null) {
                        if (locationName != null) {
                            selectedLocation.locationName = locationName;
                        } else {
                            selectedLocation.locationName = getString(R.string.car_location);
                        }
                        selectedLocation.locationAddress = text;
                        if (latLng != null) {
                            selectedLocation.latitude = latLng.latitude;
                            selectedLocation.longitude = latLng.longitude;
                        }
                        CART.saveCart(CheckoutActivity.this);
                        pickLocationText.setText(selectedLocation.locationName);
                        pickLocationText.setTextColor(Color.BLACK);
                        pickLocationDetails.setText(text);
                        pickLocationDetails.setVisibility(View.VISIBLE);
                    } else {
                        Location l = new Location();
                        if (locationName != null) {
                            l.locationName = locationName;
                        } else {
                            l.locationName = getString(R.string.car_location);
                        }
                        l.locationAddress = text;
                        if (latLng != null) {
                            l.latitude = latLng.latitude;
                            l.longitude = latLng.longitude;
                        }
                        CART.setLocation(CheckoutActivity.this, l);
                        pickLocationText.setText(l.locationName);
                        pickLocationText.setTextColor(Color.BLACK);
                        pickLocationDetails.setText(text);
                        pickLocationDetails.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.cancel_button, null);
        builder.create().show();
    }

    /**
     * Wraps the base context with Calligraphy before the activity uses it, which is how that
     * library applies its custom fonts to inflated views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Returns the activity itself for NotifiableActivity; the row adapter also passes it to
     * Job.getName and Job.getShortName.
     */
    @Override
    protected Context getContext() {
        return this;
    }

    /**
     * Shifts a point by a distance in metres to the north and to the east, converting each offset
     * separately and adding the results to the start coordinates. For example, 200 m north adds
     * about 0.0018 degrees of latitude. Negative distances move south and west.
     */
    private LatLng move(LatLng start, double toNorth, double toEast) {
        final double lonDiff = meterToLongitude(toEast, start.latitude);
        final double latDiff = meterToLatitude(toNorth);
        return new LatLng(start.latitude + latDiff, start.longitude + lonDiff);
    }

    /**
     * Converts an eastward distance to degrees of longitude. The divisor is scaled by the cosine
     * of the latitude, so the same number of metres spans more longitude further from the equator:
     * at latitude 60 the cosine is 0.5, and 200 m becomes about 0.0036 degrees instead of 0.0018.
     */
    private double meterToLongitude(double meterToEast, double latitude) {
        double latArc = Math.toRadians(latitude);
        double radius = Math.cos(latArc) * 6366198;
        double rad = meterToEast / radius;
        return Math.toDegrees(rad);
    }

    /**
     * Converts a northward distance to degrees of latitude: 200 divided by 6366198 is about
     * 3.14e-5 radians, or roughly 0.0018 degrees.
     */
    private double meterToLatitude(double meterToNorth) {
        double rad = meterToNorth / 6366198;
        return Math.toDegrees(rad);
    }

    /**
     * Handles the two screens this activity starts for a result. A place-picker result goes
     * through BusinessRule.evaluatePickedPlace, which answers through one of three callbacks. A
     * pick-time result reads the chosen slot from TIMESLOTS. Place results are checked against the
     * platform's RESULT_OK, while time results are checked against RESULT.OK.CODE.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST.PICK_LOCATION.CODE) {
            if (resultCode == RESULT_OK) {
                Place p = PlacePicker.getPlace(CheckoutActivity.this, data);
                BusinessRule.evaluatePickedPlace(CheckoutActivity.this, p, new BusinessRule.PlacePickerListener() {
                    @Override
                    public void onPass(final String placeName, final String placeAddress, final LatLng latLng) {
                        // Each callback posts its work with runOnUiThread, so views are updated on
                        // the UI thread whichever thread BusinessRule calls back on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The cart's existing Location is reused when there is one, so
                                // details typed earlier stay attached. Only its name, address and
                                // coordinates are overwritten by the picked place.
                                Location l = CART.getLocation(CheckoutActivity.this);
                                if (l == null) {
                                    l = new Location();
                                }
                                l.locationName = placeName;
                                l.locationAddress = placeAddress;
                                l.latitude = latLng.latitude;
                                l.longitude = latLng.longitude;
                                CART.setLocation(CheckoutActivity.this, l);
                                pickLocationText.setText(placeName);
                                pickLocationText.setTextColor(Color.BLACK);
                                pickLocationDetails.setText(placeAddress);
                                pickLocationDetails.setVisibility(android.view.View.VISIBLE);
                                selectedLocation = l;
                                // Once a place is picked, the home-address offer no longer
                                // applies, so the callout is hidden.
                                homeAddressCallout.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onRequireManualInput(final String placeName, final LatLng latLng) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An unclear place is not stored. The neutral button opens
                                // manualInputAddress with the place's name and coordinates, so
                                // only the address text has to be typed.
                                AlertDialog.Builder builder = new AlertDialog.Builder(CheckoutActivity.this);
                                builder.setTitle(R.string.address_unclear_prompt);
                                builder.setMessage(R.string.you_did_not_pick_place_with_clear_address);
                                builder.setPositiveButton(R.string.ok_button, null);
                                builder.setNeutralButton(R.string.enter_address, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        manualInputAddress(placeName, latLng);
                                    }
                                });
                                builder.create().show();
                            }
                        });
                    }

                    @Override
                    public void onError(final String title, final String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // BusinessRule supplies both the title and the message for a
                                // rejected place.
                                AlertDialog.Builder builder = new AlertDialog.Builder(CheckoutActivity.this);
                                builder.setTitle(title)
                                        .setMessage(message)
                                        .setPositiveButton(R.string.ok_button, null)
                                        .create().show();
                            }
                        });
                    }
                });
            }
        } else if (requestCode == REQUEST.PICK_TIME.CODE) {
            // The hour and minute are read back from the slot's time in the default zone, filling
            // the fields the order button checks. A 09:05 slot gives hour 9, minute 5 and the
            // label "09:05". A null slot, or any other result code, leaves the earlier values.
            if (resultCode == RESULT.OK.CODE) {
                TimeSlot ts = TIMESLOTS.getSelectedTimeSlot();
                if (ts != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(ts.time);
                    selectedHour = calendar.get(Calendar.HOUR_OF_DAY);
                    selectedMinute = calendar.get(Calendar.MINUTE);
                    pickTimeText.setText(String.format(LOCALE.INDONESIA, "%02d:%02d", selectedHour, selectedMinute));
                    pickTimeText.setTextColor(Color.BLACK);
                }
            }
        }
    }

    /**
     * The screen registers for no broadcasts: the filter list is empty and no receiver is
     * supplied.
     */
    @Override
    protected List<String> getBroadcastFilters() {
        return new ArrayList<>();
    }

    @Override
    protected BroadcastReceiver getBroadcastReceiverFor(String action) {
        return null;
    }

    /**
     * Selecting a service row has no effect; only the delete button inside a row responds.
     */
    @Override
    public void onItemSelected(Object item) {

    }

    /**
     * Unwinds with RESULT.GOTO_CONFIRMATION; it is called from the success callback of the order
     * request.
     */
    public void proceedToConfirmation() {
        SEGUE.unwindSegue(this, RESULT.GOTO_CONFIRMATION);
    }

    /**
     * Builds one row per OrderGroup: an icon, a display name, a delete button and two aligned
     * LinearRepeater columns, one for line labels and one for prices. Labels and prices are
     * appended in pairs, so item i of one list belongs with item i of the other, and any change
     * must keep both lists the same length and order. updateViewForItem is empty, so rows change
     * only when a new adapter is set.
     */
    public class OrderGroupAdapter extends LinearRepeater.Adapter<OrderGroup> {

        OrderGroupAdapter(ArrayList<OrderGroup> list) {
            super(list);
        }

        /**
         * Works in two passes over the group's jobs. The first pass adds part lines and simple
         * jobs at once, and sets aside detailing packages, washes and their hand-wax add-ons. The
         * second pass lays those out, merging related jobs into one row. For example, a carwash
         * and a waterless wash become "1x Standard Car Wash" and "1x Waterless Car Wash" lines,
         * each followed by its own add-ons. A null Subcategory skips both passes and leaves the
         * row without lines.
         */
        @Override
        public View inflateViewForItem(OrderGroup item, boolean selected) {
            View view = android.view.View.inflate(CheckoutActivity.this, R.layout.fragment_order_item, null);
            ImageView icon = (ImageView) view.findViewById(R.id.service_icon);
            Integer resource = item.getIcon();
            if (resource != null)
                icon.setImageResource(resource);

            final TextView name = (TextView) view.findViewById(R.id.service_name);
            LinearRepeater partList = (LinearRepeater) view.findViewById(R.id.part_list);
            LinearRepeater priceList = (LinearRepeater) view.findViewById(R.id.price_list);
            ImageButton delete = (ImageButton) view.findViewById(R.id.delete_button);
            final TextView footnote = (TextView) view.findViewById(R.id.footnote);

            partList.clickThrough = true;
            priceList.clickThrough = true;

            ArrayList<String> parts = new ArrayList<>();
            ArrayList<Long> prices = new ArrayList<>();
            name.setText(item.getName(CheckoutActivity.this));

            final Subcategory subcategory = item.getSubcategory();
            if (subcategory != null) {
                // If ordergroup is a package, we might have more than one job
                ArrayList<OrderJob> forCarwash = new ArrayList<>();
                ArrayList<OrderJob> forWaterless = new ArrayList<>();

                OrderJob goldPackage = null, silverPackageForWindow = null, silverPackageForEngine = null,
                carwash = null, waterless = null, windowTreatment = null, engineCleaning = null, silverPackage = null;

                for (OrderJob j : item.getOrderJobs()) {
                    Job job = j.getJob();
                    if (job != null) {
                        // An oil change renames the row first; a Filter Oli part found in the same
                        // job's parts renames it again to oil and filter.
                        if (job.kind.equals("oli.ganti")) {
                            name.setText(R.string.job_change_oil);
                        }
                        for (OrderPart p : j.getOrderParts()) {
                            Part part = p.getPart();
                            if (part != null) {
                                Prescription prescription = part.getPrescription();
                                if (prescription != null) {
                                    // Part labels depend on the prescription. Brake pads and discs
                                    // get Depan or Belakang from the job kind and fall back to the
                                    // part name for other kinds. Busi is placed before the part
                                    // name, and Filter Oli shows only the prescription name. Parts
                                    // without a prescription use their own name.
                                    switch (prescription.name) {
                                        case "Kampas Rem":
                                        case "Piringan Rem":
                                            switch (job.kind) {
                                                case "belakang.piringanrem.ganti.service":
                                                case "belakang.kampasrem.ganti.service":
                                                    parts.add(String.format(LOCALE.INDONESIA, "%s Belakang", prescription.name));
                                                    break;
                                                case "depan.piringanrem.ganti.service":
                                                case "depan.kampasrem.ganti.service":
                                                    parts.add(String.format(LOCALE.INDONESIA, "%s Depan", prescription.name));
                                                    break;
                                                default:
                                                    parts.add(part.getName());
                                                    break;
                                            }
                                            break;
                                        case "Busi":
                                            parts.add(String.format(LOCALE.INDONESIA, "%s %s", prescription.name, part.getName()));
                                            break;
                                        case "Filter Oli":
                                            parts.add(prescription.name);
                                            name.setText(R.string.job_change_oil_and_filter);
                                            break;
                                        default:
                                            parts.add(part.getName());
                                            break;
                                    }
                                } else {
                                    parts.add(part.getName());
                                }
                                // The line price is the unit price times the quantity, computed as
                                // a double and truncated toward zero to a long, so any fraction is
                                // dropped.
                                prices.add((long) ((double) part.price * p.quantity));
                            } else {
                                Log.e("NullPointerException", "Part is null");
                            }
                        }
                        // A colour set on the job wins; otherwise it is looked up through VINYL
                        // when the order job has metadata. Without a colour, a wrapping job skips
                        // the named branches below and ends in the default case, labelled with its
                        // short name.
                        VinylColor vinylColor = null;
                        if (job.selectedVinylColor != null) {
                            vinylColor = job.selectedVinylColor;
                        } else if (j.jobMeta != null) {
                            vinylColor = VINYL.getVinylColor(j);
                        }
                        // The wrapping checks run in the order full body, roof, hood, mirror, and
                        // the first match adds one line priced at the job price. Roof, hood and
                        // mirror lines get a Carbon Fiber suffix for carbon-fibre kinds.
                        if (Job.isFullBodyWrapping(job.kind) && vinylColor != null) {
                            parts.add(String.format(LOCALE.INDONESIA, "Body: %s", vinylColor.name));
                            prices.add(job.price);
                        } else if (Job.isRoofWrapping(job.kind) && vinylColor != null) {
                            if (Job.isCarbonFiberWrapping(job.kind)) {
                                parts.add(String.format(LOCALE.INDONESIA, "Roof: %s Carbon Fiber", vinylColor.name));
                            } else {
                                parts.add(String.format(LOCALE.INDONESIA, "Roof: %s", vinylColor.name));
                            }
                            prices.add(job.price);
                        } else if (Job.isHoodWrapping(job.kind) && vinylColor != null) {
                            if (Job.isCarbonFiberWrapping(job.kind)) {
                                parts.add(String.format(LOCALE.INDONESIA, "Hood: %s Carbon Fiber", vinylColor.name));
                            } else {
                                parts.add(String.format(LOCALE.INDONESIA, "Hood: %s", vinylColor.name));
                            }
                            prices.add(job.price);
                        } else if (Job.isMirrorWrapping(job.kind) && vinylColor != null) {
                            if (Job.isCarbonFiberWrapping(job.kind)) {
                                parts.add(String.format(LOCALE.INDONESIA, "Wing Mirror: %s Carbon Fiber", vinylColor.name));
                            } else {
                                parts.add(String.format(LOCALE.INDONESIA, "Wing Mirror: %s", vinylColor.name));
                            }
                            prices.add(job.price);
                        } else {
                            // Package and wash kinds are only recorded here and drawn after the
                            // loop; if a group holds two jobs of the same kind, the later one
                            // replaces the earlier. Hand-wax add-ons are collected into lists
                            // instead, so all of them are kept.
                            switch (job.kind) {
                                case "carwash.detailing":
                                    carwash = j;
                                    break;
                                case "waterlesscarwash.detailing":
                                    waterless = j;
                                    break;
                                case "silverpackage.detailing":
                                    silverPackage = j;
                                    break;
                                case "goldpackage.detailing":
                                    goldPackage = j;
                                    break;
                                case "window.silverpackage.detailing":
                                    silverPackageForWindow = j;
                                    break;
                                case "engine.silverpackage.detailing":
                                    silverPackageForEngine = j;
                                    break;
                                case "forcarwash.handwax.detailing":
                                    forCarwash.add(j);
                                    break;
                                case "forwaterlesscarwash.handwax.detailing":
                                    forWaterless.add(j);
                                    break;
                                case "handwax.detailing":
                                    parts.add(getString(R.string.job_handwax_short));
                                    prices.add(job.price);
                                    break;
                                case "windowtreatment.detailing":
                                    windowTreatment = j;
                                    break;
                                case "enginecleaning.detailing":
                                    engineCleaning = j;
                                    break;
                                // Emergency jobs mark their fee with an asterisk and show a
                                // footnote about the extra charge. With several such jobs, the
                                // footnote text of the last one stays.
                                case "tirerepair.emergency":
                                    parts.add("Service Fee *");
                                    prices.add(job.price);
                                    footnote.setVisibility(View.VISIBLE);
                                    footnote.setText(R.string.footnote_additional_cost_per_hole);
                                    break;
                                case "sparetire.emergency":
                                    parts.add("Service Fee *");
                                    prices.add(job.price);
                                    footnote.setVisibility(View.VISIBLE);
                                    footnote.setText(R.string.footnote_additional_cost_per_tire);
                                    break;
                                case "towing.emergency":
                                    parts.add("Service Fee *");
                                    prices.add(job.price);
                                    footnote.setVisibility(View.VISIBLE);
                                    footnote.setText(R.string.footnote_additional_charge_outside_jakarta);
                                    break;
                                // Tune-up jobs rename the row and list a plain service fee at the
                                // job price.
                                case "complete.tuneup.service":
                                    name.setText(getString(R.string.job_complete_tune_up));
                                    parts.add("Service Fee");
                                    prices.add(job.price);
                                    break;
                                case "standard.tuneup.service":
                                    name.setText(getString(R.string.job_standard_tune_up));
                                    parts.add("Service Fee");
                                    prices.add(job.price);
                                    break;
                                case "foroliganti.engineflush.service":
                                    parts.add(Job.getShortName(CheckoutActivity.this, job.kind));
                                    prices.add(job.price);
                                    break;
                                // Any other kind becomes one line at the job price, labelled with
                                // the short name for vinyl-wrapping kinds and "Service Fee"
                                // otherwise.
                                default:
                                    if (Job.isVinylWrapping(job.kind)) {
                                        parts.add(Job.getShortName(CheckoutActivity.this, job.kind));
                                    } else {
                                        parts.add("Service Fee");
                                    }
                                    prices.add(job.price);
                                    break;
                            }
                        }
                    } else {
                        Log.e("NullPointerException", "Job is null");
                    }
                }

                // Package layout. When a plain silver package is present, window and engine silver
                // packages are not drawn in this chain. Together with gold, both packages are
                // listed with their quantities; alone, the silver package fills the row as the
                // single-package branches below describe.
                if (silverPackage != null) {
                    if (goldPackage != null && silverPackage != null) {
                        Job job = goldPackage.getJob();
                        if (job != null) {
                            if (goldPackage.jobQuantity != null) {
                                // A null quantity counts as one. A quantity of 2 at 350,000 gives
                                // "2x Gold Package" priced 700,000.
                                parts.add(String.format(LOCALE.INDONESIA, "%dx Gold Package", goldPackage.jobQuantity));
                                prices.add(job.price * goldPackage.jobQuantity);
                            } else {
                                parts.add("1x Gold Package");
                                prices.add(job.price);
                            }
                        }
                        job = silverPackage.getJob();
                        if (job != null) {
                            if (silverPackage.jobQuantity != null) {
                                parts.add(String.format(LOCALE.INDONESIA, "%dx Silver Package", silverPackage.jobQuantity));
                                prices.add(job.price * silverPackage.jobQuantity);
                            } else {
                                parts.add("1x Silver Package");
                                prices.add(job.price);
                            }
                        }
                    } else if (goldPackage != null) {
                        if (goldPackage.jobQuantity != null && goldPackage.jobQuantity > 1) {
                            Job job = goldPackage.getJob();
                            if (job != null) {
                                icon.setImageResource(R.drawable.ic_job_gold_package);
                                name.setText(Job.getName(CheckoutActivity.this, job.kind));
                                if (goldPackage.jobQuantity > 1) {
                                    parts.add(String.format(LOCALE.INDONESIA, getString(R.string.x_cars), goldPackage.jobQuantity));
                                } else {
                                    parts.add("Service Fee");
                                }
                                prices.add(job.price * goldPackage.jobQuantity);
                            }
                        } else {
                            Job job = goldPackage.getJob();
                            if (job != null) {
                                icon.setImageResource(R.drawable.ic_job_gold_package);
                                name.setText(Job.getName(CheckoutActivity.this, job.kind));
                                parts.add("Service Fee");
                                prices.add(job.price);
                            }
                        }
                    } else if (silverPackage != null) {
                        // A single package replaces the row's icon and name. With a quantity above
                        // 1, the label uses the x_cars string and the price is multiplied, so 3
                        // cars at 200,000 show 600,000. Otherwise the row shows a Service Fee line
                        // at the unit price.
                        if (silverPackage.jobQuantity != null && silverPackage.jobQuantity > 1) {
                            Job job = silverPackage.getJob();
                            if (job != null) {
                                icon.setImageResource(R.drawable.ic_job_silver_package);
                                name.setText(Job.getName(CheckoutActivity.this, job.kind));
                                if (silverPackage.jobQuantity > 1) {
                                    parts.add(String.format(LOCALE.INDONESIA, getString(R.string.x_cars), silverPackage.jobQuantity));
                                } else {
                                    parts.add("Service Fee");
                                }
                                prices.add(job.price * silverPackage.jobQuantity);
                            }
                        } else {
                            Job job = silverPackage.getJob();
                            if (job != null) {
                                icon.setImageResource(R.drawable.ic_job_silver_package);
                                name.setText(Job.getName(CheckoutActivity.this, job.kind));
                                parts.add("Service Fee");
                                prices.add(job.price);
                            }
                        }
                    }
                } else if (goldPackage != null && silverPackageForWindow != null && silverPackageForEngine != null) {
                    Job job = goldPackage.getJob();
                    if (job != null) {
                        if (goldPackage.jobQuantity != null) {
                            parts.add(String.format(LOCALE.INDONESIA, "%dx Gold Package", goldPackage.jobQuantity));
                            prices.add(job.price * goldPackage.jobQuantity);
                        } else {
                            parts.add("1x Gold Package");
                            prices.add(job.price);
                        }
                    }
                    job = silverPackageForWindow.getJob();
                    if (job != null) {
                        if (silverPackageForWindow.jobQuantity != null) {
                            parts.add(String.format(LOCALE.INDONESIA, "%dx Silver Package - Window", silverPackageForWindow.jobQuantity));
                            prices.add(job.price * silverPackageForWindow.jobQuantity);
                        } else {
                            parts.add("1x Silver Package - Window");
                            prices.add(job.price);
                        }
                    }
                    job = silverPackageForEngine.getJob();
                    if (job != null) {
                        if (silverPackageForEngine.jobQuantity != null) {
                            parts.add(String.format(LOCALE.INDONESIA, "%dx Silver Package - Engine", silverPackageForEngine.jobQuantity));
                            prices.add(job.price * silverPackageForEngine.jobQuantity);
                        } else {
                            parts.add("1x Silver Package - Engine");
                            prices.add(job.price);
                        }
                    }
                } else if (goldPackage != null && silverPackageForWindow != null) {
                    Job job = goldPackage.getJob();
                    if (job != null) {
                        if (goldPackage.jobQuantity != null) {
                            parts.add(String.format(LOCALE.INDONESIA, "%dx Gold Package", goldPackage.jobQuantity));
                            prices.add(job.price * goldPackage.jobQuantity);
                        } else {
                            parts.add("1x Gold Package");
                            prices.add(job.price);
                        }
                    }
                    job = silverPackageForWindow.getJob();
                    if (job != null) {
                        if (silverPackageForWindow.jobQuantity != null) {
                            parts.add(String.format(LOCALE.INDONESIA, "%dx Silver Package - Window", silverPackageForWindow.jobQuantity));
                            prices.add(job.price * silverPackageForWindow.jobQuantity);
                        } else {
                            parts.add("1x Silver Package - Window");
                            prices.add(job.price);
                        }
                    }
                } else if (goldPackage != null && silverPackageForEngine != null) {
                    Job job = goldPackage.getJob();
                    if (job != null) {
                        if (goldPackage.jobQuantity != null) {
                            parts.add(String.format(LOCALE.INDONESIA, "%dx Gold Package", goldPackage.jobQuantity));
                            prices.add(job.price * goldPackage.jobQuantity);
                        } else {
                            parts.add("1x Gold Package");
                            prices.add(job.price);
                        }
                    }
                    job = silverPackageForEngine.getJob();
                    if (job != null) {
                        if (silverPackageForEngine.jobQuantity != null) {
                            parts.add(String.format(LOCALE.INDONESIA, "%dx Silver Package - Engine", silverPackageForEngine.jobQuantity));
                            prices.add(job.price * silverPackageForEngine.jobQuantity);
                        } else {
                            parts.add("1x Silver Package - Engine");
                            prices.add(job.price);
                        }
                    }
                } else if (silverPackageForWindow != null && silverPackageForEngine != null) {
                    Job job = silverPackageForWindow.getJob();
                    if (job != null) {
                        if (silverPackageForWindow.jobQuantity != null) {
                            parts.add(String.format(LOCALE.INDONESIA, "%dx Silver Package - Window", silverPackageForWindow.jobQuantity));
                            prices.add(job.price * silverPackageForWindow.jobQuantity);
                        } else {
                            parts.add("1x Silver Package - Window");
                            prices.add(job.price);
                        }
                    }
                    job = silverPackageForEngine.getJob();
                    if (job != null) {
                        if (silverPackageForEngine.jobQuantity != null) {
                            parts.add(String.format(LOCALE.INDONESIA, "%dx Silver Package - Engine", silverPackageForEngine.jobQuantity));
                            prices.add(job.price * silverPackageForEngine.jobQuantity);
                        } else {
                            parts.add("1x Silver Package - Engine");
                            prices.add(job.price);
                        }
                    }
                } else if (goldPackage != null) {
                    if (goldPackage.jobQuantity != null && goldPackage.jobQuantity > 1) {
                        Job job = goldPackage.getJob();
                        if (job != null) {
                            icon.setImageResource(R.drawable.ic_job_gold_package);
                            name.setText(Job.getName(CheckoutActivity.this, job.kind));
                            if (goldPackage.jobQuantity > 1) {
                                parts.add(String.format(LOCALE.INDONESIA, getString(R.string.x_cars), goldPackage.jobQuantity));
                            } else {
                                parts.add("Service Fee");
                            }
                            prices.add(job.price * goldPackage.jobQuantity);
                        }
                    } else {
                        Job job = goldPackage.getJob();
                        if (job != null) {
                            icon.setImageResource(R.drawable.ic_job_gold_package);
                            name.setText(Job.getName(CheckoutActivity.this, job.kind));
                            parts.add("Service Fee");
                            prices.add(job.price);
                        }
                    }
                } else if (silverPackageForWindow != null) {
                    if (silverPackageForWindow.jobQuantity != null && silverPackageForWindow.jobQuantity > 1) {
                        Job job = silverPackageForWindow.getJob();
                        if (job != null) {
                            icon.setImageResource(R.drawable.ic_job_silver_package);
                            name.setText(Job.getName(CheckoutActivity.this, job.kind));
                            if (silverPackageForWindow.jobQuantity > 1) {
                                parts.add(String.format(LOCALE.INDONESIA, getString(R.string.x_cars), silverPackageForWindow.jobQuantity));
                            } else {
                                parts.add("Service Fee");
                            }
                            prices.add(job.price * silverPackageForWindow.jobQuantity);
                        }
                    } else {
                        Job job = silverPackageForWindow.getJob();
                        if (job != null) {
                            icon.setImageResource(R.drawable.ic_job_silver_package);
                            name.setText(Job.getName(CheckoutActivity.this, job.kind));
                            parts.add("Service Fee");
                            prices.add(job.price);
                        }
                    }
                } else if (silverPackageForEngine != null) {
                    if (silverPackageForEngine.jobQuantity != null && silverPackageForEngine.jobQuantity > 1) {
                        Job job = silverPackageForEngine.getJob();
                        if (job != null) {
                            icon.setImageResource(R.drawable.ic_job_silver_package);
                            name.setText(Job.getName(CheckoutActivity.this, job.kind));
                            if (silverPackageForEngine.jobQuantity > 1) {
                                parts.add(String.format(LOCALE.INDONESIA, getString(R.string.x_cars), silverPackageForEngine.jobQuantity));
                            } else {
                                parts.add("Service Fee");
                            }
                            prices.add(job.price * silverPackageForEngine.jobQuantity);
                        }
                    } else {
                        Job job = silverPackageForEngine.getJob();
                        if (job != null) {
                            icon.setImageResource(R.drawable.ic_job_silver_package);
                            name.setText(Job.getName(CheckoutActivity.this, job.kind));
                            parts.add("Service Fee");
                            prices.add(job.price);
                        }
                    }
                }

                // Washes are laid out independently of packages. When both wash kinds are present,
                // each gets an Nx line followed by its own hand-wax add-ons, named with the full
                // job name and priced by quantity.
                if (carwash != null && waterless != null) {
                    Job job = carwash.getJob();
                    if (job != null) {
                        if (carwash.jobQuantity != null) {
                            parts.add(String.format(LOCALE.INDONESIA, "%dx Standard Car Wash", carwash.jobQuantity));
                            prices.add(job.price * carwash.jobQuantity);
                        } else {
                            parts.add("1x Standard Car Wash");
                            prices.add(job.price);
                        }
                    }
                    for (OrderJob oj : forCarwash) {
                        job = oj.getJob();
                        if (job != null) {
                            if (oj.jobQuantity != null) {
                                parts.add(String.format(LOCALE.INDONESIA, "%dx %s", oj.jobQuantity, job.getName(CheckoutActivity.this.getContext())));
                                prices.add(job.price * oj.jobQuantity);
                            } else {
                                parts.add(String.format(LOCALE.INDONESIA, "1x %s", job.getName(CheckoutActivity.this.getContext())));
                                prices.add(job.price);
                            }
                        }
                    }
                    job = waterless.getJob();
                    if (job != null) {
                        if (waterless.jobQuantity != null) {
                            parts.add(String.format(LOCALE.INDONESIA, "%dx Waterless Car Wash", waterless.jobQuantity));
                            prices.add(job.price * waterless.jobQuantity);
                        } else {
                            parts.add("1x Waterless Car Wash");
                            prices.add(job.price);
                        }
                    }
                    for (OrderJob oj : forWaterless) {
                        job = oj.getJob();
                        if (job != null) {
                            if (oj.jobQuantity != null) {
                                parts.add(String.format(LOCALE.INDONESIA, "%dx %s", oj.jobQuantity, job.getName(CheckoutActivity.this.getContext())));
                                prices.add(job.price * oj.jobQuantity);
                            } else {
                                parts.add(String.format(LOCALE.INDONESIA, "1x %s", job.getName(CheckoutActivity.this.getContext())));
                                prices.add(job.price);
                            }
                        }
                    }
                } else if (carwash != null) {
                    // A lone carwash takes over the row's icon and name, like a single package,
                    // then lists its hand-wax add-ons by short name. A count is placed in front
                    // when it is above one, so a quantity of 2 shows "2 " before the short name
                    // and costs twice the job price. Hand-wax jobs are shown only when the wash
                    // kind they belong to is in the group.
                    if (carwash.jobQuantity != null && carwash.jobQuantity > 1) {
                        Job job = carwash.getJob();
                        if (job != null) {
                            icon.setImageResource(R.drawable.ic_job_wash);
                            name.setText(Job.getName(CheckoutActivity.this, job.kind));
                            if (carwash.jobQuantity > 1) {
                                parts.add(String.format(LOCALE.INDONESIA, getString(R.string.x_cars), carwash.jobQuantity));
                            } else {
                                parts.add("Service Fee");
                            }
                            prices.add(job.price * carwash.jobQuantity);
                        }
                    } else {
                        Job job = carwash.getJob();
                        if (job != null) {
                            icon.setImageResource(R.drawable.ic_job_wash);
                            name.setText(Job.getName(CheckoutActivity.this, job.kind));
                            parts.add("Service Fee");
                            prices.add(job.price);
                        }
                    }
                    for (OrderJob oj : forCarwash) {
                        Job job = oj.getJob();
                        if (job != null) {
                            if (oj.jobQuantity != null && oj.jobQuantity > 1) {
                                parts.add(String.format(LOCALE.INDONESIA, "%d %s", oj.jobQuantity, Job.getShortName(CheckoutActivity.this.getContext(), job.kind)));
                                prices.add(job.price * oj.jobQuantity);
                            } else {
                                parts.add(Job.getShortName(CheckoutActivity.this.getContext(), job.kind));
                                prices.add(job.price);
                            }
                        }
                    }
                } else if (waterless != null) {
                    if (waterless.jobQuantity != null && waterless.jobQuantity > 1) {
                        Job job = waterless.getJob();
                        if (job != null) {
                            icon.setImageResource(R.drawable.ic_job_waterless);
                            name.setText(Job.getName(CheckoutActivity.this, job.kind));
                            if (waterless.jobQuantity > 1) {
                                parts.add(String.format(LOCALE.INDONESIA, getString(R.string.x_cars), waterless.jobQuantity));
                            } else {
                                parts.add("Service Fee");
                            }
                            prices.add(job.price * waterless.jobQuantity);
                        }
                    } else {
                        Job job = waterless.getJob();
                        if (job != null) {
                            icon.setImageResource(R.drawable.ic_job_waterless);
                            name.setText(Job.getName(CheckoutActivity.this, job.kind));
                            parts.add("Service Fee");
                            prices.add(job.price);
                        }
                    }
                    for (OrderJob oj : forWaterless) {
                        Job job = oj.getJob();
                        if (job != null) {
                            if (oj.jobQuantity != null && oj.jobQuantity > 1) {
                                parts.add(String.format(LOCALE.INDONESIA, "%d %s", oj.jobQuantity, Job.getShortName(CheckoutActivity.this.getContext(), job.kind)));
                                prices.add(job.price * oj.jobQuantity);
                            } else {
                                parts.add(Job.getShortName(CheckoutActivity.this.getContext(), job.kind));
                                prices.add(job.price);
                            }
                        }
                    }
                }

                // Window treatment and engine cleaning follow the same pattern: when both are
                // present they give two Nx lines, and either one alone takes over the row's icon
                // and name.
                if (windowTreatment != null && engineCleaning != null) {
                    Job job = windowTreatment.getJob();
                    if (job != null) {
                        if (windowTreatment.jobQuantity != null) {
                            parts.add(String.format(LOCALE.INDONESIA, "%dx Window Treatment", windowTreatment.jobQuantity));
                            prices.add(job.price * windowTreatment.jobQuantity);
                        } else {
                            parts.add("1x Window Treatment");
                            prices.add(job.price);
                        }
                    }
                    job = engineCleaning.getJob();
                    if (job != null) {
                        if (engineCleaning.jobQuantity != null) {
                            parts.add(String.format(LOCALE.INDONESIA, "%dx Engine Cleaning", engineCleaning.jobQuantity));
                            prices.add(job.price * engineCleaning.jobQuantity);
                        } else {
                            parts.add("1x Engine Cleaning");
                            prices.add(job.price);
                        }
                    }
                } else if (windowTreatment != null) {
                    if (windowTreatment.jobQuantity != null && windowTreatment.jobQuantity > 1) {
                        Job job = windowTreatment.getJob();
                        if (job != null) {
                            icon.setImageResource(R.drawable.ic_job_nanoceramic);
                            name.setText(Job.getName(CheckoutActivity.this, job.kind));
                            if (windowTreatment.jobQuantity > 1) {
                                parts.add(String.format(LOCALE.INDONESIA, getString(R.string.x_cars), windowTreatment.jobQuantity));
                            } else {
                                parts.add("Service Fee");
                            }
                            prices.add(job.price * windowTreatment.jobQuantity);
                        }
                    } else {
                        Job job = windowTreatment.getJob();
                        if (job != null) {
                            icon.setImageResource(R.drawable.ic_job_nanoceramic);
                            name.setText(Job.getName(CheckoutActivity.this, job.kind));
                            parts.add("Service Fee");
                            prices.add(job.price);
                        }
                    }
                } else if (engineCleaning != null) {
                    if (engineCleaning.jobQuantity != null && engineCleaning.jobQuantity > 1) {
                        Job job = engineCleaning.getJob();
                        if (job != null) {
                            icon.setImageResource(R.drawable.ic_job_engineroom);
                            name.setText(Job.getName(CheckoutActivity.this, job.kind));
                            if (engineCleaning.jobQuantity > 1) {
                                parts.add(String.format(LOCALE.INDONESIA, getString(R.string.x_cars), engineCleaning.jobQuantity));
                            } else {
                                parts.add("Service Fee");
                            }
                            prices.add(job.price * engineCleaning.jobQuantity);
                        }
                    } else {
                        Job job = engineCleaning.getJob();
                        if (job != null) {
                            icon.setImageResource(R.drawable.ic_job_engineroom);
                            name.setText(Job.getName(CheckoutActivity.this, job.kind));
                            parts.add("Service Fee");
                            prices.add(job.price);
                        }
                    }
                }
            } else {
                Log.e("NullPointerException", "Subcategory is null");
            }
            // Both columns are filled from the finished lists at the same time, which keeps each
            // label level with its price.
            partList.setAdapter(new PartNameAdapter(parts));
            priceList.setAdapter(new PartPriceAdapter(prices));

            final Subcategory s = subcategory;
            // Deleting asks for confirmation with the subcategory's name, then removes the whole
            // group by subcategory id, not single jobs. It rebuilds the list and both totals with
            // the same tenth-as-tax rule, and when the new total is 0 the screen unwinds with
            // RESULT.BACK. With a null subcategory, the button does nothing.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (s != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CheckoutActivity.this);
                        builder.setMessage(String.format(LOCALE.INDONESIA, getString(R.string.remove_job_from_cart), s.getName(CheckoutActivity.this)));
                        builder.setPositiveButton(R.string.remove_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CART.removeGroup(CheckoutActivity.this, s.id);
                                // The list and total views are looked up again here instead of
                                // through the outer fields, and the item listener is set again
                                // alongside the new adapter.
                                LinearRepeater view = (LinearRepeater) findViewById(R.id.services_list);
                                if (view != null) {
                                    view.setAdapter(new OrderGroupAdapter(CART.getGroups(CheckoutActivity.this)));
                                    view.setOnItemSelectedListener(CheckoutActivity.this);
                                }
                                Long total = CART.getTotal(CheckoutActivity.this);
                                Long tax = total / 10;
                                Long finalTotal = total + tax;
                                TextView totalValue = (TextView) findViewById(R.id.total_value);
                                if (totalValue != null) {
                                    totalValue.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(finalTotal));
                                    if (finalTotal == null || finalTotal == 0) {
                                        SEGUE.unwindSegue(CheckoutActivity.this, RESULT.BACK);
                                    }
                                }
                                TextView ppnValue = (TextView) findViewById(R.id.ppn_value);
                                if (ppnValue != null) {
                                    ppnValue.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(tax));
                                }
                            }
                        });
                        builder.setNegativeButton(R.string.cancel_button, null);
                        builder.create().show();
                    }
                }
            });
            return view;
        }

        @Override
        public void updateViewForItem(View view, OrderGroup item, boolean selected) {

        }
    }

    /**
     * Shows each label in a left-aligned text row; inflating and updating both go through
     * bindItem, so they set the same text.
     */
    public class PartNameAdapter extends LinearRepeater.Adapter<String> {

        PartNameAdapter(ArrayList<String> list) {
            super(list);
        }

        @Override
        public android.view.View inflateViewForItem(String item, boolean selected) {
            android.view.View view = android.view.View.inflate(CheckoutActivity.this, R.layout.fragment_text_alignleft, null);
            bindItem(view, item);
            return view;
        }

        @Override
        public void updateViewForItem(android.view.View view, String item, boolean selected) {
            bindItem(view, item);
        }

        void bindItem(android.view.View view, String item) {
            TextView label = (TextView) view.findViewById(R.id.textView);
            label.setText(item);
        }
    }

    /**
     * Shows each price in a subtotal row that has a prefix view next to the number.
     */
    public class PartPriceAdapter extends LinearRepeater.Adapter<Long> {

        PartPriceAdapter(ArrayList<Long> list) {
            super(list);
        }

        @Override
        public android.view.View inflateViewForItem(Long item, boolean selected) {
            android.view.View view = android.view.View.inflate(CheckoutActivity.this, R.layout.fragment_text_subtotal, null);
            bindItem(view, item);
            return view;
        }

        @Override
        public void updateViewForItem(android.view.View view, Long item, boolean selected) {
            bindItem(view, item);
        }

        /**
         * A price of exactly 0 hides the prefix and shows the free string in a fixed colour. Any
         * other value keeps the prefix visible and is formatted with the app's Indonesian locale.
         */
        void bindItem(android.view.View view, Long item) {
            TextView label = (TextView) view.findViewById(R.id.textView);
            TextView prefix = (TextView) view.findViewById(R.id.prefixView);
            if (item == 0) {
                prefix.setVisibility(android.view.View.GONE);
                label.setText(R.string.free);
                label.setTextColor(0xFF008800);
            } else {
                prefix.setVisibility(android.view.View.VISIBLE);
                label.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(item));
            }
        }
    }
}
