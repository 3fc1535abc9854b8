/*
 * Runs two checks on the recharge header slice of a card session, each returning a Spanish message
 * on failure or null on success. checkPendingRecharge reads a recharge date and reports when no
 * recharge is pending. checkTitleStatus checks a checksum byte and an active flag, then that today
 * lies between the title's start and end dates.
 */
package card.validity;

import app.nfc.ByteUtils;

import card.files.RechargeLayout;
import app.nfc.CardSession;

import java.util.Arrays;
import java.util.Calendar;

public class RechargeTitleValidator {

    /**
     * A recharge date equal to these four bytes counts as no pending recharge.
     */
    public static final byte[] UNSET_VALUE = {(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff};

    public static String checkPendingRecharge(CardSession session, Calendar now) {
        boolean hasPending = true;
        byte[] header = session.getFileSlice(RechargeLayout.Files.header,1);
        // A zero flag at offset 0x24 skips the date check entirely, which leaves the recharge
        // pending.
        if(header[0x24]!=0){
            byte[] rechargeDate = ByteUtils.subArray(header,0x20,4);
            if(!Arrays.equals(rechargeDate,UNSET_VALUE)) {
                int y = now.get(Calendar.YEAR);
                int m = now.get(Calendar.MONTH)+1;
                int d = now.get(Calendar.DAY_OF_MONTH);
                // Year is high byte times 100 plus low byte, so bytes 20 and 25 give 2025.
                int rechargeYear = rechargeDate[2] * 100 + rechargeDate[3];
                // A recharge date of today or later means nothing is pending
                if(y<rechargeYear)
                    hasPending = false;
                else if(y<=rechargeYear) {
                    if(m<rechargeDate[1])
                        hasPending = false;
                    else if(m<=rechargeDate[1]) {
                        // With today 10/03/2025, a recharge date of 10/03/2025 clears the flag in
                        // the last branch, while 09/03/2025 leaves the recharge pending.
                        if(d<rechargeDate[0])
                            hasPending = false;
                        else if(d<=rechargeDate[0])
                            hasPending = false;
                    }
                }
            } else {
                hasPending = false;
            }
        }
        return hasPending ? null : "Sin recarga pendiente";
    }

    public static String checkTitleStatus(CardSession s,Calendar date) {
        byte[] header = s.getFileSlice(RechargeLayout.Files.header,1);

        // Byte 0 must equal the value CardSession.extractValue derives from the same slice.
        if(header[0]!=CardSession.extractValue(header)){
            return "CRC no v\u00e1lido";
        }
        if(header[0x13]!=0x01)
            return "TituloVigente: Tarjeta inactiva";
        byte[] expiration = ByteUtils.subArray(header,0x18,4);
        int end = expiration[2]*100 + (expiration[3]&0xff);
        int y = date.get(Calendar.YEAR);
        int m = date.get(Calendar.MONTH)+1;
        int d = date.get(Calendar.DAY_OF_MONTH);
        if(y > end)
            return "TituloVigente: A\u00f1o Fin";
        if(y == end) {
            if(m > expiration[1])
                return "TituloVigente: Mes Fin";
            if(m == expiration[1]&& d > expiration[0])
                return "TituloVigente: Dia Fin";
        }
        // The start date sits at 0x14, just before the end date at 0x18, and is checked only after
        // the end date has passed.
        byte[] validity = ByteUtils.subArray(header,0x14,4);
        int start = validity[2] * 100 + (validity[3]&0xff);
        if(y < start)
            return "TituloVigente: A\u00f1o ini";
        if(y == start) {
            if(m < validity[1])
                return "TituloVigente: Mes ini";
            if(m == validity[1] && d < validity[0])
                return "TituloVigente: Dia ini";
        }
        return null;
    }

}
