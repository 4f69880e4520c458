/*
 * Loads each tool's sample file through a LocalRepository built from the shipped settings and the
 * test repository.xml, then checks the model objects the adapters fill: residues, per-source
 * residue attributes, atom coordinates, alignments, domain regions, contacts and networks. load
 * finds an object by ID and asks it to load its data, and residues, states and alignmentAt read
 * the results back. A few tests call an adapter directly on a file, some on a temporary copy of a
 * sample changed to hold a case the sample lacks. connect runs before each test, so every test
 * starts from a fresh repository.
 */
package minonia.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import minonia.MinoniaProperties;
import minonia.model.ModelItem;
import minonia.model.Sequence;
import minonia.model.alignment.Alignment;
import minonia.model.alignment.MultipleAlignment;
import minonia.model.alignment.PairwiseAlignment;
import minonia.model.alignment.PairwiseAlignmentSet;
import minonia.model.alignment.StructureAlignment;
import minonia.model.network.Network;
import minonia.model.network.NetworkNode;
import minonia.model.protein.AminoAcid;
import minonia.model.protein.AminoAcidContact;
import minonia.model.protein.DomainLikeRegion;
import minonia.model.protein.Protein;
import minonia.repository.LocalRepository;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Iterator;

import org.junit.Before;
import org.junit.Test;

/**
 * Each adapter reads a small file of its tool's format through the repository,
 * as the shipped settings configure it: the objects and their files are listed
 * in adapters/repository.xml and loaded lazily, as the program loads them.
 */
public class AdaptersTest {
	static final String DIR = "src/test/resources/adapters";
	static final String UBIQUITIN = "MQIFVKTLTGKTITLEVEPSDTIENVKAKIQDKEGIPPDQQRLIFAGKQLEDGRTLSDYNIQKESTLHLVLRLRGG";
	static final String NEDD8 = "MLIKVKTLTGKEIEIDIEPTDKVERIKERVEEKEGIPPQQQRLIYSGKQMNDEKTAADYKILGGSVLHLVLALRGG";

	LocalRepository repository;

	@Before
	public void connect() throws Exception {
		// The settings come from the shipped minonia.prop; only PDB-LOCATION is changed, and the
		// object list is read from DIR.
		MinoniaProperties props = new MinoniaProperties("minonia.prop");
		props.setProperty("PDB-LOCATION", DIR); // PDB entries (Libellula's template) beside the test files
		repository = new LocalRepository(props);
		repository.connect(new String[] {DIR + "/repository.xml"});
	}

	ModelItem load(String id) throws Exception {
		// A failed loadData fails the test here with the ID in its message, rather than later as
		// an empty or null result.
		ModelItem item = repository.findByID(id);
		assertTrue(id + " loads", item.loadData(null));
		return item;
	}

	static String residues(Sequence s) throws Exception {
		StringBuilder b = new StringBuilder();
		// Joins each item's ID; the tests compare the result with one-letter strings, so each
		// residue's ID is expected to be its one-letter code.
		for (int i = 0; i < s.size(); i++) b.append(s.getSequenceItemAt(i).getID());
		return b.toString();
	}

