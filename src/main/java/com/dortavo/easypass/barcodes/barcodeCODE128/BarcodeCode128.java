/*
 * Builds Code 128 run widths for a digit string. Lengths 1 and 3 use start B with one symbol per
 * digit, and other lengths use start C with one symbol per digit pair. An odd length ends by
 * switching to code B for its final digit. getWidths stores the start pattern in a static field;
 * getControlSign reads it, fills the static symbols and isEven fields and returns the check
 * symbol. getWidths then reads those fields to lay out the quiet zone, start, data, check, stop
 * and a second quiet zone, so the two methods must run in that order within one call.
 */
package com.dortavo.easypass.barcodes.barcodeCODE128;

public class BarcodeCode128 {
    /**
     * Data symbols as strings: single digits under start B, digit pairs under start C, and under
     * start C with an odd length the lone final digit last.
     */
    private static String[] symbols;
    private static boolean isEven;
    private static String start = "";

    /**
     * Input must be all digits, otherwise Integer.parseInt throws NumberFormatException. An empty
     * string takes the start C branch and yields only the start value 105, giving a check value of
     * 2.
     */
    private static String getControlSign(String tag_number) {
        String controlSign;
        StringBuilder tag = new StringBuilder(tag_number);
        int[] symbols_int;
        // Start B (value 104): each digit becomes digit + 16, its code B value, so "123" gives
        // 104, 17, 18, 19.
        if (start.equals("11010010000")) {
            symbols_int = new int[tag.length() + 1];
            symbols_int[0] = 104;
            symbols = new String[tag.length()];
            for (int ind=1; ind < symbols_int.length; ind++) {
                if (ind == symbols_int.length-1) {
                    symbols[ind-1] = tag.substring(ind-1);
                    symbols_int[ind] = Integer.parseInt(symbols[ind-1])+16;
                }
                else {
                    symbols[ind-1] = tag.substring(ind-1, ind);
                    symbols_int[ind] = Integer.parseInt(symbols[ind-1])+16;
                }
            }
        }
        else {
            if (tag_number.length()%2 == 0) {
                isEven = true;
                symbols = new String[tag.length() / 2];
                // Start C (value 105): each two-digit pair is its own value, so "1234" gives 105,
                // 12, 34.
                symbols_int = new int[tag.length() / 2 + 1];
                symbols_int[0] = 105;
                for (int ind = 1; ind < symbols_int.length; ind++) {
                    if (ind == symbols_int.length - 1) {
                        symbols[ind - 1] = tag.substring((ind - 1) * 2);
                        symbols_int[ind] = Integer.parseInt(symbols[ind - 1]);
                    } else {
                        symbols[ind - 1] = tag.substring((ind - 1) * 2, (ind - 1) * 2 + 2);
                        symbols_int[ind] = Integer.parseInt(symbols[ind - 1]);
                    }
                }
            }
            else {
                isEven = false;
                symbols = new String[tag.length()/2+1];
                // Odd length: the start value, the pairs, 100 to switch to code B, then the last
                // digit + 16. For example, "12345" gives 105, 12, 34, 100, 21. The switch has a
                // value slot but no entry in symbols.
                symbols_int = new int[tag.length()/2+3];
                symbols_int[0] = 105;
                int length = symbols_int.length;
                for (int ind=1; ind < length; ind++) {
                    if (ind == symbols_int.length-1) {
                        symbols[ind-2] = tag.substring(tag.length()-1);
                        symbols_int[ind] = Integer.parseInt(symbols[ind-2])+16;
                    }
                    else if (ind == symbols_int.length-2) {
                        symbols_int[ind] = 100;
                    }
                    else {
                        symbols[ind-1] = tag.substring((ind-1)*2, (ind-1)*2+2);
                        symbols_int[ind] = Integer.parseInt(symbols[ind-1]);
                    }
                }
            }
        }
        int[] numbers = new int[symbols_int.length];
        int[] includes = new int[symbols_int.length];
        // Weights run 1, 1, 2, 3, …, so the start value and the first data value are each counted
        // once.
        numbers[0] = 1;
        for (int i = 1; i < numbers.length; i++) {
            numbers[i] = i;
        }
        for (int i = 0; i < includes.length; i++) {
            includes[i] = symbols_int[i]*numbers[i];
        }
        int sum = 0;
        for (int value : includes) {
            sum += value;
        }
        // Modulo 103 picks the check value. "1234" gives 105 + 12 + 2·34 = 185, and 185 mod 103 =
        // 82. "12345" gives 105 + 12 + 68 + 300 + 84 = 569, which gives 54.
        controlSign = Codes.COMBINATION_C[sum%103];
        return controlSign;
    }

