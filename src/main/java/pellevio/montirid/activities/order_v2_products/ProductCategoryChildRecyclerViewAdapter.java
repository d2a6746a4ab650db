/*
 * Lists the products of one category under that category's row, marks the ones already in the
 * booking, and opens a detail screen when one is tapped. The item count follows the category's
 * isOpen flag, so expand and collapse show or hide all rows by flipping that flag and refreshing.
 * The cart marker comes from counting matching entries in the booking passed to the constructor.
 */
package pellevio.montirid.activities.order_v2_products;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pellevio.montirid.R;
import pellevio.montirid.intents.SEGUE;
import pellevio.montirid.model.BookingPayload;
import pellevio.montirid.model.BookingProduct;
import pellevio.montirid.model.BookingProductCategory;
import pellevio.montirid.model.ProductPayload;

/**
 * {@link RecyclerView.Adapter} that displays the products of a {@link pellevio.montirid.model.BookingProductCategory}.
 */
public class ProductCategoryChildRecyclerViewAdapter extends RecyclerView.Adapter<ProductCategoryChildRecyclerViewAdapter.ViewHolder> {

    private final Activity mActivity;
    private ArrayList<BookingProduct> mValues;
    private BookingPayload mBookings;
    private BookingProductCategory mCategory;

    ProductCategoryChildRecyclerViewAdapter(ArrayList<BookingProduct> items, Activity activity, BookingPayload bookings, BookingProductCategory category) {
        mValues = items;
        mActivity = activity;
        mBookings = bookings;
        mCategory = category;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_product_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.bindChild(mValues.get(position));
    }

    @Override
    public int getItemCount() {

        // A collapsed category reports zero rows, so nothing renders while the product list is
        // kept.
        if(mCategory.isOpen)
            return mValues.size();
        else return 0;

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout tap;
        private TextView name;
        private ImageView cart;

        public ViewHolder(View itemView) {
            super(itemView);
            tap = (FrameLayout) itemView.findViewById(R.id.tap_target);
            name = (TextView) itemView.findViewById(R.id.content);
            cart = (ImageView) itemView.findViewById(R.id.cart);
        }

        public void bindChild(final BookingProduct product){
            name.setText(product.name);
            tap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Products whose category id is 32 open the regular-service screen, and all
                    // others open product detail; both are keyed by the product id.
                    if (product.productCategoryId == 32) {
                        SEGUE.performProductRegularServiceSegue(mActivity, product.id);
                    } else {
                        SEGUE.performProductDetailSegue(mActivity,product.id);
                    }
                }
            });

            // The cart icon shows when the booking holds at least one entry for this product.
            if(getCountAddedProduct(product) >0){
                cart.setVisibility(View.VISIBLE);
            } else {
                cart.setVisibility(View.GONE);
            }
        }

    }
    public void expand(){
        mCategory.isOpen = true;
        notifyDataSetChanged();
    }

    public void collapse(){
        mCategory.isOpen = false;
        notifyDataSetChanged();
    }


    /**
     * Counts the booking payloads whose id equals the product's id, or returns 0 when the booking
     * has no product list. Example: a booking holding A, B and A gives 2 for product A and 0 for
     * product C.
     */
    public int getCountAddedProduct (BookingProduct product){
        int count = 0;
        if (mBookings.products == null) {
            return count;
        }
        for (ProductPayload payload : mBookings.products){
            if(product.id.equals(payload.id)){
                count++;
            }
        }
        return count;
    }
}
