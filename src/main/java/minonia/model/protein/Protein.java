/*
 * Represents a protein sequence that also serves as a network node and micro-array target,
 * carrying its secondary structure, domain-like regions, coding gene, family and optional PDB
 * chain. Network calls are passed to a NetworkNodeImplementation built for this object. Tertiary
 * coordinates are loaded on demand by getTertiary through the adapter registered under the PDB
 * source, and a flag keeps that load from repeating.
 */
package minonia.model.protein;

import minonia.MinoniaException;
import minonia.adapters.PDBAdapter;
import minonia.model.ModelItemImplementation;
import minonia.model.alignment.ProteinFamily;
import minonia.model.gene.Gene;
import minonia.model.microarray.MicroArrayTarget;
import minonia.model.network.Network;
import minonia.model.network.NetworkNode;
import minonia.model.network.NetworkNodeImplementation;

import java.util.Vector;

public class Protein extends ProteinSequence
		implements NetworkNode, MicroArrayTarget {
	private SecondaryStructure secondary;
	private RegionList domain_like_regions;
	private boolean have_tertiary;

	public Gene coding_gene;
	public ProteinFamily family;
	private NetworkNodeImplementation network_impl;

	private PDBChainCollection pdb;
	private char chain;

	public Protein(){
		secondary = new SecondaryStructure("UNKNOWN");
		domain_like_regions = new RegionList("UNKNOWN");
		coding_gene = null;
		family = null;
		network_impl = new NetworkNodeImplementation(this);
		have_tertiary = false;

		pdb = null;
		chain = ' ';
	}

	public Protein( String id ) {
		super ( id );
		secondary = new SecondaryStructure( id );
		domain_like_regions = new RegionList ( id );
		coding_gene = null;
		family = null;
		network_impl = new NetworkNodeImplementation(this);
		have_tertiary = false;

		pdb = null;
		chain = ' ';
	}

	public Protein ( PDBChainCollection pdb, char chain ){
		// The ID is the PDB collection's ID alone when chain is a space; otherwise an underscore
		// and the chain letter are appended, so chain 'A' adds "_A".
		super ( chain == ' ' ? pdb.getID() : pdb.getID() + '_' + chain );
		secondary = new SecondaryStructure( getID() );
		domain_like_regions = new RegionList ( getID() );
		coding_gene = null;
		family = null;
		network_impl = new NetworkNodeImplementation(this);
		have_tertiary = false;

		this.pdb = pdb;
		this.chain = chain;
	}

	/**
	 *	Replaces the existing secondary structure with an empty one,
	 *	clears the state of every amino acid and records the source
	 *	of the secondary structure as an attribute.
	 */
	public void initializeSecondaryStructure(String source)
		throws MinoniaException
	{
		// Remove all the secondary structure elements.
		secondary = new SecondaryStructure( getID() );
		AminoAcid aa;

		// Each item is cast to AminoAcid, and clearing its state drops links to states of the
		// structure just replaced.
		for (int i=0; i<size(); i++) {
			aa = (AminoAcid)getSequenceItemAt(i);
			aa.state = null;
		}
		addAttribute("SecondaryStructureSource", source);			
	}

	public void addState ( SecondaryStructureState to_add )
			throws MinoniaException {
		secondary.addSequenceItem ( to_add );
	}

	public SecondaryStructure getSecondary() {
		return secondary;
	}

	public void addDomainLikeRegion ( DomainLikeRegion to_add )
			throws MinoniaException {
		domain_like_regions.addSequenceItem ( to_add );
	}
	public RegionList getDomainLikeRegions() { 
		return domain_like_regions; 
	}

	public char Chain(){
		return chain;
	}

	/**
	 *	Sets the PDB structure and chain this protein belongs to.
	 */
	public void setPDB ( PDBChainCollection pdb, char chain ){
		this.pdb = pdb;
		this.chain = chain;
	}

	public PDBChainCollection PDB() { 
		return pdb; 
	}

	/**
	 *	Is this protein the only chain in its PDB structure?
	 */
	public boolean isSolePDB() { 
		// Without a PDB collection this is false; otherwise the collection must hold exactly one
		// element.
		return (null != pdb) && (1 == pdb.size() );
	}

	public boolean haveTertiary(){
		return have_tertiary;
	}

	public boolean getTertiary () throws MinoniaException
	{
		if ( have_tertiary ) return true;

		// Returns false without loading when no PDB source is registered. The flag is set only
		// after the adapter call returns, so if it throws the flag stays false and a later call
		// retries.
		ModelItemImplementation.dataSource source = getSource( "PDB" );
		if ( source == null ) return false;
		PDBAdapter pdb = (PDBAdapter)source.sourceAdapter;
		pdb.getTertiary ( source.sourceFile, this );
		have_tertiary = true;
		return true;
	}

	public void unloadData(){
		super.unloadData ();
		// Secondary structure data is unloaded along with the sequence; the domain-like region
		// list is left as it is.
		secondary.unloadData ();
	}

	public Vector Networks(){
		return network_impl.Networks();
	}

	public void addNetwork ( Network to_add )
			throws MinoniaException {
		network_impl.addNetwork(to_add);
	}

	public NetworkNode[] neighbors ( Network networkType ) {
		return network_impl.neighbors(networkType);
	}

	public int degree ( Network networkType ){
		return network_impl.degree(networkType);
	}
}
