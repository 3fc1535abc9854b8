/*
 * Holds a holder and a code until run, then forwards the code as an error to a CardRegistry
 * listener.
 */
package app.nfc.recharge;

import valreria.activation.ui.ActivarRecargaFragment;
import app.nfc.ActivityHolder;

/**
 * Delivers a result code to the listener of a {@link CardRegistry}.
 */
public class ResultDispatcher implements Runnable {

    public final ActivityHolder holder;
    public final int code;

    public ResultDispatcher(ActivityHolder holder, int code) {
        this.holder = holder;
        this.code = code;
    }

    @Override
    public void run() {
        if (holder instanceof CardRegistry) {
            CardRegistry.NfcCallback callback = ((CardRegistry) holder).listener;
            // Does nothing for other holders or a null listener; a listener that is not an
            // ActivarRecargaFragment throws ClassCastException.
            if(callback != null) {
                ((ActivarRecargaFragment) callback).handleError(code, null);
            }


        }


    }
}
