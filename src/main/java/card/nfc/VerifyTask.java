package card.nfc;

import com.taltaro.paymastervirtual.nfc.modelo.Recarga;

import java.io.IOException;
import java.util.Arrays;

/**
 * Reads a file again as its read step did and checks it holds what was read and then written.
 */
public class VerifyTask extends Task {
    public final ReadTask readTask;

    public VerifyTask(ReadTask readTask) {
        // The verify reads the same file as its read step.
        super(readTask.file);
        this.readTask = readTask;
    }

    @Override
    protected void exec(IsoCardSession s, Recarga recarga) throws IOException {
        // read also replaces the stored slices, so getFileSlice afterwards returns the re-read
        // data. The comparison is against content, the file as last read and then written.
        if (!Arrays.equals(readTask.read(s), s.content.get(file.fileNumber))) {
            throw new IOException("Verificaci\u00f3n fallida: fichero " + file.fileNumber);
        }
    }
}
