/*
 * Shows a list of parts as cards, each with one or two add-to-cart controls, and passes taps to a
 * listener. The adapter reads the caller's part list and selected-part list through weak
 * references. It picks the oil layout for parts whose job kind is "oli.ganti" and binds each row's
 * name, prices, promo, spec bullets and selection look. A row's look changes only when
 * setPartSelected or setPartDeselected is called, or when a row is bound or reattached and reads
 * mSelectedParts. Attached holders are tracked in mViewHolders so those calls can find a part's
 * row and animate it. Oil rows have a with-filter control set (row type 2) and a no-filter set
 * (any other row type, 1 here).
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

import pellevio.montirid.R;
import pellevio.montirid.data.JOBS;
import pellevio.montirid.data.LOCALE;
import pellevio.montirid.helpers.Device;
import pellevio.montirid.model.Car;
import pellevio.montirid.model.Job;
import pellevio.montirid.model.Part;
import pellevio.montirid.model.Prescription;

/**
 * The selected list belongs to the caller and is only read here. Each ViewHolder keeps its own
 * flag, used to decide whether a state change needs animating.
 */
class JobSubcategoryRecyclerViewAdapter extends RecyclerView.Adapter<JobSubcategoryRecyclerViewAdapter.ViewHolder> {

    /**
     * Callbacks for taps on a row's controls. In this adapter extraPart is the oil filter or null,
     * and partThirdMember is always null. Whether a tap selects or deselects is decided in the
     * ViewHolder click listeners, not by the receiver.
     */
    interface OnSelectPartEventListener {
        void onSelectPart(Part part, Part extraPart, Part partThirdMember);

        void onDeselectPart(Part part);
    }

    /**
     * The caller's list of parts to show, held weakly. Every access uses the result of get()
     * directly, so the caller must keep the list strongly reachable while the adapter is in use.
     */
    private final WeakReference<ArrayList<Part>> mParts;
    /**
     * The caller's list of selected parts. It is read with contains() to restore row state on bind
     * and attach and to choose what a tap does; it is never modified here.
     */
    private final WeakReference<ArrayList<Part>> mSelectedParts;
    private final OnSelectPartEventListener mListener;
    /**
     * Holders now attached to the window. onViewAttachedToWindow adds them and
     * onViewDetachedFromWindow removes them; getViewHolderForPart searches only these.
     */
    private final ArrayList<ViewHolder> mViewHolders;
    /**
     * When null, getItemCount returns 0 so nothing is shown, and the oil view type is never
     * chosen.
     */
    private final Car mCar;
    /**
     * Context of the RecyclerView, captured in onCreateViewHolder and reused by every holder for
     * strings and dp conversion. bindPart runs only on a holder that was already created, so this
     * is set by then.
     */
    private Context parentContext;

