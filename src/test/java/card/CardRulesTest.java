package card;

import static org.junit.Assert.*;

import android.app.Activity;

import app.nfc.ByteMath;
import app.nfc.CardOperation;
import app.nfc.CardSession;
import app.nfc.recharge.NfcController;
import app.nfc.recharge.CardKeys.TagConstants;
import card.nfc.IsoCardSession;
import card.nfc.Task;
import card.validity.CardTitleValidator;
import card.validity.RechargeTitleValidator;
import card.validity.ShortYearTitleValidator;
import cardtypes.TransGCCard;
import cardtypes.TransGCv2Card;
import cardtypes.WawaJovenCard;

import com.google.gson.Gson;
import com.taltaro.paymastervirtual.nfc.modelo.Recarga;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCard.Shadow.class)
public class CardRulesTest {
    /**
     * GregorianCalendar months count from 0: 2 is March.
     */
    static final GregorianCalendar MAR_15_2024 = new GregorianCalendar(2024, 2, 15);

    /** A header of pairs (index, value); crc: byte 0 is the check byte. */
    static byte[] header(boolean crc, int... atValue) {
        // Forty zero bytes with the given pairs set. An odd number of arguments throws
        // ArrayIndexOutOfBoundsException.
        byte[] h = new byte[40];
        for (int i = 0; i < atValue.length; i += 2) h[atValue[i]] = (byte) atValue[i + 1];
        // The check byte is computed last so that it covers the pairs. A pair at index 0 is
        // overwritten.
        if (crc) h[0] = CardSession.extractValue(h);
        return h;
    }

    static IsoCardSession read(IsoCardSession s, byte[]... files) {
        // Files are numbered from 1, each held as a single slice.
        for (int i = 0; i < files.length; i++) s.slices.put(i + 1, new byte[][]{files[i]});
        return s;
    }

    static String v2(boolean crc, int... atValue) {
        // Every check here takes 15 March 2024 as today.
        return RechargeTitleValidator.checkTitleStatus(read(new TransGCv2Card(new Task[0], null), header(crc, atValue)), MAR_15_2024);
    }

    @Test
    public void checkByteAndValidity() {
        // the check byte: ByteMath.checksum of the bytes after byte 0
        assertEquals(ByteMath.checksum(new byte[]{2, 3}), CardSession.extractValue(new byte[]{7, 2, 3}));
        // active title 1-3-2024 (0x14) .. 15-3-2024 (0x18): both ends valid
        assertNull(v2(true, 0x13, 1, 0x14, 1, 0x15, 3, 0x16, 20, 0x17, 24, 0x18, 15, 0x19, 3, 0x1A, 20, 0x1B, 24));
        // Without the check byte, the CRC failure is reported before any date.
        assertEquals("CRC no v\u00e1lido", v2(false, 0x13, 1, 0x18, 15, 0x19, 3, 0x1A, 20, 0x1B, 24));
        assertEquals("TituloVigente: Tarjeta inactiva", v2(true, 0x13, 2));
        // An end day of 14, one day before today, fails on the day field.
        assertEquals("TituloVigente: Dia Fin", v2(true, 0x13, 1, 0x18, 14, 0x19, 3, 0x1A, 20, 0x1B, 24));
        // Wawa Joven: active at 5, expiry day, month, two-digit year at 14
        WawaJovenCard wawa = new WawaJovenCard(new Task[0], null);
        assertNull(ShortYearTitleValidator.checkTitleValidity(read(wawa, header(true, 5, 1, 14, 15, 15, 3, 16, 24)), MAR_15_2024));
        assertEquals("TituloVigente: A\u00f1o Fin", ShortYearTitleValidator.checkTitleValidity(read(wawa, header(true, 5, 1, 16, 23)), MAR_15_2024));
        // TransGC: card state (low nibble of 21), card end (10), title state (high nibble of 21), title end (17)
        String[] expected = {null, "TarjetaVigente: Mes Fin", "T\u00edtulo no activo", "Tarjeta no activa"};
        // Row i gives the state byte at 21 for the card, the card's end month, and the state byte
        // at 21 for the title. Month 2 ends before March. Low nibble 2 and high nibble 2 are the
        // inactive cases.
        int[][] cardTitle = {{0x31, 3, 0x10}, {0x31, 2, 0x10}, {0x31, 3, 0x20}, {0x12, 3, 0x10}};
        for (int i = 0; i < expected.length; i++) {
            int[] c = cardTitle[i];
            // The card ends on the 15th of the given month in 2024, with the year as 20 then 24.
            // The title ends 31-12-2024.
            byte[] card = header(false, 21, c[0], 10, 15, 11, c[1], 12, 20, 13, 24), title = header(false, 21, c[2], 17, 31, 18, 12, 19, 20, 20, 24);
            assertEquals(expected[i], CardTitleValidator.checkCardValidity(read(new TransGCCard(new Task[0]), card, title), MAR_15_2024));
        }
        // recharge pending: flag 0x24 clear, or a recharge date (0x20) before today
        int[][] dates = {{0, 0, 0, 0, 0}, {1, -1, -1, -1, -1}, {1, 15, 3, 20, 24}, {1, 1, 4, 20, 24}, {1, 14, 3, 20, 24}};
        expected = new String[]{null, "Sin recarga pendiente", "Sin recarga pendiente", "Sin recarga pendiente", null};
        for (int i = 0; i < dates.length; i++) {
            int[] d = dates[i];
            byte[] h = header(false, 0x24, d[0], 0x20, d[1], 0x21, d[2], 0x22, d[3], 0x23, d[4]);
            assertEquals(expected[i], RechargeTitleValidator.checkPendingRecharge(read(new TransGCv2Card(new Task[0], null), h), MAR_15_2024));
        }
    }

