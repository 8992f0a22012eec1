/*
 * Runs whole simulations from the U2Q menu against the converter jar named by
 * -Dlorrovex.converter, in fresh temporary output folders. It checks the generated files, the
 * console log, the reports and the browser that shows them. It also checks when a run rebuilds and
 * which scenarios the toolbar offers. A run counts as finished once its scenario's lastRun value
 * changes, and all waits poll with a time limit.
 */
package lorrovex.tests;

import static lorrovex.tests.Fixtures.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.TextConsole;
import org.junit.Before;
import org.junit.Test;

/** Generating and running simulations with the converter stand-in, and their reports. */
public class SimulationTest {

	/**
	 * Uses the JVM that runs the tests, so the jar is launched without a separately installed
	 * Java.
	 */
	private static final String JAVA = new File(System.getProperty("java.home"), "bin/java").getPath();

	@Before
	public void converterSettings() {
		clearScenarios();
		store().setValue("javaExecutablePreference", JAVA);
		store().setValue("u2qJarPreference", System.getProperty("lorrovex.converter"));
	}

	@Test
	public void generateClearsOldFilesCallsTheConverterAndSetsSimLength() throws Exception {
		File dir = folder();
		int index = newScenario("Alpha", dir.getPath());
		// The runs of spaces are expected to collapse: each "-name value" pair ends up as one
		// "**.name = value" line in the ini.
		store().setValue("additionalParamsPrefix" + index, "-seed   7 -queue fifo");
		// The expected listing has notes.txt but no old.* file, so generation must delete earlier
		// .cc, .cmd, .ned, .obj and .h files and nothing else.
		for (String name : new String[] { "old.cc", "old.cmd", "old.ned", "old.obj", "old.h", "notes.txt" }) {
			new File(dir, name).createNewFile();
		}
		run("Alpha", index, "Generate simulation");
		assertArrayEquals(new String[] { "UmlModel.cc", "UmlModel.h", "UmlModel.ned", "UmlModel_Opp.ini", "lincompile",
				"linrun_UmlModel", "notes.txt", "qnelement.obj" }, sorted(dir.list()));
		// The 1000 is the scenario's stored simulation time, so simLength in the ini must come
		// from the scenario.
		assertEquals(Arrays.asList("[General]", "network = UmlModel", "**.simLength = 1000", "**.seed = 7",
				"**.queue = fifo", "**.profile = SPT"), Files.readAllLines(new File(dir, "UmlModel_Opp.ini").toPath()));
		// Only the start of the echoed command line is matched, so arguments after -topcsd may
		// vary.
		assertTrue(consoleShows("Calling: " + JAVA + " -jar " + System.getProperty("lorrovex.converter")
				+ " -model " + model() + " -toppkg Bank -topcsd BankSystem"));
		assertTrue(consoleShows("Converting " + model() + " with OmnetPPConverter"));
	}

	@Test
	public void guiRunBuildsRunsAndShowsTheReport() throws Exception {
		File dir = folder();
		int index = newScenario("Alpha", dir.getPath());
		run("Alpha", index, "Run simulation (GUI)");
		String results = read(dir, "output.txt");
		// A GUI run is expected to build for Tkenv and then to write both the text results and the
		// HTML report into the output folder.
		assertTrue(results, results.contains("environment: Tkenv\nsimLength: 1000.0\nWithdraw: served"));
		assertTrue(read(dir, "output.html").contains("<td>Cash Deposit</td>"));
		assertTrue(browserShows(dir));
	}

	@Test
	public void cmdRunCompilesForTheCommandLine() throws Exception {
		File dir = folder();
		int index = newScenario("Alpha", dir.getPath());
		run("Alpha", index, "Run simulation (CMD)");
		// A CMD run is expected to build for Cmdenv.
		assertTrue(read(dir, "output.txt").contains("environment: Cmdenv"));
		assertTrue(read(dir, "output.html").contains("Cmdenv"));
	}

	@Test
	public void rebuildsOnlyWhenTheTargetIsOutOfDate() throws Exception {
		File dir = folder();
		int index = newScenario("Alpha", dir.getPath());
		// The model is copied next to the output folder, so its modification time can be moved
		// without touching the shared fixture model.
		File model = new File(dir.getParentFile(), dir.getName() + ".u2");
		Files.copy(new File(model()).toPath(), model.toPath());
		store().setValue("modelFilePrefix" + index, model.getPath());
		File generated = new File(dir, "qnelement.obj");
		run("Alpha", index, "Run simulation (GUI)");
		long first = generated.lastModified();
		run("Alpha", index, "Run simulation (GUI)");
		// The target is newer than the model, so the second run must keep qnelement.obj as it is
		// and log the skip.
		assertEquals(first, generated.lastModified());
		assertTrue(consoleShows("An up-to-date target was found. Skipping build."));

		// Forcing a rebuild regenerates even when the target is up to date.
		store().setValue("forceRebuildPrefix" + index, true);
		run("Alpha", index, "Run simulation (GUI)");
		long forced = generated.lastModified();
		assertNotEquals(first, forced);
		store().setValue("forceRebuildPrefix" + index, false);
		run("Alpha", index, "Run simulation (CMD)");
		long modeChanged = generated.lastModified();
		// A switch from GUI to CMD rebuilds although the model has not changed.
		assertNotEquals(forced, modeChanged);
		run("Alpha", index, "Run simulation (CMD)");
		assertEquals(modeChanged, generated.lastModified());
		// Moving the model 5 s into the future makes it newer than the target, so the next run has
		// to rebuild.
		model.setLastModified(System.currentTimeMillis() + 5000);
		run("Alpha", index, "Run simulation (CMD)");
		assertNotEquals(modeChanged, generated.lastModified());
	}

