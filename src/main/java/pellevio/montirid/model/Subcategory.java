/*
 * Models a subcategory holding its jobs, filled by Gson from "Id" and "Jobs" and tied to a parent
 * category through a weak reference. After deserialisation, fixReferences must run to build the
 * id-to-job index and to give each job, and through it each part, its back-links. addJob does the
 * same linking for jobs added one at a time. The static tables translate a numeric subcategory id
 * into a name string, an icon and a header image, and getSubcategoryId maps a job code to such an
 * id, so a job code can be traced to its icon in two steps.
 */
package pellevio.montirid.model;

import android.content.Context;
import android.util.SparseArray;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import pellevio.montirid.R;

public class Subcategory extends GsonObject {

    @Expose
    @SerializedName("Id")
    public Integer id;

    /**
     * Exposed to Gson but private; callers reach it through getJobs, addJob and getAllParts.
     */
    @Expose
    @SerializedName("Jobs")
    private ArrayList<Job> jobs = new ArrayList<>();

    private SparseArray<Job> jobMap = new SparseArray<>();

    /**
     * Held weakly, so the subcategory does not keep its category alive; getCategory returns null
     * if the link is unset or collected.
     */
    private WeakReference<Category> _category;

    /**
     * Starts with an empty job list and index; use addJob to populate them.
     */
    public Subcategory(Integer id) {
        this.id = id;
    }

    /**
     * No-argument constructor reachable only from inside the class or by reflection-based creation
     * such as Gson's. The field initializers still run, so jobs and jobMap start non-null.
     */
    private Subcategory() {
    }

    /**
     * Rebuilds the index from jobs and links each job down and back up; call it after
     * deserialisation and again after changing jobs directly. A later job with a duplicate id
     * replaces the earlier one in the index, but both stay in the list.
     */
    public void fixReferences() {
        // Cleared first so ids of jobs no longer in the list do not linger from an earlier call.
        jobMap.clear();
        for (Job job : jobs) {
            jobMap.put(job.id, job);
            job.fixReferences();
            job.setSubcategory(this);
        }
    }

    public void setCategory(Category category) {
        _category = new WeakReference<Category>(category);
    }

    public Category getCategory() {
        if (_category != null) {
            return _category.get();
        }
        return null;
    }

    /**
     * Returns the live list, not a copy; adding to it directly skips the index and the back-link
     * that addJob sets.
     */
    public ArrayList<Job> getJobs() {
        return jobs;
    }

    /**
     * Builds a new list by concatenating each job's parts in job order, skipping jobs whose
     * getParts returns null. A subcategory with no jobs gives an empty list, not null.
     */
    public ArrayList<Part> getAllParts() {
        ArrayList<Part> allParts = new ArrayList<>();
        for (Job job : jobs) {
            ArrayList<Part> parts = job.getParts();
            if (parts != null) {
                allParts.addAll(parts);
            }
        }
        return allParts;
    }

    /**
     * Adds to both the list and the index and sets the back-link, but unlike fixReferences it does
     * not call job.fixReferences.
     */
    public void addJob(Job job) {
        jobs.add(job);
        jobMap.put(job.id, job);
        job.setSubcategory(this);
    }

    /**
     * getIcon, getHeader and getName are instance forms of the static tables below. id is unboxed,
     * so a null id throws NullPointerException.
     */
    public Integer getIcon() {
        return getIcon(id);
    }

    public Integer getHeader() {
        return getHeader(id);
    }

    public String getName(Context context) {
        return getName(context, id);
    }

