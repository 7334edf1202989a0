/*
 * Shows the login screen. The login button hands control to MainActivity.VKLogin, and touching the
 * support area starts an ACTION_SEND email intent prefilled for a problem report.
 */
package com.dev.puer.guestsvk.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dev.puer.guestsvk.MainActivity;
import com.dev.puer.guestsvk.R;

/**
 * Фрагмент для логина.
 */

public class LoginFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    private Button loginBut;
    private LinearLayout suportLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                // Both views come from login_layout, which must define login_button and
                // suport_layout.
                View view = inflater.inflate(R.layout.login_layout, container, false);

                loginBut = (Button)view.findViewById(R.id.login_button);
                loginBut.setOnClickListener(this);

                suportLayout = (LinearLayout)view.findViewById(R.id.suport_layout);
                suportLayout.setOnTouchListener(this);
                return view;
    }

    /**
     * Слушатель для логина.
     */
    @Override
    public void onClick(View v) {
        ((MainActivity)getActivity()).VKLogin();
    }

    /**
     * Слушатель для отображения письма.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // A plain-text send intent addressed to the support address from string resources, with a
        // fixed problem-report subject and a greeting as the body.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getString(R.string.oleg_email) });
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Сообщение о проблеме Гости ВК Android");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Здравствуйте!");
        startActivity(emailIntent);

        // Returning false leaves the event unconsumed, and this method runs for each touch event
        // the layout receives, not only for a finished tap.
        return false;
    }
}
