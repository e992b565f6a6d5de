/*
 * Stand-in for Google Play services' sign-in button (com.google.android.gms.common), which no
 * registry serves: a plain button labelled "Sign in". The caller sets its click listener.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.widget.Button;

public class SignInButton extends Button {

    public SignInButton(Context context) {
        super(context);
        setText("Sign in");
    }
}
