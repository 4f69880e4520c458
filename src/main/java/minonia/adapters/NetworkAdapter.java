/*
 * Base for adapters that fill a Network. It holds the target network and its node class, both set
 * by setNetwork, which must run before lookupNode. Nodes are resolved by name through the network,
 * then the repository, and are created when not found.
 */
package minonia.adapters;

import minonia.MinoniaException;
import minonia.model.network.Network;
import minonia.model.network.NetworkNode;

abstract class NetworkAdapter extends AbstractAdapter { 

    protected Network network;
    protected Class node_class;
    protected boolean include_isolated_nodes = true;

    public NetworkAdapter() {
	dataClass = Network.class;
    }

    public void setNetwork(Network net) {
	network=net;
	node_class=net.node_class;
    }

    public NetworkNode lookupNode(String nodename) 
	throws MinoniaException {
	return lookupNode(nodename,null);
    }

/**
 * Order: the network; then the repository by ID and node class, or by ID in dbName; then, with a
 * dbName, by prefixed ID ("abc" in "DB" gives "DB_abc"). Only if all miss is a node built with
 * node_class's no-argument constructor, named with the possibly prefixed name and registered in
 * the repository.
 */
protected NetworkNode lookupNode(String nodename, String dbName) 
    throws MinoniaException {

    NetworkNode newNode=null;

    try {

	
	newNode = network.lookupNode(nodename);

	if (newNode==null && associated_repository != null) {
	    if (dbName==null)
		newNode=(NetworkNode)associated_repository.findByIDandClass(nodename,node_class);
	    else
		newNode=(NetworkNode)associated_repository.findByIDandDB(null,nodename,dbName,node_class);
	}

	if (newNode==null && dbName != null) {

	    nodename=dbName + "_" + nodename;
	    if (associated_repository != null)
		newNode=(NetworkNode)associated_repository.findByID(nodename);

	}

	if (newNode==null) {
	    newNode = (NetworkNode)node_class.newInstance();
	    newNode.addAttribute("NetworkName",nodename);
	    newNode.setID(nodename);
	    if (associated_repository != null)
		associated_repository.addObject(newNode,nodename);
	}

	// With include_isolated_nodes set, every looked-up node is added to the network, even one just
	// found there.
	if (include_isolated_nodes) network.addNode(newNode);

    } catch (InstantiationException e) {
	throw new MinoniaException(e.getMessage());
    } catch (IllegalAccessException e) {
	throw new MinoniaException(e.getMessage());
    }

    return newNode;
}

/**
 * Prefers the NetworkName attribute, which lookupNode sets on the nodes it creates, and falls back
 * to the ID.
 */
protected String getNodeID(NetworkNode getMe)
    throws MinoniaException {

    String nodeName = getMe.getSingleTextAttribute("NetworkName");
    if (nodeName==null) nodeName = getMe.getID();
    return nodeName;
}

}
