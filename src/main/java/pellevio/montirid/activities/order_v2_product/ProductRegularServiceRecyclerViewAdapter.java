/*
 * Fills a RecyclerView with a sectioned list for one booking product. The sections are a title
 * row, the part rows of its addon with id 10, a title with the mandatory addons, and a title with
 * the optional addons. Every layout decision is recomputed from mProducts and mBookings on each
 * getItemCount, getItemViewType and onBindViewHolder call. When the booking already holds a part
 * for that addon, the part section collapses to that single part. The ViewHolder binds either a
 * part or an addon, reads the booking payload to set its selected look, price and quantity label,
 * and turns taps into select or deselect callbacks depending on whether the booking currently
 * contains the item. Attached holders are tracked in mViewHolders so the setAddon methods can
 * restyle a visible row after the booking changes without a rebind.
 */
package pellevio.montirid.activities.order_v2_product;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.text.NumberFormat;
import java.util.ArrayList;

import pellevio.montirid.R;
import pellevio.montirid.data.LOCALE;
import pellevio.montirid.helpers.Device;
import pellevio.montirid.helpers.Network;
import pellevio.montirid.model.BookingBrand;
import pellevio.montirid.model.BookingPart;
import pellevio.montirid.model.BookingPayload;
import pellevio.montirid.model.BookingProduct;
import pellevio.montirid.model.ProductPayload;
import pellevio.montirid.widget.UlTagHandler;

/**
 * Row positions are never stored; each of the three layout methods recounts the sections from the
 * same sizes, so they must stay in step: a change to the section order in getItemViewType needs
 * the same change in onBindViewHolder's index arithmetic and in getItemCount.
 */
