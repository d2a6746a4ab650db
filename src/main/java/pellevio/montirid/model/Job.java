/*
 * Holds one bookable job read through Gson-annotated fields, and answers questions about any job
 * from its kind string. Nearly every static method is a switch over kind. Each returns a drawable
 * id, a localized string taken from a Context, or whether the kind belongs to a group such as
 * wash, panel wrap or full-body wrap. The instance methods getIcon and getName pass this.kind into
 * those tables. Six factories build grouped panel-wrap jobs with fixed ids from two existing jobs.
 * Prescriptions are linked back to their job through fixReferences, and their parts are gathered
 * on demand.
 */
package pellevio.montirid.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import pellevio.montirid.R;

public class Job extends GsonObject
{
    /**
     * Held weakly so this job does not keep its Subcategory reachable. getSubcategory returns null
     * until setSubcategory is first called, and again once the Subcategory has been collected.
     */
    private WeakReference<Subcategory> subcategory;

    /**
     * Read from the CarJobId key. The grouped panel jobs built by the newAll factories use the
     * fixed ids 10001 to 10006 instead of a value from JSON.
     */
    @Expose
    @SerializedName("CarJobId")
    public Integer id;

    @Expose
    @SerializedName("JobDescription")
    public String description;

    /**
     * Read from JobUIndex and used as the key for every static lookup here. A Java switch on a
     * null String throws NullPointerException, and so does calling equals on a null receiver. Any
     * lookup made while kind is null therefore fails rather than returning the default.
     */
    @Expose
    @SerializedName("JobUIndex")
    public String kind;

    /**
     * Read from MenuCategory. The factories fill it with Category.getEnglishName(1).
     */
    @Expose
    @SerializedName("MenuCategory")
    public String categoryName;

    /**
     * Read from EstTime. The constructor starts it at 0 for locally built jobs.
     */
    @Expose
    @SerializedName("EstTime")
    public Integer estimatedTime;

    /**
     * Read from Price, and separate from listPrice. The constructor sets this to 0L but leaves
     * listPrice null.
     */
    @Expose
    @SerializedName("Price")
    public Long price;

    /**
     * Read from the Status key despite its name. The constructor sets it to 0, and nothing in this
     * class reads it.
     */
    @Expose
    @SerializedName("Status")
    public Integer hidden;

    /**
     * Read from WorkerCount. Locally built jobs default to a team of 1.
     */
    @Expose
    @SerializedName("WorkerCount")
    public Integer teamSize;

    /**
     * Each Prescription holds a list of parts. getParts and getPart search these in list order,
     * and fixReferences walks them to link each one back. The initializer gives jobs built through
     * the constructor an empty list, so those loops simply do nothing.
     */
    @Expose
    @SerializedName("Prescriptions")
    public ArrayList<Prescription> prescriptions = new ArrayList<>();

    /**
     * Read from ListPrice. The constructor leaves it null, unlike price.
     */
    @Expose
    @SerializedName("ListPrice")
    public Long listPrice;

    /**
     * Set only through the constructor. The newAll factories pass a two-element list; other
     * callers may pass null, which is also the initial value.
     */
    public ArrayList<Job> subjobs = null;
    /**
     * Neither this field nor selectedVinylColor is read or written by any method in this class;
     * both start null.
     */
    public Job selectedSubjob = null;
    public VinylColor selectedVinylColor = null;

