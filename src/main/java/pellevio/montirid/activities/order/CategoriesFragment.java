/*
 * Drives the booking home screen: four tiles that report a chosen category to the host activity,
 * per-category badges that count booked items, a bottom bar with the cart total or car name, and a
 * top bar for active orders. On view creation it resolves the selected car and, if any of the
 * category 1, 2 or 3 product lists is missing from PRODUCTS, requests that car's products;
 * otherwise it computes the badges at once. updateCartIndicators always ends by calling
 * updateSnackbar, so badges and bottom bar are refreshed together. Checkout first goes to an
 * agreements screen when the cart holds a job whose kind is in a fixed list, and straight to
 * checkout otherwise.
 */
package pellevio.montirid.activities.order;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import pellevio.montirid.MainActivity;
import pellevio.montirid.MontirApplication;
import pellevio.montirid.R;
import pellevio.montirid.api.API;
import pellevio.montirid.api.ProductAPI;
import pellevio.montirid.data.CARS;
import pellevio.montirid.data.CART;
import pellevio.montirid.data.HISTORYV2;
import pellevio.montirid.data.LOCALE;
import pellevio.montirid.data.PRODUCTS;
import pellevio.montirid.helpers.Device;
import pellevio.montirid.intents.SEGUE;
import pellevio.montirid.model.BookingPayload;
import pellevio.montirid.model.BookingProduct;
import pellevio.montirid.model.BookingProductCategory;
import pellevio.montirid.model.BookingProductLine;
import pellevio.montirid.model.Car;
import pellevio.montirid.model.Job;
import pellevio.montirid.model.OrderGroup;
import pellevio.montirid.model.OrderJob;
import pellevio.montirid.model.OrderV2;
import pellevio.montirid.model.ProductPayload;

/**
 * The host must implement OnSelectCategoryListener, which onAttach enforces, and must also be a
 * MainActivity, because onCreateView casts it to reach its tab layout.
 */
