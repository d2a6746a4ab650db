/*
 * Builds the settings screen for a signed-in user: it fills the profile, home address, home
 * details and language rows from values stored through Authorization and LOCALE, and wires each
 * row to a dialog or picker. The home-address, home-details and manual-address paths all end in
 * the same step: build a HomeAddressRegistration, show a spinner, call
 * AccountAPI.registerHomeAddressAsync, and write the five home fields back through Authorization
 * only once the server call succeeds. Place picking runs through the host activity, which must
 * hand the chosen place back through onPickPlace. Logout and language changes finish by handing
 * control back to the activity through SEGUE.unwindSegue.
 */
package pellevio.montirid.activities.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;

import pellevio.montirid.MainActivity;
import pellevio.montirid.MontirApplication;
import pellevio.montirid.R;
import pellevio.montirid.api.API;
import pellevio.montirid.api.AccountAPI;
import pellevio.montirid.api.Authorization;
import pellevio.montirid.data.LOCALE;
import pellevio.montirid.data.STATE;
import pellevio.montirid.helpers.Avatar;
import pellevio.montirid.helpers.BusinessRule;
import pellevio.montirid.intents.FIREBASE;
import pellevio.montirid.intents.REQUEST;
import pellevio.montirid.intents.RESULT;
import pellevio.montirid.intents.SEGUE;
import pellevio.montirid.model.HomeAddressRegistration;
import pellevio.montirid.widget.RoundedImageView;

/**
 * Must be hosted by a MainActivity that also implements OnSaveSettingsListener: onCreateView casts
 * the host to MainActivity and onAttach throws otherwise.
 */
public class SettingsFragment extends Fragment {
	
	private RoundedImageView	mProfilePicture;
	private TextView			mProfileName;
	private FrameLayout			mHomeAddress;
	private TextView			mHomeAddressText;
	private FrameLayout			mHomeLocationDetails;
	private TextView			mHomeLocationDetailsText;
	private Button				mEditAccount;

	private LinearLayout		mLanguageSection;
	private FrameLayout			mLanguage;
	private ImageView			mLanguageFlag;
	private TextView			mLanguageText;
	
	private FrameLayout			mLogout;

	/**
	 * Host activity, set in onAttach and cleared in onDetach; the interface it is typed as
	 * declares no methods.
	 */
	private OnSaveSettingsListener	mListener;
	
