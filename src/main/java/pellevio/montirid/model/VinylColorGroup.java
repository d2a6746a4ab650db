/*
 * Groups vinyl colours under a type code and name; the list passed in is stored as is, not copied.
 */
package pellevio.montirid.model;

import java.util.ArrayList;

public class VinylColorGroup {
    public final int vinylType;
    public final String name;
    public final ArrayList<VinylColor> colors;

    public VinylColorGroup(int vinylType, String name, ArrayList<VinylColor> colors) {
        this.vinylType = vinylType;
        this.name = name;
        this.colors = colors;
    }
}
