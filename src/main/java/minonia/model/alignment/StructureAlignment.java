package minonia.model.alignment;

import minonia.model.ModelItemImplementation;
import minonia.model.protein.Protein;

/** Represents a structural alignment of a pair of Protein ModelItems.  One is left
 *  fixed, and the other is positioned to match it.  The actual data of the
 *  alignment is not kept in the StructureAlignment ModelItem; only the
 *  proteins and their data sources are recorded.
 *  @see ModelItemImplementation
 */
public class StructureAlignment extends ModelItemImplementation {

  /** Makes a generic StructureAlignment with no set values.  Not any
   *  fixed / moved protein or source are set. */
  public StructureAlignment() { fixed = null; moved = null; }

  /** Makes a StructureAlignment with the given values. */
  public StructureAlignment(Protein fixed, String fixed_source, 
			    Protein moved, String moved_source) {
    super(fixed.getID() + "-" + moved.getID() + "-structalign");
    this.fixed = fixed;
    this.fixed_source = fixed_source;
    this.moved = moved;
    this.moved_source = moved_source;
  }

  /** Fill in the protein/source pairs.  Used when these data must be filled
   *  in after the StructureAligned has been created. */
  public void setProteins(Protein fixed, String fixed_source, 
			  Protein moved, String moved_source) {
    this.fixed = fixed;
    this.fixed_source = fixed_source;
    this.moved = moved;
    this.moved_source = moved_source;
  }

  /** The Protein which is left fixed, and the one which is moved. */
  public Protein fixed;
  public Protein moved;
  /** The data sources for the fixed/moved structures for which the alignment was
   *  made (may be null). */
  public String fixed_source, moved_source;
}
