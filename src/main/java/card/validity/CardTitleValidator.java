/*
 * Checks that a card and its title are active and not past their end dates, comparing two header
 * slices with the given calendar date. The first failure is returned as a Spanish message, and
 * null means every check passed. The card is checked before the title.
 */
package card.validity;

import app.nfc.ByteUtils;

import card.files.CardTitleLayout;
import app.nfc.CardSession;

import java.util.Calendar;

public class CardTitleValidator {

    public static String checkCardValidity(CardSession session, Calendar now) {
        byte[] cardHeader = session.getFileSlice(CardTitleLayout.Files.cardHeader,1);
        byte[] titleHeader = session.getFileSlice(CardTitleLayout.Files.titleHeader,1);

        // The low nibble of byte 21 holds the card status, and only 1 passes.
        if( (byte)(cardHeader[21]&0x0f)!=1){
            return "Tarjeta no activa";
        }
        // For the title, the high nibble of byte 21 must equal 1.
        if( (byte)(titleHeader[21]>>4)!=1){
            return "T\u00edtulo no activo";
        }

        // Tarjeta
        byte[] date = ByteUtils.subArray(cardHeader,10,4);
        // Date bytes are day, month and then a two-byte year, so year bytes 20 and 26 give
        // 20*100+26 = 2026.
        int end = date[2]*100 + (date[3]&0xff);
        int y = now.get(Calendar.YEAR);
        int m = now.get(Calendar.MONTH)+1;
        int d = now.get(Calendar.DAY_OF_MONTH);
        if(y > end)
            return "TarjetaVigente: A\u00f1o Fin";
        if(y == end) {
            if(m > date[1])
                return "TarjetaVigente: Mes Fin";
            if(m == date[1] && d > date[0])
                return "TarjetaVigente: Dia Fin";
        }

        // Titulo
        date = ByteUtils.subArray(titleHeader,17,4);
        end = date[2] * 100 + (date[3]&0xff);
        y = now.get(Calendar.YEAR);
        m = now.get(Calendar.MONTH)+1;
        d = now.get(Calendar.DAY_OF_MONTH);
        if(y > end)
            return "TituloVigente: A\u00f1o Fin";
        if(y == end) {
            if(m > date[1])
                return "TituloVigente: Mes Fin";
            if(m == date[1] && d > date[0])
                return "TituloVigente: Dia Fin";
        }
        return null;
    }

}
