/*
 * Models a full order read from JSON: number, status, customer, car, two possible mechanics,
 * location, dates, ordered products, consultation details, rating, payment status, ppn and
 * activity logs. orderNo, status, received and paymentStatus use the one-argument getters; every
 * other value is optional, and nested objects are built by their V2 classes only when present.
 * getTotal sums price times quantity over products, their addons, the addons' parts and the
 * products' parts. needsQuotation reports whether any product, product part or addon has no price.
 */
package pellevio.montirid.model;

import android.content.Context;

import com.google.gson.annotations.Expose;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

public class OrderV2 extends GsonObject {
    @Expose
    public String orderNo;

    @Expose
    public String status;

    @Expose
    public CustomerV2 customer;

    @Expose
    public CarV2 car;

    @Expose
    public AgentV2 mechanic;

    @Expose
    public AgentV2 mechanic2;

    @Expose
    public LocationV2 location;

    @Expose
    public Date received;

    @Expose
    public Date requested;

    @Expose
    public Date scheduled;

    @Expose
    public ArrayList<OrderedProductV2> orderedProducts;

    @Expose
    public String consultationCategory;

    @Expose
    public String consultationMessage;

    @Expose
    public String notes;

    @Expose
    public Integer rating;

    @Expose
    public String feedback;

    @Expose
    public String paymentStatus;

    @Expose
    public Long ppn;

    @Expose
    public ArrayList<OrderLogV2> logs;

    public OrderV2() {
        // Both lists start empty, so loops over them see no lines rather than null.
        orderedProducts = new ArrayList<OrderedProductV2>();
        logs = new ArrayList<OrderLogV2>();
    }

    public OrderV2(Context context, JSON entity) throws JSONException, IncompleteException, IndexOutOfBoundsException, ParseException {
        orderedProducts = new ArrayList<OrderedProductV2>();
        logs = new ArrayList<OrderLogV2>();

        orderNo = entity.getString("orderNo");
        status = entity.getString("status");

        if (entity.getJSON("customer", false) != null) {
            customer = new CustomerV2(entity.getJSON("customer"));
        }

        if (entity.getJSON("car", false) != null) {
            car = new CarV2(entity.getJSON("car"));
        }

        if (entity.getJSON("mechanic", false) != null) {
            mechanic = new AgentV2(entity.getJSON("mechanic"));
        }

        if (entity.getJSON("mechanic2", false) != null) {
            mechanic2 = new AgentV2(entity.getJSON("mechanic2"));
        }

        if (entity.getJSON("location", false) != null) {
            location = new LocationV2(entity.getJSON("location"));
        }

        // received is read with the required getter, while requested and scheduled may be null.
        received = entity.getDate("received");
        requested = entity.getDate("requested", false);
        scheduled = entity.getDate("scheduled", false);

        JSON[] orderedProductEntities = entity.getArray("orderedProducts", false);
        if (orderedProductEntities != null) {
            for (JSON orderedProductEntity : orderedProductEntities) {
                OrderedProductV2 orderedProduct = new OrderedProductV2(orderedProductEntity);
                orderedProducts.add(orderedProduct);
            }
        }

        consultationCategory = entity.getString("consultationCategory", false);
        consultationMessage = entity.getString("consultationMessage", false);
        notes = entity.getString("notes", false);
        rating = entity.getInt("rating", false);
        feedback = entity.getString("feedback", false);
        paymentStatus = entity.getString("paymentStatus");
        // ppn is read as an optional Long and is not included by getTotal.
        ppn = entity.getLong("ppn", false);

        JSON[] logEntities = entity.getArray("logs", false);
        if (logEntities != null) {
            for (JSON logEntity : logEntities) {
                OrderLogV2 log = new OrderLogV2(logEntity);
                logs.add(log);
            }
        }
    }

    /**
     * A line counts only when both p and q are set; a missing p or q adds nothing. Long times
     * Double is a double, and += casts the running total back to long after each line, so 1000 x
     * 1.5 then 333 x 0.5 gives 1500 + 166 = 1666.
     */
    public Long getTotal() {
        ArrayList<OrderedProductV2> orderedProducts = this.orderedProducts;
        long total = 0;
        if (orderedProducts != null) {
            for (OrderedProductV2 op : orderedProducts) {
                if (op.p != null && op.q != null) {
                    total += op.p * op.q;
                }

                if (op.addons != null) {
                    for (OrderedAddonV2 a : op.addons) {
                        if (a.p != null && a.q != null) {
                            total += a.p * a.q;
                        }

                        if (a.parts != null) {
                            for (OrderedPartV2 aop : a.parts) {
                                if (aop.p != null && aop.q != null) {
                                    total += aop.p * aop.q;
                                }
                            }
                        }
                    }
                }

                if (op.parts != null) {
                    for (OrderedPartV2 pp : op.parts) {
                        if (pp.p != null && pp.q != null) {
                            total += pp.p * pp.q;
                        }
                    }
                }
            }
        }
        return total;
    }

    /**
     * Raises a flag instead of returning early; true when a product, one of its direct parts or
     * one of its addons has a null price. Parts inside addons are not checked, unlike in getTotal,
     * and each product's parts and addons lists must be non-null here.
     */
    public Boolean needsQuotation() {
        Boolean quotation = false;

        ArrayList<OrderedProductV2> orderedProducts = this.orderedProducts;

        if (orderedProducts != null) {
            for (OrderedProductV2 op : orderedProducts) {
                if (op.p == null) {
                    quotation = true;
                }

                for (OrderedPartV2 pp : op.parts) {
                    if (pp.p == null) {
                        quotation = true;
                    }
                }

                for (OrderedAddonV2 a : op.addons) {
                    if (a.p == null) {
                        quotation = true;
                    }
                }
            }
        }

        return quotation;
    }
}
