package card.files;

import card.nfc.CardFile;
import cardtypes.WawaJovenCard;

/**
 * The files card.validity reads: the Wawa Joven title header, with a two-digit year (slice 1 of the file).
 */
public class ShortYearLayout {
    public static class Files {
        /**
         * This is the same object as WawaJovenCard's first file, so its number and size follow
         * that card type.
         */
        public static final CardFile titleHeader = WawaJovenCard.WawaJovenFields.firstFile;
    }
}
