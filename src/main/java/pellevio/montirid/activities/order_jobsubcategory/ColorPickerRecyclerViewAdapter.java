/*
 * Lists vinyl color groups vertically, each row showing the group name above a four-column grid
 * driven by ColorPickerGroupRecyclerViewAdapter. Selection is kept here across all groups. Every
 * grid's callback shares mSelectedViewHolder, so a pick in one group unmarks the cell marked in
 * another, and mSelectedVinylColor is updated and sent to the outer listener on each change. Grids
 * built later receive the current mSelectedVinylColor, so rebinding a row redraws the existing
 * choice.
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
import pellevio.montirid.model.VinylColor;
import pellevio.montirid.model.VinylColorGroup;
import pellevio.montirid.widget.UnscrollableGridLayoutManager;

public class ColorPickerRecyclerViewAdapter extends RecyclerView.Adapter<ColorPickerRecyclerViewAdapter.ViewHolder> {

    private final OnPickColorListener mListener;
    private final ArrayList<VinylColorGroup> mVinylColorGroups;
    private final Context mContext;
    private VinylColor mSelectedVinylColor;
    /**
     * The grid cell currently marked, possibly in another group's grid. It is null until a
     * preselected cell binds or the user taps a color.
     */
    private ColorPickerGroupRecyclerViewAdapter.ViewHolder mSelectedViewHolder;

    public interface OnPickColorListener {
        public void onPickColor(VinylColor vinylColor);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private VinylColorGroup mVinylColorGroup;

        private View mItemView;
        private TextView mGroupName;
        private RecyclerView mRecyclerView;

        public ViewHolder(View view) {
            super(view);

            mItemView = view;

            mGroupName = (TextView) view.findViewById(R.id.group_name);
            mRecyclerView = (RecyclerView) view.findViewById(R.id.colors);
        }

        public void bindVinylColorGroup(VinylColorGroup vinylColorGroup) {
            mVinylColorGroup = vinylColorGroup;
            mGroupName.setText(mVinylColorGroup.name);

            // Each bind builds a new layout manager and grid adapter, so a recycled row drops its
            // old grid state and starts from the current mSelectedVinylColor.
            RecyclerView.LayoutManager gridLayoutManager = new UnscrollableGridLayoutManager(mContext, 4);
            mRecyclerView.setLayoutManager(gridLayoutManager);
            mRecyclerView.setAdapter(new ColorPickerGroupRecyclerViewAdapter(mContext,
                    new ColorPickerGroupRecyclerViewAdapter.OnPickColorListener() {
                        @Override
                        public void onInitPickedColor(ColorPickerGroupRecyclerViewAdapter.ViewHolder holder) {
                            // Remembering the preselected cell lets the first tap elsewhere unmark
                            // it.
                            mSelectedViewHolder = holder;
                        }

                        @Override
                        public void onPickColor(ColorPickerGroupRecyclerViewAdapter.ViewHolder holder) {
                            // Tapping the cell that is already marked does nothing and sends no
                            // callback.
                            if (mSelectedViewHolder != holder) {
                                if (mSelectedViewHolder != null) {
                                    mSelectedViewHolder.updateSelection(false);
                                }

                                mSelectedViewHolder = holder;
                                mSelectedViewHolder.updateSelection(true);

                                mSelectedVinylColor = holder.getVinylColor();
                                // mListener is called without a null check, so the constructor
                                // needs a non-null listener before any tap.
                                mListener.onPickColor(mSelectedVinylColor);
                            }
                        }
                    },
                    mVinylColorGroup.vinylType,
                    mVinylColorGroup.colors,
                    mSelectedVinylColor));
        }
    }

    /**
     * pickedVinylColor is stored and handed to the group grids.
     */
    public ColorPickerRecyclerViewAdapter(Context context, OnPickColorListener listener, ArrayList<VinylColorGroup> vinylColorGroups, VinylColor pickedVinylColor) {
        mContext = context;
        mListener = listener;
        mVinylColorGroups = vinylColorGroups;
        mSelectedVinylColor = pickedVinylColor;
        mSelectedViewHolder = null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_color_picker_group, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindVinylColorGroup(mVinylColorGroups.get(position));
    }

    @Override
    public int getItemCount() {
        return mVinylColorGroups.size();
    }
}
