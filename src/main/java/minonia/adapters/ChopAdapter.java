/*
 * Reads domain-like regions from a CHOP results page into a Protein that already holds its
 * sequence, and writes a protein's regions back out as tab-separated lines. readStructure finds
 * the Fragments table and turns each row that has an E-value into a DomainLikeRegion over a range
 * of the protein's residues. printStructure walks those regions in the order getDomainLikeRegions
 * returns them.
 */
package minonia.adapters;

import minonia.MinoniaException;
import minonia.model.ModelItem;
import minonia.model.protein.DomainLikeRegion;
import minonia.model.protein.Protein;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;

public class ChopAdapter extends AbstractAdapter {

	public ChopAdapter() {
		super();
		dataClass = Protein.class;
		sourceName = "CHOP";
	}

	/* Returns a Protein which is populated by DomainLikeRegions from a CHOP file

	   This is one of the few readers which requires an initial itemToFill;
	   it absolutely must be populated with a Protein that already has sequence data.
	*/

	public ModelItem readStructure(String filename, ModelItem itemToFill)
		throws MinoniaException {
		Protein currentProtein;

		if (itemToFill == null) {
			throw new AdapterException("ChopAdapter requires existing protein");
		} else if (!(itemToFill instanceof Protein)) {
			throw new AdapterException(
				"Illegal Arguement: ChopAdapter expects Protein not "
					+ itemToFill.getClass().getName());
		} else {
			currentProtein = (Protein) itemToFill;
			// Regions are built from residues already in the protein, so an empty sequence leaves
			// nothing to select.
			if (currentProtein.size() == 0)
				throw new AdapterException("ChopAdapter requires existing sequence");
		}

		BufferedReader input = null;
		try {
			File theFile = checkFileExists(filename, "chop");
			input = new BufferedReader(new FileReader(theFile));

			String data = input.readLine();
			// If no trimmed line starts with "<TD>Fragments", data ends as null, no region is
			// added, and the file is still recorded as a source.
			while ((data != null) && !(data.trim().startsWith("<TD>Fragments"))) {
				data = input.readLine();
			}
			if (data != null) { //jump to table with data
				// Skips the five lines between the Fragments heading and the first table row.
				for (int i = 0; i < 5; ++i) {
					data = input.readLine();
				}

				// Each row opens with a line starting "<TR "; any other line ends the table. A row
				// is read as fixed lines: fragment range, homologue link, E-value, then three
				// skipped lines.
				while (input.readLine().trim().startsWith("<TR ")) {
					data = input.readLine();
					String fragmentString =
						data.substring(data.indexOf("<TD>") + 4, data.indexOf("</TD>"));
					data = input.readLine();
					// The homologue text starts seven characters after "_blank", past that word
					// and the character after it.
					String PDBstring = data.substring(data.indexOf("_blank") + 7, data.indexOf("</TD>"));
					data = input.readLine();
					String E_valString = data.substring(data.indexOf("<TD>") + 4, data.indexOf("</TD>"));
					data = input.readLine();
					data = input.readLine();
					data = input.readLine();

					// Rows whose E-value cell holds "&nbsp" add no region.
					if (!(E_valString.equals("&nbsp"))) {
						DomainLikeRegion newDomainLikeRegion =
							new DomainLikeRegion(
								currentProtein,
								PDBstring,
								Double.parseDouble(E_valString),
								"CHOP");

						// The range is 1-based and inclusive; for "12-45", mid is 2, so residues
						// at indices 11 through 44 join the region.
						int mid = fragmentString.indexOf('-');
						int startSelect = Integer.parseInt(fragmentString.substring(0, mid));
						int endSelect = Integer.parseInt(fragmentString.substring(mid + 1));

						for (int i = startSelect; i <= endSelect; ++i) {
							newDomainLikeRegion.addSequenceItem(
								currentProtein.getSequenceItemAt(i - 1));
						}
						currentProtein.addDomainLikeRegion(newDomainLikeRegion);
					}
				}

			}
			itemToFill.addSource("CHOP", filename, this, true);
			return itemToFill;
		} catch (IOException e) {
			throw new AdapterException("File IO Error: " + e.getMessage());
		} finally { close(input); }
	}

	public void printStructure(ModelItem item, String newfileName) throws MinoniaException {
		if (item == null) {
			throw new AdapterException("Illegal Arguement: Protein instance was null.");
		} else if (!(item instanceof Protein)) {
			throw new AdapterException(
				"Illegal Arguement: ChopAdapter expects Protein not "
					+ item.getClass().getName());
		}

		PrintStream output = null;
		try {
			output = new PrintStream(new FileOutputStream(newfileName));
			Protein protein = (Protein) item;

			// A protein with no regions aborts the write after the output file is already open.
			if (protein.getDomainLikeRegions().size() <= 0) {
				throw new AdapterException("Invalid protein for CHOP - no domain-like regions.");
			}

			for (Iterator i = protein.getDomainLikeRegions().iterator(); i.hasNext();) {
				DomainLikeRegion d = (DomainLikeRegion) i.next();
				// Adds one to getStart and getEnd, while the reader subtracts one when mapping
				// fragment numbers to indices.
				output.println(
					(d.getStart() + 1)
						+ "-"
						+ (d.getEnd() + 1)
						+ "\t"
						+ d.homologue
						+ "\t"
						+ d.e_value);
			}

		} catch (IOException e) {
			throw new AdapterException("File IO Error: " + e.getMessage());
		} finally { close(output); }
	}

}
