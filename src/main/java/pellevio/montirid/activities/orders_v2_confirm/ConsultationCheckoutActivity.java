/*
 * Collects the details of a consultation request for the car picked in the cart, and sends them to
 * the booking API. The category key and message come in through the launching intent. The name and
 * phone start from the stored login data. Tapping a row opens a dialog that rewrites the matching
 * field and its label. Submit checks the fields in a fixed order and builds a ConsultationPayload
 * for BookingAPI.consultAsync. On success it unwinds with all four values; on error it maps the
 * server's error code to a toast. The toolbar's up arrow unwinds with the category and message so
 * the previous consult screen can be reopened with them.
 */
package pellevio.montirid.activities.orders_v2_confirm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pellevio.montirid.MontirApplication;
import pellevio.montirid.R;
import pellevio.montirid.api.API;
import pellevio.montirid.api.Authorization;
import pellevio.montirid.api.BookingAPI;
import pellevio.montirid.api.ServiceResponse;
import pellevio.montirid.data.CARS;
import pellevio.montirid.data.CART;
import pellevio.montirid.helpers.BusinessRule;
import pellevio.montirid.intents.RESULT;
import pellevio.montirid.intents.SEGUE;
import pellevio.montirid.model.Car;
import pellevio.montirid.model.CarPayload;
import pellevio.montirid.model.ConsultationPayload;
import pellevio.montirid.model.ContactPayload;
import pellevio.montirid.model.Order;
import pellevio.montirid.widget.NotifiableActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Holds the form as fields that the dialog handlers and the submit handler share; the views show
 * these fields, but the fields, not the view text, are what gets validated and sent.
 */
public class ConsultationCheckoutActivity extends NotifiableActivity {
    private Button mSubmitButton;
    private ProgressBar mProgressBar;
    private TextView mCategoryView;
    private TextView mMessageView;
    private TextView mNameView;
    private TextView mPhoneView;
    /**
     * Category key as the server expects it, not the localized label; set from the intent and,
     * after OK in the category dialog, from the label mapped back to its key.
     */
    private String mCategory;
    private String mMessage;
    /**
     * Localized label last picked in the spinner; it becomes mCategory only when the category
     * dialog's OK is pressed, and it keeps its value across dialog openings.
     */
    private String mSelectedCategory;
    private String mName;
    /**
     * Only onCreate sets this, from the stored user phone; no dialog in this activity edits it, so
     * the submit format check sees the stored value.
     */
    private String mPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Language is applied before the layout is inflated so the resources below resolve in the
        // chosen locale.
        MontirApplication.updateLanguage(this);
        setContentView(R.layout.activity_consultation_checkout);
        // The resource boolean decides per device configuration whether rotation is locked to
        // portrait.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Views must be looked up first, because the later setup calls write into mCategoryView,
        // mMessageView and the other view fields.
        setViewObjects();
        setToolbar();
        getAndSetExtras();
        setCarData();
        setMessageClickHandler();
        setCategoryClickHandler();
        setNameClickHandler();
        setSubmitButtonClickHandler();

        // Name and phone are filled after the handlers are attached; they only read the fields
        // when a dialog or submit fires, so order among these last steps does not matter.
        mName = Authorization.getUserName(this);
        mNameView.setText(mName);

