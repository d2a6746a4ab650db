/*
 * Checkout screen for the booking held in CART: it shows the chosen car and the cart products with
 * a price breakdown, and lets the user set a location, extra location details, a date and a time
 * before posting the booking. A location can come from the home-address callout, the place picker
 * or a typed address, and each choice is written back to CART. A picked place is checked with the
 * server first, and then the time slots are reloaded, which clears the date and time. The date
 * picker only allows days within the range that has slots, and the time is chosen on a separate
 * screen that returns its choice through TIMESLOTS.
 */
package pellevio.montirid.activities.order_v2_checkout;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import pellevio.montirid.MontirApplication;
import pellevio.montirid.R;
import pellevio.montirid.api.API;
import pellevio.montirid.api.Authorization;
import pellevio.montirid.api.BookingAPI;
import pellevio.montirid.api.ServiceResponse;
import pellevio.montirid.data.CARS;
import pellevio.montirid.data.CART;
import pellevio.montirid.data.HISTORYV2;
import pellevio.montirid.data.LOCALE;
import pellevio.montirid.data.TIMESLOTS;
import pellevio.montirid.intents.REQUEST;
import pellevio.montirid.intents.RESULT;
import pellevio.montirid.intents.SEGUE;
import pellevio.montirid.model.BookingDateSlot;
import pellevio.montirid.model.BookingPayload;
import pellevio.montirid.model.BookingTimeSlot;
import pellevio.montirid.model.Car;
import pellevio.montirid.model.CarPayload;
import pellevio.montirid.model.CheckLocation;
import pellevio.montirid.model.Location;
import pellevio.montirid.model.LocationPayload;
import pellevio.montirid.model.Order;
import pellevio.montirid.model.PricePayload;
import pellevio.montirid.model.ProductPayload;
import pellevio.montirid.model.TimeSlot;
import pellevio.montirid.widget.LinearRepeater;
import pellevio.montirid.widget.NotifiableActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Checkout state lives in the fields below and in CART, and the broadcast hooks NotifiableActivity
 * asks for are supplied near the bottom. The date and time fields use -1 to mean not chosen yet.
 */
public class CheckoutV2Activity extends NotifiableActivity {
    /**
     * A fixed GMT+7 offset with no daylight rules. The date picker's bounds, its today and
     * tomorrow test and the displayed date all use it, while slot dates are parsed in the device
     * default zone.
     */
    private static final TimeZone JAKARTA_TIMEZONE = TimeZone.getTimeZone("GMT+7:00");

    private ProgressBar progressBar = null;
    private FrameLayout homeAddressCallout = null;
    private Button useHomeAddress = null;
    private TextView pickLocationText = null;
    private TextView pickLocationDetails = null;
    private TextView errorLocationText = null;
    private TextView locationDetailsText = null;
    private TextView pickDateText = null;
    private TextView pickTimeText = null;
    private FrameLayout pickDate = null;
    private FrameLayout pickTime = null;
    private LinearRepeater repeaterView = null;
    private TextView totalValue = null;
    private TextView ppnValue = null;

    /**
     * Location in use on this screen, kept in step with CART when one is picked or entered. It is
     * set to null when the server rejects a picked place.
     */
    private Location selectedLocation = null;
    /**
     * Details text from the last confirmed details dialog. Once it is non-null it decides how that
     * dialog is prefilled, ahead of the location's own details.
     */
    private String enteredLocationDetails = null;
    /**
     * Booking date and time parts, with -1 meaning unset. The month is zero-based, as
     * DatePickerDialog and Calendar give it. The order button tests each part for a negative
     * value, and both loadTimeSlots and choosing a new date reset them.
     */
    private int selectedYear = -1;
    private int selectedMonth = -1;
    private int selectedDay = -1;
    private int selectedHour = -1;
    private int selectedMinute = -1;

    /**
     * Date slots the server returned for the cart's products, each with a yyyy-MM-dd date string
     * and its own time slots.
     */
    private ArrayList<BookingDateSlot> dateTimeSlots = null;
    private TimeSlot tempSelectedTime = null;
    private int tempSelectedTimeIndex = -1;

