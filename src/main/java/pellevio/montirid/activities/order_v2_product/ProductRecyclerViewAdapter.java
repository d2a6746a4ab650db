/*
 * Builds the rows of one product's booking screen. A RecyclerView adapter lays out a header, part
 * cards, an addon header and addon cards in a fixed order, and each ViewHolder draws its model's
 * price and selection state from the shared BookingPayload. getItemCount, getItemViewType and
 * onBindViewHolder each branch the same way: a part already booked, a part group with its own
 * parts or with brand parts, or a plain product. Their index arithmetic must stay in step. Taps
 * only call OnSelectProductEventListener. A row changes when the adapter's set methods reach its
 * attached holder, or when a rebind reads mBookings again.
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
import java.util.List;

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
 * {@link RecyclerView.Adapter} that can display a {@link pellevio.montirid.model.BookingProduct}.
 */
public class ProductRecyclerViewAdapter extends RecyclerView.Adapter<ProductRecyclerViewAdapter.ViewHolder> {
    /**
     * Holders currently attached to the window. The set methods below search this list, so they
     * can only reach rows that are on screen.
     */
    private final ArrayList<ViewHolder> mViewHolders;
    /**
     * Receives every tap. Nothing in this class edits the bookings in response to a tap.
     */
    private final OnSelectProductEventListener mListener;

    /**
     * The single product whose parts, brand parts and addons make up every row of the list.
     */
    private BookingProduct mProducts;
    /**
     * Booking state that every selection and quantity test reads at the moment it runs. It is
     * never reassigned here, so the adapter and holders always see the same object.
     */
    private BookingPayload mBookings;

    /**
     * Taken from the parent in onCreateViewHolder and used by holders for the image loader, string
     * resources and dp conversion. It is null until the first holder is created.
     */
    private Context mContext;

    /**
     * Stores the references as given. Later changes to items or pBookings show up the next time
     * rows are counted or bound.
     */
    ProductRecyclerViewAdapter(BookingProduct items, BookingPayload pBookings, OnSelectProductEventListener listener) {
        mProducts = items;
        mBookings = pBookings;
        mViewHolders = new ArrayList<>();
        mListener = listener;
    }

    /**
     * Inflates the layout for a view type: 2 part card, 3 and 4 title rows, 5 and 6 quantity card,
     * anything else (type 1) the product card.
     */
    @Override
    public ProductRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept on the adapter because holders, being inner classes, read it from here instead of
        // from their own views.
        mContext = parent.getContext();
        View view;
        switch (viewType) {
            case 2:
                view = LayoutInflater.from(mContext).inflate(R.layout.fragment_part_card, parent, false);
                break;
            case 3:
                view = LayoutInflater.from(mContext).inflate(R.layout.fragment_title_product, parent, false);
                break;
            case 4:
                view = LayoutInflater.from(mContext).inflate(R.layout.fragment_title_part, parent, false);
                break;
            case 5:
                view = LayoutInflater.from(mContext).inflate(R.layout.fragment_quantity_card, parent, false);
                break;
            // Addon quantity rows share the quantity layout with the product quantity row; only
            // the bind method differs.
            case 6:
                view = LayoutInflater.from(mContext).inflate(R.layout.fragment_quantity_card, parent, false);
                break;
            default:
                view = LayoutInflater.from(mContext).inflate(R.layout.fragment_product_card, parent, false);
                break;
        }

