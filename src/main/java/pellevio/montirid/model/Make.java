/*
 * Groups car models under one make name. addModel records each name once, in both a list and a
 * name map, and sortAndMap orders the list and rebuilds the list of display names. getModelNames
 * stays null until sortAndMap has run at least once.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class Make extends GsonObject {
	@Expose
	public String name;

	@Expose
	private final ArrayList<Model> models = new ArrayList<Model>();

	private ArrayList<String> modelNames = null;

	private final HashMap<String, Model> modelMap = new HashMap<String, Model>();

	public ArrayList<Model> getModels() {
		return models;
	}

	public ArrayList<String> getModelNames() {
		return modelNames;
	}

	public HashMap<String, Model> getModelMap() {
		return modelMap;
	}

	public Make(String name) {
		this.name = name;
	}

	/**
	 * Names starting with "Older car" come first and the rest follow in case-sensitive
	 * alphabetical order; for example, [Civic, Older car X, Accord] becomes [Older car X, Accord,
	 * Civic].
	 */
	public void sortAndMap() {
		Collections.sort(models, new Comparator<Model>() {
			@Override
			public int compare(Model m1, Model m2) {
				if (m1.name.startsWith("Older car") && !m2.name.startsWith("Older car")) {
					return -1;
				} else if (m2.name.startsWith("Older car") && !m1.name.startsWith("Older car")) {
					return 1;
				}
				return m1.name.compareTo(m2.name);
			}
		});
		this.modelNames = new ArrayList<String>();
		for (Model m : models) {
			modelNames.add(m.name);
		}
	}

	/**
	 * A repeated name returns the existing model unchanged; passing sort false lets callers add
	 * many models and sort once at the end.
	 */
	public Model addModel(String name, boolean sort) {
		if (modelMap.containsKey(name)) {
			return modelMap.get(name);
		}
		Model model = new Model(name);
		models.add(model);
		modelMap.put(name, model);
		if (sort) {
			sortAndMap();
		}
		return model;
	}
}
