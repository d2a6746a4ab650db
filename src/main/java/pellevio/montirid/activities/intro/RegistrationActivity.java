/*
 * Collects a name, email and gender, checks them in order and shows a toast for the first check
 * that fails. If all pass, it swaps the form for a busy view and sends a registration request. On
 * success the values are stored through Authorization, a sign-up event is logged and the screen
 * returns OK. Failed requests are retried automatically before the form comes back with an error
 * toast.
 */
package pellevio.montirid.activities.intro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;

import pellevio.montirid.MontirApplication;
import pellevio.montirid.R;
import pellevio.montirid.api.API;
import pellevio.montirid.api.AccountAPI;
import pellevio.montirid.api.Authorization;
import pellevio.montirid.intents.FIREBASE;
import pellevio.montirid.intents.RESULT;
import pellevio.montirid.intents.SEGUE;
import pellevio.montirid.model.BioRegistration;

public class RegistrationActivity extends AppCompatActivity {

    /**
     * Counts failed requests over the whole life of the activity. It is never reset, so once it
     * passes 3, a later submission gets no automatic retries.
     */
    private int failCount = 0;

    private EditText mFullNameEdit;
    private EditText mEmailEdit;
    private RadioGroup mGenderRadio;

    private FrameLayout mFormLayout;
    private FrameLayout mBusyLayout;

    protected void onCreate(Bundle instance) {
        super.onCreate(instance);

        MontirApplication.updateLanguage(this);
        setContentView(R.layout.activity_registration);

        mFullNameEdit = (EditText) findViewById(R.id.full_name);
        mEmailEdit = (EditText) findViewById(R.id.email);
        mGenderRadio = (RadioGroup) findViewById(R.id.gender);
        mFormLayout = (FrameLayout) findViewById(R.id.form);
        mBusyLayout = (FrameLayout) findViewById(R.id.busy);

        Button mNextButton = (Button) findViewById(R.id.next);

        if (mNextButton != null)
            mNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String name = mFullNameEdit.getText().toString();
                    String email = mEmailEdit.getText().toString();
                    // With nothing checked, the id is -1, no child is found, and indexOfChild
                    // gives -1, which the gender < 0 check catches.
                    int genderId = mGenderRadio.getCheckedRadioButtonId();
                    RadioButton genderRadioButton = (RadioButton) mGenderRadio.findViewById(genderId);
                    int gender = mGenderRadio.indexOfChild(genderRadioButton);

                    // Length checks use the trimmed name. Example: "  ab " trims to "ab", length
                    // 2, which is too short. The untrimmed name is what gets sent.
                    if (name.trim().length() == 0) {
                        Toast.makeText(RegistrationActivity.this, R.string.please_tell_us_your_name, Toast.LENGTH_LONG).show();
                    } else if (name.trim().length() < 3) {
                        Toast.makeText(RegistrationActivity.this, R.string.name_is_too_short, Toast.LENGTH_LONG).show();
                    } else if (email.trim().length() == 0) {
                        Toast.makeText(RegistrationActivity.this, R.string.please_tell_us_your_email_address, Toast.LENGTH_LONG).show();
                    } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        Toast.makeText(RegistrationActivity.this, R.string.email_address_is_not_valid, Toast.LENGTH_LONG).show();
                    } else if (gender < 0) {
                        Toast.makeText(RegistrationActivity.this, R.string.please_tell_us_your_gender, Toast.LENGTH_LONG).show();
                    } else {
                        mFormLayout.setVisibility(View.GONE);
                        mBusyLayout.setVisibility(View.VISIBLE);

                        // Gender depends on child order: index 0 is Male with avatar "male7", and
                        // any other index is Female with "female4".
                        if (gender == 0)
                            uploadBio(name, email, "Male", "male7");
                        else
                            uploadBio(name, email, "Female", "female4");
                    }
                }
            });
    }

    void uploadBio(final String name, final String email, final String gender, final String selectedAvatar) {
        BioRegistration data = new BioRegistration(name, email, gender, selectedAvatar);

        AccountAPI.registerBioAsync(this, data, new API.VoidCallbackListener() {
            @Override
            public void onSuccess() {
                Authorization.setUserName(RegistrationActivity.this, name);
                Authorization.setUserEmail(RegistrationActivity.this, email);
                Authorization.setUserGender(RegistrationActivity.this, gender);
                Authorization.setUserSelectedAvatar(RegistrationActivity.this, selectedAvatar);

                FIREBASE.logSignUp(RegistrationActivity.this, "facebook_account_kit");

                SEGUE.unwindSegue(RegistrationActivity.this, RESULT.OK);
            }

            @Override
            public void onError(VolleyError error) {
                // The count is checked after each failure: failures 1 to 3 retry, and failure 4
                // restores the form. So a first submission makes at most four requests.
                failCount++;

                // Retry a few times before showing the form again
                if (failCount <= 3)
                    uploadBio(name, email, gender, selectedAvatar);
                else {
                    mFormLayout.setVisibility(View.VISIBLE);
                    mBusyLayout.setVisibility(View.GONE);

                    Toast.makeText(RegistrationActivity.this, R.string.registration_failed, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
