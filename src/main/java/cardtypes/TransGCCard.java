package cardtypes;

import card.nfc.CardFile;
import card.nfc.IsoCardSession;
import card.nfc.Task;
import card.validity.CardTitleValidator;

import java.util.Calendar;

/**
 * The first transport card: application 000001, six files, keys 1 and 2.
 */
public class TransGCCard extends IsoCardSession {

    /**
     * The fourth file holds three records of 16 bytes.
     */
    public static class TransGCFields {
        public static final CardFile firstFile = new CardFile(1, 64);
        public static final CardFile secondFile = new CardFile(2, 64);
        public static final CardFile thirdFile = new CardFile(3, 64);
        /**
         * 48 bytes: three records of 16.
         */
        public static final CardFile fourthFile = new CardFile(4, 48);
        public static final CardFile fifthFile = new CardFile(5, 64);
        public static final CardFile sixthFile = new CardFile(6, 64);
    }

    public TransGCCard(Task[] steps) {
        // No KeyTable and key file 0. The three bytes are application 000001.
        super(steps, null, 0, new byte[]{0x01, 0x00, 0x00});
    }

    /**
     * 2: the title has no AID, so the card is found by its list of applications.
     */
    @Override
    public int getState() {
        return 2;
    }

    @Override
    public String checkTitle(Calendar now) {
        return CardTitleValidator.checkCardValidity(this, now);
    }
}
