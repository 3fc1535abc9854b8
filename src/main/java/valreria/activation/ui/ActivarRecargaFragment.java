/*
 * Drives the card activation screen through numbered view states while an NfcController reads a
 * card. onCreateView arms the controller and foreground dispatch, passes it the activity's current
 * intent and shows state 1; later tags arrive through onNewIntent. handleError turns status codes
 * into showState states. States 1 to 5 only update the progress display, while states 6 to 13 show
 * a result, release NFC and start a countdown that pops the fragment. onPause and onResume detach
 * and reattach the listener and foreground dispatch, carrying the card-detected flag and a
 * countdown that finished while paused across the gap.
 */
package valreria.activation.ui;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.taltaro.paymastervirtual.R;
import com.taltaro.paymastervirtual.actividades.main.ActivityMain;

import app.nfc.ByteUtils;
import app.nfc.NfcReaderState;
import app.nfc.NfcSessionHolder;

import fragments.BaseFragment;

import app.nfc.recharge.NfcController;
import app.nfc.recharge.CardRegistry.NfcCallback;

import ui.NavigationHelper;

/**
 * Implements SessionCloseListener so handleError can pass itself to NavigationHelper for code 14,
 * and NfcCallback so onResume can register it as the controller's listener.
 */
public class ActivarRecargaFragment extends BaseFragment implements NavigationHelper.SessionCloseListener, NfcCallback {

    /**
     * Created in onCreateView and used only for closeRunnable: onResume posts it with a delay and
     * onDestroyView removes it.
     */
    public Handler handler;
    /**
     * Non-null from onCreateView until startCountdown sets it to null; onPause, onResume,
     * onNewIntent and startCountdown all check it first, so once a result is shown new tags and
     * lifecycle re-arming are ignored.
     */
    public NfcController nfcController;
    public ImageView progressImage1;
    public ImageView progressImage2;
    public ImageView progressImage3;
    public ImageView resultImage;
    public ProgressBar progressBar;
    public TextView titleText;
    public TextView cardNumberText;
    public TextView infoText;
    /**
     * Set by startCountdown and cancelled in onDestroyView, so its onFinish cannot pop the
     * fragment after the view is gone.
     */
    public CountDownTimer countDownTimer;
    public TextView timerText;

    /**
     * Captured in onCreate; onCreateView uses it for the window flag and NFC setup, relying on
     * onCreate running before onCreateView in the fragment lifecycle.
     */
    public FragmentActivity activity;
    public Context context;

    public View progressContainer;
    public View bottomPanel;
    public View nfcContainer;

    /**
     * True between onPause and onResume; the countdown's onFinish checks it and, instead of
     * popping while paused, sets finishPending for onResume to act on.
     */
    public boolean paused = false;
    public boolean finishPending = false;

    /**
     * Copy of the controller's readerState.cardDetected taken in onPause and written back into the
     * reader state in onResume.
     */
    public Boolean cardDetected = Boolean.FALSE;

    /**
     * Countdown length for the result screen, ticked every 1000 ms; a tick with 10,400 ms left
     * shows 10.
     */
    public long timeoutMillis = 11000L;

    /**
     * Posted by onResume when the countdown ended while paused; onDestroyView removes it so a
     * queued close cannot run after the view is destroyed.
     */
    public final Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            ActivityMain.current.popFragment();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        handler = new Handler();

