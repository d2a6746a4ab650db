/*
 * Shows a list of subcategories in a RecyclerView. It picks among five row layouts and maps
 * adapter positions onto the list according to the category id given at construction. The
 * constructor scans the list once for ids 208, 201 and 207 and stores three flags, and
 * getItemCount, getItemViewType and onBindViewHolder all branch on the category id and those
 * flags, so the three must agree on where extra rows sit. Category 1 adds a prompt row at position
 * 0, a detailing row after the matched ids, and the matched subcategories at fixed positions;
 * category 0 adds one row past the list. Each bound row shows an icon, a name and cart state,
 * passes taps to the listener or shows an unavailable message, and can place a phone call whose
 * number depends on the time of day.
 */
package pellevio.montirid.activities.order_jobcategory;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import pellevio.montirid.R;
import pellevio.montirid.data.CART;
import pellevio.montirid.data.JOBS;
import pellevio.montirid.model.Job;
import pellevio.montirid.model.Subcategory;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Subcategory} and makes a call to the
 * specified {@link OnSelectSubcategoryListener}.
 */
class JobCategoryRecyclerViewAdapter extends RecyclerView.Adapter<JobCategoryRecyclerViewAdapter.ViewHolder> {

    /**
     * The subcategories, kept as the caller's list. For category 1, positions past the leading
     * extra rows index into it with an offset.
     */
    private final ArrayList<Subcategory> mValues;
    /**
     * Receives the subcategory of a tapped row that is not marked out of service.
     */
    private final OnSelectSubcategoryListener mListener;
    /**
     * Used as the context for names, cart lookups, toasts, permission checks and starting the
     * call.
     */
    private final Activity mActivity;
    /**
     * Null gives an empty list: zero items, and binding returns at once. Categories 0 and 1 get
     * extra rows; other values show the list as it is.
     */
    private final Integer mCategoryId;
    /**
     * Computed only in the constructor from ids 208, 201 and 207, so they reflect mValues at
     * construction time. They decide the row count, the layouts and the position offsets for
     * category 1.
     */
    private final boolean mHasWashPackage, mHasCarwash, mHasWindowEngine;

    /**
     * Stores the arguments and derives the three flags. Every entry's id is read, so the list must
     * not hold null entries.
     */
    JobCategoryRecyclerViewAdapter(Integer categoryId, ArrayList<Subcategory> items, OnSelectSubcategoryListener listener, Activity activity) {
        mCategoryId = categoryId;
        mValues = items;
        mListener = listener;
        mActivity = activity;

        boolean hasWash = false;
        boolean hasCarwash = false;
        boolean hasWindowEngine = false;
        // One pass over the list. Each matching id sets its flag, and a repeated id only sets the
        // same flag again.
        for (Subcategory subcategory : mValues) {
            if(subcategory.id == 208){
                hasWash = true;
            } else if(subcategory.id == 201){
                hasCarwash = true;
            } else if (subcategory.id == 207){
                hasWindowEngine = true;
            }
        }

        mHasWashPackage = hasWash;
        mHasCarwash = hasCarwash;
        mHasWindowEngine = hasWindowEngine;
    }

