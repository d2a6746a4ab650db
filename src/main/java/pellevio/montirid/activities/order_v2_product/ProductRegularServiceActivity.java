/*
 * Shows one service product, loaded for the cart's selected car, in a two-tab pager (product
 * options and description), with a bottom bar that sums up the cart and leads to checkout.
 * onCreate wires the toolbar, pager and bar, sets the bar's position at once, then requests the
 * product; on success it fills the title and header image and passes the product to both pages
 * through refreshProduct. The product page calls updateSnackbar after each cart change, and
 * onActivityResult calls it again on return from another screen. mCurrentTotal and mSnackbarShown
 * persist between calls, so a total animation starts from the last shown value and the bar slides
 * only when its shown state changes.
 */
package pellevio.montirid.activities.order_v2_product;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import pellevio.montirid.MontirApplication;
import pellevio.montirid.R;
import pellevio.montirid.api.API;
import pellevio.montirid.api.ProductAPI;
import pellevio.montirid.data.CARS;
import pellevio.montirid.data.CART;
import pellevio.montirid.data.LOCALE;
import pellevio.montirid.helpers.Device;
import pellevio.montirid.helpers.Network;
import pellevio.montirid.intents.REQUEST;
import pellevio.montirid.intents.RESULT;
import pellevio.montirid.intents.SEGUE;
import pellevio.montirid.model.BookingPayload;
import pellevio.montirid.model.BookingProduct;
import pellevio.montirid.model.Car;
import pellevio.montirid.widget.NotifiableActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ProductRegularServiceActivity extends NotifiableActivity {

    /**
     * These track the pager's live pages (including restored ones) and get refreshProduct from
     * the load callback, so they must not be recreated elsewhere.
     */
    ProductRegularServiceFragment mProductFragment = new ProductRegularServiceFragment();
    DescriptionFragment mDescriptionFragment = new DescriptionFragment();

    /**
     * Pages come from a fixed list filled by addFragment before the adapter is given to the pager.
     * Titles sit in a parallel list at the same index.
     */
    public class ProductPagerAdapter extends FragmentStatePagerAdapter {
        ProductPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The returned page may be an instance the fragment manager recreated rather than the
            // one in mFragmentList. Repointing the activity's fields here keeps the load callback
            // talking to the fragments actually attached.
            Object item = super.instantiateItem(container, position);
            if (item instanceof ProductRegularServiceFragment) {
                mProductFragment = (ProductRegularServiceFragment) item;
            } else if (item instanceof DescriptionFragment) {
                mDescriptionFragment = (DescriptionFragment) item;
            }
            return item;
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Read from the launching intent; when null, no product request is made.
     */
    private Integer mProductId;
    private BookingProduct mProduct;
    /**
     * Kept so onDestroy can dismiss the dialog if the activity goes away before the request
     * answers.
     */
    private ProgressDialog mProgress;

    private CoordinatorLayout mRootView;
    private FrameLayout mSnackbar;
    private Button mSnackbarAction;
    private TextView mSnackbarText;
    private View mSnackbarShadow;

    private NetworkImageView mHeaderImage;
    private TextView mTitleView;
    private TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MontirApplication.updateLanguage(this);

        setContentView(R.layout.activity_product_regular_service);
        mRootView = (CoordinatorLayout) findViewById(R.id.root_view);

        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mProductId = SEGUE.getProductId(getIntent());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Blank activity title, so the toolbar shows only mTitleView, which gets the product name
        // after loading.
        setTitle("");
        mTitleView = (TextView) findViewById(R.id.title);
        mHeaderImage = (NetworkImageView) findViewById(R.id.header_image);

        if(toolbar != null){
            ActionBar actionBar = getSupportActionBar();

            if(actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SEGUE.unwindSegue(ProductRegularServiceActivity.this, RESULT.BACK);
                }
            });
        }

        ProductPagerAdapter adapter = new ProductPagerAdapter(getSupportFragmentManager());
        // Insertion order is tab order: product page at index 0, description at index 1.
        adapter.addFragment(mProductFragment, getString(R.string.product));
        adapter.addFragment(mDescriptionFragment, getString(R.string.description));

        ViewPager container = (ViewPager) findViewById(R.id.container);
        if (container != null) { container.setAdapter(adapter); }
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        if (mTabLayout != null) {
            mTabLayout.setupWithViewPager(container);
            mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) { }
                @Override
                public void onTabUnselected(TabLayout.Tab tab) { }
                @Override
                public void onTabReselected(TabLayout.Tab tab) { }
            });
        }

        final AppBarLayout appBar = (AppBarLayout) findViewById(R.id.app_bar);
        Device.dpToPixels(this, 100.f);

        mSnackbarShadow = findViewById(R.id.snackbar_shadow);
        mSnackbar = (FrameLayout) findViewById(R.id.snackbar);
        mSnackbarText = (TextView) findViewById(R.id.snackbar_text);
        // Sets the point the text scales around during the bounce in updateSnackbar, 30dp by 25dp
        // from the text's top-left corner.
        mSnackbarText.setPivotX(Device.dpToPixels(this, 30.f));
        mSnackbarText.setPivotY(Device.dpToPixels(this, 25.f));
        mSnackbarAction = (Button) findViewById(R.id.snackbar_action);
        if(mSnackbarAction != null) {
            mSnackbarAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    proceedToCheckout();
                }
            });
        }
        // With animated false, the show or hide branch always runs whatever mSnackbarShown holds.
        // The bar is therefore placed immediately: in view if the cart has products, otherwise
        // pushed 55dp down.
        updateSnackbar(false, false);

        // Load the product info for the selected car
        String carId = CART.getSelectedCarId(this);
        // The product loads only when a car is selected, that car is found, and a product id was
        // passed. Otherwise no dialog shows and both pages stay empty.
        if (carId != null) {
            Car car = CARS.getCar(this, carId);
            if(car != null && mProductId != null) {
                final ProgressDialog progress = new ProgressDialog(this);
                mProgress = progress;
                progress.setMessage(getString(R.string.getting_products));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                progress.show();
                // The request carries the car's make, model, year and trim with the product id, so
                // the returned product matches the selected car.
                ProductAPI.getProductAsync(this, mProductId, car.make, car.model, car.year.toString(), car.trim, new API.ObjectCallbackListener<BookingProduct>() {
                    @Override
                    public void onSuccess(BookingProduct product) {
                        progress.dismiss();
                        mProduct = product;
                        if(mTitleView != null){
                            mTitleView.setText(mProduct.name);
                        }
                        if(mProduct.cover != null) {
                            mHeaderImage.setImageUrl(mProduct.cover, Network.getImageLoader(ProductRegularServiceActivity.this));
                        }
                        // Both pages get the same product object.
                        mProductFragment.refreshProduct(product);
                        mDescriptionFragment.refreshProduct(product);
                    }
                    @Override
                    public void onError(VolleyError e) {
                        // On failure the dialog closes and nothing else happens, so the title,
                        // image and pages keep their empty state.
                        progress.dismiss();
                    }
                });
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected BroadcastReceiver getBroadcastReceiverFor(String action) {
        return null;
    }

    @Override
    protected List<String> getBroadcastFilters() {
        return new ArrayList<>();
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // The dialog may still be up if the request has not answered, so it is dismissed before
        // the window is torn down.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
        super.onDestroy();
        mHeaderImage.setImageDrawable(null);
    }

    public void proceedToCheckout(){
        SEGUE.performCheckoutV2Segue(this);
    }

    /**
     * True while the bar is in view. It decides whether an animated update needs to slide the bar
     * in or out.
     */
    private boolean mSnackbarShown;
    /**
     * Last total written by this method, rounded to hundreds during animations. The next animation
     * blends from this value.
     */
    private long mCurrentTotal;
    /**
     * animated picks an animation or an immediate change; delayed makes the total change and the
     * shrink happen only in the second half of the 600 ms bounce. The text shows the quote message
     * when a quote is needed, a formatted total when it is positive, and otherwise the selected
     * car's name.
     */
    public void updateSnackbar(boolean animated, final boolean delayed){
        // Distance the bar and its shadow move down to leave the screen.
        final float translateDistance = Device.dpToPixels(this, 55.f);

        BookingPayload booking = CART.getBooking(this);
        final Boolean needsQuote = CART.containsNeedQuotation(this);
        // The bar is in view only for a booking with at least one product; a null or empty booking
        // takes the hide branch.
        if(booking != null && booking.products.size() != 0){
            final Long total = CART.getBookingTotal(this);
            // Captured before the animation, because each frame overwrites mCurrentTotal. Every
            // frame then blends from the value shown when this update began.
            final long prevTotal = mCurrentTotal;
            // The quote check comes before the total, so the quote message wins even when a
            // positive total exists. The total is still tracked in mCurrentTotal, though not
            // displayed.
            if(needsQuote){
                if(animated){
                    final Animation bounce = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            if(delayed) {
                                // New total takes over between 50% and 100% of the animation
                                float visibilityWeightOld  = 0.f;
                                float visibilityWeightNew = 0.f;
                                if(interpolatedTime > 0.5f) {
                                    // The weight stays 0 in the first half, then rises linearly to
                                    // 1. At interpolatedTime 0.75 it is (0.75 - 0.5) * 2 = 0.5.
                                    visibilityWeightNew = (interpolatedTime - 0.5f) * 2.f; // weighted time 0.f ~ 1.f
                                }
                                // Bounce done between 50% and 100%
                                float bounceFactor = 0.f;
                                if(interpolatedTime > 0.5f) {
                                    bounceFactor = (interpolatedTime - 0.5f) / (1.f - 0.5f); // weighted time 0.f ~ 1.f
                                }
                                // After reversing, bounceFactor is 1 through the first half and
                                // falls to 0 at the end. The scale of 1 + bounceFactor / 3 holds
                                // the text at about 1.33x, then shrinks it to normal.
                                bounceFactor = 1.f - bounceFactor; // reverse
                                visibilityWeightOld = 1.f - visibilityWeightNew; // reverse
                                // The blend is divided by 100, 0.5 is added, the result is cut to
                                // int, then multiplied by 100. This rounds to the nearest hundred.
                                // For example, prevTotal 150000, total 250000 and weight 0.5 give
                                // 200000 / 100 = 2000, plus 0.5 is 2000.5, which cuts to 2000 and
                                // becomes 200000.
                                mCurrentTotal = (int)(0.5 + (visibilityWeightOld * prevTotal + visibilityWeightNew * total) / 100.f) * 100;
                                mSnackbarText.setText(getString(R.string.ask_quote));
                                mSnackbarText.setScaleY(1.f + bounceFactor / 3.f);
                                mSnackbarText.setScaleX(1.f + bounceFactor / 3.f);
                            }else{
                                // Without the delay, blending starts on the first frame, and the
                                // text shrinks from about 1.33x to normal over the full 600 ms.
                                float visibilityWeightOld = 1.f - interpolatedTime;
                                mCurrentTotal = (int)(0.5 + (visibilityWeightOld * prevTotal + interpolatedTime * total) / 100.f) * 100;
                                mSnackbarText.setText(getString(R.string.ask_quote));
                                mSnackbarText.setScaleY(1.f + visibilityWeightOld / 3.f);
                                mSnackbarText.setScaleX(1.f + visibilityWeightOld / 3.f);
                            }
                        }
                    };

                    // fillAfter keeps the final transformation applied once the animation ends.
                    bounce.setDuration(600);
                    bounce.setInterpolator(this, android.R.anim.decelerate_interpolator);
                    bounce.setFillAfter(true);
                    mSnackbarText.startAnimation(bounce);
                }else{
                    // Without animation the total jumps straight to the new value.
                    mCurrentTotal = total;
                    mSnackbarText.setText(getString(R.string.ask_quote));
                }
                // The action button shows the review label and opens checkout, the same target as
                // the listener set in onCreate.
                mSnackbarAction.setVisibility(View.VISIBLE);
                mSnackbarAction.setText(R.string.review_order_button);
                mSnackbarAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        proceedToCheckout();
                    }
                });
            }else if(total != null && total > 0) {
                if(animated){
                    final Animation bounce = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            if(delayed) {
                                // New total takes over between 50% and 100% of the animation
                                float visibilityWeightOld  = 0.f;
                                float visibilityWeightNew = 0.f;
                                if(interpolatedTime > 0.5f) {
                                    visibilityWeightNew = (interpolatedTime - 0.5f) * 2.f; // weighted time 0.f ~ 1.f
                                }
                                // Bounce done between 50% and 100%
                                float bounceFactor = 0.f;
                                if(interpolatedTime > 0.5f) {
                                    bounceFactor = (interpolatedTime - 0.5f) / (1.f - 0.5f); // weighted time 0.f ~ 1.f
                                }
                                bounceFactor = 1.f - bounceFactor; // reverse
                                visibilityWeightOld = 1.f - visibilityWeightNew; // reverse
                                // Each frame formats the rounded total with Indonesian digit
                                // grouping into the total_rp text. The label counts from the old
                                // total to the new one.
                                mCurrentTotal = (int)(0.5 + (visibilityWeightOld * prevTotal + visibilityWeightNew * total) / 100.f) * 100;
                                mSnackbarText.setText(String.format(getString(R.string.total_rp), NumberFormat.getInstance(LOCALE.INDONESIA).format(mCurrentTotal)));
                                mSnackbarText.setScaleY(1.f + bounceFactor / 3.f);
                                mSnackbarText.setScaleX(1.f + bounceFactor / 3.f);
                            }else{
                                float visibilityWeightOld = (1.f - interpolatedTime);
                                mCurrentTotal = (int)(0.5 + (visibilityWeightOld * prevTotal + interpolatedTime * total) / 100.f) * 100;
                                mSnackbarText.setText(String.format(getString(R.string.total_rp), NumberFormat.getInstance(LOCALE.INDONESIA).format(mCurrentTotal)));
                                mSnackbarText.setScaleY(1.f + visibilityWeightOld / 3.f);
                                mSnackbarText.setScaleX(1.f + visibilityWeightOld / 3.f);
                            }
                        }
                    };

                    bounce.setDuration(600);
                    bounce.setInterpolator(this, android.R.anim.decelerate_interpolator);
                    bounce.setFillAfter(true);
                    mSnackbarText.startAnimation(bounce);
                }else{
                    mCurrentTotal = total;
                    mSnackbarText.setText(String.format(getString(R.string.total_rp), NumberFormat.getInstance(LOCALE.INDONESIA).format(mCurrentTotal)));
                }
                mSnackbarAction.setVisibility(View.VISIBLE);
                mSnackbarAction.setText(R.string.review_order_button);
                mSnackbarAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        proceedToCheckout();
                    }
                });
            }else{
                // With nothing to price, the bar shows the selected car's name and hides the
                // button. If no car is found, the text keeps its earlier content.
                String carId = CART.getSelectedCarId(this);
                if (carId != null) {
                    Car car = CARS.getCar(this, carId);
                    if(car != null) {
                        String carName = car.name;
                        mSnackbarText.setText(carName);
                        mSnackbarAction.setVisibility(View.GONE);
                    }
                }
            }

            // An animated update slides the bar in only if it is hidden. A non-animated one always
            // resets the position, even when the bar is already in view.
            if(!mSnackbarShown || !animated){
                if(animated) {
                    final Animation animation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            // Inverted so the offset runs from 55dp down to 0, moving the bar up
                            // into view.
                            interpolatedTime = 1.f - interpolatedTime; // Make 1.f as hidden.
                            mSnackbarShadow.setTranslationY(translateDistance * interpolatedTime);
                            mSnackbar.setTranslationY(translateDistance * interpolatedTime);
                        }
                    };

                    animation.setDuration(300);
                    animation.setInterpolator(this, android.R.anim.accelerate_decelerate_interpolator);
                    animation.setFillAfter(true);
                    // Only mSnackbar runs the animation, but its transformation callback moves
                    // both the bar and the shadow each frame.
                    mSnackbar.startAnimation(animation);
                }else{
                    mSnackbarShadow.setTranslationY(0);
                    mSnackbar.setTranslationY(0);
                }
                mSnackbarShown = true;
            }
        }else{
            // Mirror of the show branch: an animated call slides out only a bar that is in view,
            // moving the offset from 0 to 55dp.
            if(mSnackbarShown || !animated){
                if(animated) {
                    final Animation animation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            mSnackbarShadow.setTranslationY(translateDistance * interpolatedTime);
                            mSnackbar.setTranslationY(translateDistance * interpolatedTime);
                        }
                    };

                    animation.setDuration(300);
                    animation.setInterpolator(this, android.R.anim.accelerate_decelerate_interpolator);
                    animation.setFillAfter(true);
                    mSnackbar.startAnimation(animation);
                }else{
                    mSnackbarShadow.setTranslationY(translateDistance);
                    mSnackbar.setTranslationY(translateDistance);
                }
                mSnackbarShown = false;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A GOTO_CONFIRMATION result from any child unwinds further, whatever the request code.
        // Otherwise a return from checkout unwinds with BACK.
        if(resultCode == RESULT.GOTO_CONFIRMATION.CODE){
            SEGUE.unwindSegue(this, RESULT.GOTO_CONFIRMATION);
        }else if (requestCode == REQUEST.CHECKOUTV2.CODE) {
            SEGUE.unwindSegue(this, RESULT.BACK);
        }
        // The cart may have changed on the other screen, so the bar is refreshed without
        // animation; delayed has no effect when animated is false.
        updateSnackbar(false, true);
    }
}
