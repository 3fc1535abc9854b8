package card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import app.nfc.ByteMath;
import app.nfc.CardOperation;
import app.nfc.CardSession;
import app.nfc.recharge.NfcController;
import card.nfc.IsoCardSession;
import card.nfc.Task;
import card.validity.CardTitleValidator;
import card.validity.RechargeTitleValidator;
import card.validity.ShortYearTitleValidator;
import cardtypes.TransGCCard;
import cardtypes.TransGCv2Card;
import cardtypes.WawaJovenCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCard.Shadow.class)
public class CardRulesTest {

    static final GregorianCalendar MAR_15_2024 = new GregorianCalendar(2024, 2, 15);

    /** bytes[at..] = day, month, century, year (two-digit year: day, month, year). */
    static byte[] header(int size, int... atValue) {
        byte[] h = new byte[size];
        for (int i = 0; i < atValue.length; i += 2) h[atValue[i]] = (byte) atValue[i + 1];
        return h;
    }

    static IsoCardSession withSlices(IsoCardSession s, byte[]... files) {
        for (int i = 0; i < files.length; i++) s.slices.put(i + 1, new byte[][]{files[i]});
        return s;
    }

    static String v2(int... atValue) {
        byte[] h = header(40, atValue);
        h[0] = CardSession.extractValue(h);
        return RechargeTitleValidator.checkTitleStatus(withSlices(new TransGCv2Card(new Task[0], null), h), MAR_15_2024);
    }

    @Test
    public void checkByteAndTitleDates() {
        assertEquals(9, ByteMath.checksum(new byte[0]));
        assertEquals(ByteMath.checksum(new byte[]{2, 3}), CardSession.extractValue(new byte[]{7, 2, 3}));
        // title window 01-03-2024 .. 15-03-2024: both ends valid
        int[] active = {0x13, 1, 0x14, 1, 0x15, 3, 0x16, 20, 0x17, 24, 0x18, 15, 0x19, 3, 0x1A, 20, 0x1B, 24};
        assertNull(v2(active));
        assertEquals("TituloVigente: Dia Fin", v2(merge(active, 0x18, 14)));
        assertEquals("TituloVigente: Mes Fin", v2(merge(active, 0x19, 2)));
        assertEquals("TituloVigente: A\u00f1o Fin", v2(merge(active, 0x1B, 23)));
        assertEquals("TituloVigente: Dia ini", v2(merge(active, 0x14, 16)));
        assertEquals("TituloVigente: Mes ini", v2(merge(active, 0x15, 4)));
        assertEquals("TituloVigente: Tarjeta inactiva", v2(merge(active, 0x13, 2)));
        byte[] badCrc = header(40, active);
        badCrc[0] = (byte) (CardSession.extractValue(badCrc) + 1);
        assertEquals("CRC no v\u00e1lido", RechargeTitleValidator.checkTitleStatus(withSlices(new TransGCv2Card(new Task[0], null), badCrc), MAR_15_2024));

        // Wawa Joven: check byte, active flag at 5, expiry day/month/two-digit year at 14
        byte[] wawa = header(32, 5, 1, 14, 15, 15, 3, 16, 24);
        wawa[0] = CardSession.extractValue(wawa);
        assertNull(ShortYearTitleValidator.checkTitleValidity(withSlices(new WawaJovenCard(new Task[0], null), wawa), MAR_15_2024));
        wawa[16] = 23;
        assertEquals("CRC no v\u00e1lido", ShortYearTitleValidator.checkTitleValidity(withSlices(new WawaJovenCard(new Task[0], null), wawa), MAR_15_2024));
        wawa[0] = CardSession.extractValue(wawa);
        assertEquals("TituloVigente: A\u00f1o Fin", ShortYearTitleValidator.checkTitleValidity(withSlices(new WawaJovenCard(new Task[0], null), wawa), MAR_15_2024));

        // TransGC: card state (low nibble of byte 21) and title state (high nibble), then end dates
        byte[] card = header(32, 21, 0x31, 10, 15, 11, 3, 12, 20, 13, 24), title = header(32, 21, 0x10, 17, 31, 18, 12, 19, 20, 20, 24);
        assertNull(CardTitleValidator.checkCardValidity(withSlices(new TransGCCard(new Task[0]), card, title), MAR_15_2024));
        card[11] = 2;
        assertEquals("TarjetaVigente: Mes Fin", CardTitleValidator.checkCardValidity(withSlices(new TransGCCard(new Task[0]), card, title), MAR_15_2024));
        title[21] = 0x21;
        assertEquals("T\u00edtulo no activo", CardTitleValidator.checkCardValidity(withSlices(new TransGCCard(new Task[0]), card, title), MAR_15_2024));
        card[21] = 0x12;
        assertEquals("Tarjeta no activa", CardTitleValidator.checkCardValidity(withSlices(new TransGCCard(new Task[0]), card, title), MAR_15_2024));
    }

    @Test
    public void pendingRecharge() {
        // no recharge flag at 0x24: pending; an unset date or a date of today or later: nothing pending
        IsoCardSession s = withSlices(new TransGCv2Card(new Task[0], null), header(40));
        assertNull(RechargeTitleValidator.checkPendingRecharge(s, MAR_15_2024));
        int[][] dates = {{-1, -1, -1, -1}, {15, 3, 20, 24}, {1, 4, 20, 24}, {14, 3, 20, 24}, {31, 12, 20, 23}};
        String[] expected = {"Sin recarga pendiente", "Sin recarga pendiente", "Sin recarga pendiente", null, null};
        for (int i = 0; i < dates.length; i++) {
            int[] d = dates[i];
            withSlices(s, header(40, 0x24, 1, 0x20, d[0], 0x21, d[1], 0x22, d[2], 0x23, d[3]));
            assertEquals(expected[i], RechargeTitleValidator.checkPendingRecharge(s, MAR_15_2024));
        }
    }

    @Test
    public void identification() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NfcController controller = new NfcController();
        controller.setup(activity);
        String[][] cards = {{"6E0000"}, {"EE0200"}, {"010000"}, {"010000", "EE0201"}, {}};
        String[] expected = {"TransGCv2", "WawaJoven", "TransGC", null, null};
        for (int i = 0; i < cards.length; i++) {
            StandInCard card = new StandInCard(1000 + i);
            for (String aid : cards[i]) card.app(aid);
            CardOperation<?> found = controller.reader.state.identifier.identify(card.tap());
            assertEquals(expected[i], found.type == null ? null : found.type.name());
            assertEquals(expected[i] == null ? "Tarjeta desconocida" : null, found.errorMessage);
        }
    }

    static int[] merge(int[] base, int at, int value) {
        int[] out = base.clone();
        for (int i = 0; i < out.length; i += 2) if (out[i] == at) out[i + 1] = value;
        return out;
    }
}
