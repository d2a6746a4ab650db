/*
 * Holds one entry of an order's activity log: its activity, timestamp and whichever related
 * records the entry carries, such as a customer, operator, agent, schedule, location, product
 * list, a product or part change, text and an amount. The JSON constructor reads activity and
 * timestamp with the one-argument getters and probes every other key first. As a result, absent
 * nested objects stay null instead of failing the parse.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

public class OrderLogV2 extends GsonObject {
    @Expose
    public String activity;

    @Expose
    public Date timestamp;

    @Expose
    public CustomerV2 customer;

    @Expose
    public OperatorV2 operator;

    @Expose
    public AgentV2 agent;

    @Expose
    public String message;

    @Expose
    public ScheduleV2 schedule;

    @Expose
    public LocationV2 location;

    @Expose
    public ArrayList<OrderedProductV2> products;

    @Expose
    public OrderedProductUpdateV2 updatedProduct;

    @Expose
    public OrderedPartUpdateV2 updatedPart;

    @Expose
    public String text;

    @Expose
    public Long currency;

    /**
     * Only the product list is created, so every other field of a log built this way is null.
     */
    public OrderLogV2() {
        products = new ArrayList<OrderedProductV2>();
    }

    public OrderLogV2(JSON entity) throws JSONException, IncompleteException, ParseException {
        // The list is created before parsing so it is empty, not null, when "products" is absent.
        products = new ArrayList<OrderedProductV2>();

        activity = entity.getString("activity");
        timestamp = entity.getDate("timestamp");

        // The false form is used as a presence probe; the key is then read again for the nested
        // constructor, whose exceptions propagate out of this one.
        if (entity.getJSON("customer", false) != null) {
            customer = new CustomerV2(entity.getJSON("customer"));
        }

        if (entity.getJSON("operator", false) != null) {
            operator = new OperatorV2(entity.getJSON("operator"));
        }

        if (entity.getJSON("agent", false) != null) {
            agent = new AgentV2(entity.getJSON("agent"));
        }

        // message, text and currency are optional and may remain null.
        message = entity.getString("message", false);

        if (entity.getJSON("schedule", false) != null) {
            schedule = new ScheduleV2(entity.getJSON("schedule"));
        }

        if (entity.getJSON("location", false) != null) {
            location = new LocationV2(entity.getJSON("location"));
        }

        JSON[] productEntities = entity.getArray("products", false);
        if (productEntities != null) {
            for (JSON productEntity : productEntities) {
                OrderedProductV2 product = new OrderedProductV2(productEntity);
                products.add(product);
            }
        }

        if (entity.getJSON("updatedProduct", false) != null) {
            updatedProduct = new OrderedProductUpdateV2(entity.getJSON("updatedProduct"));
        }

        if (entity.getJSON("updatedPart", false) != null) {
            updatedPart = new OrderedPartUpdateV2(entity.getJSON("updatedPart"));
        }

        text = entity.getString("text", false);
        currency = entity.getLong("currency", false);
    }
}
