package minonia.model.alignment;

import minonia.MinoniaException;
import minonia.model.AllowedChars;
import minonia.model.ModelException;
import minonia.model.ModelItem;
import minonia.model.Sequence;
import minonia.model.SequenceItem;
import minonia.model.gene.Gene;
import minonia.model.gene.Nucleotide;
import minonia.model.protein.AminoAcid;
import minonia.model.protein.Protein;
import minonia.repository.Repository;

/**
 * A sequence in an aligned gene or protein sequence (e.g., CLUSTAL W) file.
 */
// This is for taking the sequence given by a single line in an alignment
// file, and associating it with the corresponding full Sequence.  Note that
// the Protein or Gene shown in an aligned sequence file need not show the
// entire sequence; fragments may be aligned, so the sequence can be thought
// of as a single line in an alignment.  The full Sequence will acquire Nucleotides
// or AminoAcids as needed.

public class InputAlignedSubsequence {
	/**
	 * Class of the items (Nucleotide or AminoAcid) that is created when the full sequence is
	 * extended.
	 */
	private Class item_class;
	private Class sequence_class;	// Gene or Protein
	private	String full_sequence_name;
	private	int full_sequence_length;	// as in file
	private	Sequence full_sequence;
	private	int start_place;
	private String sequence_string;
	private AllowedChars allowed_characters;	// depending on whether nucleotide or amino acid
	/**
	 * Counts only characters other than '-', so it is the number of items this line covers in the
	 * full sequence.
	 */
	private	int sequence_length;	// not including deleted bases
	private	String file_name;
	private	String mismatch_error;	// record of error between reported base and base in full seq from another source
	private	String start_place_error; // record of error between reported start place and that actually chosen
	/**
	 * Stays false for a line made only of '-' gaps; makeMultipleAlignment leaves such lines out of
	 * the alignment.
	 */
	private boolean has_items;	// have any of the characters in sequence string been non-gaps?

	public	static	final	AllowedChars	NucleotideChars = new AllowedChars("ACGTUX-.");
	public	static	final	AllowedChars	AminoAcidChars = new AllowedChars("ARNDCQEGHILKMFPSTWYVX-.");

	/**
	 * Only Nucleotide and AminoAcid are accepted; the item class picks both the allowed characters
	 * and the Sequence class (Gene or Protein) to look up or create.
	 */
	public InputAlignedSubsequence(Class item_class, String full_sequence_name,
		String file_name) throws MinoniaException {
		if (item_class != Nucleotide.class && item_class != AminoAcid.class)
		{
			throw new ModelException("InputAlignedSubsequence of class " +
				item_class.getName() + " not allowed.");
			}
		this.item_class = item_class;
		this.full_sequence_name = full_sequence_name;
		// A start place and full length of -1 mean "not given"; association works them out later.
		full_sequence = null;
		start_place = -1;
		full_sequence_length = -1;
		this.sequence_string = "";
		sequence_length = 0;
		this.file_name = file_name;
		mismatch_error = null;
		start_place_error = null;
		has_items = false;
		if (item_class == Nucleotide.class)
		{
			allowed_characters = NucleotideChars;
			sequence_class = Gene.class;
			}
		else
		{
			allowed_characters = AminoAcidChars;
			sequence_class = Protein.class;
			}
		}

	/**
	 * Null is allowed. A sequence whose status is UNKNOWN is accepted whatever its item class.
	 */
	public void setSequence(Sequence full_sequence) throws MinoniaException {
		if (full_sequence != null && full_sequence.knowledgeStatus() != ModelItem.UNKNOWN &&
			full_sequence.itemClass() != item_class)
			{
			throw new ModelException("sequence " +
				full_sequence.getID() + " invalid; need a sequence of " +
				item_class.getName());
			}
		this.full_sequence = full_sequence;
		}

	public void setSequenceLength(int full_sequence_length) {
		this.full_sequence_length = full_sequence_length;
		}

	public void setStartPlace(int start_place) {
		this.start_place = start_place;
		}

	public int getStartPlace() {
		return start_place;
		}