        return new ViewHolder(view);
    }

    /**
     * Assigns a type to each position using the same branches as getItemCount. Example: a part
     * group with 3 parts and 2 addons gives types 4, 2, 2, 2, 3, then 6 or 1 for each addon,
     * depending on that addon's hasQuantity.
     */
    @Override
    public int getItemViewType(int position) {
        // A booked part for this product exists. Only that part is listed, so the part section is
        // a single row and addons start at position 3.
        if (containsPart(mBookings, mProducts) != null) {
            int partCount = mProducts.getBookingParts().size();
            int addonCount = mProducts.getBookingAddons().size();
            // Both branches below yield the same layout; the part count no longer matters once a
            // part is booked.
            if (partCount > 0) {
                if (addonCount > 0) {
                    // Position 0 is the part header, 1 the booked part, 2 the addon header, and 3
                    // onward the addons.
                    if (position == 0)
                        return 4;
                    else if (position - 1 < 1)
                        return 2;
                    else if (position - 1 == 1)
                        return 3;
                    else if (position - 1 > 1) {
                        // Example: position 3 maps to addon index 0, and position 4 to index 1.
                        if (mProducts.getBookingAddons().get(position - 3).hasQuantity)
                            return 6;
                        else
                            return 1;
                    }
                } else {
                    if (position == 0)
                        return 4;
                    else
                        return 2;
                }
            } else {
                if (addonCount > 0) {
                    if (position == 0)
                        return 4;
                    else if (position - 1 < 1)
                        return 2;
                    else if (position - 1 == 1)
                        return 3;
                    else if (position - 1 > 1) {
                        if (mProducts.getBookingAddons().get(position - 3).hasQuantity)
                            return 6;
                        else
                            return 1;
                    }
                } else {
                    if (position == 0)
                        return 4;
                    else
                        return 2;
                }
            }
        } else if (mProducts.partGroup != null) {
            // No part is booked yet, so every part of the product is listed under the header.
            int partCount = mProducts.getBookingParts().size();
            int addonCount = mProducts.getBookingAddons().size();

            if (partCount > 0) {
                if (addonCount > 0) {
                    // Parts fill positions 1 through partCount, the addon header sits at partCount
                    // + 1, and addons follow it.
                    if (position == 0)
                        return 4;
                    else if (position - 1 < partCount)
                        return 2;
                    else if (position - 1 == partCount)
                        return 3;
                    else if (position - 1 > partCount) {
                        // Example: with 3 parts, position 6 maps to addon index 6 - (3 + 2) = 1.
                        if (mProducts.getBookingAddons().get(position - (partCount + 2)).hasQuantity)
                            return 6;
                        else
                            return 1;
                    }
                } else {
                    if (position == 0)
                        return 4;
                    else
                        return 2;
                }
            } else {
                // The product has no direct parts, so parts are counted across all brands in brand
                // order. This is the same flattening used by onBindViewHolder and getItemCount.
                int brandPartCount = 0;
                for (BookingBrand brand : mProducts.getBookingBrands()) {
                    for (BookingPart part : brand.getBookingParts()) {
                        brandPartCount++;
                    }
                }

                // The brand-part layout mirrors the direct-part layout above, with brandPartCount
                // in place of partCount.
                if (brandPartCount > 0) {
                    if (addonCount > 0) {
                        if (position == 0)
                            return 4;
                        else if (position - 1 < brandPartCount)
                            return 2;
                        else if (position - 1 == brandPartCount)
                            return 3;
                        else if (position - 1 > brandPartCount) {
                            if (mProducts.getBookingAddons().get(position - (brandPartCount + 2)).hasQuantity)
                                return 6;
                            else
                                return 1;
                        }
                    } else {
                        if (position == 0)
                            return 4;
                        else
                            return 2;
                    }
                } else {
                    // A part group with no parts anywhere: the header, then the product itself,
                    // shown as a quantity card when the product tracks a quantity.
                    if (position == 0)
                        return 4;
                    else if (mProducts.hasQuantity)
                        return 5;
                    else
                        return 1;
                }
            }
        } else {

            // Without a part group the product card comes first. When there are addons, a header
            // follows at 1 and addons run from 2.
            if (mProducts.getBookingAddons().size() > 0) {
                if (position == 0) {
                    if (mProducts.hasQuantity)
                        return 5;
                    else
                        return 1;
                } else if (position == 1)
                    return 3;
                else if (position >= 2) {
                    if (mProducts.getBookingAddons().get(position - 2).hasQuantity)
                        return 6;
                    else
                        return 1;
                }
            } else {
                if (mProducts.hasQuantity)
                    return 5;
                else
                    return 1;
            }
        }

        // The if/else-if chains above cover every non-negative position. This return exists for
        // the chains that end without a plain else.
        return 1;
    }

    /**
     * Binds data rows using the same branches as getItemViewType. Header positions bind nothing
     * because their layouts carry fixed content. Each data row calls the bind method that matches
     * its view type.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Looked up once per bind; null means no part of this product is booked.
        BookingPart selectedPart = containsPart(mBookings, mProducts);
        if (selectedPart != null) {
            int partCount = mProducts.getBookingParts().size();
            int addonCount = mProducts.getBookingAddons().size();
            if (partCount > 0) {
                if (addonCount > 0) {
                    // Position 1 only. The part bound is the product's own model object found by
                    // containsPart, not the payload entry.
                    if (position - 1 < 1 && position != 0) {
                        holder.bindPart(mProducts, selectedPart);
                    } else if (position - 1 > 1) {
                        // Positions 3 onward. Position 2, the addon header, matches neither branch
                        // and is left unbound.
                        if (mProducts.getBookingAddons().get(position - 3).hasQuantity)
                            holder.bindAddonQuantity(mProducts, mProducts.getBookingAddons().get(position - 3));
                        else
                            holder.bindAddon(mProducts, mProducts.getBookingAddons().get(position - 3));
                    }
                } else {
                    if (position != 0)
                        holder.bindPart(mProducts, selectedPart);
                }
            } else {
                if (addonCount > 0) {
                    if (position - 1 < 1 && position != 0) {
                        holder.bindPart(mProducts, selectedPart);
                    } else if (position - 1 > 1) {
                        if (mProducts.getBookingAddons().get(position - 3).hasQuantity)
                            holder.bindAddonQuantity(mProducts, mProducts.getBookingAddons().get(position - 3));
                        else
                            holder.bindAddon(mProducts, mProducts.getBookingAddons().get(position - 3));
                    }
                } else {
                    if (position != 0)
                        holder.bindPart(mProducts, selectedPart);
                }
            }
        } else if (mProducts.partGroup != null) {

            int partCount = mProducts.getBookingParts().size();
            int addonCount = mProducts.getBookingAddons().size();

            if (partCount > 0) {
                if (addonCount > 0) {
                    // Positions 1 through partCount bind part index position - 1; the header at 0
                    // is excluded explicitly.
                    if (position - 1 < partCount && position != 0) {
                        holder.bindPart(mProducts, mProducts.getBookingParts().get(position - 1));
                    } else if (position - 1 > partCount) {
                        if (mProducts.getBookingAddons().get(position - (partCount + 2)).hasQuantity)
                            holder.bindAddonQuantity(mProducts, mProducts.getBookingAddons().get(position - (partCount + 2)));
                        else
                            holder.bindAddon(mProducts, mProducts.getBookingAddons().get(position - (partCount + 2)));
                    }
                } else {
                    if (position != 0)
                        holder.bindPart(mProducts, mProducts.getBookingParts().get(position - 1));
                }
            } else {

                // Flattens brand parts into one list so that position - 1 can index it. The order
                // must match the counting loops in getItemViewType and getItemCount.
                int brandPartCount = 0;
                List<BookingPart> brandParts = new ArrayList<>();
                for (BookingBrand brand : mProducts.getBookingBrands()) {
                    for (BookingPart part : brand.getBookingParts()) {
                        brandParts.add(part);
                        brandPartCount++;
                    }
                }

                if (brandPartCount > 0) {
                    if (addonCount > 0) {
                        if (position - 1 < brandPartCount && position != 0) {
                            holder.bindPart(mProducts, brandParts.get(position - 1));
                        } else if (position - 1 > brandPartCount) {
                            if (mProducts.getBookingAddons().get(position - (brandPartCount + 2)).hasQuantity)
                                holder.bindAddonQuantity(mProducts, mProducts.getBookingAddons().get(position - (brandPartCount + 2)));
                            else
                                holder.bindAddon(mProducts, mProducts.getBookingAddons().get(position - (brandPartCount + 2)));
                        }
                    } else {
                        if (position != 0)
                            holder.bindPart(mProducts, brandParts.get(position - 1));
                    }
                } else {
                    // Position 0 is the header; position 1, the only other row getItemCount allows
                    // here, is the product.
                    if (position != 0) {
                        if (mProducts.hasQuantity)
                            holder.bindProductQuantity(mProducts);
                        else
                            holder.bindProduct(mProducts);
                    }
                }
            }

        } else {
            // Position 0 is the product and 1 the addon header, which is skipped here; addons
            // start at index position - 2.
            if (mProducts.getBookingAddons().size() > 0) {
                if (position == 0) {
                    if (mProducts.hasQuantity)
                        holder.bindProductQuantity(mProducts);
                    else
                        holder.bindProduct(mProducts);
                } else if (position > 1) {
                    if (mProducts.getBookingAddons().get(position - 2).hasQuantity)
                        holder.bindAddonQuantity(mProducts, mProducts.getBookingAddons().get(position - 2));
                    else
                        holder.bindAddon(mProducts, mProducts.getBookingAddons().get(position - 2));
                }
            } else {
                // getItemCount returns 1 in this case, so the single row is bound without checking
                // its position.
                if (mProducts.hasQuantity)
                    holder.bindProductQuantity(mProducts);
                else
                    holder.bindProduct(mProducts);
            }
        }
    }

    /**
     * Row totals that getItemViewType's positions rely on. For a booked part: header and part make
     * 2, plus an addon header and one row per addon when there are addons.
     */
    @Override
    public int getItemCount() {
        if (containsPart(mBookings, mProducts) != null) {
            int addonCount = mProducts.getBookingAddons().size();
            // Example: 2 addons give 2 + 1 + 2 = 5 rows.
            if (addonCount > 0)
                return 2 + 1 + addonCount;
            else
                return 2;
        } else if (mProducts.partGroup != null) {
            int partCount = mProducts.getBookingParts().size();
            int addonCount = mProducts.getBookingAddons().size();
            if (partCount > 0) {
                if (addonCount > 0)
                    return partCount + 1 + 1 + addonCount;
                else
                    return partCount + 1;
            } else {
                int brandPartCount = 0;
                for (BookingBrand brand : mProducts.getBookingBrands()) {
                    for (BookingPart part : brand.getBookingParts()) {
                        brandPartCount++;
                    }
                }

                // A part group with no parts at all still shows its header and the product row.
                if (brandPartCount == 0)
                    return 2;

                if (addonCount > 0)
                    return brandPartCount + 1 + 1 + addonCount;
                else
                    return brandPartCount + 1;
            }
        } else {

            // Example: a plain product with 3 addons gives 1 + 1 + 3 = 5 rows.
            int addonCount = mProducts.getBookingAddons().size();
            if (addonCount > 0)
                return 1 + 1 + addonCount;
            else
                return 1;
        }
    }

    /**
     * Maps the part booked for checkProduct back to the matching part in the product model,
     * searching brand parts only when there are no direct parts. Every payload entry is scanned
     * without stopping, so if several match, the last match wins. Returns null when the product is
     * not booked, its entry has no part, or the booked id matches none of the product's parts. The
     * count, type and bind methods each call this for every row.
     */
    public BookingPart containsPart(BookingPayload currentBookings, BookingProduct checkProduct) {
        BookingPart foundPart = null;
        for (ProductPayload currentBookingProduct : currentBookings.products) {
            if (currentBookingProduct.id.equals(checkProduct.id)) {
                if (currentBookingProduct.part != null) {
                    if (checkProduct.getBookingParts().size() > 0)
                        for (BookingPart part : checkProduct.getBookingParts()) {
                            if (currentBookingProduct.part.id.equals(part.id))
                                foundPart = part;
                        }
                    else
                        for (BookingBrand brand : checkProduct.getBookingBrands()) {
                            for (BookingPart part : brand.getBookingParts()) {
                                if (currentBookingProduct.part.id.equals(part.id))
                                    foundPart = part;
                            }
                        }
                }
            }
        }
        return foundPart;
    }

    /**
     * Holders are added when attached and dropped when recycled, so the list keeps only bound
     * rows. The contains check keeps a reattached holder from being listed twice.
     */
    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (!mViewHolders.contains(holder))
            mViewHolders.add(holder);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        // Removes the holder so a recycled row no longer receives updates from the set methods; a
        // holder that is not listed is ignored.
        mViewHolders.remove(holder);
    }

    /**
     * Matches the product by reference, not by id, so callers must pass the instance the row was
     * bound with. Returns the first attached holder, in attach order, that has that product and no
     * addon.
     */
    private ViewHolder getViewHolderForProduct(BookingProduct product) {
        for (ViewHolder holder : mViewHolders) {
            if (holder.mProduct == product && holder.mAddon == null)
                return holder;
        }
        return null;
    }

    /**
     * The product is matched by reference and the part by its id; rows with no part are skipped.
     */
    private ViewHolder getViewHolderForPartById(BookingProduct product, int id) {
        for (ViewHolder holder : mViewHolders) {
            if (holder.mProduct == product && holder.mPart != null && holder.mPart.id == id)
                return holder;
        }
        return null;
    }

    /**
     * Both product and addon are matched by reference.
     */
    private ViewHolder getViewHolderForAddon(BookingProduct product, BookingProduct addon) {
        for (ViewHolder holder : mViewHolders) {
            if (holder.mProduct == product && holder.mAddon == addon)
                return holder;
        }
        return null;
    }

    /**
     * The product is matched by reference and the addon by its id, so callers holding only an
     * addon id can still reach the row.
     */
    private ViewHolder getViewHolderForAddonById(BookingProduct product, int addonId) {
        for (ViewHolder holder : mViewHolders) {
            if (holder.mProduct == product && holder.mAddon != null && holder.mAddon.id == addonId)
                return holder;
        }
        return null;
    }

    /**
     * Animates only an attached row. A row off screen gets its state when it is next bound,
     * because binding recomputes selection from mBookings.
     */
    void setProductSelected(BookingProduct product) {
        ViewHolder holder = getViewHolderForProduct(product);
        if (holder != null)
            holder.setSelectionState(true, true);
    }

    void setProductDeselected(BookingProduct product) {
        ViewHolder holder = getViewHolderForProduct(product);
        if (holder != null)
            holder.setSelectionState(false, true);
    }

    /**
     * Finds the row by part id and plays the deselect animation on it.
     */
    void setPartDeselected(BookingProduct product, int partId) {
        ViewHolder holder = getViewHolderForPartById(product, partId);
        if (holder != null)
            holder.setSelectionState(false, true);
    }

    void setAddonSelected(BookingProduct product, BookingProduct addon) {
        ViewHolder holder = getViewHolderForAddon(product, addon);
        if (holder != null)
            holder.setSelectionState(true, true);
    }

    void setAddonDeselected(BookingProduct product, BookingProduct addon) {
        ViewHolder holder = getViewHolderForAddon(product, addon);
        if (holder != null)
            holder.setSelectionState(false, true);
    }

    void setAddonDeselected(BookingProduct product, int addonId) {
        ViewHolder holder = getViewHolderForAddonById(product, addonId);
        if (holder != null)
            holder.setSelectionState(false, true);
    }

    /**
     * Turns on the addon's add-to-cart control in place. bindAddon sets the same flag at bind time
     * from whether the parent product is booked.
     */
    void setAddonEnabled(BookingProduct product, int addonId) {
        ViewHolder holder = getViewHolderForAddonById(product, addonId);
        if (holder != null)
            holder.mAddToCartButton.setEnabled(true);
    }

    void setAddonDisabled(BookingProduct product, int addonId) {
        ViewHolder holder = getViewHolderForAddonById(product, addonId);
        if (holder != null)
            holder.mAddToCartButton.setEnabled(false);
    }

    /**
     * Animates the counter on the product's attached row. setQuantity ignores a value equal to the
     * current one.
     */
    void setProductQuantity(BookingProduct product, int quantity) {
        ViewHolder holder = getViewHolderForProduct(product);
        if (holder != null)
            holder.setQuantity(quantity, true);
    }

    /**
     * Same as setProductQuantity, but for the row of the addon with this id under the product.
     */
    void setAddonQuantity(BookingProduct product, int addonId, int quantity) {
        ViewHolder holder = getViewHolderForAddonById(product, addonId);
        if (holder != null)
            holder.setQuantity(quantity, true);
    }
    
    /**
     * Each method reports one tap. This class never edits mBookings, so a row shows the outcome
     * only after the set methods run or the row is rebound.
     */
    interface OnSelectProductEventListener {
        void onSelectProduct(BookingProduct product);

        void onDeselectProduct(BookingProduct product);

        void onIncreaseProductQuantity(BookingProduct product);

        void onDecreaseProductQuantity(BookingProduct product);

        void onSelectPart(BookingProduct product, BookingPart part);

        void onDeselectPart(BookingProduct product, BookingPart part);

        void onSelectAddon(BookingProduct product, BookingProduct addon);

        void onDeselectAddon(BookingProduct product, BookingProduct addon);

        void onIncreaseAddonQuantity(BookingProduct product, BookingProduct addon);

        void onDecreaseAddonQuantity(BookingProduct product, BookingProduct addon);
    }

    /**
     * View Holder
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        /**
         * Views are looked up by id in whichever layout was inflated. Ids missing from that layout
         * give null, which is why most uses below are null-checked.
         */
        final NetworkImageView mProductIconView;
        final TextView mProductNameView;
        final TextView mProductSpecsView;
        final TextView mProductPriceView;
        final LinearLayout mProductListPriceContainer;
        final TextView mProductListPriceView;
        final TextView mProductDiscountRateView;
        final ImageView mSelectButton;
        final FrameLayout mSelectContainer;
        final TextView mAddToCart;
        /**
         * The label as inflated, read before any bind changes the text. A reused holder restores
         * it after showing the get-quote text.
         */
        final CharSequence mAddToCartLabel;
        final View mAddToCartButton;
        final FrameLayout mAddedView;
        final View mRipple;
        final CardView mBaseLayout;
        final TextView mSaleSign;
        final View mExtraDivider;
        final FrameLayout mExtraContainer;
        final TextView mExtraPrice;
        final FrameLayout mQuantityContainer;
        final TextView mQuantityView;
        final FrameLayout mAddContainer;
        final FrameLayout mAddCircle;
        final ImageView mAddButton;
        final FrameLayout mSelectOrRemoveContainer;
        final FrameLayout mSelectOrRemoveCircle;
        final ImageView mClearCircle;
        final ImageView mClearButton;
        final ImageView mRemoveButton;
        final FrameLayout mCartIndicatorView;
        /**
         * The model the row is bound to. Click listeners read these fields when a tap happens, and
         * the adapter's lookup methods match holders against them.
         */
        BookingProduct mProduct;
        BookingPart mPart;
        BookingProduct mAddon;
        /**
         * The last state applied. With animate true, setSelectionState ignores a request that
         * matches it.
         */
        private boolean mSelectionState;
        /**
         * The quantity the row reflects. The plus, minus and card tap handlers branch on it.
         */
        int mQuantity;
        /**
         * The quantity last written into the counter text. It starts at -1 so the first comparison
         * always differs and the text gets written.
         */
        int mDisplayedQuantity;
        /**
         * True while a deselect animation runs. Card taps on quantity rows are ignored while it is
         * set.
         */
        boolean mIsAnimating;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mProductIconView = view.findViewById(R.id.product_icon);
            mProductNameView = view.findViewById(R.id.product_name);
            mProductSpecsView = view.findViewById(R.id.product_specs);
            mProductPriceView = view.findViewById(R.id.product_price);
            mProductListPriceContainer = view.findViewById(R.id.product_list_price_container);
            mProductListPriceView = view.findViewById(R.id.product_list_price);
            mProductDiscountRateView = view.findViewById(R.id.product_discount_rate);
            mCartIndicatorView = view.findViewById(R.id.cart_indicator);
            mSelectButton = view.findViewById(R.id.select);
            mSelectContainer = view.findViewById(R.id.select_container);
            mAddToCart = view.findViewById(R.id.add_to_cart);
            mAddToCartLabel = mAddToCart != null ? mAddToCart.getText() : null;
            mAddToCartButton = view.findViewById(R.id.add_to_cart_button);
            mAddedView = view.findViewById(R.id.added_container);
            mRipple = view.findViewById(R.id.ripple);
            mBaseLayout = view.findViewById(R.id.base_layout);
            mSaleSign = view.findViewById(R.id.sale_sign);
            mExtraDivider = view.findViewById(R.id.extra_divider);
            mExtraContainer = view.findViewById(R.id.extra_container);
            mExtraPrice = view.findViewById(R.id.extra_part_price);
            mQuantityContainer = view.findViewById(R.id.quantity_container);
            mQuantityView = view.findViewById(R.id.quantity);
            mSelectOrRemoveContainer = view.findViewById(R.id.select_or_remove_container);
            mSelectOrRemoveCircle = view.findViewById(R.id.select_or_remove_circle);
            mClearCircle = view.findViewById(R.id.clear_circle);
            mClearButton = view.findViewById(R.id.clear);
            mRemoveButton = view.findViewById(R.id.remove);
            mAddContainer = view.findViewById(R.id.add_container);
            mAddCircle = view.findViewById(R.id.add_circle);
            mAddButton = view.findViewById(R.id.add);

            mSelectionState = false;
            // A value no real quantity takes, so the first text update is never skipped.
            mDisplayedQuantity = -1;
        }

        /**
         * Binds the plain product card. It clears the part and addon so the adapter's product
         * lookup can match this row, fills in name, specs, price and discount, wires the taps, and
         * then syncs the selection look from mBookings.
         */
        public void bindProduct(BookingProduct product) {
            mProduct = product;
            mPart = null;
            mAddon = null;

            // Loaded through Volley's NetworkImageView with the shared loader; skipped when the
            // product has no icon.
            if (mProductIconView != null && product.icon != null)
                mProductIconView.setImageUrl(product.icon, Network.getImageLoader(mContext));
            mProductNameView.setText(product.name);

            if (product.description != null) {
                // Android N added the overload that takes flags. Older versions use the older
                // overload. UlTagHandler receives the tags that Html does not handle itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mProductSpecsView.setText(Html.fromHtml(product.description,
                            Html.FROM_HTML_MODE_COMPACT, null, new UlTagHandler()));
                } else {
                    mProductSpecsView.setText(Html.fromHtml(product.description, null, new UlTagHandler()));
                }
            }

            // Quote-only products show no price. Amounts are grouped using LOCALE.INDONESIA and
            // prefixed with Rp.
            if (product.price != null && !product.needsQuotation)
                mProductPriceView.setText(String.format("Rp %s", NumberFormat.getInstance(LOCALE.INDONESIA).format(product.price)));
            else
                mProductPriceView.setText(null);

            if (mProductListPriceContainer != null) {
                // The struck-through list price, sale sign and discount appear only when listPrice
                // is greater than price.
                if (product.listPrice != null && product.listPrice > product.price) {
                    mProductListPriceContainer.setVisibility(View.VISIBLE);
                    mProductListPriceView.setText(String.format("Rp %s", NumberFormat.getInstance(LOCALE.INDONESIA).format(product.listPrice)));
                    mProductListPriceView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                    if (mSaleSign != null)
                        mSaleSign.setVisibility(View.VISIBLE);

                    // Guards the division. Example: list 150000 and price 120000 give round(30000
                    // / 150000 × 100) = 20, shown as -20%.
                    if (product.listPrice > 0) {
                        double discountRate = (double) Math.round((double) (product.listPrice - product.price) / (double) product.listPrice * 100d);
                        mProductDiscountRateView.setText(String.format("-%s%%", NumberFormat.getInstance(LOCALE.INDONESIA).format(discountRate)));
                        mProductDiscountRateView.setVisibility(View.VISIBLE);
                    } else {
                        mProductDiscountRateView.setVisibility(View.GONE);
                    }
                } else {
                    // Hidden again so a reused holder does not keep the previous product's list
                    // price or sale sign.
                    mProductListPriceContainer.setVisibility(View.GONE);
                    if (mSaleSign != null)
                        mSaleSign.setVisibility(View.GONE);
                }
            }

            // The listener reads mBookings and mProduct when the tap happens, so it acts on the
            // current booking state and on whatever the holder is bound to at that moment.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (containsProduct(mBookings, mProduct))
                        mListener.onDeselectProduct(mProduct);
                    else
                        mListener.onSelectProduct(mProduct);
                }
            };

            if (mSelectButton != null)
                mSelectButton.setOnClickListener(clickListener);

            if (mAddToCart != null) {
                mAddToCart.setOnClickListener(clickListener);
                // Quote-only products swap the action label; the else restores the label as
                // inflated.
                if (product.needsQuotation)
                    mAddToCart.setText(mContext.getString(R.string.get_quote));
                else
                    mAddToCart.setText(mAddToCartLabel);
            }

            if (mAddToCartButton != null)
                mAddToCartButton.setOnClickListener(clickListener);

            // With animate true this does nothing when the holder already shows the same state, so
            // rebinding a reused holder with an equal state does not replay the animation.
            setSelectionState(containsProduct(mBookings, mProduct), true);
        }

        /**
         * Binds one part card for the product. The name joins brand and type, prices scale by the
         * product's partQuantity when it is set, and the product's own price appears as a separate
         * fee line.
         */
        public void bindPart(final BookingProduct product, final BookingPart part) {
            mProduct = product;
            mPart = part;

            if (part.icon != null && mProductIconView != null)
                mProductIconView.setImageUrl(part.icon, Network.getImageLoader(mContext));

            // String concatenation shows a null brand or type as the text null.
            mProductNameView.setText(part.brand + " " + part.type);

            if (part.description != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mProductSpecsView.setText(Html.fromHtml(part.description,
                            Html.FROM_HTML_MODE_COMPACT, null, new UlTagHandler()));
                } else {
                    mProductSpecsView.setText(Html.fromHtml(part.description, null, new UlTagHandler()));
                }
            }

            // Example: part price 50000 with partQuantity 4 shows 200000; without partQuantity,
            // 50000.
            if (part.price != null && !part.needsQuotation) {
                if (product.partQuantity != null)
                    mProductPriceView.setText(String.format("Rp %s", NumberFormat.getInstance(LOCALE.INDONESIA).format(part.price * product.partQuantity)));
                else
                    mProductPriceView.setText(String.format("Rp %s", NumberFormat.getInstance(LOCALE.INDONESIA).format(part.price)));
            } else {
                mProductPriceView.setText(null);
            }

            // The product's price is shown as the service fee only when it is positive and the
            // layout has the extra section.
            if (product.price != null && product.price > 0 && mExtraDivider != null && mExtraContainer != null) {
                mExtraDivider.setVisibility(View.VISIBLE);
                mExtraContainer.setVisibility(View.VISIBLE);
                mExtraPrice.setText(mContext.getString(R.string.service_fee) + " : " + String.format("Rp %s", NumberFormat.getInstance(LOCALE.INDONESIA).format(product.price)));
            }

            if (mProductListPriceContainer != null) {
                if (part.listPrice != null && part.listPrice > part.price) {
                    mProductListPriceContainer.setVisibility(View.VISIBLE);

                    // The list price is scaled the same way as the price. The discount rate below
                    // uses unit prices, so scaling does not change it.
                    if (product.partQuantity != null)
                        mProductListPriceView.setText(String.format("Rp %s", NumberFormat.getInstance(LOCALE.INDONESIA).format(part.listPrice * product.partQuantity)));
                    else
                        mProductListPriceView.setText(String.format("Rp %s", NumberFormat.getInstance(LOCALE.INDONESIA).format(part.listPrice)));

                    mProductListPriceView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                    if (mSaleSign != null)
                        mSaleSign.setVisibility(View.VISIBLE);

                    // Example: list 60000 and price 45000 give round(15000 / 60000 × 100) = 25,
                    // shown as -25%.
                    if (part.listPrice > 0) {
                        double discountRate = (double) Math.round((double) (part.listPrice - part.price) / (double) part.listPrice * 100d);
                        mProductDiscountRateView.setText(String.format("-%s%%", NumberFormat.getInstance(LOCALE.INDONESIA).format(discountRate)));
                        mProductDiscountRateView.setVisibility(View.VISIBLE);
                    } else {
                        mProductDiscountRateView.setVisibility(View.GONE);
                    }
                } else {
                    mProductListPriceContainer.setVisibility(View.GONE);
                    if (mSaleSign != null)
                        mSaleSign.setVisibility(View.GONE);
                }
            }

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the holder's three-argument containsPart, which tests the booked part
                    // id, not the adapter's lookup.
                    if (containsPart(mBookings, mProduct, mPart))
                        mListener.onDeselectPart(mProduct, mPart);
                    else
                        mListener.onSelectPart(mProduct, mPart);
                }
            };
            if (mSelectButton != null)
                mSelectButton.setOnClickListener(clickListener);

            if (mAddToCart != null) {
                mAddToCart.setOnClickListener(clickListener);
                if (part.needsQuotation)
                    mAddToCart.setText(mContext.getString(R.string.get_quote));
                else
                    mAddToCart.setText(mAddToCartLabel);
            }

            if (mAddToCartButton != null)
                mAddToCartButton.setOnClickListener(clickListener);

            // The row looks selected only when this exact part is the one booked for the product.
            setSelectionState(containsPart(mBookings, mProduct, mPart), true);
        }

        /**
         * Binds an addon card. An addon that has parts takes its icon, description and extra price
         * from its first part.
         */
        public void bindAddon(BookingProduct product, BookingProduct addon) {
            mProduct = product;
            mAddon = addon;

            if (mProductIconView != null) {
                // When the addon has parts, the first part's icon is used only if it is non-null;
                // otherwise the current image stays.
                if (addon.getBookingParts().size() > 0) {
                    if (addon.getBookingParts().get(0).icon != null)
                        mProductIconView.setImageUrl(addon.getBookingParts().get(0).icon, Network.getImageLoader(mContext));
                } else {
                    mProductIconView.setImageUrl(addon.icon, Network.getImageLoader(mContext));
                }
            }

            mProductNameView.setText(addon.name);

            // When the addon has parts and its first part has no description, the specs text is
            // left unchanged.
            if (addon.getBookingParts().size() > 0) {
                if (addon.getBookingParts().get(0).description != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mProductSpecsView.setText(Html.fromHtml(addon.getBookingParts().get(0).description,
                                Html.FROM_HTML_MODE_COMPACT, null, new UlTagHandler()));
                    } else {
                        mProductSpecsView.setText(Html.fromHtml(addon.getBookingParts().get(0).description, null, new UlTagHandler()));
                    }
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Falls back to shortDescription when description is null.
                    mProductSpecsView.setText(Html.fromHtml(addon.description != null ? addon.description : addon.shortDescription,
                            Html.FROM_HTML_MODE_COMPACT, null, new UlTagHandler()));
                } else {
                    mProductSpecsView.setText(Html.fromHtml(addon.description != null ? addon.description : addon.shortDescription, null, new UlTagHandler()));
                }
            }

            // Quote-only addons show no price.
            if (addon.price != null && !addon.needsQuotation) {
                // Example: addon price 30000 plus first part price 70000 shows 100000.
                if (addon.getBookingParts().size() > 0)
                    mProductPriceView.setText(String.format("Rp %s", NumberFormat.getInstance(LOCALE.INDONESIA).format(addon.price + addon.getBookingParts().get(0).price)));
                else
                    mProductPriceView.setText(String.format("Rp %s", NumberFormat.getInstance(LOCALE.INDONESIA).format(addon.price)));
            } else {
                mProductPriceView.setText(null);
            }

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (containsAddon(mBookings, mProduct, mAddon))
                        mListener.onDeselectAddon(mProduct, mAddon);
                    else
                        mListener.onSelectAddon(mProduct, mAddon);
                }
            };
            if (mSelectButton != null)
                mSelectButton.setOnClickListener(clickListener);

            if (mAddToCart != null) {
                mAddToCart.setOnClickListener(clickListener);
                if (addon.needsQuotation)
                    mAddToCart.setText(mContext.getString(R.string.get_quote));
                else
                    mAddToCart.setText(mAddToCartLabel);
            }

            // Add-to-cart works only when the parent product is booked. setAddonEnabled and
            // setAddonDisabled change this later on an attached row.
            if (mAddToCartButton != null) {
                if (containsProduct(mBookings, mProduct))
                    mAddToCartButton.setEnabled(true);
                else
                    mAddToCartButton.setEnabled(false);
                mAddToCartButton.setOnClickListener(clickListener);
            }

            // Selected when this addon's id appears in the addons of the product's payload entry.
            setSelectionState(containsAddon(mBookings, mProduct, mAddon), true);
        }

        /**
         * Binds the product as a quantity card. The content matches bindProduct. In addition, a
         * minus control, a plus control and a card tap either toggle the booking or step the
         * quantity, depending on mQuantity.
         */
        public void bindProductQuantity(final BookingProduct product) {
            mProduct = product;

            if (mProductIconView != null && product.icon != null)
                mProductIconView.setImageUrl(product.icon, Network.getImageLoader(mContext));

            mProductNameView.setText(product.name);

            if (product.description != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mProductSpecsView.setText(Html.fromHtml(product.description,
                            Html.FROM_HTML_MODE_COMPACT,
                            null, new UlTagHandler()));
                } else {
                    mProductSpecsView.setText(Html.fromHtml(product.description, null, new UlTagHandler()));
                }
            }

            if (product.price != null && !product.needsQuotation)
                mProductPriceView.setText(String.format("Rp %s", NumberFormat.getInstance(LOCALE.INDONESIA).format(product.price)));
            else
                mProductPriceView.setText(null);

            if (mProductListPriceContainer != null) {
                if (product.listPrice != null && product.listPrice > product.price) {
                    mProductListPriceContainer.setVisibility(View.VISIBLE);
                    mProductListPriceView.setText(String.format("Rp %s", NumberFormat.getInstance(LOCALE.INDONESIA).format(product.listPrice)));
                    mProductListPriceView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                    if (mSaleSign != null)
                        mSaleSign.setVisibility(View.VISIBLE);

                    if (product.listPrice > 0) {
                        double discountRate = (double) Math.round((double) (product.listPrice - product.price) / (double) product.listPrice * 100d);
                        mProductDiscountRateView.setText(String.format("-%s%%", NumberFormat.getInstance(LOCALE.INDONESIA).format(discountRate)));
                        mProductDiscountRateView.setVisibility(View.VISIBLE);
                    } else {
                        mProductDiscountRateView.setVisibility(View.GONE);
                    }
                } else {
                    mProductListPriceContainer.setVisibility(View.GONE);
                    if (mSaleSign != null)
                        mSaleSign.setVisibility(View.GONE);
                }
            }

            // The card tap only toggles when the quantity is 0 or 1 and no deselect animation is
            // running, so a tap on the card never clears a multi-unit booking.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The guard is checked when the tap happens, using the holder's current
                    // quantity.
                    if (mQuantity <= 1 && !mIsAnimating) {
                        toggleSelection(mBookings, mProduct);
                    }
                }
            };

            mAddToCart.setOnClickListener(clickListener);
            mAddToCartButton.setOnClickListener(clickListener);
            if (mSelectOrRemoveContainer != null) {
                mSelectOrRemoveContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Minus: above 1 it asks for a decrease. At 1 or less it toggles, which
                        // deselects a booked row.
                        if (mQuantity > 1) {
                            mListener.onDecreaseProductQuantity(mProduct);
                        } else
                            toggleSelection(mBookings, mProduct);
                    }
                });
            }
            if (mAddContainer != null) {
                mAddContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Plus: with a quantity it asks for an increase. At 0 it toggles instead,
                        // so the product is booked before it can be counted.
                        if (mQuantity > 0) {
                            mListener.onIncreaseProductQuantity(mProduct);
                        } else
                            toggleSelection(mBookings, mProduct);
                    }
                });
            }

            // Snaps without animation, so a reused holder is fully reset to this product's state.
            setSelectionState(containsProduct(mBookings, mProduct), false);

            // Takes the quantity from the first payload entry with this product id. When the
            // product is not booked, setQuantity is not called.
            int quantity = 0;
            boolean found = false;
            for (ProductPayload payload : mBookings.products) {
                if (payload.id.equals(mProduct.id)) {
                    quantity = payload.quantity.intValue();
                    found = true;
                    break;
                }
            }

            // With animate false the counter's rotation, button scales and text are applied
            // immediately.
            if (found)
                setQuantity(quantity, false);
        }

        /**
         * Binds an addon as a quantity card. It combines bindAddon's content with
         * bindProductQuantity's controls, but the taps report addon events and toggle the addon.
         */
        public void bindAddonQuantity(final BookingProduct product, final BookingProduct addon) {
            mProduct = product;
            mAddon = addon;

            if (mProductIconView != null) {
                if (addon.getBookingParts().size() > 0) {
                    if (addon.getBookingParts().get(0).icon != null)
                        mProductIconView.setImageUrl(addon.getBookingParts().get(0).icon, Network.getImageLoader(mContext));
                } else {
                    mProductIconView.setImageUrl(addon.icon, Network.getImageLoader(mContext));
                }
            }

            mProductNameView.setText(addon.name);

            if (addon.getBookingParts().size() > 0) {
                if (addon.getBookingParts().get(0).description != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mProductSpecsView.setText(Html.fromHtml(addon.getBookingParts().get(0).description,
                                Html.FROM_HTML_MODE_COMPACT, null, new UlTagHandler()));
                    } else {
                        mProductSpecsView.setText(Html.fromHtml(addon.getBookingParts().get(0).description, null, new UlTagHandler()));
                    }
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mProductSpecsView.setText(Html.fromHtml(addon.description != null ? addon.description : addon.shortDescription,
                            Html.FROM_HTML_MODE_COMPACT, null, new UlTagHandler()));
                } else {
                    mProductSpecsView.setText(Html.fromHtml(addon.description != null ? addon.description : addon.shortDescription, null, new UlTagHandler()));
                }
            }

            if (addon.price != null && !addon.needsQuotation) {
                if (addon.getBookingParts().size() > 0)
                    mProductPriceView.setText(String.format("Rp %s", NumberFormat.getInstance(LOCALE.INDONESIA).format(addon.price + addon.getBookingParts().get(0).price)));
                else
                    mProductPriceView.setText(String.format("Rp %s", NumberFormat.getInstance(LOCALE.INDONESIA).format(addon.price)));
            } else {
                mProductPriceView.setText(null);
            }

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mQuantity <= 1 && !mIsAnimating) {
                        toggleSelection(mBookings, mProduct, mAddon);
                    }
                }
            };

            mAddToCart.setOnClickListener(clickListener);
            mAddToCartButton.setOnClickListener(clickListener);
            if (mSelectOrRemoveContainer != null) {
                mSelectOrRemoveContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mQuantity > 1) {
                            mListener.onDecreaseAddonQuantity(mProduct, mAddon);
                        } else
                            toggleSelection(mBookings, mProduct, mAddon);
                    }
                });
            }
            if (mAddContainer != null) {
                mAddContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mQuantity > 0) {
                            mListener.onIncreaseAddonQuantity(mProduct, mAddon);
                        } else
                            toggleSelection(mBookings, mProduct, mAddon);
                    }
                });
            }

            setSelectionState(containsAddon(mBookings, mProduct, mAddon), false);

            int quantity = 0;
            boolean found = false;
            // The quantity comes from the addon entry nested in the parent product's payload
            // entry.
            for (ProductPayload payload : mBookings.products) {
                if (payload.id.equals(mProduct.id)) {
                    // The break leaves only the inner loop, so later entries with the same product
                    // id are still scanned and the last match wins.
                    for (ProductPayload subPayload : payload.addons) {
                        if (subPayload.id.equals(mAddon.id)) {
                            quantity = subPayload.quantity.intValue();
                            found = true;
                            break;
                        }
                    }
                }
            }

            if (found)
                setQuantity(quantity, false);
        }

        /**
         * Reports a deselect when the product is booked, otherwise a select. After a deselect
         * mQuantity drops to 0, so the plus and minus handlers treat the row as empty at once; a
         * select leaves it for setSelectionState to set.
         */
        public void toggleSelection(BookingPayload bookings, BookingProduct product) {
            if (containsProduct(bookings, product)) {
                mListener.onDeselectProduct(product);
                mQuantity = 0;
            } else {
                mListener.onSelectProduct(product);
            }
        }

        /**
         * Same as the product toggle, keyed on whether the addon is booked under this product.
         */
        public void toggleSelection(BookingPayload bookings, BookingProduct product, BookingProduct addon) {
            if (containsAddon(bookings, product, addon)) {
                mListener.onDeselectAddon(product, addon);
                mQuantity = 0;
            } else {
                mListener.onSelectAddon(product, addon);
            }
        }

        /**
         * Scans every entry without stopping. The result is a boxed Boolean that starts at false,
         * so it is never null.
         */
        public Boolean containsProduct(BookingPayload currentBookingProducts, BookingProduct checkProduct) {
            Boolean contains = false;
            for (ProductPayload currentBookingProduct : currentBookingProducts.products) {
                if (currentBookingProduct.id.equals(checkProduct.id))
                    contains = true;
            }
            return contains;
        }

        /**
         * True only when a payload entry for this product has a part whose id equals checkPart's
         * id.
         */
        public Boolean containsPart(BookingPayload currentBookingProducts, BookingProduct checkProduct, BookingPart checkPart) {
            Boolean contains = false;
            for (ProductPayload currentBookingProduct : currentBookingProducts.products) {
                if (currentBookingProduct.id.equals(checkProduct.id) && currentBookingProduct.part != null)
                    if (currentBookingProduct.part.id.equals(checkPart.id))
                        contains = true;
            }
            return contains;
        }

        /**
         * Searches the addons of every payload entry whose id matches the product.
         */
        public Boolean containsAddon(BookingPayload currentBookingProducts, BookingProduct checkProduct, BookingProduct checkAddon) {
            Boolean contains = false;
            for (ProductPayload currentBookingProduct : currentBookingProducts.products) {
                if (currentBookingProduct.id.equals(checkProduct.id)) {
                    for (ProductPayload currentBookingProductAddon : currentBookingProduct.addons) {
                        if (currentBookingProductAddon.id.equals(checkAddon.id))
                            contains = true;
                    }
                }
            }
            return contains;
        }

        /**
         * Applies a quantity to the counter. With animate true an unchanged value does nothing;
         * animate false always repaints. Crossing between 1 and more than 1 rotates the
         * select-or-remove container between 135 and 180 degrees, while the clear and select
         * buttons flatten or return and the clear circle fades.
         */
        void setQuantity(final int quantity, boolean animate) {
            if (mQuantity != quantity || !animate) {

                if (animate) {
                    // Going from 1 to more: rotate 135 to 180 degrees over 100 ms. fillAfter holds
                    // the end frame.
                    if (mQuantity == 1 && quantity > 1 && mSelectOrRemoveContainer != null) {
                        // Cancels any running animation so two animations do not write the same
                        // view properties at once.
                        Animation animation = mSelectOrRemoveContainer.getAnimation();
                        if (animation != null)
                            animation.cancel();
                        animation = new Animation() {
                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t) {
                                float invertedInterpolatedTime = 1f - interpolatedTime;

                                // As t goes from 0 to 1, the rotation moves 135 to 180 and the
                                // buttons' vertical scale and the circle's alpha fall from 1 to 0.
                                // Example: t = 0.5 gives 157.5 degrees and 0.5.
                                mSelectOrRemoveContainer.setRotation(135f + 45f * interpolatedTime);
                                if (mClearButton != null)
                                    mClearButton.setScaleY(invertedInterpolatedTime);
                                if (mSelectButton != null)
                                    mSelectButton.setScaleY(invertedInterpolatedTime);
                                if (mClearCircle != null)
                                    mClearCircle.setAlpha(invertedInterpolatedTime);
                            }
                        };
                        animation.setDuration(100);
                        animation.setFillAfter(true);
                        mSelectOrRemoveContainer.startAnimation(animation);
                    } else if (mQuantity > 1 && quantity == 1 && mSelectOrRemoveContainer != null) {
                        // Going from more than 1 back to 1: the reverse animation, also 100 ms.
                        Animation animation = mSelectOrRemoveContainer.getAnimation();
                        if (animation != null)
                            animation.cancel();
                        animation = new Animation() {
                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t) {
                                float invertedInterpolatedTime = 1f - interpolatedTime;

                                // The rotation moves from 180 back to 135 while the buttons and
                                // circle return to full size and opacity.
                                mSelectOrRemoveContainer.setRotation(135f + 45f * invertedInterpolatedTime);
                                if (mClearButton != null)
                                    mClearButton.setScaleY(interpolatedTime);
                                if (mSelectButton != null)
                                    mSelectButton.setScaleY(interpolatedTime);
                                if (mClearCircle != null)
                                    mClearCircle.setAlpha(interpolatedTime);
                            }
                        };
                        animation.setDuration(100);
                        mSelectOrRemoveContainer.startAnimation(animation);
                    }

                    // Decided before mQuantity changes; it picks which way the number slides.
                    final boolean increment = quantity > mQuantity;
                    // Updated before the animation starts, so the halfway frame reads the new
                    // value.
                    mQuantity = quantity;
                    if (mQuantityContainer != null) {
                        Animation animation = mQuantityContainer.getAnimation();
                        if (animation != null)
                            animation.cancel();
                        animation = new Animation() {
                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t) {
                                float invertedInterpolatedTime = 1f - interpolatedTime;

                                // The first half slides the counter out by up to 30 px (60 × 0.5).
                                // At halfway the text changes and the counter slides back in from
                                // the opposite side. Example, increasing: t = 0.25 gives +15, t =
                                // 0.5 gives -30, t = 1 gives 0.
                                if (interpolatedTime < 0.5f) {
                                    if (increment)
                                        mQuantityContainer.setTranslationY(60f * interpolatedTime);
                                    else
                                        mQuantityContainer.setTranslationY(-60f * interpolatedTime);
                                } else {
                                    // The text is written once per change, guarded by
                                    // mDisplayedQuantity. The plural resource is used above 1 and
                                    // the singular one otherwise.
                                    if (mQuantityView != null && mDisplayedQuantity != mQuantity) {
                                        if (mQuantity > 1) {
                                            if (mContext != null)
                                                mQuantityView.setText(String.format(LOCALE.INDONESIA, mContext.getString(R.string.x_cars), mQuantity));
                                        } else {
                                            if (mContext != null)
                                                mQuantityView.setText(String.format(LOCALE.INDONESIA, mContext.getString(R.string.x_car), mQuantity));
                                        }
                                        mDisplayedQuantity = mQuantity;
                                    }

                                    if (increment)
                                        mQuantityContainer.setTranslationY(-60f * invertedInterpolatedTime);
                                    else
                                        mQuantityContainer.setTranslationY(60f * invertedInterpolatedTime);
                                }
                            }
                        };
                        // 200 ms for the slide, twice the 100 ms of the rotation.
                        animation.setDuration(200);
                        mQuantityContainer.startAnimation(animation);
                    }
                } else {
                    // The immediate path sets the same end states the animations reach.
                    mQuantity = quantity;
                    // Above 1 it shows the 180-degree look; otherwise it shows the 135-degree
                    // look.
                    if (quantity > 1) {
                        if (mSelectOrRemoveContainer != null)
                            mSelectOrRemoveContainer.setRotation(180f);
                        if (mClearButton != null)
                            mClearButton.setScaleY(0f);
                        if (mSelectButton != null)
                            mSelectButton.setScaleY(0f);
                        if (mClearCircle != null)
                            mClearCircle.setAlpha(0f);
                    } else {
                        if (mSelectOrRemoveContainer != null)
                            mSelectOrRemoveContainer.setRotation(135f);
                        if (mClearButton != null)
                            mClearButton.setScaleY(1f);
                        if (mSelectButton != null)
                            mSelectButton.setScaleY(1f);
                        if (mClearCircle != null)
                            mClearCircle.setAlpha(1f);
                    }
                    // The string resource is chosen by count, as in the animated path.
                    if (mQuantityView != null && mContext != null)
                        mQuantityView.setText(String.format(LOCALE.INDONESIA,
                                mContext.getString(mQuantity > 1 ? R.string.x_cars : R.string.x_car), mQuantity));
                }
            }
        }

        /**
         * Switches a row between booked and not booked. With animate true a call matching the
         * current state is ignored; animate false always reapplies. Both directions first set
         * mQuantity, then collapse the counter, then animate or snap the row's views.
         */
        public void setSelectionState(boolean isSelected, boolean animate) {
            if (mSelectionState != isSelected || !animate) {
                mSelectionState = isSelected;
                // Cleared for every applied change; the deselect branch sets it again when it
                // starts an animation.
                mIsAnimating = false;

                if (isSelected) {

                    // Selected: the quantity comes from mBookings, taken from the addon entry for
                    // addon rows and from the product entry otherwise. It falls back to 1 without
                    // a context. Not selected: setQuantity(0, animate) resets the counter.
                    if (mContext != null) {
                        for (ProductPayload payload : mBookings.products) {
                            if (payload.id.equals(mProduct.id)) {
                                if (mAddon != null) {
                                    for (ProductPayload subPayload : payload.addons) {
                                        if (subPayload.id.equals(mAddon.id))
                                            mQuantity = subPayload.quantity.intValue();
                                    }
                                } else
                                    mQuantity = payload.quantity.intValue();
                                // Stops at the first payload entry for the product.
                                break;
                            }
                        }
                    } else
                        mQuantity = 1;
                } else
                    setQuantity(0, animate);

                // The counter is collapsed to scale 0 in both directions; the selected branches
                // below grow it back.
                if (mQuantityContainer != null) {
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

                // Both selected branches end in the same state: counter shown, bar wide, ripple
                // full size, select button hidden, controls rotated and moved, card raised.
                if (isSelected) {
                    if (animate) {
                        // 400 ms timeline as t goes from 0 to 1. The counter fades and grows in
                        // with a right margin rising to 20 dp, finishing at t = 0.5. The added bar
                        // widens to 500 dp, and the card elevation rises to 4.
                        Animation currentAnimation = new Animation() {
                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t) {
                                if (mQuantityContainer != null)
                                    if (interpolatedTime >= 0.5f) {
                                        ((FrameLayout.LayoutParams) mQuantityContainer.getLayoutParams()).rightMargin = (int) Device.dpToPixels(mContext, 20f * 1f);
                                        mQuantityContainer.requestLayout();
                                        mQuantityContainer.setScaleX(1f);
                                        mQuantityContainer.setScaleY(1f);
                                        mQuantityContainer.setAlpha(1f);
                                    } else {
                                        ((FrameLayout.LayoutParams) mQuantityContainer.getLayoutParams()).rightMargin = (int) Device.dpToPixels(mContext, 20f * interpolatedTime * 2f);
                                        mQuantityContainer.requestLayout();
                                        mQuantityContainer.setScaleX(interpolatedTime * 2f);
                                        mQuantityContainer.setScaleY(interpolatedTime * 2f);
                                        mQuantityContainer.setAlpha(interpolatedTime * 2f);
                                    }

                                if (mAddedView != null) {
                                    ViewGroup.LayoutParams lp = mAddedView.getLayoutParams();
                                    lp.width = (int) (Device.dpToPixels(mContext, 500f * interpolatedTime) + 0.5);
                                    mAddedView.requestLayout();
                                }

                                // Ripple scale runs from 0.01 to 80.01. Example: t = 0.5 gives
                                // 40.01.
                                float scale = 0.01f + 80f * (interpolatedTime);
                                if (mRipple != null) {
                                    mRipple.setScaleX(scale);
                                    mRipple.setScaleY(scale);
                                }

                                // Product cards: the select container turns to -45 degrees while
                                // the select button shrinks and fades, both finishing at t = 0.5
                                // and then held.
                                if (mSelectContainer != null) {
                                    if (interpolatedTime >= 0.5f) {
                                        if (mSelectContainer != null)
                                            mSelectContainer.setRotation(-45f);
                                        if (mSelectButton != null) {
                                            mSelectButton.setScaleX(0f);
                                            mSelectButton.setScaleY(0f);
                                            mSelectButton.setAlpha(0f);
                                        }
                                    } else {
                                        if (mSelectContainer != null)
                                            mSelectContainer.setRotation(-90f * interpolatedTime);
                                        if (mSelectButton != null) {
                                            mSelectButton.setScaleX(1f - 2f * interpolatedTime);
                                            mSelectButton.setScaleY(1f - 2f * interpolatedTime);
                                            mSelectButton.setAlpha(1f - 2f * interpolatedTime);
                                        }
                                    }
                                } else if (mSelectOrRemoveContainer != null) {
                                    // Quantity cards: the plus circle stays hidden for the first
                                    // half, then grows as 2t - 1, going from 0 to 1.
                                    if (interpolatedTime >= 0.5f) {
                                        if (mAddCircle != null) {
                                            mAddCircle.setScaleX(2f * interpolatedTime - 1f);
                                            mAddCircle.setScaleY(2f * interpolatedTime - 1f);
                                        }
                                    } else {
                                        if (mAddCircle != null) {
                                            mAddCircle.setScaleX(0f);
                                            mAddCircle.setScaleY(0f);
                                        }
                                    }

                                    // The select button keeps full vertical scale here while the
                                    // clear button fades in with t.
                                    if (mSelectButton != null)
                                        mSelectButton.setScaleY(1f);
                                    if (mClearButton != null)
                                        mClearButton.setAlpha(interpolatedTime);
                                }

                                // The minus control turns to -135 degrees and the plus control to
                                // -90. The right margin of both the minus control and its circle
                                // grows to 100 dp, and the circle scales in.
                                if (mSelectOrRemoveContainer != null && mAddContainer != null && mRemoveButton != null) {
                                    mSelectOrRemoveContainer.setRotation(-135f * interpolatedTime);
                                    mAddContainer.setRotation(-90f * interpolatedTime);
                                    ((FrameLayout.LayoutParams) mSelectOrRemoveContainer.getLayoutParams()).rightMargin = (int) Device.dpToPixels(mContext, 100f * interpolatedTime);
                                    mSelectOrRemoveContainer.requestLayout();
                                    if (mSelectOrRemoveCircle != null)
                                    {
                                        ((FrameLayout.LayoutParams) mSelectOrRemoveCircle.getLayoutParams()).rightMargin = (int) Device.dpToPixels(mContext, 100f * interpolatedTime);
                                        mSelectOrRemoveCircle.requestLayout();
                                        mSelectOrRemoveCircle.setScaleX(interpolatedTime);
                                        mSelectOrRemoveCircle.setScaleY(interpolatedTime);
                                    }
                                }

                                if (mBaseLayout != null)
                                    mBaseLayout.setCardElevation(interpolatedTime * 4f);
                            }
                        };
                        // Holds the last frame once the animation ends.
                        currentAnimation.setFillAfter(true);
                        currentAnimation.setDuration(400);
                        // The animation runs only by being started on the ripple, so a layout
                        // without a ripple skips the whole timeline.
                        if (mRipple != null)
                            mRipple.startAnimation(currentAnimation);
                    } else {
                        // The same end state as the 400 ms animation, applied at once; it also
                        // shows the cart indicator.
                        if (mQuantityContainer != null) {
                            ((FrameLayout.LayoutParams) mQuantityContainer.getLayoutParams()).rightMargin = (int) Device.dpToPixels(mContext, 20f);
                            mQuantityContainer.requestLayout();
                            mQuantityContainer.setScaleX(1f);
                            mQuantityContainer.setScaleY(1f);
                        }
                        if (mAddedView != null) {
                            ViewGroup.LayoutParams lp = mAddedView.getLayoutParams();
                            lp.width = (int) Device.dpToPixels(mContext, 500);
                            mAddedView.requestLayout();
                        }
                        if (mRipple != null) {
                            mRipple.setScaleX(80.01f);
                            mRipple.setScaleY(80.01f);
                        }
                        if (mSelectContainer != null) {
                            mSelectContainer.setRotation(-45f);
                            if (mSelectButton != null) {
                                mSelectButton.setScaleX(0f);
                                mSelectButton.setScaleY(0f);
                                mSelectButton.setAlpha(0f);
                            }
                        } else if (mSelectOrRemoveContainer != null && mAddContainer != null) {
                            if (mSelectButton != null && mRemoveButton != null) {
                                mSelectButton.setScaleY(0f);
                                mAddContainer.setRotation(-90f);
                                ((FrameLayout.LayoutParams) mSelectOrRemoveContainer.getLayoutParams()).rightMargin = (int) Device.dpToPixels(mContext, 100);
                                mSelectOrRemoveContainer.requestLayout();
                                if (mSelectOrRemoveCircle != null && mAddCircle != null)
                                {
                                    ((FrameLayout.LayoutParams) mSelectOrRemoveCircle.getLayoutParams()).rightMargin = (int) Device.dpToPixels(mContext, 100);
                                    mSelectOrRemoveCircle.requestLayout();
                                    mSelectOrRemoveCircle.setScaleX(1f);
                                    mSelectOrRemoveCircle.setScaleY(1f);
                                    mAddCircle.setScaleX(1f);
                                    mAddCircle.setScaleY(1f);
                                }
                                if (mClearButton != null)
                                    mClearButton.setAlpha(1f);
                            }
                        }
                        mBaseLayout.setCardElevation(4f);

                        // Shown only in this immediate path; the animated select does not change
                        // it.
                        if (mCartIndicatorView != null)
                            mCartIndicatorView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The deselect branch reverses the select look. The animated path also sets
                    // mIsAnimating, which the card taps check.
                    if (animate) {
                        // Set only when the ripple will run the animation, because only the
                        // animation's last frame or the next setSelectionState call clears it.
                        mIsAnimating = mRipple != null;
                        // Roughly the reverse of the select timeline, built on inverted time.
                        Animation currentAnimation = new Animation() {
                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t) {
                                float invertedInterpolatedTime = 1f - interpolatedTime;

                                if (mAddedView != null) {
                                    ViewGroup.LayoutParams lp = mAddedView.getLayoutParams();
                                    // The bar shrinks from 500 dp to 0.
                                    lp.width = (int) Device.dpToPixels(mContext, 500 * invertedInterpolatedTime);
                                    mAddedView.requestLayout();
                                }

                                // Ripple scale runs from 80.01 down to 0.01.
                                float scale = 0.01f + 80f * (invertedInterpolatedTime);
                                if (mRipple != null) {
                                    mRipple.setScaleX(scale);
                                    mRipple.setScaleY(scale);
                                }

                                if (mSelectContainer != null) {
                                    if (interpolatedTime >= 0.5f) {
                                        mSelectContainer.setRotation(-90f * interpolatedTime);
                                        if (mSelectButton != null) {
                                            mSelectButton.setScaleX(1f - 2f * interpolatedTime);
                                            mSelectButton.setScaleY(1f - 2f * interpolatedTime);
                                            mSelectButton.setAlpha(1f - 2f * interpolatedTime);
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

                                if (mAddCircle != null) {
                                    if (interpolatedTime >= 0.5f) {
                                        mAddCircle.setScaleX(0f);
                                        mAddCircle.setScaleY(0f);
                                    } else {
                                        mAddCircle.setScaleX(2f * interpolatedTime - 1f);
                                        mAddCircle.setScaleY(2f * interpolatedTime - 1f);
                                    }
                                }

                                if (mSelectButton != null) {
                                    mSelectButton.setScaleY(2f - 2f * interpolatedTime);
                                }
                                // The clear button fades out as t goes from 0 to 1.
                                if (mClearButton != null)
                                    mClearButton.setAlpha(invertedInterpolatedTime);

                                // The minus and plus controls turn back to 0 degrees, the margins
                                // fall from 100 dp to 0, and the circle shrinks away.
                                if (mSelectOrRemoveContainer != null && mAddContainer != null && mRemoveButton != null) {
                                    mSelectOrRemoveContainer.setRotation(-135f * invertedInterpolatedTime);
                                    mAddContainer.setRotation(-90f * invertedInterpolatedTime);
                                    ((FrameLayout.LayoutParams) mSelectOrRemoveContainer.getLayoutParams()).rightMargin = (int) Device.dpToPixels(mContext, 100f * invertedInterpolatedTime);
                                    mSelectOrRemoveContainer.requestLayout();
                                    if (mSelectOrRemoveCircle != null)
                                    {
                                        ((FrameLayout.LayoutParams) mSelectOrRemoveCircle.getLayoutParams()).rightMargin = (int) Device.dpToPixels(mContext, 100f * invertedInterpolatedTime);
                                        mSelectOrRemoveCircle.requestLayout();
                                        mSelectOrRemoveCircle.setScaleX(invertedInterpolatedTime);
                                        mSelectOrRemoveCircle.setScaleY(invertedInterpolatedTime);
                                    }
                                }

                                // Runs after the select-container block above in each frame, so
                                // for product cards these are the values that remain. At t = 0 the
                                // container stays at -45 degrees with the button hidden; after
                                // that it turns back toward 0 while the button grows and fades in
                                // with t.
                                if (invertedInterpolatedTime == 1f) {
                                    if (mSelectContainer != null && mSelectButton != null) {
                                        mSelectContainer.setRotation(-45f);
                                        mSelectButton.setScaleX(0f);
                                        mSelectButton.setScaleY(0f);
                                        mSelectButton.setAlpha(0f);
                                    }
                                } else {
                                    if (mSelectContainer != null && mSelectButton != null) {
                                        mSelectContainer.setRotation(-45f * invertedInterpolatedTime);
                                        mSelectButton.setScaleX(interpolatedTime);
                                        mSelectButton.setScaleY(interpolatedTime);
                                        mSelectButton.setAlpha(interpolatedTime);
                                    }
                                }

                                // Card elevation falls from 4 to 0.
                                if (mBaseLayout != null)
                                    mBaseLayout.setCardElevation(invertedInterpolatedTime * 4f);

                                // The cart indicator is hidden once 80 percent of the timeline has
                                // passed.
                                if (interpolatedTime > 0.8f) {
                                    mCartIndicatorView.setVisibility(View.GONE);
                                }

                                // The last frame clears the flag that blocks card taps.
                                if (interpolatedTime == 1f)
                                    mIsAnimating = false;
                            }
                        };
                        // 200 ms for quantity cards, which have the select-or-remove container,
                        // and 100 ms for other cards.
                        if (mSelectOrRemoveContainer != null)
                            currentAnimation.setDuration(200);
                        else
                            currentAnimation.setDuration(100);
                        if (mRipple != null)
                            mRipple.startAnimation(currentAnimation);
                    } else {
                        // Immediate not-selected state: bar closed, ripple collapsed, select
                        // button upright and visible, controls back in place, card flat, indicator
                        // hidden.
                        if (mAddedView != null) {
                            ViewGroup.LayoutParams lp = mAddedView.getLayoutParams();
                            lp.width = 0;
                            mAddedView.requestLayout();
                        }
                        if (mRipple != null) {
                            mRipple.setScaleX(0.01f);
                            mRipple.setScaleY(0.01f);
                        }
                        // Product cards reset the select control; quantity cards reset the minus
                        // and plus controls and their circles.
                        if (mSelectContainer != null && mSelectButton != null) {
                            mSelectContainer.setRotation(0f);
                            mSelectButton.setScaleX(1f);
                            mSelectButton.setScaleY(1f);
                            mSelectButton.setAlpha(1f);
                        } else if (mSelectOrRemoveContainer != null && mSelectButton != null && mRemoveButton != null) {
                            mSelectOrRemoveContainer.setRotation(0f);
                            ((FrameLayout.LayoutParams) mSelectOrRemoveContainer.getLayoutParams()).rightMargin = 0;
                            mSelectOrRemoveContainer.requestLayout();
                            if (mAddContainer != null)
                                mAddContainer.setRotation(0f);
                            if (mSelectOrRemoveCircle != null) {
                                ((FrameLayout.LayoutParams) mSelectOrRemoveCircle.getLayoutParams()).rightMargin = 0;
                                mSelectOrRemoveCircle.requestLayout();
                                mSelectOrRemoveCircle.setScaleX(0f);
                                mSelectOrRemoveCircle.setScaleY(0f);
                            }
                            if (mAddCircle != null) {
                                mAddCircle.setScaleX(0f);
                                mAddCircle.setScaleY(0f);
                            }
                        }
                        if (mClearButton != null)
                            mClearButton.setAlpha(0f);
                        if (mBaseLayout != null)
                            mBaseLayout.setCardElevation(0f);
                        if (mCartIndicatorView != null)
                            mCartIndicatorView.setVisibility(View.GONE);
                    }
                }
            }
        }

    }
}