    /**
     * Maps a kind to a drawable resource id and returns null for any kind not listed, such as an
     * empty string. The result is boxed so callers can tell an unknown kind from a real id.
     * Several kinds share an icon: the small, medium and large variants always collapse to one
     * image, and some unrelated kinds reuse one, as the cases below show.
     */
    private static Integer getIcon(String kind)
    {
        switch (kind)
        {
            // Oil change, oil filter and the engine flush tied to an oil change all show the oil
            // icon.
            case "oli.ganti" :
            case "oilfilter.ganti.service":
            case "foroliganti.engineflush.service":
                return R.drawable.ic_job_oil;

            case "aki.ganti" :
                return R.drawable.ic_job_battery;

            // Front and rear brake pads and discs share one brake icon.
            case "depan.kampasrem.ganti.service" :
            case "belakang.kampasrem.ganti.service" :
            case "depan.piringanrem.ganti.service" :
            case "belakang.piringanrem.ganti.service" :
                return R.drawable.ic_job_brakepad;

            case "busi.ganti.service" :
                return R.drawable.ic_job_sparkplug;

            case "airfilter.ganti.service" :
                return R.drawable.ic_job_airfilter;

            // Both tune-up levels share the tools icon.
            case "standard.tuneup.service" :
            case "complete.tuneup.service" :
                return R.drawable.ic_job_tools;

            // Both inspection service levels share one icon. The diagnostic inspection further
            // down has a different one.
            case "basic.inspection.service" :
            case "fullinspection.service" :
                return R.drawable.ic_job_inspection;

            case "carwash.detailing" :
                return R.drawable.ic_job_wash;

            case "waterlesscarwash.detailing" :
                return R.drawable.ic_job_waterless;

            // Size does not change the icon: small, medium and large interior detailing all return
            // ic_job_interior. The same holds for every sized group below.
            case "small.interior.detailing" :
            case "medium.interior.detailing" :
            case "large.interior.detailing" :
                return R.drawable.ic_job_interior;

            case "small.exterior.detailing" :
            case "medium.exterior.detailing" :
            case "large.exterior.detailing" :
                return R.drawable.ic_job_exterior;

            case "engineroom.detailing" :
                return R.drawable.ic_job_engineroom;

            case "small.full.detailing" :
            case "medium.full.detailing" :
            case "large.full.detailing" :
                return R.drawable.ic_job_full;

            // Window tint returns the same drawable that the two wash-bound handwax kinds use
            // further down.
            case "small.windowtint.detailing" :
            case "medium.windowtint.detailing" :
            case "large.windowtint.detailing" :
                return R.drawable.ic_job_3m;

            case "small.nanoceramic.detailing" :
            case "medium.nanoceramic.detailing" :
            case "large.nanoceramic.detailing" :
                return R.drawable.ic_job_nanoceramic;

            // Full-body wraps get one icon per finish, seven finishes in all, each across three
            // sizes.
            case "small.gloss.fullbody.vinylwrap.detailing" :
            case "medium.gloss.fullbody.vinylwrap.detailing" :
            case "large.gloss.fullbody.vinylwrap.detailing" :
                return R.drawable.ic_job_gloss_fullbody_vinyl;

            case "small.matte.fullbody.vinylwrap.detailing" :
            case "medium.matte.fullbody.vinylwrap.detailing" :
            case "large.matte.fullbody.vinylwrap.detailing" :
                return R.drawable.ic_job_matte_fullbody_vinyl;

            case "small.premiumgloss.fullbody.vinylwrap.detailing" :
            case "medium.premiumgloss.fullbody.vinylwrap.detailing" :
            case "large.premiumgloss.fullbody.vinylwrap.detailing" :
                return R.drawable.ic_job_premium_gloss_fullbody_vinyl;

            case "small.premiummatte.fullbody.vinylwrap.detailing" :
            case "medium.premiummatte.fullbody.vinylwrap.detailing" :
            case "large.premiummatte.fullbody.vinylwrap.detailing" :
                return R.drawable.ic_job_premium_matte_fullbody_vinyl;

            case "small.supermatte.fullbody.vinylwrap.detailing" :
            case "medium.supermatte.fullbody.vinylwrap.detailing" :
            case "large.supermatte.fullbody.vinylwrap.detailing" :
                return R.drawable.ic_job_super_matte_fullbody_vinyl;

            case "small.gloss.shift.fullbody.vinylwrap.detailing" :
            case "medium.gloss.shift.fullbody.vinylwrap.detailing" :
            case "large.gloss.shift.fullbody.vinylwrap.detailing" :
                return R.drawable.ic_job_gloss_shift_effect_fullbody_vinyl;

            case "small.matte.shift.fullbody.vinylwrap.detailing" :
            case "medium.matte.shift.fullbody.vinylwrap.detailing" :
            case "large.matte.shift.fullbody.vinylwrap.detailing" :
                return R.drawable.ic_job_matte_shift_effect_fullbody_vinyl;

            // Panel wraps get one icon per panel. The standard, premium and grouped all variants
            // of a panel share it, while the carbon panels have their own three icons below.
            case "roof.vinylwrap.detailing" :
            case "premiumroof.vinylwrap.detailing" :
            case "allroof.vinylwrap.detailing" :
                return R.drawable.ic_job_roof_vinyl;

            case "hood.vinylwrap.detailing" :
            case "premiumhood.vinylwrap.detailing" :
            case "allhood.vinylwrap.detailing" :
                return R.drawable.ic_job_hood_vinyl;

            case "wingmirror.vinylwrap.detailing" :
            case "premiummirror.vinylwrap.detailing" :
            case "allmirror.vinylwrap.detailing" :
                return R.drawable.ic_job_wingmirror_vinyl;

            case "carbon.roof.vinylwrap.detailing" :
            case "premiumcarbon.roof.vinylwrap.detailing" :
            case "allcarbon.roof.vinylwrap.detailing" :
                return R.drawable.ic_job_carbon_roof_vinyl;

            // Carbon hood kinds, premium and grouped ones included, share one icon separate from
            // the plain hood icon.
            case "carbon.hood.vinylwrap.detailing" :
            case "premiumcarbon.hood.vinylwrap.detailing" :
            case "allcarbon.hood.vinylwrap.detailing" :
                return R.drawable.ic_job_carbon_hood_vinyl;

            case "carbon.mirror.vinylwrap.detailing" :
            case "premiumcarbon.mirror.vinylwrap.detailing" :
            case "allcarbon.mirror.vinylwrap.detailing" :
                return R.drawable.ic_job_carbon_mirror_vinyl;

            case "towing.emergency" :
                return R.drawable.ic_job_tow;

            // Both tire kinds use an img resource rather than an ic_job icon.
            case "sparetire.emergency" :
            case "tirerepair.emergency" :
                return R.drawable.img_tireguard;

            case "inspection.diagnostic" :
                return R.drawable.ic_job_problem_inspection;

            case "handwax.detailing" :
                return R.drawable.ic_job_premiumwax;

            // The wash-bound handwax variants do not share the icon of handwax.detailing; they
            // reuse the window tint icon.
            case "forcarwash.handwax.detailing" :
            case "forwaterlesscarwash.handwax.detailing" :
                return R.drawable.ic_job_3m;

            // Window treatment reuses the nanoceramic icon, so the two look alike in any icon
            // list.
            case "windowtreatment.detailing" :
                return R.drawable.ic_job_nanoceramic;

            case "goldpackage.detailing" :
                return R.drawable.ic_job_gold_package;

            // All three silver package variants share one icon; gold has its own above.
            case "silverpackage.detailing" :
            case "window.silverpackage.detailing" :
            case "engine.silverpackage.detailing" :
                return R.drawable.ic_job_silver_package;

            // Engine cleaning shows the same icon as engine room detailing.
            case "enginecleaning.detailing" :
                return R.drawable.ic_job_engineroom;
        }

        // Reached for every kind without a case, including an empty or misspelled kind.
        return null;
    }

    /**
     * Builds the grouped roof job with id 10001. Its subjobs are the two given jobs in argument
     * order, so subjobs.get(0) is the first argument. Nothing checks the arguments' kinds, and a
     * null argument is stored as a null element. Price and estimated time are the constructor
     * defaults of 0, not sums from the subjobs. The kind it gets is accepted by isPanelJobGroup,
     * isPanelWrapping and isRoofWrapping, and getName maps it to the same string as a single roof
     * job.
     */
    public static Job newAllRoofJob(Job supermatte, Job shiftMatte)
    {
        ArrayList<Job> subjobs = new ArrayList<>();
        subjobs.add(supermatte);
        subjobs.add(shiftMatte);

        return new Job(10001, "allroof.vinylwrap.detailing", "Jenis vinyl: - Oracal 651 Gloss, Matte - Oracal 970 Premium Gloss, Premium Matte - Oracal 970 Super Matte - Oracal 970 Shift Effect - Termasuk jasa pemasangan", Category.getEnglishName(1), subjobs);
    }

    /**
     * Same shape as newAllRoofJob, but with id 10002 and the grouped hood kind, which
     * isHoodWrapping accepts.
     */
    public static Job newAllHoodJob(Job supermatte, Job shiftMatte)
    {
        ArrayList<Job> subjobs = new ArrayList<>();
        subjobs.add(supermatte);
        subjobs.add(shiftMatte);

        return new Job(10002, "allhood.vinylwrap.detailing", "Jenis vinyl: - Oracal 651 Gloss, Matte - Oracal 970 Premium Gloss, Premium Matte - Oracal 970 Super Matte - Oracal 970 Shift Effect - Termasuk jasa pemasangan", Category.getEnglishName(1), subjobs);
    }

    /**
     * Id 10003 with the grouped mirror kind. getName returns the plain mirror vinyl string for it.
     */
    public static Job newAllMirrorJob(Job supermatte, Job shiftMatte)
    {
        ArrayList<Job> subjobs = new ArrayList<>();
        subjobs.add(supermatte);
        subjobs.add(shiftMatte);

        return new Job(10003, "allmirror.vinylwrap.detailing", "Jenis vinyl: - Oracal 651 Gloss, Matte - Oracal 970 Premium Gloss, Premium Matte - Oracal 970 Super Matte - Oracal 970 Shift Effect - Termasuk jasa pemasangan", Category.getEnglishName(1), subjobs);
    }