    /**
     * Looks up a display name string resource for the id. For example, 101 gives
     * R.string.job_change_oil_and_filter, and an unlisted id such as 109 gives null.
     */
    public static String getName(Context context, int id) {
        switch (id) {
            case 101:
                return context.getResources().getString(R.string.job_change_oil_and_filter);
            case 102:
                return context.getResources().getString(R.string.job_replace_battery);
            case 103:
                return context.getResources().getString(R.string.job_replace_brake_parts);
            case 104:
                return context.getResources().getString(R.string.job_replace_spark_plugs);
            case 105:
                return context.getResources().getString(R.string.job_replace_air_filter);
            case 106:
                return context.getResources().getString(R.string.job_tune_up);
            case 107:
                return context.getResources().getString(R.string.job_basic_inspection);
            case 108:
                return context.getResources().getString(R.string.job_full_inspection);
            case 201:
                return context.getResources().getString(R.string.job_car_wash);
            case 202:
                return context.getResources().getString(R.string.job_detailing);
            case 203:
                return context.getResources().getString(R.string.job_window_tint);
            case 204:
                return context.getResources().getString(R.string.job_engine_room_detailing);
            // context.getString returns the same resource string as
            // context.getResources().getString.
            case 205:
                return context.getString(R.string.job_nanoceramic_coating);
            case 206:
                return context.getString(R.string.job_vinyl_wrap);
            case 207:
                return context.getString(R.string.job_window_engine);
            case 208:
                return context.getResources().getString(R.string.job_wash_package);
            case 301:
                return context.getResources().getString(R.string.job_towing);
            case 302:
                return context.getResources().getString(R.string.job_spare_tire_change);
            case 303:
                return context.getResources().getString(R.string.job_tire_repair);
            case 401:
                return context.getResources().getString(R.string.job_problem_check_up);
            default:
                return null;
        }
    }

    /**
     * Returns a drawable id for the subcategory icon, or null for an unlisted id. Some ids share
     * an icon: 107 with 108, 205 with 207, and 302 with 303.
     */
    public static Integer getIcon(int id) {
        switch (id) {
            case 101:
                return R.drawable.ic_job_oil;
            case 102:
                return R.drawable.ic_job_battery;
            case 103:
                return R.drawable.ic_job_brakepad;
            case 104:
                return R.drawable.ic_job_sparkplug;
            case 105:
                return R.drawable.ic_job_airfilter;
            case 106:
                return R.drawable.ic_job_tools;
            case 107:
            case 108:
                return R.drawable.ic_job_inspection;
            case 201:
                return R.drawable.ic_job_carwash;
            case 202:
                return R.drawable.ic_job_full;
            case 203:
                return R.drawable.ic_job_tinting;
            case 204:
                return R.drawable.ic_job_engineroom;
            case 205:
                return R.drawable.ic_job_nanoceramic;
            case 206:
                return R.drawable.ic_job_vinyl_color;
            case 207:
                return R.drawable.ic_job_nanoceramic;
            case 208:
                return R.drawable.ic_job_montir_package;
            case 301:
                return R.drawable.ic_job_tow;
            case 302:
                return R.drawable.ic_job_tire;
            case 303:
                return R.drawable.ic_job_tire;
            case 401:
                return R.drawable.ic_job_problem_inspection;
            default:
                return null;
        }
    }

    /**
     * Unlike getIcon and getName, never returns null: any unlisted id, such as 999, falls back to
     * R.drawable.header_nologo, so a header can always be shown.
     */
    public static Integer getHeader(int id) {
        switch (id) {
            case 101:
                return R.drawable.photo_oil;
            case 102:
                return R.drawable.photo_battery;
            case 103:
                return R.drawable.photo_brakepad;
            case 104:
                return R.drawable.photo_sparkplug;
            case 105:
                return R.drawable.photo_airfilter;
            case 106:
                return R.drawable.photo_tuneup;
            case 107:
                return R.drawable.photo_inspection;
            case 108:
                return R.drawable.photo_full_inspection;
            case 201:
                return R.drawable.photo_carwash;
            case 202:
                return R.drawable.photo_full;
            case 203:
                return R.drawable.photo_window_tint;
            case 204:
                return R.drawable.photo_engine;
            case 205:
                return R.drawable.photo_nanoceramic;
            case 206:
                return R.drawable.photo_vinyl;
            case 207:
                return R.drawable.photo_engine_cleaning;
            case 208:
                return R.drawable.photo_wash_package;
            case 301:
                return R.drawable.photo_towing;
            case 302:
                return R.drawable.photo_tirechange;
            case 303:
                return R.drawable.photo_tirerepair;
            case 401:
                return R.drawable.photo_problem_inspection;
            default:
                return R.drawable.header_nologo;
        }
    }

