/*
 * Android Application subclass that keeps app-wide state in static fields, filled in onCreate, and
 * offers helper methods that screens reach through getSingleton. Other components read and change
 * this state directly. FirebaseIDService sends NomeApp and version when it registers a device, and
 * MyFirebaseMessagingService appends one map per received message to messageList. Static fields
 * set in onCreate stay null or default until it runs.
 */
package com.prironor;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class Global extends Application implements LocationListener {
    public static String FontName = "Roboto-Regular.ttf";
    public static String FontNameBold = "Roboto-Bold.ttf";
    public static String Http_Address;
    public static boolean LoggedIn = false;
    public static int Livello;
    public static int Categoria;
    public static int Sottocategoria;
    public static String version;
    public static String NomeApp;
    public static boolean Splash_Screen;
    /**
     * One record per received push message, added by MyFirebaseMessagingService with keys
     * MESSAGGIO, ID, TYPE and DATA. It lives only in memory and onCreate replaces it with an empty
     * list.
     */
    public static ArrayList<HashMap<String, Object>> messageList;
    public static String AdMob_App_Key = "ca-app-pub-0000000000000000~0000000000";
    public static String AdMob_Interstitial = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Set in onCreate; getSingleton returns null until the Application has been created.
     */
    private static Global singleton;
    private LocationManager locationManager;
    /**
     * Largest radius ScriptIntrinsicBlur accepts; its allowed range is above 0 up to 25.
     */
    private static final float BLUR_RADIUS = 25f;

    public static Global getSingleton() {
        return singleton;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        singleton = this;
        //Inizializzo le variabili globali dell'applicazione
        Http_Address = "www.google.it";
        Global.Livello = 1;
        Categoria=0;
        Sottocategoria=0;
        Splash_Screen=true;
        messageList = new ArrayList<HashMap<String, Object>>();
        version = "1.0.0";
        NomeApp = getString(R.string.app_name);

    }

    public boolean isInternetConnection(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check comes
        // first; a network that is still connecting also counts as connected.
        if(activeNetwork != null && activeNetwork.isConnectedOrConnecting())
        {
            return true;
        }
        return false;
    }

    public int getHeight(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        // Scales the screen height to 70 parts in 600, multiplying before dividing to keep integer
        // precision: a 1920 px display gives 1920*70 = 134400, / 600 = 224.
        int Altezza = (height*70)/600;
        return Altezza;
    }

    public String CheckMap(String  Valore) {
        String ValoreRit = "";
        if (Valore!=null){
            ValoreRit=Valore;
        }
        return ValoreRit;

    }

    public Bitmap blur(Bitmap image) {
        if (null == image) return null;

        Bitmap outputBitmap = null;

        try {
            // Output bitmap with the input's size and pixel format; the blurred pixels are written
            // back into it.
            outputBitmap = Bitmap.createBitmap(image);
            final RenderScript renderScript = RenderScript.create(this);
            Allocation tmpIn = Allocation.createFromBitmap(renderScript, image);
            Allocation tmpOut = Allocation.createFromBitmap(renderScript, outputBitmap);

            //Intrinsic Gausian blur filter
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            // The intrinsic works on four 8-bit channels per pixel (U8_4), reads from the input
            // allocation and writes the blurred pixels to tmpOut in forEach.
            theIntrinsic.setRadius(BLUR_RADIUS);
            theIntrinsic.setInput(tmpIn);
            theIntrinsic.forEach(tmpOut);
            // Copies the blurred pixels out of the allocation into the bitmap that is returned.
            tmpOut.copyTo(outputBitmap);
            renderScript.destroy();
        } catch (Exception e) {
            // Any failure during the blur yields null, not the unblurred input.
            outputBitmap = null;
        }

        return outputBitmap;
    }

    public String convtHttp_Address(String Url){
        String Rit = Url;
        if ((Rit.length()>0)&& (!Rit.contains("http://")) && (!Rit.contains("HTTP://")) && (!Rit.contains("https://")) && (!Rit.contains("HTTPS://"))){
            Rit="http://"+Rit.trim();
        }
        return Rit;
    }

    public void ShowMessage(String Messaggio, Context context){
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.custom_2);
        dialog.setTitle("Bookfield");
        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText(Messaggio);
        // Tapping OK dismisses the dialog; it is built on the caller's context and shown at once.
        Button ButtonOk = (Button) dialog.findViewById(R.id.dialogButtonOK);

        // if button is clicked, close the custom dialog
        ButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    public double ConvertToDouble(String Importo){
        // Accepts a comma as decimal separator: "12,50" becomes "12.50" and parses to 12.5, while
        // "1.234,5" turns into "1.234.5", which fails to parse.
        if (Importo.contains(",")){
            Importo=Importo.replace(',', '.');
        }
        // Unparseable input returns 0, so a caller cannot tell it from a real zero.
        double Rit=0;
        try{
            Rit=Double.parseDouble(Importo);
        }catch(Exception Err){

        }
        return Rit;
    }

    public Bitmap Gira(Bitmap Immagine,ExifInterface exif){
        // A missing orientation tag defaults to 1, the normal orientation, which leaves the
        // rotation at 0.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
        int Posizione=0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            Posizione = 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            Posizione = 180;
        }else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            Posizione = 270;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(Posizione);
        // Rotates the whole image with filtering; a 90 or 270 degree turn swaps width and height,
        // so 4000x3000 becomes 3000x4000.
        Bitmap bitrotate = Bitmap.createBitmap(Immagine, 0, 0, Immagine.getWidth(),Immagine.getHeight(), matrix, true);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Re-encodes as JPEG at quality 80 and decodes again, so the returned bitmap is a lossy
        // copy without transparency.
        bitrotate.compress(Bitmap.CompressFormat.JPEG, 80, os);

        byte[] array = os.toByteArray();
        return BitmapFactory.decodeByteArray(array, 0, array.length);
    }



    /**
     * Decodes a resource at reduced size. It starts with inSampleSize 2, half width and height,
     * and raises it by one after each OutOfMemoryError. Any other exception ends the loop with
     * whatever bmp holds.
     */
    public Bitmap LoadFromResource(int Resource){
        Bitmap bmp = null;
        boolean Carico = true;
        int SampleSize=2;
        while (Carico == true){
            Carico=true;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = SampleSize;
                bmp = BitmapFactory.decodeResource(getResources(),Resource,options);
                Carico =false;
            } catch (OutOfMemoryError a) {
                Carico=true;
                SampleSize=SampleSize+1;
            } catch (Exception e) {
                Carico=false;
            }
        }

        return bmp;
    }

    /**
     * Downloads and decodes on the calling thread, with the same sample-size retry as
     * LoadFromResource; a malformed URL yields the launcher icon and an I/O error yields null.
     */
    public Bitmap LoadFromUrl(String Url){
        Bitmap bmp = null;
        boolean Carico = false;
        int SampleSize=2;
        while (Carico == false){
            Carico=false;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = SampleSize;
                URL url = new URL(Url);
                try (InputStream Stream = (InputStream) url.getContent()) {
                    bmp = BitmapFactory.decodeStream(Stream, null, options);
                }
                Carico =true;
            } catch (MalformedURLException e) {
                bmp = BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher);
                Carico =true;
            } catch (IOException e) {
                Carico =true;
            } catch (OutOfMemoryError a) {
                Carico=false;
                SampleSize=SampleSize+1;
            }
        }

        return bmp;
    }
    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * Casts the view to CustomTextView, so any other view type throws ClassCastException; null
     * text is shown as empty. ShowBold and Show2 do the same for their own view types.
     */
    CustomTextView Show(View Id, String Valore) {
        CustomTextView Controllo = (CustomTextView) Id;
        if (Valore!=null){
            Controllo.setText(Valore);
        }else{
            Controllo.setText("");
        }
        return Controllo;
    }

    CustomTextViewBold ShowBold(View Id, String Valore) {
        CustomTextViewBold Controllo = (CustomTextViewBold) Id;
        if (Valore!=null){
            Controllo.setText(Valore);
        }else{
            Controllo.setText("");
        }
        return Controllo;
    }

    CustomEditText Show2(View Id, String Valore) {
        CustomEditText Controllo = (CustomEditText) Id;
        if (Valore!=null){
            Controllo.setText(Valore);
        }else{
            Controllo.setText("");
        }
        return Controllo;
    }

}
