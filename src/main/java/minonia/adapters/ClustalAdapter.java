/*
 * Reads a Clustal-style multiple alignment into a MultipleAlignment and prints one back in the
 * same block layout. Reading makes two passes over the file. The first pass collects the sequence
 * names from the first block and the column where residue letters begin. The second pass walks
 * every block, appending each sequence's letters and the consensus line. That column is kept in
 * the static alignmentStringStart, so each read changes the name width used by later prints from
 * any instance.
 */
package minonia.adapters;

import minonia.MinoniaException;
import minonia.model.ModelItem;
import minonia.model.Sequence;
import minonia.model.alignment.AlignmentGroup;
import minonia.model.alignment.InputAlignedSubsequence;
import minonia.model.alignment.MultipleAlignment;
import minonia.model.protein.AminoAcid;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

public class ClustalAdapter extends AbstractAdapter {
	/**
	 * Number of alignment columns printed per block.
	 */
	static final int alignmentLineLength = 60;
	/**
	 * Shared by every instance: it is overwritten by each read and used as the name column width
	 * when printing, and holds 10 until a file is read.
	 */
	static int alignmentStringStart = 10;

	public ClustalAdapter() {
		super();
		dataClass = MultipleAlignment.class;
		sourceName = "CLUSTAL";
	}

	public ModelItem readStructure(String filename, ModelItem itemToFill)
		throws MinoniaException {
		return readStructure(filename, itemToFill, null, null);
	}

	public ModelItem readStructure(
		String filename,
		ModelItem itemToFill,
		String nameFilter,
		ModelItem structure)
		throws MinoniaException {
		String data;

		// An item that already holds sequence items is refused.
		if (itemToFill != null && ((Sequence) itemToFill).size() > 0) {
			throw new AdapterException("alignment " + itemToFill.getID() + " already populated");
		}

		try {
			File theFile = checkFileExists(filename, "aln");
			BufferedReader input = new BufferedReader(new FileReader(theFile));

			// Skips the header line, then any blank lines, so data holds the first line of the
			// first block.
			input.readLine();

			do {
				data = input.readLine();
			} while (data.length() == 0);

			// first pass through file :
			// get all of the individual sequence names; count 'em
			// while at it, get the column where the letters begin

			Vector alignmentStrings = new Vector();
			Class sequenceItemClass = AminoAcid.class;

			// Letters start after the name and the spaces following it; for "seqA      MKV", the
			// first space is at 4 and the loop stops at 10.
			alignmentStringStart = data.indexOf(' ');
			while (data.charAt(alignmentStringStart) == ' ') {
				alignmentStringStart++;
			}

			// Lines of the first block start with a sequence name; the consensus line starts with
			// a space and ends the list.
			while (data.charAt(0) != ' ') {
				alignmentStrings.add(data.substring(0, alignmentStringStart).trim());
				data = input.readLine();
			}

			InputAlignedSubsequence[] subsequences =
				new InputAlignedSubsequence[alignmentStrings.size()];
			for (int i = 0; i < alignmentStrings.size(); ++i) {
				String nameForSrw = (String) alignmentStrings.elementAt(i);
				// Keeps the text after the last '|', so "sp|P1|ABC" becomes "ABC"; a name without
				// '|' is kept whole.
				String shortName = nameForSrw.substring(nameForSrw.lastIndexOf('|') + 1);

				subsequences[i] =
					new InputAlignedSubsequence(
						sequenceItemClass,
						shortName,
						parseFilename(filename) + ".aln");

				// Only the sequence whose short name equals nameFilter is tied to the given
				// structure.
				if (nameFilter != null && shortName.equals(nameFilter)) {
					subsequences[i].setSequence((Sequence) structure);
				}
			}

			String consensusString = "";

			//second pass
			BufferedReader input2 = new BufferedReader(new FileReader(theFile));
			// The second pass reopens the file and again skips the header.
			input2.readLine();
			do {
				data = input2.readLine();
				// skip blank lines between blocks
				if (data != null && data.length() == 0)
					continue;

				// End of file between blocks is the only normal exit from this loop.
				if (data == null) {
					break;
				}

				// one block: a line per sequence, then the consensus line
				for (int i = 0; i < subsequences.length; ++i) {
					String interpretedAlignmentStringStart =
						data.substring(0, alignmentStringStart).trim();
					// Full names are compared, before any '|' trimming, and must come in the same
					// order in every block.
					if (!interpretedAlignmentStringStart.equals((String) alignmentStrings.elementAt(i))) {
						throw new AdapterException(
							"mismatch in sequence name; looking for "
								+ (String) alignmentStrings.elementAt(i)
								+ ", found line: "
								+ data);
					}

					subsequences[i].addToSequence(data.substring(alignmentStringStart));
					data = input2.readLine();
					//here, this probably means the file terminated in the midst of a sequence
					if (data == null) {
						throw new AdapterException("file ended in mid-sequence");
					}
				}

				// The line after a block's last sequence must be a consensus line made only of
				// characters ClustalStringChars accepts.
				if (!(AlignmentGroup.ClustalStringChars.within(data))) {
					throw new AdapterException("invalid clustal string: " + data);
				}
				consensusString =
					consensusString + data.substring(alignmentStringStart);

			} while (true);

			// With no item given, a new alignment is named after the file.
			if (itemToFill == null) {
				itemToFill = new MultipleAlignment();
				itemToFill.setID(parseFilename(filename));
			}

			InputAlignedSubsequence.makeMultipleAlignment(
				(MultipleAlignment) itemToFill,
				subsequences,
				consensusString,
				associated_repository);

			itemToFill.addSource("CLUSTAL", filename, this, true);
			return itemToFill;

		} catch (IOException e) {
			throw new AdapterException("File IO Error: " + e.getMessage());
		}
	}

