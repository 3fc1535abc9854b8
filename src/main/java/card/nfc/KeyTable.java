package card.nfc;

import android.util.SparseArray;

/**
 * A card type's keys: key file number -> slot (1 opening, 2 closing) -> {key number on the card,
 * key version, ...}, as the card type's table gives them. The key itself comes from the task.
 */
public class KeyTable {
    public final SparseArray<SparseArray<Object[]>> files = new SparseArray<>();

    public void putSlot(int file, int slot, Object... entry) {
        // The file's inner table must already be in files; putSlot does not create it.
        files.get(file).put(slot, entry);
    }
}
