/*
 * Pairs a client car id from "ClientCarId" with that car's list of Job records from "CarJobs",
 * both filled by Gson.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CarJobs extends GsonObject {

    @Expose
    @SerializedName("ClientCarId")
    public String carId;

    @Expose
    @SerializedName("CarJobs")
    public ArrayList<Job> jobs;

}
