/*
 * Validates and encodes 13-digit EAN-13 strings. checkForEAN13 checks that the input is digits and
 * that the check digit is right. getWidths reads digits by position counted from the right end.
 * The leftmost digit picks a parity pattern that selects one of two tables for each of the next
 * six digits, and the last six come from a third table. The parts are joined between guard
 * patterns and the modules are run-length decoded into widths.
 */
package com.dortavo.easypass.barcodes.barcodeEAN13;

public class BarcodeEAN13 {
    /**
     * Treats index 0 as the check digit. Odd indices 1–11 weigh 3 and even indices 2–12 weigh 1,
     * and index 0 must equal (10 minus the last digit of the sum) mod 10. For example,
     * "1300000000000" gives 3·3 = 9, and 10 − 9 = 1; a sum ending in 0 needs 0.
     */
    public static boolean checkForEAN13(String barcode) {
        boolean isEAN13 = true;
        // Rejecting anything other than 13 ASCII digits first means no parseInt below can throw.
        if (!barcode.matches("\\d{13}"))
            return false;
        int checkSum = Integer.parseInt(barcode.substring(0, 1));
        int a = 0;
        int b = 0;
        String num = "";
        for (int i = 1; i < 13; i++) {
            if (i == 12)
                num = barcode.substring(i);
            else
                num = barcode.substring(i, i + 1);
            if (i % 2 == 0)
                a += Integer.parseInt(num);
            else
                b += Integer.parseInt(num);
        }
        b *= 3;
        String sum = Integer.toString(a + b);
        // The last decimal digit of the sum equals the sum mod 10, and (10 − d) % 10 maps a 0 to 0
        // rather than 10.
        if (checkSum != (10 - Integer.parseInt(sum.substring(sum.length() - 1))) % 10)
            return false;
        return isEAN13;
    }

    /**
     * Positions count from the right: position p is the character at index 13 − p, so position 1
     * is the last digit and position 13 the first. In "4006381333931", position 13 is 4.
     */
    private static int getNumAtPosition(String code, int position) {
        String num;
        if (position == 1)
            num = code.substring(13 - position);
        else
            num = code.substring(13 - position, 14 - position);
        return Integer.parseInt(num);
    }

    /**
     * Positions 12 to 7 map to indices 0 to 5 of the parity pattern, one letter per left-half
     * digit. 'A' selects COMBINATION_A and any other letter selects COMBINATION_B.
     */
    private static String getNumFromCombination(String combination, String barcode, int position) {
        String num;
        if (combination.charAt(12 - position) == 'A')
            num = Codes.COMBINATION_A[getNumAtPosition(barcode, position)];
        else
            num = Codes.COMBINATION_B[getNumAtPosition(barcode, position)];
        return num;
    }

    public static int[] getWidths(String barcode) {
        String combination = Codes.COMBINATION_13[getNumAtPosition(barcode, 13)];
        String part1 = getNumFromCombination(combination, barcode, 12);
        String part2 = getNumFromCombination(combination, barcode, 11);
        String part3 = getNumFromCombination(combination, barcode, 10);
        String part4 = getNumFromCombination(combination, barcode, 9);
        String part5 = getNumFromCombination(combination, barcode, 8);
        String part6 = getNumFromCombination(combination, barcode, 7);
        String part7 = Codes.COMBINATION_C[getNumAtPosition(barcode, 6)];
        String part8 = Codes.COMBINATION_C[getNumAtPosition(barcode, 5)];
        String part9 = Codes.COMBINATION_C[getNumAtPosition(barcode, 4)];
        String part10 = Codes.COMBINATION_C[getNumAtPosition(barcode, 3)];
        String part11 = Codes.COMBINATION_C[getNumAtPosition(barcode, 2)];
        String part12 = Codes.COMBINATION_C[getNumAtPosition(barcode, 1)];
        // The leading and trailing five zeros are light quiet zones. They surround the 101 edge
        // guards, and 01010 is the centre guard.
        String all = "00000101" + part1 + part2 + part3 + part4 + part5 + part6
                + "01010" + part7 + part8 + part9 + part10 + part11 + part12 + "10100000";
        StringBuilder sb = new StringBuilder(all);
        int mas = 0;
        // 61 runs = 1 + 3 + 6·4 + 5 + 6·4 + 3 + 1, assuming each seven-module digit pattern splits
        // into four runs.
        int[] width = new int[61];
        int w = 0;
        // Convert the bit pattern into run lengths of identical modules
        for (int i=0; i<sb.length(); i+=w) {
            // Runs go up to 5, enough for the five-zero quiet zones. Testing i == sb.length() − 1
            // first keeps a single final character from being compared past the end.
            if (i == sb.length()-1 || sb.charAt(i) != sb.charAt(i + 1))
                w = 1;
            else {
                if (sb.charAt(i) != sb.charAt(i + 2))
                    w = 2;
                else {
                    if (sb.charAt(i) != sb.charAt(i + 3))
                        w = 3;
                    else{
                        if (sb.charAt(i) != sb.charAt(i + 4))
                            w = 4;
                        else w = 5;
                    }
                }
            }
            width[mas] = w;
            mas++;
        }
        return width;
    }
}
