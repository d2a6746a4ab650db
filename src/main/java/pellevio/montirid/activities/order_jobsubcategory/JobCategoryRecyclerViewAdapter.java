/*
 * Shows a list of orderable jobs as RecyclerView rows and animates each row between unselected,
 * selected and multi-quantity states. The constructor sorts the jobs once. getItemViewType picks
 * one of five layouts per job, and the adapter keeps a list of the holders attached to the window
 * so the owning screen can push selection and quantity changes to the matching row through
 * setJobSelected, setJobQuantity and their extra-job twins. Taps inside a row are reported through
 * OnSelectJobEventListener. The row's selection and quantity animations run only when
 * setSelectionState, setQuantity and their extra versions are called, from the adapter's setters
 * or from binding and attaching. Holders read CART to restore quantities and format all numbers
 * with the LOCALE.INDONESIA constant.
 */
package pellevio.montirid.activities.order_jobsubcategory;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pellevio.montirid.R;
import pellevio.montirid.data.CART;
import pellevio.montirid.data.JOBS;
import pellevio.montirid.data.LOCALE;
import pellevio.montirid.helpers.Device;
import pellevio.montirid.model.Job;
import pellevio.montirid.model.OrderJob;
import pellevio.montirid.model.Subcategory;

/**
 * View types are the integers 1 to 5. getItemViewType produces them and onCreateViewHolder
 * consumes them, so the two switch statements must stay in step. An unknown type falls back to the
 * plain layout of type 1.
 */
class JobCategoryRecyclerViewAdapter extends RecyclerView.Adapter<JobCategoryRecyclerViewAdapter.ViewHolder> {

    /**
     * Both lists are the caller's own lists, held through weak references. The caller must keep
     * strong references to them for as long as the adapter is in use, because every read goes
     * through get() without a null check. The constructor's sort reorders the caller's job list in
     * place.
     */
    private final WeakReference<ArrayList<Job>> mJobs;
    private final WeakReference<ArrayList<Job>> mSelectedJobs;
    /**
     * Receives every tap from every row. Rows pass their own mJob or mExtraJob and do not redraw
     * themselves in response.
     */
    private final OnSelectJobEventListener mListener;
    /**
     * Holds the holders currently attached to the window, maintained by the attach and detach
     * callbacks. Lookups by job search only this list. A row scrolled off screen is therefore not
     * touched by the setters below; it gets its state again from bindJob or from the attach
     * callback.
     */
    private final ArrayList<ViewHolder> mViewHolders;

    /**
     * Taken from the parent in onCreateViewHolder and shared by all holders for strings, cart
     * lookups and dp conversion. It stays null until the first holder is created, which is why the
     * deselect setters and the text updates check it.
     */
    private Context parentContext;

    JobCategoryRecyclerViewAdapter(ArrayList<Job> items, ArrayList<Job> selectedjobs, OnSelectJobEventListener listener) {

        // The sort runs before the weak reference is taken. The comparator reads only the left
        // job: if its kind maps to subcategory id 202 or 208, the pair is ordered by price from
        // high to low. In every other case, and when the lookup throws, the pair compares equal.
        // Collections.sort is stable, so pairs reported equal keep their input order.
        Collections.sort(items, new Comparator<Job>() {

            public int compare(Job left, Job right) {
                try {
                    left.getSubcategory();
                    if (Subcategory.getSubcategoryId(left.kind) == 202) {
                        // right.compareTo(left) reverses the natural order. With a left price of
                        // 50000 and a right price of 80000 it returns a positive value, so the
                        // dearer right job sorts first.
                        return right.price.compareTo(left.price);
                    }

                    left.getSubcategory();
                    if (Subcategory.getSubcategoryId(left.kind) == 208) {
                        return right.price.compareTo(left.price);
                    }
                }
                catch (Exception e) {
                }

                return (0);
            }
        });

        mJobs = new WeakReference<>(items);
        mSelectedJobs = new WeakReference<>(selectedjobs);
        // Starts empty and fills only as rows attach to the window.
        mViewHolders = new ArrayList<>();
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        // Every holder uses the context of the most recent parent passed in here.
        parentContext = parent.getContext();

        // Each case inflates its own layout. The default label shares case 1, so an unexpected
        // type still produces a view, and the holder's fields for ids missing from that layout are
        // null.
        switch (viewType)
        {
            default:
            case 1:
                view = LayoutInflater.from(parentContext).inflate(R.layout.fragment_part, parent, false);
                break;

            case 2:
                view = LayoutInflater.from(parentContext).inflate(R.layout.fragment_part_quantity, parent, false);
                break;

            case 3:
                view = LayoutInflater.from(parentContext).inflate(R.layout.fragment_part_wash, parent, false);
                break;

            case 4:
                view = LayoutInflater.from(parentContext).inflate(R.layout.fragment_part_vinyl, parent, false);
                break;

            case 5:
                view = LayoutInflater.from(parentContext).inflate(R.layout.fragment_part_panel_vinyl, parent, false);
                break;
        }

        // The holder looks up every id it knows. Ids absent from the chosen layout leave null
        // fields, which the holder checks in most places before use.
        return new ViewHolder(view);
    }

    /**
     * Checks run in a fixed order and the first match wins. Car wash gives 3. Window treatment or
     * wash package gives 2. Vinyl wrapping gives 5 when it is also a panel job group and 4
     * otherwise. Everything else gives 1. A kind that passed both the car wash and the window
     * treatment checks would get 3.
     */
    @Override
    public int getItemViewType(int position) {
        Job job = mJobs.get().get(position);

        if (Job.isCarWash(job.kind)){
            return 3;
        }

        if (Job.isWindowTreatment(job.kind)){
            return 2;
        }

        if (Job.isWashPackage(job.kind)){
            return 2;
        }

        if (Job.isVinylWrapping(job.kind) ){
            if (Job.isPanelJobGroup(job.kind)) return 5;
            else return 4;
        }

        return 1;
    }

    /**
     * bindJob does all the work, including restoring selection and quantity from the selected list
     * and the cart. A recycled holder is rebuilt from the new job rather than carrying over the
     * old row's state.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.bindJob(mJobs.get().get(position));
    }

    @Override
    public void onViewAttachedToWindow(final ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // The contains check stops a holder from being listed twice and limits the refresh to its
        // first attach. The refresh is unanimated, so a row scrolling back into view jumps
        // straight to its current selection instead of replaying the animation.
        if (!mViewHolders.contains(holder)){
            mViewHolders.add(holder);
            holder.setSelectionState(mSelectedJobs.get().contains(holder.mJob), false);
        }
    }

    @Override
    public void onViewDetachedFromWindow(final ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        // Once removed, later setter calls for this holder's job find no holder and are skipped
        // without effect.
        if (mViewHolders.contains(holder)){
            mViewHolders.remove(holder);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the same list the caller passed in, so it reflects changes the caller makes to
        // that list.
        return mJobs.get().size();
    }

    /**
     * Matches by reference, not by equals, so callers must pass the same Job instance that sits in
     * the adapter's list. Returns null when no attached row shows that job, and every caller then
     * does nothing.
     */
    private ViewHolder getViewHolderForJob(Job job){
        for (ViewHolder holder : mViewHolders){
            if (holder.mJob == job){
                return holder;
            }
        }

        return null;
    }

    /**
     * Compares by reference against each holder's mExtraJob, which bindJob takes from the JOBS
     * getters. A different instance with the same kind does not match.
     */
    private ViewHolder getViewHolderForExtraJob(Job job){
        for (ViewHolder holder : mViewHolders){
            if (holder.mExtraJob == job){
                return holder;
            }
        }

        return null;
    }

    /**
     * Animated. setSelectionState sets the count to the cart quantity when CART already holds an
     * entry for this kind with a quantity, and to 1 otherwise.
     */
    void setJobSelected(Job job){
        ViewHolder holder = getViewHolderForJob(job);

        if (holder != null){
            holder.setSelectionState(true, true);
        }
    }

    /**
     * Resets the quantity to 1 first, so a row showing several units turns its minus control back
     * to the single-unit pose before collapsing. setSelectionState then drives the count to 0. It
     * does nothing until parentContext exists, which needs at least one created holder.
     */
    void setJobDeselected(Job job){
        ViewHolder holder = getViewHolderForJob(job);

        if (holder != null && parentContext != null){
            setJobQuantity(job, 1);
            holder.setSelectionState(false, true);
        }
    }

    /**
     * Animated, and a no-op when the row already holds that quantity, because setQuantity returns
     * early on an unchanged animated value.
     */
    void setJobQuantity(Job job, int quantity){
        ViewHolder holder = getViewHolderForJob(job);

        if (holder != null){
            holder.setQuantity(quantity, true);
        }
    }
    
    void setExtraJobSelected(Job extraJob){
        ViewHolder holder = getViewHolderForExtraJob(extraJob);

        if (holder != null){
            holder.setExtraSelectionState(true, true);
        }
    }

    /**
     * Drives the extra quantity straight to 0 before collapsing, where setJobDeselected goes
     * through 1. The reset inside setExtraSelectionState then finds the count already at 0 and
     * returns at once.
     */
    void setExtraJobDeselected(Job extraJob){
        ViewHolder holder = getViewHolderForExtraJob(extraJob);

        if (holder != null && parentContext != null){
            setExtraJobQuantity(extraJob, 0);
            holder.setExtraSelectionState(false, true);
        }
    }

    void setExtraJobQuantity(Job extraJob, int quantity){
        ViewHolder holder = getViewHolderForExtraJob(extraJob);

        if (holder != null){
            holder.setExtraQuantity(quantity, true);
        }
    }

