/*
 * Holds the in-progress booking as one static Order, loaded lazily from the JSON stored in STATE
 * under "new_cart", or a new empty Order when nothing is stored or parsing yields null. Getters
 * read the cached Order directly; each mutator changes it through an Order method and then calls
 * saveCart, which serialises the whole Order again, so the stored copy follows each edit. Jobs and
 * parts sit in a tree of OrderGroup per subcategory id, OrderJob per job and OrderPart beneath,
 * which addJob and addPart build on demand. getMaxQuantity reads that tree to limit detailing
 * products that exclude one another.
 */
package pellevio.montirid.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;

import pellevio.montirid.model.BookingPart;
import pellevio.montirid.model.BookingPayload;
import pellevio.montirid.model.BookingProduct;
import pellevio.montirid.model.Job;
import pellevio.montirid.model.Location;
import pellevio.montirid.model.Order;
import pellevio.montirid.model.OrderGroup;
import pellevio.montirid.model.OrderJob;
import pellevio.montirid.model.OrderPart;
import pellevio.montirid.model.Part;
import pellevio.montirid.model.ProductPayload;
import pellevio.montirid.model.Subcategory;

public class CART {

    /**
     * Shared by all callers; only getCart and clearCart assign it, so everything else goes through
     * getCart to get a non-null Order.
     */
    private static Order mCart;

    public static Order getCart(Context context){
        if(mCart == null){
            String sCart = STATE.getStringValue(context, "new_cart", null);
            if(sCart != null){
                mCart = Order.fromJson(sCart);
            }
        }

        if(mCart == null){
            mCart = new Order();
        }

        return mCart;
    }

    /**
     * Writes the full Order JSON each time, so the work grows with the cart; calling getCart here
     * also creates and stores an empty Order if none is loaded yet.
     */
    public static void saveCart(Context context){
        STATE.setStringValue(context, "new_cart", CART.getCart(context).toJson());
    }

    /**
     * Empties groups and booking products through Order but keeps the same Order object. clearCart
     * instead swaps in a new default Order, so car id, location, date and category start over as
     * well.
     */
    public static void clearCartContents(Context context){
        Order order = CART.getCart(context);
        order.clearGroups();
        order.clearBookingProduct();

        saveCart(context);
    }

    public static void clearCart(Context context){
        mCart = new Order();
        saveCart(context);
    }

    /**
     * Category, car, location and date are stored straight on Order fields, so each setter is one
     * assignment plus a full save.
     */
    public static void setSelectedCategoryId(Context context, int categoryId){
        getCart(context).categoryId = categoryId;
        saveCart(context);
    }

    /**
     * Plain reads like this one do not save; only the setters persist.
     */
    public static String getSelectedCarId(Context context){
        return getCart(context).carId;
    }

    public static void setSelectedCarId(Context context, String carId){
        getCart(context).carId = carId;
        saveCart(context);
    }

    public static Location getLocation(Context context){
        return getCart(context).location;
    }

    public static void setLocation(Context context, Location location){
        getCart(context).location = location;
        saveCart(context);
    }

    public static Date getDate(Context context){
        return getCart(context).date;
    }

    public static void setDate(Context context, Date date){
        getCart(context).date = date;
        saveCart(context);
    }

    /**
     * Returns the Order's booking field itself, so changes made to it only reach storage at the
     * next save.
     */
    public static BookingPayload getBooking(Context context){
        return getCart(context).booking;
    }

    /**
     * The product and addon methods from here on delegate to Order and then save, even when the
     * Order method changes nothing.
     */
    public static void addProduct(Context context, BookingProduct product){
        if(getCart(context) != null){
            getCart(context).addBookingProduct(product);
        }
        saveCart(context);
    }

    /**
     * Overloads taking BookingProduct or ProductPayload both route to Order.removeBookingProduct;
     * the static type of the argument decides which one runs.
     */
    public static void removeProduct(Context context, BookingProduct product){
        if(getCart(context) != null){
            getCart(context).removeBookingProduct(product);
        }
        saveCart(context);
    }

    public static void removeProduct(Context context, ProductPayload product){
        if(getCart(context) != null){
            getCart(context).removeBookingProduct(product);
        }
        saveCart(context);
    }

