/*
 * Holds one car model's generations and turns them into year labels for selection lists.
 * addGeneration records each generation name once; sortAndMap orders the generations by start
 * year, newest first, and rebuilds the proper and casual year lists plus a map from each proper
 * label back to its generation. getProperYearName and getCasualYearName compute the same label for
 * one generation and year on demand from list positions, so sortAndMap must run after the last
 * addGeneration. A year shared by two adjacent generations gets a label from string resources
 * formatted with the Indonesian locale.
 */
package pellevio.montirid.model;

import android.content.Context;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.TimeZone;

import pellevio.montirid.R;
import pellevio.montirid.data.LOCALE;

public class Model extends GsonObject {
	@Expose
	public String name;

	@Expose
	private final ArrayList<Generation> generations = new ArrayList<Generation>();

	/**
	 * Parallel to casualYearNames: the same position holds the same year in both lists, and they
	 * differ only where a shared-year label is used.
	 */
	private ArrayList<String> properYearNames = null;

	private ArrayList<String> casualYearNames = null;

	/**
	 * Keyed by proper label; null until sortAndMap runs.
	 */
	private HashMap<String, Generation> generationYearMap = null;

	/**
	 * Filled only by addGeneration, so it does not depend on sort order.
	 */
	private final HashMap<String, Generation> generationNameMap = new HashMap<String, Generation>();

	public Model(String name) {
		this.name = name;
	}

	public ArrayList<Generation> getGenerations() {
		return generations;
	}

	public ArrayList<String> getProperYearNames() {
		return properYearNames;
	}

	public HashMap<String, Generation> getGenerationYearMap() {
		return generationYearMap;
	}

	/**
	 * Fixed offset of seven hours ahead of GMT with no daylight rules, used only to read the
	 * current year.
	 */
	private static final TimeZone JAKARTA_TIMEZONE = TimeZone.getTimeZone("GMT+7:00");

	/**
	 * Needs at least one generation, because the first and last elements are read unconditionally.
	 * Each call replaces the three derived collections instead of appending to them.
	 */
	public void sortAndMap(final Context context) {
		Collections.sort(generations, new Comparator<Generation>() {
			@Override
			public int compare(Generation g1, Generation g2) {
				// Descending by start year: index 0 has the highest start year, so i + 1 is the
				// next older generation and i - 1 the next newer one.
				return g2.startYear - g1.startYear;
			}
		});

		properYearNames = new ArrayList<String>();
		casualYearNames = new ArrayList<String>();
		generationYearMap = new HashMap<String, Generation>();

		// Current year in Jakarta, and the last and first generations of the sorted list
		int endYear1 = Calendar.getInstance(JAKARTA_TIMEZONE).get(Calendar.YEAR);
		// The start year of latestGen and the end year of earliestGen have no neighbour on that
		// side, so both always come out as plain numbers.
		Generation latestGen = generations.get(generations.size() - 1);
		Generation earliestGen = generations.get(0);
		String yearName;
		for (int i = 0; i < generations.size(); i++) {
			Generation gen = generations.get(i);
			// An open generation counts down from the current year, so a start year later than the
			// current year adds no labels.
			if (gen.endYear == null) {
				for (int j = endYear1; j >= gen.startYear; j--) {
					if (j == gen.startYear) {
						if (gen == latestGen) {
							yearName = String.valueOf(j);
							properYearNames.add(yearName);
							casualYearNames.add(yearName);
						} else {
							Generation prevGen = generations.get(i + 1);
							// The year is shared when the next older generation ends in this
							// generation's start year. For example, with one generation starting
							// in 2010 and open, and another running 2004–2010, 2010 gets a
							// later-generation label here and an earlier-generation label when the
							// older one is processed, while 2004 stays plain.
							if (prevGen.endYear != null && prevGen.endYear == gen.startYear) {
								yearName = String.format(LOCALE.INDONESIA, context.getString(R.string.later_gen_proper), j);
								properYearNames.add(yearName);
								casualYearNames.add(String.format(LOCALE.INDONESIA, context.getString(R.string.later_gen_casual), j));
							} else {
								yearName = String.valueOf(j);
								properYearNames.add(yearName);
								casualYearNames.add(yearName);
							}
						}
					} else {
						yearName = String.valueOf(j);
						properYearNames.add(yearName);
						casualYearNames.add(yearName);
					}
					// A bare year string added by two generations would map to whichever was put
					// last; shared years are put under their formatted text instead.
					generationYearMap.put(yearName, gen);
				}
			} else {
				// A closed generation counts down from its end year; when start and end are equal,
				// the end-year check runs first, so only the earlier-generation test applies to
				// that year.
				for (int j = gen.endYear; j >= gen.startYear; j--) {
					if (j == gen.endYear) {
						if (gen == earliestGen) {
							yearName = String.valueOf(j);
							properYearNames.add(yearName);
							casualYearNames.add(yearName);
						} else {
							Generation prevGen = generations.get(i - 1);
							// Shared when this generation ends in the year the next newer one
							// starts.
							if (gen.endYear != null && gen.endYear == prevGen.startYear) {
								yearName = String.format(LOCALE.INDONESIA, context.getString(R.string.earlier_gen_proper), j);
								properYearNames.add(yearName);
								casualYearNames.add(String.format(LOCALE.INDONESIA, context.getString(R.string.earlier_gen_casual), j));
							} else {
								yearName = String.valueOf(j);
								properYearNames.add(yearName);
								casualYearNames.add(yearName);
							}
						}
					} else if (j == gen.startYear) {
						if (gen == latestGen) {
							yearName = String.valueOf(j);
							properYearNames.add(yearName);
							casualYearNames.add(yearName);
						} else {
							Generation prevGen = generations.get(i + 1);
							if (prevGen.endYear != null && prevGen.endYear == gen.startYear) {
								yearName = String.format(LOCALE.INDONESIA, context.getString(R.string.later_gen_proper), j);
								properYearNames.add(yearName);
								casualYearNames.add(String.format(LOCALE.INDONESIA, context.getString(R.string.later_gen_casual), j));
							} else {
								yearName = String.valueOf(j);
								properYearNames.add(yearName);
								casualYearNames.add(yearName);
							}
						}
					} else {
						yearName = String.valueOf(j);
						properYearNames.add(yearName);
						casualYearNames.add(yearName);
					}
					generationYearMap.put(yearName, gen);
				}
			}
		}
	}

