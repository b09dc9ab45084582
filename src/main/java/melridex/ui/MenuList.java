package melridex.ui;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/*
 * Menu Account List Main options list
 */
public class MenuList extends List {

	// **************
	// * menu items *
	// **************

  private static String[] labels = {
    xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")) };

	public MenuList() throws Exception {
		super(labels[2], List.IMPLICIT);

		// Add MIDlet commands to the main menu
		this.addCommand(List.SELECT_COMMAND);
		this.addCommand(CommandStrings.OPTIONS);
		this.addCommand(CommandStrings.ADD_CONTACT);
		this.addCommand(CommandStrings.WRITE_TO_ANY);
		this.addCommand(CommandStrings.SETTINGS);
		this.addCommand(CommandStrings.MULTI_MESSAGE);
		this.addCommand(CommandStrings.DISCONNECT);

		// Add menu items to the main menu
		this.append(labels[0], MIMConnectME.statusIcon1);
		this.append(labels[1], MIMConnectME.iconEdit);
		this.append(labels[4], MIMConnectME.iconEdit);
		this.append(labels[3], MIMConnectME.iconAdd);

	}

	/**
	 * Set number of waiting contact requests
	 * 
	 * @param int requestCount - the number shown on the second menu item
	 * @param Image
	 *            icon - the image to display next to the requests
	 *            option
	 */
	public void updateFirstEntry(int requestCount, Image icon) {
		this.set(1, new StringBuffer().append(labels[5]).append(requestCount).append("").toString(), icon);
	}

	/**
	 * Set number of others (senders not in the contact list)
	 * 
	 * @param int otherCount - the number shown on the third menu item
	 * @param Image
	 *            icon - the image to display next to the others
	 *            option
	 */
	public void updateSecondEntry(int otherCount, Image icon) {
		this.set(2, new StringBuffer().append(labels[6]).append(otherCount).append("").toString(), icon);
	}

  private static char[] xorChars(String base)
  {
    char[] chars = base.toCharArray();
    // Single-character strings get an extra mask on their only character
    if (chars.length == 1) {
      chars[0] ^= 0x54;
    }
    return chars;
  }

  private static String xorToString(char[] data)
  {
    for (int j = 0; j < data.length; j++)
    {
      int k;
      switch (j % 5)
      {
      case 0:
        k = 43;
        break;
      case 1:
        k = 83;
        break;
      case 2:
        k = 17;
        break;
      case 3:
        k = 49;
        break;
      default:
        k = 84;
        break;
      }
      data[j] = (char) (data[j] ^ k);
    }
    return new String(data);
  }

}