	public void addToSequence(String sequence_string) throws MinoniaException {
		// including gaps
		// "Z" for "GLX" (glutamine or glutamate) and "B" for "ASX" (aspartate or asparagine)
		String sequence_normal = sequence_string.replace('Z','X').replace('B','X');
		if (!allowed_characters.within(sequence_normal)) {
			throw new ModelException("Invalid characters in sequence string " + sequence_normal);
			}
		// For example, "AC-G" adds 4 and then loses 1 for the gap, so the length grows by 3.
		sequence_length += sequence_normal.length();
		for (int i = 0; i < sequence_normal.length(); i++)
		{
			if (sequence_normal.charAt(i) == '-') sequence_length--;
			else has_items = true;
			}
		this.sequence_string += sequence_normal;
		}

	/**
	 * Inserts at subsequence_offset, which must lie between 0 and the current string length or
	 * substring throws. Z and B are not mapped here, so they fail the character check.
	 */
	public void addToSequence(String sequence_string, int subsequence_offset) throws MinoniaException {
		// including gaps
		if (!allowed_characters.within(sequence_string)) {
			throw new ModelException("Invalid characters in sequence string " + sequence_string);
			}
		sequence_length += sequence_string.length();
		for (int i = 0; i < sequence_string.length(); i++)
			if (sequence_string.charAt(i) == '-') sequence_length--;
			else has_items = true;
		this.sequence_string = this.sequence_string.substring(0,subsequence_offset) +
			sequence_string + this.sequence_string.substring(subsequence_offset);
		}

	public int sequenceLength() {
		return sequence_length;
		}

	public Sequence getSequence()
	{
		return full_sequence;
		}

	/**
	 * The index counts alignment columns, gaps included.
	 */
	public boolean deletionAt(int index) {
		return sequence_string.charAt(index) == '-';
		}

