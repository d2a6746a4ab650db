/*
 * Central navigation helpers for the app's screens. Each perform method builds an explicit Intent
 * to one activity, attaches its arguments as named extras, and launches it with
 * startActivityForResult under a REQUEST code, so the caller's onActivityResult learns which
 * screen returned. Each unwind method sets a RESULT code, optionally with a data Intent of extras,
 * and then finishes the current screen. The get helpers read those same extra keys back in the
 * launched or returning screen and return null when a key is absent. Any key renamed in a putter
 * must therefore be renamed in its getter too.
 */
package pellevio.montirid.intents;

import android.app.Activity;
import android.content.Intent;

import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;

import java.util.ArrayList;

import pellevio.montirid.MainActivity;
import pellevio.montirid.R;
import pellevio.montirid.activities.cars_cardetails.CarDetailsActivity;
import pellevio.montirid.activities.cars_cardetails.CarDetailsEditActivity;
import pellevio.montirid.activities.history_ordertracking.MapsActivity;
import pellevio.montirid.activities.history_ordertracking.OrderTrackingV2Activity;
import pellevio.montirid.activities.intro.AddCarsActivity;
import pellevio.montirid.activities.intro.LoaderActivity;
import pellevio.montirid.activities.intro.RegistrationActivity;
import pellevio.montirid.activities.order_activeorders.ActiveOrdersActivity;
import pellevio.montirid.activities.order_cart.CartActivity;
import pellevio.montirid.activities.order_checkout.AgreementsActivity;
import pellevio.montirid.activities.order_checkout.CheckoutActivity;
import pellevio.montirid.activities.order_checkout.ConfirmationActivity;
import pellevio.montirid.activities.order_checkout.TimePickerActivity;
import pellevio.montirid.activities.order_jobsubcategory.JobSubcategoryActivity;
import pellevio.montirid.activities.order_v2_checkout.CheckoutV2Activity;
import pellevio.montirid.activities.order_v2_checkout.TimePickerV2Activity;
import pellevio.montirid.activities.order_v2_product.ProductActivity;
import pellevio.montirid.activities.order_v2_product.ProductRegularServiceActivity;
import pellevio.montirid.activities.order_v2_products.ProductCategoryActivity;
import pellevio.montirid.activities.orders_v2_confirm.ConsultConfirmationActivity;
import pellevio.montirid.activities.orders_v2_confirm.ConsultationActivity;
import pellevio.montirid.activities.orders_v2_confirm.ConsultationCheckoutActivity;
import pellevio.montirid.activities.settings_editprofile.EditProfileActivity;

public class SEGUE {

    /**
     * Builds the Account Kit phone-number login screen. ResponseType.CODE makes a successful login
     * return an authorization code rather than an access token. The country defaults to "ID", SMS
     * verification is limited to the "ID" whitelist, and LoginTheme styles the screen.
     */
    private static Intent getLoginIntent(Activity activity) {

        final Intent intent = new Intent(activity, AccountKitActivity.class);
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(LoginType.PHONE, AccountKitActivity.ResponseType.CODE);
        configurationBuilder.setDefaultCountryCode("ID");
        configurationBuilder.setSMSWhitelist(new String[] { "ID" });
        configurationBuilder.setReceiveSMS(true);
        configurationBuilder.setTheme(R.style.LoginTheme);
        configurationBuilder.setFacebookNotificationsEnabled(true);
        // The built configuration reaches AccountKitActivity only through this extra key.
        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configurationBuilder.build());

