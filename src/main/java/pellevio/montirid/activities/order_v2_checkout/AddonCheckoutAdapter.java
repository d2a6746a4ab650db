/*
 * Turns each price entry into one row view for a LinearRepeater, with the add-on name and a price
 * label that reads as a quotation, as free, or as a formatted amount. Rows are built once per item
 * and never refreshed, because the update hook does nothing and the isSelected flag is ignored.
 */
package pellevio.montirid.activities.order_v2_checkout;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;

import pellevio.montirid.R;
import pellevio.montirid.data.LOCALE;
import pellevio.montirid.model.PricePayload;
import pellevio.montirid.widget.LinearRepeater;

public class AddonCheckoutAdapter extends LinearRepeater.Adapter<PricePayload> {

    private ArrayList<PricePayload> mPrices;
    private Context mContext;

    AddonCheckoutAdapter(Context context, ArrayList<PricePayload> data) {
        super(data);

        this.mContext = context;
        this.mPrices = data;
    }

    @Override
    public View inflateViewForItem(PricePayload item, boolean isSelected) {
        View view = View.inflate(mContext, R.layout.fragment_order_v2_addon, null);
        TextView addonNameTextView = (TextView)view.findViewById(R.id.addon_name);
        TextView addonPriceTextView = (TextView)view.findViewById(R.id.addon_price);
        addonNameTextView.setText(item.name);
        // The quotation flag is checked before the price, so a quoted item shows the quote label
        // even when its price is zero.
        if (item.needsQuotation) {
            addonPriceTextView.setText(R.string.quote);
        } else {
            // Zero is tested on the long value of the price. Any other amount is formatted with
            // LOCALE.INDONESIA, and only the free label is recolored, to opaque green.
            if (item.price.longValue() == 0L) {
                addonPriceTextView.setText(R.string.free);
                addonPriceTextView.setTextColor(0xFF008800);
            } else {
                addonPriceTextView.setText(NumberFormat.getInstance(LOCALE.INDONESIA).format(item.price));
            }
        }

        return view;
    }

    @Override
    public void updateViewForItem(View view, PricePayload item, boolean isSelected) {
        // no operation for this adapter
    }
}
