/*
 * Opens the U2Q preference page without blocking, fills its three text fields, checks that a
 * maximum of 1 is refused, and saves. It then reads the saved values back from the plug-in's
 * preference store.
 */
package lorrovex.tests;

import static lorrovex.tests.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

import lorrovex.preferences.U2QPreferencePage;

/** Window > Preferences > U2Q stores the converter jar, the Java executable and the toolbar maximum. */
public class PreferenceTest {

	@Test
	public void pageStoresTheGlobalSettings() throws Exception {
		ui(() -> {
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell(), U2QPreferencePage.ID, null, null);
			dialog.setBlockOnOpen(false);
			dialog.open();
			PreferencePage page = (PreferencePage) dialog.getSelectedPage();
			// The page's Text widgets are taken in tree order: converter jar, Java executable,
			// then the toolbar maximum.
			List<Text> fields = find(page.getControl(), Text.class);
			fields.get(0).setText("/opt/u2q/u2q.jar");
			fields.get(1).setText("/usr/bin/java");
			fields.get(2).setText("1");
			// With a maximum of 1 the test expects the page to be invalid; 3 is then accepted.
			assertFalse(page.isValid());
			fields.get(2).setText("3");
			// The store is read only after ui returns, that is, after this click has applied the
			// values and closed the dialog.
			click(button(dialog.getShell(), "Apply and Close"));
			return null;
		});
		assertEquals("/opt/u2q/u2q.jar", store().getString("u2qJarPreference"));
		assertEquals("/usr/bin/java", store().getString("javaExecutablePreference"));
		assertEquals(3, store().getInt("showMaximumPreference"));
	}
}