	/**
	 * Sets full_sequence and, if needed, start_place. An existing sequence whose known items
	 * contradict this line at every offset is dropped, and a fresh one is built in its place.
	 */
	public void associateWithFullSequence(Repository repository) throws MinoniaException {
		if (full_sequence == null && repository != null)
		{
			// look for an existing entry
			full_sequence = (Sequence)repository.findByIDandClass(full_sequence_name, sequence_class);
			}
		try
			{
			while (true)	// loop to reattempt if this sequence turns out not to match
			{

				if (full_sequence == null)
				{
					// create a new entry
					full_sequence = (Sequence)sequence_class.newInstance();
					full_sequence.addAttribute("nameFromAlignment", full_sequence_name);
					full_sequence.setID(full_sequence_name);
					// Add it to the repository.  This assures that it won't be created a second
					// time when another alignment references it.  If this sequence
					// turns out not to match, it is removed from the repository again.
					if (repository != null) repository.addObject(full_sequence,full_sequence_name);
					}
				// An existing sequence with content is only checked and filled in. A sequence that
				// is unknown and empty gets its items from this line.
				if (full_sequence.knowledgeStatus() != ModelItem.UNKNOWN || full_sequence.size() != 0)
				{
					// Already known, so check to make sure that, except for Xs, reported and actual
					// are the same.
					// status 3: data not loaded yet
					if (full_sequence.knowledgeStatus() == ModelItem.FILEPOINTER)
						full_sequence.loadData(null);

					// Determine the start place, if not already specified.
					// If already specified, make sure that it is in the right location.
					boolean found = false;
					// Walks the given start place. Past the end of the sequence it only grows an
					// unknown sequence, padding with blank items up to the position first; a known
					// sequence stops the walk there.
					if (start_place >= 0)
					{
						int j = 0;
						int k = 0;
						while (j < sequence_string.length())
						{
							if (sequence_string.charAt(j) != '-')
							{
								if (full_sequence.size() <= start_place + k)
								{
									if (full_sequence.knowledgeStatus() == ModelItem.UNKNOWN)
									{
										while (full_sequence.size() < start_place + k)
											full_sequence.addSequenceItem((SequenceItem)item_class.newInstance());
										String this_char = sequence_string.substring(j,j+1);
										SequenceItem item;
										if (this_char.equals("X")) item = (SequenceItem)item_class.newInstance();
										else if (item_class == Nucleotide.class) item = new
											Nucleotide(this_char);
										else item = new AminoAcid(this_char);
										full_sequence.addSequenceItem(item);
										item.addAttribute("AlignmentFileName", file_name);
										k++;
										}
									else break;
									}
								else
								{
									SequenceItem seq_item = full_sequence.getSequenceItemAt(start_place + k++);
									String this_char = sequence_string.substring(j,j+1);
									if (seq_item.knowledgeStatus() != ModelItem.UNKNOWN &&
										!this_char.equals("X") &&
										!seq_item.getID().equals(this_char))
									{
										break;
										}
									}
								}
							j++;
							}
						// The walk reaches the end only if no character disagreed.
						if (j == sequence_string.length()) found = true;
						}
					if (!found)
					{
						// Tries every offset where the ungapped line still fits. For example, size
						// 10 and sequence_length 4 try offsets 0 to 6.
						for (int i = 0; i <= full_sequence.size() - sequence_length && !found; i++)
						{
							int j = 0;
							int k = 0;
							while (j < sequence_string.length())
							{
								if (sequence_string.charAt(j) != '-')
								{
									SequenceItem seq_item = full_sequence.getSequenceItemAt(i + k++);
									String this_char = sequence_string.substring(j,j+1);
									if (seq_item.knowledgeStatus() != ModelItem.UNKNOWN &&
										!this_char.equals("X") &&
										!seq_item.getID().equals(this_char))
									{
										break;
										}
									}
								j++;
								}
							if (j == sequence_string.length())
							{
								// sequences match
								found = true;
								// Start places are reported 1-based, though they are stored
								// 0-based.
								if (start_place >= 0) start_place_error =
									"Wrong start place " +
									(start_place + 1) +
									" specified for " + full_sequence_name +
									" in file " + file_name +
									"; actual start place is " +
									(i + 1);
								start_place = i;
								}
							}
						if (!found)
						{	// this is in error, go around again
							// Dropping the entry and the reference makes the next pass create a
							// new sequence, so the loop ends after at most one retry if that
							// sequence is empty and unknown.
							if (repository != null) repository.removeObject(full_sequence);
							full_sequence = null;
							continue;
							}
						}

					// Have start place
					int k = 0;
					// Known items are only compared; unknown items take the letter from the line,
					// unless that letter is X. Only the first disagreement is recorded.
					for (int j = 0; j < sequence_string.length(); j++)
					{
						if (sequence_string.charAt(j) != '-')
						{
							SequenceItem seq_item = full_sequence.getSequenceItemAt(start_place + k++);
							String this_char = sequence_string.substring(j,j+1);
							if (seq_item.knowledgeStatus() != ModelItem.UNKNOWN)
							{
								if (!this_char.equals("X") && !seq_item.getID().equals(this_char))
								{
									// The position is 1-based because k has already been
									// incremented.
									mismatch_error = "in " +
										full_sequence_name +
										", position " +
										(start_place + k) + " (alignment position " + (j+1) +
										") is reported as " +
										seq_item.getID() +
										" in database fasta file, " +
										this_char +
										" in file " +
										file_name;
									break;
									}
								}
							else
							{
								if (!this_char.equals("X"))
								{
									seq_item.setKnown();
									seq_item.setID(this_char);
									}
								}
							}
						}
					}
				else {
					// Empty!  Create and add sequence items.
					if (start_place < 0) start_place = 0;
					// Positions before the start place are filled with blank, unknown items.
					while (full_sequence.size() < start_place)
						full_sequence.addSequenceItem((SequenceItem)item_class.newInstance());
					int k = 0;
					for (int j = 0; j < sequence_string.length(); j++)
					{
						String this_char = sequence_string.substring(j,j+1);
						if (!this_char.equals("-"))
						{
							if (full_sequence.size() > start_place + j)
							{
								SequenceItem seq_item = full_sequence.getSequenceItemAt(start_place + k++);
								if (!this_char.equals("X"))
								{
									if (seq_item.knowledgeStatus() != ModelItem.UNKNOWN)
									{
										// Two different alignments give contradictory
										// results.
										if (mismatch_error == null &&
											!seq_item.getID().equals(this_char))
										{
											mismatch_error = "in " +
											full_sequence_name +
											", position " +
											(start_place + k) + " (alignment position " + (j+1) +
											") is reported as " +
											seq_item.getID() +
											" in file " + seq_item.getSingleTextAttribute("AlignmentFileName") + ", "
											+
											this_char +
											" in file " +
											file_name;
											}
										}
									else
									{
										seq_item.setKnown();
										seq_item.setID(this_char);
										}
									}
								}
							else
							{
								SequenceItem seq_item;
								if (this_char.equals("X"))
									full_sequence.addSequenceItem((SequenceItem)item_class.newInstance());
								else
								{
									if (item_class == Nucleotide.class)
										seq_item = new Nucleotide(this_char);
									else
										seq_item = new AminoAcid(this_char);
									full_sequence.addSequenceItem(seq_item);
									seq_item.addAttribute("AlignmentFileName", file_name);
									}
								}
							}
						}

					// Fill out to total gene length in file
					while (full_sequence.size() < full_sequence_length)
					{
						full_sequence.addSequenceItem((SequenceItem)item_class.newInstance());
						}
					}
				break;
				}
			}
		catch(InstantiationException e)
			{
			throw new MinoniaException(e.getMessage());
			}
		catch(IllegalAccessException e)
			{
			throw new MinoniaException(e.getMessage());
			}
		// When the file gave no total length, the length of the associated sequence is used.
		if (full_sequence_length < 0) full_sequence_length = full_sequence.size();
		}

