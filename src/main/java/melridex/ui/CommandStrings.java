/*
 * Builds the shared LCDUI commands and text constants that the menu and message screens use, all
 * created when the class loads. Every label comes from passing a literal through xorChars and then
 * xorToString. The join method concatenates four values in one shared static buffer.
 */
package melridex.ui;

import javax.microedition.lcdui.Command;

public class CommandStrings {
  /**
   * Each Command pairs a decoded label with an LCDUI type, which decides where the device places
   * it, and a priority, where a lower number ranks higher among commands.
   */
  static final Command OK = new Command(xorToString(xorChars("")), Command.ITEM, 1);
  static final Command EDIT = new Command(xorToString(xorChars("")), Command.ITEM, 1);
  static final Command BACK = new Command(xorToString(xorChars("")), Command.STOP, 1);
  static final Command EXIT = new Command(xorToString(xorChars("")), Command.BACK, 1);
  static final Command SEND = new Command(xorToString(xorChars("")), Command.SCREEN, 1);
  static final Command CLEAR = new Command(xorToString(xorChars("")), Command.ITEM, 2);
  static final Command buddyInfoCommand = new Command(xorToString(xorChars("")), Command.ITEM, 7);
  static final Command detailsCommand = new Command(xorToString(xorChars("")), Command.ITEM, 5);
  static final Command contactMenuCommand = new Command(xorToString(xorChars("")), Command.ITEM, 4);
  static final Command messageCommand = new Command(xorToString(xorChars("")), Command.ITEM, 1);
  static final Command OPTIONS = new Command(xorToString(xorChars("")), Command.SCREEN, 1);
  static final Command ADD_CONTACT = new Command(xorToString(xorChars("")), Command.SCREEN, 2);
  static final Command WRITE_TO_ANY = new Command(xorToString(xorChars("")), Command.SCREEN, 3);
  static final Command SETTINGS = new Command(xorToString(xorChars("")), Command.SCREEN, 4);
  static final Command MULTI_MESSAGE = new Command(xorToString(xorChars("")), Command.SCREEN, 6);
  static final Command firstStopCommand = new Command(xorToString(xorChars("")), Command.STOP, 1);
  static final Command DISCONNECT = new Command(xorToString(xorChars("")), Command.SCREEN, 9);
  static final Command CONFIRM = new Command(xorToString(xorChars("")), Command.ITEM, 3);
  static final Command secondStopCommand = new Command(xorToString(xorChars("")), Command.STOP, 1);
  static final Command SAVE = new Command(xorToString(xorChars("")), Command.ITEM, 3);
  static final Command PROCEED = new Command(xorToString(xorChars("")), Command.ITEM, 1);
  static final Command DONE = new Command(xorToString(xorChars("")), Command.SCREEN, 1);
  static final Command WRITE = new Command(xorToString(xorChars("")), Command.ITEM, 4);
  static final Command SET_STATUS = new Command(xorToString(xorChars("")), Command.ITEM, 3);
  static final Command SKIP = new Command(xorToString(xorChars("")), Command.ITEM, 1);
  static final Command CANCEL_CONNECTION = new Command(xorToString(xorChars("")), Command.BACK, 1);
  static final Command SKIP_ALL = new Command(xorToString(xorChars("")), Command.ITEM, 1);
  public static final byte[] OUTGOING_PREFIX = { 32, 32, 32 };
  public static final String[] labels = { xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")) };

  /**
   * Kept as bytes in the platform default encoding because the renderer's drawText takes a byte
   * array.
   */
  public static final byte[] emptyMessage = xorToString(xorChars("")).getBytes();
  
  /**
   * Owned by join and reused on every call, so no new buffer is allocated per call.
   */
  private static StringBuffer buffer = new StringBuffer();
  public static int counter;
  
  public static String join(String src, Object p1, Object p2, Object p3) {
    // Clearing first stops earlier results from leaking in; join("a", 1, "b", null) returns
    // "a1bnull" because append(Object) writes null as text.
    buffer.delete(0, buffer.length());
    buffer.append(src).append(p1).append(p2).append(p3);
    return buffer.toString();
  }

  /**
   * Returns a new char array that xorToString then changes in place.
   */
  private static char[] xorChars(String base)
  {
    char[] chars = base.toCharArray();
    // Single-character strings get an extra mask on their only character
    if (chars.length == 1) {
      // For one character the two masks stack: a char of 0x41 becomes 0 here, then 28 after
      // xorToString's key for index 0.
      chars[0] ^= 0x41;
    }
    return chars;
  }

  private static String xorToString(char[] data)
  {
    for (int j = 0; j < data.length; j++)
    {
      int k;
      // Keys repeat every five characters, so index 7 uses 7 % 5 = 2, key 94; XOR with the same
      // key sequence again restores the input.
      switch (j % 5)
      {
      case 0:
        k = 28;
        break;
      case 1:
        k = 26;
        break;
      case 2:
        k = 94;
        break;
      case 3:
        k = 36;
        break;
      default:
        k = 65;
        break;
      }
      // Keys are below 128, so only the low seven bits of each char can change.
      data[j] = (char) (data[j] ^ k);
    }
    return new String(data);
  }
}