    /**
     * Maps the view type to a layout: 1 is diagnostics, 2 emergency, 3 the car wash prompt, 4 the
     * detailing prompt, and anything else the plain job row. All of them share one ViewHolder,
     * which copes with views a layout lacks.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(viewType == 1){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_job_diagnostics, parent, false);
            return new ViewHolder(view);
        }
        else if(viewType == 2){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_job_emergency, parent, false);
            return new ViewHolder(view);
        }
        else if(viewType == 3){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_job_carwash_prompt, parent, false);
            return new ViewHolder(view);
        }
        else if(viewType == 4){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_job_detailing_prompt, parent, false);
            return new ViewHolder(view);
        }
        // Default view
        else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_job, parent, false);
            return new ViewHolder(view);
        }
    }

    /**
     * Returns 0 for ordinary rows and 2 for a row past the end of the list in categories 0 and 2.
     * For category 1 it returns 3 at position 0 and 4 at the detailing position, which is 1 plus
     * the number of flags set: 4 with three flags, 3 with two, 2 with one. With no flag set, every
     * row is type 0.
     */
    @Override
    public int getItemViewType(int position) {

        if(mCategoryId == null){
            // default
            return 0;
        }
        else {
            // Label for items after SPD
            if(mCategoryId != 1 && position >= mValues.size()) {
                // Positions at or past mValues.size() exist only through the extra row that
                // getItemCount adds. For category 0 with 5 items, position 5 lands here and gets
                // the emergency layout.
                if(mCategoryId == 0) {
                    return 2; // EMERGENCY
                } else if(mCategoryId == 2){
                    return 2; // EMERGENCY
                } else {
                    return 0;
                }
            }
            // Label for car wash
            else {
                if(mCategoryId == 1){
                    // Branch order matters: the three-flag case must be tested before the pairs,
                    // and the pairs before the single flags. Otherwise a fuller set would fall
                    // into a narrower branch with the wrong detailing position.
                    if(mHasWashPackage && mHasCarwash && mHasWindowEngine) {
                        if(position == 0){
                            return 3; // CARWASH PROMPT
                        } else if(position == 4){
                            return 4; // detailing
                        } else {
                            return 0; // default
                        }
                    } else if(mHasWashPackage && mHasCarwash){
                        if(position == 0){
                            return 3; // CARWASH PROMPT
                        } else if(position == 3){
                            return 4; // detailing
                        } else {
                            return 0; // default
                        }
                    }
                    else if(mHasWashPackage && mHasWindowEngine) {
                        if(position == 0){
                            return 3; // CARWASH PROMPT
                        } else if(position == 3){
                            return 4; //detailing
                        } else {
                            return 0; // default
                        }
                    }
                    else if(mHasCarwash && mHasWindowEngine) {
                        if(position == 0){
                            return 3; // CARWASH PROMPT
                        } else if(position == 3){
                            return 4; //detailing
                        } else {
                            return 0; // default
                        }
                    }
                    else if(mHasWashPackage) {
                        if(position == 0){
                            return 3; // CARWASH PROMPT
                        } else if(position == 2){
                            return 4; // detailing
                        } else {
                            return 0; // default
                        }
                    }
                    else if(mHasCarwash) {
                        if(position == 0){
                            return 3; // CARWASH PROMPT
                        } else if(position == 2){
                            return 4; //detailing
                        } else {
                            return 0; // default
                        }
                    }
                    else if(mHasWindowEngine) {
                        if(position == 0){
                            return 3; // CARWASH PROMPT
                        } else if(position == 2){
                            return 4; // detailing
                        } else {
                            return 0; // default
                        }
                    }
                    else {
                        return 0; //default
                    }
                }
            }
        }
        // Reached for rows inside the list when the category is neither null nor 1.
        return 0;
    }

