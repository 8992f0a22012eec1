package lorrovex.tests;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;

import lorrovex.Activator;
import lorrovex.dialogs.ConfigureDialog;
import lorrovex.preferences.ScenarioPreferenceResource;

/**
 * Shared test helpers: the model file on disk, calls on the UI thread, the workbench's menus and
 * the scenario dialog as a user reaches them.
 */
public class Fixtures {

	public static IPreferenceStore store() {
		return Activator.getDefault().getPreferenceStore();
	}

	/** Deletes every stored scenario. */
	public static void clearScenarios() {
		ScenarioPreferenceResource spr = new ScenarioPreferenceResource();
		// Any order serves, since every listed index is deleted; order 0 is the stored order.
		for (int index : spr.getScenarioIndices(0)) {
			spr.deleteScenario(index);
		}
	}

	public static Shell shell() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
	}

	/** Shows the menus along the path from the menu bar, as opening them does. */
	private static Menu[] show(String... path) {
		Menu[] menus = new Menu[path.length];
		Menu menu = shell().getMenuBar();
		for (int i = 0; i < path.length; i++) {
			menu = item(menu.getItems(), path[i]).getMenu();
			// Sending Show lets any listener that fills a menu when it opens run before its items
			// are read.
			menu.notifyListeners(SWT.Show, new Event());
			menus[i] = menu;
		}
		return menus;
	}

	/** Hides the shown menus again, as closing them does. */
	private static void hide(Menu[] menus) {
		// Innermost menu first, the reverse of show. A menu already disposed is skipped, since
		// notifying a disposed widget throws.
		for (int i = menus.length - 1; i >= 0; i--) {
			if (!menus[i].isDisposed()) {
				menus[i].notifyListeners(SWT.Hide, new Event());
			}
		}
	}

	/** Opens the menus along the path, reads the items of the last, and closes them. */
	public static <T> T inMenu(Function<MenuItem[], T> read, String... path) throws Exception {
		T result = ui(() -> {
			Menu[] menus = show(path);
			T value = read.apply(menus[menus.length - 1].getItems());
			hide(menus);
			return value;
		});
		// This empty call runs only after any work the menu listeners queued with asyncExec, so
		// that work is done before returning.
		ui(() -> null);
		return result;
	}

	public static MenuItem item(MenuItem[] items, String label) {
		for (MenuItem item : items) {
			// Mnemonic markers are dropped, so "&Modify" matches "Modify".
			if (item.getText().replace("&", "").equals(label)) {
				return item;
			}
		}
		throw new AssertionError(label + " is not in the menu");
	}

	public static String[] labels(String... path) throws Exception {
		return inMenu(items -> Arrays.stream(items).map(MenuItem::getText).toArray(String[]::new), path);
	}

	/**
	 * Chooses an item under U2Q > Configure Scenarios, such as ("Alpha", "Modify"), as a click
	 * does; returns once the click ran or the dialog it opens runs its event loop.
	 */
	public static void choose(String... path) throws Exception {
		// Example: ("Alpha", "Modify") opens U2Q > Configure Scenarios > Alpha and clicks Modify.
		// The path must not be empty.
		String[] menus = new String[path.length + 1];
		menus[0] = "U2Q";
		menus[1] = "Configure Scenarios";
		System.arraycopy(path, 0, menus, 2, path.length - 1);
		// asyncExec rather than ui: a click that opens a dialog blocks until the dialog closes.
		// The empty call below returns once the click ends or the dialog's event loop runs it.
		Display.getDefault().asyncExec(() -> {
			Menu[] shown = show(menus);
			MenuItem item = item(shown[shown.length - 1].getItems(), path[path.length - 1]);
			hide(shown);
			click(item);
		});
		ui(() -> null);
	}

	public static void click(Widget widget) {
		// The event carries only its type; listeners that read other fields see defaults.
		widget.notifyListeners(SWT.Selection, new Event());
	}

	public static void select(Combo combo, String item) {
		combo.select(combo.indexOf(item));
		// Selecting by code sends no Selection event in SWT, so one is sent here. An unknown item
		// gives index -1, which select ignores.
		click(combo);
	}

	/** The scenario dialog that the menu opened, once it shows. */
	public static ConfigureDialog openedDialog() throws Exception {
		ConfigureDialog dialog = eventually(10, () -> ui(() -> {
			for (Shell shell : Display.getDefault().getShells()) {
				// JFace sets a window's shell data to the window itself.
				if (shell.getData() instanceof ConfigureDialog && shell.isVisible()) {
					return (ConfigureDialog) shell.getData();
				}
			}
			return null;
		}));
		if (dialog == null) {
			throw new AssertionError("the scenario dialog did not open");
		}
		return dialog;
	}

	/**
	 * Asks again every 100 ms, for up to the given seconds, until the answer is neither null nor
	 * false; returns the last answer.
	 */
	public static <T> T eventually(int seconds, Callable<T> check) throws Exception {
		T answer = check.call();
		// Example: 10 seconds allow up to 100 retries. A still null or false answer is returned,
		// so callers check it.
		for (int i = 0; i < seconds * 10 && (answer == null || Boolean.FALSE.equals(answer)); i++) {
			Thread.sleep(100);
			answer = check.call();
		}
		return answer;
	}

	/** A field of the dialog's own, by name. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception {
		// Only fields declared by the owner's own class are found, not inherited ones.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	/** Fills the dialog as a user does: the model through "...", both CSDs, two use cases of Bank.Atm. */
	public static void fill(ConfigureDialog dialog, String name, String outputDir) throws Exception {
		((Text) field(dialog, "scenarioText")).setText(name);
		((Text) field(dialog, "outputDirText")).setText(outputDir);
		// The model comes first, because updateModelFile fills the package combos that the
		// selections below need.
		dialog.setModelFileText(model());
		dialog.updateModelFile();
		select(field(dialog, "topCsdPkgCombo"), "Bank");
		select(field(dialog, "topCsdCombo"), "BankSystem");
		select(field(dialog, "rootCsdPkgCombo"), "Bank.Atm");
		select(field(dialog, "rootCsdCombo"), "AtmParts");
		select(field(dialog, "ucdPkgCombo"), "Bank.Atm");
		((org.eclipse.swt.widgets.List) field(dialog, "allUCDList")).selectAll();
		// The label has four spaces and must match exactly.
		click(button(dialog.getShell(), "Add    =>"));
	}

	/** A new scenario made through the dialog; returns its index. */
	public static int newScenario(String name, String outputDir) throws Exception {
		return ui(() -> {
			ConfigureDialog dialog = new ConfigureDialog(shell());
			// Without blocking, open returns at once inside this UI call.
			dialog.setBlockOnOpen(false);
			dialog.open();
			fill(dialog, name, outputDir);
			dialog.okPressed();
			// Read after okPressed has stored the scenario.
			return field(dialog, "scenarioIndex");
		});
	}

	public static <T extends Control> List<T> find(Control root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	public static org.eclipse.swt.widgets.Button button(Control root, String text) {
		for (org.eclipse.swt.widgets.Button button : find(root, org.eclipse.swt.widgets.Button.class)) {
			if (button.getText().equals(text)) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}

	private static File model;

	/** The test model bank.u2, copied out of the fragment to a file. */
	public static synchronized String model() throws Exception {
		// One temporary copy serves the whole run. Synchronized so that concurrent first calls
		// make only one copy.
		if (model == null) {
			model = File.createTempFile("bank", ".u2");
			try (InputStream in = Fixtures.class.getResourceAsStream("/bank.u2")) {
				Files.copy(in, model.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return model.getPath();
	}

	/** Runs the call on the UI thread and hands back its result or its failure. */
	@SuppressWarnings("unchecked")
	public static <T> T ui(Callable<T> call) throws Exception {
		Object[] result = new Object[2];
		Display.getDefault().syncExec(() -> {
			try {
				result[0] = call.call();
			} catch (Throwable t) {
				// Throwable is caught so that a failed assertion on the UI thread reaches the
				// calling test instead of ending there.
				result[1] = t;
			}
		});
		if (result[1] instanceof Exception) {
			throw (Exception) result[1];
		}
		if (result[1] instanceof Error) {
			throw (Error) result[1];
		}
		return (T) result[0];
	}
}
