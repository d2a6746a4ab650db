/*
 * Lists the products of a placed order in a RecyclerView, one fragment_order_item card per
 * OrderedProductV2. Each ViewHolder flattens a product and its parts into PricePayload rows,
 * product row first, and hands that same list to two LinearRepeater adapters: one fills the label
 * column, the other the price column, paired by index. The card's icon comes from the product or,
 * failing that, its first part. The delete button is hidden since ordered items are read-only.
 */
package pellevio.montirid.activities.history_ordertracking;

import android.content.Context;
import android.graphics.Color;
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
import pellevio.montirid.model.OrderedPartV2;
import pellevio.montirid.model.OrderedProductV2;
import pellevio.montirid.model.PricePayload;
import pellevio.montirid.widget.LinearRepeater;

/**
 * Holds the caller's list by reference; getItemCount and onBindViewHolder read it directly, so the
 * RecyclerView must be notified before changes to it show.
 */
public class OrderedProductsV2RecyclerViewAdapter extends RecyclerView.Adapter<OrderedProductsV2RecyclerViewAdapter.ViewHolder> {

    private final ArrayList<OrderedProductV2> mOrderProducts;
    private final Context mContext;

    public OrderedProductsV2RecyclerViewAdapter(Context context, ArrayList<OrderedProductV2> items) {
        mContext = context;
        mOrderProducts = items;
    }

