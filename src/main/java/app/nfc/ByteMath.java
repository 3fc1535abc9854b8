/*
 * Computes a table-driven CRC-8 over a byte array, one table lookup per byte;
 * CardSession.extractValue uses it to derive header check bytes.
 */
package app.nfc;

/**
 * CRC-8 checksum.
 */
public class ByteMath {
    public static class Crc8Table {
        // Lookup table for the polynomial 0x09.
        public static final byte[] table = {0, 9, 18, 27, 36, 45, 54, 63, 72, 65, 90, 83, 108, 101, 126, 119, -112, -103,
                -126, -117, -76, -67, -90, -81, -40, -47, -54, -61, -4, -11, -18, -25, 41, 32, 59, 50, 13, 4, 31, 22,
                97, 104, 115, 122, 69, 76, 87, 94, -71, -80, -85, -94, -99, -108, -113, -122, -15, -8, -29, -22, -43,
                -36, -57, -50, 82, 91, 64, 73, 118, 127, 100, 109, 26, 19, 8, 1, 62, 55, 44, 37, -62, -53, -48, -39,
                -26, -17, -12, -3, -118, -125, -104, -111, -82, -89, -68, -75, 123, 114, 105, 96, 95, 86, 77, 68, 51,
                58, 33, 40, 23, 30, 5, 12, -21, -30, -7, -16, -49, -58, -35, -44, -93, -86, -79, -72, -121, -114, -107,
                -100, -92, -83, -74, -65, -128, -119, -110, -101, -20, -27, -2, -9, -56, -63, -38, -45, 52, 61, 38, 47,
                16, 25, 2, 11, 124, 117, 110, 103, 88, 81, 74, 67, -115, -124, -97, -106, -87, -96, -69, -78, -59, -52,
                -41, -34, -31, -24, -13, -6, 29, 20, 15, 6, 57, 48, 43, 34, 85, 92, 71, 78, 113, 120, 99, 106, -10, -1,
                -28, -19, -46, -37, -64, -55, -66, -73, -84, -91, -102, -109, -120, -127, 102, 111, 116, 125, 66, 75,
                80, 89, 46, 39, 60, 53, 10, 3, 24, 17, -33, -42, -51, -60, -5, -14, -23, -32, -105, -98, -123, -116,
                -77, -70, -95, -88, 79, 70, 93, 84, 107, 98, 121, 112, 7, 14, 21, 28, 35, 42, 49, 56};
    }

    /**
     * Reads the buffer from index 0 to its end without changing it; a null buffer throws
     * NullPointerException at length.
     */
    public static byte checksum(byte[] buffer) {
        int size = buffer.length;
        byte[] table = Crc8Table.table;
        // The register starts at 9, not 0, so an empty buffer returns 9 and leading zero bytes
        // still change the result.
        byte crc = (byte) 0x9;
        int offset = 0;
        while (offset < size) {
            // Both operands are signed bytes, so the XOR is masked with 0xFF to keep the index in
            // 0..255; without it a register of -112 would index negatively. Example: buffer {0}
            // looks up index 9 ^ 0 = 9.
            crc = table[0xFF & (crc ^ buffer[offset])];
            offset++;
        }
        return crc;
    }
}
