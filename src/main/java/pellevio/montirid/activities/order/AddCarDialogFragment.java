/*
 * Shows a dialog for adding or editing a car through four chained spinners: make, then model, then
 * year, then trim. Each choice loads the next spinner's items from TAXONOMY. Each setter acts only
 * when its value really changes. It stores the value, refills the next spinner (or empties and
 * disables it), then calls the next setter with null, so a change at any level clears every level
 * below it. setModel also works out a car name not yet used in CARS, setYearName works out the
 * year number and generation, and setTrim turns the add button on only once all four levels are
 * set. Pressing add builds a Car and hands it, with an optional category id, to the registered
 * listener.
 */
package pellevio.montirid.activities.order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

import pellevio.montirid.MontirApplication;
import pellevio.montirid.R;
import pellevio.montirid.data.CARS;
import pellevio.montirid.data.TAXONOMY;
import pellevio.montirid.model.Car;
import pellevio.montirid.model.Generation;

public class AddCarDialogFragment extends DialogFragment {

    private Spinner mCarMakeSpinner;
    private Spinner mCarModelSpinner;
    private Spinner mCarTrimSpinner;
    private Spinner mCarYearSpinner;

    private String mId;
    private String mName;
    private String mMake;
    private String mModel;
    private String mYearName;
    private Integer mYear;
    private String mGen;
    private String mTrim;
    /**
     * Stays null unless newInstance received an id. It is passed back to the listener unchanged.
     */
    private Integer mCategoryId = null;

    /**
     * Both lists are fetched once when the fragment is constructed. The empty list backs any
     * spinner that has no real choices yet.
     */
    private final ArrayList<String> mEmptyList = TAXONOMY.getEmptyList();
    private final ArrayList<String> mMakeNames = TAXONOMY.getMakeNames();
    private ArrayList<String> mModelNames;
    private ArrayList<String> mYearNames;
    private ArrayList<String> mTrimNames;

    /**
     * Stored in onAttach, which runs before onCreateDialog, so it is available for every adapter
     * built here and in the setters.
     */
    private Context mContext;
    private OnAddCarEventListener mListener;

    /**
     * Kept so onStart and setTrim can reach the positive button after the dialog has been built.
     */
    private AlertDialog mDialog;

    /**
     * A null id leaves the "categoyId" key out of the arguments, so onCreateDialog keeps
     * mCategoryId null and reads the other keys instead.
     */
    public static AddCarDialogFragment newInstance(Integer id) {
        AddCarDialogFragment f = new AddCarDialogFragment();
        Bundle args = new Bundle();
        if (id != null) {
            args.putInt("categoyId", id);
        }
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MontirApplication.updateLanguage(getActivity().getApplicationContext());

        // Without "categoyId" the edit keys are read. Missing string keys give null and a missing
        // "year" gives 0 from Bundle.
        if (getArguments() != null) {
            if (getArguments().containsKey("categoyId")) {
                mCategoryId = getArguments().getInt("categoyId");
            } else {
                mId = getArguments().getString("id");
                mName = getArguments().getString("name");
                mMake = getArguments().getString("make");
                mModel = getArguments().getString("model");
                mTrim = getArguments().getString("trim");
                mGen = getArguments().getString("gen");
                mYear = getArguments().getInt("year");
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = View.inflate(getContext(), R.layout.fragment_add_car_dialog, null);

        mCarMakeSpinner = (Spinner) view.findViewById(R.id.car_make);
        mCarModelSpinner = (Spinner) view.findViewById(R.id.car_model);
        mCarTrimSpinner = (Spinner) view.findViewById(R.id.car_trim);
        mCarYearSpinner = (Spinner) view.findViewById(R.id.car_year);

        // Each adapter wraps the list its spinner indexes, so a selected position maps directly to
        // an item in mMakeNames, mModelNames, mYearNames or mTrimNames.
        ArrayAdapter<String> carMakeAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_item, mMakeNames);
        mCarMakeSpinner.setAdapter(carMakeAdapter);

        ArrayAdapter<String> carModelAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_item, mEmptyList);
        mCarModelSpinner.setAdapter(carModelAdapter);

        ArrayAdapter<String> carTrimAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_item, mEmptyList);
        mCarTrimSpinner.setAdapter(carTrimAdapter);