    /**
     * Carbon counterpart for the roof, id 10004. Its kind is also in isCarbonFiberWrapping, so
     * isSameSubjob pairs it only with carbon roof kinds, not with the non-carbon roof kinds.
     */
    public static Job newAllCarbonRoofJob(Job dmatte, Job superGloss)
    {
        ArrayList<Job> subjobs = new ArrayList<>();
        subjobs.add(dmatte);
        subjobs.add(superGloss);

        return new Job(10004, "allcarbon.roof.vinylwrap.detailing", "Jenis vinyl: - 4D Glossy Carbon Fiber Wrap - 5D Super-Gloss Carbon Fiber Wrap - Termasuk jasa pemasangan", Category.getEnglishName(1), subjobs);
    }

    /**
     * Id 10005, grouped carbon hood. Like the other factories, it takes the category from
     * Category.getEnglishName(1) and stores the two jobs in the order given.
     */
    public static Job newAllCarbonHoodJob(Job dmatte, Job superGloss)
    {
        ArrayList<Job> subjobs = new ArrayList<>();
        subjobs.add(dmatte);
        subjobs.add(superGloss);

        return new Job(10005, "allcarbon.hood.vinylwrap.detailing", "Jenis vinyl: - 4D Gloss Carbon Fiber Wrap - 5D Super-Gloss Carbon Fiber Wrap - Termasuk jasa pemasangan", Category.getEnglishName(1), subjobs);
    }

    /**
     * Id 10006, grouped carbon mirror. Between them, these six factories use every id from 10001
     * to 10006.
     */
    public static Job newAllCarbonMirrorJob(Job dmatte, Job superGloss)
    {
        ArrayList<Job> subjobs = new ArrayList<>();
        subjobs.add(dmatte);
        subjobs.add(superGloss);

        return new Job(10006, "allcarbon.mirror.vinylwrap.detailing", "Jenis vinyl: - 4D Gloss Carbon Fiber Wrap - 5D Super-Gloss Carbon Fiber Wrap - Termasuk jasa pemasangan", Category.getEnglishName(1), subjobs);
    }

    /**
     * True only for the two plain wash kinds. The handwax and package kinds that also use the wash
     * area return false here.
     */
    public static boolean isCarWash(String kind)
    {
        switch (kind)
        {
            case "carwash.detailing" :
            case "waterlesscarwash.detailing" :
                return true;
        }

        return false;
    }

    /**
     * Covers the standalone handwax and the two variants tied to a wash kind. getName maps all
     * three to the same string.
     */
    public static boolean isHandwax(String kind)
    {
        switch (kind)
        {
            case "handwax.detailing" :
            case "forcarwash.handwax.detailing" :
            case "forwaterlesscarwash.handwax.detailing" :
                return true;
        }

        return false;
    }

    /**
     * Returns true for the window treatment kind and also for the engine cleaning kind, so callers
     * branching on it treat both the same way.
     */
    public static boolean isWindowTreatment(String kind)
    {
        switch (kind)
        {
            case "windowtreatment.detailing" :
            case "enginecleaning.detailing" :
                return true;
        }

        return false;
    }

    /**
     * Sized interior detailing only. engineroom.detailing is not included, though it shares the
     * detailing area.
     */
    public static boolean isInteriorDetailing(String kind)
    {
        switch (kind)
        {
            case "small.interior.detailing" :
            case "medium.interior.detailing" :
            case "large.interior.detailing" :
                return true;
        }

        return false;
    }

    /**
     * Sized exterior detailing, built the same way as isInteriorDetailing but with the exterior
     * kinds.
     */
    public static boolean isExteriorDetailing(String kind)
    {
        switch (kind)
        {
            case "small.exterior.detailing" :
            case "medium.exterior.detailing" :
            case "large.exterior.detailing" :
                return true;
        }

        return false;
    }

    /**
     * Full detailing in three sizes. These overlap none of the interior or exterior kinds.
     */
    public static boolean isFullDetailing(String kind)
    {
        switch (kind)
        {
            case "small.full.detailing" :
            case "medium.full.detailing" :
            case "large.full.detailing" :
                return true;
        }

        return false;
    }

    /**
     * Lists every wrap kind: the 21 full-body kinds from isFullBodyWrapping plus the 18 panel
     * kinds from isPanelWrapping, 39 in all. The lists are kept by hand, so a new wrap kind must
     * be added here as well as to the narrower check. Otherwise usesVinylArea, which delegates
     * here, will not see it.
     */
    public static boolean isVinylWrapping(String kind)
    {
        switch (kind)
        {
            case "small.gloss.fullbody.vinylwrap.detailing" :
            case "medium.gloss.fullbody.vinylwrap.detailing" :
            case "large.gloss.fullbody.vinylwrap.detailing" :
            case "small.matte.fullbody.vinylwrap.detailing" :
            case "medium.matte.fullbody.vinylwrap.detailing" :
            case "large.matte.fullbody.vinylwrap.detailing" :
            case "small.premiumgloss.fullbody.vinylwrap.detailing" :
            case "medium.premiumgloss.fullbody.vinylwrap.detailing" :
            case "large.premiumgloss.fullbody.vinylwrap.detailing" :
            case "small.premiummatte.fullbody.vinylwrap.detailing" :
            case "medium.premiummatte.fullbody.vinylwrap.detailing" :
            case "large.premiummatte.fullbody.vinylwrap.detailing" :
            case "small.supermatte.fullbody.vinylwrap.detailing" :
            case "medium.supermatte.fullbody.vinylwrap.detailing" :
            case "large.supermatte.fullbody.vinylwrap.detailing" :
            case "small.gloss.shift.fullbody.vinylwrap.detailing" :
            case "medium.gloss.shift.fullbody.vinylwrap.detailing" :
            case "large.gloss.shift.fullbody.vinylwrap.detailing" :
            case "small.matte.shift.fullbody.vinylwrap.detailing" :
            case "medium.matte.shift.fullbody.vinylwrap.detailing" :
            case "large.matte.shift.fullbody.vinylwrap.detailing" :
            case "roof.vinylwrap.detailing" :
            case "hood.vinylwrap.detailing" :
            case "wingmirror.vinylwrap.detailing" :
            case "premiumroof.vinylwrap.detailing" :
            case "premiumhood.vinylwrap.detailing" :
            case "premiummirror.vinylwrap.detailing" :
            case "allroof.vinylwrap.detailing" :
            case "allhood.vinylwrap.detailing" :
            case "allmirror.vinylwrap.detailing" :
            case "carbon.roof.vinylwrap.detailing" :
            case "carbon.hood.vinylwrap.detailing" :
            case "carbon.mirror.vinylwrap.detailing" :
            case "premiumcarbon.roof.vinylwrap.detailing" :
            case "premiumcarbon.hood.vinylwrap.detailing" :
            case "premiumcarbon.mirror.vinylwrap.detailing" :
            case "allcarbon.roof.vinylwrap.detailing" :
            case "allcarbon.hood.vinylwrap.detailing" :
            case "allcarbon.mirror.vinylwrap.detailing" :
                return true;
        }

        return false;
    }

