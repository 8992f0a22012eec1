package lorrovex.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

import lorrovex.Activator;
import lorrovex.RunThread;

/********************************************************************************
 * This class is responsible for the work for the menu item "Generate
 * Simulation", which generates the simulation of a scenario.
 * 
 ********************************************************************************/
public class CreateSimulationAction extends Action {
	private int index;

	public CreateSimulationAction() {
		// -1 marks "no scenario"; run() then does nothing.
		index = -1;
	}

	public CreateSimulationAction(int _index) {
		index = _index;
	}

	public void run() {
		// Without a scenario index no thread is started.
		if (index != -1) {
			// Work runs on a separate thread; the display is passed so results can be posted back
			// to the UI thread.
			RunThread rc = new RunThread(index, RunThread.ExecType.createSim,
					Activator.getDefault().getWorkbench().getDisplay());
			rc.start();
		}
	}

	public void init(IWorkbenchWindow window) {
	}
}
