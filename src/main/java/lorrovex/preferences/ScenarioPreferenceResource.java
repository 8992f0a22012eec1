/*
 * Keeps numbered scenarios in the plugin's preference store. The key "usedIndices" lists the
 * indices in use in ascending order, and each scenario's settings live under a PreferenceConstants
 * key with its index appended. addNewItem takes the lowest free index, resets that index's keys
 * and stamps its times. deleteScenario drops an index and resets its keys. getScenarioIndices
 * reads the list back in stored, last-run or name order.
 */
package lorrovex.preferences;

import static lorrovex.preferences.PreferenceConstants.*;

import java.util.Arrays;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.eclipse.jface.preference.IPreferenceStore;

import lorrovex.Activator;

public class ScenarioPreferenceResource {

	private IPreferenceStore store = null;

	public ScenarioPreferenceResource() {
		store = Activator.getDefault().getPreferenceStore();

	}

	/******************* METODEN ********************************************************/

	public void deleteScenario(int index) {

		// Arrays.binarySearch needs the list ascending, which addNewItem writes and this method
		// keeps; an index not in the list changes nothing.
		int[] indices = getScenarioIndices(0);
		int pos = Arrays.binarySearch(indices, index);

		if (pos >= 0) {
			int[] newIndices = new int[indices.length - 1];
			// Resets the keys so a later addNewItem reusing this index starts from defaults.
			flashMemory(index);

			// Copies every entry but the one at pos, e.g. [0,2,5] with index 2 gives pos 1 and
			// [0,5].
			for (int i = 0; i < pos; i++) {
				newIndices[i] = indices[i];
			}

			for (int i = pos + 1; i <= newIndices.length; i++) {
				newIndices[i - 1] = indices[i];
			}

			storeIndices(newIndices);
		}
	}

	// TODO#: soll schöner kausgeschrieben werden, momentan werden immer wieder uneigene Konstanten verwendet
	public int[] getScenarioIndices(int sort) {
		
		String indexStr = store.getString("usedIndices");
		int[] indices;
		
		if(indexStr.length() > 0) {    // Default = ""
			
			String[] splittedStr = indexStr.split(",");
			indices = new int[splittedStr.length];
			
			switch(sort) {
			
			case 0: for(int i = 0; i < splittedStr.length; i++) {
						indices[i] = Integer.valueOf(splittedStr[i]);
					} break; // no sort
					
			case 1: SortedMap<Long, Integer> iMap = new TreeMap<Long, Integer>(); // SORT BY DATE
					for(int i = 0; i < splittedStr.length; i++) {
						int index = Integer.valueOf(splittedStr[i]);
						iMap.put(store.getLong("lastRunPrefix" + index), index);
					}
					
					// most recently run first
					int j = splittedStr.length - 1;
					// TreeMap iterates oldest first, so filling from the end puts the latest time
					// at position 0, e.g. index 0 run at 100 and index 4 at 300 give [4,0].
					for(int vals : iMap.values()) {
						indices[j] = vals;
						j--;
					} break;
					
					
			case 2: SortedMap<String, Integer> sMap = new TreeMap<String, Integer>(); // SORT BY NAME
					for(int i = 0; i < splittedStr.length; i++) {
						int index = Integer.valueOf(splittedStr[i]);
						// The name, the lowest character and the zero-padded index: scenarios with
						// the same name stay apart, in index order.
						sMap.put(String.format("%s\0%010d",
								store.getString("scenarioNamePrefix" + index), index), index);
					}
					
					// Keys iterate in ascending string order, e.g. names "B" (index 0) and "A"
					// (index 3) give [3,0].
					int k = 0;
					for(int vals : sMap.values()) {
						indices[k] = vals;
						k++;
					} break;
					
		
			}
		} else {
			// An empty value, which deleting the last scenario also leaves, yields an empty array.
			indices = new int[0];
		}
		
		return indices;
	}
	
	public String getScenarioName(int index) {
		
		// contains is true for a stored value or a registered default; otherwise null is returned
		// instead of getString's empty fallback.
		if(store.contains("scenarioNamePrefix" + index)) {
			return store.getString("scenarioNamePrefix" + index);
		} else {
			return null;
		}
		
	}

	private void storeIndices(int[] indices) {

		String newIndStr;
		// "[0, 2, 5]" becomes "0,2,5", and an empty array becomes "".
		newIndStr = Arrays.toString(indices).replace(" ", "");
		newIndStr = newIndStr.substring(1,newIndStr.indexOf(']'));
		store.setValue("usedIndices", newIndStr);
	}

	public int getShowMaxScenario() {

		// U2QPreferencePage rejects values below 2; an unset key reads as 0.
		return store.getInt("showMaximumPreference");

	}
	
	public void updateLastChanged(int index) {
		
		store.setValue("lastChangedPrefix" + index, System.currentTimeMillis());
		
	}
	
	public void updateLastRun(int index) {
		
		// getScenarioIndices(1) orders scenarios by this value.
		store.setValue("lastRunPrefix" + index, System.currentTimeMillis());
		
	}

