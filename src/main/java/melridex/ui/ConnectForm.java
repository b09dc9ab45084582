/*
 * Builds one MIDP Form and reuses it for many numbered screens. setScreen removes the commands and
 * every item after the logo, then appends the items and commands of the chosen view and records
 * the view number. The getters and setters read and preset the input items that those views show.
 * Static fields keep the remembered contact and the waiting and animation flags; view 6 starts a
 * thread that cycles the animation frames until stopWaiting clears the flag. Labels come from
 * stringTable, which is built at class load by passing each entry through dcst and then dcss.
 */
package melridex.ui;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Form that is also the Runnable for the wait-screen animation thread and its own
 * ItemStateListener, so it can prefill the contact id when the contact type changes.
 */
public class ConnectForm
  extends Form
  implements Runnable, ItemStateListener
{
  /**
   * Appended first by the constructor, so it sits at index 0 and is the one item that setScreen
   * never deletes; it is created without an image.
   */
  private static ImageItem logoImage = new ImageItem(null, null, Item.LAYOUT_CENTER, null);
  /**
   * True only while view 6 is shown; setScreen sets it and isWaiting reports it.
   */
  private static boolean waiting = false;
  

  /**
   * Last view number passed to setScreen other than 6, returned by getScreen.
   */
  private int mode = 0;
  /**
   * Static, so it is kept across setScreen calls; it changes only when a non-null id is passed,
   * and views 12 and 13 display it.
   */
  private static String contactId = null;
  private static String contactName = null;
  private ChoiceGroup optionGroup = null;
  private StringItem statusItem = null;
  /**
   * Loop flag for run; startAnimation sets it and stopWaiting clears it, which ends the animation
   * thread.
   */
  static boolean running = false;
  private ImageItem animImage = null;
  private ImageItem avatarImage = null;
  private ChoiceGroup contactTypeGroup = null;
  private TextField contactIdField = null;
  private TextField userField = null;
  private TextField passwordField = null;
  private TextField emailField = null;
  private TextField firstNameField = null;
  private TextField lastNameField = null;
  private TextField phoneField = null;
  /**
   * Static two-option multiple choice; index 0 is read by isLinkEmailChecked and index 1 by
   * isLinkPhoneChecked.
   */
  private static ChoiceGroup linkChoiceGroup = new ChoiceGroup("", Choice.MULTIPLE, new String[] { dcss(dcst("")), dcss(dcst("")) }, null);
  /**
   * These initializers can index stringTable because static initialization has finished before any
   * instance is built.
   */
  private TextField registrationLoginField = new TextField(stringTable[25], "", 50, TextField.ANY);
  private TextField linkPhoneField = new TextField(stringTable[25], stringTable[24], 50, TextField.NUMERIC);
  private TextField linkEmailField = new TextField(stringTable[25], stringTable[8], 50, TextField.ANY);
  private TextField loginField = null;
  private TextField loginPasswordField = null;
  private ChoiceGroup autoLoginGroup = null;
  private StringItem buddyItem = null;
  private StringItem networkItem = null;
  private TextField newNameField = null;
  private ChoiceGroup statusGroup = null;
  private StringItem requestFromItem = null;
  private StringItem requestNameItem = null;
  /**
   * Shown with actionGroup on view 20; setSelectedId fills its text.
   */
  private StringItem selectedIdItem = new StringItem(stringTable[21], "");
  /**
   * Exclusive choice with two options whose index is returned as-is by getSelectedAction.
   */
  private ChoiceGroup actionGroup = new ChoiceGroup(stringTable[15], Choice.EXCLUSIVE, new String[] { stringTable[5], stringTable[4] }, null);
  private ChoiceGroup secondaryGroup = null;
  private ChoiceGroup tertiaryGroup = null;
  /**
   * 79 entries, indices 0 to 78, each passed through dcst and then dcss at class load; the whole
   * class refers to them by fixed index, so inserting or reordering entries shifts every label.
   */
  private static String[] stringTable = {
    dcss(dcst("")), dcss(dcst("")), dcss(dcst("")), dcss(dcst("")), dcss(dcst("")),
    dcss(dcst("")), dcss(dcst("")), dcss(dcst("")), dcss(dcst("")), dcss(dcst("")),
    dcss(dcst("")), dcss(dcst("")), dcss(dcst("")), dcss(dcst("")), dcss(dcst("")),
    dcss(dcst("")), dcss(dcst("")), dcss(dcst("")), dcss(dcst("")), dcss(dcst("")),
    dcss(dcst("")), dcss(dcst("")), dcss(dcst("")), dcss(dcst("")), dcss(dcst("")),
    dcss(dcst("")), dcss(dcst("")), dcss(dcst("")), dcss(dcst("")), dcss(dcst("")),
    dcss(dcst("")), dcss(dcst("")), dcss(dcst("")), dcss(dcst("")), dcss(dcst("")),
    dcss(dcst("")), dcss(dcst("")), dcss(dcst("")), dcss(dcst("")), dcss(dcst("")),
    dcss(dcst("")), dcss(dcst("")), dcss(dcst("")), dcss(dcst("")), dcss(dcst("")),
    dcss(dcst("")), dcss(dcst("")), dcss(dcst("")), dcss(dcst("")), dcss(dcst("")),
    dcss(dcst("")), dcss(dcst("")), dcss(dcst("")), dcss(dcst("")), dcss(dcst("")),
    dcss(dcst("")), dcss(dcst("")), dcss(dcst("")), dcss(dcst("")), dcss(dcst("")),
    dcss(dcst("")), dcss(dcst("")), dcss(dcst("")), dcss(dcst("")), dcss(dcst("")),
    dcss(dcst("")), dcss(dcst("")), dcss(dcst("")), dcss(dcst("")), dcss(dcst("")),
    dcss(dcst("")), dcss(dcst("")), dcss(dcst("")), dcss(dcst("")), dcss(dcst("")),
    dcss(dcst("")), dcss(dcst("")), dcss(dcst("")), dcss(dcst("")) };
  


  /**
   * Creates each reusable item once; later views append the same instances, so text typed into a
   * field is still there when the user returns to a view that shows it.
   */
  public ConnectForm()
  {
    super(stringTable[27]);
    
    append(logoImage);
    
    optionGroup = new ChoiceGroup("", Choice.MULTIPLE, new String[] { stringTable[26] }, null);
    
    statusItem = new StringItem("", "");
    
    contactTypeGroup = new ChoiceGroup("", Choice.EXCLUSIVE, CommandStrings.labels, null);
    
    contactIdField = new TextField(stringTable[21], "", 50, TextField.ANY);
    
    // Registers this form so itemStateChanged runs when the user changes an item; MIDP does not
    // call it for changes the code makes itself.
    setItemStateListener(this);
    
    buddyItem = new StringItem(stringTable[23], "");
    networkItem = new StringItem(stringTable[28], "");
    newNameField = new TextField(stringTable[14], "", 50, TextField.ANY);
    
    // Starts on frame 0; run later cycles frames 0 to 2 of MIMConnectME.startImages.
    animImage = new ImageItem("", MIMConnectME.startImages[0], Item.LAYOUT_CENTER, stringTable[17]);
    
    avatarImage = new ImageItem("", MIMConnectME.extraImage6, Item.LAYOUT_CENTER, stringTable[17]);
    
    userField = new TextField(stringTable[25], "", 20, TextField.ANY);
    
    passwordField = new TextField(stringTable[29], "", 15, TextField.PASSWORD);
    
    phoneField = new TextField(stringTable[18], stringTable[13], 15, TextField.ANY);
    emailField = new TextField(stringTable[10], "", 50, TextField.EMAILADDR);
    
    firstNameField = new TextField(stringTable[19], "", 50, TextField.ANY);
    lastNameField = new TextField(stringTable[3], "", 50, TextField.ANY);
    
    // Both link options start checked; since the group is static, each new ConnectForm checks them
    // again.
    linkChoiceGroup.setSelectedIndex(0, true);
    linkChoiceGroup.setSelectedIndex(1, true);
    
    loginField = new TextField("", "", 50, TextField.ANY);
    loginPasswordField = new TextField("", "", 50, TextField.PASSWORD);
    
    autoLoginGroup = new ChoiceGroup("", Choice.MULTIPLE, new String[] { stringTable[12] }, null);
    
    // Five options paired with five icons; setStatus and getSelectedStatus use these positions, 0
    // to 4.
    statusGroup = new ChoiceGroup(stringTable[20], Choice.EXCLUSIVE, new String[] { stringTable[7], stringTable[6], stringTable[11], stringTable[22], stringTable[9] }, new Image[] { MIMConnectME.statusIcon0, MIMConnectME.statusIcon1, MIMConnectME.statusIcon2, MIMConnectME.statusIcon3, MIMConnectME.statusIcon4 });
    
    requestFromItem = new StringItem(stringTable[21], "");
    requestNameItem = new StringItem(stringTable[16], "");
  }
  




  /**
   * Rebuilds the form for view number view; a non-null id or name replaces the remembered contact,
   * and null keeps the earlier one.
   */
  protected void setScreen(int view, String id, String name)
  {
    if (id != null) {
      contactId = id;
    }
    if (name != null) {
      contactName = name;
    }
    // Removes every command that any view adds, so only the new view's commands remain; removing a
    // command the form does not hold has no effect in MIDP.
    removeCommand(CommandStrings.EDIT);
    removeCommand(CommandStrings.OK);
    removeCommand(CommandStrings.EXIT);
    removeCommand(CommandStrings.BACK);
    removeCommand(CommandStrings.CONFIRM);
    removeCommand(CommandStrings.PROCEED);
    removeCommand(CommandStrings.SKIP);
    removeCommand(CommandStrings.WRITE);
    removeCommand(CommandStrings.SAVE);
    removeCommand(CommandStrings.SET_STATUS);
    removeCommand(CommandStrings.SKIP_ALL);
    removeCommand(CommandStrings.CANCEL_CONNECTION);
    removeCommand(List.SELECT_COMMAND);
    removeCommand(CommandStrings.firstStopCommand);
    // keep only the logo item, drop everything appended after it
    for (int i = size(); i > 1; i = size()) {
      delete(i - 1);
    }
    
    // View 6 leaves mode untouched, so after setScreen(5) then setScreen(6), getScreen() still
    // returns 5 while isWaiting() returns true; any other view updates mode and clears waiting.
    if (view != 6)
    {
      setMode(view);
      waiting = false;
    } else {
      waiting = true;
    }
    // A view number with no case still clears the form and sets mode, leaving only the logo and no
    // commands.
    switch (view)
    {
    case 0: 
      addCommand(CommandStrings.BACK);
      setTitle(stringTable[68]);
      
      append(new StringItem(stringTable[67], stringTable[57]));
      append(new StringItem(stringTable[39], stringTable[47]));
      append(new StringItem("", stringTable[73]));
      append(new ImageItem("", MIMConnectME.extraImage1, Item.LAYOUT_CENTER, ""));
      append(new ImageItem("", MIMConnectME.statusIcon1, Item.LAYOUT_CENTER, ""));
      append(new ImageItem("", MIMConnectME.statusIcon2, Item.LAYOUT_CENTER, ""));
      append(new ImageItem("", MIMConnectME.statusIcon3, Item.LAYOUT_CENTER, ""));
      append(new ImageItem("", MIMConnectME.statusIcon4, Item.LAYOUT_CENTER, ""));
      append(new ImageItem("", MIMConnectME.statusIcon5, Item.LAYOUT_CENTER, ""));
      append(new StringItem("", stringTable[66]));
      
      break;
    case 1: 
      
      addCommand(CommandStrings.EDIT);
      addCommand(CommandStrings.OK);
      addCommand(CommandStrings.EXIT);
      addCommand(CommandStrings.BACK);
      setTitle(stringTable[60]);
      // Views 1 to 4 show the same statusItem and optionGroup with the same four commands; only
      // the title, label and text differ.
      statusItem.setLabel(stringTable[55]);
      statusItem.setText(stringTable[52]);
      append(statusItem);
      append(optionGroup);
      break;
    
    case 2: 
      
      setTitle(stringTable[60]);
      
      addCommand(CommandStrings.EDIT);
      addCommand(CommandStrings.OK);
      addCommand(CommandStrings.EXIT);
      addCommand(CommandStrings.BACK);
      statusItem.setLabel(stringTable[62]);
      statusItem.setText(stringTable[31]);
      append(statusItem);
      append(optionGroup);
      break;
    



    case 3: 
      
      setTitle(stringTable[60]);
      
      addCommand(CommandStrings.EDIT);
      addCommand(CommandStrings.OK);
      addCommand(CommandStrings.EXIT);
      addCommand(CommandStrings.BACK);
      statusItem.setLabel(stringTable[59]);
      statusItem.setText(stringTable[71]);
      append(statusItem);
      append(optionGroup);
      break;
    




    case 4: 
      addCommand(CommandStrings.EDIT);
      addCommand(CommandStrings.OK);
      addCommand(CommandStrings.EXIT);
      addCommand(CommandStrings.BACK);
      setTitle(stringTable[60]);
      statusItem.setLabel(stringTable[56]);
      statusItem.setText(stringTable[63]);
      append(statusItem);
      append(optionGroup);
      break;
    
    // Views 5 and 11 show the same login items; view 5 offers OK and EXIT, view 11 offers SAVE.
    case 5: 
      addCommand(CommandStrings.OK);
      addCommand(CommandStrings.EXIT);
      addCommand(CommandStrings.BACK);
      setTitle(stringTable[72]);
      append(new StringItem(stringTable[38], ""));
      append(loginField);
      append(new StringItem("", stringTable[35]));
      append(new StringItem(stringTable[29], ""));
      append(loginPasswordField);
      append(new StringItem("", stringTable[34]));
      append(autoLoginGroup);
      break;
    


    case 6: 
      waiting = true;
      setTitle(stringTable[61]);
      
      // Form.append(String) wraps each string in a new StringItem; the two images follow, then the
      // animation thread starts.
      append(stringTable[43]);
      append(stringTable[43]);
      append(stringTable[43]);
      append(stringTable[43]);
      append(stringTable[43]);
      append(animImage);
      append(avatarImage);
      startAnimation();
      break;
    

    case 7: 
      addCommand(CommandStrings.OK);
      addCommand(CommandStrings.BACK);
      setTitle(stringTable[54]);
      

      append(registrationLoginField);
      

      append(new StringItem("", stringTable[35]));
      
      // The same passwordField is used by views 7, 9 and 10 and is cleared each time one of them
      // is shown, so getPassword returns what was typed on the most recent of these views.
      passwordField.setString("");
      append(passwordField);
      

      append(emailField);
      

      append(phoneField);
      

      append(firstNameField);
      

      append(lastNameField);
      

      append(linkChoiceGroup);
      
      break;
    
    case 8: 
      addCommand(CommandStrings.PROCEED);
      setTitle(stringTable[64]);
      // Read-only summary of the values entered on view 7, read straight from those fields.
      append(new StringItem(stringTable[38], getRegistrationLogin()));
      append(new StringItem(stringTable[29], getPassword()));
      append(new StringItem(stringTable[18], getPhone().equals("") ? "" : getPhone()));
      // getNickname joins first and last name around stringTable[78] without trimming either part.
      append(new StringItem(stringTable[75], getNickname().equals("") ? "" : getNickname()));
      append(new StringItem(stringTable[49], getEmail().equals("") ? "" : getEmail()));
      break;
    
    case 9: 
      addCommand(CommandStrings.OK);
      addCommand(CommandStrings.BACK);
      setTitle(stringTable[48]);
      

      append(linkEmailField);
      

      append(new StringItem("", stringTable[36]));
      

      passwordField.setString("");
      append(passwordField);
      

      append(new StringItem("", stringTable[45]));
      
      break;
    
    case 10: 
      addCommand(CommandStrings.OK);
      addCommand(CommandStrings.BACK);
      setTitle(stringTable[74]);
      

      append(linkPhoneField);
      

      append(new StringItem("", stringTable[51]));
      
      passwordField.setString("");
      append(passwordField);
      

      append(new StringItem("", stringTable[45]));
      
      break;
    
    case 11: 
      addCommand(CommandStrings.SAVE);
      addCommand(CommandStrings.BACK);
      setTitle(stringTable[69]);
      append(new StringItem(stringTable[38], ""));
      append(loginField);
      append(new StringItem("", stringTable[35]));
      append(new StringItem(stringTable[29], ""));
      append(loginPasswordField);
      append(new StringItem("", stringTable[34]));
      append(autoLoginGroup);
      break;
    

    case 12: 
      addCommand(CommandStrings.CONFIRM);
      addCommand(CommandStrings.EXIT);
      addCommand(CommandStrings.BACK);
      setTitle(stringTable[70]);
      append(new StringItem(stringTable[46], ""));
      // Shows the remembered contact, which stays null until a setScreen call passes a non-null
      // id.
      append(new StringItem(stringTable[23], contactId));
      append(new StringItem(stringTable[30], contactName));
      break;
    
    case 13: 
      addCommand(CommandStrings.CONFIRM);
      addCommand(CommandStrings.EXIT);
      addCommand(CommandStrings.BACK);
      setTitle(stringTable[37]);
      append(new StringItem(stringTable[76], ""));
      append(new StringItem(stringTable[23], contactId));
      append(stringTable[43]);
      append(new StringItem(stringTable[58], ""));
      break;
    
    case 14: 
      addCommand(CommandStrings.CONFIRM);
      addCommand(CommandStrings.EXIT);
      addCommand(CommandStrings.BACK);
      setTitle(stringTable[40]);
      append(new StringItem(stringTable[33], ""));
      append(stringTable[43]);
      append(stringTable[43]);
      append(stringTable[43]);
      append(new StringItem(stringTable[44], ""));
      break;
    
    case 15: 
      addCommand(CommandStrings.OK);
      addCommand(CommandStrings.EXIT);
      addCommand(CommandStrings.BACK);
      
      // Resets the type to the first option on each visit; because this is a programmatic change,
      // itemStateChanged does not run and contactIdField keeps its current text.
      contactTypeGroup.setSelectedIndex(0, true);
      setTitle(stringTable[65]);
      append(contactTypeGroup);
      
      append(contactIdField);
      break;
    
    case 16: 
      addCommand(CommandStrings.WRITE);
      addCommand(CommandStrings.EXIT);
      addCommand(CommandStrings.BACK);
      contactTypeGroup.setSelectedIndex(0, true);
      setTitle(stringTable[42]);
      append(contactTypeGroup);
      append(contactIdField);
      break;
    
    case 17: 
      addCommand(CommandStrings.OK);
      addCommand(CommandStrings.EXIT);
      addCommand(CommandStrings.BACK);
      
      // Clears contactIdField although this view does not show it, so the next visit to view 15 or
      // 16 starts empty.
      contactIdField.setString("");
      setTitle(stringTable[41]);
      append(buddyItem);
      append(networkItem);
      append(newNameField);
      break;
    
    case 18: 
      addCommand(CommandStrings.SET_STATUS);
      addCommand(CommandStrings.BACK);
      addCommand(CommandStrings.EXIT);
      setTitle(stringTable[53]);
      append(new StringItem("", stringTable[50]));
      append(statusGroup);
      break;
    
    case 19: 
      setTitle(stringTable[32]);
      addCommand(CommandStrings.OK);
      addCommand(CommandStrings.SKIP);
      addCommand(CommandStrings.SKIP_ALL);
      addCommand(CommandStrings.EXIT);
      append(requestFromItem);
      append(requestNameItem);
      break;
    
    case 20: 
      setTitle(stringTable[37]);
      
      addCommand(CommandStrings.EXIT);
      addCommand(CommandStrings.BACK);
      addCommand(CommandStrings.OK);
      append(selectedIdItem);
      append(actionGroup);
    }
  }
  
  protected void setSelectedId(String id)
  {
    selectedIdItem.setText(id);
  }
  
  public int getSelectedAction()
  {
    return actionGroup.getSelectedIndex();
  }
  
  protected void setRequestFrom(String from)
  {
    requestFromItem.setText(from);
  }
  
  protected void setRequestName(String name)
  {
    requestNameItem.setText(name);
  }
  
  protected boolean isWaiting()
  {
    return waiting;
  }
  
  protected void setMode(int val)
  {
    mode = val;
  }
  
  protected int getScreen()
  {
    return mode;
  }
  
  /**
   * Checks optionGroup's single option only when text equals stringTable[77] and unchecks it
   * otherwise; a null text throws NullPointerException.
   */
  protected void setOptionValue(String text)
  {
    if (text.equals(stringTable[77])) {
      optionGroup.setSelectedIndex(0, true);
    } else {
      optionGroup.setSelectedIndex(0, false);
    }
  }
  
  protected boolean isOptionEnabled() {
    return optionGroup.isSelected(0);
  }
  
  /**
   * Sets MIMConnectME.skipLogout before the thread starts, and stopWaiting clears it again.
   */
  private void startAnimation()
  {
    MIMConnectME.skipLogout = true;
    // The thread runs this form's run method and shares the static running flag with it.
    Thread anim = new Thread(this);
    running = true;
    anim.start();
  }
  
  /**
   * Only clears the flags; the animation thread sees running as false after its current sleep of
   * up to 500 ms and then ends.
   */
  public void stopWaiting() {
    MIMConnectME.skipLogout = false;
    running = false;
  }
  
  /**
   * Swaps animImage to the next frame every 500 ms for as long as running stays true.
   */
  public void run()
  {
    for (int count = 0; running; count++)
    {
      try {
        // count % 3 yields frames 0, 1, 2, 0, and so on, so startImages must hold at least three
        // images.
        animImage.setImage(MIMConnectME.startImages[(count % 3)]);
        Thread.sleep(500L);
      }
      catch (InterruptedException ignored) {}
    }
  }
  
  public void setStatus(int index) {
    statusGroup.setSelectedIndex(index, true);
  }
  
  public int getSelectedStatus() {
    return statusGroup.getSelectedIndex();
  }
  
  public String getContactId() {
    return contactIdField.getString();
  }
  
  public void setScreenName(String val) {
    contactIdField.setString(val);
  }
  
  /**
   * Returns the selected index 0 to 3 as a byte; any other index, including -1 when nothing is
   * selected, falls through to 0. Example: index 2 returns 2.
   */
  public byte getContactType() {
    if (contactTypeGroup.getSelectedIndex() == 0) {
      return 0;
    }
    if (contactTypeGroup.getSelectedIndex() == 1) {
      return 1;
    }
    if (contactTypeGroup.getSelectedIndex() == 2) {
      return 2;
    }
    if (contactTypeGroup.getSelectedIndex() == 3) {
      return 3;
    }
    
    return 0;
  }
  

  public void setBuddy(String val)
  {
    buddyItem.setText(val);
  }
  
  public void setNetwork(String val) {
    networkItem.setText(val);
  }
  
  public void setNewName(String val) {
    newNameField.setString(val);
  }
  
  public String getNewName() {
    return newNameField.getString();
  }
  
  protected String getRegistrationLogin() {
    return registrationLoginField.getString();
  }
  
  protected String getPassword() {
    return passwordField.getString();
  }
  
  protected String getPhone() {
    return phoneField.getString();
  }
  
  protected String getFirstName() {
    // Trimmed, unlike getNickname, which uses the raw text of both name fields.
    return firstNameField.getString().trim();
  }
  
  protected String getLastName() {
    return lastNameField.getString().trim();
  }
  
  protected String getNickname() {
    return new StringBuffer().append(firstNameField.getString()).append(stringTable[78]).append(lastNameField.getString()).toString();
  }
  
  protected String getEmail() {
    return emailField.getString();
  }
  
  protected boolean isLinkEmailChecked() {
    return linkChoiceGroup.isSelected(0);
  }
  
  protected boolean isLinkPhoneChecked() {
    return linkChoiceGroup.isSelected(1);
  }
  
  protected String getLinkEmail() {
    // Trimmed, so a value of spaces only reads as an empty string.
    return linkEmailField.getString().trim();
  }
  
  protected String getLinkPhone() {
    return linkPhoneField.getString().trim();
  }
  
  public String getLogin()
  {
    // Trimmed, while getLoginPassword returns the password exactly as typed.
    return loginField.getString().trim();
  }
  
  public String getLoginPassword() {
    return loginPasswordField.getString();
  }
  
  public void setLogin(String val) {
    loginField.setString(val);
  }
  
  public void setLoginPassword(String val) {
    loginPasswordField.setString(val);
  }
  
  public boolean isAutoLoginChecked() {
    return autoLoginGroup.isSelected(0);
  }
  
  public void setAutoLogin(boolean val) {
    autoLoginGroup.setSelectedIndex(0, val);
  }
  
  /**
   * Reacts only to user changes of contactTypeGroup and ignores every other item.
   */
  public void itemStateChanged(Item item) {
    if (!item.equals(contactTypeGroup)) {
      return;
    }
    // Type 0 leaves the field as it is; types 1, 2 and 3 replace its text with table entries 2, 0
    // and 1.
    switch (contactTypeGroup.getSelectedIndex()) {
    case 0: 
      break;
    
    case 1: 
      contactIdField.setString(stringTable[2]);
      break;
    case 2: 
      contactIdField.setString(stringTable[0]);
      break;
    case 3: 
      contactIdField.setString(stringTable[1]);
    }
    
  }
  
  // first stage of the string table decoding: single-char strings get their char XOR-ed
  private static char[] dcst(String text) {
    char[] chars = text.toCharArray();
    if (chars.length == 1) {
      // The char is then XOR-ed again by dcss with key 47 at position 0, so its net change is an
      // XOR with 119 ^ 47 = 88.
      chars[0] ^= 0x77;
    }
    return chars;
  }
  
  // second stage: XOR each char with a five-value rolling key
  private static String dcss(char[] chars) {
    // Works in place on the array from dcst and returns a new String built from it. Example: the
    // char at index 7 uses 7 % 5 = 2, so its key is 70.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 47;
        break;
      case 1:
        key = 54;
        break;
      case 2:
        key = 70;
        break;
      case 3:
        key = 19;
        break;
      default:
        key = 119;
        break;
      }
      // XOR with the same key again would restore the original char.
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars);
  }
}