	/**
	 * Both lines, and clustal_chars if given, must have the same number of columns. Any failure is
	 * rethrown as a ModelException naming both sequences; only the stack trace keeps the cause.
	 */
	public static PairwiseAlignment makePairwiseAlignment(
		InputAlignedSubsequence subsequence1,
		InputAlignedSubsequence subsequence2,
		String clustal_chars,
		Repository repository) throws MinoniaException {
		try
		{
			if (subsequence1.sequence_string.length() !=
				subsequence2.sequence_string.length())
			{
				throw new ModelException("Two alignment strings of non-matching length: \"" +
					subsequence1.sequence_string + "\" and \"" +
					subsequence2.sequence_string + "\"");
				}
			if (clustal_chars != null)
			{
				if (subsequence1.sequence_string.length() !=
					clustal_chars.length())
				{
					throw new ModelException("Two alignment strings of non-matching length: \"" +
						subsequence1.sequence_string + "\" and \"" +
						clustal_chars + "\"");
					}
				}
			// Attach each subsequence to its full sequence, reusing a sequence already
			// in the repository when its known items agree with the alignment string.
			subsequence1.associateWithFullSequence(repository);
			subsequence2.associateWithFullSequence(repository);

			PairwiseAlignment alignment = new
				PairwiseAlignment(subsequence1.full_sequence, subsequence2.full_sequence);
			int sequence1_pos = subsequence1.start_place;
			int sequence2_pos = subsequence2.start_place;

			if (subsequence1.mismatch_error != null)
				alignment.addAttribute("MismatchErrors", subsequence1.mismatch_error);
			if (subsequence2.mismatch_error != null)
				alignment.addAttribute("MismatchErrors", subsequence2.mismatch_error);
			if (subsequence1.start_place_error != null)
				alignment.addAttribute("StartPlaceErrors", subsequence1.start_place_error);
			if (subsequence2.start_place_error != null)
				alignment.addAttribute("StartPlaceErrors", subsequence2.start_place_error);

			// Each position counter moves forward only on a non-gap, so a gap pairs with null.
			for (int i = 0; i < subsequence1.sequence_string.length(); i++)
			{
				SequenceItem item1 = null;
				if (subsequence1.sequence_string.charAt(i) != '-')
					item1 = subsequence1.full_sequence.getSequenceItemAt(sequence1_pos++);
				SequenceItem item2 = null;
				if (subsequence2.sequence_string.charAt(i) != '-')
					item2 = subsequence2.full_sequence.getSequenceItemAt(sequence2_pos++);
				// A column is marked only when a clustal line is present and its character there
				// is not a space.
				alignment.addPair(item1, item2, clustal_chars != null && clustal_chars.charAt(i) != ' ');
				}
			return alignment;
			}
		catch(MinoniaException e) 	{
			e.printStackTrace();
			throw new ModelException("while aligning " +
				subsequence1.full_sequence_name +
				" and " + subsequence2.full_sequence_name);
			}
		catch(RuntimeException e)
			{
			e.printStackTrace();
			throw new ModelException("while aligning " +
				subsequence1.full_sequence_name +
				" and " + subsequence2.full_sequence_name);
			}
		}

