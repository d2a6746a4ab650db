/*
 * Shows a list of part specification strings, one row per entry inflated from fragment_part_specs,
 * with each string set as that row's text.
 */
package pellevio.montirid.activities.order_jobsubcategory;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import pellevio.montirid.R;

public class PartSpecificationRecyclerViewAdapter extends RecyclerView.Adapter<PartSpecificationRecyclerViewAdapter.ViewHolder> {

    private final ArrayList<String> mSpecs;
    private final Context mContext;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mSpecView;

        public ViewHolder(View view) {
            super(view);

            mSpecView = (TextView) view.findViewById(R.id.list_part_specs);
        }

        public void bindHolder(String spec) {
            mSpecView.setText(spec);
        }
    }

    public PartSpecificationRecyclerViewAdapter(Context context, ArrayList<String> specs) {
        mContext = context;
        // The list is kept by reference, not copied, so the caller's later changes show once the
        // adapter is notified. It must be non-null because getItemCount calls size().
        mSpecs = specs;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_part_specs, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // position indexes straight into mSpecs, so row order matches list order.
        holder.bindHolder(mSpecs.get(position));
    }

    @Override
    public int getItemCount() {
        return mSpecs.size();
    }
}
