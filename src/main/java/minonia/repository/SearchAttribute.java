/*
 * Holds one search criterion: a value taken from a named attribute, or computed by a
 * ComputedAttribute with an argument, optionally from a named source, and compared with a string
 * or a double. The constructor used fixes the mode; a null name selects the computed attribute,
 * and the numeric constructors clear isString. compare fetches the value, then dispatches on its
 * runtime type, and for arrays any one matching element satisfies the criterion. Repository's
 * search helpers call compare and AND the results.
 */
package minonia.repository;

import minonia.MinoniaException;
import minonia.model.ComputedAttribute;
import minonia.model.ModelItem;

public class SearchAttribute {
    
    /**
     * Strings accept only EQUALS and CONTAINS; doubles accept EQUALS through LESS_THAN_EQUAL, and
     * any other pairing throws when compared.
     */
    public static final int EQUALS = 1;
    public static final int GREATER_THAN = 2;
    public static final int GREATER_THAN_EQUAL = 3;    
    public static final int LESS_THAN = 4;
    public static final int LESS_THAN_EQUAL = 5;    
    public static final int CONTAINS = 6;

    /**
     * Indexed by comparison code minus EQUALS.
     */
    public static final String[] compareNames = {
	"Equals"
    };

    private String name, source;
    private ComputedAttribute attr;
    private String arg;
    /**
     * value1 is used only when isString is true and value2 only when it is false.
     */
    private String value1;
    private double value2;
    private int comparison = EQUALS;
    private boolean isString = true;

    public SearchAttribute(String name, String value,
    int comparison) {
	this.name = name;
	attr = null;
	value1 = value;
	this.comparison = comparison;
    }

    public SearchAttribute(String name, double value,
    int comparison) {
	this.name = name;
	attr = null;
	value2 = value;
	this.comparison = comparison;
	isString = false;
    }

    /**
     * Unboxing a null Double throws NullPointerException here.
     */
    public SearchAttribute(String name, Double value,
    int comparison) {
	this.name = name;
	attr = null;
	value2 = value.doubleValue();
	this.comparison = comparison;
	isString = false;
    }

    public SearchAttribute(String name, String value,
    int comparison, String source) {
	this.name = name;
	attr = null;
	value1 = value;
	this.comparison = comparison;
	this.source = source;
    }

    public SearchAttribute(String name, Double value,
    int comparison, String source) {
	this.name = name;
	attr = null;
	value2 = value.doubleValue();
	this.comparison = comparison;
	isString = false;
	this.source = source;
    }

    public SearchAttribute(String name, double value,
    int comparison, String source) {
	this.name = name;
	attr = null;
	value2 = value;
	this.comparison = comparison;
	isString = false;
	this.source = source;
    }
    
    /**
     * Leaving name null makes compare call the computed attribute instead of reading a named one.
     */
    public SearchAttribute(ComputedAttribute attr,
    String arg, String value, int comparison) {
	name = null;
	this.attr = attr;
	this.arg = arg;
	value1 = value;
	this.comparison = comparison;
    }

    public SearchAttribute(ComputedAttribute attr,
    String arg, double value, int comparison) {
	name = null;
	this.attr = attr;
	this.arg = arg;
	value2 = value;
	this.comparison = comparison;
	isString = false;
    }

    public SearchAttribute(ComputedAttribute attr,
    String arg, String value, int comparison, String source) {
	name = null;
	this.attr = attr;
	this.arg = arg;
	value1 = value;
	this.comparison = comparison;
	this.source = source;
    }

    public SearchAttribute(ComputedAttribute attr,
    String arg, double value, int comparison, String source) {
	name = null;
	this.attr = attr;
	this.arg = arg;
	value2 = value;
	this.comparison = comparison;
	isString = false;
	this.source = source;
    }

    public String getSource() {
	return source;
    }

    public String getName() {
	return name;
    }

    /**
     * A missing value makes the criterion fail quietly; a value of the wrong kind throws instead.
     */
    boolean compare(ModelItem item) throws MinoniaException {
	Object o;
	if (name == null) {
	    o = attr.computeValue(item, arg, source);
	} else {
	    o = item.getAttribute(name, source);
	}
	if (o == null) {
	    return false;
	}
	if (isString) {
	    if (o instanceof String[]) {
		return compareStrings((String[])o);
	    } else if (o instanceof String) {
		return compareString((String)o);
	    } else {
		throw new MinoniaException("Cannot compare type " +
		    o.getClass().getName() + " to String.");
	    }
	} else {
	    if (o instanceof Double[]) {
		return compareDoubles((Double[])o);
	    } else if (o instanceof Double) {
		return compareDouble(((Double)o).doubleValue());
	    } else {
		throw new MinoniaException("Cannot compare type " +
		    o.getClass().getName() + " to double.");
	    }
	}
    }

    /**
     * Yields true if any element matches, and false for an empty array.
     */
    private boolean compareStrings(String[] o) throws MinoniaException {
	boolean res = false;
	for (int i = 0; i < o.length; i++) {
	    if (compareString(o[i])) {
		res = true;
	    }
	}
	return res;
    }

    private boolean compareString(String o) throws MinoniaException {
	if (comparison == EQUALS) {
	    return o.equals(value1);
	} else if (comparison == CONTAINS) {
	    // CONTAINS is a case-sensitive substring test, so an empty value1 matches every string.
	    return o.indexOf(value1) >= 0;
	} else {
	    throw new MinoniaException("Invalid comparison " +
		"(" + comparisonName() + ") for type String.");
	}
    }

    private boolean compareDoubles(Double[] o) throws MinoniaException {
	boolean res = false;
	for (int i = 0; i < o.length; i++) {
	    // A null element in the array would throw NullPointerException on unboxing.
	    if (compareDouble(o[i].doubleValue())) {
		res = true;
	    }
	}
	return res;
    }

    private boolean compareDouble(double o) throws MinoniaException {
	if (comparison == EQUALS) {
	    // Exact floating-point equality, so a NaN value never matches.
	    return o == value2;
	} else if (comparison == GREATER_THAN) {
	    return o > value2;
	} else if (comparison == GREATER_THAN_EQUAL) {
	    return o >= value2;
	} else if (comparison == LESS_THAN) {
	    return o < value2;
	} else if (comparison == LESS_THAN_EQUAL) {
	    return o <= value2;
	} else {
	    throw new MinoniaException("Invalid comparison " +
		"(" + comparisonName() + ") for type double.");
	}
    }

    // compareNames does not cover every comparison code; fall back to the number
    private String comparisonName() {
	// For example, code 1 gives "Equals", while CONTAINS (6) on a double gives the message
	// "Invalid comparison (6) for type double."
	if (comparison >= EQUALS && comparison < EQUALS + compareNames.length) {
	    return compareNames[comparison - EQUALS];
	}
	return String.valueOf(comparison);
    }

}
