/*
 * Keeps a model item's ID, its knowledge status, its data sources and its attributes. Each data
 * source pairs a source type with a file, an adapter and an in-memory flag. Attributes added
 * without a source are kept as plain String[] or Double[] arrays, and those added with a source as
 * arrays of value/source pairs; a key stays in the form it was first added in. getAttribute
 * returns stored values, picks one by source, or falls back to a computed attribute registered
 * statically by name. A static list of known sources, shared by all items, decides which sourced
 * value an unqualified read returns, and forbids a second known source on one key.
 */
package minonia.model;

import minonia.MinoniaException;
import minonia.adapters.AbstractAdapter;
import minonia.model.network.Network;

import java.util.HashMap;
import java.util.Vector;

public abstract class ModelItemImplementation implements ModelItem {
  /**
   * One record per source type; addSource, getSource, getAdapter and loadData all match sourceType
   * ignoring case.
   */
  public class dataSource {
    public String sourceType;
    public String sourceFile;
    public AbstractAdapter sourceAdapter;
    public boolean inMemory;  // true if data is cached in memory
    public dataSource(String srcType,String srcFile,AbstractAdapter srcAdapter,boolean inMem) {
      this.sourceType = srcType;
      this.sourceFile=srcFile;
      this.sourceAdapter = srcAdapter;
      this.inMemory = inMem;
    }
  }

  /**
   * Pairs a stored value, a String or a Double, with the name of the source that supplied it.
   */
  private class valueAndSource {
    public Object value;
    public String source;
    valueAndSource(Object value,String source) {
      this.value=value;
      this.source=source;
    }
  }

  /**
   * Starts empty and is replaced by a copy one longer each time addSource meets a new source type,
   * so entries stay in insertion order.
   */
  protected dataSource[] dataSources = new dataSource[0];
  /**
   * Static, so the list is shared by every item; Vector.add does not check for duplicates, so
   * registering a name twice stores it twice.
   */
  private static Vector knownDataSources = new Vector();

  /**
   * Holds one of the ModelItem constants UNKNOWN, KNOWN, PREDICTED or FILEPOINTER, set by the
   * constructors and setters below.
   */
  private int knowledge_status;

  private String ID;

  /**
   * Maps an attribute name to a String[], a Double[] or a valueAndSource[]; the "ID" entry is a
   * one-element String[] written only by setID.
   */
  private HashMap storedAttributes;

  public static void knownSource(String source) {
      ModelItemImplementation.knownDataSources.add(source);
  }

  public int knowledgeStatus() {
    return this.knowledge_status;
  }

  public String getID() {
      return this.ID;
  }

  /**
   * Created on the first static addAttribute call; while it is null, getAttribute returns null for
   * any name with no stored value.
   */
  private static HashMap computedAttributes=null;

  /**
   * The ID "UNKNOWN" goes only into the field; setID is not called, so no "ID" attribute is
   * stored.
   */
  public ModelItemImplementation() {
    this.knowledge_status = ModelItem.UNKNOWN;
    this.storedAttributes=new HashMap();
    this.ID="UNKNOWN";
  }

  /**
   * The map must exist before setID runs, because setID writes the "ID" attribute into it.
   */
  public ModelItemImplementation(String newID) {
    this.knowledge_status = ModelItem.KNOWN;
    this.storedAttributes=new HashMap();
    this.setID(newID);
  }

  /**
   * Same order as getSourceFiles, so index i in both arrays describes the same source.
   */
  public String[] getSources() {
    String[] res = new String[this.dataSources.length];
    for (int i = 0; i < this.dataSources.length; ++ i) {
      res[i] = this.dataSources[i].sourceType;
    }
    return res;
  }
  public String[] getSourceFiles() {
    String[] res = new String[this.dataSources.length];
    for (int i = 0; i < this.dataSources.length; ++ i) {
      res[i] = this.dataSources[i].sourceFile;
    }
    return res;
}

