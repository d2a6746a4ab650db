/*
 * Shows a splash screen of spinning hexagon images while it signs the user in, preloads data, and
 * then opens the main screen. Each step is an asynchronous server call whose callback starts the
 * next one, in this order: credential login, notification token registration, car taxonomy, car
 * sync with upload of local-only cars, active orders, pending review, then proceedToMain. One
 * retry counter, failCount, is shared by all steps. Login steps give up after four tries, and any
 * HTTP 403 during loading clears authorization and returns to login. Child screens for
 * registration, adding cars and Account Kit login report back through onActivityResult, which
 * picks up the chain where it stopped.
 */
package pellevio.montirid.activities.intro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;

import pellevio.montirid.MontirApplication;
import pellevio.montirid.R;
import pellevio.montirid.api.API;
import pellevio.montirid.api.AccountAPI;
import pellevio.montirid.api.Authorization;
import pellevio.montirid.api.CarsAPI;
import pellevio.montirid.api.OrderAPI;
import pellevio.montirid.data.CARS;
import pellevio.montirid.data.HISTORY;
import pellevio.montirid.data.HISTORYV2;
import pellevio.montirid.data.STATE;
import pellevio.montirid.data.TAXONOMY;
import pellevio.montirid.intents.REQUEST;
import pellevio.montirid.intents.RESULT;
import pellevio.montirid.intents.SEGUE;
import pellevio.montirid.model.Car;
import pellevio.montirid.model.CarModel;
import pellevio.montirid.model.FACRegistration;
import pellevio.montirid.model.FASRegistration;
import pellevio.montirid.model.FATRegistration;
import pellevio.montirid.model.NotificationRegistration;
import pellevio.montirid.model.Order;
import pellevio.montirid.model.OrderV2;

public class LoaderActivity extends AppCompatActivity {

    /**
     * Rotated by the looping animations set up in onCreate. mHexagonHands never gets an animation
     * of its own; its rotation is set from inside mAnimationInner's transform.
     */
    private ImageView mHexagonOuter;
    private ImageView mHexagonInner;
    private ImageView mHexagonBackground1;
    private ImageView mHexagonBackground2;
    private ImageView mHexagonHands;

    /**
     * Also serves as a stage indicator. Each stage moves progress in steps of ten and sets an ARGB
     * background whose red byte marks the stage (0x11 for the first up to 0x99) and whose low byte
     * grows with failures.
     */
    private ProgressBar mLoadingProgress;

    /**
     * Kept as fields so proceedToMain can cancel three of the looping animations and replace them
     * with one-shot spins. mAnimationInner is never cancelled or replaced, so it keeps looping
     * until the activity leaves.
     */
    private Animation mAnimationOuter;
    private Animation mAnimationInner;
    private Animation mAnimationBackground1;
    private Animation mAnimationBackground2;

    /**
     * Shared by every stage. Each stage counts its own retries, so the code resets it to zero
     * before entering the next stage (in login, in loadData and in the success callbacks);
     * otherwise a stage would start with failures left over from the one before.
     */
    private int failCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MontirApplication.updateLanguage(this);

        setContentView(R.layout.activity_loader);

        mHexagonOuter = (ImageView) findViewById(R.id.hexagon_outer);
        mHexagonInner = (ImageView) findViewById(R.id.hexagon_inner);
        mHexagonHands = (ImageView) findViewById(R.id.hexagon_hands);
        mHexagonBackground1 = (ImageView) findViewById(R.id.hexagon_background1);
        mHexagonBackground2 = (ImageView) findViewById(R.id.hexagon_background2);

        mLoadingProgress = (ProgressBar) findViewById(R.id.loading_progress);

