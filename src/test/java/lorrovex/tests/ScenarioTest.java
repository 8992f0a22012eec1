/*
 * Tests scenarios as stored in the preference store under "usedIndices" and keys made of a prefix
 * plus the scenario index. Some tests go through the menus and ConfigureDialog, and others call
 * ScenarioPreferenceResource directly. Each test starts from an empty store, so the first scenario
 * gets index 0 and several assertions count on that.
 */
package lorrovex.tests;

import static lorrovex.tests.Fixtures.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.junit.Before;
import org.junit.Test;

import lorrovex.dialogs.ConfigureDialog;
import lorrovex.preferences.ScenarioPreferenceResource;

/** Scenarios made, browsed, modified, deleted and flagged through the U2Q menu. */
public class ScenarioTest {

	/**
	 * Without this, scenarios left by earlier tests would take index 0 and change the menu labels.
	 */
	@Before
	public void noScenarios() {
		clearScenarios();
	}

	@Test
	public void newScenarioFromTheMenuIsStored() throws Exception {
		choose("New scenario");
		ConfigureDialog dialog = openedDialog();
		ui(() -> {
			fill(dialog, "Alpha", "/tmp/alpha");
			dialog.okPressed();
			return null;
		});
		// fill never sets the simulation time or the converter, so "1000" and OmnetPPConverter are
		// what the dialog stores when those are left alone.
		assertEquals("0", store().getString("usedIndices"));
		assertEquals("Alpha", store().getString("scenarioNamePrefix0"));
		assertEquals(model(), store().getString("modelFilePrefix0"));
		assertEquals("BankSystem", store().getString("topCsdPrefix0"));
		assertEquals("Bank.Atm", store().getString("rootCsdPkgPrefix0"));
		// Only the two use cases of Bank.Atm are kept, joined by commas in list order.
		assertEquals("Withdraw,Cash Deposit", store().getString("ucdsPrefix0"));
		assertEquals("1000", store().getString("simTimePrefix0"));
		assertEquals("OmnetPPConverter", store().getString("u2qConverter0"));
		// The scenarios submenu shows "New scenario" first, then one entry per stored scenario, by
		// name.
		assertArrayEquals(new String[] { "New scenario", "Alpha" }, labels("U2Q", "Configure Scenarios"));
	}

	@Test
	public void dialogBrowsesTheModelAndTakesUseCasesOfOnePackage() throws Exception {
		ui(() -> {
			ConfigureDialog dialog = new ConfigureDialog(shell());
			dialog.setBlockOnOpen(false);
			dialog.open();
			dialog.setModelFileText(model());
			dialog.updateModelFile();
			Combo pkg = field(dialog, "topCsdPkgCombo");
			assertArrayEquals(new String[] { "Bank", "Bank.Atm", "Bank.Branch", "BankAudit" }, pkg.getItems());
			select(pkg, "Bank.Atm");
			assertArrayEquals(new String[] { "AtmParts" }, ((Combo) field(dialog, "topCsdCombo")).getItems());

			select(field(dialog, "ucdPkgCombo"), "Bank");
			List all = field(dialog, "allUCDList");
			List selected = field(dialog, "selUCDList");
			// Indices 0 and 2 are Withdraw (Bank.Atm) and OpenAccount (Bank.Branch). Only Withdraw
			// is expected to move, so the use cases of the other package are refused.
			all.select(new int[] { 0, 2 });
			click(button(dialog.getShell(), "Add    =>"));
			assertArrayEquals(new String[] { "Withdraw" }, selected.getItems());
			all.select(all.indexOf("OpenAccount"));
			click(button(dialog.getShell(), "Add    =>"));
			// OpenAccount stays in the left list because the selected list already holds a
			// Bank.Atm use case. Withdraw has left the left list, so Cash Deposit is now first.
			assertArrayEquals(new String[] { "Cash Deposit", "OpenAccount" }, all.getItems());
			all.select(all.indexOf("Cash Deposit"));
			click(button(dialog.getShell(), "Add    =>"));
			assertArrayEquals(new String[] { "Withdraw", "Cash Deposit" }, selected.getItems());

			selected.selectAll();
			// After the selected list is emptied, a use case of another package (OpenAccount of
			// Bank.Branch) is accepted again.
			click(button(dialog.getShell(), "<= Remove"));
			assertEquals(0, selected.getItemCount());
			all.select(all.indexOf("OpenAccount"));
			click(button(dialog.getShell(), "Add    =>"));
			assertArrayEquals(new String[] { "OpenAccount" }, selected.getItems());
			// The dialog was opened without blocking, so it has to be closed here or it stays open
			// for later tests.
			dialog.close();
			return null;
		});
	}

