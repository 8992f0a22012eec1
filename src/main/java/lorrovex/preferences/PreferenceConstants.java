/*
 * Names the preference-store keys shared by the preference page and the scenario store. P_U2QJAR,
 * P_JAVA and P_SHOW_MAX are global settings, and P_USEDIDS holds the list of scenario indices.
 */
package lorrovex.preferences;

public class PreferenceConstants {




	public static final String P_U2QJAR = "u2qJarPreference";


	public static final String P_JAVA = "javaExecutablePreference";


	public static final String P_SHOW_MAX = "showMaximumPreference";

	/**
	 * Holds an ascending, comma-separated list without spaces, such as "0,2,5".
	 */
	public static final String P_USEDIDS = "usedIndices";

	/**
	 * Every key from here down gets a scenario index appended, e.g. "scenarioNamePrefix3" for
	 * scenario 3, and ScenarioPreferenceResource.flashMemory resets each of them for a given
	 * index.
	 */
	public final static String P_SCENARIO_NAME_PREFIX = "scenarioNamePrefix";
	public final static String P_MODEL_FILE_PREFIX = "modelFilePrefix";
	public final static String P_OUTPUT_DIR_PREFIX = "outputDirPrefix";
	public final static String P_U2Q_CONVERTER = "u2qConverter";
	public final static String P_SIM_TIME_PREFIX = "simTimePrefix";
	public final static String P_ANNO_PROFILE_PREFIX = "annoProfilePrefix";
	public final static String P_WARN_TRESH_PREFIX = "warnTreshPrefix";
	public final static String P_CRITICAL_TRESH_PREFIX = "criticalTreshPrefix";

	public final static String P_TOP_CSD_PKG_PREFIX = "topCsdPkgPrefix";
	public final static String P_TOP_CSD_PREFIX = "topCsdPrefix";
	public final static String P_ROOT_CSD_PKG_PREFIX = "rootCsdPkgPrefix";
	public final static String P_ROOT_CSD_PREFIX = "rootCsdPrefix";
	public final static String P_UCD_PKG_PREFIX = "ucdPkgPrefix";
	public final static String P_UCDS_PREFIX = "ucdsPrefix";

	public final static String P_ADDITIONAL_PARAMS_PREFIX = "additionalParamsPrefix";
	public static final String P_LAST_RUN_PREFIX = "lastRunPrefix";
	public static final String P_LAST_CHANGED_PREFIX = "lastChangedPrefix";
	public static final String P_LAST_RUN_GUI_MODE = "lastRunGuiMode";
	public static final String P_FORCE_REBUILD_PREFIX = "forceRebuildPrefix";
	public final static String P_ANNOTATE_RESULT_PREFIX = "annotateResultsPrefix";
}
