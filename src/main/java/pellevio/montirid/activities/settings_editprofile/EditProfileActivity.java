/*
 * Shows the signed-in user's name, email and gender, loaded from Authorization, and lets the user
 * edit each one through its own dialog. Every edit builds a complete BioRegistration from the new
 * value plus the cached values of the other fields, and sends it with AccountAPI.registerBioAsync
 * behind a spinner. Only after the server confirms does it update the label, the cached field and
 * the stored value through the Authorization setters. The cached m-prefixed profile strings are
 * therefore the shared state: each later request sends whatever they hold, so a failed save leaves
 * the earlier values in place.
 */
package pellevio.montirid.activities.settings_editprofile;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import pellevio.montirid.MontirApplication;
import pellevio.montirid.R;
import pellevio.montirid.api.API;
import pellevio.montirid.api.AccountAPI;
import pellevio.montirid.api.Authorization;
import pellevio.montirid.helpers.Avatar;
import pellevio.montirid.intents.RESULT;
import pellevio.montirid.intents.SEGUE;
import pellevio.montirid.model.BioRegistration;
import pellevio.montirid.widget.NotifiableActivity;
import pellevio.montirid.widget.RoundedImageView;

/**
 * Screen that subscribes to no broadcasts: its NotifiableActivity hooks return an empty filter
 * list and no receiver.
 */
public class EditProfileActivity extends NotifiableActivity {

    private RoundedImageView mProfilePicture;
    private FrameLayout mFullName, mEmail, mGender;
    private TextView mFullNameText, mEmailText, mGenderText;
    /**
     * Cached profile values, seeded in onCreate from Authorization and replaced only inside
     * onSuccess callbacks, so they always mirror the last saved state; mUserUploadedAvatar is only
     * read once, to decide whether the picture is set here.
     */
    private String mProfileName, mUserEmail, mUserGender, mUserSelectedAvatar, mUserUploadedAvatar;

    /** For temporarity only */
    private int tempSelectedGender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Update language
        MontirApplication.updateLanguage(this);