        // The transform ignores t and sets the view's rotation directly. With the linear
        // interpolator, the outer hexagon turns 60 degrees every 1000 ms and then jumps back to 0
        // because the repeat mode is RESTART.
        mAnimationOuter = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                mHexagonOuter.setRotation(60 * interpolatedTime);
            }
        };

        mAnimationOuter.setRepeatCount(Animation.INFINITE);
        mAnimationOuter.setRepeatMode(Animation.RESTART);
        mAnimationOuter.setDuration(1000);
        mAnimationOuter.setFillAfter(true);
        mAnimationOuter.setInterpolator(this, android.R.interpolator.linear);

        mHexagonOuter.startAnimation(mAnimationOuter);

        // Turns the inner hexagon and the hands together by -1080 degrees per 4500 ms cycle, which
        // is three full counterclockwise turns. accelerate_decelerate makes each cycle start and
        // end slowly. The hands turn only because this callback sets their rotation, so they stop
        // whenever this animation does.
        mAnimationInner = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                mHexagonInner.setRotation(-1080 * interpolatedTime);
                mHexagonHands.setRotation(-1080 * interpolatedTime);
            }
        };

        mAnimationInner.setRepeatCount(Animation.INFINITE);
        mAnimationInner.setRepeatMode(Animation.RESTART);
        mAnimationInner.setDuration(4500);
        mAnimationInner.setFillAfter(true);
        mAnimationInner.setInterpolator(this, android.R.interpolator.accelerate_decelerate);

        mHexagonInner.startAnimation(mAnimationInner);

        // Uses the same 60-degree linear turn as the outer ring, but over 1300 ms; the second
        // background uses 1690 ms. Each period is 1.3 times the one before (1000, 1300, 1690), so
        // the three rings drift out of step with each other.
        mAnimationBackground1 = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                mHexagonBackground1.setRotation(60 * interpolatedTime);
            }
        };

        mAnimationBackground1.setRepeatCount(Animation.INFINITE);
        mAnimationBackground1.setRepeatMode(Animation.RESTART);
        mAnimationBackground1.setDuration(1300);
        mAnimationBackground1.setFillAfter(true);
        mAnimationBackground1.setInterpolator(this, android.R.interpolator.linear);

        mHexagonBackground1.startAnimation(mAnimationBackground1);

        mAnimationBackground2 = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                mHexagonBackground2.setRotation(60 * interpolatedTime);
            }
        };

        mAnimationBackground2.setRepeatCount(Animation.INFINITE);
        mAnimationBackground2.setRepeatMode(Animation.RESTART);
        mAnimationBackground2.setDuration(1690);
        mAnimationBackground2.setFillAfter(true);
        mAnimationBackground2.setInterpolator(this, android.R.interpolator.linear);

        mHexagonBackground2.startAnimation(mAnimationBackground2);

        if (mLoadingProgress != null) {
            // Switches to a determinate 0 to 100 bar. Black is the baseline color before the first
            // stage color is applied.
            mLoadingProgress.setMax(100);
            mLoadingProgress.setIndeterminate(false);
            mLoadingProgress.setProgress(0);
            mLoadingProgress.setBackgroundColor(0xff000000);
        }

        // Starts the asynchronous chain. Everything after this runs from network callbacks or from
        // onActivityResult.
        login();
    }

    /**
     * Chooses which credential to sign in with and starts that call. A stored app access token
     * wins; if it has no complete name, email and gender, the user goes to registration, and
     * otherwise on to notification registration. Without an app token, Facebook credentials are
     * tried in this order: API token with authorization code, API token alone, Facebook access
     * token, authorization code alone.
     */
    private void login() {
        // Reset here because login is re-entered from the onPartialSuccess callbacks and from
        // onActivityResult, and each login method expects its retries to count from zero.
        failCount = 0;

        String access_token = Authorization.getAccessToken(this);
        String fbAccess_token;

        if (access_token != null) {
            String name = Authorization.getUserName(this);
            String email = Authorization.getUserEmail(this);
            String gender = Authorization.getUserGender(this);

            // Any missing profile field opens registration. When registration returns OK,
            // onActivityResult resumes at registerNotificationToken.
            if (name == null || email == null || gender == null) {
                SEGUE.performRegistrationSegue(this);
            } else {
                registerNotificationToken(true);
            }
        } else {
            fbAccess_token = Authorization.getFacebookAccessToken();
            String fbApiAccessToken = Authorization.getFacebookApiAccessToken();
            String fbAuthorizationCode = Authorization.getFacebookAuthorizationCode();

            if (fbApiAccessToken != null && fbAuthorizationCode != null) {
                loginWithApiAccessToken(fbApiAccessToken, fbAuthorizationCode, true);
            } else if (fbApiAccessToken != null) {
                loginWithAccessToken(fbApiAccessToken, true);
            } else if (fbAccess_token != null) {
                loginWithAccessToken(fbAccess_token, true);
            } else if (fbAuthorizationCode != null) {
                loginWithAuthorizationCode(fbAuthorizationCode, true);
            } else {
                // No credential of any kind is present, so stored authorization is cleared and the
                // login screen is opened with a toast at the top.
                Log.e("Fatal Error:", "User not logged in");
                resetApp();
                Toast toast = Toast.makeText(this, "Login failed. Please try again.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
            }
        }
    }

    /**
     * Clears stored authorization and opens the login screen. It is used when no credential
     * exists, when login retries run out, and on any HTTP 403 during data loading.
     */
    private void resetApp() {
        Authorization.clear(this);

        SEGUE.performLoginSegue(this);
    }

    /**
     * Login with access token
     *
     * @param access_token access token
     */
    private void loginWithAccessToken(final String access_token, final boolean fromFail) {
        // fromFail is true when the stage is entered from the step before it and false on a retry.
        // Only the true case sets the stage color 0xff110000 and progress 10, so retries leave the
        // bar where it is.
        if (fromFail) {
            mLoadingProgress.setBackgroundColor(0xff110000);
            mLoadingProgress.setProgress(10);
        }
        // Exchanges the Facebook token for app credentials; each outcome continues the chain from
        // its callback.
        AccountAPI.registerUsingAccessTokenAsync(this, new FATRegistration(access_token), new API.AccessTokenCallbackListener() {
            @Override
            public void onSuccess(String accessToken, String serverToken, String phoneNo, String name, String email, String gender, String selectedAvatar, String uploadedAvatar, String homeLocationName, String homeAddress, Double homeLatitude, Double homeLongitude, String homeLocationDetails) {
                // The red byte moves from 0x11 to 0x12 to show that the server answered this
                // stage.
                mLoadingProgress.setBackgroundColor(0xff120000);

                Authorization.setAccessToken(LoaderActivity.this, accessToken);
                Authorization.setServerToken(LoaderActivity.this, serverToken);
                Authorization.setUserPhoneNo(LoaderActivity.this, phoneNo);

                // Name, email and gender are only overwritten when the server sent them, so a null
                // keeps whatever was stored before. The remaining fields are stored exactly as
                // received, nulls included.
                if (name != null) {
                    Authorization.setUserName(LoaderActivity.this, name);
                }
                if (email != null) {
                    Authorization.setUserEmail(LoaderActivity.this, email);
                }
                if (gender != null) {
                    Authorization.setUserGender(LoaderActivity.this, gender);
                }
                Authorization.setUserSelectedAvatar(LoaderActivity.this, selectedAvatar);
                Authorization.setUserUploadedAvatar(LoaderActivity.this, uploadedAvatar);
                Authorization.setHomeLocationName(LoaderActivity.this, homeLocationName);
                Authorization.setHomeAddress(LoaderActivity.this, homeAddress);
                Authorization.setHomeLatitude(LoaderActivity.this, homeLatitude);
                Authorization.setHomeLongitude(LoaderActivity.this, homeLongitude);
                Authorization.setHomeLocationDetails(LoaderActivity.this, homeLocationDetails);

                // Checks the values the server returned, not the stored ones, so a previously
                // stored name does not skip registration when the server sent none.
                if (name == null || email == null || gender == null) {
                    SEGUE.performRegistrationSegue(LoaderActivity.this);
                } else {
                    failCount = 0;
                    registerNotificationToken(true);
                }
            }

            @Override
            public void onPartialSuccess(String facebookAccessToken) {
                // The server answered with a Facebook access token instead of app credentials. It
                // is stored, and login runs the credential choice again from the top with
                // failCount reset.
                Authorization.setFacebookAccessToken(LoaderActivity.this, facebookAccessToken);

                login();
            }

            @Override
            public void onError(VolleyError error) {
                // Example: on the second failure failCount is 2, color_depth is 0x22, and the
                // background becomes 0xff110022. The red byte still shows the stage, and the low
                // byte counts the failures.
                failCount++;
                int color_depth = failCount * 0x11;
                mLoadingProgress.setBackgroundColor(color_depth | 0xff110000);

                // failCount starts at 0, so errors 1 to 3 retry and the fourth resets the app: at
                // most four attempts in total.
                if (failCount <= 3) {
                    loginWithAccessToken(access_token, false);
                } else {
                    resetApp();
                    Toast toast = Toast.makeText(LoaderActivity.this, R.string.login_failed, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                }
            }
        });
    }

    /**
     * Login with api access token and authorization code
     *
     * @param api_access_token   api access token
     * @param authorization_code authorization code
     */
    private void loginWithApiAccessToken(final String api_access_token, final String authorization_code, final boolean fromFail) {
        // Follows the same flow as loginWithAccessToken, using stage color 0x22 and progress 20,
        // and sends both the API token and the authorization code.
        if (fromFail) {
            mLoadingProgress.setBackgroundColor(0xff220000);
            mLoadingProgress.setProgress(20);
        }
        AccountAPI.registerUsingApiAccessTokenAsync(this, new FASRegistration(api_access_token, authorization_code), new API.AccessTokenCallbackListener() {
            @Override
            public void onSuccess(String accessToken, String serverToken, String phoneNo, String name, String email, String gender, String selectedAvatar, String uploadedAvatar, String homeLocationName, String homeAddress, Double homeLatitude, Double homeLongitude, String homeLocationDetails) {
                mLoadingProgress.setBackgroundColor(0xff230000);

                // Without a phone number nothing is stored, and this activity finishes with
                // NEED_PHONE_NUMBER for the screen that started it.
                if (phoneNo == null) {
                    SEGUE.unwindSegue(LoaderActivity.this, RESULT.NEED_PHONE_NUMBER);
                } else {
                    Authorization.setAccessToken(LoaderActivity.this, accessToken);
                    Authorization.setServerToken(LoaderActivity.this, serverToken);
                    Authorization.setUserPhoneNo(LoaderActivity.this, phoneNo);

                    if (name != null) {
                        Authorization.setUserName(LoaderActivity.this, name);
                    }
                    if (email != null) {
                        Authorization.setUserEmail(LoaderActivity.this, email);
                    }
                    if (gender != null) {
                        Authorization.setUserGender(LoaderActivity.this, gender);
                    }
                    Authorization.setUserSelectedAvatar(LoaderActivity.this, selectedAvatar);
                    Authorization.setUserUploadedAvatar(LoaderActivity.this, uploadedAvatar);
                    Authorization.setHomeLocationName(LoaderActivity.this, homeLocationName);
                    Authorization.setHomeAddress(LoaderActivity.this, homeAddress);
                    Authorization.setHomeLatitude(LoaderActivity.this, homeLatitude);
                    Authorization.setHomeLongitude(LoaderActivity.this, homeLongitude);
                    Authorization.setHomeLocationDetails(LoaderActivity.this, homeLocationDetails);

                    if (name == null || email == null || gender == null) {
                        SEGUE.performRegistrationSegue(LoaderActivity.this);
                    } else {
                        failCount = 0;
                        registerNotificationToken(true);
                    }
                }
            }

            @Override
            public void onPartialSuccess(String facebookAccessToken) {
                // Green byte 0x88 marks the partial-success branch of this stage on the bar.
                mLoadingProgress.setBackgroundColor(0xff228800);

                Authorization.setFacebookAccessToken(LoaderActivity.this, facebookAccessToken);

                login();
            }

            @Override
            public void onError(VolleyError error) {
                failCount++;
                int color_depth = failCount * 0x11;
                mLoadingProgress.setBackgroundColor(color_depth | 0xff220000);

                // Same four-attempt limit as the access-token path. The recursive call passes
                // false, so the progress value is not set again.
                if (failCount <= 3) {
                    loginWithApiAccessToken(api_access_token, authorization_code, false);
                } else {
                    resetApp();
                    Toast toast = Toast.makeText(LoaderActivity.this, R.string.login_failed, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                }
            }
        });
    }

    /**
     * Login with authorization code
     *
     * @param authorization_code authorization code
     */
    private void loginWithAuthorizationCode(final String authorization_code, final boolean fromFail) {
        // Stage color 0x33 and progress 30, used only when neither Facebook token is stored and an
        // authorization code is.
        if (fromFail) {
            mLoadingProgress.setBackgroundColor(0xff330000);
            mLoadingProgress.setProgress(30);
        }
        AccountAPI.registerUsingAuthorizationCodeAsync(this, new FACRegistration(authorization_code), new API.AccessTokenCallbackListener() {
            @Override
            public void onSuccess(String accessToken, String serverToken, String phoneNo, String name, String email, String gender, String selectedAvatar, String uploadedAvatar, String homeLocationName, String homeAddress, Double homeLatitude, Double homeLongitude, String homeLocationDetails) {
                mLoadingProgress.setBackgroundColor(0xff340000);

                Authorization.setAccessToken(LoaderActivity.this, accessToken);
                Authorization.setServerToken(LoaderActivity.this, serverToken);
                Authorization.setUserPhoneNo(LoaderActivity.this, phoneNo);

                if (name != null) {
                    Authorization.setUserName(LoaderActivity.this, name);
                }
                if (email != null) {
                    Authorization.setUserEmail(LoaderActivity.this, email);
                }
                if (gender != null) {
                    Authorization.setUserGender(LoaderActivity.this, gender);
                }
                Authorization.setUserSelectedAvatar(LoaderActivity.this, selectedAvatar);
                Authorization.setUserUploadedAvatar(LoaderActivity.this, uploadedAvatar);
                Authorization.setHomeLocationName(LoaderActivity.this, homeLocationName);
                Authorization.setHomeAddress(LoaderActivity.this, homeAddress);
                Authorization.setHomeLatitude(LoaderActivity.this, homeLatitude);
                Authorization.setHomeLongitude(LoaderActivity.this, homeLongitude);
                Authorization.setHomeLocationDetails(LoaderActivity.this, homeLocationDetails);

                // Unlike the two token paths, a complete profile here goes straight to loadData,
                // so registerNotificationToken is not run after this kind of login.
                if (name == null || email == null || gender == null) {
                    SEGUE.performRegistrationSegue(LoaderActivity.this);
                } else {
                    loadData();
                }
            }

            @Override
            public void onPartialSuccess(String facebookAccessToken) {
                mLoadingProgress.setBackgroundColor(0xff338800);

                Authorization.setFacebookAccessToken(LoaderActivity.this, facebookAccessToken);

                // The stored Facebook access token now makes login pick loginWithAccessToken,
                // unless an API token is also stored.
                login();
            }

            @Override
            public void onError(VolleyError error) {
                failCount++;
                int color_depth = failCount * 0x11;
                mLoadingProgress.setBackgroundColor(color_depth | 0xff330000);

                if (failCount <= 3) {
                    loginWithAuthorizationCode(authorization_code, false);
                } else {
                    resetApp();
                    Toast toast = Toast.makeText(LoaderActivity.this, R.string.login_failed, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                }
            }
        });
    }

    /**
     * register notification token to server
     */
    private void registerNotificationToken(final boolean fromFail) {
        // Stage color 0x44 and progress 40. This stage is reached once the stored or returned
        // profile is complete.
        if (fromFail) {
            mLoadingProgress.setBackgroundColor(0xff440000);

            mLoadingProgress.setProgress(40);
        }

        // The current Firebase token may be null if none has been issued yet. The token last
        // accepted by the server is kept in STATE, so the two can be compared.
        final String notificationToken = FirebaseInstanceId.getInstance().getToken();
        String registeredNotificationToken = STATE.getRegisteredNotificationToken(LoaderActivity.this);

        // When the token has not changed since the last successful registration, nothing is sent.
        // A null current token also skips registration, through the final else.
        if (registeredNotificationToken != null && notificationToken != null &&
                registeredNotificationToken.equals(notificationToken)) {
            loadData();
        } else if (notificationToken != null) {
            AccountAPI.registerNotificationTokenAsync(LoaderActivity.this, new NotificationRegistration(notificationToken), new API.VoidCallbackListener() {
                @Override
                public void onSuccess() {
                    mLoadingProgress.setBackgroundColor(0xff450000);

                    // The token is remembered only after the server accepts it, so a failed upload
                    // leaves the old value and the comparison above triggers a new attempt later.
                    STATE.setRegisteredNotificationToken(LoaderActivity.this, notificationToken);

                    loadData();
                }

                @Override
                public void onError(VolleyError error) {
                    failCount++;
                    int color_depth = failCount * 0x11;
                    mLoadingProgress.setBackgroundColor(color_depth | 0xff440000);

                    // Allows up to four attempts, like login, but running out does not reset the
                    // app: loading goes on without the token being registered.
                    if (failCount <= 3) {
                        registerNotificationToken(false);
                    } else {
                        loadData();
                    }
                }
            });
        } else {
            loadData();
        }
    }

    /**
     * Entry point for the data stages. It resets failCount and skips the taxonomy download when
     * TAXONOMY reports it is already initialized.
     */
    private void loadData() {
        failCount = 0;

        if (TAXONOMY.isInitialized()) {
            loadCars(true);
        } else {
            loadTaxonomy(true);
        }
    }

    /**
     * load taxonomy from server
     */
    private void loadTaxonomy(final boolean fromFail) {
        // Stage color 0x55 and progress 50.
        if (fromFail) {
            mLoadingProgress.setBackgroundColor(0xff550000);
            mLoadingProgress.setProgress(50);
        }
                CarsAPI.getCarModelsAsync(LoaderActivity.this, new API.ArrayListCallbackListener<CarModel>() {
                    @Override
                    public void onSuccess(ArrayList<CarModel> result) {
                        mLoadingProgress.setBackgroundColor(0xff560000);

                        // A null list is handled like an error and retried. failCount stops
                        // growing at 10, so the low byte of the color tops out at 10 * 0x11 =
                        // 0xaa, giving 0xff5500aa.
                        if (result != null) {
                            TAXONOMY.initialize(LoaderActivity.this, result);

                            failCount = 0;
                            loadCars(true);
                        } else {
                            if (failCount < 10) {
                                failCount++;
                            }
                            int color_depth = failCount * 0x11;
                            mLoadingProgress.setBackgroundColor(0xff550000 | color_depth);

                            loadTaxonomy(false);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // HTTP 403 means the session was refused, so authorization is cleared and
                        // login reopened instead of retrying. networkResponse is null for errors
                        // that carry no HTTP response, such as a timeout, and those fall through
                        // to the retry branches.
                        if(error.networkResponse != null && error.networkResponse.statusCode == 403){
                            resetApp();
                        } else if (failCount < 10) {
                            failCount++;
                            int color_depth = failCount * 0x11;
                            mLoadingProgress.setBackgroundColor(0xff550000 | color_depth);

                            loadTaxonomy(false);
                        } else {
                            int color_depth = failCount * 0x11;
                            mLoadingProgress.setBackgroundColor(0xff550000 | color_depth);

                            loadTaxonomy(false);
                        }
                    }
                });
    }

    /**
     * load cars from server. This will merge owned cars in server and device. The new cars in server will be added to device, new car in device will be added to server.
     */
    private void loadCars(final boolean fromFail) {
        // Stage color 0x66 and progress 60.
        if (fromFail) {
            mLoadingProgress.setBackgroundColor(0xff660000);
            mLoadingProgress.setProgress(60);
        }
        CarsAPI.getCarsAsync(LoaderActivity.this, new API.ArrayListCallbackListener<Car>() {
            @Override
            public void onSuccess(ArrayList<Car> cars) {
                mLoadingProgress.setBackgroundColor(0xff670000);

                // Merges the server and the device. Every server car is written locally, either
                // added or updated, and then local cars whose id is missing from the server list
                // are queued for upload. Example: server [A, B] and device [B, C] stores A,
                // updates B if any field differs, and queues [C].
                if (cars != null) {
                    // Read before the save loop. Matching below is by id only, with one pass over
                    // the server list for each local car.
                    ArrayList<Car> localCars = CARS.getCars(LoaderActivity.this);
                    ArrayList<Car> localnotfoundCars = new ArrayList<Car>();

                    for (Car serverCar : cars) {
                        saveCar(serverCar);
                    }

                    for (Car clientCar : localCars) {
                        boolean found = false;
                        for (Car serverCar : cars) {
                            if (serverCar.id.equals(clientCar.id)) {
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            localnotfoundCars.add(clientCar);
                        }
                    }

                    failCount = 0;
                    // Passes true so uploadCars shows stage 0x77 and progress 70 even when the
                    // queue is empty.
                    uploadCars(localnotfoundCars, true);
                } else {
                    if (failCount < 10) {
                        failCount++;
                    }
                    int color_depth = failCount * 0x11;
                    mLoadingProgress.setBackgroundColor(0xff660000 | color_depth);

                    loadCars(false);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if(error.networkResponse != null && error.networkResponse.statusCode == 403){
                    resetApp();
                } else if (failCount < 10) {
                    failCount++;
                    int color_depth = failCount * 0x11;
                    mLoadingProgress.setBackgroundColor(0xff660000 | color_depth);

                    loadCars(false);
                } else {
                    int color_depth = failCount * 0x11;
                    mLoadingProgress.setBackgroundColor(0xff660000 | color_depth);

                    loadCars(false);
                }
            }
        });
    }

    /**
     * A server car with no local entry of the same id is added. For an existing one, the six
     * descriptive fields are copied onto the object returned by CARS.getCar, and CARS.saveCars is
     * called only when at least one field differs, so unchanged cars cause no write.
     */
    private void saveCar(Car car) {
        Car sCar = CARS.getCar(this, car.id);
        if (sCar != null) {
            if (!sCar.name.equals(car.name) ||
                    !sCar.make.equals(car.make) ||
                    !sCar.model.equals(car.model) ||
                    !sCar.year.equals(car.year) ||
                    !sCar.gen.equals(car.gen) ||
                    !sCar.trim.equals(car.trim)) {
                sCar.name = car.name;
                sCar.make = car.make;
                sCar.model = car.model;
                sCar.year = car.year;
                sCar.gen = car.gen;
                sCar.trim = car.trim;

                CARS.saveCars(this);
            }
        } else {
            CARS.addCar(this, car);
        }
    }

    /**
     * Removes a local car by id; uploadCars calls it when the server answers an upload with an
     * error response.
     */
    private void deleteCar(Car car) {
        CARS.deleteCar(this, car.id);
    }

    /**
     * Uploads queued cars one at a time, always taking the head of carsOutbox, and recurses from
     * each callback until the list is empty. The same list object is passed to every call and
     * shrinks as cars are removed from it.
     */
    private void uploadCars(final ArrayList<Car> carsOutbox, final boolean fromFail) {
        if (fromFail) {
            mLoadingProgress.setBackgroundColor(0xff770000);
            mLoadingProgress.setProgress(70);
        }
        if (carsOutbox.size() > 0) {
            final Car car = carsOutbox.get(0);

            CarsAPI.addCarAsync(this, car, new API.VoidCallbackListener() {
                @Override
                public void onSuccess() {
                    mLoadingProgress.setBackgroundColor(0xff778800);

                    // Removed by reference once the server accepts it, and then the next head is
                    // sent. Passing true applies the stage color and progress 70 again for each
                    // car.
                    carsOutbox.remove(car);

                    failCount = 0;
                    uploadCars(carsOutbox, true);
                }

                @Override
                public void onError(VolleyError error) {
                    if(error.networkResponse != null && error.networkResponse.statusCode == 403){
                        resetApp();
                    } else if (failCount < 10) {
                        failCount++;
                        int color_depth = failCount * 0x11;
                        mLoadingProgress.setBackgroundColor(0xff770000 | color_depth);

                        // A ServerError, where the server sent an error response, drops the car
                        // from both the queue and the device, so it is not sent again. Any other
                        // error resends the same car.
                        if (error instanceof ServerError) {
                            deleteCar(car);
                            carsOutbox.remove(car);
                        }

                        uploadCars(carsOutbox, false);
                    } else {
                        int color_depth = failCount * 0x11;
                        mLoadingProgress.setBackgroundColor(0xff770000 | color_depth);

                        if (error instanceof ServerError) {
                            deleteCar(car);
                            carsOutbox.remove(car);
                        }

                        uploadCars(carsOutbox, false);
                    }
                }
            });
        } else {
            // The queue is empty. If the device has no cars at all, the user must add one first;
            // onActivityResult continues with getActiveOrders when that screen returns OK and cars
            // exist.
            if(CARS.getCars(this).size() == 0)
                promptAddCars();
            else {
                failCount = 0;
                getActiveOrders(true);
            }
        }
    }

    private void promptAddCars(){
        SEGUE.performAddCarsSegue(LoaderActivity.this);
    }

    /**
     * Stage color 0x88 and progress 80. HTTP 403 resets the app, and other errors retry with no
     * limit, as in loadTaxonomy.
     */
    private void getActiveOrders(final boolean fromFail){
        if (fromFail) {
            mLoadingProgress.setBackgroundColor(0xff880000);
            mLoadingProgress.setProgress(80);
        }
        OrderAPI.getActiveOrdersV2Async(this, new API.ArrayListCallbackListener<OrderV2>() {
            @Override
            public void onSuccess(ArrayList<OrderV2> result) {
                mLoadingProgress.setBackgroundColor(0xff890000);

                // Caches the active orders and clears any cached order history held by HISTORYV2.
                HISTORYV2.setActiveOrders(result);
                HISTORYV2.setOrderHistory(null);

                failCount = 0;
                getPendingReviews(true);
            }

            @Override
            public void onError(VolleyError error) {
                if(error.networkResponse != null && error.networkResponse.statusCode == 403){
                    resetApp();
                } else if(failCount < 10){
                    failCount++;
                    int color_depth = failCount * 0x11;
                    mLoadingProgress.setBackgroundColor(0xff880000 | color_depth);

                    getActiveOrders(false);
                } else {
                    int color_depth = failCount * 0x11;
                    mLoadingProgress.setBackgroundColor(0xff880000 | color_depth);

                    getActiveOrders(false);
                }
            }
        });
    }

    /**
     * Stage color 0x99 and progress 90. It fetches one unrated order, using the same 403 and retry
     * handling as the stages before.
     */
    private void getPendingReviews(final boolean fromFail){
        if (fromFail) {
            mLoadingProgress.setBackgroundColor(0xff990000);
            mLoadingProgress.setProgress(90);
        }
        OrderAPI.getUnratedOrderAsync(this, new API.ObjectCallbackListener<Order>() {
            @Override
            public void onSuccess(Order result) {
                mLoadingProgress.setBackgroundColor(0xff9a0000);

                // The result is stored as received, then loading finishes.
                HISTORY.setUnratedOrder(result);

                proceedToMain();
            }

            @Override
            public void onError(VolleyError error) {
                if(error.networkResponse != null && error.networkResponse.statusCode == 403){
                    resetApp();
                } else if(failCount < 10){
                    failCount++;
                    int color_depth = failCount * 0x11;
                    mLoadingProgress.setBackgroundColor(0xff990000 | color_depth);

                    getPendingReviews(false);
                } else {
                    int color_depth = failCount * 0x11;
                    mLoadingProgress.setBackgroundColor(0xff990000 | color_depth);

                    getPendingReviews(false);
                }
            }
        });
    }

    /**
     * Replaces the looping outer and background spins with one-shot 180-degree turns that slow to
     * a stop under decelerate_quint. The inner hexagon keeps looping. The main screen opens after
     * a 1200 ms delay.
     */
    private void proceedToMain(){
        mAnimationOuter.cancel();
        mAnimationBackground1.cancel();
        mAnimationBackground2.cancel();

        // The durations are reversed compared with the loops: the outer ring now takes 1690 ms and
        // the second background 1000 ms.
        mAnimationOuter = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                mHexagonOuter.setRotation(180 * interpolatedTime);
            }
        };

        mAnimationOuter.setDuration(1690);
        mAnimationOuter.setFillAfter(true);
        mAnimationOuter.setInterpolator(this, android.R.interpolator.decelerate_quint);

        mHexagonOuter.startAnimation(mAnimationOuter);

        mAnimationBackground1 = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                mHexagonBackground1.setRotation(180 * interpolatedTime);
            }
        };

        mAnimationBackground1.setDuration(1300);
        mAnimationBackground1.setFillAfter(true);
        mAnimationBackground1.setInterpolator(this, android.R.interpolator.decelerate_quint);

        mHexagonBackground1.startAnimation(mAnimationBackground1);

        mAnimationBackground2 = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                mHexagonBackground2.setRotation(180 * interpolatedTime);
            }
        };

        mAnimationBackground2.setDuration(1000);
        mAnimationBackground2.setFillAfter(true);
        mAnimationBackground2.setInterpolator(this, android.R.interpolator.decelerate_quint);

        mHexagonBackground2.startAnimation(mAnimationBackground2);

        // The Handler is bound to the looper of the calling thread. At 1200 ms the 1000 ms spin
        // has finished, but the 1300 and 1690 ms spins are still running when the main screen
        // opens.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mLoadingProgress.setProgress(100);

                SEGUE.performMainSegue(LoaderActivity.this);

                // Called right after the main screen is requested, so the fade replaces the
                // default transition for that switch.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }, 1200);
    }

    /**
     * Resumes the chain after a child screen returns. The result codes LOGOUT, GOTO_ORDER and
     * GOTO_SETTINGS are checked first, so they take effect whichever screen sent them; only after
     * that is the request code used.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT.LOGOUT.CODE) {
            SEGUE.unwindSegue(this, RESULT.LOGOUT);
        } else if (resultCode == RESULT.GOTO_ORDER.CODE) {
            SEGUE.performMainSegue(this);
        } else if (resultCode == RESULT.GOTO_SETTINGS.CODE) {
            SEGUE.performMainSegue(this, R.id.nav_settings);
        } else if (requestCode == REQUEST.REGISTRATION.CODE) {
            // Registration must end with OK. Any other result opens registration again, so the
            // chain cannot continue without a profile.
            if (resultCode == RESULT.OK.CODE) {
                failCount = 0;
                registerNotificationToken(true);
            } else {
                SEGUE.performRegistrationSegue(this);
            }
        } else if (requestCode == REQUEST.FB_LOGIN.CODE) {
            // Handles the Account Kit result. An error is shown as a toast and a cancel does
            // nothing. Otherwise an access token, or failing that an authorization code, is stored
            // before login runs the credential choice again.
            final AccountKitLoginResult loginResult = (AccountKitLoginResult) data.getParcelableExtra("account_kit_log_in_result");
            if (loginResult.getError() != null) Toast.makeText(this, loginResult.getError().getErrorType().getMessage(), Toast.LENGTH_LONG).show();
            else if (!loginResult.wasCancelled()) {
                if (loginResult.getAccessToken() != null) {
                    Authorization.setFacebookAccessToken(this, loginResult.getAccessToken().getToken());

                    login();
                } else {
                    String authorization_code = loginResult.getAuthorizationCode();

                    if(authorization_code != null){
                        Authorization.setFacebookAuthorizationCode(LoaderActivity.this, authorization_code);

                        login();
                    } else {
                        resetApp();
                        Toast toast = Toast.makeText(LoaderActivity.this, R.string.login_failed, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, 0);
                        toast.show();
                    }
                }
            }
        } else if(requestCode == REQUEST.ADD_CARS.CODE){
            // OK with cars present continues to the orders stage. OK with still no cars reopens
            // the add-cars screen, and any other result finishes with BACK.
            if(resultCode == RESULT.OK.CODE) {
                if (CARS.getCars(this).size() > 0) {
                    failCount = 0;
                    getActiveOrders(true);
                } else {
                    promptAddCars();
                }
            } else {
                SEGUE.unwindSegue(this, RESULT.BACK);
            }
        } else if(requestCode == REQUEST.MAIN.CODE){
            // Coming back from the main screen finishes this activity with BACK.
            SEGUE.unwindSegue(this, RESULT.BACK);
        }
    }
}
