package minonia;

/**
 * A class used to denote an application exception.
  */

public class MinoniaException extends Exception
{

/**
 * Constructor for creating this object.
 * @param	message		The exception message.
 */
	public MinoniaException(String message)
	{
		super(message);
	}
}
