/*
 * Shows one booking product's options in a list and keeps the shared CART store in step with what
 * the user picks there. refreshProduct must run after onCreateView has found the list and warning
 * views; it builds the adapter, which then calls back into the listener methods below. Each
 * callback first changes CART, then tells the adapter which row state or quantity to show, and
 * usually asks the hosting ProductActivity to refresh its snackbar. Product quantity is capped at
 * 10 and an addon's quantity at its product's quantity.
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
 * A fragment with product display.
 */
public class ProductFragment extends Fragment implements ProductRecyclerViewAdapter.OnSelectProductEventListener {

    /**
     * Product last passed to refreshProduct; null until that call.
     */
    private BookingProduct mProduct;
    private RecyclerView mRecyclerView;
    /**
     * Created only in refreshProduct, so every callback below relies on refreshProduct having run
     * first.
     */
    private ProductRecyclerViewAdapter mProductRecyclerAdapter;
    /**
     * Warning panel for products that need a quotation; this class only ever makes it visible and
     * never hides it again.
     */
    private RelativeLayout mWarnView;

    public ProductFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before onCreateView, so the language update happens before the layout is inflated.
        MontirApplication.updateLanguage(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product, container, false);

        // These lookups must happen before refreshProduct, which dereferences both views.
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mWarnView = (RelativeLayout) view.findViewById(R.id.warn);

