/*
 * Lists the user's active orders and keeps them fresh from the server. The list first shows what
 * HISTORYV2 already holds. reloadOrders then fetches, stores the result and rebuilds the adapter,
 * and it schedules the next silent fetch 60 s after a success or 30 s after an error. startTimer
 * owns the single Timer, and the paused flag set in onPause blocks scheduling while the screen is
 * hidden; onResume polls after 4 s if a timer was ever created. An "orders-updated" broadcast or a
 * cancel result from another screen triggers a visible reload, and tapping an order opens its
 * tracking screen.
 */
package pellevio.montirid.activities.order_activeorders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pellevio.montirid.MontirApplication;
import pellevio.montirid.R;
import pellevio.montirid.api.API;
import pellevio.montirid.api.OrderAPI;
import pellevio.montirid.data.HISTORYV2;
import pellevio.montirid.intents.RESULT;
import pellevio.montirid.intents.SEGUE;
import pellevio.montirid.model.OrderV2;
import pellevio.montirid.widget.BroadcastFilters;
import pellevio.montirid.widget.DividerItemDecoration;
import pellevio.montirid.widget.NotifiableActivity;

public class ActiveOrdersActivity extends NotifiableActivity implements ActiveOrdersV2RecyclerViewAdapter.OnActiveOrdersInteractionListener {
    // Private properties
    private RecyclerView mRecyclerView;
    private ActiveOrdersV2RecyclerViewAdapter mRecyclerViewAdapter;

    private ProgressBar mProgressBar;
    private TextView mProgressText;

    /**
     * Cancelling never sets this back to null, so non-null means a fetch has finished at least
     * once; onResume relies on that to restart polling.
     */
    private Timer timer = null;
    private boolean paused = false;

    //------------
    // Life cycle
    //------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MontirApplication.updateLanguage(this);
        setContentView(R.layout.activity_active_orders);

        mRecyclerView = this.findViewById(R.id.list);
        mProgressBar = findViewById(R.id.progress);
        mProgressText = findViewById(R.id.progress_text);

        // Set up the action bar.
        this.setTitle(R.string.title_active_orders);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SEGUE.unwindSegue(ActiveOrdersActivity.this, RESULT.BACK);
                }
            });
        }

        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(this));

            ArrayList<OrderV2> orders = HISTORYV2.getActiveOrders();

            if (orders != null) {
                mRecyclerViewAdapter = new ActiveOrdersV2RecyclerViewAdapter(this, this, orders);

                mRecyclerView.setAdapter(mRecyclerViewAdapter);
            }

            // A visible fetch is made even when cached orders are already shown.
            reloadOrders(false);
        }
    }

    //---------------
    // Event handler
    //---------------
    private void reloadOrders(final boolean silent) {
        // silent is true for timer polls, which run without showing the spinner.
        if (!silent) {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressText.setVisibility(View.VISIBLE);
        }

        OrderAPI.getActiveOrdersV2Async(this, new API.ArrayListCallbackListener<OrderV2>() {
            @Override
            public void onSuccess(ArrayList<OrderV2> orders) {
                if (!silent) {
                    mProgressBar.setVisibility(View.GONE);
                    mProgressText.setVisibility(View.GONE);
                }

                HISTORYV2.setActiveOrders(orders);
                // Order history is set to null whenever a new list of active orders is stored.
                HISTORYV2.setOrderHistory(null);

                // A new adapter is built for each result rather than updating the existing one.
                mRecyclerViewAdapter = new ActiveOrdersV2RecyclerViewAdapter(ActiveOrdersActivity.this, ActiveOrdersActivity.this, orders);
                mRecyclerView.setAdapter(mRecyclerViewAdapter);

                startTimer(60000);
            }

            @Override
            public void onError(VolleyError error) {
                // A visible load hides the spinner. Either way the next attempt is a background
                // poll 30 s later.
                if (!silent) {
                    mProgressBar.setVisibility(View.GONE);
                    mProgressText.setVisibility(View.GONE);
                }
                startTimer(30000);
            }
        });
    }

    private void startTimer(int timeoutMs) {
        // The old timer is cancelled before a new one replaces it, so at most one poll is pending.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();

        // While paused, a Timer is still created and then cancelled. This keeps the field
        // non-null, so onResume knows to start polling again.
        if (paused) {
            // Nothing is scheduled while paused; onResume starts polling again.
            timer.cancel();
            return;
        }

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                reloadOrders(true);
            }
        }, timeoutMs);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;

        if (timer != null) {
            // Returning to the screen polls after only 4 s instead of waiting for the full
            // interval.
            startTimer(4000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;

        if (timer != null) {
            timer.cancel();
        }
    }

    private void updateOrders() {
        reloadOrders(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads when the returned screen reported a cancel, or when HISTORYV2 holds no active
        // orders.
        if (resultCode == RESULT.CANCEL.CODE) {
            reloadOrders(false);
        } else if (HISTORYV2.getActiveOrders() == null) {
            reloadOrders(false);
        }
    }

    //-----------
    // Accessors
    //-----------
    @Override
    protected List<String> getBroadcastFilters() {
        // "orders-updated" is the only filter registered; getBroadcastReceiverFor returns null for
        // any other.
        return new BroadcastFilters("orders-updated");
    }

    @Override
    protected BroadcastReceiver getBroadcastReceiverFor(String filter) {
        switch (filter) {
            case "orders-updated":
                return new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // A broadcast causes a visible reload, showing the spinner.
                        updateOrders();
                    }
                };
        }

        return null;
    }

    //-------------------------
    // Interface implementation
    //-------------------------
    @Override
    public void onOpenOrder(OrderV2 order) {
        // An order that is null or has no orderNo is ignored; otherwise its tracking screen opens,
        // passing "active" and true.
        if (order != null && order.orderNo != null) {
            SEGUE.performTrackOrderV2Segue(this, order.orderNo, "active", true);
        }
    }

    @Override
    protected Context getContext() {
        return this;
    }
}
