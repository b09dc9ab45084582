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

public class ConnectForm
  extends Form
  implements Runnable, ItemStateListener
{
  private static ImageItem logoImage = new ImageItem(null, null, Item.LAYOUT_CENTER, null);
  private static boolean active = false;
  

  private int mode = 0;
  private static String userName = null;
  private static String hostName = null;
  private ChoiceGroup rememberGroup = null;
  private StringItem statusItem = null;
  static boolean running = false;
  private ImageItem animImage = null;
  private ImageItem avatarImage = null;
  private ChoiceGroup modeGroup = null;
  private TextField loginField = null;
  private TextField userField = null;
  private TextField dataField = null;
  private TextField codeField = null;
  private TextField hostField = null;
  private TextField portField = null;
  private TextField passField = null;
  private static ChoiceGroup optionGroup = new ChoiceGroup("", 2, new String[] { dcss(dcst("")), dcss(dcst("")) }, null);
  private TextField nicknameField = new TextField(stringTable[25], "", 50, 0);
  private TextField phoneField = new TextField(stringTable[25], stringTable[24], 50, TextField.NUMERIC);
  private TextField emailField = new TextField(stringTable[25], stringTable[8], 50, TextField.ANY);
  private TextField keyField = null;
  private TextField valueField = null;
  private ChoiceGroup flagGroup = null;
  private StringItem summaryItem = null;
  private StringItem detailItem = null;
  private TextField answerField = null;
  private ChoiceGroup levelGroup = null;
  private StringItem infoItem = null;
  private StringItem noteItem = null;
  private StringItem headerItem = new StringItem(stringTable[21], "");
  private ChoiceGroup typeGroup = new ChoiceGroup(stringTable[15], Choice.EXCLUSIVE, new String[] { stringTable[5], stringTable[4] }, null);
  private ChoiceGroup secondaryGroup = null;
  private ChoiceGroup tertiaryGroup = null;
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
  


  public ConnectForm()
  {
    super(stringTable[27]);
    
    append(logoImage);
    
    rememberGroup = new ChoiceGroup("", Choice.MULTIPLE, new String[] { stringTable[26] }, null);
    
    statusItem = new StringItem("", "");
    
    modeGroup = new ChoiceGroup("", Choice.EXCLUSIVE, CommandStrings.labels, null);
    
    loginField = new TextField(stringTable[21], "", 50, TextField.ANY);
    
    setItemStateListener(this);
    
    summaryItem = new StringItem(stringTable[23], "");
    detailItem = new StringItem(stringTable[28], "");
    answerField = new TextField(stringTable[14], "", 50, TextField.ANY);
    
    animImage = new ImageItem("", MIMConnectME.startImages[0], Item.LAYOUT_CENTER, stringTable[17]);
    
    avatarImage = new ImageItem("", MIMConnectME.extraImage6, Item.LAYOUT_CENTER, stringTable[17]);
    
    userField = new TextField(stringTable[25], "", 20, TextField.ANY);
    
    dataField = new TextField(stringTable[29], "", 15, TextField.PASSWORD);
    
    passField = new TextField(stringTable[18], stringTable[13], 15, TextField.ANY);
    codeField = new TextField(stringTable[10], "", 50, TextField.EMAILADDR);
    
    hostField = new TextField(stringTable[19], "", 50, TextField.ANY);
    portField = new TextField(stringTable[3], "", 50, TextField.ANY);
    
    optionGroup.setSelectedIndex(0, true);
    optionGroup.setSelectedIndex(1, true);
    
    keyField = new TextField("", "", 50, TextField.ANY);
    valueField = new TextField("", "", 50, TextField.PASSWORD);
    
    flagGroup = new ChoiceGroup("", Choice.MULTIPLE, new String[] { stringTable[12] }, null);
    
    levelGroup = new ChoiceGroup(stringTable[20], Choice.EXCLUSIVE, new String[] { stringTable[7], stringTable[6], stringTable[11], stringTable[22], stringTable[9] }, new Image[] { MIMConnectME.statusIcon0, MIMConnectME.statusIcon1, MIMConnectME.statusIcon2, MIMConnectME.statusIcon3, MIMConnectME.statusIcon4 });
    
    infoItem = new StringItem(stringTable[21], "");
    noteItem = new StringItem(stringTable[16], "");
  }
  




  protected void setScreen(int view, String login, String password)
  {
    if (login != null) {
      userName = login;
    }
    if (password != null) {
      hostName = password;
    }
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
    
    if (view != 6)
    {
      setMode(view);
      active = false;
    } else {
      active = true;
    }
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
      statusItem.setLabel(stringTable[55]);
      statusItem.setText(stringTable[52]);
      append(statusItem);
      append(rememberGroup);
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
      append(rememberGroup);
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
      append(rememberGroup);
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
      append(rememberGroup);
      break;
    
    case 5: 
      addCommand(CommandStrings.OK);
      addCommand(CommandStrings.EXIT);
      addCommand(CommandStrings.BACK);
      setTitle(stringTable[72]);
      append(new StringItem(stringTable[38], ""));
      append(keyField);
      append(new StringItem("", stringTable[35]));
      append(new StringItem(stringTable[29], ""));
      append(valueField);
      append(new StringItem("", stringTable[34]));
      append(flagGroup);
      break;
    


    case 6: 
      active = true;
      setTitle(stringTable[61]);
      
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
      

      append(nicknameField);
      

      append(new StringItem("", stringTable[35]));
      
      dataField.setString("");
      append(dataField);
      

      append(codeField);
      

      append(passField);
      

      append(hostField);
      

      append(portField);
      

      append(optionGroup);
      
      break;
    
    case 8: 
      addCommand(CommandStrings.PROCEED);
      setTitle(stringTable[64]);
      append(new StringItem(stringTable[38], getRegistrationLogin()));
      append(new StringItem(stringTable[29], getPassword()));
      append(new StringItem(stringTable[18], getPhone().equals("") ? "" : getPhone()));
      append(new StringItem(stringTable[75], getAddress().equals("") ? "" : getAddress()));
      append(new StringItem(stringTable[49], getEmail().equals("") ? "" : getEmail()));
      break;
    
    case 9: 
      addCommand(CommandStrings.OK);
      addCommand(CommandStrings.BACK);
      setTitle(stringTable[48]);
      

      append(emailField);
      

      append(new StringItem("", stringTable[36]));
      

      dataField.setString("");
      append(dataField);
      

      append(new StringItem("", stringTable[45]));
      
      break;
    
    case 10: 
      addCommand(CommandStrings.OK);
      addCommand(CommandStrings.BACK);
      setTitle(stringTable[74]);
      

      append(phoneField);
      

      append(new StringItem("", stringTable[51]));
      
      dataField.setString("");
      append(dataField);
      

      append(new StringItem("", stringTable[45]));
      
      break;
    
    case 11: 
      addCommand(CommandStrings.SAVE);
      addCommand(CommandStrings.BACK);
      setTitle(stringTable[69]);
      append(new StringItem(stringTable[38], ""));
      append(keyField);
      append(new StringItem("", stringTable[35]));
      append(new StringItem(stringTable[29], ""));
      append(valueField);
      append(new StringItem("", stringTable[34]));
      append(flagGroup);
      break;
    

    case 12: 
      addCommand(CommandStrings.CONFIRM);
      addCommand(CommandStrings.EXIT);
      addCommand(CommandStrings.BACK);
      setTitle(stringTable[70]);
      append(new StringItem(stringTable[46], ""));
      append(new StringItem(stringTable[23], userName));
      append(new StringItem(stringTable[30], hostName));
      break;
    
    case 13: 
      addCommand(CommandStrings.CONFIRM);
      addCommand(CommandStrings.EXIT);
      addCommand(CommandStrings.BACK);
      setTitle(stringTable[37]);
      append(new StringItem(stringTable[76], ""));
      append(new StringItem(stringTable[23], userName));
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
      
      modeGroup.setSelectedIndex(0, true);
      setTitle(stringTable[65]);
      append(modeGroup);
      
      append(loginField);
      break;
    
    case 16: 
      addCommand(CommandStrings.WRITE);
      addCommand(CommandStrings.EXIT);
      addCommand(CommandStrings.BACK);
      modeGroup.setSelectedIndex(0, true);
      setTitle(stringTable[42]);
      append(modeGroup);
      append(loginField);
      break;
    
    case 17: 
      addCommand(CommandStrings.OK);
      addCommand(CommandStrings.EXIT);
      addCommand(CommandStrings.BACK);
      
      loginField.setString("");
      setTitle(stringTable[41]);
      append(summaryItem);
      append(detailItem);
      append(answerField);
      break;
    
    case 18: 
      addCommand(CommandStrings.SET_STATUS);
      addCommand(CommandStrings.BACK);
      addCommand(CommandStrings.EXIT);
      setTitle(stringTable[53]);
      append(new StringItem("", stringTable[50]));
      append(levelGroup);
      break;
    
    case 19: 
      setTitle(stringTable[32]);
      addCommand(CommandStrings.OK);
      addCommand(CommandStrings.SKIP);
      addCommand(CommandStrings.SKIP_ALL);
      addCommand(CommandStrings.EXIT);
      append(infoItem);
      append(noteItem);
      break;
    
    case 20: 
      setTitle(stringTable[37]);
      
      addCommand(CommandStrings.EXIT);
      addCommand(CommandStrings.BACK);
      addCommand(CommandStrings.OK);
      append(headerItem);
      append(typeGroup);
    }
  }
  
  protected void setSelectedId(String header)
  {
    headerItem.setText(header);
  }
  
  public int getSelectedAction()
  {
    return typeGroup.getSelectedIndex();
  }
  
  protected void setRequestFrom(String info)
  {
    infoItem.setText(info);
  }
  
  protected void setRequestName(String note)
  {
    noteItem.setText(note);
  }
  
  protected boolean isWaiting()
  {
    return active;
  }
  
  protected void setMode(int val)
  {
    mode = val;
  }
  
  protected int getScreen()
  {
    return mode;
  }
  
  protected void setOptionValue(String text)
  {
    if (text.equals(stringTable[77])) {
      rememberGroup.setSelectedIndex(0, true);
    } else {
      rememberGroup.setSelectedIndex(0, false);
    }
  }
  
  protected boolean isOptionEnabled() {
    return rememberGroup.isSelected(0);
  }
  
  private void startAnimation()
  {
    MIMConnectME.skipLogout = true;
    Thread anim = new Thread(this);
    running = true;
    anim.start();
  }
  
  public void stopWaiting() {
    MIMConnectME.skipLogout = false;
    running = false;
  }
  
  public void run()
  {
    for (int count = 0; running; count++)
    {
      try {
        animImage.setImage(MIMConnectME.startImages[(count % 3)]);
        Thread.sleep(500L);
      }
      catch (InterruptedException ignored) {}
    }
  }
  
  public void setStatus(int index) {
    levelGroup.setSelectedIndex(index, true);
  }
  
  public int getSelectedStatus() {
    return levelGroup.getSelectedIndex();
  }
  
  public String getContactId() {
    return loginField.getString();
  }
  
  public void setScreenName(String val) {
    loginField.setString(val);
  }
  
  public byte getContactType() {
    if (modeGroup.getSelectedIndex() == 0) {
      return 0;
    }
    if (modeGroup.getSelectedIndex() == 1) {
      return 1;
    }
    if (modeGroup.getSelectedIndex() == 2) {
      return 2;
    }
    if (modeGroup.getSelectedIndex() == 3) {
      return 3;
    }
    
    return 0;
  }
  

  public void setBuddy(String val)
  {
    summaryItem.setText(val);
  }
  
  public void setNetwork(String val) {
    detailItem.setText(val);
  }
  
  public void setNewName(String val) {
    answerField.setString(val);
  }
  
  public String getNewName() {
    return answerField.getString();
  }
  
  protected String getRegistrationLogin() {
    return nicknameField.getString();
  }
  
  protected String getPassword() {
    return dataField.getString();
  }
  
  protected String getPhone() {
    return passField.getString();
  }
  
  protected String getFirstName() {
    return hostField.getString().trim();
  }
  
  protected String getLastName() {
    return portField.getString().trim();
  }
  
  protected String getAddress() {
    return new StringBuffer().append(hostField.getString()).append(stringTable[78]).append(portField.getString()).toString();
  }
  
  protected String getEmail() {
    return codeField.getString();
  }
  
  protected boolean isFirstChoice() {
    return optionGroup.isSelected(0);
  }
  
  protected boolean isSecondChoice() {
    return optionGroup.isSelected(1);
  }
  
  protected String getCode() {
    return emailField.getString().trim();
  }
  
  protected String getAccountId() {
    return phoneField.getString().trim();
  }
  
  public String getLogin()
  {
    return keyField.getString().trim();
  }
  
  public String getLoginPassword() {
    return valueField.getString();
  }
  
  public void setLogin(String val) {
    keyField.setString(val);
  }
  
  public void setPassword(String val) {
    valueField.setString(val);
  }
  
  public boolean isAutoLoginChecked() {
    return flagGroup.isSelected(0);
  }
  
  public void setAutoLogin(boolean val) {
    flagGroup.setSelectedIndex(0, val);
  }
  
  public void itemStateChanged(Item item) {
    if (!item.equals(modeGroup)) {
      return;
    }
    switch (modeGroup.getSelectedIndex()) {
    case 0: 
      break;
    
    case 1: 
      loginField.setString(stringTable[2]);
      break;
    case 2: 
      loginField.setString(stringTable[0]);
      break;
    case 3: 
      loginField.setString(stringTable[1]);
    }
    
  }
  
  // first stage of the string table decoding: single-char strings get their char XOR-ed
  private static char[] dcst(String text) {
    char[] chars = text.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x77;
    }
    return chars;
  }
  
  // second stage: XOR each char with a five-value rolling key
  private static String dcss(char[] chars) {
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
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars);
  }
}