        return view;
    }

    /**
     * Replaces the adapter on each call, so the list is rebuilt from the given product and the
     * current cart booking.
     */
    public void refreshProduct(BookingProduct product) {
        mProduct = product;

        if (mProduct.needsQuotation) {
            mWarnView.setVisibility(View.VISIBLE);
        }

        BookingPayload booking = CART.getBooking(getContext());

        mProductRecyclerAdapter = new ProductRecyclerViewAdapter(mProduct, booking, this);
        mRecyclerView.setAdapter(mProductRecyclerAdapter);
    }

    @Override
    public void onSelectProduct(BookingProduct product) {
        // The product's addon rows are enabled before the product enters the cart; onSelectAddon
        // only accepts addons once CART contains the product.
        ArrayList<BookingProduct> addons = product.getBookingAddons();
        if (addons.size() > 0) {
            for (BookingProduct addon : addons) {
                mProductRecyclerAdapter.setAddonEnabled(product, addon.id);
            }
        }

        CART.addProduct(getContext(), product);
        mProductRecyclerAdapter.setProductSelected(product);
        ((ProductActivity) getActivity()).updateSnackbar(true, true);
    }

    @Override
    public void onDeselectProduct(BookingProduct product) {
        // Addons held in the cart are removed while the product is still there, then all addon
        // rows are disabled, and only then is the product itself removed.
        ArrayList<ProductPayload> addons = CART.getProductAddon(getContext(), product);
        if (addons.size() > 0) {
            for (ProductPayload addon : addons) {
                CART.removeAddon(getContext(), product, addon);
                mProductRecyclerAdapter.setAddonDeselected(product, addon.id);
            }
        }

        ArrayList<BookingProduct> addonsDeselect = product.getBookingAddons();
        if (addonsDeselect.size() > 0) {
            for (BookingProduct addon : addonsDeselect) {
                mProductRecyclerAdapter.setAddonDisabled(product, addon.id);
            }
        }

        CART.removeProduct(getContext(), product);
        mProductRecyclerAdapter.setProductDeselected(product);
        ((ProductActivity) getActivity()).updateSnackbar(true, true);
    }

    @Override
    public void onSelectPart(BookingProduct product, BookingPart part) {
        // Any addons chosen for this product are cleared when the part changes.
        ArrayList<ProductPayload> addons = CART.getProductAddon(getContext(), product);
        if (addons.size() > 0) {
            for (ProductPayload addon : addons) {
                CART.removeAddon(getContext(), product, addon);
                mProductRecyclerAdapter.setAddonDeselected(product, addon.id);
            }
        }

        // The old part id is read before removePart so the adapter can still clear that row; this
        // swaps rather than stacks parts.
        if (CART.containsProductPart(getContext(), product)) {
            mProductRecyclerAdapter.setPartDeselected(product, CART.getPartId(getContext(), product));
            CART.removePart(getContext(), product);
        }

        CART.addPart(getContext(), product, part);

        // A part change touches several rows at once, so the whole list is redrawn.
        mProductRecyclerAdapter.notifyDataSetChanged();

        ((ProductActivity) getActivity()).updateSnackbar(true, true);
    }

    @Override
    public void onDeselectPart(BookingProduct product, BookingPart part) {
        // Dropping the part also drops every addon held for this product.
        ArrayList<ProductPayload> addons = CART.getProductAddon(getContext(), product);
        if (addons.size() > 0) {
            for (ProductPayload addon : addons) {
                CART.removeAddon(getContext(), product, addon);
                mProductRecyclerAdapter.setAddonDeselected(product, addon.id);
            }
        }

        CART.removePart(getContext(), product);
        mProductRecyclerAdapter.notifyDataSetChanged();

        ((ProductActivity) getActivity()).updateSnackbar(true, true);
    }

    @Override
    public void onSelectAddon(BookingProduct product, BookingProduct addon) {
        // If the product is not in the cart, the addon is ignored and the snackbar is not
        // refreshed.
        boolean containsProduct = CART.containsProduct(getContext(), product);

        if (containsProduct) {
            CART.addAddon(getContext(), product, addon);
            mProductRecyclerAdapter.setAddonSelected(product, addon);
            ((ProductActivity) getActivity()).updateSnackbar(true, true);
        }
    }

    @Override
    public void onDeselectAddon(BookingProduct product, BookingProduct addon) {
        CART.removeAddon(getContext(), product, addon);
        mProductRecyclerAdapter.setAddonDeselected(product, addon);
        ((ProductActivity) getActivity()).updateSnackbar(true, true);
    }

    @Override
    public void onIncreaseProductQuantity(BookingProduct product) {
        // The new quantity is read from the cart payload; it stays 0 when the product is missing,
        // which still passes the cap check.
        BookingPayload booking = CART.getCart(getContext()).booking;
        int newQuantity = 0;

        for (ProductPayload payload : booking.products) {
            if (payload.id.equals(product.id)) {
                newQuantity = payload.quantity.intValue() + 1;
                break;
            }
        }

        // Upper limit of 10: at quantity 10 the next value is 11, so neither cart nor row changes,
        // though the snackbar is still refreshed.
        if (newQuantity <= 10) {
            CART.setProductIncreaseQuantity(getContext(), product);
            mProductRecyclerAdapter.setProductQuantity(product, newQuantity);
        }

        ((ProductActivity) getActivity()).updateSnackbar(true, true);
    }

    @Override
    public void onDecreaseProductQuantity(BookingProduct product) {
        BookingPayload booking = CART.getCart(getContext()).booking;
        int newQuantity = 0;

        for (ProductPayload payload : booking.products) {
            if (payload.id.equals(product.id)) {
                // Computes the quantity the product will have after the decrease.
                newQuantity = payload.quantity.intValue() - 1;

                // Addons are clamped to the new product quantity: product 3 with addon 3 becomes
                // product 2 with addon 2.
                for (ProductPayload addon : payload.addons) {
                    if (addon.quantity > newQuantity) {
                        CART.setAddonQuantity(getContext(), product, addon, newQuantity);
                        mProductRecyclerAdapter.setAddonQuantity(product, addon.id, newQuantity);
                    }
                }

                break;
            }
        }

        // The cart decrease always runs, even when the computed quantity is 0.
        CART.setProductDecreaseQuantity(getContext(), product);

        // Going from 1 to 0, or a product missing from the cart, deselects the row instead of
        // showing a quantity.
        if (newQuantity >= 1) {
            mProductRecyclerAdapter.setProductQuantity(product, newQuantity);
        } else {
            mProductRecyclerAdapter.setProductDeselected(product);
        }

        ((ProductActivity) getActivity()).updateSnackbar(true, true);
    }

    @Override
    public void onIncreaseAddonQuantity(BookingProduct product, BookingProduct addon) {
        BookingPayload booking = CART.getCart(getContext()).booking;
        int newQuantity = 0;
        int maxQuantity = 0;

        for (ProductPayload payload : booking.products) {
            if (payload.id.equals(product.id)) {
                // An addon's quantity may never exceed its product's quantity.
                maxQuantity = payload.quantity.intValue();
                for (ProductPayload addonPayload : payload.addons) {
                    if (addonPayload.id.equals(addon.id)) {
                        newQuantity = addonPayload.quantity.intValue() + 1;
                        break;
                    }
                }
            }
        }

        // With product 2 and addon 2 the new value 3 exceeds 2 and is rejected; an addon missing
        // from the cart gives 0 and passes.
        if (newQuantity <= maxQuantity) {
            CART.setAddonIncreaseQuantity(getContext(), product, addon);
            mProductRecyclerAdapter.setAddonQuantity(product, addon.id, newQuantity);
        }

        ((ProductActivity) getActivity()).updateSnackbar(true, true);
    }

    @Override
    public void onDecreaseAddonQuantity(BookingProduct product, BookingProduct addon) {
        BookingPayload booking = CART.getCart(getContext()).booking;
        int newQuantity = 0;

        for (ProductPayload payload : booking.products) {
            if (payload.id.equals(product.id)) {
                for (ProductPayload addonPayload : payload.addons) {
                    if (addonPayload.id.equals(addon.id)) {
                        newQuantity = addonPayload.quantity.intValue() - 1;
                        break;
                    }
                }
            }
        }

        // As with products, the cart decrease always runs, and reaching 0 deselects the addon row.
        CART.setAddonDecreaseQuantity(getContext(), product, addon);

        if (newQuantity >= 1) {
            mProductRecyclerAdapter.setAddonQuantity(product, addon.id, newQuantity);
        } else {
            mProductRecyclerAdapter.setAddonDeselected(product, addon);
        }

        ((ProductActivity) getActivity()).updateSnackbar(true, true);
    }
}
