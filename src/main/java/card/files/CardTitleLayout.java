package card.files;

import card.nfc.CardFile;
import cardtypes.TransGCCard;

/**
 * The files card.validity reads: the TransGC card and title headers (slice 1 of the file).
 */
public class CardTitleLayout {
    public static class Files {
        /**
         * These are the same objects as TransGCCard's fields, so their numbers and sizes follow
         * that card type.
         */
        public static final CardFile cardHeader = TransGCCard.TransGCFields.firstFile;
        public static final CardFile titleHeader = TransGCCard.TransGCFields.secondFile;
    }
}
