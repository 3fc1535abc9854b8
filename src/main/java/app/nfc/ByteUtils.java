package app.nfc;

import android.app.Activity;
import android.nfc.NfcAdapter;

import java.util.Arrays;

/**
 * Byte helpers of the NFC layer and the state of the device's NFC adapter.
 */
public class ByteUtils {

    /**
     * status: 1 no adapter, 2 adapter switched off, 3 adapter on (NfcSessionHolder keeps 2 and 3).
     */
    public static class NfcAdapterHolder {
        public NfcAdapter adapter;
        public int status;
    }

    public static byte[] subArray(byte[] bytes, int from, int length) {
        // If from + length runs past the end, the missing bytes are filled with zeros; a from
        // beyond the end throws.
        return Arrays.copyOfRange(bytes, from, from + length);
    }

    /** "6E00A1" -> {0x6E, 0x00, 0xA1}. */
    public static byte[] fromHex(String hex) {
        // With an odd-length string, the last character is dropped.
        byte[] out = new byte[hex.length() / 2];
        // The cast keeps the low 8 bits, so "A1" (161) is stored as -95.
        for (int i = 0; i < out.length; i++) out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return out;
    }

    public static NfcAdapterHolder forActivity(Activity activity) {
        NfcAdapterHolder holder = new NfcAdapterHolder();
        holder.adapter = NfcAdapter.getDefaultAdapter(activity);
        // The null check comes first because isEnabled cannot be called without an adapter.
        holder.status = holder.adapter == null ? 1 : holder.adapter.isEnabled() ? 3 : 2;
        return holder;
    }
}
