package lorrovex.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

import lorrovex.preferences.ScenarioPreferenceResource;

/********************************************************************************
 * This class is responsible for the work for the menu item "Delete", which
 * allows the selected scenario to be deleted.
 * 
 ********************************************************************************/
public class DeleteScenarioAction extends Action {
	private int index;

	public DeleteScenarioAction(int _index) {
		this.index = _index;
	}

	public void run() {
		// The resource is created even when the index is -1 and nothing is deleted.
		ScenarioPreferenceResource spr = new ScenarioPreferenceResource();
		// -1 means no scenario was chosen, so deletion is skipped.
		if (index != -1) {
			spr.deleteScenario(index);
		}

	}

	public void init(IWorkbenchWindow window) {
	}

}
