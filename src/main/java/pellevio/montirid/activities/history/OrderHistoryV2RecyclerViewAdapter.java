/*
 * Turns each OrderV2 in a list into a row showing its date, status, car, jobs and price, and
 * reports a tapped row to the fragment's listener. onBindViewHolder stores the order on the
 * ViewHolder and calls bindOrder, which does all the formatting. The click handler reads that
 * stored order at tap time, so a recycled holder reports the order it currently shows. Dates are
 * compared with the current day in GMT+7 through dayDiff to choose between relative words, weekday
 * names and calendar dates, and between an orange and a grey look. The list is kept by reference,
 * so the adapter shows whatever the given list holds.
 */
package pellevio.montirid.activities.history;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import pellevio.montirid.R;
import pellevio.montirid.data.LOCALE;
import pellevio.montirid.model.OrderV2;
import pellevio.montirid.model.OrderedAddonV2;
import pellevio.montirid.model.OrderedPartV2;
import pellevio.montirid.model.OrderedProductV2;

/**
 * {@link RecyclerView.Adapter} that can display a {@link OrderV2} and makes a call to the
 * specified {@link OrderHistoryFragment.OnOrderHistoryV2InteractionListener}.
 */
public class OrderHistoryV2RecyclerViewAdapter extends RecyclerView.Adapter<OrderHistoryV2RecyclerViewAdapter.ViewHolder> {

    private static final TimeZone JAKARTA_TIMEZONE = TimeZone.getTimeZone("GMT+7:00");

    private final ArrayList<OrderV2> mOrders;
    private final OrderHistoryFragment.OnOrderHistoryV2InteractionListener mListener;

    private final Context mContext;

    OrderHistoryV2RecyclerViewAdapter(Context context, OrderHistoryFragment.OnOrderHistoryV2InteractionListener listener, ArrayList<OrderV2> items) {
        mContext = context;
        mOrders = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows inflate from the parent's context, and mContext is used only for drawables and
        // strings in bindOrder.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_order, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // A position outside the list leaves the holder bound to whatever it showed before.
        if ((position >= 0) && (position < mOrders.size())) {
            holder.mOrder = mOrders.get(position);
            holder.bindOrder(holder.mOrder);
        }
    }

