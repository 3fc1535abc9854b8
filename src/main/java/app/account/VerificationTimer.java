package app.account;

import android.os.Bundle;
import android.os.CountDownTimer;

import com.taltaro.paymastervirtual.actividades.main.ActivityMain;

/**
 * Temporizador para el tiempo de verificación de cuenta.
 * Una vez que el tiempo expira, cierra la pantalla actual y envía
 * el resultado para abrir la verificación de cuenta.
 */
public class VerificationTimer extends CountDownTimer {

    public final UserRegistrationFragment fragment;

    /**
     * Constructor del temporizador de verificación.
     *
     * @param fragment Fragmento de registro que contiene el temporizador.
     * @param millisInFuture Tiempo total en milisegundos.
     * @param countDownInterval Intervalo en milisegundos para callbacks de tick.
     */
    public VerificationTimer(UserRegistrationFragment fragment, long millisInFuture, long countDownInterval) {
        // onFinish runs once, after millisInFuture has elapsed. Ticks are ignored, so
        // countDownInterval only affects how often the empty onTick runs.
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    /**
     * Método llamado en cada intervalo del temporizador.
     * No realiza acciones específicas en esta implementación.
     *
     * @param millisUntilFinished Milisegundos hasta que el temporizador termine.
     */
    @Override
    public void onTick(long millisUntilFinished) {
        // No hay acciones en cada intervalo
    }

    /**
     * Método llamado cuando el temporizador termina.
     * Redirige al usuario a la pantalla de verificación.
     */
    @Override
    public void onFinish() {
        // Cerrar la pantalla actual
        ActivityMain.current.popFragment();

        // Crear argumentos para el fragmento de verificación
        Bundle arguments = new Bundle();
        // These keys ("email", "clave", "nuevo_registro") match the ones LoginFragment's listener
        // reads for the same request key. A true "nuevo_registro" marks a flow that started at
        // registration. The login 605 path sends false instead.
        arguments.putString("email", fragment.email);
        arguments.putString("clave", fragment.password);
        arguments.putBoolean("nuevo_registro", true);

        // Enviar el resultado para abrir la verificación de cuenta
        fragment.getParentFragmentManager().setFragmentResult("VerificarCuentaActivityRequestCode", arguments);
    }
}
