package app.nfc;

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
}
