package lorrovex.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

import lorrovex.Activator;
import lorrovex.RunThread;

/********************************************************************************
 * This class is responsible for the work for the menu item
 * "Run simulation (GUI)", which runs the simulation in GUI mode.
 * 
 ********************************************************************************/
public class RunSimulationGuiAction extends Action {
	/**
	 * -1 means no scenario; run() then starts nothing.
	 */
	private int index = -1;

	public RunSimulationGuiAction(int _index) {
		this.index = _index;
	}

	/**
	 * GUI-mode simulation runs on its own thread so the workbench stays responsive.
	 */
	public void run() {
		if (index != -1) {
			// The display lets the thread return results to the UI thread.
			RunThread rc = new RunThread(index, RunThread.ExecType.runGuiMode,
					Activator.getDefault().getWorkbench().getDisplay());
			rc.start();
		}

	}

	public void init(IWorkbenchWindow window) {
	}

}
