/*
 * Preference page that edits the three global settings, the U2Q jar file, the Java executable and
 * the maximum number of toolbar scenarios, in the plugin's preference store.
 * FieldEditorPreferencePage loads and saves each editor's value under its PreferenceConstants key.
 */
package lorrovex.preferences;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import lorrovex.Activator;

public class U2QPreferencePage extends FieldEditorPreferencePage
								implements IWorkbenchPreferencePage {
		
	/**
	 * Limits the jar file dialog to .jar files.
	 */
	private String[] jarExt = {"*.jar"};
	public static final String ID = "lorrovex.preferences.U2QPreferencePage";

	
	public U2QPreferencePage() {
		super(GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription("Enter appropriate values");
	}
	
	@Override
	public void createFieldEditors() {
		
		FileFieldEditor jarFile = new FileFieldEditor(PreferenceConstants.P_U2QJAR, "U2Q &jar file:", getFieldEditorParent());
		jarFile.setFileExtensions(jarExt);
		addField(jarFile);
		
		addField(new FileFieldEditor(PreferenceConstants.P_JAVA, "&Java executable:", getFieldEditorParent()));
		
		IntegerFieldEditor showMax = new IntegerFieldEditor(PreferenceConstants.P_SHOW_MAX, "Max. toolbar &scenarios", getFieldEditorParent());
		// Values below 2 are rejected as invalid; ScenarioPreferenceResource.getShowMaxScenario
		// reads what is stored.
		showMax.setValidRange(2, Integer.MAX_VALUE);
		addField(showMax);
		
	}

	public void init(IWorkbench workbench) {}

	
	
}
