/*
 * Wraps the order endpoints of the server in static asynchronous helpers built on API.getAsync and
 * API.postAsync. Read calls take the GET response body, parse it with org.json into JSON wrappers,
 * and build Order, OrderV2 or DateTimeSlots models that go to the caller's listener. Write calls
 * serialize a model with toPostJson and post it, handing the caller's ServiceCallbackListener
 * straight to API.postAsync. Caught parse or serialization failures are wrapped in a VolleyError
 * and sent to the same listener's onError, so callers handle a single error path. The class has no
 * fields, so no state is kept between calls.
 */
package pellevio.montirid.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;

import pellevio.montirid.data.LOCALE;
import pellevio.montirid.model.Category;
import pellevio.montirid.model.DateTimeSlots;
import pellevio.montirid.model.IncompleteException;
import pellevio.montirid.model.JSON;
import pellevio.montirid.model.Job;
import pellevio.montirid.model.Order;
import pellevio.montirid.model.OrderCancelation;
import pellevio.montirid.model.OrderCancelationV2;
import pellevio.montirid.model.OrderGroup;
import pellevio.montirid.model.OrderJob;
import pellevio.montirid.model.OrderRating;
import pellevio.montirid.model.OrderV2;
import pellevio.montirid.model.OrderedAddonV2;
import pellevio.montirid.model.OrderedProductV2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderAPI {

    /**
     * Reports an empty VolleyError without sending a request if the order has no category id, if
     * Category has no English name for it, or if the group list is empty or its first entry is
     * null. Otherwise it builds a query of the form
     * /api/CustCars/GetTimeSlots?category=NAME&jobUIndexes=K1&jobUIndexes=K2, with one repeated
     * jobUIndexes parameter per job, in group order and then job order.
     */
    public static void getTimeSlotsAsync(final Context context, Order order, final API.ObjectCallbackListener<DateTimeSlots> dateTimeSlotsObjectCallbackListener) {
        if (order.categoryId == null) {
            dateTimeSlotsObjectCallbackListener.onError(new VolleyError());
        } else {
            String categoryName = Category.getEnglishName(order.categoryId);
            if (categoryName == null) {
                dateTimeSlotsObjectCallbackListener.onError(new VolleyError());
            } else {
                ArrayList<OrderGroup> orderGroups = order.getGroups();
                // The size check must come first, because get(0) on an empty list would throw
                // instead of reaching the error callback.
                if (orderGroups.size() == 0 || orderGroups.get(0) == null) {
                    dateTimeSlotsObjectCallbackListener.onError(new VolleyError());
                } else {
                    StringBuilder url = new StringBuilder("/api/CustCars/GetTimeSlots");
                    url.append("?category=");
                    url.append(categoryName);

                    for (OrderGroup orderGroup : orderGroups) {
                        for (OrderJob orderJob : orderGroup.getOrderJobs()) {
                            Job job = orderJob.getJob();

                            // Order jobs without a Job object add no parameter. For example,
                            // groups holding jobs [A, null] and [B] produce
                            // &jobUIndexes=A&jobUIndexes=B.
                            if (job != null) {
                                try {
                                    url.append("&jobUIndexes=");
                                    // Each job kind is percent-encoded as UTF-8. Every Java
                                    // platform must support that charset, so the catch below is
                                    // not expected to run.
                                    url.append(URLEncoder.encode(job.kind, "UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                    // ignored
                                }
                            }
                        }
                    }

                    API.getAsync(context, url.toString(), null, new API.StringCallbackListener() {
                        @Override
                        public void onSuccess(String response) {
                            // The body must be a single JSON object. DateTimeSlots is built from
                            // it together with the context.
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSON json = new JSON(jsonObject);
                                DateTimeSlots dateTimeSlots = new DateTimeSlots(context, json);

                                dateTimeSlotsObjectCallbackListener.onSuccess(dateTimeSlots);
                            } catch (JSONException | IncompleteException | ParseException e) {
                                dateTimeSlotsObjectCallbackListener.onError(new VolleyError(e));
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            // Transport and server errors from API.getAsync are passed on
                            // unchanged.
                            dateTimeSlotsObjectCallbackListener.onError(error);
                        }
                    });
                }
            }
        }
    }

    /**
     * The order is serialized on the calling thread before anything is queued. If toPostJson
     * throws, no request is sent and the listener gets onError at once, before this method
     * returns. A successful serialization hands the listener to postAsync, which decides how the
     * reply is reported.
     */
    public static void addOrderAsync(final Context context, Order order, API.ServiceCallbackListener serviceCallbackListener) {
        try {
            API.postAsync(context, Request.Method.POST, "/api/CustCars/AddOrderV2", order.toPostJson(context).toString(), serviceCallbackListener);
        } catch (JSONException | IncompleteException | IndexOutOfBoundsException e) {
            serviceCallbackListener.onError(new VolleyError(e));
        }
    }

    /**
     * Follows the same pattern as addOrderAsync: the OrderCancelation is serialized first, and a
     * serialization failure is reported through onError without any request reaching CancelOrder.
     */
    public static void cancelOrderAsync(final Context context, OrderCancelation orderCancelation, API.ServiceCallbackListener serviceCallbackListener) {
        try {
            API.postAsync(context, Request.Method.POST, "/api/CustCars/CancelOrder", orderCancelation.toPostJson(context).toString(), serviceCallbackListener);
        } catch (JSONException | IncompleteException | IndexOutOfBoundsException e) {
            serviceCallbackListener.onError(new VolleyError(e));
        }
    }

    /**
     * Requests orders in the four in-flight statuses, each sent as a repeated status query
     * parameter.
     */
    public static void getActiveOrdersAsync(final Context context, final API.ArrayListCallbackListener<Order> orderArrayListCallbackListener) {
        API.getAsync(context, "/api/CustCars/GetOrderV2?status=Awaiting&status=Confirmed&status=OnTheWay&status=InProgress", null, new API.StringCallbackListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The body must be a JSON array. An empty array yields an empty list rather
                    // than an error.
                    JSONArray orderArray = new JSONArray(response);
                    ArrayList<Order> orders = new ArrayList<Order>();

                    for (int i = 0, size = orderArray.length(); i < size; i++) {
                        JSONObject orderObject = orderArray.getJSONObject(i);
                        JSON json = new JSON(orderObject);
                        // If any element fails to parse, the whole call ends in onError and no
                        // partial list is delivered.
                        Order order = new Order(context, json);

                        orders.add(order);
                    }

                    orderArrayListCallbackListener.onSuccess(orders);
                } catch (JSONException | IncompleteException | ParseException e) {
                    orderArrayListCallbackListener.onError(new VolleyError(e));
                }
            }

            @Override
            public void onError(VolleyError error) {
                orderArrayListCallbackListener.onError(error);
            }
        });
    }

    /**
     * Uses the same parsing as getActiveOrdersAsync. The status filter adds Complete, Canceled and
     * UserCanceled to the four active statuses, so the history also includes orders that are still
     * active.
     */
    public static void getOrderHistoryAsync(final Context context, final API.ArrayListCallbackListener<Order> orderArrayListCallbackListener) {
        API.getAsync(context, "/api/CustCars/GetOrderV2?status=Awaiting&status=Confirmed&status=OnTheWay&status=InProgress&status=Complete&status=Canceled&status=UserCanceled", null, new API.StringCallbackListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray orderArray = new JSONArray(response);
                    ArrayList<Order> orders = new ArrayList<Order>();

                    for (int i = 0, size = orderArray.length(); i < size; i++) {
                        JSONObject orderObject = orderArray.getJSONObject(i);
                        JSON json = new JSON(orderObject);
                        Order order = new Order(context, json);

                        orders.add(order);
                    }

                    orderArrayListCallbackListener.onSuccess(orders);
                } catch (JSONException | IncompleteException | ParseException e) {
                    orderArrayListCallbackListener.onError(new VolleyError(e));
                }
            }

            @Override
            public void onError(VolleyError error) {
                orderArrayListCallbackListener.onError(error);
            }
        });
    }

    public static void getUnratedOrderAsync(final Context context, final API.ObjectCallbackListener<Order> orderObjectCallbackListener) {
        API.getAsync(context, "/api/CustCars/GetUnratedOrder", null, new API.StringCallbackListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // A blank or whitespace-only body means there is no unrated order. It is
                    // reported as success with a null order, so listeners must handle null.
                    if (response.trim().length() == 0) {
                        orderObjectCallbackListener.onSuccess(null);
                    } else {
                        // Any other body must be a single JSON object for one Order.
                        JSONObject orderObject = new JSONObject(response);
                        Order order = new Order(context, new JSON(orderObject));

                        orderObjectCallbackListener.onSuccess(order);
                    }
                } catch (JSONException | IncompleteException | ParseException e) {
                    orderObjectCallbackListener.onError(new VolleyError(e));
                }
            }

            @Override
            public void onError(VolleyError error) {
                orderObjectCallbackListener.onError(error);
            }
        });
    }

    /**
     * Unlike the other posts, the rating is serialized without a context, and only JSONException
     * and IndexOutOfBoundsException are caught and turned into onError.
     */
    public static void setOrderRatingAsync(final Context context, final OrderRating orderRating, API.ServiceCallbackListener serviceCallbackListener) {
        try {
            API.postAsync(context, Request.Method.POST, "/api/CustCars/SetOrderRating", orderRating.toPostJson().toString(), serviceCallbackListener);
        } catch (JSONException | IndexOutOfBoundsException e) {
            serviceCallbackListener.onError(new VolleyError(e));
        }
    }

    /** Version 2 functions **/
    public static void getActiveOrdersV2Async(final Context context, final API.ArrayListCallbackListener<OrderV2> orderArrayListCallbackListener) {
        // Calls the mobile-api endpoint, which takes no status filter in the URL. It parses the
        // reply into OrderV2 objects and then rebuilds each one before returning it.
        API.getAsync(context, "/mobile-api/get-active-orders", null, new API.StringCallbackListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray orderArray = new JSONArray(response);
                    ArrayList<OrderV2> orders = new ArrayList<OrderV2>();

                    for (int i = 0, size = orderArray.length(); i < size; i++) {
                        JSONObject orderObject = orderArray.getJSONObject(i);
                        JSON json = new JSON(orderObject);
                        OrderV2 order = new OrderV2(context, json);

                        orders.add(order);
                    }

                    // Each parsed order is copied into a fresh OrderV2 from the no-argument
                    // constructor. Any field not assigned below keeps that constructor's default.
                    ArrayList<OrderV2> ordersToReturn = new ArrayList<OrderV2>();

                    for (OrderV2 existingOrder : orders) {
                        OrderV2 newOrder = new OrderV2();

                        newOrder.orderNo = existingOrder.orderNo;
                        newOrder.status = existingOrder.status;
                        newOrder.customer = existingOrder.customer;
                        newOrder.car = existingOrder.car;
                        newOrder.mechanic = existingOrder.mechanic;
                        newOrder.mechanic2 = existingOrder.mechanic2;
                        newOrder.location = existingOrder.location;
                        newOrder.received = existingOrder.received;
                        newOrder.requested = existingOrder.requested;
                        newOrder.scheduled = existingOrder.scheduled;
                        // A new list is created even when the parsed order has no products, so
                        // orderedProducts is never null in the returned orders.
                        newOrder.orderedProducts = new ArrayList<OrderedProductV2>();

                        if (existingOrder.orderedProducts != null && existingOrder.orderedProducts.size() > 0) {
                            // Add-ons are flattened into the product list: each addon becomes its
                            // own OrderedProductV2 right after its parent, and the copies get no
                            // addons list of their own. For example, [P1 with add-ons A and B, P2]
                            // becomes [P1, A, B, P2].
                            for (OrderedProductV2 existingOrderedProduct : existingOrder.orderedProducts) {
                                OrderedProductV2 newOrderedProduct = new OrderedProductV2();

                                newOrderedProduct.productId = existingOrderedProduct.productId;
                                newOrderedProduct.name = existingOrderedProduct.name;
                                newOrderedProduct.p = existingOrderedProduct.p;
                                newOrderedProduct.q = existingOrderedProduct.q;
                                newOrderedProduct.parts = existingOrderedProduct.parts;
                                newOrderedProduct.icon = existingOrderedProduct.icon;
                                newOrderedProduct.cover = existingOrderedProduct.cover;

                                // The parent is added before its add-ons are walked, which keeps
                                // each addon directly after its product.
                                newOrder.orderedProducts.add(newOrderedProduct);

                                if (existingOrderedProduct.addons != null && existingOrderedProduct.addons.size() > 0) {
                                    for (OrderedAddonV2 existingAddon : existingOrderedProduct.addons) {
                                        // An addon is turned into an OrderedProductV2 with the
                                        // same seven fields, so the flattened list holds a single
                                        // element type.
                                        OrderedProductV2 newAddon = new OrderedProductV2();

                                        newAddon.productId = existingAddon.productId;
                                        newAddon.name = existingAddon.name;
                                        newAddon.p = existingAddon.p;
                                        newAddon.q = existingAddon.q;
                                        newAddon.parts = existingAddon.parts;
                                        newAddon.icon = existingAddon.icon;
                                        newAddon.cover = existingAddon.cover;

                                        newOrder.orderedProducts.add(newAddon);
                                    }
                                }
                            }
                        }

                        // The remaining order fields are copied after the products. Any OrderV2
                        // field missing from this list is lost in the returned copy.
                        newOrder.consultationCategory = existingOrder.consultationCategory;
                        newOrder.consultationMessage = existingOrder.consultationMessage;
                        newOrder.notes = existingOrder.notes;
                        newOrder.rating = existingOrder.rating;
                        newOrder.feedback = existingOrder.feedback;
                        newOrder.paymentStatus = existingOrder.paymentStatus;
                        newOrder.ppn = existingOrder.ppn;
                        newOrder.logs = existingOrder.logs;

                        ordersToReturn.add(newOrder);
                    }

                    // Callers receive the rebuilt copies with flattened products, not the objects
                    // parsed from JSON.
                    orderArrayListCallbackListener.onSuccess(ordersToReturn);
                } catch (JSONException | IncompleteException | ParseException e) {
                    orderArrayListCallbackListener.onError(new VolleyError(e));
                }
            }

            @Override
            public void onError(VolleyError error) {
                orderArrayListCallbackListener.onError(error);
            }
        });
    }

    /**
     * Uses the same parse-then-rebuild flow as getActiveOrdersV2Async, with the same addon
     * flattening, against the history endpoint. A change to the copied fields or to the flattening
     * must be made in both places, or the two lists will differ in shape.
     */
    public static void getOrderHistoryV2Async(final Context context, final API.ArrayListCallbackListener<OrderV2> orderArrayListCallbackListener) {
        API.getAsync(context, "/mobile-api/get-orders-history", null, new API.StringCallbackListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray orderArray = new JSONArray(response);
                    ArrayList<OrderV2> orders = new ArrayList<OrderV2>();

                    for (int i = 0, size = orderArray.length(); i < size; i++) {
                        JSONObject orderObject = orderArray.getJSONObject(i);
                        JSON json = new JSON(orderObject);
                        OrderV2 order = new OrderV2(context, json);

                        orders.add(order);
                    }

                    ArrayList<OrderV2> ordersToReturn = new ArrayList<OrderV2>();

                    for (OrderV2 existingOrder : orders) {
                        OrderV2 newOrder = new OrderV2();

                        newOrder.orderNo = existingOrder.orderNo;
                        newOrder.status = existingOrder.status;
                        newOrder.customer = existingOrder.customer;
                        newOrder.car = existingOrder.car;
                        newOrder.mechanic = existingOrder.mechanic;
                        newOrder.mechanic2 = existingOrder.mechanic2;
                        newOrder.location = existingOrder.location;
                        newOrder.received = existingOrder.received;
                        newOrder.requested = existingOrder.requested;
                        newOrder.scheduled = existingOrder.scheduled;
                        newOrder.orderedProducts = new ArrayList<OrderedProductV2>();

                        if (existingOrder.orderedProducts != null && existingOrder.orderedProducts.size() > 0) {
                            for (OrderedProductV2 existingOrderedProduct : existingOrder.orderedProducts) {
                                OrderedProductV2 newOrderedProduct = new OrderedProductV2();

                                newOrderedProduct.productId = existingOrderedProduct.productId;
                                newOrderedProduct.name = existingOrderedProduct.name;
                                newOrderedProduct.p = existingOrderedProduct.p;
                                newOrderedProduct.q = existingOrderedProduct.q;
                                newOrderedProduct.parts = existingOrderedProduct.parts;
                                newOrderedProduct.icon = existingOrderedProduct.icon;
                                newOrderedProduct.cover = existingOrderedProduct.cover;

                                newOrder.orderedProducts.add(newOrderedProduct);

                                if (existingOrderedProduct.addons != null && existingOrderedProduct.addons.size() > 0) {
                                    for (OrderedAddonV2 existingAddon : existingOrderedProduct.addons) {
                                        OrderedProductV2 newAddon = new OrderedProductV2();

                                        newAddon.productId = existingAddon.productId;
                                        newAddon.name = existingAddon.name;
                                        newAddon.p = existingAddon.p;
                                        newAddon.q = existingAddon.q;
                                        newAddon.parts = existingAddon.parts;
                                        newAddon.icon = existingAddon.icon;
                                        newAddon.cover = existingAddon.cover;

                                        newOrder.orderedProducts.add(newAddon);
                                    }
                                }
                            }
                        }

                        newOrder.consultationCategory = existingOrder.consultationCategory;
                        newOrder.consultationMessage = existingOrder.consultationMessage;
                        newOrder.notes = existingOrder.notes;
                        newOrder.rating = existingOrder.rating;
                        newOrder.feedback = existingOrder.feedback;
                        newOrder.paymentStatus = existingOrder.paymentStatus;
                        newOrder.ppn = existingOrder.ppn;
                        newOrder.logs = existingOrder.logs;

                        ordersToReturn.add(newOrder);
                    }

                    orderArrayListCallbackListener.onSuccess(ordersToReturn);
                } catch (JSONException | IncompleteException | ParseException e) {
                    orderArrayListCallbackListener.onError(new VolleyError(e));
                }
            }

            @Override
            public void onError(VolleyError error) {
                orderArrayListCallbackListener.onError(error);
            }
        });
    }

    /**
     * Follows the cancelOrderAsync pattern for the version-2 cancellation model and the mobile-api
     * endpoint. A serialization failure is reported through onError and no request is sent.
     */
    public static void cancelOrderV2Async(final Context context, OrderCancelationV2 orderCancelation, API.ServiceCallbackListener serviceCallbackListener) {
        try {
            API.postAsync(context, Request.Method.POST, "/mobile-api/cancel-order", orderCancelation.toPostJson(context).toString(), serviceCallbackListener);
        } catch (JSONException | IncompleteException | IndexOutOfBoundsException e) {
            serviceCallbackListener.onError(new VolleyError(e));
        }
    }
}