        return intent;
    }

    public static void performLoginSegue(Activity activity) {
        final Intent intent =  getLoginIntent(activity);
        // The login outcome comes back to this activity's onActivityResult with request code
        // FB_LOGIN.CODE, which is 0.
        activity.startActivityForResult(intent, REQUEST.FB_LOGIN.CODE);
    }

    public static void performRegistrationSegue(Activity activity) {
        final Intent intent = new Intent(activity, RegistrationActivity.class);
        activity.startActivityForResult(intent, REQUEST.REGISTRATION.CODE);
    }

    public static void performMainSegue(Activity activity) {
        final Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivityForResult(intent, REQUEST.MAIN.CODE);
    }

    public static void performMainSegue(Activity activity, int initialFragment) {
        final Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("initialFragment", initialFragment);
        activity.startActivityForResult(intent, REQUEST.MAIN.CODE);
        // Called right after starting the activity, with 0 for both animations, so the switch to
        // MainActivity shows no transition; the one-argument overload keeps the default animation.
        activity.overridePendingTransition(0, 0);
    }

    public static void performAddCarsSegue(Activity activity) {
        final Intent intent = new Intent(activity, AddCarsActivity.class);
        activity.startActivityForResult(intent, REQUEST.ADD_CARS.CODE);
    }

    public static void performLoaderSegue(Activity activity) {
        final Intent intent = new Intent(activity, LoaderActivity.class);
        activity.startActivityForResult(intent, REQUEST.LOADER.CODE);
    }

    /**
     * productLineId must not be null, because equals is called on it. Both branches use the
     * PRODUCT_CATEGORY request code, so the caller cannot tell them apart by code. The
     * consultation intent carries no productLineId, so getProductLineId returns null there.
     */
    public static void performProductCategorySegue(Activity activity, Integer productLineId) {
        // Product line 0 opens the consultation screen instead of a product category
        if (productLineId.equals(0)) {
            Intent consultIntent = new Intent(activity, ConsultationActivity.class);
            activity.startActivityForResult(consultIntent, REQUEST.PRODUCT_CATEGORY.CODE);
        } else {
            final Intent intent = new Intent(activity, ProductCategoryActivity.class);
            intent.putExtra("productLineId", productLineId);
            activity.startActivityForResult(intent, REQUEST.PRODUCT_CATEGORY.CODE);
        }
    }

    /**
     * The two extras are read back by getCategoryName and getMessage.
     */
    public static void performConsultCheckoutSegue(Activity activity, String categoryName, String message) {
        final Intent intent = new Intent(activity, ConsultationCheckoutActivity.class);
        intent.putExtra("categoryName", categoryName);
        intent.putExtra("message", message);
        activity.startActivityForResult(intent, REQUEST.CONSULT_CHECKOUT.CODE);
    }

    public static void performProductDetailSegue(Activity activity, Integer productId) {
        final Intent intent = new Intent(activity, ProductActivity.class);
        // An Integer argument binds to the Serializable overload of putExtra, so a null productId
        // is stored as null; getProductId later turns that into null through its -1 default.
        intent.putExtra("productId", productId);
        activity.startActivityForResult(intent, REQUEST.PRODUCT_DETAIL.CODE);
    }

    public static void performProductRegularServiceSegue(Activity activity, Integer productId) {
        final Intent intent = new Intent(activity, ProductRegularServiceActivity.class);
        intent.putExtra("productId", productId);
        activity.startActivityForResult(intent, REQUEST.PRODUCT_REGULAR_SERVICE.CODE);
    }

    public static void performCheckoutV2Segue(Activity activity) {
        final Intent intent = new Intent(activity, CheckoutV2Activity.class);
        activity.startActivityForResult(intent, REQUEST.CHECKOUTV2.CODE);
    }

    public static void performPickTimeV2Segue(Activity activity) {
        final Intent intent = new Intent(activity, TimePickerV2Activity.class);
        activity.startActivityForResult(intent, REQUEST.PICK_TIME_V2.CODE);
    }

    /**
     * Both ids go under their own keys and come back through getCategoryId and getSubcategoryId.
     * The request code is JOB even though the target is the subcategory screen.
     */
    public static void performSubcategorySegue(Activity activity, Integer categoryId, Integer subcategoryId) {
        final Intent intent = new Intent(activity, JobSubcategoryActivity.class);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("subcategoryId", subcategoryId);
        activity.startActivityForResult(intent, REQUEST.JOB.CODE);
    }

    public static void performCheckoutSegue(Activity activity) {
        final Intent intent = new Intent(activity, CheckoutActivity.class);
        activity.startActivityForResult(intent, REQUEST.CHECKOUT.CODE);
    }

    public static void performPickTimeSegue(Activity activity) {
        final Intent intent = new Intent(activity, TimePickerActivity.class);
        activity.startActivityForResult(intent, REQUEST.PICK_TIME.CODE);
    }

    public static void performConfirmationSegue(Activity activity) {
        final Intent intent = new Intent(activity, ConfirmationActivity.class);
        activity.startActivityForResult(intent, REQUEST.CONFIRMATION.CODE);
    }

    /**
     * Carries the consultation fields forward, and the confirmation screen can read them with
     * getCategoryName, getMessage, getUserName and getPhone.
     */
    public static void performConsultConfirmationSegue(Activity activity, String categoryName, String message, String name, String phone) {
        final Intent intent = new Intent(activity, ConsultConfirmationActivity.class);
        intent.putExtra("categoryName", categoryName);
        intent.putExtra("message", message);
        intent.putExtra("name", name);
        intent.putExtra("phone", phone);
        activity.startActivityForResult(intent, REQUEST.CONSULT_CONFIRMATION.CODE);
    }

    public static void performActiveOrdersSegue(Activity activity) {
        final Intent intent = new Intent(activity, ActiveOrdersActivity.class);
        activity.startActivityForResult(intent, REQUEST.ACTIVE_ORDERS.CODE);
    }

    public static void performCarDetailsSegue(Activity activity, String carId) {
        final Intent intent = new Intent(activity, CarDetailsActivity.class);
        intent.putExtra("carId", carId);
        activity.startActivityForResult(intent, REQUEST.CAR_DETAILS.CODE);
    }

    /**
     * Opens the same edit screen as performEditCarSegue, but without a carId extra, so getCarId
     * returns null there. It also uses the ADD_CAR code rather than EDIT_CAR, so the caller can
     * tell adding from editing.
     */
    public static void performNewCarSegue(Activity activity) {
        final Intent intent = new Intent(activity, CarDetailsEditActivity.class);
        activity.startActivityForResult(intent, REQUEST.ADD_CAR.CODE);
    }

    public static void performEditCarSegue(Activity activity, String carId) {
        final Intent intent = new Intent(activity, CarDetailsEditActivity.class);
        intent.putExtra("carId", carId);
        activity.startActivityForResult(intent, REQUEST.EDIT_CAR.CODE);
    }

    public static void performCartSegue(Activity activity) {
        final Intent intent = new Intent(activity, CartActivity.class);
        activity.startActivityForResult(intent, REQUEST.CART.CODE);
    }

    public static void performEditProfileSegue(Activity activity) {
        final Intent intent = new Intent(activity, EditProfileActivity.class);
        activity.startActivityForResult(intent, REQUEST.EDIT_PROFILE.CODE);
    }

    /**
     * cancelable is a boolean extra and source is a String. Neither has a getter in this class, so
     * the tracking screen must read them by these exact keys.
     */
    public static void performTrackOrderV2Segue(Activity activity, String orderNo, String source, boolean cancelable) {
        final Intent intent = new Intent(activity, OrderTrackingV2Activity.class);
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("cancelable", cancelable);
        intent.putExtra("source", source);
        activity.startActivityForResult(intent, REQUEST.TRACK_ORDER_V2.CODE);
    }

    /**
     * The coordinates go as double extras, so the map screen has to read them with getDoubleExtra
     * under the same keys.
     */
    public static void performShowMapSegue(Activity activity, double latitude, double longitude, String caption) {
        final Intent intent = new Intent(activity, MapsActivity.class);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("caption", caption);
        activity.startActivityForResult(intent, REQUEST.SHOW_MAP.CODE);
    }

    public static void performDisplayAgreementsSegue(Activity activity, ArrayList<String> jobKinds) {
        final Intent intent = new Intent(activity, AgreementsActivity.class);
        intent.putExtra("jobKinds", jobKinds);
        activity.startActivityForResult(intent, REQUEST.AGREEMENTS.CODE);
    }

    /**
     * setResult must come before finish for the code to reach the caller's onActivityResult. This
     * variant sends no data Intent, so the data the caller receives is null.
     */
    public static void unwindSegue(Activity activity, RESULT value) {
        activity.setResult(value.CODE);
        activity.finish();
    }

    /**
     * Returns all four consultation fields in the result data, where the caller reads them by
     * applying the same get helpers to the Intent passed to onActivityResult.
     */
    public static void unwindConsultationCheckoutSegue(Activity activity, RESULT value, String categoryName, String message, String name, String phone) {
        Intent intent = new Intent();
        intent.putExtra("categoryName", categoryName);
        intent.putExtra("message", message);
        intent.putExtra("name", name);
        intent.putExtra("phone", phone);

        activity.setResult(value.CODE, intent);
        activity.finish();
    }

    /**
     * Puts the carId into the result data for getCarId to read on return. The RESULT code is the
     * caller's choice and is not checked here.
     */
    public static void unwindAndReopenCarSegue(Activity activity, RESULT value, String carId) {
        Intent intent = new Intent();
        intent.putExtra("carId", carId);
        activity.setResult(value.CODE, intent);
        activity.finish();
    }

    /**
     * Returns only categoryName and message, so getUserName and getPhone give null on this result.
     */
    public static void unwindAndReopenConsultSegue(Activity activity, RESULT value, String categoryName, String message) {
        Intent intent = new Intent();

        intent.putExtra("categoryName", categoryName);
        intent.putExtra("message", message);

        activity.setResult(value.CODE, intent);
        activity.finish();
    }

    /**
     * Returns null for a missing key and also for any negative value, because -1 is the fallback.
     * For example, a stored 7 gives 7 and a stored 0 gives 0, while a stored -2 or a stored null
     * gives null.
     */
    public static Integer getProductLineId(Intent intent) {
        if (intent.hasExtra("productLineId")) {
            Integer productLineId = intent.getIntExtra("productLineId", -1);
            if (productLineId < 0) return null;
            return productLineId;
        }
        return null;
    }

    /**
     * Follows the same rule as getProductLineId for the "productId" key, which the product detail
     * and regular service segues write.
     */
    public static Integer getProductId(Intent intent) {
        if (intent.hasExtra("productId")) {
            Integer productId = intent.getIntExtra("productId", -1);
            if (productId < 0) return null;
            return productId;
        }

        return null;
    }

    /**
     * Reads the "categoryId" extra written by performSubcategorySegue, using the same
     * negative-to-null rule.
     */
    public static Integer getCategoryId(Intent intent) {
        if (intent.hasExtra("categoryId")) {
            Integer categoryId = intent.getIntExtra("categoryId", -1);
            if (categoryId < 0) return null;
            return categoryId;
        }
        return null;
    }

    /**
     * getStringExtra yields null when the key holds a non-String value, so null here means the key
     * is missing or holds another type.
     */
    public static String getCategoryName(Intent intent) {
        if (intent.hasExtra("categoryName")) {
            return intent.getStringExtra("categoryName");
        }
        return null;
    }

    /**
     * Reads the "name" key, which performConsultConfirmationSegue and
     * unwindConsultationCheckoutSegue write.
     */
    public static String getUserName(Intent intent) {
        if (intent.hasExtra("name")) {
            return intent.getStringExtra("name");
        }
        return null;
    }


    /**
     * Reads the "phone" key from the same two writers as getUserName.
     */
    public static String getPhone(Intent intent) {
        if (intent.hasExtra("phone")) {
            return intent.getStringExtra("phone");
        }
        return null;
    }

    /**
     * Applies the same negative-to-null rule to the "subcategoryId" key.
     */
    public static Integer getSubcategoryId(Intent intent) {
        if (intent.hasExtra("subcategoryId")) {
            Integer subcategoryId = intent.getIntExtra("subcategoryId", -1);
            if (subcategoryId < 0) return null;
            return subcategoryId;
        }
        return null;
    }

    /**
     * carId is a String extra written by performCarDetailsSegue, performEditCarSegue and
     * unwindAndReopenCarSegue; it is null after performNewCarSegue.
     */
    public static String getCarId(Intent intent) {
        if (intent.hasExtra("carId")) {
            return intent.getStringExtra("carId");
        }
        return null;
    }

    /**
     * Reads the "message" key written by the consultation perform and unwind segues.
     */
    public static String getMessage(Intent intent) {
        if (intent.hasExtra("message")) {
            return intent.getStringExtra("message");
        }
        return null;
    }
}
