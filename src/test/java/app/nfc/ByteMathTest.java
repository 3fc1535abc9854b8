package app.nfc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteMathTest {
    @Test public void checksum() {
        // Empty input returns the start value 0x09 unchanged.
        assertEquals(0x09, ByteMath.checksum(new byte[0]));
        assertEquals(0, ByteMath.checksum(new byte[] {0x09})); // the start value cancels out
        assertEquals(0x75, ByteMath.checksum("123456789".getBytes())); // CRC-8, polynomial 0x09, start 0x09
        assertEquals(91, ByteMath.checksum(new byte[] {1, (byte) 0x80, (byte) 0xFF})); // negative bytes
    }
}
