package minonia.adapters;

import minonia.MinoniaException;
import minonia.model.Coordinate;
import minonia.model.ModelItem;
import minonia.model.alignment.StructureAlignment;
import minonia.model.protein.AminoAcid;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Reads and writes CE alignment files. The reader fills only the moved protein's atom coordinates
 * and a few CE attributes; the caller must already have set up both proteins.
 */
public class CEAdapter extends AbstractAdapter {

	public CEAdapter() {
		super();
		dataClass = StructureAlignment.class;
		sourceName = "CE";
	}

	/**
	 * ModelItem readStructure(String filename, ModelItem itemToFill)
	 *
	 * Returns a StructureAlignment which is populated with the moved
	 * protein's atom coordinates and CE information.
	 *
	 * This is one of the few readers which absolutely requires that
	 * itemToFill be a StructureAlignment; if it is null, there will
	 * be an exception.  It is the responsibility of whoever calls this
	 * method to fill in the fixed and moved protein for a StructureAlignment.
	 */

	public ModelItem readStructure(String filename, ModelItem itemToFill)
		throws MinoniaException {
		AminoAcid currentAA = null;
		StructureAlignment alignment = null;

		if (itemToFill == null) {
			throw new AdapterException("Illegal Argument: Alignment instance was null.");
		} else if (!(itemToFill instanceof StructureAlignment)) {
			throw new AdapterException(
				"Illegal Argument: "
					+ sourceName
					+ "Adapter expects StructureAlignment not "
					+ itemToFill.getClass().getName());
		} else {
			alignment = (StructureAlignment) itemToFill;
			if (alignment.moved == null)
				throw new AdapterException("Alignment's proteins must already be defined");
		}

		BufferedReader input = null;
		try {
			File theFile = checkFileExists(filename, "ce");
			input = new BufferedReader(new FileReader(theFile));

			//chop off first line, b/c don't need it
			input.readLine();

			//put compound in attribute

			String data = input.readLine();
			// Header lines are skipped up to COMPND. substring(10) drops the ten-character "COMPND
			// " prefix, the same prefix printStructure writes back.
			while (!data.startsWith("COMPND")) {
				data = input.readLine();
			}
			alignment.addAttribute("COMPND", data.substring(10), "CE");

			// The line after COMPND is always read before the test. The loop stops at the first
			// non-REMARK line. Only text from "Alignment length" onward is kept, one REMARK
			// attribute per matching line.
			do {
				data = input.readLine();
				int randomlength = data.indexOf("Alignment length");
				if (randomlength >= 0) {
					alignment.addAttribute("REMARK", data.substring(randomlength), "CE");
				}
			} while (data.startsWith("REMARK")); //getting data about the cealignment

			// This skips the first model, the fixed protein, up to its ENDMDL. The next model
			// holds the moved protein's coordinates.
			data = input.readLine();
			while (!data.startsWith("ENDMDL"))
				data = input.readLine();

			// residue numbers in the file are shifted from sequence positions by this offset
			int offset = 1;
			// The default offset of 1 maps 1-based residue numbers to 0-based sequence indexes, so
			// residue 1 becomes index 0. PDB-sourced proteins use their own PDBSeqNumOffset
			// instead.
			if (alignment.moved_source.equals("PDB")) {
				offset = alignment.moved.getSingleNumberAttribute("PDBSeqNumOffset").intValue();
			}
			//fill the mobile protein with atom coordinates
			data = input.readLine();
			while (!(data.startsWith("ENDMDL"))) {
				if (data.startsWith("ATOM")) {
					// Whitespace-split fields used: 2 atom name, 3 residue name, 5 residue number,
					// 6 to 8 x/y/z.
					String[] dataFields = data.split("\\s+");
					AminoAcid nextAA =
						(AminoAcid) alignment.moved.getSequenceItemAt(
							Integer.parseInt(dataFields[5]) - offset);
					// The residue name is checked only when the residue changes from the previous
					// ATOM line, so each residue is checked once.
					if ((nextAA != currentAA) && !(nextAA.getID().equals(AminoAcid.getOneLetterCode(dataFields[3])))) {
						throw new AdapterException(
							"inconsistent amino acid: "
								+ dataFields[5]
								+ " is "
								+ AminoAcid.getThreeLetterCode(nextAA.getID())
								+ ", listed as "
								+ dataFields[3]);
					}
					currentAA = nextAA;

					currentAA.getAtom(dataFields[2]).setLocation(
						new Coordinate(
							Double.parseDouble(dataFields[6]),
							Double.parseDouble(dataFields[7]),
							Double.parseDouble(dataFields[8]),
							"CE"),
						alignment);
				}
				data = input.readLine();
			}
			// The source is registered only after all atoms are read. A mismatch exception leaves
			// coordinates already set in place.
			itemToFill.addSource("CE", filename, this, true);
			return itemToFill;
		} catch (IOException e) {
			throw new AdapterException("File IO Error: " + e.getMessage());
		} finally { close(input); }
	}

	/**
	 * printStructure
	 *
	 * will print out a StructureAlignment so that it looks
	 * like a regular .ce output file, with a MODEL for
	 * both the fixed and the mobile.
	 */

	public void printStructure(ModelItem item, String newfileName) throws MinoniaException {
		if (item == null) {
			throw new AdapterException("Illegal Argument: Alignment instance was null.");
		} else if (!(item instanceof StructureAlignment)) {
			throw new AdapterException(
				"Illegal Argument: CEAdapter expects structure alignment, not "
					+ item.getClass().getName());
		}

		try {
			PrintStream output = new PrintStream(new FileOutputStream(newfileName));
			StructureAlignment alignment = (StructureAlignment) item;

			// The layout mirrors what readStructure consumes: a skipped first line, COMPND,
			// REMARKs, then two models.
			output.println("HEADER    PROTEIN STRUCTURE ALIGNMENT");

			output.println(
				"COMPND    " + alignment.getSingleTextAttribute("COMPND", "CE"));

			output.println("REMARK   1");

			output.println(
				"REMARK   1 " + alignment.getSingleTextAttribute("REMARK", "CE"));

			output.println("REMARK   1");

			output.println("MODEL         1");

			// The fixed protein is reloaded from its own source before printing. Model 2 prints
			// the moved protein with the alignment's coordinates.
			alignment.fixed.loadData(alignment.fixed_source);
			if (alignment.fixed_source.equals("PDB")) {
				alignment.fixed.getTertiary();
			}
			PDBAdapter.printAtomsFromMemory(output, alignment.fixed, alignment.fixed_source);

			output.println("ENDMDL");

			output.println("MODEL         2");

			PDBAdapter.printAtomsFromMemory(output, alignment.moved, alignment);

			output.println("ENDMDL");

		} catch (IOException e) {
			throw new AdapterException("File IO Error: " + e.getMessage());
		}
	}

}
