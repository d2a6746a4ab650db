/*
 * Collects an order's jobs under one subcategory, sums their totals, and resolves the
 * subcategory's icon and name by scanning the categories held in JOBS. The link back to the owning
 * order is a WeakReference that is not marked @Expose, so it is restored through setOrder and
 * Order.fixReferences.
 */
package pellevio.montirid.model;

import android.content.Context;

import com.google.gson.annotations.Expose;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import pellevio.montirid.data.JOBS;

public class OrderGroup extends GsonObject {

	@Expose
	public Integer subcategoryId;
	@Expose
	private ArrayList<OrderJob> jobs = new ArrayList<OrderJob>();

	private WeakReference<Order> order;

	public OrderGroup(Integer subcategoryId){
		this.subcategoryId = subcategoryId;
	}

	public void fixReferences() {
		for(OrderJob job : jobs) {
			job.fixReferences();
			job.setOrderGroup(this);
		}
	}

	public void setOrder(Order order){
		this.order = new WeakReference<Order>(order);
	}
	
	public ArrayList<OrderJob> getOrderJobs(){
		return jobs;
	}
	
	public void addOrderJob(OrderJob orderJob){
		jobs.add(orderJob);
		orderJob.setOrderGroup(this);
	}
	
	/**
	 * Matches by jobId rather than identity; the return after removal stops the loop over the
	 * changed list.
	 */
	public void removeOrderJob(OrderJob orderJob){
		for(OrderJob job : jobs)
			if(job.jobId.equals(orderJob.jobId)){
				jobs.remove(job);
				return;
			}
	}
	
	/**
	 * Returns null when no category holds this subcategory id, so getIcon and getName then return
	 * null too.
	 */
	public Subcategory getSubcategory(){
		for(Category category : JOBS.getCategories()){
			for(Subcategory subcategory : category.getSubcategories())
				if(subcategory.id.equals(subcategoryId))
					return subcategory;
		}
		return null;
	}
	
	public Integer getIcon(){
		Subcategory subcategory = getSubcategory();
		if(subcategory!=null) return subcategory.getIcon();
		return null;
	}
	
	public String getName(Context context){
		Subcategory subcategory = getSubcategory();
		if(subcategory!=null) return subcategory.getName(context);
		return null;
	}
	
	public long getTotal(){
		long total = 0;
		for(OrderJob orderJob : jobs)
			total+=orderJob.getTotal();
		return total;
	}
}
