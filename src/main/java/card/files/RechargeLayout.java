package card.files;

import card.nfc.CardFile;
import cardtypes.TransGCv2Card;

/**
 * The files card.validity reads: the TransGCv2 title header, with its recharge date (slice 1 of the file).
 */
public class RechargeLayout {
    public static class Files {
        /**
         * This is the same object as TransGCv2Card's first file, so its number and size follow
         * that card type.
         */
        public static final CardFile header = TransGCv2Card.TransGCv2Fields.firstFile;
    }
}