  /**
   * New types are appended. For an existing type, the same file (compared null-safely) ORs the
   * flag, so in-memory data stays marked, while a different file replaces file and flag. The
   * adapter is always replaced and the first spelling of the type kept. Example:
   * ("PDB","a",ad,false) then ("pdb","a",ad,true) leaves one entry with inMemory true.
   */
  public void addSource(String sourceType, String sourceFile, AbstractAdapter sourceAdapter, boolean inMemory) {
    int i = 0;

    while (i < this.dataSources.length && !sourceType.equalsIgnoreCase(this.dataSources[i].sourceType)) ++ i;

    if (i == this.dataSources.length) {
      dataSource[] newDataSources = new dataSource[this.dataSources.length + 1];

      for (int j = 0; j < this.dataSources.length; ++ j) {
        newDataSources[j] = this.dataSources[j];
      }

      newDataSources[i] = new dataSource(sourceType, sourceFile,sourceAdapter, inMemory);

      this.dataSources = newDataSources;
    }
    else {
      if (java.util.Objects.equals(this.dataSources[i].sourceFile, sourceFile)) {
        this.dataSources[i].inMemory |= inMemory;
      }
      else {
        this.dataSources[i].inMemory = inMemory;
        this.dataSources[i].sourceFile=sourceFile;
      }
      this.dataSources[i].sourceAdapter = sourceAdapter;
    }
  }

  /**
   * Null when the type is unknown, and also when the source was registered without a file, as
   * setPredicted does.
   */
  public String getFilename(String key){
      dataSource source = getSource(key);
      String filename=(source==null)?null: source.sourceFile;
      return filename;

  }

  public boolean haveSource(String sourceType) {
    return this.getSource(sourceType) != null;
  }

  /**
   * addSource never stores two types equal ignoring case, so the first match is the only one.
   */
  protected dataSource getSource(String sourceType) {
    for (int i = 0; i < this.dataSources.length; ++ i) {
        if (this.dataSources[i].sourceType.equalsIgnoreCase(sourceType)) {
            return this.dataSources[i];
        }
    }
    return null;
}

  /**
   * Only sourced attributes have sources; a plain array or a missing key gives null.
   */
  public String[] getAttributeSources(String key) {
    String[] res=null;
    Object value=this.storedAttributes.get(key);
    if (value!=null && value instanceof valueAndSource[]) {
      valueAndSource[] castVal=(valueAndSource[]) value;
      res=new String[castVal.length];
      for (int i=0;i<castVal.length;i++) {
        res[i]=castVal[i].source;
      }
    }
    return res;
  }
  /**
   * Walks the entries in insertion order and returns the first source found in the static known
   * list.
   */
  public String getAttributeKnownSource(String key) {
    String res=null;
    Object value=this.storedAttributes.get(key);
    if (value!=null && value instanceof valueAndSource[]) {
      valueAndSource[] castVal=(valueAndSource[]) value;
      for (int i=0;i<castVal.length && res==null;i++) {
        if (knownDataSources.contains(castVal[i].source)) {
          res=castVal[i].source;
        }
      }
    }
    return res;
  }

  /**
   * With null, every source whose data is not in memory is read, and the result is true if any
   * source exists. With a type, it stops at the first match and returns true even when nothing was
   * read. The adapter gets this item as target and fills its attributes.
   */
  public boolean loadData(String sourceType) throws MinoniaException {
      // if sourceType is null read all sources
      boolean res = false;

    for (int i = 0; i < this.dataSources.length; ++ i) {
        if (sourceType == null || sourceType.equalsIgnoreCase(this.dataSources[i].sourceType)) {
        res = true;
        if (!this.dataSources[i].inMemory) {
          this.dataSources[i].sourceAdapter.readStructure(this.dataSources[i].sourceFile, this);
	    }
        if (sourceType != null) return res;
      }
    }

    return res;
  }

  protected AbstractAdapter getAdapter(String sourceType) {
    for (int i = 0; i < this.dataSources.length; ++ i) {
        if (this.dataSources[i].sourceType.equalsIgnoreCase(sourceType)) {
            return this.dataSources[i].sourceAdapter;
        }
    }
    return null;
}

  public void setKnown() {
      this.knowledge_status = ModelItem.KNOWN;
  }
  // probability is used as the value of Probability attribute from source,
  // if probability is NaN use no Probability attribute
  public void setPredicted(double probability, String source) throws MinoniaException {
    // The status is set before the source is added.
    this.knowledge_status = ModelItem.PREDICTED;
    // No file or adapter is given; inMemory true stops loadData from calling the missing adapter
    // for this source.
    this.addSource(source, null, null, true);
    if (!Double.isNaN(probability)) {
      this.addAttribute("Probability", probability, source);
    }
  }
  public void setFilePointer() {
    this.knowledge_status=ModelItem.FILEPOINTER;
  }
  /**
   * The field and the "ID" attribute are set together, and the attribute is always a fresh
   * one-element array.
   */
  public void setID(String ID) {
    this.ID=ID;
    String[] listID=new String[1];
    listID[0]=ID;

    this.storedAttributes.remove("ID");
    this.storedAttributes.put("ID",listID);
  }
  /**
   * Registering a second class under the same name replaces the first.
   */
  public static void addAttribute(String type, ComputedAttribute cclass) {
      if (ModelItemImplementation.computedAttributes == null) {
          ModelItemImplementation.computedAttributes = new HashMap();
    }

      ModelItemImplementation.computedAttributes.put(type, cclass);
  }

