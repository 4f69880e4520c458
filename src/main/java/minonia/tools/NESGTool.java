package minonia.tools;

import minonia.MinoniaException;
import minonia.bioviewer.WorkspaceElement;
import minonia.model.ModelItem;
import minonia.model.alignment.MultipleAlignment;
import minonia.model.alignment.PairwiseAlignmentSet;
import minonia.model.protein.Protein;

import java.awt.Point;

/**
 * The NESG tool's single output file supplies several data sources
 * for the input protein, plus one alignment object per alignment type.
 *
 * @see RequestTool
 */

public class NESGTool extends RequestTool {

	/**
	 * Creates the NESG tool object, but does not assign any data to the tool.
	 *
	 */
	public NESGTool() {
		super("NESG",null,null,null);
	}

	/**
	 * Once the response has come back, add the CONSURF and SCREEN sources
	 * to the input object and create (or find) an alignment object for
	 * each of CLUSTAL, CE, DALI and SKAN.
	 */
	public void receiveToolResponse()
			throws MinoniaException {
		// Add results to the input object
		inputData.addSource("CONSURF",outputFile,repository.getAdapter("CONSURF"), false);
		inputData.addSource("SCREEN",outputFile,repository.getAdapter("SCREEN"), false);

		String alignType[] = {"CLUSTAL","CE","DALI","SKAN"};
		// (x, y) offsets from the tool element, taken as a pair at 2*count: CLUSTAL (100,0), CE
		// (100,100), DALI (0,100), SKAN (-100,100).
		int Xshift[] = { 100, 0, 100, 100, 0, 100, -100, 100 };

		for (int count = 0; count < alignType.length; count++) {
			// IDSuffix reads this field, so it is overwritten for each type and ends as "skan".
			ID_suffix=alignType[count].toLowerCase();
			int i;
			String ID;
			ModelItem newObject;
			// Tries input ID plus "-clustal", "-clustal1", ... It stops at a free ID or at an
			// object already reading this output file.
			for (i = 0;; i++) {
				ID = inputData.getID() + "-" + IDSuffix(i);
				newObject = repository.findByID(ID);
				if (newObject == null) {
					break;
				}
				if (outputFile.equals(newObject.getFilename(alignType[count]))) {
					break;
				}
			}
			// An object found for this file is reused without a new source but is still drawn
			// below.
			if (newObject == null) {
			  // CLUSTAL becomes a multiple alignment. The others become a pairwise set built from
			  // the input, which must be a Protein.
			  if (count==0){
					newObject = new MultipleAlignment(ID,Protein.class);
				}else{
					newObject = new PairwiseAlignmentSet((Protein) inputData);
					newObject.setID(ID);
				}
				newObject.setFilePointer();
				repository.addObject(newObject, ID);
				newObject.addSource(alignType[count],outputFile,repository.getAdapter(alignType[count]),false);
			}

	    if (workspace != null) {
				// A copy, so translating it leaves the tool element's position unchanged.
				Point pos = new Point(element.getPosition());
				pos.translate(Xshift[2*count],Xshift[2*count+1]);
				WorkspaceElement data = workspace.getWorkspaceSketch().createDataElement(pos,newObject);
				workspace.getWorkspaceSketch().createConnection(element,data);
	    }
		}

	}

}
