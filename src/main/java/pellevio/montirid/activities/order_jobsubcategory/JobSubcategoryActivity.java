/*
 * Shows one service subcategory as a tabbed, filterable list of either parts or jobs, and keeps
 * the user's choices in the shared cart while a bottom bar shows the running total. onCreate reads
 * the category and subcategory ids from the launching intent, builds master and filtered lists
 * plus the already-selected items from the cart, and picks which list adapter to create. Each
 * adapter callback updates the local selection lists, the adapter's row state and the cart, then
 * calls updateSnackbar. The bar's action button leads to checkout through proceedToCheckout, and
 * onActivityResult continues that flow when the next screen returns.
 */
package pellevio.montirid.activities.order_jobsubcategory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pellevio.montirid.MontirApplication;
import pellevio.montirid.R;
import pellevio.montirid.data.CARS;
import pellevio.montirid.data.CART;
import pellevio.montirid.data.JOBS;
import pellevio.montirid.data.LOCALE;
import pellevio.montirid.data.VINYL;
import pellevio.montirid.helpers.Device;
import pellevio.montirid.intents.REQUEST;
import pellevio.montirid.intents.RESULT;
import pellevio.montirid.intents.SEGUE;
import pellevio.montirid.model.Car;
import pellevio.montirid.model.Category;
import pellevio.montirid.model.Job;
import pellevio.montirid.model.Order;
import pellevio.montirid.model.OrderGroup;
import pellevio.montirid.model.OrderJob;
import pellevio.montirid.model.OrderPart;
import pellevio.montirid.model.Part;
import pellevio.montirid.model.Prescription;
import pellevio.montirid.model.Subcategory;
import pellevio.montirid.model.VinylColor;
import pellevio.montirid.widget.NotifiableActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Only one listener role is live per screen: onCreate builds either mPartsViewAdapter or
 * mJobsViewAdapter, and the part callbacks use the former while the job callbacks use the latter.
 */
public class JobSubcategoryActivity extends NotifiableActivity implements JobCategoryRecyclerViewAdapter.OnSelectJobEventListener, JobSubcategoryRecyclerViewAdapter.OnSelectPartEventListener {
    /**
     * Tab labels in tab order; a tab's position indexes this list, and hasTag compares these
     * localized strings to decide which rows that tab shows.
     */
    private ArrayList<String> mFilters = new ArrayList<>();

    private Subcategory mSubcategory;
    /**
     * Master list of the subcategory's parts in display order; tab filtering rebuilds
     * mFilteredParts following this order.
     */
    private ArrayList<Part> mParts;
    /**
     * Parts currently in the cart for this screen, which can include parts not shown in the
     * filtered list.
     */
    private ArrayList<Part> mSelectedParts;
    /**
     * Groups selected parts by the id of the job their prescription points to, so choosing another
     * part for the same job can find and drop the previous group (primary, secondary and third
     * part together).
     */
    private SparseArray<ArrayList<Part>> mSelectedPartMap;
    private JobSubcategoryRecyclerViewAdapter mPartsViewAdapter;
    /**
     * The list handed to the parts adapter; tab filtering edits it in place and sends the adapter
     * matching item notifications.
     */
    private ArrayList<Part> mFilteredParts;
    private ArrayList<Job> mJobs;
    /**
     * Jobs marked selected in the jobs adapter; onCreate fills it from the cart and the selection
     * callbacks keep it in step with cart adds and removes.
     */
    private ArrayList<Job> mSelectedJobs;
    private JobCategoryRecyclerViewAdapter mJobsViewAdapter;
    /**
     * Jobs shown by the jobs adapter; starts as a copy of mJobs with per-subcategory pruning, then
     * tab filtering edits it in place.
     */
    private ArrayList<Job> mFilteredJobs;
    private TabLayout mTabLayout;
    private CoordinatorLayout mRootView;
    private ImageView mHeaderImage;
    private View mHeaderShade;
    private TextView mDescriptionView;
    private View mDescriptionDivider;
    private ImageView mChevronView;
    private TextView mInfoView;
    private FrameLayout mSnackbar;
    private Button mSnackbarAction;
    private View mSnackbarShadow;
    private TextView mSnackbarText;

    private Integer mCategoryId;
    private Integer mSubcategoryId;
    /**
     * Last vertical offset seen from the app bar, compared in the offset listeners so layout work
     * runs only when the offset really changes; 0 means fully expanded.
     */
    private int currentOffset;

    /**
     * Whether the bar sits at its on-screen position; used to skip a repeat slide in the same
     * direction.
     */
    private boolean mSnackbarShown;
    /**
     * Total last drawn in the bar, rounded to hundreds while animating; it is the starting value
     * for the next count animation.
     */
    private long mCurrentTotal;