  /**
   * "ID" is refused because setID owns it. With a source the value becomes a sourced pair; without
   * one it is appended to a String[], and a key holding any other form throws.
   */
  public void addAttribute(String key, String value, String sourceType) throws MinoniaException {
    if (key.equals("ID")) {
        throw new ModelException("ID is illegal name for an attribute.");
    }
    if (sourceType!=null) {
      this.addAttributeValueAndSource(key,new valueAndSource(value,sourceType));
    }
    else {
      Object oldValue=this.storedAttributes.get(key);
      if (oldValue==null) {
        String[] newArray=new String[1];
        newArray[0]=value;

        this.storedAttributes.put(key,newArray);
      }
      else {
        if (oldValue instanceof String[]) {
          String[] oldArray=(String[]) oldValue;
          String[] newArray=new String[oldArray.length+1];
          for (int i=0;i<oldArray.length;i++) {
            newArray[i]=oldArray[i];
          }
          newArray[oldArray.length]=value;

          this.storedAttributes.put(key,newArray);
        }
        else {
            throw new ModelException("Cannot add String to attribute "+key+" - invalid type");
        }
      }
    }
  }


  /**
   * Boxes the primitive so both numeric overloads share one storage path.
   */
  public void addAttribute(String key, double value, String sourceType) throws MinoniaException {
      Double doubval = new Double(value);
      addAttribute(key, doubval, sourceType);
  }

  /**
   * Same rules as the String overload, but plain values build a Double[].
   */
  public void addAttribute(String key, Double value, String sourceType) throws MinoniaException {
    if (key.equals("ID")) {
        throw new ModelException("ID is illegal name for an attribute.");
    }
    if (sourceType!=null) {
      this.addAttributeValueAndSource(key,new valueAndSource(value,sourceType));
    }
    else {
      Object oldValue=this.storedAttributes.get(key);
      if (oldValue==null) {
        Double[] newArray=new Double[1];
        newArray[0]=value;

        this.storedAttributes.put(key,newArray);
      }
      else {
        if (oldValue instanceof Double[]) {
          Double[] oldArray=(Double[]) oldValue;
          Double[] newArray=new Double[oldArray.length+1];
          for (int i=0;i<oldArray.length;i++) {
            newArray[i]=oldArray[i];
          }
          newArray[oldArray.length]=value;

          this.storedAttributes.put(key,newArray);
        }
        else {
            throw new ModelException("Cannot add number to attribute "+key+" - invalid type");
        }
      }
    }
  }

  /**
   * The first value of a key fixes the class of all its values. A value from a source already
   * present replaces that entry in place. Two known sources on one key throw. Anything else is
   * appended. Example: [(1.0,"A")] plus (2.0,"B") gives two entries, then (3.0,"A") overwrites the
   * first.
   */
  public void addAttributeValueAndSource(String key,valueAndSource value) throws MinoniaException {
    Object oldValue=this.storedAttributes.get(key);
    if (oldValue==null) {
      valueAndSource[] newArray=new valueAndSource[1];
      newArray[0]=value;

      this.storedAttributes.put(key,newArray);
    }
    else {
      if (oldValue instanceof valueAndSource[]) {
        valueAndSource[] oldValue2=(valueAndSource[]) oldValue;
        if (oldValue2[0].value.getClass()!=value.value.getClass()) {
            throw new ModelException("Attribute "+key+" does accept type "+value.value.getClass().getName());
        }
        valueAndSource[] newArray=new valueAndSource[oldValue2.length+1];
        for (int i=0;i<oldValue2.length;i++) {
          // Entries before the match have already passed the known-source check; the array
          // allocated above is then unused.
          if (oldValue2[i].source.equals(value.source)) {
            oldValue2[i]=value;
            return;
          }
          if (knownDataSources.contains(value.source) && knownDataSources.contains(oldValue2[i].source)) {
            throw new ModelException("Attribute "+key+" already has known value supplied by "+oldValue2[i].source);
          }
          newArray[i]=oldValue2[i];
        }
        newArray[oldValue2.length]=value;

        this.storedAttributes.put(key,newArray);
      }
      else {
          throw new ModelException("attribute "+key+" does not specify value sources");
      }
    }

  }

