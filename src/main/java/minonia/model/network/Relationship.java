package minonia.model.network;

import minonia.MinoniaException;
import minonia.model.ModelException;
import minonia.model.ModelItemImplementation;

/** what you use to set up a type of Network; defines the types of nodes
that can take part, and whether it is good to think of them as connected
by directed links; eg, for a directed relationship between phenotypes and
alleles called "traits", you'd do it this way:

	Relationship rel = new Relationship("traits",
			new Class[] {
				TraitPhenotype.class, Allele.class
			}, true);
*/
public class Relationship extends ModelItemImplementation {
/** if true, links run in one direction only, eg. from allele to phenotype */
    public boolean directed;
/** classes allowed in entities of this relationship */
    public Class[] node_classes;

    public Relationship (String name, Class[] node_classes, boolean directed)
    		throws MinoniaException
    {
	super(name);
	// Each class must implement NetworkNode, and the first that does not raises ModelException. An
	// empty array passes.
	for (int i = 0; i < node_classes.length; i++) {
	    if (!NetworkNode.class.isAssignableFrom(node_classes[i]))
		throw new ModelException(node_classes[i].getName() +
			" does not implement interface NetworkNode;" +
			" cannot be a relationship node class");
	}
	// The array is stored as given, so the check covers its contents only at construction.
	this.node_classes = node_classes;
	this.directed = directed;
    }
}