        nfcController = new NfcController();
        // Keeps the screen on while the card is near the phone, so the device does not sleep
        // during a read; onDestroyView clears it.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (nfcController != null) {
            // Setup, foreground dispatch and the first read run in this order; passing
            // activity.getIntent() lets a tag carried by the activity's current intent be handled
            // at once. Any exception is printed and the view is still inflated.
            try {
                nfcController.setup(activity);
                NfcSessionHolder.enableForeground(activity, nfcController.pendingIntent);
                nfcController.onTagDiscovered(activity.getIntent(), activity);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        View view = inflater.inflate(R.layout.fragment_valreria_activar_recarga, container, false);
        titleText = view.findViewById(R.id.fragmentValreriaVirtualActivarRecarga_tvTituloEstado);
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        cardNumberText = view.findViewById(R.id.fragmentValreriaVirtualActivarRecarga_tvTarjetaDetectada);
        infoText = view.findViewById(R.id.fragmentValreriaVirtualActivarRecarga_tvInformacionPanel);
        progressBar = view.findViewById(R.id.fragmentValreriaVirtualActivarRecarga_barraProgreso);
        progressContainer = view.findViewById(R.id.fragmentValreriaVirtualActivarRecarga_cProgreso);
        bottomPanel = view.findViewById(R.id.fragmentValreriaVirtualActivarRecarga_cPanelInferior);
        nfcContainer = view.findViewById(R.id.fragmentValreriaVirtualActivarRecarga_cNFC);
        progressImage1 = view.findViewById(R.id.fragmentValreriaVirtualActivarRecarga_imProgreso1);
        progressImage2 = view.findViewById(R.id.fragmentValreriaVirtualActivarRecarga_imProgreso2);
        progressImage3 = view.findViewById(R.id.fragmentValreriaVirtualActivarRecarga_imProgreso3);
        resultImage = view.findViewById(R.id.fragmentValreriaVirtualActivarRecarga_imResultado);
        timerText = view.findViewById(R.id.fragmentValreriaVirtualActivarRecarga_tvContador);
        // The timer label stays hidden until startCountdown shows it for a final state.
        timerText.setVisibility(View.GONE);
        // Must come after every findViewById above, because showState uses these views without
        // null checks.
        showState(1, null);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        handler.removeCallbacks(closeRunnable);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set before anything else so a countdown finishing during the rest of the pause defers
        // its close.
        paused = true;
        if (nfcController != null) {
            // The flag is saved before the listener is detached so onResume can put it back.
            cardDetected = nfcController.readerState.cardDetected;
            nfcController.setListener(null);
            // Dispatch is disabled only when the controller has a reader and NfcSessionHolder
            // holds an adapter; any link in that chain may be null.
            if (nfcController.reader != null) {
                ByteUtils.NfcAdapterHolder nfcAdapterHolder = NfcSessionHolder.pendingResult;
                if (nfcAdapterHolder != null) {
                    NfcAdapter nfcAdapter = nfcAdapterHolder.adapter;
                    if (nfcAdapter != null) {
                        nfcAdapter.disableForegroundDispatch(activity);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityMain.current.setScreenTitle(ActivityMain.SCREEN_FRAGMENT_ACTIVAR_RECARGA, getString(R.string.activar_recarga));
        // finishPending means the countdown ended while paused; the pop is posted 200 ms later
        // rather than run during onResume.
        if (finishPending) {
            handler.postDelayed(closeRunnable, 200);
        }
        paused = false;
        // Skipped once startCountdown has nulled the controller, so a result screen never re-arms
        // NFC.
        if (nfcController != null) {
            if (nfcController.reader != null) {
                NfcSessionHolder.enableForeground(activity, nfcController.pendingIntent);
                // Re-arming reverses onPause: foreground dispatch, a fresh adapter result for the
                // reader, the restored cardDetected flag, and the listener set last.
                nfcController.reader.storeResult(ByteUtils.forActivity(activity));
            }
            NfcReaderState readerState = nfcController.readerState;
            if (readerState != null) {
                readerState.cardDetected = cardDetected;
            }
            nfcController.setListener(this);
        }
    }

    @Override
    public void onSessionClosed() {
        // Pops this screen, then publishes an empty result under the key CloseSessionRequestCode
        // on the parent fragment manager for whatever listener is registered for that key.
        ActivityMain.current.popFragment();
        getParentFragmentManager().setFragmentResult("CloseSessionRequestCode", new Bundle());
    }

    /**
     * State 1 waits for a card, 2 to 5 show progress at 0, 25, 50 and 75 with changing icons, 6 is
     * success at 100, and 7 to 13 are error screens. errorMessage is read only in 7 to 13, where
     * it replaces the default info text. States 1 to 5 return early; 6 to 13 break out to the
     * animation and countdown.
     */
    public void showState(int state, String errorMessage) {
        switch (state) {
            // Waiting layout: the bar, bottom panel, card number and result icon are hidden; only
            // the NFC container and the first progress icon show.
            case 1:
                bottomPanel.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                cardNumberText.setVisibility(View.GONE);
                progressImage2.setVisibility(View.GONE);
                progressImage3.setVisibility(View.GONE);
                resultImage.setVisibility(View.GONE);
                progressImage1.setVisibility(View.VISIBLE);
                progressContainer.setVisibility(View.VISIBLE);
                nfcContainer.setVisibility(View.VISIBLE);
                if (getActivity() != null) {
                    titleText.setText(getActivity().getString(R.string.fragmentValreriaVirtualActivarRecarga_tvTituloEstado1));
                }
                return;
            case 2:
                cardNumberText.setVisibility(View.GONE);
                resultImage.setVisibility(View.GONE);
                nfcContainer.setVisibility(View.GONE);
                // Resets the card label to the "----" placeholder.
                setCardNumber(null);
                bottomPanel.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressImage2.setVisibility(View.VISIBLE);
                progressImage3.setVisibility(View.VISIBLE);
                progressImage1.setVisibility(View.VISIBLE);
                progressContainer.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
                if (getActivity() != null) {
                    titleText.setText(getActivity().getString(R.string.fragmentValreriaVirtualActivarRecarga_tvTituloEstado2));
                }
                if (getActivity() != null) {
                    infoText.setText(getActivity().getString(R.string.fragmentValreriaVirtualActivarRecarga_tvInformacionPanel));
                }
                progressImage1.setImageResource(R.drawable.ic_iconos_animacion_a_2);
                progressImage2.setImageResource(R.drawable.ic_iconos_animacion_b_1);
                progressImage3.setImageResource(R.drawable.ic_iconos_animacion_c_1);
                // Back navigation stays blocked from here until startCountdown allows it again on
                // a final state.
                ActivityMain.current.allowPopBack = false;
                return;
            // States 3, 4 and 5 differ only in bar value, title and icons; 3 and 4 use the same
            // icon set.
            case 3:
                resultImage.setVisibility(View.GONE);
                nfcContainer.setVisibility(View.GONE);
                cardNumberText.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressImage2.setVisibility(View.VISIBLE);
                progressImage3.setVisibility(View.VISIBLE);
                progressImage1.setVisibility(View.VISIBLE);
                progressContainer.setVisibility(View.VISIBLE);
                progressBar.setProgress(25);
                if (getActivity() != null) {
                    titleText.setText(getActivity().getString(R.string.fragmentValreriaVirtualActivarRecarga_tvTituloEstado3));
                }
                progressImage1.setImageResource(R.drawable.ic_iconos_animacion_a_3);
                progressImage2.setImageResource(R.drawable.ic_iconos_animacion_b_2);
                progressImage3.setImageResource(R.drawable.ic_iconos_animacion_c_1);
                return;
            case 4:
                resultImage.setVisibility(View.GONE);
                nfcContainer.setVisibility(View.GONE);
                cardNumberText.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressImage2.setVisibility(View.VISIBLE);
                progressImage3.setVisibility(View.VISIBLE);
                progressImage1.setVisibility(View.VISIBLE);
                progressContainer.setVisibility(View.VISIBLE);
                progressBar.setProgress(50);
                if (getActivity() != null) {
                    titleText.setText(getActivity().getString(R.string.fragmentValreriaVirtualActivarRecarga_tvTituloEstado4));
                }
                progressImage1.setImageResource(R.drawable.ic_iconos_animacion_a_3);
                progressImage2.setImageResource(R.drawable.ic_iconos_animacion_b_2);
                progressImage3.setImageResource(R.drawable.ic_iconos_animacion_c_1);
                return;
            case 5:
                resultImage.setVisibility(View.GONE);
                nfcContainer.setVisibility(View.GONE);
                cardNumberText.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressImage2.setVisibility(View.VISIBLE);
                progressImage3.setVisibility(View.VISIBLE);
                progressImage1.setVisibility(View.VISIBLE);
                progressContainer.setVisibility(View.VISIBLE);
                progressBar.setProgress(75);
                if (getActivity() != null) {
                    titleText.setText(getActivity().getString(R.string.fragmentValreriaVirtualActivarRecarga_tvTituloEstado5));
                }
                progressImage1.setImageResource(R.drawable.ic_iconos_animacion_a_3);
                progressImage2.setImageResource(R.drawable.ic_iconos_animacion_b_3);
                progressImage3.setImageResource(R.drawable.ic_iconos_animacion_c_2);
                return;
            // Success hides the bottom panel and progress icons but keeps the bar visible at 100.
            case 6:
                nfcContainer.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.GONE);
                progressContainer.setVisibility(View.GONE);
                cardNumberText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                resultImage.setVisibility(View.VISIBLE);
                resultImage.setImageResource(R.drawable.ic_icono_operacion_realizada);
                progressBar.setProgress(100);
                if (getActivity() != null) {
                    titleText.setText(getActivity().getString(R.string.fragmentValreriaVirtualActivarRecarga_tvResultadoOK));
                }
                break;
            // State 7 is the only error state that sets the bar, to 90; states 8 to 13 keep
            // whatever value the previous state left.
            case 7:
                progressContainer.setVisibility(View.GONE);
                nfcContainer.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                cardNumberText.setVisibility(View.VISIBLE);
                resultImage.setVisibility(View.VISIBLE);
                resultImage.setImageResource(R.drawable.ic_icono_operacion_no_realizada);
                progressBar.setProgress(90);
                if (getActivity() != null) {
                    titleText.setText(getActivity().getString(R.string.fragmentValreriaVirtualActivarRecarga_tvResultadoError));
                }
                if (errorMessage != null) {
                    infoText.setText(errorMessage);
                } else if (getActivity() != null) {
                    infoText.setText(getActivity().getString(R.string.fragmentValreriaVirtualActivarRecarga_tvInformacionError));
                }
                break;
            // States 8 to 13 share one layout and differ only in their default info text; 9 and 11
            // use the same string.
            case 8:
                progressContainer.setVisibility(View.GONE);
                nfcContainer.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                cardNumberText.setVisibility(View.VISIBLE);
                resultImage.setVisibility(View.VISIBLE);
                resultImage.setImageResource(R.drawable.ic_icono_operacion_no_realizada);
                if (getActivity() != null) {
                    titleText.setText(getActivity().getString(R.string.fragmentValreriaVirtualActivarRecarga_tvResultadoError));
                }
                if (errorMessage != null) {
                    infoText.setText(errorMessage);
                } else if (getActivity() != null) {
                    infoText.setText(getActivity().getString(R.string.fragmentValreriaVirtualActivarRecarga_tvTarjetaNoValidaError));
                }
                break;
            case 9:
                progressContainer.setVisibility(View.GONE);
                nfcContainer.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                cardNumberText.setVisibility(View.VISIBLE);
                resultImage.setVisibility(View.VISIBLE);
                resultImage.setImageResource(R.drawable.ic_icono_operacion_no_realizada);
                if (getActivity() != null) {
                    titleText.setText(getActivity().getString(R.string.fragmentValreriaVirtualActivarRecarga_tvResultadoError));
                }
                if (errorMessage != null) {
                    infoText.setText(errorMessage);
                } else if (getActivity() != null) {
                    infoText.setText(getActivity().getString(R.string.fragmentValreriaVirtualActivarRecarga_tvTarjetaSinRecargasError));
                }
                break;
            case 10:
                progressContainer.setVisibility(View.GONE);
                nfcContainer.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                cardNumberText.setVisibility(View.VISIBLE);
                resultImage.setVisibility(View.VISIBLE);
                resultImage.setImageResource(R.drawable.ic_icono_operacion_no_realizada);
                if (getActivity() != null) {
                    titleText.setText(getActivity().getString(R.string.fragmentValreriaVirtualActivarRecarga_tvResultadoError));
                }
                if (errorMessage != null) {
                    infoText.setText(errorMessage);
                } else if (getActivity() != null) {
                    infoText.setText(getActivity().getString(R.string.fragmentValreriaVirtualActivarRecarga_tvTarjetaRecargaPendienteActivar));
                }
                break;
            case 11:
                progressContainer.setVisibility(View.GONE);
                nfcContainer.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                cardNumberText.setVisibility(View.VISIBLE);
                resultImage.setVisibility(View.VISIBLE);
                resultImage.setImageResource(R.drawable.ic_icono_operacion_no_realizada);
                if (getActivity() != null) {
                    titleText.setText(getActivity().getString(R.string.fragmentValreriaVirtualActivarRecarga_tvResultadoError));
                }
                if (errorMessage != null) {
                    infoText.setText(errorMessage);
                } else if (getActivity() != null) {
                    infoText.setText(getActivity().getString(R.string.fragmentValreriaVirtualActivarRecarga_tvTarjetaSinRecargasError));
                }
                break;
            case 12:
                progressContainer.setVisibility(View.GONE);
                nfcContainer.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                cardNumberText.setVisibility(View.VISIBLE);
                resultImage.setVisibility(View.VISIBLE);
                resultImage.setImageResource(R.drawable.ic_icono_operacion_no_realizada);
                if (getActivity() != null) {
                    titleText.setText(getActivity().getString(R.string.fragmentValreriaVirtualActivarRecarga_tvResultadoError));
                }
                if (errorMessage != null) {
                    infoText.setText(errorMessage);
                } else if (getActivity() != null) {
                    infoText.setText(getActivity().getString(R.string.fragmentValreriaVirtualActivarRecarga_tvTarjetaLecturaError));
                }
                break;
            case 13:
                progressContainer.setVisibility(View.GONE);
                nfcContainer.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                cardNumberText.setVisibility(View.VISIBLE);
                resultImage.setVisibility(View.VISIBLE);
                resultImage.setImageResource(R.drawable.ic_icono_operacion_no_realizada);
                if (getActivity() != null) {
                    titleText.setText(getActivity().getString(R.string.fragmentValreriaVirtualActivarRecarga_tvResultadoError));
                }
                if (errorMessage != null) {
                    infoText.setText(errorMessage);
                } else if (getActivity() != null) {
                    infoText.setText(getActivity().getString(R.string.fragmentValreriaVirtualActivarRecarga_tvServidorError));
                }
                break;
            default:
                // Unknown states return here, so they never start the countdown.
                return;
        }
        // Final states: show the result and start the auto-close countdown
        showResultAnimation();
        startCountdown();
    }

    /**
     * Detaching the listener and disabling dispatch must happen before nfcController is nulled:
     * afterwards onPause has nothing to disable and onNewIntent drops further tags.
     */
    public final void startCountdown() {
        if (nfcController != null) {
            nfcController.setListener(null);
            if (activity != null) {
                if (nfcController.reader != null) {
                    ByteUtils.NfcAdapterHolder nfcAdapterHolder = NfcSessionHolder.pendingResult;
                    if (nfcAdapterHolder != null) {
                        NfcAdapter nfcAdapter = nfcAdapterHolder.adapter;
                        if (nfcAdapter != null) {
                            nfcAdapter.disableForegroundDispatch(activity);
                        }
                    }
                }
            }
        }
        nfcController = null;
        if (timerText != null) {
            timerText.setVisibility(View.VISIBLE);
        }
        // Back navigation, blocked since state 2, is allowed again while the countdown runs.
        ActivityMain.current.allowPopBack = true;
        countDownTimer = new CountDownTimer(timeoutMillis, 1000) {
            @Override
            public void onFinish() {
                // When paused, popping is deferred: finishPending makes the next onResume post
                // closeRunnable.
                if (!paused) {
                    if (timerText != null && getActivity() != null) {
                        timerText.setText(String.format(getActivity().getString(R.string.tiempo_por_defecto), "0"));
                    }
                    ActivityMain.current.popFragment();
                } else {
                    finishPending = true;
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 3,999 ms left shows 3.
                long seconds = millisUntilFinished / 1000;
                if (timerText != null && getActivity() != null) {
                    timerText.setText(String.format(getActivity().getString(R.string.tiempo_por_defecto), String.valueOf(seconds)));
                }
            }
        }.start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (nfcController != null) {
            nfcController.onTagDiscovered(intent, context);
        }
    }

    public final void showResultAnimation() {
        // showState calls this only for final states 6 to 13, just before the countdown starts.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.show_image);
        resultImage.startAnimation(animation);
    }


    /**
     * Maps status codes to screen states, progress and success codes included: 1 to 2, 2 and 3 to
     * 3, 4 to 4, 9 to 6, 10 to 7, 7 to 8, 6 to 9, 11 to 10, 12 to 11, 13 to 12, and both 8 and 14
     * to 13. Code 5 and any unlisted code leave the screen unchanged.
     */
    public void handleError(int errorType, String errorMessage) {

        switch (errorType) {
            case 1:
                showState(2, errorMessage);
                return;
            case 2:
            case 3:
                showState(3, errorMessage);
                return;
            case 4:
                showState(4, errorMessage);
                return;
            case 6:
                showState(9, errorMessage);
                return;
            case 7:
                showState(8, errorMessage);
                return;
            case 8:
                showState(13, errorMessage);
                return;
            case 9:
                showState(6, errorMessage);
                return;
            case 10:
                showState(7, errorMessage);
                return;
            case 11:
                showState(10, errorMessage);
                return;
            case 12:
                showState(11, errorMessage);
                return;
            case 13:
                showState(12, errorMessage);
                return;
            case 14:
                showState(13, errorMessage);
                // Code 14 shows the same screen as code 8 and also hands this fragment to
                // NavigationHelper as the session-close listener.
                NavigationHelper.instance.handleSessionClosed(context, this);
                return;
            default:
                return;
        }
    }

    public void setCardNumber(String cardNumber) {
        // Null or empty input shows "----"; any other value goes into the tvTarjeta format string
        // unchanged, so "1234" fills its placeholder as is.
        String formattedCardNumber = (cardNumber == null || cardNumber.isEmpty()) ? "----" : cardNumber;
        cardNumberText.setText(String.format(getString(R.string.fragmentValreriaVirtualActivarRecarga_tvTarjeta), formattedCardNumber));
    }
}