	public Generation getGenerationByName(String name) {
		if (generationNameMap.containsKey(name)) {
			return generationNameMap.get(name);
		}
		return null;
	}

	/**
	 * A repeated name returns the first generation and ignores the new years. With sort false the
	 * list stays in insertion order, so the year lists, the year map and the year-name lookups are
	 * stale until sortAndMap is called.
	 */
	public Generation addGeneration(Context context, String name, int startYear, Integer endYear, boolean sort) {
		if (generationNameMap.containsKey(name)) {
			return generationNameMap.get(name);
		}
		Generation generation = new Generation(name, startYear, endYear);
		generations.add(generation);
		generationNameMap.put(name, generation);
		if (sort) {
			sortAndMap(context);
		}
		return generation;
	}

	/**
	 * Returns the proper label for genName in the given year, or null when the name is unknown or
	 * the year lies outside the generation. For example, with 2010–open at index 0 and 2004–2010
	 * at index 1, asking for the older generation in 2010 gives the earlier-generation label, and
	 * asking in 2003 gives null.
	 */
	public String getProperYearName(Context context, String genName, int startYear) {
		Generation queriedGen = getGenerationByName(genName);
		if (queriedGen != null) {
			int index = generations.indexOf(queriedGen);
			// The bounds check turns an indexOf result of -1 into null.
			if (index >= 0 && index < generations.size()) {
				// The newest generation: its start year may carry the later-generation label, and
				// with no end year any year from the start onward comes back plain, with no upper
				// bound.
				if (index == 0) {
					if (startYear == queriedGen.startYear) {
						// A single generation is both first and last, so its start year has no
						// older neighbour to compare with.
						if (index == generations.size() - 1) {
							return String.valueOf(startYear);
						} else {
							Generation prevGen = generations.get(index + 1);
							if (prevGen.endYear != null && prevGen.endYear == queriedGen.startYear) {
								return String.format(LOCALE.INDONESIA, context.getString(R.string.later_gen_proper), startYear);
							} else {
								return String.valueOf(startYear);
							}
						}
					} else if (startYear < queriedGen.startYear) {
						return null;
					} else {
						if (queriedGen.endYear == null) {
							return String.valueOf(startYear);
						} else {
							if (startYear == queriedGen.endYear) {
								return String.valueOf(startYear);
							} else if (startYear > queriedGen.endYear) {
								return null;
							} else {
								return String.valueOf(startYear);
							}
						}
					}
				} else if (index == generations.size() - 1) {
					if (startYear == queriedGen.startYear) {
						return String.valueOf(startYear);
					} else if (startYear < queriedGen.startYear) {
						return null;
					} else {
						if (queriedGen.endYear == null) {
							return null;
						} else {
							if (startYear == queriedGen.endYear) {
								Generation nextGen = generations.get(index - 1);
								if (queriedGen.endYear != null && queriedGen.endYear == nextGen.startYear) {
									return String.format(LOCALE.INDONESIA, context.getString(R.string.earlier_gen_proper), startYear);
								} else {
									return String.valueOf(startYear);
								}
							} else if (startYear > queriedGen.endYear) {
								return null;
							} else {
								return String.valueOf(startYear);
							}
						}
					}
				} else {
					if (startYear == queriedGen.startYear) {
						Generation prevGen = generations.get(index + 1);
						if (prevGen.endYear != null && prevGen.endYear == queriedGen.startYear) {
							return String.format(LOCALE.INDONESIA, context.getString(R.string.later_gen_proper), startYear);
						} else {
							return String.valueOf(startYear);
						}
					} else if (startYear < queriedGen.startYear) {
						return null;
					} else {
						if (queriedGen.endYear == null) {
							return null;
						} else {
							if (startYear == queriedGen.endYear) {
								Generation nextGen = generations.get(index - 1);
								if (queriedGen.endYear != null && queriedGen.endYear == nextGen.startYear) {
									return String.format(LOCALE.INDONESIA, context.getString(R.string.earlier_gen_proper), startYear);
								} else {
									return String.valueOf(startYear);
								}
							} else if (startYear > queriedGen.endYear) {
								return null;
							} else {
								return String.valueOf(startYear);
							}
						}
					}
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Same branching as getProperYearName, using the casual string resources for shared years.
	 */
	public String getCasualYearName(Context context, String genName, int startYear) {
		Generation queriedGen = getGenerationByName(genName);
		if (queriedGen != null) {
			int index = generations.indexOf(queriedGen);
			if (index >= 0 && index < generations.size()) {
				if (index == 0) {
					if (startYear == queriedGen.startYear) {
						if (index == generations.size() - 1) {
							return String.valueOf(startYear);
						} else {
							Generation prevGen = generations.get(index + 1);
							if (prevGen.endYear != null && prevGen.endYear == queriedGen.startYear) {
								return String.format(LOCALE.INDONESIA, context.getString(R.string.later_gen_casual), startYear);
							} else {
								return String.valueOf(startYear);
							}
						}
					} else if (startYear < queriedGen.startYear) {
						return null;
					} else {
						if (queriedGen.endYear == null) {
							return String.valueOf(startYear);
						} else {
							if (startYear == queriedGen.endYear) {
								return String.valueOf(startYear);
							} else if (startYear > queriedGen.endYear) {
								return null;
							} else {
								return String.valueOf(startYear);
							}
						}
					}
				} else if (index == generations.size() - 1) {
					if (startYear == queriedGen.startYear) {
						return String.valueOf(startYear);
					} else if (startYear < queriedGen.startYear) {
						return null;
					} else {
						if (queriedGen.endYear == null) {
							return null;
						} else {
							if (startYear == queriedGen.endYear) {
								Generation nextGen = generations.get(index - 1);
								if (queriedGen.endYear != null && queriedGen.endYear == nextGen.startYear) {
									return String.format(LOCALE.INDONESIA, context.getString(R.string.earlier_gen_casual), startYear);
								} else {
									return String.valueOf(startYear);
								}
							} else if (startYear > queriedGen.endYear) {
								return null;
							} else {
								return String.valueOf(startYear);
							}
						}
					}
				} else {
					if (startYear == queriedGen.startYear) {
						Generation prevGen = generations.get(index + 1);
						if (prevGen.endYear != null && prevGen.endYear == queriedGen.startYear) {
							return String.format(LOCALE.INDONESIA, context.getString(R.string.later_gen_casual), startYear);
						} else {
							return String.valueOf(startYear);
						}
					} else if (startYear < queriedGen.startYear) {
						return null;
					} else {
						if (queriedGen.endYear == null) {
							return null;
						} else {
							if (startYear == queriedGen.endYear) {
								Generation nextGen = generations.get(index - 1);
								if (queriedGen.endYear != null && queriedGen.endYear == nextGen.startYear) {
									return String.format(LOCALE.INDONESIA, context.getString(R.string.earlier_gen_casual), startYear);
								} else {
									return String.valueOf(startYear);
								}
							} else if (startYear > queriedGen.endYear) {
								return null;
							} else {
								return String.valueOf(startYear);
							}
						}
					}
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
}
