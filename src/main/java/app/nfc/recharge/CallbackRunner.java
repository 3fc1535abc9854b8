/*
 * Runnable that, when run, passes its long value as a decimal string to the card-number setter of
 * a CardRegistry source's listener; it does nothing if the source is not a CardRegistry or has no
 * listener.
 */
package app.nfc.recharge;

import app.nfc.ActivityHolder;
import valreria.activation.ui.ActivarRecargaFragment;

public class CallbackRunner implements Runnable {

    public final ActivityHolder source;
    public final long value;

    public CallbackRunner(ActivityHolder source, long value) {
        this.source = source;
        this.value = value;
    }

    @Override
    public void run() {
        if (source instanceof CardRegistry) {
            CardRegistry.NfcCallback callback = ((CardRegistry) source).listener;
            if (callback != null) {
                ((ActivarRecargaFragment)callback).setCardNumber(String.valueOf(value));
            }
        }
    }

}
