package card.nfc;

import com.taltaro.paymastervirtual.nfc.modelo.Recarga;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Reads a file in n slices of equal length, one command each.
 */
public class ReadTask extends Task {
    public final int n;

    public ReadTask(CardFile file, int n) {
        super(file);
        this.n = n;
    }

    /**
     * Keeps the slices for getFileSlice and returns the whole file.
     */
    public byte[] read(IsoCardSession s) throws IOException {
        // This uses integer division: size 32 with n 3 reads 3 × 10 bytes, and the last 2 bytes
        // are never read. n 0 throws.
        int length = file.size / n;
        byte[][] parts = new byte[n][];
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (int i = 0; i < n; i++) {
            parts[i] = s.apdu.readData(file.fileNumber, i * length, length);
            all.write(parts[i]);
        }
        // This replaces the slices of any earlier read of the same file.
        s.slices.put(file.fileNumber, parts);
        return all.toByteArray();
    }

    @Override
    protected void exec(IsoCardSession s, Recarga recarga) throws IOException {
        // The file as read becomes the content that the later write and verify steps work from.
        s.content.put(file.fileNumber, read(s));
    }
}