  /**
   * Sourced values go to getSourceSpecifiedAttribute. Plain arrays are returned only when no
   * source is asked for; otherwise the lookup falls through to computed attributes. The name
   * splits at its first '.', so "X.Type.helix" calls computed attribute X with parameter
   * "Type.helix".
   */
  public Object getAttribute(String name, String sourceType) throws MinoniaException {
    Object result=this.storedAttributes.get(name);
    if (result!=null && result instanceof valueAndSource[]) {
      return this.getSourceSpecifiedAttribute(name,sourceType);
    }
    else {
      if (result!=null && sourceType==null) {
        return result;
      }
    }
    if (ModelItemImplementation.computedAttributes==null) {
        return null;
    }

    int separatorPosition = name.indexOf('.');

    String actualName = (separatorPosition == -1) ? name : name.substring(0, separatorPosition),
        parameter = (separatorPosition == -1) ? null : name.substring(separatorPosition + 1);

    ComputedAttribute cclass = (ComputedAttribute) ModelItemImplementation.computedAttributes.get(actualName);

    if (cclass != null) {
        return cclass.computeValue(this, parameter, sourceType);
    }
    else {
        return null;
    }
}

  /**
   * With a source, returns that source's single value or null. Without one, returns the first
   * value from a known source, else all values as an array. Example: [(1.0,"A"),(2.0,"B")] gives
   * Double[]{1.0,2.0}, or 2.0 alone if B is known.
   */
  private Object getSourceSpecifiedAttribute(String name, String sourceType) {
    valueAndSource[] oldValue=(valueAndSource[]) this.storedAttributes.get(name);
    Double[] doubleRes=null;
    String[] strRes=null;

    // The first entry decides the result array's type; addAttributeValueAndSource keeps every
    // entry of a key in the same class.
    boolean number=oldValue[0].value instanceof Double;
    if (sourceType==null) {
      if (number) {
          doubleRes=new Double[oldValue.length];
    }
      else {
          strRes = new String[oldValue.length];
    }
  }

    for (int i=0;i<oldValue.length;i++) {
      if ((sourceType!=null && oldValue[i].source.equals(sourceType)) ||
          sourceType==null && knownDataSources.contains(oldValue[i].source)) {
        return oldValue[i].value;
      }
      else {
        if (sourceType==null) {
          if (number) {
            doubleRes[i]=(Double) oldValue[i].value;
          }
          else {
              strRes[i] = (String) oldValue[i].value;
    }
  }
      }
    }
    if (sourceType==null) {
      if (number) {
          return doubleRes;
      }
      else {
          return strRes;
}
    }
    return null;
  }

  /**
   * Takes a lone String or the first element of a String[]; numeric results give null rather than
   * text.
   */
  public String getSingleTextAttribute(String name, String sourceType) throws MinoniaException {
    Object untypedResult=this.getAttribute(name, sourceType);
    if (untypedResult==null) {
      return null; }
    else {
      if (untypedResult instanceof String) {
                return (String) untypedResult;
            }
      else {
        if (untypedResult instanceof String[]) {
                    String[] typedResult = (String[]) untypedResult;
          return typedResult[0];
        }
        else {
                    return null;
                }
            }
    }
  }
  /**
   * Only a String[] is returned, so a single value picked from a known source comes back as null
   * here.
   */
  public String[] getTextAttribute(String name) throws MinoniaException {
    Object untypedResult=this.getAttribute(name);
    if (untypedResult instanceof String[]) {
      return (String[]) untypedResult;
            }
    else {
            return null;
        }
  }

  /**
   * Mirrors getSingleTextAttribute for numbers: a lone Double, or the first element of a Double[].
   */
  public Double getSingleNumberAttribute(String name, String sourceType) throws MinoniaException {
    Object untypedResult=this.getAttribute(name,sourceType);
    if (untypedResult==null) {
            return null;
        }
    else {
      if (untypedResult instanceof Double) {
                return (Double) untypedResult;
            }
      else {
        if (untypedResult instanceof Double[]) {
                    Double[] typedResult = (Double[]) untypedResult;
          return typedResult[0];
        }
        else {
                    return null;
                }
            }
    }
  }
  public Double[] getNumberAttribute(String name) throws MinoniaException {
    Object untypedResult=this.getAttribute(name);
    if (untypedResult instanceof Double[]) {
      return (Double[]) untypedResult;
            }
    else {
            return null;
        }
  }

