/*
 * Holds an order number to cancel and builds a request body whose only field is OrderNo; a null
 * number throws IncompleteException.
 */
package pellevio.montirid.model;

import android.content.Context;

import com.google.gson.annotations.Expose;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCancelationV2 extends GsonObject {
    @Expose
    public String orderNo;

    public OrderCancelationV2(String orderNo){
        this.orderNo = orderNo;
    }

    public JSONObject toPostJson(Context context) throws JSONException, IncompleteException{
        JSONObject json = new JSONObject();

        if(orderNo==null) throw new IncompleteException("OrderNo");
        json.put("OrderNo", this.orderNo);

        return json;
    }

}
