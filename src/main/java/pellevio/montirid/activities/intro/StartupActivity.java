/*
 * Runs the app's first screen: it sends users who already hold a login token or code straight to
 * the loader screen, and otherwise offers a get-started button, a Facebook login button and an
 * Indonesian/English language picker. onCreate checks stored credentials in a fixed order, then
 * wires the views. onActivityResult takes the results of the screens it launched: the Account Kit
 * login, the loader and the Facebook SDK. Picking a language stores it through MontirApplication,
 * then onChangeLanguage reloads every visible text from resources, so the screen switches language
 * without being recreated.
 */
package pellevio.montirid.activities.intro;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Arrays;

import pellevio.montirid.MontirApplication;
import pellevio.montirid.R;
import pellevio.montirid.api.Authorization;
import pellevio.montirid.data.LOCALE;
import pellevio.montirid.intents.REQUEST;
import pellevio.montirid.intents.RESULT;
import pellevio.montirid.intents.SEGUE;

public class StartupActivity extends AppCompatActivity {

    /**
     * Created only when the Facebook login button exists in the layout; onActivityResult passes it
     * every result that none of its own branches handles.
     */
    CallbackManager callbackManager;

    private Button getStartedButton;
    private TextView mPrompt;
    private TextView mIndonesia;
    private TextView mJakarta;

    private TextView mLanguageTitle;
    private ImageView mLanguageIndonesiaCheck;
    private TextView mLanguageIndonesiaText;
    private ImageView mLanguageEnglishCheck;
    private TextView mLanguageEnglishText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the language it applies is already in
        // place when the layout and its strings are loaded.
        MontirApplication.updateLanguage(this);
        super.onCreate(savedInstanceState);

        // Initialised here so that the Account Kit result parsed in onActivityResult can be
        // handled.
        AccountKit.initialize(getApplicationContext());
        AppEventsLogger.activateApp(getApplication());

        setContentView(R.layout.activity_startup);

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("Firebase Token", "Refreshed token: " + refreshedToken);

        // Credentials are checked in priority order: the app's own access token, then a stored
        // Facebook access token, then a live Facebook SDK session, then a stored Account Kit
        // authorization code. Any match opens the loader screen. The method does not return after
        // a segue, so the views below are still set up.
        if (Authorization.getAccessToken(this) != null) {
            SEGUE.performLoaderSegue(this);
        } else if (Authorization.getFacebookAccessToken() != null) {
            SEGUE.performLoaderSegue(this);
        } else {
            if (AccessToken.getCurrentAccessToken() != null) {
                String token = AccessToken.getCurrentAccessToken().getToken();
                if (token != null) {
                    // A live SDK token is copied into Authorization first, so the loader finds it
                    // in the same place as a token from the login button callback.
                    Authorization.setFacebookApiAccessToken(this, token);
                    SEGUE.performLoaderSegue(this);
                }
            } else if (Authorization.getFacebookAuthorizationCode() != null) {
                SEGUE.performLoaderSegue(this);
            }
        }

        getStartedButton = (Button) findViewById(R.id.get_started);
        if (getStartedButton != null) {
            final StartupActivity activity = this;
            getStartedButton.setOnClickListener(v -> {
                SEGUE.performLoginSegue(activity);
            });
        }

