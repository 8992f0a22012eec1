package lorrovex.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import modelParser.GeneralModelParser;
import modelParser.TauModelParser;

/** Job 13: packages, CSDs and use-case diagrams of a .u2 file, with their package paths. */
public class ModelParserTest {

	@Test
	public void listsPackagesDiagramsAndTheirPaths() throws Exception {
		GeneralModelParser parser = new TauModelParser();
		assertArrayEquals(new String[] { "Bank", "Bank.Atm", "Bank.Branch" },
				parser.getPackages(Fixtures.model()));

		List<String> paths = new ArrayList<String>(Arrays.asList("stale"));
		assertArrayEquals(new String[] { "AtmParts" }, parser.getCSDs(Fixtures.model(), "Bank.Atm", paths));
		assertEquals(Arrays.asList("Bank.Atm"), paths);
		assertArrayEquals(new String[] { "Withdraw", "Deposit", "OpenAccount" },
				parser.getUCDs(Fixtures.model(), "Bank", paths));
		assertEquals(Arrays.asList("Bank.Atm", "Bank.Atm", "Bank.Branch"), paths);
		assertNull(parser.getUCDs(Fixtures.model(), "Bank.Vault", paths));
	}

	@Test
	public void missingFileGivesNoPackages() {
		assertNull(new TauModelParser().getPackages("/nonexistent/model.u2"));
	}
}
