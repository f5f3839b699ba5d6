package com.prironor;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Receives instance ID token refreshes and gathers the device details that go with the token into
 * fields, which RemoteUpload reads later.
 */
public class FirebaseIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FirebaseIDService";
    Timer timer2;

    //Variabili utilizzate per recuperare il Token assegnato al device
    String Token = "";
    String deviceuid = "";
    String devicename = "";
    String deviceversion = "";
    JSONParser jParser = new JSONParser();


    /**
     * Called when the InstanceID token is generated or updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        // Kept in a field because RemoteUpload reads Token, not the token argument.
        Token = refreshedToken;
        try {
            //Recupero nome, versione e identificativo del device
            devicename = Build.BRAND + " " + Build.MODEL;
            deviceversion = Build.VERSION.RELEASE;
            TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            deviceuid = tManager.getDeviceId();
            // The separator is added before the serial lookup, so if the lookup fails the id still
            // ends with "-".
            deviceuid = deviceuid + "-";
            try {
                // android.os.SystemProperties is not public API, so it is reached by reflection.
                // Any failure here only drops the serial suffix.
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                // get is static, so the target passed to invoke is ignored.
                deviceuid = deviceuid + get.invoke(c, "ro.serialno");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Must run after the fields above are set, because the background task reads them rather
        // than taking arguments.
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Starts the asynchronous preparation of the registration parameters.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // The token argument is not passed on; the task reads the Token field instead.
        new RemoteUpload().execute();
    }

    //Inizio la procedura di esecuzione asincrona
    private class RemoteUpload extends AsyncTask<Void, Void, Void> {
        /**
         * Builds the registerDevice.php parameters off the main thread. Push badge, alert and
         * sound are always sent as "disabled".
         */
        @Override
        protected Void doInBackground(Void... params) {

            //Dichiaro le variabili interne alla classe
            List<NameValuePair> param = new ArrayList<>();
            String PhpPage = null;

            //Preparo l'indirizzo della pagina sul server
            PhpPage = Global.Http_Address + "registerDevice.php";

            //Preparo il passaggio dei parametri
            param.add(new BasicNameValuePair("appname", Global.NomeApp));
            param.add(new BasicNameValuePair("appversion", Global.version));
            param.add(new BasicNameValuePair("devicename",  devicename));
            param.add(new BasicNameValuePair("devicetoken", Token));
            param.add(new BasicNameValuePair("devicemodel", "Android"));
            param.add(new BasicNameValuePair("deviceversion", deviceversion));
            param.add(new BasicNameValuePair("pushbadge",  "disabled"));
            param.add(new BasicNameValuePair("pushalert", "disabled"));
            param.add(new BasicNameValuePair("pushsound",  "disabled"));
            //Metto in pausa il thread in background, non quello principale
            try {
                Thread.sleep(5000);
            }
            catch(InterruptedException ex) {
                ex.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

}
