/*
 * Hosts the navigation-drawer screen, which swaps the order-category, order-history, cars and
 * settings fragments into one content frame and answers their callbacks. Drawer choices go through
 * displayView. It records currentViewId, replaces the fragment and keeps a weak reference to it.
 * The toolbar menu and the cart badge then follow that view. Cart and car state live in the CART
 * and CARS stores, and flows that change them (choosing, adding or deleting a car, starting an
 * order) refresh the badge or the live fragment through those weak references. Results from child
 * screens and the "orders-updated" broadcast arrive in onActivityResult and the broadcast
 * receiver, which route them to the matching fragment.
 */
package pellevio.montirid;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import pellevio.montirid.activities.cars.CarsFragment;
import pellevio.montirid.activities.history.OrderHistoryFragment;
import pellevio.montirid.activities.order.AddCarDialogFragment;
import pellevio.montirid.activities.order.CategoriesFragment;
import pellevio.montirid.activities.settings.SettingsFragment;
import pellevio.montirid.api.API;
import pellevio.montirid.api.Authorization;
import pellevio.montirid.api.CarsAPI;
import pellevio.montirid.api.MenuAPI;
import pellevio.montirid.api.OrderAPI;
import pellevio.montirid.data.CARS;
import pellevio.montirid.data.CART;
import pellevio.montirid.data.HISTORY;
import pellevio.montirid.data.HISTORYV2;
import pellevio.montirid.data.JOBS;
import pellevio.montirid.data.LOCALE;
import pellevio.montirid.helpers.Avatar;
import pellevio.montirid.intents.REQUEST;
import pellevio.montirid.intents.RESULT;
import pellevio.montirid.intents.SEGUE;
import pellevio.montirid.model.Car;
import pellevio.montirid.model.CarJobs;
import pellevio.montirid.model.Order;
import pellevio.montirid.model.OrderGroup;
import pellevio.montirid.model.OrderV2;
import pellevio.montirid.widget.BroadcastFilters;
import pellevio.montirid.widget.NotifiableActivity;
import pellevio.montirid.widget.RoundedImageView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements the drawer listener and the callback interface of each hosted fragment, so user
 * actions inside those fragments arrive in the methods grouped below under Dashboard Management,
 * Order Management and Segue Intents.
 */
