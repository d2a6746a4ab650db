// Stand-in for Google Play services' "services need repair" exception (declared by PlacePicker's builder; never thrown here).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
