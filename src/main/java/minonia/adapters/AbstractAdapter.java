package minonia.adapters;

import minonia.MinoniaException;
import minonia.model.ModelItem;
import minonia.model.Sequence;
import minonia.repository.Repository;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

/**
 * An abstract superclass for all implementors of the content
 * interface adapter design pattern.
 */
public abstract class AbstractAdapter
{

	/**
	 * needOutput and noSequence only ever flip these one way; this class has no method to reset
	 * them.
	 */
	protected boolean need_output = false;
	protected boolean need_sequence = true;

	/** A string with a list of allowable characters to use as a separator between sub-elements in a filename */
	private static String separators = "\\/";

	/**
	 * Identify the class of data structure created by this adapter.
	 */
	protected Class dataClass = ModelItem.class;

	/**
	 * Identify the program where the data came from.
	 */
	public String sourceName = "";


	/**
	 * Pointer to the associated repository, if any
	 */
	protected Repository associated_repository = null;


	public void needOutput()
	{
		need_output = true;
	}

	public void noSequence()
	{
		need_sequence = false;
	}


	public void setAssociatedRepository(Repository repos)
	{
		associated_repository = repos;
	}


	/**
	 * Return the type of data structure created when the readStructure
	 * method is invoked.
	 */
	 public Class getDataClass()
	 {
		return dataClass;
	 }


	/**
	 * As per the general description of Software Design Patterns
	 * (GoF Book), makes use of a Factory Method to read a data structure.
	 * This has an easier method signature here - just needs the file name.
	 * It relies on the implementor to define the Factory Method for
	 * providing a data structure to the other readStructure method.
	 * @param	filename		The name of the file to be read.
	 * @return ModelItem - The filled in data item based on the
	 * data from the file read.
	 * @exception	MinoniaException		Signals an error condition.
	 */
	public ModelItem readStructure(String filename) throws MinoniaException
	{
		try
		{
			// dataClass needs an accessible no-arg constructor. Reflection failures come back as
			// AdapterException carrying only the message.
			ModelItem data = (ModelItem) dataClass.newInstance();
			// The ID is set from the base file name before the subclass reads, e.g.
			// "/data/run/myseq.blast" gives "myseq".
			data.setID(parseFilename(filename));
			return readStructure(filename,data);
		}
		catch (IllegalAccessException iae)
			{ throw new AdapterException(iae.getMessage()); }
		catch (InstantiationException ie)
			{ throw new AdapterException(ie.getMessage()); }
	}


	/**
	 * Actually converts content from a specific format
	 * The parameter to this is the pre-existing ModelItem
	 * to which the data read should be added.
	 * Generally, the desired type of subclass is created, and assigned
	 * to the "data" parameter within the calling readStructure (one
	 * parameter, above) method.
	 * However this is a public method that the caller can invoke
	 * directly if the caller has previously set up a number of properties
	 * that the adapter can't figure out that go into the resulting
	 * data instance, but the adapter can intrepret on the fly as
	 * it reads more data.
	 * @param	filename		The name of the file to be read.
	 * @param	data			The data structure that is being read.
	 * @return ModelItem - The filled in data item based on the
	 * data from the file read.
	 * @exception	MinoniaException	Signals an error condition.
	 */
	public abstract ModelItem readStructure(String filename,ModelItem data) throws MinoniaException;


	/**
	 * If the data to read is looking not for the absolute
	 * top level match of a desired object, but a secondary
	 * lower level object with that name, then the query and queryname
	 * parameters should be passed.
	 * For example, if your query term (queryname) is "myseq.5p" and
	 * your query data item (query) is:
	 *<code>
	 * Sequence myseq;
	 *</code>
	 * then the query wants the 5p subsequence
	 * of "myseq", *NOT*:
	 *<code>
	 *Sequence myseq;
	 *myseq.id= "myseq.5p";
	 *query=myseq;
	 *</code>
	 */
	public ModelItem readStructure(String filename,ModelItem data, String queryname, ModelItem query) throws MinoniaException
	{
		// The default refuses a query name and item; only overriding adapters accept them.
		throw new AdapterException("specification of query name and query item not accepted for adapter "+
			this.getClass().getName());
	}

	/**
	 * Converts content to a specific format.
	 * @param	data		The data structure to be written out.
	 * @param	filename		The name of the file to be written.
	 * @exception	MinoniaException		Signals an error condition.
	 */
	public void printStructure(ModelItem data, String filename) throws MinoniaException
	{
		throw new AdapterException("print not implemented for adapter"+this.getClass().getName());
	}


