/*
 * Builds an in-memory tree of car makes, models, generations and trims from a list of CarModel
 * records, then answers lookups over it. initialize clears the previous tree and feeds each record
 * through addEntry, which creates or reuses the make, model and generation before adding the trim.
 * It then sorts every level through sortAndMap. Lookups walk make, then model, then generation,
 * and return null as soon as a level is missing.
 */
package pellevio.montirid.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import pellevio.montirid.model.CarModel;
import pellevio.montirid.model.Generation;
import pellevio.montirid.model.Make;
import pellevio.montirid.model.Model;

public class TAXONOMY {
    /**
     * Set true after the first full initialize and never reset here.
     */
    static private boolean initialized = false;

    /**
     * Make names, in sorted order after sortAndMap; each name also keys exactly one Make in
     * makeMap, kept in step by addMake.
     */
    static private final ArrayList<String> makes = new ArrayList<>();
    static private final HashMap<String, Make> makeMap = new HashMap<>();

    /**
     * Holds one empty string, added in the static block; getEmptyList hands out this same shared
     * instance.
     */
    static private final ArrayList<String> emptyList = new ArrayList<>();

    public static boolean isInitialized()  {
        return initialized;
    }

    static  {
        emptyList.add("");
    }

    /**
     * Clearing both collections first means a second call replaces the tree rather than merging
     * into it. sortAndMap runs after all entries are added, so each level is sorted once.
     */
    static public void initialize(Context context, ArrayList<CarModel> carModels)  {
        makes.clear();
        makeMap.clear();

        String make, model, generation;
        int startYear;
        Integer endYear;
        String trim;

        for (CarModel cm : carModels)  {
            make = cm.make;
            model = cm.model;
            generation = cm.generation;
            startYear = cm.startYear;
            endYear = cm.endYear;
            trim = cm.trim;

            addEntry(context, make, model, generation, startYear, endYear, trim);
        }

        sortAndMap(context);

        initialized = true;
    }

    static public void sortAndMap(final Context context)  {
        // String.compareTo is case-sensitive, so uppercase sorts before lowercase: "Toyota" comes
        // before "audi".
        Collections.sort(makes, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });

        Make m;
        for (String makeText : makes)  {
            // Cannot be null, because addMake puts every name in makes into makeMap as well.
            m = makeMap.get(makeText);
            m.sortAndMap();

            for (Model model : m.getModels())  {
                model.sortAndMap(context);
                for (Generation g : model.getGenerations())  {
                    g.sortAndMap();
                }
            }
        }
    }

    static public ArrayList<String> getMakeNames()  {
        return makes;
    }

    static public Make getMake(String make)  {
        if (makeMap.containsKey(make))  {
            return makeMap.get(make);
        }

        return null;
    }

    static public ArrayList<String> getModelNames(String make)  {
        Make m = getMake(make);
        if (m != null)  {
            return m.getModelNames();
        }

        return null;
    }

    static public Model getModel(String make, String modelName)  {
        Make m = getMake(make);
        if (m != null)  {
            if (m.getModelMap().containsKey(modelName))  {
                return m.getModelMap().get(modelName);
            }
        }

        return null;
    }

    static public ArrayList<String> getProperYearNames(String make, String modelName)  {
        Model model = getModel(make, modelName);
        if (model != null)  {
            return model.getProperYearNames();
        }

        return null;
    }

    static public String getProperYearName(Context context, String make, String modelName, String carYear, int fullYear)  {
        Model model = getModel(make, modelName);
        if (model != null)  {
            return model.getProperYearName(context, carYear, fullYear);
        }

        return null;
    }

    static public String getCasualYearName(Context context, String make, String modelName, String carYear, int fullYear)  {
        Model model = getModel(make, modelName);
        if (model != null)  {
            return model.getCasualYearName(context, carYear, fullYear);
        }

        return null;
    }

    /**
     * Parses only the first four characters in base 10, so "2015-2018" gives 2015, while "201" or
     * "20x5" gives null.
     */
    static public Integer getYear(String carYear)  {
        if (carYear.length() >= 4)  {
            try {
                return Integer.parseInt(carYear.substring(0, 4), 10);
            }
            catch (NumberFormatException e)  {
                /* ignore */
            }
        }

        return null;
    }

    /**
     * carYear must match a key of the model's generation-year map exactly; no parsing is done
     * here.
     */
    static public Generation getGenerationByYear(String make, String model, String carYear)  {
        Model mdl = getModel(make, model);
        if (mdl != null)  {
            if (mdl.getGenerationYearMap() != null)  {
                if (mdl.getGenerationYearMap().containsKey(carYear))  {
                    return mdl.getGenerationYearMap().get(carYear);
                }
            }
        }

        return null;
    }

    static public ArrayList<String> getTrimNamesByYear(String make, String model, String carYear)  {
        Generation g = getGenerationByYear(make, model, carYear);
        if (g != null)  {
            return g.getTrimNames();
        }

        return null;
    }

    static public ArrayList<String> getEmptyList()  {
        return emptyList;
    }

    /**
     * Called once per CarModel, so repeated makes, models or trims reach the add methods again;
     * addMake reuses an existing make instead of creating a second one.
     */
    static private void addEntry(Context context, String make, String model, String generation, int startYear, Integer endYear, String trim)  {
        // create make if not exists
        Make m = addMake(make);
        Model mdl = m.addModel(model, false);
        Generation g = mdl.addGeneration(context, generation, startYear, endYear, false);
        g.addTrim(trim, false);
    }

    static private Make addMake(String make)  {
        if (!makeMap.containsKey(make))  {
            Make m = new Make(make);

            makes.add(make);
            makeMap.put(make, m);
            return m;
        }
        else  {
            return makeMap.get(make);
        }
    }
}