    /**
     * Set to true when the time-picking screen is launched.
     */
    private boolean picking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so any language setting it applies is already in place when
        // the layout is inflated.
        MontirApplication.updateLanguage(this);
        setContentView(R.layout.activity_checkout_v2);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.title_checkout);
        if (toolbar != null) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // Solid action bar background plus an up arrow; the toolbar listener below handles
                // the arrow's click.
                ColorDrawable colorDrawable = new ColorDrawable(0xFF408DEB);
                actionBar.setBackgroundDrawable(colorDrawable);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Going up leaves through SEGUE with RESULT.BACK rather than a plain finish.
                    SEGUE.unwindSegue(CheckoutV2Activity.this, RESULT.BACK);
                }
            });
        }

        TextView carName = (TextView) findViewById(R.id.car_name);
        TextView carFullName = (TextView) findViewById(R.id.car_full_name);
        // The car id can be null when no car is chosen; the car lookup is then skipped and both
        // car labels keep their layout text.
        String selectedCarId = CART.getSelectedCarId(this);
        final Car selectedCar = selectedCarId != null ? CARS.getCar(this, selectedCarId) : null;
        if (carName != null)
            if (selectedCar != null) {
                carName.setText(selectedCar.name);
            }
        if (carFullName != null)
            if (selectedCar != null) {
                carFullName.setText(selectedCar.toString());
            }

        repeaterView = (LinearRepeater) findViewById(R.id.product_list);
        if (repeaterView != null) {
            // The adapter gets the cart booking's product list; deleting a product later replaces
            // this adapter with a new one.
            repeaterView.setAdapter(new ProductCheckoutAdapter(this, CART.getBooking(this).products));
        }

        FrameLayout pickLocation = (FrameLayout) findViewById(R.id.pick_location);
        pickLocationText = (TextView) findViewById(R.id.pick_location_text);
        pickLocationDetails = (TextView) findViewById(R.id.pick_location_details);
        errorLocationText = (TextView) findViewById(R.id.error_location_text);

        FrameLayout locationDetails = (FrameLayout) findViewById(R.id.location_details);
        locationDetailsText = (TextView) findViewById(R.id.location_details_text);

        pickDate = (FrameLayout) findViewById(R.id.pick_date);
        pickDateText = (TextView) findViewById(R.id.pick_date_text);
        pickTime = (FrameLayout) findViewById(R.id.pick_time);
        pickTimeText = (TextView) findViewById(R.id.pick_time_text);

        Button orderNow = (Button) findViewById(R.id.order_now);

        progressBar = (ProgressBar) findViewById(R.id.progress);

        homeAddressCallout = (FrameLayout) findViewById(R.id.home_address_callout);
        Button dismissAddress = (Button) findViewById(R.id.dismiss_address);
        useHomeAddress = (Button) findViewById(R.id.use_address);

        // A cart location that has a name means a place is already chosen, so the callout is
        // hidden. Otherwise the callout is offered only when a non-blank home address is stored.
        selectedLocation = CART.getLocation(this);
        if (selectedLocation != null && selectedLocation.locationName != null) {
            homeAddressCallout.setVisibility(View.GONE);
        }
        else {
            String homeAddress = Authorization.getHomeAddress(this);
            if (homeAddress != null && homeAddress.trim().length() > 0) {
                homeAddressCallout.setVisibility(View.VISIBLE);

                useHomeAddress.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onClick(View v) {
                        // Both home coordinates are required; if either is missing the tap does
                        // nothing and the callout stays visible.
                        Double latitude = Authorization.getHomeLatitude(CheckoutV2Activity.this);
                        Double longitude = Authorization.getHomeLongitude(CheckoutV2Activity.this);

                        if (latitude == null || longitude == null) {
                            return;
                        }

                        Location location = new Location();
                        location.locationName = Authorization.getHomeLocationName(CheckoutV2Activity.this);
                        location.locationAddress = Authorization.getHomeAddress(CheckoutV2Activity.this);
                        location.locationDetails = Authorization.getHomeLocationDetails(CheckoutV2Activity.this);
                        location.latitude = latitude;
                        location.longitude = longitude;
                        // Name and address must also be non-blank, so a partly stored home address
                        // is never applied.
                        if (location.locationName == null || location.locationName.trim().length() == 0 ||
                                location.locationAddress == null || location.locationAddress.trim().length() == 0) {
                            return;
                        }

                        // The home location replaces both the screen's selection and the cart's in
                        // one step. The labels then switch from grey placeholder to black text.
                        selectedLocation = location;
                        CART.setLocation(CheckoutV2Activity.this, location);
                        pickLocationText.setText(location.locationName);
                        pickLocationText.setTextColor(0xFF000000);
                        if (location.locationAddress != null) {
                            pickLocationDetails.setText(location.locationAddress);
                            pickLocationDetails.setVisibility(View.VISIBLE);
                        }
                        else {
                            pickLocationDetails.setVisibility(View.GONE);
                        }

                        // Blank details fall back to the grey placeholder string.
                        if (location.locationDetails != null && location.locationDetails.trim().length() > 0) {
                            locationDetailsText.setText(location.locationDetails);
                            locationDetailsText.setTextColor(0xFF000000);
                        } else {
                            locationDetailsText.setText(R.string.location_details);
                            locationDetailsText.setTextColor(0xFF888888);
                        }

                        homeAddressCallout.setVisibility(View.GONE);
                    }
                });
            } else {
                homeAddressCallout.setVisibility(View.GONE);
            }

            // This button is wired whenever the cart had no named location at start, whether or
            // not the callout ended up visible.
            dismissAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The start values are captured once, so each animation frame scales from them
                    // and not from the size already shrunk.
                    final int initialHeight = homeAddressCallout.getHeight();
                    final int initialMargin = ((LinearLayout.LayoutParams)homeAddressCallout.getLayoutParams()).topMargin;

                    Animation a = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) homeAddressCallout.getLayoutParams();
                            // Height and top margin shrink in proportion to the interpolated time.
                            // With a height of 120 px, time 0.5 gives 60 px and time 1.0 gives 0.
                            // The view is never set to GONE; it just ends with zero size.
                            params.height = (int)(initialHeight*(1 - interpolatedTime));
                            params.topMargin = (int)(initialMargin*(1 - interpolatedTime));
                            homeAddressCallout.requestLayout();
                        }
                    };
                    // The collapse takes 300 ms with accelerate-decelerate easing.
                    a.setDuration(300);
                    a.setInterpolator(CheckoutV2Activity.this, android.R.interpolator.accelerate_decelerate);
                    homeAddressCallout.startAnimation(a);
                }
            });
        }

        if (pickLocation != null) {
            // Restores the labels for a location already in the cart. A cart location without a
            // name only hides the address line.
            if (selectedLocation != null) {
                if (selectedLocation.locationName != null) {
                    pickLocationText.setText(selectedLocation.locationName);
                    pickLocationText.setTextColor(0xFF000000);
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
                    PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();

                    // With a current location, the picker opens framed on a box about 200 m each
                    // way around it. Without one, the picker keeps its default view.
                    if (selectedLocation != null) {
                        LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
                        LatLng coordinates = new LatLng(selectedLocation.latitude, selectedLocation.longitude);
                        // move takes the north offset first and then the east offset, both in
                        // meters. These two corners are therefore north-east and south-west of the
                        // point.
                        LatLng frontLeft = move(coordinates, 200.0d, 200.0d);
                        LatLng backRight = move(coordinates, -200.0d, -200.0d);
                        latLngBoundsBuilder.include(frontLeft);
                        latLngBoundsBuilder.include(backRight);

                        builder.setLatLngBounds(latLngBoundsBuilder.build());
                    }

                    try {
                        startActivityForResult(builder.build(CheckoutV2Activity.this), REQUEST.PICK_LOCATION.CODE);
                    }
                    catch (GooglePlayServicesRepairableException e) {
                        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
                        int code = api.isGooglePlayServicesAvailable(CheckoutV2Activity.this);
                        if (code != ConnectionResult.SUCCESS && !(api.isUserResolvableError(code) && api.showErrorDialogFragment(CheckoutV2Activity.this, code, REQUEST.PLAY_SERVICES_RESULUTION.CODE))) {
                            manualInputAddress(null, null);
                        }
                    }
                    catch (GooglePlayServicesNotAvailableException e) {
                        // Without Play services the address is typed by hand, with no place name
                        // or coordinates.
                        manualInputAddress(null, null);
                    }
                }
            });
        }

        if (locationDetails != null) {
            // Non-blank saved details replace the grey placeholder at start.
            if (selectedLocation != null && selectedLocation.locationDetails != null && selectedLocation.locationDetails.trim().length() > 0) {
                locationDetailsText.setText(selectedLocation.locationDetails);
                locationDetailsText.setTextColor(0xFF000000);
            }

            locationDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CheckoutV2Activity.this);
                    View addonDetailsView = View.inflate(CheckoutV2Activity.this, R.layout.edittext_dialog, null);
                    builder.setView(addonDetailsView);

                    final EditText addonDetailsEdit = (EditText) addonDetailsView.findViewById(R.id.edit);

                    // Once a confirmed entry exists it wins, even if it is blank, and a blank one
                    // leaves the field empty. Before that, the location's own details are used
                    // when they are non-blank.
                    if (enteredLocationDetails != null) {
                        if (enteredLocationDetails.trim().length() > 0) {
                            addonDetailsEdit.setText(enteredLocationDetails);
                        }
                    } else {
                        if (selectedLocation != null && selectedLocation.locationDetails != null) {
                            if (selectedLocation.locationDetails.trim().length() > 0) {
                                addonDetailsEdit.setText(selectedLocation.locationDetails);
                            }
                        }
                    }

                    builder.setTitle(R.string.location_details);
                    builder.setMessage(R.string.provide_extra_guidance_to_reach_location);

                    builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With a selected location, the edited details go into that object and
                            // the whole cart is saved. Without one, a new Location holding only
                            // details is stored in the cart and selectedLocation stays null. That
                            // location has no name, so the order button still asks for a location.
                            if (selectedLocation != null) {
                                selectedLocation.locationDetails = addonDetailsEdit.getText().toString();
                                CART.saveCart(CheckoutV2Activity.this);
                                enteredLocationDetails = selectedLocation.locationDetails;
                                // Empty or whitespace-only text brings back the grey placeholder.
                                if (enteredLocationDetails.trim().length() > 0) {
                                    locationDetailsText.setText(enteredLocationDetails);
                                    locationDetailsText.setTextColor(0xFF000000);
                                }
                                else {
                                    locationDetailsText.setText(R.string.location_details);
                                    locationDetailsText.setTextColor(0xFF888888);
                                }
                            }
                            else {
                                Location location = new Location();
                                location.locationDetails = addonDetailsEdit.getText().toString();
                                CART.setLocation(CheckoutV2Activity.this, location);
                                enteredLocationDetails = location.locationDetails;
                                if (enteredLocationDetails.trim().length() > 0) {
                                    locationDetailsText.setText(enteredLocationDetails);
                                    locationDetailsText.setTextColor(0xFF000000);
                                }
                                else {
                                    locationDetailsText.setText(R.string.location_details);
                                    locationDetailsText.setTextColor(0xFF888888);
                                }
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.cancel_button, null);
                    builder.create().show();
                }
            });
        }

        TextView totalLabel = (TextView) findViewById(R.id.total_label);
        totalValue = (TextView) findViewById(R.id.total_value);
        ppnValue = (TextView) findViewById(R.id.ppn_value);
        if (totalLabel != null) totalLabel.setTextColor(0xFFFFFFFF);
        if (totalValue != null) totalValue.setTextColor(0xFFFFFFFF);
        if (ppnValue != null) ppnValue.setTextColor(0xFF000000);
        // PPN (VAT) is 10% of the booking total
        Long total = CART.getBookingTotal(this);
        // Integer division truncates. A booking total of 150000 gives a PPN of 15000 and a shown
        // total of 165000, while 99999 gives 9999. When any item needs a quote, these figures are
        // replaced by the quote text and a dash.
        Long ppn = total != null ? (total / 10) : 0;
        total = total + ppn;
        final Boolean needsQuotation = CART.containsNeedQuotation(this);
        if (totalValue != null) {
            if (needsQuotation) {
                totalValue.setText(getString(R.string.ask_for_a_quote));
                ppnValue.setText("-");
            } else {
                // Uses a plain number format from the LOCALE.INDONESIA locale, so no currency
                // symbol is added.
                totalValue.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(total));
                ppnValue.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(ppn));
            }
        }
        if (orderNow != null) {
            orderNow.setTextColor(0xFFFFFFFF);
        }
        if (orderNow != null) {
            orderNow.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View v) {
                    // The checks run in a fixed order: location, then date, then time. Each
                    // missing piece shows its own dialog and ends the click. The location test
                    // reads the cart, so a location holding only details and no name is rejected
                    // here.
                    Order order = CART.getCart(CheckoutV2Activity.this);
                    if (order.location == null || order.location.locationName == null) {
                        new AlertDialog.Builder(CheckoutV2Activity.this)
                                .setTitle(R.string.incomplete_order_prompt)
                                .setMessage(R.string.please_pick_a_location)
                                .setPositiveButton(R.string.ok_button, null)
                                .create()
                                .show();
                        return;
                    }

                    if (selectedYear < 0 || selectedMonth < 0 || selectedDay < 0) {
                        new AlertDialog.Builder(CheckoutV2Activity.this)
                                .setTitle(R.string.incomplete_order_prompt)
                                .setMessage(R.string.please_pick_a_date)
                                .setPositiveButton(R.string.ok_button, null)
                                .create()
                                .show();
                        return;
                    }

                    if (selectedHour < 0 || selectedMinute < 0) {
                        new AlertDialog.Builder(CheckoutV2Activity.this)
                                .setTitle(R.string.incomplete_order_prompt)
                                .setMessage(R.string.please_pick_a_time)
                                .setPositiveButton(R.string.ok_button, null)
                                .create()
                                .show();
                        return;
                    }

                    // Combines the chosen parts into one instant and stores it as the order date.
                    // This five-argument set does not touch seconds or milliseconds, so those keep
                    // the current time's values.
                    Calendar calendar = Calendar.getInstance(LOCALE.INDONESIA);
                    calendar.set(selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute);
                    CART.setDate(CheckoutV2Activity.this, calendar.getTime());

                    // The button is disabled and greyed while the request runs, which stops a
                    // second submission. Only the error path restores it, because success leaves
                    // the screen.
                    progressBar.setVisibility(View.VISIBLE);
                    orderNow.setEnabled(false);
                    orderNow.setBackgroundColor(0xFFCCCCCC);
                    orderNow.setText(R.string.ordering_button);

                    BookingPayload payload = new BookingPayload();
                    // The payload holds the cart's own product list, so the quote flags below (1
                    // when a quotation is needed, 0 otherwise) are written onto those same product
                    // and addon objects.
                    payload.products = CART.getCart(CheckoutV2Activity.this).booking.products;
                    for (ProductPayload product : payload.products) {
                        product.quote = product.needsQuotation ? 1 : 0;
                        for (ProductPayload addon : product.addons) {
                            addon.quote = addon.needsQuotation ? 1 : 0;
                        }
                    }

                    // Both strings are formatted from order.date in the device's default zone and
                    // locale. One is the full stamp as month/day/year with 24-hour time; the other
                    // is the time alone as HH:mm.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                    payload.date = dateFormat.format(order.date);
                    payload.time = timeFormat.format(order.date);

                    // The location object carries only name, address and coordinates. The
                    // free-text details are sent separately on the payload.
                    LocationPayload location = new LocationPayload();
                    location.name = order.location.locationName;
                    location.address = order.location.locationAddress;
                    location.latitude = order.location.latitude;
                    location.longitude = order.location.longitude;
                    payload.location = location;

                    // ANYTHING ABOUT THE FUCKING CAR LOCATION
                    payload.locationDetails = order.location.locationDetails;

                    // Car fields are copied from the stored car matching the order's car id, with
                    // the year turned into text.
                    CarPayload car = new CarPayload();
                    Car currentCar = CARS.getCar(CheckoutV2Activity.this, order.carId);
                    car.clientId = currentCar.id;
                    car.make = currentCar.make;
                    car.model = currentCar.model;
                    car.year = currentCar.year.toString();
                    car.trim = currentCar.trim;

                    payload.car = car;
                    BookingAPI.bookAsync(CheckoutV2Activity.this, payload, new API.ServiceCallbackListener() {
                        @Override
                        public void onSuccess(ServiceResponse response) {
                            progressBar.setVisibility(View.GONE);
                            // The response message is read as a base-10 count of active orders.
                            // Cached order history is cleared before the screen leaves for
                            // confirmation.
                            HISTORYV2.setActiveOrdersCount(Integer.parseInt(response.message, 10));
                            HISTORYV2.setOrderHistory(null);

                            proceedToConfirmation();
                        }

                        @Override
                        public void onError(VolleyError e) {
                            try {
                                // The reply body is parsed for an error code. A missing reply, a
                                // body that yields no code, or any exception thrown while handling
                                // them ends in the generic message.
                                if (e.networkResponse != null) {
                                    String raw = new String(e.networkResponse.data);
                                    ServiceResponse response = ServiceResponse.fromJson(raw);
                                    if (response == null || response.code == null) {
                                        Log.e("VolleyError", e.toString());
                                        Toast.makeText(CheckoutV2Activity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                                    } else {
                                        // Server codes are grouped into user messages: price or
                                        // quantity mismatches, missing fields, an unregistered or
                                        // deleted car, a full time slot, another order on the same
                                        // day, and a set of codes that ask the user to update or
                                        // restart. Unknown codes get the generic message.
                                        switch (response.code) {
                                            case "WrongPartQuantity":
                                            case "PriceOutdated":
                                                Toast.makeText(CheckoutV2Activity.this, R.string.price_outdated, Toast.LENGTH_LONG).show();
                                                break;
                                            case "MissingRequiredFields":
                                            case "MissingRequiredField":
                                                Toast.makeText(CheckoutV2Activity.this, R.string.incomplete_order, Toast.LENGTH_LONG).show();
                                                break;
                                            case "CarNotRegistered":
                                            case "CarDeleted":
                                                Toast.makeText(CheckoutV2Activity.this, R.string.selected_car_not_registered, Toast.LENGTH_LONG).show();
                                                break;
                                            case "TimeSlotFull":
                                                Toast.makeText(CheckoutV2Activity.this, R.string.time_slot_is_fully_booked, Toast.LENGTH_LONG).show();
                                                break;
                                            case "ActiveOrderExistsDuringSameDay":
                                                Toast.makeText(CheckoutV2Activity.this, R.string.have_order_during_same_day, Toast.LENGTH_LONG).show();
                                                break;
                                            case "MissingRequiredParts":
                                            case "EmptyOrder":
                                            case "DuplicateItemsInOrder":
                                            case "OrderCategoryNotListed":
                                            case "OrderCategoryDisabled":
                                            case "JobNotAvailableForSelectedCar":
                                            case "Forbidden":
                                            case "UnknownError":
                                                Toast.makeText(CheckoutV2Activity.this, R.string.update_or_restart_app, Toast.LENGTH_LONG).show();
                                                break;
                                            default:
                                                Toast.makeText(CheckoutV2Activity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                                                break;
                                        }
                                    }
                                } else {
                                    Log.e("VolleyError", e.toString());
                                    Toast.makeText(CheckoutV2Activity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception exc) {
                                Log.e("VolleyError", e.toString());
                                Toast.makeText(CheckoutV2Activity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                            }

                            // Runs after each error branch above, re-enabling the button and
                            // restoring its color and label.
                            progressBar.setVisibility(View.GONE);
                            orderNow.setEnabled(true);
                            orderNow.setBackgroundColor(0xFFF06000);
                            orderNow.setText(R.string.order_now_button);
                        }
                    });
                }
            });
        }

        // Time slots are fetched on every creation, and the date and time pickers stay locked
        // until they arrive.
        loadTimeSlots();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Clears the date and time choice and locks both pickers, then requests slots for the ids of
     * the cart's products. On success the pickers are unlocked and the date picker is rebound from
     * the new slots.
     */
    private void loadTimeSlots() {
        pickDateText.setText(R.string.getting_available_schedules);
        pickTimeText.setText("");
        pickDate.setAlpha(0.4f);
        pickTime.setAlpha(0.4f);
        pickDate.setOnClickListener(null);
        pickTime.setOnClickListener(null);
        selectedYear = -1;
        selectedMonth = -1;
        selectedDay = -1;
        selectedHour = -1;
        selectedMinute = -1;

        ArrayList<Integer> productIds = new ArrayList<Integer>();
        for (ProductPayload product : CART.getBooking(this).products) {
            productIds.add(product.id);
        }

        BookingAPI.getTimeSlotsAsync(this, productIds, new API.ArrayListCallbackListener<BookingDateSlot>() {
            @Override
            public void onSuccess(ArrayList<BookingDateSlot> objects) {
                dateTimeSlots = objects;
                pickDateText.setText(R.string.pick_date);
                pickTimeText.setText(R.string.pick_time);
                pickDate.setAlpha(1.0f);
                pickTime.setAlpha(1.0f);

                bindDatePicker();
            }

            @Override
            public void onError(VolleyError e) {
                // A failure shows a message. The pickers stay disabled until the slots are fetched
                // again after a place is picked.
                Toast.makeText(CheckoutV2Activity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void bindDatePicker() {
        // Clears any date slot chosen from an earlier load before the selectable range is worked
        // out.
        TIMESLOTS.setSelectedDateSlot(null);

        Date min = null;
        Date max = null;

        if (dateTimeSlots != null) {
            // Only dates with at least one time slot count, and the earliest and latest of them
            // become the picker's limits. A date that fails to parse is skipped after its stack
            // trace is printed.
            for (BookingDateSlot dateSlot : dateTimeSlots) {
                if (dateSlot.getBookingTimeSlots().size() > 0) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    try {
                        Date date = dateFormat.parse(dateSlot.date);
                        if (min == null || date.compareTo(min) < 0) {
                            min = date;
                        }

                        if (max == null || date.compareTo(max) > 0) {
                            max = date;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // With no usable date, the pick-date field keeps no click listener and a no-schedule
        // dialog is shown.
        if (min == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.no_schedule_available);
            builder.setMessage(R.string.we_cannot_find_any_available_schedule);
            builder.setPositiveButton(R.string.ok_button, null);
            builder.create().show();

        } else {
            // The limits are held in GMT+7 Calendars, but setTime keeps the instant, so the picker
            // bounds equal the parsed dates.
            final Calendar minAvailableDate = Calendar.getInstance(JAKARTA_TIMEZONE);
            final Calendar maxAvailableDate = Calendar.getInstance(JAKARTA_TIMEZONE);
            minAvailableDate.setTime(min);
            maxAvailableDate.setTime(max);

            pickDate.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View v) {
                    // The dialog opens on the current day in GMT+7, and that day is also the base
                    // for the today and tomorrow labels.
                    final Calendar today = Calendar.getInstance(JAKARTA_TIMEZONE); today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
                    DatePickerDialog dialog = new DatePickerDialog(CheckoutV2Activity.this, R.style.AppTheme_PickerDialog, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            Calendar date = Calendar.getInstance(JAKARTA_TIMEZONE);
                            date.set(year, monthOfYear, dayOfMonth);

                            // Tomorrow is found by adding one day to a copy, so a year end rolls
                            // over correctly. The label compares year and day of year against both
                            // days.
                            Calendar tomorrow = (Calendar) today.clone();
                            tomorrow.add(Calendar.DAY_OF_MONTH, 1);

                            SimpleDateFormat displayDateFormat = new SimpleDateFormat("d MMM yyyy", LOCALE.INDONESIA);
                            displayDateFormat.setTimeZone(JAKARTA_TIMEZONE);
                            if (today.get(Calendar.YEAR) == date.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) {
                                pickDateText.setText(String.format(LOCALE.INDONESIA, getString(R.string.x_today), displayDateFormat.format(date.getTime())));
                            } else if (tomorrow.get(Calendar.YEAR) == date.get(Calendar.YEAR) && tomorrow.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) {
                                pickDateText.setText(String.format(LOCALE.INDONESIA, getString(R.string.x_tomorrow), displayDateFormat.format(date.getTime())));
                            } else {
                                pickDateText.setText(displayDateFormat.format(date.getTime()));
                            }
                            pickDateText.setTextColor(0xFF000000);
                            // A new date clears the hour and minute and resets the time label, so
                            // a time chosen for another day cannot be submitted.
                            selectedYear = year;
                            selectedMonth = monthOfYear;
                            selectedDay = dayOfMonth;
                            selectedHour = -1;
                            selectedMinute = -1;

                            pickTimeText.setText(getString(R.string.pick_time));
                            pickTimeText.setTextColor(0xFF888888);

                            // The day start is built in the default zone, the same zone
                            // bindTimePicker uses when it parses slot dates for the comparison.
                            Calendar dayStart = Calendar.getInstance();
                            dayStart.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                            Date selectedDate = dayStart.getTime();

                            bindTimePicker(selectedDate);
                        }
                    }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
                    // Days outside the range of slotted dates cannot be picked. A day inside the
                    // range that has no slots can still be picked, but then finds no matching date
                    // slot.
                    dialog.getDatePicker().setMinDate(minAvailableDate.getTimeInMillis());
                    dialog.getDatePicker().setMaxDate(maxAvailableDate.getTimeInMillis());
                    dialog.setTitle("");
                    dialog.show();
                }
            });
        }
    }

    /**
     * Finds the date slot for the chosen day and makes the time field open the time-picking
     * screen. The chosen slot is shared through TIMESLOTS, which onActivityResult reads back.
     */
    private void bindTimePicker(Date selectedDate) {
        TIMESLOTS.setSelectedBookingDateSlot(null);

        for (BookingDateSlot dateSlot : dateTimeSlots) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date currentDate = null;
            try {
                currentDate = dateFormat.parse(dateSlot.date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Matches on day of month, month and year only, read through the Date getters in the
            // default zone, so the time of day in either value does not matter.
            if (currentDate.getDate() == selectedDate.getDate() &&
                    currentDate.getMonth() == selectedDate.getMonth() &&
                    currentDate.getYear() == selectedDate.getYear()) {
                TIMESLOTS.setSelectedBookingDateSlot(dateSlot);

                pickTime.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onClick(View v) {
                        picking = true;
                        SEGUE.performPickTimeV2Segue(CheckoutV2Activity.this);
                    }
                });

                // Stops at the first matching slot.
                return;
            }
        }

        // When no slot matches the day, the time field is left without a click action.
        pickTime.setOnClickListener(null);
    }

    /**
     * Asks for an address by hand. The place name and coordinates are optional and applied only
     * when given. Without a name the car_location string is used, and without coordinates any
     * existing ones are kept.
     */
    private void manualInputAddress(final String locationName, final LatLng latLng) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CheckoutV2Activity.this);
        View addressView = View.inflate(CheckoutV2Activity.this, R.layout.edittext_dialog, null);
        builder.setView(addressView);

        final EditText addressEdit = (EditText) addressView.findViewById(R.id.edit);

        builder.setTitle(R.string.enter_address_prompt);
        builder.setMessage(R.string.enter_exact_address_where_you_park);

        builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newAddress = addressEdit.getText().toString();
                // The trimmed input must be non-blank and at least 10 characters; a 9-character
                // entry gets the too-short prompt and nothing is saved. The input dialog has
                // already closed at that point, so the user must open it again.
                if (newAddress.trim().length() == 0) {
                    new AlertDialog.Builder(CheckoutV2Activity.this)
                            .setTitle(R.string.address_empty_prompt)
                            .setPositiveButton(R.string.ok_button, null)
                            .create()
                            .show();
                }
                else if (newAddress.trim().length() < 10) {
                    new AlertDialog.Builder(CheckoutV2Activity.this)
                            .setTitle(R.string.address_too_short_prompt)
                            .setPositiveButton(R.string.ok_button, null)
                            .create()
                            .show();
                }
                else if (selectedLocation != null) {
                    if (locationName != null) {
                        selectedLocation.locationName = locationName;
                    } else {
                        selectedLocation.locationName = getString(R.string.car_location);
                    }

                    selectedLocation.locationAddress = newAddress;
                    if (latLng != null) {
                        selectedLocation.latitude = latLng.latitude;
                        selectedLocation.longitude = latLng.longitude;
                    }

                    // Saves the location object changed in place. The branch below instead passes
                    // a new object to CART and leaves selectedLocation null.
                    CART.saveCart(CheckoutV2Activity.this);

                    pickLocationText.setText(selectedLocation.locationName);
                    pickLocationText.setTextColor(0xFF000000);
                    pickLocationDetails.setText(newAddress);
                    pickLocationDetails.setVisibility(View.VISIBLE);
                }
                else {
                    Location location = new Location();
                    if (locationName != null) {
                        location.locationName = locationName;
                    } else {
                        location.locationName = getString(R.string.car_location);
                    }
                    location.locationAddress = newAddress;
                    if (latLng != null) {
                        location.latitude = latLng.latitude;
                        location.longitude = latLng.longitude;
                    }

                    CART.setLocation(CheckoutV2Activity.this, location);

                    pickLocationText.setText(location.locationName);
                    pickLocationText.setTextColor(0xFF000000);
                    pickLocationDetails.setText(newAddress);
                    pickLocationDetails.setVisibility(View.VISIBLE);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel_button, null);
        builder.create().show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that inflated text views get its configured
        // fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected List<String> getBroadcastFilters() {
        // This screen declares no broadcast filters.
        return new ArrayList<String>();
    }

    @Override
    protected BroadcastReceiver getBroadcastReceiverFor(String filter) {
        // No receiver is given for any filter, which matches the empty filter list.
        return null;
    }

    @Override
    protected Context getContext() {
        return this;
    }

    /**
     * Renders each cart product as a row with a nested list of price lines and a delete button.
     */
    public class ProductCheckoutAdapter extends LinearRepeater.Adapter<ProductPayload> {
        private ArrayList<ProductPayload> mProducts;
        private Context mContext;

        ProductCheckoutAdapter(Context context, ArrayList<ProductPayload> dataSet) {
            super(dataSet);
            mContext = context;
            mProducts = dataSet;
        }
        @Override
        public View inflateViewForItem(final ProductPayload item, boolean selected) {
            // Each call inflates a new row. The price lines are computed here and not stored on
            // the product.
            View rootView = View.inflate(mContext, R.layout.fragment_order_v2_product, null);

            TextView productName = (TextView) rootView.findViewById(R.id.product_name);
            ImageView deleteButton = (ImageView) rootView.findViewById(R.id.delete_button);
            LinearRepeater priceRepeater = (LinearRepeater) rootView.findViewById(R.id.addon_list);

            productName.setText(item.name);

            priceRepeater.clickThrough = true;

            ArrayList<PricePayload> prices = new ArrayList<PricePayload>();
            // A product with a part lists the part first, multiplied by the part quantity when one
            // is set: a price of 50000 with quantity 2 gives 100000. A service line follows only
            // when the product price is positive.
            if (item.part != null) {
                if (item.part.quantity != null) {
                    prices.add(new PricePayload(item.part.name, (long)(item.part.price * item.part.quantity), item.part.needsQuotation));
                } else {
                    prices.add(new PricePayload(item.part.name, item.part.price, item.part.needsQuotation));
                }

                if (item.quantity > 1) {
                    if (item.price != null && item.price > 0) {
                        // More than one unit labels the line as count and name, such as "3x" plus
                        // the name, priced at unit price times count. A single unit shows the
                        // service_fee label at the plain price.
                        prices.add(new PricePayload(String.format(LOCALE.INDONESIA, "%dx %s", item.quantity.intValue(), item.name), (long) (item.price * item.quantity), item.needsQuotation));
                    }
                }
                else {
                    if (item.price != null && item.price > 0) {
                        prices.add(new PricePayload(getString(R.string.service_fee), item.price, item.needsQuotation));
                    }
                }
            }
            else {
                // Without a part, the service line is added whatever the price.
                if (item.quantity > 1) {
                    prices.add(new PricePayload(String.format(LOCALE.INDONESIA, "%dx %s", item.quantity.intValue(), item.name), (long) (item.price * item.quantity), item.needsQuotation));
                }
                else {
                    prices.add(new PricePayload(getString(R.string.service_fee), item.price, item.needsQuotation));
                }
            }

            if (item.addons != null) {
                for (ProductPayload addon : item.addons) {
                    if (addon.part != null) {
                        // Addon amounts multiply part price, part quantity (1 when unset) and
                        // addon quantity. Part price 20000, part quantity 4 and addon quantity 2
                        // give a "2x" line of 160000.
                        if (addon.quantity > 1) {
                            prices.add(new PricePayload(String.format(LOCALE.INDONESIA, "%dx %s", addon.quantity.intValue(), addon.name), (long) (addon.part.price * (addon.part.quantity != null ? addon.part.quantity : 1) * addon.quantity), addon.needsQuotation));
                        } else {
                            prices.add(new PricePayload(addon.name, (long) (addon.part.price * (addon.part.quantity != null ? addon.part.quantity : 1)), addon.needsQuotation));
                        }
                    } else {
                        if (addon.quantity > 1) {
                            prices.add(new PricePayload(String.format(LOCALE.INDONESIA, "%dx %s", addon.quantity.intValue(), addon.name), (long) (addon.price * addon.quantity), addon.needsQuotation));
                        } else {
                            prices.add(new PricePayload(addon.name, addon.price, addon.needsQuotation));
                        }
                    }
                }
            }

            priceRepeater.setAdapter(new AddonCheckoutAdapter(rootView.getContext(), prices));

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CheckoutV2Activity.this);

                    builder.setMessage(String.format(LOCALE.INDONESIA, getString(R.string.remove_job_from_cart), item.name));
                    builder.setPositiveButton(R.string.remove_button, new DialogInterface.OnClickListener() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removes the product from the cart, rebuilds the list with a new
                            // adapter, and recomputes the totals and PPN the same way onCreate
                            // does.
                            CART.removeProduct(CheckoutV2Activity.this, item);
                            final LinearRepeater list = (LinearRepeater) findViewById(R.id.product_list);
                            if (list != null) {
                                list.setAdapter(new ProductCheckoutAdapter(CheckoutV2Activity.this, CART.getBooking(CheckoutV2Activity.this).products));
                            }

                            Long total = CART.getBookingTotal(CheckoutV2Activity.this);
                            Long ppn = total != null ? (total / 10) : 0;
                            total = total + ppn;
                            Boolean needsQuotation = CART.containsNeedQuotation(CheckoutV2Activity.this);
                            TextView total_value = (TextView) findViewById(R.id.total_value);
                            if (total_value != null) {
                                if (needsQuotation) {
                                    total_value.setText(getString(R.string.ask_for_a_quote));
                                } else {
                                    total_value.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(total));
                                }

                                // A total of zero after removal leaves the screen with
                                // RESULT.BACK. This test only runs when the total view exists.
                                if (total == null || total == 0) {
                                    SEGUE.unwindSegue(CheckoutV2Activity.this, RESULT.BACK);
                                }
                            }

                            TextView ppn_value = (TextView) findViewById(R.id.ppn_value);
                            if (ppn_value != null) {
                                if (needsQuotation) {
                                    ppn_value.setText("-");
                                } else {
                                    ppn_value.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(ppn));
                                }
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.cancel_button, null);
                    builder.create().show();
                }
            });

            return rootView;
        }

        @Override
        public void updateViewForItem(View fragmentView, ProductPayload item, boolean selected) {

        }
    }

    /**
     * Radius in meters used by the offset conversions below.
     */
    final static double EARTH_RADIUS = 6366198;
    /**
     * Shifts a point dy meters north and dx meters east, converting each offset separately.
     */
    private LatLng move(LatLng location, double dy, double dx) {
        double newLng = location.longitude + meterToLongitude(dx, location.latitude);
        double newLat = location.latitude + meterToLatitude(dy);
        return new LatLng(newLat, newLng);
    }
    /**
     * Converts meters east to degrees of longitude using the circle of latitude, whose radius is
     * EARTH_RADIUS times the cosine of the latitude. At latitude -6.2, 200 m is about 0.00181
     * degrees. Near the poles the cosine nears zero and the result grows without bound.
     */
    private double meterToLongitude(double meterToEast, double latitude) {
        double latArc = Math.toRadians(latitude);
        double radius = Math.cos(latArc) * EARTH_RADIUS;
        double rad = meterToEast / radius;
        return Math.toDegrees(rad);
    }
    /**
     * Converts meters north to degrees of latitude: 200 m is 200 / 6366198 radians, about 0.0018
     * degrees.
     */
    private double meterToLatitude(double meterToNorth) {
        double rad = meterToNorth / EARTH_RADIUS;
        return Math.toDegrees(rad);
    }

    public void proceedToConfirmation() {
        // Leaves checkout with RESULT.GOTO_CONFIRMATION for the calling screen to act on.
        SEGUE.unwindSegue(this, RESULT.GOTO_CONFIRMATION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // A picked place is first checked with the server, using the cart's product ids and the
        // place's coordinates copied into the app's own LatLng model. Only an "available" reply
        // stores it as the location.
        if (requestCode == REQUEST.PICK_LOCATION.CODE) {
            if (resultCode == RESULT_OK) {
                final Place place = PlacePicker.getPlace(this, data);
                com.google.android.gms.maps.model.LatLng latLng = place.getLatLng();
                final pellevio.montirid.model.LatLng locationLatLng = new pellevio.montirid.model.LatLng(latLng.latitude, latLng.longitude);

                ArrayList<Integer> productIds = new ArrayList<Integer>();
                for (ProductPayload product : CART.getBooking(this).products) {
                    productIds.add(product.id);
                }
                BookingAPI.checkLocationAsync(this, new CheckLocation(productIds, locationLatLng), new API.StringCallbackListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onSuccess(String result) {
                        if (result.equals("available")) {
                            // The cart's existing location object is reused when there is one, so
                            // any details already entered stay. Only name, address and coordinates
                            // are overwritten.
                            Location location = CART.getLocation(CheckoutV2Activity.this);
                            if (location == null) {
                                location = new Location();
                            }
                            location.locationName = place.getName().toString();
                            location.locationAddress = place.getAddress().toString();
                            location.latitude = locationLatLng.latitude;
                            location.longitude = locationLatLng.longitude;

                            CART.setLocation(CheckoutV2Activity.this, location);
                            pickLocationText.setText(place.getName().toString());
                            pickLocationText.setTextColor(0xFF000000);
                            pickLocationDetails.setText(place.getAddress().toString());
                            pickLocationDetails.setVisibility(View.VISIBLE);
                            errorLocationText.setVisibility(View.GONE);

                            selectedLocation = location;

                            homeAddressCallout.setVisibility(View.GONE);
                        } else { // PLACE NOT AVAILABLE
                            // An unavailable place clears both the cart location and the selection
                            // but still shows its name and address with the error label visible.
                            // The order button will then ask for a location again.
                            CART.setLocation(CheckoutV2Activity.this, null);
                            pickLocationText.setText(place.getName().toString());
                            pickLocationText.setTextColor(0xFF000000);
                            pickLocationDetails.setText(place.getAddress().toString());
                            pickLocationDetails.setVisibility(View.VISIBLE);
                            errorLocationText.setVisibility(View.VISIBLE);

                            selectedLocation = null;

                            homeAddressCallout.setVisibility(View.GONE);
                        }

                        // Slots are reloaded after either reply, which clears any chosen date and
                        // time.
                        loadTimeSlots();
                    }

                    @Override
                    public void onError(VolleyError e) {
                        // A failed check shows the error's message in a dialog and leaves the
                        // previous location and slots as they were.
                        new AlertDialog.Builder(CheckoutV2Activity.this)
                                .setTitle(getString(R.string.sorry_prompt))
                                .setMessage(e.getMessage())
                                .setPositiveButton(R.string.ok_button, null)
                                .create()
                                .show();
                    }
                });
            }
        } else if (requestCode == REQUEST.PICK_TIME_V2.CODE) {
            // The time screen reports its choice through TIMESLOTS and not through the intent.
            // Both the date slot and the time slot must be set for anything to change.
            if (resultCode == RESULT.OK.CODE) {
                BookingDateSlot dateSlot = TIMESLOTS.getSelectedBookingDateSlot();
                BookingTimeSlot timeSlot = TIMESLOTS.getSelectedBookingTimeSlot();

                if (dateSlot != null) {
                    if (timeSlot != null) {
                        // The slot date and time text are joined and parsed together: a time of
                        // 9:30 gives hour 9 and minute 30, shown as 09:30. The chosen date is not
                        // changed here.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd H:mm", Locale.ENGLISH);
                        Date date = null;
                        try {
                            date = dateFormat.parse(dateSlot.date + " " + timeSlot.time);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);

                        selectedHour = calendar.get(Calendar.HOUR_OF_DAY);
                        selectedMinute = calendar.get(Calendar.MINUTE);

                        pickTimeText.setText(String.format(LOCALE.INDONESIA, "%02d:%02d", selectedHour, selectedMinute));
                        pickTimeText.setTextColor(0xFF000000);
                    }
                }
            }
        }
    }
}
