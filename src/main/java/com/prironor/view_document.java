/*
 * Shows the rows of one saved transaction from the transazioni table. The Intent extra "Data" is
 * used as the id in the query. Each row becomes a map with "Descrizione" and a two-decimal
 * "Importo", and the amounts are summed into RigaTot in Italian euro format. LoadItem then binds
 * the list with the same cell layout as the entry screen.
 */
package com.prironor;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class view_document extends ListActivity  {
	
	TextFitTextViewBold2 Titolo;
	CustomTextViewBold RigaTot;
	
	HashMap<String, Object> Operazioni;
	ArrayList<HashMap<String, Object>> Elenco;
	HashMap<String, Object> Record;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		double ImportoTot = 0;
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.view_document);
	
		Intent in = getIntent();

		String Data = in.getStringExtra("Data");
		
		Elenco = new ArrayList<HashMap<String, Object>>();
		Record = new HashMap<String, Object>();
		
		Titolo = (TextFitTextViewBold2) findViewById(R.id.txt_titolo);
		// The title shows the extra until a row replaces it with its stored date; with several
		// rows, the last row's date is the one that stays.
		Titolo.setText(Data);
		
		RigaTot= (CustomTextViewBold) findViewById(R.id.txt_rigatot);
		RigaTot.setText("Totale spesa:");
		
		SQLiteWrapper sqlite = new SQLiteWrapper(view_document.this);		
		// Single quotes in the value are doubled so it stays inside the quoted literal.
		String Query = "select * from transazioni where id='"+String.valueOf(Data).replace("'", "''")+"'";
		
    	ArrayList<HashMap<String, Object>> Dataset = sqlite.getDataset(Query);
    	
    	for (int i = 0; i < Dataset.size(); i++) 
    	{
    	   HashMap<String, Object> RecordSet = Dataset.get(i);
    	   
    	   Record = new HashMap<String, Object>();
           Record.put("Descrizione", RecordSet.get("descrizione").toString() );     
           
           Titolo.setText(RecordSet.get("data").toString());
           
           String valore = ""; 
           
           try
           {
        	   // A value that does not parse is stored as "----" and adds nothing to ImportoTot;
        	   // e.g. "12.5" and "3" give a total of 15.5.
        	   double Importo = Double.parseDouble(RecordSet.get("importo").toString());
        	   
        	   ImportoTot += Importo;
        	   
        	   // The default-locale format may write a decimal comma, which ConvertToDouble in the
        	   // binder accepts.
        	   valore = String.format("%.2f", Importo);
           }
          	catch(Exception ex)
          	{
          		valore = "----";
          	}
          
          	Record.put("Importo", valore );     
           
          	Elenco.add(Record);
        }
    	
    	LoadItem();
		
    	try
    	{
    		String ImportoStr =	NumberFormat.getCurrencyInstance(java.util.Locale.ITALY).format(ImportoTot); 
    		RigaTot.setText(String.format("Totale spesa: %s", ImportoStr));
    	}
    	catch(Exception ex)
    	{
        	
    	}
	}

	@Override
	protected void onStart() {
		super.onStart();	
	}
	
	/**
	 * Turns commas into dots before parsing and returns 0 for text that does not parse, so "7,25"
	 * gives 7.25.
	 */
	private double ConvertToDouble(String Importo)
	{
		double valore = 0;

		if (Importo.contains(","))
			Importo = Importo.replace(',', '.');
		
		try
		{
			valore = Double.parseDouble(Importo);
		}
		catch(Exception ex)
		{}
		
		return valore;
	}
	
	/**
	 * Binds Elenco to the activity's list through a new SimpleAdapter. The binder rewrites the
	 * amount view as Italian euro currency and returns false for other views, so they get
	 * SimpleAdapter's default text binding.
	 */
	private void LoadItem()
	{		
		ListView listView = getListView();
		
	     SimpleAdapter adapter = new SimpleAdapter(this,Elenco,R.layout.cell_transazioni, new String[] {"Importo","Descrizione"}, new int[] { R.id.txt_importo,R.id.txt_descrizione}); 
	     
	     adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

	     	 public boolean setViewValue(View view, Object data,String textRepresentation) 
	     	 { 
	    		 boolean Esito = true;

	    		    if((view instanceof ImageView) & (data instanceof Bitmap))
	                {
	                    ImageView iv = (ImageView) view;
	                    Bitmap bm = (Bitmap) data;
	                    
	                    iv.setImageBitmap(bm);
	                }
	                else
	                  if((view instanceof TextView) & (data instanceof String) && (view.getId() == R.id.txt_importo))
	                  {	           
	                	String ImportoStr =	NumberFormat.getCurrencyInstance(java.util.Locale.ITALY).format(ConvertToDouble(data.toString())); 
	                    ((TextView) view).setText(ImportoStr);
	                  }
	                  else
	                     Esito = false;
	                 
	                 return Esito;
	     	 }
	    });

	    listView.setAdapter(adapter);
	     adapter.notifyDataSetChanged();		
	}

	public void Back(View view)
	{
		finish();
	}

}
