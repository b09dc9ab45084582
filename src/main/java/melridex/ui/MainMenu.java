package melridex.ui;

import javax.microedition.lcdui.List;

public class MainMenu extends List {

    private static String title = xorDecode(toKeyedChars(""));

    public MainMenu() throws Exception {
        super(title, List.IMPLICIT);

        this.addCommand(List.SELECT_COMMAND);
        this.addCommand(CommandStrings.cmdOk);
        this.addCommand(CommandStrings.cmdBack);
    }

    // A one-character string gets an extra XOR on its first char; an empty one never returns.
    private static char[] toKeyedChars(String str) {
        char[] arr = str.toCharArray();
        int len;
        do {
            len = arr.length;
            if (len >= 2) {
                return arr;
            }
        } while (len == 0);
        arr[0] ^= 28;
        return arr;
    }

    // XORs every char with a repeating five-value key.
    private static String xorDecode(char[] input) {
        int len = input.length;
        int i = 0;
        do {
            int j = i % 5;
            input[i] = (char) (input[i] ^ (j == 0 ? 74 : (j == 1 ? 14 : (j == 2 ? 53 :
                    (j == 3 ? 109 : 28)))));
            i++;
        } while (i < len);
        return new String(input);
    }
}