    /**
     * Seven finishes times three sizes, 21 kinds. Each one is accepted by exactly one of
     * isGlossyFullBodyWrapping and isMatteFullBodyWrapping.
     */
    public static boolean isFullBodyWrapping(String kind)
    {
        switch (kind)
        {
            case "small.gloss.fullbody.vinylwrap.detailing" :
            case "medium.gloss.fullbody.vinylwrap.detailing" :
            case "large.gloss.fullbody.vinylwrap.detailing" :
            case "small.matte.fullbody.vinylwrap.detailing" :
            case "medium.matte.fullbody.vinylwrap.detailing" :
            case "large.matte.fullbody.vinylwrap.detailing" :
            case "small.premiumgloss.fullbody.vinylwrap.detailing" :
            case "medium.premiumgloss.fullbody.vinylwrap.detailing" :
            case "large.premiumgloss.fullbody.vinylwrap.detailing" :
            case "small.premiummatte.fullbody.vinylwrap.detailing" :
            case "medium.premiummatte.fullbody.vinylwrap.detailing" :
            case "large.premiummatte.fullbody.vinylwrap.detailing" :
            case "small.supermatte.fullbody.vinylwrap.detailing" :
            case "medium.supermatte.fullbody.vinylwrap.detailing" :
            case "large.supermatte.fullbody.vinylwrap.detailing" :
            case "small.gloss.shift.fullbody.vinylwrap.detailing" :
            case "medium.gloss.shift.fullbody.vinylwrap.detailing" :
            case "large.gloss.shift.fullbody.vinylwrap.detailing" :
            case "small.matte.shift.fullbody.vinylwrap.detailing" :
            case "medium.matte.shift.fullbody.vinylwrap.detailing" :
            case "large.matte.shift.fullbody.vinylwrap.detailing" :
                return true;
        }

        return false;
    }

    /**
     * Gloss, premium gloss and gloss shift, nine kinds in all. The gloss shift kinds are also
     * accepted by isShiftEffectFullBodyWrapping.
     */
    public static boolean isGlossyFullBodyWrapping(String kind)
    {
        switch (kind)
        {
            case "small.gloss.fullbody.vinylwrap.detailing" :
            case "medium.gloss.fullbody.vinylwrap.detailing" :
            case "large.gloss.fullbody.vinylwrap.detailing" :
            case "small.premiumgloss.fullbody.vinylwrap.detailing" :
            case "medium.premiumgloss.fullbody.vinylwrap.detailing" :
            case "large.premiumgloss.fullbody.vinylwrap.detailing" :
            case "small.gloss.shift.fullbody.vinylwrap.detailing" :
            case "medium.gloss.shift.fullbody.vinylwrap.detailing" :
            case "large.gloss.shift.fullbody.vinylwrap.detailing" :
                return true;
        }

        return false;
    }

    /**
     * Matte, premium matte, super matte and matte shift, twelve kinds. Together with the nine
     * glossy kinds, this covers the full-body set exactly.
     */
    public static boolean isMatteFullBodyWrapping(String kind)
    {
        switch (kind)
        {
            case "small.matte.fullbody.vinylwrap.detailing" :
            case "medium.matte.fullbody.vinylwrap.detailing" :
            case "large.matte.fullbody.vinylwrap.detailing" :
            case "small.premiummatte.fullbody.vinylwrap.detailing" :
            case "medium.premiummatte.fullbody.vinylwrap.detailing" :
            case "large.premiummatte.fullbody.vinylwrap.detailing" :
            case "small.supermatte.fullbody.vinylwrap.detailing" :
            case "medium.supermatte.fullbody.vinylwrap.detailing" :
            case "large.supermatte.fullbody.vinylwrap.detailing" :
            case "small.matte.shift.fullbody.vinylwrap.detailing" :
            case "medium.matte.shift.fullbody.vinylwrap.detailing" :
            case "large.matte.shift.fullbody.vinylwrap.detailing" :
                return true;
        }

        return false;
    }

    /**
     * Six kinds, each of which is also glossy or matte, so a shift wrap answers true to two finish
     * checks.
     */
    public static boolean isShiftEffectFullBodyWrapping(String kind)
    {
        switch (kind)
        {
            case "small.gloss.shift.fullbody.vinylwrap.detailing" :
            case "medium.gloss.shift.fullbody.vinylwrap.detailing" :
            case "large.gloss.shift.fullbody.vinylwrap.detailing" :
            case "small.matte.shift.fullbody.vinylwrap.detailing" :
            case "medium.matte.shift.fullbody.vinylwrap.detailing" :
            case "large.matte.shift.fullbody.vinylwrap.detailing" :
                return true;
        }

        return false;
    }

    /**
     * 18 kinds: six families (standard, premium, all, carbon, premium carbon, all carbon) times
     * three panels. isRoofWrapping, isHoodWrapping and isMirrorWrapping split this set with no
     * overlap, six kinds each.
     */
    public static boolean isPanelWrapping(String kind)
    {
        switch (kind)
        {
            case "roof.vinylwrap.detailing" :
            case "hood.vinylwrap.detailing" :
            case "wingmirror.vinylwrap.detailing" :
            case "premiumroof.vinylwrap.detailing" :
            case "premiumhood.vinylwrap.detailing" :
            case "premiummirror.vinylwrap.detailing" :
            case "allroof.vinylwrap.detailing" :
            case "allhood.vinylwrap.detailing" :
            case "allmirror.vinylwrap.detailing" :
            case "carbon.roof.vinylwrap.detailing" :
            case "carbon.hood.vinylwrap.detailing" :
            case "carbon.mirror.vinylwrap.detailing" :
            case "premiumcarbon.roof.vinylwrap.detailing" :
            case "premiumcarbon.hood.vinylwrap.detailing" :
            case "premiumcarbon.mirror.vinylwrap.detailing" :
            case "allcarbon.roof.vinylwrap.detailing" :
            case "allcarbon.hood.vinylwrap.detailing" :
            case "allcarbon.mirror.vinylwrap.detailing" :
                return true;
        }

        return false;
    }

    /**
     * Roof kinds from all six panel families. isSameSubjob compares this flag between two kinds.
     */
    public static boolean isRoofWrapping(String kind)
    {
        switch (kind)
        {
            case "roof.vinylwrap.detailing" :
            case "premiumroof.vinylwrap.detailing" :
            case "allroof.vinylwrap.detailing" :
            case "carbon.roof.vinylwrap.detailing" :
            case "premiumcarbon.roof.vinylwrap.detailing" :
            case "allcarbon.roof.vinylwrap.detailing" :
                return true;
        }

        return false;
    }

    /**
     * Hood counterpart of isRoofWrapping, with the same six families.
     */
    public static boolean isHoodWrapping(String kind)
    {
        switch (kind)
        {
            case "hood.vinylwrap.detailing" :
            case "premiumhood.vinylwrap.detailing" :
            case "allhood.vinylwrap.detailing" :
            case "carbon.hood.vinylwrap.detailing" :
            case "premiumcarbon.hood.vinylwrap.detailing" :
            case "allcarbon.hood.vinylwrap.detailing" :
                return true;
        }

        return false;
    }

