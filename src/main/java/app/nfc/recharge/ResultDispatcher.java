package app.nfc.recharge;

import valreria.activation.ui.ActivarRecargaFragment;
import app.nfc.ActivityHolder;

/**
 * Delivers a result code to the listener of a {@link CardRegistry}.
 */
public class ResultDispatcher implements Runnable {

    public final ActivityHolder el;
    public final int e;

    public ResultDispatcher( ActivityHolder el, int e) {
        this.el = el;
        this.e = e;
    }

    /**
     * Runnable so the code can be posted to another thread; other holder types or a missing
     * listener are ignored, and the listener must be an ActivarRecargaFragment.
     */
    @Override
    public void run() {
        if (el instanceof CardRegistry) {
            CardRegistry.NfcCallback callback = ((CardRegistry) el).listener;
            if(callback != null) {
                ((ActivarRecargaFragment) callback).handleError(e, null);
            }


        }


    }
}
