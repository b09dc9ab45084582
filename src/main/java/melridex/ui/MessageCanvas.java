package melridex.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import melridex.im.store.Packet;
import melridex.layout.ByteBuffer;

/*
 * Message Canvas A message and scrolling message screen
 */
public class MessageCanvas extends Canvas implements CommandListener {

	// ******************
	// * initialisation *
	// ******************

	// Store references to commonly used objects
	private MIMConnectME midlet = null;
	private MenuList menu = null;

	// Store certain settings
	private Packet[] items = null;
	private int width = 0;
	private int height = 0;
	private int scrollOffset = 0;
	private int lastOffset = 0;
	private static int contentHeight = 0;
	private byte upKeyCode = -1, downKeyCode = -2;
	private static int messageHeight = 0;
	private int status = -1;
	// Set once a paint has completed
	private boolean painted = false;

  private static String[] keywords = {
    xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")) };

	/**
	 * MessageCanvas constructor
	 * 
	 * @param MIMConnectME
	 *            midlet
	 * @param MenuList
	 *            menu
	 */
	public MessageCanvas(MIMConnectME midlet, MenuList menu) throws Exception {

		// Add commands to menu
		addCommand(CommandStrings.buddyInfoCommand);
		addCommand(CommandStrings.detailsCommand);
		addCommand(CommandStrings.contactMenuCommand);
		addCommand(CommandStrings.messageCommand);
		addCommand(CommandStrings.BACK);
		addCommand(CommandStrings.EXIT);
		setCommandListener(this);

		// Determine screen dimensions
		width = getWidth();
		height = getHeight();

		// Update classes
		this.midlet = midlet;
		this.menu = menu;
	}

	/**
	 * Update the messages
	 * 
	 * @param Packet
	 *            [] items - the messages to display
	 * @param int status - the status icon to draw next to sent messages
	 */
	public void showMessages(Packet[] items, int status) {
		scrollOffset = 0;
		this.items = items;
		this.status = status;

		// Calculate item positions
		if (items != null && items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				// Work out number of lines required to display message
				int len = ByteBuffer.countNonSpace(items[i].getText());
				// If first message, position at top
				if (i == 0) {
					items[i].setY(16);
				}
				// Calculate the height of this message
				messageHeight = ((len / 21) + 1) * 19;
				// If a next message exists, position it below this one
				if (i + 2 <= items.length) {
					items[i + 1].setY(items[i].getY() + messageHeight);
				}
			}
			// Determine absolute content height
			contentHeight = items[items.length - 1].getY() + messageHeight;
			// If scrolling required, set scroll offset
			if (contentHeight > height) {
				scrollOffset = contentHeight - height;
			}
		}

		// Repaint if required
		if (items != null && items.length > 0
				&& items[0].getY() >= 16 && painted) {
			repaint();
			serviceRepaints();
		}
	}

	/**
	 * Paint the messages and scrolling
	 */
	public void paint(Graphics g) {
		painted = false;

		// Clear screen
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, width, height);

