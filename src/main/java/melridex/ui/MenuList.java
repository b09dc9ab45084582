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
		this.append(labels[0], (MIMConnectME.statusIcon1));
		this.append(labels[1], (MIMConnectME.iconEdit));
		this.append(labels[4], (MIMConnectME.iconEdit));
		this.append(labels[3], (MIMConnectME.iconAdd));

	}

	/**
	 * Set number of online accounts
	 * 
	 * @param int onlineCount - the number shown on the second menu item
	 * @param Image
	 *            iconOnline - the image to display next to online accounts
	 *            option
	 */
	public void updateFirstEntry(int onlineCount, Image iconOnline) {
		this.set(1, new StringBuffer().append(labels[5]).append(onlineCount).append("").toString(), iconOnline);
	}

	/**
	 * Set number of offline accounts
	 * 
	 * @param int offlineCount - the number shown on the third menu item
	 * @param Image
	 *            iconOffline - the image to display next to offline accounts
	 *            option
	 */
	public void updateSecondEntry(int offlineCount, Image iconOffline) {
		this.set(2, new StringBuffer().append(labels[6]).append(offlineCount).append("").toString(), iconOffline);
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
