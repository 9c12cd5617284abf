package com.dralalio.fx.appstudio.android.wassadu.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dralalio.fx.appstudio.android.wassadu.asset.AppAsset;

import retrofit.RestAdapter;

/**
 * Screen-side helpers shared by the adapters and screens: the REST adapter, the network state,
 * cache file names and the error dialog.
 */
public class UIHelper {

    /**
     * The system property that points the app at another service root, such as a stand-in on
     * this machine. Without it the app talks to AppAsset.BASE_URI1.
     */
    public static final String SERVICE_PROPERTY = "wassadu.service";

    private Activity activity;

    public UIHelper(Activity activity) {
        this.activity = activity;
    }

    public RestAdapter getRestAdapter() {
        return new RestAdapter.Builder()
                .setEndpoint(System.getProperty(SERVICE_PROPERTY, AppAsset.BASE_URI1))
                .build();
    }

    public boolean isOnline() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Keeps letters and digits and writes every other character as "_" and its hex code, so the
     * name holds no path separator and distinct calls keep distinct names.
     */
    public String toSafeFileName(String text) {
        StringBuilder name = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c < 128 && Character.isLetterOrDigit(c)) {
                name.append(c);
            } else {
                name.append('_').append(Integer.toHexString(c)).append('_');
            }
        }
        return name.toString();
    }

    public void showErrorDialog(String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
