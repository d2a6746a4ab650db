/*
 * Groups a job's parts. After Gson fills parts, fixReferences indexes them by id and points each
 * part back here; getPart needs fixReferences to have run first.
 */
package pellevio.montirid.model;

import android.util.SparseArray;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Prescription extends GsonObject {

    @Expose
    @SerializedName("PartGroup")
    public String name;

    @Expose
    @SerializedName("Parts")
    public ArrayList<Part> parts;

    @Expose
    @SerializedName("Amount")
    public Double amount;

    @Expose
    @SerializedName("Unit")
    public String unit;

    private WeakReference<Job> _job;
    private SparseArray<Part> _partMap;

    /**
     * parts must be non-null. A later part with a duplicate id replaces the earlier one in the
     * index but stays in the list.
     */
    public void fixReferences() {
        _partMap = new SparseArray<>();
        for (Part part : parts) {
            _partMap.put(part.id, part);
            part.fixReferences();
            part.setPrescription(this);
        }
    }

    public void setJob(Job job) {
        _job = new WeakReference<Job>(job);
    }

    public Job getJob() {
        if (_job != null) {
            return _job.get();
        }
        return null;
    }

    public Part getPart(Integer id) {
        return _partMap.get(id);
    }

}
