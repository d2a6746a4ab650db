package pellevio.montirid.activities.cars;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import pellevio.montirid.R;
import pellevio.montirid.model.Car;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Car} and makes a call to the
 * specified {@link CarsFragment.OnCarsInteractionListener}.
 */
public class CarsRecyclerViewAdapter extends RecyclerView.Adapter<CarsRecyclerViewAdapter.ViewHolder> {

    private final ArrayList<Car> mCars;
    private final CarsFragment.OnCarsInteractionListener mListener;

    CarsRecyclerViewAdapter(CarsFragment.OnCarsInteractionListener listener, ArrayList<Car> items) {
        mCars = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_car, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if ((position >= 0) && (position < mCars.size())) {
            holder.mCar = mCars.get(position);
            holder.bindCar(holder.mCar);
        }
    }

    @Override
    public int getItemCount() {
        return mCars.size();
    }

    /**
     * Make, model, year and trim joined with spaces, null fields left out.
     */
    static String describe(Car car) {
        StringBuilder builder = new StringBuilder();
        Object[] parts = { car.make, car.model, car.year, car.trim };
        for (Object part : parts) {
            if (part != null) {
                if (builder.length() > 0) builder.append(" ");
                builder.append(part);
            }
        }
        return builder.toString();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        Car mCar;

        TextView mNameView;
        TextView mDetailsView;
        Button mNewOrderButton;
        Button mEditButton;
        Button mDeleteButton;

        public ViewHolder(View view) {
            super(view);

            mNameView = (TextView) view.findViewById(R.id.car_name_text);
            mDetailsView = (TextView) view.findViewById(R.id.car_details_text);
            mNewOrderButton = (Button) view.findViewById(R.id.car_new_order);
            mEditButton = (Button) view.findViewById(R.id.car_edit);
            mDeleteButton = (Button) view.findViewById(R.id.car_delete);

            // Every action goes to the host; a row that was never bound, or a detached host,
            // does nothing.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null && mCar != null) mListener.onOpenCar(mCar);
                }
            });
            mNewOrderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null && mCar != null) mListener.onNewOrder(mCar);
                }
            });
            mEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null && mCar != null) mListener.onEditCar(mCar);
                }
            });
            mDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null && mCar != null) mListener.onDeleteCar(mCar);
                }
            });
        }

        void bindCar(Car car) {
            mNameView.setText(car.name);
            mDetailsView.setText(describe(car));
        }
    }
}