    public static int[] getWidths(String barcode) {
        String controlSign;

        if (barcode.length()==1 || barcode.length()==3)
            start = "11010010000";

        else
            start = "11010011100";
        controlSign = getControlSign(barcode);
        int[] barcodeArray;
        // Slots are 1 quiet + 6 start + 6 per symbol + 6 check + 7 stop + 1 quiet, which makes 21
        // beyond the data. The odd case adds 6 for the switch symbol, so "1234" needs 33 slots and
        // "12345" needs 45.
        if (isEven)
            barcodeArray = new int[symbols.length*6 + 21 ];
        else
            barcodeArray = new int[symbols.length*6 + 27 ];
        int barcodeLength=barcodeArray.length;
        // A 10-module quiet zone; at index 0 it is drawn light.
        barcodeArray[0] = 10;
        for (int i = 1, j = 0; i < 7; i++, j++) {
            barcodeArray[i] = getSymbolWidth(start, 6)[j];
        }
        if (start.equals("11010011100")) {
            for (int x = 0; x < symbols.length; x++) {
                int index = x * 6 + 7;
                // Pairs become code C symbols. Only the last entry of an odd-length string is
                // preceded by the code C switch (100) and taken from the code B table, and these
                // two symbols fill the extra six slots.
                if (x != symbols.length - 1 || isEven) {
                    for (int i = 0; i < 6; i++) {
                        barcodeArray[index] = getSymbolWidth(Codes.COMBINATION_C[Integer.parseInt(symbols[x])], 6)[i];
                        index++;
                    }
                }
                else {
                    for (int i = 0; i < 6; i++) {
                        barcodeArray[index] = getSymbolWidth(Codes.COMBINATION_C[100], 6)[i];
                        index++;
                    }
                    for (int i = 0; i < 6; i++) {
                        barcodeArray[index] = getSymbolWidth(Codes.COMBINATION_B[Integer.parseInt(symbols[x])], 6)[i];
                        index++;
                    }
                }
            }
        }
        else {
            for (int x = 0; x < symbols.length; x++) {
                int index = x * 6 + 7;
                for (int i = 0; i < 6; i++) {
                    barcodeArray[index] = getSymbolWidth(Codes.COMBINATION_B[Integer.parseInt(symbols[x])], 6)[i];
                    index++;
                }
            }
        }
        // The check symbol fills the six slots just before the last eight, for example slots 19–24
        // of 33.
        for (int i = barcodeLength - 14, j = 0; i < barcodeLength - 8; i++, j++) {
            barcodeArray[i] = getSymbolWidth(controlSign, 6)[j];
        }
        for (int i = barcodeLength - 8, j = 0; i < barcodeLength-1; i++, j++) {
            // The 13-module stop pattern decodes to seven widths: 2, 3, 3, 1, 1, 1, 2.
            barcodeArray[i] = getSymbolWidth("1100011101011", 7)[j];
        }
        barcodeArray[barcodeLength-1] = 10;
        return barcodeArray;
    }
    /**
     * Run-length decodes a module pattern into bar and space widths, taking at most four equal
     * characters per run. For example, the start pattern "11010010000" gives 2, 1, 1, 2, 1, 4. The
     * pattern must hold no more than length runs, since extra runs overflow the width array.
     */
    private static int[] getSymbolWidth(String symbol, int length) {
        int[] width = new int[length];
        int mas = 0;
        StringBuilder symbols = new StringBuilder(symbol);
        int w;
        for (int i=0; i<symbols.length(); i+=w) {
            try {
                // A lookahead past the end throws StringIndexOutOfBoundsException, which is caught
                // so that the run ends with what has matched so far.
                if (i != symbols.length()-1 && symbols.charAt(i) == symbols.charAt(i + 1)) {
                    try {
                        if (symbols.charAt(i) == symbols.charAt(i + 2)) {
                            try {
                                if (symbols.charAt(i) == symbols.charAt(i + 3)) {
                                    w = 4;
                                }
                                else w = 3;
                            } catch (StringIndexOutOfBoundsException ioof){
                                w = 3;
                            }
                        }
                        else
                            w = 2;
                    } catch (StringIndexOutOfBoundsException e){
                        w = 2;
                    }
                }
                else
                    w = 1;
            } catch (StringIndexOutOfBoundsException e){
                w = 1;
            }
            width[mas] = w;
            mas++;
        }
        return width;
    }
}
