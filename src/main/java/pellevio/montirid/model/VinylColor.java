/*
 * Holds one vinyl colour: its type code, string id, display name, int colour value and a drawable
 * resource id that may be null.
 */
package pellevio.montirid.model;

public class VinylColor {
    public int vinylType;
    public String id;
    public String name;
    public int color;
    public Integer drawableRes;

    public VinylColor(int vinylType, String id, String name, int color, Integer drawableRes) {
        this.vinylType = vinylType;
        this.id = id;
        this.name = name;
        this.color = color;
        this.drawableRes = drawableRes;
    }
}
