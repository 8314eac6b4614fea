/*
 * Thin static facade over the LoginBusiness singleton that gives the pregnancy screens the login
 * state, the account's uid and auth values, and the login dialog; the account getters call
 * getAccount() directly, so callers in these files test isLogon() first.
 */
package com.obrabex.apps.guimiquan.find.pregnancy;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;

public class PregnancyLoginBussiness {
    public static boolean isLogon() {
        return LoginBusiness.getInstance().isLogon();
    }

    public static String getUid() {
        return LoginBusiness.getInstance().getAccount().getUid();
    }

    public static String getAuth() {
        return LoginBusiness.getInstance().getAccount().getAuth();
    }

    public static String getPauth() {
        return LoginBusiness.getInstance().getAccount().getPauth();
    }

    public static void showLoginDialog(Activity context) {
        GmqLoginDialog.show(context, null);
    }
}