    /**
     * Mirror kinds. The standard one is spelled wingmirror, unlike the premium and all variants,
     * so a new case must match that exact spelling.
     */
    public static boolean isMirrorWrapping(String kind)
    {
        switch (kind)
        {
            case "wingmirror.vinylwrap.detailing" :
            case "premiummirror.vinylwrap.detailing" :
            case "allmirror.vinylwrap.detailing" :
            case "carbon.mirror.vinylwrap.detailing" :
            case "premiumcarbon.mirror.vinylwrap.detailing" :
            case "allcarbon.mirror.vinylwrap.detailing" :
                return true;
        }

        return false;
    }

    /**
     * Returns the material label for a single panel job, with one string resource per family:
     * standard, premium, carbon and premium carbon. The grouped all kinds and any non-panel kind
     * return null. For example, premiumhood.vinylwrap.detailing returns a string, while
     * allhood.vinylwrap.detailing returns null.
     */
    public static String getSubjobName(Context context, String kind)
    {
        switch (kind)
        {
            case "roof.vinylwrap.detailing" :
            case "hood.vinylwrap.detailing" :
            case "wingmirror.vinylwrap.detailing" :
                return context.getString(R.string.oracal_651);

            case "premiumroof.vinylwrap.detailing" :
            case "premiumhood.vinylwrap.detailing" :
            case "premiummirror.vinylwrap.detailing" :
                return context.getString(R.string.oracal_970);

            case "carbon.roof.vinylwrap.detailing" :
            case "carbon.hood.vinylwrap.detailing" :
            case "carbon.mirror.vinylwrap.detailing" :
                return context.getString(R.string.threem_4d_gloss);

            case "premiumcarbon.roof.vinylwrap.detailing" :
            case "premiumcarbon.hood.vinylwrap.detailing" :
            case "premiumcarbon.mirror.vinylwrap.detailing" :
                return context.getString(R.string.threem_5d_supergloss);
        }

        return null;
    }

    /**
     * Premium standard and premium carbon panels only. The grouped all kinds return false, and so
     * do full-body premium finishes such as premiumgloss, because they are not listed.
     */
    public static boolean isPremiumWrapping(String kind)
    {
        switch (kind)
        {
            case "premiumroof.vinylwrap.detailing" :
            case "premiumhood.vinylwrap.detailing" :
            case "premiummirror.vinylwrap.detailing" :
            case "premiumcarbon.roof.vinylwrap.detailing" :
            case "premiumcarbon.hood.vinylwrap.detailing" :
            case "premiumcarbon.mirror.vinylwrap.detailing" :
                return true;
        }

        return false;
    }

    /**
     * Nine kinds: the carbon, premium carbon and grouped carbon variants of each panel.
     */
    public static boolean isCarbonFiberWrapping(String kind)
    {
        switch (kind)
        {
            case "carbon.roof.vinylwrap.detailing" :
            case "carbon.hood.vinylwrap.detailing" :
            case "carbon.mirror.vinylwrap.detailing" :

            case "premiumcarbon.roof.vinylwrap.detailing" :
            case "premiumcarbon.hood.vinylwrap.detailing" :
            case "premiumcarbon.mirror.vinylwrap.detailing" :

            case "allcarbon.roof.vinylwrap.detailing" :
            case "allcarbon.hood.vinylwrap.detailing" :
            case "allcarbon.mirror.vinylwrap.detailing" :
                return true;
        }

        return false;
    }

    /**
     * Gold package plus the three silver variants. isSilverWashPackage is this set without gold.
     */
    public static boolean isWashPackage(String kind)
    {
        switch (kind)
        {
            case "goldpackage.detailing" :
            case "silverpackage.detailing" :
            case "window.silverpackage.detailing" :
            case "engine.silverpackage.detailing" :
                return true;
        }

        return false;
    }

    public static boolean isSilverWashPackage(String kind)
    {
        switch (kind)
        {
            case "silverpackage.detailing" :
            case "window.silverpackage.detailing" :
            case "engine.silverpackage.detailing" :
                return true;
        }

        return false;
    }

    /**
     * True only for the six kinds the newAll factories create, which are the jobs built with a
     * two-element subjobs list.
     */
    public static boolean isPanelJobGroup(String kind)
    {
        switch (kind)
        {
            case "allroof.vinylwrap.detailing" :
            case "allhood.vinylwrap.detailing" :
            case "allmirror.vinylwrap.detailing" :
            case "allcarbon.roof.vinylwrap.detailing" :
            case "allcarbon.hood.vinylwrap.detailing" :
            case "allcarbon.mirror.vinylwrap.detailing" :
                return true;
        }

        return false;
    }

    /**
     * Decides whether two kinds are alternative choices for one panel. Both must be panel kinds,
     * and they must then agree on the panel (roof, hood or mirror) and on carbon versus
     * non-carbon. The premium flag and the all prefix are not compared. Examples: roof and
     * premiumroof give true; roof and carbon.roof give false because the carbon flag differs;
     * allcarbon.hood and premiumcarbon.hood give true. Any full-body or non-wrap kind gives false.
     */
    public static boolean isSameSubjob(String job1, String job2)
    {
        // Checked first so that non-panel kinds never reach the flag comparison. Two full-body
        // kinds would otherwise match on four false flags and return true.
        if (isPanelWrapping(job1) == false || isPanelWrapping(job2) == false)
            return false;

        // The roof, hood and mirror flags together identify the panel, because each panel kind
        // sets exactly one of them.
        if (isRoofWrapping(job1) != isRoofWrapping(job2)
            || isHoodWrapping(job1) != isHoodWrapping(job2)
            || isMirrorWrapping(job1) != isMirrorWrapping(job2)
            || isCarbonFiberWrapping(job1) != isCarbonFiberWrapping(job2))
        {
            return false;
        }

        return true;
    }

    /**
     * Eleven kinds: both washes, the three handwax kinds, window treatment, the four packages and
     * engine cleaning. The six area checks share no kind. The window tint kinds are in none of
     * them, so all six return false for those kinds.
     */
    public static boolean usesWashArea(String kind)
    {
        switch (kind)
        {
            case "carwash.detailing" :
            case "waterlesscarwash.detailing" :
            case "handwax.detailing" :
            case "forcarwash.handwax.detailing" :
            case "forwaterlesscarwash.handwax.detailing" :
            case "windowtreatment.detailing" :
            case "goldpackage.detailing" :
            case "silverpackage.detailing" :
            case "window.silverpackage.detailing" :
            case "engine.silverpackage.detailing" :
            case "enginecleaning.detailing" :
                return true;
        }

        return false;
    }

    /**
     * Fifteen kinds covering oil, battery, brake, spark plug, air filter, tune-up and inspection
     * work. This includes inspection.diagnostic, which has no .service suffix.
     */
    public static boolean usesServiceArea(String kind)
    {
        switch (kind)
        {
            case "oli.ganti":
            case "oilfilter.ganti.service":
            case "foroliganti.engineflush.service":
            case "aki.ganti":
            case "depan.kampasrem.ganti.service":
            case "belakang.kampasrem.ganti.service":
            case "depan.piringanrem.ganti.service":
            case "belakang.piringanrem.ganti.service":
            case "busi.ganti.service":
            case "airfilter.ganti.service":
            case "standard.tuneup.service":
            case "complete.tuneup.service":
            case "basic.inspection.service":
            case "fullinspection.service":
            case "inspection.diagnostic":
                return true;
        }

        return false;
    }

