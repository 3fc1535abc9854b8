package app.nfc;

/**
 * What the activation screen hands the NFC reader on every resume.
 */
public class NfcReaderState {
    /**
     * This is boxed, so it can be null as well as true or false.
     */
    public Boolean cardDetected;
}
