/*
 * An implicit List whose title is built once, when the class loads, by passing a char array
 * through toKeyedChars and then xorDecode. The constructor adds the select, back and exit
 * commands.
 */
package melridex.ui;

import javax.microedition.lcdui.List;

public class EntryList extends List {

    private static String title = xorDecode(toKeyedChars(""));

    // which entries fill the list: 1 for requests, 2 for others
    int kind;

    public EntryList() throws Exception {
        super(title, List.IMPLICIT);

        this.addCommand(List.SELECT_COMMAND);
        this.addCommand(CommandStrings.BACK);
        this.addCommand(CommandStrings.EXIT);
    }

    // A one-character string gets an extra XOR on its first char; others come back as they are.
    private static char[] toKeyedChars(String str) {
        char[] arr = str.toCharArray();
        int len;
        do {
            len = arr.length;
            if (len != 1) {
                return arr;
            }
        } while (len == 0);
        // Reached only for a one-char array, on the loop's first pass. That char gets this XOR
        // here and the index-0 key again in xorDecode.
        arr[0] ^= 28;
        return arr;
    }

    // XORs every char with a repeating five-value key.
    private static String xorDecode(char[] input) {
        int len = input.length;
        int i = 0;
        while (i < len) {
            // The key position cycles every five chars; index 7, for example, uses the value for j
            // == 2.
            int j = i % 5;
            input[i] = (char) (input[i] ^ (j == 0 ? 74 : (j == 1 ? 14 : (j == 2 ? 53 :
                    (j == 3 ? 109 : 28)))));
            i++;
        }
        return new String(input);
    }
}
