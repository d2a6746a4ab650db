/*
 * Shows the user's order history in a list, taking it from the HISTORYV2 cache when one is stored
 * and otherwise fetching it through OrderAPI. onAttach must run before onCreateView, since it
 * stores the host activity as the listener that every adapter built here passes row clicks to.
 * onCreateView either binds the cached list or calls reloadOrderHistory, which shows an empty list
 * and progress views until the asynchronous callback arrives. A successful fetch is sorted,
 * written back to the cache and bound, so later views of the fragment reuse it instead of
 * requesting it again.
 */
package pellevio.montirid.activities.history;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pellevio.montirid.MontirApplication;
import pellevio.montirid.R;
import pellevio.montirid.api.API;
import pellevio.montirid.api.OrderAPI;
import pellevio.montirid.data.HISTORYV2;
import pellevio.montirid.model.OrderV2;
import pellevio.montirid.widget.DividerItemDecoration;

/**
 * A fragment representing a list of Items.
 * <p/>
 */
public class OrderHistoryFragment extends Fragment {
    /**
     * Host activity, set in onAttach and cleared in onDetach, and handed to each adapter this
     * fragment creates.
     */
    private OnOrderHistoryV2InteractionListener mListener;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private TextView mProgressText;
    private TextView mEmptyText;
    /**
     * Replaced with a new adapter on every load rather than updated in place.
     */
    private OrderHistoryV2RecyclerViewAdapter mRecyclerViewAdapter;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public OrderHistoryFragment() {
    }

    @SuppressWarnings("unused")
    public static OrderHistoryFragment newInstance() {
        return new OrderHistoryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs in onCreate, which precedes onCreateView, so it happens before the layout is
        // inflated.
        MontirApplication.updateLanguage(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_history, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        mProgressText = (TextView) view.findViewById(R.id.progress_text);

        mEmptyText = (TextView) view.findViewById(R.id.empty_text);

        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext()));

            // A null cache means no fetched history is stored. An empty list means history was
            // fetched and held no orders, which shows the empty text without fetching again.
            ArrayList<OrderV2> orders = HISTORYV2.getOrderHistory();
            if (orders != null) {
                mRecyclerViewAdapter = new OrderHistoryV2RecyclerViewAdapter(getContext(), mListener, orders);
                mRecyclerView.setAdapter(mRecyclerViewAdapter);
                if (orders.size() > 0) {
                    mEmptyText.setVisibility(View.GONE);
                } else {
                    mEmptyText.setVisibility(View.VISIBLE);
                }
            } else {
                reloadOrderHistory();
            }
        }
        return view;
    }

    private void clearRecyclerView() {
        // Binding an empty list drops rows from an earlier load while the request is pending.
        mRecyclerViewAdapter = new OrderHistoryV2RecyclerViewAdapter(getContext(), mListener, new ArrayList<OrderV2>());
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(mRecyclerViewAdapter);
        }
    }

    private void reloadOrderHistory() {
        clearRecyclerView();

        mProgressBar.setVisibility(View.VISIBLE);
        mProgressText.setVisibility(View.VISIBLE);

        OrderAPI.getOrderHistoryV2Async(getContext(), new API.ArrayListCallbackListener<OrderV2>() {
            @Override
            public void onSuccess(ArrayList<OrderV2> array) {
                mProgressBar.setVisibility(View.GONE);
                mProgressText.setVisibility(View.GONE);

                if (array != null) {
                    // Sorts newest first, because compare swaps the arguments to reverse the
                    // natural order of requested. Orders with no requested value go ahead of all
                    // dated ones: compare(undated, dated) returns -1. Two undated orders compare
                    // equal.
                    Collections.sort(array, new Comparator<OrderV2>() {
                        @Override
                        public int compare(OrderV2 order1, OrderV2 order2) {
                            if ((order2.requested != null) && (order1.requested != null)) {
                                return order2.requested.compareTo(order1.requested);
                            } else if (order2.requested != null) {
                                return -1;
                            } else if (order1.requested != null) {
                                return 1;
                            }

                            return 0;
                        }
                    });
                }

                // A null result is cached as an empty list, so the next onCreateView shows the
                // empty text instead of fetching again.
                if (array == null) {
                    array = new ArrayList<OrderV2>();
                }

                HISTORYV2.setOrderHistory(array);
                HISTORYV2.setActiveOrders(null);

                mRecyclerViewAdapter = new OrderHistoryV2RecyclerViewAdapter(getContext(), mListener, array);
                mRecyclerView.setAdapter(mRecyclerViewAdapter);

                if (array.size() > 0) {
                    mEmptyText.setVisibility(View.GONE);
                } else {
                    mEmptyText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // An error hides the progress views and shows the empty text. The history stays
                // unfetched, so the next onCreateView requests it again.
                mProgressBar.setVisibility(View.GONE);
                mProgressText.setVisibility(View.GONE);
                mEmptyText.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast needs the host to implement the interface, and any other host fails here with a
        // RuntimeException.
        if (context instanceof OnOrderHistoryV2InteractionListener) {
            mListener = (OnOrderHistoryV2InteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnOrderHistoryV2InteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Adapters created earlier keep their own reference, since they stored the listener in a
        // final field at construction.
        mListener = null;
    }

    public interface OnOrderHistoryV2InteractionListener {
        void onOpenOrder(OrderV2 order);
    }
}
