package minonia.model.microarray;

import minonia.model.ModelItemImplementation;

/** One spot on a microarray. */

public class MicroArraySpot extends ModelItemImplementation {
  /** The kind of organic substance targeted by this spot. */
  public MicroArrayTarget target;
  /** Which particular array result set this MicroArraySpot belongs to */
  public MicroArray containing_microarray;
  /** Raw measurement from the spot in an individual microarray. */
  public double raw_result;
  /** Whether the raw_result field contains valid data. */
  public boolean reliable;
  /** Results of the measurement from this spot normalized to reference values */
  public double normalized_result;

  /** This constructor is invoked by the MicroArray class to
      create new spot objects. */
  public MicroArraySpot(MicroArrayTarget target,
			MicroArray containing_microarray) {
    super(target.getID());  // **** might have to do something special for non-ID's ***
    this.target = target;
    this.containing_microarray = containing_microarray;
    raw_result = Double.NaN;
    normalized_result = Double.NaN;
    reliable = false;
  }

  /** This constructor can be invoked by the MicroArray class to
      copy MicroArraySpot objects. */
  public MicroArraySpot(MicroArraySpot s) {
    super(s.getID());  // **** might have to do something special for non-ID's ***
    this.target = s.target;
    this.containing_microarray = s.containing_microarray;
    this.raw_result = s.raw_result;
    this.reliable = s.reliable;
    this.normalized_result = s.normalized_result;
  }

  public void set_raw_result(double r) {
    raw_result = r;
    reliable = true;
  }
  public void flag_as_unreliable() {reliable = false;}
  public void set_normalized_result(double r) {normalized_result = r;}
}
