/*
 * Rebuilds its list adapter from the loaded product and the current booking each time
 * refreshProduct runs. It turns adapter selection events into cart changes and addon state
 * changes. After most of them it asks the hosting activity to redraw its bottom bar with
 * animation.
 */
package pellevio.montirid.activities.order_v2_product;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import pellevio.montirid.MontirApplication;
import pellevio.montirid.R;
import pellevio.montirid.data.CART;
import pellevio.montirid.model.BookingPart;
import pellevio.montirid.model.BookingPayload;
import pellevio.montirid.model.BookingProduct;
import pellevio.montirid.model.ProductPayload;

/**
 * Lists the parts and addons of a regular service product and keeps the
 * cart in sync with the user's selections.
 */
public class ProductRegularServiceFragment extends Fragment implements ProductRegularServiceRecyclerViewAdapter.OnSelectProductEventListener {

    private RecyclerView mRecyclerView;
    private RelativeLayout mWarnView;
    private BookingProduct mProduct;
    private ProductRegularServiceRecyclerViewAdapter mProductRecyclerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MontirApplication.updateLanguage(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_regular, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);

        mWarnView = (RelativeLayout) view.findViewById(R.id.warn);

        return view;
    }

    public void refreshProduct(BookingProduct product){
        mProduct = product;
        // A product needing a quotation shows the warning view above the list.
        if(product.needsQuotation){
            mWarnView.setVisibility(View.VISIBLE);
        }
        BookingPayload booking = CART.getBooking(getContext());
        // The adapter is seeded with the current booking, so parts and addons already in the cart
        // show up as selected.
        mProductRecyclerAdapter = new ProductRegularServiceRecyclerViewAdapter(mProduct, booking, this);
        mRecyclerView.setAdapter(mProductRecyclerAdapter);
    }

    @Override
    public void onSelectPart(BookingProduct product, BookingProduct part, BookingPart mlidPart) {
        // Automatically enable all its addons
        ArrayList<BookingProduct> addons = part.getBookingAddons();
        // Every addon of a newly selected part becomes selectable before the part is added to the
        // cart.
        if(addons.size() > 0){
            for (BookingProduct addon : addons){
                mProductRecyclerAdapter.setAddonEnabled(part, addon.id);
            }
        }
        // The part is stored in the cart together with the product and the mlidPart.
        CART.addRegularServicePart(getContext(), product, part, mlidPart);
        mProductRecyclerAdapter.notifyDataSetChanged();
        ((ProductRegularServiceActivity)getActivity()).updateSnackbar(true, true);
    }

    @Override
    public void onDeselectPart(BookingProduct product, BookingProduct part, BookingPart mlidPart) {
        // Automatically uncheck all its selected addons
        ArrayList<ProductPayload> selectedAddons = CART.getProductAddon(getContext(), part);
        // The part's addons are removed from the cart and unchecked first, while the part is still
        // in the cart.
        if(selectedAddons.size() > 0){
            for (ProductPayload addon : selectedAddons){
                CART.removeAddon(getContext(), part, addon);
                mProductRecyclerAdapter.setAddonDeselected(part, addon.id.intValue());
            }
        }
        // Disable selection of all its addons
        ArrayList<BookingProduct> addons = part.getBookingAddons();
        if(addons.size() > 0){
            for (BookingProduct addon : addons){
                mProductRecyclerAdapter.setAddonDisabled(part, addon.id);
            }
        }
        // Removal is keyed by the product alone, not by the part.
        CART.removeRegularServicePart(getContext(), product);

        mProductRecyclerAdapter.notifyDataSetChanged();
        ((ProductRegularServiceActivity)getActivity()).updateSnackbar(true, true);
    }

    @Override
    public void onSelectAddon(BookingProduct part, BookingProduct addon) {
        // An addon is added only while its part is in the cart; otherwise the event is ignored and
        // the bar is not refreshed.
        if(CART.containsProduct(getContext(), part)) {
            CART.addAddon(getContext(), part, addon);
            mProductRecyclerAdapter.setAddonSelected(part, addon);
            ((ProductRegularServiceActivity)getActivity()).updateSnackbar(true, true);
        }
    }

    @Override
    public void onDeselectAddon(BookingProduct part, BookingProduct addon) {
        // Deselecting an addon removes it from the cart without checking that its part is present.
        CART.removeAddon(getContext(), part, addon);
        mProductRecyclerAdapter.setAddonDeselected(part, addon);
        ((ProductRegularServiceActivity)getActivity()).updateSnackbar(true, true);
    }
}
