package lorrovex.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

import lorrovex.Activator;
import lorrovex.RunThread;

/********************************************************************************
 * This class is responsible for the work for the menu item
 * "Run simulation (CMD)", which runs the simulation in command mode.
 * 
 ********************************************************************************/
public class RunSimulationCmdAction extends Action {
	/**
	 * -1 means no scenario; run() then starts nothing.
	 */
	private int index = -1;

	public RunSimulationCmdAction(int _index) {
		this.index = _index;
	}

	/**
	 * Command-mode simulation runs on its own thread so the workbench stays responsive.
	 */
	public void run() {
		if (index != -1) {
			// The display lets the thread return results to the UI thread.
			RunThread rc = new RunThread(index, RunThread.ExecType.runCmdMode,
					Activator.getDefault().getWorkbench().getDisplay());
			rc.start();
		}
	}

	public void init(IWorkbenchWindow window) {
	}

}
