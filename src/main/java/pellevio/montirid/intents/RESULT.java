/*
 * Result codes that a finishing screen hands to setResult, telling the screen that launched it
 * what to do next.
 */
package pellevio.montirid.intents;

public enum RESULT {
    LOGOUT(9999),
    /**
     * 0 equals Activity.RESULT_CANCELED, which is the code the caller receives when a screen
     * finishes without calling setResult, such as on a plain back press.
     */
    BACK(0),
    OK(1),
    CANCEL(2),
    DELETE(3),
    REOPEN(4),
    GOTO_ORDER(100),
    GOTO_MANAGE_CARS(101),
    GOTO_CONFIRMATION(102),
    GOTO_ACTIVE_ORDERS(103),
    GOTO_SETTINGS(104),
    NEED_PHONE_NUMBER(105),
    GOTO_CONSULT_CONFIRMATION(106);

    public int CODE;


    private RESULT(int code) {
        CODE = code;
    }
}