	public int addNewItem() {

		int newIndex;
		String indStr;
		indStr = store.getString("usedIndices");
		
		if(!indStr.equals("")) {
		
		StringTokenizer strTok = new StringTokenizer(indStr, ",");
		// The extra slot takes a -1 placeholder that sorts to position 0, so slot j holds j-1
		// while indices 0 to n-1 are all used.
		int[] indexArr = new int[strTok.countTokens()+1];

		// start: missing index
		indexArr[0] = -1;

		// fill array
		for (int i = 1; strTok.hasMoreTokens(); i++)
			indexArr[i] = Integer.valueOf(strTok.nextToken());

		// sort		
		Arrays.sort(indexArr);

		// find lowest available index
		newIndex = indexArr.length - 1;

		// E.g. "0,1,3" gives [-1,0,1,3], and slot 3 holds 3, not 2, so 2 is free; with no gap, as
		// in "0,1,2", newIndex stays 3.
		for (int j = 1; j < indexArr.length; j++) {
			if (indexArr[j] != j - 1) {
				newIndex = j - 1;
				break;
			}
		}
		
		// set missingIndex
		indexArr[0] = newIndex;
		// Replacing the placeholder and re-sorting keeps the stored list ascending, e.g.
		// "0,1,2,3".
		Arrays.sort(indexArr);	

		storeIndices(indexArr);

			} else {
			
		store.setValue("usedIndices", "0");
		newIndex = 0;
		
		}
		
		// flashMemory resets the time keys, so the two stamps must come after it.
		flashMemory(newIndex);
		updateLastRun(newIndex);
		updateLastChanged(newIndex);

		// return the newly assigned index
		return newIndex;
	}

	/**
	 * Registers "" as the default of each string setting, then calls setToDefault on every key of
	 * the index, so nothing stored by an earlier scenario with the same index remains.
	 */
	private void flashMemory(int index) {

		store.setDefault(P_SCENARIO_NAME_PREFIX + index, "");
		store.setDefault(P_MODEL_FILE_PREFIX + index, "");
		store.setDefault(P_OUTPUT_DIR_PREFIX + index, "");
		store.setDefault(P_U2Q_CONVERTER + index, "");
		store.setDefault(P_SIM_TIME_PREFIX + index, "");
		store.setDefault(P_ANNO_PROFILE_PREFIX + index, "");
		store.setDefault(P_WARN_TRESH_PREFIX + index, "");
		store.setDefault(P_CRITICAL_TRESH_PREFIX + index, "");
		store.setDefault(P_TOP_CSD_PKG_PREFIX + index, "");
		store.setDefault(P_TOP_CSD_PREFIX + index, "");
		store.setDefault(P_ROOT_CSD_PKG_PREFIX + index, "");
		store.setDefault(P_ROOT_CSD_PREFIX + index, "");
		store.setDefault(P_UCD_PKG_PREFIX + index, "");
		store.setDefault(P_UCDS_PREFIX + index, "");
		store.setDefault(P_ADDITIONAL_PARAMS_PREFIX + index, "");
		store.setValue(P_FORCE_REBUILD_PREFIX + index, true);
		store.setValue(P_ANNOTATE_RESULT_PREFIX + index, false);
		store.setValue(P_LAST_RUN_PREFIX + index, 0);
		store.setValue(P_LAST_CHANGED_PREFIX + index, 0);
		store.setValue(P_LAST_RUN_GUI_MODE + index, true);

		store.setToDefault(P_SCENARIO_NAME_PREFIX + index);
		store.setToDefault(P_MODEL_FILE_PREFIX + index);
		store.setToDefault(P_OUTPUT_DIR_PREFIX + index);
		store.setToDefault(P_U2Q_CONVERTER + index);
		store.setToDefault(P_SIM_TIME_PREFIX + index);
		store.setToDefault(P_ANNO_PROFILE_PREFIX + index);
		store.setToDefault(P_WARN_TRESH_PREFIX + index);
		store.setToDefault(P_CRITICAL_TRESH_PREFIX + index);
		store.setToDefault(P_TOP_CSD_PKG_PREFIX + index);
		store.setToDefault(P_TOP_CSD_PREFIX + index);
		store.setToDefault(P_ROOT_CSD_PKG_PREFIX + index);
		store.setToDefault(P_ROOT_CSD_PREFIX + index);
		store.setToDefault(P_UCD_PKG_PREFIX + index);
		store.setToDefault(P_UCDS_PREFIX + index);
		store.setToDefault(P_ADDITIONAL_PARAMS_PREFIX + index);
		store.setToDefault(P_FORCE_REBUILD_PREFIX + index);
		store.setToDefault(P_ANNOTATE_RESULT_PREFIX + index);
		store.setToDefault(P_LAST_RUN_PREFIX + index);
		store.setToDefault(P_LAST_CHANGED_PREFIX + index);
		store.setToDefault(P_LAST_RUN_GUI_MODE + index);
	}
	}