	/**
	  * Extracts the base file name from the given file name.
	  *
	  * @param fname  The file name
	  * @return The base file name stripped of any leading file system separator
	  * information and trailing extensions
	  */
	protected String parseFilename(String fname)
	{
		// Both '\' and '/' count as separators on any platform, and the later one wins. For
		// "C:\dir/run.1.blast", s points just after '/'.
		int s = 0;	// start of file

		// find the starting character
		for (int i = 0; i < separators.length(); i++)
			s = Math.max( s, fname.lastIndexOf( separators.charAt(i) ) + 1 );

		// find the ending character
		int e = fname.lastIndexOf(".");
		// With no dot, the name runs to the end. Otherwise only the last extension is cut, so
		// "run.1.blast" gives "run.1".
		if (e < 0)
			e = fname.length();

		// extract the base file name
		return fname.substring(s,e);
	}


	/**
	  * Convenience function to perform some basic checking
	  * on a supplied file name.
	  * @param	fname	The name of the file.
	  * @param	file_type	  An indicator of the file type,
	  * E.G. "fasta", "agape", etc.
	  * @return File - The indicated file object, if everything's OK.
	  * @exception	AdapterException	Signals an error condition.
	  */
	protected File checkFileExists(String fname, String file_type)
	throws MinoniaException
	{
		File thingy = new File(fname);

		// check the for illegal conditions
		//
		if (! thingy.exists())
			{ throw new AdapterException("File "+fname+" does not exist."); }

		if (! thingy.isFile())
			{ throw new AdapterException("File "+fname+" invalid - no directories."); }

		// Zero-length files are rejected along with missing paths and directories.
		if (thingy.length() <= 0)
			{ throw new AdapterException("File "+fname+" invalid - empty file."); }


		// return the valid file object
		//
		return thingy;
	}


    /**
      * Provides a simple/general mechanism to match the amino acid sequences
      * of the given <i>sequence</i> and <i>test_sequence</i> instances.
      * If all checks out, no return value, else throws a general
      * AdapterException.
      *
      * @return void.
      * @exception AdapterException Indicates a mismatch occurred.
      */
	protected void matchSequences(Sequence sequence, Sequence test_sequence)
	throws MinoniaException
	{
	    //first do simple length check
	    //
	    if (test_sequence.size() != sequence.size())
		{ throw new AdapterException("Mismatched protein sequences - different lengths."); }


	    //now check each letter
	    //
	    for (int i = 0; i < sequence.size(); i++)
	    {
			// Items are compared by ID position by position. The earlier length check keeps the
			// index within test_sequence, and the error reports a 0-based position.
			if (! sequence.getSequenceItemAt(i).getID().equals(test_sequence.getSequenceItemAt(i).getID()))
			{ throw new AdapterException("Mismatched protein sequences - different Amino Acids at position "+i+"."); }
		}
	}

	protected static String formatDouble(double d)
	{
		// BigDecimal.valueOf goes through Double.toString, and toPlainString removes any exponent.
		// NaN or infinity throws NumberFormatException here.
		String key = java.math.BigDecimal.valueOf(d).toPlainString();  // no exponent
		// A large value such as 1.0E7 prints as "10000000" with no point, so one is added before
		// padding.
		if (key.indexOf('.') < 0) key += ".";
		int last_posn_of_stuff_we_want_to_keep= key.indexOf(".");
		// Pads to exactly three decimals and then cuts any extra digits without rounding: 2.5
		// gives "2.500", 1.0E-5 gives "0.000".
		while (key.length() < last_posn_of_stuff_we_want_to_keep + 4)
		{
			key+="0";
		}
		return key.substring(0,last_posn_of_stuff_we_want_to_keep+4);
	}

	protected static String padstringFront(String[] s, int upto)
	{
		// Only the first element is used, and a null array becomes a single space.
		return padstringFront(s== null ? " " : s[0],upto);
	}
	/**
	 * Longer strings are returned unchanged, never truncated.
	 */
	protected static String padstringFront(String s, int upto)
	{
		while (s.length()<upto) s = " "+s;
		return s;
	}
	protected static String padstringEnd(String[] s, int upto)
	{
		return padstringEnd(s== null ? " " : s[0],upto);
	}
	protected static String padstringEnd(String s, int upto)
	{
		// A null string is padded as if it were a single space.
		if (s==null) s = " ";
		while (s.length()<upto) s = s+" ";
		return s;
	}

	protected void printLines(PrintStream out, String[] lines)
	{
		if ((lines==null)||(lines.length==0)) return;
		for (int i=0;i<lines.length;i++) out.println(lines[i]);
	}

	/** Closes a file that was opened for reading or printing, if it was opened. */
	protected static void close(Closeable file)
	{
		// Accepts null so finally blocks can call it even when opening failed. Errors on close are
		// ignored.
		if (file != null) try { file.close(); } catch (IOException e) {}
	}
}
