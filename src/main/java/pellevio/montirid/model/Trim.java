/*
 * Names a trim and derives its transmission from that name.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;

public class Trim extends GsonObject {

    @Expose
    public String name;

    @Expose
    public Transmission transmission;

    /**
     * Uses case-sensitive substring checks, automatic first: "1.5 Auto" gives AUTOMATIC, "1.5
     * auto" gives UNKNOWN, and a null name throws NullPointerException.
     */
    public Trim(String name) throws IllegalArgumentException {
        this.name = name;
        if (name.contains("Automatic") || name.contains("Auto")) {
            transmission = Transmission.AUTOMATIC;
        } else if (name.contains("Manual")) {
            transmission = Transmission.MANUAL;
        } else {
            transmission = Transmission.UNKNOWN;
        }
    }
}
