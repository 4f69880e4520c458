package minonia.adapters;

import minonia.MinoniaException;
import minonia.model.ModelItem;
import minonia.model.protein.AminoAcid;
import minonia.model.protein.Protein;
import minonia.model.protein.SecondaryStructureState;

/**
 * An adapter to allow secondary structure prediction from Sable,
 * Yaspin, SAM-T99 etc. to be read into Protein objects in the
 * Minonia Model.  They all have similar output in that they
 * use a single character encoding (eg H for Helical, - for loop
 * etc) at every position.
 * However, each prediction program has different behaviour with
 * respect to the input Protein and how it is marked up with the
 * prediction.  The subclasses (Samt99Adapter, SableAdapter) should
 * deal with this.
 */

public abstract class SecondaryStructurePredictionAdapter
    extends AbstractAdapter
{

  /**
   * Creates the Protein (or marks up the one provided).
   *
   * @exceptions Throws AdapterException if the data is not a Protein, or if the
   * readSecondaryStructureData method of the subclass threw it.
   */

  public ModelItem readStructure(String filename, ModelItem data)
      throws MinoniaException
  {
    // A null data gives a new protein named from the file; anything else must be a Protein.
    if (data != null && !(data instanceof Protein))
      throw new AdapterException("Illegal Arguement: " + sourceName + "Adapter expects Protein not " +
          data.getClass().getName());

    Protein protein;
    if (data == null)
    {
      protein = new Protein(parseFilename(filename));
      from_scratch = true;
      unknown_protein = true;
      get_secondary_structure = true;
    }
    else
    {
      protein = (Protein) data;
      // An empty protein gets its residues from the file; otherwise residues are looked up by
      // position and must match.
      from_scratch = (protein.size() == 0);
      unknown_protein = (protein.knowledgeStatus() == ModelItem.UNKNOWN);
      // The prior status is captured before setKnown overwrites it.
      protein.setKnown();
      // states are only built when there is no secondary structure source yet or it came from PDB;
      // otherwise the amino acids are just marked with their state types
      String ss_source = protein.getSingleTextAttribute("SecondaryStructureSource");
      get_secondary_structure = ss_source == null || ss_source.equals("PDB");
    }
    if (get_secondary_structure)
      protein.initializeSecondaryStructure(sourceName);  // assumes each program has ONE source
    readSecondaryStructureData(filename, protein);
    protein.addSource(sourceName, filename, this, true);
    return protein;
  }


  /**
   * Reads the data from the specified file and sets the secondary structure
   * of the protein.  If a Protein already has a sequence, the sequence items
   * (AminoAcid) are marked up with the secondary structure states.
   * Otherwise (no previous Protein or one without a sequence), the sequence
   * is built from the SS file.
   *
   * @exceptions An AdapterException is thrown if any arising exceptions are wrapped and rethrown.
   */

  abstract protected void readSecondaryStructureData(String filename, Protein protein)
      throws MinoniaException;

  /**
   * Set by readStructure before every read and consulted during it, so these flags carry per-call
   * state on the adapter instance.
   */
  protected boolean get_secondary_structure, from_scratch, unknown_protein;


  /**
   * The length of states drives the loop, so seq and reliabilities must be at least as long. A
   * null seq or reliabilities gives 'X', meaning no residue code or no reliability.
   */
  protected void processPrediction(Protein protein, String seq, String states, String reliabilities)
    throws MinoniaException
  {
    SecondaryStructureState currentState = null;
    for (int i = 0; i < states.length(); i++)
      currentState = processAAPrediction(protein, i, currentState,
        seq == null ? 'X' : seq.charAt(i), 
        states == null ? 'X' : states.charAt(i), 
        reliabilities == null ? 'X' : reliabilities.charAt(i));
    return;
  }


  /**
   * H maps to H, E to S and L or C to L. Any other code gives no state type and ends the current
   * run, so the next recognised code starts a new state. Returns the state this residue joined,
   * for the next call.
   */
  protected SecondaryStructureState processAAPrediction(Protein protein, int posn,
    SecondaryStructureState currentState, char resCode, char stateCode, char reliabilityCode)
    throws MinoniaException
  {
    String stateType = null;
    if (stateCode == 'H')
    {
      stateType = "H";
    }
    if (stateCode == 'E')
    {
      stateType = "S";
    }
    if (stateCode == 'L' || stateCode == 'C')
    {
      stateType = "L";
    }

    if (stateType == null)  // unrecognised state code
    {
      currentState = null;
    }
    else
      // without building states, all we do is mark up the sequence with amino acid h/s/l
      if (get_secondary_structure)
      {
        // A new state starts whenever the type changes; HHHEEH gives three states, H(3), S(2),
        // H(1). This relies on a state's ID being its type code.
        if (currentState == null || !stateType.equals(currentState.getID()))
        {  // new state
          SecondaryStructureState newState = new SecondaryStructureState(stateType, protein);
          protein.addState(newState);
          currentState = newState;
        }
      }

    AminoAcid sequenceItem = null;
    if (from_scratch)
    {
      // 'X' gives a blank amino acid, which a later read can fill in through the UNKNOWN branch
      // below.
      if (resCode == 'X')
        sequenceItem = new AminoAcid();
      else
        sequenceItem = new AminoAcid(String.valueOf(resCode));
      protein.addSequenceItem(sequenceItem);
    }
    else
    {
      // posn is zero-based.
      sequenceItem = (AminoAcid) protein.getSequenceItemAt(posn);
      if (resCode != 'X')
      {
        if (sequenceItem.knowledgeStatus() == ModelItem.UNKNOWN)  // ie, was created as blank
        {
          sequenceItem.setID(String.valueOf(resCode));
          sequenceItem.setKnown();
        }
        else
          if (!AminoAcid.matchIDs(sequenceItem.getID(), String.valueOf(resCode)))
            throw new AdapterException("Mismatched protein sequences - different Amino Acids at position " + posn + ".");
      }
    }

    if (stateType != null)
    {
      if (get_secondary_structure)
        currentState.addSequenceItem(sequenceItem, sourceName);
      else
        sequenceItem.setStateType(stateType, sourceName);
    }
    if (reliabilityCode != 'X')
    {
      // The reliability is a digit character; '7' gives 7.
      int value = reliabilityCode - (int) '0';
      sequenceItem.addAttribute("RI_S", value, sourceName);
    }
    return currentState;  // used for remembering for next time
  }
}
