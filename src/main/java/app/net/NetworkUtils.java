/*
 * Static checks on the active network read from ConnectivityManager. isNetworkAvailable reports
 * whether an active network exists and is both available and connected. isConnectionStrong grades
 * a connected network by Wi-Fi signal level or mobile subtype and answers false otherwise.
 */
package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class NetworkUtils {
   public static boolean isNetworkAvailable(Context context) {
      ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
      boolean available = false;
      // The tests run left to right and stop at the first failure, so a missing active network
      // gives false without a null dereference.
      if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected()) {
         available = true;
      }

      return available;
   }

   public static boolean isConnectionStrong(Context context) {
      NetworkInfo activeNetwork = ((ConnectivityManager) context.getSystemService("connectivity"))
              .getActiveNetworkInfo();
      if (activeNetwork != null && activeNetwork.isConnected()) {
         int type = activeNetwork.getType();
         int subtype = activeNetwork.getSubtype();
         boolean strong;
         // 1 is a Wi-Fi connection, 0 a mobile one.
         if (type == 1) {
            System.out.println("CONNECTED VIA WIFI");
            // The Wi-Fi service is fetched from the application context.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService("wifi");
            Boolean wifiStrong;
            if (wifiManager != null) {
               // The RSSI is scaled to 5 levels, 0 through 4; level 3 or higher counts as strong,
               // so a level of 2 gives false.
               switch (WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), 5)) {
               case 0:
                  Log.d("LEVEL", "None");
                  wifiStrong = false;
                  break;
               case 1:
                  Log.d("LEVEL", "None");
                  wifiStrong = false;
                  break;
               case 2:
                  Log.d("LEVEL", "Poor");
                  wifiStrong = false;
                  break;
               case 3:
                  Log.d("LEVEL", "Moderate");
                  wifiStrong = true;
                  break;
               case 4:
                  Log.d("LEVEL", "Good");
                  wifiStrong = true;
                  break;
               case 5:
                  Log.d("LEVEL", "Excellent");
                  wifiStrong = true;
                  break;
               default:
                  wifiStrong = false;
               }
            } else {
               // Without a Wi-Fi manager the signal cannot be read, so the link counts as weak.
               wifiStrong = false;
            }

            strong = wifiStrong;
         } else if (type == 0) {
            System.out.println("CONNECTED VIA MOBILE");
            // Mobile network subtypes counted as fast enough.
            switch (subtype) {
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 13:
            case 14:
            case 15:
               strong = true;
               break;
            default:
               strong = false;
            }
         } else {
            // Any connection type other than these two counts as weak.
            strong = false;
         }

         if (strong) {
            return true;
         }
      }

      // Reached when there is no connected network or it was graded as weak.
      return false;
   }
}
