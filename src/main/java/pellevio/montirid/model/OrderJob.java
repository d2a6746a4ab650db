/*
 * Models one job in an order: its catalogue job id, quantity, price, an optional vinyl setting
 * packed into jobMeta as "type/color", and the parts it uses. A job is built either from an id
 * alone or from a JSON entity whose Parts become OrderPart objects linked back to it. getTotal
 * prices it from jobPrice, or from the catalogue Job found by getJob, and adds the part subtotals.
 * toPostJson writes the job and its parts back to JSON, and fixReferences restores the weak
 * back-links, which are not exposed fields.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import pellevio.montirid.data.JOBS;
import pellevio.montirid.data.LOCALE;
import pellevio.montirid.data.VINYL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderJob extends GsonObject {
    @Expose
    public Integer jobId;

    @Expose
    public Integer jobQuantity;

    @Expose
    public String jobKind;

    @Expose
    public Long jobPrice;

    @Expose
    public String jobMeta;

    @Expose
    private ArrayList<OrderPart> parts;

    private WeakReference<OrderGroup> orderGroup;

    public OrderJob(Integer jobId) {
        this.parts = new ArrayList<OrderPart>();

        this.jobId = jobId;
        // Quantity defaults to 1, while price and meta stay null until set.
        this.jobQuantity = 1;
    }

    public OrderJob(JSON entity) throws JSONException, IncompleteException {
        this.parts = new ArrayList<OrderPart>();

        // jobId is set before the parts loop because each OrderPart copies it; reads passed false
        // are optional and may give null, as the vinyl check below shows.
        jobId = entity.getInt("Id");
        jobKind = entity.getString("JobUIndex");
        jobPrice = entity.getLong("Price");
        // jobMeta
        Integer vinylType = entity.getInt("VinylType", false);
        // The colour is read only when a vinyl type exists; both are packed as "type/color", so
        // type 2 with colour AB gives "2/AB".
        if (vinylType != null) {
            String vinylColor = entity.getString("VinylColorCode");
            jobMeta = String.format(LOCALE.INDONESIA, "%d/%s", vinylType, vinylColor);
        }

        // Quantity may stay null, and getTotal then charges a single unit.
        jobQuantity = entity.getInt("Quantity", false);

        JSON[] partEntities = entity.getArray("Parts");
        for (JSON partEntity : partEntities) {
            OrderPart orderPart = new OrderPart(jobId, partEntity);
            addOrderPart(orderPart);
        }
    }

    public void setVinyl(int vinylType, String color) {
        jobMeta = String.format(LOCALE.INDONESIA, "%d/%s", vinylType, color);
    }

    /**
     * Splits jobMeta on '/' and parses the first piece, so "2/AB" gives 2; any other piece count,
     * such as a colour containing '/', gives null.
     */
    public Integer getVinylType() {
        if (jobMeta != null) {
            String[] components = jobMeta.split("/");
            if (components.length == 2)
                return Integer.parseInt(components[0]);
        }

        return null;
    }

    public String getColorCode() {
        if (jobMeta != null) {
            String[] components = jobMeta.split("/");
            if (components.length == 2)
                return components[1];
        }

        return null;
    }

    public String getColorName() {
        VinylColor color = VINYL.getVinylColor(this);
        return (color != null) ? color.name : null;
    }

    /**
     * Each part first repairs its own references, then is pointed back at this job.
     */
    public void fixReferences() {
        for (OrderPart orderPart : parts) {
            orderPart.fixReferences();
            orderPart.setOrderJob(this);
        }
    }

    /**
     * Id and Price come from the catalogue Job, not from jobPrice; a jobId missing from the
     * catalogue throws IndexOutOfBoundsException.
     */
    public JSONObject toPostJson() throws JSONException, IndexOutOfBoundsException {
        JSONObject json = new JSONObject();

        Job job = getJob();
        if (job == null)
            throw new IndexOutOfBoundsException("Job not found");

        json.put("Id", job.kind);
        json.put("Price", job.price);

        if (Job.isVinylWrapping(job.kind) && jobMeta != null) {
            json.put("VinylType", getVinylType());
            json.put("VinylColorCode", getColorCode());
            json.put("VinylColorName", getColorName());
        }
        // org.json removes the key when the value is null, so a null quantity is simply not sent.
        json.put("Quantity", jobQuantity);

        JSONArray partEntities = new JSONArray();
        for (OrderPart orderPart : parts) {
            partEntities.put(orderPart.toPostJson());
        }

        json.put("Parts", partEntities);

        return json;
    }

    public void setOrderGroup(OrderGroup orderGroup) {
        this.orderGroup = new WeakReference<OrderGroup>(orderGroup);
    }

    public ArrayList<OrderPart> getOrderParts() {
        return parts;
    }

    /**
     * Adding through here, rather than through the list from getOrderParts, also sets the part's
     * back-link.
     */
    public void addOrderPart(OrderPart orderPart) {
        parts.add(orderPart);
        orderPart.setOrderJob(this);
    }

    /**
     * Matches by partId, not identity, and removes only the first match; returning right after the
     * removal stops the for-each from going on over the changed list.
     */
    public void removeOrderPart(OrderPart orderPart) {
        for (OrderPart part : parts) {
            if (part.partId.equals(orderPart.partId)) {
                parts.remove(part);
                return;
            }
        }
    }

    /**
     * Linear search of every category, subcategory and job in JOBS, returning the first id match
     * or null.
     */
    public Job getJob() {
        for (Category category : JOBS.getCategories()) {
            for (Subcategory subcategory : category.getSubcategories()) {
                for (Job job : subcategory.getJobs()) {
                    if (job.id.equals(jobId))
                        return job;
                }
            }
        }

        return null;
    }

    /**
     * Base price times quantity clamped to at least 1, plus part subtotals: price 50000, quantity
     * 2 and one part at 10000 x 1.5 give 100000 + 15000 = 115000. With no jobPrice and no
     * catalogue match the result is 0 and parts are ignored.
     */
    public long getTotal() {
        if (jobPrice != null) {
            long total = jobPrice;
            if (jobQuantity != null)
                total *= Math.max(1, jobQuantity);

            for (OrderPart orderPart : parts) {
                total += orderPart.getSubtotal();
            }

            return total;
        } else {
            Job job = getJob();
            if (job != null) {
                long total = job.price;
                if (jobQuantity != null)
                    total *= Math.max(1, jobQuantity);

                for (OrderPart orderPart : parts) {
                    total += orderPart.getSubtotal();
                }

                return total;
            }
        }

        return 0;
    }
}
