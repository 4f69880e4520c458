package minonia.adapters;

import minonia.MinoniaException;

/**
 * An exception type specially defined for any failures
 * that occur during content translation.
  */

public class AdapterException extends MinoniaException
{

/**
 * Constructor for creating this object.
 * @param	message		The exception message.
 */
	public AdapterException(String message)
	{
		super(message);
	}
}
