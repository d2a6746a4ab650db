/*
 * Holds one generation of a model with its year range and its trims. Trims are kept in a list,
 * which Gson writes, and in a name-keyed map that prevents duplicates. sortAndMap sorts the list
 * by name and rebuilds the name list returned by getTrimNames.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class Generation extends GsonObject {

    @Expose
    public String name;

    @Expose
    public int startYear;

    @Expose
    public Integer endYear;

    @Expose
    private final ArrayList<Trim> trims = new ArrayList<>();
    /**
     * Stays null until sortAndMap first runs, and falls out of date whenever addTrim is called
     * with doSort false.
     */
    private ArrayList<String> trimNames = null;
    private final HashMap<String,Trim> trimMap = new HashMap<>();

    public ArrayList<String> getTrimNames() {
        return trimNames;
    }

    public Generation(String name, int startYear, Integer endYear) {
        this.name = name;
        this.startYear = startYear;
        this.endYear = endYear;
    }

    public void sortAndMap() {
        Collections.sort(trims, new Comparator<Trim>() {
            @Override
            public int compare(Trim lhs, Trim rhs) {
                // String.compareTo is case-sensitive, so "LX" sorts before "ex".
                return lhs.name.compareTo(rhs.name);
            }
        });
        trimNames = new ArrayList<>();
        for(Trim trim: trims) {
            trimNames.add(trim.name);
        }
    }

    /**
     * Returns the existing trim for a repeated name, so adding "GL" twice leaves one entry.
     */
    public Trim addTrim(String name, boolean doSort) {

        if (trimMap.containsKey(name)) return trimMap.get(name);

        Trim trim = new Trim(name);
        trims.add(trim);
        trimMap.put(name, trim);
        if (doSort) sortAndMap();
        return trim;
    }
}
