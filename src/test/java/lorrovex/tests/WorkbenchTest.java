/*
 * Checks inside the running workbench that the plug-in's contributions are present. These are a
 * top-level U2Q menu in the active window's menu bar and a preference node under
 * U2QPreferencePage.ID.
 */
package lorrovex.tests;

import static lorrovex.tests.Fixtures.ui;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

import lorrovex.preferences.U2QPreferencePage;

/** The workbench holds what plugin.xml joins: the U2Q menu and the preference page. */
public class WorkbenchTest {

	@Test
	public void holdsTheActionSetAndThePreferencePage() throws Exception {
		// The menu bar is read on the UI thread. The labels go into the failure message, so a
		// missing U2Q shows what was there instead.
		String[] menus = ui(() -> Arrays.stream(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell().getMenuBar().getItems()).map(MenuItem::getText).toArray(String[]::new));
		assertTrue(Arrays.toString(menus), Arrays.asList(menus).contains("U2Q"));
		assertNotNull(PlatformUI.getWorkbench().getPreferenceManager().find(U2QPreferencePage.ID));
	}
}
