/*
 * Renders product categories as expandable rows, each holding a nested list of that category's
 * products driven by ProductCategoryChildRecyclerViewAdapter. Binding a row sets its name and a
 * cart badge counting how many of the booking's product payloads match the category's products. It
 * also sets the open or closed state, which is stored on the category object itself. Tapping a row
 * flips category.isOpen, tells the child adapter to expand or collapse, and animates the arrow.
 * The activity and booking payload given to the constructor are handed to every child adapter
 * created here.
 */
package pellevio.montirid.activities.order_v2_products;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

import pellevio.montirid.R;
import pellevio.montirid.model.BookingPayload;
import pellevio.montirid.model.BookingProduct;
import pellevio.montirid.model.BookingProductCategory;
import pellevio.montirid.model.ProductPayload;

class ProductCategoryGroupRecyclerViewAdapter extends RecyclerView.Adapter<ProductCategoryGroupRecyclerViewAdapter.ViewHolder> {

    private final ArrayList<BookingProductCategory> mValues;
    private final Activity mActivity;
    /**
     * Booking payload passed to each child adapter and read by getCountAddedProduct; it must be
     * non-null because its products list is read directly.
     */
    private BookingPayload mBookings;


    ProductCategoryGroupRecyclerViewAdapter(ArrayList<BookingProductCategory> values,
                                            Activity activity, BookingPayload bookings) {
        mValues = values;
        mActivity = activity;
        mBookings = bookings;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_product_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Skips binding for a null list or an out-of-range position, leaving the recycled row
        // showing whatever it last held.
        if(mValues != null && position >= 0 && position < mValues.size()) {
            holder.bindGroup(mValues.get(position));
        }

    }

    @Override
    public int getItemCount() {
        return mValues != null ? mValues.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView expandedIndicator;
        private TextView text;
        private ImageView cart;
        private TextView cartCount;
        private RecyclerView childRecyclerView;

        public ViewHolder(View view){
            super(view);
            expandedIndicator = (ImageView) view.findViewById(R.id.arrow);
            text = (TextView) view.findViewById(R.id.name);
            cart = (ImageView) view.findViewById(R.id.cart);
            cartCount = (TextView) view.findViewById(R.id.cart_count);
            childRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        }

        void bindGroup(final BookingProductCategory category) {

            text.setText(category.name);

            int bookingsForThisCategory = getCountAddedProduct(category);

            // The badge is shown only for a positive count; otherwise both views are GONE so they
            // take no space in the row.
            if(bookingsForThisCategory > 0){
                cart.setVisibility(View.VISIBLE);
                cartCount.setVisibility(View.VISIBLE);
                cartCount.setText(String.valueOf(bookingsForThisCategory));
            }else{
                cart.setVisibility(View.GONE);
                cartCount.setVisibility(View.GONE);
            }


            if(childRecyclerView != null) {


                // A fresh LinearLayoutManager is set on every bind, replacing any left on a
                // recycled holder.
                childRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            }

            // A new child adapter is built on each bind so the nested list matches this category
            // rather than the one a recycled holder showed before.
            ProductCategoryChildRecyclerViewAdapter childAdapter = new ProductCategoryChildRecyclerViewAdapter(category.getBookingProducts(), mActivity, mBookings, category);

            childRecyclerView.setAdapter(childAdapter);

            // Open state is read from category.isOpen, so it survives scrolling and view
            // recycling; the arrow animation replays on each bind.
            if(category.isOpen){

                ((ProductCategoryChildRecyclerViewAdapter)childRecyclerView.getAdapter()).expand();

                expand();

            }else{
                ((ProductCategoryChildRecyclerViewAdapter)childRecyclerView.getAdapter()).collapse();
                collapse();
            }


            // The listener captures this bind's category and replaces the previous one, so a
            // recycled holder toggles the right category; the flag is updated after the child
            // adapter and arrow change.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(category.isOpen) {
                        ((ProductCategoryChildRecyclerViewAdapter) childRecyclerView.getAdapter()).collapse();
                        ViewHolder.this.collapse();
                        category.isOpen = false;
                    }else{
                        ((ProductCategoryChildRecyclerViewAdapter) childRecyclerView.getAdapter()).expand();
                        ViewHolder.this.expand();
                        category.isOpen = true;
                    }
                }
            });

        }

        /**
         * Rotates the arrow from 0 to 180 degrees over 200 ms with deceleration; an animated value
         * of 0.5 gives 90 degrees.
         */
        void expand(){
            ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
            va.setInterpolator(new DecelerateInterpolator());
            va.setDuration(200);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float rotation = (Float)animation.getAnimatedValue();
                    float realRotation = rotation * 180f;
                    ViewHelper.setRotation(expandedIndicator, realRotation);
                    expandedIndicator.postInvalidate();
                }
            });
            va.start();
        }

        /**
         * Mirror of expand: the value runs from 1 to 0, so the arrow turns from 180 back to 0
         * degrees.
         */
        void collapse(){
            ValueAnimator va = ValueAnimator.ofFloat(1f, 0f);
            va.setInterpolator(new DecelerateInterpolator());
            va.setDuration(200);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float rotation = (Float)animation.getAnimatedValue();
                    float realRotation = rotation * 180f;
                    ViewHelper.setRotation(expandedIndicator, realRotation);
                    expandedIndicator.postInvalidate();
                }
            });
            va.start();
        }
    }


    /**
     * Counts matching pairs: for each product payload in the booking, every category product with
     * an equal id adds one. With booking ids A, A, B and category ids A, C the result is 2. A null
     * products list gives 0.
     */
    private int getCountAddedProduct(BookingProductCategory category){

        int result = 0;

        if(mBookings.products != null){
            for(ProductPayload productPayload : mBookings.products){
                for(BookingProduct bookingProduct : category.getBookingProducts()){
                    if(bookingProduct.id.equals(productPayload.id)){
                        result++;
                    }
                }
            }
        }
        return result;
    }
}
