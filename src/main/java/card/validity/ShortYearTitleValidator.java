/*
 * Validates a title from one header slice: a checksum byte, an active flag, and then an end date
 * that stores only a one-byte year. It returns a Spanish failure message or null.
 */
package card.validity;

import app.nfc.ByteUtils;

import card.files.ShortYearLayout;
import app.nfc.CardSession;

import java.util.Calendar;

public class ShortYearTitleValidator {

    public static String checkTitleValidity(CardSession s,Calendar now) {
        byte[] titleHeader = s.getFileSlice(ShortYearLayout.Files.titleHeader,1);
        if(titleHeader[0]!=CardSession.extractValue(titleHeader)){
            return "CRC no v\u00e1lido";
        }
        if(titleHeader[5]!=0x01)
            return "TituloVigente: Tarjeta inactiva";
        byte[] expiration = ByteUtils.subArray(titleHeader,14,3);
        // Year is 2000 plus the unsigned byte, so 0x1A gives 2026 and the range is 2000 to 2255.
        int end = 2000+(expiration[2] & 0xff);
        int y = now.get(Calendar.YEAR);
        int m = now.get(Calendar.MONTH)+1;
        int d = now.get(Calendar.DAY_OF_MONTH);
        if(y > end)
            return "TituloVigente: A\u00f1o Fin";
        if(y == end) {
            if(m > expiration[1])
                return "TituloVigente: Mes Fin";
            if(m == expiration[1] && d > expiration[0])
                return "TituloVigente: Dia Fin";
        }
        return null;
    }

}
