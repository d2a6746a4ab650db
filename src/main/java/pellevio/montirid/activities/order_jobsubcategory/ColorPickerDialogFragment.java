/*
 * Shows a dialog where the user picks one vinyl color for a job kind and, on the add-to-cart
 * button, hands the job kind and color to a registered listener. newInstanceForJobKind stores the
 * job kind in the fragment arguments. onCreateDialog reads it back, loads that kind's color groups
 * from VINYL and shows them through ColorPickerRecyclerViewAdapter, whose callback only records
 * the latest pick. The listener must be set with setOnPickColorListener before the positive button
 * is pressed, or the pick is not reported.
 */
package pellevio.montirid.activities.order_jobsubcategory;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import pellevio.montirid.MontirApplication;
import pellevio.montirid.R;
import pellevio.montirid.data.VINYL;
import pellevio.montirid.model.VinylColor;
import pellevio.montirid.model.VinylColorGroup;

public class ColorPickerDialogFragment extends DialogFragment {

    public interface OnPickColorListener {
        void onPickColor(String jobKind, VinylColor vinylColor);
    }

    private Dialog mDialog;
    private String mJobKind;
    private ArrayList<VinylColorGroup> mVinylColorGroups = null;
    private VinylColor mSelectedVinylColor;
    private OnPickColorListener mOnPickColorListener;

    /**
     * The job kind travels in the arguments bundle, which Android restores when it recreates the
     * fragment, so onCreateDialog reads it from there.
     */
    public static ColorPickerDialogFragment newInstanceForJobKind(String jobKind) {
        ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString("jobKind", jobKind);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        MontirApplication.updateLanguage(this.getActivity().getApplicationContext());

        Bundle bundle = getArguments();
        // Without arguments or without the key, mJobKind stays null, and null is what
        // VINYL.getVinylColorGroups and the listener receive.
        if (bundle != null && bundle.containsKey("jobKind"))
            mJobKind = bundle.getString("jobKind");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View contentView = View.inflate(getActivity(), R.layout.fragment_color_picker, null);

        RecyclerView colors = (RecyclerView) contentView.findViewById(R.id.groups);

        mVinylColorGroups = VINYL.getVinylColorGroups(mJobKind);
        RecyclerView.LayoutManager gridLayoutManager = new LinearLayoutManager(this.getContext());
        colors.setLayoutManager(gridLayoutManager);
        // The trailing null means no color starts selected. The callback only remembers the last
        // picked color, and nothing leaves the dialog until the positive button is pressed.
        colors.setAdapter(new ColorPickerRecyclerViewAdapter(this.getContext(),
                new ColorPickerRecyclerViewAdapter.OnPickColorListener() {
                    @Override
                    public void onPickColor(VinylColor vinylColor) {
                        mSelectedVinylColor = vinylColor;
                    }
                },
                mVinylColorGroups, null));

        builder.setView(contentView);
        builder.setPositiveButton(R.string.add_to_cart_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reports only when a color was picked and that exact instance (an == comparison)
                // is found in the loaded groups. An instance listed in two groups would call the
                // listener once per listing.
                if (mOnPickColorListener != null && mSelectedVinylColor != null) {
                    for (VinylColorGroup vinylColorGroup: mVinylColorGroups) {
                        for (VinylColor vinylColor: vinylColorGroup.colors) {
                            if (vinylColor == mSelectedVinylColor) {
                                mOnPickColorListener.onPickColor(mJobKind, mSelectedVinylColor);
                            }
                        }
                    }
                }
            }
        });
        // A null listener makes the cancel button close the dialog without notifying anyone.
        builder.setNegativeButton(R.string.cancel_button, null);
        mDialog = builder.create();

        return mDialog;
    }

    public void setOnPickColorListener(OnPickColorListener onPickColorListener) {
        mOnPickColorListener = onPickColorListener;
    }
}
