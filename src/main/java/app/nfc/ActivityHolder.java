/*
 * Base holder of a context plus the card operations and selection callback that NfcSessionHolder
 * hands to CardIdentifier.
 */
package app.nfc;

import android.content.Context;

import java.util.List;

public abstract class ActivityHolder<E extends Enum<E>> {
    public Object tag;
    public List<CardOperation<E>> identifiers;
    public Context context;
    public Selectable<E> callback;

    public ActivityHolder(Context context) {
        this.context = context;
    }
}
