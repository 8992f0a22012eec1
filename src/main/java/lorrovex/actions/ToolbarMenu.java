/*
 * Drives a toolbar button with a dropdown that runs scenario simulations in GUI mode. Clicking the
 * button runs the first index from getScenarioIndices(1), and the dropdown lists entries from that
 * same list, each starting its own scenario. The dropdown is rebuilt from preferences every time
 * it is shown, and only one Menu is kept at a time, since getMenu disposes the previous one first.
 */
package lorrovex.actions;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;

import lorrovex.Activator;
import lorrovex.RunThread;
import lorrovex.preferences.ScenarioPreferenceResource;

/********************************************************************************
 * This class is responsible for the work for the menu item "Run simulation
 * (GUI)", which allows the simulation to be visualized.
 * 
 ********************************************************************************/
public class ToolbarMenu implements IWorkbenchWindowPulldownDelegate2 {

	/** The dropdown last handed out; disposed when a new one is made and in dispose(). */
	private Menu menu;

	/**
	 * Does nothing when no scenarios exist; otherwise it starts the first index, the same one as
	 * the top dropdown entry.
	 */
	public void run(IAction action) {
		ScenarioPreferenceResource spr = new ScenarioPreferenceResource();
		int[] scenInd = spr.getScenarioIndices(1);
		if (scenInd.length > 0) {
			RunThread rc = new RunThread(scenInd[0],
					RunThread.ExecType.runGuiMode, Activator.getDefault()
							.getWorkbench().getDisplay());
			rc.start();
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {

	}

	public void dispose() {
		if (menu != null) {
			menu.dispose();
		}
	}

	public void init(IWorkbenchWindow window) {

	}

	public Menu getMenu(Control parent) {
		// Reuses dispose() to release the previous dropdown, so repeated calls leave no old Menu
		// widgets behind.
		dispose();
		menu = new Menu(parent);
		menu.addMenuListener(new MenuAdapter() {
			// Disposes every item and refills on each showing, so the list follows preference
			// changes.
			public void menuShown(MenuEvent e) {
				Menu m = (Menu) e.widget;
				MenuItem[] items = m.getItems();
				for (int i = 0; i < items.length; i++) {
					items[i].dispose();
				}
				fillMenu(m);
			}
		});
		return menu;
	}

	private void fillMenu(Menu menu) {
		ScenarioPreferenceResource spr = new ScenarioPreferenceResource();
		int[] scenInd = spr.getScenarioIndices(1);
		// Shows the smaller of the configured maximum and the scenario count: a maximum of 5 with
		// 3 scenarios gives 3 entries, and a maximum of 2 gives only the first two.
		int minimum = spr.getShowMaxScenario() < scenInd.length ? spr
				.getShowMaxScenario() : scenInd.length;
		for (int i = 0; i < minimum; i++) {
			RunSimulationGuiAction action = new RunSimulationGuiAction(
					scenInd[i]);
			action.setText(spr.getScenarioName(scenInd[i]));
			ActionContributionItem item = new ActionContributionItem(action);
			item.setMode(ActionContributionItem.MODE_FORCE_TEXT);
			item.fill(menu, -1);
		}
	}

	/**
	 * There is no cascading form; the dropdown comes only from getMenu(Control).
	 */
	public Menu getMenu(Menu parent) {
		return null;
	}

}