	/** The secondary structure states of a source, one letter a residue ('.' for none). */
	static String states(Sequence s, String source) throws Exception {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.size(); i++) {
			// A residue with no state from this source gives '.', so the result has one character
			// per residue, e.g. 53 for the JPRED sample.
			String state = s.getSequenceItemAt(i).getSingleTextAttribute("Secondary Structure State", source);
			b.append(state == null ? "." : state);
		}
		return b.toString();
	}

	static PairwiseAlignment alignmentAt(ModelItem set, int index) {
		Iterator i = ((PairwiseAlignmentSet) set).iterator();
		// Steps past the first index alignments in the set's iteration order, which is the order
		// the tests expect the hits in; index 0 is the first.
		for (int k = 0; k < index; k++) i.next();
		return (PairwiseAlignment) i.next();
	}

	static double x(AminoAcid aa, String atom, String source) {
		// An atom can hold one location per source, so the same residue gives different
		// coordinates for PDB, ESYPRED or SWISSMODEL.
		return aa.getAtom(atom).getLocation(source).getX();
	}

	@Test
	public void fastaReadsTheSequence() throws Exception {
		assertEquals(UBIQUITIN, residues((Sequence) load("UBIQ_HUMAN")));
	}

	@Test
	public void pdbReadsTheChainAndPrintsItsAtomsBack() throws Exception {
		Protein protein = (Protein) load("1UBQ_A");
		assertEquals(UBIQUITIN, residues(protein));
		// 1UBQ numbers its residues from 1; 2OFF below numbers from 101, kept in the same
		// attribute.
		assertEquals(1, protein.getSingleNumberAttribute("PDBSeqNumOffset").intValue());
		assertTrue(protein.getTertiary());
		AminoAcid first = (AminoAcid) protein.getSequenceItemAt(0);
		assertEquals(26.266, x(first, "CA", "PDB"), 1e-9);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PDBAdapter.printAtomsFromMemory(new PrintStream(out, true), protein, "PDB");
		String printed = out.toString();
		// The printed ATOM line carries residue, chain, number and the three coordinates with
		// three decimals, matching what was read.
		assertTrue(printed, printed.contains("MET A   1      26.266  25.413   2.842"));
		assertTrue(printed, printed.contains("GLY A  76"));
		// Double.toString would give 1.0E-4; formatDouble rounds to three decimals without an
		// exponent.
		assertEquals("0.000", AbstractAdapter.formatDouble(1.0E-4)); // a coordinate printed without an exponent
	}

	@Test
	public void pdbChainNumberedFrom101KeepsItsOffset() throws Exception {
		Protein protein = (Protein) load("2OFF_A"); // its file ends in bare TER and END records and a blank line
		assertEquals(101, protein.getSingleNumberAttribute("PDBSeqNumOffset").intValue());
		assertEquals(27, protein.size());
		assertTrue(protein.getTertiary());
	}

	@Test
	public void pdbGivesAnAtomNoAnisotropyOfAnotherChain() throws Exception {
		// Copies 2off.pdb to a temporary file with a chain B atom and its ANISOU record placed
		// before the first ATOM line, both using serial 1 and atom name N like chain A's first
		// atom.
		java.util.List<String> lines = java.nio.file.Files.readAllLines(java.nio.file.Paths.get(DIR, "2off.pdb"));
		// Stops at the first ATOM line; the loop expects the file to have one, or get runs past
		// the end.
		int atoms = 0;
		while (!lines.get(atoms).startsWith("ATOM")) atoms++;
		lines.add(atoms, "ANISOU    1  N   MET B   1     2406   1892   1614    198    519   -328       N  ");
		// Inserted at the same index after the ANISOU line, so it ends up before it: ATOM first,
		// then its ANISOU.
		lines.add(atoms, "ATOM      1  N   MET B   1       9.000   9.000   9.000  1.00 20.00           N  ");
		java.io.File file = java.io.File.createTempFile("2off", ".pdb");
		file.deleteOnExit();
		java.nio.file.Files.write(file.toPath(), lines);
		PDBAdapter adapter = new PDBAdapter();
		adapter.needOutput();
		Protein protein = new Protein("2OFF_A");
		adapter.getTertiary(file.getPath(), protein);
		// Reading chain A, its first N atom must get no ANISOU text, though a chain B record with
		// the same serial and name precedes it.
		assertNull(((AminoAcid) protein.getSequenceItemAt(0)).getAtom("N").getSingleTextAttribute("ANISOU"));
	}

	@Test
	public void dsspReadsStatesAndAnglesAlsoForAChainNumberedFrom101() throws Exception {
		repository.getAdapter("DSSP").needOutput();
		Protein protein = (Protein) load("1UBQ_A");
		// 76 states, one per residue, read under the DSSP source of the protein the PDB file
		// filled.
		assertEquals("LSSSSSSLLSSSSSSSSLLLLLHHHHHHHHHHHHLLLHHHSSSSSLLSSLLLLLLHHHHLLLLLLSSSSSSSLLLL", states(protein, "DSSP"));
		// Text attributes read without a source; trimmed, so the stored text may keep the column's
		// padding.
		assertEquals("-170.3", protein.getSequenceItemAt(1).getSingleTextAttribute("ALPHA7").trim());
		assertEquals("-119.5", protein.getSequenceItemAt(1).getSingleTextAttribute("PHI8").trim());
		assertEquals(70.0, protein.getSequenceItemAt(1).getSingleNumberAttribute("ACC", "DSSP"), 0);

		// 2OFF_A gets DSSP data too and keeps 27 residues, so the offset of 101 adds none.
		Protein numbered = (Protein) load("2OFF_A");
		assertTrue(numbered.haveSource("DSSP"));
		assertEquals(27, numbered.size());
	}

	@Test
	public void clustalReadsAllColumns() throws Exception {
		String[] rows = ((Alignment) load("UBIQUITINS")).DisplayFormat();
		// 76 residues padded with five gaps to the 81 columns of row 2, which is NEDD8 plus GGLRQ.
		assertEquals(UBIQUITIN + "-----", rows[0]);
		assertEquals(NEDD8 + "GGLRQ", rows[2]);
	}

	@Test
	public void msfReadsEveryChunkOfASequenceLineAcrossBlankLines() throws Exception {
		String[] rows = ((Alignment) load("UBIQUITINS-MSF")).DisplayFormat();
		// The same rows as the Clustal test: the MSF sample must give the same columns though its
		// sequence lines come in chunks and blocks split by blank lines.
		assertEquals(UBIQUITIN + "-----", rows[0]);
		assertEquals(NEDD8 + "GGLRQ", rows[2]);
	}

	@Test
	public void hsspReadsOnlyTheChainOfTheReference() throws Exception {
		String[] rows = ((Alignment) load("1UBQ-HSSP")).DisplayFormat();
		// Rows without gaps: only the reference chain's columns are read.
		assertEquals(UBIQUITIN, rows[0]);
		assertEquals(NEDD8, rows[2]);
	}

	@Test
	public void blastSkipsTheSelfHitAndReadsAShortHit() throws Exception {
		ModelItem set = load("UBIQ_HUMAN-BLAST");
		// Two alignments remain once the query's hit on itself is skipped.
		assertEquals(2, ((PairwiseAlignmentSet) set).size());
		PairwiseAlignment shortHit = alignmentAt(set, 0);
		assertEquals("UBIQ_HUMAN-UBIQ_YEAST", shortHit.getID());
		assertEquals(1e-5, shortHit.evalue, 0);
		// Row 2 holds the hit sequence: 20 residues, as long as the short hit, not padded to the
		// query's 76.
		assertEquals("MQIFVKTLTGKTITLEVESS", shortHit.DisplayFormat()[2]);
		assertEquals(NEDD8, alignmentAt(set, 1).DisplayFormat()[2]);
	}

	@Test
	public void agapeReadsEachHitAlsoWithItsSequencesOnTheNextLines() throws Exception {
		ModelItem set = load("UBIQ_HUMAN-AGAPE");
		assertEquals(2, ((PairwiseAlignmentSet) set).size());
		assertEquals(2.1e-35, alignmentAt(set, 0).evalue, 0);
		assertEquals(NEDD8, alignmentAt(set, 1).DisplayFormat()[2]);
	}

	@Test
	public void fugueReadsEachAlignmentWithItsGaps() throws Exception {
		ModelItem set = load("UBIQ_HUMAN-FUGUE");
		assertEquals(2, ((PairwiseAlignmentSet) set).size());
		// The hit row keeps '-' and '?' as the file gives them, at columns 46 and 47 counted from
		// 0.
		assertEquals("MLIKVKTLTGKEIEIDIEPTDKVERIKERVEEKEGIPPQQQRLIYS-?KQMNDEKTAADYKILGGSVLHLVLALRGG",
			alignmentAt(set, 1).DisplayFormat()[2]);
	}

	@Test
	public void esypredReadsTheAlignmentAndTheModelOfTheQuery() throws Exception {
		ModelItem set = load("UBIQ_HUMAN-ESYPRED");
		PairwiseAlignment alignment = alignmentAt(set, 0);
		// Alignment IDs join the query and template IDs with '-'.
		assertEquals("UBIQ_HUMAN-1UBQ_A", alignment.getID());
		// The query protein held by the repository received the ESYPRED model as another source;
		// its first CA has 1UBQ's x of 26.266.
		Protein query = (Protein) repository.findByID("UBIQ_HUMAN");
		assertTrue(query.haveSource("ESYPRED"));
		assertEquals(26.266, x((AminoAcid) query.getSequenceItemAt(0), "CA", "ESYPRED"), 1e-9);
	}

	@Test
	public void jigsaw3dReadsTheModelAlsoIntoARestoredQueryProtein() throws Exception {
		ModelItem set = load("UBIQ_HUMAN-JIGSAW3D");
		assertEquals(2.0e-38, alignmentAt(set, 0).evalue, 0);
		set.loadData(null); // a second load (a viewer reopened on it) adds no alignment
		assertEquals(1, ((PairwiseAlignmentSet) set).size());
		Protein query = (Protein) repository.findByID("UBIQ_HUMAN");
		assertEquals(26.849, x((AminoAcid) query.getSequenceItemAt(2), "N", "JIGSAW3D"), 1e-9);

		// the query protein keeps the file as a source: after a commit and restore it reads it alone
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		// commit writes the repository as XML; connecting to a file of it starts over from the
		// saved objects, so the alignment set is not loaded before UBIQ_HUMAN.
		repository.commit(new PrintStream(saved, true));
		java.io.File file = java.io.File.createTempFile("repository", ".xml");
		file.deleteOnExit();
		java.nio.file.Files.write(file.toPath(), saved.toByteArray());
		repository.connect(new String[] {file.getPath()});
		Protein restored = (Protein) load("UBIQ_HUMAN");
		assertTrue(restored.haveSource("JIGSAW3D"));
		assertEquals(26.849, x((AminoAcid) restored.getSequenceItemAt(2), "N", "JIGSAW3D"), 1e-9);
	}

	@Test
	public void libellulaAlignsTheQueryWithItsTemplateOnce() throws Exception {
		ModelItem set = load("LIBELLULA-LIBELLULA");
		// haveSource is already true after the first load; the second loadData below must leave
		// the set at one alignment.
		assertTrue(set.haveSource("LIBELLULA"));
		set.loadData(null);
		assertEquals(1, ((PairwiseAlignmentSet) set).size());
		String[] rows = alignmentAt(set, 0).DisplayFormat();
		// query residues 5-11 against template residues 3-9 (THR3 ALA4 TYR5 ILE6 ALA7 LYS8 GLN9)
		assertEquals("TAY-IAKQ", rows[2]);
		assertEquals('I', rows[0].charAt(4));
	}

	@Test
	public void ceFillsTheMovedProteinOfAStructureAlignment() throws Exception {
		Protein fixed = (Protein) load("1UBQ_A");
		Protein moved = (Protein) load("NEDD8_HUMAN");
		// A structure alignment built by hand: 1UBQ_A with its PDB coordinates fixed, NEDD8 from
		// FASTA moved.
		StructureAlignment alignment = new StructureAlignment();
		alignment.setProteins(fixed, "PDB", moved, "FASTA");
		repository.getAdapter("CE").readStructure(DIR + "/1ubq.ce", alignment);
		// CE's positions for the moved protein are looked up by the alignment object itself, not
		// by a source name; residues 0 and 5 are checked.
		assertEquals(26.611, ((AminoAcid) moved.getSequenceItemAt(0)).getAtom("CA").getLocation(alignment).getX(), 1e-9);
		assertEquals(30.411, ((AminoAcid) moved.getSequenceItemAt(5)).getAtom("CA").getLocation(alignment).getX(), 1e-9);
		assertTrue(alignment.haveSource("CE"));
	}

	@Test
	public void chopReadsTheDomainTable() throws Exception {
		Protein protein = (Protein) load("UBIQ_HUMAN");
		// The CHOP region spans all 76 residues; e_value is a field compared exactly.
		DomainLikeRegion region = region(protein, "CHOP");
		assertEquals(76, region.size());
		assertEquals(1e-38, region.e_value, 0);
	}

	@Test
	public void superfamilyReadsTheAssignedRegionsAlsoOfSeveralSegments() throws Exception {
		Protein protein = (Protein) load("UBIQ_HUMAN");
		DomainLikeRegion region = region(protein, "SUPERFAMILY");
		assertEquals("Ubiquitin-like", region.homologue);
		assertEquals(76, region.size());
		String sizes = ""; // and one for each segment of 1-10,21-30,40
		for (Iterator i = protein.getDomainLikeRegions().iterator(); i.hasNext();) {
			DomainLikeRegion each = (DomainLikeRegion) i.next();
			if (each.haveSource("SUPERFAMILY")) sizes += each.size() + " ";
		}
		// Regions in iteration order: the whole 76, then 1-10 gives 10, 21-30 gives 10 and 40
		// gives 1, each followed by a space.
		assertEquals("76 10 10 1 ", sizes);
	}

	static DomainLikeRegion region(Protein protein, String source) {
		// Returns the first region of the source in iteration order, or fails the test if there is
		// none.
		for (Iterator i = protein.getDomainLikeRegions().iterator(); i.hasNext();) {
			DomainLikeRegion region = (DomainLikeRegion) i.next();
			if (region.haveSource(source)) return region;
		}
		throw new AssertionError("no " + source + " region");
	}

	@Test
	public void profconReadsTheContacts() throws Exception {
		Protein protein = (Protein) load("UBIQ_HUMAN");
		AminoAcid first = (AminoAcid) protein.getSequenceItemAt(0);
		assertEquals(1, first.contacts.size());
		AminoAcidContact contact = (AminoAcidContact) first.contacts.get(0);
		// assertSame: the contact must point at the protein's own 17th residue object, not an
		// equal copy.
		assertSame(protein.getSequenceItemAt(16), contact.aa2);
		assertEquals(0.823, contact.getSingleNumberAttribute("Probability", "PROFCON"), 1e-9);
	}

	@Test
	public void samt99ReadsLoopsHelicesAndStrands() throws Exception {
		assertEquals("LSSSSSSLLSSSSSSSSLLLLLHHHHHHHHHHHHLLLLLLSSSSSLLSSLLLLLLHHHHLLLLLLSSSSSSSLLLL",
			states((Sequence) load("UBIQ_HUMAN"), "SAMT99"));
	}

	/** A secondary structure prediction read into a protein of its own: the residues and states it gives. */
	void assertPrediction(String type, String residues, String states) throws Exception {
		// The type is both the repository ID and the source name the states are stored under.
		Protein protein = (Protein) load(type);
		assertEquals(residues, residues(protein));
		assertEquals(states, states(protein, type));
	}

	@Test
	public void psipredReadsEveryBlockToTheEndOfTheFile() throws Exception {
		// 70 states for the first 70 residues of UBIQUITIN.
		assertPrediction("PSIPRED", UBIQUITIN.substring(0, 70), "LSSSSSSLLLLSSSSSSLLLLHHHHHHHHHHHLLLLHHHLSSSSSLLSSLLLLLLHHHHLLLLLSSSSSS");
	}

	@Test
	public void jpredReadsHelicesAndStrands() throws Exception {
		// 53 residues; '.' marks those that got no state from JPRED.
		assertPrediction("JPRED", UBIQUITIN.substring(0, 53), ".SSSSSS....SSSSSS....HHHHHHHHHHH....HHH..SSSSS..SS...");
	}

	@Test
	public void yaspinReadsEveryBlock() throws Exception {
		assertPrediction("YASPIN", UBIQUITIN.substring(0, 70), "LSSSSSSLLLLSSSSSSLLLLHHHHHHHHHHHLLLLHHHLLSSSSSLLSSLLLLLLHHHHLLLLLSSSSS");
	}

	@Test
	public void ssproReadsStatesOfEveryBlock() throws Exception {
		assertPrediction("SSPRO", UBIQUITIN.substring(0, 70), "LSSSSSSLLLLSSSSSSLLLLHHHHHHHHHHHLLLLHHHLSSSSSLLSSLLLLLLHHHHLLLLLSSSSSS");
	}

	@Test
	public void sableReadsOneResidueALine() throws Exception {
		assertPrediction("SABLE", UBIQUITIN.substring(0, 31), "LSSSSSSLLLLSSSSSSLLLLHHHHHHHHHH");
	}

	@Test
	public void profReadsTheStatesAlsoWithoutReliabilities() throws Exception {
		assertPrediction("PROF", "MSKLLAVLLGALAVLAAGFSRNEK", "LLLHHHHHHHHHHHHHHHLLLLLL");
		java.io.File file = java.io.File.createTempFile("prof", ".rdbProf"); // the same file without its RI_S column
		file.deleteOnExit();
		java.util.List<String> lines = new java.util.ArrayList<String>();
		// Non-comment lines lose their fourth tab-separated field and its tab: a\tb\tc\td\te
		// becomes a\tb\tc\te, the header line included.
		for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(DIR, "prof.rdbProf")))
			lines.add(line.startsWith("#") ? line : line.replaceFirst("^(([^\t]*\t){3})[^\t]*\t", "$1"));
		java.nio.file.Files.write(file.toPath(), lines);
		// The one-argument readStructure returns a Protein read from the file alone.
		assertEquals("LLLHHHHHHHHHHHHHHHLLLLLL", states((Protein) repository.getAdapter("PROF").readStructure(file.getPath()), "PROF"));
	}

	@Test
	public void proftmbReadsTheScoreAndEachResiduesPrediction() throws Exception {
		Protein protein = (Protein) load("PROFTMB");
		assertEquals(60, protein.size());
		// A score for the whole protein, and per residue a prediction letter.
		assertEquals(10.0, protein.getSingleNumberAttribute("ProfTmbScore", "PROFTMB"), 0);
		assertEquals("U", protein.getSequenceItemAt(5).getSingleTextAttribute("ProfTmbPrediction", "PROFTMB"));
	}

	@Test
	public void isisReadsTheBindingSites() throws Exception {
		Protein protein = (Protein) load("ISIS");
		assertEquals(50, protein.size());
		assertEquals("YES", protein.getSequenceItemAt(4).getSingleTextAttribute("IS_BINDING_SITE", "ISIS"));
		// A residue that is no binding site has no attribute at all, not a NO value.
		assertNull(protein.getSequenceItemAt(5).getSingleTextAttribute("IS_BINDING_SITE", "ISIS"));
	}

	@Test
	public void consurfReadsTheGradesUpToTheBlankLine() throws Exception {
		Protein protein = (Protein) load("1UBQ_A");
		assertTrue(protein.haveSource("CONSURF"));
		// Loading 1UBQ_A brings in its CONSURF grades too; scores can be negative.
		assertEquals(-1.104, protein.getSequenceItemAt(2).getSingleNumberAttribute("CONSERVATION_SCORE", "CONSURF"), 1e-9);
		// Residue variety is kept as one comma-joined text.
		assertEquals("T,S,P,E,K,V", protein.getSequenceItemAt(11).getSingleTextAttribute("RESIDUE_VARIETY", "CONSURF"));
	}

	@Test
	public void swissmodelReadsTheModelIntoTheProtein() throws Exception {
		Protein protein = (Protein) load("UBIQ_HUMAN");
		assertEquals(26.850, x((AminoAcid) protein.getSequenceItemAt(1), "CA", "SWISSMODEL"), 1e-9);
		// read with no existing data: into a new alignment
		MultipleAlignment model = (MultipleAlignment) repository.getAdapter("SWISSMODEL").readStructure(DIR + "/ubiq_human.swissmodel", null);
		// With null as the existing data the adapter built a new MultipleAlignment; its first
		// sequence carries the model.
		assertEquals(26.850, x((AminoAcid) model.sequenceAt(0).getSequenceItemAt(1), "CA", "SWISSMODEL"), 1e-9);
	}

	@Test
	public void lociReadsTheLocalisation() throws Exception {
		ModelItem protein = load("LOCI");
		assertEquals("Mitochondrial", protein.getSingleTextAttribute("LOCUS", "LOCI"));
		assertEquals(7.0, protein.getSingleNumberAttribute("CONFIDENCE", "LOCI"), 0);
	}

	@Test
	public void sifReadsNodesAndLinks() throws Exception {
		Network network = (Network) load("YEAST");
		assertEquals(6, network.size());
		// hasLink is checked between the repository's own node objects, found by ID.
		assertTrue(network.hasLink((NetworkNode) repository.findByID("YAL001C"), (NetworkNode) repository.findByID("YDR362C")));
		assertTrue(network.hasLink((NetworkNode) repository.findByID("YOR110W"), (NetworkNode) repository.findByID("YAL001C")));
	}

	@Test
	public void excelNetworkReadsTheTableWithItsDescription() throws Exception {
		Network network = (Network) load("HEART");
		assertNotNull(repository.findByID("1415672_AT"));
		assertNotNull(repository.findByID("1415674_AT")); // a row whose last cells are empty
		// The test expects this row's ID to create no object.
		assertNull(repository.findByID("AFFX-BIOB-5_AT"));
		assertTrue(network.size() > 0);
	}
}
