/*
 * Builds a LocalRepository from the minonia.prop settings, changed per test, and checks three
 * failures: a missing tool, a redirected database entry and a chain absent from a repository file.
 * Each test reads fresh settings and writes its files into a temporary folder.
 */
package minonia.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import minonia.MinoniaException;
import minonia.MinoniaProperties;
import minonia.model.protein.Protein;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The repository's settings, database look-ups and repository files. */
public class RepositoryTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	MinoniaProperties props;

	@Before
	public void settings() throws Exception {
		props = new MinoniaProperties("minonia.prop");
	}

	@Test
	public void settingsWithoutToolsFindNoTool() throws Exception {
		// With no TOOLTYPES key, getTool throws a MinoniaException whose message names the tool.
		props.remove("TOOLTYPES");
		try {
			new LocalRepository(props).getTool("PSIPRED");
			fail();
		} catch (MinoniaException e) {
			assertEquals("PSIPRED not found", e.getMessage());
		}
	}

	@Test
	public void anEntryRedirectedToADatabaseThatLacksItIsNotFound() throws Exception {
		File pdb = temp.newFolder("pdb"), swissprot = temp.newFolder("swissprot");
		// The PDB file holds only a FASTA header, naming an entry that the SWISSPROT folder does
		// not contain.
		Files.write(new File(pdb, "1abc.pdb").toPath(), ">sp|P99999|MISSING\n".getBytes());
		props.setProperty("DATABASES", "PDB,SWISSPROT");
		// The '>SWISSPROT' suffix on the location sends look-ups on to that database.
		props.setProperty("PDB-LOCATION", pdb.getPath() + ">SWISSPROT");
		props.setProperty("SWISSPROT-LOCATION", swissprot.getPath());
		props.setProperty("SWISSPROT-CLASSES", "minonia.model.protein.Protein");
		props.setProperty("SWISSPROT-FILETYPE", "FASTA");
		assertNull(new LocalRepository(props).findByIDandClass("1ABC", Protein.class));
	}

	@Test
	public void aPdbEntryWithAChainThatIsNotInTheFileIsAnError() throws Exception {
		File file = temp.newFile("repository.xml");
		// Chains A and B are declared for 1ABC, but only 1ABC_A is defined as an object, so
		// connect must reject the file.
		Files.write(file.toPath(), ("<REPOSITORY>\n<OBJECT ID=\"1ABC_A\" CLASS=\"minonia.model.protein.Protein\"></OBJECT>\n"
			+ "<PDB ID=\"1ABC\" CHAINS=\"AB\"></PDB>\n</REPOSITORY>\n").getBytes());
		try {
			new LocalRepository(props).connect(new String[] {file.getPath()});
			fail();
		} catch (MinoniaException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("chain B of PDB 1ABC is not in the repository"));
		}
	}
}