public class CategoriesFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach; the tile click handlers call it, so they rely on
     * the fragment being attached.
     */
    private OnSelectCategoryListener mListener;
    /**
     * A fixed offset with no daylight-saving rules, used only to decide whether the availability
     * notice is shown.
     */
    private static final TimeZone JAKARTA_TIMEZONE = TimeZone.getTimeZone("GMT+7:00");

    private LinearLayout mFirstPage;
    private View mBookService;
    private View mBookDetailing;
    private View mBookEmergency;
    private FrameLayout mTopSnackbar;
    private TextView mTopSnackbarText;
    private Button mTopSnackbarButton;

    private View mBookConsult;

    private View mSnackbarShadow;
    private FrameLayout mSnackbar;
    private TextView mSnackbarText;
    private Button mSnackbarAction;

    private LinearLayout mServiceCartIndicator;
    private LinearLayout mDetailingCartIndicator;
    private LinearLayout mEmergencyCartIndicator;
    private TextView mServiceCartIndicatorText;
    private TextView mDetailingCartIndicatorText;
    private TextView mEmergencyCartIndicatorText;
    private TextView mNowAvailable;

    private TextView mServiceAvailable;


    public CategoriesFragment() {
        // Required empty public constructor
    }

    public static CategoriesFragment newInstance() {
        return new CategoriesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before onCreateView, so the language update happens before this fragment inflates
        // any view or reads any string.
        super.onCreate(savedInstanceState);
        MontirApplication.updateLanguage(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_categories, container, false);

        mFirstPage = (LinearLayout) view.findViewById(R.id.first_page);
        mBookService = view.findViewById(R.id.book_service);
        mBookDetailing = view.findViewById(R.id.book_detailing);
        mBookEmergency = view.findViewById(R.id.book_emergency);
        mTopSnackbar = (FrameLayout) view.findViewById(R.id.top_snackbar);
        mTopSnackbarText = (TextView) view.findViewById(R.id.top_snackbar_text);
        mTopSnackbarButton = (Button) view.findViewById(R.id.top_snackbar_action);

        mBookConsult = view.findViewById(R.id.book_consult);
        mSnackbarShadow = view.findViewById(R.id.snackbar_shadow);
        mSnackbar = (FrameLayout) view.findViewById(R.id.snackbar);
        mSnackbarText = (TextView) view.findViewById(R.id.snackbar_text);
        // Sets the point, measured from the view's top-left corner, around which the total text
        // scales or rotates.
        mSnackbarText.setPivotX(Device.dpToPixels(getContext(), 30));
        mSnackbarText.setPivotY(Device.dpToPixels(getContext(), 25));

        mSnackbarAction = (Button) view.findViewById(R.id.snackbar_action);

        // findViewById returns null when the inflated layout lacks this id, so the button is wired
        // only if present.
        if (mSnackbarAction != null) {
            mSnackbarAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    proceedToCheckout();
                }
            });
        }

        mServiceCartIndicator = (LinearLayout) view.findViewById(R.id.service_cart_indicator);
        mServiceCartIndicatorText = (TextView) view.findViewById(R.id.service_cart_indicator_text);
        mDetailingCartIndicator = (LinearLayout) view.findViewById(R.id.detailing_cart_indicator);
        mDetailingCartIndicatorText = (TextView) view.findViewById(R.id.detailing_cart_indicator_text);
        mEmergencyCartIndicator = (LinearLayout) view.findViewById(R.id.emergency_cart_indicator);
        mEmergencyCartIndicatorText = (TextView) view.findViewById(R.id.emergency_cart_indicator_text);

        mNowAvailable = (TextView) view.findViewById(R.id.now_available);
        mServiceAvailable = (TextView) view.findViewById(R.id.service_available);
        // Same null guard as the snackbar action: the notice is optional in the layout.
        if (mServiceAvailable != null) {
            // Both calendars start at the current time; the second is then moved to a fixed
            // moment, and set() leaves its milliseconds taken from now.
            Calendar calendarJakarta = Calendar.getInstance(JAKARTA_TIMEZONE);
            Calendar comparison = Calendar.getInstance(JAKARTA_TIMEZONE);

            comparison.set(2016, 11, 31, 0, 0, 0);

            // The notice is visible only while the current time is before that moment; afterwards
            // it is GONE, so it takes no space in the layout.
            if (calendarJakarta.compareTo(comparison) < 0) {
                mServiceAvailable.setVisibility(View.VISIBLE);
            } else {
                mServiceAvailable.setVisibility(View.GONE);
            }

        }

        // With no selected car, or an id that CARS cannot resolve, badges are computed from
        // whatever lists are cached; a missing list counts as zero and hides its badge.
        String carId = CART.getSelectedCarId(getContext());

        if (carId != null) {
            Car car = CARS.getCar(getContext(), carId);

            if (car != null) {
                // A request is made when any one of the three lists is missing; in that branch the
                // badges are not computed here but in the request's callbacks.
                if (PRODUCTS.getProductCategories(1) == null
                        || PRODUCTS.getProductCategories(2) == null
                        || PRODUCTS.getProductCategories(3) == null) {
                    getProducts(car);
                } else {
                    updateCartIndicators();
                }
            } else {
                updateCartIndicators();
            }
        } else{
            updateCartIndicators();
        }

        // Tile-to-category mapping is service 1, detailing 2, emergency 3 and consult 0; ids 1 to
        // 3 are the same ones used to select cached product lists.
        mBookService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSelectCategory(1);
            }
        });

        mBookDetailing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSelectCategory(2);
            }
        });

        mBookEmergency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSelectCategory(3);
            }
        });

        mBookConsult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSelectCategory(0);
            }
        });

        mTopSnackbarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly one active order opens its tracker directly, passing a null order number
                // if the list cannot be read; any other count opens the list of active orders.
                int activeOrderCount = HISTORYV2.getActiveOrdersCount();
                if (activeOrderCount == 1) {
                    ArrayList<OrderV2> activeOrders = HISTORYV2.getActiveOrders();
                    if (activeOrders != null) {
                        SEGUE.performTrackOrderV2Segue(getActivity(), activeOrders.get(0).orderNo, "active", true);
                    } else {
                        SEGUE.performTrackOrderV2Segue(getActivity(), null, "active", true);
                    }
                } else {
                    SEGUE.performActiveOrdersSegue(getActivity());
                }
            }
        });

        updateActiveOrdersIndicator();

        ((MainActivity)(getActivity())).tabLayout.setVisibility(View.GONE);

        // Sizes the first page to the screen height minus an 82 margin; because this runs after
        // the badge update above, it replaces any height updateSnackbar set during this call.
        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        mFirstPage.getLayoutParams().height = size.y - (int)Device.dpToPixels(getContext(), 82f);
        mFirstPage.requestLayout();


        return view;
    }

    /**
     * Needs car.year to be non-null, as toString() is called on it. The success path, a null
     * result and an error all recompute the indicators while the fragment still has its view.
     */
    public void getProducts(Car car) {

        // A null result leaves PRODUCTS as it was, so the badges are then counted from the
        // previous cache.
        API.ArrayListCallbackListener<BookingProductLine> listener = new API.ArrayListCallbackListener<BookingProductLine>() {
            @Override
            public void onSuccess(ArrayList<BookingProductLine> lines) {
                if (lines != null) {
                    PRODUCTS.setProductLines(lines);
                }
                if (getContext() != null && getView() != null) {
                    updateCartIndicators();
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (getContext() != null && getView() != null) {
                    updateCartIndicators();
                }
            }
        };

        // Make, model, year as text and trim identify the car for the request; results reach the
        // listener above.
        ProductAPI.getProductsAsync(getContext(),
                car.make,
                car.model,
                car.year.toString(),
                car.trim,
                listener);
    }

    /**
     * Moves the bottom bar and its shadow down by the converted 55 so they slide off-screen;
     * unlike the empty-cart branch of updateSnackbar, the first-page height is left unchanged.
     */
    public void hideSnackbar() {
        float size = Device.dpToPixels(getContext(), 55);
        mSnackbarShadow.setTranslationY(size);
        mSnackbar.setTranslationY(size);

    }

    /**
     * Does nothing once the fragment has no context. An empty cart hides the bar and restores the
     * 82 margin; a non-empty cart shows the bar at translation 0 and shrinks the page by 130
     * instead, the extra 48 leaving room for the bar.
     */
    public void updateSnackbar() {
        if (getContext() != null) {
            float size = Device.dpToPixels(getContext(), 55);

            if (CART.getGroups(getContext()).isEmpty()) {
                mSnackbarShadow.setTranslationY(size);
                mSnackbar.setTranslationY(size);

                Point size2 = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size2);
                mFirstPage.getLayoutParams().height = size2.y - (int)Device.dpToPixels(getContext(), 82f);
                mFirstPage.requestLayout();

            } else {
                // A null or zero total falls to the car-name branch; if no car resolves there, the
                // text and button keep whatever they showed before.
                Long total = CART.getTotal(getContext());

                if (total != null && total > 0) {
                    // The total is grouped with Indonesian number formatting and inserted into the
                    // total_rp string.
                    mSnackbarText.setText(String.format(getString(R.string.total_rp),
                            NumberFormat.getInstance(LOCALE.INDONESIA).format(total)));
                    mSnackbarAction.setVisibility(View.VISIBLE);
                    mSnackbarAction.setText(R.string.review_order_button);
                    // Registers the same checkout action again on each refresh, replacing the
                    // listener set in onCreateView.
                    mSnackbarAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            proceedToCheckout();
                        }
                    });
                } else {
                    String carId = CART.getSelectedCarId(getContext());

                    if (carId != null) {
                        Car car = CARS.getCar(getContext(), carId);

                        if (car != null) {
                            String carName = car.name;
                            mSnackbarText.setText(carName);
                            mSnackbarAction.setVisibility(View.GONE);
                        }
                    }
                }

                mSnackbarShadow.setTranslationY(0);
                mSnackbar.setTranslationY(0);

                Point size2 = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size2);
                mFirstPage.getLayoutParams().height = size2.y - (int)Device.dpToPixels(getContext(), 130f);
                mFirstPage.requestLayout();

            }
        }

    }

    /**
     * Reads the count once: zero hides the top bar, one uses a fixed singular string, and more
     * fills the count into a format string; a formatting failure is printed and leaves the
     * previous text in place.
     */
    public void updateActiveOrdersIndicator() {
        int activeOrders = HISTORYV2.getActiveOrdersCount();

        if (activeOrders > 0) {
            mTopSnackbar.setVisibility(View.VISIBLE);

            if (activeOrders > 1) {
                try {
                    mTopSnackbarText.setText(String.format(LOCALE.INDONESIA, getContext().getString(R.string.you_have_n_active_orders), activeOrders));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mTopSnackbarText.setText(R.string.you_have_1_active_order);
            }
        } else {
            mTopSnackbar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null when the booking has no entry with the product's id that is not already in
     * usedPayloads; the used check relies on contains, that is on equals.
     */
    public ProductPayload getProductPayload(BookingProduct product, BookingPayload payload, ArrayList<ProductPayload> usedPayloads) {
        ProductPayload selectedPayload = null;

        // The last matching payload not yet counted wins
        for (ProductPayload pPayload : payload.products) {
            if (pPayload.id.equals(product.id) && !usedPayloads.contains(pPayload)) {
                selectedPayload = pPayload;
            }
        }

        return selectedPayload;
    }

    /**
     * Counts, for each of categories 1, 2 and 3, how many booking entries match products listed in
     * that category, then refreshes the bottom bar. usedPayloads keeps one entry from being
     * counted twice within a category: with two booking entries of id A and product A listed in
     * two subcategories, the first listing takes one entry and the second takes the other, giving
     * 2; a third listing finds none and adds nothing.
     */
    public void updateCartIndicators() {
        BookingPayload bookingPayload = CART.getBooking(getContext());

        int regularProductTypeCount = 0;
        int detailingProductTypeCount = 0;
        int emergencyProductTypeCount = 0;

        ArrayList<ProductPayload> usedPayloads = new ArrayList<>();

        ArrayList<BookingProductCategory> regularProductCategories = PRODUCTS.getProductCategories(1);
        ArrayList<BookingProductCategory> detailingProductCategories = PRODUCTS.getProductCategories(2);
        ArrayList<BookingProductCategory> emergencyProductCategories = PRODUCTS.getProductCategories(3);

        if (regularProductCategories != null) {
            for (BookingProductCategory category : regularProductCategories) {
                for (BookingProduct product : category.getBookingProducts()) {
                    ProductPayload selectedPayload = getProductPayload(product, bookingPayload, usedPayloads);

                    if (selectedPayload != null) {
                        usedPayloads.add(selectedPayload);
                    }
                }
            }

            // Counts only entries matched to a product, so booking entries whose id matches no
            // listed product never show in a badge.
            regularProductTypeCount = usedPayloads.size();
        }

        if (regularProductTypeCount > 0) {
            mServiceCartIndicator.setVisibility(View.VISIBLE);
            mServiceCartIndicatorText.setText(String.valueOf(regularProductTypeCount));
        } else {
            mServiceCartIndicator.setVisibility(View.GONE);
        }

        // Cleared between categories, so an entry whose id appears in more than one category is
        // counted under each of them.
        usedPayloads.clear();

        if (detailingProductCategories != null) {
            for (BookingProductCategory category : detailingProductCategories) {
                for (BookingProduct product : category.getBookingProducts()) {
                    ProductPayload selectedPayload = getProductPayload(product, bookingPayload, usedPayloads);

                    if (selectedPayload != null) {
                        usedPayloads.add(selectedPayload);
                    }
                }
            }

            detailingProductTypeCount = usedPayloads.size();
        }

        if (detailingProductTypeCount > 0) {
            mDetailingCartIndicator.setVisibility(View.VISIBLE);
            mDetailingCartIndicatorText.setText(String.valueOf(detailingProductTypeCount));
        } else {
            mDetailingCartIndicator.setVisibility(View.GONE);
        }

        usedPayloads.clear();

        if (emergencyProductCategories != null) {
            for (BookingProductCategory category : emergencyProductCategories) {
                for (BookingProduct product : category.getBookingProducts()) {
                    ProductPayload selectedPayload = getProductPayload(product, bookingPayload, usedPayloads);

                    if (selectedPayload != null) {
                        usedPayloads.add(selectedPayload);
                    }
                }
            }

            emergencyProductTypeCount = usedPayloads.size();
        }

        // Only this badge is null-checked; the service and detailing badges are used without a
        // check.
        if (mEmergencyCartIndicator != null) {
            if (emergencyProductTypeCount > 0) {
                mEmergencyCartIndicator.setVisibility(View.VISIBLE);
                mEmergencyCartIndicatorText.setText(String.valueOf(emergencyProductTypeCount));
            } else {
                mEmergencyCartIndicator.setVisibility(View.GONE);
            }
        }

        // Runs on every badge refresh, including the ones triggered by product responses, so total
        // and page height follow the cart.
        updateSnackbar();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at once with a RuntimeException naming the host when it does not implement the
        // listener.
        if (context instanceof OnSelectCategoryListener) {
            mListener = (OnSelectCategoryListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSelectCategoryListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Scans every job in every cart group, skipping null jobs, and collects those whose kind is in
     * the list below; an empty cart or one with no listed kinds opens checkout directly.
     */
    public void proceedToCheckout() {
        ArrayList<OrderGroup> orderGroups = CART.getCart(getContext()).getGroups();

        ArrayList<String> jobKinds = new ArrayList<String>();

        for (OrderGroup group : orderGroups) {
            for (OrderJob orderJob : group.getOrderJobs()) {
                Job job = orderJob.getJob();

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
                            // One entry is added per matching job, so two jobs of the same kind
                            // put that kind in the list twice.
                            jobKinds.add(job.kind);
                            break;
                    }
                }
            }
        }

        // Any listed kind routes through the agreements screen with the collected kinds instead of
        // opening checkout.
        if (jobKinds.size() > 0) {
            // Display agreements!
            SEGUE.performDisplayAgreementsSegue(getActivity(), jobKinds);
        } else {
            SEGUE.performCheckoutSegue(getActivity());
        }
    }

    /**
     * Receives 0 to 3 as set by the tile click handlers in onCreateView.
     */
    public interface OnSelectCategoryListener {
        void onSelectCategory(int category);
    }
}
