/*
 * Shows one row per booking time slot, with a radio icon and the time as HH:mm; an unavailable
 * slot also gets a status label and a strike line. A slot counts as unavailable when its cause is
 * non-null. Such rows get no click listener, while available rows pass taps to the
 * OnSelectTimeSlotListener. That listener calls updateSelection, which stores the new slot and
 * repaints the radio icon of each holder now attached, tracked in mViewHolders through the attach
 * and detach callbacks. Rows bound later read mSelectedTimeSlot in bindTimeSlot, so rows that were
 * off screen show the current selection when they come back.
 */
package pellevio.montirid.activities.order_v2_checkout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import pellevio.montirid.R;
import pellevio.montirid.data.LOCALE;
import pellevio.montirid.data.TIMESLOTS;
import pellevio.montirid.model.BookingDateSlot;
import pellevio.montirid.model.BookingTimeSlot;

public class TimePickerV2RecyclerViewAdapter extends RecyclerView.Adapter<TimePickerV2RecyclerViewAdapter.ViewHolder> {

    private static final TimeZone JAKARTA_TIMEZONE = TimeZone.getTimeZone("GMT+7:00");
    /**
     * Holders currently attached to the window. updateSelection walks only these, and the contains
     * checks keep each holder in the list at most once.
     */
    private final ArrayList<ViewHolder> mViewHolders = new ArrayList<>();
    private final Context mContext;
    private final OnSelectTimeSlotListener mListener;

    private final ArrayList<BookingTimeSlot> mTimeSlots;
    /**
     * Compared by reference, so a row shows as selected only if its slot is the very object held
     * here.
     */
    private BookingTimeSlot mSelectedTimeSlot;

    public TimePickerV2RecyclerViewAdapter(Context context, OnSelectTimeSlotListener listener, ArrayList<BookingTimeSlot> timeSlots, BookingTimeSlot selectedTimeSlot) {
        mContext = context;
        mListener = listener;
        mTimeSlots = timeSlots;
        mSelectedTimeSlot = selectedTimeSlot;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_time_slot, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // A position outside the list is skipped, so the holder keeps showing whatever it was last
        // bound to.
        if (position >= 0 && position < mTimeSlots.size()) {
            holder.bindTimeSlot(mTimeSlots.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mTimeSlots.size();
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        if (!mViewHolders.contains(holder)) {
            mViewHolders.add(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        if (mViewHolders.contains(holder)) {
            mViewHolders.remove(holder);
        }
    }

    public interface OnSelectTimeSlotListener {
        void onSelectTimeSlot(BookingTimeSlot timeSlot);
    }

    /**
     * Changes only the radio icons; text, colors and click listeners stay as they were last bound.
     */
    public void updateSelection(BookingTimeSlot selectedTimeSlot) {
        mSelectedTimeSlot = selectedTimeSlot;

        for (ViewHolder holder : mViewHolders) {
            holder.updateSelection();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private View mItemView;
        private ImageView mRadioButton;
        private TextView mText;
        private TextView mStatusText;
        private View mTextStrike;

        private BookingTimeSlot mTimeSlot;

        public ViewHolder(View view) {
            super(view);
            mItemView = view;
            mRadioButton = (ImageView)view.findViewById(R.id.radio_button);
            mText = (TextView)view.findViewById(R.id.text);
            mStatusText = (TextView)view.findViewById(R.id.status_text);
            mTextStrike = view.findViewById(R.id.text_strike);
        }

        public void bindTimeSlot(BookingTimeSlot timeSlot) {
            mTimeSlot = timeSlot;

            BookingDateSlot bookingDateSlot = TIMESLOTS.getSelectedBookingDateSlot();

            // Joins the chosen date with the slot's time and parses them with pattern H:mm, which
            // accepts a one- or two-digit hour. A time of "9:05" reads as hour 9, minute 5, and
            // the format below pads it to "09:05".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd H:mm", Locale.ENGLISH);

            Date date = null;
            try {
                date = sdf.parse(bookingDateSlot.date + " " + timeSlot.time);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            mText.setText(String.format(LOCALE.INDONESIA, "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));

            // Each branch sets or hides every property the other branch changes, so a recycled
            // view never keeps the look of the slot it showed before.
            if (timeSlot.cause != null) {
                mStatusText.setVisibility(View.VISIBLE);
                mStatusText.setText(timeSlot.cause);

                // "Closed" is shown white on red, while "Full" and any other cause get gray text
                // on a transparent background.
                switch (timeSlot.cause) {
                    case "Full":
                        mStatusText.setTextColor(0xFFBBBBBB);
                        mStatusText.setBackgroundColor(0);
                        break;
                    case "Closed":
                        mStatusText.setTextColor(0xFFFFFFFF);
                        mStatusText.setBackgroundColor(0xFFEE0000);
                        break;
                    default:
                        mStatusText.setTextColor(0xFFBBBBBB);
                        mStatusText.setBackgroundColor(0);
                        break;
                }

                mRadioButton.setImageResource(R.drawable.ic_radio_button_unchecked_lightgray);
                mText.setTextColor(0xFFBBBBBB);
                mTextStrike.setVisibility(View.VISIBLE);
                mTextStrike.setBackgroundColor(0xFFBBBBBB);

                // Clearing the listener ignores taps on unavailable rows, so they can never become
                // the selection.
                mItemView.setOnClickListener(null);

            } else {
                if (timeSlot == mSelectedTimeSlot) {
                    mRadioButton.setImageResource(R.drawable.ic_radio_button_checked);
                } else {
                    mRadioButton.setImageResource(R.drawable.ic_radio_button_unchecked_gray);
                }

                mStatusText.setVisibility(View.INVISIBLE);
                mText.setTextColor(0xFF000000);
                mTextStrike.setVisibility(View.GONE);

                mItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads mTimeSlot when the tap happens, so a recycled holder reports the
                        // slot it shows now.
                        mListener.onSelectTimeSlot(mTimeSlot);
                    }
                });
            }
        }

        public void updateSelection() {
            // A holder enters mViewHolders only on attach, which follows binding, so mTimeSlot is
            // set here. Unavailable rows keep the light gray unchecked icon whatever the selection
            // is.
            if (mTimeSlot.cause != null) {
                mRadioButton.setImageResource(R.drawable.ic_radio_button_unchecked_lightgray);
            } else {
                if (mSelectedTimeSlot == mTimeSlot) {
                    mRadioButton.setImageResource(R.drawable.ic_radio_button_checked);
                } else {
                    mRadioButton.setImageResource(R.drawable.ic_radio_button_unchecked_gray);
                }
            }
        }
    }
}
