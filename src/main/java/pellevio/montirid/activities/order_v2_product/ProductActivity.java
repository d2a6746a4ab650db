/*
 * Shows one product for the car picked in the cart and lets the user move on to checkout. On
 * creation the product is requested by id together with the car's make, model, year and trim. The
 * result fills the toolbar title and header image, then goes to both fragments of a two-tab pager.
 * A bottom summary bar reflects the cart booking: a quotation prompt, an animated rupiah total or
 * the car name. Its action button starts the checkout segue. The bar is refreshed once at creation
 * without animation and again after every activity result.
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

public class ProductActivity extends NotifiableActivity {
    private Integer mProductId;

    private CoordinatorLayout mRootView;
    private TextView mTitleView;
    private TabLayout mTabLayout;
    private NetworkImageView mHeaderImage;

    /**
     * Created up front so the load callback always has fragments to refresh. onAttachFragment
     * swaps in the instances the fragment manager actually attaches, so the refresh reaches the
     * displayed ones.
     */
    ProductFragment mProductFragment = new ProductFragment();
    DescriptionFragment mDescriptionFragment = new DescriptionFragment();

    // Summary
    private View mSnackbarShadow;
    private FrameLayout mSnackbar;
    private TextView mSnackbarText;
    private Button mSnackbarAction;
    /**
     * Whether the summary bar is slid into view. updateSnackbar reads it so it only animates the
     * bar in or out when the state really changes.
     */
    private boolean mSnackbarShown;
    /**
     * The total currently displayed. Animations interpolate from it and overwrite it on every
     * frame, so the next update starts from whatever value was last shown.
     */
    private long mCurrentTotal;

    private BookingProduct mProduct;

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MontirApplication.updateLanguage(this);

        setContentView(R.layout.activity_product);

        mRootView = (CoordinatorLayout) findViewById(R.id.root_view);

        // The resource flag allows some configurations to lock the screen to portrait while others
        // stay free.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // May be null, in which case the product request below is skipped.
        mProductId = SEGUE.getProductId(getIntent());

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");

        mTitleView = (TextView) findViewById(R.id.title);
        mHeaderImage = (NetworkImageView) findViewById(R.id.header_image);

        if (toolbar != null) {
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayShowHomeEnabled(true);
            }

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toolbar up navigation leaves through the unwind segue with RESULT.BACK
                    // instead of the default up behaviour.
                    SEGUE.unwindSegue(ProductActivity.this, RESULT.BACK);
                }
            });
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        ProductPagerAdapter productPagerAdapter = new ProductPagerAdapter(fragmentManager);

        // The order of the addFragment calls sets tab order: position 0 is the product tab and
        // position 1 is the description tab.
        productPagerAdapter.addFragment(mProductFragment, getString(R.string.product));
        productPagerAdapter.addFragment(mDescriptionFragment, getString(R.string.description));

        // Set up the ViewPager with the sections adapter.
        ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        if (viewPager != null) {
            viewPager.setAdapter(productPagerAdapter);
        }

        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        if (mTabLayout != null) {
            // The tab labels come from ProductPagerAdapter.getPageTitle.
            mTabLayout.setupWithViewPager(viewPager);
            mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        Device.dpToPixels(this, 100);

        mSnackbarShadow = findViewById(R.id.snackbar_shadow);
        mSnackbar = (FrameLayout) findViewById(R.id.snackbar);

        mSnackbarText = (TextView) findViewById(R.id.snackbar_text);
        // Sets the pivot at 30dp by 25dp so the scale pulse in updateSnackbar grows the text
        // around that point and not around its centre.
        mSnackbarText.setPivotX(Device.dpToPixels(this, 30));
        mSnackbarText.setPivotY(Device.dpToPixels(this, 25));

        mSnackbarAction = (Button) findViewById(R.id.snackbar_action);
        if (mSnackbarAction != null) {
            mSnackbarAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    proceedToCheckout();
                }
            });
        }

        // Without animation the bar snaps straight to its place: either shown at translation 0 or
        // pushed 55dp down and out of view.
        updateSnackbar(false, false);

        // Get product data
        String carId = CART.getSelectedCarId(this);
        // The product is loaded only when a selected car id exists, the car is found in CARS and a
        // product id was given. Otherwise no dialog appears, no request is sent and the title
        // stays empty.
        if (carId != null) {
            Car car = CARS.getCar(this, carId);
            if (car != null && mProductId != null) {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                // A reference is kept so onDestroy can dismiss the dialog if the activity ends
                // before the response arrives.
                mProgressDialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_products));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(true);
                progressDialog.show();

                // car.year is turned into a String with toString, so the car must carry a non-null
                // year.
                ProductAPI.getProductAsync(this, mProductId, car.make, car.model, car.year.toString(), car.trim, new API.ObjectCallbackListener<BookingProduct>() {
                    @Override
                    public void onSuccess(BookingProduct product) {
                        progressDialog.dismiss();
                        mProduct = product;

                        if (mTitleView != null) {
                            mTitleView.setText(mProduct.name);
                        }

                        if (mProduct.cover != null) {
                            mHeaderImage.setImageUrl(mProduct.cover, Network.getImageLoader(ProductActivity.this));
                        }

                        // Both fragments receive the same product.
                        // DescriptionFragment.refreshProduct uses its WebView, so its view must
                        // already exist when this runs.
                        mProductFragment.refreshProduct(product);
                        mDescriptionFragment.refreshProduct(product);
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        // On error only the dialog is closed; the title, header and tabs stay as
                        // they were.
                        progressDialog.dismiss();
                    }
                });
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof ProductFragment) {
            mProductFragment = (ProductFragment) fragment;
        } else if (fragment instanceof DescriptionFragment) {
            mDescriptionFragment = (DescriptionFragment) fragment;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context for the Calligraphy library.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar shows no menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected List<String> getBroadcastFilters() {
        // An empty list with no receivers, so this activity reacts to no broadcasts.
        return new ArrayList<String>();
    }

    @Override
    protected BroadcastReceiver getBroadcastReceiverFor(String intentAction) {
        return null;
    }

    @Override
    protected Context getContext() {
        return this;
    }

    /**
     * Keeps two parallel lists that addFragment grows in step, so a position indexes both the
     * fragment and its tab title. getCount is the size of the fragment list.
     */
    public class ProductPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ProductPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still showing when the activity is destroyed.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // Clears the header image.
        this.mHeaderImage.setImageDrawable(null);
    }

    public void proceedToCheckout() {
        SEGUE.performCheckoutV2Segue(this);
    }

    /**
     * Refreshes the summary bar from the cart. animate switches between animated and instant
     * changes. delayed makes the text change start halfway through a 600 ms animation. Every
     * animation is created locally and runs directly on the view.
     */
    public void updateSnackbar(boolean animate, final boolean delayed) {
        final float translateDistance = Device.dpToPixels(this, 55);

        BookingPayload booking = CART.getBooking(this);
        final Boolean needsQuotation = CART.containsNeedQuotation(this);

        // The bar counts as present only when a booking exists and has at least one product.
        // Otherwise control goes to the hide branch.
        if (booking != null && booking.products.size() != 0) {
            final Long total = CART.getBookingTotal(this);
            final long prevTotal = mCurrentTotal;

            // A cart item that needs a quotation takes precedence over any total, so the text
            // reads ask_quote even when a positive total exists.
            if (needsQuotation) {
                if (animate) {
                    Animation animation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {

                            float delayInterpolatedTime = 0.0f;
                            float overshootInterpolatedTime = 1.0f;

                            // When delayed, the change only starts halfway through the animation
                            if (delayed) {
                                // With delayed, time t at or below 0.5 gives delay 0 and overshoot
                                // 1, so the scale is 1.333. At t=0.75 the delay is 0.5 and the
                                // overshoot 0.5, so the scale is 1.1667. At t=1 the delay is 1 and
                                // the scale is 1.0.
                                delayInterpolatedTime = (interpolatedTime > 0.5f) ? (interpolatedTime - 0.5f) * 2.0f : 0.0f;
                                overshootInterpolatedTime = 1.0f - ((interpolatedTime > 0.5f) ? (interpolatedTime - 0.5f) / 0.5f : 0.0f);
                            } else {
                                delayInterpolatedTime = interpolatedTime;
                                overshootInterpolatedTime = 1.0f - interpolatedTime;
                            }

                            // Rounded to the nearest hundred
                            mCurrentTotal = (int) ((prevTotal * (1.0f - delayInterpolatedTime) + total * delayInterpolatedTime) / 100.0f + 0.5) * 100;

                            mSnackbarText.setText(getString(R.string.ask_quote));
                            mSnackbarText.setScaleY(1.0f + overshootInterpolatedTime / 3.0f);
                            mSnackbarText.setScaleX(1.0f + overshootInterpolatedTime / 3.0f);
                        }
                    };

                    animation.setDuration(600);
                    animation.setInterpolator(this, android.R.anim.decelerate_interpolator);
                    // Keeps the final transformation after the animation ends, so the text stays
                    // at its last scale.
                    animation.setFillAfter(true);

                    mSnackbarText.startAnimation(animation);
                } else {
                    // Without animation the displayed total jumps straight to the cart total.
                    mCurrentTotal = total;
                    mSnackbarText.setText(getString(R.string.ask_quote));
                }

                mSnackbarAction.setVisibility(View.VISIBLE);
                mSnackbarAction.setText(R.string.review_order_button);
                mSnackbarAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        proceedToCheckout();
                    }
                });
            } else if (total != null && total > 0) {
                if (animate) {
                    Animation animation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            float delayInterpolatedTime = 0.0f;
                            float overshootInterpolatedTime = 1.0f;

                            if (delayed) {
                                delayInterpolatedTime = (interpolatedTime > 0.5f) ? (interpolatedTime - 0.5f) * 2.0f : 0.0f;
                                overshootInterpolatedTime = 1.0f - ((interpolatedTime > 0.5f) ? (interpolatedTime - 0.5f) / 0.5f : 0.0f);
                            } else {
                                delayInterpolatedTime = interpolatedTime;
                                overshootInterpolatedTime = 1.0f - interpolatedTime;
                            }

                            mCurrentTotal = (int) ((prevTotal * (1.0f - delayInterpolatedTime) + total * delayInterpolatedTime) / 100.0f + 0.5) * 100;

                            // The total is grouped with Indonesian number formatting and inserted
                            // into the total_rp format string. This happens on each frame, so the
                            // digits visibly count toward the new total.
                            mSnackbarText.setText(String.format(getString(R.string.total_rp), NumberFormat.getInstance(LOCALE.INDONESIA).format(mCurrentTotal)));
                            mSnackbarText.setScaleY(1.0f + overshootInterpolatedTime / 3.0f);
                            mSnackbarText.setScaleX(1.0f + overshootInterpolatedTime / 3.0f);
                        }
                    };

                    animation.setDuration(600);
                    animation.setInterpolator(this, android.R.anim.decelerate_interpolator);
                    animation.setFillAfter(true);

                    mSnackbarText.startAnimation(animation);
                } else {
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
            } else {
                // The cart has products but needs no quotation and its total is zero or null, so
                // the bar names the selected car and hides the action. If no car is found, the
                // text is left unchanged.
                String carId = CART.getSelectedCarId(this);
                if (carId != null) {
                    Car car = CARS.getCar(this, carId);
                    if (car != null) {
                        String text = car.name;

                        mSnackbarText.setText(text);
                        mSnackbarAction.setVisibility(View.GONE);
                    }
                }
            }

            // Slides in when the bar is hidden and animating. When not animating it always snaps
            // to 0. An animated call while the bar is already shown does nothing here.
            if (!mSnackbarShown || !animate) {
                if (animate) {
                    Animation animation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            // The translation goes from 55dp to 0 over 300 ms. The shadow moves
                            // with the bar so the two stay aligned.
                            mSnackbarShadow.setTranslationY(translateDistance * (1.0f - interpolatedTime));
                            mSnackbar.setTranslationY(translateDistance * (1.0f - interpolatedTime));
                        }
                    };

                    animation.setDuration(300);
                    animation.setInterpolator(this, android.R.anim.accelerate_decelerate_interpolator);
                    animation.setFillAfter(true);

                    mSnackbar.startAnimation(animation);
                } else {
                    mSnackbarShadow.setTranslationY(0);
                    mSnackbar.setTranslationY(0);
                }

                this.mSnackbarShown = true;
            }
        } else {
            // Mirrors the show logic: animates out only when the bar is currently shown, and snaps
            // to the hidden offset whenever not animating.
            if (mSnackbarShown || !animate) {
                if (animate) {
                    Animation animation = new Animation() {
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
                } else {
                    mSnackbarShadow.setTranslationY(translateDistance);
                    mSnackbar.setTranslationY(translateDistance);
                }

                this.mSnackbarShown = false;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A GOTO_CONFIRMATION result is passed on whatever the request code. Any other return from
        // the checkout v2 request unwinds with BACK.
        if (resultCode == RESULT.GOTO_CONFIRMATION.CODE) {
            SEGUE.unwindSegue(this, RESULT.GOTO_CONFIRMATION);
        } else if (requestCode == REQUEST.CHECKOUTV2.CODE) {
            SEGUE.unwindSegue(this, RESULT.BACK);
        }

        // Called after either unwind. Because animate is false, the delayed flag has no effect and
        // the bar snaps to the current cart state.
        updateSnackbar(false, true);
    }
}
