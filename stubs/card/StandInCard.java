/*
 * Stand-in for the card: an in-memory DESFire-like card with applications, keys and files that
 * answers the native commands (ISO 7816-4 wrapped, 90 ins 00 00 [Lc data] 00) from that state:
 * select application, list applications, challenge-response authentication, read data, write
 * data, write record. tap() gives the ACTION_TAG_DISCOVERED intent Android delivers for it;
 * the app reaches it through IsoDep.get(tag) once Shadow is registered
 * (@Config(shadows = StandInCard.Shadow.class)).
 */
package card;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import app.nfc.ByteMath;
import app.nfc.recharge.CardKeys.TagConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInCard {
    static final Map<String, StandInCard> IN_FIELD = new HashMap<>();

    public static class App {
        final Map<Integer, byte[]> keys = new HashMap<>();
        final Map<Integer, byte[]> files = new HashMap<>();
        /** file -> {read key, write key}; the write key may read too */
        final Map<Integer, int[]> access = new HashMap<>();

        public App key(int no, byte[] key) {
            keys.put(no, key);
            return this;
        }

        public App file(int no, byte[] data, int readKey, int writeKey) {
            files.put(no, data);
            access.put(no, new int[]{readKey, writeKey});
            return this;
        }

        public byte[] file(int no) {
            return files.get(no);
        }
    }

    public final byte[] uid;
    final Map<String, App> apps = new LinkedHashMap<>();
    /** false: a worn card, which acknowledges writes and keeps nothing */
    public boolean keepsWrites = true;
    App selected;
    int authenticated = -1, keyNo;
    byte[] challenge;

    public StandInCard(long number) {
        uid = Arrays.copyOfRange(ByteBuffer.allocate(8).putLong(number).array(), 1, 8); // 7-byte UID
    }

    /** A TransGCv2 card: title valid until 31-12-20<endYear> (check byte at 0), no recharge on it (0x24 clear). */
    public static StandInCard transGCv2(long number, int endYear) {
        byte[] f = new byte[80];
        f[0x13] = 1; f[0x18] = 31; f[0x19] = 12; f[0x1A] = 20; f[0x1B] = (byte) endYear;
        f[0] = ByteMath.checksum(Arrays.copyOfRange(f, 1, 40));
        StandInCard card = new StandInCard(number);
        card.app("6E0000").key(10, TagConstants.openingKey).key(7, TagConstants.closingKey).file(1, f, 10, 7).file(2, new byte[64], 10, 7);
        return card;
    }

    /** The title block (40 bytes) of this TransGCv2 card once a recharge valid until 31-12-2099 is on it. */
    public byte[] recharged() {
        byte[] r = Arrays.copyOf(app("6E0000").file(1), 40);
        r[0x24] = 1; r[0x20] = 31; r[0x21] = 12; r[0x22] = 20; r[0x23] = 99;
        r[0] = ByteMath.checksum(Arrays.copyOfRange(r, 1, 40));
        return r;
    }

    public App app(String aid) {
        return apps.computeIfAbsent(aid, a -> new App());
    }

    public Intent tap() {
        IN_FIELD.put(Arrays.toString(uid), this);
        Tag tag = Tag.createMockTag(uid, new int[]{TagTechnology.NFC_A, TagTechnology.ISO_DEP}, new Bundle[]{new Bundle(), new Bundle()}, 0);
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, uid);
    }

    static byte[] reply(byte[] data, int status) {
        byte[] r = Arrays.copyOf(data, data.length + 2);
        r[data.length] = (byte) 0x91;
        r[data.length + 1] = (byte) status;
        return r;
    }

    static int le3(byte[] d, int at) {
        return (d[at] & 0xFF) | (d[at + 1] & 0xFF) << 8 | (d[at + 2] & 0xFF) << 16;
    }

    synchronized byte[] transceive(byte[] apdu) throws Exception {
        if (apdu[0] != (byte) 0x90) return new byte[]{0x6E, 0x00};
        int ins = apdu[1] & 0xFF;
        byte[] d = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF)) : new byte[0];
        byte[] expected = challenge;
        challenge = null;
        switch (ins) {
            case 0x5A: // select application
                // DESFire treats AID 000000 as the card level and always selects it; here it
                // answers 0xA0 unless an app with that id was added.
                selected = apps.get(String.format("%02X%02X%02X", d[0], d[1], d[2]));
                authenticated = -1;
                return reply(new byte[0], selected == null ? 0xA0 : 0);
            case 0x6A: { // application ids
                ByteArrayOutputStream ids = new ByteArrayOutputStream();
                for (String aid : apps.keySet()) for (int i = 0; i < 6; i += 2) ids.write(Integer.parseInt(aid.substring(i, i + 2), 16));
                return reply(ids.toByteArray(), 0);
            }
            case 0x0A: // authenticate: challenge
                if (selected == null || !selected.keys.containsKey((int) d[0])) return reply(new byte[0], 0x40);
                keyNo = d[0];
                challenge = new byte[8];
                new SecureRandom().nextBytes(challenge);
                return reply(challenge, 0xAF);
            case 0xAF: { // authenticate: answer = SHA-256(key, challenge), 8 bytes
                // Real DESFire authentication is a DES or AES exchange of random numbers from both
                // sides, not this hash of one challenge.
                MessageDigest sha = MessageDigest.getInstance("SHA-256");
                sha.update(selected.keys.get(keyNo));
                boolean ok = expected != null && Arrays.equals(d, Arrays.copyOf(sha.digest(expected), 8));
                authenticated = ok ? keyNo : -1;
                return reply(new byte[0], ok ? 0 : 0xAE);
            }
            case 0xBD: case 0x3D: case 0x3B: { // read data, write data, write record
                byte[] f = selected == null ? null : selected.files.get((int) d[0]);
                if (f == null) return reply(new byte[0], 0xF0);
                int[] keys = selected.access.get((int) d[0]);
                int off = le3(d, 1), len = le3(d, 4);
                if (authenticated != keys[1] && (ins != 0xBD || authenticated != keys[0])) return reply(new byte[0], 0x9D);
                if (off + len > f.length) return reply(new byte[0], 0xBE);
                if (ins == 0xBD) return reply(Arrays.copyOfRange(f, off, off + len), 0);
                if (keepsWrites) {
                    if (ins == 0x3B) System.arraycopy(f, 0, f, len, f.length - len);
                    System.arraycopy(d, 7, f, off, len);
                }
                return reply(new byte[0], 0);
            }
            default:
                return reply(new byte[0], 0x1C);
        }
    }

    @Implements(IsoDep.class)
    public static class Shadow extends ShadowIsoDep {
        StandInCard card;

        @Implementation
        protected void __constructor__(Tag tag) {
            card = IN_FIELD.get(Arrays.toString(tag.getId()));
        }

        @Implementation
        protected byte[] transceive(byte[] apdu) throws IOException {
            if (card == null) throw new IOException("Tag was lost.");
            try {
                return card.transceive(apdu);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
    }
}
