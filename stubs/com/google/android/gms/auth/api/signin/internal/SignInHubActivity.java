// Stand-in for Google sign-in's hub activity (a sign-in service, not rebuilt): a plain Activity.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;

public class SignInHubActivity extends Activity {
}