    public static boolean containsProduct(Context context, BookingProduct product){
        boolean contains = false;

        if(getCart(context) != null){
            contains = getCart(context).containsBookingProduct(product);
        }

        return contains;
    }

    public static boolean containsProductPart(Context context, BookingProduct product){
        boolean contains = false;

        if(getCart(context) != null){
            contains = getCart(context).containsBookingProductPart(product);
        }

        return contains;
    }

    public static ArrayList<ProductPayload> getProductAddon(Context context, BookingProduct product){
        ArrayList<ProductPayload> productPayloads = new ArrayList<>();

        if(getCart(context) != null){
            productPayloads = getCart(context).getProductAddon(product);
        }

        return productPayloads;
    }

    public static Integer getPartId(Context context, BookingProduct parentProduct){
        if(getCart(context) != null){
            return getCart(context).getBookingPartId(parentProduct);
        }
        return null;
    }

    public static void addPart(Context context, BookingProduct parentProduct, BookingPart part){
        if(getCart(context) != null){
            getCart(context).addBookingPart(parentProduct, part);
        }
        saveCart(context);
    }

    public static void removePart(Context context, BookingProduct parentProduct){
        if(getCart(context) != null){
            getCart(context).removeBookingPart(parentProduct);
        }
        saveCart(context);
    }

    public static void addRegularServicePart(Context context, BookingProduct parentProduct, BookingProduct regularProduct, BookingPart part){
        if(getCart(context) != null){
            getCart(context).addRegularServicePart(parentProduct, regularProduct, part);
        }
        saveCart(context);
    }

    public static void removeRegularServicePart(Context context, BookingProduct part){
        if(getCart(context) != null){
            getCart(context).removeRegularServicePart(part);
        }
        saveCart(context);
    }

    public static void addAddon(Context context, BookingProduct product, BookingProduct addon){
        if(getCart(context) != null){
            getCart(context).addBookingAddon(product, addon);
        }
        saveCart(context);
    }

    public static void removeAddon(Context context, BookingProduct product, BookingProduct addon){
        if(getCart(context) != null){
            getCart(context).removeBookingAddon(product, addon);
        }
        saveCart(context);
    }

    public static void removeAddon(Context context, BookingProduct product, ProductPayload addon){
        if(getCart(context) != null){
            getCart(context).removeBookingAddon(product, addon);
        }
        saveCart(context);
    }

    public static void setProductIncreaseQuantity(Context context, BookingProduct product){
        if(getCart(context) != null){
            getCart(context).setBookingProductIncreaseQuantity(product);
        }
        saveCart(context);
    }

    public static void setProductDecreaseQuantity(Context context, BookingProduct product){
        if(getCart(context) != null){
            getCart(context).setBookingProductDecreaseQuantity(product);
        }
        saveCart(context);
    }

    /**
     * Sets an absolute quantity, where the two methods below delegate to Order's increase and
     * decrease methods instead.
     */
    public static void setAddonQuantity(Context context, BookingProduct parentProduct, ProductPayload addon, int quantity){
        if(getCart(context) != null){
            getCart(context).setBookingAddonQuantity(parentProduct, addon, quantity);
        }
        saveCart(context);
    }

    public static void setAddonIncreaseQuantity(Context context, BookingProduct parentProduct, BookingProduct addon){
        if(getCart(context) != null){
            getCart(context).setBookingAddonIncreaseQuantity(parentProduct, addon);
        }
        saveCart(context);
    }

    public static void setAddonDecreaseQuantity(Context context, BookingProduct parentProduct, BookingProduct addon){
        if(getCart(context) != null){
            getCart(context).setBookingAddonDecreaseQuantity(parentProduct, addon);
        }
        saveCart(context);
    }

    public static long getBookingTotal(Context context){
        return getCart(context).getBookingTotal();
    }

    public static boolean containsNeedQuotation(Context context){
        return getCart(context).containsNeedsQuotation();
    }

    public static ArrayList<OrderGroup> getGroups(Context context){
        return getCart(context).getGroups();
    }

