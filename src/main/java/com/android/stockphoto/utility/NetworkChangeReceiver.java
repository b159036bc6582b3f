package com.android.stockphoto.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalrebex.android.stockphoto.utils.Logs;

/**
 * This is a BroadcastReceiver which will be used in this app to listen for network connectivity changed.
 */

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * The listener for receiving connectivity action.
     */
    ConnectionListener listener;

    /**
     * A constructor with a listener parameter to pass it in to the listener field.
     * @param listener A listener for listening for network connectivity event.
     */
    public NetworkChangeReceiver(ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * With no listener, onReceive only logs the connectivity state.
     */
    public NetworkChangeReceiver() {

    }

    /**
     * {@inheritDoc} Called when the BroadcastReceiver is receiving an Intent broadcast.
     * @param context The Context in which the receiver is running.
     * @param intent  The Intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The state is read fresh on every broadcast, so listeners may be told the same state
        // twice in a row.
        boolean isConnected = isNetworkAvailable(context);

        if (isConnected) {
            Logs.info("NetworkChangeReceiver", "active");
            
            // Listener calls are guarded, so the no-argument constructor is usable.
            if (listener != null) {
                listener.onConnected();
            }
        } else {
            Logs.info("NetworkChangeReceiver", "inactive");
            if (listener != null) {
                listener.onDisconnected();
            }
        }
    }

    /**
     * This allows external components can catch the network connectivity event.
     */
    public interface ConnectionListener {
        /**
         * This will be called when the network connectivity is connected.
         */
        void onConnected();

        /**
         * This will be called when the network connectivity is disconnected.
         */
        void onDisconnected();
    }

    /**
     * Check whether the network is available.
     * @param context A Context for getting the connectivity manager system service.
     * @return True if the network is active or connecting. Otherwise, false will be returned.
     */
    private boolean isNetworkAvailable(Context context) {
        // Uses the deprecated NetworkInfo API. No active network is treated as offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // A network that is still connecting already counts as available.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
