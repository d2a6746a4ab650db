/*
 * Lets the user build a car by picking make, model, year and trim in four chained spinners, then
 * sends it to the server. The car taxonomy must be ready before the spinners are filled. If it is
 * not, it is fetched first behind a progress dialog, and a failure ends the screen with BACK. Each
 * selection goes through setMake, setModel, setYearName and setTrim, in that order. Each setter
 * refills the next spinner from the name-list fields and clears the next level by passing null, so
 * the lists always match what the spinners show. Save builds a Car from the chosen fields, posts
 * it, and on success records it locally and returns OK.
 */
package pellevio.montirid.activities.intro;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import pellevio.montirid.MontirApplication;
import pellevio.montirid.R;
import pellevio.montirid.api.API;
import pellevio.montirid.api.CarsAPI;
import pellevio.montirid.data.CARS;
import pellevio.montirid.data.LOCALE;
import pellevio.montirid.data.TAXONOMY;
import pellevio.montirid.intents.RESULT;
import pellevio.montirid.intents.SEGUE;
import pellevio.montirid.model.Car;
import pellevio.montirid.model.CarModel;
import pellevio.montirid.model.Generation;
import pellevio.montirid.widget.NoDefaultSpinner;

public class AddCarsActivity extends AppCompatActivity {

    private Button mSaveButton;

    /**
     * Display name for the car. setModel sets it and makes it unique with a numeric suffix. The
     * save handler falls back to "make model" only if it is still null.
     */
    private String mName = null;
    /**
     * When the name built in setModel equals this value, the uniqueness check is skipped.
     */
    private String mOriginalName = null;
    private String mMake = null;
    private String mModel = null;
    /**
     * Each names list is the exact list given to its spinner's adapter, so a listener's position i
     * indexes it directly. A null list means the spinner shows mEmptyList.
     */
    private ArrayList<String> mMakeNames;
    private ArrayList<String> mModelNames = null;
    /**
     * Set from TAXONOMY.getYear on the chosen year name. Together with mGen it is null whenever
     * setYearName cannot resolve both.
     */
    private Integer mYear = null;
    private String mGen = null;
    private String mYearName = null;
    private ArrayList<String> mYearNames = null;
    private String mTrim = null;
    private ArrayList<String> mTrimNames = null;

    private NoDefaultSpinner mCarMakeSpinner;
    private NoDefaultSpinner mCarModelSpinner;
    private NoDefaultSpinner mCarTrimSpinner;
    private NoDefaultSpinner mCarYearSpinner;
    /**
     * Placeholder adapter contents for spinners that are disabled until the level above is chosen.
     */
    private ArrayList<String> mEmptyList;