    /**
     * Interior, exterior and full detailing in all sizes, plus engine room and nanoceramic:
     * thirteen kinds. Wrap kinds go to the vinyl area instead.
     */
    public static boolean usesDetailingArea(String kind)
    {
        switch (kind)
        {
            case "small.interior.detailing" :
            case "medium.interior.detailing" :
            case "large.interior.detailing" :
            case "small.exterior.detailing" :
            case "medium.exterior.detailing" :
            case "large.exterior.detailing" :
            case "engineroom.detailing" :
            case "small.full.detailing" :
            case "medium.full.detailing" :
            case "large.full.detailing" :
            case "small.nanoceramic.detailing" :
            case "medium.nanoceramic.detailing" :
            case "large.nanoceramic.detailing" :
                return true;
        }

        return false;
    }

    /**
     * Delegates to isVinylWrapping, so full-body and panel kinds, grouped ones included, share one
     * area.
     */
    public static boolean usesVinylArea(String kind)
    {
        return isVinylWrapping(kind);
    }

    /**
     * Uses equals on kind instead of a switch; both throw on a null kind.
     */
    public static boolean usesTowingArea(String kind)
    {
        return kind.equals("towing.emergency");
    }

    /**
     * The two tire kinds, matched with equals in the same way as usesTowingArea.
     */
    public static boolean usesBandrexArea(String kind)
    {
        return kind.equals("sparetire.emergency") || kind.equals("tirerepair.emergency");
    }

    /**
     * Returns the full display name from string resources, or null for an unknown kind. Sized
     * kinds keep their size: medium.full.detailing gives job_full_detailing_medium. The grouped
     * all panel kinds share the name of the standard panel kind, and the three handwax kinds share
     * one name.
     */
    public static String getName(Context context, String kind)
    {
        switch (kind)
        {
            case "oli.ganti":
                return context.getString(R.string.job_change_oil);

            case "aki.ganti":
                return context.getString(R.string.job_replace_battery);

            case "depan.kampasrem.ganti.service":
                return context.getString(R.string.job_replace_front_brake_pad);

            case "belakang.kampasrem.ganti.service":
                return context.getString(R.string.job_replace_rear_brake_pad);

            case "depan.piringanrem.ganti.service":
                return context.getString(R.string.job_front_brake_disc);

            case "belakang.piringanrem.ganti.service":
                return context.getString(R.string.job_rear_brake_disc);

            case "busi.ganti.service":
                return context.getString(R.string.job_replace_spark_plugs);

            case "airfilter.ganti.service":
                return context.getString(R.string.job_replace_air_filter);

            case "standard.tuneup.service":
                return context.getString(R.string.job_standard_tune_up);

            case "complete.tuneup.service":
                return context.getString(R.string.job_complete_tune_up);

            case "basic.inspection.service":
                return context.getString(R.string.job_basic_inspection);

            // Goes through getResources().getString, which gives the same text as the
            // Context.getString calls in the other cases.
            case "fullinspection.service" :
                return context.getResources().getString(R.string.job_full_inspection);

            case "carwash.detailing":
                return context.getString(R.string.job_standard_car_wash);

            case "waterlesscarwash.detailing":
                return context.getString(R.string.job_waterless_car_wash);

            case "small.interior.detailing":
                return context.getString(R.string.job_interior_detailing_small);

            case "medium.interior.detailing":
                return context.getString(R.string.job_interior_detailing_medium);

            case "large.interior.detailing":
                return context.getString(R.string.job_interior_detailing_large);

            case "small.exterior.detailing":
                return context.getString(R.string.job_exterior_detailing_small);

            case "medium.exterior.detailing":
                return context.getString(R.string.job_exterior_detailing_medium);

            case "large.exterior.detailing":
                return context.getString(R.string.job_exterior_detailing_large);

            case "engineroom.detailing":
                return context.getString(R.string.job_engine_room_detailing);

            case "small.full.detailing":
                return context.getString(R.string.job_full_detailing_small);

            case "medium.full.detailing":
                return context.getString(R.string.job_full_detailing_medium);

            case "large.full.detailing":
                return context.getString(R.string.job_full_detailing_large);

            case "small.windowtint.detailing":
                return context.getString(R.string.job_window_tint_small);

            case "medium.windowtint.detailing":
                return context.getString(R.string.job_window_tint_medium);

            case "large.windowtint.detailing":
                return context.getString(R.string.job_window_tint_large);

            case "small.nanoceramic.detailing":
                return context.getString(R.string.job_nanoceramic_small);

            case "medium.nanoceramic.detailing":
                return context.getString(R.string.job_nanoceramic_medium);

            case "large.nanoceramic.detailing":
                return context.getString(R.string.job_nanoceramic_large);

            case "small.gloss.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_gloss_fullbody_vinyl_small);

            case "medium.gloss.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_gloss_fullbody_vinyl_medium);

            case "large.gloss.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_gloss_fullbody_vinyl_large);

            case "small.matte.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_matte_fullbody_vinyl_small);

            case "medium.matte.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_matte_fullbody_vinyl_medium);

            case "large.matte.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_matte_fullbody_vinyl_large);

            case "small.premiumgloss.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_premium_gloss_fullbody_vinyl_small);

            case "medium.premiumgloss.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_premium_gloss_fullbody_vinyl_medium);

            case "large.premiumgloss.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_premium_gloss_fullbody_vinyl_large);

            case "small.premiummatte.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_premium_matte_fullbody_vinyl_small);

            case "medium.premiummatte.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_premium_matte_fullbody_vinyl_medium);

            case "large.premiummatte.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_premium_matte_fullbody_vinyl_large);

            case "small.supermatte.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_super_matte_fullbody_vinyl_small);

            case "medium.supermatte.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_super_matte_fullbody_vinyl_medium);

            case "large.supermatte.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_super_matte_fullbody_vinyl_large);

            case "small.gloss.shift.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_gloss_shift_effect_fullbody_vinyl_small);

            case "medium.gloss.shift.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_gloss_shift_effect_fullbody_vinyl_medium);

            case "large.gloss.shift.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_gloss_shift_effect_fullbody_vinyl_large);

            case "small.matte.shift.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_matte_shift_effect_fullbody_vinyl_small);

            case "medium.matte.shift.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_matte_shift_effect_fullbody_vinyl_medium);

            case "large.matte.shift.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_matte_shift_effect_fullbody_vinyl_large);

            // The grouped and standard roof kinds return the same string, so the name alone does
            // not tell a group from a single job.
            case "roof.vinylwrap.detailing" :
            case "allroof.vinylwrap.detailing" :
                return context.getString(R.string.job_roof_vinyl);

            case "hood.vinylwrap.detailing" :
            case "allhood.vinylwrap.detailing":
                return context.getString(R.string.job_hood_vinyl);

            case "wingmirror.vinylwrap.detailing" :
            case "allmirror.vinylwrap.detailing":
                return context.getString(R.string.job_mirror_vinyl);

            case "premiumroof.vinylwrap.detailing" :
                return context.getString(R.string.job_premium_roof_vinyl);

            case "premiumhood.vinylwrap.detailing" :
                return context.getString(R.string.job_premium_hood_vinyl);

            case "premiummirror.vinylwrap.detailing" :
                return context.getString(R.string.job_premium_mirror_vinyl);

            case "carbon.roof.vinylwrap.detailing" :
            case "allcarbon.roof.vinylwrap.detailing":
                return context.getString(R.string.job_carbon_roof_vinyl);

            case "carbon.hood.vinylwrap.detailing" :
            case "allcarbon.hood.vinylwrap.detailing":
                return context.getString(R.string.job_carbon_hood_vinyl);

            case "carbon.mirror.vinylwrap.detailing" :
            case "allcarbon.mirror.vinylwrap.detailing":
                return context.getString(R.string.job_carbon_mirror_vinyl);

            case "premiumcarbon.roof.vinylwrap.detailing" :
                return context.getString(R.string.job_premium_carbon_roof_vinyl);

            case "premiumcarbon.hood.vinylwrap.detailing" :
                return context.getString(R.string.job_premium_carbon_hood_vinyl);

            case "premiumcarbon.mirror.vinylwrap.detailing" :
                return context.getString(R.string.job_premium_carbon_mirror_vinyl);

            case "towing.emergency" :
                return context.getString(R.string.job_towing);

            case "sparetire.emergency" :
                return context.getString(R.string.job_spare_tire_change);

            case "tirerepair.emergency" :
                return context.getString(R.string.job_tire_repair);

            case "inspection.diagnostic" :
                return context.getString(R.string.job_problem_check_up);

            case "handwax.detailing" :
            case "forcarwash.handwax.detailing" :
            case "forwaterlesscarwash.handwax.detailing" :
                return context.getString(R.string.job_handwax);

            case "windowtreatment.detailing" :
                return context.getString(R.string.job_window_treatment);

            case "goldpackage.detailing" :
                return context.getString(R.string.job_gold_wash_package);

            case "silverpackage.detailing" :
                return context.getString(R.string.job_silver_wash_package);

            case "window.silverpackage.detailing" :
                return context.getString(R.string.job_silver_wash_package_1);

            case "engine.silverpackage.detailing" :
                return context.getString(R.string.job_silver_wash_package_2);

            case "enginecleaning.detailing" :
                return context.getString(R.string.job_engine_cleaning);

            // The engine flush kind comes last here but sits in the oil group in getIcon.
            case "foroliganti.engineflush.service" :
                return context.getString(R.string.job_engine_flush_for_oil);
        }

        // Unknown kinds, the empty string included, end here with null.
        return null;
    }

