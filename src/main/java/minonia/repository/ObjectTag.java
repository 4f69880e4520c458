/*
 * Package-private holder pairing an object ID with a file type and file name, read back through
 * getters.
 */
package minonia.repository;

class ObjectTag {
    private String ID;
    private String filetype;
    private String filename;
    /**
     * Arguments are stored as given with no checks, so any getter may return null.
     */
    public ObjectTag(String id, String ft, String fn) { ID = id; filetype = ft; filename = fn; }
    
    public String getID() { return ID; }
    public String getFiletype() { return filetype; }
    public String getFilename() { return filename; }
}
