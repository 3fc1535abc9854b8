package card.nfc;

import app.nfc.ByteUtils;

import com.taltaro.paymastervirtual.nfc.modelo.Recarga;
import com.taltaro.paymastervirtual.nfc.modelo.Valores;

import java.io.IOException;

/**
 * Writes the recharge's value for a file: the Valores entry whose id is the file number, in hex.
 * A file the recharge gives no value for stays as it is.
 */
public class WriteTask extends Task {
    /**
     * Start of the write inside the file, from the card's first byte at 0; the bytes before it are
     * not rewritten.
     */
    public final int offset;
    public final boolean record;

    public WriteTask(CardFile file) {
        this(file, 0, false);
    }

    /**
     * Writes from offset on; the bytes before it stay.
     */
    public WriteTask(CardFile file, int offset) {
        this(file, offset, false);
    }

    /**
     * record: the value becomes the first record; the others move back and the last drops out.
     */
    public WriteTask(CardFile file, boolean record) {
        this(file, 0, record);
    }

    private WriteTask(CardFile file, int offset, boolean record) {
        super(file);
        this.offset = offset;
        this.record = record;
    }

    @Override
    protected void exec(IsoCardSession s, Recarga recarga) throws IOException {
        for (Valores v : recarga.getValores()) {
            // Matches the id against the file number in decimal, e.g. "4". Each matching entry is
            // written in turn, so a later one overwrites an earlier one.
            if (!String.valueOf(file.fileNumber).equals(v.getId())) continue;
            byte[] value = ByteUtils.fromHex(v.getDato());
            // The card is written before s.content changes, so a throwing writeData leaves the
            // expected content as it was.
            s.apdu.writeData(file.fileNumber, offset, value, record);
            // what the verify expects to read back
            byte[] old = s.content.get(file.fileNumber), now = old.clone();
            // The old records move back by value.length and the tail drops. For example, a 48-byte
            // file with a 16-byte value puts bytes 0..31 at 16..47. value must not be longer than
            // the file.
            if (record) System.arraycopy(old, 0, now, value.length, old.length - value.length);
            System.arraycopy(value, 0, now, offset, value.length);
            s.content.put(file.fileNumber, now);
        }
    }
}