    /**
     * Like getName, but drops the size for interior, exterior, full detailing, nanoceramic and
     * every full-body wrap, so small, medium and large map to one string. For example,
     * medium.full.detailing gives job_full_detailing. Window tint keeps its sized strings, and
     * handwax uses a separate short string. Every other kind gives the same resource as getName.
     * This method has no instance wrapper.
     */
    public static String getShortName(Context context, String kind)
    {
        switch (kind)
        {
            case "oli.ganti":
                return context.getString(R.string.job_change_oil);

            case "aki.ganti":
                return context.getString(R.string.job_replace_battery);

            case "depan.kampasrem.ganti.service":
                return context.getString(R.string.job_replace_front_brake_pad);

            case "belakang.kampasrem.ganti.service":
                return context.getString(R.string.job_replace_rear_brake_pad);

            case "depan.piringanrem.ganti.service":
                return context.getString(R.string.job_front_brake_disc);

            case "belakang.piringanrem.ganti.service":
                return context.getString(R.string.job_rear_brake_disc);

            case "busi.ganti.service":
                return context.getString(R.string.job_replace_spark_plugs);

            case "airfilter.ganti.service":
                return context.getString(R.string.job_replace_air_filter);

            case "standard.tuneup.service":
                return context.getString(R.string.job_standard_tune_up);

            case "complete.tuneup.service":
                return context.getString(R.string.job_complete_tune_up);

            case "basic.inspection.service":
                return context.getString(R.string.job_basic_inspection);

            case "fullinspection.service":
                return context.getResources().getString(R.string.job_full_inspection);

            case "carwash.detailing":
                return context.getString(R.string.job_standard_car_wash);

            case "waterlesscarwash.detailing":
                return context.getString(R.string.job_waterless_car_wash);

            // All three interior sizes return the size-less string here, unlike in getName.
            case "small.interior.detailing":
                return context.getString(R.string.job_interior_detailing);

            case "medium.interior.detailing":
                return context.getString(R.string.job_interior_detailing);

            case "large.interior.detailing":
                return context.getString(R.string.job_interior_detailing);

            case "small.exterior.detailing":
                return context.getString(R.string.job_exterior_detailing);

            case "medium.exterior.detailing":
                return context.getString(R.string.job_exterior_detailing);

            case "large.exterior.detailing":
                return context.getString(R.string.job_exterior_detailing);

            case "engineroom.detailing":
                return context.getString(R.string.job_engine_room_detailing);

            case "small.full.detailing":
                return context.getString(R.string.job_full_detailing);

            case "medium.full.detailing":
                return context.getString(R.string.job_full_detailing);

            case "large.full.detailing":
                return context.getString(R.string.job_full_detailing);

            // Window tint is the one sized group that still returns sized strings here.
            case "small.windowtint.detailing":
                return context.getString(R.string.job_window_tint_small);

            case "medium.windowtint.detailing":
                return context.getString(R.string.job_window_tint_medium);

            case "large.windowtint.detailing":
                return context.getString(R.string.job_window_tint_large);

            case "small.nanoceramic.detailing":
                return context.getString(R.string.job_nanoceramic_coating);

            case "medium.nanoceramic.detailing":
                return context.getString(R.string.job_nanoceramic_coating);

            case "large.nanoceramic.detailing":
                return context.getString(R.string.job_nanoceramic_coating);

            // Each full-body finish collapses to one name across its three sizes, seven names in
            // all.
            case "small.gloss.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_gloss_fullbody_vinyl);

            case "medium.gloss.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_gloss_fullbody_vinyl);

            case "large.gloss.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_gloss_fullbody_vinyl);

            case "small.matte.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_matte_fullbody_vinyl);

            case "medium.matte.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_matte_fullbody_vinyl);

            case "large.matte.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_matte_fullbody_vinyl);

            case "small.premiumgloss.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_premium_gloss_fullbody_vinyl);

            case "medium.premiumgloss.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_premium_gloss_fullbody_vinyl);

            case "large.premiumgloss.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_premium_gloss_fullbody_vinyl);

            case "small.premiummatte.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_premium_matte_fullbody_vinyl);

            case "medium.premiummatte.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_premium_matte_fullbody_vinyl);

            case "large.premiummatte.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_premium_matte_fullbody_vinyl);

            case "small.supermatte.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_super_matte_fullbody_vinyl);

            case "medium.supermatte.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_super_matte_fullbody_vinyl);

            case "large.supermatte.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_super_matte_fullbody_vinyl);

            case "small.gloss.shift.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_gloss_shift_effect_fullbody_vinyl);

            case "medium.gloss.shift.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_gloss_shift_effect_fullbody_vinyl);

            case "large.gloss.shift.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_gloss_shift_effect_fullbody_vinyl);

            case "small.matte.shift.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_matte_shift_effect_fullbody_vinyl);

            case "medium.matte.shift.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_matte_shift_effect_fullbody_vinyl);

            case "large.matte.shift.fullbody.vinylwrap.detailing":
                return context.getString(R.string.job_matte_shift_effect_fullbody_vinyl);

            case "roof.vinylwrap.detailing" :
            case "allroof.vinylwrap.detailing" :
                return context.getString(R.string.job_roof_vinyl);

            case "hood.vinylwrap.detailing" :
            case "allhood.vinylwrap.detailing":
                return context.getString(R.string.job_hood_vinyl);

            case "wingmirror.vinylwrap.detailing" :
            case "allmirror.vinylwrap.detailing":
                return context.getString(R.string.job_mirror_vinyl);

            case "premiumroof.vinylwrap.detailing" :
                return context.getString(R.string.job_premium_roof_vinyl);

            case "premiumhood.vinylwrap.detailing" :
                return context.getString(R.string.job_premium_hood_vinyl);

            case "premiummirror.vinylwrap.detailing" :
                return context.getString(R.string.job_premium_mirror_vinyl);

            case "carbon.roof.vinylwrap.detailing" :
            case "allcarbon.roof.vinylwrap.detailing":
                return context.getString(R.string.job_carbon_roof_vinyl);

            case "carbon.hood.vinylwrap.detailing" :
            case "allcarbon.hood.vinylwrap.detailing":
                return context.getString(R.string.job_carbon_hood_vinyl);

            case "carbon.mirror.vinylwrap.detailing" :
            case "allcarbon.mirror.vinylwrap.detailing":
                return context.getString(R.string.job_carbon_mirror_vinyl);

            case "premiumcarbon.roof.vinylwrap.detailing" :
                return context.getString(R.string.job_premium_carbon_roof_vinyl);

            case "premiumcarbon.hood.vinylwrap.detailing" :
                return context.getString(R.string.job_premium_carbon_hood_vinyl);

            case "premiumcarbon.mirror.vinylwrap.detailing" :
                return context.getString(R.string.job_premium_carbon_mirror_vinyl);

            case "towing.emergency" :
                return context.getString(R.string.job_towing);

            case "sparetire.emergency" :
                return context.getString(R.string.job_spare_tire_change);

            case "tirerepair.emergency" :
                return context.getString(R.string.job_tire_repair);

            case "inspection.diagnostic" :
                return context.getString(R.string.job_problem_check_up);

            // Only this method uses job_handwax_short; getName returns job_handwax for the same
            // three kinds.
            case "handwax.detailing" :
            case "forcarwash.handwax.detailing" :
            case "forwaterlesscarwash.handwax.detailing" :
                return context.getString(R.string.job_handwax_short);

            case "windowtreatment.detailing" :
                return context.getString(R.string.job_window_treatment);

            case "goldpackage.detailing" :
                return context.getString(R.string.job_gold_wash_package);

            case "silverpackage.detailing" :
                return context.getString(R.string.job_silver_wash_package);

            case "window.silverpackage.detailing" :
                return context.getString(R.string.job_silver_wash_package_1);

            case "engine.silverpackage.detailing" :
                return context.getString(R.string.job_silver_wash_package_2);

            case "enginecleaning.detailing" :
                return context.getString(R.string.job_engine_cleaning);

            case "foroliganti.engineflush.service" :
                return context.getString(R.string.job_engine_flush_for_oil);
        }

        // Unknown kinds give null, the same as getName.
        return null;
    }