	public void printStructure(ModelItem item, String newfileName) throws MinoniaException {
		if (item == null) {
			throw new AdapterException("Illegal Argument: Alignment instance was null.");
		} else if (!(item instanceof MultipleAlignment)) {
			throw new AdapterException(
				"Illegal Argument: ClustalAdapter expects multiple alignment, not "
					+ item.getClass().getName());
		}

		try {
			PrintStream output = new PrintStream(new FileOutputStream(newfileName));
			MultipleAlignment alignment = (MultipleAlignment) item;

			if (alignment.size() <= 0) {
				throw new AdapterException("Invalid alignment for Aln format - no sequence.");
			}

			output.println("Minonia multiple sequence alignment");
			printLines(output, alignment.getTextAttribute("StartPlaceErrors"));

			String[] mismatchedErrors = alignment.getTextAttribute("MismatchErrors");
			if (mismatchedErrors != null) {
				output.println(
					"alignment info may be unreliable, because of the following inconsistencies:");
				printLines(output, mismatchedErrors);
			}
			output.println("");

			int numberOfSequences = alignment.sequences.size();
			// Prints blocks of 60 columns; for 130 columns, blocks start at 0, 60 and 120, and the
			// last block holds 10.
			for (int jumpInLoop = 0; jumpInLoop < alignment.size(); jumpInLoop = jumpInLoop + 60) {
				int loopEndPoint;
				output.println("");
				// One extra row per block, where s equals numberOfSequences, prints the consensus
				// with an empty name.
				for (int s = 0; s <= numberOfSequences; ++s) {
					String lineString = "";
					if (s < numberOfSequences) {
						Sequence sequenceForName = (Sequence) alignment.sequences.elementAt(s);
						lineString = sequenceForName.getID();
						// An unknown sequence is printed under the name it had in the alignment
						// file.
						if (sequenceForName.knowledgeStatus() == ModelItem.UNKNOWN) {
							//special case for missing sequences -- we don't even know that there *is*
							// a sequence
							//which is associated with the alignment; whole thing is unknown
							lineString =
								sequenceForName.getSingleTextAttribute("nameFromAlignment");
						}
					}

					String alignmentString = padstringEnd(lineString, alignmentStringStart);
					loopEndPoint = jumpInLoop + ClustalAdapter.alignmentLineLength;
					for (int p = jumpInLoop;
						(p < alignment.size()) && (p < loopEndPoint);
						++p) {
						AlignmentGroup group = (AlignmentGroup) alignment.getSequenceItemAt(p);
						if (s == numberOfSequences) {
							alignmentString = alignmentString + group.clustalChar();
						} else {
							// A null item is a gap and prints '-'; an unknown residue prints 'X';
							// any other residue prints its ID.
							if (group.items[s] == null) {
								alignmentString = alignmentString + '-';
							} else {
								if (group.items[s].knowledgeStatus() == ModelItem.UNKNOWN) {
									alignmentString = alignmentString + 'X';
								} else {
									alignmentString = alignmentString + group.items[s].getID();
								}
							}
						}
					}
					output.println(alignmentString);
				}
			}

		} catch (IOException e) {
			throw new AdapterException("File IO Error: " + e.getMessage());
		}
	}

}