        // The layout must be inflated before any findViewById call below, or every lookup returns
        // null.
        setContentView(R.layout.activity_edit_profile);

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // setSupportActionBar has to run first so that getSupportActionBar returns this toolbar's
        // bar rather than null.
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The up arrow leaves the screen through SEGUE.unwindSegue with RESULT.BACK.
                    SEGUE.unwindSegue(EditProfileActivity.this, RESULT.BACK);
                }
            });
        }
        setTitle(R.string.title_edit_profile);

        // Initialize UI elements
        mProfilePicture = (RoundedImageView) findViewById(R.id.profile_picture);
        // The FrameLayouts are the tappable rows that open the edit dialogs, and the TextViews
        // inside them display the current values.
        mFullName = (FrameLayout) findViewById(R.id.full_name);
        mFullNameText = (TextView) findViewById(R.id.full_name_text);
        mEmail = (FrameLayout) findViewById(R.id.email);
        mEmailText = (TextView) findViewById(R.id.email_text);
        mGender = (FrameLayout) findViewById(R.id.gender);
        mGenderText = (TextView) findViewById(R.id.gender_text);

        // Fill in data
        mProfileName = Authorization.getUserName(this);
        // With no stored name, the label keeps whatever text the layout gives it.
        if (mProfileName != null && mFullNameText != null)
            mFullNameText.setText(mProfileName);

        mUserEmail = Authorization.getUserEmail(this);
        if (mUserEmail != null && mEmailText != null)
            mEmailText.setText(mUserEmail);

        mUserGender = Authorization.getUserGender(this);
        // Only the exact strings "Male" and "Female" are mapped to localized labels; any other
        // stored value leaves the gender label as the layout set it.
        if (mUserGender != null) {
            if (mUserGender.equals("Male"))
                mGenderText.setText(R.string.male);
            else if (mUserGender.equals("Female"))
                mGenderText.setText(R.string.female);
        }

        // Fill avatar
        mUserSelectedAvatar = Authorization.getUserSelectedAvatar(this);
        mUserUploadedAvatar = Authorization.getUserUploadedAvatar(this);
        // When an uploaded avatar is stored, this method sets no image. Otherwise a selected
        // avatar name is resolved with the gender through Avatar.toAvatarRes. Without one, the
        // gender's default drawable is used, and an unknown gender leaves the picture unset.
        if (mUserUploadedAvatar == null) {
            if (mUserSelectedAvatar != null)
                mProfilePicture.setImageResource(Avatar.toAvatarRes(mUserSelectedAvatar, mUserGender));
            else {
                if ("Male".equals(mUserGender))
                    mProfilePicture.setImageResource(R.drawable.male7);
                else if ("Female".equals(mUserGender))
                    mProfilePicture.setImageResource(R.drawable.female4);
            }
        }

        // Set on click listeners
        mFullName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name and email both reuse the edittext_dialog layout; the field is prefilled
                // only when the cached value is non-blank.
                final AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
                View view = View.inflate(EditProfileActivity.this, R.layout.edittext_dialog, null);
                builder.setView(view);
                final EditText editText = (EditText) view.findViewById(R.id.edit);
                if (mProfileName != null && mProfileName.trim().length() > 0)
                    editText.setText(mProfileName);
                builder.setTitle(R.string.full_name);
                builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String enteredName = editText.getText().toString();
                        // Validation uses the trimmed length, but the untrimmed text is what gets
                        // sent and stored. For example, " Al " trims to "Al" (length 2), so the
                        // user is told the name is too short, while "   " trims to an empty string
                        // and gets the empty-name message.
                        if (enteredName.trim().length() >= 3) {

                            // Request to the server
                            final ProgressDialog progressDialog = new ProgressDialog(EditProfileActivity.this);
                            progressDialog.setMessage(getString(R.string.saving_profile));
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.setIndeterminate(true);
                            progressDialog.show();

                            // The server receives a full record, so the unchanged fields come from
                            // the cached email, gender and selected avatar.
                            AccountAPI.registerBioAsync(EditProfileActivity.this,
                                    new BioRegistration(enteredName, mUserEmail, mUserGender, mUserSelectedAvatar),
                                    new API.VoidCallbackListener() {
                                @Override
                                public void onSuccess() {
                                    progressDialog.dismiss();
                                    // The label, the cache and the persisted name change only
                                    // here, after success, keeping all three consistent with the
                                    // server.
                                    mFullNameText.setText(enteredName);
                                    mProfileName = enteredName;
                                    Authorization.setUserName(EditProfileActivity.this, enteredName);
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    // On failure nothing cached changes; the edit dialog is
                                    // already closed, so the user must reopen it to retry.
                                    progressDialog.dismiss();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
                                    builder.setMessage(R.string.failed_to_save_profile);
                                    builder.setPositiveButton(R.string.ok_button, null);
                                    builder.create().show();
                                }
                            });

                        } else if (enteredName.trim().length() > 0) { // Kurang panjang
                            AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
                            builder.setMessage(R.string.name_is_too_short);
                            builder.setPositiveButton(R.string.ok_button, null);
                            builder.create().show();
                        } else { // Kosong
                            AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
                            builder.setMessage(R.string.name_cannot_be_empty);
                            builder.setPositiveButton(R.string.ok_button, null);
                            builder.create().show();
                        }
                    }
                });
                // Cancel dismisses the dialog without touching any state.
                builder.setNegativeButton(R.string.cancel_button, null);
                builder.create().show();
            }
        });

        mEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
                View view = View.inflate(EditProfileActivity.this, R.layout.edittext_dialog, null);
                builder.setView(view);
                final EditText editText = (EditText) view.findViewById(R.id.edit);
                if (mUserEmail != null && mUserEmail.trim().length() > 0)
                    editText.setText(mUserEmail);
                builder.setTitle(R.string.email);
                builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String enteredEmail = editText.getText().toString();
                        // The blank check comes before the pattern check, so whitespace-only input
                        // such as "  " gets the empty message rather than the invalid-address one.
                        if (enteredEmail.trim().length() == 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
                            builder.setMessage(R.string.email_cannot_be_empty);
                            builder.setPositiveButton(R.string.ok_button, null);
                            builder.create().show();
                        } else if (!Patterns.EMAIL_ADDRESS.matcher(enteredEmail).matches()) { // Regex
                            AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
                            builder.setMessage(R.string.email_address_is_not_valid);
                            builder.setPositiveButton(R.string.ok_button, null);
                            builder.create().show();
                        } else {

                            // Request to the server
                            final ProgressDialog progressDialog = new ProgressDialog(EditProfileActivity.this);
                            progressDialog.setMessage(getString(R.string.saving_profile));
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.setIndeterminate(true);
                            progressDialog.show();

                            // The cached name is sent as-is alongside the new email, even when no
                            // name was ever stored.
                            AccountAPI.registerBioAsync(EditProfileActivity.this,
                                    new BioRegistration(mProfileName, enteredEmail, mUserGender, mUserSelectedAvatar),
                                    new API.VoidCallbackListener() {
                                @Override
                                public void onSuccess() {
                                    progressDialog.dismiss();
                                    mEmailText.setText(enteredEmail);
                                    mUserEmail = enteredEmail;
                                    Authorization.setUserEmail(EditProfileActivity.this, enteredEmail);
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    progressDialog.dismiss();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
                                    builder.setMessage(R.string.failed_to_save_profile);
                                    builder.setPositiveButton(R.string.ok_button, null);
                                    builder.create().show();
                                }
                            });

                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel_button, null);
                builder.create().show();
            }
        });

        mGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CharSequence[] genders = new CharSequence[] {
                        getString(R.string.male), getString(R.string.female)
                };
                // Choice indexes follow the genders array, 0 for Male and 1 for Female; any cached
                // value other than "Female", including null, preselects Male.
                final int selectedGender = (mUserGender != null && mUserGender.equals("Female")) ? 1 : 0;
                // Reset on every open so that a choice from an earlier, cancelled dialog does not
                // carry over.
                tempSelectedGender = selectedGender;

                final AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
                builder.setSingleChoiceItems(genders, tempSelectedGender, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping a radio item only records the index; nothing is sent until OK is
                        // pressed.
                        tempSelectedGender = which;
                    }
                });
                builder.setTitle(R.string.gender);
                builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is compared with the index preselected when the dialog
                        // opened, so confirming the same choice sends nothing. For example, with
                        // no stored gender the dialog preselects 0, picking Male keeps 0, and no
                        // request is made.
                        if (selectedGender != tempSelectedGender) {
                            // Index 1 yields "Female" with avatar "female4", and index 0 yields
                            // "Male" with "male7". A gender change therefore also replaces the
                            // selected avatar with the new gender's default.
                            final String selectedGenderString = tempSelectedGender == 1 ?
                                    "Female" : "Male";
                            // The localized label is captured now so that onSuccess shows exactly
                            // the text the user picked.
                            final String selectedGenderLocalizedString = genders[tempSelectedGender].toString();
                            final String selectedGenderAvatar = tempSelectedGender == 1 ?
                                    "female4" : "male7";

                            // Request to the server
                            final ProgressDialog progressDialog = new ProgressDialog(EditProfileActivity.this);
                            progressDialog.setMessage(getString(R.string.saving_profile));
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.setIndeterminate(true);
                            progressDialog.show();

                            // Gender and avatar are sent together with the cached name and email
                            // in one request.
                            AccountAPI.registerBioAsync(EditProfileActivity.this,
                                    new BioRegistration(mProfileName, mUserEmail, selectedGenderString, selectedGenderAvatar),
                                    new API.VoidCallbackListener() {
                                @Override
                                public void onSuccess() {
                                    progressDialog.dismiss();
                                    mGenderText.setText(selectedGenderLocalizedString);
                                    // mUserGender is updated before toAvatarRes is called, so the
                                    // avatar resolves against the new gender.
                                    mUserGender = selectedGenderString;
                                    mUserSelectedAvatar = selectedGenderAvatar;
                                    if (mProfilePicture != null) {
                                        mProfilePicture.setImageResource(Avatar.toAvatarRes(selectedGenderAvatar, mUserGender));
                                    }
                                    // Both the gender and the avatar are persisted, so a later
                                    // onCreate finds the same pair the server accepted.
                                    Authorization.setUserGender(EditProfileActivity.this, selectedGenderString);
                                    Authorization.setUserSelectedAvatar(EditProfileActivity.this, selectedGenderAvatar);
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    progressDialog.dismiss();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
                                    builder.setMessage(R.string.failed_to_save_profile);
                                    builder.setPositiveButton(R.string.ok_button, null);
                                    builder.create().show();
                                }
                            });

                        }
                    }
                });
                // Cancel discards the pending choice; tempSelectedGender is overwritten the next
                // time the dialog opens.
                builder.setNegativeButton(R.string.cancel_button, null);
                builder.create().show();
            }
        });

    }

    @Override
    protected Context getContext() {
        // NotifiableActivity obtains its context through this hook; the activity itself serves.
        return this;
    }

    @Override
    protected List<String> getBroadcastFilters() {
        // An empty filter list means no broadcast actions are registered for this screen.
        return new ArrayList<>();
    }

    @Override
    protected BroadcastReceiver getBroadcastReceiverFor(String action) {
        // Returning null is consistent with the empty filter list, since no action is ever asked
        // for.
        return null;
    }
}
