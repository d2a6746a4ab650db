/*
 * Shows one order's progress as a vertical timeline whose steps (confirmation or cancelation,
 * schedule, trip, work, items, payment) are coloured by the order's status string. Around the
 * timeline it shows a static map, a header image, the ordered items list, the agent row and a
 * cancel button. The order comes from the cached lists in HISTORY when possible; otherwise
 * loadOrder fetches it through OrderAPI. bindView is the one place that writes mOrder into the
 * views, and it ends by arming a one-shot Timer. That timer, and the "orders-updated" broadcast,
 * call refreshOrder, which refetches the active orders, rebinds on an id match and arms the timer
 * again. onPause, onResume and onDestroy stop or restart that cycle, and the mDestroyed flag keeps
 * it from restarting after destruction.
 */
package pellevio.montirid.activities.history_ordertracking;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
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
import pellevio.montirid.data.HISTORY;
import pellevio.montirid.data.LOCALE;
import pellevio.montirid.helpers.Device;
import pellevio.montirid.helpers.Network;
import pellevio.montirid.intents.RESULT;
import pellevio.montirid.intents.SEGUE;
import pellevio.montirid.model.Order;
import pellevio.montirid.model.OrderCancelation;
import pellevio.montirid.model.OrderGroup;
import pellevio.montirid.model.OrderJob;
import pellevio.montirid.model.OrderPart;
import pellevio.montirid.model.OrderProduct;
import pellevio.montirid.model.OrderProductPart;
import pellevio.montirid.model.Subcategory;
import pellevio.montirid.widget.BroadcastFilters;
import pellevio.montirid.widget.DividerItemDecoration;
import pellevio.montirid.widget.NotifiableActivity;

/**
 * Implements View.OnClickListener so that the call button's clicks reach onClick at the end of the
 * class. Its overrides of getBroadcastFilters and getBroadcastReceiverFor subscribe it to the
 * "orders-updated" action.
 */
public class OrderTrackingActivity extends NotifiableActivity implements View.OnClickListener {
    /**
     * Formats the schedule line with the day and hour without leading zeros, a short month name
     * and a 24-hour clock. The month names and date rules come from LOCALE.INDONESIA.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy H:mm", LOCALE.INDONESIA);
    /**
     * Set per status by bindView and reset to false by clearView. It decides whether the cancel
     * button shows, and the app bar offset listener reads it to hide the caption.
     */
    private boolean isCancelable = false;
    /**
     * Starts false. The scroll listener snaps the view back to the top until a runnable posted by
     * bindView sets it true one second later. Nothing sets it back to false.
     */
    private boolean isScrollable = false;
    private NestedScrollView mNestedScrollView;
    private NetworkImageView mSmallMap;
    private ImageView mHeaderImage;

    private FrameLayout mCancelation;
    private FrameLayout mCancelationCircle;
    private ImageView mCancelationIcon;
    private View mCancelationDownLine;
    private TextView mCancelationHead;
    private TextView mCancelationDetails;

    private FrameLayout mConfirmation;
    private FrameLayout mConfirmationCircle;
    private ImageView mConfirmationIcon;
    private View mConfirmationDownLine;
    private TextView mConfirmationHead;
    private TextView mConfirmationDetails;
    private TextView mConfirmationAgent;
    private Button mCall;
    private Button mSms;

    private FrameLayout mSchedule;
    private FrameLayout mScheduleCircle;
    private ImageView mScheduleIcon;
    private View mScheduleUpLine;
    private View mScheduleDownLine;
    private TextView mScheduleHead;
    private TextView mScheduleDetails;

    private FrameLayout mTrip;
    private FrameLayout mTripCircle;
    private ImageView mTripIcon;
    private View mTripUpLine;
    private View mTripDownLine;
    private TextView mTripHead;
    private TextView mTripDetails;

    private FrameLayout mWork;
    private FrameLayout mWorkCircle;
    private ImageView mWorkIcon;
    private View mWorkUpLine;
    private View mWorkDownLine;
    private TextView mWorkHead;

    private FrameLayout mItems;
    private View mItemsLine;

    private FrameLayout mPayment;
    private FrameLayout mPaymentCircle;
    private ImageView mPaymentIcon;
    private View mPaymentUpLine;
    private TextView mPaymentHead;
    private TextView mPaymentDetails;

    private RecyclerView mRecyclerView;
    private FloatingActionButton mFab;
    private FrameLayout mFabCaption;

    /**
     * Stays 0 when the intent gave no id. loadOrder can later fill it from a single returned
     * order. refreshOrder matches against it, and the cancel request sends it.
     */
    private int mOrderId;
    /**
     * Stays null until the order is found in a cache or in a fetched list. bindView reads it
     * throughout.
     */
    private Order mOrder;
    /**
     * Only the exact value "active" makes loadOrder query active orders. Null or any other value
     * queries the order history.
     */
    private String mSource;
    /**
     * Last vertical offset seen by the app bar listener. It starts at 0, so an offset of 0
     * arriving first changes nothing.
     */
    private int currentOffset;
    /**
     * One-shot refresh timer, null until bindView first calls startTimer. onResume treats a
     * non-null value as proof that a bind has happened.
     */
    private Timer timer = null;
    /**
     * Non-null after the first bindView. Later binds check it so that the app bar never gets a
     * second listener.
     */
    private AppBarLayout.OnOffsetChangedListener mOffsetListener;
    /**
     * Set in onDestroy. startTimer checks it so that a refresh finishing after destruction does
     * not schedule another one.
     */
    private boolean mDestroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Runs before setContentView, so whatever language update it applies is in place before
        // the layout is inflated.
        MontirApplication.updateLanguage(this);
        