        mPhone = Authorization.getUserPhoneNo(this);
        mPhoneView.setText(mPhone);
    }

    private void setViewObjects() {
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mCategoryView = (TextView) findViewById(R.id.category_text);
        mMessageView = (TextView) findViewById(R.id.message_text);
        mNameView = (TextView) findViewById(R.id.name_text);
        this.mPhoneView = (TextView) findViewById(R.id.phone_text);
        this.mSubmitButton = (Button) findViewById(R.id.consult_checkout_button);
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar styling and the up-navigation listener are applied only when the layout
        // actually contains a toolbar.
        if (toolbar != null) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(0xFF408DEB));
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Up navigation skips the default back behaviour and hands the current key and
                    // message to the SEGUE helper with RESULT.BACK.
                    SEGUE.unwindAndReopenConsultSegue(ConsultationCheckoutActivity.this, RESULT.BACK, mCategory, mMessage);
                }
            });
        }
    }

    /**
     * Reads the category key and message from the launching intent; an empty or missing value
     * leaves the matching view with its layout default.
     */
    private void getAndSetExtras() {
        Intent intent = getIntent();
        this.mCategory = SEGUE.getCategoryName(intent);
        this.mMessage = SEGUE.getMessage(intent);

        if (!TextUtils.isEmpty(this.mCategory)) {
            // The intent carries a key, so it is turned into its display label before being shown;
            // mCategory itself keeps the key.
            String categoryValue = BusinessRule.getArrayValueDefaultLocale(this.mCategory, this);
            this.mCategoryView.setText(categoryValue);
        }

        if (!TextUtils.isEmpty(this.mMessage)) {
            this.mMessageView.setText(this.mMessage);
        }
    }

    /**
     * Shows the cart's selected car in the header; if no car id is selected or CARS has no match,
     * both car views keep their layout text.
     */
    private void setCarData() {
        TextView carNameView = (TextView) findViewById(R.id.car_name);
        TextView carFullNameView = (TextView) findViewById(R.id.car_full_name);
        Car car = null;
        String selectedCarId = CART.getSelectedCarId(this);
        if (selectedCarId != null) {
            car = CARS.getCar(this, selectedCarId);
        }

        if (carNameView != null && car != null) {
            carNameView.setText(car.name);
        }
        if (carFullNameView != null && car != null) {
            carFullNameView.setText(car.toString());
        }
    }

    /**
     * Message row opens a multi-line text dialog prefilled with the current message; Cancel leaves
     * mMessage untouched.
     */
    private void setMessageClickHandler() {
        final FrameLayout messageLayout = (FrameLayout) findViewById(R.id.message_layout);
        if (messageLayout != null) {
            messageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ConsultationCheckoutActivity.this);
                    View view = View.inflate(ConsultationCheckoutActivity.this, R.layout.edittext_multiline_dialog, null);
                    builder.setView(view);
                    final EditText editText = (EditText) view.findViewById(R.id.edit);
                    if (!TextUtils.isEmpty(mMessage)) {
                        editText.setText(mMessage);
                    }
                    builder.setTitle(R.string.description);
                    builder.setMessage(R.string.consult_checkout_message_hint);
                    builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Input is trimmed, so whitespace-only text becomes an empty message;
                            // the message is never required by submit.
                            String editTextValue = editText.getText().toString().trim();
                            mMessage = editTextValue;
                            mMessageView.setText(mMessage);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel_button, null);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });
        }
    }

    /**
     * Category row opens a spinner dialog; the spinner updates mSelectedCategory on each pick, and
     * OK copies it into the label and the key.
     */
    private void setCategoryClickHandler() {
        final FrameLayout categoryLayout = (FrameLayout) findViewById(R.id.category_layout);
        if (categoryLayout != null) {
            categoryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ConsultationCheckoutActivity.this);
                    View view = View.inflate(ConsultationCheckoutActivity.this, R.layout.spinner_dialog, null);
                    builder.setView(view);
                    final Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
                    setCategorySpinner(spinner);
                    builder.setTitle(R.string.category);
                    builder.setMessage(R.string.consult_checkout_ctg_hint);
                    builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With no spinner pick recorded yet, OK changes nothing.
                            if (!TextUtils.isEmpty(mSelectedCategory)) {
                                mCategoryView.setText(mSelectedCategory);
                                // Maps the shown label back to its key by position in the "id"
                                // category array, e.g. the label at index 3 of the localized array
                                // becomes the key at index 3 of the "id" array.
                                mCategory = BusinessRule.getStringArrayItemByLocal(R.array.category_array, "id", mSelectedCategory, ConsultationCheckoutActivity.this);
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.cancel_button, null);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });
        }
    }

    /**
     * Fills the spinner with localized category labels and preselects the entry whose key equals
     * the current mCategory.
     */
    private void setCategorySpinner(final Spinner spinner) {
        // The first entry is a disabled hint item shown in gray
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>
                (this, R.layout.spinner_item, this.getResources().getStringArray(R.array.category_array)) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // The drop-down row is the standard dropdown layout set below, assumed to be a
                // TextView so the cast and color change work.
                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView;
                if (position == 0) {
                    mTextView.setTextColor(Color.GRAY);
                } else {
                    mTextView.setTextColor(Color.BLACK);
                }
                return mView;
            }

            @Override
            public boolean isEnabled(int position) {
                // Position 0 cannot be chosen from the open drop-down list, so the list offers
                // only the entries from index 1 on.
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        };

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.getResources().getStringArray(R.array.category_array);
        // Keys are looked up in the "id" array because mCategory holds a key; the index found
        // there picks the matching localized row in the adapter.
        String[] keyArrays = BusinessRule.getStringArrayByLocal(R.array.category_array, "id", this);
        int selectPosition = BusinessRule.getArrayIndex(keyArrays, this.mCategory);
        spinner.setAdapter(adapter);
        // Passing false selects the row without animating the spinner.
        spinner.setSelection(selectPosition, false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the shown text, not the key; the OK handler does the key lookup.
                mSelectedCategory = spinner.getSelectedItem().toString();
                // mCategory changes only when OK is pressed. The spinner shows strings in the
                // current locale, and the OK handler maps the shown text back to the key from the
                // "id" array, so both arrays must list categories in the same order.

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Name row works like the message row but with a single-line dialog; OK stores the trimmed
     * text, so a blank entry empties mName and later blocks submit.
     */
    private void setNameClickHandler() {
        final FrameLayout nameLayout = (FrameLayout) findViewById(R.id.name_layout);
        if (nameLayout != null) {
            nameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ConsultationCheckoutActivity.this);
                    View view = View.inflate(ConsultationCheckoutActivity.this, R.layout.edittext_dialog, null);
                    builder.setView(view);
                    final EditText editText = (EditText) view.findViewById(R.id.edit);
                    if (!TextUtils.isEmpty(mName)) {
                        editText.setText(mName);
                    }
                    builder.setTitle(R.string.full_name);
                    builder.setMessage(R.string.consult_checkout_name_hint);
                    builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String editTextValue = editText.getText().toString().trim();
                            mName = editTextValue;
                            mNameView.setText(mName);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel_button, null);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });
        }
    }

    /**
     * Validation runs in the order category, name, phone present, phone format; the first failure
     * shows one dialog with an OK button, and no request is sent.
     */
    private void setSubmitButtonClickHandler() {
        this.mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A category picked in the dialog sets mCategory to its mapped key, so this check
                // depends on that mapping having produced a non-empty key.
                if (TextUtils.isEmpty(mCategory)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ConsultationCheckoutActivity.this)
                            .setTitle(R.string.incomplete_order_prompt)
                            .setMessage(R.string.please_pick_a_category)
                            .setPositiveButton(R.string.ok_button, null);
                    builder
                            .create()
                            .show();
                } else if (TextUtils.isEmpty(mName)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ConsultationCheckoutActivity.this)
                            .setTitle(R.string.incomplete_order_prompt)
                            .setMessage(R.string.please_fill_in_name)
                            .setPositiveButton(R.string.ok_button, null);
                    builder
                            .create()
                            .show();
                } else if (TextUtils.isEmpty(mPhone)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ConsultationCheckoutActivity.this)
                            .setTitle(R.string.incomplete_order_prompt)
                            .setMessage(R.string.please_fill_in_phone)
                            .setPositiveButton(R.string.ok_button, null);
                    builder
                            .create()
                            .show();
                } else {
                    // Indonesian mobile number: 0, 62 or +62 followed by 8 and more digits
                    String PATTERN = "^(0|62|\\+62)[8][0-9]{5,14}$";
                    // With the anchors the whole number must match, e.g. "08123456" passes (0,
                    // then 8, then six digits), while "+6281234" fails because only four digits
                    // follow the 8.
                    Pattern pattern = Pattern.compile(PATTERN);
                    Matcher matcher = pattern.matcher(mPhone);
                    if (matcher.matches()) {
                        processDataToServer();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ConsultationCheckoutActivity.this)
                                .setTitle(R.string.incomplete_order_prompt)
                                .setMessage(R.string.invalid_phone_no)
                                .setPositiveButton(R.string.ok_button, null);
                        builder
                                .create()
                                .show();
                    }
                }
            }
        });
    }

    /**
     * Builds the request from the cart's car and the form fields, then disables submit until
     * either callback runs so a second tap cannot send a duplicate request.
     */
    private void processDataToServer() {
        ConsultationPayload payload = new ConsultationPayload();
        Order cart = CART.getCart(this);
        CarPayload carPayload = new CarPayload();
        // The car is looked up by the cart Order's carId; its fields are copied into CarPayload,
        // with the year converted to a string.
        Car car = CARS.getCar(this, cart.carId);
        carPayload.clientId = car.id;
        carPayload.make = car.make;
        carPayload.model = car.model;
        carPayload.year = car.year.toString();
        carPayload.trim = car.trim;
        payload.car = carPayload;

        ContactPayload contactPayload = new ContactPayload();
        contactPayload.name = mName;
        contactPayload.phone = mPhone;
        payload.contact = contactPayload;

        // The category goes out as the key, and the message may be empty because submit never
        // checks it.
        payload.category = mCategory;
        payload.message = mMessage;

        mProgressBar.setVisibility(View.VISIBLE);
        mSubmitButton.setEnabled(false);
        // The listener is anonymous and refers to this activity, so the callbacks update its views
        // and navigate from it when the response arrives.
        BookingAPI.consultAsync(this, payload, new API.ServiceCallbackListener() {
            @Override
            public void onSuccess(ServiceResponse response) {
                mProgressBar.setVisibility(View.GONE);
                mSubmitButton.setEnabled(true);
                // Navigation passes the submitted values on, so the next screen can show what was
                // sent.
                proceedToConfirmation();
            }

            @Override
            public void onError(VolleyError error) {
                // Parsing the error body can throw; any exception in here falls through to the
                // generic "something went wrong" toast.
                try {
                    if (error.networkResponse != null) {
                        // The response bytes are decoded with the platform default charset before
                        // being parsed as JSON.
                        ServiceResponse serviceResponse = ServiceResponse.fromJson(new String(error.networkResponse.data));

                        if (serviceResponse != null && serviceResponse.code != null) {
                            // Server codes are grouped by what the user can do: those that point
                            // at a stale client ask for an app update or restart, and any code not
                            // listed falls to the generic message.
                            switch (serviceResponse.code) {
                                case "UnknownError":
                                case "Forbidden":
                                case "OrderCategoryNotListed":
                                case "OrderCategoryDisabled":
                                case "EmptyOrder":
                                case "DuplicateItemsInOrder":
                                case "JobNotAvailableForSelectedCar":
                                case "MissingRequiredParts":
                                    Toast.makeText(ConsultationCheckoutActivity.this,
                                            R.string.update_or_restart_app, Toast.LENGTH_LONG)
                                            .show();
                                    break;
                                case "TimeSlotFull":
                                    Toast.makeText(ConsultationCheckoutActivity.this,
                                            R.string.time_slot_is_fully_booked, Toast.LENGTH_LONG)
                                            .show();
                                    break;
                                case "MissingRequiredField":
                                case "MissingRequiredFields":
                                    Toast.makeText(ConsultationCheckoutActivity.this,
                                            R.string.incomplete_order, Toast.LENGTH_LONG)
                                            .show();
                                    break;
                                case "CarNotRegistered":
                                case "CarDeleted":
                                    Toast.makeText(ConsultationCheckoutActivity.this,
                                            R.string.selected_car_not_registered, Toast.LENGTH_LONG)
                                            .show();
                                    break;
                                case "ActiveOrderExistsDuringSameDay":
                                    Toast.makeText(ConsultationCheckoutActivity.this,
                                            R.string.have_order_during_same_day, Toast.LENGTH_LONG)
                                            .show();
                                    break;
                                case "PriceOutdated":
                                case "WrongPartQuantity":
                                    Toast.makeText(ConsultationCheckoutActivity.this,
                                            R.string.price_outdated, Toast.LENGTH_LONG)
                                            .show();
                                    break;
                                default:
                                    Toast.makeText(ConsultationCheckoutActivity.this,
                                            R.string.something_went_wrong, Toast.LENGTH_LONG)
                                            .show();
                                    break;
                            }
                        } else {
                            // A body that cannot be parsed, or that has no code, gets the same
                            // generic toast as a network failure.
                            Log.e("VolleyError", error.toString());
                            Toast.makeText(ConsultationCheckoutActivity.this,
                                    R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // No networkResponse means the request never got an HTTP reply (for
                        // example a timeout or no connection).
                        Log.e("VolleyError", error.toString());
                        Toast.makeText(ConsultationCheckoutActivity.this,
                                R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Log.e("VolleyError", error.toString());
                    Toast.makeText(ConsultationCheckoutActivity.this,
                            R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                }
                // These run after every error path, including the catch, so the form always
                // becomes usable again.
                mProgressBar.setVisibility(View.GONE);
                mSubmitButton.setEnabled(true);
            }
        });
    }

    @Override
    protected List<String> getBroadcastFilters() {
        return new ArrayList<>();
    }

    @Override
    protected BroadcastReceiver getBroadcastReceiverFor(String action) {
        return null;
    }

    @Override
    protected Context getContext() {
        return this;
    }

    /**
     * Unwinds with GOTO_CONSULT_CONFIRMATION and the category key, message, name and phone that
     * were submitted.
     */
    public void proceedToConfirmation() {
        SEGUE.unwindConsultationCheckoutSegue(this, RESULT.GOTO_CONSULT_CONFIRMATION, this.mCategory, this.mMessage, this.mName, this.mPhone);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
