package app.nfc;

import card.nfc.CardFile;

import java.util.List;

/**
 * NFC card session.
 */
public interface CardSession {
    /**
     * Callers map this value through TaskKind.minusOne and keep only results 0 and 1.
     */
    int getState();
    List<byte[]> getAids();
    boolean isConnected();
    long getTimeout();
    void setReadable(boolean safe);
    void disconnect();
    /**
     * Slice n (from 1) of the file as it was last read.
     */
    byte[] getFileSlice(CardFile file, int n);

    /**
     * The check byte of a header: ByteMath.checksum over every byte after byte 0, which holds it.
     */
    static byte extractValue(byte[] header) {
        return ByteMath.checksum(ByteUtils.subArray(header, 1, header.length - 1));
    }
}