        setContentView(R.layout.activity_order_tracking);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mNestedScrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view);
        mHeaderImage = (ImageView) findViewById(R.id.header_image);
        mSmallMap = (NetworkImageView) findViewById(R.id.small_map);

        // Each timeline step has a container, a circle whose background drawable marks its state,
        // an icon, connector lines and head and details texts. Not every step has every part.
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

        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mFab = (FloatingActionButton) findViewById(R.id.fab);
        mFabCaption = (FrameLayout) findViewById(R.id.fab_caption);

        //retrieves the mOrder
        Intent intent = getIntent();
        if (intent.hasExtra("orderId")) {
            // getIntExtra falls back to 0, so a missing id and an id of 0 both skip the cached
            // lookup and leave loading to loadOrder.
            mOrderId = intent.getIntExtra("orderId", 0);
            if (mOrderId != 0) {
                // The active orders are searched first and the first order with an equal id wins.
                // Orders with a null id are skipped.
                ArrayList<Order> orders = HISTORY.getActiveOrders();
                if (orders != null) {
                    for (Order order : orders) {
                        if (order.id != null && order.id.equals(mOrderId)) {
                            mOrder = order;
                            break;
                        }
                    }
                }
                if (mOrder == null) {
                    // The history is searched only when the active list gave no match, including
                    // when that list is null.
                    orders = HISTORY.getOrderHistory();
                    if (orders != null) {
                        for (Order order : orders) {
                            if (order.id != null && order.id.equals(mOrderId)) {
                                mOrder = order;
                                break;
                            }
                        }
                    }
                }
            }
        }

        if (intent.hasExtra("source")) {
            // Read before the branch below, because loadOrder picks its API from mSource.
            mSource = intent.getStringExtra("source");
        }

        if (mOrder != null) {
            // A cached hit binds at once. Otherwise every step and the cancel button are hidden
            // until the network load calls bindView or leaves the screen.
            bindView();
        } else {
            clearView();
            loadOrder();
        }

        // Set the layout manager and divider
        if (mRecyclerView != null) {
            // Set up after the first bind, so on a cached hit the adapter set in bindView is
            // attached before its layout manager.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(this));
        }

        if (toolbar != null) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }

            // Up navigation leaves the screen through SEGUE with RESULT.BACK rather than a plain
            // finish.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    SEGUE.unwindSegue(OrderTrackingActivity.this, RESULT.BACK);
                }
            });
        }

        // The call button is handled by onClick in this class.
        mCall.setOnClickListener(this);
    }

    /**
     * Fetches either the active list (source "active") or the history list, stores it in HISTORY,
     * and clears the other cache. When the screen opened with no order id, a one-element result is
     * taken as the order and mOrderId is set to its id. Otherwise only an exact id match is used.
     * An empty list, a null list, or no match leaves the screen: active lookups go to the
     * active-orders screen, history lookups go back. A network error shows a message and leaves
     * the screen the same way.
     */
    private void loadOrder() {
        // Shown before the request starts. Each callback dismisses it as its first step, so no
        // outcome leaves it on screen.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.getting_order_details));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        // Written as a null check followed by equals, so a missing "source" extra falls to the
        // history branch.
        if (mSource != null && mSource.equals("active")) {
            OrderAPI.getActiveOrdersAsync(this, new API.ArrayListCallbackListener<Order>() {
                @Override
                public void onSuccess(ArrayList<Order> content) {
                    progressDialog.dismiss();
                    if (content != null) {
                        // Replaces the active cache even when nothing matches, so a failed lookup
                        // still refreshes HISTORY.
                        HISTORY.setActiveOrders(content);
                        HISTORY.setOrderHistory(null);
                        // A single returned order is accepted as is only when no order id was
                        // given.
                        if (content.size() == 1 && mOrderId == 0) {
                            mOrder = content.get(0);
                            // A single order with a null id falls through to the unwind below. For
                            // example, an id of 0 with one returned order whose id is null leaves
                            // for the active-orders screen.
                            if (mOrder.id != null) {
                                mOrderId = mOrder.id;
                                bindView();
                                return;
                            }
                        } else {
                            // Also runs when no id was given and several orders came back. In that
                            // case it looks for an id equal to 0, usually finds none and leaves
                            // the screen.
                            for (Order order : content) {
                                if (order.id != null && order.id.equals(mOrderId)) {
                                    mOrder = order;
                                    bindView();
                                    return;
                                }
                            }
                        }
                    }
                    // Reached when the list is null, when no order matches, or when a single order
                    // has no id.
                    SEGUE.unwindSegue(OrderTrackingActivity.this, RESULT.GOTO_ACTIVE_ORDERS);
                }

                @Override
                public void onError(VolleyError error) {
                    // Shows a message and leaves the screen instead of retrying.
                    progressDialog.dismiss();
                    Toast.makeText(OrderTrackingActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                    SEGUE.unwindSegue(OrderTrackingActivity.this, RESULT.GOTO_ACTIVE_ORDERS);
                }
            });
        } else {
            // Mirrors the active branch with the caches swapped. Every failure unwinds with
            // RESULT.BACK instead of going to the active orders.
            OrderAPI.getOrderHistoryAsync(this, new API.ArrayListCallbackListener<Order>() {
                @Override
                public void onSuccess(ArrayList<Order> content) {
                    progressDialog.dismiss();
                    if (content != null) {
                        HISTORY.setOrderHistory(content);
                        HISTORY.setActiveOrders(null);
                        if (content.size() == 1 && mOrderId == 0) {
                            mOrder = content.get(0);
                            if (mOrder.id != null) {
                                mOrderId = mOrder.id;
                                bindView();
                                return;
                            }
                        } else {
                            for (Order order : content) {
                                if (order.id != null && order.id.equals(mOrderId)) {
                                    mOrder = order;
                                    bindView();
                                    return;
                                }
                            }
                        }
                    }
                    SEGUE.unwindSegue(OrderTrackingActivity.this, RESULT.BACK);
                }

                @Override
                public void onError(VolleyError error) {
                    progressDialog.dismiss();
                    Toast.makeText(OrderTrackingActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                    SEGUE.unwindSegue(OrderTrackingActivity.this, RESULT.BACK);
                }
            });
        }
    }

    /**
     * Polls only the active orders. An order missing from that list is not rebound, so the screen
     * keeps its last state while polling goes on. The active cache is replaced and the history
     * cache cleared on every non-null result.
     */
    private void refreshOrder() {
        OrderAPI.getActiveOrdersAsync(this, new API.ArrayListCallbackListener<Order>() {
            @Override
            public void onSuccess(ArrayList<Order> content) {
                if (content != null) {
                    HISTORY.setActiveOrders(content);
                    HISTORY.setOrderHistory(null);
                    for (Order order : content) {
                        if (order.id != null && order.id.equals(mOrderId)) {
                            mOrder = order;
                            // bindView arms a 60-second timer here, and the startTimer call below
                            // cancels it and arms another. Only one refresh stays pending.
                            bindView();
                            break;
                        }
                    }
                }
                // Runs whether or not the order matched, so polling goes on every 60 seconds.
                startTimer(60000);
            }

            @Override
            public void onError(VolleyError error) {
                // After a failed request the next try comes after 30 seconds instead of 60.
                startTimer(30000);
            }
        });
    }

    /**
     * Hides every step and the cancel button so that nothing half-filled shows while loadOrder
     * runs. Only the network path in onCreate calls it.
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

        isCancelable = false;
    }

    /**
     * Fills every part of the screen from mOrder and can run many times as refreshes arrive. Each
     * status branch therefore sets every step's visibility, colours and texts again. It ends by
     * locking the scroll for a second and arming the next refresh.
     */
    private void bindView() {
        //small map
        if (mSmallMap != null && mOrder != null) {
            if (mOrder.location != null) {
                // Locale.US makes %f print a decimal point. An Indonesian locale would print a
                // comma, and the coordinates in the query would break. For example, a latitude of
                // -6.2 becomes "-6.200000".
                String url = String.format(Locale.US, "http://maps.google.com/maps/api/staticmap?center=%f,%f&zoom=15&size=400x400&scale=2&sensor=false", mOrder.location.latitude, mOrder.location.longitude);
                mSmallMap.setImageUrl(url, Network.getImageLoader(this));
                // Replaced on each bind. The map is clickable only when the order has a location.
                mSmallMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SEGUE.performShowMapSegue(OrderTrackingActivity.this, mOrder.location.latitude, mOrder.location.longitude, mOrder.location.locationName);
                    }
                });
            }
        }

        //update call button and agent name
        if(mOrder.agent != null) {
            // Finished or canceled orders hide the call button and agent name. Any other status
            // shows them with the agent's full name.
            if (mOrder.status.equals("WorkDone") || mOrder.status.equals("Complete") || mOrder.status.equals("Canceled") || mOrder.status.equals("UserCanceled") || mOrder.status.equals("Spam")) {
                mCall.setVisibility(View.GONE);
                mConfirmationAgent.setVisibility(View.GONE);
            }else {
                mCall.setVisibility(View.VISIBLE);
                mConfirmationAgent.setVisibility(View.VISIBLE);

                mConfirmationAgent.setText("Montir name : " + mOrder.agent.fullName);
            }
        }else {
            mCall.setVisibility(View.GONE);
            mConfirmationAgent.setVisibility(View.GONE);
        }

        //set header image
        if (mHeaderImage != null && mOrder != null) {
            // With one group, that group's subcategory picks the header. With several, the first
            // group whose subcategory is not 201 wins and the first 201 group is the fallback. For
            // example, subcategories [201, 305, 410] pick 305. With no groups nothing is chosen
            // and the header stays as it was.
            if (mOrder.getGroups().size() == 1) {
                Integer result = Subcategory.getHeader(mOrder.getGroups().get(0).subcategoryId);
                if (result != null) {
                    mHeaderImage.setImageResource(result);
                }
            } else {
                OrderGroup choose = null;
                OrderGroup choose201 = null;
                for (OrderGroup group : mOrder.getGroups()) {
                    if (group.subcategoryId == 201) {
                        if (choose201 == null) {
                            choose201 = group;
                        }
                    } else {
                        if (choose == null) {
                            choose = group;
                        }
                    }
                }
                Integer result = null;
                if (choose != null) {
                    result = Subcategory.getHeader(choose.subcategoryId);
                } else if (choose201 != null) {
                    result = Subcategory.getHeader(choose201.subcategoryId);
                }
                if (result != null) {
                    mHeaderImage.setImageResource(result);
                }
            }
        }

        // totals adds three amounts: each group part's price times quantity, each job's price
        // times max(1, jobQuantity), or once when jobQuantity is null, and each product's
        // getTotal. For example, parts 2 × 15000 plus a 50000 job with jobQuantity 3 give 30000 +
        // 150000 = 180000. needsQuote depends only on the products and their parts.
        if (mOrder != null && mOrder.status != null) {
            boolean needsQuote = false;
            long totals = 0;
            for (OrderGroup group : mOrder.getGroups()) {
                for (OrderJob job : group.getOrderJobs()) {
                    for (OrderPart part : job.getOrderParts()) {
                        totals += (part.price * part.quantity);
                    }
                    if (job.jobQuantity != null) {
                        // Math.max means a jobQuantity of 0 or a negative value still charges the
                        // job once.
                        totals += (job.jobPrice * (Math.max(1, job.jobQuantity)));
                    } else {
                        totals += job.jobPrice;
                    }
                }
            }
            for (OrderProduct product : mOrder.getProducts()) {
                if (product.needsQuotation) {
                    needsQuote = true;
                }
                totals += product.getTotal();
                for (OrderProductPart part : product.getOrderProductParts()) {
                    if (part.needsQuotation) {
                        needsQuote = true;
                    }
                }
            }

            // Colour scheme for all branches: green for done steps, orange for the current one,
            // light gray for pending ones. A status that matches no branch leaves every step view
            // and isCancelable as they were.
            if (mOrder.status.equals("Awaiting")) {
                isCancelable = true;

                mCancelation.setVisibility(View.GONE);
                mConfirmation.setVisibility(View.VISIBLE);
                mSchedule.setVisibility(View.VISIBLE);
                mTrip.setVisibility(View.VISIBLE);
                mWork.setVisibility(View.VISIBLE);
                mItems.setVisibility(View.VISIBLE);
                mPayment.setVisibility(View.VISIBLE);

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
                mConfirmationHead.setTextColor(Color.rgb(240, 96, 0));
                // The order number is formatted with LOCALE.INDONESIA and is not a string
                // resource.
                mConfirmationDetails.setText(String.format(LOCALE.INDONESIA, "Order No: %s", mOrder.orderNo));
                mConfirmationDownLine.setBackgroundColor(Color.LTGRAY);

                mScheduleHead.setText(R.string.scheduled_at);
                mScheduleHead.setTextColor(Color.GRAY);
                mScheduleUpLine.setBackgroundColor(Color.LTGRAY);
                mScheduleDownLine.setBackgroundColor(Color.LTGRAY);
                // Shows the scheduled time when there is one, otherwise the requested time.
                mScheduleDetails.setText(dateFormat.format((mOrder.scheduledTime != null ? mOrder.scheduledTime : mOrder.requestedTime)));

                mTripHead.setText(R.string.location_is_set);
                mTripHead.setTextColor(Color.GRAY);
                mTripUpLine.setBackgroundColor(Color.LTGRAY);
                mTripDownLine.setBackgroundColor(Color.LTGRAY);
                // The details are appended after a comma unless they are null or the literal text
                // "null". For example, address "A" and details "B" show "A, B". With no location
                // the line is blank.
                if (mOrder.location == null) {
                    mTripDetails.setText("");
                } else if (mOrder.location.locationDetails != null && !mOrder.location.locationDetails.equals("null")) {
                    mTripDetails.setText(String.format(LOCALE.INDONESIA, "%s, %s", mOrder.location.locationAddress, mOrder.location.locationDetails));
                } else {
                    mTripDetails.setText(mOrder.location.locationAddress);
                }

                mWorkHead.setText(R.string.work_has_not_started);
                mWorkHead.setTextColor(Color.GRAY);
                mWorkUpLine.setBackgroundColor(Color.LTGRAY);
                mWorkDownLine.setBackgroundColor(Color.LTGRAY);
                mItemsLine.setBackgroundColor(Color.LTGRAY);

                mPaymentHead.setText(R.string.order_total_charge);
                mPaymentHead.setTextColor(Color.GRAY);
                mPaymentUpLine.setBackgroundColor(Color.LTGRAY);
                // If any product or product part needs a quotation, the quote text replaces the
                // total even though the total was summed.
                if (needsQuote) {
                    mPaymentDetails.setText(getString(R.string.ask_for_a_quote));
                } else {
                    // NumberFormat.getInstance gives grouped digits with no currency symbol.
                    mPaymentDetails.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(totals));
                }
            } else if (mOrder.status.equals("Confirmed")) {
                // Confirmation turns green and the schedule becomes the current orange step. The
                // order can still be canceled.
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
                mConfirmationHead.setTextColor(Color.rgb(0, 136, 0));
                mConfirmationDetails.setText(String.format(LOCALE.INDONESIA, "Order No: %s", mOrder.orderNo));
                mConfirmationDownLine.setBackgroundColor(Color.rgb(0, 136, 0));

                mScheduleHead.setText(R.string.scheduled_at);
                mScheduleHead.setTextColor(Color.rgb(240, 96, 0));
                mScheduleUpLine.setBackgroundColor(Color.rgb(0, 136, 0));
                mScheduleDownLine.setBackgroundColor(Color.LTGRAY);
                mScheduleDetails.setText(dateFormat.format((mOrder.scheduledTime != null ? mOrder.scheduledTime : mOrder.requestedTime)));

                mTripHead.setText(R.string.location_is_set);
                mTripHead.setTextColor(Color.GRAY);
                mTripUpLine.setBackgroundColor(Color.LTGRAY);
                mTripDownLine.setBackgroundColor(Color.LTGRAY);
                if (mOrder.location == null) {
                    mTripDetails.setText("");
                } else if (mOrder.location.locationDetails != null && !mOrder.location.locationDetails.equals("null")) {
                    mTripDetails.setText(String.format(LOCALE.INDONESIA, "%s, %s", mOrder.location.locationAddress, mOrder.location.locationDetails));
                } else {
                    mTripDetails.setText(mOrder.location.locationAddress);
                }

                mWorkHead.setText(R.string.work_has_not_started);
                mWorkHead.setTextColor(Color.GRAY);
                mWorkUpLine.setBackgroundColor(Color.LTGRAY);
                mWorkDownLine.setBackgroundColor(Color.LTGRAY);
                mItemsLine.setBackgroundColor(Color.LTGRAY);

                mPaymentHead.setText(R.string.order_total_charge);
                mPaymentHead.setTextColor(Color.GRAY);
                mPaymentUpLine.setBackgroundColor(Color.LTGRAY);
                if (needsQuote) {
                    mPaymentDetails.setText(getString(R.string.ask_for_a_quote));
                } else {
                    mPaymentDetails.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(totals));
                }
            } else if (mOrder.status.equals("OnTheWay")) {
                // The schedule turns green and its icon changes to the alarm-on variant. The trip
                // is now the current step.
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
                mConfirmationHead.setTextColor(Color.rgb(0, 136, 0));
                mConfirmationDetails.setText(String.format(LOCALE.INDONESIA, "Order No: %s", mOrder.orderNo));
                mConfirmationDownLine.setBackgroundColor(Color.rgb(0, 136, 0));

                mScheduleHead.setText(R.string.scheduled_at);
                mScheduleHead.setTextColor(Color.rgb(0, 136, 0));
                mScheduleUpLine.setBackgroundColor(Color.rgb(0, 136, 0));
                mScheduleDownLine.setBackgroundColor(Color.rgb(0, 136, 0));
                mScheduleDetails.setText(dateFormat.format((mOrder.scheduledTime != null ? mOrder.scheduledTime : mOrder.requestedTime)));

                mTripHead.setText(R.string.on_the_way);
                mTripHead.setTextColor(Color.rgb(240, 96, 0));
                mTripUpLine.setBackgroundColor(Color.rgb(0, 136, 0));
                mTripDownLine.setBackgroundColor(Color.LTGRAY);
                if (mOrder.location == null) {
                    mTripDetails.setText("");
                } else if (mOrder.location.locationDetails != null && !mOrder.location.locationDetails.equals("null")) {
                    mTripDetails.setText(String.format(LOCALE.INDONESIA, "%s, %s", mOrder.location.locationAddress, mOrder.location.locationDetails));
                } else {
                    mTripDetails.setText(mOrder.location.locationAddress);
                }

                mWorkHead.setText(R.string.work_has_not_started);
                mWorkHead.setTextColor(Color.GRAY);
                mWorkUpLine.setBackgroundColor(Color.LTGRAY);
                mWorkDownLine.setBackgroundColor(Color.LTGRAY);
                mItemsLine.setBackgroundColor(Color.LTGRAY);

                mPaymentHead.setText(R.string.order_total_charge);
                mPaymentHead.setTextColor(Color.GRAY);
                mPaymentUpLine.setBackgroundColor(Color.LTGRAY);
                if (needsQuote) {
                    mPaymentDetails.setText(getString(R.string.ask_for_a_quote));
                } else {
                    mPaymentDetails.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(totals));
                }
            } else if (mOrder.status.equals("InProgress")) {
                // The trip head changes to the arrived text and turns green. Work is the current
                // step and the order can still be canceled.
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
                mConfirmationHead.setTextColor(Color.rgb(0, 136, 0));
                mConfirmationDetails.setText(String.format(LOCALE.INDONESIA, "Order No: %s", mOrder.orderNo));
                mConfirmationDownLine.setBackgroundColor(Color.rgb(0, 136, 0));

                mScheduleHead.setText(R.string.scheduled_at);
                mScheduleHead.setTextColor(Color.rgb(0, 136, 0));
                mScheduleUpLine.setBackgroundColor(Color.rgb(0, 136, 0));
                mScheduleDownLine.setBackgroundColor(Color.rgb(0, 136, 0));
                mScheduleDetails.setText(dateFormat.format((mOrder.scheduledTime != null ? mOrder.scheduledTime : mOrder.requestedTime)));

                mTripHead.setText(R.string.arrived_at_destination);
                mTripHead.setTextColor(Color.rgb(0, 136, 0));
                mTripUpLine.setBackgroundColor(Color.rgb(0, 136, 0));
                mTripDownLine.setBackgroundColor(Color.rgb(0, 136, 0));
                if (mOrder.location == null) {
                    mTripDetails.setText("");
                } else if (mOrder.location.locationDetails != null && !mOrder.location.locationDetails.equals("null")) {
                    mTripDetails.setText(String.format(LOCALE.INDONESIA, "%s, %s", mOrder.location.locationAddress, mOrder.location.locationDetails));
                } else {
                    mTripDetails.setText(mOrder.location.locationAddress);
                }

                mWorkHead.setText(R.string.work_in_progress);
                mWorkHead.setTextColor(Color.rgb(240, 96, 0));
                mWorkUpLine.setBackgroundColor(Color.rgb(0, 136, 0));
                mWorkDownLine.setBackgroundColor(Color.LTGRAY);
                mItemsLine.setBackgroundColor(Color.LTGRAY);

                mPaymentHead.setText(R.string.order_total_charge);
                mPaymentHead.setTextColor(Color.GRAY);
                mPaymentUpLine.setBackgroundColor(Color.LTGRAY);
                if (needsQuote) {
                    mPaymentDetails.setText(getString(R.string.ask_for_a_quote));
                } else {
                    mPaymentDetails.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(totals));
                }
            } else if (mOrder.status.equals("Complete")) {
                // Every circle is green, the work icon becomes a thumbs-up and the payment head
                // switches to the paid text. Cancel is turned off.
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
                mConfirmationHead.setTextColor(Color.rgb(0, 136, 0));
                mConfirmationDetails.setText(String.format(LOCALE.INDONESIA, "Order No: %s", mOrder.orderNo));
                mConfirmationDownLine.setBackgroundColor(Color.rgb(0, 136, 0));

                mScheduleHead.setText(R.string.scheduled_at);
                mScheduleHead.setTextColor(Color.rgb(0, 136, 0));
                mScheduleUpLine.setBackgroundColor(Color.rgb(0, 136, 0));
                mScheduleDownLine.setBackgroundColor(Color.rgb(0, 136, 0));
                mScheduleDetails.setText(dateFormat.format((mOrder.scheduledTime != null ? mOrder.scheduledTime : mOrder.requestedTime)));

                mTripHead.setText(R.string.arrived_at_destination);
                mTripHead.setTextColor(Color.rgb(0, 136, 0));
                mTripUpLine.setBackgroundColor(Color.rgb(0, 136, 0));
                mTripDownLine.setBackgroundColor(Color.rgb(0, 136, 0));
                if (mOrder.location == null) {
                    mTripDetails.setText("");
                } else if (mOrder.location.locationDetails != null && !mOrder.location.locationDetails.equals("null")) {
                    mTripDetails.setText(String.format(LOCALE.INDONESIA, "%s, %s", mOrder.location.locationAddress, mOrder.location.locationDetails));
                } else {
                    mTripDetails.setText(mOrder.location.locationAddress);
                }

                mWorkHead.setText(R.string.completed);
                mWorkHead.setTextColor(Color.rgb(0, 136, 0));
                mWorkUpLine.setBackgroundColor(Color.rgb(0, 136, 0));
                mWorkDownLine.setBackgroundColor(Color.rgb(0, 136, 0));
                mItemsLine.setBackgroundColor(Color.rgb(0, 136, 0));

                mPaymentHead.setText(R.string.total_paid);
                mPaymentHead.setTextColor(Color.rgb(0, 136, 0));
                mPaymentUpLine.setBackgroundColor(Color.rgb(0, 136, 0));
                if (needsQuote) {
                    mPaymentDetails.setText(getString(R.string.ask_for_a_quote));
                } else {
                    mPaymentDetails.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(totals));
                }
            } else if (mOrder.status.equals("Canceled") || mOrder.status.equals("UserCanceled") || mOrder.status.equals("Spam")) {
                // All three statuses share this view. The red cancelation row replaces the
                // confirmation row, the remaining steps are gray and cancel is turned off.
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

                mCancelationDownLine.setBackgroundColor(Color.LTGRAY);
                mCancelationHead.setText(R.string.order_canceled);
                mCancelationHead.setTextColor(Color.rgb(204, 0, 0));
                mCancelationDownLine.setBackgroundColor(Color.LTGRAY);
                mCancelationDetails.setText(String.format(LOCALE.INDONESIA, "Order No: %s", mOrder.orderNo));

                mScheduleHead.setText(R.string.scheduled_at);
                mScheduleHead.setTextColor(Color.GRAY);
                mScheduleUpLine.setBackgroundColor(Color.LTGRAY);
                mScheduleDownLine.setBackgroundColor(Color.LTGRAY);
                mScheduleDetails.setText(dateFormat.format((mOrder.scheduledTime != null ? mOrder.scheduledTime : mOrder.requestedTime)));

                mTripHead.setText(R.string.location_is_set);
                mTripHead.setTextColor(Color.GRAY);
                mTripUpLine.setBackgroundColor(Color.LTGRAY);
                mTripDownLine.setBackgroundColor(Color.LTGRAY);
                if (mOrder.location == null) {
                    mTripDetails.setText("");
                } else if (mOrder.location.locationDetails != null && !mOrder.location.locationDetails.equals("null")) {
                    mTripDetails.setText(String.format(LOCALE.INDONESIA, "%s, %s", mOrder.location.locationAddress, mOrder.location.locationDetails));
                } else {
                    mTripDetails.setText(mOrder.location.locationAddress);
                }

                mWorkHead.setText(R.string.work_has_not_started);
                mWorkHead.setTextColor(Color.GRAY);
                mWorkUpLine.setBackgroundColor(Color.LTGRAY);
                mWorkDownLine.setBackgroundColor(Color.LTGRAY);
                mItemsLine.setBackgroundColor(Color.LTGRAY);


                mPaymentHead.setText(R.string.order_total_charge);
                mPaymentHead.setTextColor(Color.GRAY);
                mPaymentUpLine.setBackgroundColor(Color.LTGRAY);
                if (needsQuote) {
                    mPaymentDetails.setText(getString(R.string.ask_for_a_quote));
                } else {
                    mPaymentDetails.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(totals));
                }
            }
        }

        // The adapter is chosen by apiLevel. "AndroidV1" and "POS" list the order groups, while
        // "AndroidV2", "Web" and "POSV2" list the products. A null or other value keeps whatever
        // adapter was set before. A new adapter is made on every bind.
        if (mRecyclerView != null && mOrder != null && mOrder.apiLevel != null) {
            if (mOrder.apiLevel.equals("AndroidV1") || mOrder.apiLevel.equals("POS")) {
                ArrayList<OrderGroup> values = mOrder.getGroups();
                OrderedItemsRecyclerViewAdapter adapter = new OrderedItemsRecyclerViewAdapter(this, values);
                mRecyclerView.setAdapter(adapter);
            } else if (mOrder.apiLevel.equals("AndroidV2") || mOrder.apiLevel.equals("Web") || mOrder.apiLevel.equals("POSV2")) {
                ArrayList<OrderProduct> values = mOrder.getProducts();
                OrderedProductsRecyclerViewAdapter adapter = new OrderedProductsRecyclerViewAdapter(this, values);
                mRecyclerView.setAdapter(adapter);
            }
        }

        if (mFab != null) {
            // The cancel button is shown only while isCancelable is set. The
            // caption next to it is also driven by isCancelable in the offset listener below.
            if (mOrder != null && mOrder.status != null && isCancelable) {
                mFab.setVisibility(View.VISIBLE);
                mFabCaption.setVisibility(View.VISIBLE);
                // Opens a yes/no prompt. Only the yes button sends the cancel request; no just
                // closes the prompt.
                mFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(OrderTrackingActivity.this);
                        builder.setTitle(R.string.cancel_order_prompt);
                        builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final ProgressDialog progressDialog = new ProgressDialog(OrderTrackingActivity.this);
                                progressDialog.setMessage(getString(R.string.canceling_order));
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                progressDialog.setIndeterminate(true);
                                progressDialog.show();

                                // The request uses mOrderId, which matches mOrder.id on every path
                                // that binds.
                                OrderCancelation cancelation = new OrderCancelation(mOrderId);
                                OrderAPI.cancelOrderAsync(OrderTrackingActivity.this, cancelation, new API.ServiceCallbackListener() {
                                    @Override
                                    public void onSuccess(ServiceResponse content) {
                                        // Both caches are cleared before the refetch, so whatever
                                        // that refetch returns or fails with, no stale list
                                        // survives.
                                        HISTORY.setActiveOrders(null);
                                        HISTORY.setOrderHistory(null);
                                        OrderAPI.getActiveOrdersAsync(OrderTrackingActivity.this, new API.ArrayListCallbackListener<Order>() {
                                            @Override
                                            public void onSuccess(final ArrayList<Order> content) {
                                                progressDialog.dismiss();
                                                if (null != content) {
                                                    // o2 is compared with o1, so the list is sorted
                                                    // newest requestedTime first. For example, requested
                                                    // times t1 < t2 give the order [t2, t1].
                                                    Collections.sort(content, new Comparator<Order>() {
                                                        @Override
                                                        public int compare(Order o1, Order o2) {
                                                            return o2.requestedTime.compareTo(o1.requestedTime);
                                                        }
                                                    });
                                                }
                                                // Stored even when content is null. The screen then
                                                // leaves with RESULT.CANCEL whatever came back.
                                                HISTORY.setActiveOrders(content);
                                                HISTORY.setOrderHistory(null);
                                                SEGUE.unwindSegue(OrderTrackingActivity.this, RESULT.CANCEL);
                                            }

                                            @Override
                                            public void onError(VolleyError error) {
                                                progressDialog.dismiss();
                                                // With no fresh list, the cached count is lowered by
                                                // one for the canceled order, for example 3 becomes
                                                // 2. A count of 0 stays at 0.
                                                int count = HISTORY.getActiveOrdersCount();
                                                if (count > 0) {
                                                    HISTORY.setActiveOrdersCount(--count);
                                                    HISTORY.setOrderHistory(null);
                                                }
                                                SEGUE.unwindSegue(OrderTrackingActivity.this, RESULT.CANCEL);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(VolleyError error) {
                                        progressDialog.dismiss();
                                        // A server reply has its body parsed as a ServiceResponse,
                                        // and its code picks the message. A body whose code is
                                        // null shows no message. In every failure case the screen
                                        // stays open.
                                        if (error.networkResponse != null) {
                                            ServiceResponse response = ServiceResponse.fromJson(new String(error.networkResponse.data));
                                            if (response.code != null) {
                                                if (response.code.equals("UnknownError")) {
                                                    Toast.makeText(OrderTrackingActivity.this, R.string.update_or_restart_app, Toast.LENGTH_LONG).show();
                                                } else if (response.code.equals("OrderAlreadyInProgress")) {
                                                    Toast.makeText(OrderTrackingActivity.this, R.string.work_already_in_progress, Toast.LENGTH_LONG).show();
                                                } else if (response.code.equals("OrderAlreadyCompleted")) {
                                                    Toast.makeText(OrderTrackingActivity.this, R.string.work_already_completed, Toast.LENGTH_LONG).show();
                                                } else if (response.code.equals("OrderAlreadyCanceled")) {
                                                    Toast.makeText(OrderTrackingActivity.this, R.string.order_already_canceled, Toast.LENGTH_LONG).show();
                                                } else {
                                                    Toast.makeText(OrderTrackingActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        } else {
                                            // With no network response the error is only logged
                                            // and a general message is shown.
                                            Log.e("VolleyError", error.toString());
                                            Toast.makeText(OrderTrackingActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            }
                        });
                        builder.setNegativeButton(R.string.no_button, null);
                        builder.create().show();
                    }
                });
            } else {
                mFab.setVisibility(View.GONE);
                mFabCaption.setVisibility(View.GONE);
            }
        }

        final FrameLayout fabCaption = (FrameLayout) findViewById(R.id.fab_caption);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        // Added once only. Later binds change isCancelable, which this listener reads each time
        // the offset changes.
        if (appBarLayout != null && mOffsetListener == null) {
            // fadePx is what Device.dpToPixels returns for -104. verticalOffset is 0 when the app
            // bar is fully expanded and grows more negative as it collapses, so the caption hides
            // once the bar has collapsed past that amount.
            final float fadePx = Device.dpToPixels(this, -104);
            appBarLayout.addOnOffsetChangedListener(mOffsetListener = new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // Repeated offsets are ignored. Until the offset first changes from 0, the
                    // caption keeps the visibility that bindView gave it.
                    if (currentOffset != verticalOffset) {
                        currentOffset = verticalOffset;
                        // The caption hides when cancel is not allowed or when the bar is
                        // collapsed beyond fadePx. It shows otherwise.
                        if (!isCancelable || currentOffset < fadePx) {
                            fabCaption.setVisibility(View.GONE);
                        } else {
                            fabCaption.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }

        if (mNestedScrollView != null) {
            // Keep the view at the top until the layout has settled
            mNestedScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isScrollable = true;
                }
            }, 1000);
            // Replaced on every bind. After the first second, isScrollable is true and the lock
            // has no effect.
            mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (!isScrollable) {
                        v.scrollTo(0, 0);
                    }
                }
            });
        }

        // Each bind arms a refresh 60 seconds later, and startTimer first cancels any timer still
        // pending.
        startTimer(60000);
    }

    /**
     * Cancels any pending timer first, even after destruction, so at most one refresh is queued
     * from here. A cancelled java.util.Timer cannot schedule again, which is why a new Timer is
     * made each time.
     */
    private void startTimer(int interval) {
        if (timer != null) {
            timer.cancel();
        }
        // Checked after cancelling, so a destroyed activity stops its timer and never starts
        // another.
        if (mDestroyed) {
            return;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                refreshOrder();
            }
        }, interval);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-null timer means a bind has already happened, so coming back triggers a refresh
        // after 4 seconds. On the cached path, onCreate arms 60 seconds and this replaces it with
        // 4 seconds. On the network path, timer is still null here and nothing happens.
        if (timer != null) {
            startTimer(4000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (timer != null) {
            // Cancels but keeps the reference, so that onResume sees it and restarts polling.
            timer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before cancelling, so a refresh that completes later cannot start a new timer.
        mDestroyed = true;
        if (timer != null) {
            timer.cancel();
        }
        mHeaderImage.setImageDrawable(null);
    }

    @Override
    protected List<String> getBroadcastFilters() {
        // The only action this screen listens for.
        return new BroadcastFilters("orders-updated");
    }

    @Override
    protected BroadcastReceiver getBroadcastReceiverFor(String action) {
        switch (action) {
            case "orders-updated":
                return new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Refreshes at once instead of waiting for the timer. refreshOrder then
                        // sets the next timer itself.
                        refreshOrder();
                    }
                };
        }

        // Other actions get no receiver.
        return null;
    }

    @Override
    protected Context getContext() {
        // Gives the base class this activity as its context.
        return this;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.call) {
            // Without the permission it asks for it and does nothing else. The user has to tap
            // again after granting. With the permission it dials the agent's number directly.
            int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1234);
            }
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + mOrder.agent.phone));
                startActivity(intent);
            }
        }else if(view.getId() == R.id.sms) {
            // Follows the same permission pattern as the call branch. It opens an sms: URI for the
            // agent's number with ACTION_VIEW, so a messaging app opens instead of sending.
            int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.SEND_SMS);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, 1234);
            }
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.fromParts("sms", mOrder.agent.phone, null));
                startActivity(intent);
            }
        }
    }
}
