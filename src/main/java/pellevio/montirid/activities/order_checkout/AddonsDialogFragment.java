/*
 * Shows a dialog that offers one addon, chosen by the job kind stored in its arguments: the engine
 * flush job for one kind and the hand wax job for every other kind. It sets a fixed title,
 * subtitle and icon for the kind. It fills the price, description and footer from the looked-up
 * job, splitting a dash-bulleted description into a RecyclerView list. The add and skip buttons
 * each run an optional callback and then dismiss the dialog. The "jobKind" argument must be set,
 * which newInstanceForJob does, because onCreateDialog calls equals on it.
 */
package pellevio.montirid.activities.order_checkout;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;

import pellevio.montirid.MontirApplication;
import pellevio.montirid.R;
import pellevio.montirid.data.JOBS;
import pellevio.montirid.data.LOCALE;
import pellevio.montirid.model.Job;

public class AddonsDialogFragment extends DialogFragment {

	private ImageView mItemIcon;
	private TextView mItemTitle;
	private TextView mItemSubtitle;
	private TextView mItemPrice;
	private TextView mItemDescription;
	private Button mAddToCartButton;
	private Button mSkipButton;
	private Dialog mDialog;
	private RecyclerView mRecyclerItemSpec;
	/**
	 * Read from the arguments in onCreateDialog. It selects the branding, which job is looked up,
	 * the footer string and the dialog title.
	 */
	private String jobKind;
	private TextView mFooter;

	/**
	 * Optional callbacks. When one is null, its button only dismisses the dialog.
	 */
	private OnClickListener mPositiveButtonListener;
	private OnClickListener mNegativeButtonListener;

	public interface OnClickListener {

		void onClick();

	}

