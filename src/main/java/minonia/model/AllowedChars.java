package minonia.model;

/** A utility class for determining whether the characters in a Strings are among
 * a list of allowed values.
 * 
 */
public class AllowedChars {
  private String allowed_chars;

/** Constructor
 * @param allowed_chars The list of chars that are deemed acceptable when calling
 * within(char) or within(String).
 */
  public AllowedChars(String allowed_chars) {
    this.allowed_chars=allowed_chars;
  }

  /** Determine whether the supplied character is within the string supplied
   * to the constructor.
   * @param character The character to be tested.
   * @return boolean True if the char is in the allowed list.
   */
  public boolean within(char character) {
    return (this.allowed_chars.indexOf(character)!=-1);
  }

  /** Determine whether the string supplied as an argument is composed entirely of
   * letters in the list supplied to the constructor.
   * @param test The String to be tested.
   * @return boolean True if all characters are in the allowed list.
   */
  public boolean within(String test) {
    for (int i=0;i<test.length();i++) {
      boolean bad_char=(!within(test.charAt(i)));
      if (bad_char) return false;
    }
    return true;
  }

}
