package card.nfc;

import android.nfc.tech.IsoDep;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * The card's native commands, each wrapped in an ISO 7816-4 APDU (90 ins 00 00 [Lc data] 00) and
 * sent over IsoDep. A reply is the command's data followed by 91 and a status (00 done, AF more
 * to come, A0 no such application, AE authentication refused, 9D not allowed, F0 no such file).
 */
public class ApduCommands {

    public final IsoDep isoDep;

    public ApduCommands(IsoDep isoDep) {
        this.isoDep = isoDep;
    }

    /**
     * For example, ins 5A with a 3-byte aid gives 90 5A 00 00 03 aa bb cc 00 (6 + 3 bytes); with
     * no data it gives 90 ins 00 00 00 (5 bytes).
     */
    public byte[] command(int ins, byte[] data) throws IOException {
        int n = data == null ? 0 : data.length;
        // Lc is a single byte, so data longer than 255 bytes does not fit this form.
        byte[] apdu = new byte[n == 0 ? 5 : 6 + n];
        apdu[0] = (byte) 0x90;
        apdu[1] = (byte) ins;
        if (n > 0) {
            // The final Le byte stays 00 from the array's zero initialisation.
            apdu[4] = (byte) n;
            System.arraycopy(data, 0, apdu, 5, n);
        }
        return isoDep.transceive(apdu);
    }

    /**
     * The reply's data when it ends in 91 status, else an IOException naming the status.
     */
    public byte[] check(byte[] reply, int status) throws IOException {
        int n = reply.length;
        // status is the expected second byte: AF while the card has more to send, 00 when done.
        if (n < 2 || reply[n - 2] != (byte) 0x91 || reply[n - 1] != (byte) status) {
            throw new IOException(String.format("Respuesta de la tarjeta %02X", reply[n - 1]));
        }
        // Strips the trailing 91 xx, leaving only the command's data.
        return Arrays.copyOf(reply, n - 2);
    }

    /**
     * SELECT APPLICATION aid (3 bytes). data, when given, is an APDU sent once the application is
     * selected; then its reply is returned instead of the select's.
     */
    public byte[] sendPayload(byte[] aid, byte[] data) throws IOException {
        byte[] reply = command(0x5A, aid);
        // The payload is sent only when the select replied exactly 91 00. Otherwise the select's
        // own reply goes back for the caller to check.
        return data == null || !Arrays.equals(reply, new byte[]{(byte) 0x91, 0x00}) ? reply : isoDep.transceive(data);
    }

    /**
     * Opens the selected application with key keyNo: the card sends an 8-byte challenge, the
     * answer is the first 8 bytes of SHA-256(key, challenge).
     */
    public void authenticate(int keyNo, byte[] key) throws IOException {
        // The card answers AF with the challenge.
        byte[] challenge = check(command(0x0A, new byte[]{(byte) keyNo}), 0xAF);
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            // The key goes into the hash before the challenge; reversing the order gives a
            // different answer.
            sha.update(key);
            // Any reply other than 91 00 (e.g. AE, refused) throws.
            check(command(0xAF, Arrays.copyOf(sha.digest(challenge), 8)), 0);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    public byte[] readData(int file, int offset, int length) throws IOException {
        // An empty data array gives the 7-byte file, offset and length header alone.
        return check(command(0xBD, fileArgs(file, offset, length, new byte[0])), 0);
    }

    /**
     * WRITE DATA at offset; record: WRITE RECORD, data becomes the file's first record.
     */
    public void writeData(int file, int offset, byte[] data, boolean record) throws IOException {
        check(command(record ? 0x3B : 0x3D, fileArgs(file, offset, data.length, data)), 0);
    }

    /**
     * File number, offset and length (3 bytes each, low byte first), then the data.
     */
    static byte[] fileArgs(int file, int offset, int length, byte[] data) {
        byte[] b = new byte[7 + data.length];
        b[0] = (byte) file;
        for (int i = 0; i < 3; i++) {
            // For example, offset 0x012345 is sent as 45 23 01; bits above 24 are lost.
            b[1 + i] = (byte) (offset >> 8 * i);
            b[4 + i] = (byte) (length >> 8 * i);
        }
        System.arraycopy(data, 0, b, 7, data.length);
        return b;
    }
}
