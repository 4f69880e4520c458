/*
 * Checks model rules in isolation by building proteins, aligned rows, alignments and small
 * networks directly, with no files or repository. row turns a gapped string into an aligned row
 * for a given item class, with every row claiming the file name test.aln. Alignment errors arrive
 * as a ModelException whose message names the rows involved.
 */
package minonia.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import minonia.model.alignment.InputAlignedSubsequence;
import minonia.model.alignment.MultipleAlignment;
import minonia.model.alignment.PairwiseAlignment;
import minonia.model.alignment.PairwiseAlignmentSet;
import minonia.model.gene.Nucleotide;
import minonia.model.network.Network;
import minonia.model.network.NetworkAlignment;
import minonia.model.network.NetworkAlignmentNode;
import minonia.model.network.Relationship;
import minonia.model.protein.AminoAcid;
import minonia.model.protein.Protein;

import org.junit.Test;

/** The model's rules that the adapters build on, as the adapters call them. */
public class ModelTest {

	static InputAlignedSubsequence row(Class itemClass, String name, String aligned) throws Exception {
		InputAlignedSubsequence row = new InputAlignedSubsequence(itemClass, name, "test.aln");
		row.addToSequence(aligned);
		return row;
	}

	@Test
	public void aSourceGivenAgainWithoutAFileIsKept() throws Exception {
		Protein protein = new Protein("P");
		protein.setPredicted(0.5, "PROFCON");
		// The second call gives the same source a new value and no file; the count staying at 1
		// shows the source is not listed twice.
		protein.setPredicted(0.7, "PROFCON");
		assertEquals(1, protein.getSources().length);
	}

	@Test
	public void anUnknownResidueOfAnAlignmentTakesAtoms() {
		AminoAcid unknown = new AminoAcid(); // as an alignment creates an 'X'
		// Asking for an atom by name adds it, taking the size from 0 to 1.
		unknown.getAtom("CA");
		assertEquals(1, unknown.size());
	}

	@Test
	public void pairwiseRowsOfOtherLengthsAreNamedInTheError() throws Exception {
		try {
			// Rows of length 3 and 2 cannot be paired, and the error names both rows in order.
			InputAlignedSubsequence.makePairwiseAlignment(row(AminoAcid.class, "A", "MQI"),
				row(AminoAcid.class, "B", "MQ"), null, null);
			fail();
		} catch (ModelException e) {
			assertEquals("while aligning A and B", e.getMessage());
		}
	}

	@Test
	public void multipleAlignmentSkipsAGapOnlyFirstRowAndKeepsARowGivenByOffset() throws Exception {
		InputAlignedSubsequence byOffset = new InputAlignedSubsequence(AminoAcid.class, "C", "test.aln");
		// The offsets place each two-letter piece, giving MQIF across four positions.
		byOffset.addToSequence("MQ", 0); // as HSSP fills in a gap
		byOffset.addToSequence("IF", 2);
		MultipleAlignment alignment = new MultipleAlignment("M", Protein.class);
		InputAlignedSubsequence.makeMultipleAlignment(alignment,
			new InputAlignedSubsequence[] {row(AminoAcid.class, "A", "----"), row(AminoAcid.class, "B", "MQIF"), byOffset},
			null, null);
		// The gap-only row A is dropped, so index 1 is row C, built by offset.
		String[] rows = alignment.DisplayFormat(); // B, C and the consensus
		assertEquals(3, rows.length);
		assertEquals("MQIF", rows[1]);
	}

	@Test
	public void pairwiseAlignmentsOfGenesCombine() throws Exception {
		InputAlignedSubsequence query = row(Nucleotide.class, "G1", "ACGT");
		PairwiseAlignment pair = InputAlignedSubsequence.makePairwiseAlignment(query, row(Nucleotide.class, "G2", "AC-T"), null, null);
		PairwiseAlignmentSet set = new PairwiseAlignmentSet(query.getSequence());
		set.addAlignment(pair);
		// Index 1 of the combined display is the second gene's row, with its gap kept.
		assertEquals("AC-T", set.getMultiple().DisplayFormat()[1]);
	}

	@Test
	public void aNetworkAlignmentKeepsTrackingAnchorsAfterAnExpansion() throws Exception {
		Relationship rel = new Relationship("pp", new Class[] {Protein.class, NetworkAlignmentNode.class}, false);
		Network query = new Network("Q", rel, Protein.class), target = new Network("T", rel, Protein.class);
		Protein a = new Protein("A"), b = new Protein("B");
		query.addLink(a, b);
		target.addLink(a, b);
		NetworkAlignment alignment = new NetworkAlignment(query, target, 1);
		// With no anchor node yet, expand returns false.
		assertFalse(alignment.expand()); // too few anchors
		alignment.addNode(new NetworkAlignmentNode(a, a, 1));
		// Adding a node that pairs A with A records A among the query nodes.
		assertTrue(alignment.query_nodes.contains(a));
	}
}
