/*
 * Shows the subcategories of one service category, priced for the car selected in the cart, and
 * routes the user on to a subcategory, the cart, the agreements screen or checkout. onCreate reads
 * the category id from the launching intent and looks the category up in JOBS for the selected
 * car. If it is not cached there, it first fetches the car's service menu through MenuAPI.
 * bindRecyclerView filters the subcategories and merges paired vinyl-wrap jobs before building the
 * adapter. The bottom bar and the cart menu icon both mirror CART state and are refreshed after
 * each step that can change the cart. Changing car discards a non-empty cart first, then refetches
 * the menu for the new car.
 */
package pellevio.montirid.activities.order_jobcategory;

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
import pellevio.montirid.api.MenuAPI;
import pellevio.montirid.data.CARS;
import pellevio.montirid.data.CART;
import pellevio.montirid.data.JOBS;
import pellevio.montirid.data.LOCALE;
import pellevio.montirid.intents.REQUEST;
import pellevio.montirid.intents.RESULT;
import pellevio.montirid.intents.SEGUE;
import pellevio.montirid.model.Car;
import pellevio.montirid.model.CarJobs;
import pellevio.montirid.model.Category;
import pellevio.montirid.model.Job;
import pellevio.montirid.model.OrderGroup;
import pellevio.montirid.model.OrderJob;
import pellevio.montirid.model.Subcategory;
import pellevio.montirid.widget.DividerItemDecoration;
import pellevio.montirid.widget.NotifiableActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class JobCategoryActivity extends NotifiableActivity
        implements JobCategoryRecyclerViewAdapter.OnSelectSubcategoryListener {

    private ProgressBar mProgressBar;
    private TextView mProgressText;
    private View mSnackbarShadow;
    private FrameLayout mSnackbar;
    private TextView mSnackbarText;
    private Button mSnackbarButton;
    private Button mChangeCarButton;

    private RecyclerView mRecyclerView;
    private LinearLayout mEmptyText;

    /**
     * Category for the selected car, read from JOBS or set after a menu fetch; bindRecyclerView
     * does nothing while it is null.
     */
    private Category mCategory;
    private JobCategoryRecyclerViewAdapter mViewAdapter;
    /**
     * Row of the car-selection dialog that is currently highlighted; reset each time the dialog
     * opens and read by its OK button.
     */
    private int tempSelectedCarIndex;
    /**
     * Category id from the launching intent; when null no list is loaded and proceedToSubcategory
     * does nothing.
     */
    private Integer mCategoryId;
    /**
     * Null until onCreateOptionsMenu runs, so updateCartCounter calls made before then leave the
     * icon alone.
     */
    private MenuItem mCartMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MontirApplication.updateLanguage(this);
        setContentView(R.layout.activity_category);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mCategoryId = SEGUE.getCategoryId(getIntent());

        // Show the Up button in the action bar.
        if (toolbar != null) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Navigation taps unwind with the BACK result through SEGUE instead of relying
                    // on default Up handling.
                    SEGUE.unwindSegue(JobCategoryActivity.this, RESULT.BACK);
                }
            });
        }

        mProgressBar = findViewById(R.id.progress);
        mProgressText = findViewById(R.id.progress_text);
        mSnackbarShadow = findViewById(R.id.snackbar_shadow);
        mSnackbar = findViewById(R.id.snackbar);
        mSnackbarText = findViewById(R.id.snackbar_text);
        mSnackbarButton = findViewById(R.id.snackbar_action);
        mChangeCarButton = findViewById(R.id.change_car);

        mRecyclerView = findViewById(R.id.list);
        mEmptyText = findViewById(R.id.empty_text);

        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(this));
        }

        mChangeCarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChangeCar();
            }
        });

        // Lookup chain: selected car id, then the stored Car, then its cached category. If any
        // link is missing, no adapter is set, but the bar and counter below are still updated.
        String selectedCarId = CART.getSelectedCarId(this);
        if (selectedCarId != null) {
            final Car selectedCar = CARS.getCar(this, selectedCarId);
            if (selectedCar != null) {
                if (mCategoryId != null) {
                    setTitle(Category.getName(this, mCategoryId));
                    mCategory = JOBS.getCategory(selectedCar.id, mCategoryId);
                    if (mCategory != null) {
                        bindRecyclerView();
                    } else {
                        // Cache miss: show the spinner and fetch the menu. The list is bound only
                        // when a non-null response arrives; on an error or a null result the
                        // spinner hides and the list stays empty.
                        mProgressBar.setVisibility(View.VISIBLE);
                        MenuAPI.getServiceMenu(JobCategoryActivity.this, selectedCar, new API.ObjectCallbackListener<CarJobs>() {
                            @Override
                            public void onSuccess(final CarJobs jobs) {
                                mProgressBar.setVisibility(View.GONE);
                                if (jobs != null) {
                                    // The menu is stored under the car id first, because the
                                    // category is then read back from JOBS rather than from the
                                    // response.
                                    JOBS.setCurrentJobs(selectedCar.id, jobs);
                                    mCategory = JOBS.getCategory(selectedCar.id, mCategoryId);
                                    bindRecyclerView();
                                }
                            }

                            @Override
                            public void onError(VolleyError volleyError) {
                                mProgressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        }

        // Runs whether or not a car or category was found; the bar shows either the cart total or
        // the car name.
        updateSnackbar();
        updateCartCounter();
    }

    /**
     * Installs an empty adapter so the previous car's rows disappear while a new menu loads, and
     * hides the empty message so it does not show during loading.
     */
    private void clearRecyclerView() {
        mViewAdapter = new JobCategoryRecyclerViewAdapter(mCategoryId, new ArrayList<Subcategory>(), this, this);

        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(mViewAdapter);
        }

        mEmptyText.setVisibility(View.GONE);
    }

    /**
     * Builds the visible subcategory list from mCategory, adds combined vinyl-wrap jobs to
     * subcategory 206, swaps in a new adapter and refreshes the bar and counter.
     */
    private void bindRecyclerView() {
        if (mCategory != null) {
            ArrayList<Subcategory> subcategories = new ArrayList<>();
            for (Subcategory subcategory: mCategory.getSubcategories()) {
                if (subcategory.id != 107) { // subcategory 107 is left out of the list
                    subcategories.add(subcategory);
                }

                if (subcategory.id == 206) { // Hardcoded Vinyl Wrap All

                    // One slot per vinyl-wrap kind; a kind missing from the subcategory leaves its
                    // slot null, and if a kind appears twice the last job wins.
                    Job roof = null, hood = null, wingMirror = null,
                            premiumRoof = null, premiumHood = null, premiumMirror = null,
                            carbonRoof = null, carbonHood = null, carbonMirror = null,
                            carbonPremiumRoof = null, carbonPremiumHood = null, carbonPremiumMirror = null;

                    // job.kind must be non-null here, since a switch on a null String throws
                    // NullPointerException; kinds with no case are ignored.
                    for (Job job: subcategory.getJobs()) {
                        switch (job.kind) {
                            case "roof.vinylwrap.detailing":
                                roof = job;
                                break;
                            case "hood.vinylwrap.detailing":
                                hood = job;
                                break;
                            case "wingmirror.vinylwrap.detailing":
                                wingMirror = job;
                                break;
                            case "premiumroof.vinylwrap.detailing":
                                premiumRoof = job;
                                break;
                            case "premiumhood.vinylwrap.detailing":
                                premiumHood = job;
                                break;
                            case "premiummirror.vinylwrap.detailing":
                                premiumMirror = job;
                                break;
                            case "carbon.roof.vinylwrap.detailing":
                                carbonRoof = job;
                                break;
                            case "carbon.hood.vinylwrap.detailing":
                                carbonHood = job;
                                break;
                            case "carbon.mirror.vinylwrap.detailing":
                                carbonMirror = job;
                                break;
                            case "premiumcarbon.roof.vinylwrap.detailing":
                                carbonPremiumRoof = job;
                                break;
                            case "premiumcarbon.hood.vinylwrap.detailing":
                                carbonPremiumHood = job;
                                break;
                            case "premiumcarbon.mirror.vinylwrap.detailing":
                                carbonPremiumMirror = job;
                                break;
                        }
                    }

                    // A standard job and its premium counterpart are merged only when both exist.
                    // Both originals get hidden = 1 and a combined job built from the pair is
                    // appended. For example, a subcategory with roof and premiumroof but no
                    // premiumhood gains one combined roof job, while its hood job keeps its hidden
                    // value.
                    if (roof != null && premiumRoof != null) {
                        roof.hidden = 1;
                        premiumRoof.hidden = 1;
                        subcategory.addJob(Job.newAllRoofJob(roof, premiumRoof));
                    }
                    if (hood != null && premiumHood != null) {
                        hood.hidden = 1;
                        premiumHood.hidden = 1;
                        subcategory.addJob(Job.newAllHoodJob(hood, premiumHood));
                    }
                    if (wingMirror != null && premiumMirror != null) {
                        wingMirror.hidden = 1;
                        premiumMirror.hidden = 1;
                        subcategory.addJob(Job.newAllMirrorJob(wingMirror, premiumMirror));
                    }

                    // Carbon pairs follow the same both-present rule, independently of the plain
                    // pairs above.
                    if (carbonRoof != null && carbonPremiumRoof != null) {
                        carbonRoof.hidden = 1;
                        carbonPremiumRoof.hidden = 1;
                        subcategory.addJob(Job.newAllCarbonRoofJob(carbonRoof, carbonPremiumRoof));
                    }
                    if (carbonHood != null && carbonPremiumHood != null) {
                        carbonHood.hidden = 1;
                        carbonPremiumHood.hidden = 1;
                        subcategory.addJob(Job.newAllCarbonHoodJob(carbonHood, carbonPremiumHood));
                    }
                    if (carbonMirror != null && carbonPremiumMirror != null) {
                        carbonMirror.hidden = 1;
                        carbonPremiumMirror.hidden = 1;
                        subcategory.addJob(Job.newAllCarbonMirrorJob(carbonMirror, carbonPremiumMirror));
                    }
                }
            }

            // The activity fills the last two arguments and implements the adapter's
            // OnSelectSubcategoryListener.
            mViewAdapter = new JobCategoryRecyclerViewAdapter(mCategoryId, subcategories, this, this);

            if (mRecyclerView != null) {
                mRecyclerView.setAdapter(mViewAdapter);
            }

            // The empty message appears only when the category had no subcategories or only
            // subcategory 107.
            if (subcategories.size() > 0) {
                mEmptyText.setVisibility(View.GONE);
            } else {
                mEmptyText.setVisibility(View.VISIBLE);
            }

            // updateSnackbar also notifies the new adapter.
            updateSnackbar();
            updateCartCounter();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected Context getContext() {
        return this;
    }

    /**
     * Returns no actions, so this screen asks its base class for no broadcast subscriptions.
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
     * Called by showCart before leaving; a CART result in onActivityResult shows the bar again
     * through updateSnackbar.
     */
    public void hideSnackbar() {
        mSnackbarShadow.setVisibility(View.GONE);
        mSnackbar.setVisibility(View.GONE);
    }

    /**
     * Always makes the bar visible, then picks a mode: with a positive cart total it shows the
     * total and a review button; otherwise it shows the selected car's name and, if cars exist,
     * the change-car button.
     */
    public void updateSnackbar() {
        mSnackbarShadow.setVisibility(View.VISIBLE);
        mSnackbar.setVisibility(View.VISIBLE);

        // A null or zero total selects the car mode in the else branch.
        Long total = CART.getTotal(this);
        if (total != null && total > 0) {
            String totalString = String.format(getString(R.string.total_rp), NumberFormat.getInstance(LOCALE.INDONESIA).format(total));
            mSnackbarText.setText(totalString);

            mSnackbarButton.setVisibility(View.VISIBLE);
            mSnackbarButton.setText(R.string.review_order_button);
            // The listener is replaced on each refresh; tapping goes through showCheckout, which
            // may route to agreements before checkout.
            mSnackbarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCheckout();
                }
            });

            // While the cart has a total, cars can be changed only from the menu action, which
            // asks to discard the cart.
            mChangeCarButton.setVisibility(View.GONE);
        } else {
            String selectedCarId = CART.getSelectedCarId(this);
            String carName = null;
            if (selectedCarId != null) {
                Car selectedCar = CARS.getCar(this, selectedCarId);
                if (selectedCar != null) {
                    carName = selectedCar.name;
                }
            }

            // carName stays null when no car is selected or the stored car is not found, and the
            // bar then shows no text.
            mSnackbarText.setText(carName);

            mSnackbarButton.setVisibility(View.GONE);
            // The change-car button appears only when at least one car is saved.
            if (CARS.getCars(this).size() > 0) {
                mChangeCarButton.setVisibility(View.VISIBLE);
            } else {
                mChangeCarButton.setVisibility(View.GONE);
            }
        }

        // Redraws all rows on every refresh; skipped before any adapter exists.
        if (mViewAdapter != null) {
            mViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Collects the kinds of cart jobs that need an agreement, one entry per matching job, so two
     * jobs of one kind add it twice. If any were found, the agreements screen opens, and its OK
     * result later continues to checkout in onActivityResult. Otherwise checkout opens directly.
     */
    public void showCheckout() {
        ArrayList<OrderGroup> orderGroups = CART.getCart(this).getGroups();
        ArrayList<String> agreementList = new ArrayList<>();
        for (OrderGroup group: orderGroups) {
            for (OrderJob orderJob: group.getOrderJobs()) {
                Job job = orderJob.getJob();
                // Order jobs without a Job are skipped; kinds with no case add nothing.
                if (job != null) {
                    switch (job.kind) {
                        case "carwash.detailing":
                        case "waterlesscarwash.detailing":
                        case "forcarwash.handwax.detailing":
                        case "forwaterlesscarwash.handwax.detailing":
                        case "windowtreatment.detailing":
                        case "small.exterior.detailing":
                        case "medium.exterior.detailing":
                        case "large.exterior.detailing":
                        case "small.interior.detailing":
                        case "medium.interior.detailing":
                        case "large.interior.detailing":
                        case "engineroom.detailing":
                        case "small.full.detailing":
                        case "medium.full.detailing":
                        case "large.full.detailing":
                        case "small.nanoceramic.detailing":
                        case "medium.nanoceramic.detailing":
                        case "large.nanoceramic.detailing":
                        case "small.gloss.fullbody.vinylwrap.detailing":
                        case "medium.gloss.fullbody.vinylwrap.detailing":
                        case "large.gloss.fullbody.vinylwrap.detailing":
                        case "small.matte.fullbody.vinylwrap.detailing":
                        case "medium.matte.fullbody.vinylwrap.detailing":
                        case "large.matte.fullbody.vinylwrap.detailing":
                        case "small.premiumgloss.fullbody.vinylwrap.detailing":
                        case "medium.premiumgloss.fullbody.vinylwrap.detailing":
                        case "large.premiumgloss.fullbody.vinylwrap.detailing":
                        case "small.premiummatte.fullbody.vinylwrap.detailing":
                        case "medium.premiummatte.fullbody.vinylwrap.detailing":
                        case "large.premiummatte.fullbody.vinylwrap.detailing":
                        case "small.supermatte.fullbody.vinylwrap.detailing":
                        case "medium.supermatte.fullbody.vinylwrap.detailing":
                        case "large.supermatte.fullbody.vinylwrap.detailing":
                        case "small.gloss.shift.fullbody.vinylwrap.detailing":
                        case "medium.gloss.shift.fullbody.vinylwrap.detailing":
                        case "large.gloss.shift.fullbody.vinylwrap.detailing":
                        case "small.matte.shift.fullbody.vinylwrap.detailing":
                        case "medium.matte.shift.fullbody.vinylwrap.detailing":
                        case "large.matte.shift.fullbody.vinylwrap.detailing":
                        case "roof.vinylwrap.detailing":
                        case "hood.vinylwrap.detailing":
                        case "wingmirror.vinylwrap.detailing":
                        case "aki.ganti":
                        case "towing.emergency":
                        case "sparetire.emergency":
                        case "tirerepair.emergency":
                        case "goldpackage.detailing":
                        case "silverpackage.detailing":
                        case "window.silverpackage.detailing":
                        case "engine.silverpackage.detailing":
                        case "enginecleaning.detailing":
                            agreementList.add(job.kind);
                            break;
                    }
                }
            }
        }

        if (agreementList.size() > 0) {
            SEGUE.performDisplayAgreementsSegue(this, agreementList);
        } else {
            SEGUE.performCheckoutSegue(this);
        }
    }

    /**
     * The bar is hidden while the cart screen is on top and comes back when its result returns.
     */
    public void showCart() {
        SEGUE.performCartSegue(this);
        hideSnackbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_category, menu);
        // Kept so the counter can be redrawn later; refreshed now because the counter update in
        // onCreate ran before the menu existed.
        mCartMenuItem = menu.findItem(R.id.action_service_cart);
        updateCartCounter();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_change_car:
                onChangeCar();
                break;
            case R.id.action_service_cart:
                showCart();
                break;
        }
        // Handled items still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    private void updateCartCounter() {
        if (mCartMenuItem != null) {
            // The badge number is the count of jobs in the cart.
            mCartMenuItem.setIcon(buildCounterDrawable(CART.getJobs(this).size(), R.drawable.ic_menu_cart));
        }
    }

    /**
     * Renders the badge layout off-screen into a bitmap: a count of 0 hides the counter panel, and
     * any other count is printed in the badge.
     */
    private Drawable buildCounterDrawable(int count, int backgroundImageId) {
        View view = View.inflate(this, R.layout.layout_cart_badge, null);
        view.setBackgroundResource(backgroundImageId);

        if (count == 0) {
            View counterView = view.findViewById(R.id.icon_panel);
            counterView.setVisibility(View.GONE);
        } else {
            TextView textView = view.findViewById(R.id.icon_badge);
            textView.setText(String.valueOf(count));
        }

        // The view is never attached to a window, so it must be measured and laid out by hand.
        // UNSPECIFIED specs let it take its natural size; without this its size would be zero and
        // there would be nothing to capture.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The bitmap is taken while the drawing cache is still enabled, before it is turned off on
        // the next line.
        final Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * With jobs in the cart, the user must confirm discarding them before choosing a car. Cancel
     * leaves the cart and car unchanged. Once confirmed, the cart stays cleared even if the car
     * dialog is then cancelled or the same car is picked. An empty cart goes straight to the
     * dialog.
     */
    public void onChangeCar() {
        if (CART.getJobs(this).size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.discard_prompt);
            builder.setMessage(R.string.discard_cart_change_this_car);
            builder.setPositiveButton(R.string.discard_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CART.clearCartContents(JobCategoryActivity.this);
                    // bindRecyclerView refreshes the bar and counter itself only when mCategory is
                    // set; the explicit calls cover the case where it is null.
                    bindRecyclerView();
                    updateSnackbar();
                    updateCartCounter();
                    Toast.makeText(JobCategoryActivity.this, R.string.cart_has_been_discarded, Toast.LENGTH_SHORT).show();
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
     * Lists saved cars with the cart's car highlighted, or row 0 when no id matches. OK switches
     * cars only if the highlighted row changed. Example: with three cars and the second selected,
     * the previous index is 1; tapping the third sets 2, so OK selects cars[2], while tapping the
     * second again makes OK do nothing. When no id matches, row 0 also counts as the previous
     * choice, so OK on it changes nothing. An empty list leaves both indexes at 0.
     */
    public void displayCarSelection() {
        final ArrayList<Car> cars = CARS.getCars(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        CharSequence[] carNames = new CharSequence[cars.size()];
        int prevSelectedCarIndex = 0;
        String selectedCarId = CART.getSelectedCarId(this);
        for (int i = 0; i < carNames.length; i++) {
            carNames[i] = cars.get(i).name;
            if (selectedCarId != null && cars.get(i).id.equals(selectedCarId)) {
                prevSelectedCarIndex = i;
            }
        }
        tempSelectedCarIndex = prevSelectedCarIndex;
        builder.setSingleChoiceItems(carNames, prevSelectedCarIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tempSelectedCarIndex = which;
            }
        });
        final int finalPrevSelectedCarIndex = prevSelectedCarIndex;
        builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (tempSelectedCarIndex != finalPrevSelectedCarIndex) {
                    final Car car = cars.get(tempSelectedCarIndex);
                    setSelectedCar(car);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel_button, null);
        // The neutral button opens the add-car dialog; a saved car then becomes selected through
        // saveCar.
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
     * Stores the new car id at once, empties the list and shows the loading views, then fetches
     * that car's menu. On success it stores the jobs, rebinds and confirms with a toast naming the
     * car. On error it only hides the loading views, leaving the list empty.
     */
    public void setSelectedCar(final Car car) {
        CART.setSelectedCarId(this, car.id);
        clearRecyclerView();
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressText.setVisibility(View.VISIBLE);

        MenuAPI.getServiceMenu(JobCategoryActivity.this, car, new API.ObjectCallbackListener<CarJobs>() {
            @Override
            public void onSuccess(final CarJobs jobs) {
                mProgressBar.setVisibility(View.GONE);
                mProgressText.setVisibility(View.GONE);

                if (jobs != null) {
                    JOBS.setCurrentJobs(car.id, jobs);
                    mCategory = JOBS.getCategory(car.id, mCategoryId);
                    bindRecyclerView();
                    Toast.makeText(JobCategoryActivity.this, String.format(getString(R.string.car_selected_prices_updated), car.name), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                mProgressBar.setVisibility(View.GONE);
                mProgressText.setVisibility(View.GONE);
            }
        });
        // These run before the response arrives, so the bar already shows the new car's name.
        updateSnackbar();
        updateCartCounter();
    }

    public void displayAddCar() {
        // The car index passed to the listener is ignored; any added car goes to saveCar.
        AddCarDialogFragment dialogFragment = AddCarDialogFragment.newInstance(null);
        dialogFragment.setOnAddCarEventListener(new AddCarDialogFragment.OnAddCarEventListener() {
            @Override
            public void onAddCar(final Car car, Integer carIndex) {
                saveCar(car);
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "addcar");
    }

    /**
     * Shows a blocking spinner while the car is sent to the server. The car is stored locally and
     * selected only after the server accepts it. On failure an alert is shown and neither the
     * local car list nor the selection changes.
     */
    public void saveCar(final Car car) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.saving_car));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        CarsAPI.addCarAsync(JobCategoryActivity.this, car, new API.VoidCallbackListener() {
            @Override
            public void onSuccess() {
                progressDialog.dismiss();
                CARS.addCar(JobCategoryActivity.this, car);
                // Selecting the new car also refetches the menu so prices match it.
                setSelectedCar(car);
            }

            @Override
            public void onError(VolleyError volleyError) {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(JobCategoryActivity.this);
                builder.setMessage(R.string.failed_to_save_car);
                builder.setPositiveButton(R.string.ok_button, null);
                builder.create().show();
            }
        });
    }

    @Override
    public void onSelectSubcategory(Subcategory subcategory) {
        proceedToSubcategory(subcategory);
    }

    /**
     * Does nothing when no category id was passed in.
     */
    public void proceedToSubcategory(Subcategory subcategory) {
        if (mCategoryId != null) {
            SEGUE.performSubcategorySegue(this, mCategoryId, subcategory.id);
        }
    }

    /**
     * GOTO_CONFIRMATION from any child is checked before the request code and passed further up by
     * unwinding this screen with the same result. Job, cart and checkout returns refresh the bar
     * and counter. An agreements screen returning OK continues to checkout; any other agreements
     * result does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT.GOTO_CONFIRMATION.CODE) {
            SEGUE.unwindSegue(JobCategoryActivity.this, RESULT.GOTO_CONFIRMATION);
        } else {
            if (requestCode == REQUEST.JOB.CODE) {
                updateSnackbar();
                updateCartCounter();
            } else if (requestCode == REQUEST.CART.CODE) {
                updateSnackbar();
                updateCartCounter();
            } else if (requestCode == REQUEST.CHECKOUT.CODE) {
                updateSnackbar();
                updateCartCounter();
            } else if (requestCode == REQUEST.AGREEMENTS.CODE) {
                if (resultCode == RESULT.OK.CODE) {
                    SEGUE.performCheckoutSegue(this);
                }
            }
        }
    }
}
