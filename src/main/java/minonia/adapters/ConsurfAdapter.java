/*
 * Reads per-residue conservation data from a ConSurf table into a Protein, and writes a protein's
 * values as a tab-separated table. The reader either builds the sequence from the table or checks
 * the table against residues already present. It steps one sequence position per row and stores
 * each row's numbers as CONSURF attributes on that residue. The protein itself gets the MSA total
 * from the first row.
 */
package minonia.adapters;

import minonia.MinoniaException;
import minonia.model.ModelItem;
import minonia.model.protein.AminoAcid;
import minonia.model.protein.Protein;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

public class ConsurfAdapter extends AbstractAdapter {


	public ConsurfAdapter() {
		super();
		dataClass = Protein.class;
		sourceName = "CONSURF";
	}

	/**
	 * ModelItem readStructure(String filename, ModelItem itemToFill)
	 *
	 * Returns a Protein which is populated with conservation data from a CONSURF file.
	 *
	 * If itemToFill is null, a new Protein named after the file is created.
	 * If itemToFill is a Protein without sequence, its sequence is built from the file;
	 * otherwise the residues in the file are checked against the existing sequence.
	 *
	 * Every residue gets CONSERVATION_SCORE, COLOR, RESIDUE_VARIETY and MSA_DATA.
	 * The protein gets the total MSA_DATA count.
	 */

	public ModelItem readStructure(String filename, ModelItem itemToFill)
		throws MinoniaException {
		// A null item is allowed and yields a new protein; any other non-Protein item is refused.
		if (!(itemToFill == null) && !(itemToFill instanceof Protein))
			throw new AdapterException(
				"Illegal Arguement: "
					+ sourceName
					+ "Adapter expects Protein not "
					+ itemToFill.getClass().getName());

		String data;

		BufferedReader input = null;
		try {
			File theFile = checkFileExists(filename, "consurf");
			input = new BufferedReader(new FileReader(theFile));
			input.readLine();

			boolean completelyNewProtein;
			Protein currentProtein;
			if (itemToFill == null) {
				currentProtein = new Protein(parseFilename(filename));
				completelyNewProtein = true;
			} else {
				currentProtein = (Protein) itemToFill;
				// A passed protein with no residues is filled from the file just like a new one.
				completelyNewProtein = (currentProtein.size() == 0);
				currentProtein.setKnown();
			}
			AminoAcid read;

			// Skips the header and every line until one whose trimmed text starts with '1', which
			// is taken as the first table row; if no such line exists, no residues are read.
			do {
				data = input.readLine();
			} while (
				!(data == null)
					&& (data.trim().length() == 0 || data.trim().charAt(0) != '1'));

			int position = 0;

			while (!(data == null)) {

				// Fields by index: 1 residue letter, 3 score, 4 color, 5 "used/total" MSA counts,
				// 6 residue variety. Field 0 is not read; rows are matched to residues by their
				// order.
				String[] datafields = data.trim().split("\\s+");
				// A blank line trims and splits to one empty field, which ends the table.
				if (datafields[0].length() == 0)
					break;

				int slashIndex;

				if (completelyNewProtein) {
					// 'X' makes a residue with the no-argument constructor.
					if (datafields[1].equals("X"))
						read = new AminoAcid();
					else
						read = new AminoAcid(datafields[1]);
					currentProtein.addSequenceItem(read);
				} else {
					read = (AminoAcid) currentProtein.getSequenceItemAt(position);
					// An 'X' in the file leaves an existing residue unchecked; an unknown residue
					// takes the file's letter, and a known one must match it.
					if (!datafields[1].equals("X")) {
						if (read.knowledgeStatus() == ModelItem.UNKNOWN) {
							read.setID(datafields[1]);
							read.setKnown();
						} else {
							if (!(AminoAcid.matchIDs(read.getID(), datafields[1])))
								throw new AdapterException(
									"Mismatched protein sequences - different Amino Acids at position "
										+ position
										+ ".");
						}
					}
				}

				read.addAttribute(
					"CONSERVATION_SCORE",
					Double.parseDouble(datafields[3]),
					"CONSURF");
				read.addAttribute("COLOR", Double.parseDouble(datafields[4]), "CONSURF");
				read.addAttribute("RESIDUE_VARIETY", datafields[6], "CONSURF");
				// For "12/40", the residue's MSA_DATA is 12, and on the first row only the
				// protein's MSA_DATA is 40.
				slashIndex = datafields[5].indexOf('/');
				read.addAttribute(
					"MSA_DATA",
					Double.parseDouble(datafields[5].substring(0, slashIndex)),
					"CONSURF");

				if (position == 0) {
					currentProtein.addAttribute(
						"MSA_DATA",
						Double.parseDouble(datafields[5].substring(slashIndex + 1)),
						"CONSURF");
				}

				data = input.readLine();
				position++;
			}

			currentProtein.addSource("CONSURF", filename, this, true);
			return currentProtein;

		} catch (IOException e) {
			throw new AdapterException("File IO Error: " + e.getMessage());
		} finally { close(input); }
	}

	public void printStructure(ModelItem item, String newfileName) throws MinoniaException {
		if (item == null) {
			throw new AdapterException("Illegal Arguement: Protein instance was null.");
		} else if (!(item instanceof Protein)) {
			throw new AdapterException(
				"Illegal Arguement: ConsurfAdapter expects Protein not "
					+ item.getClass().getName());
		}

		PrintStream output = null;
		try {
			output = new PrintStream(new FileOutputStream(newfileName));
			Protein protein = (Protein) item;

			output.println(
				"POS\tSEQ\tSCORE\tCOLOR\tMSA DATA\tRESIDUE VARIETY");

			for (int i = 0; i < protein.size(); ++i) {
				// Positions are printed from 0.
				String str = String.valueOf(i);
				AminoAcid aa = (AminoAcid) (protein.getSequenceItemAt(i));
				str = str + "\t" + aa.getID() + "\t";
				str =
					str
						+ String.valueOf(
							aa.getSingleNumberAttribute("CONSERVATION_SCORE", "CONSURF"))
						+ "\t";
				// COLOR and both MSA counts print as integers; the MSA column joins the residue's
				// count and the protein's total with '/'.
				str =
					str
						+ String.valueOf(
							aa.getSingleNumberAttribute("COLOR", "CONSURF").intValue())
						+ "\t";
				str =
					str
						+ String.valueOf(
							aa.getSingleNumberAttribute("MSA_DATA", "CONSURF").intValue())
						+ "/";
				str =
					str
						+ String.valueOf(
							protein
								.getSingleNumberAttribute("MSA_DATA", "CONSURF")
								.intValue())
						+ "\t\t";
				str += aa.getSingleTextAttribute("RESIDUE_VARIETY", "CONSURF");

				output.println(str);
			}
		} catch (IOException e) {
			throw new AdapterException("File IO Error: " + e.getMessage());
		} finally { close(output); }
	}

}