    /**
     * Binds by category. Null binds nothing, and category 1 maps positions through the flag cases
     * below. Other categories bind mValues directly, then a problem inspection entry for a
     * position past the list. Prompt and detailing rows are not bound, so they show only their
     * layout's own content.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int pos) {

        if (mCategoryId == null) {
            return;
        }
        else {
            // Car wash
            if(mCategoryId == 1){
                // With all three ids present, position 0 is the prompt, 1 shows id 208, 2 shows id
                // 201, 3 shows id 207 and 4 is detailing. A position p above 4 shows mValues.get(p
                // - 4). With 6 items the count is 8, so positions 5 to 7 show indices 1 to 3.
                if(mHasWashPackage && mHasCarwash && mHasWindowEngine) {

                    if(pos > 4){
                        holder.bindSubcategory(mValues.get(pos - 4), false);
                    }
                    else {
                        if(pos == 1){
                            // Takes the first entry with id 208. A later duplicate is not shown at
                            // this position, and if none is found the row is left unbound.
                            Subcategory carwash = null;
                            for (Subcategory subcategory:mValues) {
                                if(subcategory.id == 208){
                                    carwash = subcategory;
                                    break;
                                }
                            }
                            if(carwash != null){
                                holder.bindSubcategory(carwash, false);
                            }
                        }
                        else if(pos == 2){
                            Subcategory wash = null;
                            for (Subcategory subcategory:mValues) {
                                if(subcategory.id == 201){
                                    wash = subcategory;
                                    break;
                                }
                            }
                            if(wash != null){
                                holder.bindSubcategory(wash, false);
                            }
                        }
                        else if(pos == 3){
                            Subcategory interior = null;
                            for (Subcategory subcategory:mValues) {
                                if(subcategory.id == 207){
                                    interior = subcategory;
                                    break;
                                }
                            }
                            if(interior != null){
                                holder.bindSubcategory(interior, false);
                            }
                        }
                    }
                }
                else if(mHasWashPackage && mHasCarwash) {

                    // With ids 208 and 201 but not 207, the count is size + 2. Position 1 shows
                    // 208, 2 shows 201, 3 is detailing, and p above 3 shows mValues.get(p - 3).
                    // With 4 items, positions 4 and 5 show indices 1 and 2.
                    if(pos > 3){
                        holder.bindSubcategory(mValues.get(pos - 3), false);
                    }
                    else {
                        if(pos == 1){
                            Subcategory carwash = null;
                            for (Subcategory subcategory:mValues) {
                                if(subcategory.id == 208){
                                    carwash = subcategory;
                                    break;
                                }
                            }
                            if(carwash != null){
                                holder.bindSubcategory(carwash, false);
                            }
                        }
                        else if(pos == 2){
                            Subcategory wash = null;
                            for (Subcategory subcategory:mValues) {
                                if(subcategory.id == 201){
                                    wash = subcategory;
                                    break;
                                }
                            }
                            if(wash != null){
                                holder.bindSubcategory(wash, false);
                            }
                        }
                    }
                }
                else if(mHasWashPackage && mHasWindowEngine) {
                    // With ids 208 and 207 but not 201, the count adds only one row, because the
                    // second extra row depends on id 201. So with 4 items there are 5 positions,
                    // and only position 4 maps into the list, at index 1.
                    if(pos > 3){
                        holder.bindSubcategory(mValues.get(pos - 3), false);
                    } else {
                        if(pos == 1){
                            Subcategory carwash = null;
                            for (Subcategory subcategory:mValues) {
                                if(subcategory.id == 208){
                                    carwash = subcategory;
                                    break;
                                }
                            }
                            if(carwash != null){
                                holder.bindSubcategory(carwash, false);
                            }
                        }
                        else if(pos == 2){
                            Subcategory interior = null;
                            for (Subcategory subcategory:mValues) {
                                if(subcategory.id == 207){
                                    interior = subcategory;
                                    break;
                                }
                            }
                            if(interior != null){
                                holder.bindSubcategory(interior, false);
                            }
                        }
                    }
                }
                else if(mHasCarwash && mHasWindowEngine) {
                    // With ids 201 and 207, position 1 shows 201, 2 shows 207, 3 is detailing, and
                    // p above 3 shows mValues.get(p - 3). The count is size + 2.
                    if(pos > 3){
                        holder.bindSubcategory(mValues.get(pos - 3), false);
                    } else {
                        if(pos == 1){
                            Subcategory carwash = null;
                            for (Subcategory subcategory:mValues) {
                                if(subcategory.id == 201){
                                    carwash = subcategory;
                                    break;
                                }
                            }
                            if(carwash != null){
                                holder.bindSubcategory(carwash, false);
                            }
                        }
                        else if(pos == 2){
                            Subcategory interior = null;
                            for (Subcategory subcategory:mValues) {
                                if(subcategory.id == 207){
                                    interior = subcategory;
                                    break;
                                }
                            }
                            if(interior != null){
                                holder.bindSubcategory(interior, false);
                            }
                        }
                    }
                }
                else if(mHasWashPackage) {

                    // With only id 208, the count is size + 1. Position 1 shows 208, 2 is
                    // detailing, and p above 2 shows mValues.get(p - 2). With 3 items, only
                    // position 3 maps, to index 1.
                    if(pos > 2){
                        holder.bindSubcategory(mValues.get(pos - 2), false);
                    }
                    else {
                        if(pos == 1){
                            Subcategory carwash = null;
                            for (Subcategory subcategory:mValues) {
                                if(subcategory.id == 208){
                                    carwash = subcategory;
                                    break;
                                }
                            }
                            if(carwash != null){
                                holder.bindSubcategory(carwash, false);
                            }
                        }
                    }
                }
                else if(mHasCarwash) {
                    // With only id 201, the count is size + 2, so with 3 items positions 3 and 4
                    // show indices 1 and 2.
                    if(pos > 2){
                        holder.bindSubcategory(mValues.get(pos - 2), false);
                    }
                    else {
                        if(pos == 1){
                            Subcategory carwash = null;
                            for (Subcategory subcategory:mValues) {
                                if(subcategory.id == 201){
                                    carwash = subcategory;
                                    break;
                                }
                            }
                            if(carwash != null){
                                holder.bindSubcategory(carwash, false);
                            }
                        }
                    }
                }
                else if(mHasWindowEngine) {
                    // With only id 207, the layout matches the other single-id cases, with
                    // position 1 showing 207 and a count of size + 1.
                    if(pos > 2){
                        holder.bindSubcategory(mValues.get(pos - 2), false);
                    }
                    else {
                        if(pos == 1){
                            Subcategory interior = null;
                            for (Subcategory subcategory:mValues) {
                                if(subcategory.id == 207){
                                    interior = subcategory;
                                    break;
                                }
                            }
                            if(interior != null){
                                holder.bindSubcategory(interior, false);
                            }
                        }
                    }
                }
                else {
                    // default
                    if(pos > 0){
                        // With none of the ids present, the count is size + 1 and every row is
                        // type 0. A position p above 0 shows mValues.get(p - 1), and position 0 is
                        // left unbound.
                        holder.bindSubcategory(mValues.get(pos - 1), false);
                    }
                }
            }
            else if (pos < mValues.size()) {
                // Categories other than 1 show the list in order, without any offset.
                holder.bindSubcategory(mValues.get(pos), false);
            }
            // Problem inspection entry after the list, shown as out of service
            else {
                // The row past the list, which getItemCount adds for category 0, shows the problem
                // inspection job's subcategory marked as out of service. If the job or its
                // subcategory is null, the row stays unbound.
                Job problemInspection = JOBS.getProblemInspection();
                if (problemInspection != null) {
                    Subcategory subcategory = problemInspection.getSubcategory();
                    if (subcategory != null) {
                        holder.bindSubcategory(subcategory, true);
                    }
                }
            }
        }
    }

    /**
     * A null category gives 0 rows. Category 0 adds one row past a non-empty list. Category 1 adds
     * the prompt row and, when id 201 is present, one more. An empty list, and any other category,
     * gives exactly mValues.size().
     */
    @Override
    public int getItemCount() {
        if (mCategoryId == null) {
            return 0;
        }
        else {
            if (mCategoryId == 0 && mValues.size() > 0) {
                return mValues.size() + 1;
            }
            else if(mCategoryId == 1 && mValues.size() > 0){
                int count = mValues.size() + 1;
                // For example, 5 items that include id 201 give 7 rows; without id 201 they give
                // 6.
                return mHasCarwash ? count + 1 : count;
            }
        }
        return mValues.size();
    }

