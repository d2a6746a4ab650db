/*
 * Shows each cart product as a row with a list of name and price lines for the main part or
 * service and for each addon. The adapter passes each product and the shared listener to the
 * holder. The holder rebuilds one list of price entries and gives that same list to two repeaters,
 * one for names and one for prices, so both columns line up entry by entry. It also wires a delete
 * button that asks the user to confirm before it notifies the listener.
 */
package pellevio.montirid.activities.order_cart;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.text.NumberFormat;
import java.util.ArrayList;

import pellevio.montirid.R;
import pellevio.montirid.data.LOCALE;
import pellevio.montirid.helpers.Network;
import pellevio.montirid.model.PricePayload;
import pellevio.montirid.model.ProductPayload;
import pellevio.montirid.widget.LinearRepeater;

class CartRecyclerViewAdapter extends RecyclerView.Adapter<CartRecyclerViewAdapter.ViewHolder> {

	/**
	 * This is the caller's own list, not a copy, so the row count and each bound product are read
	 * from it directly.
	 */
	private final ArrayList<ProductPayload> mOrderProducts;

	private final Context mContext;

	private final CartListener mListener;

	/**
	 * listener notified when an order product is removed from the cart
	 */
	interface CartListener {

		/**
		 * This is called only after the user confirms the removal dialog. The adapter never
		 * removes the product itself, so the listener must change the list and refresh the view.
		 */
		void onDeleteOrderProduct(final ProductPayload orderProduct);

	}

	CartRecyclerViewAdapter(final Context context, final ArrayList<ProductPayload> orderProducts, final CartListener listener) {

		this.mContext = context;
		this.mOrderProducts = orderProducts;
		this.mListener = listener;

	}

	@Override
	public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

