package minonia;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Properties loaded from a file, with helpers for reading
 * properties that hold several delimited values.
 */
public class MinoniaProperties extends Properties
{


	/**
	  * Constructor for properties given the indicated file.
	  * 
	  * @param propfile	the name of the properties file
	  * @throws IOException  if the file is not accessible
	  */
	public MinoniaProperties(String propfile) throws IOException
	{
		super();

		try (FileInputStream in = new FileInputStream(propfile)) { load(in); }
		// hackit runs after load, so TOOLS-FOR-SEQ is always BLAST whatever the file says. Calling
		// it before load would let the file's value win.
		hackit();
	}

	/**
	  * Forces the TOOLS-FOR-SEQ property to BLAST.
	  */
	public void hackit()
	{
		// Overwrites any existing value for this key.
		setProperty("TOOLS-FOR-SEQ", "BLAST");
	}

	/**
	  * Get all the property values from a property,
	  * given that each value is separated from the others
	  * by the list of delimiters passed as a String containing
	  * those delimiters.
	  * 
	  * @param key  The selected property
	  * @param delimiters  A string containing the delimiters
	  * @return The list of property values contained in the property
	  */
	public String[] getMultipleProperties(String key, String delimiters)
	{
		String tmp = getProperty(key);
		// A missing key gives null, not an empty array. A key that is present but empty gives a
		// zero-length array.
		if (tmp == null)
			{ return null; }

		// Each character of delimiters is a separator, and runs of separators give no empty
		// tokens: with "," the value "a,,b" yields two entries.
		StringTokenizer G_Tok = new StringTokenizer(tmp, delimiters);

		// The tokens are counted before any are consumed, so the array is filled exactly.
		String[] retval = new String[G_Tok.countTokens()];
		int i = 0;
		while (G_Tok.hasMoreTokens())
			{ retval[i++] = G_Tok.nextToken().trim(); }

		return retval;
	}


	/**
	  * Get all the property values from a property,
	  * given that each value is separated from the others
	  * by the list of delimiters passed as a String containing
	  * those delimiters.
	  * 
	  * @param key  The selected property
	  * @param delimiters  A string containing the delimiters
	  * @return A set of the items in the list
	  */
	public Set getPropertySet(String key, String delimiters)
	{
		// Unlike getMultipleProperties, a missing key yields an empty set, never null. Duplicate
		// values collapse into one entry.
		Set the_set = new HashSet();
		String[] propers = getMultipleProperties(key, delimiters);
		if (propers != null)
		{
			for (int i = 0; i < propers.length; i++)
				{ the_set.add(propers[i].trim()); }
		}

		return the_set;
	}


	/**
	  * Simple wrapper to test this class.
	  * Takes a property file name as the argument.
	  * If no file name provided, uses hard-coded filename.
	  * Calls the <i>getMultipleProperties</i> method of this class.
	  * That method uses hard-coded delimiters.
	  * 
	  * @param arg  A property filename (optional)
	  */
	public static void main(String[] arg)
	{
		    try
		    {
				// Assign a filename
				//
				String testfilename ="C:\\term4\\genetegrate\\sample input\\properties.prop";

				// The first argument, if present, replaces the default path.
				if (arg.length > 0)
					testfilename = arg[0];

				// Instantiate our class
				MinoniaProperties A_Properti = new MinoniaProperties(testfilename);

				//---------------------------------------------------------------
				// Testing getProperty
				System.out.println("1: " 
				  + A_Properti.getProperty("TEST1"));
				System.out.println("2: " 
				  + A_Properti.getProperty("test2"));
				String [] props = A_Properti.getMultipleProperties("TEST3",",");
				if (props != null)
					for (int i=0; i<props.length; i++)
						System.out.println("3: "+props[i]);

				props = A_Properti.getMultipleProperties("TEST4",",");
				if (props != null)
					for (int i=0; i<props.length; i++)
						System.out.println("4: "+props[i]);
				System.out.println("5: " 
				  + A_Properti.getProperty("TEST5"));
				System.out.println("6: " 
				  + A_Properti.getProperty("TEST 6"));
				System.out.println("6: " 
				  + A_Properti.getProperty("TEST-6"));
				
				System.out.println("DONE");
		}
		        catch(Exception x)
		        {
		        	// Errors, including a missing file, are printed rather than rethrown, so main
		        	// returns normally.
		        	x.printStackTrace();
		        }
		    
	}

}//end of class
