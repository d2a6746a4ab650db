/*
 * Shows each OrderGroup of a past order as one card in a RecyclerView, with an icon, a title, and
 * two parallel columns of row labels and row prices. Binding runs through ViewHolder.bindOrderJob,
 * which walks the group's jobs and their parts once. During that walk it adds rows at once for
 * parts, colored vinyl wraps, emergency, tune-up and other plain jobs, and holds back package,
 * wash, hand-wax, window-treatment and engine-cleaning jobs until the walk ends. The held-back
 * jobs are then turned into rows in a fixed order. When one of them stands alone in its family, it
 * also replaces the card's icon and title. The finished label and price lists go to
 * PartNameAdapter and PartPriceAdapter, which fill the two LinearRepeaters with one text view per
 * row.
 */
package pellevio.montirid.activities.history_ordertracking;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;

import pellevio.montirid.R;
import pellevio.montirid.data.LOCALE;
import pellevio.montirid.data.VINYL;
import pellevio.montirid.model.Job;
import pellevio.montirid.model.OrderGroup;
import pellevio.montirid.model.OrderJob;
import pellevio.montirid.model.OrderPart;
import pellevio.montirid.model.Subcategory;
import pellevio.montirid.model.VinylColor;
import pellevio.montirid.widget.LinearRepeater;

/**
 * Each adapter position maps to one OrderGroup of the given list, and that group is drawn into a
 * newly inflated or recycled cart-item view.
 */
