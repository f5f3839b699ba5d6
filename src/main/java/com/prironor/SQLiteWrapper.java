/*
 * Wraps SQLiteOpenHelper around a local database file. Init creates the tables with CREATE TABLE
 * IF NOT EXISTS; onCreate does not. Execute runs any statement and reports success as a boolean,
 * while getDataset runs a query and returns every row as a map. Both reuse the db field, and
 * getDataset closes it after each query, so the next call reopens it.
 */
package com.prironor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class SQLiteWrapper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "Database.Sqlite";
    private static final int DATABASE_VERSION = 1;
    SQLiteDatabase db;
    private Context context;
    public SQLiteWrapper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Empty, so a new database file has no tables until Init runs.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        try{
            onCreate(sqLiteDatabase);
        }catch(Exception Errore){

        }
    }

    /**
     * Can run at every start: existing tables are left untouched, and each outcome is only logged.
     */
    public void Init(){
        String Query="";

        //Creo la tabella delle folder
        Query = "CREATE TABLE IF NOT EXISTS  folder (Categoria int default 0, Sottocategoria int default 0, Descrizione char(255) default '')";
        if (Execute(Query)){
            Log.d("Quickbook", "OK create folder");
        }else{
            Log.d("Quickbook","KO create folder");
        }

        //Creo la tabella delle transazioni
        Query = "CREATE TABLE IF NOT EXISTS  transazioni (Id int default 0, " +
                "Categoria int default 0, " +
                "Sottocategoria int default 0, " +
                "Descrizione char(255) default '', " +
                "Importo double(8,2) default 0," +
                "Data char(16) default '')";
        if (Execute(Query)){
            Log.d("Quickbook", "OK create transazioni");
        }else{
            Log.d("Quickbook","KO create transazioni");
        }
    }

    public boolean Execute(String Query){
        // Holds the result: true when the statement ran, false after an exception, whose message
        // is logged.
        boolean Errore=true;

        try{
            db = this.getWritableDatabase();
            db.execSQL(Query);
        }catch(Exception ex){
            Errore=false;
            Log.d("Quickbook","Execute:"+ex.getMessage());
        }
        return Errore;
    }

    public ArrayList<HashMap<String, Object>> getDataset(String Query){
        //Apro un database in sola lettura
        db = this.getReadableDatabase();
        ArrayList<HashMap<String, Object>> List=new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery(Query, null);

            if (cursor.moveToFirst()) { //find out whether list is movable
                do {
                    //crazione di un campo map che conterrà il record
                    HashMap<String, Object> record = new HashMap<>();
                    //memorizzo tutte le colonne nella struttura di mappatura
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        // Keys are lower-cased column names and every value is read as a string,
                        // so an Importo of 12.5 comes back as "12.5" and a SQL NULL as null.
                        String NomeCampo = cursor.getColumnName(i).toLowerCase();
                        String Valore = cursor.getString(i);
                        record.put(NomeCampo, Valore);
                    }
                    //aggiungo la stuttura di mappatura alla variabile che andrà a contenere il dataset
                    List.add(record);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception ex){
            Log.d("Quickbook","GetDataset: "+ex.getMessage());
        }
        // Closed after every query, including failed ones.
        db.close();
        return List;
    }
}
