/*
 * Shows one service order as a vertical timeline of steps (confirmation or cancelation, schedule,
 * trip, work, items, payment), with a map thumbnail, a list of ordered items and a cancel button.
 * onCreate first looks the order up by number in the cached active orders and then in the cached
 * history; if it is not found there, loadOrder fetches the list chosen by the "source" extra.
 * bindView turns the order's status into circle backgrounds, icons, head texts and line colors for
 * each step, decides whether the order can be canceled, and schedules refreshOrder through a
 * single Timer. refreshOrder fetches the active orders again and rebinds, so the screen keeps
 * updating every minute; onPause and onResume stop and restart that cycle, and an "orders-updated"
 * broadcast starts a refresh at once. The cancel flow sends a cancelation, reloads the cached
 * active list and returns to the caller with a cancel result.
 */
package pellevio.montirid.activities.history_ordertracking;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import pellevio.montirid.MontirApplication;
import pellevio.montirid.R;
import pellevio.montirid.api.API;
import pellevio.montirid.api.OrderAPI;
import pellevio.montirid.api.ServiceResponse;
import pellevio.montirid.data.HISTORYV2;
import pellevio.montirid.data.LOCALE;
import pellevio.montirid.helpers.Device;
import pellevio.montirid.helpers.Network;
import pellevio.montirid.intents.RESULT;
import pellevio.montirid.intents.SEGUE;
import pellevio.montirid.model.OrderCancelationV2;
import pellevio.montirid.model.OrderV2;
import pellevio.montirid.model.OrderedProductV2;
import pellevio.montirid.widget.BroadcastFilters;
import pellevio.montirid.widget.DividerItemDecoration;
import pellevio.montirid.widget.NotifiableActivity;

/**
 * Implements View.OnClickListener only for the call and SMS buttons, which onCreate registers with
 * this activity; every other click listener is an anonymous class.
 */
public class OrderTrackingV2Activity extends NotifiableActivity implements View.OnClickListener {

    /**
     * Number of the order on screen. It is set from the "orderNo" extra, or from the single result
     * of a load that started without one. refreshOrder matches on it and the cancel request sends
     * it, so it must be set before either runs.
     */
    private String mOrderNo = null;
    /**
     * Taken from the "source" extra. Only the exact text "active" makes loadOrder fetch active
     * orders; any other value, or no extra, fetches the history.
     */
    private String mSource = null;
    /**
     * The order currently bound. Each refresh that finds the same number replaces it, and the
     * click listeners read this field when clicked, not when they were set, so they always act on
     * the latest copy.
     */
    private OrderV2 mOrder = null;

    private NestedScrollView mNestedScrollView;
    private ImageView mHeaderImage;
    private NetworkImageView mSmallMap;

    /**
     * Cancelation row. Only the canceled statuses show it, and they hide the confirmation row in
     * its place, so exactly one of the two is visible after a bind.
     */
    private FrameLayout mCancelation, mCancelationCircle;
    private ImageView mCancelationIcon;
    private View mCancelationDownLine;
    private TextView mCancelationHead, mCancelationDetails;

    /**
     * Confirmation row. It also holds the mechanic label and the call and SMS buttons, whose
     * visibility bindView sets apart from the status switch.
     */
    private FrameLayout mConfirmation, mConfirmationCircle;
    private ImageView mConfirmationIcon;
    private View mConfirmationDownLine;
    private TextView mConfirmationHead, mConfirmationDetails, mConfirmationAgent;
    private Button mCall, mSms;

    private FrameLayout mSchedule, mScheduleCircle;
    private ImageView mScheduleIcon;
    private View mScheduleUpLine, mScheduleDownLine;
    private TextView mScheduleHead, mScheduleDetails;

    private FrameLayout mTrip, mTripCircle;
    private ImageView mTripIcon;
    private View mTripUpLine, mTripDownLine;
    private TextView mTripHead, mTripDetails;

    private FrameLayout mWork, mWorkCircle;
    private ImageView mWorkIcon;
    private View mWorkUpLine, mWorkDownLine;
    private TextView mWorkHead;

    /**
     * The items row carries only a connecting line; the ordered products themselves are listed in
     * mRecyclerView.
     */
    private FrameLayout mItems;
    private View mItemsLine;

    /**
     * Payment row. It has a second head and details pair for the tax amount, filled in every
     * status case next to the total.
     */
    private FrameLayout mPayment, mPaymentCircle;
    private ImageView mPaymentIcon;
    private View mPaymentUpLine;
    private TextView mPaymentHead, mPaymentDetails, mPpnHead, mPpnDetails;

    private RecyclerView mRecyclerView;
    private FloatingActionButton mFab;
    /**
     * Label beside the fab. Both bindView and the app bar offset listener set its visibility, and
     * the listener runs later, so its decision wins once the app bar moves.
     */
    private FrameLayout mFabCaption;
    /**
     * Pattern gives the day without padding, an abbreviated month name, a four-digit year and a
     * 24-hour time with unpadded hour and two-digit minutes. Month names come from
     * LOCALE.INDONESIA.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy H:mm", LOCALE.INDONESIA);

    /**
     * Last vertical offset seen from the app bar. It starts at 0, the offset of a fully expanded
     * bar, so a first callback reporting 0 changes nothing.
     */
    private int currentOffset;
    /**
     * Set by the status switch in bindView. The fab is shown only when this is true, and the
     * offset listener reads it on every change to decide the caption.
     */
    private boolean isCancelable = false;
    /**
     * Stays false for the first second after the first bind; the scroll listener snaps the view
     * back to the top during that time.
     */
    private boolean isScrollable = false;
    /**
     * Holds the single pending refresh. It is null until the first startTimer call and is never
     * set back to null afterwards; onResume uses a non-null value to know that refreshing had
     * started.
     */
    private Timer timer = null;
    /**
     * True between onPause and onResume. startTimer schedules nothing while it is set.
     */
    private boolean isPaused = false;
    /**
     * Set once the app bar offset listener has been added, so later binds do not add another.
     */
    private boolean isOffsetListenerAdded = false;

