/*
 * Shows a three-level grid of folders and documents stored in SQLite, each with the total of its
 * transaction amounts, and lets the user drill in, go back, and create, rename or delete entries.
 * The current level and the selected category and subcategory live in Global, so the click
 * handlers, Back, the dialogs and Load all read and write the same state. Load must run after any
 * change to that state or to the data, because it redraws the grid, the title and the header
 * buttons. Load also rebuilds contentListImg, and the other handlers find rows in it by grid
 * index. At start the activity shows the splash once and requests an interstitial and a rewarded
 * video ad, and shows each as soon as it loads.
 */
package com.prironor;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The activity is its own rewarded video listener. All of those callbacks only log, except
 * onRewardedVideoAdLoaded, which shows the ad.
 */
public class mainscreen extends AppCompatActivity implements RewardedVideoAdListener {
    JSONParser jParser = new JSONParser();
    /**
     * Grid rows, rebuilt by every Load. Each map holds string values for TYPE ("2" folder, "1"
     * document), ID, DESCRIZIONE and VALORE, and its index equals the grid position passed to the
     * click and long-click handlers.
     */
    ArrayList<HashMap<String, Object>> contentListImg;
    private GridView simpleGrid;
    /**
     * Built with the activity as context. Init runs in onCreate before the first query.
     */
    SQLiteWrapper sqlite = new SQLiteWrapper(this);
    /**
     * The header title and buttons are set again by Load on each call to match the current level.
     */
    TextFitTextViewBold2 Titolo;
    LinearLayout btnFolder;
    LinearLayout btnDocument;
    CustomTextButton2 btnBack;

    //AdMob
    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;

