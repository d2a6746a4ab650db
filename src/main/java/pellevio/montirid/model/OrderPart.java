/*
 * Represents one part used by an order job, with its catalogue job and part ids, quantity, unit
 * and unit price. It is built directly or from a JSON entity, can look up its catalogue Job and
 * Part through JOBS, and supplies the subtotal and JSON form that OrderJob uses in getTotal and
 * toPostJson.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.ref.WeakReference;

import pellevio.montirid.data.JOBS;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPart extends GsonObject {
    /**
     * The Gson names here differ from the entity keys: Gson uses partId and Quantity, while the
     * constructor and toPostJson use Id and Amount.
     */
    @Expose
    @SerializedName("partId")
    public Integer partId;

    @Expose
    @SerializedName("jobId")
    public Integer jobId;

    @Expose
    public String name;

    @Expose
    @SerializedName("Price")
    public Long price;

    @Expose
    @SerializedName("Quantity")
    public Double quantity;

    @Expose
    @SerializedName("Unit")
    public String unit;

    /**
     * Weak back-link set by OrderJob.addOrderPart and OrderJob.fixReferences; not exposed.
     */
    private WeakReference<OrderJob> orderJob;

    public OrderPart(Integer jobId, Integer partId, Double quantity, String unit, Long price) {
        this.jobId = jobId;
        this.partId = partId;
        this.quantity = quantity;
        this.unit = unit;
        this.price = price;
    }

    public OrderPart(int jobId, JSON entity) throws JSONException, IncompleteException {
        // jobId comes from the owning job, not from the entity.
        this.jobId = jobId;

        partId = entity.getInt("Id");
        name = entity.getString("Name");
        price = entity.getLong("Price");
        quantity = entity.getDouble("Amount");
        unit = entity.getString("Unit");
    }

    public void setOrderJob(OrderJob orderJob) {
        this.orderJob = new WeakReference<OrderJob>(orderJob);
    }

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
     * Null when the job is not in the catalogue; otherwise Job.getPart resolves partId.
     */
    public Part getPart() {
        Job job = getJob();

        if (job != null) {
            return job.getPart(partId);
        }

        return null;
    }

    /**
     * The cast drops fractions: 10000 x 1.5 gives 15000 and 999 x 0.5 gives 499. Both price and
     * quantity must be set, since unboxing a null throws.
     */
    public Long getSubtotal() {
        return (long) (price * quantity);
    }

    /**
     * name and jobId are not written; quantity goes out as Amount, the key the JSON constructor
     * reads.
     */
    public JSONObject toPostJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("Id", partId);
        json.put("Price", price);
        json.put("Amount", quantity);
        json.put("Unit", unit);

        return json;
    }

    /**
     * Nothing of its own to restore; OrderJob.fixReferences calls it on every part.
     */
    public void fixReferences() {
    }
}
