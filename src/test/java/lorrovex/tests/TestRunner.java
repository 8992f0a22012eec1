package lorrovex.tests;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Started by the test fragment's org.eclipse.ui.startup extension once the workbench is up: runs
 * every test class off the UI thread, writes "N passed, N failed" to the file named by
 * -Dlorrovex.testResult and closes the workbench.
 */
public class TestRunner implements IStartup {

	@Override
	public void earlyStartup() {
		// A thread of their own holds no workbench lock, so the tests' syncExec calls run on the UI
		// thread in the order they are made, behind the asyncExec calls made before them.
		new Thread(this::runTests).start();
	}

	private void runTests() {
		Result result = new JUnitCore().run(ModelParserTest.class, WorkbenchTest.class,
				PreferenceTest.class, ScenarioTest.class, SimulationTest.class);
		for (Failure failure : result.getFailures()) {
			System.out.println("FAILED " + failure.getTestHeader() + "\n" + failure.getTrace());
		}
		int failed = result.getFailureCount();
		String line = (result.getRunCount() - failed) + " passed, " + failed + " failed";
		System.out.println(line);
		try {
			// -Dlorrovex.testResult must be set. Without it the result is only printed, the
			// failure is logged, and the workbench still closes.
			Files.write(Paths.get(System.getProperty("lorrovex.testResult")), (line + "\n").getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The workbench is closed on the UI thread, and only after the result is written.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> PlatformUI.getWorkbench().close());
	}
}