    /**
     * One row of any of the five layouts. The layouts share only some ids, so most view fields can
     * be null. mAddToCart, mAddToCartButton, mRipple, mBaseLayout, mCartIndicatorView,
     * mJobNameView, mJobSpecsView, mJobListSpecsView and mJobIconView are used without null checks
     * on the paths that reach them, so every layout must provide those ids.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final ImageView mJobIconView;
        final TextView mJobNameView;
        final TextView mJobSpecsView;
        final RecyclerView mJobListSpecsView;
        final TextView mJobPriceView;
        final LinearLayout mJobListPriceContainer;
        final TextView mJobListPriceView;
        final TextView mJobDiscountRateView;
        final FrameLayout mCartIndicatorView;

        final TextView mFirstJobNameView;
        final TextView mFirstJobPriceView;
        final TextView mSecondJobNameView;
        final TextView mSecondJobPriceView;

        final LinearLayout mAddedPart;
        final TextView mAddedPartPrice;
        final TextView mAddedPartColorCode;
        final FrameLayout mAddedPartColorTile;
        final FrameLayout mGlossOverlay;
        final FrameLayout mMatteOverlay;
        final FrameLayout mSelectContainer;
        final ImageView mSelectButton;
        final FrameLayout mSelectOrRemoveContainer;
        final FrameLayout mSelectOrRemoveCircle;
        final ImageView mClearCircle;
        final ImageView mClearButton;
        final ImageView mRemoveButton;
        final FrameLayout mAddContainer;
        final FrameLayout mAddCircle;
        final ImageView mAddButton;
        final TextView mAddToCart;
        final View mAddToCartButton;
        final FrameLayout mAddedView;
        final View mRipple;
        final CardView mBaseLayout;
        final RecyclerView mColorPreview;
        
        final TextView mSaleSign;

        final FrameLayout mQuantityContainer;
        final TextView mQuantityView;

        final View mExtraDivider;
        final FrameLayout mExtraContainer;
        final ImageView mExtraAddButton;
        final TextView mExtraAddToCart;
        final View mExtraAddToCartButton;
        final View mExtraRipple;
        final ImageView mExtraJobIconView;
        final TextView mExtraJobNameView;
        final TextView mExtraPartModelView;
        final TextView mExtraJobPriceView;
        final FrameLayout mExtraCartIndicatorView;
        final FrameLayout mExtraSelectOrRemoveContainer;
        final FrameLayout mExtraSelectOrRemoveCircle;
        final ImageView mExtraClearCircle;
        final ImageView mExtraClearButton;
        final ImageView mExtraSelectButton;
        final FrameLayout mExtraQuantityContainer;
        final TextView mExtraQuantityView;
        final FrameLayout mExtraAddCircle;
        final FrameLayout mExtraAddContainer;
        final ImageView mExtraRemoveButton;

        /**
         * mJob is the bound job. mFirstJob and mSecondJob are read from its first two subjobs when
         * it has any. mExtraJob is the add-on for the two wash kinds handled in bindJob and is
         * null for every other kind.
         */
        Job mJob;
        Job mFirstJob;
        Job mSecondJob;
        Job mExtraJob;

        /**
         * The last selection applied to the views. setSelectionState compares against it so a
         * repeated animated call does not replay the animation.
         */
        private boolean mSelectionState;
        private boolean mExtraSelectionState;

        /**
         * mQuantity is 0 when the row is not selected and the unit count otherwise. The displayed
         * fields hold the value last written to the labels, so the label text is not set again on
         * every animation frame.
         */
        int mQuantity;
        int mDisplayedQuantity;
        int mExtraQuantity;
        int mDisplayedExtraQuantity;

        /**
         * Set while a deselect animation runs. The add-to-cart listeners ignore taps while it is
         * true, so a tap cannot re-select a row whose collapse has not finished. Only the deselect
         * animations set and clear these flags.
         */
        boolean mIsAnimating;
        boolean mIsExtraAnimating;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            mJobIconView = view.findViewById(R.id.part_icon);
            mJobNameView = view.findViewById(R.id.part_name);
            mJobSpecsView = view.findViewById(R.id.part_specs);
            mJobListSpecsView = view.findViewById(R.id.recycler_part_specs);
            mJobPriceView = view.findViewById(R.id.part_price);
            mJobListPriceContainer = view.findViewById(R.id.part_list_price_container);
            mJobListPriceView = view.findViewById(R.id.part_list_price);
            mJobDiscountRateView = view.findViewById(R.id.part_discount_rate);
            mCartIndicatorView = view.findViewById(R.id.cart_indicator);

            mFirstJobNameView = view.findViewById(R.id.first_part_name);
            mFirstJobPriceView = view.findViewById(R.id.first_part_price);
            mSecondJobNameView = view.findViewById(R.id.second_part_name);
            mSecondJobPriceView = view.findViewById(R.id.second_part_price);

            mAddedPart = view.findViewById(R.id.added_part);
            mAddedPartPrice = view.findViewById(R.id.added_part_price);
            mAddedPartColorCode = view.findViewById(R.id.added_part_color_code);
            mAddedPartColorTile = view.findViewById(R.id.added_part_color_tile);
            mGlossOverlay = view.findViewById(R.id.gloss_overlay);
            mMatteOverlay = view.findViewById(R.id.matte_overlay);
            mSelectContainer = view.findViewById(R.id.select_container);
            mSelectButton = view.findViewById(R.id.select);
            mSelectOrRemoveContainer = view.findViewById(R.id.select_or_remove_container);
            mSelectOrRemoveCircle = view.findViewById(R.id.select_or_remove_circle);
            mClearCircle = view.findViewById(R.id.clear_circle);
            mClearButton = view.findViewById(R.id.clear);
            mRemoveButton = view.findViewById(R.id.remove);
            mAddContainer = view.findViewById(R.id.add_container);
            mAddCircle = view.findViewById(R.id.add_circle);
            mAddButton = view.findViewById(R.id.add);
            mAddToCart = view.findViewById(R.id.add_to_cart);
            mAddToCartButton = view.findViewById(R.id.add_to_cart_button);
            mAddedView = view.findViewById(R.id.added_container);
            mRipple = view.findViewById(R.id.ripple);
            mBaseLayout = view.findViewById(R.id.base_layout);
            mColorPreview = view.findViewById(R.id.colors);
            
            mSaleSign = view.findViewById(R.id.sale_sign);

            mQuantityContainer = view.findViewById(R.id.quantity_container);
            mQuantityView = view.findViewById(R.id.quantity);

            mExtraDivider = view.findViewById(R.id.extra_divider);
            mExtraContainer = view.findViewById(R.id.extra_container);
            mExtraAddButton = view.findViewById(R.id.extra_add);
            mExtraAddToCart = view.findViewById(R.id.extra_add_to_cart);
            mExtraAddToCartButton = view.findViewById(R.id.extra_add_to_cart_button);
            mExtraRipple = view.findViewById(R.id.extra_ripple);
            mExtraJobIconView = view.findViewById(R.id.extra_part_icon);
            mExtraJobNameView = view.findViewById(R.id.extra_part_name);
            mExtraPartModelView = view.findViewById(R.id.extra_part_model);
            mExtraJobPriceView = view.findViewById(R.id.extra_part_price);
            mExtraCartIndicatorView = view.findViewById(R.id.extra_cart_indicator);
            mExtraSelectOrRemoveContainer = view.findViewById(R.id.extra_select_or_remove_container);
            mExtraSelectOrRemoveCircle = view.findViewById(R.id.extra_select_or_remove_circle);
            mExtraClearCircle = view.findViewById(R.id.extra_clear_circle);
            mExtraClearButton = view.findViewById(R.id.extra_clear);
            mExtraSelectButton = view.findViewById(R.id.extra_select);
            mExtraQuantityContainer = view.findViewById(R.id.extra_quantity_container);
            mExtraQuantityView = view.findViewById(R.id.extra_quantity);
            mExtraAddCircle = view.findViewById(R.id.extra_add_circle);
            mExtraAddContainer = view.findViewById(R.id.extra_add_container);
            mExtraRemoveButton = view.findViewById(R.id.extra_remove);

            mSelectionState = false;
            mExtraSelectionState = false;

            // Shared by the add-to-cart text and its button. In layouts without the
            // select-or-remove control it is also wired to the select button. It toggles only when
            // the quantity is at most 1, so a tap here never drops several units at once; those
            // rows lower the count one step at a time through the minus control.
            View.OnClickListener listener = new View.OnClickListener() {
                public void onClick(View v) {
                    if ((mQuantity <= 1) && (!mIsAnimating)) {
                        toggleSelection();
                    }
                }
            };

            mAddToCart.setOnClickListener(listener);
            mAddToCartButton.setOnClickListener(listener);

            View.OnClickListener extraListener = new View.OnClickListener() {
                public void onClick(View v) {
                    if ((mExtraQuantity <= 1) && (!mIsExtraAnimating)) {
                        toggleExtraSelection();
                    }
                }
            };

            // Extra-job views exist only in the layouts that offer an add-on, hence the null
            // checks.
            if (mExtraAddToCart != null) { 
                mExtraAddToCart.setOnClickListener(extraListener);
            }

            if (mExtraAddToCartButton != null) { 
                mExtraAddToCartButton.setOnClickListener(extraListener);
            }