    /**
     * Maps a job code to its subcategory id, or to null for an unknown code; jobCode must be
     * non-null, since a switch on a null String throws. For example, "roof.vinylwrap.detailing"
     * gives 206, and getIcon(206) then gives R.drawable.ic_job_vinyl_color.
     */
    public static Integer getSubcategoryId(String jobCode) {
        switch (jobCode) {
            // "foroliganti.engineflush.service" is grouped with "oli.ganti" under 101.
            case "oli.ganti":
            case "foroliganti.engineflush.service":
                return 101;
            case "aki.ganti":
                return 102;
            case "depan.kampasrem.ganti.service":
            case "belakang.kampasrem.ganti.service":
            case "depan.piringanrem.ganti.service":
            case "belakang.piringanrem.ganti.service":
                return 103;
            case "busi.ganti.service":
                return 104;
            case "airfilter.ganti.service":
                return 105;
            case "standard.tuneup.service":
            case "complete.tuneup.service":
                return 106;
            case "basic.inspection.service":
                return 107;
            case "carwash.detailing":
            case "waterlesscarwash.detailing":
            case "handwax.detailing":
            case "forcarwash.handwax.detailing":
            case "forwaterlesscarwash.handwax.detailing":
                return 201;
            // These two codes map to 207, which getIcon draws with the same icon as 205.
            case "windowtreatment.detailing":
            case "enginecleaning.detailing":
                return 207;
            case "small.interior.detailing":
            case "medium.interior.detailing":
            case "large.interior.detailing":
            case "small.exterior.detailing":
            case "medium.exterior.detailing":
            case "large.exterior.detailing":
            case "small.full.detailing":
            case "medium.full.detailing":
            case "large.full.detailing":
                return 202;
            case "small.windowtint.detailing":
            case "medium.windowtint.detailing":
            case "large.windowtint.detailing":
                return 203;
            case "engineroom.detailing":
                return 204;
            case "small.nanoceramic.detailing":
            case "medium.nanoceramic.detailing":
            case "large.nanoceramic.detailing":
                return 205;
            case "small.gloss.fullbody.vinylwrap.detailing":
            case "medium.gloss.fullbody.vinylwrap.detailing":
            case "large.gloss.fullbody.vinylwrap.detailing":
            case "small.matte.fullbody.vinylwrap.detailing":
            case "medium.matte.fullbody.vinylwrap.detailing":
            case "large.matte.fullbody.vinylwrap.detailing":
            case "roof.vinylwrap.detailing":
            case "hood.vinylwrap.detailing":
            case "wingmirror.vinylwrap.detailing":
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
            case "premiumroof.vinylwrap.detailing":
            case "premiumhood.vinylwrap.detailing":
            case "premiummirror.vinylwrap.detailing":
            case "carbon.roof.vinylwrap.detailing":
            case "carbon.hood.vinylwrap.detailing":
            case "carbon.mirror.vinylwrap.detailing":
            case "premiumcarbon.roof.vinylwrap.detailing":
            case "premiumcarbon.hood.vinylwrap.detailing":
            case "premiumcarbon.mirror.vinylwrap.detailing":
                return 206;
            case "towing.emergency":
                return 301;
            case "sparetire.emergency":
                return 302;
            case "tirerepair.emergency":
                return 303;
            case "inspection.diagnostic":
                return 401;
            // These codes map to 208, listed out of numeric order, as is 108 below; case order
            // does not affect a switch.
            case "goldpackage.detailing":
            case "silverpackage.detailing":
            case "window.silverpackage.detailing":
            case "engine.silverpackage.detailing":
                return 208;
            case "fullinspection.service":
                return 108;
            // Codes absent from this table, including a misspelled one, return null, so callers
            // must check before unboxing.
            default:
                return null;
        }
    }
}
