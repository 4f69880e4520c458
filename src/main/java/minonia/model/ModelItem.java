/*
 * Declares a model item. It has an ID, typed attributes and the sources it draws on, each named by
 * a type string and tied to a file and an adapter. Attributes are text or numbers, read singly, as
 * arrays, or converted to text. They can be added or removed either on the item as a whole or for
 * one named source type. A status records whether the item is unknown, known, predicted or a file
 * pointer. Loading and most attribute calls may throw MinoniaException.
 */
package minonia.model;

import minonia.MinoniaException;
import minonia.adapters.AbstractAdapter;

public interface ModelItem {
    /**
     * The four status codes are distinct ints, with UNKNOWN as zero.
     */
    static final public int UNKNOWN = 0, KNOWN = 1, PREDICTED = 2, FILEPOINTER = 3;

    public String[] getSources();

    public String[] getSourceFiles();

    /**
     * The inMemory flag is passed along with the source type, its file and the adapter that
     * handles that source.
     */
    public void addSource(String sourceType, String sourceFile, AbstractAdapter sourceAdapter, boolean inMemory);

    public boolean haveSource(String sourceType);

    public String getFilename(String sourceType);

    public boolean loadData(String sourceType) throws MinoniaException;
    // if sourceType is null loads all known sources

    public int knowledgeStatus();

    public void setKnown();

    public void setPredicted(double probability, String source) throws MinoniaException;
    // probability is used as the value of Probability attribute from source,
    // if probability is NaN use no Probability attribute

    public void setFilePointer();

    public String getID();

    public void setID(String id);

    /**
     * The single and array getters split attribute access by arity, so callers choose the form
     * they expect.
     */
    public Object getAttribute(String name) throws MinoniaException;

    public String getSingleTextAttribute(String name) throws MinoniaException;

    public String[] getTextAttribute(String name) throws MinoniaException;

    public Double getSingleNumberAttribute(String name) throws MinoniaException;

    public Double[] getNumberAttribute(String name) throws MinoniaException;

    public String[] getAttributeAsText(String name) throws MinoniaException;

    /**
     * Both value types share one name space, so a name may hold text or a number.
     */
    public void addAttribute(String name, String value) throws MinoniaException;

    public void addAttribute(String name, double value) throws MinoniaException;

    public void removeAttribute(String name) throws MinoniaException;

    /**
     * The overloads from here on take an extra sourceType and apply the same operations to that
     * one source.
     */
    public Object getAttribute(String name, String sourceType) throws MinoniaException;

    public String getSingleTextAttribute(String name, String sourceType) throws MinoniaException;

    public Double getSingleNumberAttribute(String name, String sourceType) throws MinoniaException;

    public String[] getAttributeAsText(String name, String sourceType) throws MinoniaException;

    public void addAttribute(String name, String value, String sourceType) throws MinoniaException;

    public void addAttribute(String name, double value, String sourceType) throws MinoniaException;

    public void removeAttribute(String name, String sourceType) throws MinoniaException;

    public String[] getAttributeSources(String name);

    public String getAttributeKnownSource(String name);

    public String getISMBDemoFilename() throws MinoniaException;
}
