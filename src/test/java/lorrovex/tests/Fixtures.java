package lorrovex.tests;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import org.eclipse.swt.widgets.Display;

/** Shared test helpers: the model file on disk and calls on the UI thread. */
public class Fixtures {

	private static File model;

	/** The test model bank.u2, copied out of the fragment to a file. */
	public static synchronized String model() throws Exception {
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
