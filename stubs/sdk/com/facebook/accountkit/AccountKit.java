// Stand-in for Facebook's Account Kit entry point: nothing needs setting up here.
package com.facebook.accountkit;

import android.content.Context;

public class AccountKit {
    public static void initialize(Context context) {
    }
}
