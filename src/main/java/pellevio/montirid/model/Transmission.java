/*
 * Pairs each transmission kind with an int code and a label: UNKNOWN 0, MANUAL 1, AUTOMATIC 2.
 */
package pellevio.montirid.model;

public enum Transmission {

    UNKNOWN(0, "Unknown"),
    MANUAL(1, "Manual"),
    AUTOMATIC(2, "Automatic");

    private final int value;
    private final String name;

    private Transmission (int value, String name) {
        this.value = value;
        this.name = name;
    }
}
