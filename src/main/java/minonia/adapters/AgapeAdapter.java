package minonia.adapters;

import minonia.MinoniaException;
import minonia.model.ModelItem;
import minonia.model.alignment.InputAlignedSubsequence;
import minonia.model.alignment.PairwiseAlignment;
import minonia.model.alignment.PairwiseAlignmentSet;
import minonia.model.protein.AminoAcid;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class AgapeAdapter extends AbstractAdapter
{

	/**
	  * The maximum line length for a block in an Agape alignment
	  */
	static final int alignmentLineLength = 60;

	/**
	  * The starting character for the alignment text block within the Agape file
	  */
	static final int alignmentStringStart = 10;

/**
 * Constructor that sets the model item class it reads.
 */
	public AgapeAdapter()
	{
	    super();
	    dataClass = PairwiseAlignmentSet.class;
	    sourceName = "AGAPE";
	}


	/**
	* Reads content in Agape alignment format.
	*
	* The alignment partners are read
	* along with the Evalue alignment score.  If a subject has no
	* Evalue, an exception is thrown.
	* @param	filename		The name of the file to be read.
	* @param	pre_existing	The alignment set to which the alignments read are added.
	* @return ModelItem - An alignment object.
	* @exception	MinoniaException	Signals an error condition.
	*/
	public ModelItem readStructure(String filename, ModelItem pre_existing) throws MinoniaException
	{
        BufferedReader infile = null;
        try
        {
			File thingy = checkFileExists(filename,"agape");

			// set up the input file stream
			//
			infile = new BufferedReader(new FileReader(thingy));


			//set up other miscellaneous elements.
			//
			PairwiseAlignmentSet data = (PairwiseAlignmentSet) pre_existing;
			// Agape input is always read as amino acids, unlike Blast, which decides the type from
			// the text.
			data.setKnown();
			Class seq_class = AminoAcid.class;
			String seq_name = parseFilename(filename);


			//scan in the new record
			//
			String line = infile.readLine();
            
			while ((line!=null)&&(!line.trim().startsWith("Result of Agape"))) line = infile.readLine();
			//main loop - read the protein alignments and translate
			//
			while (true)
			{
				// Lines up to the "Result of Agape" line have already been skipped. Each hit then
				// starts at a line whose trimmed text begins with '>', and end of file ends the
				// loop.
				line = infile.readLine();
				while ((line!=null)&&((line.trim().length()==0)||(line.trim().charAt(0)!='>'))) line = infile.readLine();
				if (line==null) break;

				// parse the pieces of the char-seq that interest us
				//
				String trimmed_line = line.trim().substring(1);

                                //take the first white-space-separated field after the ">" as the subject name
                                //
				String[] pieces = trimmed_line.split("\\s+");
				// The subject name is the first whitespace-separated field after the '>'.
				String name2 = pieces[0];

                                //screen the name from itself
				if (name2.equals(seq_name)) {
					// A hit named like the query's base file name is the query matched against
					// itself and is skipped.
					continue ;
				}


				//get the evalue
				//
				int eval_start = line.indexOf("E-value=");
				if (eval_start < 0)
				{ throw new AdapterException("E-value missing for subject "+name2); }

				// The value runs from just after "E-value=" (8 characters) to the next space:
				// "E-value=2e-10 score=88" gives 2e-10.
				double evalue = Double.parseDouble(line.substring(eval_start + 8, line.indexOf(' ',eval_start)));


		            // seek the startling "Query:" marker
		            String query_line;
		            // Lines between the header and the first "Query:" line of the hit are skipped.
		            while (true)
		            {
    				query_line = infile.readLine();
		        	query_line = query_line.trim();
        			pieces = query_line.split("\\s+");
				if (pieces[0].equals("Query:")) break;
				}


				//get the start of the query sequence
				//
				InputAlignedSubsequence seen_sequence = new InputAlignedSubsequence(seq_class,seq_name,filename);
				// Positions in the file are 1-based and are stored 0-based.
				seen_sequence.setStartPlace(Integer.parseInt(pieces[1])-1);


				//get the subject
				//
				InputAlignedSubsequence test_sequence = new InputAlignedSubsequence(seq_class,name2,filename);


				//stash the query sequence partial
				//
				if (pieces.length == 2)
				{
					//No text after the start number - the sequence is on the next line
					seen_sequence.addToSequence(infile.readLine().trim());
				} else
				{
					seen_sequence.addToSequence(pieces[2]);
				}


				//stash the match string
				//
				pieces = infile.readLine().trim().split("\\s+");
				// The line after the query holds the subject's start and text in the same layout,
				// with the text possibly on the following line.
				test_sequence.setStartPlace(Integer.parseInt(pieces[1])-1);
				test_sequence.addToSequence(pieces.length == 2 ? infile.readLine().trim() : pieces[2]);

				PairwiseAlignment align_pair = InputAlignedSubsequence.makePairwiseAlignment(seen_sequence,test_sequence,null,associated_repository);
				align_pair.setEvalue(evalue);
				align_pair.addSource("AGAPE",filename,this,true);
 
                                // Each alignment overwrites the set's query, so the last hit read
                                // sets it.
                                data.query = align_pair.query; //can assume each alignment has the same query as the others
				data.addAlignment(align_pair);
			}


			data.addSource("AGAPE",filename,this,true);
			return data;

		} catch (IOException ioe)
		{
			throw new AdapterException("File IO Error: "+ioe.getMessage());
		} finally { close(infile); }
	}


//end of class
}
