package card.nfc;

import android.util.SparseArray;

import app.nfc.CardSession;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * A card type on an ISO-DEP card: its applications, its steps and key table, and the data of the
 * card being read. apdu is set by CardIdentifier when the card is identified.
 */
public abstract class IsoCardSession implements CardSession {

    public static class Application {
        public final byte[] aid;

        public Application(byte[] aid) {
            this.aid = aid;
        }
    }

    public ApduCommands apdu;
    public final Application[] applications;
    public final Task[] steps;
    /**
     * null: the key number is the slot itself.
     */
    public final KeyTable keys;
    public final int keyFile;
    /**
     * Slices as last read; each file as read and then written, which a verify expects.
     */
    public final SparseArray<byte[][]> slices = new SparseArray<>();
    public final SparseArray<byte[]> content = new SparseArray<>();

    protected IsoCardSession(Task[] steps, KeyTable keys, int keyFile, byte[] aid) {
        this.steps = steps;
        this.keys = keys;
        this.keyFile = keyFile;
        // There is exactly one application; getAids and Task.run both use index 0.
        this.applications = new Application[]{new Application(aid)};
    }

    /**
     * The card's and its title's checks: null when valid, else the message.
     */
    public abstract String checkTitle(Calendar now);

    /**
     * null when the card takes a recharge now, else the message.
     */
    public String checkRecharge(Calendar now) {
        // By default every card takes a recharge; subclasses override this.
        return null;
    }

    public void authenticate(int slot, byte[] key) throws IOException {
        // With a table, the slot is looked up under keyFile and entry[0] is the card's key number;
        // e.g. slot 2 -> {3, version} uses key 3. A missing file or slot throws.
        apdu.authenticate(keys == null ? slot : (Integer) keys.files.get(keyFile).get(slot)[0], key);
    }

    /**
     * 1: found by selecting its AID.
     */
    @Override
    public int getState() {
        return 1;
    }

    /**
     * The AIDs that a card of this type lists in its reply to GET APPLICATION IDS.
     */
    @Override
    public List<byte[]> getAids() {
        return Collections.singletonList(applications[0].aid);
    }

    @Override
    public boolean isConnected() {
        return apdu != null && apdu.isoDep.isConnected();
    }

    @Override
    public long getTimeout() {
        // TagTask puts these 2000 ms on IsoDep before the first step.
        return 2000;
    }

    /**
     * false forgets the data of the card read before.
     */
    @Override
    public void setReadable(boolean safe) {
        if (!safe) {
            // Both are cleared, so a verify never compares against the previous card's data.
            slices.clear();
            content.clear();
        }
    }

    @Override
    public void disconnect() {
        try {
            // The close is only attempted while connected; a failure is only logged.
            if (isConnected()) apdu.isoDep.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] getFileSlice(CardFile file, int n) {
        // n starts at 1: slice 1 is parts[0]. The file must have been read first.
        return slices.get(file.fileNumber)[n - 1];
    }
}