    /**
     * Saves only when a group with this id exists; an unknown id leaves the stored cart untouched.
     */
    public static void removeGroup(Context context, Integer groupId){
        Order order = getCart(context);
        OrderGroup group = order.findGroup(groupId);
        if(group != null){
            order.removeGroup(group);
            CART.saveCart(context);
        }
    }

    /**
     * Flattens every group's jobs into one new list in group order. Adding to the result does not
     * change the cart, but editing the OrderJob objects in it does.
     */
    public static ArrayList<OrderJob> getJobs(Context context){
        ArrayList<OrderJob> jobs = new ArrayList<>();
        Order order = getCart(context);
        for(OrderGroup group : order.getGroups()){
            jobs.addAll(group.getOrderJobs());
        }
        return jobs;
    }

    /**
     * Files the job under the group for its subcategory id, creating that group on first use. A
     * job with no Job or no Subcategory is dropped without saving. Example: two jobs whose
     * subcategory id is 4 end up in one OrderGroup(4).
     */
    public static void addJob(Context context, OrderJob orderJob){
        Order order = getCart(context);

        Job job = orderJob.getJob();
        if(job != null){
            Subcategory subcategory = job.getSubcategory();
            if(subcategory != null){
                OrderGroup group = order.findGroup(subcategory.id);
                if(group == null){
                    group = new OrderGroup(subcategory.id);
                    order.addGroup(group);
                }
                group.addOrderJob(orderJob);
                saveCart(context);
            }
        }
    }

    /**
     * Passes only the id to Order and saves whether or not a job matched.
     */
    public static void removeJob(Context context, Integer jobId){
        Order order = getCart(context);
        order.removeJob(jobId);
        saveCart(context);
    }

    /**
     * Walks part, job and subcategory to place the part, creating the group and the OrderJob when
     * absent. If any link is null the part is dropped and nothing is saved.
     */
    public static void addPart(Context context, OrderPart orderPart){

        Order order = getCart(context);

        Part part = orderPart.getPart();
        if(part != null){
            Job job = part.getJob();
            if(job != null){
                Subcategory subcategory = job.getSubcategory();
                if(subcategory != null){

                    OrderGroup group = order.findGroup(subcategory.id);
                    if(group == null){
                        group = new OrderGroup(subcategory.id);
                        order.addGroup(group);
                    }

                    // The job is searched across the whole order rather than only this group, and
                    // a new OrderJob is added to this group only when that search finds none.
                    OrderJob orderJob = order.findJob(job.id);

                    if(orderJob == null){
                        orderJob = new OrderJob(job.id);
                        group.addOrderJob(orderJob);
                    }

                    orderJob.addOrderPart(orderPart);
                    saveCart(context);
                }
            }
        }
    }

    /**
     * Unlike removeGroup, saves even when no part with this id was present.
     */
    public static void removePart(Context context, Integer partId){
        Order order = getCart(context);
        order.removePart(partId);
        saveCart(context);
    }

    public static boolean isPartIncluded(Context context, Integer partId){
        Order order = getCart(context);
        return order.isPartIncluded(partId);
    }

    public static boolean isJobIncluded(Context context, Integer jobId){
        Order order = getCart(context);
        return order.isJobIncluded(jobId);
    }

    public static boolean isSubjobIncluded(Context context, String subjobKey){
        Order order = getCart(context);
        return order.isSubjobIncluded(subjobKey);
    }

    public static boolean isSubcategoryIncluded(Context context, Integer subcategoryId){
        Order order = getCart(context);
        return order.isSubcategoryIncluded(subcategoryId);
    }

    public static OrderJob findJob(Context context, Integer jobId){
        Order order = CART.getCart(context);
        return order.findJob(jobId);
    }

    /**
     * Looks up by string job key, which getMaxQuantity uses, as opposed to the numeric id overload
     * above.
     */
    public static OrderJob findJob(Context context, String jobKey){
        Order order = CART.getCart(context);
        return order.findJob(jobKey);
    }

    public static Long getTotal(Context context){
        return getCart(context).getTotal();
    }

    public static Integer getCurrentCategoryId(Context context){
        return getCart(context).categoryId;
    }