    JobSubcategoryRecyclerViewAdapter(Car car, ArrayList<Part> parts, ArrayList<Part> selectedParts, OnSelectPartEventListener listener) {
        mCar = car;
        mParts = new WeakReference<>(parts);
        mSelectedParts = new WeakReference<>(selectedParts);
        mViewHolders = new ArrayList<>();
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        parentContext = parent.getContext();

        View view = null;

        // Type 5 comes from getItemViewType for oil-change parts. The oil layout provides the
        // no-filter controls; the holder null-checks those views wherever a layout may lack them.
        if (viewType != 5)//Part.
            view = LayoutInflater.from(parentContext).inflate(R.layout.fragment_part, parent, false);
        else//Part-oil.
            view = LayoutInflater.from(parentContext).inflate(R.layout.fragment_part_oil, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // The type is read from the part's own Job, while bindPart decides oil handling from the
        // prescription's Job. Both must agree for an oil row to get both the oil layout and the
        // oil binding.
        Part part = mParts.get().get(position);
        Job job = part.getJob();

        int viewType = 1;

        // With no car every row is type 1, though getItemCount is then 0 anyway.
        if (mCar != null && job != null) {
            if (job.kind.equals("oli.ganti"))
                viewType = 5;
        }

        return viewType;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.bindPart(mParts.get().get(position));
    }

    @Override
    public int getItemCount() {
        if (mCar != null)
            return mParts.get().size();
        else
            return 0;
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // RecyclerView can attach a holder that was bound before the selection changed. So the
        // selection look is reapplied here without animation (newState false) when a holder joins
        // the tracked set. The contains check keeps one entry per holder.
        if (!mViewHolders.contains(holder)) {
            mViewHolders.add(holder);

            //Sometimes new ViewHolder is created after part has been selected.
            //Now that we know Part as soon as view is bind to it, we set as selected here if it is in the list selectedParts.
            Job selectedJob = holder.mPart.getJob();

            // Oil rows show selection on the with-filter controls (type 2) when the oil filter is
            // selected, else on the no-filter controls (type 1). Example: selected = [thisOil,
            // filter] gives selected true on type 2; selected = [thisOil] gives selected true on
            // type 1.
            if (selectedJob != null && selectedJob.kind.equals("oli.ganti")) {
                Part oilFilter = JOBS.getOilFilter();

                holder.setSelectionState(mSelectedParts.get().contains(holder.mPart), mSelectedParts.get().contains(oilFilter) ? 2 : 1, false);
            } else {
                // Non-oil rows use only the with-filter set of controls, so they always use row
                // type 2.
                holder.setSelectionState(mSelectedParts.get().contains(holder.mPart), 2, false);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        // Dropping detached holders keeps setPartSelected from animating off-screen views; their
        // state is restored on the next bind or attach.
        if (mViewHolders.contains(holder)) {
            mViewHolders.remove(holder);
        }
    }

    /**
     * Matches by reference, not equals(), so the Part passed in must be the same instance held in
     * the part list. Returns null when that part's row is not attached.
     */
    private ViewHolder getViewHolderForPart(Part part) {
        for (ViewHolder holder : mViewHolders) {
            if (holder.mPart == part)
                return holder;
        }

        return null;
    }

    /**
     * Animates the row into the selected look when its holder is attached; otherwise nothing
     * happens here. The later restore reads mSelectedParts, so the part must already be in that
     * list for its row to come back selected.
     */
    void setPartSelected(Part part, int rowType) {
        ViewHolder holder = getViewHolderForPart(part);

        if (holder != null)
            holder.setSelectionState(true, rowType, true);
    }

    /**
     * Counterpart of setPartSelected: animates the row back to unselected, under the same
     * attached-only rule.
     */
    void setPartDeselected(Part part, int rowType) {
        ViewHolder holder = getViewHolderForPart(part);

        if (holder != null)
            holder.setSelectionState(false, rowType, true);
    }

    /**
     * Binds one part card and runs its selection animation. Its views include a with-filter
     * control set (row type 2) and a no-filter set, which is null wherever the inflated layout
     * lacks those ids.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final ImageView mPartIconView;
        final TextView mPartNameView;
        final TextView mPartSpecsView;
        final RecyclerView mJobListSpecsView;
        final TextView mPartPriceView;
        final LinearLayout mPartListPriceContainer;
        final TextView mPartListPriceView;
        final TextView mPartDiscountRateView;
        final FrameLayout mCartIndicatorView;
        final ImageView mSelectButton;
        final FrameLayout mSelectContainer;
        final TextView mAddToCart;
        final View mAddToCartButton;
        final FrameLayout mAddedView;
        final View mRipple;
        final CardView mBaseLayout;
        final TextView mPartPriceLabel;
        final TextView mPartNoFilterPriceView;
        final ImageView mNoFilterSelectButton;
        final FrameLayout mNoFilterSelectContainer;
        final TextView mNoFilterAddToCart;
        final View mNoFilterAddToCartButton;
        final FrameLayout mNoFilterAddedView;
        final View mNoFilterRipple;
        final FrameLayout mNoFilterCartIndicatorView;
        final TextView mSaleSign;

        /**
         * Set by bindPart and read by the click listeners and the adapter's attach handling; null
         * until the first bind.
         */
        Part mPart;
        /**
         * Last selection look applied, one flag for both control sets. It lets an animated call
         * with an unchanged state return early.
         */
        private boolean mSelectionState;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mPartIconView = (ImageView) view.findViewById(R.id.part_icon);
            mPartNameView = (TextView) view.findViewById(R.id.part_name);
            mPartSpecsView = (TextView) view.findViewById(R.id.part_specs);
            mJobListSpecsView = (RecyclerView) view.findViewById(R.id.recycler_part_specs);
            mPartPriceView = (TextView) view.findViewById(R.id.part_price);
            mPartListPriceContainer = (LinearLayout) view.findViewById(R.id.part_list_price_container);
            mPartListPriceView = (TextView) view.findViewById(R.id.part_list_price);
            mPartDiscountRateView = (TextView) view.findViewById(R.id.part_discount_rate);
            mCartIndicatorView = (FrameLayout) view.findViewById(R.id.cart_indicator);
            mSelectButton = (ImageView) view.findViewById(R.id.select);
            mSelectContainer = (FrameLayout) view.findViewById(R.id.select_container);
            mAddToCart = (TextView) view.findViewById(R.id.add_to_cart);
            mAddToCartButton = view.findViewById(R.id.add_to_cart_button);
            mAddedView = (FrameLayout) view.findViewById(R.id.added_container);
            mRipple = view.findViewById(R.id.ripple);
            mBaseLayout = (CardView) view.findViewById(R.id.base_layout);
            // These lookups use the generic findViewById without a cast. Ids missing from the
            // inflated layout yield null, hence the null checks before many uses below.
            mPartPriceLabel = view.findViewById(R.id.part_price_label);
            mPartNoFilterPriceView = view.findViewById(R.id.part_nofilter_price);
            mNoFilterSelectButton = view.findViewById(R.id.nofilter_select);
            mNoFilterSelectContainer = view.findViewById(R.id.nofilter_select_container);
            mNoFilterAddToCart = view.findViewById(R.id.nofilter_add_to_cart);
            mNoFilterAddToCartButton = view.findViewById(R.id.nofilter_add_to_cart_button);
            mNoFilterAddedView = view.findViewById(R.id.nofilter_added_container);
            mNoFilterRipple = view.findViewById(R.id.nofilter_ripple);
            mNoFilterCartIndicatorView = view.findViewById(R.id.nofilter_cart_indicator);
            mSaleSign = view.findViewById(R.id.sale_sign);

            //Selection state (selected or not).
            mSelectionState = false;

            // Fetched once per holder and captured by both listeners; each tap checks this
            // instance against mSelectedParts. If it is null, the with-filter control on a
            // selected oil part calls onSelectPart with a null filter instead of deselecting.
            final Part oilFilter = JOBS.getOilFilter();

            // Controls of the with-filter row. A part selected with the filter is deselected. An
            // oil part selected without the filter is reselected with the filter, which switches
            // rows; any other selected part is deselected.
            // An unselected part is selected with the filter.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mSelectedParts.get().contains(mPart)) {
                        Job partJob = mPart.getJob();

                        // Example: with selected = [thisOil], a with-filter tap fails the first
                        // test, finds an oil job, and calls onSelectPart(thisOil, filter, null).
                        // With selected = [thisOil, filter], the same tap deselects.
                        if ((oilFilter != null && mSelectedParts.get().contains(oilFilter)) || partJob == null || !partJob.kind.equals("oli.ganti")) {
                            mListener.onDeselectPart(mPart);
                        } else {
                            mListener.onSelectPart(mPart, oilFilter, null);
                        }
                    } else {
                        mListener.onSelectPart(mPart, oilFilter, null);
                    }
                }
            };

