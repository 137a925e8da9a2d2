/*
 * Checks connectivity through a ConnectivityManager that is cached in a static field after the
 * first lookup.
 */
package app.editor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static ConnectivityManager connectivityManager;

    public static ConnectivityManager getConnectivityManager(Context context) {
        // Cached from whichever Context arrives first; later Context arguments are not used for
        // the lookup.
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context
                    .CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        if(connectivityManager==null){
            return false;
        }
        // A null active network gives false. Otherwise the network must be both connected and
        // available.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if(activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Whether the app may go online now: the application's active network is connected and
     * available (see isNetworkAvailable).
     */
    public static boolean isNetworkAllowed() {
        return isNetworkAvailable(AppContext.getContext());
    }


}