class OrderedItemsRecyclerViewAdapter extends RecyclerView.Adapter<OrderedItemsRecyclerViewAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * Held by reference, so get(position) and size() read the caller's list directly; after
     * changing that list the caller has to notify the adapter before the cards refresh.
     */
    private final ArrayList<OrderGroup> mOrderGroups;

    OrderedItemsRecyclerViewAdapter(Context context, ArrayList<OrderGroup> groups) {
        mContext = context;
        mOrderGroups = groups;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the item view to the parent
        // itself; passing the parent still lets the layout's root params resolve against it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_cart_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Every bind rebuilds the whole card for this group, since a recycled holder still shows
        // whatever group it held last.
        holder.bindOrderJob(mOrderGroups.get(position));
    }

    @Override
    public int getItemCount() {
        // One card per group; an empty list shows no cards.
        return mOrderGroups.size();
    }

    /**
     * Caches the card's child views and the two row lists that bindOrderJob fills; label i in
     * partNames is shown beside price i in partPrices.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mIconView;
        private final TextView mNameView;
        private final LinearRepeater mPartRepeater;
        private final LinearRepeater mPriceRepeater;
        private final ImageButton mDeleteButton;
        private final TextView mFootnote;

        /**
         * Reused across binds and cleared at the start of each one; every add to partNames in
         * bindOrderJob is paired with an add to partPrices, so the two columns stay aligned row
         * for row.
         */
        private final ArrayList<String> partNames = new ArrayList<>();
        private final ArrayList<Long> partPrices = new ArrayList<>();

        public ViewHolder(View view) {
            super(view);
            mIconView = (ImageView) view.findViewById(R.id.service_icon);
            mNameView = (TextView) view.findViewById(R.id.service_name);
            mPartRepeater = (LinearRepeater) view.findViewById(R.id.part_list);
            mPriceRepeater = (LinearRepeater) view.findViewById(R.id.price_list);
            mDeleteButton = (ImageButton) view.findViewById(R.id.delete_button);
            mFootnote = (TextView) view.findViewById(R.id.footnote);
            // The shared cart layout carries a delete button, which is hidden here because this
            // adapter attaches no action to it; the null check lets layouts without that button
            // still work.
            if (mDeleteButton != null) mDeleteButton.setVisibility(View.GONE);
        }

        /**
         * Builds the card in one pass. It resets icon, title, rows and footnote, classifies each
         * job of the group, then emits the held-back rows. Title writes are last-one-wins, so
         * later steps override earlier ones: the oil-change title can be replaced by the
         * oil-and-filter title, and a lone package, wash, window or engine job later replaces both
         * icon and title.
         */
        void bindOrderJob(OrderGroup group) {
            // When no icon is known the image is cleared.
            Integer iconId = Subcategory.getIcon(group.subcategoryId);
            if (iconId != null) {
                mIconView.setImageResource(iconId);
            } else {
                mIconView.setImageDrawable(null);
            }
            // Default title from the subcategory; every later setText on mNameView overrides it.
            mNameView.setText(Subcategory.getName(mContext, group.subcategoryId));
            // Cleared because the holder is recycled; without this the previous group's rows would
            // stay in front of the new ones.
            partNames.clear();
            partPrices.clear();
            // Hidden by default; only the three emergency job kinds below turn it back on, and if
            // several of them appear the last one's text is the one shown.
            mFootnote.setVisibility(View.GONE);

            // Jobs of these kinds are only recorded during the loop and rendered after it, so
            // their rows follow the immediate rows in a fixed order whatever order the jobs came
            // in. A second job of the same kind overwrites the first one recorded.
            OrderJob goldPackage = null;
            OrderJob silverPackage = null;

            OrderJob silverWindowPackage = null;
            OrderJob silverEnginePackage = null;

            OrderJob carWash = null;
            OrderJob waterlessCarWash = null;

            OrderJob windowTreatment = null;
            OrderJob engineCleaning = null;

            // Hand-wax add-ons are collected in lists instead, so every one of them is kept; they
            // are shown only beneath a wash of the matching type, so with no such wash they
            // produce no row.
            final ArrayList<OrderJob> handWaxJobs = new ArrayList<>();
            final ArrayList<OrderJob> waterlessHandWaxJobs = new ArrayList<>();

            for (final OrderJob orderJob : group.getOrderJobs()) {
                // Jobs without a kind are skipped entirely: no rows, no title change, and none of
                // their parts listed.
                if (orderJob.jobKind == null) continue;

                // Sets the oil-change title; a part checked just below may replace it with the
                // oil-and-filter title.
                if (orderJob.jobKind.equals("oli.ganti")) {
                    mNameView.setText(R.string.job_change_oil);
                }

                for (OrderPart orderPart : orderJob.getOrderParts()) {
                    // Any part whose name starts with this prefix switches the title, whichever
                    // job in the group holds that part.
                    if (orderPart.name !=null && orderPart.name.startsWith("Filter Oli")) {
                        mNameView.setText(R.string.job_change_oil_and_filter);
                    }
                    
                    // Maps the job kind to a fixed label; -1 means no mapping. Because it depends
                    // only on the job kind, every part of a brake job gets the same label, e.g.
                    // two parts under the front brake-pad kind both read "Kampas Rem Depan".
                    int partType = -1;
                    switch (orderJob.jobKind) {
                        case "busi.ganti.service":
                            partType = 0;
                            break;
                        case "depan.kampasrem.ganti.service":
                            partType = 1;
                            break;
                        case "depan.piringanrem.ganti.service":
                            partType = 2;
                            break;
                        case "belakang.kampasrem.ganti.service":
                            partType = 3;
                            break;
                        case "belakang.piringanrem.ganti.service":
                            partType = 4;
                            break;
                        default:
                            break;
                    }

                    switch (partType) {
                        case 0:
                            // Prefixes "Busi" to the part's own name, so a part named P shows as
                            // "Busi P".
                            partNames.add(String.format(LOCALE.INDONESIA, "%s %s", "Busi", orderPart.name));
                            break;

                        case 1:
                            partNames.add("Kampas Rem Depan");
                            break;

                        case 2:
                            partNames.add("Piringan Rem Depan");
                            break;

                        case 3:
                            partNames.add("Kampas Rem Belakang");
                            break;

                        case 4:
                            partNames.add("Piringan Rem Belakang");
                            break;

                        default:
                            // Any other job kind lists its parts under their own names.
                            partNames.add(orderPart.name);
                            break;
                    }

                    // Row price is unit price times quantity, converted to long by the cast; e.g.
                    // price 45000 and quantity 4 give 180000.
                    partPrices.add((long)(orderPart.price * orderPart.quantity));
                }

                // Looked up once per job; a null color sends wrapping jobs on to the switch below
                // instead of the color rows.
                final VinylColor vinylColor = VINYL.getVinylColor(orderJob);
                // Labeled block: each break leaves it after one color row, so a wrapping job with
                // a color adds exactly one row at the job's price and never reaches the switch.
                // The checks run in the order full body, roof, hood, mirror, so the first match
                // wins.
                AddVinylColor:
                {
                    if (Job.isFullBodyWrapping(orderJob.jobKind) && vinylColor != null) {
                        // e.g. color name C gives "Body: C"; full-body wraps have no carbon-fiber
                        // variant here.
                        partNames.add(String.format(LOCALE.INDONESIA, "Body: %s", vinylColor.name));
                        partPrices.add(orderJob.jobPrice);
                        break AddVinylColor;
                    }

                    if (Job.isRoofWrapping(orderJob.jobKind) && vinylColor != null) {
                        // Carbon-fiber roof wraps get a suffix after the color; color C gives
                        // "Roof: C Carbon Fiber".
                        if (Job.isCarbonFiberWrapping(orderJob.jobKind)) {
                            partNames.add(String.format(LOCALE.INDONESIA, "Roof: %s Carbon Fiber", vinylColor.name));
                        } else {
                            partNames.add(String.format(LOCALE.INDONESIA, "Roof: %s", vinylColor.name));
                        }
                        partPrices.add(orderJob.jobPrice);
                        break AddVinylColor;
                    }

                    if (Job.isHoodWrapping(orderJob.jobKind) && vinylColor != null) {
                        if (Job.isCarbonFiberWrapping(orderJob.jobKind)) {
                            partNames.add(String.format(LOCALE.INDONESIA, "Hood: %s Carbon Fiber", vinylColor.name));
                        } else {
                            partNames.add(String.format(LOCALE.INDONESIA, "Hood: %s", vinylColor.name));
                        }
                        partPrices.add(orderJob.jobPrice);
                        break AddVinylColor;
                    }

                    if (Job.isMirrorWrapping(orderJob.jobKind) && vinylColor != null) {
                        if (Job.isCarbonFiberWrapping(orderJob.jobKind)) {
                            partNames.add(String.format(LOCALE.INDONESIA, "Wing Mirror: %s Carbon Fiber", vinylColor.name));
                        } else {
                            partNames.add(String.format(LOCALE.INDONESIA, "Wing Mirror: %s", vinylColor.name));
                        }
                        partPrices.add(orderJob.jobPrice);
                        break AddVinylColor;
                    }

                    // Reached by every job not handled as a colored wrap. Kinds listed here either
                    // add their row now or are stored for the sections after the loop.
                    switch (orderJob.jobKind) {
                        case "goldpackage.detailing":
                            goldPackage = orderJob;
                            break;

                        case "silverpackage.detailing":
                            silverPackage = orderJob;
                            break;

                        case "window.silverpackage.detailing":
                            silverWindowPackage = orderJob;
                            break;

                        case "engine.silverpackage.detailing":
                            silverEnginePackage = orderJob;
                            break;

                        case "carwash.detailing":
                            carWash = orderJob;
                            break;

                        case "waterlesscarwash.detailing":
                            waterlessCarWash = orderJob;
                            break;

                        case "handwax.detailing":
                            // Standalone hand wax is listed at once, unlike the wash-bound
                            // hand-wax kinds just below.
                            partNames.add(mContext.getString(R.string.job_handwax_short));
                            partPrices.add(orderJob.jobPrice);
                            break;

                        case "forcarwash.handwax.detailing":
                            handWaxJobs.add(orderJob);
                            break;

                        case "forwaterlesscarwash.handwax.detailing":
                            waterlessHandWaxJobs.add(orderJob);
                            break;

                        case "windowtreatment.detailing":
                            windowTreatment = orderJob;
                            break;

                        case "enginecleaning.detailing":
                            engineCleaning = orderJob;
                            break;

                        case "towing.emergency":
                            // The three emergency kinds share this starred row and differ only in
                            // the footnote text they reveal.
                            partNames.add("Service Fee *");
                            partPrices.add(orderJob.jobPrice);
                            mFootnote.setVisibility(View.VISIBLE);
                            mFootnote.setText(R.string.footnote_additional_charge_outside_jakarta);
                            break;

                        case "tirerepair.emergency":
                            partNames.add("Service Fee *");
                            partPrices.add(orderJob.jobPrice);
                            mFootnote.setVisibility(View.VISIBLE);
                            mFootnote.setText(R.string.footnote_additional_cost_per_hole);
                            break;

                        case "sparetire.emergency":
                            partNames.add("Service Fee *");
                            partPrices.add(orderJob.jobPrice);
                            mFootnote.setVisibility(View.VISIBLE);
                            mFootnote.setText(R.string.footnote_additional_cost_per_tire);
                            break;

                        case "standard.tuneup.service":
                            // Tune-ups replace the title here, but a later job or a later section
                            // that sets the title still overrides it.
                            mNameView.setText(R.string.job_standard_tune_up);
                            partNames.add("Service Fee");
                            partPrices.add(orderJob.jobPrice);
                            break;

                        case "complete.tuneup.service":
                            mNameView.setText(R.string.job_complete_tune_up);
                            partNames.add("Service Fee");
                            partPrices.add(orderJob.jobPrice);
                            break;

                        case "foroliganti.engineflush.service":
                            // The engine-flush add-on is labelled by the job's short name rather
                            // than a generic fee.
                            partNames.add(Job.getShortName(mContext, orderJob.jobKind));
                            partPrices.add(orderJob.jobPrice);
                            break;

                        default:
                            // Unlisted kinds get a generic "Service Fee" row, except vinyl
                            // wrapping kinds, which reach here only when no color was found and
                            // are labelled by their short name.
                            if (!Job.isVinylWrapping(orderJob.jobKind)) {
                                partNames.add("Service Fee");
                            } else {
                                partNames.add(Job.getShortName(mContext, orderJob.jobKind));
                            }

                            partPrices.add(orderJob.jobPrice);
                            break;
                    }
                }
            }

            // Gold Package (+) Silver Package
            // Gold Package or Silver Package
            if (silverPackage != null) { // Silver Package

                // With the main silver package present, gold and silver together give two rows,
                // each prefixed with its quantity and priced at unit price times quantity; a null
                // quantity counts as one. Icon and title stay as set earlier in this case.
                if (goldPackage!= null && silverPackage != null) {
                    // Gold Package (+) Silver Package

                    if (goldPackage.jobQuantity != null) {
                        // e.g. jobQuantity 2 and jobPrice 300000 give "2x Gold Package" at 600000.
                        partNames.add(String.format(LOCALE.INDONESIA, "%dx Gold Package", goldPackage.jobQuantity));
                        partPrices.add(goldPackage.jobPrice * goldPackage.jobQuantity);
                    } else {
                        partNames.add("1x Gold Package");
                        partPrices.add(goldPackage.jobPrice);
                    }

                    if (silverPackage.jobQuantity != null) {
                        partNames.add(String.format(LOCALE.INDONESIA, "%dx Silver Package", silverPackage.jobQuantity));
                        partPrices.add(silverPackage.jobPrice * silverPackage.jobQuantity);
                    } else {
                        partNames.add("1x Silver Package");
                        partPrices.add(silverPackage.jobPrice);
                    }
                } else if (goldPackage != null) {
                    // Gold Package

                    if (goldPackage.jobQuantity != null && goldPackage.jobQuantity > 1) {
                        mIconView.setImageResource(R.drawable.ic_job_gold_package);
                        mNameView.setText(Job.getName(mContext, goldPackage.jobKind));
                        if (goldPackage.jobQuantity > 1) {
                            partNames.add(String.format(LOCALE.INDONESIA, mContext.getString(R.string.x_cars), goldPackage.jobQuantity));
                        } else {
                            partNames.add("Service Fee");
                        }
                        partPrices.add(goldPackage.jobPrice * goldPackage.jobQuantity);
                    } else {
                        mIconView.setImageResource(R.drawable.ic_job_gold_package);
                        mNameView.setText(Job.getName(mContext, goldPackage.jobKind));
                        partNames.add("Service Fee");
                        partPrices.add(goldPackage.jobPrice);
                    }
                } else if (silverPackage != null) {
                    // Silver Package

                    if (silverPackage.jobQuantity != null && silverPackage.jobQuantity > 1) {
                        // Silver alone: the card takes the silver package icon and the job's full
                        // name as title. With more than one car the row uses the x_cars string and
                        // a multiplied price; otherwise it is one "Service Fee" row at the unit
                        // price.
                        mIconView.setImageResource(R.drawable.ic_job_silver_package);
                        mNameView.setText(Job.getName(mContext, silverPackage.jobKind));
                        if (silverPackage.jobQuantity > 1) {
                            // e.g. quantity 3 at 400000 each gives the x_cars text filled with 3
                            // and a price of 1200000.
                            partNames.add(String.format(LOCALE.INDONESIA, mContext.getString(R.string.x_cars), silverPackage.jobQuantity));
                        } else {
                            partNames.add("Service Fee");
                        }
                        partPrices.add(silverPackage.jobPrice * silverPackage.jobQuantity);
                    } else {
                        mIconView.setImageResource(R.drawable.ic_job_silver_package);
                        mNameView.setText(Job.getName(mContext, silverPackage.jobKind));
                        partNames.add("Service Fee");
                        partPrices.add(silverPackage.jobPrice);
                    }
                }
            } else if (goldPackage!= null && silverWindowPackage != null && silverEnginePackage != null) {
                // Gold Package (+) Silver Package - Window (+) Silver Package - Engine

                if (goldPackage.jobQuantity != null) {
                    // Without the main silver package, the combinations are tested from largest to
                    // smallest, so gold with both silver parts lists three rows and skips the
                    // smaller cases; each row follows the same quantity rule as above.
                    partNames.add(String.format(LOCALE.INDONESIA, "%dx Gold Package", goldPackage.jobQuantity));
                    partPrices.add(goldPackage.jobPrice * goldPackage.jobQuantity);
                } else {
                    partNames.add("1x Gold Package");
                    partPrices.add(goldPackage.jobPrice);
                }

                if (silverWindowPackage.jobQuantity != null) {
                    partNames.add(String.format(LOCALE.INDONESIA, "%dx Silver Package - Window", silverWindowPackage.jobQuantity));
                    partPrices.add(silverWindowPackage.jobPrice * silverWindowPackage.jobQuantity);
                } else {
                    partNames.add("1x Silver Package - Window");
                    partPrices.add(silverWindowPackage.jobPrice);
                }

                if (silverEnginePackage.jobQuantity != null) {
                    partNames.add(String.format(LOCALE.INDONESIA, "%dx Silver Package - Engine", silverEnginePackage.jobQuantity));
                    partPrices.add(silverEnginePackage.jobPrice * silverEnginePackage.jobQuantity);
                } else {
                    partNames.add("1x Silver Package - Engine");
                    partPrices.add(silverEnginePackage.jobPrice);
                }
            } else if (goldPackage!= null && silverWindowPackage != null) {
                // Gold Package (+) Silver Package - Window

                if (goldPackage.jobQuantity != null) {
                    // Gold with only the window part: two rows, icon and title unchanged.
                    partNames.add(String.format(LOCALE.INDONESIA, "%dx Gold Package", goldPackage.jobQuantity));
                    partPrices.add(goldPackage.jobPrice * goldPackage.jobQuantity);
                } else {
                    partNames.add("1x Gold Package");
                    partPrices.add(goldPackage.jobPrice);
                }

                if (silverWindowPackage.jobQuantity != null) {
                    partNames.add(String.format(LOCALE.INDONESIA, "%dx Silver Package - Window", silverWindowPackage.jobQuantity));
                    partPrices.add(silverWindowPackage.jobPrice * silverWindowPackage.jobQuantity);
                } else {
                    partNames.add("1x Silver Package - Window");
                    partPrices.add(silverWindowPackage.jobPrice);
                }
            } else if (goldPackage!= null && silverEnginePackage != null) {
                // Gold Package (+) Silver Package - Engine

                if (goldPackage.jobQuantity != null) {
                    // Gold with only the engine part: two rows, icon and title unchanged.
                    partNames.add(String.format(LOCALE.INDONESIA, "%dx Gold Package", goldPackage.jobQuantity));
                    partPrices.add(goldPackage.jobPrice * goldPackage.jobQuantity);
                } else {
                    partNames.add("1x Gold Package");
                    partPrices.add(goldPackage.jobPrice);
                }

                if (silverEnginePackage.jobQuantity != null) {
                    partNames.add(String.format(LOCALE.INDONESIA, "%dx Silver Package - Engine", silverEnginePackage.jobQuantity));
                    partPrices.add(silverEnginePackage.jobPrice * silverEnginePackage.jobQuantity);
                } else {
                    partNames.add("1x Silver Package - Engine");
                    partPrices.add(silverEnginePackage.jobPrice);
                }
            } else if (silverWindowPackage != null && silverEnginePackage != null) {
                // Silver Package - Window (+) Silver Package - Engine

                if (silverWindowPackage.jobQuantity != null) {
                    // Both silver parts without gold: two quantity-prefixed rows.
                    partNames.add(String.format(LOCALE.INDONESIA, "%dx Silver Package - Window", silverWindowPackage.jobQuantity));
                    partPrices.add(silverWindowPackage.jobPrice * silverWindowPackage.jobQuantity);
                } else {
                    partNames.add("1x Silver Package - Window");
                    partPrices.add(silverWindowPackage.jobPrice);
                }

                if (silverEnginePackage.jobQuantity != null) {
                    partNames.add(String.format(LOCALE.INDONESIA, "%dx Silver Package - Engine", silverEnginePackage.jobQuantity));
                    partPrices.add(silverEnginePackage.jobPrice * silverEnginePackage.jobQuantity);
                } else {
                    partNames.add("1x Silver Package - Engine");
                    partPrices.add(silverEnginePackage.jobPrice);
                }
            } else if (goldPackage != null) {
                // Gold Package

                if (goldPackage.jobQuantity != null && goldPackage.jobQuantity > 1) {
                    // Gold alone, reached only when no silver job of any kind was recorded: the
                    // same icon-and-title takeover and x_cars rule as the lone silver case.
                    mIconView.setImageResource(R.drawable.ic_job_gold_package);
                    mNameView.setText(Job.getName(mContext, goldPackage.jobKind));
                    if (goldPackage.jobQuantity > 1) {
                        partNames.add(String.format(LOCALE.INDONESIA, mContext.getString(R.string.x_cars), goldPackage.jobQuantity));
                    } else {
                        partNames.add("Service Fee");
                    }
                    partPrices.add(goldPackage.jobPrice * goldPackage.jobQuantity);
                } else {
                    mIconView.setImageResource(R.drawable.ic_job_gold_package);
                    mNameView.setText(Job.getName(mContext, goldPackage.jobKind));
                    partNames.add("Service Fee");
                    partPrices.add(goldPackage.jobPrice);
                }
            } else if (silverWindowPackage != null) {
                // Silver Package - Window

                if (silverWindowPackage.jobQuantity != null && silverWindowPackage.jobQuantity > 1) {
                    // A lone window or engine silver part still uses the silver package icon; only
                    // the title, taken from Job.getName, differs.
                    mIconView.setImageResource(R.drawable.ic_job_silver_package);
                    mNameView.setText(Job.getName(mContext, silverWindowPackage.jobKind));
                    if (silverWindowPackage.jobQuantity > 1) {
                        partNames.add(String.format(LOCALE.INDONESIA, mContext.getString(R.string.x_cars), silverWindowPackage.jobQuantity));
                    } else {
                        partNames.add("Service Fee");
                    }
                    partPrices.add(silverWindowPackage.jobPrice * silverWindowPackage.jobQuantity);
                } else {
                    mIconView.setImageResource(R.drawable.ic_job_silver_package);
                    mNameView.setText(Job.getName(mContext, silverWindowPackage.jobKind));
                    partNames.add("Service Fee");
                    partPrices.add(silverWindowPackage.jobPrice);
                }
            } else if (silverEnginePackage != null) {
                // Silver Package - Engine

                if (silverEnginePackage.jobQuantity != null && silverEnginePackage.jobQuantity > 1) {
                    mIconView.setImageResource(R.drawable.ic_job_silver_package);
                    mNameView.setText(Job.getName(mContext, silverEnginePackage.jobKind));
                    if (silverEnginePackage.jobQuantity > 1) {
                        partNames.add(String.format(LOCALE.INDONESIA, mContext.getString(R.string.x_cars), silverEnginePackage.jobQuantity));
                    } else {
                        partNames.add("Service Fee");
                    }
                    partPrices.add(silverEnginePackage.jobPrice * silverEnginePackage.jobQuantity);
                } else {
                    mIconView.setImageResource(R.drawable.ic_job_silver_package);
                    mNameView.setText(Job.getName(mContext, silverEnginePackage.jobKind));
                    partNames.add("Service Fee");
                    partPrices.add(silverEnginePackage.jobPrice);
                }
            }

            // Car Wash + Waterless Car Wash
            // Car Wash
            // Waterless Car Wash
            if (carWash != null && waterlessCarWash != null) {
                // Car Wash + Waterless Car Wash

                if (carWash.jobQuantity != null && carWash.jobPrice != null) {
                    // Both washes present: rows go standard wash, its hand-wax add-ons, waterless
                    // wash, then its add-ons. A wash row is added only when its price is known,
                    // with a quantity prefix when the quantity is known too; icon and title stay
                    // as they were.
                    partNames.add(String.format(LOCALE.INDONESIA, "%dx Standard Car Wash", carWash.jobQuantity));
                    partPrices.add(carWash.jobPrice *carWash.jobQuantity);
                } else if (carWash.jobPrice != null) {
                    partNames.add("1x Standard Car Wash");
                    partPrices.add(carWash.jobPrice);
                }

                // Add-ons for the standard wash; each row is the short name with a quantity
                // prefix, e.g. 2x at 50000 gives 100000, and a missing quantity counts as one.
                for (OrderJob orderJob : handWaxJobs) {
                    if (orderJob.jobKind == null) continue;

                    if (orderJob.jobQuantity != null && orderJob.jobPrice != null) {
                        partNames.add(String.format(LOCALE.INDONESIA, "%dx %s", orderJob.jobQuantity, Job.getShortName(mContext, orderJob.jobKind)));
                        partPrices.add(orderJob.jobPrice * orderJob.jobQuantity);
                    } else {
                        partNames.add(String.format(LOCALE.INDONESIA, "1x %s", Job.getShortName(mContext, orderJob.jobKind)));
                        partPrices.add(orderJob.jobPrice);
                    }
                }

                if (waterlessCarWash.jobQuantity != null && waterlessCarWash.jobPrice != null) {
                    partNames.add(String.format(LOCALE.INDONESIA, "%dx Waterless Car Wash", waterlessCarWash.jobQuantity));
                    partPrices.add(waterlessCarWash.jobPrice * waterlessCarWash.jobQuantity);
                } else if (waterlessCarWash.jobPrice != null) {
                    partNames.add("1x Waterless Car Wash");
                    partPrices.add(waterlessCarWash.jobPrice);
                }
                for (OrderJob orderJob : waterlessHandWaxJobs) {
                    if (orderJob.jobKind == null) continue;

                    if (orderJob.jobQuantity != null && orderJob.jobPrice != null) {
                        partNames.add(String.format(LOCALE.INDONESIA, "%dx %s", orderJob.jobQuantity, Job.getShortName(mContext, orderJob.jobKind)));
                        partPrices.add(orderJob.jobPrice * orderJob.jobQuantity);
                    } else if (orderJob.jobPrice != null) {
                        partNames.add(String.format(LOCALE.INDONESIA, "1x %s", Job.getShortName(mContext, orderJob.jobKind)));
                        partPrices.add(orderJob.jobPrice);
                    }
                }
            } else if (carWash != null) {
                // Car Wash

                if (carWash.jobKind != null && carWash.jobQuantity != null && carWash.jobQuantity > 1 && carWash.jobPrice != null) {
                    // Standard wash alone takes over icon and title. A quantity above one with a
                    // known price shows the x_cars row at the multiplied price; every other case
                    // shows one "Service Fee" row at the unit price.
                    mIconView.setImageResource(R.drawable.ic_job_wash);
                    mNameView.setText(Job.getName(mContext, carWash.jobKind));
                    if (carWash.jobQuantity > 1) {
                        partNames.add(String.format(LOCALE.INDONESIA, mContext.getString(R.string.x_cars), carWash.jobQuantity));
                    } else {
                        partNames.add("Service Fee");
                    }
                    partPrices.add(carWash.jobPrice * carWash.jobQuantity);
                } else if (carWash.jobKind != null){
                    mIconView.setImageResource(R.drawable.ic_job_wash);
                    mNameView.setText(Job.getName(mContext, carWash.jobKind));
                    partNames.add("Service Fee");
                    partPrices.add(carWash.jobPrice);
                }
                // Only the standard wash's add-ons are listed here; waterless add-ons have no
                // matching wash and give no row.
                for (OrderJob orderJob : handWaxJobs) {
                    if (orderJob.jobKind == null) continue;

                    if (orderJob.jobQuantity != null && orderJob.jobPrice != null) {
                        partNames.add(String.format(LOCALE.INDONESIA, "%dx %s", orderJob.jobQuantity, Job.getShortName(mContext, orderJob.jobKind)));
                        partPrices.add(orderJob.jobPrice * orderJob.jobQuantity);
                    } else {
                        partNames.add(String.format(LOCALE.INDONESIA, "1x %s", Job.getShortName(mContext, orderJob.jobKind)));
                        partPrices.add(orderJob.jobPrice);
                    }
                }
            } else if (waterlessCarWash != null) {
                // Waterless Car Wash

                if (waterlessCarWash.jobKind != null && waterlessCarWash.jobQuantity != null && waterlessCarWash.jobQuantity > 1 && waterlessCarWash.jobPrice != null) {
                    // Waterless wash alone follows the standard-wash rule with its own icon.
                    mIconView.setImageResource(R.drawable.ic_job_waterless);
                    mNameView.setText(Job.getName(mContext, waterlessCarWash.jobKind));
                    if (waterlessCarWash.jobQuantity > 1) {
                        partNames.add(String.format(LOCALE.INDONESIA, mContext.getString(R.string.x_cars), waterlessCarWash.jobQuantity));
                    } else {
                        partNames.add("Service Fee");
                    }
                    partPrices.add(waterlessCarWash.jobPrice * waterlessCarWash.jobQuantity);
                } else if (waterlessCarWash.jobKind != null) {
                    mIconView.setImageResource(R.drawable.ic_job_waterless);
                    mNameView.setText(Job.getName(mContext, waterlessCarWash.jobKind));
                    partNames.add("Service Fee");
                    partPrices.add(waterlessCarWash.jobPrice);
                }
                // Only waterless add-ons appear with the waterless wash; standard-wash add-ons
                // give no row.
                for (OrderJob orderJob : waterlessHandWaxJobs) {
                    if (orderJob.jobKind == null) continue;

                    if (orderJob.jobQuantity != null && orderJob.jobPrice != null) {
                        partNames.add(String.format(LOCALE.INDONESIA, "%dx %s", orderJob.jobQuantity, Job.getShortName(mContext, orderJob.jobKind)));
                        partPrices.add(orderJob.jobPrice * orderJob.jobQuantity);
                    } else {
                        partNames.add(String.format(LOCALE.INDONESIA, "1x %s", Job.getShortName(mContext, orderJob.jobKind)));
                        partPrices.add(orderJob.jobPrice);
                    }
                }
            }

            // Window treatment and engine cleaning together give two quantity-prefixed rows and
            // leave icon and title alone; either one alone takes over the card like the lone
            // package and wash cases.
            if (windowTreatment != null && engineCleaning != null) {
                if (windowTreatment.jobQuantity != null) {
                    partNames.add(String.format(LOCALE.INDONESIA, "%dx Window Treatment", windowTreatment.jobQuantity));
                    partPrices.add(windowTreatment.jobPrice * windowTreatment.jobQuantity);
                } else {
                    partNames.add("1x Window Treatment");
                    partPrices.add(windowTreatment.jobPrice);
                }

                if (engineCleaning.jobQuantity != null) {
                    partNames.add(String.format(LOCALE.INDONESIA, "%dx Engine Cleaning", engineCleaning.jobQuantity));
                    partPrices.add(engineCleaning.jobPrice * engineCleaning.jobQuantity);
                } else {
                    partNames.add("1x Engine Cleaning");
                    partPrices.add(engineCleaning.jobPrice);
                }

            } else if (windowTreatment != null) {
                // Window Treatment

                if (windowTreatment.jobQuantity != null && windowTreatment.jobQuantity > 1) {
                    // Lone window treatment: its icon and full name, plus the x_cars row and
                    // multiplied price when more than one car is ordered.
                    mIconView.setImageResource(R.drawable.ic_job_nanoceramic);
                    mNameView.setText(Job.getName(mContext, windowTreatment.jobKind));
                    if (windowTreatment.jobQuantity > 1) {
                        partNames.add(String.format(LOCALE.INDONESIA, mContext.getString(R.string.x_cars), windowTreatment.jobQuantity));
                    } else {
                        partNames.add("Service Fee");
                    }
                    partPrices.add(windowTreatment.jobPrice * windowTreatment.jobQuantity);
                } else {
                    mIconView.setImageResource(R.drawable.ic_job_nanoceramic);
                    mNameView.setText(Job.getName(mContext, windowTreatment.jobKind));
                    partNames.add("Service Fee");
                    partPrices.add(windowTreatment.jobPrice);
                }

            } else if (engineCleaning != null) {
                // Engine Cleaning

                if (engineCleaning.jobQuantity != null && engineCleaning.jobQuantity > 1) {
                    // Lone engine cleaning follows the same rule with the engine-room icon.
                    mIconView.setImageResource(R.drawable.ic_job_engineroom);
                    mNameView.setText(Job.getName(mContext, engineCleaning.jobKind));
                    if (engineCleaning.jobQuantity > 1) {
                        partNames.add(String.format(LOCALE.INDONESIA, mContext.getString(R.string.x_cars), engineCleaning.jobQuantity));
                    } else {
                        partNames.add("Service Fee");
                    }
                    partPrices.add(engineCleaning.jobPrice * engineCleaning.jobQuantity);
                } else {
                    mIconView.setImageResource(R.drawable.ic_job_engineroom);
                    mNameView.setText(Job.getName(mContext, engineCleaning.jobKind));
                    partNames.add("Service Fee");
                    partPrices.add(engineCleaning.jobPrice);
                }
            }

            // New adapters are built on every bind from the freshly filled lists, so both
            // repeaters show exactly the rows computed above, in the same order.
            mPartRepeater.setAdapter(new PartNameAdapter(partNames));
            mPriceRepeater.setAdapter(new PartPriceAdapter(partPrices));
        }
    }

    /**
     * Renders each label as its own left-aligned text view. Rows are created in inflateViewForItem
     * and refreshed in updateViewForItem, both through bindItem, so new and reused views get the
     * same text; the autoRemove flag is not read.
     */
    private class PartNameAdapter extends LinearRepeater.Adapter<String> {
        PartNameAdapter(ArrayList<String> dataSet) {
            super(dataSet);
        }

        @Override
        public View inflateViewForItem(String item, boolean autoRemove) {
            // Inflated with a null parent, so the row layout's root params from XML are not
            // resolved against any parent at this point.
            final View convertView = View.inflate(mContext, R.layout.fragment_text_alignleft,
                    null);
            bindItem(convertView, item);
            return convertView;
        }

        @Override
        public void updateViewForItem(View view, String item, boolean autoRemove) {
            bindItem(view, item);
        }

        /**
         * Only the text changes per item; every other property comes from the row layout.
         */
        void bindItem(View view, String item) {
            final TextView mTextLabel = (TextView) view.findViewById(R.id.textView);
            mTextLabel.setText(item);
        }
    }

    /**
     * Renders each price as a subtotal row made of a prefix view and a number, using the same
     * inflate-then-bind flow as the label adapter.
     */
    private class PartPriceAdapter extends LinearRepeater.Adapter<Long> {
        PartPriceAdapter(ArrayList<Long> dataSet) {
            super(dataSet);
        }

        @Override
        public View inflateViewForItem(Long item, boolean autoRemove) {
            final View convertView = View.inflate(mContext, R.layout.fragment_text_subtotal,
                    null);
            bindItem(convertView, item);
            return convertView;
        }

        @Override
        public void updateViewForItem(View view, Long item, boolean autoRemove) {
            bindItem(view, item);
        }

        void bindItem(View view, Long item) {
            final TextView mTextLabel = (TextView) view.findViewById(R.id.textView);
            final TextView prefixLabel = (TextView) view.findViewById(R.id.prefixView);

            // A zero price hides the prefix and shows the free string in opaque green (ARGB
            // 0xFF008800) instead of a number.
            if (item == 0) {
                prefixLabel.setVisibility(View.GONE);
                mTextLabel.setText(R.string.free);
                mTextLabel.setTextColor(0xFF008800);
            } else {
                // Any non-zero price, negative included, shows the prefix and the formatted
                // amount.
                prefixLabel.setVisibility(View.VISIBLE);

                // Built per call from the project's Indonesia locale; getInstance gives a general
                // number format with that locale's grouping and no currency symbol, so the prefix
                // view supplies any unit.
                final NumberFormat formatter = NumberFormat.getInstance(LOCALE.INDONESIA);
                mTextLabel.setText(formatter.format(item));
            }
        }
    }
}
