/*
 * Holds the job catalogue for one car model in static state and groups its jobs into four
 * categories for lookup. setCurrentJobs stores the CarJobs, stamps it with the car model id and
 * rebuilds CATEGORY_MAP, and every getter then reads that shared state. Until it is called, the
 * getters return null or an empty list. The kind-specific getters scan the raw job list in order
 * and return the first job whose kind matches a fixed string. The category getters read the
 * prebuilt map instead.
 */
package pellevio.montirid.data;

import android.util.SparseArray;

import java.util.ArrayList;

import pellevio.montirid.model.CarJobs;
import pellevio.montirid.model.Category;
import pellevio.montirid.model.Job;
import pellevio.montirid.model.Part;
import pellevio.montirid.model.Prescription;

public class JOBS {
    private static CarJobs CURRENT_JOBS = null;
    /**
     * Keyed by each category's id field and rebuilt from scratch on every setCurrentJobs call.
     */
    private static SparseArray<Category> CATEGORY_MAP = new SparseArray<>();

    private static CarJobs getCurrentJobs()  {
        return CURRENT_JOBS;
    }

    /**
     * Writes carModelId into the passed object itself before storing it; the two-argument
     * getCategory compares against that value.
     */
    public static void setCurrentJobs(String carModelId, CarJobs carJobs)  {
        carJobs.carId = carModelId;
        CURRENT_JOBS = carJobs;

        initializeJobMap();
    }

    private static void initializeJobMap()  {
        // Clearing first drops the previous car's categories, so a null CURRENT_JOBS leaves the
        // map empty.
        CATEGORY_MAP.clear();

        if (CURRENT_JOBS != null)  {
            Category categoryService = new Category(0);
            Category categoryDetailing = new Category(1);
            Category categoryEmergency = new Category(2);
            Category categoryDiagnostic = new Category(3);

            CATEGORY_MAP.put(categoryService.id, categoryService);
            CATEGORY_MAP.put(categoryDetailing.id, categoryDetailing);
            CATEGORY_MAP.put(categoryEmergency.id, categoryEmergency);
            CATEGORY_MAP.put(categoryDiagnostic.id, categoryDiagnostic);

            // The four categories enter the map even when the job list is null; they then simply
            // hold no jobs.
            if (CURRENT_JOBS.jobs != null)  {
                for (Job j : CURRENT_JOBS.jobs)  {
                    // A String switch is exact and case-sensitive, so a job whose categoryName
                    // matches none of the four labels lands in no category.
                    switch (j.categoryName)  {
                        case "Service":
                            categoryService.addJob(j);
                            break;

                        case "Detailing":
                            categoryDetailing.addJob(j);
                            break;

                        case "Emergency":
                            categoryEmergency.addJob(j);
                            break;

                        case "Diagnostic":
                            categoryDiagnostic.addJob(j);
                            break;
                    }
                }
            }

            // Runs only after every job has been added to its category.
            categoryService.fixReferences();
            categoryDetailing.fixReferences();
            categoryEmergency.fixReferences();
            categoryDiagnostic.fixReferences();
        }
    }

    public static ArrayList<Category> getCategories()  {
        CarJobs carJobs = getCurrentJobs();

        ArrayList<Category> categoryList = new ArrayList<>();
        if (carJobs != null)  {
            categoryList.add(CATEGORY_MAP.get(0));
            categoryList.add(CATEGORY_MAP.get(1));
            categoryList.add(CATEGORY_MAP.get(2));
            categoryList.add(CATEGORY_MAP.get(3));
        }

        return categoryList;
    }

    /**
     * Gives the category only when the stored carId equals carId, so a null id or a stale id from
     * another car yields null, as does a null category.
     */
    public static Category getCategory(String carId, Integer category)  {
        if (category != null)  {
            CarJobs carJobs = getCurrentJobs();
            if (carJobs != null && carJobs.carId != null)  {
                if (carJobs.carId.equals(carId))  {
                    return CATEGORY_MAP.get(category);
                }
            }
        }

        return null;
    }

    /**
     * Skips the car id check of the overload above; it only needs some catalogue to be set.
     */
    public static Category getCategory(Integer category)  {
        CarJobs carJobs = getCurrentJobs();
        if (carJobs != null)  {
            return CATEGORY_MAP.get(category);
        }

        return null;
    }

    /**
     * Takes the first "oli.ganti" job and its first prescription named "Filter Oli", then adds
     * that prescription's first part price to the job price; a part at 45000 and a job at 30000
     * give 75000.
     */
    public static Long getOilFilterPrice()  {
        CarJobs carJobs = getCurrentJobs();
        if (carJobs != null && carJobs.jobs != null)  {
            for (Job j : carJobs.jobs)  {
                if (j.kind.equals("oli.ganti"))  {
                    for (Prescription p : j.prescriptions)  {
                        if (p.name.equals("Filter Oli"))  {
                            return p.parts.get(0).price + j.price;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Same search as getOilFilterPrice, returning the part itself instead of a sum.
     */
    public static Part getOilFilter()  {
        CarJobs carJobs = getCurrentJobs();
        if (carJobs != null && carJobs.jobs != null)  {
            for (Job j : carJobs.jobs)  {
                if (j.kind.equals("oli.ganti"))  {
                    for (Prescription p : j.prescriptions)  {
                        if (p.name.equals("Filter Oli"))  {
                            return p.parts.get(0);
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the first job in list order with this kind, so later duplicates are never reached;
     * the getters below repeat this with other kind strings.
     */
    public static Job getProblemInspection()  {
        CarJobs carJobs = getCurrentJobs();
        if (carJobs != null && carJobs.jobs != null)  {
            for (Job j : carJobs.jobs)  {
                if (j.kind.equals("inspection.diagnostic"))  {
                    return j;
                }
            }
        }

        return null;
    }

    public static Job getHandWax()  {
        CarJobs carJobs = getCurrentJobs();
        if (carJobs != null && carJobs.jobs != null)  {
            for (Job j : carJobs.jobs)  {
                if (j.kind.equals("handwax.detailing"))  {
                    return j;
                }
            }
        }

        return null;
    }

    public static Job getHandWaxForCarwash()  {
        CarJobs carJobs = getCurrentJobs();
        if (carJobs != null && carJobs.jobs != null)  {
            for (Job j : carJobs.jobs)  {
                if (j.kind.equals("forcarwash.handwax.detailing"))  {
                    return j;
                }
            }
        }

        return null;
    }

    public static Job getHandWaxForWaterlessCarwash()  {
        CarJobs carJobs = getCurrentJobs();
        if (carJobs != null && carJobs.jobs != null)  {
            for (Job j : carJobs.jobs)  {
                if (j.kind.equals("forwaterlesscarwash.handwax.detailing"))  {
                    return j;
                }
            }
        }

        return null;
    }

    public static Job getEngineFlushForOil()  {
        CarJobs carJobs = getCurrentJobs();
        if (carJobs != null && carJobs.jobs != null)  {
            for (Job j : carJobs.jobs)  {
                if (j.kind.equals("foroliganti.engineflush.service"))  {
                    return j;
                }
            }
        }

        return null;
    }
}