	public SettingsFragment() {
		// Required empty public constructor
	}

	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	/**
	 * Index of the row last tapped in the language dialog: 0 system default, 1 Indonesian, 2
	 * English. Each click on the language row resets it to the current language, the single-choice
	 * listener overwrites it, and the OK handler reads it.
	 */
	private int tempSelectedLanguage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView inflates the layout, so any language it applies is in place
		// when the layout's strings are resolved.
		MontirApplication.updateLanguage(getActivity().getApplicationContext());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, container, false);
		
		final MainActivity mainActivity = ((MainActivity)this.getActivity());
		// Hides the main activity's tabs while this screen is shown.
		mainActivity.tabLayout.setVisibility(View.GONE);
		
		mProfilePicture		= (RoundedImageView) view.findViewById(R.id.profile_picture);
		mProfileName 		= (TextView) view.findViewById(R.id.profile_name);
		mHomeAddress		= (FrameLayout) view.findViewById(R.id.home_address);
		mHomeAddressText	= (TextView) view.findViewById(R.id.home_address_text);
		mHomeLocationDetails	= (FrameLayout) view.findViewById(R.id.home_location_details);
		mHomeLocationDetailsText= (TextView) view.findViewById(R.id.home_location_details_text);
		mEditAccount		= (Button) view.findViewById(R.id.edit_account);
		mLanguageSection	= (LinearLayout) view.findViewById(R.id.language_section);
		mLanguage			= (FrameLayout) view.findViewById(R.id.language);
		mLanguageFlag		= (ImageView) view.findViewById(R.id.language_flag);
		mLanguageText		= (TextView) view.findViewById(R.id.language_text);
		mLogout				= (FrameLayout) view.findViewById(R.id.logout);
		
		// The language picker is offered only from API level 17 upward; on older devices the whole
		// section is removed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mLanguageSection.setVisibility(View.GONE);
		}
		
		updateProfile();
		
		if (mHomeAddress != null) {
			mHomeAddress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
					
					Authorization.getHomeLatitude(SettingsFragment.this.getContext());
					Authorization.getHomeLongitude(SettingsFragment.this.getContext());
					
					try {
						// Started on the activity rather than the fragment, so the result comes
						// back to the activity under REQUEST.PICK_LOCATION.CODE and must be passed
						// on to onPickPlace from there.
						SettingsFragment.this.getActivity().startActivityForResult(builder.build(SettingsFragment.this.getActivity()), REQUEST.PICK_LOCATION.CODE);
					} catch (GooglePlayServicesRepairableException e) {
						GoogleApiAvailability api = GoogleApiAvailability.getInstance();
						// A repairable error leads to a fresh availability check; if Play services
						// now report SUCCESS, nothing more happens and the user can tap again.
						int result = api.isGooglePlayServicesAvailable(SettingsFragment.this.getContext());
						if (result != ConnectionResult.SUCCESS) {
							// fall back to manual input when the error cannot be resolved by the user
							if (!api.isUserResolvableError(result)
									|| !api.showErrorDialogFragment(SettingsFragment.this.getActivity(), result, REQUEST.PLAY_SERVICES_RESULUTION.CODE)) {
								// With a null LatLng, manualInputAddress only shows the "pick a
								// location with a street address" notice, so no address is saved
								// on this path.
								SettingsFragment.this.manualInputAddress(null, null);
							}
						}
					} catch (GooglePlayServicesNotAvailableException e) {
						// Same notice as above when Play services are missing altogether.
						SettingsFragment.this.manualInputAddress(null, null);
					}
				}
			});
		}
		
		// The row switches from its placeholder to the stored address, in black, only when a home
		// location name is stored.
		if (mHomeAddressText != null && Authorization.getHomeLocationName(getContext()) != null) {
			mHomeAddressText.setText(Authorization.getHomeAddress(this.getContext()));
			mHomeAddressText.setTextColor(Color.BLACK);
		}

		if (mHomeLocationDetails != null) {
			mHomeLocationDetails.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					View dialogView = View.inflate(SettingsFragment.this.getContext(), R.layout.edittext_dialog, null);
					builder.setView(dialogView);

					final EditText editText = (EditText) dialogView.findViewById(R.id.edit);
					// Pre-fills the field only when the stored details hold something other than
					// whitespace.
					String currentHomeDetails = Authorization.getHomeLocationDetails(SettingsFragment.this.getContext());
					if (currentHomeDetails != null && currentHomeDetails.trim().length() > 0) {
						editText.setText(currentHomeDetails);
					}

					builder.setTitle(R.string.home_location_details);
					builder.setMessage(R.string.provide_extra_guidance_to_home_address);

					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String details = editText.getText().toString();
							// Resends the whole stored home record with only the details replaced.
							// Text that is empty after trimming becomes null, for example "   " is
							// sent as null, which clears the details.
							final HomeAddressRegistration homeAddressRegistration = new HomeAddressRegistration(
									Authorization.getHomeLocationName(SettingsFragment.this.getContext()),
									Authorization.getHomeAddress(SettingsFragment.this.getContext()),
									Authorization.getHomeLatitude(SettingsFragment.this.getContext()),
									Authorization.getHomeLongitude(SettingsFragment.this.getContext()),
									details.trim().length() > 0 ? details : null);

							final ProgressDialog progressDialog = new ProgressDialog(SettingsFragment.this.getContext());
							progressDialog.setMessage(mainActivity.getString(R.string.saving_home_location_details));
							progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							progressDialog.setIndeterminate(true);
							progressDialog.show();

							// Local storage and the label change only in onSuccess, so a failed
							// request leaves the stored details and the screen as they were.
							AccountAPI.registerHomeAddressAsync(SettingsFragment.this.getContext(), homeAddressRegistration, new API.VoidCallbackListener() {
								@Override
								public void onSuccess() {
									progressDialog.dismiss();
									Authorization.setHomeLocationName(SettingsFragment.this.getContext(), homeAddressRegistration.homeLocationName);
									Authorization.setHomeAddress(SettingsFragment.this.getContext(), homeAddressRegistration.homeAddress);
									Authorization.setHomeLatitude(SettingsFragment.this.getContext(), homeAddressRegistration.homeLatitude);
									Authorization.setHomeLongitude(SettingsFragment.this.getContext(), homeAddressRegistration.homeLongitude);
									Authorization.setHomeLocationDetails(SettingsFragment.this.getContext(), homeAddressRegistration.homeLocationDetails);

									// A null result puts the grey placeholder hint back, matching
									// how the row looks when nothing is stored.
									if (homeAddressRegistration.homeLocationDetails != null) {
										mHomeLocationDetailsText.setText(homeAddressRegistration.homeLocationDetails);
										mHomeLocationDetailsText.setTextColor(Color.BLACK);
									} else {
										mHomeLocationDetailsText.setText(R.string.additional_guidance_to_your_home_address);
										mHomeLocationDetailsText.setTextColor(Color.GRAY);
									}
								}

								@Override
								public void onError(VolleyError error) {
									progressDialog.dismiss();
									AlertDialog.Builder b = new AlertDialog.Builder(SettingsFragment.this.getContext());
									b.setMessage(R.string.failed_to_save_home_location_details);
									b.setPositiveButton(R.string.ok_button, null);
									b.create().show();
								}
							});
						}
					});

					builder.setNegativeButton(R.string.cancel_button, null);
					builder.create().show();
				}
			});
		}
		// Stored details replace the placeholder at startup; an empty stored string would still
		// pass this check and show as blank black text.
		if (mHomeLocationDetailsText != null && Authorization.getHomeLocationDetails(getContext()) != null) {
			mHomeLocationDetailsText.setText(Authorization.getHomeLocationDetails(SettingsFragment.this.getContext()));
			mHomeLocationDetailsText.setTextColor(Color.BLACK);
		}

		if (mLanguage != null) {
			mLanguage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final CharSequence[] languages = new CharSequence[3];
					languages[0] = getString(R.string.system_default);
					languages[1] = getString(R.string.indonesian);
					languages[2] = getString(R.string.english);
					
					String lang = LOCALE.getLanguage(getContext());
					int selectedLanguage = 0;
					// Maps the stored language to a dialog index: null means system default (0),
					// "id" gives 1, and every other non-null code gives 2.
					if (lang != null) {
						if (lang.equals("id")) {
							selectedLanguage = 1;
						} else {
							selectedLanguage = 2;
						}
					}
					
					tempSelectedLanguage = selectedLanguage;
					
					// Final copy of the starting index, so the OK handler can tell whether the
					// choice changed after tempSelectedLanguage is overwritten.
					final int selectedLang = selectedLanguage;
					
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					
					builder.setSingleChoiceItems(languages, tempSelectedLanguage, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							SettingsFragment.this.tempSelectedLanguage = which;
						}
						
					});
					
					builder.setTitle(R.string.pick_language);
					builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Choosing the already active language and pressing OK does nothing.
							// Any real change saves the new language, updates the row, then
							// unwinds with RESULT.GOTO_SETTINGS.
							if (selectedLang != tempSelectedLanguage) {
								switch (SettingsFragment.this.tempSelectedLanguage) {
								case 0: // default
									// Passing null as the language selects the system default.
									MontirApplication.updateLanguage(getContext(), null);
									mLanguageFlag.setImageResource(R.drawable.ic_language);
									mLanguageText.setText(R.string.system_default);
									SEGUE.unwindSegue(SettingsFragment.this.getActivity(), RESULT.GOTO_SETTINGS);
									break;
								case 1: // ID
									MontirApplication.updateLanguage(getContext(), "id");
									mLanguageFlag.setImageResource(R.drawable.flag_id);
									mLanguageText.setText(R.string.indonesian);
									SEGUE.unwindSegue(SettingsFragment.this.getActivity(), RESULT.GOTO_SETTINGS);
									break;
								case 2:
									MontirApplication.updateLanguage(getContext(), "en");
									mLanguageFlag.setImageResource(R.drawable.flag_gb);
									mLanguageText.setText(R.string.english);
									SEGUE.unwindSegue(SettingsFragment.this.getActivity(), RESULT.GOTO_SETTINGS);
									break;
								}
							}
						}
					});
					builder.setNegativeButton(R.string.cancel_button, null);
					builder.create().show();
				}
				
			});
		}
		
		// Sets the row at startup: "id" and "en" get their flag and label, null gets the generic
		// icon; any other code leaves the row as the layout defines it.
		if (mLanguageText != null) {
			String lang = LOCALE.getLanguage(getContext());
			if (lang != null) {
				if (lang.equals("id")) {
					mLanguageFlag.setImageResource(R.drawable.flag_id);
					mLanguageText.setText(R.string.indonesian);
				} else if (lang.equals("en")) {
					mLanguageFlag.setImageResource(R.drawable.flag_gb);
					mLanguageText.setText(R.string.english);				
				}
			} else {
				mLanguageFlag.setImageResource(R.drawable.ic_language);
				mLanguageText.setText(R.string.system_default);				
			}
		}
		
		if (mLogout != null) {
			mLogout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle(R.string.logout_prompt);
					builder.setMessage(R.string.logout_from_this_device);
					builder.setPositiveButton(R.string.logout_button, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							final ProgressDialog progressDialog = new ProgressDialog(getContext());
							progressDialog.setMessage(mainActivity.getString(R.string.logging_out));
							progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							progressDialog.setIndeterminate(true);
							progressDialog.show();
							// Local session data is cleared only after the server confirms the
							// logout; on error the user stays signed in and sees a failure dialog.
							AccountAPI.logoutAsync(getContext(), new API.VoidCallbackListener() {
								
								@Override
								public void onSuccess() {
									progressDialog.dismiss();
									
									// Ends the Facebook login session only when one is active.
									if (AccessToken.getCurrentAccessToken() != null)
										LoginManager.getInstance().logOut();
									
									// Clears the stored account and app state before the logout
									// event is logged and control returns with RESULT.LOGOUT.
									Authorization.clear(getContext());
									STATE.clear(getContext());
									FIREBASE.logLogout(getContext());
									SEGUE.unwindSegue(SettingsFragment.this.getActivity(), RESULT.LOGOUT);
								}
								
								@Override
								public void onError(VolleyError error) {
									progressDialog.dismiss();
									AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
									builder.setTitle(R.string.logout_failed);
									builder.setMessage(R.string.unable_to_logout);
									builder.setPositiveButton(R.string.ok_button, null);
									builder.create().show();
								}
							});
						}
					});
					builder.setNegativeButton(R.string.cancel_button, null);
					builder.create().show();
				}
				
			});
		}

		return view;
	}

	
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time if the host does not implement OnSaveSettingsListener.
        if (context instanceof OnSaveSettingsListener) {
            mListener = (OnSaveSettingsListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the detached fragment does not keep the activity alive.
        mListener = null;
    }
	
	/**
	 * Receives the place picked by the user and passes it to BusinessRule.evaluatePickedPlace,
	 * which answers through exactly one of three callbacks: onPass with a usable name, address and
	 * position; onRequireManualInput when the address is not clear enough; or onError with a title
	 * and message to show.
	 */
	public void onPickPlace(final Place place) {
		BusinessRule.evaluatePickedPlace(this.getContext(), place, new BusinessRule.PlacePickerListener() {
			@Override
			public void onPass(String locationName, String address, LatLng latLng) {
				// Keeps the stored home details, so only the name, address and coordinates change.
				final HomeAddressRegistration homeAddressRegistration = new HomeAddressRegistration(
						locationName, 
						address,
						latLng.latitude,
						latLng.longitude,
                        Authorization.getHomeLocationDetails(SettingsFragment.this.getContext())
				);
				
				final ProgressDialog progressDialog = new ProgressDialog(SettingsFragment.this.getContext());
				progressDialog.setMessage(SettingsFragment.this.getContext().getString(R.string.saving_home_address));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setIndeterminate(true);
				progressDialog.show();
				
				// As with the details dialog, the five fields are stored locally only after the
				// server accepts the record, then the address row shows the new address.
				AccountAPI.registerHomeAddressAsync(SettingsFragment.this.getContext(), homeAddressRegistration, new API.VoidCallbackListener() {
					@Override
					public void onSuccess() {
						progressDialog.dismiss();
						Authorization.setHomeLocationName(SettingsFragment.this.getContext(), homeAddressRegistration.homeLocationName);
						Authorization.setHomeAddress(SettingsFragment.this.getContext(), homeAddressRegistration.homeAddress);
						Authorization.setHomeLatitude(SettingsFragment.this.getContext(), homeAddressRegistration.homeLatitude);
						Authorization.setHomeLongitude(SettingsFragment.this.getContext(), homeAddressRegistration.homeLongitude);
                        Authorization.setHomeLocationDetails(SettingsFragment.this.getContext(), homeAddressRegistration.homeLocationDetails);
						mHomeAddressText.setText(homeAddressRegistration.homeAddress);
						mHomeAddressText.setTextColor(Color.BLACK);
					}
					@Override
					public void onError(VolleyError error) {
						progressDialog.dismiss();
						AlertDialog.Builder b = new AlertDialog.Builder(SettingsFragment.this.getContext());
						b.setMessage(R.string.failed_to_save_home_address);
						b.setPositiveButton(R.string.ok_button, null);
						b.create().show();
					}
				});
			}
	
			@Override
			public void onRequireManualInput(final String locationName, final LatLng latLng) {
				// go to manual input
				final AlertDialog.Builder builderConfirm = new AlertDialog.Builder(SettingsFragment.this.getContext());
				builderConfirm.setTitle(R.string.address_unclear_prompt);
				builderConfirm.setMessage(R.string.you_did_not_pick_place_with_clear_address);
				builderConfirm.setPositiveButton(R.string.ok_button, null);
				builderConfirm.setNeutralButton(R.string.enter_address, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SettingsFragment.this.manualInputAddress(locationName, latLng);
					}
				});
				builderConfirm.create().show();
			}
	
			@Override
			public void onError(String title, String message) {
				new AlertDialog.Builder(SettingsFragment.this.getContext())
						.setTitle(title).setMessage(message)
						.setPositiveButton(R.string.ok_button, null).create().show();
			}
		}
		);
	}
	
	/**
	 * Lets the user type an address for a position already known. Without a LatLng there is
	 * nothing to attach the text to, so only a notice is shown and nothing is saved.
	 */
	private void manualInputAddress(final String locationName, final LatLng latLng) {
		if (latLng == null) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(SettingsFragment.this.getContext());
			dialog.setTitle(R.string.sorry_prompt);
			dialog.setMessage(R.string.pick_location_with_street_address);
			dialog.setPositiveButton(R.string.ok_button, null);

			dialog.create().show();
		} else {
			final AlertDialog.Builder builder = new AlertDialog.Builder(SettingsFragment.this.getContext());
			View view = View.inflate(SettingsFragment.this.getContext(), R.layout.edittext_dialog, null);
			builder.setView(view);

			final EditText editText = (EditText) view.findViewById(R.id.edit);
			
			builder.setTitle(R.string.enter_address_prompt);
			builder.setMessage(R.string.enter_exact_address_where_you_park);
			
			builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String address = editText.getText().toString();
                    // Checks run on the trimmed text, though the untrimmed text is what gets
                    // saved. For example "  Jl Mawar " trims to 8 characters and is refused as too
                    // short, while a 10-character trimmed address passes.
                    if (address.trim().length() == 0) {
                        new AlertDialog.Builder(SettingsFragment.this.getContext())
                                .setTitle(R.string.address_empty_prompt).setPositiveButton(R.string.ok_button, null).create().show();
                    } else if (address.trim().length() < 10) {
                        new AlertDialog.Builder(SettingsFragment.this.getContext())
                                .setTitle(R.string.address_too_short_prompt).setPositiveButton(R.string.ok_button, null).create().show();
                    } else {
                        // A null location name falls back to the generic home-address string; the
                        // stored home details are carried over unchanged.
                        final HomeAddressRegistration homeAddressRegistration = new HomeAddressRegistration(
                                locationName != null ? locationName : getString(R.string.home_address),
                                address,
                                latLng.latitude,
                                latLng.longitude,
                                Authorization.getHomeLocationDetails(SettingsFragment.this.getContext())
                        );

                        final ProgressDialog progressDialog = new ProgressDialog(SettingsFragment.this.getContext());
                        progressDialog.setMessage(SettingsFragment.this.getContext().getString(R.string.saving_home_address));
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setIndeterminate(true);
                        progressDialog.show();

                        // Saved the same way as the picker path: local fields and the address row
                        // change only on success, and failure shows an error.
                        AccountAPI.registerHomeAddressAsync(SettingsFragment.this.getContext(), homeAddressRegistration, new API.VoidCallbackListener() {
                            @Override
                            public void onSuccess() {
                                progressDialog.dismiss();
                                Authorization.setHomeLocationName(SettingsFragment.this.getContext(), homeAddressRegistration.homeLocationName);
                                Authorization.setHomeAddress(SettingsFragment.this.getContext(), homeAddressRegistration.homeAddress);
                                Authorization.setHomeLatitude(SettingsFragment.this.getContext(), homeAddressRegistration.homeLatitude);
                                Authorization.setHomeLongitude(SettingsFragment.this.getContext(), homeAddressRegistration.homeLongitude);
                                Authorization.setHomeLocationDetails(SettingsFragment.this.getContext(), homeAddressRegistration.homeLocationDetails);
                                mHomeAddressText.setText(homeAddressRegistration.homeAddress);
                                mHomeAddressText.setTextColor(Color.BLACK);
                            }
                            @Override
                            public void onError(VolleyError error) {
                                progressDialog.dismiss();
                                AlertDialog.Builder b = new AlertDialog.Builder(SettingsFragment.this.getContext());
                                b.setMessage(R.string.failed_to_save_home_address);
                                b.setPositiveButton(R.string.ok_button, null);
                                b.create().show();
                            }
                        });
                    }
                }
            });
			builder.setNegativeButton(R.string.cancel_button, null);
			builder.create().show();		
		}
	}
	
	/**
	 * Fills the profile header from stored account values; it is public and can be called again to
	 * refresh the header.
	 */
	public void updateProfile() {
		String userName		= Authorization.getUserName(getContext());
		String userGender	= Authorization.getUserGender(getContext());
		String userAvatar	= Authorization.getUserSelectedAvatar(getContext());
		String userPicture	= Authorization.getUserUploadedAvatar(getContext());
		
        // An uploaded picture takes priority and is not loaded here; otherwise a chosen avatar is
        // used, and failing that a default image for "Male" or "Female". Any other gender value,
        // or none, leaves the view as it is.
        if (userPicture == null) {
            if (userAvatar != null) {
                mProfilePicture.setImageResource(Avatar.toAvatarRes(userAvatar, userGender));
            } else if (userGender != null) {
                if (userGender.equals("Male"))
                    mProfilePicture.setImageResource(R.drawable.male7);
                else if (userGender.equals("Female"))
                    mProfilePicture.setImageResource(R.drawable.female4);
            }
        }
        
        if (userName != null)
        	if (mProfileName != null)
        		mProfileName.setText(userName);
        
        // Each call replaces the edit button's click listener, so calling this again does not
        // stack handlers.
        if (mEditAccount != null) {
        	mEditAccount.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					SEGUE.performEditProfileSegue(SettingsFragment.this.getActivity());
				}
        		
        	});
        }
	}
	
	/**
	 * Type the host activity must implement, checked in onAttach; it declares no methods.
	 */
	public interface OnSaveSettingsListener {
		
	}


}