    @Test
    public void identifiesCardsAndWritesTransGC() throws Exception {
        NfcController controller = new NfcController();
        controller.setup(Robolectric.buildActivity(Activity.class).setup().get());
        // One application set per card, and the last card has none. Row 3 holds 010000 beside
        // EE0201 and still identifies as TransGC.
        String[][] apps = {{"6E0000"}, {"EE0200"}, {"010000"}, {"010000", "EE0201"}, {}};
        String[] expected = {"TransGCv2", "WawaJoven", "TransGC", "TransGC", null};
        StandInCard card = null;
        CardOperation<?> found = null;
        for (int i = 0; i < apps.length; i++) {
            StandInCard c = new StandInCard(1000 + i);
            for (String aid : apps[i]) c.app(aid).key(1, TagConstants.openingKey).key(2, TagConstants.closingKey);
            CardOperation<?> op = controller.reader.state.identifier.identify(c.tap());
            assertEquals(expected[i], op.type == null ? null : op.type.name());
            assertEquals(expected[i] == null ? "Tarjeta desconocida" : null, op.errorMessage);
            // The two-application TransGC card is kept for the write steps below.
            if (i == 3) { card = c; found = op; }
        }
        // TransGC's steps: file 3 written from byte 18, file 4 gets a new first record, all verified
        int[] sizes = {64, 64, 64, 48, 64, 64};
        for (int f = 1; f <= 6; f++) card.app("010000").file(f, new byte[sizes[f - 1]], 1, 2);
        // The old first record starts with 7, so its shift down is visible.
        card.app("010000").file(4)[0] = 7;
        Recarga recarga = new Gson().fromJson("{Valores:[{id:'3',dato:'0A0B'},{id:'4',dato:'" + "11".repeat(16) + "'}]}", Recarga.class);
        IsoCardSession s = (IsoCardSession) found.session;
        for (Task t : s.steps) t.run(s, recarga);
        // "0A0B" lands at bytes 18 and 19. Bytes 17 and 20 stay zero.
        assertArrayEquals(new byte[]{0, 10, 11, 0}, Arrays.copyOfRange(card.app("010000").file(3), 17, 21));
        // Sixteen bytes of 0x11 fill bytes 0-15. The old record's 7 moves to byte 16, one 16-byte
        // record down.
        assertArrayEquals(new byte[]{17, 7, 0}, Arrays.copyOfRange(card.app("010000").file(4), 15, 18));
    }
}
