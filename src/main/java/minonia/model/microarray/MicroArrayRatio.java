/*
 * Builds a microarray whose spots hold the spot-by-spot quotient of a test array over a reference
 * array. The main constructor first requires both arrays to share one design, then walks each
 * block and grid position, dividing the raw and the normalized results. A spot is flagged
 * unreliable if either source spot is.
 */
package minonia.model.microarray;

import minonia.MinoniaException;
import minonia.model.ModelException;

/** The ratio of a treatment microarray to a control microarray;
    creates a special object to store values normalized to the
    control array. */

public class MicroArrayRatio extends MicroArray {
    public MicroArray test;
    public MicroArray reference;
    
    public MicroArrayRatio(MicroArray test, MicroArray reference)
    throws MinoniaException {
	super(test.getID() + "/" +
	      reference.getID(),
	      test.probe);
	// Designs are compared by object identity, so distinct but equal design objects are rejected.
	if (test.design != reference.design)
	  throw new ModelException("Can't calculate ratio of " +
	  				test.getID() + " and " +
	  				reference.getID() + ": different designs");
	setDesign(test.design);
	this.test = test;
	this.reference = reference;
	for (int block = 0; block < design.num_blocks; ++block)
	  for (int h = 0; h < design.h_size; ++h)
	    for (int v = 0; v < design.v_size; ++v)
	      if (spots[block][h][v] != null) {
		// For example, a test raw result of 6.0 over a reference raw result of 2.0 gives 2.0.
		spots[block][h][v].set_raw_result
		  (this.test.spots[block][h][v].raw_result /
		  this.reference.spots[block][h][v].raw_result);
		spots[block][h][v].set_normalized_result
		  (this.test.spots[block][h][v].normalized_result /
		  this.reference.spots[block][h][v].normalized_result);
		if (! this.test.spots[block][h][v].reliable ||
			! this.reference.spots[block][h][v].reliable) {
		    spots[block][h][v].flag_as_unreliable();
		}
	      }		
    }
    
    /**
     * The copy shares the same test and reference arrays as the original.
     */
    public MicroArrayRatio(MicroArrayRatio ratio) {
    	super(ratio);
    	this.test = ratio.test;
    	this.reference = ratio.reference;
    }
}
