/*
 * Activity screen where the user picks a consultation category and types a message, then hands
 * both to a checkout screen through SEGUE.performConsultCheckoutSegue. A bottom snackbar reflects
 * the cart. With no booking total it shows the selected car's name and a change-car button. With a
 * positive total it shows a quote prompt or the formatted total, plus a review-order button.
 * Changing the car goes through onChangeCar, which may discard the cart first, then opens a
 * single-choice dialog that can also add a car; a new car is saved remotely before it is stored
 * locally and selected. Results that come back in onActivityResult either unwind further, refresh
 * the cart views, or restore the form fields and forward them toward confirmation.
 */
package pellevio.montirid.activities.orders_v2_confirm;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import pellevio.montirid.MontirApplication;
import pellevio.montirid.R;
import pellevio.montirid.activities.order.AddCarDialogFragment;
import pellevio.montirid.api.API;
import pellevio.montirid.api.CarsAPI;
import pellevio.montirid.data.CARS;
import pellevio.montirid.data.CART;
import pellevio.montirid.data.LOCALE;
import pellevio.montirid.helpers.BusinessRule;
import pellevio.montirid.intents.REQUEST;
import pellevio.montirid.intents.RESULT;
import pellevio.montirid.intents.SEGUE;
import pellevio.montirid.model.Car;
import pellevio.montirid.widget.NotifiableActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ConsultationActivity extends NotifiableActivity {
    private ProgressBar mProgressBar;
    private View mSnackbarShadow;
    private FrameLayout mSnackbar;
    private TextView mSnackbarText;
    private Button mSnackbarButton;
    private Button mChangeCarButton;
    private Spinner mCategorySpinner;
    private Button mSubmitButton;
    private EditText mMessageEditText;
    /**
     * Index chosen in the car dialog but not yet confirmed; it is reset to the current car's index
     * every time displayCarSelection opens the dialog.
     */
    private int tempSelectedCarIndex;
    /**
     * Category value found from the spinner label through BusinessRule using the "id" key; it is
     * also restored from the consult checkout result.
     */
    private String mCategoryValue;
    private String mMessage;
    /**
     * Stays null until onCreateOptionsMenu runs, so the updateCartCounter call made from onCreate
     * changes nothing on its own.
     */
    private MenuItem mCartMenuItem;

    /**
     * Name and phone are only filled from the consult checkout result and are only read by
     * proceedToConfirmation.
     */
    private String mName;
    private String mPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so the layout and strings loaded afterwards see the language
        // it applies.
        MontirApplication.updateLanguage(this);
        setContentView(R.layout.activity_consultation);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        /* Set view objects */
        setViewObjects();

        /* Setup Toolbar */
        setToolbar();

        // These handlers dereference the view fields, so they must run after setViewObjects has
        // filled them.
        setChangeCarButtonClickHandler();
        setCategorySpinner();
        setMessageChangeHandler();
        setSubmitButtonClickHandler();

        // The snackbar is filled here, but the cart badge is drawn again in onCreateOptionsMenu
        // once the menu item exists.
        this.updateSnackbar();
        this.updateCartCounter();
    }

    /**
     * An empty filter list together with a null receiver means this screen registers no broadcast
     * filters of its own.
     */
    @Override
    protected List<String> getBroadcastFilters() {
        return new ArrayList<String>();
    }

    @Override
    protected BroadcastReceiver getBroadcastReceiverFor(String filter) {
        return null;
    }

    private void setViewObjects() {
        this.mProgressBar = (ProgressBar) findViewById(R.id.progress);
        this.mSnackbarShadow = findViewById(R.id.snackbar_shadow);
        this.mSnackbar = (FrameLayout) findViewById(R.id.snackbar);
        this.mSnackbarText = (TextView) findViewById(R.id.snackbar_text);
        this.mSnackbarButton = (Button) findViewById(R.id.snackbar_action);
        this.mChangeCarButton = (Button) findViewById(R.id.change_car);
        this.mCategorySpinner = (Spinner) findViewById(R.id.consult_category_spinner);
        this.mSubmitButton = (Button) findViewById(R.id.consult_submit_button);
        this.mMessageEditText = (EditText) findViewById(R.id.consult_message);
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow is wired only when the layout actually contains a toolbar.
        if (toolbar != null) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the up arrow unwinds with RESULT.BACK instead of using default up
                    // navigation.
                    SEGUE.unwindSegue(ConsultationActivity.this, RESULT.BACK);
                }
            });
        }
    }

    private void setChangeCarButtonClickHandler() {
        this.mChangeCarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChangeCar();
            }
        });
    }

    private void setCategorySpinner() {
        // Row 0 of category_array acts as a placeholder: it is drawn grey in the dropdown and
        // reported as disabled, so only rows 1 and up can be picked.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_item, getResources().getStringArray(R.array.category_array)) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);

                TextView tv = (TextView) view;
                if (position == 0) {
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.mCategorySpinner.setAdapter(adapter);
        // Starts on the placeholder row without animating the change.
        this.mCategorySpinner.setSelection(0, false);
        this.mCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The displayed label is mapped back to its "id" value, and any selection enables
                // the submit button.
                String temp = mCategorySpinner.getSelectedItem().toString();

                mCategoryValue = BusinessRule.getStringArrayItemByLocal(R.array.category_array, "id", temp, ConsultationActivity.this);
                mSubmitButton.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setMessageChangeHandler() {
    }

    private void setSubmitButtonClickHandler() {
        this.mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is trimmed before it is sent, so leading and trailing whitespace
                // never reach the checkout screen.
                mMessage = mMessageEditText.getText().toString().trim();
                SEGUE.performConsultCheckoutSegue(ConsultationActivity.this, mCategoryValue, mMessage);
            }
        });
    }

    /**
     * Rebuilds the snackbar from the cart each time it is called. Either branch replaces the text
     * and button state, and the method always ends with the snackbar and its shadow visible.
     */
    public void updateSnackbar() {
        this.hideSnackbar();

        Long grandTotal = CART.getBookingTotal(this);
        Boolean containsNeedQuotation = CART.containsNeedQuotation(this);
        String message = null;
        // A null or non-positive total counts as an empty order; with a total of 0 the snackbar
        // shows only the selected car's name, or empty text if no car is selected or the car
        // cannot be found.
        if (grandTotal == null || grandTotal <= 0) {
            // when nothing is in the order, display the name of the selected car
            String carId = CART.getSelectedCarId(this);
            if (carId != null) {
                Car car = CARS.getCar(this, carId);
                if (car != null) {
                    message = car.name;
                }
            }

            mSnackbarText.setText(message);
            mSnackbarButton.setVisibility(View.GONE);

            // The change-car button is shown only when at least one car is stored.
            if (CARS.getCars(this).size() > 0) {
                mChangeCarButton.setVisibility(View.VISIBLE);
            } else {
                // if there are no cars, no point displaying the [change car] button
                mChangeCarButton.setVisibility(View.GONE);
            }
        } else {
            if (containsNeedQuotation) {
                message = getString(R.string.ask_quote);
            } else {
                // The total is grouped using LOCALE.INDONESIA's number format before it is placed
                // into total_rp; for example, 150000 gets that locale's thousands separators.
                message = String.format(getString(R.string.total_rp), NumberFormat.getInstance(LOCALE.INDONESIA).format(grandTotal));
            }

            mSnackbarText.setText(message);
            mSnackbarButton.setVisibility(View.VISIBLE);
            mSnackbarButton.setText(R.string.review_order_button);
            // The listener is set again on every call, replacing any earlier one.
            mSnackbarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCheckout();
                }
            });

            // when there is something in the order, there is no point allowing the user to change their car
            mChangeCarButton.setVisibility(View.GONE);
        }

        this.mSnackbarShadow.setVisibility(View.VISIBLE);
        this.mSnackbar.setVisibility(View.VISIBLE);
    }

    /**
     * ========== OnClick ==========
     */

    public void showCheckout() {
        SEGUE.performCheckoutV2Segue(this);
    }

    /**
     * ========== Cart ==========
     */

    private void updateCartCounter() {
        if (this.mCartMenuItem != null) {
            // The badge shows the number of products in the booking, not the sum of their
            // quantities.
            this.mCartMenuItem.setIcon(this.buildCounterDrawable(CART.getBooking(this).products.size(), R.drawable.ic_menu_cart));
        }
    }

    /**
     * ========== Menu ==========
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_category, menu);

        // The cart item is kept so that later cart changes can redraw its badge.
        this.mCartMenuItem = menu.findItem(R.id.action_service_cart);
        this.updateCartCounter();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_service_cart:
                showCart();
                break;

            case R.id.action_change_car:
                onChangeCar();
                break;
        }

        // Handled items still fall through to super, and its return value is what this method
        // returns.
        return super.onOptionsItemSelected(item);
    }

    public void showCart() {
        SEGUE.performCartSegue(this);
        // The snackbar stays hidden until the next updateSnackbar call, such as the one made for a
        // REQUEST.CART result.
        this.hideSnackbar();
    }

    public void hideSnackbar() {
        this.mSnackbarShadow.setVisibility(View.GONE);
        this.mSnackbar.setVisibility(View.GONE);
    }

    /**
     * Changing the car invalidates the cart. With products present, the user must confirm a
     * discard first; Discard clears the cart, refreshes the snackbar and badge, then opens the car
     * list, while Cancel leaves everything as it was.
     */
    public void onChangeCar() {
        if (CART.getBooking(this).products.size() > 0) {
            // if the cart has items, display a confirm dialog first:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.discard_prompt);
            builder.setMessage(R.string.discard_cart_change_this_car);
            builder.setPositiveButton(R.string.discard_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CART.clearCartContents(ConsultationActivity.this);
                    updateSnackbar();
                    updateCartCounter();

                    Toast.makeText(ConsultationActivity.this, R.string.cart_has_been_discarded, Toast.LENGTH_SHORT).show();

                    displayCarSelection();
                }
            });
            builder.setNegativeButton(R.string.cancel_button, null);
            builder.create().show();
        } else {
            // if the cart is empty:
            displayCarSelection();
        }
    }

    /**
     * Shows the stored cars as a single-choice list with the current car highlighted. For example,
     * with cars A, B and C and B selected, position becomes 1. With no selected id or no match,
     * position stays 0, so the first row is highlighted.
     */
    public void displayCarSelection() {
        final ArrayList<Car> cars = CARS.getCars(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        CharSequence[] items = new CharSequence[cars.size()];
        String id = CART.getSelectedCarId(this);
        int position = 0;
        for (int i = 0; i < items.length; i++) {
            items[i] = cars.get(i).name;

            if (id != null) {
                if (cars.get(i).id.equals(id)) {
                    position = i;
                }
            }
        }

        final int prevSelectedCarIndex = position;
        tempSelectedCarIndex = prevSelectedCarIndex;
        builder.setSingleChoiceItems(items, prevSelectedCarIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tempSelectedCarIndex = which;
            }
        });

        builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Pressing OK on the row that was already highlighted stores nothing and refreshes
                // nothing.
                if (tempSelectedCarIndex != prevSelectedCarIndex) {
                    Car car = cars.get(tempSelectedCarIndex);
                    setSelectedCar(car);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel_button, null);
        // Add new car closes this list and opens the add-car dialog; the new car is then selected
        // through saveCar.
        builder.setNeutralButton(R.string.add_new_car_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                displayAddCar();
            }
        });
        builder.setTitle(R.string.select_car);
        builder.create().show();
    }

    /**
     * Stores the car id in the cart and redraws the snackbar and badge so the new car name
     * appears.
     */
    public void setSelectedCar(Car car) {
        CART.setSelectedCarId(this, car.id);

        this.updateSnackbar();
        this.updateCartCounter();
    }

    public void displayAddCar() {
        AddCarDialogFragment dialogFragment = AddCarDialogFragment.newInstance(null);
        dialogFragment.setOnAddCarEventListener(new AddCarDialogFragment.OnAddCarEventListener() {
            @Override
            public void onAddCar(Car car, Integer position) {
                saveCar(car);
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "addcar");
    }

    /**
     * The car is added to local storage and selected only after the server call succeeds. On error
     * the progress dialog is dismissed, a failure alert is shown, and nothing is stored locally.
     */
    public void saveCar(final Car car) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.saving_car));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        CarsAPI.addCarAsync(this, car, new API.VoidCallbackListener() {
            @Override
            public void onSuccess() {
                progressDialog.dismiss();

                CARS.addCar(ConsultationActivity.this, car);
                setSelectedCar(car);
            }

            @Override
            public void onError(VolleyError error) {
                progressDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(ConsultationActivity.this);
                builder.setMessage(R.string.failed_to_save_car);
                builder.setPositiveButton(R.string.ok_button, null);
                builder.create().show();
            }
        });
    }

    /**
     * Renders the badge layout off-screen into a bitmap for use as a menu icon. A count of 0 hides
     * the whole number panel, so only the background icon shows.
     */
    private Drawable buildCounterDrawable(int count, int backgroundImageId) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.layout_cart_badge, null);
        view.setBackgroundResource(backgroundImageId);

        if (count == 0) {
            View counterTextPanel = view.findViewById(R.id.icon_panel);
            counterTextPanel.setVisibility(View.GONE);
        } else {
            TextView textView = (TextView) view.findViewById(R.id.icon_badge);
            textView.setText(String.valueOf(count));
        }

        // UNSPECIFIED specs let the view take its natural size, and layout then gives it that size
        // so the drawing cache has dimensions.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The cache is copied through createBitmap before caching is switched off, so the returned
        // drawable does not depend on the view's cache.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        return new BitmapDrawable(getResources(), bitmap);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A GOTO_CONFIRMATION result is checked before the request code and is passed further down
        // the stack by unwinding with the same result.
        if (resultCode == RESULT.GOTO_CONFIRMATION.CODE) {
            SEGUE.unwindSegue(this, RESULT.GOTO_CONFIRMATION);
        } else if (requestCode == REQUEST.CART.CODE) {
            // Returning from the cart refreshes both views, because the cart may have been emptied
            // there or changed in some other way.
            this.updateSnackbar();
            this.updateCartCounter();
        } else if (requestCode == REQUEST.CONSULT_CHECKOUT.CODE && data != null) {
            if (data.hasExtra("categoryName")) {
                mCategoryValue = data.getStringExtra("categoryName");
                // The restored value is looked up in the "id" array, and the index found there is
                // used to select the matching spinner row.
                int index = BusinessRule.getArrayIndex(BusinessRule.getStringArrayByLocal(R.array.category_array, "id", this), mCategoryValue);
                mCategorySpinner.setSelection(index);
            }

            if (data.hasExtra("message")) {
                mMessage = data.getStringExtra("message");
                mMessageEditText.setText(mMessage);
            }

            if (data.hasExtra("name")) {
                mName = data.getStringExtra("name");
            }

            if (data.hasExtra("phone")) {
                mPhone = data.getStringExtra("phone");
            }

            // Only GOTO_CONSULT_CONFIRMATION goes on to confirmation; RESULT.BACK and any other
            // code just leave the restored form in place.
            if (resultCode != RESULT.BACK.CODE && resultCode == RESULT.GOTO_CONSULT_CONFIRMATION.CODE) {
                proceedToConfirmation();
            }
        }
    }

    public void proceedToConfirmation() {
        // Hands the restored category, message, name and phone to the previous screen along with
        // GOTO_CONSULT_CONFIRMATION.
        SEGUE.unwindConsultationCheckoutSegue(this, RESULT.GOTO_CONSULT_CONFIRMATION, this.mCategoryValue, this.mMessage, this.mName, this.mPhone);
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
