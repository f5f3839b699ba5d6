/*
 * Builds a list of expense rows and saves them in one batch to the transazioni table. GetKey reads
 * a keypad button's label to type an amount or to run one two-operand calculation. "next" stores
 * the amount in the pending Record, collapses the keypad and enables Input for a description.
 * Enter in Input then appends Record to Elenco, rebinds the list through LoadItem, recomputes the
 * euro total and restores the keypad. Swiping a row deletes it and puts its amount back in Input.
 * Registra writes every row under one new id and closes the screen only if every insert succeeds.
 */
package com.prironor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class transazione extends Activity {

	/**
	 * Riga1 and Riga2 echo the calculation held in Operazioni (first operand, then operator);
	 * RigaTot shows the euro total of Elenco.
	 */
	CustomTextViewBold RigaTot;
	CustomTextView Riga1;
	CustomTextView Riga2;
	CustomEditText Input;

	/**
	 * Operazioni holds the calculation: "rigo1" is the first operand, "rigo2" the operator and
	 * "rigo3" the second operand. Its size gives the stage: 0 is empty, 1 means an operand is
	 * held, and 2 means an operator is waiting for the second operand.
	 */
	HashMap<String, Object> Operazioni;
	/**
	 * Elenco holds the confirmed rows, each a map with "Importo" and "Descrizione"; it backs the
	 * list adapter and is what Registra saves.
	 */
	ArrayList<HashMap<String, Object>> Elenco;
	/**
	 * Record is the row being entered: "next" puts "Importo" and Enter adds "Descrizione". Several
	 * loops reuse this field as a cursor, so each replaces or restores it afterwards.
	 */
	HashMap<String, Object> Record;
	SwipeMenuListView listView;

	/**
	 * Keypad height saved by "next" before it collapses the keypad to zero, so that Enter can
	 * restore it.
	 */
	int MaxHeight;

	/**
	 * The view argument is ignored; this only tells the window to keep the soft keyboard hidden,
	 * and it runs both on create and on start.
	 */
	public void hideSoftKeyboard(View view) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
						
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transazione);
					
		Operazioni = new HashMap<String, Object>();
		Elenco = new ArrayList<HashMap<String, Object>>();
		Record = new HashMap<String, Object>();				
		
		Input = (CustomEditText) findViewById(R.id.txt_buffer);
		// Input stays disabled while the amount is built with the keypad; "next" enables it only
		// to type the description.
		Input.setEnabled(false);
		
		Riga1 = (CustomTextView) findViewById(R.id.txt_riga1);
		Riga2 = (CustomTextView) findViewById(R.id.txt_riga2);
		RigaTot= (CustomTextViewBold) findViewById(R.id.txt_rigatot);
		
		Riga1.setText("");
		Riga2.setText("");
		RigaTot.setText("Totale spesa: \u20ac 0.00");
		
		CustomButton Next = (CustomButton) findViewById(R.id.btn_next);
		Next.requestFocus();
		
		hideSoftKeyboard(Input);
		
		Input.setOnKeyListener(new View.OnKeyListener() {
	        public boolean onKey(View v, int keyCode, KeyEvent event) {

	        
	        	// Only the key-down of Enter is consumed (returns true); every other key returns
	        	// false, so the field handles it normally.
	        	if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
	        	{	                     
	        		double Importo = 0;

	        		Log.d("Quickbook","PREMUTO TASTO ENTER"); 
	        		
	        		// Record already carries "Importo" from "next". Adding the description
	        		// completes the row, and the map itself goes into the list, so Record is
	        		// replaced right after.
	        		Record.put("Descrizione", Input.getText().toString() );            		
                    Elenco.add(Record);
                    
                    Input.setText("");
                    Input.setEnabled(false);
                    Record = new HashMap<String, Object>();
                    
                    Riga1.setText("");
                    Riga2.setText("");
                    
                    LoadItem();
                    
                    try
                    {
                    	// Sums every row through ConvertToDouble, so "12.50" and "-3,00" give 9.5,
                    	// shown in Italian euro format. An exception leaves the previous total
                    	// text unchanged.
                    	for (int i = 0; i < Elenco.size(); i++) 
	                	{
                    		Record = Elenco.get(i);
                    		Importo += ConvertToDouble(Record.get("Importo").toString());
	                    }
                    	
                    	String ImportoStr =	NumberFormat.getCurrencyInstance(java.util.Locale.ITALY).format(Importo); 
                        RigaTot.setText(String.format("Totale spesa: %s", ImportoStr));
                    }
                    catch(Exception ex)
                    {
                    	
                    }
                    
                    // The sum loop left Record on the last list entry, so a new map is needed.
                    // Operazioni is cleared so the next amount starts a fresh calculation.
                    Record = new HashMap<String, Object>();
                    Operazioni = new HashMap<String, Object>();
                    
                    LinearLayout Keyboard = (LinearLayout) findViewById(R.id.keyboard);
                    Keyboard.setVisibility(View.VISIBLE);
                    // Restores the height saved by "next", which had set it to zero to hide the
                    // keypad.
                    Keyboard.getLayoutParams().height = MaxHeight;
            	
            		return true;
        		}
	        	return false;
	        }
			});
		
		listView = (SwipeMenuListView) findViewById(R.id.listView);
		 // create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(90);
                // set a icon
                deleteItem.setIcon(R.drawable.delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
		};
		// set creator
		listView.setMenuCreator(creator);
		
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() 
		{
			
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) 
			{
				// The creator adds a single delete item, so index 0 is the only case.
				switch (index) 
				{
                    case 0:
                    	HashMap<String, Object> Pendente = Record;
                    	Record = Elenco.get(position);
                    	// The removed row's amount goes back into Input so it can be entered
                    	// again; its description is dropped.
                    	Input.setText(Record.get("Importo").toString());
                    	
                    	// The row is removed only after its amount has been read; LoadItem then
                    	// binds a new adapter to the shortened list.
                    	Elenco.remove(position);
                    	
                    	LoadItem();
                    	
                    	double Importo = 0;
                    	
                    	try
                        {                   		
                    		for (int i = 0; i < Elenco.size(); i++) 
	                    	{
	                    		Record = Elenco.get(i);
	                    		Importo += ConvertToDouble(Record.get("Importo").toString());
		                    }
                    		
                        	String ImportoStr =	NumberFormat.getCurrencyInstance(java.util.Locale.ITALY).format(Importo); 
                            RigaTot.setText(String.format("Totale spesa: %s", ImportoStr));
                        }
                        catch(Exception ex)
                        {
                        	
                        }

                    	// The total loop reassigned Record to a list entry, so the row being
                    	// entered, with any amount "next" put into it, is restored.
                    	Record = Pendente;
                    	
                    	break;
				}
                			
				return false;
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();	
		
		hideSoftKeyboard(Input);
	}

	/**
	 * Builds a new SimpleAdapter over Elenco on every call, mapping "Importo" and "Descrizione" to
	 * the cell's two text views. It is called after each change to Elenco.
	 */
	private void LoadItem()
	{
		 SimpleAdapter adapter = new SimpleAdapter(this,Elenco,R.layout.cell_transazioni, new String[] {"Importo","Descrizione"}, new int[] { R.id.txt_importo,R.id.txt_descrizione}); 	         
	     adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

	     	 public boolean setViewValue(View view, Object data,String textRepresentation) 
	     	 { 
	    		 // The amount view gets ConvertToDouble plus Italian currency formatting, so
	    		 // "12.5" becomes a euro string with a decimal comma. Other views return false and
	    		 // are left to SimpleAdapter's default binding.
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
	
	/**
	 * Each key that is handled blanks Key, so the final step appends only the labels that are
	 * left, such as digits, to Input. Riga1 and Riga2 are then redrawn from Operazioni.
	 */
	public void GetKey(View view)
	{		
		CustomButton b = (CustomButton) view;
	    String Key = b.getText().toString();  	    
	    
	    Log.d("Quickbook",Key);
	    
	    if (Key.contentEquals("next")) 
	    {
	    	// "next" with an empty Input does nothing.
	    	if (Input.getText().length() == 0)
	    	{
	    		Key = "";
	    	}
	    	else
	    	{
	    		Riga1.setText("");
	    	    Riga2.setText("");
	    	    
	    		Riga1.setText(Input.getText());
	    		
	    		Key = "";
	    		
	    		try
	    		{
	    			// If the text parses, it is rewritten with two decimals in the default locale,
	    			// so the stored amount may contain a comma. Registra and ConvertToDouble turn
	    			// that comma into a dot.
	    			double Importo = Double.parseDouble(Input.getText().toString());
	    			Input.setText(String.format("%.2f", Importo));
	    		}
	    		catch(Exception ex)
	    		{}
	    		
	    		Record.put("Importo", Input.getText().toString() );            		
           	    
                Operazioni = new HashMap<String, Object>();
                Operazioni.put("rigo1", Input.getText().toString() );
                
                Input.setEnabled(true);
                Input.requestFocus();
                Input.setText("");
	    		
	    		LinearLayout Keyboard = (LinearLayout) findViewById(R.id.keyboard);
	            Keyboard.setVisibility(View.INVISIBLE);
	            // The height must be read before it is zeroed; in the other order MaxHeight would
	            // be zero and Enter could not restore the keypad.
	            MaxHeight = Keyboard.getLayoutParams().height;
	        	Keyboard.getLayoutParams().height = 0;
	        	
	        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        	imm.showSoftInput(Input, InputMethodManager.SHOW_IMPLICIT);
	    	}
	    }
	    
	    if (Key.contentEquals("+-")) 
	    {
	    	if (Input.getText().length() > 0)
	    	{
	    		// Flips the sign, so "12.5" becomes "-12.50", with the separator set by the
	    		// locale.
	    		double Importo = ConvertToDouble(Input.getText().toString()) * -1;
	    		Input.setText(String.format("%.2f", Importo));
	    	}
	    	
	    	Key = "";
	    }
	    	   
	    // Clears the input, the calculation and the pending row, including an amount already
	    // stored by "next".
	    if (Key.contentEquals("C"))
	    {
	    	Key = "";
	    	Input.setText("");
	    	
	    	Operazioni = new HashMap<String, Object>();
	    	Record = new HashMap<String, Object>();
	    }
	    	   
	    if (Key.contentEquals("<")) 
	    {
	    	// Removes the last character. Key is not blanked here, but the else chain below skips
	    	// the append.
	    	if(Input.getText().length() >0)
	    	{
	    		String Temp =  Input.getText().toString();
	    		Input.setText(Temp.substring(0, Temp.length() - 1));
	    	} 
	    }
	      
	    else if (Key.contentEquals(",")) 
	    {
	    	// Adds a dot decimal separator, at most once.
	    	if(!Input.getText().toString().contains("."))
	    		Input.setText(Input.getText()+".");
	    }
	    else
	    {    
	    	// Operator keys take effect only while no operator is pending (size below 2). The
	    	// first operand is Input, or "0" if Input is empty; an existing rigo1 (left by "=" or
	    	// "next") is kept, so the calculation chains on it. For example, "12" then "+" gives
	    	// rigo1 "12" and rigo2 "+", and clears Input.
	    	if (Key.contentEquals("X") && (Operazioni.size() < 2))
	    	{
	    		if (Input.getText().length() == 0)
	    			Input.setText("0");
	    		
	    		if (Operazioni.size() == 0)
	    			Operazioni.put("rigo1", Input.getText().toString());
	    		
	    		Operazioni.put("rigo2", "X");
	    		Key = "";
	    		
	    		Input.setText("");
	    	}
	    	
	    	if (Key.contentEquals("/") && (Operazioni.size() < 2))
	    	{
	    		if (Input.getText().length() == 0)
	    			Input.setText("0");
	    		
	    		
	    			if (Operazioni.size() == 0)
	    				Operazioni.put("rigo1", Input.getText().toString());
	    		
	    		Operazioni.put("rigo2", "/");
	    		Key = "";
	    		
	    		Input.setText("");
	    	}
	    	
	    	if (Key.contentEquals("+") && (Operazioni.size() < 2))
	    	{
	    		if (Input.getText().length() == 0)
	    			Input.setText("0");
	    		
	    		
	    			if (Operazioni.size() == 0)
	    				Operazioni.put("rigo1", Input.getText().toString());
	    		
	    		Operazioni.put("rigo2", "+");
	    		Key = "";
	    		
	    		Input.setText("");
	    	}
	    	
	    	if (Key.contentEquals("-") && (Operazioni.size() < 2))
	    	{
	    		if (Input.getText().length() == 0)
	    			Input.setText("0");
	    			
	    			if (Operazioni.size() == 0)
	    				Operazioni.put("rigo1", Input.getText().toString());
	    		
	    		Operazioni.put("rigo2", "-");
	    		Key = "";
	    		
	    		Input.setText("");
	    	}
	    	
	    	
	    	// Acts only when an operator is pending. With rigo1 "12", "+" and Input "3" the result
	    	// is 15.0 and Input shows "15.00" (or "15,00"). Operazioni restarts with that text as
	    	// rigo1, so a further operator continues from it. Dividing by zero gives an infinite
	    	// or NaN double, not an exception.
	    	if (Key.contentEquals("=") && (Operazioni.size() == 2))
	    	{
	    		Operazioni.put("rigo3", Input.getText().toString());
	    		double Importo1 = 0, Importo2 = 0, Risultato = 0;
	    		
	    		// operands may carry a locale decimal comma from "%.2f"
	    		Importo1 = ConvertToDouble(Operazioni.get("rigo1").toString());
	    		Importo2 = ConvertToDouble(Operazioni.get("rigo3").toString());
	    		
	    		if (Operazioni.get("rigo2").toString().contentEquals("X")) {
	    			Risultato = Importo1 * Importo2;
	    		}
	    		
	    		if (Operazioni.get("rigo2").toString().contentEquals("/")) {
	    			Risultato = Importo1 / Importo2;
	    		}
	    		
	    		if (Operazioni.get("rigo2").toString().contentEquals("+")) {
	    			Risultato = Importo1 + Importo2;
	    		}
	    		
	    		if (Operazioni.get("rigo2").toString().contentEquals("-")) {
	    			Risultato = Importo1 - Importo2;
	    		}

		    	Input.setText(String.format("%.2f", Risultato));
	    		Key = "";
	    		
	    		Operazioni = new HashMap<String, Object>();
	    		Operazioni.put("rigo1", Input.getText().toString() );
	    	}
	    	
		    // An operator pressed while one is already pending leaves Key set; these checks keep
		    // the symbol out of Input.
		    if (Key.length() > 0)
		    if (!Key.contentEquals("X"))
		    if (!Key.contentEquals("/"))
		    if (!Key.contentEquals("+"))
		    if (!Key.contentEquals("-"))
		    if (!Key.contentEquals("="))
	    		Input.setText(Input.getText().toString()+Key);
	    }	    

	    Riga1.setText("");
	    Riga2.setText("");
	    
    	// Riga1 shows rigo1 when Operazioni has one entry or more, and Riga2 shows rigo2 when it
    	// has two or more.
    	for (int i = 0; i < Operazioni.size(); i++) 
    	{
    		switch (i)
    		{
    		   case 0:	    			
    		       Riga1.setText(Operazioni.get("rigo1").toString());
    		       break;
    		   case 1:
    		       Riga2.setText(Operazioni.get("rigo2").toString());
    		       break;
    		}
            }
	}
	
	/**
	 * Accepts either decimal separator by turning commas into dots; input that cannot be parsed
	 * gives 0. So "12,50" gives 12.5 and "abc" gives 0.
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
	 * All rows get the same new id and the same timestamp. On the first failed insert the loop
	 * stops, rows with this id are deleted, and the screen stays open.
	 */
	public void Registra(View view)
	{
		String Query, Data;
		int Id =0;
		boolean Esito = true;
		
		SQLiteWrapper sqlite = new SQLiteWrapper(this);
		Data = DateFormat.format("dd/MM/yyyy kk:mm", new java.util.Date().getTime()).toString();
		// The new id is max(id)+1, or 1 when the table has no rows and max is null.
		Query = "SELECT ifnull((max(id) + 1),1) as id from transazioni";
		ArrayList<HashMap<String, Object>> Dataset = sqlite.getDataset(Query);
		
		if (Dataset.size() > 0)
			Id = Integer.parseInt(Dataset.get(0).get("id").toString());
		
		for(int i = 0; i < Elenco.size(); i++)
		{
			Record = Elenco.get(i);
			
			Query = "insert into transazioni (id,categoria,sottocategoria,descrizione,importo,data) Values(%d,%d,%d,'%s',%s,'%s')";
			// Single quotes in the description are doubled so the SQL string literal stays intact,
			// and the amount's comma becomes a dot so it is written as a numeric literal. Category
			// and subcategory come from Global.
			Query = String.format(Query,Id,Global.Categoria,Global.Sottocategoria,Record.get("Descrizione").toString().replace("'", "''"),Record.get("Importo").toString().replace(',', '.'),Data);
			
			if (sqlite.Execute(Query) == false)
			{
				Global.getSingleton().ShowMessage("Errore durante salvataggio", this);

				// Moving i past the end stops the loop after this pass.
				i = Elenco.size() + 1;
				Esito = false;
				
				Query = "delete from transazioni Where id=%d";
				Query = String.format(Query,Id);
				
				// Removes the rows already inserted under Id; the result of this delete is not
				// checked.
				sqlite.Execute(Query);
			}
		}
		
		// The loop left Record pointing at a list entry; the next amount needs a new map.
		Record = new HashMap<String, Object>();
		
		if (Esito)
			Back(view);
	}

}
