/*
 * Shows a user's orders as list rows sorted by request time, each with a relative date, a status
 * label, the car, a summary of ordered jobs and parts, and a price. The constructor copies and
 * sorts the orders once. RecyclerView then inflates rows through onCreateViewHolder and fills them
 * through onBindViewHolder. Each ViewHolder keeps its current order in mOrder, which bindOrder
 * reads and the row's click handler passes to the listener. Day labels compare calendar dates in a
 * fixed GMT+7 zone, so "today" and "tomorrow" change at that zone's midnight.
 */
package pellevio.montirid.activities.order_activeorders;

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
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;

import pellevio.montirid.R;
import pellevio.montirid.data.LOCALE;
import pellevio.montirid.model.OrderV2;
import pellevio.montirid.model.OrderedAddonV2;
import pellevio.montirid.model.OrderedPartV2;
import pellevio.montirid.model.OrderedProductV2;

public class ActiveOrdersV2RecyclerViewAdapter extends RecyclerView.Adapter<ActiveOrdersV2RecyclerViewAdapter.ViewHolder>
{
    /**
     * Fixed offset with no daylight saving, so every day in this zone is exactly 86400000 ms,
     * which the division in dayDiff relies on.
     */
    private static final TimeZone JAKARTA_TIMEZONE = TimeZone.getTimeZone("GMT+7:00");
    private final ArrayList<OrderV2> mOrders;
    private final OnActiveOrdersInteractionListener mListener;
    private final Context mContext;

