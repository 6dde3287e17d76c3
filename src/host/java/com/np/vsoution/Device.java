package com.np.vsoution;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * The host's side of a run under Robolectric (the device the app runs on):
 * starts the stand-in backend of stubs/, points the app at it with the setting
 * "vsoution.server", and gives the device a network whose NetworkInfo objects
 * carry their type names (Robolectric's defaults have none).
 */
public final class Device {

    private Device() {
    }

    /** Starts the stand-in on a free port and points the app at it. */
    public static StandInServer startBackend() throws Exception {
        StandInServer server = StandInServer.start(0);
        System.setProperty("vsoution.server", "http://127.0.0.1:" + server.port());
        return server;
    }

    /** MOBILE connected and WIFI disconnected, both named, as a phone on mobile data. */
    public static void connectNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                networkInfo(ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.State.CONNECTED));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                networkInfo(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.State.DISCONNECTED));
    }

    /** Only WIFI, connected, as a device without a mobile radio. */
    public static void connectWifiOnly(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);   // drops every network
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                networkInfo(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.State.CONNECTED));
    }

    private static NetworkInfo networkInfo(int type, String typeName, NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, state);
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        return info;
    }
}
