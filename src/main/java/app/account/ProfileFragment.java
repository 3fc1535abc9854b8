/*
 * Displays the signed-in user's profile and requests it from the server each time its view is
 * created. onViewCreated looks up the text views and wires the edit and change-password buttons to
 * ActivityMain screens. It then shows the loading dialog and sends a GET. The success callback,
 * LoadProfileCallback, writes the result into the global user and into this fragment's public
 * views, and LoadProfileErrorCallback receives failures. The request is tagged with getTag() so
 * onDestroy can cancel it.
 */
package app.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.taltaro.paymastervirtual.MyApplication;
import com.taltaro.paymastervirtual.R;
import com.taltaro.paymastervirtual.actividades.main.ActivityMain;

import java.util.Calendar;

import api.ApiEndpoints;
import network.ApiRequest;
import network.AppInitializer;
import ui.DialogHelper;
import ui.NavigationHelper;

public class ProfileFragment extends androidx.fragment.app.Fragment implements NavigationHelper.SessionCloseListener
{
    public Context context;
    public androidx.fragment.app.FragmentActivity activity;

    public DialogHelper.LoadingDialog loadingDialog;

    /**
     * These are public because LoadProfileCallback, in the same package, fills them directly.
     */
    public TextView nameText;
    public TextView surnameText;
    public TextView nifText;
    public TextView emailText;
    public TextView phoneText;
    public TextView birthDateText;
    public TextView addressText;
    public ImageView editButton;

    /**
     * Receives the parsed birth date from LoadProfileCallback before it is formatted into
     * birthDateText.
     */
    public Calendar calendar;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_usuario_perfil, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Get a handle to all views of interest.
        calendar = Calendar.getInstance();

        // loader
        loadingDialog = DialogHelper.getInstance().createLoadingDialog(context);

        // The views and calendar are assigned before the request goes out below, because the
        // callbacks write to them when the response arrives.
        nameText          = (TextView) view.findViewById(R.id.activitySplash_tTitulo);
        surnameText       = (TextView) view.findViewById(R.id.user_lastname);
        nifText           = (TextView) view.findViewById(R.id.oficial_documentation);
        emailText         = (TextView) view.findViewById(R.id.user_email);

        phoneText         = (TextView) view.findViewById(R.id.number_of_user);
        birthDateText     = (TextView) view.findViewById(R.id.birth_day);
        addressText       = (TextView) view.findViewById(R.id.direction);

        editButton        = (ImageView) view.findViewById(R.id.edit_fields);

        Button changePasswordButton = view.findViewById(R.id.change_password);
        editButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // EditProfileFragment pre-fills its form from the global user, the same object
                // LoadProfileCallback updates.
                ActivityMain.current.showScreen(ActivityMain.SCREEN_FRAGMENT_MODIFICAR_PERFIL, null);
            }
        });
        editButton.setEnabled(true);
        changePasswordButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ActivityMain.current.showScreen(ActivityMain.SCREEN_FRAGMENT_CAMBIAR_CLAVE, null);
            }
        });

        loadingDialog.show(true);

        // String.format fills the PROFILE_URL pattern with the user id and token from the global
        // user.
        final String url = String.format(ApiEndpoints.PROFILE_URL, String.valueOf(MyApplication.container.user.userID), MyApplication.container.user.token);
        ApiRequest request = new ApiRequest(url);
        request.successCallback = new LoadProfileCallback(this, request);
        request.errorCallback = new LoadProfileErrorCallback(this, request);

        // start the request
        request.send(Request.Method.GET, null, context, getTag(), false);

        // The soft input mode is set on the whole activity window and stays until another screen
        // changes it, as EditProfileFragment does with ADJUST_RESIZE.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    /**
     * Cancels the profile request under the same getTag() value passed to send, so Volley does not
     * deliver a late response to a destroyed fragment.
     */
    @Override
    public void onDestroy()
    {
        // cancel request
        AppInitializer.getQueue(context).cancelAll(getTag());

        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Restores the screen title each time the fragment resumes, e.g. after returning from the
        // edit screen.
        ActivityMain.current.setScreenTitle(ActivityMain.SCREEN_FRAGMENT_PERFIL, getString(R.string.nav_perfil));
    }


    // impedir la navegacion de vuelta a las pantallas autenticadas privadas

    @Override
    public void onSessionClosed()
    {
        // Pops this screen and posts an empty result under CloseSessionRequestCode, so a listener
        // the parent fragment manager holds for that key can react to the ended session.
        ActivityMain.current.popFragment();
        Bundle results = new Bundle();
        getParentFragmentManager().setFragmentResult("CloseSessionRequestCode", results);
    }
}