    /**
     * Finds all views, resolves the order from the cached lists or the network, and wires the
     * toolbar and buttons. The order is bound before the list's layout manager is set, but both
     * happen before the first layout pass.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MontirApplication.updateLanguage(this);
        setContentView(R.layout.activity_order_tracking_v2);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        // Most of these views are used later without null checks, so the layout must contain every
        // one of these ids.
        mNestedScrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view);

        mHeaderImage = (ImageView) findViewById(R.id.header_image);
        mSmallMap = (NetworkImageView) findViewById(R.id.small_map);

        mCancelation = (FrameLayout) findViewById(R.id.cancelation);
        mCancelationCircle = (FrameLayout) findViewById(R.id.cancelation_circle);
        mCancelationIcon = (ImageView) findViewById(R.id.cancelation_icon);
        mCancelationDownLine = findViewById(R.id.cancelation_down_line);
        mCancelationHead = (TextView) findViewById(R.id.cancelation_head);
        mCancelationDetails = (TextView) findViewById(R.id.cancelation_details);

        mConfirmation = (FrameLayout) findViewById(R.id.confirmation);
        mConfirmationCircle = (FrameLayout) findViewById(R.id.confirmation_circle);
        mConfirmationIcon = (ImageView) findViewById(R.id.confirmation_icon);
        mConfirmationDownLine = findViewById(R.id.confirmation_down_line);
        mConfirmationHead = (TextView) findViewById(R.id.confirmation_head);
        mConfirmationDetails = (TextView) findViewById(R.id.confirmation_details);
        mConfirmationAgent = (TextView) findViewById(R.id.confirmation_agent);
        mCall = (Button) findViewById(R.id.call);
        mSms = (Button) findViewById(R.id.sms);

        mSchedule = (FrameLayout) findViewById(R.id.schedule);
        mScheduleCircle = (FrameLayout) findViewById(R.id.schedule_circle);
        mScheduleIcon = (ImageView) findViewById(R.id.schedule_icon);
        mScheduleUpLine = findViewById(R.id.schedule_up_line);
        mScheduleDownLine = findViewById(R.id.schedule_down_line);
        mScheduleHead = (TextView) findViewById(R.id.schedule_head);
        mScheduleDetails = (TextView) findViewById(R.id.schedule_details);

        mTrip = (FrameLayout) findViewById(R.id.trip);
        mTripCircle = (FrameLayout) findViewById(R.id.trip_circle);
        mTripIcon = (ImageView) findViewById(R.id.trip_icon);
        mTripUpLine = findViewById(R.id.trip_up_line);
        mTripDownLine = findViewById(R.id.trip_down_line);
        mTripHead = (TextView) findViewById(R.id.trip_head);
        mTripDetails = (TextView) findViewById(R.id.trip_details);

        mWork = (FrameLayout) findViewById(R.id.work);
        mWorkCircle = (FrameLayout) findViewById(R.id.work_circle);
        mWorkIcon = (ImageView) findViewById(R.id.work_icon);
        mWorkUpLine = findViewById(R.id.work_up_line);
        mWorkDownLine = findViewById(R.id.work_down_line);
        mWorkHead = (TextView) findViewById(R.id.work_head);

        mItems = (FrameLayout) findViewById(R.id.items);
        mItemsLine = findViewById(R.id.items_line);

        mPayment = (FrameLayout) findViewById(R.id.payment);
        mPaymentCircle = (FrameLayout) findViewById(R.id.payment_circle);
        mPaymentIcon = (ImageView) findViewById(R.id.payment_icon);
        mPaymentUpLine = findViewById(R.id.payment_up_line);
        mPaymentHead = (TextView) findViewById(R.id.payment_head);
        mPaymentDetails = (TextView) findViewById(R.id.payment_details);
        mPpnHead = (TextView) findViewById(R.id.ppn_head);
        mPpnDetails = (TextView) findViewById(R.id.ppn_details);

        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mFab = (FloatingActionButton) findViewById(R.id.fab);
        mFabCaption = (FrameLayout) findViewById(R.id.fab_caption);

        Intent intent = getIntent();

        // An intent without "orderNo" leaves mOrderNo and mOrder null, which sends the screen
        // straight to loadOrder.
        if (intent.hasExtra("orderNo")) {
            mOrderNo = intent.getStringExtra("orderNo");

            if (mOrderNo != null) {
                // Active orders are searched first; each cached order needs a non-null orderNo
                // because equals is called on it.
                ArrayList<OrderV2> activeOrders = HISTORYV2.getActiveOrders();

                if (activeOrders != null) {
                    for (OrderV2 order : activeOrders) {
                        if (order.orderNo.equals(mOrderNo)) {
                            mOrder = order;
                            break;
                        }
                    }
                }

                // The history is searched only when no active order matched, so an order present
                // in both lists binds from the active copy.
                if (mOrder == null) {
                    ArrayList<OrderV2> orderHistory = HISTORYV2.getOrderHistory();

                    if (orderHistory != null) {
                        for (OrderV2 order : orderHistory) {
                            if (order.orderNo.equals(mOrderNo)) {
                                mOrder = order;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Read after the cache lookup because only loadOrder uses it, and loadOrder runs just
        // below.
        if (intent.hasExtra("source"))
            mSource = intent.getStringExtra("source");

        if (mOrder != null) {
            bindView();
        } else {
            // Hides every timeline row and the fab before fetching, so nothing shows behind the
            // spinner until the response binds or the screen closes.
            clearView();
            loadOrder();
        }

        // The layout manager and divider are set once here. bindView only swaps the adapter;
        // adding the decoration in bindView would stack another divider on every refresh.
        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(this));
        }

        if (myToolbar != null) {
            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }

            // The toolbar's up arrow leaves through the same unwind path as the other exits, with
            // a BACK result.
            myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SEGUE.unwindSegue(OrderTrackingV2Activity.this, RESULT.BACK);
                }
            });
        }

        // Both buttons go to onClick below, which tells them apart by view id.
        mCall.setOnClickListener(this);
        mSms.setOnClickListener(this);
    }

    /**
     * Fetches the order list chosen by mSource behind a blocking spinner. It binds the matching
     * order or leaves the screen when none matches. A network error shows a message and goes back.
     */
    private void loadOrder() {
        // Indeterminate spinner that blocks the screen during the fetch. Every success and error
        // path below dismisses it before binding or leaving.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.getting_order_details));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        // The null check comes first so that a missing "source" extra does not reach equals and
        // instead falls to the history branch.
        if (mSource != null && mSource.equals("active")) {
            OrderAPI.getActiveOrdersV2Async(OrderTrackingV2Activity.this, new API.ArrayListCallbackListener<OrderV2>() {
                @Override
                public void onSuccess(ArrayList<OrderV2> result) {
                    progressDialog.dismiss();

                    if (result != null) {
                        // The fetched list replaces the cached active orders and the cached
                        // history is dropped, so the next screen that reads the history loads it
                        // again.
                        HISTORYV2.setActiveOrders(result);
                        HISTORYV2.setOrderHistory(null);

                        // A single result is taken only when the screen opened with no orderNo
                        // (the top bar without a cached list), and mOrderNo is then set so later
                        // refreshes and a cancel target that order. An orderNo that was given is
                        // matched by number below.
                        if (result.size() == 1 && mOrderNo == null) {
                            mOrder = result.get(0);
                            mOrderNo = mOrder.orderNo;
                            bindView();
                            return;
                        } else {
                            // Otherwise the order is matched by number. An empty list matches
                            // nothing and falls through to leaving the screen.
                            for (OrderV2 order : result) {
                                if (order.orderNo.equals(mOrderNo)) {
                                    mOrder = order;
                                    bindView();
                                    return;
                                }
                            }
                        }
                    }

                    // No matching active order: the caller is sent to the active orders list
                    // instead of simply going back.
                    SEGUE.unwindSegue(OrderTrackingV2Activity.this, RESULT.GOTO_ACTIVE_ORDERS);
                }

                @Override
                public void onError(VolleyError error) {
                    // Any network failure ends the screen, because there is no order to show.
                    progressDialog.dismiss();
                    Toast.makeText(OrderTrackingV2Activity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                    SEGUE.unwindSegue(OrderTrackingV2Activity.this, RESULT.BACK);
                }
            });
        } else {
            // History branch, taken for every source other than "active". It stores the result the
            // other way round: history filled, active orders dropped.
            OrderAPI.getOrderHistoryV2Async(OrderTrackingV2Activity.this, new API.ArrayListCallbackListener<OrderV2>() {
                @Override
                public void onSuccess(ArrayList<OrderV2> result) {
                    progressDialog.dismiss();

                    if (result != null) {
                        HISTORYV2.setOrderHistory(result);
                        HISTORYV2.setActiveOrders(null);

                        // Same single-result rule as the active branch: a lone order is adopted
                        // only when no orderNo was given.
                        if (result.size() == 1 && mOrderNo == null) {
                            mOrder = result.get(0);
                            mOrderNo = mOrder.orderNo;
                            bindView();
                            return;
                        } else {
                            for (OrderV2 order : result) {
                                if (order.orderNo.equals(mOrderNo)) {
                                    mOrder = order;
                                    bindView();
                                    return;
                                }
                            }
                        }
                    }

                    // Unlike the active branch, a history miss just goes back.
                    SEGUE.unwindSegue(OrderTrackingV2Activity.this, RESULT.BACK);
                }

                @Override
                public void onError(VolleyError error) {
                    progressDialog.dismiss();
                    Toast.makeText(OrderTrackingV2Activity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                    SEGUE.unwindSegue(OrderTrackingV2Activity.this, RESULT.BACK);
                }
            });
        }
    }

    /**
     * Background refresh run by the timer and by the "orders-updated" broadcast. It always fetches
     * the active orders, whatever the source was, and with no spinner, then schedules the next run
     * itself.
     */
    private void refreshOrder() {
        OrderAPI.getActiveOrdersV2Async(OrderTrackingV2Activity.this, new API.ArrayListCallbackListener<OrderV2>() {
            @Override
            public void onSuccess(ArrayList<OrderV2> result) {
                // A null result skips the rebind but still reaches the reschedule below, so
                // refreshing carries on.
                if (result != null) {
                    HISTORYV2.setActiveOrders(result);
                    HISTORYV2.setOrderHistory(null);

                    // An order that has left the active list, for example after it was finished,
                    // finds no match; mOrder and the screen then keep the last bound state.
                    for (OrderV2 order : result) {
                        if (order.orderNo.equals(mOrderNo)) {
                            mOrder = order;
                            bindView();
                            break;
                        }
                    }
                }

                // A success waits a full minute. When a match was bound, bindView has already
                // scheduled one, and this call replaces it with the same delay.
                startTimer(60000);
            }

            @Override
            public void onError(VolleyError error) {
                // A failed fetch retries after 30 seconds instead of 60.
                startTimer(30000);
            }
        });
    }

    /**
     * Blank state used while loadOrder is fetching; bindView turns the right rows back on.
     */
    private void clearView() {
        mCancelation.setVisibility(View.GONE);
        mConfirmation.setVisibility(View.GONE);
        mSchedule.setVisibility(View.GONE);
        mTrip.setVisibility(View.GONE);
        mWork.setVisibility(View.GONE);
        mItems.setVisibility(View.GONE);
        mPayment.setVisibility(View.GONE);
        mFab.setVisibility(View.GONE);
        mFabCaption.setVisibility(View.GONE);
        // With isCancelable false, the offset listener also keeps the caption hidden if it fires
        // during loading.
        isCancelable = false;
    }

    /**
     * Fills every row from mOrder and restarts the refresh timer. It is called again on each
     * refresh, so each step sets every view it touches instead of relying on what was there
     * before.
     */
    private void bindView() {
        // The map thumbnail is set only when the order has a location with both coordinates;
        // otherwise it keeps whatever it showed before.
        if (mSmallMap != null && mOrder != null) {
            if (mOrder.location != null && mOrder.location.lat != null && mOrder.location.lng != null) {
                // Locale.US keeps a dot as the decimal mark inside %f whatever the device locale.
                // %f prints six decimals, so lat 1.5 and lng 2.25 become
                // "center=1.500000,2.250000".
                String url = String.format(Locale.US, "http://maps.google.com/maps/api/staticmap?center=%f,%f&zoom=15&size=400x400&scale=2&sensor=false", mOrder.location.lat, mOrder.location.lng);
                mSmallMap.setImageUrl(url, Network.getImageLoader(this));

                // The coordinates are checked again at click time because a later refresh may have
                // replaced mOrder with one that has no location.
                mSmallMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOrder.location != null && mOrder.location.lat != null && mOrder.location.lng != null)
                            SEGUE.performShowMapSegue(OrderTrackingV2Activity.this, mOrder.location.lat, mOrder.location.lng, mOrder.location.name);
                    }
                });
            }
        }

        // Call button and mechanic label depend on a mechanic being assigned and on the status.
        // The SMS button's visibility is never changed here.
        if (mOrder != null && mOrder.mechanic != null) {
            // In these five statuses the order is finished or canceled, so the call button and
            // mechanic label are hidden. ClearToGo is not in this list, so both stay visible for
            // it.
            if (mOrder.status.equals("WorkDone") || mOrder.status.equals("Complete") || mOrder.status.equals("Canceled") || mOrder.status.equals("UserCanceled") || mOrder.status.equals("Spam")) {
                mCall.setVisibility(View.GONE);
                mConfirmationAgent.setVisibility(View.GONE);
            } else {
                mCall.setVisibility(View.VISIBLE);
                mConfirmationAgent.setVisibility(View.VISIBLE);

                // Label text is built from a fixed English prefix, not from a string resource.
                mConfirmationAgent.setText("Montir name : " + mOrder.mechanic.name);
            }
        } else {
            // No order or no mechanic hides both, which also clears a label left from an earlier
            // bind.
            mCall.setVisibility(View.GONE);
            mConfirmationAgent.setVisibility(View.GONE);
        }

        if (mOrder != null) {
            // When a quotation is needed, every case shows the ask-for-a-quote text and a dash
            // instead of amounts.
            Boolean isQuote = mOrder.needsQuotation();
            long total = mOrder.getTotal();
            // The shown total includes tax when ppn is present. Example: getTotal 100000 and ppn
            // 10000 give 110000 on the total line and 10000 on the tax line.
            if (mOrder.ppn != null) total = total + mOrder.ppn;

            // Each case sets a whole timeline state. A status that matches no case changes no row
            // and leaves isCancelable as it was, so the views keep their earlier state, or the
            // hidden state from clearView.
            switch (mOrder.status) {
                // Waiting for confirmation: the confirmation step is the current one, every later
                // step is pending, and the order can still be canceled.
                case "Awaiting":
                    isCancelable = true;

                    mCancelation.setVisibility(View.GONE);
                    mConfirmation.setVisibility(View.VISIBLE);
                    mSchedule.setVisibility(View.VISIBLE);
                    mTrip.setVisibility(View.VISIBLE);
                    mWork.setVisibility(View.VISIBLE);
                    mItems.setVisibility(View.VISIBLE);
                    mPayment.setVisibility(View.VISIBLE);

                    // Across all cases the circle tells the step's state: circle_green for done,
                    // circle_orange for current, circle_light_gray for pending. The head text
                    // color below is chosen to go with it.
                    mConfirmationCircle.setBackgroundResource(R.drawable.circle_orange);
                    mScheduleCircle.setBackgroundResource(R.drawable.circle_light_gray);
                    mTripCircle.setBackgroundResource(R.drawable.circle_light_gray);
                    mWorkCircle.setBackgroundResource(R.drawable.circle_light_gray);
                    mPaymentCircle.setBackgroundResource(R.drawable.circle_light_gray);

                    mConfirmationIcon.setImageResource(R.drawable.ic_hourglass_empty_white);
                    mScheduleIcon.setImageResource(R.drawable.ic_alarm_white);
                    mTripIcon.setImageResource(R.drawable.ic_local_shipping_white);
                    mWorkIcon.setImageResource(R.drawable.ic_build_white);
                    mPaymentIcon.setImageResource(R.drawable.ic_payment_white);

                    mConfirmationHead.setText(R.string.awaiting_confirmation);
                    // The same value is paired with circle_orange in every case, and 0xFF888888
                    // with pending steps.
                    mConfirmationHead.setTextColor(0xFFF06000);
                    mConfirmationDetails.setText(String.format(LOCALE.INDONESIA, "Order No: %s", mOrder.orderNo));

                    // Each line takes the done color only when the steps at both ends are done;
                    // the line leading into the current step stays gray.
                    mConfirmationDownLine.setBackgroundColor(0xFFCCCCCC);

                    mScheduleHead.setText(R.string.scheduled_at);
                    mScheduleHead.setTextColor(0xFF888888);

                    mScheduleUpLine.setBackgroundColor(0xFFCCCCCC);
                    mScheduleDownLine.setBackgroundColor(0xFFCCCCCC);

                    // When no scheduled time is set, the requested time is shown instead; one of
                    // the two must be non-null.
                    mScheduleDetails.setText(this.dateFormat.format(mOrder.scheduled != null ? mOrder.scheduled : mOrder.requested));

                    mTripHead.setText(R.string.location_is_set);
                    mTripHead.setTextColor(0xFF888888);

                    mTripUpLine.setBackgroundColor(0xFFCCCCCC);
                    mTripDownLine.setBackgroundColor(0xFFCCCCCC);

                    // A null location leaves the trip text empty. Details that are null or the
                    // literal text "null" count as absent, so only the address shows; address "A"
                    // with details "B" gives "A, B".
                    if (mOrder.location == null)
                        mTripDetails.setText("");
                    else if (mOrder.location.details != null && !mOrder.location.details.equals("null"))
                        mTripDetails.setText(String.format(LOCALE.INDONESIA, "%s, %s", mOrder.location.address, mOrder.location.details));
                    else
                        mTripDetails.setText(mOrder.location.address);

                    mWorkHead.setText(R.string.work_has_not_started);
                    mWorkHead.setTextColor(0xFF888888);

                    mWorkUpLine.setBackgroundColor(0xFFCCCCCC);

                    mWorkDownLine.setBackgroundColor(0xFFCCCCCC);
                    mItemsLine.setBackgroundColor(0xFFCCCCCC);

                    mPaymentHead.setText(R.string.order_total_charge);
                    mPaymentHead.setTextColor(0xFF888888);

                    mPaymentUpLine.setBackgroundColor(0xFFCCCCCC);

                    mPpnHead.setText(R.string.ppn_10);
                    mPpnHead.setTextColor(0xFF888888);

                    // The quote text replaces the amounts, and the tax line shows a dash even when
                    // ppn is set.
                    if (isQuote) {
                        mPaymentDetails.setText(getString(R.string.ask_for_a_quote));
                        mPpnDetails.setText("-");
                    } else {
                        // The amount is formatted with the grouping rules of LOCALE.INDONESIA; the
                        // formatter is created again for each use.
                        mPaymentDetails.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(total));

                        if (mOrder.ppn != null)
                            mPpnDetails.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(mOrder.ppn));
                        else
                            mPpnDetails.setText("-");
                    }
                    break;

                // Confirmed: the confirmation step is done and the schedule step becomes current.
                // Still cancelable.
                case "Confirmed":
                    isCancelable = true;

                    mCancelation.setVisibility(View.GONE);
                    mConfirmation.setVisibility(View.VISIBLE);
                    mSchedule.setVisibility(View.VISIBLE);
                    mTrip.setVisibility(View.VISIBLE);
                    mWork.setVisibility(View.VISIBLE);
                    mItems.setVisibility(View.VISIBLE);
                    mPayment.setVisibility(View.VISIBLE);

                    mConfirmationCircle.setBackgroundResource(R.drawable.circle_green);
                    mScheduleCircle.setBackgroundResource(R.drawable.circle_orange);
                    mTripCircle.setBackgroundResource(R.drawable.circle_light_gray);
                    mWorkCircle.setBackgroundResource(R.drawable.circle_light_gray);
                    mPaymentCircle.setBackgroundResource(R.drawable.circle_light_gray);

                    mConfirmationIcon.setImageResource(R.drawable.ic_check_white);
                    mScheduleIcon.setImageResource(R.drawable.ic_alarm_white);
                    mTripIcon.setImageResource(R.drawable.ic_local_shipping_white);
                    mWorkIcon.setImageResource(R.drawable.ic_build_white);
                    mPaymentIcon.setImageResource(R.drawable.ic_payment_white);

                    mConfirmationHead.setText(R.string.order_confirmed);
                    mConfirmationHead.setTextColor(0xFF008800);
                    mConfirmationDetails.setText(String.format(LOCALE.INDONESIA, "Order No: %s", mOrder.orderNo));

                    mConfirmationDownLine.setBackgroundColor(0xFF008800);

                    mScheduleHead.setText(R.string.scheduled_at);
                    mScheduleHead.setTextColor(0xFFF06000);

                    mScheduleUpLine.setBackgroundColor(0xFF008800);
                    mScheduleDownLine.setBackgroundColor(0xFFCCCCCC);

                    mScheduleDetails.setText(this.dateFormat.format(mOrder.scheduled != null ? mOrder.scheduled : mOrder.requested));

                    mTripHead.setText(R.string.location_is_set);
                    mTripHead.setTextColor(0xFF888888);

                    mTripUpLine.setBackgroundColor(0xFFCCCCCC);
                    mTripDownLine.setBackgroundColor(0xFFCCCCCC);

                    if (mOrder.location == null)
                        mTripDetails.setText("");
                    else if (mOrder.location.details != null && !mOrder.location.details.equals("null"))
                        mTripDetails.setText(String.format(LOCALE.INDONESIA, "%s, %s", mOrder.location.address, mOrder.location.details));
                    else
                        mTripDetails.setText(mOrder.location.address);

                    mWorkHead.setText(R.string.work_has_not_started);
                    mWorkHead.setTextColor(0xFF888888);

                    mWorkUpLine.setBackgroundColor(0xFFCCCCCC);

                    mWorkDownLine.setBackgroundColor(0xFFCCCCCC);
                    mItemsLine.setBackgroundColor(0xFFCCCCCC);

                    mPaymentHead.setText(R.string.order_total_charge);
                    mPaymentHead.setTextColor(0xFF888888);

                    mPaymentUpLine.setBackgroundColor(0xFFCCCCCC);

                    mPpnHead.setText(R.string.ppn_10);
                    mPpnHead.setTextColor(0xFF888888);

                    if (isQuote) {
                        mPaymentDetails.setText(getString(R.string.ask_for_a_quote));
                        mPpnDetails.setText("-");
                    } else {
                        mPaymentDetails.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(total));

                        if (mOrder.ppn != null)
                            mPpnDetails.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(mOrder.ppn));
                        else
                            mPpnDetails.setText("-");
                    }
                    break;

                // Mechanic on the way: confirmation and schedule are done, and the trip step is
                // current with the on-the-way text. Still cancelable.
                case "OnTheWay":
                    isCancelable = true;

                    mCancelation.setVisibility(View.GONE);
                    mConfirmation.setVisibility(View.VISIBLE);
                    mSchedule.setVisibility(View.VISIBLE);
                    mTrip.setVisibility(View.VISIBLE);
                    mWork.setVisibility(View.VISIBLE);
                    mItems.setVisibility(View.VISIBLE);
                    mPayment.setVisibility(View.VISIBLE);

                    mConfirmationCircle.setBackgroundResource(R.drawable.circle_green);
                    mScheduleCircle.setBackgroundResource(R.drawable.circle_green);
                    mTripCircle.setBackgroundResource(R.drawable.circle_orange);
                    mWorkCircle.setBackgroundResource(R.drawable.circle_light_gray);
                    mPaymentCircle.setBackgroundResource(R.drawable.circle_light_gray);

                    mConfirmationIcon.setImageResource(R.drawable.ic_check_white);
                    mScheduleIcon.setImageResource(R.drawable.ic_alarm_on_white);
                    mTripIcon.setImageResource(R.drawable.ic_local_shipping_white);
                    mWorkIcon.setImageResource(R.drawable.ic_build_white);
                    mPaymentIcon.setImageResource(R.drawable.ic_payment_white);

                    mConfirmationHead.setText(R.string.order_confirmed);
                    mConfirmationHead.setTextColor(0xFF008800);
                    mConfirmationDetails.setText(String.format(LOCALE.INDONESIA, "Order No: %s", mOrder.orderNo));

                    mConfirmationDownLine.setBackgroundColor(0xFF008800);

                    mScheduleHead.setText(R.string.scheduled_at);
                    mScheduleHead.setTextColor(0xFF008800);

                    mScheduleUpLine.setBackgroundColor(0xFF008800);
                    mScheduleDownLine.setBackgroundColor(0xFF008800);

                    mScheduleDetails.setText(this.dateFormat.format(mOrder.scheduled != null ? mOrder.scheduled : mOrder.requested));

                    mTripHead.setText(R.string.on_the_way);
                    mTripHead.setTextColor(0xFFF06000);

                    mTripUpLine.setBackgroundColor(0xFF008800);

                    mTripDownLine.setBackgroundColor(0xFFCCCCCC);

                    if (mOrder.location == null)
                        mTripDetails.setText("");
                    else if (mOrder.location.details != null && !mOrder.location.details.equals("null"))
                        mTripDetails.setText(String.format(LOCALE.INDONESIA, "%s, %s", mOrder.location.address, mOrder.location.details));
                    else
                        mTripDetails.setText(mOrder.location.address);

                    mWorkHead.setText(R.string.work_has_not_started);
                    mWorkHead.setTextColor(0xFF888888);

                    mWorkUpLine.setBackgroundColor(0xFFCCCCCC);
                    mWorkDownLine.setBackgroundColor(0xFFCCCCCC);
                    mItemsLine.setBackgroundColor(0xFFCCCCCC);

                    mPaymentHead.setText(R.string.order_total_charge);
                    mPaymentHead.setTextColor(0xFF888888);

                    mPaymentUpLine.setBackgroundColor(0xFFCCCCCC);

                    mPpnHead.setText(R.string.ppn_10);
                    mPpnHead.setTextColor(0xFF888888);

                    if (isQuote) {
                        mPaymentDetails.setText(getString(R.string.ask_for_a_quote));
                        mPpnDetails.setText("-");
                    } else {
                        mPaymentDetails.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(total));

                        if (mOrder.ppn != null)
                            mPpnDetails.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(mOrder.ppn));
                        else
                            mPpnDetails.setText("-");
                    }
                    break;

                // Same circles and lines as OnTheWay; only the trip head differs, saying the
                // mechanic has arrived. Still cancelable.
                case "Arrived":
                    isCancelable = true;

                    mCancelation.setVisibility(View.GONE);
                    mConfirmation.setVisibility(View.VISIBLE);
                    mSchedule.setVisibility(View.VISIBLE);
                    mTrip.setVisibility(View.VISIBLE);
                    mWork.setVisibility(View.VISIBLE);
                    mItems.setVisibility(View.VISIBLE);
                    mPayment.setVisibility(View.VISIBLE);

                    mConfirmationCircle.setBackgroundResource(R.drawable.circle_green);
                    mScheduleCircle.setBackgroundResource(R.drawable.circle_green);
                    mTripCircle.setBackgroundResource(R.drawable.circle_orange);
                    mWorkCircle.setBackgroundResource(R.drawable.circle_light_gray);
                    mPaymentCircle.setBackgroundResource(R.drawable.circle_light_gray);

                    mConfirmationIcon.setImageResource(R.drawable.ic_check_white);
                    mScheduleIcon.setImageResource(R.drawable.ic_alarm_on_white);
                    mTripIcon.setImageResource(R.drawable.ic_local_shipping_white);
                    mWorkIcon.setImageResource(R.drawable.ic_build_white);
                    mPaymentIcon.setImageResource(R.drawable.ic_payment_white);

                    mConfirmationHead.setText(R.string.order_confirmed);
                    mConfirmationHead.setTextColor(0xFF008800);
                    mConfirmationDetails.setText(String.format(LOCALE.INDONESIA, "Order No: %s", mOrder.orderNo));

                    mConfirmationDownLine.setBackgroundColor(0xFF008800);

                    mScheduleHead.setText(R.string.scheduled_at);
                    mScheduleHead.setTextColor(0xFF008800);

                    mScheduleUpLine.setBackgroundColor(0xFF008800);
                    mScheduleDownLine.setBackgroundColor(0xFF008800);

                    mScheduleDetails.setText(this.dateFormat.format(mOrder.scheduled != null ? mOrder.scheduled : mOrder.requested));

                    mTripHead.setText(R.string.arrived_at_destination);
                    mTripHead.setTextColor(0xFFF06000);

                    mTripUpLine.setBackgroundColor(0xFF008800);

                    mTripDownLine.setBackgroundColor(0xFFCCCCCC);

                    if (mOrder.location == null)
                        mTripDetails.setText("");
                    else if (mOrder.location.details != null && !mOrder.location.details.equals("null"))
                        mTripDetails.setText(String.format(LOCALE.INDONESIA, "%s, %s", mOrder.location.address, mOrder.location.details));
                    else
                        mTripDetails.setText(mOrder.location.address);

                    mWorkHead.setText(R.string.work_has_not_started);
                    mWorkHead.setTextColor(0xFF888888);

                    mWorkUpLine.setBackgroundColor(0xFFCCCCCC);
                    mWorkDownLine.setBackgroundColor(0xFFCCCCCC);
                    mItemsLine.setBackgroundColor(0xFFCCCCCC);

                    mPaymentHead.setText(R.string.order_total_charge);
                    mPaymentHead.setTextColor(0xFF888888);

                    mPaymentUpLine.setBackgroundColor(0xFFCCCCCC);

                    mPpnHead.setText(R.string.ppn_10);
                    mPpnHead.setTextColor(0xFF888888);

                    if (isQuote) {
                        mPaymentDetails.setText(getString(R.string.ask_for_a_quote));
                        mPpnDetails.setText("-");
                    } else {
                        mPaymentDetails.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(total));

                        if (mOrder.ppn != null)
                            mPpnDetails.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(mOrder.ppn));
                        else
                            mPpnDetails.setText("-");
                    }
                    break;

                // Work in progress: the trip step is done and the work step is current, yet the
                // fab stays, since isCancelable is still true here.
                case "InProgress":
                    isCancelable = true;

                    mCancelation.setVisibility(View.GONE);
                    mConfirmation.setVisibility(View.VISIBLE);
                    mSchedule.setVisibility(View.VISIBLE);
                    mTrip.setVisibility(View.VISIBLE);
                    mWork.setVisibility(View.VISIBLE);
                    mItems.setVisibility(View.VISIBLE);
                    mPayment.setVisibility(View.VISIBLE);

                    mConfirmationCircle.setBackgroundResource(R.drawable.circle_green);
                    mScheduleCircle.setBackgroundResource(R.drawable.circle_green);
                    mTripCircle.setBackgroundResource(R.drawable.circle_green);
                    mWorkCircle.setBackgroundResource(R.drawable.circle_orange);
                    mPaymentCircle.setBackgroundResource(R.drawable.circle_light_gray);

                    mConfirmationIcon.setImageResource(R.drawable.ic_check_white);
                    mScheduleIcon.setImageResource(R.drawable.ic_alarm_on_white);
                    mTripIcon.setImageResource(R.drawable.ic_local_shipping_white);
                    mWorkIcon.setImageResource(R.drawable.ic_build_white);
                    mPaymentIcon.setImageResource(R.drawable.ic_payment_white);

                    mConfirmationHead.setText(R.string.order_confirmed);
                    mConfirmationHead.setTextColor(0xFF008800);
                    mConfirmationDetails.setText(String.format(LOCALE.INDONESIA, "Order No: %s", mOrder.orderNo));

                    mConfirmationDownLine.setBackgroundColor(0xFF008800);

                    mScheduleHead.setText(R.string.scheduled_at);
                    mScheduleHead.setTextColor(0xFF008800);

                    mScheduleUpLine.setBackgroundColor(0xFF008800);
                    mScheduleDownLine.setBackgroundColor(0xFF008800);

                    mScheduleDetails.setText(this.dateFormat.format(mOrder.scheduled != null ? mOrder.scheduled : mOrder.requested));

                    mTripHead.setText(R.string.arrived_at_destination);
                    mTripHead.setTextColor(0xFF008800);

                    mTripUpLine.setBackgroundColor(0xFF008800);
                    mTripDownLine.setBackgroundColor(0xFF008800);

                    if (mOrder.location == null)
                        mTripDetails.setText("");
                    else if (mOrder.location.details != null && !mOrder.location.details.equals("null"))
                        mTripDetails.setText(String.format(LOCALE.INDONESIA, "%s, %s", mOrder.location.address, mOrder.location.details));
                    else
                        mTripDetails.setText(mOrder.location.address);

                    mWorkHead.setText(R.string.work_in_progress);
                    mWorkHead.setTextColor(0xFFF06000);

                    mWorkUpLine.setBackgroundColor(0xFF008800);
                    mWorkDownLine.setBackgroundColor(0xFFCCCCCC);
                    mItemsLine.setBackgroundColor(0xFFCCCCCC);

                    mPaymentHead.setText(R.string.order_total_charge);
                    mPaymentHead.setTextColor(0xFF888888);

                    mPaymentUpLine.setBackgroundColor(0xFFCCCCCC);

                    mPpnHead.setText(R.string.ppn_10);
                    mPpnHead.setTextColor(0xFF888888);

                    if (isQuote) {
                        mPaymentDetails.setText(getString(R.string.ask_for_a_quote));
                        mPpnDetails.setText("-");
                    } else {
                        mPaymentDetails.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(total));

                        if (mOrder.ppn != null)
                            mPpnDetails.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(mOrder.ppn));
                        else
                            mPpnDetails.setText("-");
                    }
                    break;

                // Work finished: both statuses share one layout. The work step is done with a
                // thumbs-up icon, payment stays pending, and canceling is no longer offered.
                case "WorkDone":
                case "ClearToGo":
                    isCancelable = false;

                    mCancelation.setVisibility(View.GONE);
                    mConfirmation.setVisibility(View.VISIBLE);
                    mSchedule.setVisibility(View.VISIBLE);
                    mTrip.setVisibility(View.VISIBLE);
                    mWork.setVisibility(View.VISIBLE);
                    mItems.setVisibility(View.VISIBLE);
                    mPayment.setVisibility(View.VISIBLE);

                    mConfirmationCircle.setBackgroundResource(R.drawable.circle_green);
                    mScheduleCircle.setBackgroundResource(R.drawable.circle_green);
                    mTripCircle.setBackgroundResource(R.drawable.circle_green);
                    mWorkCircle.setBackgroundResource(R.drawable.circle_green);
                    mPaymentCircle.setBackgroundResource(R.drawable.circle_light_gray);

                    mConfirmationIcon.setImageResource(R.drawable.ic_check_white);
                    mScheduleIcon.setImageResource(R.drawable.ic_alarm_on_white);
                    mTripIcon.setImageResource(R.drawable.ic_local_shipping_white);
                    mWorkIcon.setImageResource(R.drawable.ic_thumb_up_white);
                    mPaymentIcon.setImageResource(R.drawable.ic_payment_white);

                    mConfirmationHead.setText(R.string.order_confirmed);
                    mConfirmationHead.setTextColor(0xFF008800);
                    mConfirmationDetails.setText(String.format(LOCALE.INDONESIA, "Order No: %s", mOrder.orderNo));

                    mConfirmationDownLine.setBackgroundColor(0xFF008800);

                    mScheduleHead.setText(R.string.scheduled_at);
                    mScheduleHead.setTextColor(0xFF008800);

                    mScheduleUpLine.setBackgroundColor(0xFF008800);
                    mScheduleDownLine.setBackgroundColor(0xFF008800);

                    mScheduleDetails.setText(this.dateFormat.format(mOrder.scheduled != null ? mOrder.scheduled : mOrder.requested));

                    mTripHead.setText(R.string.arrived_at_destination);
                    mTripHead.setTextColor(0xFF008800);

                    mTripUpLine.setBackgroundColor(0xFF008800);
                    mTripDownLine.setBackgroundColor(0xFF008800);

                    if (mOrder.location == null)
                        mTripDetails.setText("");
                    else if (mOrder.location.details != null && !mOrder.location.details.equals("null"))
                        mTripDetails.setText(String.format(LOCALE.INDONESIA, "%s, %s", mOrder.location.address, mOrder.location.details));
                    else
                        mTripDetails.setText(mOrder.location.address);

                    mWorkHead.setText(R.string.completed);
                    mWorkHead.setTextColor(0xFF008800);

                    mWorkUpLine.setBackgroundColor(0xFF008800);
                    mWorkDownLine.setBackgroundColor(0xFFCCCCCC);
                    mItemsLine.setBackgroundColor(0xFFCCCCCC);

                    mPaymentHead.setText(R.string.order_total_charge);
                    mPaymentHead.setTextColor(0xFF888888);

                    mPaymentUpLine.setBackgroundColor(0xFFCCCCCC);

                    mPpnHead.setText(R.string.ppn_10);
                    mPpnHead.setTextColor(0xFF888888);

                    if (isQuote) {
                        mPaymentDetails.setText(getString(R.string.ask_for_a_quote));
                        mPpnDetails.setText("-");
                    } else {
                        mPaymentDetails.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(total));

                        if (mOrder.ppn != null)
                            mPpnDetails.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(mOrder.ppn));
                        else
                            mPpnDetails.setText("-");
                    }
                    break;

                // Every step is done, including payment. The payment head switches to the
                // total-paid text, while the tax head keeps the pending color.
                case "Complete":
                    isCancelable = false;

                    mCancelation.setVisibility(View.GONE);
                    mConfirmation.setVisibility(View.VISIBLE);
                    mSchedule.setVisibility(View.VISIBLE);
                    mTrip.setVisibility(View.VISIBLE);
                    mWork.setVisibility(View.VISIBLE);
                    mItems.setVisibility(View.VISIBLE);
                    mPayment.setVisibility(View.VISIBLE);

                    mConfirmationCircle.setBackgroundResource(R.drawable.circle_green);
                    mScheduleCircle.setBackgroundResource(R.drawable.circle_green);
                    mTripCircle.setBackgroundResource(R.drawable.circle_green);
                    mWorkCircle.setBackgroundResource(R.drawable.circle_green);
                    mPaymentCircle.setBackgroundResource(R.drawable.circle_green);

                    mConfirmationIcon.setImageResource(R.drawable.ic_check_white);
                    mScheduleIcon.setImageResource(R.drawable.ic_alarm_on_white);
                    mTripIcon.setImageResource(R.drawable.ic_local_shipping_white);
                    mWorkIcon.setImageResource(R.drawable.ic_thumb_up_white);
                    mPaymentIcon.setImageResource(R.drawable.ic_payment_white);

                    mConfirmationHead.setText(R.string.order_confirmed);
                    mConfirmationHead.setTextColor(0xFF008800);
                    mConfirmationDetails.setText(String.format(LOCALE.INDONESIA, "Order No: %s", mOrder.orderNo));

                    mConfirmationDownLine.setBackgroundColor(0xFF008800);

                    mScheduleHead.setText(R.string.scheduled_at);
                    mScheduleHead.setTextColor(0xFF008800);

                    mScheduleUpLine.setBackgroundColor(0xFF008800);
                    mScheduleDownLine.setBackgroundColor(0xFF008800);

                    mScheduleDetails.setText(this.dateFormat.format(mOrder.scheduled != null ? mOrder.scheduled : mOrder.requested));

                    mTripHead.setText(R.string.arrived_at_destination);
                    mTripHead.setTextColor(0xFF008800);

                    mTripUpLine.setBackgroundColor(0xFF008800);
                    mTripDownLine.setBackgroundColor(0xFF008800);

                    if (mOrder.location == null)
                        mTripDetails.setText("");
                    else if (mOrder.location.details != null && !mOrder.location.details.equals("null"))
                        mTripDetails.setText(String.format(LOCALE.INDONESIA, "%s, %s", mOrder.location.address, mOrder.location.details));
                    else
                        mTripDetails.setText(mOrder.location.address);

                    mWorkHead.setText(R.string.completed);
                    mWorkHead.setTextColor(0xFF008800);

                    mWorkUpLine.setBackgroundColor(0xFF008800);
                    mWorkDownLine.setBackgroundColor(0xFF008800);
                    mItemsLine.setBackgroundColor(0xFF008800);

                    mPaymentHead.setText(R.string.total_paid);
                    mPaymentHead.setTextColor(0xFF008800);

                    mPaymentUpLine.setBackgroundColor(0xFF008800);

                    mPpnHead.setText(R.string.ppn_10);
                    mPpnHead.setTextColor(0xFF888888);

                    if (isQuote) {
                        mPaymentDetails.setText(getString(R.string.ask_for_a_quote));
                        mPpnDetails.setText("-");
                    } else {
                        mPaymentDetails.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(total));

                        if (mOrder.ppn != null)
                            mPpnDetails.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(mOrder.ppn));
                        else
                            mPpnDetails.setText("-");
                    }
                    break;

                // Three statuses share the canceled layout: the cancelation row stands in for the
                // confirmation row, and every later step is shown as pending.
                case "Canceled":
                case "UserCanceled":
                case "Spam":
                    isCancelable = false;

                    mCancelation.setVisibility(View.VISIBLE);
                    mConfirmation.setVisibility(View.GONE);
                    mSchedule.setVisibility(View.VISIBLE);
                    mTrip.setVisibility(View.VISIBLE);
                    mWork.setVisibility(View.VISIBLE);
                    mItems.setVisibility(View.VISIBLE);
                    mPayment.setVisibility(View.VISIBLE);

                    mCancelationCircle.setBackgroundResource(R.drawable.circle_red);
                    mScheduleCircle.setBackgroundResource(R.drawable.circle_light_gray);
                    mTripCircle.setBackgroundResource(R.drawable.circle_light_gray);
                    mWorkCircle.setBackgroundResource(R.drawable.circle_light_gray);
                    mPaymentCircle.setBackgroundResource(R.drawable.circle_light_gray);

                    mCancelationIcon.setImageResource(R.drawable.ic_clear_white);
                    mScheduleIcon.setImageResource(R.drawable.ic_alarm_white);
                    mTripIcon.setImageResource(R.drawable.ic_local_shipping_white);
                    mWorkIcon.setImageResource(R.drawable.ic_build_white);
                    mPaymentIcon.setImageResource(R.drawable.ic_payment_white);

                    mCancelationDownLine.setBackgroundColor(0xFFCCCCCC);
                    mCancelationHead.setText(R.string.order_canceled);
                    mCancelationHead.setTextColor(0xFFCC0000);

                    mCancelationDownLine.setBackgroundColor(0xFFCCCCCC);
                    mCancelationDetails.setText(String.format(LOCALE.INDONESIA, "Order No: %s", mOrder.orderNo));

                    mScheduleHead.setText(R.string.scheduled_at);
                    mScheduleHead.setTextColor(0xFF888888);

                    mScheduleUpLine.setBackgroundColor(0xFFCCCCCC);
                    mScheduleDownLine.setBackgroundColor(0xFFCCCCCC);

                    // A canceled order still shows its scheduled or requested time and its
                    // location, in the pending color.
                    mScheduleDetails.setText(this.dateFormat.format(mOrder.scheduled != null ? mOrder.scheduled : mOrder.requested));

                    mTripHead.setText(R.string.location_is_set);
                    mTripHead.setTextColor(0xFF888888);

                    mTripUpLine.setBackgroundColor(0xFFCCCCCC);
                    mTripDownLine.setBackgroundColor(0xFFCCCCCC);

                    if (mOrder.location == null)
                        mTripDetails.setText("");
                    else if (mOrder.location.details != null && !mOrder.location.details.equals("null"))
                        mTripDetails.setText(String.format(LOCALE.INDONESIA, "%s, %s", mOrder.location.address, mOrder.location.details));
                    else
                        mTripDetails.setText(mOrder.location.address);

                    mWorkHead.setText(R.string.work_has_not_started);
                    mWorkHead.setTextColor(0xFF888888);

                    mWorkUpLine.setBackgroundColor(0xFFCCCCCC);
                    mWorkDownLine.setBackgroundColor(0xFFCCCCCC);
                    mItemsLine.setBackgroundColor(0xFFCCCCCC);

                    mPaymentHead.setText(R.string.order_total_charge);
                    mPaymentHead.setTextColor(0xFF888888);

                    mPaymentUpLine.setBackgroundColor(0xFFCCCCCC);

                    mPpnHead.setText(R.string.ppn_10);
                    mPpnHead.setTextColor(0xFF888888);

                    if (isQuote) {
                        mPaymentDetails.setText(getString(R.string.ask_for_a_quote));
                        mPpnDetails.setText("-");
                    } else {
                        mPaymentDetails.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(total));

                        if (mOrder.ppn != null)
                            mPpnDetails.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(mOrder.ppn));
                        else
                            mPpnDetails.setText("-");
                    }
                    break;
            }
        }

        // The item list is taken straight from the bound order, so each refresh shows the products
        // of the latest copy.
        ArrayList<OrderedProductV2> items = mOrder.orderedProducts;
        // A new adapter is made on every bind and replaces the old one, so the list fully rebuilds
        // each refresh.
        OrderedProductsV2RecyclerViewAdapter adapter = new OrderedProductsV2RecyclerViewAdapter(this, items);
        mRecyclerView.setAdapter(adapter);

        if (mFab != null) {
            // The fab shows only while isCancelable is set, unless the opener passed "cancelable"
            // false (history does).
            // The caption is made visible here unconditionally. The offset listener below hides it
            // on the next offset change whenever isCancelable is false.
            if (mOrder != null && getIntent().getBooleanExtra("cancelable", true) && isCancelable) {
                mFab.setVisibility(View.VISIBLE);
                mFabCaption.setVisibility(View.VISIBLE);

                // setOnClickListener replaces the previous listener, so rebinding never stacks
                // cancel dialogs.
                mFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel asks for confirmation first; only the positive button sends the
                        // request.
                        AlertDialog.Builder builder = new AlertDialog.Builder(OrderTrackingV2Activity.this);
                        builder.setTitle(R.string.cancel_order_prompt);
                        builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                final ProgressDialog progressDialog = new ProgressDialog(OrderTrackingV2Activity.this);
                                progressDialog.setMessage(getString(R.string.canceling_order));
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                progressDialog.setIndeterminate(true);
                                progressDialog.show();

                                // The request carries mOrderNo, not mOrder.orderNo. Both are the
                                // same once an order is bound, because every bind path matches or
                                // copies the number.
                                OrderCancelationV2 cancelation = new OrderCancelationV2(mOrderNo);

                                OrderAPI.cancelOrderV2Async(OrderTrackingV2Activity.this, cancelation, new API.ServiceCallbackListener() {
                                    @Override
                                    public void onSuccess(ServiceResponse response) {
                                        // Both caches are dropped before the refetch, so a failed
                                        // refetch does not leave the canceled order in the cached
                                        // active list.
                                        HISTORYV2.setActiveOrders(null);
                                        HISTORYV2.setOrderHistory(null);

                                        // The spinner stays up through this second request and is
                                        // dismissed in either of its callbacks.
                                        OrderAPI.getActiveOrdersV2Async(OrderTrackingV2Activity.this, new API.ArrayListCallbackListener<OrderV2>() {
                                            @Override
                                            public void onSuccess(ArrayList<OrderV2> result) {
                                                progressDialog.dismiss();

                                                // newest request first
                                                if (result != null)
                                                    Collections.sort(result, new Comparator<OrderV2>() {
                                                        @Override
                                                        public int compare(OrderV2 o1, OrderV2 o2) {
                                                            return o2.requested.compareTo(o1.requested);
                                                        }
                                                    });

                                                // The sorted result becomes the cached active list.
                                                // A null result stores null, the same as the cleared
                                                // state.
                                                HISTORYV2.setActiveOrders(result);
                                                HISTORYV2.setOrderHistory(null);

                                                // The caller gets a CANCEL result whether the
                                                // refetch succeeded or not, because the cancel
                                                // itself already went through.
                                                SEGUE.unwindSegue(OrderTrackingV2Activity.this, RESULT.CANCEL);
                                            }

                                            @Override
                                            public void onError(VolleyError error) {
                                                progressDialog.dismiss();

                                                // Without a fresh list, the cached count is lowered
                                                // by one to account for the canceled order. A count
                                                // of 0 is left alone, so it never goes negative.
                                                int activeOrders = HISTORYV2.getActiveOrdersCount();
                                                if (activeOrders > 0) {
                                                    activeOrders--;
                                                    HISTORYV2.setActiveOrdersCount(activeOrders);
                                                    HISTORYV2.setOrderHistory(null);
                                                }

                                                SEGUE.unwindSegue(OrderTrackingV2Activity.this, RESULT.CANCEL);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(VolleyError error) {
                                        progressDialog.dismiss();

                                        // A server reply is decoded into a ServiceResponse so its
                                        // code can pick the message; the screen stays open on
                                        // every error path.
                                        if (error.networkResponse != null) {
                                            // new String(byte[]) uses the platform default charset
                                            // to decode the body.
                                            ServiceResponse response = ServiceResponse.fromJson(new String(error.networkResponse.data));

                                            // A reply without a code shows no message at all; only
                                            // the dismissed spinner tells the user the request
                                            // ended.
                                            if (response.code != null) {
                                                switch (response.code) {
                                                    case "UnknownError":
                                                        Toast.makeText(OrderTrackingV2Activity.this, R.string.update_or_restart_app, Toast.LENGTH_LONG).show();
                                                        break;
                                                    case "OrderAlreadyInProgress":
                                                        Toast.makeText(OrderTrackingV2Activity.this, R.string.work_already_in_progress, Toast.LENGTH_LONG).show();
                                                        break;
                                                    case "OrderAlreadyCompleted":
                                                        Toast.makeText(OrderTrackingV2Activity.this, R.string.work_already_completed, Toast.LENGTH_LONG).show();
                                                        break;
                                                    case "OrderAlreadyCanceled":
                                                        Toast.makeText(OrderTrackingV2Activity.this, R.string.order_already_canceled, Toast.LENGTH_LONG).show();
                                                        break;
                                                    default:
                                                        Toast.makeText(OrderTrackingV2Activity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                                                        break;
                                                }
                                            }
                                        } else {
                                            // No response at all, such as a timeout or no
                                            // connection: the error is logged and a generic
                                            // message is shown.
                                            Log.e("VolleyError", error.toString());
                                            Toast.makeText(OrderTrackingV2Activity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            }
                        });

                        // A null listener means the No button only closes the dialog.
                        builder.setNegativeButton(R.string.no_button, null);
                        builder.create().show();
                    }
                });
            } else {
                mFab.setVisibility(View.GONE);
                mFabCaption.setVisibility(View.GONE);
            }
        }

        // Looks up the same fab_caption view as mFabCaption; the listener below captures this
        // local copy.
        final FrameLayout fabCaption = (FrameLayout) findViewById(R.id.fab_caption);
        final AppBarLayout appBar = (AppBarLayout) findViewById(R.id.app_bar);

        // bindView runs on every refresh, and without this flag each run would add one more offset
        // listener.
        if (appBar != null && !isOffsetListenerAdded) {
            isOffsetListenerAdded = true;
            // Limit is a negative pixel value, because the app bar offset is 0 when expanded and
            // falls as it collapses. If it came out as -312, an offset of -200 keeps the caption
            // and -400 hides it.
            final float pixelLimitFab = Device.dpToPixels(this, -104.0F);

            // hide the fab caption once the app bar has collapsed past the limit
            appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // Repeated callbacks with an unchanged offset are skipped. The listener reads
                    // isCancelable and mFab when it runs, so later binds change its result without
                    // adding another listener.
                    if (currentOffset != verticalOffset) {
                        currentOffset = verticalOffset;

                        // Equivalent to currentOffset >= pixelLimitFab. All three conditions must
                        // hold for the caption to show (no fab, no caption).
                        if (isCancelable && mFab.getVisibility() == View.VISIBLE && !(currentOffset < pixelLimitFab))
                            fabCaption.setVisibility(View.VISIBLE);
                        else
                            fabCaption.setVisibility(View.GONE);
                    }
                }
            });
        }

        if (mNestedScrollView != null) {
            // keep the view at the top until the layout has settled
            mNestedScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Never set back to false, so the lock applies only during the first second
                    // after the first bind; later binds post runnables that have no effect.
                    isScrollable = true;
                }
            }, 1000);

            // Replaced on every bind; once isScrollable is true the listener does nothing.
            mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (!isScrollable) {
                        v.scrollTo(0, 0);
                    }
                }
            });
        }

        // Every bind leads to the next refresh a minute later, replacing any pending one, so the
        // screen keeps refreshing while it stays open.
        startTimer(60000);
    }

    /**
     * Schedules one refresh after delay ms, or none while paused, in which case onResume schedules
     * it. The previous timer is canceled first, so at most one
     * refresh is ever pending. A fresh Timer is needed each time because a canceled
     * java.util.Timer cannot schedule new tasks.
     */
    private void startTimer(int delay) {
        // Canceling the old timer first keeps at most one refresh pending even when the timer, the
        // broadcast and onResume all call this.
        if (timer != null) {
            timer.cancel();
        }

        // A new timer is created even while paused and then canceled at once; this keeps the field
        // non-null, so onResume knows a refresh cycle exists and restarts it.
        timer = new Timer();
        if (isPaused) {
            timer.cancel();
            return;
        }
        // TimerTask.run executes on the Timer's own background thread, so refreshOrder is started
        // off the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                refreshOrder();
            }
        }, delay);
    }

    /**
     * Clears the pause flag before rescheduling, since startTimer schedules nothing while it is
     * set.
     */
    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;

        // The timer is non-null once any bind or refresh has run. With a cached order, bindView in
        // onCreate set a 60-second refresh before the first resume, and the call below replaces it
        // with a 4-second one.
        if (timer != null) {
            // After a pause the first refresh comes after 4 seconds instead of a full minute; the
            // cycle then returns to 60 seconds.
            startTimer(4000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag goes up before the cancel, so a refresh that finishes while paused cannot
        // schedule another run.
        isPaused = true;

        if (timer != null) {
            // Only cancels; the reference is kept so onResume can tell that refreshing had
            // started.
            timer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the header image's drawable when the activity goes away.
        mHeaderImage.setImageDrawable(null);
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected List<String> getBroadcastFilters() {
        return new BroadcastFilters("orders-updated");
    }

    @Override
    protected BroadcastReceiver getBroadcastReceiverFor(String filter) {
        BroadcastReceiver receiver = null;

        switch (filter) {
            case "orders-updated":
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // An update refreshes at once. refreshOrder then schedules the next timed
                        // run, which replaces the pending one.
                        OrderTrackingV2Activity.this.refreshOrder();
                    }
                };
                break;
        }

        // Any other filter name returns null.
        return receiver;
    }

    /**
     * Handles the call and SMS buttons. Nothing happens while no mechanic is assigned.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.call) {
            if (mOrder.mechanic != null) {
                // The permission is read once, before any request, so a tap that triggers the
                // request ends without calling; the call is placed on a tap after the permission
                // is granted.
                int hasCallPhonePermission = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CALL_PHONE);
                if (hasCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                    // The request shows the system permission prompt; the same request code, 1234,
                    // is used for both permissions.
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, 1234);
                }

                if (hasCallPhonePermission == PackageManager.PERMISSION_GRANTED) {
                    // ACTION_CALL dials the mechanic's number straight away, which is why
                    // CALL_PHONE is required.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + mOrder.mechanic.phone));
                    startActivity(intent);
                }
            }
        } else if (view.getId() == R.id.sms) {
            if (mOrder.mechanic != null) {
                int sendSms = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.SEND_SMS);
                if (sendSms != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.SEND_SMS}, 1234);
                }

                if (sendSms == PackageManager.PERMISSION_GRANTED) {
                    // ACTION_VIEW with an sms URI opens a messaging app addressed to the mechanic
                    // instead of sending a message, but it is still gated on the SEND_SMS
                    // permission above.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.setData(Uri.fromParts("sms", mOrder.mechanic.phone, null));
                    startActivity(sendIntent);
                }
            }
        }
    }
}
