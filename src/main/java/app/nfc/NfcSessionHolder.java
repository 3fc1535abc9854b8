/*
 * Ties an ActivityHolder to a DispatchState holding a CardIdentifier built from that holder's
 * operations and callback. A single static adapter holder is shared by all instances: storeResult
 * keeps a result whose status TaskKind.minusOne maps to 1 or 2, and enableForeground uses it to
 * start foreground dispatch.
 */
package app.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import solver.TaskKind;

import java.util.Objects;

/**
 * Static holder for currently active objects & foreground dispatching.
 */
public class NfcSessionHolder<E extends Enum<E>> {
    public static ByteUtils.NfcAdapterHolder pendingResult;
    public ActivityHolder<E> reader;
    public DispatchState state;

    public NfcSessionHolder(ActivityHolder<E> reader) {
        this.reader = reader;
        this.state = new DispatchState();
        this.state.reader = reader;
        // The identifier sorts the operations now, so later changes to reader.identifiers or
        // reader.callback do not reach it.
        this.state.identifier = new CardIdentifier<>(reader.identifiers, reader.callback);
    }

    public static void enableForeground(Activity activity, PendingIntent pendingIntent) {
        // Does nothing until storeResult has kept a holder with a non-null adapter; null filters
        // and tech lists let the activity receive every tag.
        if (pendingResult != null) { if (pendingResult.adapter != null) {
            if (activity == null) Log.d("desic", "contexto es nulo");
            pendingResult.adapter.enableForegroundDispatch(activity, pendingIntent, null, null);
        }}
    }

    public final void storeResult(ByteUtils.NfcAdapterHolder result) {
        Objects.requireNonNull(this.reader);
        int kind = TaskKind.minusOne(result.status);
        // Status mapping to 0, or beyond 2, leaves the stored holder unchanged; being static, a
        // new value replaces it for every instance.
        if (kind != 0) {
            if (kind != 1 && kind != 2) {
                return;
            }
            pendingResult = result;
        }
        Objects.requireNonNull(this.reader);
    }

    public class DispatchState {
        public ActivityHolder<E> reader;
        public CardIdentifier<E> identifier;
        public Intent intent;
    }
}
