package minonia.model.network;

import minonia.MinoniaException;
import minonia.model.ModelItem;

import java.util.Vector;

/** the ModelItem type for nodes of Networks; implementing this should be
as easy as instantiating and interacting with a NetworkNodeImplementation
object for each of your Network nodes */
public interface NetworkNode extends ModelItem {
/** return the Networks to which we belong */
    public Vector Networks ();
/** make us a node in the network */
    public void addNetwork (Network network) throws MinoniaException;
/** return the neighbors of this node in the given nerwork
@param network Network containing this IO
@return array of interacting (neighboring) NetworkNodes */
    public NetworkNode[] neighbors (Network network);
/** return the degree of this node in the given network
@param network Network containing this IO
@return degree (int) */
    public int degree (Network network);
}