        LoginButton loginButton = (LoginButton) findViewById(R.id.facebook_button);
        if (loginButton != null) {
            // The SDK uses this manager to deliver login results to the callback registered below.
            // That only works because onActivityResult forwards unhandled results to it.
            callbackManager = CallbackManager.Factory.create();
            loginButton.setReadPermissions(Arrays.asList("email", "public_profile"));
            loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // Success stores the Facebook token as the API access token and takes the same
                    // loader path as an existing SDK session. Cancelling does nothing, and an
                    // error only shows its message.
                    Authorization.setFacebookApiAccessToken(StartupActivity.this, loginResult.getAccessToken().getToken());
                    SEGUE.performLoaderSegue(StartupActivity.this);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(FacebookException exception) {
                    Toast.makeText(StartupActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }

        mPrompt = (TextView) findViewById(R.id.prompt);
        mIndonesia = (TextView) findViewById(R.id.indonesia);
        mJakarta = (TextView) findViewById(R.id.jakarta);

        mLanguageTitle = (TextView) findViewById(R.id.language_title);

        View separator = findViewById(R.id.separator_language);
        RelativeLayout sectionIndonesia = (RelativeLayout) findViewById(R.id.language_section_indonesia);
        mLanguageIndonesiaText = (TextView) findViewById(R.id.language_indonesia_text);
        mLanguageIndonesiaCheck = (ImageView) findViewById(R.id.language_indonesia_check);

        RelativeLayout sectionEnglish = (RelativeLayout) findViewById(R.id.language_section_english);
        mLanguageEnglishText = (TextView) findViewById(R.id.language_english_text);
        mLanguageEnglishCheck = (ImageView) findViewById(R.id.language_english_check);

        // The language section is hidden on API levels below 17, so those devices keep the stored
        // or default language.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mLanguageTitle.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
            sectionIndonesia.setVisibility(View.GONE);
            sectionEnglish.setVisibility(View.GONE);
        }

        if (sectionIndonesia != null) {
            final StartupActivity activity = this;
            // The two section handlers mirror each other. Each shows only its own check mark,
            // stores its language code ("id" or "en"), and reloads the texts.
            sectionIndonesia.setOnClickListener(v -> {
                activity.mLanguageIndonesiaCheck.setVisibility(View.VISIBLE);
                activity.mLanguageEnglishCheck.setVisibility(View.GONE);

                MontirApplication.updateLanguage(activity, "id");

                activity.onChangeLanguage();
            });
        }

        if (sectionEnglish != null) {
            final StartupActivity activity = this;
            sectionEnglish.setOnClickListener(v -> {
                activity.mLanguageIndonesiaCheck.setVisibility(View.GONE);
                activity.mLanguageEnglishCheck.setVisibility(View.VISIBLE);

                MontirApplication.updateLanguage(activity, "en");

                activity.onChangeLanguage();
            });
        }

        // A stored "id" or "en" shows the matching check. No stored language defaults to
        // Indonesian and saves it. Any other value leaves both checks hidden and the layout texts
        // unchanged.
        String language = LOCALE.getLanguage(this);

        if (language != null) {
            if (language.equals("id")) {
                mLanguageIndonesiaCheck.setVisibility(View.VISIBLE);
                onChangeLanguage();
            } else if (language.equals("en")) {
                mLanguageEnglishCheck.setVisibility(View.VISIBLE);
                onChangeLanguage();
            }
        } else {
            mLanguageIndonesiaCheck.setVisibility(View.VISIBLE);
            MontirApplication.updateLanguage(this, "id");
            onChangeLanguage();
        }
    }

    /**
     * Each text is read again from getResources() instead of being taken from the layout, so it
     * reflects the language set just before. Every view it touches must have been found in
     * onCreate before it is called.
     */
    private void onChangeLanguage() {
        mPrompt.setText(getResources().getString(R.string.select_a_city_to_get_started));
        mIndonesia.setText(getResources().getString(R.string.indonesia));
        mJakarta.setText(getResources().getString(R.string.jakarta_caps));

        getStartedButton.setText(getResources().getString(R.string.get_started));

        mLanguageTitle.setText(getResources().getString(R.string.language));

        mLanguageIndonesiaText.setText(getResources().getString(R.string.indonesian));
        mLanguageEnglishText.setText(getResources().getString(R.string.english));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is tested before the request code, so a logout or a need-phone-number
        // result is handled the same way whichever screen returned it.
        if (resultCode == RESULT.LOGOUT.CODE) {
            // Nothing to do after a logout
        } else if (resultCode == RESULT.NEED_PHONE_NUMBER.CODE) {
            SEGUE.performLoginSegue(this);
        } else if (requestCode == REQUEST.FB_LOGIN.CODE) {

            // Branches of the Account Kit result. An error shows its message. A cancel also ends
            // any Facebook SDK session. An access token is stored and opens the loader. Otherwise
            // an authorization code is stored and opens the loader, and with neither, the stored
            // code is cleared and a login-failed toast appears at the top.
            AccountKitLoginResult  loginResult = data.getParcelableExtra("account_kit_log_in_result");
            if (loginResult.getError() != null) {
                Toast.makeText(this, loginResult.getError().getErrorType().getMessage(), Toast.LENGTH_LONG).show();
            } else if (loginResult.wasCancelled()) {
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager loginManager = LoginManager.getInstance();
                    loginManager.logOut();
                }
            } else if (loginResult.getAccessToken() != null) {
                // This uses setFacebookAccessToken, not the setFacebookApiAccessToken used for SDK
                // logins, so onCreate's second check finds it on the next start.
                Authorization.setFacebookAccessToken(this, loginResult.getAccessToken().getToken());
                SEGUE.performLoaderSegue(this);
            } else {
                String authorizationCode = loginResult.getAuthorizationCode();
                if (authorizationCode != null) {
                    Authorization.setFacebookAuthorizationCode(this, authorizationCode);
                    SEGUE.performLoaderSegue(this);
                } else {
                    Authorization.setFacebookAuthorizationCode(this, null);
                    Toast toast = Toast.makeText(this, R.string.login_failed, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                }
            }
        } else if (requestCode == REQUEST.LOADER.CODE) {
            // Returning from the loader closes this screen as well, leaving the startup screen off
            // the back stack.
            finish();
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