    @Override
    public int getItemCount() {
        return mOrders.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        OrderV2 mOrder;

        ImageView mDateIcon;
        TextView mDateView;
        TextView mStatusView;
        TextView mCarView;
        TextView mJobsView;
        TextView mPriceView;

        /**
         * Returns date1's day minus date2's day in whole days, taking only the year, month and day
         * from each. A positive value means date2 is earlier. For example, now on 10 March with an
         * order on 8 March gives 2.
         */
        private int dayDiff(Calendar date1, Calendar date2) {
            Calendar day1 = Calendar.getInstance(JAKARTA_TIMEZONE);
            Calendar day2 = Calendar.getInstance(JAKARTA_TIMEZONE);
            day1.set(date1.get(Calendar.YEAR), date1.get(Calendar.MONTH), date1.get(Calendar.DAY_OF_MONTH));
            day2.set(date2.get(Calendar.YEAR), date2.get(Calendar.MONTH), date2.get(Calendar.DAY_OF_MONTH));

            // Both calendars keep nearly the same current time of day and differ only in date, so
            // the result is rounded to whole days. GMT+7 has no daylight saving, so every day
            // here is 24 hours.
            return (int) Math.round((day1.getTimeInMillis() - day2.getTimeInMillis()) / (24.0 * 60 * 60 * 1000));
        }

        public ViewHolder(View view) {
            super(view);

            mDateIcon = (ImageView) view.findViewById(R.id.date_icon);
            mDateView = (TextView) view.findViewById(R.id.date);
            mStatusView = (TextView) view.findViewById(R.id.status);
            mCarView = (TextView) view.findViewById(R.id.car);
            mJobsView = (TextView) view.findViewById(R.id.jobs);
            mPriceView = (TextView) view.findViewById(R.id.price);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onOpenOrder(mOrder);
                }
            });
        }

        void bindOrder(OrderV2 order) {
            Calendar now = Calendar.getInstance(JAKARTA_TIMEZONE);
            Calendar orderedAt = Calendar.getInstance();

            // A scheduled time takes precedence over the request time. The same choice is repeated
            // wherever the date is formatted. The server's Jakarta time was read in the device's
            // zone, so orderedAt, like the formats below, shows the Jakarta date.
            orderedAt.setTime((mOrder.scheduled != null) ? mOrder.scheduled : order.requested);

            // Only dates in the current year get relative labels. Other years use the full date
            // format further down.
            if (orderedAt.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                int dayDiff = dayDiff(now, orderedAt);

                // dayDiff is today minus the order day, so negative values lie in the future. From
                // -2 to -6 the weekday name is shown, so an order three days ahead gives -3 and a
                // weekday. -7 and below show the day and month. Every future date gets the orange
                // icon and text.
                if (dayDiff < -1) {
                    if (dayDiff > -7) {
                        SimpleDateFormat localeDateFormat = new SimpleDateFormat("EEEE", LOCALE.INDONESIA);
                        mDateView.setText(localeDateFormat.format((mOrder.scheduled != null) ? mOrder.scheduled : order.requested));
                    } else {
                        SimpleDateFormat localeDateFormat = new SimpleDateFormat("d MMM", LOCALE.INDONESIA);
                        mDateView.setText(localeDateFormat.format((mOrder.scheduled != null) ? mOrder.scheduled : order.requested));
                    }

                    mDateIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_date));
                    mDateIcon.setAlpha(1f);
                    mDateView.setTextColor(0xFFF06000);
                } else if (dayDiff == -1) {
                    mDateView.setText(R.string.tomorrow);
                    mDateIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_date));
                    mDateIcon.setAlpha(1f);
                    mDateView.setTextColor(0xFFF06000);
                } else if (dayDiff == 0) {
                    mDateView.setText(R.string.today);
                    mDateIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_date));
                    mDateIcon.setAlpha(1f);
                    mDateView.setTextColor(0xFFF06000);
                } else if (dayDiff == 1) {
                    mDateView.setText(R.string.yesterday);
                    mDateIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_date_black));
                    mDateIcon.setAlpha(0.5f);
                    mDateView.setTextColor(0xFF888888);
                } else {
                    // Reached for two or more days in the past within the current year, showing
                    // the day and month in grey.
                    SimpleDateFormat localeDateFormat = new SimpleDateFormat("d MMM", LOCALE.INDONESIA);
                    mDateView.setText(localeDateFormat.format((mOrder.scheduled != null) ? mOrder.scheduled : order.requested));
                    mDateIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_date_black));
                    mDateIcon.setAlpha(0.5f);
                    mDateView.setTextColor(0xFF888888);
                }
            } else {
                // In a different year the text includes the year. Past years are grey and future
                // years are orange.
                SimpleDateFormat localeDateFormat = new SimpleDateFormat("d MMM yyyy", LOCALE.INDONESIA);
                mDateView.setText(localeDateFormat.format((mOrder.scheduled != null) ? mOrder.scheduled : order.requested));
                if (orderedAt.get(Calendar.YEAR) < now.get(Calendar.YEAR)) {
                    mDateIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_date_black));
                    mDateIcon.setAlpha(0.5f);
                    mDateView.setTextColor(0xFF888888);
                } else {
                    mDateIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_date));
                    mDateIcon.setAlpha(1f);
                    mDateView.setTextColor(0xFFF06000);
                }
            }

            // Several server statuses share a label: WorkDone, ClearToGo and Complete show as
            // completed, and Canceled, Spam and UserCanceled show as canceled. Waiting is grey,
            // the on-the-way, arrived and in-progress states are orange, and finished states are
            // green or red.
            switch (order.status) {
                case "Awaiting":
                    mStatusView.setText(R.string.status_awaiting_confirmation);
                    mStatusView.setTextColor(0xFF888888);
                    break;
                case "Confirmed":
                    mStatusView.setText(R.string.status_confirmed);
                    mStatusView.setTextColor(0xFF555555);
                    break;
                case "OnTheWay":
                    mStatusView.setText(R.string.on_the_way);
                    mStatusView.setTextColor(0xFFF06000);
                    break;
                case "Arrived":
                    mStatusView.setText(R.string.arrived_at_destination);
                    mStatusView.setTextColor(0xFFF06000);
                    break;
                case "InProgress":
                    mStatusView.setText(R.string.status_in_progress);
                    mStatusView.setTextColor(0xFFF06000);
                    break;
                case "WorkDone":
                case "ClearToGo":
                case "Complete":
                    mStatusView.setText(R.string.completed);
                    mStatusView.setTextColor(0xFF008800);
                    break;
                case "Canceled":
                case "Spam":
                    mStatusView.setText(R.string.canceled);
                    mStatusView.setTextColor(0xFFEE0000);
                    break;
                case "UserCanceled":
                    mStatusView.setText(R.string.canceled);
                    mStatusView.setTextColor(0xFFEE0000);
                    break;
            }

            // Joins make, model, year and trim with spaces and skips null fields. A null make
            // leaves a leading space. With no car, the car text is cleared.
            if (order.car != null) {
                String formattedText = "";

                if (order.car.make != null) {
                    formattedText += order.car.make;
                }

                if (order.car.model != null) {
                    formattedText += " " + order.car.model;
                }

                if (order.car.year != null) {
                    formattedText += " " + order.car.year;
                }

                if (order.car.trim != null) {
                    formattedText += " " + order.car.trim;
                }

                mCarView.setText(formattedText);
            } else {
                mCarView.setText("");
            }

            // Builds one line. Products are separated by ", ", and each is followed by its addons
            // and then its own parts. Each addon is preceded by ", " and followed by its parts,
            // and each part is added as a space and then its brand and name. For example, product
            // A with addon B holding part (X, Y) and its own part (Z, W) gives "A, B X Y Z W", and
            // a second product adds ", " before its name.
            StringBuilder jobTextBuilder = new StringBuilder();
            if (order.orderedProducts != null) {
                for (OrderedProductV2 orderedProduct : order.orderedProducts) {
                    if (jobTextBuilder.length() > 0) {
                        jobTextBuilder.append(", ");
                    }

                    jobTextBuilder.append(orderedProduct.name);

                    if (orderedProduct.addons != null) {
                        for (OrderedAddonV2 addon : orderedProduct.addons) {
                            // An addon always starts with ", " because its product's name was
                            // appended just before it.
                            jobTextBuilder.append(", ");
                            jobTextBuilder.append(addon.name);

                            if (addon.parts != null) {
                                for (OrderedPartV2 part : addon.parts) {
                                    jobTextBuilder.append(" ");
                                    jobTextBuilder.append(part.brand + " " + part.name);
                                }
                            }
                        }
                    }

                    if (orderedProduct.parts != null) {
                        for (OrderedPartV2 part : orderedProduct.parts) {
                            jobTextBuilder.append(" ");
                            jobTextBuilder.append(part.brand + " " + part.name);
                        }
                    }
                }
            }

            mJobsView.setText(jobTextBuilder.toString());
            // Orders that need a quote show a prompt instead of a number. Otherwise getTotal is
            // grouped with Indonesian number formatting and placed into the price_format string.
            if (order.needsQuotation()) {
                mPriceView.setText(mContext.getString(R.string.ask_for_a_quote));
            } else {
                mPriceView.setText(String.format(mContext.getString(R.string.price_format), NumberFormat.getInstance(LOCALE.INDONESIA).format(order.getTotal())));
            }
        }
    }
}