    /**
     * Builds a job locally; the newAll factories use it. kind, description and categoryName are
     * stored as given, with no check. subjobs is stored by reference, so later changes to the
     * caller's list show through. The numeric fields get fixed defaults below, listPrice stays
     * null and prescriptions keeps its empty initializer.
     */
    public Job(Integer id, String kind, String description, String categoryName, ArrayList<Job> subjobs)
    {
        this.id = id;
        this.kind = kind;
        this.description = description;
        this.categoryName = categoryName;
        this.subjobs = subjobs;

        // No time, zero price, hidden 0 and a team of one. A grouped job from the factories
        // therefore has price 0 whatever its subjobs cost.
        this.estimatedTime = 0;
        this.price = 0L;
        this.hidden = 0;
        this.teamSize = 1;
    }

    public void setSubcategory(Subcategory subcategory)
    {
        // Each call replaces the previous reference with a fresh WeakReference. Passing null
        // stores a reference whose get returns null.
        this.subcategory = new WeakReference<>(subcategory);
    }

    public Subcategory getSubcategory()
    {
        // Null when setSubcategory was never called or the Subcategory has been collected, so
        // callers must check the result.
        return ((this.subcategory != null) ? this.subcategory.get() : null);
    }

    /**
     * Walks the prescriptions in list order. Each one first runs its own fixReferences and then
     * receives this job through setJob. Calling this again repeats both calls on every
     * prescription.
     */
    public void fixReferences() {

        for (Prescription prescription : this.prescriptions) {

            prescription.fixReferences();
            prescription.setJob(this);
        }
    }

    /**
     * A boxed Integer, null when kind is not in the icon table.
     */
    public Integer getIcon()
    {
        return Job.getIcon(this.kind);
    }

    /**
     * Full name from the static table. Returns null for an unknown kind and throws
     * NullPointerException if kind is null.
     */
    public String getName(Context context)
    {
        return Job.getName(context, this.kind);
    }

    /**
     * Flattens the parts of all prescriptions into a new list, in prescription order and then part
     * order, keeping duplicates. The list is new on each call, but the Part objects are the same
     * ones the prescriptions hold.
     */
    public ArrayList<Part> getParts() {

        ArrayList<Part> allParts = new ArrayList<>();

        for (Prescription prescription : this.prescriptions) {

            for (Part part : prescription.parts) {

                allParts.add(part);
            }
        }

        return allParts;
    }

    /**
     * Asks each prescription in order and returns the first non-null match. If two prescriptions
     * hold a part with the same id, the earlier one wins. Returns null when nothing matches or the
     * list is empty.
     */
    public Part getPart(Integer id) {

        for (Prescription prescription : this.prescriptions) {

            Part part = prescription.getPart(id);

            // A miss in one prescription moves on to the next rather than ending the search with
            // null.
            if (part == null) {
                continue;
            }

            return part;
        }

        return null;
    }
}