    @Override
    public OrderedProductsV2RecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the card gets the parent's layout params while RecyclerView
        // does the attaching itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_order_item, parent, false);
        return new OrderedProductsV2RecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final OrderedProductsV2RecyclerViewAdapter.ViewHolder holder, int position) {
        holder.bindOrderProduct(mOrderProducts.get(position));
    }

    @Override
    public int getItemCount() {
        return mOrderProducts.size();
    }

    /**
     * Resolves the card's child views once and reuses them for each product bound later; the icon
     * and delete button may be absent from the layout and are null-checked.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final NetworkImageView mIconView;
        private final TextView mNameView;
        private final TextView mFootNote;
        private final ImageButton mDeleteButton;
        private final LinearRepeater mPartRepeater;
        private final LinearRepeater mPriceRepeater;
        private final ArrayList<String> partNames = new ArrayList<>();
        private final ArrayList<Long> partPrices = new ArrayList<>();

        public ViewHolder(View view) {
            super(view);

            mIconView = (NetworkImageView) view.findViewById(R.id.service_icon);
            mNameView = (TextView) view.findViewById(R.id.service_name);
            mFootNote = (TextView) view.findViewById(R.id.footnote);
            mDeleteButton = (ImageButton) view.findViewById(R.id.delete_button);
            mPartRepeater = (LinearRepeater) view.findViewById(R.id.part_list);
            mPriceRepeater = (LinearRepeater) view.findViewById(R.id.price_list);

            // ordered items can't be deleted here
            if (mDeleteButton != null)
                mDeleteButton.setVisibility(View.GONE);
        }

        /**
         * Each bind builds a fresh row list and fresh repeater adapters, so a recycled holder
         * keeps nothing of its previous product.
         */
        public void bindOrderProduct(final OrderedProductV2 product) {
            mPartRepeater.clickThrough = true;
            mPriceRepeater.clickThrough = true;

            ArrayList<PricePayload> dataSource = new ArrayList<>();

            // When neither the product nor any part has an icon, the view is cleared.
            if (mIconView != null) {
                if (product.icon != null) {
                    // If the orderProduct has its own icon, use that one.
                    mIconView.setImageUrl(product.icon, Network.getImageLoader(mContext));
                } else if (product.parts != null && product.parts.size() > 0) {
                    // Otherwise use the first part icon if any.
                    mIconView.setImageUrl(product.parts.get(0).icon, Network.getImageLoader(mContext));
                } else {
                    mIconView.setImageUrl(null, Network.getImageLoader(mContext));
                }
            }
            mNameView.setText(product.name);

            // A null quantity is treated like a single unit and falls to the service fee branch;
            // with q 2 and p 40000 the row reads "2x <name>" priced 80000.
            if (product.q != null && product.q > 1) {
                // skip if zero
                if (product.p > 0 || product.needsQuotation()) {
                    String n = String.format(LOCALE.INDONESIA, "%dx %s", product.q.intValue(), product.name);
                    double pp = product.p;
                    double qq = product.q;
                    // The product is computed in double and cast back to long, dropping any
                    // fraction toward zero.
                    Long p = (long)(pp * qq);
                    Boolean q = product.needsQuotation();

                    dataSource.add(new PricePayload(n, p, q));
                }
            } else {
                // skip if zero
                if (product.p > 0 || product.needsQuotation()) {
                    // At a quantity of one the row carries the generic service fee label and the
                    // raw price, with no multiplication.
                    String n = mContext.getString(R.string.service_fee);
                    Long p = product.p;
                    Boolean q = product.needsQuotation();
                    PricePayload pp = new PricePayload(n, p, q);
                    dataSource.add(pp);
                }
            }

            // Part rows are added even when their price is zero, while a zero-priced product row
            // is skipped unless a quote is needed.
            for (OrderedPartV2 p : product.parts) {
                // The label is built from the part's quantity, brand and name, for example q 3
                // gives "3x <brand> <name>".
                String n = String.format(LOCALE.INDONESIA, "%dx %s %s", p.q.intValue(), p.brand, p.name);
                double pp = p.p;
                double qq = p.q;
                Long price = (long)(pp * qq);
                // The quotation flag comes from the product, not the part, so a product needing a
                // quote marks every part row as a quote.
                Boolean q = product.needsQuotation();

                dataSource.add(new PricePayload(n, price, q));
            }

            // Sharing one list between both repeaters is what keeps each label beside its own
            // amount.
            mPartRepeater.setAdapter(new PartNameAdapter(dataSource));
            mPriceRepeater.setAdapter(new PartPriceAdapter(dataSource));
        }
    }

    private class PartNameAdapter extends LinearRepeater.Adapter<PricePayload> {

        PartNameAdapter(ArrayList<PricePayload> dataSource) {
            super(dataSource);
        }

        @Override
        public View inflateViewForItem(PricePayload item, boolean isDynamic) {
            View view = View.inflate(mContext, R.layout.fragment_text_alignleft, null);
            bindItem(view, item);
            return view;
        }

        @Override
        public void updateViewForItem(View view, PricePayload data, boolean isDynamic) {
            bindItem(view, data);
        }

        /**
         * Sets only the label text; the amount of the same row is drawn by PartPriceAdapter.
         */
        void bindItem(View v, PricePayload item) {
            TextView tv1 = (TextView)v.findViewById(R.id.textView);

            tv1.setText(item.name);
        }
    }

    private class PartPriceAdapter extends LinearRepeater.Adapter<PricePayload> {

        PartPriceAdapter(ArrayList<PricePayload> dataSource) {
            super(dataSource);
        }

        @Override
        public View inflateViewForItem(PricePayload item, boolean isDynamic) {
            View view = View.inflate(mContext, R.layout.fragment_text_subtotal, null);
            bindItem(view, item);
            return view;
        }

        @Override
        public void updateViewForItem(View view, PricePayload data, boolean isDynamic) {
            bindItem(view, data);
        }

        void bindItem(View v, PricePayload item) {
            TextView tv1 = (TextView)v.findViewById(R.id.textView);
            TextView tv2 = (TextView)v.findViewById(R.id.prefixView);

            // Quotation wins over price, so a row needing a quote shows the quote text even at a
            // positive price.
            if (item.needsQuotation) {
                tv2.setVisibility(View.GONE);
                tv1.setText(mContext.getString(R.string.quote));
            } else if (item.price == 0) {
                tv2.setVisibility(View.GONE);
                tv1.setText(R.string.free);
                // Only this branch sets a text color; the other branches leave whatever color the
                // view already has.
                tv1.setTextColor(Color.rgb(0, 136, 0));
            } else {
                // The prefix view is shown only next to a formatted amount and hidden for quote
                // and free rows.
                tv2.setVisibility(View.VISIBLE);
                tv1.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(item.price));
            }
        }
    }
}
