/*
 * Tests the model parser against bank.u2, which Fixtures copies out to a temporary file. It checks
 * the packages the parser lists, the CSDs and use-case diagrams found under a package, and the
 * package path written for each diagram. It also checks that an unknown package, a path that does
 * not exist and malformed XML each give null.
 */
package lorrovex.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import modelParser.GeneralModelParser;
import modelParser.TauModelParser;

/** Packages, CSDs and use-case diagrams of a .u2 file, with their package paths. */
public class ModelParserTest {

	@Test
	public void listsPackagesDiagramsAndTheirPaths() throws Exception {
		GeneralModelParser parser = new TauModelParser();
		assertArrayEquals(new String[] { "Bank", "Bank.Atm", "Bank.Branch", "BankAudit" },
				parser.getPackages(Fixtures.model()));

		// The list starts with a stale entry, so the next assertion shows that getCSDs empties it
		// before it adds one path for each diagram it returns.
		List<String> paths = new ArrayList<String>(Arrays.asList("stale"));
		assertArrayEquals(new String[] { "AtmParts" }, parser.getCSDs(Fixtures.model(), "Bank.Atm", paths));
		assertEquals(Arrays.asList("Bank.Atm"), paths);
		assertArrayEquals(new String[] { "Withdraw", "Cash Deposit", "OpenAccount" },
				parser.getUCDs(Fixtures.model(), "Bank", paths));
		// Paths line up with the diagrams by position: Withdraw and Cash Deposit lie in Bank.Atm,
		// and OpenAccount lies in Bank.Branch. So asking for "Bank" also reaches its sub-packages.
		assertEquals(Arrays.asList("Bank.Atm", "Bank.Atm", "Bank.Branch"), paths);
		assertNull(parser.getUCDs(Fixtures.model(), "Bank.Vault", paths));
	}

	@Test
	public void missingOrMalformedFileGivesNoPackages() throws Exception {
		TauModelParser parser = new TauModelParser();
		assertNull(parser.getPackages("/nonexistent/model.u2"));
		File broken = File.createTempFile("broken", ".u2");
		Files.write(broken.toPath(), "<u2:Model".getBytes());
		// A successful parse comes first, so the broken file's null is checked on a parser that
		// has already produced packages for another file.
		parser.getPackages(Fixtures.model());
		assertNull(parser.getPackages(broken.getPath()));
		assertNull(parser.getCSDs(broken.getPath(), "Bank", new ArrayList<String>()));
	}
}
