/*
 * Supplies the Configure Scenarios pulldown, whose menu from getMenu(Menu) is emptied and rebuilt
 * from the scenario preferences each time it is shown, so it follows scenarios added or deleted
 * since the last opening. The window passed to init is kept and handed on to the actions built for
 * each entry. Each index read from ScenarioPreferenceResource becomes one submenu whose actions
 * all carry that index and do the actual work when chosen.
 */
package lorrovex.actions;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;

import lorrovex.preferences.ScenarioPreferenceResource;

/********************************************************************************
 * This class is responsible for the visualization of the Configure Scenarios
 * menu items.
 * 
 ********************************************************************************/
public class DynamicConfigureScenariosMenu implements
		IWorkbenchWindowPulldownDelegate2 {
	/**
	 * Set by init and needed before the menu is first shown, since the new scenario, modify and
	 * report actions take their shell from it.
	 */
	private IWorkbenchWindow window;

	public void run(IAction action) {

	}

	public void selectionChanged(IAction action, ISelection selection) {

	}

	public void dispose() {

	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	/**
	 * Gives no menu for a control parent; the entries are offered only as a cascade through
	 * getMenu(Menu).
	 */
	public Menu getMenu(Control parent) {

		return null;
	}

	/**
	 * Builds the new scenario entry, then one submenu per scenario with edit, rebuild and annotate
	 * flags, simulation and report entries.
	 */
	private void fillMenu(Menu menu) {
		ScenarioPreferenceResource spr = new ScenarioPreferenceResource();
		// Every index returned gets its own submenu below, in the order returned.
		int[] scenInd = spr.getScenarioIndices(2);

		// Built without an index, so its run opens ConfigureDialog without one rather than editing
		// an existing scenario.
		EditScenarioAction newScenario = new EditScenarioAction();
		newScenario.init(window);
		newScenario.setText("New scenario");
		ActionContributionItem newScenarioItem = new ActionContributionItem(
				newScenario);
		newScenarioItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		// An index of -1 appends the item, so entries appear in the order they are filled.
		newScenarioItem.fill(menu, -1);

		for (int i = 0; i < scenInd.length; i++) {

			// Submenu titled with the scenario name; every action added to it gets the same index,
			// so all its entries act on one scenario.
			MenuManager configMenu = new MenuManager(
					spr.getScenarioName(scenInd[i]));
			configMenu.fill(menu, -1);

			EditScenarioAction modify = new EditScenarioAction(scenInd[i]);
			modify.init(window);
			modify.setText("Modify");
			ActionContributionItem modifyItem = new ActionContributionItem(
					modify);
			modifyItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
			configMenu.add(modifyItem);

			DeleteScenarioAction delete = new DeleteScenarioAction(scenInd[i]);
			delete.init(window);
			delete.setText("Delete");
			ActionContributionItem deleteItem = new ActionContributionItem(
					delete);
			deleteItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
			configMenu.add(deleteItem);
			
			// The check-box constructors read the current flag from the preference store, so the
			// tick matches the stored value each time the menu is rebuilt.
			ForceRebuildAction forceRebuild = new ForceRebuildAction(
					scenInd[i]);
			ActionContributionItem forceRebuildItem= new ActionContributionItem(
					forceRebuild);
			forceRebuildItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
			configMenu.add(forceRebuildItem);

			AnnotateResultsAction annotateResults = new AnnotateResultsAction(
					scenInd[i]);
			ActionContributionItem annotateResultsItem = new ActionContributionItem(
					annotateResults);
			annotateResultsItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
			configMenu.add(annotateResultsItem);

			configMenu.add(new Separator());

			// Each run entry passes the scenario index and an ExecType to a new RunThread and
			// starts it.
			CreateSimulationAction createSim = new CreateSimulationAction(
					scenInd[i]);
			createSim.setText("Generate simulation");
			ActionContributionItem createSimItem = new ActionContributionItem(
					createSim);
			createSimItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
			configMenu.add(createSimItem);

			RunSimulationGuiAction runGui = new RunSimulationGuiAction(
					scenInd[i]);
			runGui.setText("Run simulation (GUI)");
			ActionContributionItem runGuiItem = new ActionContributionItem(
					runGui);
			runGuiItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
			configMenu.add(runGuiItem);

			RunSimulationCmdAction runCmd = new RunSimulationCmdAction(
					scenInd[i]);
			runCmd.setText("Run simulation (CMD)");
			ActionContributionItem runCmdItem = new ActionContributionItem(
					runCmd);
			runCmdItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
			configMenu.add(runCmdItem);

			configMenu.add(new Separator());

			// Reads the scenario's output directory only when chosen, and needs the window for its
			// message dialogs.
			OpenHtmlAction htmlReport = new OpenHtmlAction(scenInd[i]);
			htmlReport.setText("Show last report");
			htmlReport.init(window);

			ActionContributionItem htmlReportItem = new ActionContributionItem(
					htmlReport);
			runCmdItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
			configMenu.add(htmlReportItem);

		}

	}

	/**
	 * Every showing disposes all existing items and refills, so the scenario list is read anew
	 * each time the dropdown opens instead of once at creation.
	 */
	public Menu getMenu(Menu parent) {
		Menu menu = new Menu(parent);
		menu.addMenuListener(new MenuAdapter() {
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

}
