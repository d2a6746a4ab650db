/*
 * Keeps the user's cars in a static in-memory cache, loaded lazily from STATE under the key "cars"
 * as a string set with one JSON string per car. Three views share that cache: the list mCars, the
 * names set mCarNames and the id map mCarMap. Each mutator updates them together and then rewrites
 * the whole set through saveCars. Lookups call getCars first so the views exist before they are
 * read.
 */
package pellevio.montirid.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import pellevio.montirid.model.Car;

public class CARS {
    private static ArrayList<Car> mCars;
    private static HashSet<String> mCarNames;
    private static HashMap<String, Car> mCarMap;

    /**
     * Loads only once: after the first call mCars stays non-null, so later changes in STATE are
     * not reread. Entries whose JSON yields a null Car are skipped and appear in none of the three
     * views.
     */
    public static ArrayList<Car> getCars(Context context){
        if(mCars == null){
            Set<String> carSet = STATE.getStringSet(context, "cars", null);
            if(carSet != null){
                mCars = new ArrayList<>();
                mCarNames = new HashSet<>();
                mCarMap = new HashMap<>();
                for(String sCar : carSet){
                    Car car = Car.fromJson(sCar);
                    if(car != null){
                        mCars.add(car);
                        mCarNames.add(car.name);
                        mCarMap.put(car.id, car);
                    }
                }
            }
        }

        // Reached when nothing was stored, so callers always get a list, and the map and names set
        // exist for the other methods.
        if(mCars == null){
            mCars = new ArrayList<>();
            mCarNames = new HashSet<>();
            mCarMap = new HashMap<>();
        }

        return mCars;
    }

    /**
     * Rebuilds the whole string set from the list each time; because it is a HashSet, two cars
     * with identical JSON collapse into one stored entry.
     */
    public static void saveCars(Context context){
        if(mCars != null){
            HashSet<String> carSet = new HashSet<>();
            for(Car car : mCars){
                carSet.add(car.toJson());
            }
            STATE.setStringSet(context, "cars", carSet);
        }
    }

    public static Car getCar(Context context, String id){
        // Called to load the cache and map before the map lookup below.
        ArrayList<Car> cars = getCars(context);
        if(mCarMap != null){
            if(mCarMap.containsKey(id)){
                return mCarMap.get(id);
            }
        }

        return null;
    }

    public static boolean hasCar(Context context, String id){
        ArrayList<Car> cars = getCars(context);
        for(Car car : cars){
            if(car.id.equals(id)){
                return true;
            }
        }
        return false;
    }

    public static void addCar(Context context, Car car){
        ArrayList<Car> cars = getCars(context);
        cars.add(car);
        if(mCarNames != null){
            mCarNames.add(car.name);
        }
        if(mCarMap != null){
            mCarMap.put(car.id, car);
        }
        saveCars(context);
    }

    /**
     * Edits the cached Car in place, so the list and map see the change without reinsertion. An id
     * not in the map is ignored and nothing is saved.
     */
    public static void saveCar(Context context, String id, String caName, String caMake, String caModel, String caGeneration, Integer caYear, String caTrim){
        if(mCarMap != null) {
            if (mCarMap.containsKey(id)) {
                Car car = mCarMap.get(id);

                if (mCarNames != null) {
                    mCarNames.remove(car.name);
                    mCarNames.add(caName);
                }

                car.name = caName;
                car.make = caMake;
                car.model = caModel;
                car.gen = caGeneration;
                car.year = caYear;
                car.trim = caTrim;

                saveCars(context);
            }
        }
    }

    public static void deleteCar(Context context, String id){
        if(mCarMap != null){
            Car car = mCarMap.get(id);

            if(mCarNames != null){
                mCarNames.remove(car.name);
            }

            if(mCars != null){
                mCars.remove(car);
            }

            mCarMap.remove(car.id);

            saveCars(context);
        }
    }

    public static boolean isCarNameAvailable(Context context, String name){
        ArrayList<Car> cars = getCars(context);
        if(mCarNames != null){
            if(mCarNames.contains(name)){
                return false;
            }
        }
        return true;
    }
}