		// If no messages exist, display info message
		if (items == null) {
			MIMConnectME.renderer.drawText(g, CommandStrings.emptyMessage, 17, 0, 12, 160, true);
			MIMConnectME.renderer.setTextColor(0);
			painted = true;
			return;
		}
		// If message array is empty, display info message
		if (items.length <= 0) {
			MIMConnectME.renderer.drawText(g, CommandStrings.emptyMessage, 17, 0, 12, 160, true);
			MIMConnectME.renderer.setTextColor(0);
			painted = true;
			return;
		}
		// Draw the messages
		for (int i = 0, y; i < items.length; i++) {
			// Set font colour
			boolean isReceived = items[i].isReceived();
			if (!isReceived) {
				MIMConnectME.renderer.setTextColor(0);
			} else {
				MIMConnectME.renderer.setTextColor(300);
			}
			// Determine y position and draw message
			y = items[i].getY() - scrollOffset - 8;
			MIMConnectME.renderer.drawText(g, items[i].getText(), 12, y, 12, 160, true);
			// Draw status icon next to sent messages that are on screen
			if (!isReceived) {
				y = items[i].getY() - scrollOffset + 12;
				// the status icons load together, statusIcon4 last; without them none is drawn
				if (y >= 0 && MIMConnectME.statusIcon4 != null) {
					switch (status) {
						case 0:
							g.drawImage(MIMConnectME.statusIcon0, 10, y, Graphics.BOTTOM | Graphics.LEFT);
							break;
						case 1:
							g.drawImage(MIMConnectME.statusIcon1, 10, y, Graphics.BOTTOM | Graphics.LEFT);
							break;
						case 2:
							g.drawImage(MIMConnectME.statusIcon2, 10, y, Graphics.BOTTOM | Graphics.LEFT);
							break;
						case 3:
							g.drawImage(MIMConnectME.statusIcon3, 10, y, Graphics.BOTTOM | Graphics.LEFT);
							break;
						case 4:
							g.drawImage(MIMConnectME.statusIcon4, 10, y, Graphics.BOTTOM | Graphics.LEFT);
							break;
						default:
							break;
					}
				}
			}
		}
		// Draw outline border
		g.setColor(0, 0, 0);
		if (scrollOffset == 0) {
			if (contentHeight <= height) {
				g.drawRect(2, 2, width - 4, height - 4);
			} else {
				g.drawRect(2, 2, width - 4, 200);
			}
		} else if (scrollOffset == contentHeight - height) {
			g.drawRect(2, -5, width - 4, height + 3);
		}
		g.drawLine(2, 2, 2, height - 2);
		g.drawLine(width - 2, 2, width - 2, height - 2);
		MIMConnectME.renderer.setTextColor(0);
		painted = true;
	}

	/**
	 * Scroll thorugh list
	 * 
	 * @param int keyCode - the direction to scroll
	 */
	public void scroll(int keyCode) {
		lastOffset = scrollOffset;

		if (keyCode == upKeyCode && scrollOffset >= 0) {
			// Decrease scroll offset towards the top
			scrollOffset = scrollOffset - 19;
			if (scrollOffset < 0) {
				scrollOffset = 0;
			}
		} else if (keyCode == downKeyCode && contentHeight > height && scrollOffset <= contentHeight - height) {
			// Increase scroll offset towards the bottom
			scrollOffset = scrollOffset + 19;
			if (scrollOffset > contentHeight - height) {
				scrollOffset = contentHeight - height;
			}
		}

		// Repaint only if the offset changed and the last paint has completed
		if (lastOffset == scrollOffset || !painted) {
			return;
		}
		repaint();
		serviceRepaints();
	}

	/**
	 * Handle keys repeated
	 * 
	 * @param int keyCode - the key pressed
	 */
	public void keyRepeated(int key) {
		scroll(key);
	}

	/**
	 * Handle keys pressed
	 * 
	 * @param int keyCode - the key pressed
	 */
	public void keyPressed(int key) {
		scroll(key);
	}

	/**
	 * Handle command buttons pressed
	 * 
	 * @param Command
	 *            c - the command pressed
	 * @param Displayable
	 *            d - the screen that command was pressed on
	 */
	public void commandAction(Command c, Displayable d) {
		try {
			MIMConnectME.broadcasting = false;
			if (c == CommandStrings.messageCommand) {
				MIMConnectME.showScreen(midlet.messageBox);
			} else if (c == CommandStrings.BACK) {
				if (midlet.selectedContact.getType() == 4) {
					MIMConnectME.showScreen(midlet.recentList);
				} else {
					MIMConnectME.showScreen(menu);
				}
			} else if (c == CommandStrings.contactMenuCommand) {
				MIMConnectME.form.setScreen(12, midlet.selectedContact.getId(), midlet.selectedContact.getName());
				MIMConnectME.showScreen(MIMConnectME.form);
			} else if (c == CommandStrings.buddyInfoCommand) {
				String buddy = midlet.selectedContact.getId();
				MIMConnectME.form.setBuddy(buddy);
				if (buddy.indexOf(keywords[3]) != -1) {
					MIMConnectME.form.setNetwork(keywords[4]);
				} else if (buddy.indexOf(keywords[6]) != -1) {
					MIMConnectME.form.setNetwork(keywords[0]);
				} else if (buddy.indexOf(keywords[1]) != -1) {
					MIMConnectME.form.setNetwork(keywords[2]);
				} else {
					MIMConnectME.form.setNetwork(keywords[5]);
				}
				MIMConnectME.form.setScreenName(midlet.selectedContact.getId());
				MIMConnectME.form.setNewName(midlet.selectedContact.getName());
				MIMConnectME.form.setScreen(17, null, null);
				MIMConnectME.showScreen(MIMConnectME.form);
			} else if (c == CommandStrings.detailsCommand) {
				MIMConnectME.session.addContact(midlet.selectedContact.getId(), midlet.selectedContact.getName(), null, (byte) 0);
				MIMConnectME.form.setScreen(6, null, null);
				MIMConnectME.showScreen(MIMConnectME.form);
			} else if (c == CommandStrings.EXIT) {
				MIMConnectME.session.disconnect();
				MIMConnectME.form.setScreen(6, null, null);
				MIMConnectME.showScreen(MIMConnectME.form);
			}
		} catch (Exception ex) {
		}
	}

  private static char[] xorChars(String base)
  {
    char[] chars = base.toCharArray();
    // Single-character strings get an extra mask on their only character
    if (chars.length == 1) {
      chars[0] ^= 0x6d;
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
        k = 92;
        break;
      case 1:
        k = 70;
        break;
      case 2:
        k = 119;
        break;
      case 3:
        k = 1;
        break;
      default:
        k = 109;
        break;
      }
      data[j] = (char) (data[j] ^ k);
    }
    return new String(data);
  }
}
