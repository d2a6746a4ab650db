/*
 * Holds the id of an order to cancel and builds a request body whose only field is OrderId,
 * throwing IncompleteException when the id is null.
 */
package pellevio.montirid.model;

import android.content.Context;

import com.google.gson.annotations.Expose;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCancelation extends GsonObject {
	@Expose
	public Integer orderId;
	
	public OrderCancelation(int orderId){
		this.orderId = orderId;
	}
	
	public JSONObject toPostJson(Context context) throws JSONException, IncompleteException{
		JSONObject json = new JSONObject();
		
		if(orderId==null) throw new IncompleteException("OrderId");
		json.put("OrderId", this.orderId);

		return json;
	}

}
