package minonia.adapters;

import minonia.MinoniaException;
import minonia.model.ModelItem;
import minonia.model.protein.AminoAcid;
import minonia.model.protein.Protein;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Adapter for reading ISIS output on a given protein sequence. The ISIS output is used to indicate
 * probable locations on the protein that bind to other proteins.
 * The predictions are recorded as attributes of the amino acids of the protein; if the protein
 * has no sequence yet, the sequence is built from the file.
 * 
 * @see minonia.model.ModelItem
 */
public class IsisAdapter extends AbstractAdapter {
    public static String COMMENT_HEADER = ":";
    public static String COMMENT        = ":";
    public static String LABELS         = ":";


    /**
     * Simple null argument constructor.
     */
    public IsisAdapter() {
      dataClass = Protein.class;
      sourceName = "ISIS";
    }

    /**
     * Method to read ISIS predictions into a Protein from a data file.
     * @param filename   the name of the data file containing the data
     * @param model      an optional Protein instance (null to create a new one)
     * @return           the instance populated from the file
     * 
     * @exception MinoniaException - if any error occurs during read - IOException, File not found
     */
    public ModelItem readStructure(String filename, ModelItem model)
       throws MinoniaException
    {
      if (model != null && !(model instanceof Protein))
        throw new AdapterException("Illegal Arguement: IsisAdapter expects Protein not " + model.getClass().getName());
      BufferedReader reader = null;
      try {
        File isis_file = checkFileExists(filename, "isis");
        reader = new BufferedReader(new FileReader(isis_file));

        // The data starts after the line beginning ': strech', and that line is kept as the
        // COMMENT attribute.
        String isisLine;
        int nSeqs=0;
        // skip to the ": strech" header line
        do { isisLine = reader.readLine(); }
        while (!isisLine.startsWith(": strech"));

        int i;
        Protein newProt;
        boolean newPrt = false;
        // Residues are built from the file for a new or empty protein; otherwise the file is
        // checked against the existing sequence.
        if (model == null) { // Create a new Model
          newProt = new Protein(parseFilename(filename));
          newPrt = true;
        }
        else {   // Add this data to an existing chain
          newProt = (Protein)model;
          newProt.setKnown();
          newPrt = newProt.size() == 0;
        }
        newProt.addAttribute(COMMENT, isisLine);     // Store the header
        String isis;
        // Each record is three lines: one skipped, a sequence line, and a prediction line under
        // it. A sequence line starting with '0', or end of file, ends the records and leaves isis
        // on the first line of the site list.
        while (true) {
          isisLine = reader.readLine();   // skipped line
          isisLine = reader.readLine();   // sequence
          isis = reader.readLine();  // isis predictions
          if (isisLine == null || isisLine.startsWith("0"))
            break;
          char c;
          AminoAcid newAA;
          for (i=0; i<isisLine.length(); i++) {
	    c = isisLine.charAt(i);
	    if (Character.isLowerCase(c)) c = 'C';   // lowercase residues are read as cysteine
	    if (newPrt) {
	      if (c == 'X')
	        newAA = new AminoAcid();
	      else
	        newAA = new AminoAcid(String.valueOf(c));
	      newProt.addSequenceItem(newAA);
            } else {
	      // nSeqs is the offset of the line's first residue, so after two 60-letter lines the next
	      // line starts at residue 120.
	      newAA = (AminoAcid)newProt.getSequenceItemAt(nSeqs+i);
	      // A residue that is still unknown takes the file's letter; a known one must match it.
	      if (newAA.knowledgeStatus() == ModelItem.UNKNOWN) {
	        newAA.setID(String.valueOf(c));
		newAA.setKnown();
             } else if (!AminoAcid.matchIDs(newAA.getID(),String.valueOf(c)))
		   throw new
                   AdapterException("Mismatched protein sequences - different Amino Acids at position " + (i+nSeqs) + ".");
            }
            // The prediction line must be at least as long as the sequence line. A 'P' below a
            // residue marks it as a binding site.
            if (isis.charAt(i) == 'P')
              newAA.addAttribute("IS_BINDING_SITE", "YES", "ISIS");  // Isis site prediction line - record in model.
          }
          nSeqs += isisLine.length();
        }
        StringTokenizer isTokens;
        i = -1;
        // Each following non-blank line belongs to the next residue, starting from the first, and
        // its third token is stored as BINDING_SITE.
        while ((isis != null) && (isis.trim().length()>0)) {
          int thissite;
          isTokens = new StringTokenizer(isis, " ");
          thissite = Integer.parseInt(readtokens(isTokens)[2]);
          ((AminoAcid)newProt.getSequenceItemAt(++i)).addAttribute("BINDING_SITE",thissite,"ISIS");
          isis = reader.readLine();
        }
        newProt.addSource("ISIS",filename,this,true);
        return newProt;
      } catch (IOException e)
        { throw new AdapterException("File IO Error: "+e.getMessage()); } finally { close(reader); }
    }  // end of method readStructure

    private String[] readtokens(StringTokenizer isTokens) {
      String[] datafields = new String[isTokens.countTokens()];
      int i=0;
      while (isTokens.hasMoreTokens())
        datafields[i++] = isTokens.nextToken();
      return datafields;
    }
  }
