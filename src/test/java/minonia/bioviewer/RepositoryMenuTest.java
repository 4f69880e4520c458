/*
 * Drives the main window's menu at index 1 by clicking its items by their text, then checks the
 * LocalRepository behind the window. Each test builds a settings string on its own temporary
 * folder, opens a window with it and keeps that window's repository; every window is closed after
 * the test. Dialogs raised by a click are answered through the Gui helpers: a file chooser is
 * given a file, and an option pane gets text or a combo choice before its Enter button is pressed.
 * The commit test opens a second window on the same settings to read back what the first one
 * wrote.
 */
package minonia.bioviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import minonia.model.Sequence;
import minonia.model.protein.PDBChainCollection;
import minonia.repository.LocalRepository;

import java.io.File;
import java.util.Arrays;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Repository menu of the main window. */
public class RepositoryMenuTest {
	/**
	 * Sample input folder, given as a path relative to the working directory; the tests build file
	 * paths by appending names to it.
	 */
	static final String ADAPTERS = "src/test/resources/adapters/";

	/**
	 * JUnit creates this folder before each test and deletes it afterwards; it holds the settings
	 * and any committed file.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	String settings;
	Bioviewer window;
	LocalRepository repository;

	@Before
	public void open() throws Exception {
		// The same settings string is kept so the commit test can open a second window on
		// identical settings.
		settings = Gui.settings(temp.getRoot());
		window = Gui.open(settings);
		// The cast lets the tests use listID, countItems and findByID on the window's repository.
		repository = (LocalRepository) window.getRepository();
	}

	@After
	public void close() throws Exception {
		// Closes every window the test opened, including the second window of the commit test.
		Gui.closeAll();
	}

	/**
	 * Returns the first item of menu 1 whose text equals the given text; when none matches, it
	 * throws an AssertionError whose message is that text.
	 */
	static JMenuItem item(Bioviewer window, String text) {
		for (int i = 0; i < window.getJMenuBar().getMenu(1).getItemCount(); i++)
			if (text.equals(window.getJMenuBar().getMenu(1).getItem(i).getText())) return window.getJMenuBar().getMenu(1).getItem(i);
		throw new AssertionError(text);
	}

	void newProtein(String name) throws Exception {
		// The click raises an option pane; its first text field receives the name, and Enter
		// confirms it.
		Gui.answer(() -> item(window, "Create New Protein").doClick(), JOptionPane.class, pane -> {
			Gui.find(pane, JTextField.class).get(0).setText(name);
			Gui.button(pane, "Enter").doClick();
		});
	}

	@Test
	public void addFileReadsFilesByTheirExtensionOrTheTypeAskedFor() throws Exception {
		// The .f and .pdb files are read by extension with no question asked: the first gives the
		// Protein UBIQ_HUMAN and the second the chain collection 1UBQ.
		Gui.chooseFile(() -> item(window, "Add File").doClick(), new File(ADAPTERS + "ubiq_human.f"));
		Gui.chooseFile(() -> item(window, "Add File").doClick(), new File(ADAPTERS + "1ubq.pdb"));
		assertTrue(Arrays.asList(repository.listID("minonia.model.protein.Protein")).contains("UBIQ_HUMAN"));
		assertEquals(Arrays.asList("1UBQ"), Arrays.asList(repository.listID("minonia.model.protein.PDBChainCollection")));
		assertTrue(repository.findByID("1UBQ") instanceof PDBChainCollection);

		// another extension: the file's type is asked for
		Gui.chooseFile(() -> item(window, "Add File").doClick(), new File("src/test/resources/search/prof.seq"));
		// The empty action answers the pane that the click above already raised, choosing FASTA as
		// the file's type.
		Gui.answer(() -> {}, JOptionPane.class, pane -> {
			Gui.find(pane, javax.swing.JComboBox.class).get(0).setSelectedItem("FASTA");
			Gui.button(pane, "Enter").doClick();
		});
		// Read as FASTA, the PROF sample holds 24 residues.
		assertEquals(24, ((Sequence) repository.findByID("PROF")).size());
	}

	@Test
	public void createNewProteinAddsANamedProteinAndNothingForAnEmptyName() throws Exception {
		// The count is taken first so the test can show that a whitespace-only name adds nothing.
		int before = repository.countItems();
		newProtein("  ");
		assertEquals(before, repository.countItems());
		newProtein("my protein");
		assertEquals(before + 1, repository.countItems());
		// IDs come back in upper case, and an object the user created carries CreatedByUser set to
		// YES.
		assertEquals("YES", repository.findByID("MY PROTEIN").getSingleTextAttribute("CreatedByUser"));
		assertTrue(Arrays.asList(repository.listID("minonia.model.protein.Protein")).contains("MY PROTEIN"));
	}

	@Test
	public void commitWritesTheRepositoryThatRestoreReadsBack() throws Exception {
		Gui.chooseFile(() -> item(window, "Add File").doClick(), new File(ADAPTERS + "ubiq_human.f"));
		File committed = new File(temp.getRoot(), "committed.xml");
		Gui.chooseFile(() -> item(window, "Commit").doClick(), committed);

		// The second window starts without UBIQ_HUMAN, so anything Restore brings in can only come
		// from the committed file.
		Bioviewer other = Gui.open(settings);
		LocalRepository restored = (LocalRepository) other.getRepository();
		assertNull(restored.findByID("UBIQ_HUMAN"));
		Gui.chooseFile(() -> item(other, "Restore").doClick(), committed);
		assertEquals(repository.countItems(), restored.countItems());
		Sequence ubiquitin = (Sequence) restored.findByID("UBIQ_HUMAN");
		// The restored object keeps the path it was added from, and loading through that path
		// still gives 76 residues.
		assertEquals(ADAPTERS + "ubiq_human.f", ubiquitin.getFilename("FASTA"));
		assertTrue(ubiquitin.loadData(null));
		assertEquals(76, ubiquitin.size());
		// 1TST_A was not added in this test, yet it keeps its five sources in this order through
		// the commit and restore.
		assertEquals(Arrays.asList("FASTA", "PDB", "PROF", "DSSP", "ISIS"), Arrays.asList(restored.findByID("1TST_A").getSources()));
	}
}