public class MainActivity extends NotifiableActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        CarsFragment.OnCarsInteractionListener,
        OrderHistoryFragment.OnOrderHistoryV2InteractionListener,
        CategoriesFragment.OnSelectCategoryListener,
        SettingsFragment.OnSaveSettingsListener {

    /**
     * Id of the drawer item whose view is shown. onCreateOptionsMenu picks the toolbar menu from
     * it. displayView overwrites it on every call, even for an id it has no case for.
     */
    public int currentViewId = R.id.nav_order;

    public DrawerLayout drawerLayout;
    public Toolbar toolbar;
    public FrameLayout toolbarLogo;
    public TabLayout tabLayout;
    public NavigationView navigationView;

    /**
     * Cart action of the order menu. onCreateOptionsMenu resets it to null and sets it again only
     * when the order menu is inflated. updateCartCounter does nothing while it is null.
     */
    public MenuItem mCartMenuItem;

    /**
     * Time of the last unrated-order check. onCreate sets it, and onStart compares against it to
     * decide whether to check again.
     */
    private Date lastRefresh;

    /**
     * Set by the first back press on the order view and cleared 2500 ms later. A back press while
     * it is true leaves the activity.
     */
    public boolean doubleBackNotified = false;

    /**
     * Fragments are held weakly and re-pointed by each displayView call. Every use therefore
     * checks both that the reference was ever set and that get() still returns a fragment.
     */
    public WeakReference<CategoriesFragment> categoriesFragment = null;
    public WeakReference<CarsFragment> carsFragment = null;
    public WeakReference<OrderHistoryFragment> orderHistoryFragment = null;

    public WeakReference<Object> supportFragment = null;

    public WeakReference<SettingsFragment> settingsFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag comes from resources, so resource qualifiers can make it true on some device
        // configurations and false on others.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_main);

        /** Setup Toolbar (Material Design) */
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        /** Setup Navigation Drawer */
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
            // Drawer item taps are delivered to onNavigationItemSelected below.
            navigationView.setNavigationItemSelectedListener(this);
        }

        /** Update Profile */
        updateProfile();

        /** Show/Hide Toolbar Title and Toolbar Logo */
        toolbarLogo = (FrameLayout) findViewById(R.id.toolbar_logo);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout != null) {
            // The toggle ties the toolbar's navigation button to the drawer. syncState makes the
            // icon match the drawer's current open or closed state.
            ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                    R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
        }

        tabLayout = (TabLayout) findViewById(R.id.tabs);

        Intent intent = getIntent();
        // A caller can choose the first view by putting a drawer item id in the "initialFragment"
        // extra; otherwise the order view opens. An id that displayView has no case for adds no
        // fragment.
        if (intent.hasExtra("initialFragment")) {
            displayView(intent.getIntExtra("initialFragment", R.id.nav_order));
        } else {
            displayView(R.id.nav_order);
        }

        String selectedCarId = CART.getSelectedCarId(this);
        Integer categoryId = CART.getCurrentCategoryId(this);
        // If a car and a category were already chosen but the cached jobs for that car hold no
        // entry for that category, the service menu is fetched again. On success, a non-null
        // result is cached and the order view's snackbar is refreshed if that fragment is still
        // alive. Errors leave the cache unchanged.
        if (selectedCarId != null && categoryId != null) {
            final Car selectedCar = CARS.getCar(this, selectedCarId);
            if (selectedCar != null
                    && JOBS.getCategory(selectedCar.id, categoryId) == null) {
                MenuAPI.getServiceMenu(this, selectedCar, new API.ObjectCallbackListener<CarJobs>() {
                    @Override
                    public void onSuccess(CarJobs result) {
                        if (result != null) {
                            JOBS.setCurrentJobs(selectedCar.id, result);
                        }

                        if (categoriesFragment != null) {
                            CategoriesFragment fragment = categoriesFragment.get();
                            if (fragment != null) {
                                fragment.updateSnackbar();
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // fail silently
                    }
                });
            }
        }

        // Recording the creation time puts the onStart that directly follows onCreate inside the
        // 5-second window. The unrated-order check therefore runs only on later restarts.
        lastRefresh = Calendar.getInstance(LOCALE.INDONESIA).getTime();

        // Redraws the badge only if mCartMenuItem has already been set.
        updateCartCounter();
    }

    /**
     * Dials one of two hotline numbers depending on the time of day. Strictly between 07:00:00 and
     * 23:59:59 today, the on-work number is used; otherwise the out-of-work one is used. For
     * example, at 06:30 or at 23:59:59.500 the out-of-work number is dialled. ACTION_CALL needs
     * CALL_PHONE, so when that permission is missing it is requested and no call is placed in this
     * invocation.
     */
    private void callSupport() {
        if (isNowBetweenDateTime(dateFromHourMinSec("07:00:00"), dateFromHourMinSec("23:59:59"))) {
            int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.CALL_PHONE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.CALL_PHONE },
                        1234);
            }

            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse(getString(R.string.hotline_on_work)));
                startActivity(callIntent);
            }
        } else {
            int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.CALL_PHONE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.CALL_PHONE },
                        1234);
            }

            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse(getString(R.string.hotline_on_out_work)));
                startActivity(callIntent);
            }
        }
    }

    private void updateCartCounter() {
        if (mCartMenuItem != null) {
            // The badge counts products in the booking, not order groups. For example, three
            // products show "3".
            int numCartItems = CART.getBooking(this).products.size();
            mCartMenuItem.setIcon(buildCounterDrawable(
                    numCartItems,
                    R.drawable.ic_menu_cart));
        }
    }

    /**
     * Renders the badge layout off-screen into a bitmap drawable, because a menu item icon must be
     * a Drawable. With a count of 0 the whole badge panel is hidden and only the background icon
     * shows. Any other count, such as 3, is written as the text "3".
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

        // The inflated view is never attached to a window. It is measured with UNSPECIFIED specs
        // to get its natural size and laid out at that size, and the drawing cache is built from
        // that laid-out size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The bitmap is copied before the cache is disabled, because disabling the drawing cache
        // releases the cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        return new BitmapDrawable(getResources(), bitmap);
    }

    @Override
    public void onStart() {
        super.onStart();

        final Date currentDate = Calendar.getInstance(LOCALE.INDONESIA).getTime();
        // Math.abs makes a backward clock change count like a forward one. More than 5000 ms since
        // the last check starts the chain: unrated order first, then active orders.
        if (Math.abs(currentDate.getTime() - lastRefresh.getTime()) > 5000) {
            lastRefresh = currentDate;
            checkUnratedOrder();
        }
    }

    /**
     * Stores the server's unrated-order result in HISTORY, including null, and shows the rating
     * dialog only when an order came back. checkActiveOrders runs after both success and error, so
     * active orders are refreshed after every unrated check.
     */
    public void checkUnratedOrder() {
        OrderAPI.getUnratedOrderAsync(this, new API.ObjectCallbackListener<Order>() {
            @Override
            public void onSuccess(Order result) {
                HISTORY.setUnratedOrder(result);

                if (result != null) {
                    HISTORY.showRatingDialog(MainActivity.this);
                }

                checkActiveOrders();
            }
            @Override
            public void onError(VolleyError error) {
                checkActiveOrders();
            }
        });
    }

    /**
     * On success, replaces the active-order list in HISTORYV2 and refreshes the order view's cart
     * and active-order indicators if that fragment is alive. Errors change nothing.
     */
    public void checkActiveOrders() {
        OrderAPI.getActiveOrdersV2Async(this, new API.ArrayListCallbackListener<OrderV2>() {
            @Override
            public void onSuccess(ArrayList<OrderV2> result) {
                HISTORYV2.setActiveOrders(result);

                if (categoriesFragment != null) {
                    CategoriesFragment fragment = categoriesFragment.get();
                    if (fragment != null) {
                        fragment.updateCartIndicators();
                        fragment.updateActiveOrdersIndicator();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * Fills the drawer header from the stored user profile. When an uploaded avatar exists, this
     * method leaves the image as it is. Otherwise a chosen avatar is resolved together with the
     * gender, using "Male" when no gender is stored. With no avatar at all, a gender equal to the
     * male or female string picks a default picture, and any other gender leaves the image
     * unchanged.
     */
    private void updateProfile() {
        if (navigationView != null) {
            String name = Authorization.getUserName(this);
            String gender = Authorization.getUserGender(this);
            String avatar = Authorization.getUserSelectedAvatar(this);
            String upAvatar = Authorization.getUserUploadedAvatar(this);

            TextView profileName = (TextView) navigationView.getHeaderView(0).findViewById(R.id.profile_name);
            profileName.setText(name);

            RoundedImageView profileAvatar = (RoundedImageView) navigationView.getHeaderView(0).findViewById(R.id.avatar);
            if (upAvatar == null) {
                if (avatar == null) {
                    if (gender != null) {
                        if (gender.equals(getString(R.string.male))) {
                            profileAvatar.setImageResource(R.drawable.male7);
                        } else if (gender.equals(getString(R.string.female))) {
                            profileAvatar.setImageResource(R.drawable.female4);
                        }
                    }
                } else {
                    if (gender != null) {
                        profileAvatar.setImageResource(Avatar.toAvatarRes(avatar, gender));
                    } else {
                        profileAvatar.setImageResource(Avatar.toAvatarRes(avatar, "Male"));
                    }
                }
            }

            // The edit button opens profile editing. Its result is handled in the EDIT_PROFILE
            // branch of onActivityResult, which calls updateProfile again.
            ImageButton editProfile = (ImageButton) navigationView.getHeaderView(0).findViewById(R.id.edit_profile);
            if (editProfile != null) {
                editProfile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SEGUE.performEditProfileSegue(MainActivity.this);
                    }
                });
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets views inflated by this activity use the
        // font setup of that library.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /** Closes the drawer first, otherwise requires a second back press to leave */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            // A second press while the flag is still set unwinds this activity with RESULT.BACK.
            if (doubleBackNotified) {
                SEGUE.unwindSegue(this, RESULT.BACK);
            } else {
                /** back2home action executed only from main actv */
                if (navigationView.getMenu().getItem(0).isChecked()) {
                    Toast.makeText(this, R.string.press_back_again_to_close_app, Toast.LENGTH_SHORT).show();
                    doubleBackNotified = true;
                    // The reset is posted 2500 ms later on the main thread, so both presses must
                    // fall within that window to close the screen.
                    new Handler().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            doubleBackNotified = false;
                        }
                    }, 2500);
                } else {
                    // From any view other than the order view (the first drawer item), back
                    // returns to the order view instead of starting the two-press exit.
                    navigationView.getMenu().getItem(0).setChecked(true);
                    displayView(R.id.nav_order);
                }
            }
        }
    }

    //<editor-fold desc="Toolbar Items">

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Resetting to null disables the badge updater for views without the cart action. Only the
        // cars and order views get a menu here; history and settings get an empty one.
        mCartMenuItem = null;

        switch (currentViewId) {
            case R.id.nav_cars:
                getMenuInflater().inflate(R.menu.menu_cars, menu);
                break;
            case R.id.nav_order:
                getMenuInflater().inflate(R.menu.menu_order, menu);

                mCartMenuItem = menu.findItem(R.id.action_service_cart);
                updateCartCounter();
                break;

        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_add_car:
                onAddCar();
                break;
            case R.id.action_change_car:
                onChangeCar();
                break;
            case R.id.action_service_cart:
                onShowServiceCart();
                break;
        }
        // Returns the superclass result even for items handled above.
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Opens the cart screen and hides the order view's snackbar if that fragment is alive.
     */
    public void onShowServiceCart() {
        SEGUE.performCartSegue(this);

        if (categoriesFragment != null) {
            CategoriesFragment fragment = categoriesFragment.get();
            if (fragment != null) {
                fragment.hideSnackbar();
            }
        }
    }

    /**
     * When the booking holds products, changing car first asks whether to discard them. Only on
     * confirmation are the cart contents cleared, the badge and order view refreshed, and the
     * selection dialog shown. Cancel keeps both the cart and the car. With an empty booking, the
     * selection dialog opens directly.
     */
    public void onChangeCar() {
        if (CART.getBooking(this).products.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.discard_prompt);
            builder.setMessage(R.string.discard_cart_change_this_car);
            builder.setPositiveButton(R.string.discard_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    CART.clearCartContents(MainActivity.this);
                    updateCartCounter();

                    if (categoriesFragment != null) {
                        CategoriesFragment fragment = categoriesFragment.get();
                        if (fragment != null) {
                            fragment.updateSnackbar();
                            fragment.updateCartIndicators();
                        }
                    }

                    Toast.makeText(MainActivity.this, R.string.cart_has_been_discarded, Toast.LENGTH_SHORT).show();

                    displayCarSelection();
                }
            });
            builder.setNegativeButton(R.string.cancel_button, null);

            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            displayCarSelection();
        }
    }

    /**
     * Shows a single-choice dialog over all stored cars with the selected car pre-checked. Nothing
     * is checked (-1) when no car is selected or its id is not in the list. tempSelectedCarIndex
     * tracks the last tapped row until OK is pressed.
     */
    public void displayCarSelection() {
        // show car selector
        final ArrayList<Car> cars = CARS.getCars(this);
        String selectedCarId = CART.getSelectedCarId(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        CharSequence[] carNames = new CharSequence[cars.size()];

        int prevSelectedCarIndex = -1;
        for (int i = 0; i < carNames.length; ++i) {
            carNames[i] = cars.get(i).name;
            if (selectedCarId != null && cars.get(i).id.equals(selectedCarId)) {
                prevSelectedCarIndex = i;
            }
        }
        tempSelectedCarIndex = prevSelectedCarIndex;

        builder.setSingleChoiceItems(carNames, prevSelectedCarIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                tempSelectedCarIndex = i;
            }
        });
        // OK changes the selection only for a valid index that differs from the starting one. For
        // example, with cars [A, B] and B selected the dialog starts at 1: tapping A then OK
        // selects A, while OK with B still checked, or with nothing ever checked (-1), does
        // nothing.
        final int newPrevSelectedCarIndex = prevSelectedCarIndex;
        builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (tempSelectedCarIndex >= 0 && tempSelectedCarIndex < cars.size()
                        && tempSelectedCarIndex != newPrevSelectedCarIndex) {
                    Car selectedCar = cars.get(tempSelectedCarIndex);
                    CART.setSelectedCarId(MainActivity.this, selectedCar.id);
                    updateCartCounter();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel_button, null);
        builder.setNeutralButton(R.string.add_new_car_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Passing null as the category makes saveCar only select the new car instead of
                // continuing into a category.
                displayAddCar(null);
            }
        });
        builder.setTitle(R.string.select_car);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Row last tapped in whichever car dialog is open. Each dialog resets it before showing, so
     * both dialogs share this one field.
     */
    private int tempSelectedCarIndex;

    //</editor-fold>

    //<editor-fold desc="Navigation Management">

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The call item dials support without changing the shown view or closing the drawer.
        if (item.getItemId() == R.id.nav_call) {
            callSupport();
        } else {
            displayView(item.getItemId());
        }
        return true;
    }

    /**
     * Each call builds a new fragment for the id, replaces the content frame with it and re-points
     * that view's weak reference. The toolbar menu is also cleared and re-inflated here; settings
     * only clears it. The title defaults to the app name with the logo shown, which is also what
     * an unknown id produces, and in that case no fragment transaction happens.
     */
    public void displayView(int viewId) {
        Fragment fragment = null;

        currentViewId = viewId;

        String title = getString(R.string.app_name);
        boolean showLogo = true;

        switch (viewId) {
            case R.id.nav_order:
                fragment = CategoriesFragment.newInstance();
                categoriesFragment = new WeakReference<>((CategoriesFragment) fragment);

                title = getString(R.string.menu_order);

                toolbar.getMenu().clear();
                toolbar.inflateMenu(R.menu.menu_order);
                break;
            case R.id.nav_history:
                fragment = OrderHistoryFragment.newInstance();
                orderHistoryFragment = new WeakReference<>((OrderHistoryFragment) fragment);

                title = getString(R.string.menu_order_history);

                toolbar.getMenu().clear();
                toolbar.inflateMenu(R.menu.menu_order_history);

                showLogo = false;
                break;
            case R.id.nav_cars:
                fragment = CarsFragment.newInstance();
                carsFragment = new WeakReference<>((CarsFragment) fragment);

                title = getString(R.string.menu_my_cars);

                toolbar.getMenu().clear();
                toolbar.inflateMenu(R.menu.menu_cars);

                showLogo = false;
                break;
            case R.id.nav_settings:
                fragment = SettingsFragment.newInstance();
                settingsFragment = new WeakReference<>((SettingsFragment) fragment);

                title = getString(R.string.menu_settings);

                toolbar.getMenu().clear();

                showLogo = false;
                break;
        }

        // commit schedules the replacement, so the new fragment is not yet attached when this
        // method returns.
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment);
            fragmentTransaction.commit();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }

        if (showLogo) {
            toolbarLogo.setVisibility(View.VISIBLE);
        } else {
            toolbarLogo.setVisibility(View.GONE);
        }

        // The drawer closes after every view switch, including switches made from back presses and
        // dialogs.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    //</editor-fold>

    //<editor-fold desc="Dashboard Management">

    @Override
    public void onSelectCategory(int categoryId) {
        // Category taps go through proceedToCategory, which makes sure a car is chosen before the
        // category screen opens.
        proceedToCategory(categoryId);
    }

    //</editor-fold>

    //<editor-fold desc="Order Management">

    public void onAddCar() {
        proceedToNewCar();
    }

    /**
     * Starts an order for a car picked in the cars view; every confirming path ends on the order
     * view. If the cart has order groups and a different car is selected, the user must agree to
     * discard the cart. Otherwise they may continue the existing cart with its car unchanged, or
     * start anew with the cart cleared and this car selected. With no groups, the car is simply
     * selected.
     */
    @Override
    public void onNewOrder(final Car car) {
        String existingCarId = CART.getSelectedCarId(this);
        if (CART.getGroups(this).size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // A null or matching selected car leads to the continue-or-new prompt instead of the
            // discard prompt.
            if (existingCarId != null && !existingCarId.equals(car.id)) {
                builder.setTitle(R.string.discard_prompt);
                builder.setMessage(R.string.discard_cart_change_car);
                builder.setPositiveButton(R.string.discard_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        CART.clearCart(MainActivity.this);
                        CART.setSelectedCarId(MainActivity.this, car.id);

                        // The first drawer item is checked together with the order view, matching
                        // how onBackPressed treats item 0.
                        navigationView.getMenu().getItem(0).setChecked(true);
                        displayView(R.id.nav_order);
                    }
                });
                builder.setNegativeButton(R.string.cancel_button, null);

                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                builder.setTitle(R.string.continue_cart_prompt);
                builder.setMessage(R.string.continue_unfinished_cart);
                builder.setPositiveButton(R.string.continue_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        navigationView.getMenu().getItem(0).setChecked(true);
                        displayView(R.id.nav_order);
                    }
                });
                builder.setNegativeButton(R.string.new_order_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        CART.clearCart(MainActivity.this);
                        CART.setSelectedCarId(MainActivity.this, car.id);

                        navigationView.getMenu().getItem(0).setChecked(true);
                        displayView(R.id.nav_order);
                    }
                });
                builder.setNeutralButton("CANCEL", null);

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } else {
            CART.setSelectedCarId(MainActivity.this, car.id);
            navigationView.getMenu().getItem(0).setChecked(true);
            displayView(R.id.nav_order);
        }
    }

    @Override
    public void onOpenCar(Car car) {
        proceedToCarDetails(car.id);
    }

    @Override
    public void onEditCar(Car car) {
        proceedToEditCar(car.id);
    }

    /**
     * The stronger warning appears only when the car being deleted is the selected one and the
     * cart holds groups; confirming it deletes the car and clears the cart. Any other deletion
     * uses a plain prompt and leaves the cart alone.
     */
    @Override
    public void onDeleteCar(final Car car) {
        ArrayList<OrderGroup> orderGroups = CART.getGroups(this);
        String selectedCarId = CART.getSelectedCarId(this);
        if ((selectedCarId != null && selectedCarId.equals(car.id))
                && orderGroups.size() > 0) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.delete_car_prompt);
            builder.setMessage(R.string.delete_car_and_discard_cart);
            builder.setPositiveButton(R.string.delete_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    onDeleteAsync(car.id, true);
                }
            });
            builder.setNegativeButton(R.string.cancel_button, null);

            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.delete_car_prompt);
            builder.setMessage(R.string.delete_this_car);
            builder.setPositiveButton(R.string.delete_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    onDeleteAsync(car.id, false);
                }
            });
            builder.setNegativeButton(R.string.cancel_button, null);

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * A spinner stays up until the server answers. Local data changes only after the server marks
     * the car deleted: first the cart (if requested), then the car list, then the cars view
     * reloads. A failure leaves local data untouched and shows an error dialog.
     */
    private void onDeleteAsync(final String carId, final boolean clearCart) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.deleting_car));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        CarsAPI.markCarDeletedAsync(this, carId, new API.VoidCallbackListener() {
            @Override
            public void onSuccess() {
                progressDialog.dismiss();
                if (clearCart) {
                    CART.clearCart(MainActivity.this);
                }
                CARS.deleteCar(MainActivity.this, carId);
                if (carsFragment != null ) {
                    CarsFragment fragment = carsFragment.get();
                    if (fragment != null) {
                        fragment.updateCars();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(R.string.failed_to_delete_car);
                builder.setPositiveButton(R.string.ok_button, null);
                builder.create().show();
            }
        });
    }

    /**
     * Opens tracking for this order number, passing "history" and false as the remaining
     * arguments.
     */
    @Override
    public void onOpenOrder(OrderV2 order) {
        SEGUE.performTrackOrderV2Segue(this, order.orderNo, "history", false);
    }

    //</editor-fold>

    //<editor-fold desc="Segue Intents">

    public void proceedToCategory(int categoryId) {
        // A stored car id is used only if CARS still contains that car. A missing or stale id
        // sends the user through the car-choice flow with the category kept.
        String selectedCarId = CART.getSelectedCarId(this);
        if (selectedCarId == null || !CARS.hasCar(this, selectedCarId)) {
            displayCarSelection(categoryId);
        } else {
            SEGUE.performProductCategorySegue(this, categoryId);
        }
    }

    /**
     * With no cars, the add-car dialog opens carrying the category. With exactly one car, that car
     * is used without asking. With more, a dialog lists them with the first pre-checked. Every
     * path that reaches a car continues through proceedToCategory(int, String), which clears the
     * cart.
     */
    public void displayCarSelection(final int categoryId) {
        final ArrayList<Car> cars = CARS.getCars(this);
        if (cars.size() == 0) {
            displayAddCar(categoryId);
        } else if (cars.size() == 1) {
            proceedToCategory(categoryId, cars.get(0).id);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            CharSequence[] carNames = new CharSequence[cars.size()];
            for (int i = 0; i < carNames.length; ++i) {
                carNames[i] = cars.get(i).name;
            }

            // Pre-checking row 0 makes OK valid even if the user never taps a row.
            tempSelectedCarIndex = 0;

            builder.setSingleChoiceItems(carNames, tempSelectedCarIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    tempSelectedCarIndex = i;
                }
            });
            builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (tempSelectedCarIndex >= 0 && tempSelectedCarIndex < cars.size()) {
                        Car selectedCar = cars.get(tempSelectedCarIndex);
                        proceedToCategory(categoryId, selectedCar.id);
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel_button, null);
            builder.setNeutralButton(R.string.add_new_car_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    displayAddCar(categoryId);
                }
            });
            builder.setTitle(R.string.select_a_car_to_continue);

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * The category, which may be null, goes into the dialog and comes back in its callback, so
     * saveCar knows whether to continue into a category.
     */
    public void displayAddCar(final Integer categoryId) {
        AddCarDialogFragment dialogFragment = AddCarDialogFragment.newInstance(categoryId);
        dialogFragment.setOnAddCarEventListener(new AddCarDialogFragment.OnAddCarEventListener() {
            @Override
            public void onAddCar(Car car, Integer categoryId) {
                saveCar(categoryId, car);
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "addcar");
    }

    /**
     * Saves on the server first, and adds the car to CARS only after the server accepts it. With a
     * category, the flow continues through proceedToCategory, which clears the cart. Without one,
     * the new car becomes the selected car and the cart is kept. A failure shows an error dialog
     * and changes nothing locally.
     */
    public void saveCar(final Integer categoryId, final Car car) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.saving_car));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        CarsAPI.addCarAsync(this, car, new API.VoidCallbackListener() {
            @Override
            public void onSuccess() {
                progressDialog.dismiss();
                CARS.addCar(MainActivity.this, car);
                updateCartCounter();

                if (categoryId != null) {
                    proceedToCategory(categoryId, car.id);
                } else {
                    CART.setSelectedCarId(MainActivity.this, car.id);
                }
            }

            @Override
            public void onError(VolleyError error) {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(R.string.failed_to_save_car);
                builder.setPositiveButton(R.string.ok_button, null);
                builder.create().show();
            }
        });
    }

    /**
     * Always empties the cart before switching cars, so products chosen for another car do not
     * carry over. The badge is redrawn before the category screen opens.
     */
    public void proceedToCategory(int categoryId, String selectedCarId) {
        CART.clearCart(this);
        CART.setSelectedCarId(this, selectedCarId);
        updateCartCounter();

        SEGUE.performProductCategorySegue(this, categoryId);
    }

    public void proceedToNewCar() {
        SEGUE.performNewCarSegue(this);
    }

    public void proceedToCarDetails(String carId) {
        SEGUE.performCarDetailsSegue(this, carId);
    }

    public void proceedToEditCar(String carId) {
        SEGUE.performEditCarSegue(this, carId);
    }

    public void proceedToConfirmation() {
        SEGUE.performConfirmationSegue(this);
    }

    public void proceedToConsultConfirmation(String title, String message, String name, String phone) {
        SEGUE.performConsultConfirmationSegue(this, title, message, name, phone);
    }

    /**
     * Both bounds are exclusive, so a current time exactly equal to either bound counts as
     * outside.
     */
    public boolean isNowBetweenDateTime(final Date startTime, final Date endTime) {
        final Date now = new Date();
        return now.after(startTime) && now.before(endTime);
    }

    /**
     * Returns today's date in the default time zone at the given time, with milliseconds zeroed;
     * for example, "07:00:00" gives today at 07:00:00.000. Text not in two-digit HH:MM:SS form,
     * such as "7:00:00", throws IllegalArgumentException.
     */
    public Date dateFromHourMinSec(final String time) {
        if (! time.matches("^[0-2][0-9]:[0-5][0-9]:[0-5][0-9]$")) {
            throw new IllegalArgumentException(time
                    + " is not a valid time, expecting HH:MM:SS format");
        }

        final String[] arr = time.split(":");

        final GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(arr[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(arr[1]));
        calendar.set(Calendar.SECOND, Integer.parseInt(arr[2]));
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    /**
     * The order of tests matters. An AGREEMENTS request is handled first. Next, the result codes
     * GOTO_CONFIRMATION, GOTO_CONSULT_CONFIRMATION and GOTO_ORDER win no matter which request
     * produced them. Only after those is the request code examined. For example, a CART request
     * that ends with GOTO_CONFIRMATION opens confirmation and skips the CART branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST.AGREEMENTS.CODE) {
            // Accepted agreements lead to checkout; any other result from that request does
            // nothing.
            if (resultCode == RESULT.OK.CODE) {
                SEGUE.performCheckoutSegue(this);
            }
        } else if (resultCode == RESULT.GOTO_CONFIRMATION.CODE) {
            // The badge refresh sits inside the reference check, so it is skipped when the order
            // view was never shown.
            if (categoriesFragment != null) {
                CategoriesFragment fragment = categoriesFragment.get();
                if (fragment != null) {
                    fragment.updateCartIndicators();
                    fragment.updateActiveOrdersIndicator();
                }
                updateCartCounter();
            }

            proceedToConfirmation();
        } else if (resultCode == RESULT.GOTO_CONSULT_CONFIRMATION.CODE) {
            if (categoriesFragment != null) {
                CategoriesFragment fragment = categoriesFragment.get();
                if (fragment != null) {
                    fragment.updateCartIndicators();
                    fragment.updateActiveOrdersIndicator();
                }
                updateCartCounter();
            }

            // Missing extras become empty strings. hasExtra is called on data itself, so this
            // branch relies on a non-null result intent.
            proceedToConsultConfirmation(
                    data.hasExtra("categoryName") ? data.getStringExtra("categoryName") : "",
                    data.hasExtra("message") ? data.getStringExtra("message") : "",
                    data.hasExtra("name") ? data.getStringExtra("name") : "",
                    data.hasExtra("phone") ? data.getStringExtra("phone") : "");
        } else if (resultCode == RESULT.GOTO_ORDER.CODE) {
            // GOTO_ORDER is passed upward by unwinding this activity with the same result.
            SEGUE.unwindSegue(this, RESULT.GOTO_ORDER);
        } else if (requestCode == REQUEST.CATEGORY.CODE) {
            if (categoriesFragment != null) {
                CategoriesFragment fragment = categoriesFragment.get();
                if (fragment != null) {
                    fragment.updateCartIndicators();
                    fragment.updateActiveOrdersIndicator();
                }
                updateCartCounter();
            }
        } else if (requestCode == REQUEST.CART.CODE) {
            if (categoriesFragment != null) {
                CategoriesFragment fragment = categoriesFragment.get();
                if (fragment != null) {
                    fragment.updateCartIndicators();
                    fragment.updateActiveOrdersIndicator();
                }
                updateCartCounter();
            }
        } else if (requestCode == REQUEST.PRODUCT_CATEGORY.CODE) {
            if (categoriesFragment != null) {
                CategoriesFragment fragment = categoriesFragment.get();
                if (fragment != null) {
                    fragment.updateCartIndicators();
                    fragment.updateActiveOrdersIndicator();
                }
                updateCartCounter();
            }
        } else if (requestCode == REQUEST.ADD_CAR.CODE) {
            if (carsFragment != null) {
                CarsFragment fragment = carsFragment.get();
                if (fragment != null) {
                    fragment.updateCars();
                }
            }
        } else if (requestCode == REQUEST.CAR_DETAILS.CODE
                || requestCode == REQUEST.EDIT_CAR.CODE) {
            // REOPEN opens car details again for the car id carried in the result, with no
            // transition animation. Any other result only reloads the cars view.
            if (resultCode == RESULT.REOPEN.CODE) {
                String newCarId = SEGUE.getCarId(data);
                proceedToCarDetails(newCarId);
                overridePendingTransition(0, 0);
            } else {
                if (carsFragment != null) {
                    CarsFragment fragment = carsFragment.get();
                    if (fragment != null) {
                        fragment.updateCars();
                    }
                }
            }
        } else if (requestCode == REQUEST.CONFIRMATION.CODE) {
            if (categoriesFragment != null) {
                CategoriesFragment fragment = categoriesFragment.get();
                if (fragment != null) {
                    fragment.updateCartIndicators();
                    fragment.updateActiveOrdersIndicator();
                }
                updateCartCounter();
            }
        } else if (requestCode == REQUEST.PICK_LOCATION.CODE && resultCode == RESULT_OK) {
            if (settingsFragment != null) {
                SettingsFragment fragment = settingsFragment.get();
                if (fragment != null) {
                    Place place = PlacePicker.getPlace(this, data);
                    fragment.onPickPlace(place);
                }
            }
        } else if (requestCode == REQUEST.EDIT_PROFILE.CODE) {
            if (settingsFragment != null) {
                SettingsFragment fragment = settingsFragment.get();
                if (fragment != null) {
                    fragment.updateProfile();
                }
            }
            // The drawer header is refreshed even when the settings fragment is gone.
            updateProfile();
        } else if (requestCode == REQUEST.ACTIVE_ORDERS.CODE) {
            if (categoriesFragment != null) {
                CategoriesFragment fragment = categoriesFragment.get();
                if (fragment != null) {
                    fragment.updateActiveOrdersIndicator();
                }
            }
        } else if (requestCode == REQUEST.TRACK_ORDER.CODE) {
            if (categoriesFragment != null) {
                CategoriesFragment fragment = categoriesFragment.get();
                if (fragment != null) {
                    fragment.updateActiveOrdersIndicator();
                }
            }
        } else if (requestCode == REQUEST.TRACK_ORDER_V2.CODE) {
            // GOTO_ACTIVE_ORDERS opens the active-orders screen; the active-order indicator is
            // refreshed in either case.
            if (resultCode == RESULT.GOTO_ACTIVE_ORDERS.CODE) {
                SEGUE.performActiveOrdersSegue(this);
            }
            if (categoriesFragment != null) {
                CategoriesFragment fragment = categoriesFragment.get();
                if (fragment != null) {
                    fragment.updateActiveOrdersIndicator();
                }
            }
        }
    }

    //</editor-fold>

    //<editor-fold desc="Broadcast Intents">

    @Override
    protected List<String> getBroadcastFilters() {
        // The only action subscribed is "orders-updated", which must match the case in
        // getBroadcastReceiverFor.
        return new BroadcastFilters("orders-updated");
    }

    @Override
    protected BroadcastReceiver getBroadcastReceiverFor(String action) {
        switch (action) {
            case "orders-updated":
                // The receiver refreshes the active-order indicator and the badge, both only when
                // the order view reference has been set.
                return new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (categoriesFragment != null) {
                            CategoriesFragment fragment = categoriesFragment.get();
                            if (fragment != null) {
                                fragment.updateActiveOrdersIndicator();
                            }
                            updateCartCounter();
                        }
                    }
                };
        }
        // Any other action gets no receiver.
        return null;
    }

    //</editor-fold>

    @Override
    protected Context getContext() {
        return this;
    }
}
