/*
 * Request codes handed to startActivityForResult, so a caller's onActivityResult can tell which
 * launched screen has returned. Each constant stores a distinct integer in CODE, and the values
 * run from 0 to 40 in declaration order. A new constant needs an unused number to keep the codes
 * distinct.
 */
package pellevio.montirid.intents;

public enum REQUEST {
    FB_LOGIN(0),
    REGISTRATION(1),
    LOADER(2),
    MAIN(3),
    ADD_CARS(4),
    QUICK_ADD_CAR(5),
    OFFERS(6),
    CHANGE_CAR(7),
    CATEGORY(8),
    JOB(9),
    JOB_ALA_CARTE(10),
    JOB_INFO(11),
    PART_INFO(12),
    CART(13),
    CHECKOUT(14),
    PICK_LOCATION(15),
    LOCATION_DETAILS(16),
    PICK_DATE(17),
    PICK_TIME(18),
    CONFIRMATION(19),
    ADD_CAR(20),
    CAR_DETAILS(21),
    CAR_PHOTO(22),
    CAR_HISTORY(23),
    EDIT_CAR(24),
    PICK_HOME_ADDRESS(25),
    ACTIVE_ORDERS(26),
    TRACK_ORDER(27),
    EDIT_PROFILE(28),
    PLAY_SERVICES_RESULUTION(29),
    SHOW_MAP(30),
    AGREEMENTS(31),
    FAQ_CATEGORY(32),
    PRODUCT_CATEGORY(33),
    PRODUCT_DETAIL(34),
    CHECKOUTV2(35),
    PICK_TIME_V2(36),
    TRACK_ORDER_V2(37),
    CONSULT_CHECKOUT(38),
    CONSULT_CONFIRMATION(39),
    PRODUCT_REGULAR_SERVICE(40);

    public int CODE;


    private REQUEST(int code) {
        CODE = code;
    }
}
