/*
 * Groups jobs into numbered subcategories under a category id, and maps category ids 0 to 3 to
 * localised or English names and back. Subcategories live both in a list, which Gson fills and
 * which is sorted by id, and in a SparseArray keyed by id for lookup. The map is not exposed to
 * Gson, so fixReferences must run after deserialization. It rebuilds the map and sets each
 * subcategory's back reference, and it has to happen before getSubcategory or addJob are used.
 */
package pellevio.montirid.model;

import android.content.Context;
import android.util.SparseArray;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pellevio.montirid.R;

public class Category extends GsonObject {

  @Expose
  @SerializedName("Id")
  public Integer id;

  @Expose
  @SerializedName("Subcategories")
  private ArrayList<Subcategory> subcategories;

  private SparseArray<Subcategory> subcategoryMap;

  /**
   * Any id outside 0 to 3 returns null.
   */
  public static String getName(final Context context, final int id) {

    switch (id) {
      case 0:
        return context.getResources().getString(R.string.category_service);

      case 1:
        return context.getResources().getString(R.string.category_detailing);

      case 2:
        return context.getResources().getString(R.string.category_emergency);

      case 3:
        return context.getResources().getString(R.string.category_diagnostic);

      default:
        return null;
    }
  }

  public static String getEnglishName(final int id) {

    switch (id) {
      case 0:
        return "Service";

      case 1:
        return "Detailing";

      case 2:
        return "Emergency";

      case 3:
        return "Diagnostic";

      default:
        return null;
    }
  }

  /**
   * Accepts either the English name or the current locale's string, so both "Service" and its
   * translation give 0. "V2" gives 4, which getName and getEnglishName map back to null.
   */
  public static Integer getId(final Context context, final String name) {

    if (name == null) return null;

    if (name.equals("Service") || context.getResources().getString(R.string.category_service).equals(name)) return 0;

    if (name.equals("Detailing") || context.getResources().getString(R.string.category_detailing).equals(name)) return 1;

    if (name.equals("Emergency") || context.getResources().getString(R.string.category_emergency).equals(name)) return 2;

    if (name.equals("Diagnostic") || context.getResources().getString(R.string.category_diagnostic).equals(name)) return 3;

    if (name.equals("V2") || context.getResources().getString(R.string.category_v2).equals(name)) return 4;

    return null;
  }

  public Category(final Integer id) {
    subcategories = new ArrayList<Subcategory>();
    subcategoryMap = new SparseArray<Subcategory>();

    this.id = id;
  }

  /**
   * Creates the map if it is null and clears it first, so repeated calls leave no stale entries. A
   * later duplicate id replaces the earlier one in the map, while both stay in the list.
   */
  public void fixReferences() {

    if (subcategoryMap == null) {
      subcategoryMap = new SparseArray<Subcategory>();
    }
    subcategoryMap.clear();
    for (Subcategory subcategory : subcategories) {
      subcategoryMap.put(subcategory.id, subcategory);
      subcategory.fixReferences();
      subcategory.setCategory(this);
    }
    // Sorts ascending by id, so 3, 1, 2 becomes 1, 2, 3. The map is keyed by id, so sorting after
    // filling it changes no lookup.
    Collections.sort(subcategories, new Comparator<Subcategory>() {
      @Override
      public int compare(Subcategory lhs, Subcategory rhs) {
        return lhs.id - rhs.id;
      }
    });
  }

  public ArrayList<Subcategory> getSubcategories() {
    return subcategories;
  }

  /**
   * Appends without re-sorting, so the list stays in insertion order until the next fixReferences.
   */
  public void addSubcategory(final Subcategory subcategory) {
    subcategories.add(subcategory);
    subcategoryMap.put(subcategory.id, subcategory);
    subcategory.setCategory(this);
  }

  public Subcategory getSubcategory(Integer id) {
    return subcategoryMap.get(id);
  }

  /**
   * A job whose kind yields no subcategory id is dropped. Otherwise its subcategory is created on
   * the first job with that id and reused for later ones.
   */
  public void addJob(final Job job) {

    Integer id = Subcategory.getSubcategoryId(job.kind);
    if (id != null) {
      Subcategory subcategory = subcategoryMap.get(id);
      if (subcategory == null) {
        subcategory = new Subcategory(id);
        addSubcategory(subcategory);
      }

      subcategory.addJob(job);
    }
  }
}
