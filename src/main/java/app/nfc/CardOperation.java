package app.nfc;

/**
 * A card type the reader knows (type and its session), or the result of an identification: an
 * unknown card has no type nor session and carries errorMessage and errorCode.
 */
public class CardOperation<E extends Enum<E>> {
    public final E type;
    public final CardSession session;
    public String errorMessage;
    /**
     * This is boxed so that null means no error; TagTask tests errorCode == null.
     */
    public Integer errorCode;

    public CardOperation(E type, CardSession session) {
        this.type = type;
        this.session = session;
    }
}
