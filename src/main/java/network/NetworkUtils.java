package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import java.util.HashSet;
import java.util.Set;

/**
 * Follows the device's connectivity while the app is in the foreground and keeps the state of the
 * app's live (chat) connection: whether it should be connected and whether the chat list is on
 * screen. The chat socket itself is not rebuilt; connect() only records that it is wanted.
 */
public final class NetworkUtils {

    private static NetworkUtils instance;

    private final ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback callback;
    private volatile boolean networkAvailable;
    private boolean connectionWanted;
    private boolean chatScreenVisible;

    private NetworkUtils(Context context) {
        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static synchronized NetworkUtils getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkUtils(context);
        }
        return instance;
    }

    /** Drops the live connection state so the next getInstance starts afresh. */
    public static synchronized void init() {
        reset();
    }

    /** Stops monitoring and forgets the instance. */
    public static synchronized void reset() {
        if (instance != null) {
            instance.stopMonitoring();
            instance = null;
        }
    }

    /** Asks for the live connection and starts following connectivity for it. */
    public void connect() {
        connectionWanted = true;
        startMonitoring();
    }

    public void startMonitoring() {
        if (callback != null) {
            return;
        }
        callback = new ConnectivityManager.NetworkCallback() {
            private final Set<Network> availableNetworks = new HashSet<>();

            @Override
            public void onAvailable(Network network) {
                availableNetworks.add(network);
                networkAvailable = true;
            }

            @Override
            public void onLost(Network network) {
                availableNetworks.remove(network);
                networkAvailable = !availableNetworks.isEmpty();
            }
        };
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        networkAvailable = capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        connectivityManager.registerNetworkCallback(new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), callback);
    }

    public void stopMonitoring() {
        if (callback != null) {
            connectivityManager.unregisterNetworkCallback(callback);
            callback = null;
        }
    }

    public boolean isConnected() {
        return connectionWanted && networkAvailable;
    }

    public void setChatScreenVisible(boolean visible) {
        chatScreenVisible = visible;
    }

    public boolean isChatScreenVisible() {
        return chatScreenVisible;
    }
}