	/**
	 * Expects at least one subsequence, since subsequences[0] sets the column count. Lines made
	 * only of gaps are left out.
	 */
	public static void makeMultipleAlignment(
		MultipleAlignment retval,
		InputAlignedSubsequence[] subsequences,
		String clustal_chars,
		Repository repository) throws MinoniaException {
		for (int i = 1; i < subsequences.length; i++)
		{
			if (subsequences[0].sequence_string.length() !=
				subsequences[i].sequence_string.length())
			{
				throw new ModelException("Alignment strings of non-matching length: \"" +
					subsequences[0].sequence_string + "\" and \"" +
					subsequences[i].sequence_string + "\"");
				}
			}
		if (clustal_chars != null)
			{
			if (subsequences[0].sequence_string.length() !=
				clustal_chars.length())
				{
				throw new ModelException("Alignment strings of non-matching length: \"" +
					subsequences[0].sequence_string + "\" and \"" +
					clustal_chars + "\"");
				}
			}

		// Attach each subsequence that has items to its full sequence, reusing a
		// sequence already in the repository when its known items agree.
		int num_sequences = 0;
		for (int i = 0; i < subsequences.length; i++)
		{
			if (subsequences[i].has_items)
			{
				num_sequences++;
				subsequences[i].associateWithFullSequence(repository);
				}
			}
		retval.setKnown();
		// Running backwards makes the first line with items decide the class. That class must be
		// set before addSequence, which checks it.
		for (int i = subsequences.length - 1; i >= 0; i--)
			if (subsequences[i].has_items) retval.sequence_class = subsequences[i].full_sequence.getClass();
		// The arrays are sized and indexed (k) by the lines with items only, in the same order the
		// sequences were added.
		int[] sequence_pos = new int[num_sequences];
		SequenceItem[] items = new SequenceItem[num_sequences];
		for (int i=0, j=0; i < subsequences.length; i++)
		{
			if (subsequences[i].has_items)
			{
				retval.addSequence(subsequences[i].full_sequence);
				sequence_pos[j++] = subsequences[i].start_place;
				if (subsequences[i].mismatch_error != null)
					retval.addAttribute("MismatchErrors", subsequences[i].mismatch_error);
				if (subsequences[i].start_place_error != null)
					retval.addAttribute("StartPlaceErrors", subsequences[i].start_place_error);
				}
			}

		// Columns in which every line has a gap are dropped.
		for (int i = 0; i < subsequences[0].sequence_string.length(); i++)
		{
			// Check to see if this is a deletion (gap) in all alignments
			boolean all_gaps = true;
			for (int j = 0, k = 0; j < subsequences.length; j++)
			{
				if (subsequences[j].has_items)
				{
					if (subsequences[j].sequence_string.charAt(i) == '-')
					{
						items[k++] = null;
						}
					else
					{
						all_gaps = false;
						items[k] = subsequences[j].full_sequence.getSequenceItemAt(sequence_pos[k]++);
						k++;
						}
					}
				}
			if (!all_gaps)
				retval.addGroup(items, clustal_chars == null ? 'X' : clustal_chars.charAt(i));
			}
		}
	}
