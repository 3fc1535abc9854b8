package cardtypes;

import card.nfc.CardFile;
import card.nfc.IsoCardSession;
import card.nfc.KeyTable;
import card.nfc.Task;
import card.validity.RechargeTitleValidator;

import java.util.Calendar;

/**
 * The second transport card: application 6E0000 (TransGCv2's AID), the title with its recharge
 * date in the first file.
 */
public class TransGCv2Card extends IsoCardSession {

    public static class TransGCv2Fields {
        public static final CardFile firstFile = new CardFile(1, 80);
        public static final CardFile secondFile = new CardFile(2, 64);
        /**
         * Size 0: only its number is used, as the session's key file.
         */
        public static final CardFile keyFile = new CardFile(15, 0);
    }

    public TransGCv2Card(Task[] steps, KeyTable keys) {
        // The three bytes are application 6E0000. Authentication uses keys with file 15.
        super(steps, keys, TransGCv2Fields.keyFile.fileNumber, new byte[]{0x6E, 0x00, 0x00});
    }

    @Override
    public String checkTitle(Calendar now) {
        return RechargeTitleValidator.checkTitleStatus(this, now);
    }

    /**
     * Besides the title, this card type answers whether a recharge is pending.
     */
    @Override
    public String checkRecharge(Calendar now) {
        return RechargeTitleValidator.checkPendingRecharge(this, now);
    }
}