    /**
     * Both ends are compared strictly, so at exactly the start or end instant the result is false.
     */
    private boolean isNowBetweenDateTime(final Date s, final Date e) {
        final Date now = new Date();
        return now.after(s) && now.before(e);
    }

    /**
     * Builds a Date for today at the given local time of day, with milliseconds set to zero. The
     * pattern admits hours 00 to 29, and GregorianCalendar is lenient by default, so an hour above
     * 23 rolls into the next day. Input not in HH:MM:SS form throws IllegalArgumentException.
     */
    private Date dateFromHourMinSec(final String input) {
        if (input.matches("^[0-2][0-9]:[0-5][0-9]:[0-5][0-9]$")) {
            final String[] split = input.split(":");
            final GregorianCalendar gc = new GregorianCalendar();
            gc.set(Calendar.HOUR_OF_DAY, Integer.parseInt(split[0]));
            gc.set(Calendar.MINUTE, Integer.parseInt(split[1]));
            gc.set(Calendar.SECOND, Integer.parseInt(split[2]));
            gc.set(Calendar.MILLISECOND, 0);
            return gc.getTime();
        } else {
            throw new IllegalArgumentException(input + " is not a valid time, expecting HH:MM:SS format");
        }
    }

    /**
     * Implemented by the host to receive the subcategory of a tapped in-service row.
     */
    interface OnSelectSubcategoryListener {
        void onSelectSubcategory(Subcategory item);
    }

    /**
     * Wraps any of the five row layouts. findViewById returns null for an id the inflated layout
     * lacks, so any field may be null and each use is checked.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final FrameLayout mTapTarget;
        private final ImageView mIconView;
        private final TextView mContentView;

        private final TextView mAddedHint;
        private final TextView mOutOfServiceHint;

        private final CircleButton mCallButton;

        /**
         * Set on every bind. The click listeners read this field at tap time, so they act on
         * whatever the holder was last bound to.
         */
        Subcategory mSubcategory;

