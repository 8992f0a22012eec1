package lorrovex.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbenchWindow;

import lorrovex.Activator;

/********************************************************************************
 * This class is responsible for the work for the menu item
 * "Force Rebuild", which toggles the force rebuild preference of a scenario.
 * 
 ********************************************************************************/

public class ForceRebuildAction extends Action {
	private int index;
	/**
	 * Store fetched at construction; the plugin activator must already be running.
	 */
	private IPreferenceStore store = Activator.getDefault()
			.getPreferenceStore();

	public ForceRebuildAction(int _index) {
		super("Force Rebuild", AS_CHECK_BOX);
		this.index = _index;
		// Check mark reflects the stored flag for this scenario at creation time only.
		setChecked(store.getBoolean("forceRebuildPrefix" + index));
	}

	public void run() {
		// Toggles the per-scenario flag; an unset key reads false, so the first click stores true.
		store.setValue("forceRebuildPrefix" + index, !store
				.getBoolean("forceRebuildPrefix" + index));
	}

	public void init(IWorkbenchWindow window) {
	}

}
