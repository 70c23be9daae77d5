/*
 * Edits the player profile stored in the "DatosPersonales" preferences: a nick, a flag name and
 * the checkBoxDiana state. onCreate fills the form from storage and shows the stored flag image
 * from the assets. The flag button opens ListaPaisesActivity for a result, and onActivityResult
 * swaps in the new flag name and image. The accept button writes all three values back only when
 * both the nick and the flag are non-empty, and it closes the screen in every case.
 */
package com.lanlevan.diana;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;

public class DatosActivity extends Activity 
{
	private JPaises listaPaises;
	/**
	 * Flag name without extension. It locates the image "flags/<name>.png" in the assets and is
	 * the value saved under "bandera". It stays null if loading the preferences fails before it is
	 * set.
	 */
	private String tmpBandera;
	private EditText txtNick;
	private CheckBox checkBoxDiana;
	public static String[] paises = null;
	public static Integer[] imagenes;
	private Button botonBandera;
	private Button botonAceptar;
	private ImageView imagenBandera;
    private ArrayList<String> nombrePaises;
	final Context context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_datos);
		try
		{
			listaPaises=new JPaises();
			txtNick=(EditText)findViewById(R.id.editTextNick);
			imagenBandera=(ImageView)findViewById(R.id.banderaad);
			checkBoxDiana=(CheckBox)findViewById(R.id.checkBoxDiana);
			
			try
			{
				// Preferences must be loaded first, because the asset path below is built from
				// tmpBandera.
				CargarPreferencias();				
				AssetManager assetManager = context.getAssets();
				InputStream istr = null;
				// With no flag stored, or an asset that can't be opened, this throws. The empty
				// catch below then leaves the image view as the layout defines it.
				istr = assetManager.open("flags/" + tmpBandera +".png");
				Bitmap bitmap = BitmapFactory.decodeStream(istr);
				istr.close();
				imagenBandera.setImageBitmap(bitmap);			
			}
			catch (Exception errorCargarPreferencias) {}
		}
		catch (Exception errorDatos)
		{
			Log.e("datosOnCreate", ""+errorDatos.getMessage());
		}
		
		
		botonBandera=(Button)findViewById(R.id.buttonPais);
		botonBandera.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Request code 0 is not checked on return; onActivityResult treats every result as
				// a flag choice.
				Intent i = new Intent(DatosActivity.this, ListaPaisesActivity.class);
                startActivityForResult(i,0);
			}
		});
		
		botonAceptar=(Button)findViewById(R.id.buttonAceptar);
		botonAceptar.setOnClickListener(new View.OnClickListener() 
		{
			 public void onClick(View v) 
			 {
		        try
		        {
		            // Both fields must be non-empty to save. A null tmpBandera throws here
		            // instead, and the catch below logs it and still finishes.
		            if ((txtNick.getText().toString().compareTo("") != 0) && (tmpBandera.compareTo("") != 0))
		            {
		                SalvarPreferencias();
		                finish();
		            }
		            else
		            {
		                // Leaving with a missing nick or flag discards the edits without any
		                // message.
		                finish();
		            }
		        }
		        catch (Exception error)
		        {
		        	Log.e("ERRORDATACTVOLVER", ""+error.getMessage());
		            finish();
		        } 
			 }
		});	

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
    private void CargarPreferencias()
    {
        try
        {
        	// The same file and keys ("nick", "bandera", "diana") are read by DianaPrincipal and
        	// InicioActivity, so renaming a key here breaks those screens.
        	SharedPreferences preferences = getSharedPreferences("DatosPersonales", Context.MODE_PRIVATE);
            String pref_nick = "";
            String pref_bandera = "";

            pref_nick = preferences.getString("nick", "");
            pref_bandera = preferences.getString("bandera", "");            
            txtNick.setText(pref_nick);
            tmpBandera = pref_bandera;
            
            // An absent key gives false, so a first run starts with the box unchecked.
            Boolean pref_diana=preferences.getBoolean("diana", false);
            if(pref_diana==false)
            {
            	checkBoxDiana.setChecked(false);
            }
            else
            {
            	checkBoxDiana.setChecked(true);
            }
        }
        catch (Exception e)
        {
            Toast.makeText(this, R.string.cargarpreferencias,Toast.LENGTH_SHORT).show();
        }                
    }
	
    private void SalvarPreferencias()
    {
        try
        {
        	SharedPreferences preferences = getSharedPreferences("DatosPersonales", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("nick", txtNick.getText().toString());
            editor.putString("bandera", tmpBandera);
            if(checkBoxDiana.isChecked())editor.putBoolean("diana", true); else editor.putBoolean("diana", false);
            // commit writes synchronously, so the values are on disk before finish() runs and the
            // next screen reads them.
            editor.commit();
    		Toast.makeText(this, R.string.preferenciasguardadas, Toast.LENGTH_SHORT).show();
        }
        catch (Exception error)
        {
    		Toast.makeText(this, R.string.preferenciasnoguardadas, Toast.LENGTH_SHORT).show();
        }
    }
    
    private void EliminarPreferencias()
    {
        try
        {
        	// Removes all three profile keys together, leaving InicioActivity's nick check empty.
        	SharedPreferences preferences = getSharedPreferences("DatosPersonales", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.remove("nick");
            editor.remove("bandera");
            editor.remove("diana");

            editor.commit();
        }
        catch (Exception error)
        {
    		Toast.makeText(this, "No se han podido eliminar los datos", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Called for every result; when no flag was chosen in ListaPaisesActivity its "bandera" extra
     * is null, and the previous flag stays chosen and on screen.
     */
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent datos) {
        try
        {
        	// A null result intent or extras bundle throws here. That case is only logged, and the
        	// previous flag is kept.
        	tmpBandera = datos.getExtras().getString("bandera", tmpBandera);
			AssetManager assetManager = context.getAssets();
			InputStream istr = null;
			istr = assetManager.open("flags/" + tmpBandera +".png");
			Bitmap bitmap = BitmapFactory.decodeStream(istr);
			istr.close();
			imagenBandera.setImageBitmap(bitmap);
        }
        catch (Exception e)
        {
        	Log.e("ERROR_IMAGENDATOS", ""+e.getMessage());
        }
    }
}