	/**
	 * Stores the kind under "jobKind", the key that onCreateDialog reads back. Fragment arguments
	 * are restored when the fragment is recreated, so the kind survives.
	 */
	public static AddonsDialogFragment newInstanceForJob(final String theJobKind) {

		final AddonsDialogFragment addonsDialogFragment = new AddonsDialogFragment();
		final Bundle bundle = new Bundle();
		bundle.putString("jobKind", theJobKind);
		addonsDialogFragment.setArguments(bundle);
		return addonsDialogFragment;

	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {

		super.onCreateDialog(savedInstanceState);

		MontirApplication.updateLanguage(getActivity().getApplicationContext());

		final Bundle args = getArguments();

		if (args != null && args.containsKey("jobKind")) {

			jobKind = args.getString("jobKind");

		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		View mView = View.inflate(getActivity(), R.layout.fragment_addons_dialog, null);

		mItemPrice = (TextView) mView.findViewById(R.id.item_price);
		mItemIcon = (ImageView) mView.findViewById(R.id.item_icon);
		mItemTitle = (TextView) mView.findViewById(R.id.item_title);
		mItemSubtitle = (TextView) mView.findViewById(R.id.item_subtitle);
		mItemDescription = (TextView) mView.findViewById(R.id.item_description);
		mFooter = (TextView) mView.findViewById(R.id.footer);
		mSkipButton = (Button) mView.findViewById(R.id.skip);
		mAddToCartButton = (Button) mView.findViewById(R.id.add_to_cart);
		mRecyclerItemSpec = (RecyclerView) mView.findViewById(R.id.recycler_item_specs);

		// Both wax kinds share the same premium branding. Any kind that matches none of the tests
		// gets the default branding from resources.
		if (jobKind.equals("forcarwash.handwax.detailing")) {

			mItemTitle.setText("3M PREMIUM");
			mItemSubtitle.setText("HAND WAX");
			mItemIcon.setImageResource(R.drawable.ic_job_premiumwax);

		} else if (jobKind.equals("forwaterlesscarwash.handwax.detailing")) {

			mItemTitle.setText("3M PREMIUM");
			mItemSubtitle.setText("HAND WAX");
			mItemIcon.setImageResource(R.drawable.ic_job_premiumwax);

		} else if (jobKind.equals("foroliganti.engineflush.service")) {

			mItemTitle.setText("PRESTONE");
			mItemSubtitle.setText("ENGINE FLUSH");
			mItemIcon.setImageResource(R.drawable.ic_job_engine_flush);

		} else {

			mItemTitle.setText(R.string.chemical_guys);
			mItemSubtitle.setText(R.string.butter_wet_wax);
			mItemIcon.setImageResource(R.drawable.ic_job_handwax);

		}

		//show addon price & description
		if (jobKind.equals("foroliganti.engineflush.service")) {

			final Job job = JOBS.getEngineFlushForOil();

			if (job != null) {

				mItemPrice.setText(String.format(getString(R.string.price_format), NumberFormat.getInstance(LOCALE.INDONESIA).format(job.price)));
				// A description starting with "- " is treated as a bullet list. Splitting on "- "
				// yields a leading empty string, which is dropped. For example, "- A - B" gives
				// "", "A ", "B", and the list keeps "A " and "B". The plain description view is
				// hidden.
				if (job.description.startsWith("- ")) {

					mItemDescription.setVisibility(View.GONE);

					String[] descriptions = job.description.split("- ");
					ArrayList<String> splittedSpecs = new ArrayList<>();
					for (int i = 0; i < descriptions.length; i++) {
						if (!descriptions[i].equals("")) {
							splittedSpecs.add(descriptions[i]);
						}
					}

					mRecyclerItemSpec.setLayoutManager(new LinearLayoutManager(getActivity()));
					mRecyclerItemSpec.setAdapter(new PartSpecificationRecyclerViewAdapter(getActivity(), splittedSpecs));
				} else if (job.description.indexOf(": -") > 0) {
					String[] descriptions = job.description.split(": - ");
					mItemDescription.setText(descriptions[0] + ":");

					String[] descriptionSplitted = descriptions[1].split("- ");
					ArrayList<String> splittedSpecs = new ArrayList<>();
					for (int i = 0; i < descriptionSplitted.length; i++) {
						splittedSpecs.add(descriptionSplitted[i]);
					}

					mRecyclerItemSpec.setLayoutManager(new LinearLayoutManager(getActivity()));
					mRecyclerItemSpec.setAdapter(new PartSpecificationRecyclerViewAdapter(getActivity(), splittedSpecs));
				} else {
					mItemDescription.setText(job.description);
				}

				// The footer string is a format pattern that takes the formatted price.
				mFooter.setText(String.format(LOCALE.INDONESIA, getContext().getString(R.string.include_this_engine_flush), NumberFormat.getInstance(LOCALE.INDONESIA).format(job.price)));

			}

		} else {

			// Same parsing and layout as the engine flush branch, but with the hand wax job and
			// footer.
			final Job job = JOBS.getHandWax();

			if (job != null) {

				mItemPrice.setText(String.format(getString(R.string.price_format), NumberFormat.getInstance(LOCALE.INDONESIA).format(job.price)));
				if (job.description.startsWith("- ")) {

					mItemDescription.setVisibility(View.GONE);

					String[] descriptions = job.description.split("- ");
					ArrayList<String> splittedSpecs = new ArrayList<>();
					for (int i = 0; i < descriptions.length; i++) {
						if (!descriptions[i].equals("")) {
							splittedSpecs.add(descriptions[i]);
						}
					}

					mRecyclerItemSpec.setLayoutManager(new LinearLayoutManager(getActivity()));
					mRecyclerItemSpec.setAdapter(new PartSpecificationRecyclerViewAdapter(getActivity(), splittedSpecs));
				} else if (job.description.indexOf(": -") > 0) {
					String[] descriptions = job.description.split(": - ");
					mItemDescription.setText(descriptions[0] + ":");

					String[] descriptionSplitted = descriptions[1].split("- ");
					ArrayList<String> splittedSpecs = new ArrayList<>();
					for (int i = 0; i < descriptionSplitted.length; i++) {
						splittedSpecs.add(descriptionSplitted[i]);
					}

					mRecyclerItemSpec.setLayoutManager(new LinearLayoutManager(getActivity()));
					mRecyclerItemSpec.setAdapter(new PartSpecificationRecyclerViewAdapter(getActivity(), splittedSpecs));
				} else {
					mItemDescription.setText(job.description);
				}

				mFooter.setText(String.format(LOCALE.INDONESIA, getContext().getString(R.string.include_this_premium_hand_wax), NumberFormat.getInstance(LOCALE.INDONESIA).format(job.price)));

			}

		}

		//show add to cart
		mAddToCartButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mPositiveButtonListener != null) {

					mPositiveButtonListener.onClick();

				}

				// The dialog is dismissed whether or not a callback was set.
				AddonsDialogFragment.this.dismiss();

			}

		});

		//show skip
		mSkipButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mNegativeButtonListener != null) {

					mNegativeButtonListener.onClick();

				}

				AddonsDialogFragment.this.dismiss();

			}

		});

		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {

			}

		});

		builder.setView(mView);
		mDialog = builder.create();

		// The title is set on the created dialog by the same kind test used for the job lookup.
		if (jobKind.equals("foroliganti.engineflush.service")) {

			mDialog.setTitle(R.string.title_engine_flush);

		} else {

			mDialog.setTitle(R.string.title_premium_hand_wax);

		}

		return mDialog;

	}

	@Override
	public void onAttach(Context context) {

		super.onAttach(context);

	}

	@Override
	public void onDetach() {

		super.onDetach();

	}

	/**
	 * Sets the callback that the add button runs before it dismisses the dialog.
	 */
	public void setPositiveButtonListener(OnClickListener listener) {

		this.mPositiveButtonListener = listener;

	}

}