  public String[] getAttributeAsText(String name) throws MinoniaException {
      // the value you get this way may be one of several attributes with source
      // unspecified hence listed as an array of Strings; or a single attribute as a String
      return getAttributeAsText(name, null);
  }

  /**
   * Converts numbers with String.valueOf and wraps a lone String, so a Double 2.0 becomes {"2.0"}.
   */
  public String[] getAttributeAsText(String name, String sourceType) throws MinoniaException {
      // the value you get this way may be one of several attributes with source
      // unspecified hence listed as an array of Strings; or a single attribute as a String
    Object untypedResult=this.getAttribute(name, sourceType);
    if (untypedResult instanceof Double[]) {
      Double[] typedResult=(Double[]) untypedResult;
      String[] res=new String[typedResult.length];
      for (int i=0;i<typedResult.length;i++) {
                res[i] = String.valueOf(typedResult[i]);
      }
            untypedResult = res;
    }
      else if (untypedResult instanceof Double) {
      Double typedResult=(Double) untypedResult;
            untypedResult = new String[]{String.valueOf(typedResult)};
      }
    else if (untypedResult instanceof String) {
            untypedResult = new String[]{(String) untypedResult};
    }
    return (String[]) untypedResult;
  }

  /**
   * With null the whole key goes, whatever its form. With a source, only sourced arrays change:
   * the matching entry is dropped, and the key is removed if nothing remains. The n guard stops
   * the copy from overrunning the shorter array when no entry matches; found stays false and
   * nothing is stored.
   */
  public void removeAttribute(String name, String sourceType) throws MinoniaException {
    if (sourceType==null) {
      this.storedAttributes.remove(name);
    }
    else {
      Object untypedResult=this.storedAttributes.get(name);
      if (untypedResult!=null && untypedResult instanceof valueAndSource[]) {
        valueAndSource[] typedResult=(valueAndSource[]) untypedResult;
        valueAndSource[] newResult=new valueAndSource[typedResult.length-1];
        boolean found=false;
        int n=0;
        for (int i=0;i<typedResult.length;i++) {
          if (typedResult[i].source.equals(sourceType)) {
                        found = true;
          } else {
            if (n<newResult.length)
            {
                newResult[n] = typedResult[i];
                n++;
            }
          }
        }
        if (found) {
          if (newResult.length==0) {
                        this.storedAttributes.remove(name);
          }
          else {
                        this.storedAttributes.put(name, newResult);
          }
        }
      }
    }
  }
  /**
   * These overloads pass a null source, so reads return plain arrays or the known-source choice,
   * and removal deletes the whole key.
   */
  public Object getAttribute(String name) throws MinoniaException {
    return this.getAttribute(name,null);
  }
  public String getSingleTextAttribute(String name) throws MinoniaException {
    return this.getSingleTextAttribute(name,null);
  }
  public Double getSingleNumberAttribute(String name) throws MinoniaException {
      return this.getSingleNumberAttribute(name, null);
  }
  public void addAttribute(String name, String value) throws MinoniaException {
      this.addAttribute(name, value, null);
  }
  public void addAttribute(String name, double value) throws MinoniaException {
      this.addAttribute(name, value, null);
  }
  public void removeAttribute(String name) throws MinoniaException {
      this.removeAttribute(name, null);
  }

  /**
   * A Network gives "network.f". Otherwise "Hs Unigene" is used as it stands. If that is missing
   * or empty, an UNKNOWN item uses NetworkName and others their ID, lowercased. Example: a known
   * item with ID "P53" and no Unigene gives "p53.f".
   */
  public String getISMBDemoFilename() throws MinoniaException {
    if (this instanceof Network) {
            return "network.f";
    }
    String s = this.getSingleTextAttribute("Hs Unigene");
        if (s == null || s.length() == 0) {
        if (this.knowledgeStatus() == ModelItem.UNKNOWN) {
          s = this.getSingleTextAttribute("NetworkName");
      }
          else {
                    s = this.getID();
      }
            if (s == null) {
                return null;
            }
            s = s.toLowerCase();
    }
      return s + ".f";
  }
}
