package minonia.tools;

import minonia.MinoniaException;

/**
* This class provides an exception specific to tools which is thrown when
* any sort of error in the Minonia tools is identified.
*
* @see MinoniaException
*/

public class ToolException extends MinoniaException {

    public ToolException(String message) {
        super(message);
    }

}
