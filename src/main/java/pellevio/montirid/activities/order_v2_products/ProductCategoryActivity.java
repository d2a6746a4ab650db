/*
 * Shows the product categories of one product line for the car selected in the cart, and lets the
 * user switch or add a car, watch a running cart total and move on to the cart or checkout.
 * onCreate reads the product line id from the launching intent and the selected car from CART. It
 * uses categories already held in PRODUCTS, or else fetches the car's product lines, stores them
 * in PRODUCTS and binds the list. Changing car runs onChangeCar, then displayCarSelection, then
 * setSelectedCar, which fetches again; adding a car runs displayAddCar, saveCar, then
 * setSelectedCar. The bottom snackbar and the cart menu badge are rebuilt from CART after each
 * change and when child screens return.
 */
package pellevio.montirid.activities.order_v2_products;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import pellevio.montirid.api.ProductAPI;
import pellevio.montirid.data.CARS;
import pellevio.montirid.data.CART;
import pellevio.montirid.data.LOCALE;
import pellevio.montirid.data.PRODUCTS;
import pellevio.montirid.intents.REQUEST;
import pellevio.montirid.intents.RESULT;
import pellevio.montirid.intents.SEGUE;
import pellevio.montirid.model.BookingPayload;
import pellevio.montirid.model.BookingProductCategory;
import pellevio.montirid.model.BookingProductLine;
import pellevio.montirid.model.Car;
import pellevio.montirid.widget.DividerItemDecoration;
import pellevio.montirid.widget.NotifiableActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ProductCategoryActivity extends NotifiableActivity {

    private Button mChangeCarButton;

    /**
     * Categories of the current product line, read from PRODUCTS; null until product lines for the
     * selected car are loaded. Each adapter built in bindRecyclerView or clearRecyclerView is
     * handed this list.
     */
    private ArrayList<BookingProductCategory> mProductCategories;
    private ProgressBar mProgressBar;
    private TextView mProgressText;
    private LinearLayout mEmptyText;

    private View mSnackbarShadow;
    private FrameLayout mSnackbar;
    private TextView mSnackbarText;
    private Button mSnackbarButton;

    /**
     * Product line shown by this screen, taken from the launching intent; when it is null onCreate
     * loads no categories.
     */
    private Integer mProductLineId;

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected List<String> getBroadcastFilters() {
        // An empty filter list subscribes to no actions, so the null receiver below is paired with
        // that.
        return new ArrayList<>();
    }

    @Override
    protected BroadcastReceiver getBroadcastReceiverFor(String action) { return null; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MontirApplication.updateLanguage(this);
        setContentView(R.layout.activity_product_category);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The portrait lock comes from a boolean resource, so resource qualifiers decide per
        // device whether it applies.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mProductLineId = SEGUE.getProductLineId(getIntent());

        if (toolbar != null) {
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayShowHomeEnabled(true);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Up navigation leaves through SEGUE with RESULT.BACK, so the caller receives
                    // a result code rather than a bare finish.
                    SEGUE.unwindSegue(ProductCategoryActivity.this, RESULT.BACK);
                }
            });
        }

        mProgressBar = (ProgressBar)findViewById(R.id.progress);
        mProgressText = (TextView)findViewById(R.id.progress_text);

        mSnackbarShadow = findViewById(R.id.snackbar_shadow);
        mSnackbar = (FrameLayout)findViewById(R.id.snackbar);
        mSnackbarText = (TextView)findViewById(R.id.snackbar_text);
        mSnackbarButton = (Button)findViewById(R.id.snackbar_action);
        mChangeCarButton = (Button)findViewById(R.id.change_car);

        mRecyclerView = (RecyclerView)findViewById(R.id.list);
        mEmptyText = (LinearLayout) findViewById(R.id.empty_text);

        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(this));
        }

        mChangeCarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onChangeCar();
            }
        });

        // Categories are shown only when a car is selected, that car is still stored in CARS, and
        // a product line id was passed; otherwise the list stays empty and only the snackbar and
        // badge are set below.
        String carId = CART.getSelectedCarId(this);
        if (carId != null) {
            Car car = CARS.getCar(this, carId);
            if (car != null) {
                if (mProductLineId != null) {
                    // Uses product data already held in PRODUCTS; a null result means the lines
                    // are not loaded yet, so they are fetched.
                    mProductCategories = PRODUCTS.getProductCategories(mProductLineId);
                    if (mProductCategories != null) {
                        setTitle(PRODUCTS.getProductLine(mProductLineId).name);
                        bindRecyclerView();
                    } else {
                        // Load products
                        mProgressBar.setVisibility(View.VISIBLE);
                        // Fetches every product line for the car's make, model, year and trim. On
                        // success the whole set is stored in PRODUCTS, and then this line's
                        // categories and title are read back from it. A null list or an error only
                        // hides the spinner and leaves the list empty.
                        ProductAPI.getProductsAsync(this, car.make, car.model, car.year.toString(), car.trim, new API.ArrayListCallbackListener<BookingProductLine>() {
                            @Override
                            public void onSuccess(ArrayList<BookingProductLine> products) {
                                mProgressBar.setVisibility(View.GONE);
                                if (products != null) {
                                    PRODUCTS.setProductLines(products);
                                    mProductCategories = PRODUCTS.getProductCategories(mProductLineId);
                                    setTitle(PRODUCTS.getProductLine(mProductLineId).name);
                                    bindRecyclerView();
                                }
                            }
                            @Override
                            public void onError(VolleyError error) {
                                mProgressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        }

        // Runs whether or not products were loaded, so the snackbar and badge reflect the cart
        // from the first frame.
        updateSnackbar();
        updateCartCounter();
    }

    /**
     * Cart action item, known only after the options menu is created; before that
     * updateCartCounter does nothing, which is why onCreateOptionsMenu calls it again.
     */
    private MenuItem mCartMenuItem;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_category, menu);
        mCartMenuItem = menu.findItem(R.id.action_service_cart);
        updateCartCounter();
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_change_car) {
            onChangeCar();
        } else if (id == R.id.action_service_cart) {
            showCart();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its custom fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void showCart() {
        SEGUE.performCartSegue(this);
        // The snackbar stays hidden until updateSnackbar runs again, which onActivityResult does
        // when the cart screen returns.
        hideSnackbar();
    }

    public void hideSnackbar() {
        mSnackbarShadow.setVisibility(View.GONE);
        mSnackbar.setVisibility(View.GONE);
    }

    public void updateSnackbar() {
        // The snackbar is always made visible; its content then takes one of two forms, depending
        // on whether the cart has a positive total.
        mSnackbarShadow.setVisibility(View.VISIBLE);
        mSnackbar.setVisibility(View.VISIBLE);

        Long totalPrice = CART.getBookingTotal(this);
        Boolean isQuoteNeeded = CART.containsNeedQuotation(this);

        // Example: a total of 150000 with no quotation items is formatted with Indonesian grouping
        // as 150.000 inside the total_rp string. If any item needs a quotation, the ask_quote text
        // replaces the price. Either way the review button leads to checkout and the change-car
        // button is hidden.
        if (totalPrice != null && totalPrice > 0) {
            String snackbarText = isQuoteNeeded ? getString(R.string.ask_quote) : String.format(getString(R.string.total_rp), NumberFormat.getInstance(LOCALE.INDONESIA).format(totalPrice));
            mSnackbarText.setText(snackbarText);
            mSnackbarButton.setVisibility(View.VISIBLE);
            mSnackbarButton.setText(R.string.review_order_button);
            mSnackbarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCheckout();
                }
            });
            mChangeCarButton.setVisibility(View.GONE);
        } else {
            // A null or zero total makes the snackbar name the selected car, or show nothing when
            // no stored car matches. The change-car button appears only when at least one car is
            // saved.
            String carName = null;
            String carId = CART.getSelectedCarId(this);
            if (carId != null) {
                Car car = CARS.getCar(this, carId);
                if (car != null) {
                    carName = car.name;
                }
            }
            mSnackbarText.setText(carName);
            mSnackbarButton.setVisibility(View.GONE);
            if (CARS.getCars(this).size() > 0) {
                mChangeCarButton.setVisibility(View.VISIBLE);
            } else {
                mChangeCarButton.setVisibility(View.GONE);
            }
        }

        // The list is refreshed so that each product's cart marker follows the cart.
        if (mViewAdapter != null) {
            mViewAdapter.notifyDataSetChanged();
        }
    }

    public void onChangeCar() {
        // A non-empty cart must be discarded before the car picker opens. Confirming clears the
        // cart, refreshes the list, snackbar and badge, and then opens the picker. Cancel leaves
        // both the cart and the car unchanged.
        if (CART.getBooking(this).products.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.discard_prompt);
            builder.setMessage(R.string.discard_cart_change_this_car);
            builder.setPositiveButton(R.string.discard_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CART.clearCartContents(ProductCategoryActivity.this);
                    bindRecyclerView();
                    updateSnackbar();
                    updateCartCounter();
                    Toast.makeText(ProductCategoryActivity.this, R.string.cart_has_been_discarded, Toast.LENGTH_SHORT).show();
                    displayCarSelection();
                }
            });
            builder.setNegativeButton(R.string.cancel_button, null);
            builder.create().show();
        } else {
            displayCarSelection();
        }
    }

    /**
     * Index chosen in the open car picker; list taps write it and the OK button compares it with
     * the index that was pre-selected when the dialog opened.
     */
    private int tempSelectedCarIndex;

    public void displayCarSelection() {
        final ArrayList<Car> cars = CARS.getCars(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        CharSequence[] carNames = new CharSequence[cars.size()];
        String carId = CART.getSelectedCarId(this);
        // Stays 0 (the first car) when no car is selected or the selected id matches no saved car.
        int selectedIndex = 0;

        for (int i = 0; i < carNames.length; i++) {
            carNames[i] = cars.get(i).name;

            if (carId != null) {
                if (cars.get(i).id.equals(carId)) {
                    selectedIndex = i;
                }
            }
        }
        tempSelectedCarIndex = selectedIndex;

        builder.setSingleChoiceItems(carNames, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tempSelectedCarIndex = which;
            }
        });
        final int prevSelectedCarIndex = selectedIndex;
        builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Pressing OK without changing the choice does nothing, so no refetch happens.
                if (tempSelectedCarIndex != prevSelectedCarIndex) {
                    Car car = cars.get(tempSelectedCarIndex);
                    setSelectedCar(car);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel_button, null);
        // The neutral button opens the add-car dialog instead of selecting a car; a car saved
        // there becomes selected through saveCar.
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
     * Stores the car as selected, rebinds the list and fetches that car's product lines. The
     * snackbar and badge updates at the end run at once, before the response arrives, so the new
     * car name shows immediately.
     */
    public void setSelectedCar(final Car car) {
        CART.setSelectedCarId(this, car.id);
        // Rebinds an adapter built from the current categories and cart before the request starts,
        // and hides the empty-state view.
        clearRecyclerView();

        mProgressBar.setVisibility(View.VISIBLE);
        mProgressText.setVisibility(View.VISIBLE);
        ProductAPI.getProductsAsync(this, car.make, car.model, car.year.toString(), car.trim, new API.ArrayListCallbackListener<BookingProductLine>() {
            @Override
            public void onSuccess(ArrayList<BookingProductLine> products) {
                mProgressBar.setVisibility(View.GONE);
                mProgressText.setVisibility(View.GONE);

                if (products != null) {
                    PRODUCTS.setProductLines(products);
                    // Categories of the same product line are read again from the newly stored
                    // lines; the title is left as it is because the line does not change.
                    mProductCategories = PRODUCTS.getProductCategories(mProductLineId);
                    bindRecyclerView();

                    Toast.makeText(ProductCategoryActivity.this, String.format(getString(R.string.car_selected_prices_updated), car.name), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressBar.setVisibility(View.GONE);
                mProgressText.setVisibility(View.GONE);
            }
        });

        updateSnackbar();
        updateCartCounter();
    }

    public void displayAddCar() {
        AddCarDialogFragment addCarDialogFragment = AddCarDialogFragment.newInstance(null);
        addCarDialogFragment.setOnAddCarEventListener(new AddCarDialogFragment.OnAddCarEventListener() {
            @Override
            public void onAddCar(Car car, Integer position) {
                saveCar(car);
            }
        });
        addCarDialogFragment.show(getSupportFragmentManager(), "addcar");
    }

    public void saveCar(final Car car) {
        // A modal spinner covers the screen until the server call returns, whether it succeeds or
        // fails.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.saving_car));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        CarsAPI.addCarAsync(this, car, new API.VoidCallbackListener() {
            @Override
            public void onSuccess() {
                progressDialog.dismiss();
                // The car is stored in CARS only after the server accepts it, and selecting it
                // then starts the product fetch. On failure nothing is stored and only an alert is
                // shown.
                CARS.addCar(ProductCategoryActivity.this, car);
                setSelectedCar(car);
            }

            @Override
            public void onError(VolleyError error) {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(ProductCategoryActivity.this);
                builder.setMessage(R.string.failed_to_save_car);
                builder.setPositiveButton(R.string.ok_button, null);
                builder.create().show();
            }
        });
    }

    private void updateCartCounter() {
        if (mCartMenuItem != null) {
            // The badge counts product entries in the booking, so the same product added twice
            // counts twice.
            mCartMenuItem.setIcon(buildCounterDrawable(CART.getBooking(this).products.size(), R.drawable.ic_menu_cart));
        }
    }

    /**
     * Renders the badge layout off screen into a bitmap. It inflates the layout, sets the icon as
     * background, hides the counter panel when count is 0 or writes the count otherwise, sizes and
     * lays out the view, then snapshots its drawing cache.
     */
    private Drawable buildCounterDrawable(int count, int backgroundImageId) {
        View view = View.inflate(this, R.layout.layout_cart_badge, null);
        view.setBackgroundResource(backgroundImageId);

        if (count == 0) {
            View counterTextPanel = view.findViewById(R.id.icon_panel);
            counterTextPanel.setVisibility(View.GONE);
        } else {
            TextView textView = (TextView) view.findViewById(R.id.icon_badge);
            textView.setText(String.valueOf(count));
        }

        // A view that was never attached has no size until it is measured and laid out;
        // unspecified specs let it take its natural size.
        view.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The bitmap is created while the drawing cache is enabled, and the cache is switched off
        // straight after.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        return new BitmapDrawable(getResources(), bitmap);
    }


    private ProductCategoryGroupRecyclerViewAdapter mViewAdapter;
    private RecyclerView mRecyclerView;

    private void clearRecyclerView() {
        BookingPayload bookings = CART.getBooking(getContext());
        mViewAdapter = new ProductCategoryGroupRecyclerViewAdapter(mProductCategories, this, bookings);

        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(mViewAdapter);
        }

        mEmptyText.setVisibility(View.GONE);
    }

    private void bindRecyclerView() {
        if (mProductCategories != null) {
            for (BookingProductCategory category : mProductCategories) {
                // Only categories named exactly Best Seller are forced open, so their products
                // show without a tap; every other category keeps its current isOpen value.
                boolean isBestSeller = category.name.equals("Best Seller");
                if (isBestSeller) {
                    category.isOpen = true;
                }
            }

            BookingPayload bookings = CART.getBooking(getContext());
            // A new adapter on each bind picks up the current booking from CART.
            mViewAdapter = new ProductCategoryGroupRecyclerViewAdapter(mProductCategories, this, bookings);

            if (mRecyclerView != null) {
                mRecyclerView.setAdapter(mViewAdapter);
            }

            updateSnackbar();
            updateCartCounter();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A GOTO_CONFIRMATION result from any child is passed on up through unwindSegue, whatever
        // the request code. Returns from product detail, regular service, checkout or cart refresh
        // the snackbar and badge, and other results are ignored.
        if (resultCode == RESULT.GOTO_CONFIRMATION.CODE) {
            SEGUE.unwindSegue(ProductCategoryActivity.this, RESULT.GOTO_CONFIRMATION);
        } else if (requestCode == REQUEST.PRODUCT_DETAIL.CODE || requestCode == REQUEST.PRODUCT_REGULAR_SERVICE.CODE) {
            updateSnackbar();
            updateCartCounter();
        } else if (requestCode == REQUEST.CHECKOUTV2.CODE) {
            updateSnackbar();
            updateCartCounter();
        } else if (requestCode == REQUEST.CART.CODE) {
            updateSnackbar();
            updateCartCounter();
        }
    }

    public void showCheckout() {
        SEGUE.performCheckoutV2Segue(this);
    }
}
