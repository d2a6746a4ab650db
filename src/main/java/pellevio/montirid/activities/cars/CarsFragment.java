package pellevio.montirid.activities.cars;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import pellevio.montirid.MontirApplication;
import pellevio.montirid.R;
import pellevio.montirid.data.CARS;
import pellevio.montirid.model.Car;
import pellevio.montirid.widget.DividerItemDecoration;

/**
 * The user's cars, read from CARS. Each row offers a new order, opening the car, editing it and
 * deleting it; the host activity does the work through {@link OnCarsInteractionListener}.
 */
public class CarsFragment extends Fragment {
    private OnCarsInteractionListener mListener;
    private RecyclerView mRecyclerView;
    private TextView mEmptyText;
    private CarsRecyclerViewAdapter mRecyclerViewAdapter;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CarsFragment() {
    }

    public static CarsFragment newInstance() {
        return new CarsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before onCreateView inflates the layout.
        MontirApplication.updateLanguage(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cars, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mEmptyText = (TextView) view.findViewById(R.id.empty_text);

        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        }

        updateCars();

        return view;
    }

    /**
     * Reloads the rows from CARS. Does nothing while the fragment has no view or no host, so the
     * host may call it at any time after a car was added, changed or deleted.
     */
    public void updateCars() {
        if (mRecyclerView == null || getContext() == null) return;

        // A copy, so a later change of the CARS list shows only after the next updateCars.
        ArrayList<Car> cars = new ArrayList<>(CARS.getCars(getContext()));

        mRecyclerViewAdapter = new CarsRecyclerViewAdapter(mListener, cars);
        mRecyclerView.setAdapter(mRecyclerViewAdapter);

        if (mEmptyText != null) {
            mEmptyText.setVisibility(cars.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener.
        if (context instanceof OnCarsInteractionListener) {
            mListener = (OnCarsInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnCarsInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnCarsInteractionListener {
        void onNewOrder(Car car);

        void onOpenCar(Car car);

        void onEditCar(Car car);

        void onDeleteCar(Car car);
    }
}
