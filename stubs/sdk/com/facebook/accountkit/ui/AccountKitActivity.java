// Stand-in for Facebook's Account Kit sign-in screen: a plain phone-number form. OK finishes with
// RESULT_OK and an AccountKitLoginResult whose authorization code is "phone:" + the number's
// digits; Cancel (or back) finishes with RESULT_CANCELED and a result that wasCancelled().
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.accountkit.AccountKitLoginResult;

public class AccountKitActivity extends Activity {
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";

    public enum ResponseType {
        CODE
    }

    private EditText phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Sign in with your phone");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        phone = new EditText(this);
        phone.setHint("Phone number");
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        phone.setSingleLine(true);
        layout.addView(phone);
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(v -> signIn());
        layout.addView(ok);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> finish());
        layout.addView(cancel);
        setContentView(layout);
        // Any way of leaving other than OK (Cancel, back) hands back a cancelled result.
        setResult(RESULT_CANCELED, new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, new AccountKitLoginResult(null, true)));
    }

    private void signIn() {
        String digits = phone.getText().toString().replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            phone.setError("Enter a phone number");
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, new AccountKitLoginResult("phone:" + digits, false)));
        finish();
    }
}
