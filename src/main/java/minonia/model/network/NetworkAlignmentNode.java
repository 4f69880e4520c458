package minonia.model.network;

import minonia.MinoniaException;
import minonia.model.ModelItemImplementation;

import java.util.Vector;

/** node type for Networks defined by a coordinate mapping between two
networks; in other words, each node in the NetworkAlignment contains the
info necessary to see the "match" between two Network nodes, one in the
query network and one in the target network */
public class NetworkAlignmentNode extends ModelItemImplementation
implements NetworkNode {
/** node in the query network (network 1) */
    public NetworkNode query;
/** node in the target network (network 2) */
    public NetworkNode target;
/** the score for some application */
    public float score;
    private NetworkNodeImplementation network_impl;
// methods required for Network Node:

/** return the Networks to which we belong */
    public Vector Networks ()
    {
	return network_impl.Networks();
    }
/** make us a node in the network */
    public void addNetwork (Network network) throws MinoniaException
    {
	network_impl.addNetwork(network);
    }
/** return the neighbors of this node in the given nerwork
@param network Network containing this IO
@return array of interacting (neighboring) NetworkNodes */
    public NetworkNode[] neighbors (Network network)
    {
	return network_impl.neighbors(network);
    }
/** return the degree of this node in the given network
@param network Network containing this IO
@return degree (int) */
    public int degree (Network network)
    {
	return network_impl.degree(network);
    }
    /**
     * The id joins query id, target id and score with '-', writing "X" for a NaN score, as in the
     * proposals made during expansion.
     */
    public NetworkAlignmentNode (NetworkNode query, NetworkNode target,
    		float score)
    {
	super(query.getID() + '-' + target.getID() + '-' +
		(Float.isNaN(score) ? "X" : String.valueOf(score)));
	this.query = query;
	this.target = target;
	this.score = score;
	// Network membership, neighbors and degree are all delegated to this object.
	network_impl = new NetworkNodeImplementation(this);
    }
    /**
     * Equality compares the query and target nodes by identity and ignores score, so nodes for the
     * same pair with different scores are equal.
     */
    public boolean equals (Object node)
    {
	return NetworkAlignmentNode.class.isInstance(node) && (((NetworkAlignmentNode) node).query ==
			query) && (((NetworkAlignmentNode) node).target ==
			target);
    }
    public int hashCode ()
    {
	// This agrees with equals, since equal nodes hold the same objects. The sum is symmetric, so
	// (a, b) and (b, a) share a hash code without being equal.
	return query.hashCode() + target.hashCode();
    }

}
