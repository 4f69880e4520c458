/*
 * Holds a PDB entry's chains as an array of Protein objects, found by chain letter or walked in
 * order by an iterator. A null array counts as empty for size, lookup and iteration. The iterator
 * rereads the collection's array on every call.
 */
package minonia.model.protein;

import minonia.model.ModelItemCollection;
import minonia.model.ModelItemImplementation;

import java.util.Iterator;

public class PDBChainCollection
  extends ModelItemImplementation
  implements ModelItemCollection
{
	Protein[] chains;

	public PDBChainCollection() {
		super();
		chains = null;
	}

	public PDBChainCollection ( String id ) {
		super( id );
		chains = null;
	}

	public void setChains ( Protein[] chains ){ 
		this.chains = chains; 
	}

	/**
	 * Returns the first chain whose Chain() equals the given character, or null when no chains are
	 * set or none matches.
	 */
	public Protein getChain ( char chain ) {
		Protein target = null;
		if ( null != chains ) {
			for (int i=0; i<chains.length; i++ ) {
				if (chains[i].Chain() == chain)  {
					target = chains[i];
					break;
				}
			}
		}
		return target;
	}

	public int size() { return chains == null ? 0 : chains.length; }

	private class ChainCollectionIterator implements Iterator {
		private PDBChainCollection coll;
		private int index;

		ChainCollectionIterator ( PDBChainCollection coll ) {
			this.coll  = coll;
			this.index = 0;
		}

		public boolean hasNext () {
			return coll.chains != null && index < coll.chains.length;
		}

		public Object next() {
			return coll.chains[index++];
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	public Iterator iterator() {
		return new ChainCollectionIterator ( this );
	}
}
