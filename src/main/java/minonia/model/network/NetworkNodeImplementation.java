package minonia.model.network;

import minonia.MinoniaException;
import minonia.model.ModelException;

import java.util.Vector;

/** implements functions common to the NetworkNode interface, e.g. setting
node relationships and querying neighbors. Basically, it's easier if you
simply keep one of these around for every NetworkNode you instantiate and
use it to partially implement the NetworkNode interface. See NetworkNode
methods. */
public class NetworkNodeImplementation {
/** the networks to which we are a node */
    private Vector networks;
/** the NetworkNode using this implementation */
    private NetworkNode implemented_node;
    public NetworkNodeImplementation (NetworkNode implemented_node)
    {
	this.implemented_node = implemented_node;
	networks = new Vector();
    }
/** return the Networks to which we belong */
    public Vector Networks ()
    {
	return new Vector(networks);
    }
/** make us a node in the network */
    public void addNetwork (Network network) throws MinoniaException
    {
	if (!network.node_class.isInstance(implemented_node) )
	    throw new ModelException(network.getID() +
			" requires nodes of class " +
			network.node_class.getName() + "; can't accept node " +
			implemented_node.getID());
	Network old_network;
	for (int i = 0; i < networks.size(); i++) {
	    old_network = (Network) networks.elementAt(i);
	    if (old_network.rel == network.rel) {
		if (old_network != network)
		    throw new ModelException(network.getID() + " and " +
			old_network.getID() + " are both for relationship " +
			network.rel.getID() + "; " +
			implemented_node.getID() +
			" can't belong to both");
		return;
	    }
	}
	networks.add(network);
    }
/** return the neighbors of this node in the given network
@param network Network containing this IO
@return array of interacting (neighboring) NetworkNodes */
    public NetworkNode[] neighbors (Network network)
    {
	return network.getNeighbors(implemented_node);
    }
/** return the degree of this node in the given network
@param network Network containing this IO
@return degree (int) */
    public int degree (Network network)
    {
	NetworkNode[] adjacents = neighbors(network);
	if (adjacents == null)
	    return 0;
	else
	    return adjacents.length;
    }
}
