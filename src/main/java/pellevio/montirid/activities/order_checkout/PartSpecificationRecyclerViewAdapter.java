/*
 * Adapts a list of part specification strings to a RecyclerView, one row per string, each inflated
 * from the fragment_part_specs layout. The adapter keeps the list it is given, so the rows follow
 * that list's size and contents.
 */
package pellevio.montirid.activities.order_checkout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import pellevio.montirid.R;

public class PartSpecificationRecyclerViewAdapter extends RecyclerView.Adapter<PartSpecificationRecyclerViewAdapter.ViewHolder> {
    private final Context mContext;
    private final ArrayList<String> mSpecs;

    public PartSpecificationRecyclerViewAdapter(Context context, ArrayList<String> specs) {
        mContext = context;
        mSpecs = specs;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_part_specs, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The position comes from RecyclerView and is below getItemCount, so it indexes mSpecs
        // directly.
        final String spec = mSpecs.get(position);

        holder.bindHolder(spec);
    }

    @Override
    public int getItemCount() {
        return mSpecs.size();
    }

    /**
     * Looks up the row's text view once, when the row is created, so each bind only sets its text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mSpecView;

        public ViewHolder(View view) {
            super(view);

            mSpecView = (TextView) view.findViewById(R.id.list_part_specs);
        }

        public void bindHolder(final String spec) {
            mSpecView.setText(spec);
        }
    }
}
