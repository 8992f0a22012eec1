package lorrovex.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbenchWindow;

import lorrovex.Activator;

/********************************************************************************
 * This class is responsible for the work for the menu item "Annotate Results",
 * which toggles the annotate results preference of a scenario.
 * 
 ********************************************************************************/
public class AnnotateResultsAction extends Action {
	/**
	 * Scenario number appended to each preference key, so every scenario keeps its own flag.
	 */
	private int index;
	private IPreferenceStore store = Activator.getDefault()
			.getPreferenceStore();

	public AnnotateResultsAction(int _index) {
		super("Annotate Results", AS_CHECK_BOX);
		this.index = _index;
		// The check mark is read once here; it is not refreshed if the preference changes after
		// construction.
		setChecked(store.getBoolean("annotateResultsPrefix" + index));
	}

	public void run() {
		// Flips the stored flag; a key never set reads as false, so the first run stores true.
		store.setValue("annotateResultsPrefix" + index, !store
				.getBoolean("annotateResultsPrefix" + index));
	}

	public void init(IWorkbenchWindow window) {
	}
}
