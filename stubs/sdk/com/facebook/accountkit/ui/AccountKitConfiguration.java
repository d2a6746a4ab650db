// Stand-in for Account Kit's sign-in configuration: carries what the app sets, in the intent that
// starts the stand-in AccountKitActivity.
package com.facebook.accountkit.ui;

import java.io.Serializable;

public class AccountKitConfiguration implements Serializable {
    final LoginType loginType;
    final AccountKitActivity.ResponseType responseType;
    final String defaultCountryCode;
    final String[] smsWhitelist;
    final boolean receiveSMS;
    final int theme;
    final boolean facebookNotificationsEnabled;

    private AccountKitConfiguration(AccountKitConfigurationBuilder b) {
        loginType = b.loginType;
        responseType = b.responseType;
        defaultCountryCode = b.defaultCountryCode;
        smsWhitelist = b.smsWhitelist;
        receiveSMS = b.receiveSMS;
        theme = b.theme;
        facebookNotificationsEnabled = b.facebookNotificationsEnabled;
    }

    public static class AccountKitConfigurationBuilder {
        private final LoginType loginType;
        private final AccountKitActivity.ResponseType responseType;
        private String defaultCountryCode;
        private String[] smsWhitelist;
        private boolean receiveSMS;
        private int theme;
        private boolean facebookNotificationsEnabled;

        public AccountKitConfigurationBuilder(LoginType loginType, AccountKitActivity.ResponseType responseType) {
            this.loginType = loginType;
            this.responseType = responseType;
        }

        public AccountKitConfigurationBuilder setDefaultCountryCode(String countryCode) {
            defaultCountryCode = countryCode;
            return this;
        }

        public AccountKitConfigurationBuilder setSMSWhitelist(String[] countryCodes) {
            smsWhitelist = countryCodes;
            return this;
        }

        public AccountKitConfigurationBuilder setReceiveSMS(boolean receiveSMS) {
            this.receiveSMS = receiveSMS;
            return this;
        }

        public AccountKitConfigurationBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public AccountKitConfigurationBuilder setFacebookNotificationsEnabled(boolean enabled) {
            facebookNotificationsEnabled = enabled;
            return this;
        }

        public AccountKitConfiguration build() {
            return new AccountKitConfiguration(this);
        }
    }
}
