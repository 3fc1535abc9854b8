package card.nfc;

import app.nfc.CardOperation;
import app.nfc.Selectable;

import java.util.ArrayList;
import java.util.List;

/**
 * The card types CardIdentifier tries: completed ones by selecting their AID, pending ones by the
 * card's list of applications.
 */
public class SelectionSet<E extends Enum<E>> implements Selectable<E> {
    /**
     * Both lists start empty.
     */
    public List<CardOperation<E>> pending = new ArrayList<>();
    public List<CardOperation<E>> completed = new ArrayList<>();
}