    public ActiveOrdersV2RecyclerViewAdapter(Context context,
                                             OnActiveOrdersInteractionListener listener,
                                             ArrayList<OrderV2> orders)
    {
        mContext = context;
        mListener = listener;
        // The adapter sorts a copy, so the caller's list keeps its order, and later additions or
        // removals there are not seen here.
        mOrders = new ArrayList<>(orders);

        Collections.sort(mOrders, new Comparator<OrderV2>()
        {
            @Override
            public int compare(OrderV2 lhs, OrderV2 rhs)
            {
                // Sorts descending by requested time, so with times t1 < t2 the t2 order comes
                // first. Orders with a requested time come before those without. Two orders
                // without one compare equal and keep their relative order, because
                // Collections.sort is stable.
                if (lhs.requested != null && rhs.requested != null)
                    return rhs.requested.compareTo(lhs.requested);
                else if (lhs.requested != null)
                    return -1;
                else if (rhs.requested != null)
                    return 1;
                else
                    return 0;
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_active_order, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        // An out-of-range position returns without binding, so the holder's views keep whatever
        // they last showed.
        if (mOrders == null || position < 0 || position >= mOrders.size())
            return;

        // mOrder must be set before bindOrder, which reads scheduled from it; the click handler
        // also sends this same object.
        holder.mOrder = mOrders.get(position);
        holder.bindOrder(holder.mOrder);
    }

    @Override
    public int getItemCount()
    {
        return mOrders != null ? mOrders.size() : 0;
    }

    public interface OnActiveOrdersInteractionListener
    {
        void onOpenOrder(OrderV2 order);
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public OrderV2 mOrder;
        public ImageView mDateIcon;
        public TextView mDateView;
        public TextView mStatusView;
        public TextView mCarView;
        public TextView mJobsView;
        public TextView mPriceView;

        /**
         * Counts whole calendar days from c2's date to c1's. It copies each input's year, month
         * and day (read in that calendar's own zone) to midnight in GMT+7, then divides the
         * millisecond gap by one day. For c1 on the 10th and c2 on the 12th of the same month, the
         * result is -2.
         */
        private int dayDiff(Calendar c1, Calendar c2)
        {
            Calendar d1 = Calendar.getInstance(JAKARTA_TIMEZONE);
            Calendar d2 = Calendar.getInstance(JAKARTA_TIMEZONE);

            // clear drops the time fields that getInstance filled with the current moment, so
            // after set both calendars sit at midnight and only the date counts.
            d1.clear();
            d2.clear();
            d1.set(c1.get(Calendar.YEAR), c1.get(Calendar.MONTH), c1.get(Calendar.DAY_OF_MONTH));
            d2.set(c2.get(Calendar.YEAR), c2.get(Calendar.MONTH), c2.get(Calendar.DAY_OF_MONTH));

            return (int)((d1.getTimeInMillis() - d2.getTimeInMillis())/86400000);
        }

        public ViewHolder(View view)
        {
            super(view);
            mDateIcon = (ImageView) view.findViewById(R.id.date_icon);
            mDateView = (TextView) view.findViewById(R.id.date);
            mStatusView = (TextView) view.findViewById(R.id.status);
            mCarView = (TextView) view.findViewById(R.id.car);
            mJobsView = (TextView) view.findViewById(R.id.jobs);
            mPriceView = (TextView) view.findViewById(R.id.price);
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Sends the order bound when the row is tapped, so a recycled row reports its
                    // latest order.
                    mListener.onOpenOrder(mOrder);
                }
            });
        }

        /**
         * The date shown is the scheduled time when present, otherwise the requested time. The
         * server's Jakarta time was read in the device's zone, so reference, like the formats
         * below, shows the Jakarta date.
         */
        public void bindOrder(OrderV2 order)
        {
            Calendar now = Calendar.getInstance(JAKARTA_TIMEZONE);
            Calendar reference = Calendar.getInstance();
            // scheduled is read from mOrder and requested from the argument, so both must be the
            // same order. At least one of the two must be non-null, or setTime fails.
            reference.setTime(mOrder.scheduled != null ? mOrder.scheduled : order.requested);

            // Dates in the current year get relative labels from the day gap. Any other year shows
            // day, month and year: grey when earlier, highlighted when later.
            if (reference.get(Calendar.YEAR) == now.get(Calendar.YEAR))
            {
                int dayDiff = dayDiff(now, reference);

                // A negative gap means the date is ahead of today. A gap of -2 to -6 shows the
                // weekday name, and -7 or less shows day and month. Both get the full-opacity
                // ic_date icon and the highlight color used for upcoming dates.
                if (dayDiff < -1)
                {
                    if (dayDiff > -7)
                    {
                        SimpleDateFormat format = new SimpleDateFormat("EEEE", LOCALE.INDONESIA);
                        mDateView.setText(format.format(mOrder.scheduled != null ? mOrder.scheduled : order.requested));
                    }
                    else
                    {
                        SimpleDateFormat format = new SimpleDateFormat("d MMM", LOCALE.INDONESIA);
                        mDateView.setText(format.format(mOrder.scheduled != null ? mOrder.scheduled : order.requested));
                    }


                    mDateIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_date));
                    mDateIcon.setAlpha(1.0f);

                    mDateView.setTextColor(0xfff06000);
                }
                else if (dayDiff == -1)
                {
                    // Gaps of -1, 0 and 1 map to tomorrow, today and yesterday. Today still gets
                    // the upcoming style, yesterday the past style.
                    mDateView.setText(R.string.tomorrow);
                    mDateIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_date));
                    mDateIcon.setAlpha(1.0f);
                    mDateView.setTextColor(0xfff06000);
                }
                else if (dayDiff == 0)
                {
                    mDateView.setText(R.string.today);
                    mDateIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_date));
                    mDateIcon.setAlpha(1.0f);
                    mDateView.setTextColor(0xfff06000);
                }
                else if (dayDiff == 1)
                {
                    mDateView.setText(R.string.yesterday);
                    mDateIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_date_black));
                    mDateIcon.setAlpha(0.5f);
                    mDateView.setTextColor(0xff888888);
                }
                else
                {
                    // Two or more days back in the same year shows day and month, with the
                    // half-transparent black icon and grey text used for past dates.
                    SimpleDateFormat format = new SimpleDateFormat("d MMM", LOCALE.INDONESIA);
                    mDateView.setText(format.format(mOrder.scheduled != null ? mOrder.scheduled : order.requested));
                    mDateIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_date_black));
                    mDateIcon.setAlpha(0.5f);
                    mDateView.setTextColor(0xff888888);
                }
            }
            else
            {
                SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy", LOCALE.INDONESIA);
                mDateView.setText(format.format(mOrder.scheduled != null ? mOrder.scheduled : order.requested));
                if (reference.get(Calendar.YEAR) < now.get(Calendar.YEAR))
                {
                    mDateIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_date_black));
                    mDateIcon.setAlpha(0.5f);
                    mDateView.setTextColor(0xff888888);
                }
                else
                {
                    mDateIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_date));
                    mDateIcon.setAlpha(1.0f);
                    mDateView.setTextColor(0xfff06000);
                }
            }

            // Several statuses share one label: WorkDone, ClearToGo and Complete show completed,
            // and Canceled, Spam and UserCanceled show canceled. A null or unlisted status leaves
            // the text and color from the row's previous binding.
            if (order.status != null)
            {
                switch (order.status)
                {
                    case "Awaiting":
                        mStatusView.setText(R.string.status_awaiting_confirmation);
                        mStatusView.setTextColor(0xff888888);
                        break;
                    case "Confirmed":
                        mStatusView.setText(R.string.status_confirmed);
                        mStatusView.setTextColor(0xff555555);
                        break;
                    case "OnTheWay":
                        mStatusView.setText(R.string.on_the_way);
                        mStatusView.setTextColor(0xfff06000);
                        break;
                    case "Arrived":
                        mStatusView.setText(R.string.arrived_at_destination);
                        mStatusView.setTextColor(0xfff06000);
                        break;
                    case "InProgress":
                        mStatusView.setText(R.string.status_in_progress);
                        mStatusView.setTextColor(0xfff06000);
                        break;
                    case "WorkDone":
                    case "ClearToGo":
                    case "Complete":
                        mStatusView.setText(R.string.completed);
                        mStatusView.setTextColor(0xff008800);
                        break;
                    case "Canceled":
                    case "Spam":
                        mStatusView.setText(R.string.canceled);
                        mStatusView.setTextColor(0xffee0000);
                        break;
                    case "UserCanceled":
                        mStatusView.setText(R.string.canceled);
                        mStatusView.setTextColor(0xffee0000);
                }
            }

            if (order.car != null)
            {
                // Non-null fields are joined with single spaces: make A, model B, no year, trim C
                // gives "A B C". With no make, the text starts with a space.
                String carText = "";
                if (order.car.make != null)
                    carText += order.car.make;
                if (order.car.model != null)
                    carText += " " + order.car.model;
                if (order.car.year != null)
                    carText += " " + order.car.year;
                if (order.car.trim != null)
                    carText += " " + order.car.trim;
                mCarView.setText(carText);
            }
            else
                mCarView.setText("");

            // Products are separated by comma and space, and each addon follows its product after
            // a comma. Parts are appended after a space as brand then name: an addon's parts right
            // after that addon, a product's own parts after all its addons. Product P with addon Q
            // holding part brand R name S, then product T, gives "P, Q R S, T". orderedProducts
            // must be non-null.
            StringBuilder builder = new StringBuilder();
            for (OrderedProductV2 product : order.orderedProducts)
            {
                if (builder.length() > 0)
                    builder.append(", ");
                builder.append(product.name);
                if (product.addons != null)
                {
                    for (OrderedAddonV2 addon : product.addons)
                    {
                        builder.append(", ");
                        builder.append(addon.name);
                        if (addon.parts != null)
                        {
                            for (OrderedPartV2 part : addon.parts)
                            {
                                builder.append(" ");
                                builder.append(part.brand + " " + part.name);
                            }
                        }
                    }
                }
                if (product.parts != null)
                {
                    for (OrderedPartV2 part : product.parts)
                    {
                        builder.append(" ");
                        builder.append(part.brand + " " + part.name);
                    }
                }
            }

            mJobsView.setText(builder.toString());

            // Orders that need a quote show the quote prompt instead of a figure. Otherwise
            // getTotal is grouped with the LOCALE.INDONESIA number format and placed into
            // price_format.
            if (order.needsQuotation())
            {
                mPriceView.setText(mContext.getString(R.string.ask_for_a_quote));
            }
            else
            {
                mPriceView.setText(String.format(mContext.getString(R.string.price_format), NumberFormat.getInstance(LOCALE.INDONESIA).format(order.getTotal())));
            }
        }
    }
}
