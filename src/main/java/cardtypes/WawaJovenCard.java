package cardtypes;

import card.nfc.CardFile;
import card.nfc.IsoCardSession;
import card.nfc.KeyTable;
import card.nfc.Task;
import card.validity.ShortYearTitleValidator;

import java.util.Calendar;

/**
 * The youth pass: application EE0200, the title with a two-digit year in the first file.
 */
public class WawaJovenCard extends IsoCardSession {

    public static class WawaJovenFields {
        public static final CardFile firstFile = new CardFile(1, 64);
        public static final CardFile secondFile = new CardFile(2, 64);
        /**
         * Size 0: only the number 15 is used, handed to the session as the key file.
         */
        public static final CardFile keyFile = new CardFile(15, 0);
    }

    public WawaJovenCard(Task[] steps, KeyTable keys) {
        // 0xEE is above 127, so it needs the cast to fit a Java byte.
        super(steps, keys, WawaJovenFields.keyFile.fileNumber, new byte[]{(byte) 0xEE, 0x02, 0x00});
    }

    @Override
    public String checkTitle(Calendar now) {
        return ShortYearTitleValidator.checkTitleValidity(this, now);
    }
}