            // All three with-filter views share one listener, so a tap anywhere on that control
            // behaves the same.
            mSelectButton.setOnClickListener(listener);
            mAddToCart.setOnClickListener(listener);
            mAddToCartButton.setOnClickListener(listener);

            // Mirrors the with-filter logic. A part selected with the filter is reselected without
            // it, a part selected without the filter is deselected, and an unselected part is
            // selected without the filter. The filter test checks the whole selected list, not a
            // link to this part.
            View.OnClickListener noFilterSelectListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mSelectedParts.get().contains(mPart)) {
                        if (oilFilter != null && mSelectedParts.get().contains(oilFilter)) {
                            mListener.onSelectPart(mPart, null, null);
                        } else {
                            mListener.onDeselectPart(mPart);
                        }
                    } else {
                        mListener.onSelectPart(mPart, null, null);
                    }
                }
            };

            // Each no-filter view is wired only if the inflated layout contains it.
            if (mNoFilterSelectButton != null) {
                mNoFilterSelectButton.setOnClickListener(noFilterSelectListener);
            }

            if (mNoFilterAddToCart != null)
                mNoFilterAddToCart.setOnClickListener(noFilterSelectListener);

            if (mNoFilterAddToCartButton != null)
                mNoFilterAddToCartButton.setOnClickListener(noFilterSelectListener);
        }

        /**
         * Applies the selected or unselected look to the controls picked by rowType: 2 picks the
         * with-filter views, any other value the no-filter views. newState true animates from the
         * current look; false jumps to the end state, as used when restoring on bind and attach.
         */
        void setSelectionState(final boolean isSelected, final int rowType, boolean newState) {
            final FrameLayout addedContainer = rowType == 2 ? mAddedView : mNoFilterAddedView;
            final View ripple = rowType == 2 ? mRipple : mNoFilterRipple;
            final FrameLayout selectContainer = rowType == 2 ? mSelectContainer : mNoFilterSelectContainer;
            final ImageView selectButton = rowType == 2 ? mSelectButton : mNoFilterSelectButton;
            final FrameLayout cartIndicatorView = rowType == 2 ? mCartIndicatorView : mNoFilterCartIndicatorView;

            //If old state is same as new state and newState is set, then do nothing.
            if (mSelectionState == isSelected && newState)
                return;

            // The flag is set before any animation starts, so an identical animated call during a
            // running animation returns early. An unanimated call always reapplies the look.
            mSelectionState = isSelected;

            if (isSelected) {
                if (newState) {
                    // The animation changes nothing by itself. Each frame it sets width, scale,
                    // rotation, alpha and elevation on the chosen views from interpolatedTime,
                    // which runs from 0 to 1.
                    Animation animation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            if (addedContainer != null) {
                                ViewGroup.LayoutParams layoutParams = addedContainer.getLayoutParams();
                                // Width grows from 0 to 500 dp, rounded to the nearest pixel by
                                // adding 0.5 before truncating. At t = 0.25 it is 125 dp in
                                // pixels, and the ripple scale is 20.01.
                                layoutParams.width = (int) (Device.dpToPixels(parentContext, 500 * interpolatedTime) + 0.5);
                                addedContainer.requestLayout();
                            }

                            //Scale ripple up to about 80 times when animation is finished.
                            float rippleRatio = 0.01f + 80f * interpolatedTime;

                            if (ripple != null) {
                                ripple.setScaleX(rippleRatio);
                                ripple.setScaleY(rippleRatio);
                            }

                            // The select icon shrinks and fades during the first half. At t = 0.25
                            // the rotation is -22.5 degrees and scale and alpha are 0.5. From t =
                            // 0.5 it stays hidden at -45 degrees, the same as the unanimated
                            // selected look.
                            if (interpolatedTime >= 0.5f) {
                                if (selectContainer != null)
                                    selectContainer.setRotation(-45f);

                                if (selectButton != null) {
                                    selectButton.setScaleX(0f);
                                    selectButton.setScaleY(0f);
                                    selectButton.setAlpha(0f);
                                }
                            } else {
                                float ratio = 1 - 2 * interpolatedTime;

                                if (selectContainer != null)
                                    selectContainer.setRotation(-90 * interpolatedTime);

                                if (selectButton != null) {
                                    selectButton.setScaleX(ratio);
                                    selectButton.setScaleY(ratio);
                                    selectButton.setAlpha(ratio);
                                }
                            }

                            // Card elevation rises linearly from 0 to 4.
                            if (mBaseLayout != null) {
                                mBaseLayout.setCardElevation(4 * interpolatedTime);
                            }

                            //Show cart indicator once the animation has progressed past a threshold.
                            if (rowType == 2) {
                                if (interpolatedTime > 0.2f && cartIndicatorView != null)
                                    cartIndicatorView.setVisibility(View.VISIBLE);
                            } else {
                                // The no-filter indicator appears earlier, after 5% of the run
                                // instead of 20%.
                                if (interpolatedTime > 0.05f && cartIndicatorView != null)
                                    cartIndicatorView.setVisibility(View.VISIBLE);
                            }
                        }
                    };
                    // Fill-after holds the ripple at its final transformation. The other views
                    // keep their last values because they were set directly.
                    animation.setFillAfter(true);
                    // Selection runs for 400 ms.
                    animation.setDuration(400);

                    // The animation is attached to the ripple, so with no ripple view no frames
                    // run. The other views then stay unchanged even though mSelectionState was
                    // updated.
                    if (ripple != null)
                        ripple.startAnimation(animation);
                } else {
                    // The unanimated selected look equals the animation's last frame: 500 dp
                    // width, ripple at 80.01, icon hidden at -45 degrees, elevation 4, indicator
                    // shown.
                    if (addedContainer != null) {
                        addedContainer.getLayoutParams().width = (int) Device.dpToPixels(parentContext, 500);

                        addedContainer.requestLayout();
                    }

                    if (ripple != null) {
                        ripple.setScaleX(80.01f);
                        ripple.setScaleY(80.01f);
                    }

                    if (selectContainer != null)
                        selectContainer.setRotation(-45);

                    if (selectButton != null) {
                        selectButton.setScaleX(0);
                        selectButton.setScaleY(0);
                        selectButton.setAlpha(0);
                    }

                    mBaseLayout.setCardElevation(4);

                    if (cartIndicatorView != null)
                        cartIndicatorView.setVisibility(View.VISIBLE);
                }
            } else {
                if (newState) {
                    // Deselection reverses the selection values using inversedInterpolatedTime = 1
                    // - t, so width, ripple and elevation shrink back. At t = 0.5 the width is 250
                    // dp and the ripple scale 40.01.
                    Animation animation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            float inversedInterpolatedTime = 1 - interpolatedTime;

                            if (addedContainer != null) {
                                ViewGroup.LayoutParams layoutParams = addedContainer.getLayoutParams();
                                layoutParams.width = (int) Device.dpToPixels(parentContext, 500 * inversedInterpolatedTime);
                                addedContainer.requestLayout();
                            }

                            //Scale ripple back down from about 80 times as the animation runs.
                            float rippleRatio = 0.01f + 80f * inversedInterpolatedTime;

                            if (ripple != null) {
                                ripple.setScaleX(rippleRatio);
                                ripple.setScaleY(rippleRatio);
                            }

                            // Only the first frame (t = 0) keeps the icon hidden at -45 degrees.
                            // After that the icon grows and fades in with t while rotating back
                            // toward 0; at t = 0.5 it is at -22.5 degrees with scale 0.5.
                            if (inversedInterpolatedTime == 1f) {
                                if (selectContainer != null)
                                    selectContainer.setRotation(-45f);

                                if (selectButton != null) {
                                    selectButton.setScaleX(0f);
                                    selectButton.setScaleY(0f);
                                    selectButton.setAlpha(0f);
                                }
                            } else {
                                if (selectContainer != null)
                                    selectContainer.setRotation(-45 * inversedInterpolatedTime);

                                if (selectButton != null) {
                                    selectButton.setScaleX(interpolatedTime);
                                    selectButton.setScaleY(interpolatedTime);
                                    selectButton.setAlpha(interpolatedTime);
                                }
                            }

                            if (mBaseLayout != null) {
                                mBaseLayout.setCardElevation(4 * inversedInterpolatedTime);
                            }

                            //Hide cart indicator when animation is close to finish.
                            if (rowType == 2) {
                                if (interpolatedTime > 0.8f && cartIndicatorView != null)
                                    cartIndicatorView.setVisibility(View.GONE);
                            } else {
                                // The no-filter indicator hides later, after 95% of the run
                                // instead of 80%.
                                if (interpolatedTime > 0.95f && cartIndicatorView != null)
                                    cartIndicatorView.setVisibility(View.GONE);
                            }
                        }
                    };
                    animation.setFillAfter(true);
                    // Deselection is faster, at 100 ms.
                    animation.setDuration(100);

                    if (ripple != null)
                        ripple.startAnimation(animation);
                } else {
                    // Unanimated unselected look: zero width, ripple at 0.01, icon upright and
                    // fully opaque, no elevation, indicator gone.
                    if (addedContainer != null) {
                        addedContainer.getLayoutParams().width = 0;
                        addedContainer.requestLayout();
                    }

                    if (ripple != null) {
                        ripple.setScaleX(0.01f);
                        ripple.setScaleY(0.01f);
                    }

                    if (selectContainer != null)
                        selectContainer.setRotation(0);

                    if (selectButton != null) {
                        selectButton.setScaleX(1f);
                        selectButton.setScaleY(1f);
                        selectButton.setAlpha(1f);
                    }

                    if (mBaseLayout != null) {
                        mBaseLayout.setCardElevation(0);
                    }

                    if (cartIndicatorView != null)
                        cartIndicatorView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Fills the views from the part and restores its selection look. Holders are recycled, so
         * a view keeps its previous content wherever a branch below leaves it untouched.
         */
        void bindPart(Part part) {
            // Stored first because the click listeners and the final setSelectionState call read
            // mPart.
            mPart = part;

            Prescription prescription = part.getPrescription();
            Job associatedJob = null;

            if (prescription != null) {
                associatedJob = prescription.getJob();
            }

            // The job-specific steps below key off this kind from the prescription's Job. With no
            // prescription or job, jobName is null and the price label, no-filter price, spec
            // bullets and selection restore are skipped.
            String jobName = associatedJob != null ? associatedJob.kind : null;

            mPartNameView.setText(part.getName());
            mPartSpecsView.setText(part.description);
            // The raw description stays hidden; it reaches the user through the spec bullets built
            // below.
            mPartSpecsView.setVisibility(View.GONE);

            // Price = unit price × prescribed amount + the job's own price. Example: price 50000,
            // amount 4 and job price 30000 give 230000, shown after "Rp " and grouped for
            // LOCALE.INDONESIA. Oil rows overwrite this below when a car and filter price are
            // known.
            if (prescription != null && associatedJob != null)
                mPartPriceView.setText(String.format("Rp %s", NumberFormat.getInstance(LOCALE.INDONESIA).format(part.price.longValue() * prescription.amount + associatedJob.price.longValue())));

            //Check if part is in promo.
            if (mPartListPriceContainer != null) {
                // A promo shows only when a list price exists and is above the sale price;
                // otherwise the container and sale sign are hidden.
                if (part.listPrice != null && part.listPrice > part.price) {
                    mPartListPriceContainer.setVisibility(View.VISIBLE);

                    mPartListPriceView.setText(String.format("Rp %s", NumberFormat.getInstance(LOCALE.INDONESIA).format(part.listPrice)));
                    mPartListPriceView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                    if (mSaleSign != null) {
                        mSaleSign.setVisibility(View.VISIBLE);

                        //Battery parts use the trade-in cashback text on the sale sign.
                        if (jobName != null && jobName.equals("aki.ganti"))
                            mSaleSign.setText(R.string.trade_in_cashback);
                    }

                    if (part.listPrice > 0) {
                        // The discount is rounded to a whole percent. List 100000 and price 85000
                        // give 15000 / 100000 × 100 = 15, shown as "-15%". The division happens
                        // only for a positive list price.
                        double discountRate = Math.round((part.listPrice - part.price) / (double) part.listPrice.longValue() * 100.00);

                        mPartDiscountRateView.setText(String.format("-%s%%", NumberFormat.getInstance(LOCALE.INDONESIA).format(discountRate)));
                        mPartDiscountRateView.setVisibility(View.VISIBLE);
                    } else {
                        mPartDiscountRateView.setVisibility(View.GONE);
                    }
                }
                //No promo now; ensure container is not visible
                else {
                    mPartListPriceContainer.setVisibility(View.GONE);

                    if (mSaleSign != null)
                        mSaleSign.setVisibility(View.GONE);
                }
            }

            if (jobName != null) {
                if (mPartPriceLabel != null) {
                    // Oil rows label the price with the prescribed amount and unit; other kinds
                    // hide the label.
                    if (parentContext != null && jobName.equals("oli.ganti")) {
                        mPartPriceLabel.setText(String.format(LOCALE.INDONESIA, parentContext.getString(R.string.oil_price_label_format), prescription.amount, prescription.unit));
                        mPartPriceLabel.setVisibility(View.VISIBLE);
                    } else {
                        mPartPriceLabel.setVisibility(View.GONE);
                    }
                }

                if (mPartNoFilterPriceView != null) {
                    if (jobName.equals("oli.ganti")) {
                        // The no-filter price is only oil cost × amount, without the job or filter
                        // price. Price 50000 and amount 4 give 200000.
                        mPartNoFilterPriceView.setText(String.format("Rp %s", NumberFormat.getInstance(LOCALE.INDONESIA).format(part.price.longValue() * prescription.amount)));
                        mPartNoFilterPriceView.setVisibility(View.VISIBLE);
                    } else {
                        mPartNoFilterPriceView.setVisibility(View.GONE);
                    }
                }

                // Spec bullets are built fresh on each bind. Kinds or battery types not listed
                // below leave the list empty.
                ArrayList<String> bottomPoints = new ArrayList<>();

                switch (jobName) {
                    case ("oli.ganti"):
                        Long filterPrice = JOBS.getOilFilterPrice();

                        // With a known filter price, the bullets mention the filter and the main
                        // price becomes oil cost plus filter price, e.g. 200000 + 45000 = 245000.
                        // Without one, the without-filter wording is used and the earlier price
                        // stays.
                        if (mCar != null && filterPrice != null) {
                            bottomPoints.add(String.format(LOCALE.INDONESIA, parentContext.getString(R.string.oil_description_format_1), part.description));
                            bottomPoints.add(String.format(LOCALE.INDONESIA, parentContext.getString(R.string.oil_description_format_2), prescription.amount, prescription.unit, mCar.year, mCar.make, mCar.model));

                            bottomPoints.add(parentContext.getString(R.string.include_oil_filter));

                            mPartPriceView.setText(String.format("Rp %s", NumberFormat.getInstance(LOCALE.INDONESIA).format(part.price.longValue() * prescription.amount + filterPrice.longValue())));
                        } else if (mCar != null) {
                            bottomPoints.add(String.format(LOCALE.INDONESIA, parentContext.getString(R.string.oil_description_format_without_filter_1), part.description));
                            bottomPoints.add(String.format(LOCALE.INDONESIA, parentContext.getString(R.string.oil_description_format_without_filter_2), prescription.amount, prescription.unit, mCar.year, mCar.make, mCar.model));
                        }

                        break;
                    case ("aki.ganti"):
                        // Battery bullets depend on part.type. Premium and Konvensional share one
                        // set; Hybrid and Maintenance Free add trade-in and three-month guarantee
                        // lines.
                        switch (part.type) {
                            case ("Premium"):
                            case ("Konvensional"):
                                bottomPoints.add(String.format(LOCALE.INDONESIA, parentContext.getString(R.string.wet_battery_description_format), part.description));

                                bottomPoints.add(parentContext.getString(R.string.wet_battery));
                                break;
                            case ("Hybrid"):
                                bottomPoints.add(String.format(LOCALE.INDONESIA, parentContext.getString(R.string.hybrid_battery_description_format), part.description));

                                bottomPoints.add(parentContext.getString(R.string.hybrid_battery));
                                bottomPoints.add(parentContext.getString(R.string.trade_ins_battery));
                                bottomPoints.add(parentContext.getString(R.string.three_months_guarantee));
                                break;
                            case ("Maintenance Free"):
                                bottomPoints.add(String.format(LOCALE.INDONESIA, parentContext.getString(R.string.dry_battery_maintenance_format), part.description));

                                bottomPoints.add(parentContext.getString(R.string.dry_battery));
                                bottomPoints.add(parentContext.getString(R.string.maintenance_free));
                                bottomPoints.add(parentContext.getString(R.string.trade_ins_battery));
                                bottomPoints.add(parentContext.getString(R.string.three_months_guarantee));
                                break;
                        }
                        break;
                    // Service kinds replace the title with a fixed string. The part's real name
                    // goes into the first bullet, followed by the service-fee line.
                    case ("depan.kampasrem.ganti.service"):
                        mPartNameView.setText(R.string.front_brake_pad);

                        bottomPoints.add(String.format(parentContext.getString(R.string.standard_description_format), part.getName()));

                        bottomPoints.add(parentContext.getString(R.string.include_service_fee));
                        break;
                    case ("belakang.kampasrem.ganti.service"):
                        mPartNameView.setText(R.string.rear_brake_pad);

                        bottomPoints.add(String.format(parentContext.getString(R.string.standard_description_format), part.getName()));

                        bottomPoints.add(parentContext.getString(R.string.include_service_fee));
                        break;
                    case ("depan.piringanrem.ganti.service"):
                        mPartNameView.setText(R.string.front_brake_disc);

                        bottomPoints.add(String.format(parentContext.getString(R.string.standard_description_format), part.getName()));

                        bottomPoints.add(parentContext.getString(R.string.include_service_fee));
                        break;
                    case ("belakang.piringanrem.ganti.service"):
                        mPartNameView.setText(R.string.rear_brake_disc);

                        bottomPoints.add(String.format(parentContext.getString(R.string.standard_description_format), part.getName()));

                        bottomPoints.add(parentContext.getString(R.string.include_service_fee));
                        break;
                    case ("busi.ganti.service"):
                        mPartNameView.setText(R.string.spark_plugs);

                        bottomPoints.add(String.format(parentContext.getString(R.string.standard_description_format), part.getName()));

                        bottomPoints.add(parentContext.getString(R.string.include_service_fee));
                        break;
                    case ("airfilter.ganti.service"):
                        mPartNameView.setText(R.string.air_filter);

                        bottomPoints.add(String.format(parentContext.getString(R.string.standard_description_format), part.getName()));

                        bottomPoints.add(parentContext.getString(R.string.include_service_fee));
                        break;
                }

                // A new layout manager and adapter are set on each bind, so a recycled row with a
                // job kind shows only this part's bullets.
                mJobListSpecsView.setLayoutManager(new LinearLayoutManager(parentContext));
                mJobListSpecsView.setAdapter(new PartSpecificationRecyclerViewAdapter(parentContext, bottomPoints));
            }

            Integer imageRes = part.getImage();

            // With no image resource the icon is left as it was.
            if (imageRes != null)
                mPartIconView.setImageResource(imageRes);

            Part oilFilter = JOBS.getOilFilter();

            //Sometimes new ViewHolder is created after part has been selected.
            //Now that we know Part as soon as view is bound to it, we set as selected here if it is in the list selectedParts.

            if (jobName != null) {
                // Uses the same row-type rule as onViewAttachedToWindow, here without animation. A
                // part with no job kind gets no restore at all.
                switch (jobName) {
                    case ("oli.ganti"):
                        if (oilFilter != null && mSelectedParts.get().contains(oilFilter)) {
                            setSelectionState(mSelectedParts.get().contains(mPart), 2, false);
                        } else {
                            setSelectionState(mSelectedParts.get().contains(mPart), 1, false);
                        }
                        break;
                    default:
                        setSelectionState(mSelectedParts.get().contains(mPart), 2, false);
                        break;
                }
            }
        }
    }
}
