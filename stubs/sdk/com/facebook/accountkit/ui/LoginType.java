// Stand-in for Account Kit's LoginType: the app signs in by phone only.
package com.facebook.accountkit.ui;

public enum LoginType {
    PHONE
}
