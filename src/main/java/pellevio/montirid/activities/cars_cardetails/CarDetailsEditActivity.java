/*
 * Lets the user add a new car or edit a stored one, using a name field and four chained spinners
 * for make, model, year and trim. The car ID from the launching intent picks the mode. Without
 * one, every spinner after make starts empty and disabled; with one, the stored car fills and
 * locks all four. Each selection goes through setMake, setModel, setYearName and setTrim, which
 * store the choice, reload the next spinner from TAXONOMY and reset everything after it. The trim
 * step also swaps the toolbar menu between complete and incomplete variants. Save and delete call
 * CarsAPI first, and only change the local CARS store and leave the screen when the request
 * succeeds.
 */
package pellevio.montirid.activities.cars_cardetails;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import pellevio.montirid.MontirApplication;
import pellevio.montirid.R;
import pellevio.montirid.api.API;
import pellevio.montirid.api.CarsAPI;
import pellevio.montirid.data.CARS;
import pellevio.montirid.data.CART;
import pellevio.montirid.data.LOCALE;
import pellevio.montirid.data.TAXONOMY;
import pellevio.montirid.intents.RESULT;
import pellevio.montirid.intents.SEGUE;
import pellevio.montirid.model.Car;
import pellevio.montirid.model.Generation;
import pellevio.montirid.model.OrderGroup;
import pellevio.montirid.widget.NoDefaultSpinner;
import pellevio.montirid.widget.NotifiableActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CarDetailsEditActivity extends NotifiableActivity {

    private EditText mCarNameEdit = null;
    private NoDefaultSpinner mCarMakeSpinner = null;
    private NoDefaultSpinner mCarModelSpinner = null;
    private NoDefaultSpinner mCarYearSpinner = null;
    private NoDefaultSpinner mCarTrimSpinner = null;

    /**
     * Car being edited, taken from the intent. Null means add mode, which selects the add menus
     * and onAddCarAsync, and makes onDelete do nothing.
     */
    private String mCarId = null;
    /**
     * Name sent on save. It holds the stored name in edit mode, the default name after a model is
     * picked, or whatever the name dialog produced.
     */
    private String mName = null;
    /**
     * Stored name of the edited car. It stays null when adding, so the free-name search in
     * setModel always runs in that mode.
     */
    private String mOriginalName = null;
    private String mMake = null;
    private String mModel = null;
    /**
     * Backing lists for the model, year and trim spinners, used to turn a selected position back
     * into a value. Each is null whenever its spinner shows the empty list, and the listeners then
     * pass null to the setter.
     */
    private ArrayList<String> mModelNames = null;
    /**
     * Numeric year and generation name, both derived from the chosen year label by setYearName.
     * Both stay null until a label resolves to a year and a generation.
     */
    private Integer mYear = null;
    private String mGen = null;
    /**
     * Year label as shown in the spinner. TAXONOMY uses this label, not the number, as the key for
     * generation and trim lookups.
     */
    private String mYearName = null;
    private ArrayList<String> mYearNames = null;
    private String mTrim = null;
    private ArrayList<String> mTrimNames = null;

    private Toolbar mToolbar = null;

    /**
     * Shared placeholder list for spinners that have nothing to offer yet.
     */
    private final ArrayList<String> mEmptyList = TAXONOMY.getEmptyList();
    /**
     * Make list loaded once per activity. A make spinner position indexes straight into it, which
     * is why the make listener has no null check.
     */
    private final ArrayList<String> mMakeNames = TAXONOMY.getMakeNames();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MontirApplication.updateLanguage(this);

        setContentView(R.layout.activity_car_details_edit);

        // Elements
        mCarNameEdit = (EditText) findViewById(R.id.car_name);
        mCarMakeSpinner = (NoDefaultSpinner) findViewById(R.id.car_make);
        mCarModelSpinner = (NoDefaultSpinner) findViewById(R.id.car_model);
        mCarYearSpinner = (NoDefaultSpinner) findViewById(R.id.car_year);
        mCarTrimSpinner = (NoDefaultSpinner) findViewById(R.id.car_trim);

        // Tapping the name opens a dialog instead of editing in place. The dialog is prefilled
        // with the current text unless that text is blank.
        mCarNameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AlertDialog.Builder alert = new AlertDialog.Builder(CarDetailsEditActivity.this);
                View view = View.inflate(CarDetailsEditActivity.this, R.layout.edittext_dialog, null);
                alert.setView(view);

                final String name = mCarNameEdit.getText().toString();
                final EditText editText = (EditText) view.findViewById(R.id.edit);
                if (name.trim().length() > 0) editText.setText(name);

                alert.setTitle(R.string.car_name);
                alert.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Saved the name
                        String name = editText.getText().toString();
                        // A blank entry clears the field and falls back to the hint, which holds
                        // the default name built in onCreate or setModel. This way mName is not
                        // left blank by the dialog.
                        if (name.trim().length() > 0) {
                            mCarNameEdit.setText(name);
                            mName = name;
                        } else {
                            mCarNameEdit.setText(null);
                            mName = mCarNameEdit.getHint().toString();
                        }
                    }
                });
                alert.setNegativeButton(R.string.cancel_button, null);

                alert.create().show();
            }
        });

        // Each listener maps a position to a value and hands it to the matching setter. Every
        // setter ignores a value equal to the current one, so a spinner that reports the
        // already-loaded value (as in edit mode) does not reset the fields after it.
        mCarMakeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                String make = mMakeNames.get(pos);
                setMake(make);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                setMake(null);
            }
        });

        mCarModelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                String model = (mModelNames != null) ? mModelNames.get(pos) : null;
                setModel(model);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                setModel(null);
            }
        });

        mCarYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                String yearName = (mYearNames != null) ? mYearNames.get(pos) : null;
                setYearName(yearName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                setYearName(null);
            }
        });

        mCarTrimSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                String trim = (mTrimNames != null) ? mTrimNames.get(pos) : null;
                setTrim(trim);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                setTrim(null);
            }
        });

        // Get car ID
        mCarId = SEGUE.getCarId(getIntent());

        // Add mode: only the make spinner is live. The others stay disabled on the empty list
        // until the previous choice fills them.
        if (mCarId == null) {
            setTitle(getString(R.string.title_add_car));

            if (mCarMakeSpinner != null) {
                mCarMakeSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, mMakeNames));
                mCarMakeSpinner.setEnabled(true);
            }

            if (mCarModelSpinner != null) {
                mCarModelSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, mEmptyList));
                mCarModelSpinner.setEnabled(false);
            }

            if (mCarTrimSpinner != null) {
                mCarTrimSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, mEmptyList));
                mCarTrimSpinner.setEnabled(false);
            }

            if (mCarYearSpinner != null) {
                mCarYearSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, mEmptyList));
                mCarYearSpinner.setEnabled(false);
            }
        } else {
            // Edit mode: load the stored car and show each value in a spinner locked with
            // setEnabled(false), so only the name can be changed. If no car is found for the ID,
            // the fields stay null and only the title is set.
            Car car = CARS.getCar(this, mCarId);
            if (car != null) {
                mName = car.name;
                mOriginalName = mName;
                mMake = car.make;
                mModel = car.model;
                mYear = car.year;
                mGen = car.gen;
                mTrim = car.trim;
                // The year spinner shows labels, not numbers, so the stored make, model,
                // generation and year are turned back into the matching label. The label then
                // selects the year and drives the trim lookup below.
                mYearName = TAXONOMY.getProperYearName(this, mMake, mModel, mGen, mYear);

                if (mCarMakeSpinner != null) {
                    mCarMakeSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, mMakeNames));
                    mCarMakeSpinner.setSelection(mMakeNames.indexOf(mMake));
                    mCarMakeSpinner.setEnabled(false);
                }

                if (mCarModelSpinner != null) {
                    mModelNames = TAXONOMY.getModelNames(mMake);
                    if (mModelNames != null) {
                        mCarModelSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, mModelNames));
                        mCarModelSpinner.setSelection(mModelNames.indexOf(mModel));
                        mCarModelSpinner.setEnabled(false);
                    } else {
                        mCarModelSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, mEmptyList));
                        mCarModelSpinner.setEnabled(false);
                    }
                }

                if (mCarYearSpinner != null) {
                    mYearNames = TAXONOMY.getProperYearNames(mMake, mModel);
                    if (mYearNames != null) {
                        mCarYearSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, mYearNames));
                        mCarYearSpinner.setSelection(mYearNames.indexOf(mYearName));
                        mCarYearSpinner.setEnabled(false);
                    } else {
                        mCarYearSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, mEmptyList));
                        mCarYearSpinner.setEnabled(false);
                    }
                }

                if (mCarTrimSpinner != null) {
                    // Trims are listed per year label, so without a label the trim spinner gets
                    // the empty list.
                    if (mYearName != null) {
                        mTrimNames = TAXONOMY.getTrimNamesByYear(mMake, mModel, mYearName);
                        if (mTrimNames != null) {
                            mCarTrimSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, mTrimNames));
                            mCarTrimSpinner.setSelection(mTrimNames.indexOf(mTrim));
                            mCarTrimSpinner.setEnabled(false);
                        } else {
                            mCarTrimSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, mEmptyList));
                            mCarTrimSpinner.setEnabled(false);
                        }
                    } else {
                        mCarTrimSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, mEmptyList));
                        mCarTrimSpinner.setEnabled(false);
                    }
                }

                // Builds the default name as a hint only; mName keeps the stored name. The
                // free-name search is skipped when the stored name already equals make plus model.
                // Otherwise the first free numbered variant is used, as in setModel.
                String carName = mMake + " " + mModel;
                if (mOriginalName == null || !mOriginalName.equals(carName)) {
                    if (!CARS.isCarNameAvailable(this, carName)) {
                        String name = carName;
                        for(int i = 2;; ++i) {
                            carName = name + " " + i;
                            if (CARS.isCarNameAvailable(this, carName))
                                break;
                        }
                    }
                }

                mCarNameEdit.setHint(carName);
            }
            setTitle(R.string.title_edit_car);
        }

        // Toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // Set photo
        ImageView carPhotoImageView = (ImageView) findViewById(R.id.car_photo);
        if (carPhotoImageView != null) {
            // Render the default image
            Drawable image = MontirApplication.drawableManager.fetchDrawable(R.drawable.header_nologo);
            carPhotoImageView.setImageDrawable(image);
        }

        // Populate the fields
        if (mCarNameEdit != null) {
            // Shows the stored name in edit mode. In add mode mName is still null here, so the
            // field stays empty and later shows the hint once a model is chosen.
            if (mName != null)
                mCarNameEdit.setText(mName);
        }

        // Configure the Toolbar
        if (mToolbar != null) {
            // Enable back button
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }

            // Assign home functions
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SEGUE.unwindSegue(CarDetailsEditActivity.this, RESULT.BACK);
                }
            });
        }
    }

    /**
     * Stores a new make, then refills the model spinner. It is reloaded and enabled from TAXONOMY,
     * or emptied and disabled when the make is null or has no models. Finally the model is
     * cleared, which cascades down to year and trim. The first check is a null-safe not-equals:
     * for example, "Honda" against an mMake of "Honda", or null against null, skips everything.
     */
    private void setMake(String make) {
        if (make != null ? !make.equals(mMake) : mMake != null) {
            mMake = make;
            if (make != null) {
                mModelNames = TAXONOMY.getModelNames(make);
                if (mModelNames != null) {
                    mCarModelSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, mModelNames));
                    mCarModelSpinner.setEnabled(true);
                } else {
                    mCarModelSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, mEmptyList));
                    mCarModelSpinner.setEnabled(false);
                }
            } else {
                mModelNames = null;
                mCarModelSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, mEmptyList));
                mCarModelSpinner.setEnabled(false);
            }
            setModel(null);
        }
    }

    /**
     * Stores a new model. When both make and model are set, it loads the year labels and builds
     * the default name; otherwise the year spinner is emptied. It ends by clearing the year, which
     * in turn clears the trim.
     */
    private void setModel(String model) {
        if (model != null ? !model.equals(mModel) : mModel != null) {
            mModel = model;
            if (mMake != null && model != null) {
                mYearNames = TAXONOMY.getProperYearNames(mMake, model);
                if (mYearNames != null) {
                    mCarYearSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, mYearNames));
                    mCarYearSpinner.setEnabled(true);
                } else {
                    mCarYearSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, mEmptyList));
                    mCarYearSpinner.setEnabled(false);
                }


                String carName;
                // A model starting with "Older car" gets a default name of just the make, for
                // example "Toyota" instead of make plus model.
                if (mModel.startsWith("Older car")) {
                    carName = mMake;
                } else {
                    carName = mMake + " " + mModel;
                }

                // Only an edit has mOriginalName. If the default name is new or differs from the
                // original and is taken, the first free "name N" from 2 up is used. For example,
                // with "Toyota Avanza" and "Toyota Avanza 2" taken, the name becomes
                // "Toyota Avanza 3". The loop stops only when a free name is found.
                if (mOriginalName == null || !mOriginalName.equals(carName)) {
                    if (!CARS.isCarNameAvailable(this, carName)) {
                        String name = carName;
                        for (int i = 2; ; ++i) {
                            carName = name + " " + i;
                            if (CARS.isCarNameAvailable(this, carName))
                                break;
                        }
                    }
                }

                // A new model replaces any typed name. mName takes the default, and the text is
                // cleared so the hint shows instead.
                mName = carName;
                mCarNameEdit.setHint(carName);
                mCarNameEdit.setText(null);
            } else {
                mYearNames = null;
                mCarYearSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, mEmptyList));
                mCarYearSpinner.setEnabled(false);
            }
            setYearName(null);
        }
    }

    /**
     * Stores a year label and resolves it into mYear and mGen, then loads the trims for that
     * label. Both the numeric year and the generation must resolve. If either is missing, or if
     * make, model or label is null, control falls through to the reset of year, generation and
     * trims. In every changed case the trim is cleared last.
     */
    private void setYearName(String yearName) {
        if (yearName != null ? !yearName.equals(mYearName) : mYearName != null) {
            mYearName = yearName;
            if (mMake != null && mModel != null && yearName != null) {
                Integer year = TAXONOMY.getYear(yearName);
                Generation generation = TAXONOMY.getGenerationByYear(mMake, mModel, yearName);
                if (year != null && generation != null) {
                    mYear = year;
                    mGen = generation.name;

                    mTrimNames = TAXONOMY.getTrimNamesByYear(mMake, mModel, yearName);
                    if (mTrimNames != null) {
                        mCarTrimSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, mTrimNames));
                        mCarTrimSpinner.setEnabled(true);
                    } else {
                        mCarTrimSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, mEmptyList));
                        mCarTrimSpinner.setEnabled(false);
                    }

                    setTrim(null);
                    // Returning here skips the reset block below, which only handles the
                    // unresolved case.
                    return;
                }
            }
            mYear = null;
            mGen = null;
            mTrimNames = null;
            mCarTrimSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, TAXONOMY.getEmptyList()));
            mCarTrimSpinner.setEnabled(false);
            setTrim(null);
        }
    }

    /**
     * Stores the trim and swaps the toolbar menu. The full add or edit menu appears once make,
     * model, year label and trim are all set; otherwise the incomplete variant for the current
     * mode is used. This is the only caller of switchOptionsMenu in this class.
     */
    private void setTrim(String trim) {
        if (trim != null ? !trim.equals(mTrim) : mTrim != null) {
            mTrim = trim;
            if (mMake != null && mModel != null && mYearName != null && trim != null) {
                if (mCarId == null) {
                    switchOptionsMenu(R.menu.menu_car_details_add);
                } else {
                    switchOptionsMenu(R.menu.menu_car_details_edit);
                }
            } else {
                if (mCarId == null) {
                    switchOptionsMenu(R.menu.menu_car_details_add_incomplete);
                } else {
                    switchOptionsMenu(R.menu.menu_car_details_edit_incomplete);
                }
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its custom fonts apply to this screen's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Sets the initial menu. Add mode starts incomplete because nothing is chosen yet; edit mode
     * starts complete because the stored car fills every field.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (mCarId == null) {
            getMenuInflater().inflate(R.menu.menu_car_details_add_incomplete, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_car_details_edit, menu);
        }
        return true;
    }

    /**
     * Replaces the toolbar's items with the given menu resource. It needs mToolbar, which onCreate
     * assigns after the spinner listeners are set up.
     */
    public void switchOptionsMenu(int menuId) {
        mToolbar.getMenu().clear();
        mToolbar.inflateMenu(menuId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            // Save and delete route by mode. Every item, including these two, is still passed on
            // to the superclass afterwards.
            case R.id.action_save: {
                onSave();
                break;
            }
            case R.id.action_delete: {
                onDelete();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void onSave() {
        if (mCarId == null) {
            onAddCarAsync();
        } else {
            onSaveCarAsync();
        }
    }

    /**
     * Delete only applies in edit mode. If this car is the one selected for the cart and the cart
     * still holds groups, a warning is shown and confirming also clears the cart. Otherwise a
     * plain confirmation deletes the car without touching the cart.
     */
    public void onDelete() {
        if (mCarId != null) {
            // Is the selected car and still have items in the cart
            ArrayList<OrderGroup> groups = CART.getGroups(this);
            final String selectedCarId = CART.getSelectedCarId(this);
            // Both conditions are needed: a cart holding items for another car is left alone.
            if (selectedCarId != null && selectedCarId.equals(mCarId) && groups.size() > 0) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(R.string.delete_car_prompt);
                alert.setMessage(R.string.delete_car_still_have_items_in_cart);
                alert.setPositiveButton(R.string.delete_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        onDeleteAsync(mCarId, true);
                    }
                });
                alert.setNegativeButton(R.string.cancel_button, null);
                alert.create().show();
            } else {
                // Ask whether user really wants to delete the car
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(R.string.delete_car_prompt);
                alert.setMessage(R.string.delete_this_car);
                alert.setPositiveButton(R.string.delete_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        onDeleteAsync(mCarId, false);
                    }
                });
                alert.setNegativeButton(R.string.cancel_button, null);
                alert.create().show();
            }
        }
    }

    /**
     * Without a chosen name, the default is make and model joined by a space, for example "Toyota
     * Avanza". If any required field is still null, the method returns without any message. The
     * complete menu only appears after setTrim sees every choice, but mGen and mYear are checked
     * here as well.
     */
    private void onAddCarAsync() {
        if (mName == null)
            mName = String.format(LOCALE.INDONESIA, "%s %s", mMake, mModel);
        if (mName != null && mMake != null && mModel != null && mTrim != null && mGen != null && mYear != null) {
            // Show progress thing
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.saving_car));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.show();

            final Car car = new Car(mName, mMake, mModel, mGen, mYear, mTrim);
            // The local CARS store gets the car only after the server accepts it. On error nothing
            // local changes, the dialog is replaced by a message, and the user stays on the screen
            // to retry.
            CarsAPI.addCarAsync(this, car, new API.VoidCallbackListener() {
                @Override
                public void onSuccess() {
                    progressDialog.dismiss();
                    CARS.addCar(CarDetailsEditActivity.this, car);
                    SEGUE.unwindSegue(CarDetailsEditActivity.this, RESULT.OK);
                }

                @Override
                public void onError(VolleyError error) {
                    progressDialog.dismiss();
                    AlertDialog.Builder alert = new AlertDialog.Builder(CarDetailsEditActivity.this);
                    alert.setMessage(R.string.failed_to_save_car);
                    alert.setPositiveButton(R.string.ok_button, null);
                    alert.create().show();
                }
            });
        }
    }

    private void onSaveCarAsync() {
        if (mName == null)
            mName = String.format(LOCALE.INDONESIA, "%s %s", mMake, mModel);
        if (mCarId != null && mName != null && mMake != null && mModel != null && mTrim != null && mGen != null && mYear != null) {
            // Show progress thing
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.saving_car));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.show();

            // Unlike the add path, the Car built here carries mCarId along with the current
            // fields.
            Car car = new Car(mCarId, mName, mMake, mModel, mGen, mYear, mTrim);
            CarsAPI.saveCarAsync(this, car, new API.VoidCallbackListener() {
                @Override
                public void onSuccess() {
                    progressDialog.dismiss();
                    // The local save reads the fields at callback time rather than from the Car
                    // object. The screen then unwinds with RESULT.REOPEN, passing the car ID
                    // along.
                    CARS.saveCar(CarDetailsEditActivity.this, mCarId, mName, mMake, mModel, mGen, mYear, mTrim);
                    SEGUE.unwindAndReopenCarSegue(CarDetailsEditActivity.this, RESULT.REOPEN, mCarId);
                }

                @Override
                public void onError(VolleyError error) {
                    progressDialog.dismiss();
                    AlertDialog.Builder alert = new AlertDialog.Builder(CarDetailsEditActivity.this);
                    alert.setMessage(R.string.failed_to_save_car);
                    alert.setPositiveButton(R.string.ok_button, null);
                    alert.create().show();
                }
            });
        }
    }

    /**
     * Marks the car deleted on the server first. Only on success is the cart cleared (when
     * requested), the local record removed and the screen closed with RESULT.DELETE. On failure
     * the car remains in the local store and an error message is shown.
     */
    private void onDeleteAsync(final String carId, final boolean clearCart) {
        // Show progress thing
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.deleting_car));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        CarsAPI.markCarDeletedAsync(this, carId, new API.VoidCallbackListener() {
            @Override
            public void onSuccess() {
                progressDialog.dismiss();

                // Clear the cart?
                if (clearCart)
                    CART.clearCart(CarDetailsEditActivity.this);

                // Local database delete
                CARS.deleteCar(CarDetailsEditActivity.this, carId);

                SEGUE.unwindSegue(CarDetailsEditActivity.this, RESULT.DELETE);
            }

            @Override
            public void onError(VolleyError error) {
                progressDialog.dismiss();
                AlertDialog.Builder alert = new AlertDialog.Builder(CarDetailsEditActivity.this);
                alert.setMessage(R.string.failed_to_delete_car);
                alert.setPositiveButton(R.string.ok_button, null);
                alert.create().show();
            }
        });
    }

    /**
     * This screen supplies no broadcast filters, and getBroadcastReceiverFor returns no receiver
     * for any action.
     */
    @Override
    protected List<String> getBroadcastFilters() {
        return new ArrayList<>();
    }

    @Override
    protected BroadcastReceiver getBroadcastReceiverFor(String action) {
        return null;
    }

    @Override
    protected Context getContext() {
        return this;
    }

}