    protected void onCreate(Bundle instance) {
        super.onCreate(instance);

        MontirApplication.updateLanguage(this);
        setContentView(R.layout.activity_add_cars);

        mEmptyList = TAXONOMY.getEmptyList();
        mMakeNames = TAXONOMY.getMakeNames();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SEGUE.unwindSegue(AddCarsActivity.this, RESULT.BACK);
                }
            });
        }

        setTitle(R.string.title_add_a_car);

        mCarMakeSpinner = (NoDefaultSpinner) findViewById(R.id.car_make);
        mCarModelSpinner = (NoDefaultSpinner) findViewById(R.id.car_model);
        mCarYearSpinner = (NoDefaultSpinner) findViewById(R.id.car_year);
        mCarTrimSpinner = (NoDefaultSpinner) findViewById(R.id.car_trim);
        mSaveButton = (Button) findViewById(R.id.save);

        // If the taxonomy is already loaded, the spinners are set up at once. Otherwise they wait
        // for the async fetch below.
        if (TAXONOMY.isInitialized()) {
            initializeSpinners();
        } else {
            final ProgressDialog progressDialog = new ProgressDialog(this);

            progressDialog.setMessage(getString(R.string.getting_car_models));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.show();

            // A successful call with a null list is handled like an error. In both cases the
            // dialog is dismissed before anything else is shown.
            CarsAPI.getCarModelsAsync(this, new API.ArrayListCallbackListener<CarModel>() {
                @Override
                public void onSuccess(ArrayList<CarModel> response) {
                    if (response != null) {
                        // The taxonomy must be initialized before initializeSpinners, because the
                        // setters query it for model, year and trim lists.
                        TAXONOMY.initialize(AddCarsActivity.this, response);

                        progressDialog.dismiss();

                        initializeSpinners();
                    } else {
                        progressDialog.dismiss();

                        AlertDialog.Builder bld = new AlertDialog.Builder(AddCarsActivity.this);

                        bld.setMessage(R.string.failed_to_get_car_models);
                        // Not cancelable, so OK is the only way out and it always leaves the
                        // screen with BACK.
                        bld.setCancelable(false);
                        bld.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                SEGUE.unwindSegue(AddCarsActivity.this, RESULT.BACK);
                            }
                        });

                        bld.create().show();
                    }
                }

                @Override
                public void onError(VolleyError e) {
                    progressDialog.dismiss();

                    AlertDialog.Builder bld = new AlertDialog.Builder(AddCarsActivity.this);

                    bld.setMessage(R.string.failed_to_get_car_models);
                    // Same dead-end dialog as the null-response branch.
                    bld.setCancelable(false);
                    bld.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SEGUE.unwindSegue(AddCarsActivity.this, RESULT.BACK);
                        }
                    });

                    bld.create().show();
                }
            });
        }
    }

    /**
     * Listeners are attached first, then the adapters. Only the make spinner starts enabled; the
     * other three show mEmptyList and stay disabled until the level above is chosen.
     */
    private void initializeSpinners() {
        mCarMakeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // mMakeNames is the same list given to the make adapter below, so i maps straight
                // to a make.
                String make = mMakeNames.get(i);

                setMake(make);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                setMake(null);
            }
        });

        mCarModelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String model = null;

                // While no make is chosen the list is null, and passing a null model clears year
                // and trim downstream.
                if (mModelNames != null)
                    model = mModelNames.get(i);

                setModel(model);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                setModel(null);
            }
        });

        mCarYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String yearName = null;

                if (mYearNames != null)
                    yearName = mYearNames.get(i);

                setYearName(yearName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                setYearName(null);
            }
        });

        mCarTrimSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String trim = null;

                if (mTrimNames != null)
                    trim = mTrimNames.get(i);

                setTrim(trim);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                setTrim(null);
            }
        });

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

        // Save validates, locks the button, posts the car and reacts to the server's answer.
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with make "A" and model "B" and no earlier name, the name becomes "A
                // B".
                if (mName == null)
                    mName = String.format(LOCALE.INDONESIA, "%s %s", mMake, mModel);

                // setTrim enables the button without checking mYear and mGen. They are null when
                // setYearName's lookups fail, and then this click returns without doing anything.
                if ((mName == null) || (mMake == null) || (mModel == null) || (mTrim == null) || (mGen == null) || (mYear == null)) {
                    return;
                }

                final Car car = new Car(mName, mMake, mModel, mGen, mYear, mTrim);

                // Locking the button while the request runs prevents duplicate submissions.
                // onError restores it.
                mSaveButton.setText(R.string.saving_button);
                setSaveButtonEnabled(false);

                CarsAPI.addCarAsync(AddCarsActivity.this, car, new API.VoidCallbackListener() {
                    @Override
                    public void onSuccess() {
                        // Only after the server accepts the car is it added through CARS, and the
                        // screen is unwound with OK.
                        CARS.addCar(AddCarsActivity.this, car);

                        SEGUE.unwindSegue(AddCarsActivity.this, RESULT.OK);
                    }

                    @Override
                    public void onError(VolleyError e) {
                        mSaveButton.setText(R.string.save_button);
                        setSaveButtonEnabled(true);

                        Toast.makeText(AddCarsActivity.this, R.string.failed_to_save_car, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * The ternary compares while allowing nulls. Nothing happens unless the make actually changes,
     * so picking the same make again keeps the model and everything below it.
     */
    private void setMake(String make) {
        if (make != null ? !make.equals(mMake) : mMake != null) {
            mMake = make;

            if (mMake != null) {
                // A null result from the taxonomy leaves the model spinner empty and disabled.
                mModelNames = TAXONOMY.getModelNames(mMake);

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

            // Clearing the model cascades through setModel, setYearName and setTrim, which empties
            // year and trim and disables save.
            setModel(null);
        }
    }

    private void setModel(String model) {
        // Same change-only guard as setMake. If mModel is already null, passing null does nothing,
        // because the levels below were already cleared.
        if (model != null ? !model.equals(mModel) : mModel != null) {
            mModel = model;

            if ((mMake == null) || (mModel == null)) {
                mYearNames = null;

                mCarYearSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, mEmptyList));
                mCarYearSpinner.setEnabled(false);
            } else {
                // Year names depend on both make and model. A null list leaves the year spinner
                // disabled.
                mYearNames = TAXONOMY.getProperYearNames(mMake, mModel);

                if (mYearNames != null) {
                    mCarYearSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, mYearNames));
                    mCarYearSpinner.setEnabled(true);
                } else {
                    mCarYearSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, mEmptyList));
                    mCarYearSpinner.setEnabled(false);
                }

                String name;

                // A model whose name starts with "Older car" is named after the make alone.
                // Otherwise the name is "make model".
                if (this.mModel.startsWith("Older car")) {
                    name = this.mMake;
                } else {
                    name = this.mMake + " " + this.mModel;
                }

                // The availability check runs only when the name differs from mOriginalName.
                if ((mOriginalName == null) || !mOriginalName.equals(name)) {
                    if (!CARS.isCarNameAvailable(this, name)) {
                        // Append an increasing number until the name is not yet used
                        int i = 2;

                        // Suffixes start at 2 and count up until CARS reports a free name.
                        // Example: if "A B" and "A B 2" are taken, the name becomes "A B 3".
                        while (true) {
                            String newName = name + " " + i;

                            if (CARS.isCarNameAvailable(this, newName)) {
                                name = newName;

                                break;
                            } else {
                                i++;
                            }
                        }
                    }
                }

                // mName is assigned only on this branch. When the model is cleared, mName keeps
                // its last value.
                mName = name;

            }

            setYearName(null);
        }
    }

    /**
     * Turns the chosen year label into a numeric year and a generation. Both must resolve before
     * trims are offered.
     */
    private void setYearName(String yearName) {
        if (yearName != null ? !yearName.equals(mYearName) : mYearName != null) {
            mYearName = yearName;

            if ((mMake == null) || (mModel == null) || (mYearName == null)) {
                mYear = null;
                mGen = null;
                mTrimNames = null;

                mCarTrimSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, TAXONOMY.getEmptyList()));
                mCarTrimSpinner.setEnabled(false);
            } else {
                Integer year = TAXONOMY.getYear(mYearName);
                Generation gen = TAXONOMY.getGenerationByYear(mMake, mModel, mYearName);

                // If either lookup returns null, year, generation and trims are all cleared, and
                // the trim spinner is left disabled.
                if ((year == null) || (gen == null)) {
                    mYear = null;
                    mGen = null;
                    mTrimNames = null;

                    mCarTrimSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, TAXONOMY.getEmptyList()));
                    mCarTrimSpinner.setEnabled(false);
                } else {
                    mYear = year;
                    // Only the generation's name is kept; it is what the Car is built with.
                    mGen = gen.name;
                    // Trims are looked up per make, model and year label, because they can differ
                    // between generations.
                    mTrimNames = TAXONOMY.getTrimNamesByYear(mMake, mModel, mYearName);

                    if (mTrimNames != null) {
                        mCarTrimSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, mTrimNames));
                        mCarTrimSpinner.setEnabled(true);
                    } else {
                        mCarTrimSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, mEmptyList));
                        mCarTrimSpinner.setEnabled(false);
                    }
                }
            }

            // Every year change drops the trim selection, which also disables save.
            setTrim(null);
        }
    }

    /**
     * Enables save only when make, model, year name and trim are all set. The save handler
     * additionally requires mYear and mGen.
     */
    private void setTrim(String trimName) {
        if (trimName != null ? !trimName.equals(mTrim) : mTrim != null) {
            this.mTrim = trimName;

            if ((mMake == null) || (mModel == null) || (mYearName == null) || (mTrim == null)) {
                setSaveButtonEnabled(false);
            } else {
                setSaveButtonEnabled(true);
            }
        }
    }

    /**
     * Switches the background between two fixed colors along with the enabled state. Other classes
     * can call it because it is public.
     */
    public void setSaveButtonEnabled(boolean enabled) {
        if (enabled) {
            mSaveButton.setBackgroundColor(0xfff06000);
            mSaveButton.setEnabled(true);
        } else {
            mSaveButton.setBackgroundColor(0xffcccccc);
            mSaveButton.setEnabled(false);
        }
    }
}