    /**
     * Returns how many of the product the cart may still take: 10 for the detailing keys listed in
     * the switch and 1 for any other key, minus the quantity of the mutually exclusive jobs
     * already in the cart.
     */
    public static int getMaxQuantity(Context context, String productKey){

        int maxQuantity = 10;
        OrderJob packageJob = null;
        OrderJob oj1;
        OrderJob oj2;

        // Each case picks the jobs that exclude this product: packageJob for the gold and silver
        // pair, oj1 and oj2 for the rest. Keys that share a case also share exclusions.
        switch (productKey) {

            // The gold case sets all three, but packageJob takes priority below, so the window and
            // engine jobs only count when no silver package is in the cart.
            case "goldpackage.detailing":
                packageJob = findJob(context, "silverpackage.detailing"); // gold package is excluded from silver package
                oj1 = findJob(context, "window.silverpackage.detailing"); // gold package is excluded from window silver package
                oj2 = findJob(context, "engine.silverpackage.detailing"); // gold package is excluded from engine silver package
                break;
            case "silverpackage.detailing":
                packageJob = findJob(context, "goldpackage.detailing"); // silver package is excluded from gold package
                oj1 = null;
                oj2 = null;
                break;
            case "window.silverpackage.detailing":
                oj1 = findJob(context, "goldpackage.detailing"); // window silver package is excluded from gold package
                oj2 = findJob(context, "engine.silverpackage.detailing"); // window silver package is excluded from engine silver package
                break;
            case "engine.silverpackage.detailing":
                oj1 = findJob(context, "goldpackage.detailing"); // engine package is excluded from gold package
                oj2 = findJob(context, "window.silverpackage.detailing"); // engine silver package is excluded from window silver package
                break;
            case "carwash.detailing":
            case "forcarwash.handwax.detailing":
                oj1 = findJob(context, "waterlesscarwash.detailing");
                oj2 = null;
                break;
            case "waterlesscarwash.detailing":
            case "forwaterlesscarwash.handwax.detailing":
                oj1 = findJob(context, "carwash.detailing");
                oj2 = null;
                break;
            case "windowtreatment.detailing":
                oj1 = findJob(context, "enginecleaning.detailing");
                oj2 = null;
                break;
            case "enginecleaning.detailing":
                oj1 = findJob(context, "windowtreatment.detailing");
                oj2 = null;
                break;
            default:
                oj1 = null;
                oj2 = null;
                // Non-detailing keys get a cap of one, and with no excluded jobs nothing is
                // subtracted from it.
                maxQuantity = 1;
                break;
        }

        //..reduce by the quantity of the excluded jobs already in the cart
        if(packageJob != null){
            // A job whose jobQuantity is null counts as one. Example: for goldpackage.detailing
            // with silverpackage.detailing in the cart at quantity 3, the result is 10 - 3 = 7.
            if(packageJob.jobQuantity != null){
                maxQuantity -= packageJob.jobQuantity.intValue();
            }else{
                maxQuantity -= 1;
            }
        }else if(oj1 != null && oj2 != null){
            // When both excluded jobs are present, each contributes its quantity, or one when that
            // quantity is null. Example: for window.silverpackage.detailing with
            // goldpackage.detailing at 2 and engine.silverpackage.detailing at null, the result is
            // 10 - (2 + 1) = 7.
            if(oj1.jobQuantity != null && oj2.jobQuantity != null){
                maxQuantity = maxQuantity - oj1.jobQuantity.intValue() - oj2.jobQuantity.intValue();
            }else if(oj1.jobQuantity != null){
                maxQuantity -= oj1.jobQuantity.intValue() + 1;
            }else if(oj2.jobQuantity != null){
                maxQuantity -= oj2.jobQuantity.intValue() + 1;
            }else{
                maxQuantity -= 2;
            }
        }else if(oj1 != null){
            if(oj1.jobQuantity != null){
                maxQuantity -= oj1.jobQuantity.intValue();
            }else{
                maxQuantity -= 1;
            }
        }else if(oj2 != null){
            if(oj2.jobQuantity != null){
                maxQuantity -= oj2.jobQuantity.intValue();
            }else{
                maxQuantity -= 1;
            }
        }

        // Nothing clamps the result, so it reaches zero or below once the excluded quantities
        // total 10 or more.
        return maxQuantity;
    }
}