    /**
     * Brings the bottom bar in line with the cart. An empty cart slides the bar 55dp below its
     * resting place; otherwise it shows either the selected car's name (total missing or zero) or
     * the formatted total with a review button, and slides the bar into view. animate chooses
     * animated versus immediate changes; delayed holds the number still for the first half of the
     * count animation, then pops the text larger and counts while it shrinks back.
     */
    public void updateSnackbar(final boolean animate, final boolean delayed) {
        // Converted once so the slide-out and slide-in both use the same pixel distance.
        final float translateDistance = Device.dpToPixels(this, 55.f);

        // snackbar background and action button
        if (CART.getGroups(this).isEmpty()) {
            // Hides when the bar is up, or unconditionally when not animating, so the first call
            // from onCreate places the bar offscreen without animation even though mSnackbarShown
            // starts false.
            if (mSnackbarShown || !animate) {
                if (animate) {
                    // Moves bar and shadow together from 0 to the full offset over 300ms; the
                    // shadow's translation is driven from the bar's animation so only one
                    // animation runs.
                    Animation animation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            mSnackbarShadow.setTranslationY(translateDistance * interpolatedTime);
                            mSnackbar.setTranslationY(translateDistance * interpolatedTime);
                        }
                    };
                    animation.setDuration(300);
                    animation.setInterpolator(this, android.R.anim.accelerate_decelerate_interpolator);
                    animation.setFillAfter(true);

                    mSnackbar.startAnimation(animation);
                } else {
                    mSnackbarShadow.setTranslationY(translateDistance);
                    mSnackbar.setTranslationY(translateDistance);
                }

                mSnackbarShown = false;
            }
        } else {
            // prevTotal is captured before the animation starts, so each frame blends from what
            // was on screen and not from the mCurrentTotal that the frames themselves overwrite.
            final Long total = CART.getTotal(this);
            final long prevTotal = mCurrentTotal;

            // With groups in the cart but no positive total, the bar shows the selected car's name
            // and hides the review button; if no car resolves, the previous text stays.
            if ((total == null) || (total <= 0)) {
                String carId = CART.getSelectedCarId(this);
                if (carId != null) {
                    Car car = CARS.getCar(this, carId);

                    if (car != null) {
                        String carName = car.name;
                        mSnackbarText.setText(carName);
                        mSnackbarAction.setVisibility(View.GONE);
                    }
                }
            } else {
                if (animate) {
                    Animation animation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            if (delayed) {
                                // The 600ms run is split at the midpoint. Before it both stages
                                // are 0, so the old total stays and the scale is 1. After it
                                // delayedStage rises from 0 to 1 while zoomingStage falls from 1
                                // to 0, so the text jumps to 4/3 scale and shrinks back as it
                                // counts. At time 0.75 both stages are 0.5.
                                float delayedStage = (interpolatedTime > .5F) ? (interpolatedTime - .5F) * 2.F : 0.F;
                                float zoomingStage = (interpolatedTime > .5F) ? 1.F - ((interpolatedTime - .5F) / .5F) : 0.F;

                                float stage2 = 1.F - delayedStage;
                                // Linear blend rounded to the nearest hundred: prev 100000, total
                                // 200000 and stage 0.5 give (50000 + 100000) / 100 + 0.5 = 1500.5,
                                // cast to 1500, times 100 is 150000, so the shown figure only
                                // changes in steps of 100.
                                mCurrentTotal = (int) ((stage2 * prevTotal + delayedStage * total) / 100.F + .5D) * 100;
                                mSnackbarText.setText(String.format(getString(R.string.total_rp), NumberFormat.getInstance(LOCALE.INDONESIA).format(mCurrentTotal)));

                                // zoomingStage 0.5 gives scale 1 + 0.5 / 3, about 1.17; scaling
                                // happens around the pivot set in onCreate.
                                final float scale = 1.F + zoomingStage / 3.F;
                                mSnackbarText.setScaleX(scale);
                                mSnackbarText.setScaleY(scale);
                            } else {
                                // Without delay, counting starts at once: at time 0.25 from 0 to
                                // 80000 the blend is 0.75 * 0 + 0.25 * 80000 = 20000, and the
                                // scale 1 + 0.75 / 3 = 1.25 eases down to 1 by the end.
                                float stage2 = 1.F - interpolatedTime;
                                mCurrentTotal = (int) ((stage2 * prevTotal + interpolatedTime * total) / 100.F + .5D) * 100;
                                mSnackbarText.setText(String.format(getString(R.string.total_rp), NumberFormat.getInstance(LOCALE.INDONESIA).format(mCurrentTotal)));

                                final float scale = 1.F + stage2 / 3.F;
                                mSnackbarText.setScaleX(scale);
                                mSnackbarText.setScaleY(scale);
                            }
                        }
                    };
                    animation.setDuration(600);
                    animation.setInterpolator(this, android.R.anim.decelerate_interpolator);
                    animation.setFillAfter(true);

                    mSnackbarText.startAnimation(animation);
                } else {
                    // The immediate path stores the exact total without rounding, so a later
                    // animation starts from the precise value.
                    mCurrentTotal = total;
                    mSnackbarText.setText(String.format(getString(R.string.total_rp), NumberFormat.getInstance(LOCALE.INDONESIA).format(mCurrentTotal)));
                }

                // The review button is reshown and rebound on every positive-total update, because
                // the zero-total branch hides it.
                mSnackbarAction.setVisibility(View.VISIBLE);
                mSnackbarAction.setText(R.string.review_order_button);
                mSnackbarAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        proceedToCheckout();
                    }
                });
            }

            // Mirror of the hide logic: slide in only when currently hidden, or place directly
            // when not animating; this runs for both the car-name and the total case.
            if (!mSnackbarShown || !animate) {
                if (animate) {
                    Animation animation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            mSnackbarShadow.setTranslationY(translateDistance * (1.F - interpolatedTime));
                            mSnackbar.setTranslationY(translateDistance * (1.F - interpolatedTime));
                        }
                    };
                    animation.setDuration(300);
                    animation.setInterpolator(this, android.R.anim.accelerate_decelerate_interpolator);
                    animation.setFillAfter(true);

                    mSnackbar.startAnimation(animation);
                } else {
                    mSnackbarShadow.setTranslationY(0.F);
                    mSnackbar.setTranslationY(0.F);
                }

                mSnackbarShown = true;
            }
        }
    }

    /**
     * Puts a part choice in the cart. The part's prescription names the job it serves; any group
     * already chosen for that job is removed from the local lists and the cart first, so the map
     * holds at most one group per job. The new group is the selected part plus the optional
     * secondary and third parts. A part without a prescription or job changes nothing, but the bar
     * is still refreshed.
     */
    @Override
    public void onSelectPart(Part selectedPart, Part secondaryPart, Part thirdPart) {
        // check prescription
        Prescription prescription = selectedPart.getPrescription();
        if (prescription != null) {
            Job job = prescription.getJob();
            if (job != null) {
                // deselect any selected part
                ArrayList<Part> prevParts = mSelectedPartMap.get(job.id);
                if (prevParts != null) {
                    // Tracks whether the tapped part belonged to the group being replaced; in that
                    // case the "removed from cart" toast is skipped.
                    boolean selectedPartDeselected = false;

                    for (Part prevPart : prevParts) {
                        if (mSelectedParts.contains(prevPart)) {
                            if (selectedPart == prevPart) {
                                selectedPartDeselected = true;
                            }
                            mSelectedParts.remove(prevPart);

                            // Cart removal happens only for parts still in mSelectedParts, so a
                            // part already dropped elsewhere is not removed a second time.
                            CART.removePart(this, prevPart.id);
                        }
                    }

                    mSelectedPartMap.remove(job.id);

                    if (prevParts.size() > 0) {
                        // The adapter receives the group's first part and the group size, the same
                        // pair shape used for setPartSelected below.
                        mPartsViewAdapter.setPartDeselected(prevParts.get(0), prevParts.size());

                        if (!selectedPartDeselected) {
                            Toast.makeText(this, String.format(getString(R.string.part_removed_from_cart), prevParts.get(0).getName()), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                // select the new parts
                ArrayList<Part> parts = new ArrayList<>();
                parts.add(selectedPart);
                if (secondaryPart != null) parts.add(secondaryPart);
                if (thirdPart != null) parts.add(thirdPart);

                mSelectedParts.addAll(parts);
                // The stored list is the same one whose parts were added to mSelectedParts, so a
                // later deselect removes exactly these parts.
                mSelectedPartMap.put(job.id, parts);

                mPartsViewAdapter.setPartSelected(selectedPart, parts.size());

                // Each OrderPart carries the job id, part id, the prescribed amount and unit, and
                // the part's price; a part lacking a prescription is marked selected locally but
                // adds nothing to the cart.
                OrderJob orderJob = new OrderJob(job.id);
                for (Part part : parts) {
                    Prescription prescription1 = part.getPrescription();

                    if (prescription1 != null) {
                        orderJob.addOrderPart(new OrderPart(job.id, part.id, prescription1.amount, prescription1.unit, part.price));
                    }
                }

                // Only the parts go into the cart here; the OrderJob itself is not added.
                for (OrderPart orderPart : orderJob.getOrderParts()) {
                    CART.addPart(this, orderPart);
                }

                // The screen's category is recorded first, then replaced by the job's own category
                // when that differs, so the cart ends with the chosen job's category whenever it
                // resolves.
                if (mCategoryId != null) {
                    CART.setSelectedCategoryId(this, mCategoryId);
                }

                Subcategory subcategory = job.getSubcategory();
                if (subcategory != null) {
                    Category category = subcategory.getCategory();
                    if ((category != null) && !category.id.equals(mCategoryId)) {
                        CART.setSelectedCategoryId(this, category.id);
                    }
                }
            }
        }

        // delayed is true, so the total holds for the first half of the 600ms animation before
        // counting.
        updateSnackbar(true, true);
    }

    /**
     * Removes the whole group chosen for the part's job, not only the tapped part. Unlike
     * onSelectPart, every part in the group is removed from the cart even if it was no longer in
     * mSelectedParts, and no toast is shown.
     */
    @Override
    public void onDeselectPart(Part selectedPart) {
        // check prescription
        Prescription prescription = selectedPart.getPrescription();
        if (prescription != null) {
            Job job = prescription.getJob();
            if (job != null) {
                // deselect any selected part
                ArrayList<Part> prevParts = mSelectedPartMap.get(job.id);
                if (prevParts != null) {
                    for (Part prevPart : prevParts) {
                        if (mSelectedParts.contains(prevPart)) {
                            mSelectedParts.remove(prevPart);
                        }

                        CART.removePart(this, prevPart.id);
                    }

                    mSelectedPartMap.remove(job.id);

                    if (prevParts.size() > 0) {
                        mPartsViewAdapter.setPartDeselected(prevParts.get(0), prevParts.size());
                    }
                }
            }
        }

        updateSnackbar(true, true);
    }

    /**
     * Adds a job. Vinyl wrapping jobs first open a color picker and continue in onSelectVinyl once
     * a color is picked; other jobs are added at once after dropping incompatible selections on
     * this screen and, for category 1, anywhere in the cart.
     */
    @Override
    public void onSelectJob(Job selectedJob) {
        if (Job.isVinylWrapping(selectedJob.kind)) {
            ColorPickerDialogFragment dialog = ColorPickerDialogFragment.newInstanceForJobKind(selectedJob.kind);
            dialog.setOnPickColorListener(new ColorPickerDialogFragment.OnPickColorListener() {
                @Override
                public void onPickColor(String category, VinylColor color) {
                    // For a panel job group the picked category and vinyl type choose the subjob:
                    // the first subjob whose kind matches the category and whose premium-wrapping
                    // flag equals the color's premium-vinyl flag wins. If none matches, nothing is
                    // added.
                    if (Job.isPanelJobGroup(selectedJob.kind) && (selectedJob.subjobs != null)) {
                        for (Job subjob : selectedJob.subjobs) {
                            if (Job.isSameSubjob(subjob.kind, category) && (Job.isPremiumWrapping(subjob.kind) == VINYL.isPremiumVinyl(color.vinylType))) {
                                onSelectVinyl(selectedJob, subjob, color);
                                return;
                            }
                        }
                    } else {
                        onSelectVinyl(selectedJob, selectedJob, color);
                    }
                }
            });
            // The dialog reports back asynchronously; for vinyl jobs all selection and cart
            // changes happen inside the listener above.
            dialog.show(getSupportFragmentManager(), "vinyl");
        } else {
            // check kinds
            ArrayList<Job> deselectJobs = new ArrayList<>();
            // Conflicts are collected first and removed afterwards, because removing from
            // mSelectedJobs inside its own for-each would throw ConcurrentModificationException.
            if (mSelectedJobs.size() > 0) {
                for (Job selectedJob2 : mSelectedJobs) {
                    // compatible jobs stay selected
                    if (!((Job.isCarWash(selectedJob.kind) && selectedJob2.kind.equals("handwax.detailing"))
                            || ((selectedJob.kind.equals("carwash.detailing") || selectedJob.kind.equals("waterlesscarwash.detailing")) && (selectedJob2.kind.equals("forcarwash.handwax.detailing") || selectedJob2.kind.equals("forwaterlesscarwash.handwax.detailing")))
                            || Job.isCarWash(selectedJob2.kind)
                            || Job.isWindowTreatment(selectedJob2.kind)
                            || Job.isWashPackage(selectedJob2.kind)
                            || (Job.isPanelWrapping(selectedJob.kind) && Job.isPanelWrapping(selectedJob2.kind)
                                && (!Job.isRoofWrapping(selectedJob.kind) || !Job.isRoofWrapping(selectedJob2.kind))
                                && (!Job.isHoodWrapping(selectedJob.kind) || !Job.isHoodWrapping(selectedJob2.kind))
                                && (!Job.isMirrorWrapping(selectedJob.kind) || !Job.isMirrorWrapping(selectedJob2.kind))))) {
                        // An existing selection is dropped unless one rule keeps it: the new job
                        // is a car wash and the old one is the plain handwax kind; the new job is
                        // the traditional or waterless wash and the old one is a wash-specific
                        // handwax add-on; the old job is a car wash, window treatment or wash
                        // package; or both are panel wraps that are not both roof, both hood or
                        // both mirror. Hood then roof keeps both; hood then hood drops the first.
                        deselectJobs.add(selectedJob2);
                    }
                }

                for (Job job : deselectJobs) {
                    mSelectedJobs.remove(job);
                    mJobsViewAdapter.setJobDeselected(job);

                    CART.removeJob(this, job.id);
                }
            }

            // remove conflicting cart jobs for category 1
            if ((mCategoryId != null) && (mCategoryId == 1)) {
                // For category 1 the whole cart is scanned, including jobs picked on other
                // subcategory screens. Car washes, handwax, window treatment, wash packages and
                // compatible panel wraps stay; every other entry is removed, with a toast only
                // when its job resolves. Null entries are skipped.
                List<OrderJob> cartJobs = CART.getJobs(this);

                if (cartJobs.size() > 0) {
                    for (OrderJob cartJob : cartJobs) {
                        if (cartJob == null) {
                            continue;
                        }

                        Job cartJob2 = cartJob.getJob();
                        if (cartJob2 != null) {
                            if (Job.isCarWash(cartJob2.kind)
                                    || Job.isHandwax(cartJob2.kind)
                                    || Job.isWindowTreatment(cartJob2.kind)
                                    || Job.isWashPackage(cartJob2.kind)
                                    || (Job.isPanelWrapping(selectedJob.kind) && Job.isPanelWrapping(cartJob2.kind)
                                        && (!Job.isRoofWrapping(selectedJob.kind) || !Job.isRoofWrapping(cartJob2.kind))
                                        && (!Job.isHoodWrapping(selectedJob.kind) || !Job.isHoodWrapping(cartJob2.kind))
                                        && (!Job.isMirrorWrapping(selectedJob.kind) || !Job.isMirrorWrapping(cartJob2.kind)))) {
                                continue;
                            }

                            Toast.makeText(this, String.format(getString(R.string.part_removed_from_cart), cartJob2.getName(this)), Toast.LENGTH_SHORT).show();
                        }

                        // Entries whose job does not resolve are removed without a toast.
                        CART.removeJob(this, cartJob.jobId);
                    }
                }
            }

            // Local list, adapter and cart are updated together so the row state and the total
            // agree.
            mSelectedJobs.add(selectedJob);
            mJobsViewAdapter.setJobSelected(selectedJob);

            // A plain OrderJob holding only the job id; quantity is left to the quantity
            // callbacks.
            CART.addJob(this, new OrderJob(selectedJob.id));

            // Unlike onSelectPart, the category is written only when the screen has a category id.
            if (mCategoryId != null) {
                CART.setSelectedCategoryId(this, mCategoryId);

                Subcategory subcategory = selectedJob.getSubcategory();
                if (subcategory != null) {
                    Category category = subcategory.getCategory();
                    if ((category != null) && !category.id.equals(mCategoryId)) {
                        CART.setSelectedCategoryId(this, category.id);
                    }
                }
            }

            updateSnackbar(true, true);
        }
    }

    /**
     * Finishes a vinyl wrap pick. It applies the same drop rules as onSelectJob, except that only
     * a panel wrap on a different area survives alongside the new pick. The parent job goes into
     * the selection list carrying the chosen subjob and color, while the cart gets an OrderJob for
     * the subjob's id with the vinyl type and color id. For a job that is not a panel group,
     * parent and subjob are the same object.
     */
    public void onSelectVinyl(Job selectedJob, Job subJob, VinylColor vinyl) {
        // check kinds
        ArrayList<Job> deselectJobs = new ArrayList<>();
        if (mSelectedJobs.size() > 0) {
            for (Job selectedJob2 : mSelectedJobs) {
                // compatible jobs stay selected
                if (!(Job.isPanelWrapping(selectedJob.kind) && Job.isPanelWrapping(selectedJob2.kind)
                        && (!Job.isRoofWrapping(selectedJob.kind) || !Job.isRoofWrapping(selectedJob2.kind))
                        && (!Job.isHoodWrapping(selectedJob.kind) || !Job.isHoodWrapping(selectedJob2.kind))
                        && (!Job.isMirrorWrapping(selectedJob.kind) || !Job.isMirrorWrapping(selectedJob2.kind)))) {
                    deselectJobs.add(selectedJob2);
                }
            }

            for (Job job : deselectJobs) {
                mSelectedJobs.remove(job);
                mJobsViewAdapter.setJobDeselected(job);

                CART.removeJob(this, job.id);
            }
        }

        // remove conflicting cart jobs for category 1
        if ((mCategoryId != null) && (mCategoryId == 1)) {
            List<OrderJob> cartJobs = CART.getJobs(this);

            if (cartJobs.size() > 0) {
                for (OrderJob cartJob : cartJobs) {
                    if (cartJob == null) {
                        continue;
                    }

                    Job cartJob2 = cartJob.getJob();
                    if (cartJob2 != null) {
                        // For category 1, only compatible panel wraps stay in the cart; everything
                        // else, including the washes that onSelectJob keeps, is removed.
                        if (Job.isPanelWrapping(selectedJob.kind) && Job.isPanelWrapping(cartJob2.kind)
                                && (!Job.isRoofWrapping(selectedJob.kind) || !Job.isRoofWrapping(cartJob2.kind))
                                && (!Job.isHoodWrapping(selectedJob.kind) || !Job.isHoodWrapping(cartJob2.kind))
                                && (!Job.isMirrorWrapping(selectedJob.kind) || !Job.isMirrorWrapping(cartJob2.kind))) {
                            continue;
                        }

                        Toast.makeText(this, String.format(getString(R.string.part_removed_from_cart), cartJob2.getName(this)), Toast.LENGTH_SHORT).show();
                    }

                    CART.removeJob(this, cartJob.jobId);
                }
            }
        }

        // The color is set on both subjob and parent, and the parent records which subjob was
        // picked; the cart entry below uses the subjob's id.
        subJob.selectedVinylColor = vinyl;

        selectedJob.selectedSubjob = subJob;
        selectedJob.selectedVinylColor = vinyl;

        mSelectedJobs.add(selectedJob);
        mJobsViewAdapter.setJobSelected(selectedJob);

        OrderJob orderJob = new OrderJob(subJob.id);
        orderJob.setVinyl(vinyl.vinylType, vinyl.id);

        CART.addJob(this, orderJob);

        if (mCategoryId != null) {
            CART.setSelectedCategoryId(this, mCategoryId);

            Subcategory subcategory = selectedJob.getSubcategory();
            if (subcategory != null) {
                Category category = subcategory.getCategory();
                if ((category != null) && !category.id.equals(mCategoryId)) {
                    CART.setSelectedCategoryId(this, category.id);
                }
            }
        }

        updateSnackbar(true, true);
    }

    /**
     * Removes a job together with related selections: entries with the same id, entries whose kind
     * isSameSubjob matches, the plain handwax job for either wash kind, and the wash-specific
     * handwax add-on. Each is cleared in the local list, the adapter and the cart, and the bar is
     * refreshed after each. Nothing happens when no job is selected.
     */
    @Override
    public void onDeselectJob(Job selectedJob) {
        if (mSelectedJobs.size() > 0) {
            ArrayList<Job> subjobs = new ArrayList<>();

            // find dependencies
            for (Job subjob : mSelectedJobs) {
                // Matching by id picks up the selected instance even when selectedJob is another
                // object with the same id.
                if (subjob.id.equals(selectedJob.id)) {
                    subjobs.add(subjob);
                } else if (Job.isSameSubjob(subjob.kind, selectedJob.kind)) {
                    subjobs.add(subjob);
                }
            }

            if (selectedJob.kind.equals("carwash.detailing")
                    || selectedJob.kind.equals("waterlesscarwash.detailing")) {
                // Handwax jobs come from JOBS and may not be in mSelectedJobs; removing them from
                // the list then does nothing, but the adapter and cart removal still run.
                Job handWax = JOBS.getHandWax();
                if (handWax != null) {
                    subjobs.add(handWax);
                }
            }

            if (selectedJob.kind.equals("carwash.detailing")) {
                Job jobForCarWash = JOBS.getHandWaxForCarwash();
                if (jobForCarWash != null) {
                    subjobs.add(jobForCarWash);

                    // update category listview
                    mJobsViewAdapter.setExtraJobDeselected(jobForCarWash);
                }
            } else if (selectedJob.kind.equals("waterlesscarwash.detailing")) {
                Job jobForCarWash = JOBS.getHandWaxForWaterlessCarwash();
                if (jobForCarWash != null) {
                    subjobs.add(jobForCarWash);

                    // update category listview
                    mJobsViewAdapter.setExtraJobDeselected(jobForCarWash);
                }
            }

            for (Job subjob : subjobs) {
                mSelectedJobs.remove(subjob);
                mJobsViewAdapter.setJobDeselected(subjob);

                CART.removeJob(this, subjob.id);

                // Runs once per removed job, each time recomputing from the cart after that
                // removal.
                updateSnackbar(true, true);
            }
        }
    }

    /**
     * Raises a job's cart quantity up to the cap CART.getMaxQuantity gives for its kind. A null
     * quantity counts as an implicit 1, so the first tap jumps to 2 when the cap allows, otherwise
     * it becomes 1. With cap 3 the sequence is null, 2, 3, 3. Jobs not in the cart are ignored,
     * and the bar updates without the delayed phase.
     */
    @Override
    public void onIncreaseQuantity(Job job) {
        OrderJob orderJob = CART.findJob(this, job.id);
        if (orderJob != null) {
            // check if we have enough slot
            int maxQuantity = CART.getMaxQuantity(this, job.kind);
            if (orderJob.jobQuantity != null) {
                if (orderJob.jobQuantity < maxQuantity) {
                    orderJob.jobQuantity = orderJob.jobQuantity + 1;
                }

                // The adapter is refreshed even when the cap blocks the increase, so the row shows
                // the stored value.
                mJobsViewAdapter.setJobQuantity(job, orderJob.jobQuantity);
            } else {
                if (maxQuantity > 1) {
                    orderJob.jobQuantity = 2;
                } else {
                    orderJob.jobQuantity = 1;
                }

                mJobsViewAdapter.setJobQuantity(job, orderJob.jobQuantity);
            }

            updateSnackbar(true, false);
        }
    }

    /**
     * Lowers a job's quantity by one; from 1 or null it becomes 0 and the row is deselected. For
     * the traditional and waterless washes, the matching handwax add-on is clamped so it never
     * exceeds the wash quantity: wash going from 3 to 2 with the add-on at 3 sets the add-on to 2.
     */
    @Override
    public void onDecreaseQuantity(Job job) {
        OrderJob orderJob = CART.findJob(this, job.id);
        if (orderJob != null) {
            if (orderJob.jobQuantity != null) {
                if (orderJob.jobQuantity > 1) {
                    orderJob.jobQuantity = orderJob.jobQuantity - 1;
                } else {
                    orderJob.jobQuantity = 0;
                }

                mJobsViewAdapter.setJobQuantity(job, orderJob.jobQuantity);

                if (job.kind.equals("carwash.detailing")) {
                    Job handwaxForCarWash = JOBS.getHandWaxForCarwash();
                    // The add-on's cart entry is looked up by its kind string; the clamp runs only
                    // if the job definition and the cart entry both exist and the add-on has an
                    // explicit quantity.
                    OrderJob orderJobForCarwash = CART.findJob(this, "forcarwash.handwax.detailing");

                    if ((handwaxForCarWash != null) && (orderJobForCarwash != null) && (orderJobForCarwash.jobQuantity != null)) {
                        if (orderJobForCarwash.jobQuantity > orderJob.jobQuantity) {
                            orderJobForCarwash.jobQuantity = orderJob.jobQuantity;

                            mJobsViewAdapter.setExtraJobQuantity(handwaxForCarWash, orderJobForCarwash.jobQuantity);
                        }
                    }
                } else if (job.kind.equals("waterlesscarwash.detailing")) {
                    Job handwaxForCarWash = JOBS.getHandWaxForWaterlessCarwash();
                    OrderJob orderJobForCarwash = CART.findJob(this, "forwaterlesscarwash.handwax.detailing");

                    if ((handwaxForCarWash != null) && (orderJobForCarwash != null) && (orderJobForCarwash.jobQuantity != null)) {
                        if (orderJobForCarwash.jobQuantity > orderJob.jobQuantity) {
                            orderJobForCarwash.jobQuantity = orderJob.jobQuantity;

                            mJobsViewAdapter.setExtraJobQuantity(handwaxForCarWash, orderJobForCarwash.jobQuantity);
                        }
                    }
                }
            } else {
                orderJob.jobQuantity = 0;
                mJobsViewAdapter.setJobQuantity(job, orderJob.jobQuantity);
            }

            if (orderJob.jobQuantity == 0) {
                mJobsViewAdapter.setJobDeselected(job);
            }

            updateSnackbar(true, false);
        }
    }

    /**
     * Adds an extra job directly, with no compatibility checks, and records the category the same
     * way as onSelectJob.
     */
    @Override
    public void onSelectExtraJob(Job selectedJob) {
        mSelectedJobs.add(selectedJob);
        mJobsViewAdapter.setExtraJobSelected(selectedJob);

        CART.addJob(this, new OrderJob(selectedJob.id));

        if (mCategoryId != null) {
            CART.setSelectedCategoryId(this, mCategoryId);

            Subcategory subcategory = selectedJob.getSubcategory();
            if (subcategory != null) {
                Category category = subcategory.getCategory();
                if ((category != null) && !category.id.equals(mCategoryId)) {
                    CART.setSelectedCategoryId(this, category.id);
                }
            }
        }

        updateSnackbar(true, true);
    }

    /**
     * Removes every selected entry sharing the job's id; unlike onDeselectJob, related jobs are
     * left alone.
     */
    @Override
    public void onDeselectExtraJob(Job selectedJob) {
        if (mSelectedJobs.size() > 0) {
            ArrayList<Job> subjobs = new ArrayList<>();

            // find dependencies
            for (Job subjob : mSelectedJobs) {
                if (subjob.id.equals(selectedJob.id)) {
                    subjobs.add(subjob);
                }
            }

            for (Job subjob : subjobs) {
                mSelectedJobs.remove(subjob);
                mJobsViewAdapter.setExtraJobDeselected(selectedJob);

                CART.removeJob(this, subjob.id);

                updateSnackbar(true, true);
            }
        }
    }

    /**
     * Raises an extra job's quantity under the same cap rules as onIncreaseQuantity, but refreshes
     * the row only when the value changed. For the two wash-specific handwax add-ons, the matching
     * wash is lifted to at least the add-on's quantity: add-on to 3 with wash at 2 sets the wash
     * to 3, and a null wash quantity is overwritten too.
     */
    @Override
    public void onIncreaseExtraQuantity(Job selectedJob) {
        OrderJob orderJob = CART.findJob(this, selectedJob.id);
        if (orderJob != null) {
            // check if we have enough slot
            int maxQuantity = CART.getMaxQuantity(this, selectedJob.kind);
            if (orderJob.jobQuantity != null) {
                if (orderJob.jobQuantity < maxQuantity) {
                    orderJob.jobQuantity = orderJob.jobQuantity + 1;

                    mJobsViewAdapter.setExtraJobQuantity(selectedJob, orderJob.jobQuantity);
                }
            } else {
                if (maxQuantity > 1) {
                    orderJob.jobQuantity = 2;
                } else {
                    orderJob.jobQuantity = 1;
                }

                mJobsViewAdapter.setExtraJobQuantity(selectedJob, orderJob.jobQuantity);
            }

            // increase if necessary
            switch (selectedJob.kind) {
                case "forcarwash.handwax.detailing": {
                    OrderJob orderJobForCwash = CART.findJob(this, "carwash.detailing");
                    if (orderJobForCwash != null) {
                        Job jobForCwash = orderJobForCwash.getJob();
                        if (((orderJobForCwash.jobQuantity == null) || (orderJobForCwash.jobQuantity < orderJob.jobQuantity))) {
                            orderJobForCwash.jobQuantity = orderJob.jobQuantity;

                            if (jobForCwash != null) {
                                mJobsViewAdapter.setJobQuantity(jobForCwash, orderJobForCwash.jobQuantity);
                            }
                        }
                    }
                }
                break;

                case "forwaterlesscarwash.handwax.detailing": {
                    OrderJob orderJobForCwash = CART.findJob(this, "waterlesscarwash.detailing");
                    if (orderJobForCwash != null) {
                        Job jobForCwash = orderJobForCwash.getJob();
                        if (((orderJobForCwash.jobQuantity == null) || (orderJobForCwash.jobQuantity < orderJob.jobQuantity))) {
                            orderJobForCwash.jobQuantity = orderJob.jobQuantity;

                            if (jobForCwash != null) {
                                mJobsViewAdapter.setJobQuantity(jobForCwash, orderJobForCwash.jobQuantity);
                            }
                        }
                    }
                }
                break;
            }

            updateSnackbar(true, false);
        }
    }

    /**
     * Decrements like onDecreaseQuantity and deselects at 0; lowering an add-on never touches the
     * wash, since that cannot push the add-on above it.
     */
    @Override
    public void onDecreaseExtraQuantity(Job selectedJob) {
        OrderJob orderJob = CART.findJob(this, selectedJob.id);
        if (orderJob != null) {
            if (orderJob.jobQuantity != null) {
                if (orderJob.jobQuantity > 1) {
                    orderJob.jobQuantity = orderJob.jobQuantity - 1;
                } else {
                    orderJob.jobQuantity = 0;
                }
                mJobsViewAdapter.setExtraJobQuantity(selectedJob, orderJob.jobQuantity);
            } else {
                orderJob.jobQuantity = 0;
                mJobsViewAdapter.setExtraJobQuantity(selectedJob, orderJob.jobQuantity);
            }

            if (orderJob.jobQuantity == 0) {
                mJobsViewAdapter.setExtraJobDeselected(selectedJob);
            }

            updateSnackbar(true, false);
        }
    }

    /**
     * Builds the screen in order: model lists from the intent ids and the cart, header texts,
     * filters, the single adapter, tabs, app bar behavior, list and bar. The later steps read
     * mSubcategory, mSubcategoryId and the lists set in the first step, so that step must find
     * both the category and the subcategory.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the layout is inflated after it.
        MontirApplication.updateLanguage(this);
        setContentView(R.layout.activity_subcategory);
        mRootView = (CoordinatorLayout) findViewById(R.id.root_view);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        // Both ids come from the launching intent; the category and subcategory lookups below are
        // nested, so a missing id or unknown subcategory leaves every list null.
        mCategoryId = SEGUE.getCategoryId(intent);
        mSubcategoryId = SEGUE.getSubcategoryId(intent);
        if (mCategoryId != null) {
            Category category = JOBS.getCategory(mCategoryId);
            if ((mSubcategoryId != null) && (category != null)) {
                Subcategory subcategory = category.getSubcategory(mSubcategoryId);
                if (subcategory != null) {
                    mSubcategory = subcategory;
                    mJobs = mSubcategory.getJobs();

                    // parts
                    mParts = mSubcategory.getAllParts();

                    mSelectedParts = new ArrayList<>();
                    mSelectedPartMap = new SparseArray<>();
                    // Restores the selection from the cart: each cart part whose prescription
                    // names a job goes into mSelectedParts and into that job's group, in master
                    // order, so reopening the screen shows earlier choices.
                    for (Part part : mParts) {
                        if (CART.isPartIncluded(this, part.id)) {
                            Prescription prescription = part.getPrescription();
                            if (prescription != null) {
                                Job job = prescription.getJob();
                                if (job != null) {
                                    mSelectedParts.add(part);

                                    ArrayList<Part> parts = mSelectedPartMap.get(job.id);
                                    if (parts != null) {
                                        parts.add(part);
                                    } else {
                                        parts = new ArrayList<>();
                                        parts.add(part);

                                        mSelectedPartMap.put(job.id, parts);
                                    }
                                }
                            }
                        }
                    }

                    // Subcategory 101 hides the first part whose prescription name is "Filter
                    // Oli". This runs after the selection restore, so that part can still be in
                    // mSelectedParts. The break right after the removal is required, because
                    // continuing the for-each after removing from the list would throw
                    // ConcurrentModificationException.
                    if (mSubcategoryId == 101) {
                        for (Part part : mParts) {
                            Prescription prescription = part.getPrescription();
                            if ((prescription != null) && prescription.name.equals("Filter Oli")) {
                                mParts.remove(part);
                                break;
                            }
                        }
                    }

                    // A copy, so filtering never changes mParts.
                    mFilteredParts = new ArrayList<>(mParts);

                    // jobs
                    mFilteredJobs = new ArrayList<>(mJobs);
                    // Subcategory 201 drops handwax kinds from the visible list, in line with
                    // hasTag, which also rejects them; subcategory 206 starts with only visible
                    // glossy full-body wraps, which is what its first tab, gloss, selects since
                    // that subcategory has no "all" tab.
                    if (mSubcategoryId == 201) {
                        ArrayList<Job> removedJobs = new ArrayList<>();

                        for (Job job : mFilteredJobs) {
                            if (Job.isHandwax(job.kind)) {
                                removedJobs.add(job);
                            }
                        }

                        for (Job job : removedJobs) {
                            mFilteredJobs.remove(job);
                        }
                    } else if (mSubcategoryId == 206) {
                        mFilteredJobs.clear();

                        for (Job job : mJobs) {
                            if (Job.isGlossyFullBodyWrapping(job.kind) && (job.hidden == 0)) {
                                mFilteredJobs.add(job);
                            }
                        }
                    }

                    // A job counts as selected if its id is in the cart or the cart holds a subjob
                    // of its kind; the kind check lets a parent show as selected when the cart
                    // entry carries a subjob's id, as onSelectVinyl stores it.
                    mSelectedJobs = new ArrayList<>();
                    for (Job job : mJobs) {
                        if (CART.isJobIncluded(this, job.id) || CART.isSubjobIncluded(this, job.kind)) {
                            mSelectedJobs.add(job);
                        }
                    }
                }
            }
        }

        // toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The window title is blanked; the subcategory name goes into the layout's own title view.
        setTitle("");

        TextView titleView = (TextView) findViewById(R.id.title);
        if (titleView != null) {
            titleView.setText(mSubcategory.getName(this));
        }

        // description
        mHeaderShade = findViewById(R.id.header_shade);
        mDescriptionView = (TextView) findViewById(R.id.description);
        if (mDescriptionView != null) {
            // Only subcategory 101 takes its description from a specific job kind; all others use
            // the first job, so those subcategories need at least one job.
            String descriptiveJobKind = null;

            if (mSubcategoryId == 101) {
                descriptiveJobKind = "oli.ganti";
            }

            if (descriptiveJobKind != null) {
                for (Job job : mSubcategory.getJobs()) {
                    if (job.kind.equals(descriptiveJobKind)) {
                        // Turns dash lists into lines: "- a - b" becomes "- a\n- b", and "Intro: -
                        // a - b" becomes "Intro:\n\n- a\n- b". indexOf > 0 requires the colon form
                        // to start after the first character.
                        if (job.description.startsWith("- ")) {
                            mDescriptionView.setText(job.description.replace(" - ", "\n- "));
                        } else if (job.description.indexOf(": -") > 0) {
                            mDescriptionView.setText(job.description.replace(": -", ":\n\n-").replace(" - ", "\n- "));
                        } else {
                            mDescriptionView.setText(job.description);
                        }

                        break;
                    }
                }
            } else {
                Job firstJob = mSubcategory.getJobs().get(0);
                // Same line-breaking rules as the kind-specific branch above.
                if (firstJob.description.startsWith("- ")) {
                    mDescriptionView.setText(firstJob.description.replace(" - ", "\n- "));
                } else if (firstJob.description.indexOf(": -") > 0) {
                    mDescriptionView.setText(firstJob.description.replace(": -", ":\n\n-").replace(" - ", "\n- "));
                } else {
                    mDescriptionView.setText(firstJob.description);
                }
            }
        }

        mDescriptionDivider = findViewById(R.id.description_divider);
        mChevronView = (ImageView) findViewById(R.id.chevron);
        mInfoView = (TextView) findViewById(R.id.info);

        // header image
        mHeaderImage = (ImageView) findViewById(R.id.header_image);
        // A null header resource leaves the layout's default image in place.
        Integer image = mSubcategory.getHeader();
        if ((mHeaderImage != null) && (image != null)) {
            mHeaderImage.setImageResource(image);
        }

        if (toolbar != null) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }

            // The toolbar's up arrow leaves through SEGUE with RESULT.BACK instead of default up
            // navigation.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    SEGUE.unwindSegue(JobSubcategoryActivity.this, RESULT.BACK);
                }
            });
        }

        // filters
        mFilters.add(getString(R.string.all));
        // Every label list starts with "all" except subcategory 206, which clears it and starts at
        // gloss; unlisted subcategories get only the "all" tab. Each label must have a branch in
        // the hasTag overload for this subcategory's list type, or that tab matches nothing in the
        // subcategories hasTag handles.
        switch (mSubcategoryId) {
            case 101:
                mFilters.add(getString(R.string.recommended));
                mFilters.add(getString(R.string.synthetic));
                mFilters.add(getString(R.string.semi_synthetic));
                mFilters.add(getString(R.string.mineral));
                break;

            case 102:
                mFilters.add(getString(R.string.dry));
                mFilters.add(getString(R.string.hybrid));
                break;

            case 103:
                mFilters.add(getString(R.string.original));
                mFilters.add(getString(R.string.brake_pad));
                mFilters.add(getString(R.string.brake_disc));
                break;

            case 201:
                mFilters.add(getString(R.string.traditional));
                mFilters.add(getString(R.string.waterless));
                break;

            case 202:
                mFilters.add(getString(R.string.job_full_detailing));
                mFilters.add(getString(R.string.job_exterior_detailing));
                mFilters.add(getString(R.string.job_interior_detailing));
                break;

            case 104:
                mFilters.add(getString(R.string.original));
                break;

            case 105:
                mFilters.add(getString(R.string.original));
                break;

            case 206:
                mFilters.clear();

                mFilters.add(getString(R.string.gloss));
                mFilters.add(getString(R.string.matte));
                mFilters.add(getString(R.string.shift_effect));
                mFilters.add(getString(R.string.panels));
                break;

            case 208:
                mFilters.add(getString(R.string.gold_package));
                mFilters.add(getString(R.string.silver_package));
                break;

            case 207:
                mFilters.add(getString(R.string.window_treatment));
                mFilters.add(getString(R.string.engine_cleaning));
                break;
        }

        // cart and car
        Order order = CART.getCart(this);
        // car is null when the cart has no car id or it does not resolve; it is passed to the
        // parts adapter.
        Car car = (order.carId != null) ? CARS.getCar(this, order.carId) : null;

        // view pager and list adapters
        JobSubcategoryPagerAdapter pagerAdapter = new JobSubcategoryPagerAdapter(getSupportFragmentManager());

        // Category 0 shows parts, except subcategories 106, 108 and 401, which show jobs like
        // every other category. The same test is repeated for the app bar and the RecyclerView,
        // and all three must stay identical, since only the adapter chosen here is created.
        if ((mCategoryId == 0) && (mSubcategoryId != 106) && (mSubcategoryId != 108) && (mSubcategoryId != 401)) {
            mPartsViewAdapter = new JobSubcategoryRecyclerViewAdapter(car, mFilteredParts, mSelectedParts, this);
        } else {
            mJobsViewAdapter = new JobCategoryRecyclerViewAdapter(mFilteredJobs, mSelectedJobs, this);
        }

        // The pager adapter makes one empty Fragment per label: it only supplies tab titles and
        // swipe positions, while the single RecyclerView shows the rows.
        ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
        }

        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        if (mTabLayout != null) {
            mTabLayout.setupWithViewPager(viewPager);
            // Selecting a tab recomputes which rows carry its label and edits the shown lists in
            // place with per-item notifications, so RecyclerView updates only the affected rows.
            mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(final TabLayout.Tab tab) {
                    int index = tab.getPosition();
                    if ((index >= 0) && (index < mFilters.size())) {
                        String filterValue = mFilters.get(index);

                        // parts
                        ArrayList<Part> includedParts = new ArrayList<>();
                        // Included parts are all master parts carrying the tab's tag; parts have
                        // no hidden check.
                        for (Part part : mParts) {
                            if (hasTag(part, filterValue)) {
                                includedParts.add(part);
                            }
                        }

                        // remove non-included parts
                        for (int i = 0; i < mFilteredParts.size(); i++) {
                            Part part = mFilteredParts.get(i);
                            if (!includedParts.contains(part)) {
                                mFilteredParts.remove(i);

                                mPartsViewAdapter.notifyItemRemoved(i);
                                mPartsViewAdapter.notifyItemRangeChanged(i, mFilteredParts.size());

                                // Steps back after a removal so the element that shifted into
                                // index i is checked next; each removal is reported at its index
                                // before the next one, keeping the adapter's positions in step
                                // with the list.
                                i--;
                            }
                        }

                        // add back included parts in proper order
                        int partIndex = 0;
                        // Inserts missing parts so the shown list keeps master order: partIndex
                        // counts included parts seen so far, which is exactly where the next one
                        // belongs. Master A B C D, shown A C, tab includes B C D: removal leaves
                        // C; B is inserted at 0, C is skipped with partIndex becoming 2, D is
                        // inserted at 2, giving B C D.
                        for (int i = 0; i < mParts.size(); i++) {
                            Part part = mParts.get(i);
                            if (includedParts.contains(part)) {
                                if (!mFilteredParts.contains(part)) {
                                    mFilteredParts.add(partIndex, part);

                                    mPartsViewAdapter.notifyItemInserted(partIndex);
                                    mPartsViewAdapter.notifyItemRangeChanged(partIndex, mFilteredParts.size());
                                }

                                partIndex++;
                            }
                        }

                        // jobs
                        ArrayList<Job> includedJobs = new ArrayList<>();
                        // Jobs also need hidden == 0 to appear on any tab.
                        for (Job job : mJobs) {
                            if (hasTag(job, filterValue) && (job.hidden == 0)) {
                                includedJobs.add(job);
                            }
                        }

                        // remove non-included jobs
                        for (int i = 0; i < mFilteredJobs.size(); i++) {
                            Job job = mFilteredJobs.get(i);
                            if (!includedJobs.contains(job)) {
                                mFilteredJobs.remove(i);

                                mJobsViewAdapter.notifyItemRemoved(i);
                                mJobsViewAdapter.notifyItemRangeChanged(i, mFilteredJobs.size());

                                i--;
                            }
                        }

                        // sort
                        Collections.sort(mJobs, new Comparator<Job>() {
                            @Override
                            public int compare(Job lhs, Job rhs) {
                                // Sorts the master list before reinsertion: when lhs's subcategory
                                // resolves to 202 or 208 for its kind, the higher price comes
                                // first; every other pair compares equal. Collections.sort is
                                // stable, so equal pairs keep their order, and any exception, such
                                // as from a missing subcategory or price, also counts as equal.
                                // Jobs already shown keep their positions; only reinserted jobs
                                // follow the new order.
                                try {
                                    return ((lhs.getSubcategory().getSubcategoryId(lhs.kind) == 202) || (lhs.getSubcategory().getSubcategoryId(lhs.kind) == 208)) ? rhs.price.compareTo(lhs.price) : 0;
                                } catch (Exception e) {
                                    // IGNORED
                                    return 0;
                                }
                            }
                        });

                        // add back included jobs in proper order
                        int jobIndex = 0;
                        // Same ordered reinsertion as for parts, walking the freshly sorted mJobs.
                        for (int i = 0; i < mJobs.size(); i++) {
                            Job job = mJobs.get(i);
                            if (includedJobs.contains(job)) {
                                if (!mFilteredJobs.contains(job)) {
                                    mFilteredJobs.add(jobIndex, job);

                                    mJobsViewAdapter.notifyItemInserted(jobIndex);
                                    mJobsViewAdapter.notifyItemRangeChanged(jobIndex, mFilteredJobs.size());
                                }

                                jobIndex++;
                            }
                        }
                    }
                }

                @Override
                public void onTabUnselected(final TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(final TabLayout.Tab tab) {
                }
            });
        }

        // app bar
        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        // fadePx is 100dp in pixels; it is both the header fade distance and the initial collapse
        // applied further down.
        final float fadePx = Device.dpToPixels(this, 100.F);
        if (appBarLayout != null) {
            if ((mCategoryId == 0) && (mSubcategoryId != 106) && (mSubcategoryId != 108) && (mSubcategoryId != 401)) {
                appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset) {
                        // The guard also skips a first callback at offset 0, the field's initial
                        // value.
                        if (currentOffset != verticalOffset) {
                            currentOffset = verticalOffset;

                            // fix title alignment
                            int delta = -currentOffset / 4;

                            // Shifts the tabs' left margin by a quarter of the collapse: offset
                            // -200 gives a 50px margin. The change takes effect through
                            // requestLayout at the end.
                            CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) mTabLayout.getLayoutParams();
                            params.leftMargin = delta;

                            // alpha
                            float alpha = Math.max((fadePx + currentOffset) / fadePx, 0);
                            // Header texts fade linearly over fadePx of collapse and stay at 0
                            // after that: with fadePx 300, offset -150 gives alpha 0.5 and offset
                            // -450 gives max(-0.5, 0) = 0.
                            mHeaderShade.setAlpha(alpha);
                            mDescriptionView.setAlpha(alpha);
                            mDescriptionDivider.setAlpha(alpha);
                            mInfoView.setAlpha(alpha);

                            // The chevron fades in over the first fadePx and back out over the
                            // next half fadePx: a ratio -offset / fadePx of 0.5 gives 0.5, 1.25
                            // gives 3 - 2.5 = 0.5, and 1.5 or more gives 0.
                            float chevronAlpha = -(float) currentOffset / fadePx;
                            if (chevronAlpha > 1.F) {
                                chevronAlpha = 3.F - 2 * chevronAlpha;
                                if (chevronAlpha < 0.F) {
                                    chevronAlpha = 0.F;
                                }
                            }

                            mChevronView.setAlpha(chevronAlpha);

                            mTabLayout.requestLayout();
                        }
                    }
                });
            } else {
                // Job screens hide the header texts and chevron at once, and their listener only
                // moves the tab margin.
                mHeaderShade.setAlpha(0.F);
                mDescriptionView.setAlpha(0.F);
                mDescriptionDivider.setAlpha(0.F);
                mChevronView.setAlpha(0.F);
                mInfoView.setAlpha(0.F);

                appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset) {
                        if (currentOffset != verticalOffset) {
                            currentOffset = verticalOffset;

                            // fix title alignment
                            int delta = -currentOffset / 4;

                            CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) mTabLayout.getLayoutParams();
                            params.leftMargin = delta;

                            mTabLayout.requestLayout();
                        }
                    }
                });
            }

            // Posted so it runs after the first layout pass. It feeds the app bar behavior a
            // nested pre-scroll of fadePx pixels with no target view, so if the full distance is
            // consumed the screen opens collapsed by fadePx, with header texts at alpha 0 and the
            // chevron at 1.
            appBarLayout.post(new Runnable() {
                @Override
                public void run() {
                    CoordinatorLayout.LayoutParams coordinatorLayoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();

                    AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) coordinatorLayoutParams.getBehavior();

                    if (behavior != null) {
                        behavior.onNestedPreScroll(mRootView, appBarLayout, null, 0, (int) fadePx, new int[]{0, 0});
                    }
                }
            });
        }

        // recycler view
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
        // Must match the adapter test made before the view pager step; the other adapter field is
        // null.
        if ((mCategoryId == 0) && (mSubcategoryId != 106) && (mSubcategoryId != 108) && (mSubcategoryId != 401)) {
            recyclerView.setAdapter(mPartsViewAdapter);
        } else {
            recyclerView.setAdapter(mJobsViewAdapter);
        }

        // snackbar
        mSnackbarShadow = findViewById(R.id.snackbar_shadow);
        mSnackbar = (FrameLayout) findViewById(R.id.snackbar);
        mSnackbarText = (TextView) findViewById(R.id.snackbar_text);
        // Pivot near the text's left side, so the total grows from there when updateSnackbar
        // scales it.
        mSnackbarText.setPivotX(Device.dpToPixels(this, 30.F));
        mSnackbarText.setPivotY(Device.dpToPixels(this, 25.F));
        mSnackbarAction = (Button) findViewById(R.id.snackbar_action);
        if (mSnackbarAction != null) {
            mSnackbarAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    proceedToCheckout();
                }
            });
        }

        // A non-animated first pass places the bar and its text correctly before any interaction.
        updateSnackbar(false, false);
    }

    /**
     * Wraps the base context with the Calligraphy wrapper, which that font library needs in order
     * to apply its fonts to inflated views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Returns true without inflating any items, so the menu is empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * No broadcast actions are listed, and no receiver is returned for any action.
     */
    @Override
    protected List<String> getBroadcastFilters() {
        return new ArrayList<>();
    }

    @Override
    protected BroadcastReceiver getBroadcastReceiverFor(String incomingAction) {
        return null;
    }

    /**
     * Decides whether a job belongs under a tab label for the current subcategory. Labels are
     * compared against localized strings, so they must come from the same getString calls that
     * fill mFilters. Subcategories without a case accept every label through the final return
     * true; a null subcategory id accepts none; inside a handled subcategory an unknown label
     * returns false.
     */
    private boolean hasTag(Job job, String tag) {
        if (mSubcategoryId != null) {
            switch (mSubcategoryId) {
                case 201:
                    // In 201 handwax jobs match no tab, not even "all", in line with their removal
                    // from the initial list in onCreate.
                    if (Job.isHandwax(job.kind)) {
                        return false;
                    }

                    if (getString(R.string.all).equals(tag)) {
                        return true;
                    }

                    if (getString(R.string.traditional).equals(tag)) {
                        return job.kind.equals("carwash.detailing");
                    }

                    if (getString(R.string.waterless).equals(tag)) {
                        return job.kind.equals("waterlesscarwash.detailing");
                    }
                    return false;

                case 202:
                    if (getString(R.string.all).equals(tag)) {
                        return true;
                    }

                    if (getString(R.string.job_interior_detailing).equals(tag)) {
                        return Job.isInteriorDetailing(job.kind);
                    }

                    if (getString(R.string.job_exterior_detailing).equals(tag)) {
                        return Job.isExteriorDetailing(job.kind);
                    }

                    if (getString(R.string.job_full_detailing).equals(tag)) {
                        return Job.isFullDetailing(job.kind);
                    }

                    return false;
                case 206:
                    if (getString(R.string.all).equals(tag)) {
                        return true;
                    }

                    if (getString(R.string.gloss).equals(tag)) {
                        return Job.isGlossyFullBodyWrapping(job.kind);
                    }

                    if (getString(R.string.matte).equals(tag)) {
                        return Job.isMatteFullBodyWrapping(job.kind);
                    }

                    if (getString(R.string.shift_effect).equals(tag)) {
                        return Job.isShiftEffectFullBodyWrapping(job.kind);
                    }

                    if (getString(R.string.panels).equals(tag)) {
                        return Job.isPanelWrapping(job.kind);
                    }

                    return false;

                case 207:
                    if (getString(R.string.all).equals(tag)) {
                        return true;
                    }

                    if (getString(R.string.window_treatment).equals(tag)) {
                        return job.kind.equals("windowtreatment.detailing");
                    }

                    if (getString(R.string.engine_cleaning).equals(tag)) {
                        return job.kind.equals("enginecleaning.detailing");
                    }

                    return false;
                case 208:
                    if (getString(R.string.all).equals(tag)) {
                        return true;
                    }

                    if (getString(R.string.gold_package).equals(tag)) {
                        return job.kind.equals("goldpackage.detailing");
                    }

                    if (getString(R.string.silver_package).equals(tag)) {
                        return Job.isSilverWashPackage(job.kind);
                    }

                    return false;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Same scheme for parts: subcategory 101 matches tabs by fixed part ids, 102 by part type
     * text, 103 to 105 by brand text or the prescription name. Unhandled subcategories match every
     * label; a null id matches none.
     */
    private boolean hasTag(Part part, String tag) {
        if (mSubcategoryId != null) {
            switch (mSubcategoryId) {
                case 101:
                    if (getString(R.string.all).equals(tag)) {
                        return true;
                    }

                    if (getString(R.string.recommended).equals(tag)) {
                        // A part may sit under several tabs, such as 311 under both recommended
                        // and synthetic.
                        return part.id == 311 || part.id == 315;
                    }

                    if (getString(R.string.synthetic).equals(tag)) {
                        return part.id == 311 || part.id == 313 || part.id == 315 || part.id == 316;
                    }

                    if (getString(R.string.semi_synthetic).equals(tag)) {
                        return part.id == 312 || part.id == 317;
                    }

                    if (getString(R.string.mineral).equals(tag)) {
                        return part.id == 314 || part.id == 318;
                    }

                    return false;

                case 102:
                    if (getString(R.string.all).equals(tag)) {
                        return true;
                    }

                    if (getString(R.string.dry).equals(tag)) {
                        return part.type.equals("Maintenance Free");
                    }

                    if (getString(R.string.hybrid).equals(tag)) {
                        return part.type.equals("Hybrid");
                    }

                    if (getString(R.string.wet).equals(tag)) {
                        return part.type.equals("Premium") || part.type.equals("Konvensional");
                    }

                    return false;
                case 103:
                    if (getString(R.string.all).equals(tag)) {
                        return true;
                    }

                    if (getString(R.string.original).equals(tag)) {
                        return part.brand.equals("ORIGINAL");
                    }

                    if (getString(R.string.brake_pad).equals(tag)) {
                        // The prescription is checked for null before its name is read.
                        return (part.getPrescription() != null) && part.getPrescription().name.equals("Kampas Rem");
                    }

                    if (getString(R.string.brake_disc).equals(tag)) {
                        return (part.getPrescription() != null) && part.getPrescription().name.equals("Piringan Rem");
                    }

                    return false;

                case 104:
                    if (getString(R.string.all).equals(tag)) {
                        return true;
                    }

                    if (getString(R.string.original).equals(tag)) {
                        return part.brand.equals("ORIGINAL");
                    }

                    return false;
                case 105:
                    if (getString(R.string.all).equals(tag)) {
                        return true;
                    }

                    if (getString(R.string.original).equals(tag)) {
                        return part.brand.equals("ORIGINAL");
                    }

                    return false;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Detaches the header drawable from its ImageView once the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        mHeaderImage.setImageDrawable(null);
    }

    /**
     * Starts checkout. It walks every job in every cart group and collects the kinds listed below,
     * keeping duplicates; if any were found, the agreements screen opens with that list, otherwise
     * checkout opens directly. Jobs that do not resolve are skipped.
     */
    public void proceedToCheckout() {
        ArrayList<OrderGroup> groups = CART.getCart(this).getGroups();

        ArrayList<String> subjobKinds = new ArrayList<>();
        for (OrderGroup group : groups) {
            for (OrderJob orderJob : group.getOrderJobs()) {
                Job job = orderJob.getJob();
                if (job != null) {
                    // Only the listed kinds route through the agreements screen; any other kind
                    // leaves subjobKinds unchanged.
                    switch (job.kind) {
                        case "carwash.detailing":
                        case "waterlesscarwash.detailing":
                        case "forcarwash.handwax.detailing":
                        case "forwaterlesscarwash.handwax.detailing":
                        case "windowtreatment.detailing":
                        case "small.exterior.detailing":
                        case "medium.exterior.detailing":
                        case "large.exterior.detailing":
                        case "small.interior.detailing":
                        case "medium.interior.detailing":
                        case "large.interior.detailing":
                        case "engineroom.detailing":
                        case "small.full.detailing":
                        case "medium.full.detailing":
                        case "large.full.detailing":
                        case "small.nanoceramic.detailing":
                        case "medium.nanoceramic.detailing":
                        case "large.nanoceramic.detailing":
                        case "small.gloss.fullbody.vinylwrap.detailing":
                        case "medium.gloss.fullbody.vinylwrap.detailing":
                        case "large.gloss.fullbody.vinylwrap.detailing":
                        case "small.matte.fullbody.vinylwrap.detailing":
                        case "medium.matte.fullbody.vinylwrap.detailing":
                        case "large.matte.fullbody.vinylwrap.detailing":
                        case "small.premiumgloss.fullbody.vinylwrap.detailing":
                        case "medium.premiumgloss.fullbody.vinylwrap.detailing":
                        case "large.premiumgloss.fullbody.vinylwrap.detailing":
                        case "small.premiummatte.fullbody.vinylwrap.detailing":
                        case "medium.premiummatte.fullbody.vinylwrap.detailing":
                        case "large.premiummatte.fullbody.vinylwrap.detailing":
                        case "small.supermatte.fullbody.vinylwrap.detailing":
                        case "medium.supermatte.fullbody.vinylwrap.detailing":
                        case "large.supermatte.fullbody.vinylwrap.detailing":
                        case "small.gloss.shift.fullbody.vinylwrap.detailing":
                        case "medium.gloss.shift.fullbody.vinylwrap.detailing":
                        case "large.gloss.shift.fullbody.vinylwrap.detailing":
                        case "small.matte.shift.fullbody.vinylwrap.detailing":
                        case "medium.matte.shift.fullbody.vinylwrap.detailing":
                        case "large.matte.shift.fullbody.vinylwrap.detailing":
                        case "roof.vinylwrap.detailing":
                        case "hood.vinylwrap.detailing":
                        case "wingmirror.vinylwrap.detailing":
                        case "aki.ganti":
                        case "towing.emergency":
                        case "sparetire.emergency":
                        case "tirerepair.emergency":
                        case "goldpackage.detailing":
                        case "silverpackage.detailing":
                        case "window.silverpackage.detailing":
                        case "engine.silverpackage.detailing":
                        case "enginecleaning.detailing":
                            subjobKinds.add(job.kind);
                            break;
                    }
                }
            }
        }

        if (subjobKinds.size() > 0) {
            SEGUE.performDisplayAgreementsSegue(this, subjobKinds);
        } else {
            SEGUE.performCheckoutSegue(this);
        }
    }

    /**
     * After the agreements screen returns OK, checkout opens; any other result from it leaves the
     * user here. For other requests, a GOTO_CONFIRMATION result is passed further back through
     * unwindSegue. In every case the bar is redrawn without animation so it reflects the cart as
     * it now stands.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST.AGREEMENTS.CODE) {
            if (resultCode == RESULT.OK.CODE) {
                SEGUE.performCheckoutSegue(this);
            }
        } else {
            if (resultCode == RESULT.GOTO_CONFIRMATION.CODE) {
                SEGUE.unwindSegue(this, RESULT.GOTO_CONFIRMATION);
            }
        }

        // refresh status
        updateSnackbar(false, true);
    }

    /**
     * Supplies this activity as the Context that the NotifiableActivity base asks for.
     */
    @Override
    protected Context getContext() {
        return JobSubcategoryActivity.this;
    }

    /**
     * Gives the ViewPager one empty page per label so TabLayout can build its tabs from the page
     * titles; getCount reads mFilters live, so the labels must be filled before the adapter is
     * set, as onCreate does.
     */
    public class JobSubcategoryPagerAdapter extends FragmentStatePagerAdapter {
        JobSubcategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return new Fragment();
        }

        @Override
        public int getCount() {
            return mFilters.size();
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            // Out-of-range positions fall back to the "all" label rather than failing.
            int index = position;
            if ((index >= 0) && (index < mFilters.size())) {
                return mFilters.get(index);
            } else {
                return getString(R.string.all);
            }
        }
    }
}
