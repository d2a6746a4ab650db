/*
 * Requests the service menu for a car, sending the car's fields plus the app version code as query
 * parameters. API.getAsync deserializes the reply into CarJobs from the class passed last. Jobs
 * with no name for the given context are removed before the result reaches the caller.
 */
package pellevio.montirid.api;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Map;

import pellevio.montirid.data.LOCALE;
import pellevio.montirid.model.Car;
import pellevio.montirid.model.CarJobs;
import pellevio.montirid.model.Job;

public class MenuAPI {
    /**
     * car must be non-null, since its name-value map is the base of the query.
     */
    public static void getServiceMenu(final Context context, Car car, final API.ObjectCallbackListener<CarJobs> serviceMenuCallbackListener) {
        Map<String, String> paramEntries = car.toNameValueMap();
        try {
            // The version code is formatted as a plain decimal with %d under LOCALE.INDONESIA; if
            // the package lookup fails, the fixed value "30" is sent instead.
            paramEntries.put("appVersion", String.format(LOCALE.INDONESIA, "%d", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            paramEntries.put("appVersion", "30");
        }

        API.getAsync(context, "/api/cars/CarServiceV2", paramEntries, new API.ObjectCallbackListener<CarJobs>() {
            @Override
            public void onSuccess(CarJobs carJobs) {
                // Drop jobs that have no name for the current context
                ArrayList<Job> jobList = new ArrayList<>();
                // A null result or null job list is passed on unchanged; otherwise the filtered
                // list replaces jobs on the same object given to the listener.
                if (carJobs != null && carJobs.jobs != null) {
                    for(Job job : carJobs.jobs) {
                        if (job.getName(context) != null) {
                            jobList.add(job);
                        }
                    }

                    carJobs.jobs = jobList;
                }

                serviceMenuCallbackListener.onSuccess(carJobs);
            }

            @Override
            public void onError(VolleyError volleyError) {
                serviceMenuCallbackListener.onError(volleyError);
            }
        }, CarJobs.class);
    }
}