	@Test
	public void modifyRefillsTheDialogAndStoresTheChange() throws Exception {
		int index = newScenario("Alpha", "/tmp/alpha");
		choose("Alpha", "Modify");
		ConfigureDialog dialog = openedDialog();
		ui(() -> {
			assertEquals("Alpha", ((Text) field(dialog, "scenarioText")).getText());
			// Four packages in the combo show that the model file was parsed again when the stored
			// scenario was loaded.
			assertEquals(4, ((Combo) field(dialog, "ucdPkgCombo")).getItemCount());
			assertEquals("BankSystem", ((Combo) field(dialog, "topCsdCombo")).getText());
			assertEquals("AtmParts", ((Combo) field(dialog, "rootCsdCombo")).getText());
			assertArrayEquals(new String[] { "Withdraw", "Cash Deposit" }, ((List) field(dialog, "selUCDList")).getItems());
			((Text) field(dialog, "scenarioText")).setText("Beta");
			dialog.okPressed();
			return null;
		});
		assertEquals("Beta", store().getString("scenarioNamePrefix" + index));
		assertEquals("Withdraw,Cash Deposit", store().getString("ucdsPrefix" + index));
		// A modified scenario keeps its index, and no second index is added.
		assertEquals("" + index, store().getString("usedIndices"));
	}

	@Test
	public void deleteResetsTheScenario() throws Exception {
		newScenario("Alpha", "/tmp/alpha");
		newScenario("Beta", "/tmp/beta");
		choose("Alpha", "Delete");
		assertEquals("1", store().getString("usedIndices"));
		// An empty string is what getString gives for a key with no value, so these keys of index
		// 0 were reset. Index 1 (Beta) remains.
		assertEquals("", store().getString("scenarioNamePrefix0"));
		assertEquals("", store().getString("modelFilePrefix0"));
		assertArrayEquals(new String[] { "New scenario", "Beta" }, labels("U2Q", "Configure Scenarios"));
	}

	@Test
	public void forceRebuildToggles() throws Exception {
		assertFlagToggles("Force Rebuild", "forceRebuildPrefix");
	}

	@Test
	public void annotateResultsToggles() throws Exception {
		assertFlagToggles("Annotate Results", "annotateResultsPrefix");
	}

	/**
	 * Each click on the check item flips the stored flag of that index. The item's selection is
	 * read back through a freshly shown menu, so it reflects the store.
	 */
	private void assertFlagToggles(String label, String key) throws Exception {
		int index = newScenario("Alpha", "/tmp/alpha");
		choose("Alpha", label);
		assertTrue(store().getBoolean(key + index));
		assertTrue(inMenu(items -> item(items, label).getSelection(), "U2Q", "Configure Scenarios", "Alpha"));
		choose("Alpha", label);
		assertFalse(store().getBoolean(key + index));
		assertFalse(inMenu(items -> item(items, label).getSelection(), "U2Q", "Configure Scenarios", "Alpha"));
	}

	@Test
	public void addNewItemTakesTheLowestFreeIndex() {
		ScenarioPreferenceResource spr = new ScenarioPreferenceResource();
		assertEquals(0, spr.addNewItem());
		assertEquals(1, spr.addNewItem());
		assertEquals(2, spr.addNewItem());
		spr.deleteScenario(1);
		// The freed index 1 is reused before 3, and usedIndices stays in ascending order.
		assertEquals(1, spr.addNewItem());
		assertEquals("0,1,2", store().getString("usedIndices"));
		spr.deleteScenario(0);
		assertEquals(0, spr.addNewItem());
		// Once 0, 1 and 2 are used again, the next free index is 3.
		assertEquals(3, spr.addNewItem());
	}

	@Test
	public void deleteScenarioKeepsTheOthers() {
		ScenarioPreferenceResource spr = new ScenarioPreferenceResource();
		for (int i = 0; i < 4; i++) {
			store().setValue("scenarioNamePrefix" + spr.addNewItem(), "S" + i);
		}
		spr.deleteScenario(3);
		spr.deleteScenario(0);
		// Index 7 was never used, and deleting it leaves usedIndices unchanged.
		spr.deleteScenario(7);
		assertEquals("1,2", store().getString("usedIndices"));
		assertEquals("S1", spr.getScenarioName(1));
		assertEquals("S2", spr.getScenarioName(2));
	}

	@Test
	public void scenarioIndicesInStoredRunAndNameOrder() {
		ScenarioPreferenceResource spr = new ScenarioPreferenceResource();
		String[] names = { "Gamma", "Alpha", "Beta", "Alpha" };
		for (int i = 0; i < 4; i++) {
			store().setValue("scenarioNamePrefix" + spr.addNewItem(), names[i]);
		}
		store().setValue("lastRunPrefix0", 200L);
		store().setValue("lastRunPrefix1", 100L);
		store().setValue("lastRunPrefix2", 300L);
		store().setValue("lastRunPrefix3", 50L);
		// Order 0 is by index; order 1 is by lastRun, newest first: 300, 200, 100, 50 give 2, 0,
		// 1, 3.
		assertArrayEquals(new int[] { 0, 1, 2, 3 }, spr.getScenarioIndices(0));
		assertArrayEquals(new int[] { 2, 0, 1, 3 }, spr.getScenarioIndices(1));
		// Order 2 is by name, with equal names kept in index order: Alpha(1), Alpha(3), Beta(2),
		// Gamma(0).
		assertArrayEquals(new int[] { 1, 3, 2, 0 }, spr.getScenarioIndices(2));
	}
}
