package lorrovex.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

import lorrovex.dialogs.ConfigureDialog;

/********************************************************************************
 * This class is responsible for the work for the menu item "Modify", which
 * allows the selected scenario to be modified.
 * 
 ********************************************************************************/
public class EditScenarioAction extends Action {
	private IWorkbenchWindow window;
	private int index;

	public EditScenarioAction() {
		// -1 means a new scenario: run() opens the dialog without an index.
		index = -1;
	}

	public EditScenarioAction(int _index) {
		index = _index;
	}

	/**
	 * init() must be called first; window is otherwise null and getShell() throws.
	 */
	public void run() {
		ConfigureDialog cdialog;
		// A valid index opens the dialog on that scenario; -1 opens an empty one.
		if (index != -1) {
			cdialog = new ConfigureDialog(window.getShell(), index);
		} else {
			cdialog = new ConfigureDialog(window.getShell());
		}
		cdialog.open();
	}

	public void init(IWorkbenchWindow window) {
		this.window = window;

	}

}