    /**
     * A successful load reaches onRewardedVideoAdLoaded, which shows the video right away.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000",
                new AdRequest.Builder().build());
    }



    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Only logs the reward type and amount; nothing is credited anywhere.
        Log.d("Quickbook", "onRewarded! currency: " + rewardItem.getType() + "  amount: " +
                rewardItem.getAmount());
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.d("Quickbook","onRewardedVideoAdLeftApplication");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.d("Quickbook","onRewardedVideoAdClosed");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // A failed load is only logged and is not retried.
        Log.d("Quickbook","onRewardedVideoAdFailedToLoad");
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.d("Quickbook","onRewardedVideoAdLoaded");
        // Checks isLoaded again before calling show, so show only runs on a ready ad.
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.d("Quickbook","onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.d("Quickbook","onRewardedVideoStarted");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, since they look up views
        // inside it.
        setContentView(R.layout.mainscreen);
        btnFolder=(LinearLayout)findViewById(R.id.btn_folder);
        btnDocument=(LinearLayout)findViewById(R.id.btn_document);
        btnBack=(CustomTextButton2)findViewById(R.id.btn_back);
        Titolo=(TextFitTextViewBold2)findViewById(R.id.txt_testotitolo);
        Titolo.setText("Quickbook");



        // The splash is shown once, above the first mainscreen of a launch.
        if (Global.Splash_Screen)
        {
            // The Global flag is cleared first, so later onCreate calls in the same process skip
            // the splash.
            Global.Splash_Screen=false;
            // The splash opens on top while this activity keeps setting itself up behind it.
            startActivity(new Intent(this, splash.class));
        }
        //AdMob
        // Setup the Google AdMob ID.
        MobileAds.initialize(this, Global.AdMob_App_Key);
        // The listener is attached after loadAd. Its onAdLoaded calls LoadAdMob, so every
        // interstitial that finishes loading is shown straight away.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Global.AdMob_Interstitial);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // Set the interstitial adListener
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.d("Quickbook","Code to be executed when an ad finishes loading.");
                // Runs both for the request made in onCreate and for each one made from the
                // create-folder dialog.
                LoadAdMob();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Log.d("Quickbook","Code to be executed when an ad request fails.");
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Log.d("Quickbook","Code to be executed when the ad is displayed.");
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Log.d("Quickbook","Code to be executed when the user has left the app.");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the interstitial ad is closed.
                Log.d("Quickbook","Code to be executed when when the interstitial ad is closed.");
            }
        });

        // The rewarded ad reports to this activity's callbacks. The request is made only after the
        // listener is set.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();

        // Prepares the database before Load below runs its first query.
        sqlite.Init();

        simpleGrid = (GridView) findViewById(R.id.simpleGridView); // init GridView
        simpleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                HashMap<String, Object> map = contentListImg.get(position);
                // TYPE "2" marks a folder. Clicking it moves one level down, stores its ID as the
                // category or subcategory, and reloads. A folder click at level 3 does nothing,
                // and level 3 lists only documents anyway.
                if (map.get("TYPE").toString().contentEquals("2"))
                {
                    if (Global.Livello==1)
                    {
                        Log.d("Quickbook",map.get("ID").toString());
                        Global.Livello=2;
                        // At level 1 the ID is a category number. Level 2 queries filter on it.
                        Global.Categoria=Integer.parseInt(map.get("ID").toString());
                        Load();
                    }
                    else if (Global.Livello==2)
                    {
                        Log.d("Quickbook",map.get("ID").toString());
                        Global.Livello=3;
                        // At level 2 the ID is a subcategory number within Global.Categoria.
                        Global.Sottocategoria=Integer.parseInt(map.get("ID").toString());
                        Load();
                    }
                }
                else if (map.get("TYPE").toString().contentEquals("1"))
                {
                    // TYPE "1" is a document row. Its ID, a transaction id from the row's data
                    // group, is passed to view_document under the extra key "Data".
                    Intent i = new Intent(getApplicationContext(), view_document.class);
                    i.putExtra("Data", map.get("ID").toString());
                    startActivity(i);
                }
            }
        });
        simpleGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
            {
                // Opens the delete and rename dialog. Returning true consumes the long press, so
                // no click fires after it.
                ShowMessage(position);
                return true;
            }
        });

        // The first fill uses whatever level Global already holds instead of resetting it to 1.
        Load();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code Document uses to start transazione. The grid reloads whatever
        // the result code, so new documents and totals appear.
        if (requestCode==1000)
        {
            Load();
        }
    }

    // Closes the activity once the current date is past 2018-04-17
    private void Check()
    {
        String Data= DateFormat.format("yyyyMMdd", new Date().getTime()).toString();
        if (Integer.parseInt(Data)>20180417)
        {
            finish();
        }
    }

    private void Load()
    {
        // A new list on each call keeps rows from the previous level out. The adapter below is
        // built on this list.
        contentListImg=new ArrayList<HashMap<String, Object>>();
        if (Global.Livello==1)
        {
            // Level 1 lists categories. The inner query sums importo over every folder row of a
            // category, its root and its subfolders, and IFNULL turns a category with no
            // transactions into 0. The outer join keeps the root row (sottocategoria 0) for the
            // description. For example, 10 on the root and 5 in one subfolder show 15.
            String Query="SELECT descrizione,valore,folder.categoria as categoria from (\n" +
                    "select folder.categoria as categoria, IFNULL(sum(importo),0) as valore from folder\n" +
                    "left JOIN transazioni on folder.categoria=transazioni.categoria and folder.sottocategoria=transazioni.sottocategoria\n" +
                    "GROUP BY folder.categoria) as valfolder\n" +
                    "JOIN folder on folder.categoria=valfolder.categoria and folder.sottocategoria=0 order by descrizione";
            ArrayList<HashMap<String, Object>> Dataset=sqlite.getDataset(Query);
            for (int i=0;i<Dataset.size();i++)
            {
                HashMap<String, Object> Record = Dataset.get(i);
                HashMap<String, Object> map2 = new HashMap<String, Object>();
                map2.put("TYPE", "2");
                map2.put("ID", Record.get("categoria").toString());
                map2.put("DESCRIZIONE", Record.get("descrizione").toString());
                // Stays as the shown value when the amount can't be read or formatted.
                String valore="----";
                try
                {
                    String Amount=Record.get("valore").toString();
                    // A value that doesn't parse as a double throws here, so VALORE stays "----"
                    // for that row.
                    double dval = Double.parseDouble(Amount);
                    // Italian currency format uses dot grouping, a decimal comma and the euro
                    // sign, so 1234.5 shows as 1.234,50 with €.
                    String ImportoStr = NumberFormat.getCurrencyInstance(Locale.ITALY).format(Global.getSingleton().ConvertToDouble(Record.get("valore").toString()));
                    valore = ImportoStr;
                }
                catch (Exception ex)
                {

                }
                map2.put("VALORE", valore);
                contentListImg.add(map2);
            }
        }
        if (Global.Livello==2)
        {
            // Level 2 first lists the subfolders of the current category, each with the sum of its
            // own transactions. The root row (sottocategoria 0) is excluded.
            String Query="select folder.sottocategoria as sottocategoria,folder.descrizione as descrizione, IFNULL(sum(Importo),0) as valore from folder\n" +
                    "left JOIN transazioni on folder.categoria=transazioni.categoria and folder.sottocategoria=transazioni.sottocategoria\n" +
                    "where folder.categoria="+String.valueOf(Global.Categoria)+" and folder.sottocategoria <> 0\n" +
                    "GROUP BY folder.sottocategoria order by folder.descrizione";
            ArrayList<HashMap<String, Object>> Dataset=sqlite.getDataset(Query);
            for (int i=0;i<Dataset.size();i++)
            {
                HashMap<String, Object> Record = Dataset.get(i);
                HashMap<String, Object> map2 = new HashMap<String, Object>();
                map2.put("TYPE", "2");
                map2.put("ID", Record.get("sottocategoria").toString());
                map2.put("DESCRIZIONE", Record.get("descrizione").toString());
                String valore="----";
                try
                {
                    String Amount=Record.get("valore").toString();
                    double dval = Double.parseDouble(Amount);
                    String ImportoStr = NumberFormat.getCurrencyInstance(Locale.ITALY).format(Global.getSingleton().ConvertToDouble(Record.get("valore").toString()));
                    valore = ImportoStr;
                }
                catch (Exception ex)
                {

                }
                map2.put("VALORE", valore);
                contentListImg.add(map2);
            }
            // Then it lists documents held directly in the category: transactions with
            // sottocategoria 0, grouped by data. Each data value becomes one row showing the group
            // total, with the id of one transaction in the group, ordered by id descending.
            Query= "select id, data, ifnull(sum(importo),0) as valore from folder\n" +
                    "left JOIN transazioni on folder.categoria=transazioni.categoria and folder.sottocategoria=transazioni.sottocategoria\n" +
                    "where folder.categoria="+String.valueOf(Global.Categoria)+" and folder.sottocategoria = 0\n" +
                    "GROUP BY data order by id desc";
            Dataset=sqlite.getDataset(Query);
            for (int i=0;i<Dataset.size();i++)
            {
                // The outer try drops a row whose fields can't be read and logs the message, so
                // the remaining rows still load.
                try
                {
                    HashMap<String, Object> Record = Dataset.get(i);
                    HashMap<String, Object> map2 = new HashMap<String, Object>();
                    map2.put("TYPE", "1");
                    map2.put("ID", Record.get("id").toString());
                    map2.put("DESCRIZIONE", Record.get("data").toString());
                    String valore="----";
                    try
                    {
                        String Amount=Record.get("valore").toString();
                        double dval = Double.parseDouble(Amount);
                        String ImportoStr = NumberFormat.getCurrencyInstance(Locale.ITALY).format(Global.getSingleton().ConvertToDouble(Record.get("valore").toString()));
                        valore = ImportoStr;
                    }
                    catch (Exception ex)
                    {

                    }
                    map2.put("VALORE", valore);
                    contentListImg.add(map2);
                }
                catch (Exception ex)
                {
                    Log.d("Quickbook","Livello 2 GetDocument: "+ex.getMessage());
                }
            }
        }
        if (Global.Livello==3)
        {
            // Level 3 lists the documents of the selected subfolder the same way, grouped by data
            // and sorted by data descending. The data value is used as the label.
            String Query="select id, data as descrizione, IFNULL(sum(importo),0) as valore from folder left JOIN transazioni on folder.categoria=transazioni.categoria and folder.sottocategoria=transazioni.sottocategoria where folder.categoria="+String.valueOf(Global.Categoria)+" and folder.sottocategoria = "+String.valueOf(Global.Sottocategoria)+" GROUP BY data order by data desc";
            ArrayList<HashMap<String, Object>> Dataset=sqlite.getDataset(Query);
            for (int i=0;i<Dataset.size();i++)
            {
                HashMap<String, Object> Record = Dataset.get(i);
                try
                {
                    HashMap<String, Object> map2 = new HashMap<String, Object>();
                    map2.put("TYPE", "1");
                    map2.put("ID", Record.get("id").toString());
                    map2.put("DESCRIZIONE", Record.get("descrizione").toString());
                    String valore="----";
                    try
                    {
                        String Amount=Record.get("valore").toString();
                        double dval = Double.parseDouble(Amount);
                        String ImportoStr = NumberFormat.getCurrencyInstance(Locale.ITALY).format(Global.getSingleton().ConvertToDouble(Record.get("valore").toString()));
                        valore = ImportoStr;
                    }
                    catch (Exception ex)
                    {

                    }
                    map2.put("VALORE", valore);
                    contentListImg.add(map2);
                }
                catch (Exception ex)
                {
                    Log.d("Quickbook","Livello 3 GetDocument: "+ex.getMessage());
                }
            }
        }
        // The from and to arrays pair up by index. TYPE is bound twice: to iconView, where the
        // binder turns it into an icon, and to txt_Type as plain text.
        SimpleAdapter adapter = new SimpleAdapter(this, contentListImg, R.layout.gallery_gridview, new String[] { "TYPE", "ID","TYPE","DESCRIZIONE","VALORE" }, new int[] { R.id.iconView,R.id.txt_id,R.id.txt_Type,R.id.txt_label,R.id.txt_importo });
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                // A Bitmap value goes straight into an ImageView.
                if((view instanceof ImageView) & (data instanceof Bitmap)) {
                    ImageView iv = (ImageView) view;
                    Bitmap bm = (Bitmap) data;
                    iv.setImageBitmap(bm);

                    return true;
                }
                else if((view instanceof ImageView) & (data instanceof String))
                {
                    ImageView iv = (ImageView) view;
                    Bitmap bitmap = null;
                    // The type string picks the icon: "1" gives memo for documents, "2" gives
                    // my_files for folders, and anything else gives the logo.
                    String Type=(String)data;
                    if (Type.toLowerCase().contains("1"))
                        bitmap = Global.getSingleton().LoadFromResource(R.drawable.memo);
                    else if (Type.toLowerCase().contains("2"))
                        bitmap = Global.getSingleton().LoadFromResource(R.drawable.my_files);
                    else
                        bitmap = Global.getSingleton().LoadFromResource(R.drawable.logo);
                    iv.setImageBitmap(bitmap);
                    return true;
                }
                // Returning false leaves the text views to SimpleAdapter's default binding.
                return false;
            }
        });
        simpleGrid.setAdapter(adapter);
        // Level 1 holds only folders, so only the new-folder button shows and there is no back
        // button.
        if (Global.Livello==1)
        {
            btnDocument.setVisibility(View.INVISIBLE);
            btnFolder.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.INVISIBLE);
            Titolo.setText("Quickbook");
        }
        if (Global.Livello==2)
        {
            // Level 2 can hold both subfolders and documents, and can go back to level 1.
            btnDocument.setVisibility(View.VISIBLE);
            btnFolder.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.VISIBLE);
            // The title is the description of the category's root folder row. With no matching row
            // the title is left blank.
            String Query=String.format("select * from folder Where Categoria=%d and Sottocategoria=0",Global.Categoria);
            ArrayList<HashMap<String, Object>> Dataset=sqlite.getDataset(Query);
            if (Dataset.size()>0)
            {
                HashMap<String, Object> Record = Dataset.get(0);
                Titolo.setText(Record.get("descrizione").toString());
            }
            else
            {
                Titolo.setText("");
            }
        }
        if (Global.Livello==3)
        {
            // Level 3 holds only documents, so the folder button is hidden.
            btnDocument.setVisibility(View.VISIBLE);
            btnFolder.setVisibility(View.INVISIBLE);
            btnBack.setVisibility(View.VISIBLE);
            String Query=String.format("select * from folder Where Categoria=%d and Sottocategoria=%d",Global.Categoria,Global.Sottocategoria);
            ArrayList<HashMap<String, Object>> Dataset=sqlite.getDataset(Query);
            if (Dataset.size()>0)
            {
                HashMap<String, Object> Record = Dataset.get(0);
                Titolo.setText(Record.get("descrizione").toString());
            }
            else
            {
                Titolo.setText("");
            }
        }

    }

    /**
     * Dialog for the long-pressed row: button 1 deletes, button 2 renames, button 3 closes. Id and
     * Type are read once when it opens, so they describe the row as it was at that moment.
     */
    private void ShowMessage(final int position)
    {
        final Dialog dialog = new Dialog(mainscreen.this);
        dialog.setContentView(R.layout.operation);
        dialog.setTitle("QUICKBOOK");
        final HashMap<String, Object> map = contentListImg.get(position);
        final String Id = map.get("ID").toString();
        final int Type = Integer.parseInt(map.get("TYPE").toString());
        CustomTextViewBold Testo=(CustomTextViewBold)dialog.findViewById(R.id.text);
        Testo.setText(map.get("DESCRIZIONE").toString());
        Button Button1=(Button)dialog.findViewById(R.id.dialogButton1);
        Button1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String Query="";
                // Level 1 removes the whole category: every transaction and every folder row with
                // that category, including its subfolders.
                if (Global.Livello==1)
                {
                    //Cancello tutte le transazioni della categoria
                    Query=String.format("delete from transazioni Where Categoria=%s",Id);
                    sqlite.Execute(Query);
                    //Cancello tutte le sottocategorie della categoria
                    Query=String.format("delete from folder Where Categoria=%s",Id);
                    sqlite.Execute(Query);
                    // Clears the selection so no later query uses the removed category.
                    Global.Categoria=0;
                }
                if (Global.Livello==2)
                {
                    // A subfolder at level 2 loses its own transactions and its folder row.
                    if (Type==2)
                    {
                        //Cancello tutte le transazioni della sottocategoria
                        Query=String.format("delete from transazioni Where Categoria=%d and Sottocategoria=%s",Global.Categoria,Id);
                        sqlite.Execute(Query);
                        //Cancello la sottocategoria
                        Query=String.format("delete from folder Where Categoria=%s and Sottocategoria=%s",Global.Categoria,Id);
                        sqlite.Execute(Query);
                        // Clears the selected subcategory, which no longer exists.
                        Global.Sottocategoria=0;
                    }
                    if (Type==1)
                    {
                        // A document row at level 2 deletes every transaction of the category
                        // that shares the data of the id it carries, as the grid groups them.
                        Query=String.format("delete from transazioni Where Categoria=%d and Sottocategoria=0 and Data=(select Data from transazioni Where id='%s')",Global.Categoria,Id);
                        sqlite.Execute(Query);
                    }
                }
                if (Global.Livello==3)
                {
                    //Cancello le transazioni del documento selezionato
                    Query=String.format("delete from transazioni Where Categoria=%d and Sottocategoria=%d and Data=(select Data from transazioni Where id='%s')",Global.Categoria,Global.Sottocategoria,Id);
                    sqlite.Execute(Query);
                }
                // Reloads before dismissing, so the grid drops the deleted rows. Positions taken
                // from the old list are no longer valid after this.
                Load();
                dialog.dismiss();
            }
        });
        Button Button2=(Button)dialog.findViewById(R.id.dialogButton2);
        Button2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The same Dialog object is reused: Rename replaces its content view and shows it
                // again.
                dialog.dismiss();
                Rename(dialog,position);
            }
        });
        Button Button3=(Button)dialog.findViewById(R.id.dialogButton3);
        Button3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Prompts for a name, reusing dialog2 when one is given. OK adds a category at level 1 or a
     * subfolder of Global.Categoria at level 2. A failed insert shows an error and leaves the
     * dialog open for another try.
     */
    private Dialog CreateFolder(Dialog dialog2)
    {
        final Dialog dialog = (dialog2!=null) ? dialog2 : new Dialog(mainscreen.this);
        dialog.setContentView(R.layout.folder);
        dialog.setTitle("QUICKBOOK");
        final CustomEditText EditText=(CustomEditText)dialog.findViewById(R.id.edt_folder);
        Button Button1=(Button)dialog.findViewById(R.id.dialogButton1);
        Button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((Global.Livello==1))
                {
                    // The next category number is the highest root number plus 1, or 1 when there
                    // are none. Roots 1 and 3, for example, give 4.
                    String Query="select ifnull(max(Categoria)+1,1) as Cat from Folder Where Sottocategoria=0";
                    ArrayList<HashMap<String, Object>> Dataset=sqlite.getDataset(Query);
                    if (Dataset.size()>0)
                    {
                        HashMap<String, Object> Record = Dataset.get(0);
                        // Single quotes in the name are doubled, so typing l'auto writes l''auto
                        // and the SQL string literal stays whole.
                        Query=String.format("insert into folder (Categoria,Sottocategoria,Descrizione) Values(%s,0,'%s')",Record.get("cat").toString(),EditText.getText().toString().replace("'","''"));
                        if (!sqlite.Execute(Query))
                        {
                            Global.getSingleton().ShowMessage("Si è verificato un errore",mainscreen.this);
                        }
                        else
                        {
                            dialog.dismiss();
                            Load();
                        }
                    }
                }
                if (Global.Livello==2)
                {
                    // The root row has Sottocategoria 0, so a category without subfolders gets 1.
                    // Subfolders 1 and 2 give 3.
                    String Query="select ifnull(max(Sottocategoria)+1,1) as SottoCat from Folder Where Categoria="+String.valueOf(Global.Categoria);
                    ArrayList<HashMap<String, Object>> Dataset=sqlite.getDataset(Query);
                    if (Dataset.size()>0)
                    {
                        HashMap<String, Object> Record = Dataset.get(0);
                        Query=String.format("insert into folder (Categoria,Sottocategoria,Descrizione) Values(%d,%s,'%s')",Global.Categoria,Record.get("sottocat").toString(),EditText.getText().toString().replace("'","''"));
                        if (!sqlite.Execute(Query))
                        {
                            Global.getSingleton().ShowMessage("Si è verificato un errore",mainscreen.this);
                        }
                        else
                        {
                            dialog.dismiss();
                            Load();
                        }
                    }
                }
                // Requests a new interstitial on every OK press at these levels, whether or not
                // the insert worked. onAdLoaded then shows it.
                if ((Global.Livello==1) || (Global.Livello==2))
                {
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }
            }
        });
        Button Button2=(Button)dialog.findViewById(R.id.dialogButton2);
        Button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Puts the row's current name in both the label and the edit field. Level 1 renames the
     * category root, level 2 a subfolder or a document, and level 3 a document. A failed update
     * shows an error and keeps the dialog open.
     */
    private Dialog Rename(Dialog dialog2,int position)
    {
        final Dialog dialog = (dialog2!=null) ? dialog2 : new Dialog(mainscreen.this);
        dialog.setContentView(R.layout.rename);
        dialog.setTitle("QUICKBOOK");
        final HashMap<String, Object> map = contentListImg.get(position);
        final int Type = Integer.parseInt(map.get("TYPE").toString());
        final String Id = map.get("ID").toString();
        final CustomEditText EditText=(CustomEditText)dialog.findViewById(R.id.edt_folder);
        CustomTextViewBold Testo=(CustomTextViewBold)dialog.findViewById(R.id.text);
        Testo.setText(map.get("DESCRIZIONE").toString());
        EditText.setText(map.get("DESCRIZIONE").toString());
        Button Button1=(Button)dialog.findViewById(R.id.dialogButton1);
        Button1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // For a category, only the root folder row carries the name, so only the row with
                // SottoCategoria 0 is updated.
                if (Global.Livello==1)
                {
                    String Query=String.format("update folder set Descrizione='%s' Where Categoria=%s and SottoCategoria=0",EditText.getText().toString().replace("'","''"),Id);
                    if (!sqlite.Execute(Query))
                    {
                        Global.getSingleton().ShowMessage("Si è verificato un errore",mainscreen.this);
                    }
                    else
                    {
                        dialog.dismiss();
                        Load();
                    }
                }
                if (Global.Livello==2)
                {
                    // At level 2, a folder row changes only its own folder entry.
                    if (Type==2)
                    {
                        String Query=String.format("update folder set Descrizione='%s' Where Categoria=%d and SottoCategoria=%s",EditText.getText().toString().replace("'","''"),Global.Categoria,Id);
                        if (!sqlite.Execute(Query))
                        {
                            Global.getSingleton().ShowMessage("Si è verificato un errore",mainscreen.this);
                        }
                        else
                        {
                            dialog.dismiss();
                            Load();
                        }
                    }
                }
                // Level 2 documents and all level 3 rows rename every transaction of the folder
                // that shares the data of the id they carry, as the grid groups them.
                if ((Global.Livello==2) && (Type==1))
                {
                    String Query=String.format("update transazioni set Data='%s' Where Categoria=%d and Sottocategoria=0 and Data=(select Data from transazioni Where Id='%s')",EditText.getText().toString().replace("'","''"),Global.Categoria,Id);
                    if (!sqlite.Execute(Query))
                    {
                        Global.getSingleton().ShowMessage("Si è verificato un errore",mainscreen.this);
                    }
                    else
                    {
                        dialog.dismiss();
                        Load();
                    }
                }
                if (Global.Livello==3)
                {
                    String Query=String.format("update transazioni set Data='%s' Where Categoria=%d and Sottocategoria=%d and Data=(select Data from transazioni Where Id='%s')",EditText.getText().toString().replace("'","''"),Global.Categoria,Global.Sottocategoria,Id);
                    if (!sqlite.Execute(Query))
                    {
                        Global.getSingleton().ShowMessage("Si è verificato un errore",mainscreen.this);
                    }
                    else
                    {
                        dialog.dismiss();
                        Load();
                    }
                }
            }
        });
        Button Button2=(Button)dialog.findViewById(R.id.dialogButton2);
        Button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Folders can only be added at levels 1 and 2. At level 3 the press does nothing.
     */
    public void Folder(View view)
    {
        if (Global.Livello<3)
        {
            CreateFolder(null);
        }
    }

    /**
     * Documents can only be added inside a folder, at levels 2 and 3. Request code 1000 makes
     * onActivityResult reload the grid when transazione returns.
     */
    public void Document(View view)
    {
        if (Global.Livello>1)
        {
            Intent i = new Intent(getApplicationContext(), transazione.class);
            startActivityForResult(i, 1000);
        }
    }

    /**
     * Moves up one level and reloads, then clears the id of the level just left. Going from 3 to 2
     * resets Sottocategoria, and from 2 to 1 resets Categoria. At level 1 the press only clears
     * Categoria again.
     */
    public void Back(View view)
    {
        if (Global.Livello>1)
        {
            Global.Livello--;
            Load();
        }
        if (Global.Livello==2)
        {
            Global.Sottocategoria=0;
        }
        if (Global.Livello==1)
        {
            Global.Categoria=0;
        }
    }

    public void Transazioni(View view)
    {
    }

    /**
     * Shows the interstitial only when it is ready; otherwise it just logs.
     */
    private void LoadAdMob() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }

}