        ArrayAdapter<String> carYearAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_item, mEmptyList);
        mCarYearSpinner.setAdapter(carYearAdapter);

        mCarModelSpinner.setEnabled(false);
        mCarTrimSpinner.setEnabled(false);
        mCarYearSpinner.setEnabled(false);

        // Clears a make and model taken from the arguments, and through setModel empties the model
        // and year spinners. When no make was set, the equality check makes it do nothing.
        setMake(null);

        mCarMakeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinners report a selection as soon as they are laid out, so the first make is
                // applied without the user touching the spinner.
                String make = mMakeNames.get(position);
                setMake(make);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                setMake(null);
            }
        });

        mCarModelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String model = null;
                // With no model list loaded, the spinner shows TAXONOMY's empty list, so any
                // selection is treated as no model.
                if (mModelNames != null) {
                    model = mModelNames.get(position);
                }
                setModel(model);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                setModel(null);
            }
        });

        mCarYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String yearName = null;
                if (mYearNames != null) {
                    yearName = mYearNames.get(position);
                }
                setYearName(yearName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                setYearName(null);
            }
        });

        mCarTrimSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String trim = null;
                if (mTrimNames != null) {
                    trim = mTrimNames.get(position);
                }
                setTrim(trim);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                setTrim(null);
            }
        });

        builder.setView(view)
                // Add action buttons
                .setPositiveButton(R.string.add_car_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Repeats the checks behind the button's enabled state, so a car is built
                        // only when name, make, model, year, generation and trim are all set.
                        if (mName != null && mMake != null && mModel != null &&
                                mYear != null && mGen != null && mTrim != null) {
                            Car car = new Car(mName, mMake, mModel, mGen, mYear, mTrim);
                            mListener.onAddCar(car, mCategoryId);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getDialog().cancel();
                    }
                });

        mDialog = builder.create();

        // mId is set only from an "id" argument, so a fragment from newInstance always gets the
        // add title.
        if (mId == null) {
            mDialog.setTitle(getString(R.string.dialog_prompt_add));
        } else {
            mDialog.setTitle(getString(R.string.dialog_prompt_edit));
        }

        return mDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // AlertDialog.getButton returns a button only once the dialog is shown, which happens in
        // super.onStart. Disabling it after that call makes the dialog open with add switched off.
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }

    private void setMake(String make) {
        // True only when the new make differs from the current one, with two nulls counting as
        // equal. Re-selecting "A" while mMake is "A" does nothing, so the lower levels keep their
        // choices. Choosing null while mMake is "A" clears them.
        if (make != null ? !make.equals(mMake) : mMake != null) {
            mMake = make;

            if (mMake != null) {
                mModelNames = TAXONOMY.getModelNames(make);
                if (mModelNames != null) {
                    ArrayAdapter<String> carModelAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_item, mModelNames);
                    mCarModelSpinner.setAdapter(carModelAdapter);
                    mCarModelSpinner.setEnabled(true);
                } else {
                    ArrayAdapter<String> carModelAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_item, TAXONOMY.getEmptyList());
                    mCarModelSpinner.setAdapter(carModelAdapter);
                    mCarModelSpinner.setEnabled(false);
                }
            } else {
                mModelNames = null;
                ArrayAdapter<String> carModelAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_item, TAXONOMY.getEmptyList());
                mCarModelSpinner.setAdapter(carModelAdapter);
                mCarModelSpinner.setEnabled(false);
            }

            // The model is reset in both branches, which then clears year and trim through the
            // chain of setters.
            setModel(null);
        }
    }

    private void setModel(String model) {
        if (model != null ? !model.equals(mModel) : mModel != null) {
            mModel = model;

            if (mMake != null && mModel != null) {
                mYearNames = TAXONOMY.getProperYearNames(mMake, mModel);
                if (mYearNames != null) {
                    ArrayAdapter<String> carYearAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_item, mYearNames);
                    mCarYearSpinner.setAdapter(carYearAdapter);
                    mCarYearSpinner.setEnabled(true);
                } else {
                    ArrayAdapter<String> carYearAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_item, TAXONOMY.getEmptyList());
                    mCarYearSpinner.setAdapter(carYearAdapter);
                    mCarYearSpinner.setEnabled(false);
                }

                String newName = null;

                // A model starting with "Older car" names the car after the make alone. Otherwise
                // make "M" and model "X" give "M X".
                if (mModel.startsWith("Older car")) {
                    newName = mMake;
                } else {
                    newName = mMake + " " + mModel;
                }

                // Pick a numbered name when the default one is already taken
                if (!CARS.isCarNameAvailable(getContext(), newName)) {
                    // For the name "M X", the loop tries "M X 2", then "M X 3", and so on. It has
                    // no upper bound and stops only at a free name.
                    String name = newName;
                    int index = 2;
                    while (true) {
                        newName = name + " " + index;
                        if (CARS.isCarNameAvailable(getContext(), newName)) {
                            break;
                        }
                        index++;
                    }
                }

                mName = newName;
            } else {
                // Without both a make and a model there is no year list, so the year spinner is
                // emptied and disabled.
                mYearNames = null;
                ArrayAdapter<String> carYearAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_item, TAXONOMY.getEmptyList());
                mCarYearSpinner.setAdapter(carYearAdapter);
                mCarYearSpinner.setEnabled(false);
            }

            // Runs whether or not years were loaded, so an old year and its trims never stay
            // behind after the model changes.
            setYearName(null);
        }
    }

    private void setYearName(String yearName) {
        if (yearName != null ? !yearName.equals(mYearName) : mYearName != null) {
            mYearName = yearName;

            // Year and generation are both looked up from the year text. Only when both resolve
            // does it load trims and return early. Every other case falls through and clears
            // mYear, mGen and the trim spinner.
            if (mMake != null && mModel != null && yearName != null) {
                Integer year = TAXONOMY.getYear(yearName);
                Generation generation = TAXONOMY.getGenerationByYear(mMake, mModel, yearName);
                if (year != null && generation != null) {
                    mYear = year;
                    mGen = generation.name;
                    mTrimNames = TAXONOMY.getTrimNamesByYear(mMake, mModel, yearName);
                    if (mTrimNames != null) {
                        ArrayAdapter<String> carTrimAdapter = new ArrayAdapter<>(mContext, R.layout.spinner_item, mTrimNames);
                        mCarTrimSpinner.setAdapter(carTrimAdapter);
                        mCarTrimSpinner.setEnabled(true);
                    } else {
                        ArrayAdapter<String> carTrimAdapter = new ArrayAdapter<>(mContext, R.layout.spinner_item, TAXONOMY.getEmptyList());
                        mCarTrimSpinner.setAdapter(carTrimAdapter);
                        mCarTrimSpinner.setEnabled(false);
                    }

                    // A new year leaves trim unset, which keeps the add button off until a trim is
                    // chosen.
                    setTrim(null);

                    return;
                }
            }

            mYear = null;
            mGen = null;
            mTrimNames = null;
            ArrayAdapter<String> carTrimAdapter = new ArrayAdapter<>(mContext, R.layout.spinner_item, TAXONOMY.getEmptyList());
            mCarTrimSpinner.setAdapter(carTrimAdapter);
            mCarTrimSpinner.setEnabled(false);

            setTrim(null);
        }
    }

    private void setTrim(String trim) {
        if (trim != null ? !trim.equals(mTrim) : mTrim != null) {
            mTrim = trim;

            // Add is enabled only when make, model, year text and trim are all present. Any reset
            // from a higher level passes null down to here and switches it off.
            if (mMake != null && mModel != null && mYearName != null && trim != null) {
                mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            } else {
                mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The listener is held only in this field. onAddCar receives the built car and the category
     * id, which is null when newInstance was given no id.
     */
    public void setOnAddCarEventListener(OnAddCarEventListener listener) {
        mListener = listener;
    }

    public interface OnAddCarEventListener {
        void onAddCar(Car car, Integer categoryId);
    }
}
