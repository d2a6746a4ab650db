/*
 * Models a service order in two forms: a job-based form, where jobs sit in OrderGroups keyed by
 * subcategory, and a booking form, where chosen products, their parts and add-ons are kept as
 * ProductPayload entries in booking. The JSON-wrapper constructor builds an order from a server
 * response and fills either groups or products depending on apiLevel. toPostJson builds a request
 * body from the car, category, agent, location, time and the jobs of every group. Lookups and
 * totals walk groups, then jobs, then parts, while booking edits find entries by product id and
 * act on the first match.
 */
package pellevio.montirid.model;

import android.content.Context;

import com.google.gson.annotations.Expose;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import pellevio.montirid.data.CARS;
import pellevio.montirid.data.LOCALE;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order extends GsonObject {
	@Expose
	public Integer id;
	@Expose
	public String orderNo;
	@Expose
	public String carId;
	@Expose
	public String carName;
	@Expose
	public Integer categoryId;
	
	@Expose
	public String status;
	@Expose
	public String apiLevel;
	@Expose
	public Agent agent;
	@Expose
	public Location location;
	@Expose
	public Date date;
	@Expose
	public Date requestedTime;
	@Expose
	public Date scheduledTime;
	@Expose
	public Date actualStartTime;
	@Expose
	public Date actualEndTime;
	/**
	 * Kept private so groups are added through addGroup, which also sets each group's
	 * back-reference to this order.
	 */
	@Expose
	private ArrayList<OrderGroup> groups = new ArrayList<OrderGroup>();
	
	/**
	 * Filled by the constructor only for the newer API levels; older levels leave it empty and use
	 * groups instead.
	 */
	@Expose
	public ArrayList<OrderProduct> products = new ArrayList<>();
	
	/**
	 * Starts as an empty payload, yet getBookingTotal and containsNeedsQuotation still guard
	 * against booking or its product list being null.
	 */
	@Expose
	public BookingPayload booking = new BookingPayload();

	/**
	 * Gson uses this no-argument constructor, so the field initialisers run and groups, products
	 * and booking start as empty containers rather than null.
	 */
	public Order(){
		
	}
	
	/**
	 * Builds an order from a server response, reading ids and names first and then the optional
	 * agent and times. An apiLevel that matches neither list below leaves both groups and products
	 * empty.
	 */
	public Order(Context context, JSON json) throws JSONException, IncompleteException, IndexOutOfBoundsException, ParseException {
		this.id = json.getInt("Id");
		this.orderNo = json.getString("OrderNo");
		this.carId = json.getJSON("Car").getString("Id");
		this.carName = json.getJSON("Car").getString("NickName");
		this.categoryId = Category.getId(context, json.getString("Category"));
		// An unknown category name aborts construction, so no order exists without a resolvable
		// category id.
		if(this.categoryId==null) throw new IndexOutOfBoundsException("Category"); 
        this.status = json.getString("Status",false);
        this.apiLevel = json.getString("ApiLevel");
        // The agent is optional and stays null when the response carries none.
        if(json.getJSON("Agent",false) != null)
        	this.agent = new Agent(json.getJSON("Agent"));
        this.location = new Location(json.getJSON("Location"));
        this.date = json.getDate("Time",false);
        this.requestedTime = json.getDate("RequestedTime",false);
        this.scheduledTime = json.getDate("ScheduledTime",false);
        this.actualStartTime = json.getDate("ActualStartTime",false);
        this.actualEndTime = json.getDate("ActualEndTime",false);
		
		// Older API levels send jobs, grouped here by subcategory
		if(apiLevel.equals("AndroidV1") || apiLevel.equals("POS") ){
			
			// A missing Jobs array leaves the order with no groups rather than failing.
			JSON[] jsonJobs = json.getArray("Jobs",false);
			if(jsonJobs!=null){
				for(JSON jsonJob : jsonJobs){
					OrderJob orderJob = new OrderJob(jsonJob);

					Integer subcategoryId = Subcategory.getSubcategoryId(jsonJob.getString("JobUIndex"));
					
					// One job with an unmapped kind rejects the whole order, not just that job.
					if(subcategoryId==null) throw new IndexOutOfBoundsException("Job Kind");
					
					// Reusing an existing group keeps one group per subcategory; jobs in
					// subcategories 4, 4 and 7 give two groups, 4 holding two jobs and 7 holding
					// one.
					OrderGroup orderGroup = findGroup(subcategoryId);
					if(orderGroup==null){
						orderGroup = new OrderGroup(subcategoryId);
						addGroup(orderGroup);
					}
					orderGroup.addOrderJob(orderJob);
				}
			}			
			
		}
		
		// Newer API levels send products
		if(apiLevel.equals("AndroidV2") || apiLevel.equals("Web") || apiLevel.equals("POSV2") ){
			
			// Products are appended in the order the response lists them.
			JSON[] jsonProducts = json.getArray("Products",false);
			if(jsonProducts!=null){
				for(JSON jsonProduct : jsonProducts){
					OrderProduct orderProduct = new OrderProduct(jsonProduct);
					products.add(orderProduct);
				}
			}			
			
		}

	}
	
	/**
	 * Checks run in a fixed order (car, category, location, date), so the first missing or
	 * unresolvable value decides which exception is thrown. IncompleteException means a field is
	 * unset, and IndexOutOfBoundsException means an id was not found in local data. Products and
	 * the booking payload are not part of this body.
	 */
	public JSONObject toPostJson(Context context) throws JSONException, IncompleteException, IndexOutOfBoundsException {
		JSONObject json = new JSONObject();
		
		if(carId==null) throw new IncompleteException("Car");
		// The car is sent as the stored car looked up by id, not as carName.
		Car myCar = CARS.getCar(context, carId);
		if(myCar==null) throw new IndexOutOfBoundsException("Car not found");
		json.put("Car", myCar.toPostJson());
		
		if(categoryId==null) throw new IncompleteException("Category");
		String categoryName = Category.getEnglishName(categoryId);
		if(categoryName==null) throw new IndexOutOfBoundsException("Category not found");

		json.put("Category", categoryName);
		
		if(agent!=null) json.put("Agent", agent.toPostJson());
		
		if(location==null) throw new IncompleteException("Location");
		json.put("Location", location.toPostJson());

		if(date==null) throw new IncompleteException("Date");
		
		// Minute precision only, so seconds are dropped; SimpleDateFormat formats in the device's
		// default time zone.
		SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm", LOCALE.INDONESIA);
		json.put("Time",formatter1.format(this.date));
		
		// Jobs are flattened in group order and then job order; an order with no groups sends an
		// empty array.
		JSONArray orderedJobs = new JSONArray();
		for(OrderGroup group : groups)
			for(OrderJob orderJob: group.getOrderJobs())
				orderedJobs.put(orderJob.toPostJson());
		json.put("Jobs", orderedJobs);
		
		return json;
	}
	
	/**
	 * A null result from Gson is returned as is, without a fixReferences call.
	 */
	public static Order fromJson(String json){
		Order order = GSON.fromJson(json, Order.class);

		if(order != null) {
			order.fixReferences();
		}

		return order;
	}

	public void fixReferences() {
		for(OrderGroup orderGroup : groups) {
			orderGroup.fixReferences();
			orderGroup.setOrder(this);
		}
	}
	
	public String toJson(){
		return GSON.toJson(this);
	}
	
	/**
	 * Sums the job-based totals and the product totals; booking entries are not counted here (see
	 * getBookingTotal).
	 */
	public long getTotal(){
		long total =0;
		for(OrderGroup orderGroup : groups)
			total += orderGroup.getTotal();

		for(OrderProduct product: products)
			total+= product.getTotal();
		
		return total;
	}
	
	/**
	 * Returns the live list, so changes made by callers change this order.
	 */
	public ArrayList<OrderGroup> getGroups(){
		return this.groups;
	}
	
	/**
	 * The discarded groups keep their weak references to this order.
	 */
	public void clearGroups(){
		this.groups = new ArrayList<OrderGroup>();
	}
	
	public void addGroup(OrderGroup group){
		groups.add(group);
		group.setOrder(this);
	}
	
	/**
	 * Matches by subcategoryId, not by identity, and removes only the first match. Returning right
	 * after the removal stops the for-each loop before it touches the changed list, which would
	 * otherwise throw ConcurrentModificationException.
	 */
	public void removeGroup(OrderGroup orderGroup){
		for(OrderGroup group : groups)
			if(group.subcategoryId.equals(orderGroup.subcategoryId)){
				groups.remove(group);
				return;
			}
	}
	
	/**
	 * Linear scan; every group's subcategoryId must be non-null, because equals is called on it.
	 */
	public boolean isSubcategoryIncluded(Integer subcategoryId){
		for(OrderGroup group : groups)
			if(group.subcategoryId.equals(subcategoryId))
				return true;
		return false;
	}
	
	public OrderGroup findGroup(Integer subcategoryId){
		for(OrderGroup group : groups)
			if(group.subcategoryId.equals(subcategoryId))
				return group;
		return null;
	}

	public ArrayList<OrderProduct> getProducts(){
		return this.products;
	}
	
	/**
	 * Searches the jobs of every group and stops at the first job whose jobId matches.
	 */
	public boolean isJobIncluded(Integer jobId){
		for(OrderGroup group : groups)
			for(OrderJob orderJob : group.getOrderJobs())
				if(orderJob.jobId.equals(jobId))
					return true;
		return false;
	}
	
	/**
	 * Uses Job.isSameSubjob rather than exact equality on kind, unlike findJob(String).
	 */
	public boolean isSubjobIncluded(String kind){
		for(OrderGroup group : groups)
			for(OrderJob orderJob : group.getOrderJobs())
				if(Job.isSameSubjob(orderJob.getJob().kind, kind))
					return true;
		return false;
	}
	
	public OrderJob findJob(Integer jobId){
		for(OrderGroup group : groups)
			for(OrderJob orderJob : group.getOrderJobs())
				if(orderJob.jobId.equals(jobId))
					return orderJob;
		return null;
	}
	
	public OrderJob findJob(String kind){
		for(OrderGroup group : groups)
			for(OrderJob orderJob : group.getOrderJobs())
				if(orderJob.getJob().kind.equals(kind))
					return orderJob;
		return null;
	}	
	
	/**
	 * Removes the first job with this id and also drops its group once the group is empty, so this
	 * path never leaves empty groups behind. The early return stops iteration over lists that were
	 * just changed.
	 */
	public void removeJob(Integer jobId){
		for(OrderGroup group : groups)
			for(OrderJob orderJob : group.getOrderJobs())
				if(orderJob.jobId.equals(jobId)){
					group.removeOrderJob(orderJob);
					if(group.getOrderJobs().size()==0) removeGroup(group);
					return;
				}
	}

	public boolean isPartIncluded(Integer partId){
		for(OrderGroup group : groups)
			for(OrderJob orderJob : group.getOrderJobs())
				for(OrderPart orderPart : orderJob.getOrderParts())
					if(orderPart.partId.equals(partId))
						return true;
		return false;	
	}

	
	/**
	 * Removal cascades upward: removing the only part of a job that is alone in its group removes
	 * the part, then the job through removeJob, then the group.
	 */
	public void removePart(Integer partId){
		for(OrderGroup group : groups)
			for(OrderJob orderJob : group.getOrderJobs())
				for(OrderPart orderPart : orderJob.getOrderParts())
					if(orderPart.partId.equals(partId)){
						orderJob.removeOrderPart(orderPart);
						if(orderJob.getOrderParts().size()==0) removeJob(orderJob.jobId);
						return;
					}
	}

	
	
	public void clearBookingProduct() {
		booking.products = new ArrayList<>();
	}
	
	/**
	 * Always appends a new entry with quantity 1 and never checks for an existing id. Adding the
	 * same product twice therefore gives two entries, and the id-based methods below reach the
	 * first one first.
	 */
	public void addBookingProduct(BookingProduct product) {
		ProductPayload productPayload = new ProductPayload();
		productPayload.id = product.id;
		productPayload.name = product.name;
		productPayload.price = product.price;
		productPayload.quantity = 1.0;
		productPayload.icon = product.icon;
		productPayload.needsQuotation = product.needsQuotation;
		
		booking.products.add(productPayload);
	}
	
	/**
	 * Removes the whole first entry with this id, along with any part and add-ons on it.
	 */
	public void removeBookingProduct(BookingProduct product){
		for(ProductPayload productPayload : booking.products)
			if(productPayload.id.equals(product.id)){
				booking.products.remove(productPayload);
				return;
			}
	}

	public void removeBookingProduct(ProductPayload product){
        for(ProductPayload productPayload : booking.products)
            if(productPayload.id.equals(product.id)){
				booking.products.remove(productPayload);
				return;
			}
	}


	public boolean containsBookingProduct(BookingProduct product){
		for(ProductPayload productPayload : booking.products) {
			if(productPayload.id.equals(product.id)) return true;
		}
		return false;
	}
	
	/**
	 * True only when an entry with this id also carries a part.
	 */
	public boolean containsBookingProductPart(BookingProduct product){
		for(ProductPayload productPayload : booking.products) {
			if(productPayload.id.equals(product.id) && productPayload.part != null) return true;
		}
		return false;
	}

    /**
     * Collects the add-ons of every entry with this id into a new list; the add-on objects are the
     * same ones held in booking, so changing them changes the booking.
     */
    public ArrayList<ProductPayload> getProductAddon(BookingProduct product){
        ArrayList<ProductPayload> addon = new ArrayList<>();
        for(ProductPayload productPayload : booking.products) {
            if(productPayload.id.equals(product.id) && productPayload.addons.size() > 0) {
                for (ProductPayload pp : productPayload.addons) {
                    addon.add(pp);
                }
            }
        }
        return addon;
    }
	
	/**
	 * Returns the part id of the first entry with this id that carries a part, or null when there
	 * is none.
	 */
	public Integer getBookingPartId(BookingProduct product){
		for(ProductPayload productPayload : booking.products) {
			if(productPayload.id.equals(product.id) && productPayload.part != null) return productPayload.part.id;
		}
		return null;
	}
	
	/**
	 * Appends a new entry first and then sets the part on every entry with this id, so earlier
	 * duplicates get the part as well. Part quantity is product.partQuantity, or 1.0 when that is
	 * null, and the part name is brand and type joined by a space.
	 */
	public void addBookingPart(BookingProduct product, BookingPart part) {
		addBookingProduct(product);
		for(ProductPayload productPayload : booking.products){
			if(productPayload.id.equals(product.id)){
				if(productPayload.part == null) productPayload.part = new PartPayload();
				productPayload.part.id = part.id;
				productPayload.part.price = part.price;
				if(product.partQuantity != null) productPayload.part.quantity = product.partQuantity;
				else productPayload.part.quantity = 1.0;
				productPayload.part.name = part.brand+" "+part.type;
				productPayload.part.icon = part.icon;
				productPayload.part.needsQuotation = part.needsQuotation;
			}
		}
	}

	/**
	 * Removes the whole product entry, not only its part.
	 */
	public void removeBookingPart(BookingProduct product){
		for(ProductPayload productPayload : booking.products)
			if(productPayload.id.equals(product.id)){
				booking.products.remove(productPayload);
				return;
			}
	}

	/**
	 * Appends the product and then, on every entry with its id, adds the chosen add-on carrying
	 * the given part, followed by one add-on per mandatory add-on of the product.
	 */
	public void addRegularServicePart(BookingProduct product, BookingProduct addon, BookingPart part) {
		addBookingProduct(product);


		for(ProductPayload productPayload : booking.products){
			if(productPayload.id.equals(product.id)){

				Double quantity = 1.0;
				// Only a positive partQuantity is used: 4.0 gives a part quantity of 4.0, while
				// null or 0 gives 1.0. The add-on's own quantity is always 1.0.
				if(addon.partQuantity != null && addon.partQuantity > 0) quantity = addon.partQuantity;

				ProductPayload addonPayload = new ProductPayload();
				addonPayload.id = addon.id;
				addonPayload.name = addon.name;
				addonPayload.price = addon.price;
				addonPayload.quantity = 1.0;
				addonPayload.icon = addon.icon;
				addonPayload.needsQuotation = addon.needsQuotation;
				addonPayload.part = new PartPayload();
				addonPayload.part.id = part.id;
				addonPayload.part.price = part.price;
				addonPayload.part.quantity = quantity;
				addonPayload.part.name = part.brand+" "+part.type;
				addonPayload.part.icon = part.icon;
				addonPayload.part.needsQuotation = part.needsQuotation;

				productPayload.addons.add(addonPayload);

				for(BookingProduct mand : product.getBookingMandatoryAddons()){
					Double mandQuantity = 1.0;
					if(mand.partQuantity != null && mand.partQuantity > 0) mandQuantity = mand.partQuantity;

					ProductPayload mandAddonPayload = new ProductPayload();
					mandAddonPayload.id = mand.id;
					mandAddonPayload.name = mand.name;
					mandAddonPayload.price = mand.price;
					mandAddonPayload.quantity = 1.0;
					mandAddonPayload.icon = mand.icon;
					mandAddonPayload.needsQuotation = mand.needsQuotation;

					// A mandatory add-on gets a part only if it has booking parts, and then only
					// its first one.
					if(mand.getBookingParts().size()>0){
						mandAddonPayload.part = new PartPayload();
						mandAddonPayload.part.id = mand.getBookingParts().get(0).id;
						mandAddonPayload.part.price = mand.getBookingParts().get(0).price;
						mandAddonPayload.part.quantity = mandQuantity;
						mandAddonPayload.part.name = mand.getBookingParts().get(0).brand+" "+mand.getBookingParts().get(0).type;
						mandAddonPayload.part.icon = mand.getBookingParts().get(0).icon;
						mandAddonPayload.part.needsQuotation = mand.getBookingParts().get(0).needsQuotation;
					}
					productPayload.addons.add(mandAddonPayload);
				}
			}
		}
	}

	/**
	 * Removes the whole entry, including every add-on attached by addRegularServicePart.
	 */
	public void removeRegularServicePart(BookingProduct product){
		for(ProductPayload productPayload : booking.products)
			if(productPayload.id.equals(product.id)){
				booking.products.remove(productPayload);
				return;
			}
	}

	/**
	 * Does not create the product entry, so nothing happens unless the product is already in the
	 * booking. The part, if any, comes from the add-on's first booking part.
	 */
	public void addBookingAddon(BookingProduct product, BookingProduct addon){
        for(ProductPayload productPayload : booking.products){
            if(productPayload.id.equals(product.id)){

				Double quantity = 1.0;
				if(addon.partQuantity != null && addon.partQuantity > 0) quantity = addon.partQuantity;

                ProductPayload addonPayload = new ProductPayload();
                addonPayload.id = addon.id;
                addonPayload.name = addon.name;
                addonPayload.price = addon.price;
                addonPayload.quantity = 1.0;
                addonPayload.icon = addon.icon;
                addonPayload.needsQuotation = addon.needsQuotation;

				if(addon.getBookingParts().size()>0){
					addonPayload.part = new PartPayload();
					addonPayload.part.id = addon.getBookingParts().get(0).id;
					addonPayload.part.price = addon.getBookingParts().get(0).price;
					addonPayload.part.quantity = quantity;
					addonPayload.part.name = addon.getBookingParts().get(0).brand+" "+addon.getBookingParts().get(0).type;
					addonPayload.part.icon = addon.getBookingParts().get(0).icon;
					addonPayload.part.needsQuotation = addon.getBookingParts().get(0).needsQuotation;
				}

                productPayload.addons.add(addonPayload);
            }
        }
    }
    
    /**
     * Searches every entry with the product id and removes the first add-on with a matching id;
     * the return stops iteration after the list has changed.
     */
    public void removeBookingAddon(BookingProduct product, BookingProduct addon){
    	for(ProductPayload productPayload : booking.products) {
            if(productPayload.id.equals(product.id)) {
                for(ProductPayload addonPayload : productPayload.addons) {
                    if(addonPayload.id.equals(addon.id)) {
                    	productPayload.addons.remove(addonPayload);
                    	return;
                    }
                }
            }
        }
    }

	public void removeBookingAddon(BookingProduct product, ProductPayload addon2){
		for(ProductPayload productPayload : booking.products) {
			if(productPayload.id.equals(product.id)) {
				for(ProductPayload addonPayload : productPayload.addons) {
					if(addonPayload.id.equals(addon2.id)) {
						productPayload.addons.remove(addonPayload);
						return;
					}
				}
			}
		}
	}
	

	/**
	 * Changes only the first entry with this id.
	 */
	public void setBookingProductIncreaseQuantity(BookingProduct product) {
		for(ProductPayload productPayload : booking.products)
			if(productPayload.id.equals(product.id)){
				productPayload.quantity++;
				return;
			}
	}
    
    /**
     * An entry whose quantity is exactly 1 is removed instead of going to 0: 3 becomes 2, and 1 is
     * removed. A quantity of 1.5 would become 0.5, because it never equals 1.
     */
    public void setBookingProductDecreaseQuantity(BookingProduct product) {
		for(ProductPayload productPayload : booking.products)
			if(productPayload.id.equals(product.id)){
				if(productPayload.quantity == 1){
					booking.products.remove(productPayload);
					return;
				}
				productPayload.quantity--;
				return;
			}
	}
    
    /**
     * Sets every matching add-on under the first entry with this product id, converting the int to
     * a double (3 becomes 3.0). It returns after that entry even when no add-on matched.
     */
    public void setBookingAddonQuantity(BookingProduct product, ProductPayload addon, int quantity) {
    	for(ProductPayload productPayload : booking.products) {
            if(productPayload.id.equals(product.id)) {
                for(ProductPayload productPayload1 : productPayload.addons) {
                    if(productPayload1.id.equals(addon.id)) {
                    	productPayload1.quantity = Double.parseDouble(String.valueOf(quantity));
                    }
                }
                return;
            }
    	}
    }
    
    public void setBookingAddonIncreaseQuantity(BookingProduct product, BookingProduct addon) {
    	for(ProductPayload productPayload : booking.products) {
            if(productPayload.id.equals(product.id)) {
                for(ProductPayload productPayload1 : productPayload.addons) {
                    if(productPayload1.id.equals(addon.id)) {
                    	productPayload1.quantity++;
                    	return;
                    }
                }
            }
        }
    }

	/**
	 * As with products, an add-on whose quantity is exactly 1 is removed rather than decremented.
	 */
	public void setBookingAddonDecreaseQuantity(BookingProduct product, BookingProduct addon) {
		for(ProductPayload productPayload : booking.products) {
			if(productPayload.id.equals(product.id)) {
				for(ProductPayload productPayload1 : productPayload.addons) {
					if(productPayload1.id.equals(addon.id)) {
						if(productPayload1.quantity == 1){
							productPayload.addons.remove(productPayload1);
							return;
						}
						productPayload1.quantity--;
						return;
					}
				}
			}
		}
	}

	/**
	 * For each entry it adds price times quantity, then each add-on's price times quantity plus
	 * that add-on's part, then the entry's own part. A part with a null quantity counts once.
	 * Because total is a long, each compound += converts its sum back to long, dropping any
	 * fraction. Example: price 50000 at quantity 2 with a part of 120000 at quantity 1.5 gives
	 * 100000 + 180000 = 280000.
	 */
	public long getBookingTotal() {
		long total = 0;

		if(booking == null) return total;
		if(booking.products == null) return total;
		for(ProductPayload productPayload : booking.products) {
			total += (productPayload.price * productPayload.quantity);

			if(productPayload.addons != null && productPayload.addons.size() > 0) {
				for(ProductPayload productPayload1 : productPayload.addons) {
					total += (productPayload1.price * productPayload1.quantity);
					if(productPayload1.part != null) {
						if(productPayload1.part.quantity != null)
							total += (productPayload1.part.price * productPayload1.part.quantity);
						else
							total += productPayload1.part.price;
					}
				}
			}

			if(productPayload.part != null) {
				if(productPayload.part.quantity != null)
					total += (productPayload.part.price * productPayload.part.quantity);
				else
					total += productPayload.part.price;
			}
		}

		return total;
	}

	/**
	 * True when any entry, add-on, or part of either has needsQuotation set to true; null counts
	 * as false. The loop does not stop early, so every entry is checked.
	 */
	public boolean containsNeedsQuotation() {
		boolean result = false;

		if(booking == null) return result;
		if(booking.products == null) return result;
		for(ProductPayload productPayload : booking.products) {
			if(productPayload.needsQuotation != null && productPayload.needsQuotation) result = true;

			if(productPayload.addons != null && productPayload.addons.size() > 0) {
				for(ProductPayload productPayload1 : productPayload.addons) {
					if(productPayload1.needsQuotation != null && productPayload1.needsQuotation) result = true;
					if(productPayload1.part != null && productPayload1.part.needsQuotation != null && productPayload1.part.needsQuotation) result = true;
				}
			}

			if(productPayload.part != null && productPayload.part.needsQuotation != null && productPayload.part.needsQuotation) result = true;
		}

		return result;
	}
}
