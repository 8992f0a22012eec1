package lorrovex;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.ArrayList;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

import lorrovex.preferences.ScenarioPreferenceResource;

/** Thread class for running U2Q.
 * 
 *
 */
public class RunThread extends Thread {

	public enum ExecType {
		createSim, runGuiMode, runCmdMode
	};

	private int index;
	private MessageConsoleStream out;
	private MessageConsole console;
	private Display display = null;

	private final String consoleName = "U2Q Plugin";
	private final String modelPrefix = "UmlModel";
	private String runCmd, compileCmd;
	private String[] args = null;
	private IPreferenceStore store = null;
	private ExecType eType = ExecType.runGuiMode;
	/**
	 * Exit value of the last command run; after a failed one, the steps that need its output are
	 * skipped.
	 */
	private int exitVal = 0;

	/**
	 * Constructor for U2Q run thread.
	 * 
	 * @param _index
	 *            project index
	 * @param _type
	 *            type of execution
	 * @param _display
	 *            Display device for results
	 */
	public RunThread(int _index, ExecType _type, Display _display) {
		super();
		index = _index;
		eType = _type;
		display = _display;

		// get preference store
		store = Activator.getDefault().getPreferenceStore();

		// The separator tells which script names are used: Linux shell scripts or Windows .cmd
		// files in the output directory.
		if (System.getProperty("file.separator").equals("/")) {
			/* Linux systems */
			compileCmd = "/lincompile";
			runCmd = "/linrun_" + modelPrefix;
		} else {
			/* Windows systems */
			compileCmd = "\\wincompile.cmd";
			runCmd = "\\winrun_" + modelPrefix + ".cmd";
		}

		// prepare the console to print out messages
		IConsoleManager conMan = ConsolePlugin.getDefault().getConsoleManager();
		IConsole[] existing = conMan.getConsoles();
		// If several consoles share the name, the last one found is reused.
		for (int i = 0; i < existing.length; i++) {
			if (existing[i].getName().equals(consoleName)) {
				console = (MessageConsole) existing[i];
			}
		}
		// no console found, so create a new one
		if (console == null) {
			console = new MessageConsole(consoleName, null);
			conMan.addConsoles(new IConsole[] { console });
		}
		// The console view is shown during construction, so this constructor expects an active
		// workbench window.
		out = console.newMessageStream();

		// display the 'Console' view
		try {
			IWorkbenchPage page = Activator.getDefault().getWorkbench()
					.getActiveWorkbenchWindow().getActivePage();
			IConsoleView view = (IConsoleView) page.showView(IConsoleConstants.ID_CONSOLE_VIEW);
			view.display(console);
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Run a shell command.
	 * 
	 * @return exit value of the shell command
	 */
	private int runProcess() {
		if (args == null) {
			return -1;
		}

		out.print("Calling: ");
		for (String arg : args) {
			out.print(arg + " ");
		}
		out.println();

		exitVal = -1;
		try {
			ProcessBuilder pb = new ProcessBuilder(args);
			pb.redirectErrorStream(true);
			// A missing preference can make this throw NullPointerException, which is reported as
			// a preferences problem below.
			pb.directory(new File(store.getString("outputDirPrefix" + index)));
			Process proc = pb.start();
			InputStreamReader isr = new InputStreamReader(
					proc.getInputStream());
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			// The whole merged output is read before waitFor, so the process cannot block on a
			// full pipe.
			while ((line = br.readLine()) != null) {
				out.println(line);
			}
			br.close();
			exitVal = proc.waitFor();
			out.println("Process exitValue: " + exitVal);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			out.println("Check your preferences! Unable to run task.");
		}

		return exitVal;
	}

	/**
	 * Create simulation data by calling U2Q.
	 */
	private void createSimulation() {
		out.println("Creating simulation data...");
		// Generated sources and object files are removed first so that no stale output survives a
		// new generation.
		deleteFiles(store.getString("outputDirPrefix" + index));

		// construct arguments that will be passed to U2Q
		ArrayList<String> argList = new ArrayList<String>();
		argList.add(store.getString("javaExecutablePreference"));
		argList.add("-jar");
		argList.add(store
				.getString("u2qJarPreference"));
		argList.add("-model");
		argList.add(store.getString("modelFilePrefix" + index));
		argList.add("-toppkg");
		argList.add(store.getString("topCsdPkgPrefix" + index));
		argList.add("-topcsd");
		argList.add(store.getString("topCsdPrefix" + index));
		argList.add("-rpkg");
		argList.add(store.getString("rootCsdPkgPrefix" + index));
		argList.add("-rcsd");
		argList.add(store.getString("rootCsdPrefix" + index));
		argList.add("-ucdpkg");
		argList.add(store.getString("ucdPkgPrefix" + index));
		argList.add("-ucd");
		argList.add(store.getString("ucdsPrefix" + index));
		argList.add("-qnc");
		argList.add(store.getString("u2qConverter" + index));
		argList.add("-evredirect");
		argList.add(store.getString("outputDirPrefix" + index)
				+ System.getProperty("file.separator") + "Output.txt");
		argList.add("-profile");
		argList.add(store.getString("annoProfilePrefix" + index));
		argList.add("-dest");
		argList.add(store.getString("outputDirPrefix" + index));
		argList.add("-vm");
		argList.add("-o");
		// Extra parameters are split on runs of spaces, so a single argument cannot contain a
		// space.
		if (!store.getString("additionalParamsPrefix" + index).equals("")) {
			String[] addArgs = store.getString(
					"additionalParamsPrefix" + index).split("\\x20+");
			for (String arg : addArgs) {
				argList.add(arg);
			}
		}

		// run the U2Q shell command
		args = new String[argList.size()];
		argList.toArray(args);
		runProcess();

		// set simulation time limit
		setSimTime(store.getString("outputDirPrefix" + index)
				+ System.getProperty("file.separator") + modelPrefix
				+ "_Opp.ini", store.getString("simTimePrefix" + index));
	}

	/**
	 * Compile simulation data.
	 * 
	 * @param guiMode
	 *            indicates whether to compile in 'Gui' or 'Cmd' mode
	 * @return true if it was compiled false if it is not necessary or it was
	 *         aborted
	 */
	private boolean compileIfNecessary(boolean guiMode) {
		// check whether the setup has changed
		if (store.getBoolean("forceRebuildPrefix" + index)
				|| store.getBoolean("lastRunGuiMode" + index) != guiMode) {
			createSimulation();
			return true;
		}

		// check whether the model file has changed
		File u2file = new File(store.getString("modelFilePrefix" + index));
		File runFile = new File(store.getString("outputDirPrefix" + index)
				+ runCmd);
		File qnObj = new File(store.getString("outputDirPrefix" + index)
				+ System.getProperty("file.separator") + "qnelement.obj");
		long lastChange = store.getLong("lastChangedPrefix" + index);
		// Generation is skipped only if the run script is newer than the model and the last
		// change, and qnelement.obj is newer than the last change.
		if (u2file.exists() && runFile.exists() && qnObj.exists()
				&& qnObj.lastModified() > lastChange
				&& runFile.lastModified() > u2file.lastModified()
				&& runFile.lastModified() > lastChange) {
			out.println("An up-to-date target was found. Skipping build.\n"
					+ "To force rebuild, enable " + "option 'Force rebuild'\n");
			return false;
		}

		createSimulation();
		return true;
	}

	/**
	 * Compile and run in GUI mode.
	 */
	private void compileGuiMode() {
		if (compileIfNecessary(true) && exitVal == 0) {
			out.println("Compiling in GUI mode...");
			args = new String[1];
			args[0] = store.getString("outputDirPrefix" + index) + compileCmd;
			runProcess();
		}
		// The simulation runs even when compilation was skipped, but not after a failed one.
		runSimulation();

		// remember that we run the simulation in 'Gui' mode!
		store.setValue("lastRunGuiMode" + index, true);
	}

	/**
	 * Create html result file out of the simulation output.
	 */
	private void createResultHtml() {
		out.println("Creating html result file...");
		File file = new File(store.getString("outputDirPrefix" + index)
				+ System.getProperty("file.separator") + "output.html");
		// The old report is removed so that showHtmlReport only finds a file from this run.
		file.delete();
		ArrayList<String> argList = new ArrayList<String>();
		argList.add(store.getString("javaExecutablePreference"));
		argList.add("-jar");
		argList.add(store
				.getString("u2qJarPreference"));
		argList.add("-R");
		argList.add("-F");
		argList.add(store.getString("outputDirPrefix" + index)
				+ System.getProperty("file.separator") + "output.txt");
		argList.add("-format");
		argList.add("html");
		argList.add("-out");
		argList.add(store.getString("outputDirPrefix" + index)
				+ System.getProperty("file.separator") + "output.html");
		argList.add("-o");
		args = new String[argList.size()];
		argList.toArray(args);
		runProcess();

		// show html result file
		showHtmlReport();
	}

	/**
	 * Display html report file in 'Web Browser'.
	 */
	public void showHtmlReport() {
		if (display != null) {
			// Browser creation has to run on the UI thread, while this method is called from the
			// worker thread.
			display.asyncExec(new Runnable() {
				public void run() {
					try {
						final IWebBrowser browser = Activator.getDefault()
								.getWorkbench().getBrowserSupport()
								.createBrowser(
										IWorkbenchBrowserSupport.AS_VIEW,
										"U2Q_Eclipse_Plugin",
										consoleName, consoleName);
						File file = new File(store.getString("outputDirPrefix"
								+ index)
								+ System.getProperty("file.separator")
								+ "output.html");
						if (!file.exists()) {
							out
									.println("Unable to display results! No html results file found.");
							return;
						}
						String url = "file://" + file.getCanonicalFile();
						browser.openURL(new URL(url));
					} catch (IOException e) {
						e.printStackTrace();
					} catch (PartInitException e) {
						out
								.println("Could not launch internal Web Browser. "
										+ "Please set an external browser in the "
										+ "Browser preferences.");
					}
				}
			});
		}
	}

	/**
	 * Compile and run in 'Cmd' mode.
	 */
	private void compileCmdMode() {
		if (compileIfNecessary(false) && exitVal == 0) {
			out.println("Compiling in CommandLine mode...");
			args = new String[2];
			args[0] = store.getString("outputDirPrefix" + index) + compileCmd;
			// The extra argument selects the command line environment for the compile script.
			args[1] = "CmdEnv";
			runProcess();
		}
		runSimulation();

		// remember that we run the simulation in 'Cmd' mode!
		store.setValue("lastRunGuiMode" + index, false);
	}

	/**
	 * Set container tool's maximum simulation time.
	 * 
	 * @param file
	 *            Container tool's .ini-file.
	 * @param secs
	 *            Time in seconds.
	 */
	private void setSimTime(String file, String secs) {
		out.println("Setting simulation time to: " + secs);
		String line;
		long fp = 0, cpos = 0;
		int rsize = 0;

		try {
			RandomAccessFile raf = new RandomAccessFile(new File(file), "rw");
			// fp keeps the start of the current line so it can be overwritten once the matching
			// line is found.
			fp = raf.getFilePointer();
			while ((line = raf.readLine()) != null) {
				if (line.startsWith("**.simLength")) { // line found, replace
													// it and keep the rest
													// of the file
					rsize = (int) (raf.length() - raf.getFilePointer());
					byte[] buf = new byte[rsize];
					raf.readFully(buf, 0, rsize);
					raf.seek(fp);
					raf.writeBytes("**.simLength = " + secs + "\n");
					cpos = raf.getFilePointer();
					raf.write(buf, 0, rsize);
					raf.setLength(cpos + rsize);
					break;
				}
				fp = raf.getFilePointer();
			}
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Delete certain files in a given folder.
	 * 
	 * @param _dir
	 *            folder name
	 */
	private void deleteFiles(String _dir) {
		File dir = new File(_dir);
		if (dir.isDirectory()) {
			// listFiles can return null if the directory cannot be read, which would throw here.
			for (File file : dir.listFiles()) {
				if (file.getName().endsWith(".cc") | file.getName().endsWith(".cmd")
						| file.getName().endsWith(".ned")| file.getName().endsWith(".obj")
						|file.getName().endsWith(".h")) {
					file.delete();
				}
			}
		}
	}
	
	/**
	 * Execute the run command.
	 */
	private void runSimulation() {
		// Nothing is run on stale or missing output after a failed generation or compilation.
		if (exitVal != 0) {
			return;
		}
		out.println("Starting Simulation...");
		args = new String[1];
		args[0] = store.getString("outputDirPrefix" + index) + runCmd;

		// create html result, unless the run failed and its output is stale
		if (runProcess() == 0) {
			createResultHtml();
		}
	}

	@Override
	public void run() {
		ScenarioPreferenceResource spr = new ScenarioPreferenceResource();

		switch (eType) {
		case createSim:
			createSimulation();
			break;
		case runGuiMode:
			compileGuiMode();
			break;
		case runCmdMode:
			compileCmdMode();
			break;
		}

		// The last-run record is updated after every execution type, including createSim.
		spr.updateLastRun(index);
	}
}
