package card.nfc;

/**
 * A data file of a card application: its number and its length in bytes.
 */
public class CardFile {
    public final int fileNumber;
    /**
     * The size must be a multiple of the ReadTask's n, or the bytes left over are never read.
     */
    public final int size;

    public CardFile(int fileNumber, int size) {
        this.fileNumber = fileNumber;
        this.size = size;
    }
}
