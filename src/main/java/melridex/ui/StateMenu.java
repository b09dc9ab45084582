/*
 * Builds an implicit-choice list screen whose title, items, icons and Back/Exit commands depend on
 * a state byte passed to setMode. Its seventeen labels are built once at class load by passing
 * each string through toKeyedChars and then xorDecode, and the constructor uses the last of them
 * as the first title. Each setMode call empties the list before refilling it, so calls can repeat
 * in any order. Icons come from static images on MIMConnectME and commands come from
 * CommandStrings.
 */
package melridex.ui;

import javax.microedition.lcdui.List;

public class StateMenu extends List {

    private static String[] labels = {
            xorDecode(toKeyedChars("")),                       //  0
            xorDecode(toKeyedChars("")),                      //1
            xorDecode(toKeyedChars("")),             //    2
            xorDecode(toKeyedChars("")),                  //    3
            xorDecode(toKeyedChars("")),            //4
            xorDecode(toKeyedChars("")),          //            5
            xorDecode(toKeyedChars("")),   //6
            xorDecode(toKeyedChars("")),                 //7
            xorDecode(toKeyedChars("")),        //8
            xorDecode(toKeyedChars("")),          //9
            xorDecode(toKeyedChars("")),          //        10
            xorDecode(toKeyedChars("")),  //11
            xorDecode(toKeyedChars("")),      //12
            xorDecode(toKeyedChars("")),        //13
            xorDecode(toKeyedChars("")),             //14
            xorDecode(toKeyedChars("")),  //15
            xorDecode(toKeyedChars("")),               //        16
    };

    // the state the menu was last built for; the titles are all alike
    byte state;

    /**
     * Starts with Back and Exit removed, which matches the command set that state 1 uses.
     */
    public StateMenu() {
        super(labels[16], List.IMPLICIT);
        this.addCommand(List.SELECT_COMMAND);

        this.removeCommand(CommandStrings.BACK);
        this.removeCommand(CommandStrings.EXIT);
    }

    // Clears the list, then fills it for the given state; unknown states leave it empty.
    protected void setMode(byte state) {
        this.state = state;
        // Deletes from the last index and re-reads size on each pass, so no index shifts under the
        // loop and the list always ends empty.
        int size = this.size();
        while (size > 0) {
            this.delete(size - 1);
            size = this.size();
        }
        switch (state) {
            // State 1 drops Back and Exit and shows three items with their own images; states 2
            // and 4 show edit icons and state 3 shows add icons.
            case 1:
                this.removeCommand(CommandStrings.BACK);
                this.removeCommand(CommandStrings.EXIT);
                this.setTitle(labels[11]);
                this.append(labels[10], MIMConnectME.extraImage7);
                this.append(labels[13], MIMConnectME.extraImage8);
                this.append(labels[15], MIMConnectME.extraImage9);
                break;
            case 2:
                this.addCommand(CommandStrings.BACK);
                this.addCommand(CommandStrings.EXIT);
                this.setTitle(labels[0]);
                this.append(labels[7], MIMConnectME.iconEdit);
                this.append(labels[1], MIMConnectME.iconEdit);
                this.append(labels[3], MIMConnectME.iconEdit);
                this.append(labels[9], MIMConnectME.iconEdit);
                break;
            // State 3 falls through to share this case. State 4 is handled inside the if and
            // breaks early, so only state 3 reaches the add-icon block below.
            case 3:
            case 4:
                if (state == 4) {
                    this.addCommand(CommandStrings.BACK);
                    this.addCommand(CommandStrings.EXIT);
                    this.setTitle(labels[12]);
                    this.append(labels[2], MIMConnectME.iconEdit);
                    this.append(labels[4], MIMConnectME.iconEdit);
                    break;
                }
                this.addCommand(CommandStrings.BACK);
                this.addCommand(CommandStrings.EXIT);
                this.setTitle(labels[5]);
                this.append(labels[6], MIMConnectME.iconAdd);
                this.append(labels[8], MIMConnectME.iconAdd);
                this.append(labels[14], MIMConnectME.iconAdd);
                break;
        }
    }

    // A one-character string gets an extra XOR on its first char; others come back as they are.
    private static char[] toKeyedChars(String str) {
        char[] arr = str.toCharArray();
        int len;
        // The loop body runs only once: any length other than one returns at once, and a length of
        // one fails the while test and leaves the loop.
        do {
            len = arr.length;
            if (len != 1) {
                return arr;
            }
        } while (len == 0);
        // A single char is therefore XORed with 55 here and then again with 103 in xorDecode, as
        // index 0.
        arr[0] ^= 55;
        return arr;
    }

    // XORs every char with a repeating five-value key.
    private static String xorDecode(char[] input) {
        int len = input.length;
        int i = 0;
        while (i < len) {
            // The key follows the index mod 5: index 7 gives j = 2 and key 33, and index 10 gives
            // j = 0 and key 103. Applying the same key twice gives back the input, and the chars
            // are changed in place in the caller's array.
            int j = i % 5;
            input[i] = (char) (input[i] ^ (j == 0 ? 103 : (j == 1 ? 11 : (j == 2 ? 33 :
                    (j == 3 ? 36 : 55)))));
            i++;
        }
        return new String(input);
    }
}