	@Test
	public void showLastReportOpensTheReportOrSaysItIsMissing() throws Exception {
		File dir = folder();
		newScenario("Alpha", dir.getPath());
		choose("Alpha", "Show last report");
		// The missing report is expected to open this shell at once, since findFirst().get() is
		// not retried. The shell is closed so it does not stay over later tests.
		Shell missing = ui(() -> Arrays.stream(Display.getDefault().getShells())
				.filter(shell -> shell.isVisible() && "Result file missing".equals(shell.getText())).findFirst().get());
		ui(() -> {
			missing.close();
			return null;
		});
		Files.write(new File(dir, "output.html").toPath(), "<html><body>last report</body></html>".getBytes());
		choose("Alpha", "Show last report");
		assertTrue(browserShows(dir));
	}

	@Test
	public void toolbarListsTheLatestScenariosAndRunsTheLatest() throws Exception {
		// With a maximum of 2 the dropdown keeps the two latest runs, Alpha (300) and Gamma (200),
		// and drops Beta (100). The button itself runs the latest, Alpha.
		store().setValue("showMaximumPreference", 2);
		int alpha = newScenario("Alpha", folder().getPath());
		int beta = newScenario("Beta", folder().getPath());
		int gamma = newScenario("Gamma", folder().getPath());
		store().setValue("lastRunPrefix" + alpha, 300L);
		store().setValue("lastRunPrefix" + beta, 100L);
		store().setValue("lastRunPrefix" + gamma, 200L);
		ToolItem button = ui(() -> toolItem(shell(), "Run simulation (GUI)"));
		String[] listed = ui(() -> {
			Menu dropdown = ((ActionContributionItem) button.getData()).getAction().getMenuCreator()
					.getMenu(button.getParent());
			// The items are read only after a Show event has been sent to the menu.
			dropdown.notifyListeners(SWT.Show, new Event());
			return Arrays.stream(dropdown.getItems()).map(MenuItem::getText).toArray(String[]::new);
		});
		assertArrayEquals(new String[] { "Alpha", "Gamma" }, listed);
		ui(() -> {
			click(button);
			return null;
		});
		waitForRun(alpha, 300L);
		assertTrue(read(new File(store().getString("outputDirPrefix" + alpha)), "output.txt").contains("Tkenv"));
	}

	private static ToolItem toolItem(Control root, String text) {
		for (ToolBar bar : find(root, ToolBar.class)) {
			for (ToolItem item : bar.getItems()) {
				if (text.equals(item.getText())) {
					return item;
				}
			}
		}
		throw new AssertionError("no tool item " + text);
	}

	/** Chooses the scenario's menu entry and waits until the run thread has finished. */
	private static void run(String name, int index, String entry) throws Exception {
		// The lastRun value before the run is the baseline; the run is over once the stored value
		// differs from it.
		long before = store().getLong("lastRunPrefix" + index);
		choose(name, entry);
		waitForRun(index, before);
	}

	private static void waitForRun(int index, long before) throws Exception {
		// Polls for up to 60 s. The assertion after it gives the failure a message when the time
		// runs out.
		eventually(60, () -> store().getLong("lastRunPrefix" + index) != before);
		assertNotEquals("the run did not finish", before, store().getLong("lastRunPrefix" + index));
	}

	private static File folder() throws Exception {
		return Files.createTempDirectory("scenario").toFile();
	}

	private static String read(File dir, String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()));
	}

	private static String[] sorted(String[] names) {
		// Sorts in place, because File.list gives names in no fixed order.
		Arrays.sort(names);
		return names;
	}

	/** Whether the "U2Q Plugin" console shows the text, once its output has arrived. */
	private static boolean consoleShows(String text) throws Exception {
		return eventually(10, () -> {
			for (IConsole console : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
				// The console document is read on the UI thread.
				if (console.getName().equals("U2Q Plugin")
						&& ui(() -> ((TextConsole) console).getDocument().get().contains(text))) {
					return true;
				}
			}
			return false;
		});
	}

	/** Whether a browser in the workbench window shows output.html of the folder. */
	private static boolean browserShows(File dir) throws Exception {
		// The canonical path is matched against the end of the browser URL, so a temporary folder
		// reached through a symbolic link still matches.
		String report = new File(dir, "output.html").getCanonicalPath();
		return eventually(10, () -> ui(
				() -> find(shell(), Browser.class).stream().anyMatch(browser -> browser.getUrl().endsWith(report))));
	}
}
