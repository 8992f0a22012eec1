/*
 * Opens a scenario's last HTML report in a workbench browser view. run looks up the scenario's
 * output directory in the plugin preference store, checks for output.html there and hands a file
 * URL to the browser support. init must be called before run, because the missing-file and
 * browser-failure messages both use the window's shell; with an index of -1 run does nothing.
 */
package lorrovex.actions;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

import lorrovex.Activator;

/********************************************************************************
 * This class is responsible for the work for the menu item "Show last Report",
 * which shows the last HTML report of a scenario in a browser.
 * 
 ********************************************************************************/
public class OpenHtmlAction extends Action {
	private int index = -1;
	private IWorkbenchWindow window;

	public OpenHtmlAction(int _index) {
		this.index = _index;
	}

	public void dispose() {

	}

	public void init(IWorkbenchWindow _window) {
		window = _window;
	}

	public void run() {
		if (index != -1) {
			IPreferenceStore store = Activator.getDefault()
					.getPreferenceStore();
			// The key is outputDirPrefix plus the index, so index 3 reads outputDirPrefix3; the
			// platform separator and output.html are then appended.
			File file = new File(store.getString("outputDirPrefix"
					+ index)
					+ System.getProperty("file.separator")
					+ "output.html");
			// With no report yet, the user is told and the method returns before any browser is
			// created.
			if (!file.exists()) {
				MessageDialog.openInformation(window.getShell(),
						"Result file missing",
						"Unable to show the results please run the simulation first!"); //$NON-NLS-1$
				return;
			}
			IWorkbenchBrowserSupport browserSupport = Activator.getDefault()
					.getWorkbench().getBrowserSupport();
			try {
				// The canonical path resolves relative parts before becoming a file URL; it may
				// throw IOException, caught below.
				String url = "file://" + file.getCanonicalFile();
				browserSupport.createBrowser(
						IWorkbenchBrowserSupport.AS_VIEW,
						"U2Q_Eclipse_Plugin", "U2Q Plugin", "U2Q Plugin")
						.openURL(new URL(url));

			} catch (PartInitException e) {
				// Shown when the browser cannot be created or opened, pointing the user to the
				// browser preferences.
				MessageDialog
						.openInformation(
								window.getShell(),
								"Internal browser not configured", //$NON-NLS-1$
								"Could not launch internal Web Browser. Please set an external browser in the Browser preferences."); //$NON-NLS-1$
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {

	}

}
