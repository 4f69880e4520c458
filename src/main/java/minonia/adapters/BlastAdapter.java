package minonia.adapters;

import minonia.MinoniaException;
import minonia.model.ModelItem;
import minonia.model.alignment.AlignmentPair;
import minonia.model.alignment.InputAlignedSubsequence;
import minonia.model.alignment.PairwiseAlignment;
import minonia.model.alignment.PairwiseAlignmentSet;
import minonia.model.gene.Nucleotide;
import minonia.model.protein.AminoAcid;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;

public class BlastAdapter extends AbstractAdapter
{

	/**
	  * The maximum line length for a block in an Blast alignment
	  */
	static final int alignmentLineLength = 60;

	/**
	  * The starting character for the alignment text block within the Blast file
	  */
	static final int alignmentStringStart = 10;



/**
 * Constructor that sets the model item class it reads.
 */
	public BlastAdapter()
	{
	    super();
	    dataClass = PairwiseAlignmentSet.class;
	    sourceName = "BLAST";
	}


	/**
	* Reads content in Blast diagnostic format.
	*
	* The sequence characters are stored, along with the Evalue score
	* and the alignment string between the query and subject lines.
	* If a subject has no length, Evalue or subject line, an exception is thrown.
	* @param	filename		The name of the file to be read.
	* @param	pre_existing	The alignment set to which the alignments read are added.
	* @return ModelItem - The alignment object.
	* @exception	MinoniaException	Signals an error condition.
	*/
	public ModelItem readStructure(String filename, ModelItem pre_existing) throws MinoniaException
	{
		BufferedReader infile = null;
		try
		{
			File thingy = checkFileExists(filename,"blast");

			// set up the input file stream
			//
			infile = new BufferedReader(new FileReader(thingy));


			//set up other miscellaneous elements.
			//
			PairwiseAlignmentSet data = (PairwiseAlignmentSet) pre_existing;
			data.setKnown();
			// The sequence type is decided once, from the first hit's query text, and is reused
			// for every later hit in the file.
			Class seq_class = null;
			String seq_name = parseFilename(filename);
			// Keeps the set's ID distinct from the query sequence, which is named after the file:
			// "myseq" becomes "myseq-align", applied only once.
			if ((seq_name.equals(data.getID()))&&(seq_name.indexOf("-align")<0))
			{
			    data.setID(seq_name+"-align");
			}


			//main loop - read the protein alignments and translate
			//
			while (true)
			{
				//seek the alignment hit ID marker
				//
				String line = infile.readLine();
				while ((line!=null)&&((line.length()==0)||(line.charAt(0)!='>'))) line = infile.readLine();
				if (line==null) break;

				// parse the pieces of the char-seq that interest us
				//
				String[] pieces = line.substring(1).split("\\||\\s");
				// The header is split on '|' or single whitespace and the third field is the
				// subject: ">gi|123|ABC desc" gives "ABC".
				String name2 = pieces[2];

				// Self-hits are matched ignoring case here.
				if (name2.equalsIgnoreCase(seq_name))
				{
						continue ;
				}


				// read the match sequence length
				//
				line = infile.readLine();
				pieces = line.trim().split("\\s+");
				// Lines are skipped until one starts with "Length". "Length = 245" splits into
				// three fields, so pieces[2] is the number.
				while ((pieces.length>0)&&(!pieces[0].equals("Length"))) {line = infile.readLine(); pieces = line.trim().split("\\s+");}
				if (pieces.length<3)
				{ throw new AdapterException("Length missing for subject "+name2); }
				int sequence_length = Integer.parseInt(pieces[2]);


				// read the evalue line
				//
				line = infile.readLine(); line = infile.readLine();
				// The Expect value is read from the second line after the Length line, so both
				// reads above are needed. It is parsed from after "Expect = " (9 characters) to
				// the end of the line.
				int eval_start = line.indexOf("Expect = ");
				if (eval_start < 0)
				{ throw new AdapterException("E-value missing for subject "+name2); }
				double evalue = Double.parseDouble(line.substring(eval_start + 9));


		                    // seek the bounding "Query:" marker
		                    String query_line;
		                    while (true)
		                    {
        				    	query_line = infile.readLine();
	        			    	pieces = query_line.trim().split("\\s+");
					    	if ((pieces.length>0)&&(pieces[0].equals("Query:"))) break;
					    }


				// find the column where the sequence text starts on the query line
				//
				int e = 10;
				while (query_line.charAt(e)==' ') e++;

				if (seq_class==null)
				{
					String seq_test = query_line.substring(e,query_line.indexOf(' ',e));
					// Nucleotide only if NucleotideChars.within accepts the first query chunk;
					// anything else is read as amino acids.
					if (InputAlignedSubsequence.NucleotideChars.within(seq_test)) seq_class = Nucleotide.class;
					else seq_class = AminoAcid.class;
				}

				InputAlignedSubsequence seen_sequence = new InputAlignedSubsequence(seq_class,seq_name,seq_name+".blast");
				// pieces still holds the split "Query:" line; its second field is the 1-based
				// start.
				seen_sequence.setStartPlace(Integer.parseInt(pieces[1])-1);


				// set up the subject sequence
				//
				InputAlignedSubsequence test_sequence = new InputAlignedSubsequence(seq_class,name2,seq_name+".blast");
				// The subject's full length comes from the Length line, not from the aligned text.
				test_sequence.setSequenceLength(sequence_length);

				StringBuffer align_str = new StringBuffer();


				// read each block of query, alignment and subject lines
				//
				while (true)
				{
					// e is the column where sequence text starts on the Query line. The alignment
					// and Sbjct lines are cut at the same columns, so all three must line up. A
					// chunk ends at the next space, capped at 60.
					int len = Math.min(alignmentLineLength,query_line.indexOf(' ',e)-e);


					// get the query string
					//
					seen_sequence.addToSequence(query_line.substring(e,e+len));


					// get the blast alignment string
					//
					line = infile.readLine();
					// The alignment line has no label, so it is cut at the query's columns.
					align_str.append(line.substring(e,e+len));


					// get the subject string
					//
					line = infile.readLine();
					pieces = line.trim().split("\\s+");
					if (! pieces[0].equals("Sbjct:"))
					{ throw new AdapterException("Subject line missing for "+name2); }
					// Set only while the start is still negative, so the first Sbjct line of a hit
					// fixes it and later blocks do not.
					if (test_sequence.getStartPlace()<0) test_sequence.setStartPlace(Integer.parseInt(pieces[1])-1);

					test_sequence.addToSequence(line.substring(e,e+len));


					// ignore the marker spacer line
					//
					line = infile.readLine();


					// seek the bounding "Query:" marker
					//
					query_line = infile.readLine();
					pieces = query_line.trim().split("\\s+");
					// Another "Query:" line continues the same hit; any other line ends it.
					if ((pieces.length>0)&&(pieces[0].equals("Query:")))
					{
						continue;
					} else
					{
						break;
					}
				}
				PairwiseAlignment align_pair = InputAlignedSubsequence.makePairwiseAlignment(seen_sequence,test_sequence,align_str.toString(),associated_repository);
				align_pair.setEvalue(evalue);
				align_pair.addSource("BLAST",filename,this,true);
				// The last hit read sets the set's query.
				data.query = align_pair.query; //can assume each alignment has the same query
				data.addAlignment(align_pair);
			}

			// DONE with while "true" looking for records
			//

			data.addSource("BLAST",filename,this,true);
			return data;

		} catch (IOException ioe)
		{
			throw new AdapterException("File IO Error: "+ioe.getMessage());
		} finally { close(infile); }

	}






