/*
 * Builds a repository's configuration from MinoniaProperties and declares the storage and lookup
 * operations that concrete subclasses must supply. The constructor reads file types, tool types,
 * databases and computed attributes in that order. Each file type gets an adapter created by
 * reflection, a list of accepted model classes and a filename suffix, all kept in arrays that
 * share one index per type. Names are turned into indexes by getIndex, a case-insensitive linear
 * search, and each database records the index of its file type. Static helpers filter sequences
 * and collections by ANDing SearchAttribute criteria.
 */
package minonia.repository;

import minonia.MinoniaException;
import minonia.MinoniaProperties;
import minonia.adapters.AbstractAdapter;
import minonia.model.ComputedAttribute;
import minonia.model.ModelItem;
import minonia.model.ModelItemCollection;
import minonia.model.ModelItemImplementation;
import minonia.model.Selection;
import minonia.model.Sequence;
import minonia.model.SequenceItem;
import minonia.tools.RequestTool;

import java.io.File;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class Repository {

    /*
      The fields whose values are set by the properties file
    */
    protected String[] filetypes;
    protected String[] datatypes;
    /**
     * Holds one adapter per file type, at the same index as its name in filetypes.
     */
    protected AbstractAdapter[] fileadapters;
    protected String[] tooltypes;
    protected RequestTool[] tools;
    /**
     * Row i lists the model classes that file type i accepts, as used by isTypeForClass and
     * defaultFileType.
     */
    protected Class[][] fileclasses;
    protected String[] suffix;
    protected String[] databases;
    protected Class[][] dbclasses;
    /**
     * Holds, for each database, an index into filetypes resolved during initDBs.
     */
    protected int[] dbfiletypes;
    /**
     * An entry is null when the database has no LOCATION property.
     */
    protected String[] dblocations;
    protected String nameLookup;
    
    /**
     * initDBs looks up file type indexes, so initFileTypes must run before it or every database
     * would fail with an invalid file type.
     */
    public Repository(MinoniaProperties gp) throws MinoniaException {
	initFileTypes(gp);
	initToolTypes(gp);
	initDBs(gp);
	initComputedAttributes(gp);
	nameLookup = gp.getProperty("NAMELOOKUP");
    }
    
    protected void initFileTypes(MinoniaProperties gp) throws MinoniaException {
	filetypes = gp.getMultipleProperties("FILETYPES", ",");
	fileadapters = new AbstractAdapter[filetypes.length];
	fileclasses = new Class[filetypes.length][];
	suffix = new String[filetypes.length];
	AbstractAdapter adapter;
	Class adaptClass;
	String adaptString;
	HashSet dataTypeSet = new HashSet();
	for (int i = 0; i < filetypes.length; i++) {
	    // Property keys are built from the type name with spaces turned into hyphens, so a file
	    // type "My Type" reads "My-Type-ADAPTER", "My-Type-CLASSES" and "My-Type-SUFFIX".
	    adaptString = gp.getProperty(
		filetypes[i].replaceAll(" ", "-") + "-ADAPTER");
	    if (adaptString == null) {
		throw new MinoniaException("Invalid filetype " +
		    filetypes[i] + ": no adapter specified.");
	    }
	    adaptString = adaptString.trim();
	    try {
		// The adapter class must extend AbstractAdapter and is created through its no-argument
		// constructor; it is then tied to this repository and named after the file type.
		adaptClass = Class.forName(adaptString);
		if (!AbstractAdapter.class.isAssignableFrom(adaptClass)) {
		    throw new MinoniaException("Invalid filetype " +
			filetypes[i] + ": adapter specified " +
			"does not extend AbstractAdapter: " + adaptString);
		}
		adapter = (AbstractAdapter)adaptClass.newInstance();
		adapter.setAssociatedRepository(this);
		adapter.sourceName = filetypes[i];
	    } catch (InstantiationException e) {
		throw new MinoniaException("Invalid filetype " +
		    filetypes[i] + ": adapter specified could not " +
		    "be instatiated: " + e.getMessage());
	    } catch (Exception e) {
		throw new MinoniaException("Invalid filetype " +
		    filetypes[i] + ": adapter specified could not " +
		    "be loaded: " + adaptString);
	    }
	    fileadapters[i] = adapter;
	    String[] classStrings = gp.getMultipleProperties(
		filetypes[i].replaceAll(" ", "-") + "-CLASSES", ",");
	    if (classStrings == null) {
		throw new MinoniaException("Invalid filetype " +
		    filetypes[i] + ": no classes specified.");
	    }
	    fileclasses[i] = new Class[classStrings.length];
	    for (int j = 0; j < classStrings.length; j++) {
		try {
		    // A single class name that cannot be loaded stops the whole configuration.
		    fileclasses[i][j] = Class.forName(classStrings[j].trim());
	        } catch (ClassNotFoundException e) {
		    throw new MinoniaException(e.getMessage());
	        }
		// The set keeps each class once, so a class listed by two file types appears only once in
		// datatypes.
		dataTypeSet.add(fileclasses[i][j]);
	    }
	    suffix[i] = gp.getProperty(filetypes[i].replaceAll(" ", "-") + "-SUFFIX");
	    // Without a SUFFIX property the suffix is the lower-cased type name, for example "XML"
	    // gives "xml".
	    if (suffix[i] == null) {
		suffix[i] = filetypes[i].toLowerCase();
	    } else {
		suffix[i] = suffix[i].trim();
	    }
	}
	// The order of datatypes follows HashSet iteration, not configuration order.
	datatypes = new String[dataTypeSet.size()];
	Iterator i = dataTypeSet.iterator();
	int j = 0;
	while (i.hasNext()) {
	    datatypes[j++] = ((Class)i.next()).getName();
	}
    }

    protected void initToolTypes(MinoniaProperties gp) throws MinoniaException {
	tooltypes = gp.getMultipleProperties("TOOLTYPES", ",");
	// A missing TOOLTYPES property leaves the repository with no tools, and getTool then throws
	// for every name.
	if (tooltypes == null) {
	    tooltypes = new String[0];
	}
	tools = new RequestTool[tooltypes.length];
	for (int i = 0; i < tooltypes.length; i++) {
	    String input =  gp.getProperty(
		tooltypes[i].replaceAll(" ", "-") + "-INPUT");
	    // INPUT defaults to "FASTA"; the exact, case-sensitive value "NONE" passes a null input to
	    // the tool.
	    if (input == null) {
		input = "FASTA";
	    } else if (input.equals("NONE")) {
		input = null;
	    }
	    tools[i] = new RequestTool(tooltypes[i], input, this, gp);
	    String optionStr = gp.getProperty(
		tooltypes[i].replaceAll(" ", "-") + "-NETWORKINPUT");
	    // For these flag properties only their presence counts and their values are ignored;
	    // IDSUFFIX is the one whose value is passed on.
	    if (optionStr != null) {
		tools[i].setNetworkInput();
	    }
	    optionStr = gp.getProperty(
		tooltypes[i].replaceAll(" ", "-") + "-REMOVECHAIN");
	    if (optionStr != null) {
		tools[i].setRemoveChain();
	    }
	    optionStr = gp.getProperty(
		tooltypes[i].replaceAll(" ", "-") + "-LIMIT");
	    if (optionStr != null) {
		tools[i].setLimited();
	    }
	    optionStr = gp.getProperty(
		tooltypes[i].replaceAll(" ", "-") + "-IDSUFFIX");
	    if (optionStr != null) {
		tools[i].setNewObject(optionStr);
	    }
	}
    }

    protected void initDBs(MinoniaProperties gp) throws MinoniaException {
	databases = gp.getMultipleProperties("DATABASES", ",");
	// A missing DATABASES property yields no databases rather than an error.
	if (databases == null) {
	    databases = new String[0];
	}
	dbclasses = new Class[databases.length][];
	dbfiletypes = new int[databases.length];
	dblocations = new String[databases.length];
	for (int i = 0; i < databases.length; i++) {
	    String[] classStrings = gp.getMultipleProperties(
		databases[i].replaceAll(" ", "-") + "-CLASSES", ",");
	    if (classStrings == null) {
		throw new MinoniaException("Invalid database " +
		    databases[i] + ": no classes specified.");
	    }
	    dbclasses[i] = new Class[classStrings.length];
	    for (int j = 0; j < classStrings.length; j++) {
		try {
		    dbclasses[i][j] = Class.forName(classStrings[j].trim());
	        } catch (ClassNotFoundException e) {
		    throw new MinoniaException(e.getMessage());
	        }
	    }
	    dblocations[i] = gp.getProperty(
		databases[i].replaceAll(" ", "-") + "-LOCATION");
	    if (dblocations[i] != null) {
		dblocations[i] = dblocations[i].trim();
	    }
	    String filetypestr = gp.getProperty(
		databases[i].replaceAll(" ", "-") + "-FILETYPE");
	    // Without a FILETYPE property the database's own name is used, so a database named after a
	    // file type, in any letter case, needs no FILETYPE entry.
	    if (filetypestr == null) {
		filetypestr = databases[i];
	    } else {
		filetypestr = filetypestr.trim();
	    }
	    dbfiletypes[i] = getFileTypeIndex(filetypestr);
	    if (dbfiletypes[i] < 0) {
		throw new MinoniaException("Invalid file type " +
		    filetypestr + " specified for db " + databases[i]);
	    }
	}
    }    

    /**
     * Each listed name needs a NAME-CLASS property naming a ComputedAttribute subclass; the
     * instance is registered through a static call on ModelItemImplementation and is not kept in
     * this repository's fields.
     */
    protected void initComputedAttributes(MinoniaProperties gp)
    throws MinoniaException {
	String[] attrNames = gp.getMultipleProperties(
	    "COMPUTED-ATTRIBUTES", ",");
	if (attrNames != null) {
	    for (int i = 0; i < attrNames.length; i++) {
		try {
		    String className = gp.getProperty(
			attrNames[i].replaceAll(" ", "-") + "-CLASS");
		    if (className == null) {
			throw new MinoniaException("Invalid" +
			    " computed attribute " +
			    attrNames[i] + ": no class specified.");
		    }
		    Class comClass = Class.forName(className.trim());
		    if (!ComputedAttribute.class.isAssignableFrom(comClass)) {
			throw new MinoniaException(
			    "Invalid computed attribute class " +
			    className.trim());
		    }
		    ComputedAttribute attr = (ComputedAttribute)comClass.newInstance();
		    ModelItemImplementation.addAttribute(attrNames[i], attr);
		} catch (InstantiationException e) {
		    throw new MinoniaException("Invalid" +
			" computed attribute " +
			attrNames[i] +
			": computation class specified could not be instatiated: " +
			e.getMessage());
		} catch (Exception e) {
		    throw new MinoniaException("Invalid" +
			" computed attribute " +
			attrNames[i] +
			": computation class specified could not be loaded: " +
			e.getMessage());
		}
	    }
	}
    }

    /**
     * Returns true when c is the same as, or a subclass of, any class configured for the file
     * type; for example a file type listing a class P accepts a subclass S of P.
     */
    protected boolean isTypeForClass(int fileType, Class c) {
	for (int j = 0; j < fileclasses[fileType].length; j++) {
	    if (fileclasses[fileType][j].isAssignableFrom(c)) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Tests in the other direction from isTypeForClass: true when some configured database class
     * is c or a subclass of c, so asking for P matches a database that stores S.
     */
    protected boolean isTypeForDB(int database, Class c) {
	for (int j = 0; j < dbclasses[database].length; j++) {
	    if (c.isAssignableFrom(dbclasses[database][j])) {
		return true;
	    }
	}
	return false;
    }

    
    protected boolean isTypeForClass(String filetype, Class c) {
	int index = getFileTypeIndex(filetype);
	if (index < 0) {
	    return false;
	}
	return isTypeForClass(index, c);
    }

    /**
     * Picks the first file type, in configuration order, whose classes accept c.
     */
    protected int defaultFileType(Class c) throws MinoniaException {
	for (int i = 0; i < fileclasses.length; i++) {
	    if (isTypeForClass(i, c)) {
		return i;
	    }
	}
	throw new MinoniaException("Can't find file type " +
	    "for class " + c.getName());
    }

    /**
     * Returns null for an unknown file type, whereas getTool throws for an unknown tool.
     */
    public AbstractAdapter getAdapter(String filetype) 
    throws MinoniaException {
	int index = getFileTypeIndex(filetype);
	return index < 0 ? null : fileadapters[index];
    }

    public String[] getFileTypes() {
	return filetypes;
    }

    public String[] getDataTypes() {
	return datatypes;
    }

    public String[] getToolTypes() {
	return tooltypes;
    }

    public String[] getDBs() {
	return databases;
    }
    
    public RequestTool getTool(String tool)  throws MinoniaException {
	int toolIndex = getToolTypeIndex(tool);
	if (toolIndex < 0) {
	    throw new MinoniaException(tool + " not found");
	} else {
	    return tools[toolIndex];
	}
    }

    protected int getFileTypeIndex(String filetype) {
	return getIndex(filetypes, filetype);
    }

    protected int getDBIndex(String db) {
	return getIndex(databases, db);
    }
    
    protected int getToolTypeIndex(String tool) {
	return getIndex(tooltypes, tool);
    }
    
    public abstract void connect(String[] args)
	throws MinoniaException;

    public abstract void addObject(ModelItem item, String db, String filetype,
				   String id) throws MinoniaException;

    public void addObject(ModelItem item, String db)
	throws MinoniaException {
	addObject(item, db, null, null);
    }
    
    public abstract void removeObject(ModelItem item)
	throws MinoniaException;
    
    public abstract void commit(PrintStream notifyStream)
	throws MinoniaException;

    public void commit()
	throws MinoniaException {
	commit(null);
    }

    /**
     * Matches ignoring letter case and returns the first hit, or -1 when absent; a null key
     * matches nothing.
     */
    protected int getIndex(String[] list, String key) {
	for (int i = 0; i < list.length; i++) {
	    if (list[i].equalsIgnoreCase(key)) {
		return i;
	    }
	}
	return -1;
    }

    protected ModelItem readFile(String fileName, String type)
    throws MinoniaException {
	return readFile(null, fileName, type);
    }    

    /**
     * When the file does not exist the given item is returned unchanged, which is null for the
     * two-argument form, and no error is raised.
     */
    protected ModelItem readFile(
    ModelItem item, String fileName, String type)
    throws MinoniaException {
	int typeIndex = getFileTypeIndex(type);
	if (typeIndex < 0) {
	    throw new MinoniaException("Unknown filetype " + type);
	}
	ModelItem res = item;
	File test = new File(fileName);
	if (test.exists()) {
	    try {
		if (item == null) {
		    // With no item the adapter builds a new one; otherwise it reads into the given item.
		    res = fileadapters[typeIndex].readStructure(fileName);
		} else {
		    res = fileadapters[typeIndex].readStructure(fileName, item);
		}
	    } catch (MinoniaException e) {
		// The stack trace is printed here because the new exception carries only the file name.
		e.printStackTrace();
		throw new MinoniaException("while reading " + fileName);
	    } catch (RuntimeException e) {
		e.printStackTrace();
		throw new MinoniaException("while reading " + fileName);
	    }
	}
	return res;
    }
    
    public abstract void printFile(ModelItem item, String filename, String filetype)
	throws MinoniaException;

    public abstract String getFileName(ModelItem item, String filetype)
	throws MinoniaException;

    public abstract void printAllFiles()
	throws MinoniaException;

    public abstract String[] listID(Class c, boolean exact)
	throws MinoniaException;

    public abstract String[] listID(Class c)
	throws MinoniaException;

    public abstract String[] listID(String filetype)
	throws MinoniaException;

    public abstract ModelItem findByID(String id)
	throws MinoniaException;

    public abstract ModelItem findByIDandDB(ModelItem base, String id, String db, Class c)
	throws MinoniaException;

    public abstract ModelItem findByIDandFileType(String id, String filetype)
    throws MinoniaException;

    public abstract ModelItem findByIDandClass(String id, Class c)
    throws MinoniaException;

    public abstract void lookupByAttributes(ModelItem item)
	throws MinoniaException;

    /**
     * An item is selected only when every attribute matches; with an empty attrs array every item
     * is selected.
     */
    public static Selection findIn(Sequence s, SearchAttribute[] attrs)
	throws MinoniaException {
	int len = s.size();
	boolean res;
	Selection sel = new Selection("", s);
	SequenceItem item;
	for (int i = 0; i < len; i++) {
	    res = true;
	    item = s.getSequenceItemAt(i);
	    for (int j = 0; j < attrs.length; j++) {
		// The &= operator does not short-circuit, so every attribute is compared for every item
		// and an exception from any of them aborts the search.
		res &= attrs[j].compare(item);
	    }
	    if (res) {
		sel.addSequenceItem(item);
	    }
	}
	return sel;
    }

    public static Set findInCollection(ModelItemCollection c, SearchAttribute[] attrs)
    throws MinoniaException {
	boolean res;
	HashSet set = new HashSet();
	Iterator items = c.iterator();
	ModelItem item;
	itemLoop: while (items.hasNext()) {
	    item = (ModelItem)items.next();
	    for (int j = 0; j < attrs.length; j++) {
		// An attribute with a source first asks the item to load that source; if any load returns
		// false the item is skipped without being compared.
		if (attrs[j].getSource() != null &&
		    !item.loadData(attrs[j].getSource())) {
		    continue itemLoop;
		}
	    }
	    res = true;
	    for (int j = 0; j < attrs.length; j++) {
		res &= attrs[j].compare(item);
	    }
	    if (res) {
		set.add(item);
	    }
	}
	return set;
    }

    /**
     * Returns the IDs of the matching items in HashSet iteration order.
     */
    public static String[] findIDsInCollection(ModelItemCollection c, SearchAttribute[] attrs)
    throws MinoniaException {
	Set found = findInCollection(c, attrs);
	String[] res = new String[found.size()];
	int i = 0;
	Iterator iter = found.iterator();
	while (iter.hasNext()) {
	    ModelItem item = (ModelItem)iter.next();
	    // An item whose knowledge status is UNKNOWN is identified by its REP-ID text attribute
	    // instead of getID.
	    if (item.knowledgeStatus() == ModelItem.UNKNOWN) {
		res[i] = item.getSingleTextAttribute("REP-ID");
	    } else {
		res[i] = item.getID();
	    }
	    i++;
	}
	return res;
    }

}
