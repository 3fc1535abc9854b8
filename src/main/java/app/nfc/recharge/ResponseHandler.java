/*
 * Recharge listener that, on a result, reports an error code to the target fragment when the
 * request has no card session, and then clears the listener held by the shared AppContextProvider
 * instance.
 */
package app.nfc.recharge;

import app.nfc.CardOperation;
import valreria.activation.ui.ActivarRecargaFragment;

public class ResponseHandler implements AppContextProvider.RechargeListener {

    public final CardRegistry.NfcCallback target;
    public final CardOperation request;
    public final int mode;

    public ResponseHandler(CardRegistry.NfcCallback target, CardOperation request, int mode) {
        this.target = target;
        this.request = request;
        this.mode = mode;
    }

    @Override
    public void onResult(int recType) {
        if (target != null && request.session == null) {
            // Code 9 is used only for recType 3 in mode 1; any other pairing, such as recType 3
            // with mode 2, gives 10.
            int errorCode = recType == 3 && mode == 1 ? 9 : 10;
            ((ActivarRecargaFragment)target).handleError(errorCode, null);
        }
        AppContextProvider.getInstance().listener = null;
    }

}