	/**
	 * Writes one hit in the layout the reader expects: a '>' header, a Length line, an Expect
	 * line, then Query/alignment/Sbjct blocks of up to 60 columns.
	 */
	private void printAlignment(PrintStream out, PairwiseAlignment curr_align)
	throws MinoniaException, IOException
	{
			//header
			//
			out.println("");
			out.println("");
			String head = ">"+curr_align.subject.getID();
			// For an unknown subject, the name from the alignment is appended so the header still
			// identifies it.
			if (curr_align.subject.knowledgeStatus()==ModelItem.UNKNOWN) head+=" "+(curr_align.subject).getSingleTextAttribute("nameFromAlignment");
			out.println(head);
			out.println("          Length = "+curr_align.subject.size());
			out.println("");
			out.println("Expect = "+curr_align.evalue);
			out.println("");
			printLines(out,curr_align.getTextAttribute("StartPlaceErrors"));
			String[] error2 = curr_align.getTextAttribute("MismatchErrors");
			if (error2!=null)
			{
				out.println("alignment info may be unreliable, because of the following inconsistencies:");
				printLines(out,error2);
			}

			//print body lines
			//
			int i=0; int query_i=0; int subject_i=0;
			while (((AlignmentPair)curr_align.getSequenceItemAt(i)).query==null) i++;
			// Leading pairs with no query residue are skipped, so the first number printed is the
			// 1-based position of the first real query residue. The subject is handled the same
			// way below.
			query_i = ((AlignmentPair)curr_align.getSequenceItemAt(i)).query.sequence_number+1;
			i=0;
			while (((AlignmentPair)curr_align.getSequenceItemAt(i)).subject==null) i++;
			subject_i = ((AlignmentPair)curr_align.getSequenceItemAt(i)).subject.sequence_number+1;
			int align_width = alignmentLineLength;
			// The position column grows until it exceeds the largest starting number with room to
			// spare: a maximum of 150 gives width 4.
			int max_posn = Math.max(query_i,subject_i);

			String[] display = curr_align.DisplayFormat();
			// Rounds up: a 130-column display needs (129/60)+1 = 3 lines.
			int line_count = (display[0].length()-1)/align_width + 1;

			// widen the position column until it holds the largest position number printed
			int name_width = 3;
			while (max_posn + (line_count-1)*align_width >= Math.pow(10.0, name_width-1)) name_width++;


			for (int line=0; line<line_count; line++)
			{

				out.println("");

				int line_start = line*align_width;
				int line_end = (line+1)*align_width;

				String next_query = "Query: "+padstringEnd(Integer.toString(query_i),name_width);
				for (int j=line_start;((j<display[0].length())&&(j<line_end));j++)
				{
					char c = display[0].charAt(j);
					next_query += c;
					// Gaps do not advance the position, and the number after the text is the last
					// residue shown (query_i - 1).
					if (c!='-') query_i++;
				}
				out.println(next_query+" "+Integer.toString(query_i-1));

				// Indented by the width of "Query: " (7) plus the number column, so the alignment
				// characters sit under the sequence text.
				String align = padstringEnd("",7+name_width)+display[1].substring(line_start,Math.min(line_end,display[1].length()));
				out.println(align);

				String next_subject = "Sbjct: "+padstringEnd(Integer.toString(subject_i),name_width);
				for (int j=line_start;((j<display[2].length())&&(j<line_end));j++)
				{
					char c = display[2].charAt(j);
					next_subject += c;
					if (c!='-') subject_i++;
				}
				out.println(next_subject+" "+Integer.toString(subject_i-1));
			}
	}

