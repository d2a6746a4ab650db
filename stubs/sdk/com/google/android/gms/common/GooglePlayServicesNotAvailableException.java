// Stand-in for Google Play services' "services not available" exception (declared by PlacePicker's builder; never thrown here).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
    public GooglePlayServicesNotAvailableException(String message) {
        super(message);
    }
}