		// The view is inflated against the parent for layout params but not attached, because
		// RecyclerView attaches the view itself.
		final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_cart_item, parent, false);
		return new ViewHolder(view);

	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {

		// Every row gets the one listener that was given to the constructor.
		holder.bindOrderJob(mOrderProducts.get(position), mListener);

	}

	@Override
	public int getItemCount() {

		if (mOrderProducts.size() > 0) {

			return mOrderProducts.size();

		}

		return 0;

	}

	@Override
	public int getItemViewType(int position) {

		// There is a single view type, so any holder can be reused for any position.
		return 0;

	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		private final NetworkImageView mIconView;

		private final TextView mNameView;

		private final LinearRepeater mPartRepeater;

		private final LinearRepeater mPriceRepeater;

		private final ImageButton mDeleteButton;

		private final TextView mFootnote;

		/**
		 * A scratch list owned by each holder and refilled on every bind. Both repeaters receive
		 * this same instance.
		 */
		private final ArrayList<PricePayload> prices = new ArrayList<PricePayload>();

		public ViewHolder(final View view) {

			super(view);

			mIconView = (NetworkImageView) view.findViewById(R.id.service_icon);
			mNameView = (TextView) view.findViewById(R.id.service_name);
			mPartRepeater = (LinearRepeater) view.findViewById(R.id.part_list);
			mPriceRepeater = (LinearRepeater) view.findViewById(R.id.price_list);
			mDeleteButton = (ImageButton) view.findViewById(R.id.delete_button);
			mFootnote = (TextView) view.findViewById(R.id.footnote);

		}

		void bindOrderJob(final ProductPayload orderProduct, final CartListener listener) {

			// The product icon wins over the part icon. If neither is set, the image is cleared so
			// the reused view does not keep whatever image it showed before.
			if (mIconView != null) {

				if (orderProduct.icon != null) {

					mIconView.setImageUrl(orderProduct.icon, Network.getImageLoader(mContext));

				} else if (orderProduct.part != null && orderProduct.part.icon != null) {

					mIconView.setImageUrl(orderProduct.part.icon, Network.getImageLoader(mContext));

				} else {

					mIconView.setImageUrl(null, Network.getImageLoader(mContext));

				}

			}

			mNameView.setText(orderProduct.name);

			//the holder may be rebound, start from an empty price list
			prices.clear();

			// With a part, the part is always the first line. The service line follows only when
			// the product has a positive price.
			if (orderProduct.part != null) {

				//add main
				if (orderProduct.part.quantity != null) {

					// Part price times part quantity, computed in double and truncated to long.
					// For example, 150000 x 2 gives 300000.
					prices.add(new PricePayload(orderProduct.part.name, (long) ((double) orderProduct.part.price * orderProduct.part.quantity), orderProduct.part.needsQuotation));

				} else {

					prices.add(new PricePayload(orderProduct.part.name, orderProduct.part.price, orderProduct.part.needsQuotation));

				}

				// For quantity above 1, the line reads "Nx name" and the price is multiplied. For
				// example, 3 x 50000 gives "3x name" at 150000. A null or zero service price adds
				// no line here.
				if (orderProduct.quantity > 1) {

					if (orderProduct.price != null && orderProduct.price > 0) {

						prices.add(new PricePayload(String.format(LOCALE.INDONESIA, "%dx %s", orderProduct.quantity.intValue(), orderProduct.name), (long) ((double) orderProduct.price * orderProduct.quantity), orderProduct.needsQuotation));

					}

				} else {

					if (orderProduct.price != null && orderProduct.price > 0) {

						// For a single quantity, the line is labelled as a service fee and uses
						// the unscaled price.
						prices.add(new PricePayload(mContext.getString(R.string.service_fee), orderProduct.price, orderProduct.needsQuotation));

					}

				}

			} else {

				//just add main
				if (orderProduct.quantity > 1) {

					// Without a part, the service line is always added. A price of 0 then shows as
					// free in the price column unless a quotation is needed.
					prices.add(new PricePayload(String.format(LOCALE.INDONESIA, "%dx %s", orderProduct.quantity.intValue(), orderProduct.name), (long) ((double) orderProduct.price * orderProduct.quantity), orderProduct.needsQuotation));

				} else {

					prices.add(new PricePayload(mContext.getString(R.string.service_fee), orderProduct.price, orderProduct.needsQuotation));

				}

			}

			//add addons
			for (ProductPayload addon : orderProduct.addons) {

				if (addon.part != null) {

					//with part
					if (addon.quantity > 1) {

						// An addon with a part is priced as part price x part quantity x addon
						// quantity. For example, 20000 x 2 x 3 gives 120000. As for the main part,
						// a null part quantity means the plain part price is used.
						prices.add(new PricePayload(String.format(LOCALE.INDONESIA, "%dx %s", addon.quantity.intValue(), addon.name), (long) ((double) addon.part.price * (addon.part.quantity != null ? addon.part.quantity : 1) * addon.quantity), addon.needsQuotation));

					} else {

						// A single addon with a part uses the part price times the part quantity,
						// with 1 when the part quantity is null. For example, 20000 x 2 gives
						// 40000.
						prices.add(new PricePayload(addon.name, (long) ((double) addon.part.price * (addon.part.quantity != null ? addon.part.quantity : 1)), addon.needsQuotation));

					}

				} else {

					//without part
					if (addon.quantity > 1) {

						// For example, 10000 x 2 gives "2x name" at 20000.
						prices.add(new PricePayload(String.format(LOCALE.INDONESIA, "%dx %s", addon.quantity.intValue(), addon.name), (long) ((double) addon.price * addon.quantity), addon.needsQuotation));

					} else {

						prices.add(new PricePayload(addon.name, addon.price, addon.needsQuotation));

					}

				}

			}

			//update part repeater
			mPartRepeater.setAdapter(new PartNameAdapter(prices));

			//update price repeater
			mPriceRepeater.setAdapter(new PartPriceAdapter(prices));

			//delete button click
			mDeleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					// The removal string is a format pattern that takes the product name.
					builder.setMessage(String.format(LOCALE.INDONESIA, mContext.getString(R.string.remove_job_from_cart), orderProduct.name));
					builder.setPositiveButton(R.string.remove_button, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							listener.onDeleteOrderProduct(orderProduct);
						}
					});
					// With no listener, cancel only closes the dialog.
					builder.setNegativeButton(R.string.cancel_button, null);
					builder.create().show();

				}

			});

		}

	}

	/**
	 * Left column: each entry shows only its label.
	 */
	private class PartNameAdapter extends LinearRepeater.Adapter<PricePayload> {

		PartNameAdapter(ArrayList<PricePayload> items) {

			super(items);

		}

		@Override
		public View inflateViewForItem(PricePayload entity, boolean isChecked) {

			final View view = View.inflate(mContext, R.layout.fragment_text_alignleft, null);
			bindItem(view, entity);
			return view;

		}

		@Override
		public void updateViewForItem(View view, PricePayload entity, boolean isChecked) {

			// Reused views are refilled through the same binding as new ones.
			bindItem(view, entity);

		}

		void bindItem(View view, PricePayload pricePayload) {

			final TextView textView = (TextView) view.findViewById(R.id.textView);
			textView.setText(pricePayload.name);

		}

	}

	/**
	 * Right column: each entry shows its amount, or a quote or free label.
	 */
	private class PartPriceAdapter extends LinearRepeater.Adapter<PricePayload> {

		PartPriceAdapter(ArrayList<PricePayload> items) {

			super(items);

		}

		@Override
		public View inflateViewForItem(PricePayload entity, boolean isChecked) {

			final View view = View.inflate(mContext, R.layout.fragment_text_subtotal, null);
			bindItem(view, entity);
			return view;

		}

		@Override
		public void updateViewForItem(View view, PricePayload entity, boolean isChecked) {

			bindItem(view, entity);

		}

		void bindItem(View view, PricePayload pricePayload) {

			final TextView textView = (TextView) view.findViewById(R.id.textView);
			final TextView prefixView = (TextView) view.findViewById(R.id.prefixView);

			// The order of checks matters. A quotation wins over free, so a 0 price that needs a
			// quote shows the quote text. The prefix is hidden for both labels.
			if (pricePayload.needsQuotation) {

				prefixView.setVisibility(View.GONE);
				textView.setText(mContext.getString(R.string.quote));

			} else if (pricePayload.price == 0) {

				prefixView.setVisibility(View.GONE);
				textView.setText(R.string.free);
				textView.setTextColor(0xff008800);

			} else {

				prefixView.setVisibility(View.VISIBLE);
				// Plain amounts are grouped with the separators of LOCALE.INDONESIA, and the
				// prefix is shown.
				textView.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(pricePayload.price));

			}

		}

	}

}