	/**
	* Converts internal format into Blast diagnostic format.
	* @param	data		The data structure to be written out.
	* @param	filename		The name of the file to be written.
	* @exception	MinoniaException		Signals an error condition.
	*/
	public void printStructure(ModelItem data, String filename) throws MinoniaException
	{
		//check that the alignment isn't null and that
		//the alignment isn't bereft of alignments (returns an empty Blast file if none)
		//
		if (data==null) throw new AdapterException("Illegal Argument: Alignment instance was null.");
		PrintStream out = null;
		try
		{
			// A single alignment gets a leading "Query:" line; a set writes only its hits.
			if (data instanceof PairwiseAlignment)
			{
				out = new PrintStream(new FileOutputStream(filename));
				PairwiseAlignment curr_align = (PairwiseAlignment) data;

				// An alignment with no pairs is rejected, because the display and start positions
				// need at least one pair.
				if (curr_align.size()<=0) throw new AdapterException("Invalid alignment for Blast format - no sequence.");

				out.println("Query: "+curr_align.query.getID());
				printAlignment(out,curr_align);

			} else if (data instanceof PairwiseAlignmentSet)
			{
				out = new PrintStream(new FileOutputStream(filename));
				PairwiseAlignment curr_align;
				Iterator n = ((PairwiseAlignmentSet) data).iterator();
				while (n.hasNext())
				{
					curr_align = (PairwiseAlignment) n.next();
					printAlignment(out,curr_align);
				}

			}
			else
			{
				throw new AdapterException("Illegal Argument: BlastAdapter expects pairwise alignment, not "+data.getClass().getName());
			}
		} catch (IOException ioe)
		{
			throw new AdapterException("File IO Error: "+ioe.getMessage());
		} finally { close(out); }
	}


//end of class
}
