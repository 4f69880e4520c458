/*
 * Marks a region of a protein resembling a homologue, keeping the homologue name, e-value and data
 * source.
 */
package minonia.model.protein;

public class DomainLikeRegion extends ProteinSequence {
	public String homologue;
	public double e_value;

	public DomainLikeRegion ( Protein parent, String homologue, double e_value, String source ) {
		super ( parent.getID(), parent, true );
		addSource ( source, null, null, true );
		this.homologue = homologue;
		this.e_value = e_value;
	}
}
