/*
 * Models a part belonging to a prescription, filled from JSON by Gson through the exposed,
 * serialized-name fields. A part links upward only: Prescription.fixReferences gives it a weak
 * reference to its prescription, and getJob follows that prescription on to its job. The static
 * getImage uses that job's kind, and for two kinds also the part's id, to choose a drawable
 * resource id. An image is therefore found only after the back-links are set and while the parent
 * objects are still reachable. getName joins brand and type for display.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.ref.WeakReference;

import pellevio.montirid.R;
import pellevio.montirid.data.LOCALE;

public class Part extends GsonObject{


    /**
     * Read from the JSON key "PartId". Prescription uses it as the key of its part index, and
     * getImage switches on it for two job kinds, where a null id would fail on unboxing.
     */
    @Expose
    @SerializedName("PartId")
    public Integer id;

    @Expose
    @SerializedName("Brand")
    public String brand;

    /**
     * The JSON key is spelled "Tipe"; changing the serialized name here would stop type from being
     * filled.
     */
    @Expose
    @SerializedName("Tipe")
    public String type;

    @Expose
    @SerializedName("Description")
    public String description;

    @Expose
    @SerializedName("Price")
    public Long price;

    @Expose
    @SerializedName("ListPrice")
    public Long listPrice;

    //Parents
    private WeakReference<Prescription> _prescription;

    /**
     * Held weakly, so the part does not keep its prescription alive; calling again replaces the
     * previous link.
     */
    public void setPrescription(Prescription prescription) {
        _prescription = new WeakReference<Prescription>(prescription);
    }

    /**
     * Returns null both when no prescription was ever set and when the referenced prescription has
     * already been garbage-collected, so callers must handle null either way.
     */
    public Prescription getPrescription() {
        if (_prescription != null) {
            return _prescription.get();
        }
        return null;
    }

    /**
     * Walks two weak links, part to prescription to job; a null at either step yields null rather
     * than an exception.
     */
    public Job getJob() {
        Prescription prescription = getPrescription();
        if (prescription != null) {
            return prescription.getJob();
        }
        return null;
    }

    /**
     * Formats brand, a space, then type, using the locale from LOCALE. A null brand or type is
     * printed as the text "null", so brand "X" with a null type gives "X null".
     */
    public String getName() {
        return String.format(LOCALE.INDONESIA, "%s %s", brand, type);
    }

    /**
     * Delegates to the static overload with this part, so the result depends on the job reached
     * through getJob.
     */
    public Integer getImage() {
        return getImage(this);
    }

    /**
     * Called by Prescription.fixReferences for each part; a part holds no child objects of its own
     * to relink, so the body is empty.
     */
    public void fixReferences() {
    }

    /**
     * Picks a drawable resource id from the kind of the part's job, and for "oli.ganti" and
     * "aki.ganti" also from the part id. Returns null when the part has no reachable job or the
     * kind is not listed. The job's kind must be non-null, because a switch on a null String
     * throws NullPointerException.
     */
    public static Integer getImage(pellevio.montirid.model.Part part) {
        Job job = part.getJob();
        if (job != null) {
            switch (job.kind) {
                case "oli.ganti":
                    // A listed id picks its own image. For example, a part with id 312 returns
                    // R.drawable.img_hx7_10w40, while an unlisted id such as 999 falls to
                    // R.drawable.ic_job_oil.
                    switch (part.id) {
                        case 311:
                            return R.drawable.img_hxu_5w40;
                        case 312:
                            return R.drawable.img_hx7_10w40;
                        case 313:
                            return R.drawable.img_hx8_5w30;
                        case 314:
                            return R.drawable.img_hx5_15w40;
                        case 315:
                            return R.drawable.img_edg_5w40;
                        case 316:
                            return R.drawable.img_mag_5w30;
                        case 317:
                            return R.drawable.img_mag_10w40;
                        case 318:
                            return R.drawable.img_gtx_15w50;
                        default:
                            return R.drawable.ic_job_oil;
                    }
                case "aki.ganti":
                    // Same pattern as the table above, with R.drawable.ic_job_battery for ids not
                    // listed; part.id must be non-null here too.
                    switch (part.id) {
                        case 309:
                            return R.drawable.img_gs_premium_555_59;
                        // Ids 322 and 323 share one image.
                        case 322:
                            return R.drawable.img_gs_hybrid_n70z;
                        case 323:
                            return R.drawable.img_gs_hybrid_n70z;
                        case 325:
                            return R.drawable.img_gs_hybrid_ns60;
                        case 326:
                            return R.drawable.img_gs_dry_ns60;
                        case 328:
                            return R.drawable.img_gs_hybrid_55d23l;
                        case 329:
                            return R.drawable.img_gs_dry_55d23l;
                        case 330:
                            return R.drawable.img_gs_hybrid_ns60ls;
                        case 331:
                            return R.drawable.img_gs_dry_ns60ls;
                        case 332:
                            return R.drawable.img_gs_hybrid_n50z;
                        case 333:
                            return R.drawable.img_gs_dry_n50z;
                        case 334:
                            return R.drawable.img_gs_hybrid_ns40z;
                        case 335:
                            return R.drawable.img_gs_dry_ns40z;
                        case 338:
                            return R.drawable.img_gs_premium_580_24c;
                        case 339:
                            return R.drawable.img_gs_premium_n100;
                        case 342:
                            return R.drawable.img_gs_premium_95d31r;
                        case 344:
                            return R.drawable.img_gs_hybrid_80d26l;
                        case 345:
                            return R.drawable.img_gs_dry_80d26l;
                        case 346:
                            return R.drawable.img_gs_hybrid_n70;
                        case 347:
                            return R.drawable.img_gs_dry_n70;
                        case 348:
                            return R.drawable.img_gs_hybrid_ns40;
                        case 349:
                            return R.drawable.img_gs_dry_ns40;
                        case 350:
                            return R.drawable.img_gs_hybrid_n50;
                        case 351:
                            return R.drawable.img_gs_dry_n50;
                        default:
                            return R.drawable.ic_job_battery;
                    }
                // From here on, the image depends only on the job kind, not on the part id;
                // several kinds fall through to one shared icon.
                case "depan.kampasrem.ganti.service":
                case "belakang.kampasrem.ganti.service":
                case "depan.piringanrem.ganti.service":
                case "belakang.piringanrem.ganti.service":
                    return R.drawable.ic_job_brakepad;
                case "busi.ganti.service":
                    return R.drawable.ic_job_sparkplug;
                case "airfilter.ganti.service":
                    return R.drawable.ic_job_airfilter;
                case "standard.tuneup.service":
                case "complete.tuneup.service":
                    return R.drawable.ic_job_tools;
                case "carwash.detailing":
                    return R.drawable.ic_job_wash;
                case "waterlesscarwash.detailing":
                    return R.drawable.ic_job_waterless;
                case "small.interior.detailing":
                case "medium.interior.detailing":
                case "large.interior.detailing":
                    return R.drawable.ic_job_interior;
                case "small.exterior.detailing":
                case "medium.exterior.detailing":
                case "large.exterior.detailing":
                    return R.drawable.ic_job_exterior;
                case "engineroom.detailing":
                    return R.drawable.ic_job_engineroom;
                case "small.full.detailing":
                case "medium.full.detailing":
                case "large.full.detailing":
                    return R.drawable.ic_job_full;
                case "small.nanoceramic.detailing":
                case "medium.nanoceramic.detailing":
                case "large.nanoceramic.detailing":
                    return R.drawable.ic_job_nanoceramic;
                case "small.gloss.fullbody.vinylwrap.detailing":
                case "medium.gloss.fullbody.vinylwrap.detailing":
                case "large.gloss.fullbody.vinylwrap.detailing":
                    return R.drawable.ic_job_gloss_fullbody_vinyl;
                case "small.matte.fullbody.vinylwrap.detailing":
                case "medium.matte.fullbody.vinylwrap.detailing":
                case "large.matte.fullbody.vinylwrap.detailing":
                    return R.drawable.ic_job_matte_fullbody_vinyl;
                case "small.premiumgloss.fullbody.vinylwrap.detailing":
                case "medium.premiumgloss.fullbody.vinylwrap.detailing":
                case "large.premiumgloss.fullbody.vinylwrap.detailing":
                    return R.drawable.ic_job_premium_gloss_fullbody_vinyl;
                case "small.premiummatte.fullbody.vinylwrap.detailing":
                case "medium.premiummatte.fullbody.vinylwrap.detailing":
                case "large.premiummatte.fullbody.vinylwrap.detailing":
                    return R.drawable.ic_job_premium_matte_fullbody_vinyl;
                case "small.supermatte.fullbody.vinylwrap.detailing":
                case "medium.supermatte.fullbody.vinylwrap.detailing":
                case "large.supermatte.fullbody.vinylwrap.detailing":
                    return R.drawable.ic_job_super_matte_fullbody_vinyl;
                case "small.gloss.shift.fullbody.vinylwrap.detailing":
                case "medium.gloss.shift.fullbody.vinylwrap.detailing":
                case "large.gloss.shift.fullbody.vinylwrap.detailing":
                    return R.drawable.ic_job_gloss_shift_effect_fullbody_vinyl;
                case "small.matte.shift.fullbody.vinylwrap.detailing":
                case "medium.matte.shift.fullbody.vinylwrap.detailing":
                case "large.matte.shift.fullbody.vinylwrap.detailing":
                    return R.drawable.ic_job_matte_shift_effect_fullbody_vinyl;
                case "towing.emergency":
                    return R.drawable.ic_job_tow;
                case "handwax.detailing":
                    return R.drawable.ic_job_handwax;
                case "forcarwash.handwax.detailing":
                case "forwaterlesscarwash.handwax.detailing":
                    return R.drawable.ic_job_3m;
                // A kind not listed here gives no image. For example,
                // "foroliganti.engineflush.service" gives null here, even though Subcategory maps
                // it to 101.
                default:
                    return null;
            }
        }
        // Reached when getJob returned null, because the prescription or job link is unset or
        // collected.
        return null;
    }
}
