package app.nfc.recharge;

/**
 * Holder of the card keys that NfcController puts on the card steps.
 */
public class CardKeys {

    /**
     * Both keys are 16 bytes. ApduCommands.authenticate only sends a hash of the key with the
     * card's challenge, never the key itself.
     */
    public static class TagConstants {
        /**
         * Read key (slot 1): opens the application before the first read.
         */
        public static final byte[] openingKey = new byte[16];
        /**
         * Read and write key (slot 2): authenticated after the last read, for the writes.
         */
        public static final byte[] closingKey = {0x10, 0x32, 0x54, 0x76, (byte) 0x98, (byte) 0xBA, (byte) 0xDC, (byte) 0xFE,
                0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF};
    }
}