            // In layouts that have a select-or-remove control, it acts as a minus button while the
            // quantity is above 1 and as a toggle at 1 or 0. Layouts without it fall back to the
            // plain select button on the shared listener, which has the same quantity and
            // animation guard as add-to-cart.
            if (mSelectOrRemoveContainer!= null) {
                mSelectOrRemoveContainer.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // At quantity 3 a tap asks the listener to decrease. At quantity 1 it
                        // toggles, which deselects because the job is already in the selected
                        // list.
                        if (mQuantity > 1){
                            mListener.onDecreaseQuantity(mJob);
                        }
                        else{
                            toggleSelection();
                        }
                    }
                });

            }
            else if (mSelectButton != null){
                mSelectButton.setOnClickListener(listener);
            }

            // Same minus-or-toggle rule for the add-on, reported with mExtraJob through the extra
            // callbacks.
            if (mExtraSelectOrRemoveContainer!= null) {
                mExtraSelectOrRemoveContainer.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (mExtraQuantity > 1){
                            mListener.onDecreaseExtraQuantity(mExtraJob);
                        }
                        else{
                            toggleExtraSelection();
                        }
                    }
                });

            }
            else if (mExtraSelectButton != null){
                mExtraSelectButton.setOnClickListener(extraListener);
            }

            // The plus control asks for one more unit once the row has any quantity. At quantity 0
            // it selects instead, so the first tap on plus reaches the listener as onSelectJob
            // rather than onIncreaseQuantity.
            if (mAddContainer != null) {
                mAddContainer.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (mQuantity > 0){
                            mListener.onIncreaseQuantity(mJob);
                        }
                        else{
                            toggleSelection();
                        }
                    }
                });
            }

            // Add-on twin of the plus control. At extra quantity 0 it goes through
            // toggleExtraSelection, which may select the base job first.
            if (mExtraAddContainer != null) {
                mExtraAddContainer.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (mExtraQuantity > 0){
                            mListener.onIncreaseExtraQuantity(mExtraJob);
                        }
                        else{
                            toggleExtraSelection();
                        }
                    }
                });
            }

            // -1 is never a real quantity, so the first label update in setQuantity or
            // setSelectionState is not skipped by the displayed-value check.
            mDisplayedQuantity = -1;
            mDisplayedExtraQuantity = -1;
        }

        /**
         * The row counts as already selected when its job is in the selected list, or when any
         * selected job shares its subjob according to Job.isSameSubjob; either way the tap
         * deselects. mQuantity is zeroed at once, so the plus control's next tap takes its select
         * branch.
         */
        private void toggleSelection(){
            boolean isSubjobSelected = false;

            for (Job job : mSelectedJobs.get()){
                if (Job.isSameSubjob(job.kind, mJob.kind)){
                    isSubjobSelected = true;
                    break;
                }
            }

            if (!mSelectedJobs.get().contains(mJob) && !isSubjobSelected){
                mListener.onSelectJob(mJob);
            }
            else{
                mListener.onDeselectJob(mJob);
                mQuantity = 0;
            }
        }

        /**
         * The add-on counts as selected when the extra job is in the selected list, or when a
         * selected job has the hand-wax kind paired with this row's wash kind. Selecting the
         * add-on while the base row has quantity 0 selects the base job first, so the listener
         * always hears onSelectJob before onSelectExtraJob.
         */
        private void toggleExtraSelection(){
            boolean isSubjobSelected = false;

            for (Job job : mSelectedJobs.get()){
                // Each wash kind is paired with its own hand-wax kind. These are the same kinds
                // bindJob uses to pick mExtraJob and to restore the add-on from the cart. The null
                // check on mJob covers a holder that has not been bound yet.
                if (    (mJob != null) &&
                        ((mJob.kind.equals("carwash.detailing") && job.kind.equals("forcarwash.handwax.detailing")) ||
                         (mJob.kind.equals("waterlesscarwash.detailing") && job.kind.equals("forwaterlesscarwash.handwax.detailing"))) 
                ){

                    isSubjobSelected = true;
                    break;
                }
            }

            if (!mSelectedJobs.get().contains(mExtraJob) && !isSubjobSelected){
                if (mQuantity > 0){
                    mListener.onSelectExtraJob(mExtraJob);
                }
                else{
                    // select the base job and extra job
                    mListener.onSelectJob(mJob);
                    mListener.onSelectExtraJob(mExtraJob);
                }
            }
            else{
                mListener.onDeselectExtraJob(mExtraJob);
                mExtraQuantity = 0;
            }
        }

        /**
         * An animated call with an unchanged quantity is skipped. An unanimated call always
         * reapplies its pose, which bindJob relies on to reset recycled views. The animated path
         * reshapes the select-or-remove control only when the count crosses 1, then always slides
         * the counter.
         */
        void setQuantity(int quantity, boolean animate){
            if ((mQuantity == quantity) && (animate)){
                return;
            }

            if (animate){
                // From 1 to more, the control turns from 135 to 180 degrees while the clear and
                // select glyphs flatten vertically and the clear circle fades, over 100 ms.
                // fillAfter keeps the end pose. Halfway through, the rotation is 157.5 and the
                // glyphs are at half height.
                if ((mQuantity == 1) && (quantity > 1)){
                    if (mSelectOrRemoveContainer != null){
                        Animation currentAnimation = mSelectOrRemoveContainer.getAnimation();

                        // The running animation is cancelled first so two transforms do not act on
                        // the same view when quantities change quickly.
                        if (currentAnimation != null){
                            currentAnimation.cancel();
                        }

                        Animation a = new Animation()
                        {
                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t)
                            {
                                float reverseInterpolatedTime = (1.0f - interpolatedTime);

                                mSelectOrRemoveContainer.setRotation(135.0f + (45.0f * interpolatedTime));
                                if (mClearButton != null) {
                                    mClearButton.setScaleY(reverseInterpolatedTime);
                                }
                                if (mSelectButton != null) {
                                    mSelectButton.setScaleY(reverseInterpolatedTime);
                                }
                                if (mClearCircle != null) {
                                    mClearCircle.setAlpha(reverseInterpolatedTime);
                                }
                            }
                        };

                        a.setDuration(100);
                        a.setFillAfter(true);

                        mSelectOrRemoveContainer.startAnimation(a);
                    }
                }
                else if ((mQuantity > 1) && (quantity == 1)){
                    if (mSelectOrRemoveContainer != null){
                        Animation currentAnimation = mSelectOrRemoveContainer.getAnimation();

                        if (currentAnimation != null){
                            currentAnimation.cancel();
                        }

                        Animation a = new Animation()
                        {
                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t)
                            {
                                float reverseInterpolatedTime = (1.0f - interpolatedTime);

                                mSelectOrRemoveContainer.setRotation(135.0f + (45.0f * reverseInterpolatedTime));
                                if (mClearButton != null) {
                                    mClearButton.setScaleY(interpolatedTime);
                                }
                                if (mSelectButton != null) {
                                    mSelectButton.setScaleY(interpolatedTime);
                                }
                                if (mClearCircle != null) {
                                    mClearCircle.setAlpha(interpolatedTime);
                                }
                            }
                        };

                        a.setDuration(100);

                        mSelectOrRemoveContainer.startAnimation(a);
                    }
                }

                // increment is worked out before mQuantity is overwritten. Each frame reads
                // mQuantity when it runs, so the label shows the newest value even if another
                // change arrives mid-animation.
                final boolean increment = (quantity > mQuantity);
                mQuantity = quantity;

                if (mQuantityContainer != null){
                    Animation currentAnimation = mQuantityContainer.getAnimation();

                    if (currentAnimation != null){
                        currentAnimation.cancel();
                    }

                    Animation a = new Animation()
                    {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t)
                        {
                            float reverseInterpolatedTime = (1.0f - interpolatedTime);

                            // For the first 100 ms the counter slides out by up to 30 pixels, down
                            // when counting up and up when counting down. At the midpoint the
                            // label is swapped once. The counter then comes in from the opposite
                            // side back to 0. Counting up, t = 0.25 gives +15 and t = 0.75 gives
                            // -15.
                            if (interpolatedTime < 0.5f){
                                if (increment) {
                                    mQuantityContainer.setTranslationY(interpolatedTime * 60.0f);
                                }
                                else {
                                    mQuantityContainer.setTranslationY(interpolatedTime * -60.0f);
                                }
                            }
                            else{
                                if ((mQuantityView != null) && (mDisplayedQuantity != mQuantity)){
                                    // The plural is chosen by count: x_cars above 1, and x_car for
                                    // 1 or 0. Each string is formatted with the count in the
                                    // Indonesian locale.
                                    if (mQuantity > 1){
                                        if (parentContext != null){
                                            mQuantityView.setText(String.format(LOCALE.INDONESIA, parentContext.getString(R.string.x_cars), mQuantity));
                                        }
                                    }
                                    else{
                                        if (parentContext != null){
                                            mQuantityView.setText(String.format(LOCALE.INDONESIA, parentContext.getString(R.string.x_car), mQuantity));
                                        }
                                    }

                                    // Recording the shown value stops the later frames from
                                    // calling setText again.
                                    mDisplayedQuantity = mQuantity;
                                }

                                if (increment) {
                                    mQuantityContainer.setTranslationY(reverseInterpolatedTime * -60.0f);
                                }
                                else {
                                    mQuantityContainer.setTranslationY(reverseInterpolatedTime * 60.0f);
                                }
                            }
                        }
                    };

                    a.setDuration(200);

                    mQuantityContainer.startAnimation(a);
                }
            }
            else{
                // Without animation the control jumps to its end pose. For more than 1 it sits at
                // 180 degrees with the glyphs hidden; otherwise at 135 degrees with full glyphs.
                // These match the last frames of the two animations above.
                mQuantity = quantity;

                if (quantity > 1){
                    if (mSelectOrRemoveContainer != null) {
                        mSelectOrRemoveContainer.setRotation(180.0f);
                    }
                    if (mClearButton != null) {
                        mClearButton.setScaleY(0.0f);
                    }
                    if (mSelectButton != null) {
                        mSelectButton.setScaleY(0.0f);
                    }
                    if (mClearCircle != null) {
                        mClearCircle.setAlpha(0.0f);
                    }
                }
                else{
                    if (mSelectOrRemoveContainer != null) {
                        mSelectOrRemoveContainer.setRotation(135.0f);
                    }
                    if (mClearButton != null) {
                        mClearButton.setScaleY(1.0f);
                    }
                    if (mSelectButton != null) {
                        mSelectButton.setScaleY(1.0f);
                    }
                    if (mClearCircle != null) {
                        mClearCircle.setAlpha(1.0f);
                    }
                }

                if (mQuantityView != null){
                    if (parentContext != null){
                        mQuantityView.setText(String.format(LOCALE.INDONESIA, parentContext.getString((mQuantity > 1) ? R.string.x_cars : R.string.x_car), mQuantity));
                    }
                }
            }
        }

        /**
         * Mirrors setQuantity step for step on the extra-job views. It has the same early return,
         * the same shapes when the count crosses 1, the same 100 ms and 200 ms timings and the
         * same plural choice, and it writes mDisplayedExtraQuantity.
         */
        void setExtraQuantity(int extraQuantity, boolean animate){
            if ((mExtraQuantity == extraQuantity) && (animate)){
                return;
            }

            if (animate){
                // From 1 to more, the extra minus control turns from 135 to 180 degrees and its
                // glyphs collapse. fillAfter holds that pose.
                if ((mExtraQuantity == 1) && (extraQuantity > 1)){
                    if (mExtraSelectOrRemoveContainer != null){
                        Animation currentAnimation = mExtraSelectOrRemoveContainer.getAnimation();

                        if (currentAnimation != null){
                            currentAnimation.cancel();
                        }

                        Animation a = new Animation()
                        {
                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t)
                            {
                                float reverseInterpolatedTime = (1.0f - interpolatedTime);

                                mExtraSelectOrRemoveContainer.setRotation(135.0f + (45.0f * interpolatedTime));
                                if (mExtraClearButton != null) {
                                    mExtraClearButton.setScaleY(reverseInterpolatedTime);
                                }
                                if (mExtraSelectButton != null) {
                                    mExtraSelectButton.setScaleY(reverseInterpolatedTime);
                                }
                                if (mExtraClearCircle != null) {
                                    mExtraClearCircle.setAlpha(reverseInterpolatedTime);
                                }
                            }
                        };

                        a.setDuration(100);
                        a.setFillAfter(true);

                        mExtraSelectOrRemoveContainer.startAnimation(a);
                    }
                }
                else if ((mExtraQuantity > 1) && (extraQuantity == 1)){
                    if (mExtraSelectOrRemoveContainer != null){
                        Animation currentAnimation = mExtraSelectOrRemoveContainer.getAnimation();

                        if (currentAnimation != null){
                            currentAnimation.cancel();
                        }

                        Animation a = new Animation()
                        {
                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t)
                            {
                                float reverseInterpolatedTime = (1.0f - interpolatedTime);

                                mExtraSelectOrRemoveContainer.setRotation(135.0f + (45.0f * reverseInterpolatedTime));
                                if (mExtraClearButton != null) {
                                    mExtraClearButton.setScaleY(interpolatedTime);
                                }
                                if (mExtraSelectButton != null) {
                                    mExtraSelectButton.setScaleY(interpolatedTime);
                                }
                                if (mExtraClearCircle != null) {
                                    mExtraClearCircle.setAlpha(interpolatedTime);
                                }
                            }
                        };

                        a.setDuration(100);

                        mExtraSelectOrRemoveContainer.startAnimation(a);
                    }
                }

                // As in setQuantity, the direction is read before the field is overwritten, so the
                // slide goes the right way.
                final boolean increment = (extraQuantity > mExtraQuantity);
                mExtraQuantity = extraQuantity;

                if (mExtraQuantityContainer != null){
                    Animation currentAnimation = mExtraQuantityContainer.getAnimation();

                    if (currentAnimation != null){
                        currentAnimation.cancel();
                    }

                    Animation a = new Animation()
                    {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t)
                        {
                            float reverseInterpolatedTime = (1.0f - interpolatedTime);

                            // Slides out by up to 30 pixels, swaps the extra label once at the
                            // midpoint, and slides back in from the other side.
                            if (interpolatedTime < 0.5f){
                                if (increment) {
                                    mExtraQuantityContainer.setTranslationY(interpolatedTime * 60.0f);
                                }
                                else {
                                    mExtraQuantityContainer.setTranslationY(interpolatedTime * -60.0f);
                                }
                            }
                            else{
                                if ((mExtraQuantityView != null) && (mDisplayedExtraQuantity != mExtraQuantity)){
                                    if (mExtraQuantity > 1){
                                        if (parentContext != null){
                                            mExtraQuantityView.setText(String.format(LOCALE.INDONESIA, parentContext.getString(R.string.x_cars), mExtraQuantity));
                                        }
                                    }
                                    else{
                                        if (parentContext != null){
                                            mExtraQuantityView.setText(String.format(LOCALE.INDONESIA, parentContext.getString(R.string.x_car), mExtraQuantity));
                                        }
                                    }

                                    mDisplayedExtraQuantity = mExtraQuantity;
                                }

                                if (increment) {
                                    mExtraQuantityContainer.setTranslationY(reverseInterpolatedTime * -60.0f);
                                }
                                else {
                                    mExtraQuantityContainer.setTranslationY(reverseInterpolatedTime * 60.0f);
                                }
                            }
                        }
                    };

                    a.setDuration(200);

                    mExtraQuantityContainer.startAnimation(a);
                }
            }
            else{
                // Unanimated: the extra control jumps to 180 degrees for more than 1 and to 135
                // otherwise, and the label is rewritten directly.
                mExtraQuantity = extraQuantity;

                if (extraQuantity > 1){
                    if (mExtraSelectOrRemoveContainer != null) {
                        mExtraSelectOrRemoveContainer.setRotation(180.0f);
                    }
                    if (mExtraClearButton != null) {
                        mExtraClearButton.setScaleY(0.0f);
                    }
                    if (mExtraSelectButton != null) {
                        mExtraSelectButton.setScaleY(0.0f);
                    }
                    if (mExtraClearCircle != null) {
                        mExtraClearCircle.setAlpha(0.0f);
                    }
                }
                else{
                    if (mExtraSelectOrRemoveContainer != null) {
                        mExtraSelectOrRemoveContainer.setRotation(135.0f);
                    }
                    if (mExtraClearButton != null) {
                        mExtraClearButton.setScaleY(1.0f);
                    }
                    if (mExtraSelectButton != null) {
                        mExtraSelectButton.setScaleY(1.0f);
                    }
                    if (mExtraClearCircle != null) {
                        mExtraClearCircle.setAlpha(1.0f);
                    }
                }

                if (mExtraQuantityView != null){
                    if (parentContext != null){
                        mExtraQuantityView.setText(String.format(LOCALE.INDONESIA, parentContext.getString((mExtraQuantity > 1) ? R.string.x_cars : R.string.x_car), mExtraQuantity));
                    }
                }
            }
        }

        /**
         * Applies the selected or unselected look to the row. The added-part panel is filled on
         * every selected call. Everything else runs only when the state changes or when
         * playAnimation is false, so an unanimated call always reapplies the views and a repeated
         * animated call changes only that panel.
         */
        void setSelectionState(boolean selected, boolean playAnimation){
            // addPart is true only when the layout has the added-part panel and the job carries
            // both a chosen subjob and a vinyl color. It is computed before mSelectionState
            // changes, and the animations below capture it.
            boolean addPart = ((mAddedPart != null) && (mJob.selectedSubjob != null) && (mJob.selectedVinylColor != null)) ? true : false;

            if (addPart && selected){
                if (mAddedPartPrice != null){
                    if (parentContext != null){
                        mAddedPartPrice.setText(String.format(parentContext.getString(R.string.price_format), NumberFormat.getInstance(LOCALE.INDONESIA).format(mJob.selectedSubjob.price)));
                    }
                }

                if (mAddedPartColorCode != null) {
                    if (parentContext != null){
                        mAddedPartColorCode.setText(String.format(parentContext.getString(R.string.selected_vinyl), mJob.selectedVinylColor.name));
                    }

                    // Splits the packed color into channels. A light color, whose channel average
                    // is above 127, gets text at two thirds of each channel with full alpha; a
                    // darker color is used as it is. For channels 200, 200 and 200 the average is
                    // 200, so each text channel becomes 133.
                    int red = (mJob.selectedVinylColor.color & 0x00FF0000) >> 16;
                    int green = (mJob.selectedVinylColor.color & 0x0000FF00) >> 8;
                    int blue = (mJob.selectedVinylColor.color & 0x000000FF);

                    int averageLuminance = ((red + green + blue) / 3);
                    int textColor;

                    if (averageLuminance > 127){
                        textColor = 0xFF000000 | ((red * 2 / 3) << 16) | ((green * 2 / 3) << 8) | ((blue * 2 / 3));
                    }
                    else{
                        textColor = mJob.selectedVinylColor.color;
                    }

                    mAddedPartColorCode.setTextColor(textColor);
                }

                if (mAddedPartColorTile != null){
                    // vinylType picks the overlay. Types 2, 5 and 9 show the gloss layer; 3, 6 and
                    // 10 show the matte layer; 1, 7, 8 and any other value show neither. Both
                    // overlays are used without null checks, so any layout with the color tile
                    // must also hold them.
                    switch (mJob.selectedVinylColor.vinylType){
                        default:
                        case 1:
                        case 7:
                        case 8:
                            mGlossOverlay.setVisibility(View.GONE);
                            mMatteOverlay.setVisibility(View.GONE);
                            break;

                        case 2:
                        case 5:
                        case 9:
                            mGlossOverlay.setVisibility(View.VISIBLE);
                            mMatteOverlay.setVisibility(View.GONE);
                            break;

                        case 3:
                        case 6:
                        case 10:
                            mGlossOverlay.setVisibility(View.GONE);
                            mMatteOverlay.setVisibility(View.VISIBLE);
                            break;
                    }

                    // A drawable resource, when present, is used for the tile instead of the flat
                    // color.
                    if (mJob.selectedVinylColor.drawableRes != null){
                        mAddedPartColorTile.setBackgroundResource(mJob.selectedVinylColor.drawableRes);
                    }
                    else{
                        mAddedPartColorTile.setBackgroundColor(mJob.selectedVinylColor.color);
                    }
                }
            }

            // A second animated call with the same state is skipped here. The unanimated calls
            // from bindJob and the attach callback always pass.
            if ((mSelectionState != selected) || (!playAnimation)){
                mSelectionState = selected;
                OrderJob job;

                // When selecting, the count comes from the cart entry for this kind if it has a
                // quantity, and is 1 otherwise, including when there is no context yet. When
                // deselecting, setQuantity takes the count to 0 with the same animation choice.
                if (selected) {
                    if (parentContext != null){
                        job = CART.findJob(parentContext, mJob.kind);

                        if ((job != null) && (job.jobQuantity != null)){
                            mQuantity = job.jobQuantity;
                        }
                        else{
                            mQuantity = 1;
                        }
                    }
                    else{
                        mQuantity = 1;
                    }
                }
                else{
                    // reset the quantity display
                    setQuantity(0, playAnimation);
                }

                // The counter is shrunk to nothing before either branch so the select animation
                // can grow it from zero; on the unselected paths it stays hidden. Its label is
                // updated now, before the counter becomes visible.
                if (mQuantityContainer != null){
                    mQuantityContainer.setScaleX(0.0f);
                    mQuantityContainer.setScaleY(0.0f);

                    if (mQuantityView != null){
                        if (mDisplayedQuantity != mQuantity){
                            if (mQuantity > 1){
                                if (parentContext != null){
                                    mQuantityView.setText(String.format(LOCALE.INDONESIA, parentContext.getString(R.string.x_cars), mQuantity));
                                }
                            }
                            else{
                                if (parentContext != null){
                                    mQuantityView.setText(String.format(LOCALE.INDONESIA, parentContext.getString(R.string.x_car), mQuantity));
                                }
                            }

                            mDisplayedQuantity = mQuantity;
                        }
                    }
                }

                // The select animation runs on the whole card. Before it starts, the added-part
                // panel takes the place of the subjob names or, in layouts without them, pushes
                // the price down to an 80 dp top margin.
                if (selected) {
                    if (playAnimation) {
                        if (addPart) {
                            if (mFirstJobNameView != null) {
                                mFirstJobNameView.setVisibility(View.INVISIBLE);
                                mFirstJobPriceView.setVisibility(View.INVISIBLE);
                            } else {
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mJobPriceView.getLayoutParams();
                                params.topMargin = (int) Device.dpToPixels(parentContext, 80);
                                mJobPriceView.requestLayout();
                            }

                            if (mSecondJobNameView != null) {
                                mSecondJobNameView.setVisibility(View.INVISIBLE);
                                mSecondJobPriceView.setVisibility(View.INVISIBLE);
                            }
                        }

                        Animation a = new Animation()
                        {
                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t)
                            {
                                // In the first half the counter grows while its right margin opens
                                // toward 20 dp; from the midpoint it holds full size. At t = 0.25
                                // it is at half scale and half opacity with a 10 dp margin.
                                if (mQuantityContainer != null) {
                                    if (interpolatedTime >= 0.5f) {
                                        ((FrameLayout.LayoutParams) mQuantityContainer.getLayoutParams()).rightMargin = (int) Device.dpToPixels(parentContext, 20);
                                        mQuantityContainer.requestLayout();

                                        mQuantityContainer.setScaleX(1.0f);
                                        mQuantityContainer.setScaleY(1.0f);
                                        mQuantityContainer.setAlpha(1.0f);
                                    }
                                    else {
                                        ((FrameLayout.LayoutParams) mQuantityContainer.getLayoutParams()).rightMargin = (int) Device.dpToPixels(parentContext, 20 * interpolatedTime * 2.0f);
                                        mQuantityContainer.requestLayout();

                                        mQuantityContainer.setScaleX(interpolatedTime * 2.0f);
                                        mQuantityContainer.setScaleY(interpolatedTime * 2.0f);
                                        mQuantityContainer.setAlpha(interpolatedTime * 2.0f);
                                    }
                                }

                                // The added strip widens linearly from 0 to 500 dp. Adding 0.5
                                // before the cast rounds the width instead of truncating it.
                                if (mAddedView != null) {
                                    mAddedView.getLayoutParams().width = (int) (Device.dpToPixels(parentContext, 500 * interpolatedTime) + 0.5);
                                    mAddedView.requestLayout();
                                }

                                // This value falls from 1 at the start to 0 at the midpoint and is
                                // used only in the first half, where the select button shrinks and
                                // fades with it.
                                float reverseInterpolatedTime = 1.0f - (interpolatedTime * 2.0f);

                                // The ripple grows from 0.01 to 80.01 times its size, the same
                                // scale the unanimated branch sets directly.
                                float rippleScale = 0.01f + (80.0f * interpolatedTime);
                                mRipple.setScaleX(rippleScale);
                                mRipple.setScaleY(rippleScale);

                                // Plain select layouts turn the select control from 0 to -45
                                // degrees in the first half while the button shrinks and fades.
                                // From the midpoint the control is held at -45 with the button
                                // hidden.
                                if (mSelectContainer != null) {
                                    if (interpolatedTime >= 0.5f) {
                                        mSelectContainer.setRotation(-45.0f);
                                        if (mSelectButton != null) {
                                            mSelectButton.setScaleX(0.0f);
                                            mSelectButton.setScaleY(0.0f);
                                            mSelectButton.setAlpha(0.0f);
                                        }
                                    }
                                    else {
                                        mSelectContainer.setRotation(-90.0f * interpolatedTime);
                                        if (mSelectButton != null) {
                                            mSelectButton.setScaleX(reverseInterpolatedTime);
                                            mSelectButton.setScaleY(reverseInterpolatedTime);
                                            mSelectButton.setAlpha(reverseInterpolatedTime);
                                        }
                                    }
                                }
                                else if (mSelectOrRemoveContainer != null){
                                    if (interpolatedTime >= 0.5f) {
                                        if (mAddCircle != null) {
                                            mAddCircle.setScaleX(interpolatedTime * 2.0f - 1.0f);
                                            mAddCircle.setScaleY(interpolatedTime * 2.0f - 1.0f);
                                        }
                                    }
                                    else {
                                        if (mAddCircle != null) {
                                            mAddCircle.setScaleX(0.0f);
                                            mAddCircle.setScaleY(0.0f);
                                        }
                                    }

                                    if (mSelectButton != null) {
                                        mSelectButton.setScaleY(1.0f);
                                    }
                                    if (mClearButton != null) {
                                        mClearButton.setAlpha(interpolatedTime);
                                    }
                                }

                                // The added-part panel appears at the midpoint at 1.05 scale and
                                // settles to 1.0 by the end.
                                if (addPart && (interpolatedTime >= 0.5f)) {
                                    float scale = ((-0.1f * interpolatedTime) + 1.1f);

                                    mAddedPart.setScaleX(scale);
                                    mAddedPart.setScaleY(scale);
                                    mAddedPart.setVisibility(View.VISIBLE);
                                }

                                // When the row has minus, plus and remove views, the minus control
                                // turns to -135 degrees and its right margin opens to 100 dp while
                                // its circle grows. The plus control turns to -90 degrees.
                                if ((mSelectOrRemoveContainer != null) && (mAddContainer != null) && (mRemoveButton != null)) {
                                    mSelectOrRemoveContainer.setRotation(-135.0f * interpolatedTime);
                                    mAddContainer.setRotation(-90.0f * interpolatedTime);
                                    ((FrameLayout.LayoutParams) mSelectOrRemoveContainer.getLayoutParams()).rightMargin = (int) Device.dpToPixels(parentContext, 100 * interpolatedTime);

                                    mSelectOrRemoveContainer.requestLayout();

                                    if (mSelectOrRemoveCircle != null) {
                                        ((FrameLayout.LayoutParams) mSelectOrRemoveCircle.getLayoutParams()).rightMargin = (int) Device.dpToPixels(parentContext, 100 * interpolatedTime);
                                        mSelectOrRemoveCircle.requestLayout();
                                        mSelectOrRemoveCircle.setScaleX(interpolatedTime);
                                        mSelectOrRemoveCircle.setScaleY(interpolatedTime);
                                    }
                                }

                                // Elevation rises from 0 to 4, and the cart indicator appears once
                                // a fifth of the animation has passed.
                                mBaseLayout.setCardElevation(4.0f * interpolatedTime);

                                if (interpolatedTime > 0.2f) {
                                    mCartIndicatorView.setVisibility(View.VISIBLE);
                                }
                            }
                        };

                        // fillAfter keeps the final transforms once the 400 ms card animation
                        // ends.
                        a.setFillAfter(true);
                        a.setDuration(400);

                        mBaseLayout.startAnimation(a);
                    }
                    else {
                        // An unanimated select jumps straight to the end values of the animation:
                        // counter full size with a 20 dp margin, strip at 500 dp, ripple at 80.01,
                        // controls turned, elevation 4 and the indicator shown.
                        if (mQuantityContainer != null){
                            ((FrameLayout.LayoutParams) mQuantityContainer.getLayoutParams()).rightMargin = (int) Device.dpToPixels(parentContext, 20);
                            mQuantityContainer.requestLayout();
                            mQuantityContainer.setScaleX(1.0f);
                            mQuantityContainer.setScaleY(1.0f);
                        }

                        if (mAddedView != null) {
                            mAddedView.getLayoutParams().width = (int) Device.dpToPixels(parentContext, 500);
                            mAddedView.requestLayout();
                        }

                        mRipple.setScaleX(80.01f);
                        mRipple.setScaleY(80.01f);

                        if (mSelectContainer != null) {
                            mSelectContainer.setRotation(-45.0f);

                            if (mSelectButton != null) {
                                mSelectButton.setScaleX(0.0f);
                                mSelectButton.setScaleY(0.0f);
                                mSelectButton.setAlpha(0.0f);
                            }
                        }
                        else if ((mSelectOrRemoveContainer != null) && (mAddContainer != null)) {
                            // Here only the select glyph is flattened and the plus control turned.
                            // The minus control's rotation for the count is left to setQuantity,
                            // which bindJob calls afterwards when the cart holds the job.
                            if ((mSelectButton != null) && (mRemoveButton != null)) {
                                mSelectButton.setScaleY(0.0f);
                                mAddContainer.setRotation(-90.0f);
                                ((FrameLayout.LayoutParams) mSelectOrRemoveContainer.getLayoutParams()).rightMargin = (int) Device.dpToPixels(parentContext, 100);

                                mSelectOrRemoveContainer.requestLayout();

                                if ((mSelectOrRemoveCircle != null) && (mAddCircle != null)) {
                                    ((FrameLayout.LayoutParams) mSelectOrRemoveCircle.getLayoutParams()).rightMargin = (int) Device.dpToPixels(parentContext, 100);
                                    mSelectOrRemoveCircle.requestLayout();
                                    mSelectOrRemoveCircle.setScaleX(1.0f);
                                    mSelectOrRemoveCircle.setScaleY(1.0f);
                                    mAddCircle.setScaleX(1.0f);
                                    mAddCircle.setScaleY(1.0f);
                                }

                                if (mClearButton != null) {
                                    mClearButton.setAlpha(1.0f);
                                }
                            }
                        }

                        mBaseLayout.setCardElevation(4.0f);
                        mCartIndicatorView.setVisibility(View.VISIBLE);

                        // The added-part panel replaces the subjob labels, or pushes the price to
                        // 80 dp, exactly as before the animated path.
                        if (addPart) {
                            mAddedPart.setVisibility(View.VISIBLE);

                            if (mFirstJobNameView != null) {
                                mFirstJobNameView.setVisibility(View.INVISIBLE);
                                mFirstJobPriceView.setVisibility(View.INVISIBLE);
                            } else {
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mJobPriceView.getLayoutParams();
                                params.topMargin = (int) Device.dpToPixels(parentContext, 80);
                                mJobPriceView.requestLayout();
                            }

                            if (mSecondJobNameView != null) {
                                mSecondJobNameView.setVisibility(View.INVISIBLE);
                                mSecondJobPriceView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
                else {
                    if (playAnimation) {
                        // mIsAnimating blocks add-to-cart taps until the last frame clears it.
                        mIsAnimating = true;

                        if (addPart) {
                            mAddedPart.setVisibility(View.INVISIBLE);
                        }

                        Animation a = new Animation()
                        {
                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t)
                            {
                                float reverseInterpolatedTime = (1.0f - interpolatedTime);

                                // Runs the select animation backward: strip width from 500 dp to
                                // 0, ripple from 80.01 down to 0.01 and, further down, elevation
                                // from 4 to 0.
                                if (mAddedView != null) {
                                    mAddedView.getLayoutParams().width = (int) Device.dpToPixels(parentContext, 500 * reverseInterpolatedTime);
                                    mAddedView.requestLayout();
                                }

                                float rippleScale = 0.01f + (80.0f * reverseInterpolatedTime);
                                mRipple.setScaleX(rippleScale);
                                mRipple.setScaleY(rippleScale);

                                // The added-part panel stays hidden for the first half, and the
                                // subjob names come back from the midpoint.
                                if (addPart) {
                                    if (interpolatedTime >= 0.5f) {
                                        if (mFirstJobNameView != null) {
                                            mFirstJobNameView.setVisibility(View.VISIBLE);
                                            mFirstJobPriceView.setVisibility(View.VISIBLE);
                                        }

                                        if (mSecondJobNameView != null) {
                                            mSecondJobNameView.setVisibility(View.VISIBLE);
                                            mSecondJobPriceView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    else {
                                        float scale = ((-0.1f * interpolatedTime) + 1.1f);

                                        mAddedPart.setScaleX(scale);
                                        mAddedPart.setScaleY(scale);
                                        mAddedPart.setVisibility(View.GONE);
                                    }
                                }

                                if (mSelectContainer != null) {
                                    if (interpolatedTime >= 0.5f) {
                                        mSelectContainer.setRotation(-90.0f * interpolatedTime);
                                        if (mSelectButton != null) {
                                            mSelectButton.setScaleX(1.0f - (2.0f * interpolatedTime));
                                            mSelectButton.setScaleY(1.0f - (2.0f * interpolatedTime));
                                            mSelectButton.setAlpha(1.0f - (2.0f * interpolatedTime));
                                        }
                                    }
                                    else {
                                        mSelectContainer.setRotation(-45.0f);
                                        if (mSelectButton != null) {
                                            mSelectButton.setScaleX(0.0f);
                                            mSelectButton.setScaleY(0.0f);
                                            mSelectButton.setAlpha(0.0f);
                                        }
                                    }
                                }

                                if (mAddCircle != null) {
                                    if (interpolatedTime >= 0.5f) {
                                        mAddCircle.setScaleX(0.0f);
                                        mAddCircle.setScaleY(0.0f);
                                    }
                                    else {
                                        mAddCircle.setScaleX(interpolatedTime * 2.0f - 1.0f);
                                        mAddCircle.setScaleY(interpolatedTime * 2.0f - 1.0f);
                                    }
                                }

                                if (mSelectButton != null) {
                                    mSelectButton.setScaleY(2.0f - (interpolatedTime * 2.0f));
                                }

                                if (mClearButton != null) {
                                    mClearButton.setAlpha(reverseInterpolatedTime);
                                }

                                // The minus and plus controls turn back from -135 and -90 degrees
                                // to 0, and the minus control's margin closes from 100 dp to 0 as
                                // its circle shrinks.
                                if ((mSelectOrRemoveContainer != null) && (mAddContainer != null) && (mRemoveButton != null)) {
                                    mSelectOrRemoveContainer.setRotation(-135.0f * reverseInterpolatedTime);
                                    mAddContainer.setRotation(-90.0f * reverseInterpolatedTime);
                                    ((FrameLayout.LayoutParams) mSelectOrRemoveContainer.getLayoutParams()).rightMargin = (int) Device.dpToPixels(parentContext, 100 * reverseInterpolatedTime);

                                    mSelectOrRemoveContainer.requestLayout();

                                    if (mSelectOrRemoveCircle != null) {
                                        ((FrameLayout.LayoutParams) mSelectOrRemoveCircle.getLayoutParams()).rightMargin = (int) Device.dpToPixels(parentContext, 100 * reverseInterpolatedTime);
                                        mSelectOrRemoveCircle.requestLayout();
                                        mSelectOrRemoveCircle.setScaleX(reverseInterpolatedTime);
                                        mSelectOrRemoveCircle.setScaleY(reverseInterpolatedTime);
                                    }
                                }

                                // These writes come after the ones above in each frame, so they
                                // decide the select control. On the first frame it sits at -45
                                // degrees and hidden. It then turns back to 0 while the button
                                // grows to full size and opacity, which matches the unanimated
                                // deselected pose.
                                if (reverseInterpolatedTime == 1.0f) {
                                    if ((mSelectContainer != null) && (mSelectButton != null)) {
                                        mSelectContainer.setRotation(-45);
                                        mSelectButton.setScaleX(0.0f);
                                        mSelectButton.setScaleY(0.0f);
                                        mSelectButton.setAlpha(0.0f);
                                    }
                                }
                                else {
                                    if ((mSelectContainer != null) && (mSelectButton != null)) {
                                        mSelectContainer.setRotation(-45.0f * reverseInterpolatedTime);
                                        mSelectButton.setScaleX(interpolatedTime);
                                        mSelectButton.setScaleY(interpolatedTime);
                                        mSelectButton.setAlpha(interpolatedTime);
                                    }
                                }

                                // The price slides back up on a sine ease. The top margin is 80 dp
                                // at t = 0, about 31.9 dp at t = 0.5 and 12 dp at t = 1, the value
                                // the unanimated branch sets.
                                if (addPart && (mFirstJobNameView == null)) {
                                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mJobPriceView.getLayoutParams();
                                    params.topMargin = (int) Device.dpToPixels(parentContext, 80 - ((float) Math.sin(Math.PI * interpolatedTime * 0.5) * 68.0f));
                                    mJobPriceView.requestLayout();
                                }

                                mBaseLayout.setCardElevation(4.0f * reverseInterpolatedTime);

                                // The indicator disappears only in the last fifth. mIsAnimating is
                                // cleared on the final frame, where interpolatedTime is exactly 1.
                                if (interpolatedTime > 0.8f) {
                                    mCartIndicatorView.setVisibility(View.GONE);
                                }

                                if (interpolatedTime == 1.0f) {
                                    mIsAnimating = false;
                                }
                            }
                        };

                        // The duration depends on the layout: 300 ms when the price must slide
                        // back, 200 ms for layouts with the minus control, 100 ms otherwise.
                        if (addPart && (mFirstJobNameView == null)) {
                            a.setDuration(300);
                        }
                        else if (mSelectOrRemoveContainer != null){
                            a.setDuration(200);
                        }
                        else {
                            a.setDuration(100);
                        }

                        mBaseLayout.startAnimation(a);
                    }
                    else {
                        // An unanimated deselect jumps to the resting pose a freshly bound
                        // unselected row shows: strip width 0, ripple collapsed, controls
                        // unturned, no elevation and no indicator.
                        if (mAddedView != null) {
                            mAddedView.getLayoutParams().width = 0;
                            mAddedView.requestLayout();
                        }

                        mRipple.setScaleX(0.01f);
                        mRipple.setScaleY(0.01f);

                        if ((mSelectContainer != null) && (mSelectButton != null)) {
                            mSelectContainer.setRotation(0.0f);
                            mSelectButton.setScaleX(1.0f);
                            mSelectButton.setScaleY(1.0f);
                            mSelectButton.setAlpha(1.0f);
                        }
                        else if ((mSelectOrRemoveContainer != null) && (mSelectButton != null) && (mRemoveButton != null)) {
                            mSelectOrRemoveContainer.setRotation(0.0f);
                        }

                        if (mClearButton != null) {
                            mClearButton.setAlpha(0.0f);
                        }

                        mBaseLayout.setCardElevation(0.0f);
                        mCartIndicatorView.setVisibility(View.GONE);

                        // This depends on the panel being in the layout, not on addPart. Whenever
                        // the layout has the panel, the subjob labels and the 12 dp price margin
                        // are restored.
                        if (mAddedPart != null) {
                            mAddedPart.setVisibility(View.GONE);

                            if (mFirstJobNameView != null) {
                                mFirstJobNameView.setVisibility(View.VISIBLE);
                                mFirstJobPriceView.setVisibility(View.VISIBLE);
                            } else {
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mJobPriceView.getLayoutParams();
                                params.topMargin = (int) Device.dpToPixels(parentContext, 12);
                                mJobPriceView.requestLayout();
                            }

                            if (mSecondJobNameView != null) {
                                mSecondJobNameView.setVisibility(View.VISIBLE);
                                mSecondJobPriceView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Unlike setSelectionState, the early return covers the whole method: a repeated animated
         * call with the same state does nothing, while an unanimated call always reapplies. The
         * count follows the base row's rules: the cart entry for the extra kind, else 1, or 0
         * through setExtraQuantity when deselecting.
         */
        void setExtraSelectionState(final boolean selected, boolean playAnimation){
            if ((mExtraSelectionState == selected) && (playAnimation)){
                return;
            }

            mExtraSelectionState = selected;
            OrderJob job;

            if (selected) {
                if (parentContext != null){
                    job = CART.findJob(parentContext, mExtraJob.kind);

                    if ((job != null) && (job.jobQuantity != null)){
                        mExtraQuantity = job.jobQuantity;
                    }
                    else{
                        mExtraQuantity = 1;
                    }
                }
                else{
                    mExtraQuantity = 1;
                }
            }
            else{
                // reset the extra quantity display
                setExtraQuantity(0, playAnimation);
            }

            // The counter is hidden and grown back the same way as the base row's, with the label
            // written before it shows.
            if (mExtraQuantityContainer != null){
                mExtraQuantityContainer.setScaleX(0.0f);
                mExtraQuantityContainer.setScaleY(0.0f);

                if (mExtraQuantityView != null){
                    if (mDisplayedExtraQuantity != mExtraQuantity){
                        if (mExtraQuantity > 1){
                            if (parentContext != null){
                                mExtraQuantityView.setText(String.format(LOCALE.INDONESIA, parentContext.getString(R.string.x_cars), mExtraQuantity));
                            }
                        }
                        else{
                            if (parentContext != null){
                                mExtraQuantityView.setText(String.format(LOCALE.INDONESIA, parentContext.getString(R.string.x_car), mExtraQuantity));
                            }
                        }

                        mDisplayedExtraQuantity = mExtraQuantity;
                    }
                }
            }

            if (selected){
                if (playAnimation) {
                    // Runs for 400 ms on the extra container. The counter grows in the first half,
                    // the extra ripple expands, the plus circle grows in the second half, the
                    // minus control turns to -135 degrees with a 100 dp margin, and the indicator
                    // appears after a fifth of the time.
                    Animation a = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            if (mExtraQuantityContainer != null) {
                                if (interpolatedTime >= 0.5f) {
                                    ((FrameLayout.LayoutParams) mExtraQuantityContainer.getLayoutParams()).rightMargin = (int) Device.dpToPixels(parentContext, 20);
                                    mExtraQuantityContainer.requestLayout();

                                    mExtraQuantityContainer.setScaleX(1.0f);
                                    mExtraQuantityContainer.setScaleY(1.0f);
                                    mExtraQuantityContainer.setAlpha(1.0f);
                                }
                                else {
                                    ((FrameLayout.LayoutParams) mExtraQuantityContainer.getLayoutParams()).rightMargin = (int) Device.dpToPixels(parentContext, 20 * interpolatedTime * 2.0f);
                                    mExtraQuantityContainer.requestLayout();

                                    mExtraQuantityContainer.setScaleX(interpolatedTime * 2.0f);
                                    mExtraQuantityContainer.setScaleY(interpolatedTime * 2.0f);
                                    mExtraQuantityContainer.setAlpha(interpolatedTime * 2.0f);
                                }
                            }

                            float rippleScale = 0.01f + (80.0f * interpolatedTime);
                            if (mExtraRipple != null) {
                                mExtraRipple.setScaleX(rippleScale);
                                mExtraRipple.setScaleY(rippleScale);
                            }

                            if (mExtraSelectOrRemoveContainer != null){
                                if (interpolatedTime >= 0.5f) {
                                    if (mExtraAddCircle != null) {
                                        mExtraAddCircle.setScaleX(interpolatedTime * 2.0f - 1.0f);
                                        mExtraAddCircle.setScaleY(interpolatedTime * 2.0f - 1.0f);
                                    }
                                }
                                else {
                                    if (mExtraAddCircle != null) {
                                        mExtraAddCircle.setScaleX(0.0f);
                                        mExtraAddCircle.setScaleY(0.0f);
                                    }
                                }

                                if (mExtraSelectButton != null) {
                                    mExtraSelectButton.setScaleY(1.0f);
                                }
                                if (mExtraClearButton != null) {
                                    mExtraClearButton.setAlpha(interpolatedTime);
                                }
                            }

                            if ((mExtraSelectOrRemoveContainer != null) && (mExtraAddContainer != null) && (mExtraRemoveButton != null)) {
                                mExtraSelectOrRemoveContainer.setRotation(-135.0f * interpolatedTime);
                                mExtraAddContainer.setRotation(-90.0f * interpolatedTime);
                                ((FrameLayout.LayoutParams) mExtraSelectOrRemoveContainer.getLayoutParams()).rightMargin = (int) Device.dpToPixels(parentContext, 100 * interpolatedTime);

                                mExtraSelectOrRemoveContainer.requestLayout();

                                if (mExtraSelectOrRemoveCircle != null) {
                                    ((FrameLayout.LayoutParams) mExtraSelectOrRemoveCircle.getLayoutParams()).rightMargin = (int) Device.dpToPixels(parentContext, 100 * interpolatedTime);
                                    mExtraSelectOrRemoveCircle.requestLayout();
                                    mExtraSelectOrRemoveCircle.setScaleX(interpolatedTime);
                                    mExtraSelectOrRemoveCircle.setScaleY(interpolatedTime);
                                }
                            }

                            if (mExtraCartIndicatorView != null){
                                if (interpolatedTime > 0.2f) {
                                    mExtraCartIndicatorView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    };

                    a.setFillAfter(true);
                    a.setDuration(400);

                    // The animation starts only when the layout has an extra container. The views
                    // it animates are still checked one by one inside it.
                    if (mExtraContainer != null) {
                        mExtraContainer.startAnimation(a);
                    }
                }
                else{
                    // The unanimated select jumps to the end values of the extra select animation.
                    if (mExtraQuantityContainer != null){
                        ((FrameLayout.LayoutParams) mExtraQuantityContainer.getLayoutParams()).rightMargin = (int) Device.dpToPixels(parentContext, 20);
                        mExtraQuantityContainer.requestLayout();
                        mExtraQuantityContainer.setScaleX(1.0f);
                        mExtraQuantityContainer.setScaleY(1.0f);
                    }

                    if (mExtraRipple != null) {
                        mExtraRipple.setScaleX(80.01f);
                        mExtraRipple.setScaleY(80.01f);
                    }

                    if ((mExtraSelectOrRemoveContainer != null) && (mExtraAddContainer != null) && (mExtraSelectButton != null) && (mExtraRemoveButton != null)) {
                        mExtraSelectOrRemoveContainer.setRotation(-135.0f);
                        mExtraSelectButton.setScaleY(0.0f);
                        mExtraAddContainer.setRotation(-90.0f);
                        ((FrameLayout.LayoutParams) mExtraSelectOrRemoveContainer.getLayoutParams()).rightMargin = (int) Device.dpToPixels(parentContext, 100);

                        mExtraSelectOrRemoveContainer.requestLayout();

                        if ((mExtraSelectOrRemoveCircle != null) && (mExtraAddCircle != null)) {
                            ((FrameLayout.LayoutParams) mExtraSelectOrRemoveCircle.getLayoutParams()).rightMargin = (int) Device.dpToPixels(parentContext, 100);
                            mExtraSelectOrRemoveCircle.requestLayout();
                            mExtraSelectOrRemoveCircle.setScaleX(1.0f);
                            mExtraSelectOrRemoveCircle.setScaleY(1.0f);
                            mExtraAddCircle.setScaleX(1.0f);
                            mExtraAddCircle.setScaleY(1.0f);
                        }

                        if (mExtraClearButton != null) {
                            mExtraClearButton.setAlpha(1.0f);
                        }
                    }

                    if (mExtraCartIndicatorView != null){
                        mExtraCartIndicatorView.setVisibility(View.VISIBLE);
                    }
                }
            }
            else if (playAnimation){
                // Reverse of the extra select animation. mIsExtraAnimating blocks the extra
                // add-to-cart taps until its last frame.
                mIsExtraAnimating = true;

                Animation a = new Animation()
                {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t)
                    {
                        float reverseInterpolatedTime = (1.0f - interpolatedTime);

                        float rippleScale = 0.01f + (80.0f * reverseInterpolatedTime);
                        if (mExtraRipple != null) {
                            mExtraRipple.setScaleX(rippleScale);
                            mExtraRipple.setScaleY(rippleScale);
                        }

                        if (mExtraAddCircle != null) {
                            if (interpolatedTime >= 0.5f) {
                                mExtraAddCircle.setScaleX(0.0f);
                                mExtraAddCircle.setScaleY(0.0f);
                            }
                            else {
                                mExtraAddCircle.setScaleX(interpolatedTime * 2.0f - 1.0f);
                                mExtraAddCircle.setScaleY(interpolatedTime * 2.0f - 1.0f);
                            }
                        }

                        if (mExtraSelectButton != null) {
                            mExtraSelectButton.setScaleY(2.0f - (interpolatedTime * 2.0f));
                        }

                        if (mExtraClearButton != null) {
                            mExtraClearButton.setAlpha(reverseInterpolatedTime);
                        }

                        if ((mExtraSelectOrRemoveContainer != null) && (mExtraAddContainer != null) && (mExtraRemoveButton != null)) {
                            mExtraSelectOrRemoveContainer.setRotation(-135.0f * reverseInterpolatedTime);
                            mExtraAddContainer.setRotation(-90.0f * reverseInterpolatedTime);
                            ((FrameLayout.LayoutParams) mExtraSelectOrRemoveContainer.getLayoutParams()).rightMargin = (int) Device.dpToPixels(parentContext, 100 * reverseInterpolatedTime);

                            mExtraSelectOrRemoveContainer.requestLayout();

                            if (mExtraSelectOrRemoveCircle != null) {
                                ((FrameLayout.LayoutParams) mExtraSelectOrRemoveCircle.getLayoutParams()).rightMargin = (int) Device.dpToPixels(parentContext, 100 * reverseInterpolatedTime);
                                mExtraSelectOrRemoveCircle.requestLayout();
                                mExtraSelectOrRemoveCircle.setScaleX(reverseInterpolatedTime);
                                mExtraSelectOrRemoveCircle.setScaleY(reverseInterpolatedTime);
                            }
                        }

                        if (mExtraCartIndicatorView != null){
                            if (interpolatedTime > 0.8f) {
                                mExtraCartIndicatorView.setVisibility(View.GONE);
                            }
                        }

                        if (interpolatedTime == 1.0f) {
                            mIsExtraAnimating = false;
                        }
                    }
                };

                // 200 ms when the add-on has a minus control, 100 ms otherwise, matching the base
                // row's timings.
                if (mExtraSelectOrRemoveContainer != null){
                    a.setDuration(200);
                }
                else {
                    a.setDuration(100);
                }

                if (mExtraContainer != null) {
                    mExtraContainer.startAnimation(a);
                }
            }
            else{
                // The add-on's unanimated resting pose: ripple collapsed, controls unturned, clear
                // glyph hidden and indicator gone.
                if (mExtraRipple != null) {
                    mExtraRipple.setScaleX(0.01f);
                    mExtraRipple.setScaleY(0.01f);
                }

                if ((mExtraSelectOrRemoveContainer != null) && (mExtraSelectButton != null) && (mExtraRemoveButton != null)) {
                    mExtraSelectOrRemoveContainer.setRotation(0.0f);
                }

                if (mExtraClearButton != null) {
                    mExtraClearButton.setAlpha(0.0f);
                }

                if (mExtraCartIndicatorView != null){
                    mExtraCartIndicatorView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Runs on every bind, including recycled holders, so it rewrites every view it touches. A
         * job with subjobs must have at least two, since both are read by index.
         */
        void bindJob(Job job) {

            mJob = job;

            if (mJob.subjobs != null) {
                mFirstJob = mJob.subjobs.get(0);
                mSecondJob = mJob.subjobs.get(1);
            }

            // Only the two wash kinds get an add-on, fetched from JOBS. Every other kind sets
            // mExtraJob to null, so a recycled holder drops the previous row's add-on.
            switch (mJob.kind) {
                case "carwash.detailing":
                    mExtraJob = JOBS.getHandWaxForCarwash();
                    break;

                case "waterlesscarwash.detailing":
                    mExtraJob = JOBS.getHandWaxForWaterlessCarwash();
                    break;

                default:
                    mExtraJob = null;
                    break;
            }

            if (parentContext != null) {
                mJobNameView.setText(job.getName(parentContext));

                if ((mExtraJobNameView != null) && (mExtraJob != null)) {
                    mExtraJobNameView.setText(R.string.add_hand_wax);
                }

                if ((mExtraPartModelView != null) && (mExtraJob != null)) {
                    mExtraPartModelView.setText(mExtraJob.getName(parentContext));
                }
            }

            // Visibility is reset first because the dash branch hides the specs text and the
            // holder may be recycled.
            mJobSpecsView.setVisibility(View.VISIBLE);
            // A description that starts with a dash is shown only as a bullet list. '- Wash- Dry'
            // splits on '- ' into '', 'Wash' and 'Dry'. The empty leading piece is dropped,
            // leaving two items for PartSpecificationRecyclerViewAdapter.
            if (job.description.startsWith("- ")){
                mJobSpecsView.setVisibility(View.GONE);

                String[] descriptions = job.description.split("- ");
                ArrayList<String> jobSpecs = new ArrayList<>();

                for (int i = 0; i < descriptions.length; i++){
                    if (!descriptions[i].equals("")){
                        jobSpecs.add(descriptions[i]);
                    }
                }

                mJobListSpecsView.setLayoutManager(new LinearLayoutManager(parentContext));
                mJobListSpecsView.setAdapter(new PartSpecificationRecyclerViewAdapter(parentContext, jobSpecs));
            }
            else if (job.description.indexOf(": -") > 0){
                String[] mainDescriptions = job.description.split(": - ");
                mJobSpecsView.setText(mainDescriptions[0] + ":");
                String[] descriptions = mainDescriptions[1].split("- ");

                ArrayList<String> jobSpecs = new ArrayList<>();

                for (int i = 0; i < descriptions.length; i++){
                    jobSpecs.add(descriptions[i]);
                }

                mJobListSpecsView.setLayoutManager(new LinearLayoutManager(parentContext));
                mJobListSpecsView.setAdapter(new PartSpecificationRecyclerViewAdapter(parentContext, jobSpecs));
            }
            else{
                mJobSpecsView.setText(job.description);
            }

            // Prices are grouped with the Indonesian NumberFormat after a fixed Rp prefix.
            if (mJobPriceView != null){
                mJobPriceView.setText(String.format("Rp %s", NumberFormat.getInstance(LOCALE.INDONESIA).format(job.price)));
            }

            if ((mExtraJobPriceView != null) && (mExtraJob != null)) {
                mExtraJobPriceView.setText(String.format("Rp %s", NumberFormat.getInstance(LOCALE.INDONESIA).format(mExtraJob.price)));
            }

            // The crossed-out list price, the sale sign and the discount show only when a list
            // price exists and is higher than the price. A list price of 100000 and a price of
            // 75000 give (25000 / 100000) × 100 = 25, rounded before it is formatted into
            // percent_off.
            if (mJobListPriceContainer != null) {
                if ((job.listPrice != null) && (job.listPrice > job.price)) {
                    mJobListPriceContainer.setVisibility(View.VISIBLE);
                    mJobListPriceView.setText(String.format("Rp %s", NumberFormat.getInstance(LOCALE.INDONESIA).format(job.listPrice)));
                    mJobListPriceView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                    if (mSaleSign != null) mSaleSign.setVisibility(View.VISIBLE);

                    // Checking for a positive list price keeps the division from running on zero.
                    if (job.listPrice > 0) {
                        double discount = ((double)(job.listPrice - job.price)/(double)job.listPrice)*100.0;
                        discount =  Math.round(discount);

                        mJobDiscountRateView.setText(String.format(parentContext.getString(R.string.percent_off), NumberFormat.getInstance(LOCALE.INDONESIA).format(discount)));
                        mJobDiscountRateView.setVisibility(View.VISIBLE);
                    }
                    else {
                        mJobDiscountRateView.setVisibility(View.GONE);
                    }
                }
                else {
                    mJobListPriceContainer.setVisibility(View.GONE);

                    if (mSaleSign != null) mSaleSign.setVisibility(View.GONE);
                }
            }

            // Layouts with subjob rows read mFirstJob and mSecondJob, so they need a job with at
            // least two subjobs.
            if (mFirstJobPriceView != null){
                mFirstJobNameView.setText(Job.getSubjobName(parentContext, mFirstJob.kind));
                mFirstJobPriceView.setText(String.format("Rp %s", NumberFormat.getInstance(LOCALE.INDONESIA).format(mFirstJob.price)));
            }

            if (mSecondJobPriceView != null){
                mSecondJobNameView.setText(Job.getSubjobName(parentContext, mSecondJob.kind));
                mSecondJobPriceView.setText(String.format("Rp %s", NumberFormat.getInstance(LOCALE.INDONESIA).format(mSecondJob.price)));
            }

            // The icon is set only when the job provides one; otherwise the view keeps its current
            // image.
            Integer iconResource = job.getIcon();
            if (iconResource != null) mJobIconView.setImageResource(iconResource);

            if (mExtraJobIconView != null) {
                if (mExtraJob != null) {
                    iconResource = mExtraJob.getIcon();
                    if (iconResource != null) mExtraJobIconView.setImageResource(iconResource);
                }
            }

            // Selection comes from the selected list, and the cart lookup that follows sets the
            // quantity. setQuantity runs after setSelectionState, so its pose of the minus control
            // for that quantity is the one that stays.
            setSelectionState(mSelectedJobs.get().contains(mJob), false);

            {
                OrderJob orderJob = CART.findJob(parentContext, mJob.kind);

                if (orderJob != null) {
                    if (orderJob.jobQuantity != null){
                        setQuantity(orderJob.jobQuantity, false);
                    }
                    else{
                        setQuantity(1, false);
                    }

                    // The add-on is restored only when the base job is in the cart, and only for
                    // the two wash kinds, each looked up under its own hand-wax kind. Its quantity
                    // is applied after its selection for the same reason as the base row.
                    if (mJob.kind.equals("carwash.detailing")) {
                        orderJob = CART.findJob(parentContext, "forcarwash.handwax.detailing");

                        if (orderJob != null) {
                            setExtraSelectionState(true, false);
                            if (orderJob.jobQuantity != null) {
                                setExtraQuantity(orderJob.jobQuantity, false);
                            }
                        }
                    }
                    else if (mJob.kind.equals("waterlesscarwash.detailing")) {
                        orderJob = CART.findJob(parentContext, "forwaterlesscarwash.handwax.detailing");

                        if (orderJob != null) {
                            setExtraSelectionState(true, false);
                            if (orderJob.jobQuantity != null) {
                                setExtraQuantity(orderJob.jobQuantity, false);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each base callback has an extra-job twin. Holders pass their mJob to the first four methods
     * and their mExtraJob to the last four, and call them only in response to taps.
     */
    interface OnSelectJobEventListener {
        void onSelectJob(Job job);
        void onDeselectJob(Job job);
        void onIncreaseQuantity(Job job);
        void onDecreaseQuantity(Job job);
        void onSelectExtraJob(Job extraJob);
        void onDeselectExtraJob(Job extraJob);
        void onIncreaseExtraQuantity(Job extraJob);
        void onDecreaseExtraQuantity(Job extraJob);
    }
}
