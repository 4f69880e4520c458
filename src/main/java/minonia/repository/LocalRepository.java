/*
 * Keeps an in-memory table of model items, loaded from an XML repository file by connect and
 * written back by commit. connect first turns each OBJECT element into an instance of its named
 * class. It then links PDB elements to the Protein chains it has already loaded, and
 * fill_in_sources attaches FILE sources to both. When a key is not in the table, findByIDandDB and
 * lookupByAttributes search the inherited database locations on disk and cache what they find in
 * the same table. The constructor runs connect, which creates the table that the other methods
 * read; staysInside keeps each file found on disk under the folder its prefix names.
 */
package minonia.repository;

import minonia.MinoniaException;
import minonia.MinoniaProperties;
import minonia.model.ModelItem;
import minonia.model.network.Relationship;
import minonia.model.protein.PDBChainCollection;
import minonia.model.protein.Protein;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LocalRepository extends Repository {
    private String xmlfilename = null;
    private String dataDirectory = null;
    /**
     * Maps a repository key to its item; one instance can sit under several keys, and each of them
     * is listed in its REP-ID attribute.
     */
    private Hashtable objects = null;
    /**
     * When false, findByIDandDB does not take an ID from the first line of files found at '!'
     * locations.
     */
    private boolean getDBIDs = true;
    /**
     * When false, findByIDandClass looks only in the table.
     */
    public boolean useDBs = true;

    public LocalRepository(MinoniaProperties props)
	throws MinoniaException {
	super(props);
	connect(new String[] { props.getProperty("XML-REPOSITORY") });
	dataDirectory = props.getProperty("DATA-DIRECTORY");
    }

    public int countItems() { return objects.size(); }

    public void noDBIDs() {
	getDBIDs = false;
    }

    public void connect(String args[]) throws MinoniaException {
	if (args.length < 1)
	    throw new MinoniaException("USAGE: LocalRepository XMLfilename");
	xmlfilename = args[0];
	// Replaces any earlier table. objects2 maps raw ID to instance, so OBJECT elements with the
	// same ID but different KEYs share one item.
	objects = new Hashtable();
	Hashtable objects2 = new Hashtable();

	// A missing XML-REPOSITORY property leaves the repository empty.
	if (xmlfilename != null) {
	    try {
		DocumentBuilderFactory factory =
		    DocumentBuilderFactory.newInstance();
		// Turning off external entities keeps the parser from loading entity content from outside
		// the file.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document d = builder.parse(xmlfilename);
		Element e = d.getDocumentElement();

		// A WORKSPACE root is accepted by using its first REPOSITORY descendant.
		if (e.getTagName().equals("WORKSPACE")) {
		    NodeList repositories = e.getElementsByTagName("REPOSITORY");
		    if (repositories.getLength() > 0)
			e = (Element)repositories.item(0);
		}
		if (!e.getTagName().equals("REPOSITORY"))
		    throw new MinoniaException("XML file did not contain a repository.");
		NodeList objs = e.getElementsByTagName("OBJECT");

		for (int i=0; i<objs.getLength(); i++) {
		    Element obj = (Element) objs.item(i);
		    String ID = obj.getAttribute("ID");
		    String key = obj.getAttribute("KEY");
		    // With no KEY, the key is the uppercased ID: ID "abc" gives key "ABC".
		    if ((key == null) || (key.length() == 0))
			key = ID.toUpperCase();
		    // Duplicate keys are rejected; a duplicate ID is allowed and reuses the earlier
		    // instance.
		    if (objects.containsKey(key))
			throw new MinoniaException("Duplicate items - "+key);
		    ModelItem m = (ModelItem)objects2.get(ID);
		    if (m == null) {
			// The class needs an accessible no-argument constructor, and sources are read only for
			// the first element with a given ID.
			Class mc = Class.forName(obj.getAttribute("CLASS"));
			m = (ModelItem)mc.newInstance();
			m.setID(ID);
			objects2.put(ID,m);
			fill_in_sources(m, obj);
		    }

		    m.addAttribute("REP-ID", key);
		    objects.put(key, m);
		}

		// All OBJECT elements are loaded before this point, so each chain named here can already
		// be found in the table.
		NodeList pdbs = e.getElementsByTagName("PDB");
		for (int i=0; i<pdbs.getLength(); i++) {
		    Element p = (Element) pdbs.item(i);
		    String pdbid = p.getAttribute("ID").toUpperCase();
		    String chains = p.getAttribute("CHAINS");
		    PDBChainCollection pdb = new PDBChainCollection(pdbid);
		    // Each character of CHAINS is one chain; a space means the bare PDB key. For ID "1abc"
		    // and CHAINS "AB", the keys are "1ABC_A" and "1ABC_B".
		    Protein[] proteins = new Protein[chains.length()];
		    for (int l=0; l < proteins.length; l++) {
			char lc = chains.charAt(l);
			proteins[l] = (Protein)objects.get(lc == ' ' ? pdbid : pdbid+"_"+lc);
			if (proteins[l] == null)
			    throw new MinoniaException("Error in repository file " + xmlfilename + ": chain " + lc + " of PDB " + pdbid + " is not in the repository");
			proteins[l].setPDB(pdb, lc);
		    }
		    pdb.setChains(proteins);
		    pdb.addAttribute("REP-ID", pdbid);
		    fill_in_sources(pdb, p);
		}
	    }
	    catch (ClassNotFoundException cnfe) {
		throw new MinoniaException(cnfe.getMessage());
	    }
	    catch (InstantiationException ie) {
		throw new MinoniaException(ie.getMessage());
	    }
	    catch (IllegalAccessException iae) {
		throw new MinoniaException(iae.getMessage());
	    }
	    catch (javax.xml.parsers.ParserConfigurationException pce) {
		throw new MinoniaException("Error opening my parser, cannot open repository files. " + pce.getMessage());
	    }
	    catch (org.xml.sax.SAXException se) {
		throw new MinoniaException("Error parsing repository file " + xmlfilename + ". Invalid XML. " + se.getMessage());
	    }
	    catch (java.io.IOException ioe) {}
	}
    }

    private void fill_in_sources(ModelItem m, Element tag)
	throws javax.xml.parsers.ParserConfigurationException, org.xml.sax.SAXException,
	       MinoniaException {

	// Any FILE element marks the item as a file pointer before its sources are added; the last
	// addSource argument is true only for KNOWN items.
	NodeList files = tag.getElementsByTagName("FILE");
	if (files.getLength() > 0)
	    m.setFilePointer();

	for (int j=0; j<files.getLength(); j++) {
	    Element f = (Element) files.item(j);
	    String filetype = f.getAttribute("FILETYPE");
	    m.addSource(filetype, f.getFirstChild().getNodeValue().trim(),
			fileadapters[getFileTypeIndex(filetype)], m.knowledgeStatus() == ModelItem.KNOWN);
	}
    }


    /**
     * Changes only where commit writes; nothing is reloaded.
     */
    public void setRepositoryLocation(String str) {
	xmlfilename = str;
    }

    /**
     * With both inputfile and ftype, the item read from the file is stored instead of m. The id
     * defaults to the item's ID and is uppercased for the key.
     */
    public void addObject(ModelItem m, String id, String inputfile, String ftype)
                                       throws MinoniaException {
	ModelItem readm = m;
	if ((inputfile != null) && (ftype != null)) {
	    readm = readFile(m, inputfile,ftype);
	    if (readm == null)
		throw new MinoniaException("Couldn't read object from "+inputfile);
	}
	else if (readm == null)
	    throw new MinoniaException("Can't add object without either existing object or input file");

	if (id == null) {
	    if (readm == null)
		throw new MinoniaException("Can't add object without either existing object or ID");
	    id = readm.getID();
	}
	// findByID uppercases as well, so this check matches the key stored below; finding the same
	// instance again is a no-op.
	ModelItem m2 = findByID(id);
	if (m2 != null) {
	    if (m2 == readm)
		return;
	    else
		throw new MinoniaException("Duplicate items - "+id);
	}
	id = id.toUpperCase();
	readm.addAttribute("REP-ID", id);
	objects.put(id, readm);
    }

    public void removeObject(ModelItem m) throws MinoniaException {
	// Removes every key that the item lists in REP-ID; the attribute itself stays on the item.
	String ids[] = m.getTextAttribute("REP-ID");
	if (ids != null) {
	    for (int i=0; i<ids.length; i++)
		objects.remove(ids[i]);
	}
    }

    /**
     * A null output writes to xmlfilename and closes the stream, while a given stream stays open.
     * Entries come in Hashtable order, Relationships are left out, and the output uses the same
     * elements that connect reads.
     */
    public void commit(PrintStream output) throws MinoniaException {
	try {
	    PrintStream ps = output;
	    if (ps == null)
		ps = new PrintStream(new FileOutputStream(xmlfilename));
	    ps.println("<REPOSITORY>");
	    String id;
	    Enumeration en = objects.keys();
	    HashSet pdbs = new HashSet();

	    while (en.hasMoreElements()) {
		id = (String)en.nextElement();
		ModelItem m = (ModelItem) objects.get(id);
		if (m instanceof Relationship) continue;
		String rep =  m.getID();
		ps.println("<OBJECT ID=\"" + rep + "\" KEY=\"" + id + "\" "+
			   "CLASS=\"" + m.getClass().getName() +
			   "\">");
		printSources(ps, m);
		ps.println("</OBJECT>");

		if (m instanceof Protein) {
		    PDBChainCollection pdb = ((Protein)m).PDB();
		    // The pdbs set makes each chain collection print once, even though every one of its
		    // Proteins reaches this point.
		    if ((pdb != null) && (pdbs.add(pdb))) {
			String line = "<PDB ID=\""+pdb.getID()+"\" CHAINS=\"";
			Iterator iter = pdb.iterator();
			while (iter.hasNext())
			    line += ((Protein)iter.next()).Chain();
			ps.println(line+"\">");
			printSources(ps, pdb);
			ps.println("</PDB>");
		    }
		}
	    }
	    ps.println("</REPOSITORY>");
	    if (output == null) ps.close();
	}
	catch (IOException ioe) {
	    throw new MinoniaException("File IO Error: "+ioe.getMessage());
	}
    }

    private void printSources(PrintStream ps, ModelItem m) {
	String st[] = m.getSources();
	for (int i=0; i<st.length; i++) {
	    // fill_in_sources trims the leading space that comes before the filename.
	    ps.println("<FILE FILETYPE=\"" + st[i] + "\"> " +
		       m.getFilename(st[i])+"</FILE>");
	}
    }

    /**
     * Items whose status is FILEPOINTER are skipped; each key reached prints its item again, so a
     * shared instance is printed once per key.
     */
    public void printAllFiles() throws MinoniaException {
	if (objects == null)
	    throw new MinoniaException("Must connect to print files.");
	String id;
	Enumeration en = objects.keys();
	while (en.hasMoreElements()) {
	    id = (String)en.nextElement();
	    ModelItem m = (ModelItem) objects.get(id);
	    if (m.knowledgeStatus() != ModelItem.FILEPOINTER)
		printFile(m, null, null);
	}
    }

    // a null filetype means the class's default; a null file means a name in the data directory
    public void printFile(ModelItem m, String file, String filetype)
	throws MinoniaException {
	int ft;
	if (filetype == null)
	    filetype = filetypes[ft = defaultFileType(m.getClass())];
	else {
	    ft = getFileTypeIndex(filetype);
	    if (ft < 0)
		throw new MinoniaException("Unknown filetype "+filetype);
	}

	if (file == null) {
	    file = getFileName(m, filetype);
	    // An UNKNOWN item gets a prefix, so "abc.x" is written as dataDirectory/unknown.abc.x.
	    if (m.knowledgeStatus() == ModelItem.UNKNOWN)
		file = "unknown."+file;
	    file = dataDirectory+File.separatorChar+file;
	}
	fileadapters[ft].printStructure(m, file);
    }

    public String getFileName(ModelItem m, String filetype) throws MinoniaException {
	// The name comes from ORIGINALNAME, then from REP-ID only for UNKNOWN items, and otherwise
	// from the ID. It is lowercased and given the type's suffix.
	String str = m.getSingleTextAttribute("ORIGINALNAME");
	if (str == null) {
	    str = m.getSingleTextAttribute("REP-ID");
	    if (str == null || m.knowledgeStatus() != ModelItem.UNKNOWN)
		str = m.getID();
	}
	return str.toLowerCase()+"."+suffix[getFileTypeIndex(filetype)];
    }

    public String[] listID(String classname) throws MinoniaException {
	// A null or empty class name lists every ModelItem.
	if ((classname == null) || (classname.length() == 0))
	    return listID(ModelItem.class);
	try {
	    return listID(Class.forName(classname));
	}
	catch (ClassNotFoundException cnfe) {
	    throw new MinoniaException(cnfe.getMessage());
	}
    }

    public String[] listID(Class cl) throws MinoniaException {
	return listID(cl, false);
    }

    public String[] listID(Class cl, boolean allKS) throws MinoniaException {
	if (objects == null)
	    throw new MinoniaException("Must connect to get IDs.");
	Vector v = new Vector();
	Enumeration en = objects.keys();
	String id;
	while (en.hasMoreElements()) {
	    id = (String)en.nextElement();
	    ModelItem m = (ModelItem) objects.get(id);
	    // UNKNOWN items are listed only when allKS is true or the item carries a CreatedByUser
	    // attribute; the result holds keys, not IDs.
	    if (cl.isInstance(m) && (allKS ||
				     m.knowledgeStatus() != ModelItem.UNKNOWN ||
				     m.getSingleTextAttribute("CreatedByUser") != null))
		v.add(id);
	}

	String ids[] = new String[v.size()];
	v.copyInto(ids);

	return ids;
    }

    public ModelItem findByID(String id) throws MinoniaException {
	// Because the id is uppercased, keys stored with lowercase letters are never matched.
	ModelItem m = (ModelItem)objects.get(id.toUpperCase());
	return m;
    }

    public ModelItem findByIDandDB(ModelItem item, String id, String db, Class cl)
	throws MinoniaException {
	int loc;
	String newid = id; // local variable in case id must be changed

	// an id of the form db:name may be redirected through a nameLookup file
	if (((loc =  newid.indexOf(':')) > 0) && nameLookup != null) {
	    // For "sp:X", the first line of nameLookup + "sp/X" replaces the id.
	    File f = new File(nameLookup +
			      newid.substring(0,loc) + '/' + newid.substring(loc+1));
	    if (f.exists() && staysInside(String.valueOf(nameLookup), f)) {
		try {
		    BufferedReader in = new BufferedReader(new FileReader(f));
		    newid = in.readLine();
		}
		catch (IOException ioe) {
		    throw new MinoniaException(ioe.getMessage());
		}
	    }
	}

	ModelItem m = findByID(newid);
	// A different item already stored under this key is a conflict, while the caller's own item,
	// if still UNKNOWN, is searched for again.
	if ((m != null)  && (item != null)) {
	    if (item != m)
		throw new MinoniaException("conflicting objects");
	    else if (m.knowledgeStatus() == ModelItem.UNKNOWN)
		m = null;
	}

	for (int i=0; (m == null) && (i<dblocations.length); i++) {
	    // Given db, only entries with that name and a non-null location are tried. Each location
	    // is split on ':' into alternatives, and an alternative written as "dir>nextdb" redirects
	    // to another database.
	    if ((db != null) && ((dblocations[i] == null) || !databases[i].equalsIgnoreCase(db)))
		continue;
	    String locs[] = dblocations[i].split(":");
	    for (int j=0; (m == null) && (j<locs.length); j++) {
		String locarr[] = locs[j].split(">");
		String dblocation = locarr[0];
		String nextdb = null;
		if (locarr.length > 1)
		    nextdb = locarr[1];
		// A location ending in a backquote is skipped here.
		if (dblocation.charAt(dblocation.length()-1) == '`')
		    continue;
		boolean mayNeedID = false, haveID = false;
		// "/db/?" with "1ABC_B" becomes "/db/b"; with no '_' the first character is used, because
		// indexOf returns -1.
		if (dblocation.charAt(dblocation.length() - 1) == '?')  // subdirectory named by the character after '_'
		    dblocation = dblocation.substring(0,
						      dblocation.length()-1) +
			newid.toLowerCase().charAt(newid.indexOf('_') + 1);
		else if (dblocation.charAt(dblocation.length() - 1) == '!') {  // First 3 characters are directory
		    if (newid.length() < 3) continue;
		    mayNeedID = true;
		    dblocation = dblocation.substring(0,
						      dblocation.length()-1) +
			newid.charAt(0)+"/"+newid.charAt(1)+"/"+newid.charAt(2);
		}
		char chain = ' ';
		String fullname = newid;
		// For PDB-type databases, "1ABC_B" gives chain 'B' and the name "1ABC", so a non-'!'
		// location looks for "1abc." plus the suffix.
		if (filetypes[dbfiletypes[i]].equals("PDB") && (fullname.charAt(fullname.length()-2) == '_')) {
		    chain = fullname.charAt(fullname.length()-1);
		    fullname = fullname.substring(0,fullname.length()-2);
		}

		if (!mayNeedID)
		    fullname = fullname.toLowerCase()+"."+suffix[dbfiletypes[i]];
		String fname = dblocation+File.separatorChar+fullname;
		File db_file = new File(fname);
		if (db_file.exists() && staysInside(dblocation+File.separatorChar, db_file)) {
		    if (nextdb != null) {
			try {
			    BufferedReader in = new BufferedReader(new FileReader(db_file));
			    String line = in.readLine();
			    // The id between the first two '|' characters is looked up in nextdb, so "x|P1|y"
			    // looks up "P1". A hit is stored under newid; a miss moves on to the next
			    // location.
			    int start = line.indexOf('|')+1;
			    int end = line.indexOf('|', start);
			    if ((start > 0) && (end > 0)) {
				ModelItem next = findByIDandDB(item, line.substring(start, end), nextdb, cl);
				if (next == null) continue;
				newid = newid.toUpperCase();
				next.setID(newid);
				objects.put(newid, next);
				return next;
			    }
			}
			catch (IOException ioe) {}
		    }
		    if (item == null) {
			try {
			    m = (ModelItem)cl.newInstance();
			}
			catch (InstantiationException ie) {
			    throw new MinoniaException(ie.getMessage());
			}
			catch (IllegalAccessException iae) {
			    throw new MinoniaException(iae.getMessage());
			}

			if (getDBIDs && mayNeedID) {
			    try {
				BufferedReader in = new BufferedReader(new FileReader(db_file));
				String line = in.readLine();
				int to =  line.indexOf(' ');
				// For "sp|P1|AB_C text", the ID is the text between the last '|' before the first
				// space and that space, "AB_C". The item is then stored under that ID as well.
				int from = line.lastIndexOf('|', to);
				if ((from > 0) && (to > 0)) {
				    m.setID(line.substring(from+1, to));
				    haveID = true;
				}
			    } catch (IOException ioe){}
			}

			newid = newid.toUpperCase();
			if (haveID)
			    objects.put(m.getID(), m);
			else {
			    m.setID(newid);
			}
			m.addAttribute("REP-ID", newid);
			// This compares references, not string contents.
			if (id != newid)
			    m.addAttribute("ORIGINALNAME", id);
			objects.put(newid, m);
		    }
		    else {
			// The caller's item is reused and its ID reset to its REP-ID.
			m = item;
			m.setID(m.getSingleTextAttribute("REP-ID"));
		    }

		    if (chain != ' ')
			((Protein)m).setPDB(null, chain);
		    // The loops stop once m is set, so the first location holding the file gives the only
		    // source added.
		    m.setFilePointer();
		    m.addSource(filetypes[dbfiletypes[i]], fname, fileadapters[dbfiletypes[i]], false);
		}
	    }
	}
	return m;
    }

    public ModelItem findByIDandFileType(String id, String ftype) throws MinoniaException {
	ModelItem m = findByID(id);
	// Only databases whose file type name equals ftype are tried, each with the first class
	// registered for that type.
	for (int i=0; (m == null) && (i<databases.length); i++) {
	    if (filetypes[dbfiletypes[i]].equals(ftype))
		m = findByIDandDB(m, id, databases[i], fileclasses[dbfiletypes[i]][0]);
	}
	if (m != null) {
	    m.loadData(ftype);
	    // A found item without a file of this type is reported as not found.
	    if (m.getFilename(ftype) == null)
		m = null;
	}
	return m;
    }

    public ModelItem findByIDandClass(String id, Class cl)
	throws MinoniaException {
	ModelItem m = findByID(id);

	for (int i=0; (useDBs && (m == null) && (i<databases.length)); i++) {
	    if (isTypeForDB(i, cl))
		m = findByIDandDB(m, id, databases[i], cl);
	}
	// An item found under the id but not of class cl is returned as null.
	if ((m != null) && !cl.isInstance(m))
	    m = null;
	return m;
    }

    public void lookupByAttributes(ModelItem m) throws MinoniaException {
	for (int i=0; ((m.knowledgeStatus() == ModelItem.UNKNOWN) && (i<databases.length)); i++) {
	    if (!isTypeForDB(i, m.getClass()))
		continue;
	    // The location splits on a backquote into a path prefix and an attribute name; a trailing
	    // '>' means the file holds the real ID on its first line. "/k/`GENE" with GENE "abc"
	    // checks "/k/abc." plus the suffix.
	    String keyid[] = dblocations[i].split("`");
	    if (keyid.length < 2) continue;
	    String id = keyid[1];
	    boolean lookup = (id.charAt(id.length()-1) == '>');
	    if (lookup)
		id = id.substring(0, id.length()-1);
	    String val = m.getSingleTextAttribute(id);
	    if (val == null)
		continue;
	    String fname = keyid[0]+val+"."+suffix[dbfiletypes[i]];
	    File f = new File(fname);
	    if (f.exists() && staysInside(keyid[0], f)) {
		if (lookup) {
		    try {
			BufferedReader in = new BufferedReader(new FileReader(f));
			String realid = in.readLine();
			for (int k=0; (m.knowledgeStatus() == ModelItem.UNKNOWN) && (k<databases.length); k++) {
			    if (!isTypeForDB(k, m.getClass()))
				continue;
			    // The real ID is looked up in every database for the item's class, with m as the
			    // item, until m is no longer UNKNOWN.
			    findByIDandDB(m, realid.trim(), databases[k], null);
			}
		    }
		    catch (IOException io) {
			throw new MinoniaException(fname+" IO Error: "+io.getMessage());
		    }
		}
		else {
		    m.setID(m.getSingleTextAttribute("REP-ID"));
		    m.setFilePointer();
		    m.addSource(filetypes[dbfiletypes[i]], fname, fileadapters[dbfiletypes[i]], false);
		}
	    }
	}
    }

    // the folder named by a path prefix: the prefix itself if it ends in a separator, else its parent
    private static boolean staysInside(String prefix, File f) {
	try {
	    // Both paths are made absolute and normalized before Path.startsWith compares them by
	    // whole components. With prefix "/db/x", "/db/x/../y" passes, "/db/../etc" fails, and an
	    // invalid path fails.
	    Path base = Paths.get(prefix).toAbsolutePath().normalize();
	    if (prefix.length() > 0 && !prefix.endsWith("/") && !prefix.endsWith(File.separator)
		&& base.getParent() != null)
		base = base.getParent();
	    return f.toPath().toAbsolutePath().normalize().startsWith(base);
	}
	catch (InvalidPathException ipe) {
	    return false;
	}
    }
}
