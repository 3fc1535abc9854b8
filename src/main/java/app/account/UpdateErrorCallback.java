package app.account;

import com.taltaro.paymastervirtual.R;

import java.net.HttpURLConnection;

import network.ApiCallbacks;
import network.ApiResponse;
import request.ApiRequest;
import ui.DialogHelper;
import ui.NavigationHelper;

/**
 * Error handler for the profile update: a 401 starts the session-closed flow, and everything else,
 * 400 included, shows the generic server error.
 */
public class UpdateErrorCallback implements ApiCallbacks.ErrorCallback {
    public final EditProfileFragment fragment;
    public final ApiRequest request;

    // -------------------------------------------------------------------------------------------

    public UpdateErrorCallback(EditProfileFragment fragment, final ApiRequest request)
    {
        this.fragment = fragment;
        this.request = request;
    }

    @Override
    public void onError(final ApiResponse errorResponse)
    {
        // Dismissing first keeps the spinner from staying behind a dialog or the session-closed
        // navigation.
        fragment.loadingDialog.dismiss();

        if (errorResponse.httpResponse != null)
        {
            switch (errorResponse.httpResponse.statusCode)
            {
                // A 400 shows the same generic message as the fall-through case. It just returns
                // early.
                case HttpURLConnection.HTTP_BAD_REQUEST: // 400
                    DialogHelper.getInstance().
                            showDialog(fragment.D(R.string.error_titulo),
                                    fragment.D(R.string.error_generico_servidor),
                                    fragment.D(R.string.Aceptar),
                                    null, 0, 0,
                                    fragment.context, null);
                    return;

                case HttpURLConnection.HTTP_UNAUTHORIZED: // 401

                    // Session closed
                    NavigationHelper.instance.handleSessionClosed(fragment.context, fragment);
                    return;
            }
        }

        DialogHelper.getInstance().
                showDialog(fragment.D(R.string.error_titulo),
                        fragment.D(R.string.error_generico_servidor),
                        fragment.D(R.string.Aceptar),
                        null, 0, 0,
                        fragment.context, null);
    }
}
