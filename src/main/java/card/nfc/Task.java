package card.nfc;

import com.taltaro.paymastervirtual.nfc.modelo.Recarga;

import java.io.IOException;

/**
 * One step on a card file. openingKey: before the step, select the application and authenticate
 * with this key (slot 1). closingKey: after it, authenticate with this key (slot 2), the one the
 * writes and verifies that follow need.
 */
public abstract class Task {
    public final CardFile file;
    public byte[] openingKey;
    public byte[] closingKey;

    protected Task(CardFile file) {
        this.file = file;
    }

    protected abstract void exec(IsoCardSession s, Recarga recarga) throws IOException;

    /**
     * run is final, so every step keeps the order select, authenticate, exec, closing
     * authenticate.
     */
    public final void run(IsoCardSession s, Recarga recarga) throws IOException {
        if (openingKey != null) {
            // The select must reply 91 00 before the opening authentication is tried.
            s.apdu.check(s.apdu.sendPayload(s.applications[0].aid, null), 0);
            s.authenticate(1, openingKey);
        }
        exec(s, recarga);
        if (closingKey != null) {
            // This runs after exec, so a refused key throws even though exec already ran; the
            // writes that follow need this authentication.
            s.authenticate(2, closingKey);
        }
    }
}
