package com.dortavo.easypass.barcodes.barcodeEAN13;

/**
 * EAN-13 digit patterns, '1' a black module and '0' a white one, indexed by the digit 0-9.
 */
class Codes {
    /** left half, odd parity (L) */
    static final String[] COMBINATION_A = {
            "0001101", "0011001", "0010011", "0111101", "0100011", "0110001", "0101111", "0111011", "0110111", "0001011"
    };

    /** left half, even parity (G) */
    static final String[] COMBINATION_B = {
            "0100111", "0110011", "0011011", "0100001", "0011101", "0111001", "0000101", "0010001", "0001001", "0010111"
    };

    /** right half (R) */
    static final String[] COMBINATION_C = {
            "1110010", "1100110", "1101100", "1000010", "1011100", "1001110", "1010000", "1000100", "1001000", "1110100"
    };

    /** parity of the six left digits for each first digit, 'A' for L and 'B' for G */
    static final String[] COMBINATION_13 = {
            "AAAAAA", "AABABB", "AABBAB", "AABBBA", "ABAABB", "ABBAAB", "ABBBAA", "ABABAB", "ABABBA", "ABBABA"
    };
}