        public ViewHolder(View view) {
            super(view);
            mTapTarget = view.findViewById(R.id.tap_target);
            mIconView = view.findViewById(R.id.icon);
            mContentView = view.findViewById(R.id.content);
            mAddedHint = view.findViewById(R.id.added_hint);
            mOutOfServiceHint = view.findViewById(R.id.out_of_service_hint);
            mCallButton = view.findViewById(R.id.call_button);
        }

        /**
         * Appends the row's text for debug output when the layout has a content view.
         */
        @Override
        public String toString() {
            if(mContentView != null) {
                return super.toString() + " '" + mContentView.getText() + "'";
            } else {
                return super.toString();
            }
        }

        /**
         * Fills a recycled row with its icon, localized name, cart hint and out-of-service hint,
         * then replaces the tap and call listeners. When isOutOfService is true, a tap shows a
         * message instead of notifying the listener.
         */
        void bindSubcategory(final Subcategory subcategory, boolean isOutOfService) {
            mSubcategory = subcategory;

            // When the icon id is null, the image view is left as it was, so a recycled row keeps
            // the image it showed before.
            Integer iconId = mSubcategory.getIcon();
            if(mIconView != null && iconId != null) {
                mIconView.setImageResource(iconId);
            }

            if(mContentView != null) {
                mContentView.setText(mSubcategory.getName(mActivity));
            }

            if(mAddedHint != null) {
                // The hint reflects the cart at bind time, so a row shows a cart change only after
                // it is bound again.
                if (CART.isSubcategoryIncluded(mActivity, mSubcategory.id)) {
                    mAddedHint.setVisibility(View.VISIBLE);
                } else {
                    mAddedHint.setVisibility(View.GONE);
                }
            }

            if(mOutOfServiceHint != null){
                if(isOutOfService){
                    mOutOfServiceHint.setVisibility(View.VISIBLE);
                }
                else {
                    mOutOfServiceHint.setVisibility(View.GONE);
                }
            }

            if(mTapTarget != null) {
                // A new listener is set on every bind, replacing the one from the holder's
                // previous use.
                if(isOutOfService){
                    mTapTarget.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Id 401 gets the problem inspection message, and any other
                            // out-of-service subcategory gets the detailing one.
                            if(mSubcategory.id == 401){
                                Toast.makeText(mActivity, R.string.problem_inspection_currently_not_available, Toast.LENGTH_SHORT).show();
                            }
                            else {
                                Toast.makeText(mActivity, R.string.detailing_currently_not_available, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                else {
                    mTapTarget.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reads the field rather than the bind parameter, so it always reports
                            // the holder's current subcategory.
                            mListener.onSelectSubcategory(mSubcategory);
                        }
                    });
                }

            }

            if(mCallButton != null){
                mCallButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Between 08:00:00 and 17:00:00 local time, with both bounds excluded, the
                        // work-hours hotline is dialed; otherwise the out-of-hours one is. Both
                        // bounds are rebuilt for today on every tap.
                        if (isNowBetweenDateTime(dateFromHourMinSec("08:00:00"), dateFromHourMinSec("17:00:00"))) {
                            int hasCallPermissions = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE);
                            // A value of 0 means PackageManager.PERMISSION_GRANTED. Without the
                            // permission, it is requested with code 1234 and no call is placed on
                            // this tap. The result goes to the activity, and the user must tap
                            // again once it is granted.
                            if (hasCallPermissions != 0) {
                                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CALL_PHONE}, 1234);
                            }
                            if (hasCallPermissions == 0) {
                                // ACTION_CALL dials the number directly instead of opening the
                                // dialer, which is why the CALL_PHONE permission is required.
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse(mActivity.getString(R.string.hotline_on_work)));
                                mActivity.startActivity(intent);
                            }
                        } else {
                            // Uses the same permission handling as the work-hours branch, but with
                            // the out-of-hours number.
                            int hasCallPermissions = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE);
                            if (hasCallPermissions != 0) {
                                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CALL_PHONE}, 1234);
                            }
                            if (hasCallPermissions == 0) {
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse(mActivity.getString(R.string.hotline_on_out_work)));
                                mActivity.startActivity(intent);
                            }
                        }
                    }
                });
            }
        }
    }
}
