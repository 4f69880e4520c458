/*
 * Finds the degree of a network node within the network whose ID equals net_id, returned as a
 * Double. It returns null for items that are not NetworkNodes and for nodes in no such network.
 */
package minonia.model.network;

import minonia.MinoniaException;
import minonia.model.ComputedAttribute;
import minonia.model.ModelItem;

import java.util.Vector;

/** module for computing node degree in a Network. */
public class NodeDegree implements ComputedAttribute {
    public NodeDegree ()
    {
    }
    public Object computeValue (ModelItem node, String net_id,
			String default_value)
    			throws MinoniaException
    {
	if (!(node instanceof NetworkNode))
	    return null;
	NetworkNode net_node = (NetworkNode) node;
	// The scan stops at the first network whose ID matches.
	for (Network net : (Vector<Network>) net_node.Networks()) {
	    if (net.getID().equals(net_id))
		return new Double(net_node.degree(net));
	}
	return null;
    }
}