public class ProductRegularServiceRecyclerViewAdapter
        extends RecyclerView.Adapter<ProductRegularServiceRecyclerViewAdapter.ViewHolder>{
    /**
     * Booking payload kept by reference from the constructor and only read here, so its products
     * and addons lists must already reflect a change before a holder is rebound or a setAddon
     * method restyles it.
     */
    private BookingPayload mBookings;
    /**
     * Top-level product of the list; its addon with id 10 supplies the part section, and its
     * mandatory and optional addon lists supply the two addon sections.
     */
    private BookingProduct mProducts;
    /**
     * Taken from the parent on every onCreateViewHolder, so it is null until the first holder
     * exists; ViewHolder code uses it for strings, the image loader and dp conversion, and
     * setSelectionState checks it before reading quantities.
     */
    private Context mContext;
    /**
     * Receives the select and deselect requests raised by row taps; nothing in this adapter writes
     * to mBookings itself.
     */
    private final OnSelectProductEventListener mListener;

    /**
     * Holders currently attached to the window, kept in attach order by onViewAttachedToWindow and
     * onViewRecycled and searched by the two getViewHolderForAddon lookups.
     */
    private final ArrayList<ProductRegularServiceRecyclerViewAdapter.ViewHolder> mViewHolders;

    /**
     * Stores its arguments as given; nothing is bound until the RecyclerView asks for rows.
     */
    ProductRegularServiceRecyclerViewAdapter(BookingProduct bookingProducts,
                                             BookingPayload bookings,
                                             final OnSelectProductEventListener listener) {
        mProducts = bookingProducts;
        mBookings = bookings;
        mViewHolders = new ArrayList<>();
        mListener = listener;
    }

    @Override
    public ProductRegularServiceRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int
            viewType) {
        // Refreshed on every call, so holders created later use the current parent's context.
        mContext = parent.getContext();

        View view;

        // View types come from getItemViewType: 2 part title, 3 part card, 4 included-product
        // title, 5 included addon card, 6 product title, 7 optional addon card; any other value,
        // including 1, falls back to the product card layout that type 7 also uses.
        switch (viewType) {
            case 2:
                view = LayoutInflater.from(mContext).inflate(R.layout.fragment_title_part, parent, false);
                break;
            case 3:
                view = LayoutInflater.from(mContext).inflate(R.layout.fragment_part_card, parent, false);
                break;
            case 4:
                view = LayoutInflater.from(mContext).inflate(R.layout.fragment_title_included_product, parent, false);
                break;
            case 5:
                view = LayoutInflater.from(mContext).inflate(R.layout.fragment_included_product_card, parent, false);
                break;
            case 6:
                view = LayoutInflater.from(mContext).inflate(R.layout.fragment_title_product, parent, false);
                break;
            case 7:
                view = LayoutInflater.from(mContext).inflate(R.layout.fragment_product_card, parent, false);
                break;
            default:
                view = LayoutInflater.from(mContext).inflate(R.layout.fragment_product_card, parent, false);
                break;
        }

        // One ViewHolder class serves every layout; it looks up all view ids and gets null for ids
        // a layout lacks, which is why its methods null-check views before use.
        return new ViewHolder(view);

    }

    /**
     * Walks every addon without stopping and keeps the last one whose id is 10, so with duplicate
     * ids the later addon wins; returns null when none matches. It is called afresh from each
     * layout method instead of being cached, so a change to the addon list is seen on the next
     * call.
     */
    public BookingProduct getOilChangeProduct(BookingProduct product) {
        BookingProduct oilChangeProduct = null;

        for (BookingProduct addon : product.getBookingAddons()) {
            if (addon.id == 10) {
                oilChangeProduct = addon;
            }
        }

        return oilChangeProduct;
    }

    /**
     * Positions count from the part title at 0. Without a booked part the order is title,
     * partsSize part cards, title, mandatory addons, title, optional addons. Example with
     * partsSize 2, one mandatory and three optional addons: 0 gives 2, 1 and 2 give 3, 3 gives 4,
     * 4 gives 5, 5 gives 6 because position - 1 is 4, equal to 2 + 1 + 1, and 6 to 8 give 7.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;

        BookingProduct mOilChangeProduct = getOilChangeProduct(mProducts);

        // A non-null part means the booking already holds one of the addon's parts, which selects
        // the one-part branch below.
        BookingPart sameAsOnBookingPart = containsPart(mBookings, mProducts, mOilChangeProduct);

        int partsSize = 0;
        partsSize = mOilChangeProduct.getBookingParts().size();

        int mandatoryAddonsSize = mProducts.getBookingMandatoryAddons().size();

        int optionalAddonsSize = mProducts.getBookingOptionalAddons().size();

        // With a booked part the offsets are fixed: part card at 1, included title at 2, mandatory
        // addons from 3, product title at 3 + mandatoryAddonsSize. With two mandatory addons,
        // positions 3 and 4 give 5, position 5 gives 6, and 6 onward give 7.
        if (sameAsOnBookingPart != null) {
            if (position == 0) { // Title Part
                viewType = 2; //fragment_title_part
            } else if (position - 1 < 1) { // Part
                viewType = 3; // fragment_part_card
            } else if ((position - 1) == 1) { // Title Included Product
                viewType = 4; //fragment_title_included_product
            } else if ((position - 1) > 1 &&
                    (position - 1) < (2 + mandatoryAddonsSize)) { // Product Card
                viewType = 5; // fragment_included_product_card
            } else if ((position - 1) > 1 &&
                    (position - 1) == (2 + mandatoryAddonsSize)) {   // Title Product
                viewType = 6; //fragment_title_product
            } else if ((position - 1) > 1 &&
                    (position - 1) > (2 + mandatoryAddonsSize)) { //Selected Product Card
                viewType = 7; //fragment_product_card
            } else {
                viewType = 1; //fragment_product_card
            }
        } else {
            if (position == 0) { // Title Part
                viewType = 2; //fragment_title_part
            } else if ((position - 1) < partsSize) { // Part
                viewType = 3; // fragment_part_card
            } else if ((position - 1) == partsSize) { // Title Included Product
                viewType = 4; //fragment_title_included_product
            } else if ((position - 1) > partsSize &&
                    (position - 1) < (partsSize + 1 + mandatoryAddonsSize)) { // Product Card
                viewType = 5; // fragment_included_product_card
            } else if ((position - 1) > partsSize &&
                    (position - 1) == (partsSize + 1 + mandatoryAddonsSize)) {   // Title Product
                viewType = 6; //fragment_title_product
            } else if ((position - 1) > partsSize &&
                    (position - 1) > (partsSize + 1 + mandatoryAddonsSize)) { //Selected Product Card
                viewType = 7; //fragment_product_card
            } else {
                viewType = 1; //fragment_product_card
            }
        }

        return viewType;
    }

    /**
     * Repeats the section arithmetic of getItemViewType and subtracts each section's start to
     * index into the right list; title rows match no branch and keep the text of their inflated
     * layout.
     */
    @Override
    public void onBindViewHolder(final ProductRegularServiceRecyclerViewAdapter.ViewHolder holder, int position) {
        BookingProduct mOilChangeProduct = getOilChangeProduct(mProducts);

        BookingPart sameAsOnBookingPart = containsPart(mBookings, mProducts, mOilChangeProduct);

        int partsSize = 0;
        partsSize = mOilChangeProduct.getBookingParts().size();

        int mandatoryAddonsSize = mProducts.getBookingMandatoryAddons().size();

        int optionalAddonsSize = mProducts.getBookingOptionalAddons().size();

        if (sameAsOnBookingPart != null) {
            // Position 0 also satisfies position - 1 < 1, hence the explicit exclusion of the
            // title row; position 1 shows the booked part found by containsPart, not a list
            // element.
            if ((position - 1) < 1 && position != 0) {
                holder.bindPart(mOilChangeProduct, sameAsOnBookingPart);
            } else if ((position - 1) > 1 &&
                    (position - 1) < (2 + mandatoryAddonsSize)) {
                // Mandatory addons start at position 3 in this branch, so position 3 reads index
                // 0.
                int mandatoryIndex = position - 3;
                holder.bindAddon(mProducts, mProducts.getBookingMandatoryAddons().get(mandatoryIndex));
            } else if ((position - 1) > 1 &&
                    (position - 1) > (2 + mandatoryAddonsSize)) {
                // Optional addons start after the product title at 4 + mandatoryAddonsSize; with
                // two mandatory addons, position 6 gives index 6 - (4 + 2) = 0.
                int optionalIndex = position - (4 + mandatoryAddonsSize);
                holder.bindAddon(mProducts, mProducts.getBookingOptionalAddons().get(optionalIndex));
            }
        } else {
            // The position != 0 test keeps the title row out even when partsSize is positive; part
            // cards start at position 1, so position 1 reads part 0.
            if ((position - 1) < partsSize && position != 0) {
                BookingPart part = mOilChangeProduct.getBookingParts().get(position - 1);
                holder.bindPart(mOilChangeProduct, part);
            } else if ((position - 1) > partsSize &&
                    (position - 1) < (partsSize + 1 + mandatoryAddonsSize)) {
                // Mandatory addons start at partsSize + 2; with partsSize 2, position 4 gives
                // index 0.
                int mandatoryIndex = position - (partsSize + 2);
                holder.bindAddon(mProducts, mProducts.getBookingMandatoryAddons().get(mandatoryIndex));
            } else if ((position - 1) > partsSize &&
                    (position - 1) > (partsSize + 1 + mandatoryAddonsSize)) {
                // Optional addons start at partsSize + 3 + mandatoryAddonsSize; with partsSize 2
                // and one mandatory addon, position 6 gives index 0 and position 8 gives index 2.
                int optionalIndex = position - (partsSize + 3 + mandatoryAddonsSize);
                holder.bindAddon(mProducts, mProducts.getBookingOptionalAddons().get(optionalIndex));
            }
        }
    }

    /**
     * Counts the three title rows plus each section's rows. Example without a booked part,
     * partsSize 2, one mandatory and three optional addons: 1 + 1 + 2 + 1 + 1 + 3 = 9 rows, the
     * last at position 8 as traced in getItemViewType.
     */
    @Override
    public int getItemCount() {
        BookingProduct mOilChangeProduct = getOilChangeProduct(mProducts);


        BookingPart sameAsOnBookingPart = containsPart(mBookings, mProducts, mOilChangeProduct);

        int partsSize = 0;
        partsSize =  mOilChangeProduct.getBookingParts().size();

        int mandatoryAddonsSize = mProducts.getBookingMandatoryAddons().size();
        int optionalAddonsSize = mProducts.getBookingOptionalAddons().size();

        // In the booked-part branch, 1 + 2 stands for the part title, the single part card and the
        // included title; because containsPart is evaluated on each call, the count switches
        // branch as soon as mBookings gains or loses a part for the addon.
        if (sameAsOnBookingPart != null) {
            return 1 + 2 + mandatoryAddonsSize + 1 + optionalAddonsSize;
        } else {
            return 1 + 1 + partsSize + mandatoryAddonsSize + 1 + optionalAddonsSize;
        }
    }

    /**
     * Finds the payload of product in the booking, then an addon payload with addon's id that
     * carries a part, and resolves that part id against addon's own parts, or against the parts of
     * each of its brands when the addon has none. Every match overwrites the previous one, so the
     * last hit in iteration order is returned; null means no booked part for this addon, or a
     * booked part id that none of its parts carries.
     */
    public BookingPart containsPart(BookingPayload bookings, BookingProduct product, final BookingProduct addon) {
        BookingPart sameAsOnBookingPart = null;

        for (ProductPayload productPayload : bookings.products) {
            if (productPayload.id.equals(product.id)) {
                for (ProductPayload addonPayload : productPayload.addons) {
                    // Addon payloads without a part are skipped, so booking the addon alone does
                    // not count as a booked part.
                    if (addonPayload.id.equals(addon.id) && addonPayload.part != null) {
                        if (addon.getBookingParts().size() > 0) {
                            for (BookingPart part : addon.getBookingParts()) {
                                if (addonPayload.part.id.equals(part.id)) {
                                    sameAsOnBookingPart = part;
                                }
                            }
                        } else {
                            // Brand parts are searched only when the addon has no direct parts; an
                            // addon with both never has its brand parts checked.
                            for (BookingBrand brand : addon.getBookingBrands()) {
                                for (BookingPart part : brand.getBookingParts()) {
                                    if (addonPayload.part.id.equals(part.id)) {
                                        sameAsOnBookingPart = part;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return sameAsOnBookingPart;
    }

    @Override
    public void onViewAttachedToWindow(ProductRegularServiceRecyclerViewAdapter.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // Each holder is recorded once when attached and dropped when recycled, so lookups below
        // reach only bound rows, and the first match in attach order wins.
        if (!mViewHolders.contains(holder)) {
            mViewHolders.add(holder);
        }
    }

    @Override
    public void onViewRecycled(ProductRegularServiceRecyclerViewAdapter.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Dropping the holder here stops the lookups from restyling a holder that is about to be
        // bound to a different row.
        mViewHolders.remove(holder);
    }

    /**
     * Matches by object identity on both product and addon, so callers must pass the same
     * instances that were bound, not equal copies; returns null when that row is not currently
     * attached.
     */
    private ProductRegularServiceRecyclerViewAdapter.ViewHolder getViewHolderForAddon(BookingProduct product, BookingProduct addon) {
        for (ProductRegularServiceRecyclerViewAdapter.ViewHolder h : mViewHolders) {
            if (h.mProduct == product && h.mAddon == addon) {
                return h;
            }
        }
        return null;
    }

    /**
     * Matches the addon by id instead of identity; holders without an addon, such as part and
     * title rows, are skipped, and only the first attached match is returned.
     */
    private ProductRegularServiceRecyclerViewAdapter.ViewHolder getViewHolderForAddonById(BookingProduct product, int id) {
        for (ProductRegularServiceRecyclerViewAdapter.ViewHolder h : mViewHolders) {
            if (h.mProduct == product && h.mAddon != null && h.mAddon.id == id) {
                return h;
            }
        }
        return null;
    }

    /**
     * Restyles only an attached row; a row off screen gets its state from mBookings on its next
     * bind, through the containsAddon check in bindAddon.
     */
    void setAddonSelected(BookingProduct product, BookingProduct addon) {
        ProductRegularServiceRecyclerViewAdapter.ViewHolder h = getViewHolderForAddon(product, addon);

        if (h != null) {
            // Animated, so a holder that already shows as selected is left untouched by the guard
            // in setSelectionState.
            h.setSelectionState(true, true);
        }
    }

    /**
     * Same identity lookup as setAddonSelected; the deselect animation starts only if the holder
     * currently shows as selected.
     */
    void setAddonDeselected(BookingProduct product, BookingProduct addon) {
        ProductRegularServiceRecyclerViewAdapter.ViewHolder h = getViewHolderForAddon(product, addon);

        if (h != null) {
            h.setSelectionState(false, true);
        }
    }

    /**
     * Overload for callers that hold only an addon id; because it matches by id, it can reach a
     * row bound to a different instance with the same id.
     */
    void setAddonDeselected(BookingProduct product, int addonId) {
        ProductRegularServiceRecyclerViewAdapter.ViewHolder h = getViewHolderForAddonById(product, addonId);

        if (h != null) {
            h.setSelectionState(false, true);
        }
    }

    /**
     * Enables the add-to-cart view of an attached addon row; bindAddon recomputes enablement from
     * containsProduct on every bind, so this setting lasts only until the row is rebound.
     */
    void setAddonEnabled(BookingProduct product, int addonId) {

        ProductRegularServiceRecyclerViewAdapter.ViewHolder h = getViewHolderForAddonById(product, addonId);

        if (h != null) {
            h.mAddToCartButton.setEnabled(true);
        }
    }

    /**
     * Counterpart of setAddonEnabled, with the same lookup and the same lifetime: a rebind
     * overwrites it.
     */
    void setAddonDisabled(BookingProduct product, int addonId) {

        ProductRegularServiceRecyclerViewAdapter.ViewHolder h = getViewHolderForAddonById(product, addonId);

        if (h != null) {
            h.mAddToCartButton.setEnabled(false);
        }
    }

    /**
     * Binds either a part through bindPart or an addon through bindAddon and keeps the selected
     * look in step with mBookings; mProduct, mAddon and mPart record what was bound so click
     * handlers and the adapter's lookups can find the row later.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final NetworkImageView mProductIconView;
        final TextView mProductNameView;
        final TextView mProductSpecsView;
        final TextView mProductPriceView;
        final LinearLayout mProductListPriceContainer;
        final TextView mProductListPriceView;
        final TextView mProductDiscountRateView;
        final FrameLayout mCartIndicatorView;
        final ImageView mSelectButton;
        final FrameLayout mSelectContainer;
        final TextView mAddToCart;
        /**
         * The layout's own button text, captured once so a row rebound after showing the quote
         * label can restore it.
         */
        final CharSequence mAddToCartLabel;
        final View mAddToCartButton;

        final FrameLayout mAddedView;
        final View mRipple;
        /**
         * True while the deselect animation runs; set when it starts and cleared on its final
         * frame.
         */
        boolean mIsAnimating;

        final CardView mBaseLayout;

        final TextView mSaleSign;

        final View mExtraDivider;
        final FrameLayout mExtraContainer;
        final TextView mExtraPrice;

        final FrameLayout mQuantityContainer;
        final TextView mQuantityView;
        /**
         * Quantity the row currently represents; mDisplayedQuantity is what the label last showed
         * and starts at -1, so the first label update always writes.
         */
        int mQuantity;
        int mDisplayedQuantity;

        final FrameLayout mSelectOrRemoveContainer;
        final FrameLayout mSelectOrRemoveCircle;
        final ImageView mClearCircle;
        final ImageView mClearButton;
        final ImageView mRemoveButton;

        final FrameLayout mAddContainer;
        final FrameLayout mAddCircle;
        final ImageView mAddButton;

        /**
         * Last selection state applied; it starts false, so binding an unselected item to a fresh
         * holder changes nothing while a selected one animates in.
         */
        private boolean mSelectionState;

        /**
         * For part rows mProduct is the addon with id 10 and mAddon stays null; for addon rows
         * mProduct is the adapter's top-level product.
         */
        BookingProduct mProduct;
        BookingProduct mAddon;
        BookingPart mPart;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mProductIconView = (NetworkImageView) view.findViewById(R.id.product_icon);
            mProductNameView = (TextView) view.findViewById(R.id.product_name);
            mProductSpecsView = (TextView) view.findViewById(R.id.product_specs);
            mProductPriceView = (TextView) view.findViewById(R.id.product_price);
            mProductListPriceContainer = (LinearLayout) view.findViewById(R.id.product_list_price_container);
            mProductListPriceView = (TextView) view.findViewById(R.id.product_list_price);
            mProductDiscountRateView = (TextView) view.findViewById(R.id.product_discount_rate);
            mCartIndicatorView = (FrameLayout) view.findViewById(R.id.cart_indicator);
            mSelectButton = (ImageView) view.findViewById(R.id.select);
            mSelectContainer = (FrameLayout) view.findViewById(R.id.select_container);
            mAddToCart = (TextView) view.findViewById(R.id.add_to_cart);
            // Null when the layout has no add_to_cart view.
            mAddToCartLabel = mAddToCart != null ? mAddToCart.getText() : null;
            mAddToCartButton = view.findViewById(R.id.add_to_cart_button);
            mAddedView = (FrameLayout) view.findViewById(R.id.added_container);
            mRipple = view.findViewById(R.id.ripple);
            mBaseLayout = (CardView) view.findViewById(R.id.base_layout);
            mSaleSign = (TextView) view.findViewById(R.id.sale_sign);

            mExtraDivider = view.findViewById(R.id.extra_divider);
            mExtraContainer = (FrameLayout) view.findViewById(R.id.extra_container);
            mExtraPrice = (TextView) view.findViewById(R.id.extra_part_price);

            mQuantityContainer = (FrameLayout) view.findViewById(R.id.quantity_container);
            mQuantityView = (TextView) view.findViewById(R.id.quantity);

            mSelectOrRemoveContainer = (FrameLayout) view.findViewById(R.id.select_or_remove_container);
            mSelectOrRemoveCircle = (FrameLayout) view.findViewById(R.id.select_or_remove_circle);
            mClearCircle = (ImageView) view.findViewById(R.id.clear_circle);
            mClearButton = (ImageView) view.findViewById(R.id.clear);
            mRemoveButton = (ImageView) view.findViewById(R.id.remove);

            mAddContainer = (FrameLayout) view.findViewById(R.id.add_container);
            mAddCircle = (FrameLayout) view.findViewById(R.id.add_circle);
            mAddButton = (ImageView) view.findViewById(R.id.add);

            mSelectionState = false;
            mDisplayedQuantity = -1;
        }

        /**
         * Fills a part card from bookingPart and the addon that owns it, wires every tap target to
         * one listener, then applies the selection state read from mBookings.
         */
        public void bindPart(BookingProduct bookingProduct, BookingPart bookingPart) {
            mProduct = bookingProduct;
            mPart = bookingPart;

            if (bookingPart.icon != null && mProductIconView != null) {
                mProductIconView.setImageUrl(bookingPart.icon, Network.getImageLoader(mContext));
            }
            mProductNameView.setText(bookingPart.brand+" "+bookingPart.type);

            // The description is HTML: API 24 and later use the overload taking
            // FROM_HTML_MODE_COMPACT, older releases the legacy overload, both with a
            // UlTagHandler.
            if (bookingPart.description != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mProductSpecsView.setText(Html.fromHtml(bookingPart.description, Html.FROM_HTML_MODE_COMPACT, null, new UlTagHandler()));
                } else {
                    mProductSpecsView.setText(Html.fromHtml(bookingPart.description, null, new UlTagHandler()));
                }
            }

            // No price is shown when the part needs a quotation or has none. partQuantity
            // multiplies the unit price, so a price of 50000 with partQuantity 4 shows Rp and
            // 200000 formatted for LOCALE.INDONESIA.
            if (bookingPart.price != null && !bookingPart.needsQuotation) {
                if (bookingProduct.partQuantity != null) {
                    mProductPriceView.setText(String.format("Rp %s", NumberFormat.getInstance(LOCALE.INDONESIA).format(bookingPart.price * bookingProduct.partQuantity)));
                } else {
                    mProductPriceView.setText(String.format("Rp %s", NumberFormat.getInstance(LOCALE.INDONESIA).format(bookingPart.price)));
                }
            } else {
                mProductPriceView.setText(null);
            }

            // The service fee line appears only when the owning addon has a positive price of its
            // own, and only in layouts that have both extra views.
            if (bookingProduct.price != null && bookingProduct.price > 0) {
                if (mExtraDivider != null && mExtraContainer != null) {
                    mExtraDivider.setVisibility(View.VISIBLE);
                    mExtraContainer.setVisibility(View.VISIBLE);
                    // Reads as the service_fee string, a colon and the addon price in the same Rp
                    // format as the part price.
                    mExtraPrice.setText(mContext.getString(R.string.service_fee)+" : "+String.format("Rp %s", NumberFormat.getInstance(LOCALE.INDONESIA).format(bookingProduct.price)));
                }
            }

            if (mProductListPriceContainer != null) {
                // A list price counts as a discount only when it exceeds the price; it is scaled
                // by partQuantity exactly like the price.
                if (bookingPart.listPrice != null && bookingPart.listPrice > bookingPart.price) {
                    mProductListPriceContainer.setVisibility(View.VISIBLE);
                    if (bookingProduct.partQuantity != null) {
                        mProductListPriceView.setText(String.format("Rp %s", NumberFormat.getInstance(LOCALE.INDONESIA).format(bookingPart.listPrice * bookingProduct.partQuantity)));
                    } else {
                        mProductListPriceView.setText(String.format("Rp %s", NumberFormat.getInstance(LOCALE.INDONESIA).format(bookingPart.listPrice)));
                    }
                    // setPaintFlags replaces the view's paint flags with strike-through alone.
                    mProductListPriceView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    if (mSaleSign != null) {
                        mSaleSign.setVisibility(View.VISIBLE);
                    }
                    if (bookingPart.listPrice > 0) {
                        // Discount percentage rounded to the nearest integer: list 120000 and
                        // price 90000 give (30000 / 120000) * 100 = 25, shown as -25%. The
                        // listPrice > 0 check keeps the division off zero.
                        int rate = (int) (Math.round(
                                ((bookingPart.listPrice.doubleValue() - bookingPart.price.doubleValue())
                                        /
                                        bookingPart.listPrice.doubleValue()) * 100));
                        mProductDiscountRateView.setText(String.format("-%s%%", NumberFormat.getInstance(LOCALE.INDONESIA).format(rate)));
                        mProductDiscountRateView.setVisibility(View.VISIBLE);
                    } else {
                        mProductDiscountRateView.setVisibility(View.GONE);
                    }
                } else {
                    mProductListPriceContainer.setVisibility(View.GONE);
                    if (mSaleSign != null) {
                        mSaleSign.setVisibility(View.GONE);
                    }
                }
            }

            // Chooses select or deselect at tap time from the current mBookings, not from the
            // bind-time state, so changes made after binding are respected; passes the top-level
            // product, the owning addon and the part.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (containsPart(mBookings, mProducts, mProduct, mPart)) {
                        mListener.onDeselectPart(mProducts, mProduct, mPart);
                    } else {
                        mListener.onSelectPart(mProducts, mProduct, mPart);
                    }
                }
            };

            if (mSelectButton != null) {
                mSelectButton.setOnClickListener(onClickListener);
            }

            if (mAddToCart != null) {
                mAddToCart.setOnClickListener(onClickListener);
                // Parts that need a quotation relabel the button with get_quote; the tap still
                // goes to the same select listener.
                if (bookingPart.needsQuotation) {
                    mAddToCart.setText(mContext.getString(R.string.get_quote));
                } else {
                    mAddToCart.setText(mAddToCartLabel);
                }
            }

            if (mAddToCartButton != null) {
                mAddToCartButton.setOnClickListener(onClickListener);
            }

            // Animated, so the guard in setSelectionState skips the work when the holder already
            // shows this state.
            setSelectionState(containsPart(mBookings, mProducts, mProduct, mPart), true);
        }

        /**
         * Fills an addon card; when the addon has parts, the first part supplies the icon and
         * description and its price is added to the addon's.
         */
        public void bindAddon(final BookingProduct bookingProduct, final BookingProduct bookingAddon) {
            mProduct = bookingProduct;
            mAddon = bookingAddon;

            if (mProductIconView != null) {
                // Only the first part is consulted; when it has no icon, the image view keeps what
                // it showed before.
                if (bookingAddon.getBookingParts().size() > 0) {
                    if (bookingAddon.getBookingParts().get(0).icon != null) {
                        mProductIconView.setImageUrl(bookingAddon.getBookingParts().get(0).icon, Network
                                .getImageLoader
                                        (mContext));
                    }
                } else {
                    mProductIconView.setImageUrl(bookingAddon.icon, Network.getImageLoader
                            (mContext));
                }
            }
            mProductNameView.setText(bookingAddon.name);

            if (bookingAddon.getBookingParts().size() > 0) {
                if (bookingAddon.getBookingParts().get(0).description != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mProductSpecsView.setText(Html.fromHtml(bookingAddon.getBookingParts().get(0).description,
                                Html.FROM_HTML_MODE_COMPACT, null, new UlTagHandler()));
                    } else {
                        mProductSpecsView.setText(Html.fromHtml(bookingAddon.getBookingParts().get(0).description,
                                null, new UlTagHandler()));
                    }
                }
            } else {
                // Falls back to shortDescription when description is null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mProductSpecsView.setText(Html.fromHtml(bookingAddon.description != null ?
                                    bookingAddon.description : bookingAddon.shortDescription,
                            Html.FROM_HTML_MODE_COMPACT, null, new UlTagHandler()));
                } else {
                    mProductSpecsView.setText(Html.fromHtml(bookingAddon.description != null ?
                                    bookingAddon.description : bookingAddon.shortDescription,
                            null, new UlTagHandler()));
                }
            }

            // Price is the addon price plus its first part's price, e.g. 25000 + 75000 shows
            // 100000; later parts are not counted.
            if (bookingAddon.price != null && !bookingAddon.needsQuotation) {
                if (bookingAddon.getBookingParts().size() > 0) {
                    mProductPriceView.setText(String.format("Rp %s",
                            NumberFormat.getInstance(LOCALE.INDONESIA).format(bookingAddon.price + bookingAddon
                                    .getBookingParts().get(0).price)));
                } else {
                    mProductPriceView.setText(String.format("Rp %s",
                            NumberFormat.getInstance(LOCALE.INDONESIA).format(bookingAddon.price)));
                }
            } else {
                mProductPriceView.setText(null);
            }

            // Like the part listener, it checks mBookings at tap time, here through containsAddon.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (containsAddon(mBookings, mProduct, mAddon)) {
                        mListener.onDeselectAddon(mProduct, mAddon);
                    } else {
                        mListener.onSelectAddon(mProduct, mAddon);
                    }
                }
            };

            if (mSelectButton != null) {
                mSelectButton.setOnClickListener(onClickListener);
            }

            if (mAddToCart != null) {
                mAddToCart.setOnClickListener(onClickListener);
                if (bookingAddon.needsQuotation) {
                    mAddToCart.setText(mContext.getString(R.string.get_quote));
                } else {
                    mAddToCart.setText(mAddToCartLabel);
                }
            }

            if (mAddToCartButton != null) {
                // The add-to-cart view is enabled only while the top-level product is in the
                // booking; setAddonEnabled and setAddonDisabled can change it between binds.
                if (containsProduct(mBookings, mProduct)) {
                    mAddToCartButton.setEnabled(true);
                } else {
                    mAddToCartButton.setEnabled(false);
                }
                mAddToCartButton.setOnClickListener(onClickListener);
            }
            setSelectionState(containsAddon(mBookings, mProduct, mAddon), true);
        }

        /**
         * Scans every product payload without stopping; true when any payload id equals
         * product.id.
         */
        public Boolean containsProduct(BookingPayload bookings, BookingProduct product) {
            Boolean doesContain = false;
            for (ProductPayload productPayload : bookings.products) {
                if (productPayload.id.equals(product.id)) {
                    doesContain = true;
                }
            }
            return doesContain;
        }

        /**
         * True when the booking has a payload for product containing an addon payload with addon's
         * id whose part id equals part.id. Unlike the adapter's containsPart, it compares ids only
         * and never searches the addon's part or brand lists.
         */
        public Boolean containsPart(BookingPayload bookings, BookingProduct product, final BookingProduct addon,
                                    final BookingPart part) {
            Boolean doesContain = false;
            for (ProductPayload productPayload : bookings.products) {
                if (productPayload.id.equals(product.id)) {
                    for (ProductPayload addonPayload : productPayload.addons) {
                        if (addonPayload.id.equals(addon.id)) {
                            if (addonPayload.part != null) {
                                if (addonPayload.part.id.equals(part.id)) {
                                    doesContain = true;
                                }
                            }
                        }
                    }
                }
            }
            return doesContain;
        }

        /**
         * True when any addon payload under product's payload carries addon's id, whether or not a
         * part is attached.
         */
        public Boolean containsAddon(BookingPayload bookings, BookingProduct product, final BookingProduct addon) {
            Boolean doesContain = false;
            for (ProductPayload productPayload : bookings.products) {
                if (productPayload.id.equals(product.id)) {
                    for (ProductPayload addonPayload : productPayload.addons) {
                        if (addonPayload.id.equals(addon.id)) {
                            doesContain = true;
                        }
                    }
                }
            }
            return doesContain;
        }

        /**
         * Updates mQuantity and its visuals. An animated call with an unchanged quantity does
         * nothing, while a non-animated call always reapplies the static pose; in the shown code
         * the only caller is setSelectionState, passing 0.
         */
        void setQuantity(int qty, boolean animated) {

            if (mQuantity != qty || !animated) {
                if (animated) {

                    // Going from one item to several rotates the select-or-remove container from
                    // 135 to 180 degrees over 100 ms while the clear and select buttons flatten
                    // and the clear circle fades; fill-after keeps that end pose.
                    if (mQuantity == 1 && qty > 1) {
                        if (mSelectOrRemoveContainer != null) {
                            // Any running animation on the container is cancelled first, so only
                            // one transform drives its rotation.
                            Animation fxRotate = mSelectOrRemoveContainer.getAnimation();
                            if (fxRotate != null) {
                                fxRotate.cancel();
                            }
                            fxRotate = new Animation() {
                                @Override
                                protected void applyTransformation(float interpolatedTime, Transformation t) {
                                    float p = interpolatedTime;
                                    float invertedP = 1f - p;
                                    mSelectOrRemoveContainer.setRotation(135f + (45f * p));
                                    if (mClearButton != null) {
                                        mClearButton.setScaleY(invertedP);
                                    }
                                    if (mSelectButton != null) {
                                        mSelectButton.setScaleY(invertedP);
                                    }
                                    if (mClearCircle != null) {
                                        mClearCircle.setAlpha(invertedP);
                                    }
                                }
                            };
                            fxRotate.setDuration(100);
                            fxRotate.setFillAfter(true);
                            mSelectOrRemoveContainer.startAnimation(fxRotate);
                        }
                    } else if (mQuantity > 1 && qty == 1) {
                        // The reverse crossing runs the same transform backwards, from 180 back to
                        // 135 degrees, without fill-after.
                        if (mSelectOrRemoveContainer != null) {
                            Animation fxRotate = mSelectOrRemoveContainer.getAnimation();
                            if (fxRotate != null) {
                                fxRotate.cancel();
                            }
                            fxRotate = new Animation() {
                                @Override
                                protected void applyTransformation(float interpolatedTime, Transformation t) {
                                    float p = interpolatedTime;
                                    float invertedP = 1f - p;
                                    mSelectOrRemoveContainer.setRotation(135f + (45f * invertedP));
                                    if (mClearButton != null) {
                                        mClearButton.setScaleY(p);
                                    }
                                    if (mSelectButton != null) {
                                        mSelectButton.setScaleY(p);
                                    }
                                    if (mClearCircle != null) {
                                        mClearCircle.setAlpha(p);
                                    }
                                }
                            };
                            fxRotate.setDuration(100);
                            mSelectOrRemoveContainer.startAnimation(fxRotate);
                        }
                    }

                    // Direction is read before mQuantity is overwritten; a rising quantity slides
                    // the label down first, a falling one slides it up.
                    boolean guessUp = qty > mQuantity;
                    mQuantity = qty;
                    if (mQuantityContainer != null) {
                        Animation fxScale = mQuantityContainer.getAnimation();
                        if (fxScale != null) {
                            fxScale.cancel();
                        }
                        // Two-phase slide over 200 ms: the first half moves the container 60 px
                        // away, the label text is swapped at the midpoint, and the second half
                        // brings it back from the opposite side. Rising example: p = 0.25 gives
                        // translationY 15, p = 0.5 jumps to -30, and p = 1 returns to 0.
                        fxScale = new Animation() {
                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t) {
                                float p = interpolatedTime;
                                float invertedP = 1f - p;
                                if (p < 0.5f) {
                                    if (guessUp) {
                                        mQuantityContainer.setTranslationY(60f * p);
                                    } else {
                                        mQuantityContainer.setTranslationY(-60f * p);
                                    }
                                } else {
                                    if (mQuantityView != null) {
                                        // mDisplayedQuantity makes the text swap happen once per
                                        // change, although applyTransformation runs on every
                                        // frame.
                                        if (mDisplayedQuantity != mQuantity) {
                                            if (mQuantity > 1) {
                                                if (mContext != null)
                                                    mQuantityView.setText(String.format(LOCALE.INDONESIA, mContext.getString(R.string.x_cars), mQuantity));
                                            } else {
                                                if (mContext != null)
                                                    mQuantityView.setText(String.format(LOCALE.INDONESIA, mContext.getString(R.string.x_car), mQuantity));
                                            }
                                            mDisplayedQuantity = mQuantity;
                                        }
                                    }
                                    if (guessUp) {
                                        mQuantityContainer.setTranslationY(-60f * invertedP);
                                    } else {
                                        mQuantityContainer.setTranslationY(60f * invertedP);
                                    }
                                }
                            }
                        };
                        fxScale.setDuration(200);
                        mQuantityContainer.startAnimation(fxScale);
                    }
                } else {
                    // The non-animated path sets the end pose directly: more than one item shows
                    // the container at 180 degrees with buttons flattened; one or none shows it at
                    // 135 degrees with buttons visible.
                    mQuantity = qty;
                    if (qty > 1) {
                        if (mSelectOrRemoveContainer != null) {
                            mSelectOrRemoveContainer.setRotation(180f);
                        }
                        if (mClearButton != null) {
                            mClearButton.setScaleY(0f);
                        }
                        if (mSelectButton != null) {
                            mSelectButton.setScaleY(0f);
                        }
                        if (mClearCircle != null) {
                            mClearCircle.setAlpha(0f);
                        }
                    } else {
                        if (mSelectOrRemoveContainer != null) {
                            mSelectOrRemoveContainer.setRotation(135f);
                        }
                        if (mClearButton != null) {
                            mClearButton.setScaleY(1f);
                        }
                        if (mSelectButton != null) {
                            mSelectButton.setScaleY(1f);
                        }
                        if (mClearCircle != null) {
                            mClearCircle.setAlpha(1f);
                        }
                    }
                    // Uses the plural resource for more than one item, and skips the label while
                    // mContext is null.
                    if (mQuantityView != null) {
                        if (mContext != null)
                            mQuantityView.setText(String.format(LOCALE.INDONESIA, mContext.getString(mQuantity > 1 ? R.string.x_cars : R.string.x_car), mQuantity));
                    }
                }
            }
        }

        /**
         * Applies the selected or unselected look. An animated call for the state already applied
         * returns at once, while a non-animated call always reapplies. Selecting reads the
         * quantity from mBookings and deselecting goes through setQuantity(0, animated); the
         * quantity badge is then collapsed and its label refreshed before the select or deselect
         * pose is applied.
         */
        public void setSelectionState(boolean selectionState, boolean animated) {
            if (mSelectionState != selectionState || !animated) {
                mSelectionState = selectionState;

                if (mSelectionState) {
                    // Attempt to update quantity
                    if (mContext != null) {
                        // Takes the first product payload whose id equals mProduct's id and stops
                        // there. Addon rows take the matching addon payload's quantity; part rows,
                        // whose mAddon is null, take the product payload's own quantity; with no
                        // match mQuantity keeps its previous value.
                        for (ProductPayload productPayload : mBookings.products) {
                            if (productPayload.id.equals(mProduct.id)) {
                                if (mAddon != null) {
                                    for (ProductPayload addonPayload : productPayload.addons) {
                                        if (addonPayload.id.equals(mAddon.id)) {
                                            mQuantity = addonPayload.quantity.intValue();
                                        }
                                    }
                                } else {
                                    mQuantity = productPayload.quantity.intValue();
                                }
                                break;
                            }
                        }
                    } else {
                        // Without a context the quantity defaults to 1.
                        mQuantity = 1;
                    }
                } else {
                    setQuantity(0, animated);
                }
                if (mQuantityContainer != null) {
                    // The badge always starts collapsed here; only the select paths grow it back,
                    // so a deselected row keeps it hidden.
                    mQuantityContainer.setScaleX(0f);
                    mQuantityContainer.setScaleY(0f);
                    if (mQuantityView != null) {
                        if (mDisplayedQuantity != mQuantity) {
                            if (mQuantity > 1) {
                                if (mContext != null)
                                    mQuantityView.setText(String.format(LOCALE.INDONESIA, mContext.getString(R.string.x_cars), mQuantity));
                            } else {
                                if (mContext != null)
                                    mQuantityView.setText(String.format(LOCALE.INDONESIA, mContext.getString(R.string.x_car), mQuantity));
                            }
                            mDisplayedQuantity = mQuantity;
                        }
                    }
                }
                if (selectionState) {
                    // SELECT
                    if (animated) {
                        // The whole select transition is one Animation run on mRipple for 400 ms
                        // with fill-after, and each frame positions the other views from the same
                        // progress p. If the layout has no ripple view, the animation never starts
                        // and none of these views move.
                        Animation fxSelect = new Animation() {
                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t) {
                                float p = interpolatedTime;
                                if (mQuantityContainer != null) {
                                    // The badge grows during the first half: at p = 0.25, np is
                                    // 0.5, giving a 10 dp right margin and half scale and alpha;
                                    // from p = 0.5 it is held at 20 dp and full size.
                                    if (p < 0.5f) {
                                        float np = p * 2f;
                                        ((FrameLayout.LayoutParams) mQuantityContainer.getLayoutParams()).rightMargin = (int) Device.dpToPixels(mContext, 20 * np);
                                        mQuantityContainer.requestLayout();
                                        mQuantityContainer.setScaleX(np);
                                        mQuantityContainer.setScaleY(np);
                                        mQuantityContainer.setAlpha(np);
                                    } else {
                                        ((FrameLayout.LayoutParams) mQuantityContainer.getLayoutParams()).rightMargin = (int) Device.dpToPixels(mContext, 20);
                                        mQuantityContainer.requestLayout();
                                        mQuantityContainer.setScaleX(1);
                                        mQuantityContainer.setScaleY(1);
                                        mQuantityContainer.setAlpha(1);
                                    }
                                }

                                if (mAddedView != null) {
                                    // The added strip widens to 500 dp at the end, with 0.5 added
                                    // before the int cast to round; the ripple scales from 0.01 up
                                    // to 80.01.
                                    mAddedView.getLayoutParams().width = (int) (Device.dpToPixels(mContext, 500f * p) + 0.5);
                                    mAddedView.requestLayout();
                                }
                                float pq = (0.01f + (80 * p));
                                if (mRipple != null) {
                                    mRipple.setScaleX(pq);
                                    mRipple.setScaleY(pq);
                                }

                                // Layouts with a select container rotate it toward -45 degrees
                                // while shrinking the select button over the first half (p = 0.25
                                // gives -22.5 degrees and scale 0.5); from p = 0.5 it is held at
                                // -45 with the button hidden.
                                if (mSelectContainer != null) {
                                    if (p >= 0.5f) {
                                        if (mSelectContainer != null) {
                                            mSelectContainer.setRotation(-45f);
                                        }
                                        if (mSelectButton != null) {
                                            mSelectButton.setScaleX(0f);
                                            mSelectButton.setScaleY(0f);
                                            mSelectButton.setAlpha(0f);
                                        }
                                    } else {
                                        float np = 1f - (2f * p);
                                        if (mSelectContainer != null) {
                                            mSelectContainer.setRotation(-90f * p);
                                        }
                                        if (mSelectButton != null) {
                                            mSelectButton.setScaleX(np);
                                            mSelectButton.setScaleY(np);
                                            mSelectButton.setAlpha(np);
                                        }
                                    }
                                } else {
                                    // Layouts with a select-or-remove container instead grow the
                                    // add circle over the second half, e.g. scale 0.5 at p = 0.75,
                                    // and fade the clear button in with p.
                                    if (mSelectOrRemoveContainer != null) {
                                        if (p >= 0.5f) {
                                            if (mAddCircle != null) {
                                                float ad = (2f * p) - 1f;
                                                mAddCircle.setScaleX(ad);
                                                mAddCircle.setScaleY(ad);
                                            }
                                        } else {
                                            if (mAddCircle != null) {
                                                mAddCircle.setScaleX(0f);
                                                mAddCircle.setScaleY(0f);
                                            }
                                        }
                                        if (mSelectButton != null) {
                                            mSelectButton.setScaleY(1f);
                                        }
                                        if (mClearButton != null) {
                                            mClearButton.setAlpha(p);
                                        }
                                    }
                                }

                                // When all three views exist, the select-or-remove control turns
                                // to -135 degrees and the add control to -90, and both the
                                // container and its circle slide to a 100 dp right margin, with
                                // the circle scaling in with p.
                                if (mSelectOrRemoveContainer != null && mAddContainer != null && mRemoveButton != null) {
                                    mSelectOrRemoveContainer.setRotation(-135f * p);
                                    mAddContainer.setRotation(-90f * p);

                                    ((FrameLayout.LayoutParams) mSelectOrRemoveContainer.getLayoutParams()).rightMargin = (int) Device.dpToPixels(mContext, 100 * p);
                                    mSelectOrRemoveContainer.requestLayout();

                                    if (mSelectOrRemoveCircle != null) {
                                        ((FrameLayout.LayoutParams) mSelectOrRemoveCircle.getLayoutParams()).rightMargin = (int) Device.dpToPixels(mContext, 100 * p);
                                        mSelectOrRemoveCircle.requestLayout();

                                        mSelectOrRemoveCircle.setScaleX(p);
                                        mSelectOrRemoveCircle.setScaleY(p);
                                    }
                                }

                                if (mBaseLayout != null) {
                                    // Elevation rises from 0 to 4 with p.
                                    mBaseLayout.setCardElevation(4 * p);
                                }
                            }
                        };
                        fxSelect.setFillAfter(true);
                        fxSelect.setDuration(400);
                        if (mRipple != null) {
                            mRipple.startAnimation(fxSelect);
                        }
                    } else {
                        // A non-animated select jumps straight to the pose the animation ends on,
                        // and also shows the cart indicator.
                        if (mQuantityContainer != null) {
                            ((FrameLayout.LayoutParams) mQuantityContainer.getLayoutParams()).rightMargin = (int) Device.dpToPixels(mContext, 20);
                            mQuantityContainer.requestLayout();
                            mQuantityContainer.setScaleX(1);
                            mQuantityContainer.setScaleY(1);
                        }

                        if (mAddedView != null) {
                            mAddedView.getLayoutParams().width = (int) Device.dpToPixels(mContext, 500f);
                            mAddedView.requestLayout();
                        }

                        if (mRipple != null) {
                            // Same final ripple scale as the animated path, 0.01 + 80.
                            mRipple.setScaleX(0.01f + 80f);
                            mRipple.setScaleY(0.01f + 80f);
                        }

                        if (mSelectContainer != null) {
                            mSelectContainer.setRotation(-45);
                            if (mSelectButton != null) {
                                mSelectButton.setScaleX(0f);
                                mSelectButton.setScaleY(0f);
                                mSelectButton.setAlpha(0f);
                            }
                        } else if (mSelectOrRemoveContainer != null && mAddContainer != null) {
                            // The select-or-remove end pose is applied only when the select and
                            // remove buttons exist, and the circles only when both circle views
                            // exist.
                            if (mSelectButton != null && mRemoveButton != null) {
                                mSelectButton.setScaleY(0f);
                                mAddContainer.setRotation(-90f);

                                ((FrameLayout.LayoutParams) mSelectOrRemoveContainer.getLayoutParams()).rightMargin = (int) Device.dpToPixels(mContext, 100);
                                mSelectOrRemoveContainer.requestLayout();

                                if (mSelectOrRemoveCircle != null && mAddCircle != null) {
                                    ((FrameLayout.LayoutParams) mSelectOrRemoveCircle.getLayoutParams()).rightMargin = (int) Device.dpToPixels(mContext, 100);
                                    mSelectOrRemoveCircle.requestLayout();

                                    mSelectOrRemoveCircle.setScaleX(1);
                                    mSelectOrRemoveCircle.setScaleY(1);

                                    mAddCircle.setScaleX(1);
                                    mAddCircle.setScaleY(1);
                                }

                                if (mClearButton != null) {
                                    mClearButton.setAlpha(1f);
                                }
                            }
                        }

                        mBaseLayout.setCardElevation(4);

                        if (mCartIndicatorView != null) {
                            mCartIndicatorView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // DESELECT
                    if (animated) {
                        // Set before the animation starts and cleared when its last frame reaches
                        // p == 1.
                        mIsAnimating = true;
                        // Deselect runs the select transition in reverse on mRipple, with pq = 1 -
                        // p: the added strip shrinks from 500 dp, the ripple falls back to 0.01
                        // scale, elevation drops to 0, and the select-or-remove control turns back
                        // from -135 degrees with its margins going to 0.
                        Animation fxDeselect = new Animation() {
                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t) {
                                float p = interpolatedTime;
                                float pq = 1f - p;

                                if (mAddedView != null) {
                                    mAddedView.getLayoutParams().width = (int) Device.dpToPixels(mContext, 500f * pq);
                                    mAddedView.requestLayout();
                                }
                                float pc = (0.01f + (80 * pq));
                                if (mRipple != null) {
                                    mRipple.setScaleX(pc);
                                    mRipple.setScaleY(pc);
                                }
                                // When the select container and button both exist, the block after
                                // the pq check runs later in the same frame, so its rotation and
                                // scale values are the ones left on the views.
                                if (mSelectContainer != null) {
                                    if (p >= 0.5f) {
                                        mSelectContainer.setRotation(-90f * p);
                                        if (mSelectButton != null) {
                                            float np = 1f - (2f * p);
                                            mSelectButton.setScaleX(np);
                                            mSelectButton.setScaleY(np);
                                            mSelectButton.setAlpha(np);
                                        }
                                    } else {
                                        mSelectContainer.setRotation(-45f);
                                        if (mSelectButton != null) {
                                            mSelectButton.setScaleX(0f);
                                            mSelectButton.setScaleY(0f);
                                            mSelectButton.setAlpha(0f);
                                        }
                                    }
                                }

                                // Before the midpoint, ad runs from -1 at p = 0 to 0 at p = 0.5;
                                // from there the add circle is held at zero scale.
                                if (mAddCircle != null) {
                                    if (p >= 0.5f) {
                                        mAddCircle.setScaleX(0);
                                        mAddCircle.setScaleY(0);
                                    } else {
                                        float ad = (p * 2f) - 1f;
                                        mAddCircle.setScaleX(ad);
                                        mAddCircle.setScaleY(ad);
                                    }
                                }

                                // For layouts without a select container, the select button's
                                // vertical scale runs from 2 at p = 0 to 0 at p = 1, e.g. 1.5 at p
                                // = 0.25; with a select container the later block overrides it.
                                if (mSelectButton != null) {
                                    mSelectButton.setScaleY(2f - (2f * p));
                                }
                                if (mClearButton != null) {
                                    mClearButton.setAlpha(pq);
                                }

                                if (mSelectOrRemoveContainer != null && mAddContainer != null && mRemoveButton != null) {
                                    mSelectOrRemoveContainer.setRotation(-135f * pq);
                                    mAddContainer.setRotation(-90f * pq);

                                    ((FrameLayout.LayoutParams) mSelectOrRemoveContainer.getLayoutParams()).rightMargin = (int) Device.dpToPixels(mContext, 100 * pq);
                                    mSelectOrRemoveContainer.requestLayout();

                                    if (mSelectOrRemoveCircle != null) {
                                        ((FrameLayout.LayoutParams) mSelectOrRemoveCircle.getLayoutParams()).rightMargin = (int) Device.dpToPixels(mContext, 100 * pq);
                                        mSelectOrRemoveCircle.requestLayout();

                                        mSelectOrRemoveCircle.setScaleX(pq);
                                        mSelectOrRemoveCircle.setScaleY(pq);
                                    }
                                }

                                // pq is 1 only on the first frame, at p == 0, which holds the
                                // hidden -45 degree pose; every later frame turns the select
                                // container from -45 toward 0 and grows the select button with p,
                                // e.g. -22.5 degrees and half scale at p = 0.5.
                                if (pq == 1f) {
                                    if (mSelectContainer != null && mSelectButton != null) {
                                        mSelectContainer.setRotation(-45f);

                                        mSelectButton.setScaleX(0);
                                        mSelectButton.setScaleY(0);
                                        mSelectButton.setAlpha(0f);
                                    }
                                } else {
                                    if (mSelectContainer != null && mSelectButton != null) {
                                        mSelectContainer.setRotation(-45f * pq);

                                        mSelectButton.setScaleX(p);
                                        mSelectButton.setScaleY(p);
                                        mSelectButton.setAlpha(p);
                                    }
                                }

                                if (mBaseLayout != null) {
                                    mBaseLayout.setCardElevation(4 * pq);
                                }
                                // The cart indicator is hidden once the animation passes 80
                                // percent.
                                if (p > 0.8f) {
                                    mCartIndicatorView.setVisibility(View.GONE);
                                }

                                if (p == 1f) {
                                    mIsAnimating = false;
                                }
                            }
                        };
                        // Layouts with a select-or-remove control get 200 ms, others 100 ms; no
                        // fill-after is set here.
                        if (mSelectOrRemoveContainer != null) {
                            fxDeselect.setDuration(200);
                        } else {
                            fxDeselect.setDuration(100);
                        }
                        if (mRipple != null) {
                            mRipple.startAnimation(fxDeselect);
                        }
                    } else {
                        // A non-animated deselect restores the resting pose: no added strip,
                        // minimal ripple, select button upright and visible, clear button hidden,
                        // flat card and no cart indicator.
                        if (mAddedView != null) {
                            mAddedView.getLayoutParams().width = 0;
                            mAddedView.requestLayout();
                        }

                        if (mRipple != null) {
                            mRipple.setScaleX(0.01f);
                            mRipple.setScaleY(0.01f);
                        }

                        if (mSelectContainer != null && mSelectButton != null) {
                            mSelectContainer.setRotation(0f);
                            mSelectButton.setScaleX(1f);
                            mSelectButton.setScaleY(1f);
                            mSelectButton.setAlpha(1f);
                        } else if (mSelectOrRemoveContainer != null && mSelectButton != null && mRemoveButton != null) {
                            mSelectOrRemoveContainer.setRotation(0f);
                        }

                        if (mClearButton != null) {
                            mClearButton.setAlpha(0f);
                        }

                        if (mBaseLayout != null) {
                            mBaseLayout.setCardElevation(0);
                        }

                        if (mCartIndicatorView != null) {
                            mCartIndicatorView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Callbacks for row taps. The part callbacks receive the top-level product, the addon that
     * owns the part and the part; the addon callbacks receive the top-level product and the addon.
     * Which of each pair is called is decided from mBookings at tap time.
     */
    interface OnSelectProductEventListener {
        void onDeselectPart(BookingProduct bookingProducts, BookingProduct product, BookingPart part);
        void onSelectPart(BookingProduct bookingProducts, BookingProduct product, BookingPart part);
        void onDeselectAddon(BookingProduct product, BookingProduct addon);
        void onSelectAddon(BookingProduct product, BookingProduct addon);
    }
}
