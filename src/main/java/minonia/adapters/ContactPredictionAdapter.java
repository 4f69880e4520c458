/*
 * Reads residue contact predictions into an existing Protein and writes a Protein's contacts back
 * out in the same whitespace-separated layout. readStructure skips any header until the first line
 * whose first non-blank character is a digit. It then turns each following digit-led line into an
 * AminoAcidContact between two residues of the sequence, and registers the file as a source.
 * printStructure walks every amino acid's contacts and writes one tab-separated line per contact.
 * Both directions convert between the file's 1-based residue numbers and the model's 0-based
 * positions.
 */
package minonia.adapters;

import minonia.MinoniaException;
import minonia.model.ModelItem;
import minonia.model.protein.AminoAcid;
import minonia.model.protein.AminoAcidContact;
import minonia.model.protein.Protein;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;

public class ContactPredictionAdapter extends AbstractAdapter {

    /**
     * The ID, upper-cased, becomes the source name used in error messages and in the source
     * registered after a successful read.
     */
    public ContactPredictionAdapter( String ID ) {
        dataClass = Protein.class;
        sourceName = ID.toUpperCase(); 
    }

    public ModelItem readStructure( String filename , ModelItem protein ) throws MinoniaException {

        String textline;
        Protein realProtein;
        AminoAcidContact ac;

        if ( protein == null )
            throw new AdapterException( sourceName + "Adapter requires existing protein" );
        if ( !(protein instanceof Protein ) )
            throw new AdapterException( "Illegal Arguement: " + sourceName + "Adapter expects " +
                                        "Protein not " + protein.getClass().getName());
        realProtein = (Protein )protein;
        // Contacts refer to residues by position, so the sequence must already be loaded; an empty
        // protein is rejected before the file is opened.
        if ( realProtein.size() == 0 )
            throw new AdapterException( sourceName + "Adapter requires existing sequence" );

        try {
            File f = checkFileExists( filename , sourceName );
            BufferedReader input = new BufferedReader( new FileReader( f ) );

            textline = input.readLine();
            // Skips blank lines and any line not starting with a digit, so header text before the
            // contact table is ignored.
            while ( textline != null && (textline.trim().length() == 0 ?
                                         true : !Character.isDigit( textline.trim().charAt(0) )) ) {
                textline = input.readLine();
            }
            // The table ends at end of file, at the first blank line, or at the first line not
            // starting with a digit; nothing after that is read.
            while ( textline != null && textline.trim().length() > 0 &&
                    Character.isDigit( textline.trim().charAt(0) ) ) {
                // Tokens 0 and 1 are the 1-based residue numbers and token 4 is the score; for "12
                // 45 0 8 0.73" the contact joins sequence items 11 and 44 with value 0.73.
                String[] tokens = textline.trim().split("\\s+");
                int aa1 = Integer.parseInt(tokens[0]);
                int aa2 = Integer.parseInt(tokens[1]);
                ac = new AminoAcidContact((AminoAcid )realProtein.getSequenceItemAt( aa1 - 1 ) ,
                              (AminoAcid )realProtein.getSequenceItemAt( aa2 - 1 ),
                              "PROFCON", Double.parseDouble( tokens[4] ));
                textline = input.readLine();
            }
            
            realProtein.addSource( sourceName , filename , this , true );
            
            return realProtein;

        } catch ( IOException e ) {
            throw new AdapterException( "File IO Error: " + e.getMessage() );
        }
    }

    public void printStructure( ModelItem protein , String filename)
                        throws MinoniaException {

        if ( protein == null )
            throw new AdapterException( "Illegal Arguement: Protein instance " +
                                        "was null." );
        if ( !(protein instanceof Protein) )
            throw new AdapterException( "Illegal Arguement: " + sourceName + "Adapter expects " +
                                        "Protein not " + protein.getClass().getName());
        try {
            PrintStream out = new PrintStream(new FileOutputStream(filename));
            Iterator iterSeq = ((Protein )protein).iterator();
            while (iterSeq.hasNext()) {
                AminoAcid aa = (AminoAcid )iterSeq.next();
                Iterator iterContacts = aa.contacts.iterator();
                while (iterContacts.hasNext()) {
                    AminoAcidContact ac = (AminoAcidContact )iterContacts.next();
                    // Writes the sequence numbers back as 1-based, then the fixed columns "0" and
                    // "8", then the Probability attribute; residues at positions 11 and 44 with
                    // 0.73 give 12, 45, 0, 8 and 0.73 separated by tabs.
                    out.println(String.valueOf(ac.aa1.getSequenceNumber() + 1) + "\t" +
                                (ac.aa2.getSequenceNumber() + 1) + "\t" + "0" + "\t" + 
				"8" + "\t" + ac.getSingleNumberAttribute("Probability").floatValue());
                }
            }
        } catch ( IOException e ) {
            throw new AdapterException( "File IO Error: " + e.getMessage() );
        }
    }

}
