/*
 * Acts as the start screen. It picks one of two background images at random and sets the title's
 * font from an asset. The Play button sends a player with a saved nick to the game, and anyone
 * else to the profile form first. The options menu opens the results list, closes the screen or
 * opens the profile form.
 */
package com.lanlevan.diana;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

public class InicioActivity extends Activity 
{
	private TextView TVTitulo;
	private Button botonJugar;
	private int numero;
	private LinearLayout fondo;
	/**
	 * Every setup failure is swallowed. The Play listener is attached before the font is loaded,
	 * so a missing font still leaves the button working.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inicio);
		
		try
		{
			fondo=(LinearLayout)findViewById(R.id.fondoinicio);
			asignarFondo();
			TVTitulo=(TextView)findViewById(R.id.textViewTitulo);
			botonJugar=(Button)findViewById(R.id.buttonJugar);
			botonJugar.setOnClickListener(new View.OnClickListener() 
			{
				 public void onClick(View v) 
				 {
					 CargarPreferencias();
				 }
			});		
			Typeface lcdFont  = Typeface.createFromAsset(getAssets(), "fonts/lcd2mono.ttf");
			TVTitulo.setTypeface(lcdFont);
		}
		catch (Exception error){}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);		
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for every item, so even unhandled menu ids are reported as consumed.
		boolean resultado=true;
		
		switch(item.getItemId()){		
		case R.id.verpuntuacion:
			try
			{
				Intent i = new Intent( InicioActivity.this, ListaResultadosActivity.class);
				startActivityForResult(i,0);
			}
			catch(Exception err)
			{
				Toast.makeText(this, "No hay puntuaciones", Toast.LENGTH_SHORT).show();			
			}
			
			
			break;
		case R.id.salir:
			finish();
			break;
		case R.id.preferencias:
			try
			{
				Intent i = new Intent( InicioActivity.this, DatosActivity.class);
				startActivity(i);
				// The break sits inside the try; if starting the screen throws, control leaves the
				// switch anyway because this is its last case.
				break;
			}
			catch(Exception err)
			{
			}	
			
		}		
		return resultado;		
	}
	
    private void CargarPreferencias()
    {
        try
        {
            SharedPreferences preferences = getSharedPreferences("DatosPersonales",Context.MODE_PRIVATE);
            String pref_nick = "";

            pref_nick = preferences.getString("nick", "");
            // Only the nick decides whether a profile exists. A saved nick with no flag still goes
            // straight to the game.
            if(pref_nick.compareTo("")!=0)
            {
    			Intent i = new Intent( InicioActivity.this, DianaPrincipal.class);
    			startActivity(i);
            }
            else
            {
            	Intent i = new Intent( InicioActivity.this, DatosActivity.class);
    			startActivity(i);
            }
        }
        catch (Exception e)
        {
            // When reading the preferences fails, the player is sent to the profile form, the same
            // as having no nick.
            Toast.makeText(this, "DGHJ",Toast.LENGTH_LONG).show();
            Intent i = new Intent( InicioActivity.this, DatosActivity.class);
			startActivity(i);
        }                
    }
    
    private void asignarFondo()
    {
    	// nextInt(2) returns 0 or 1, giving each background an even chance on every creation of
    	// the screen.
    	numero=new Random().nextInt(2);
    	if(numero==0) fondo.setBackgroundResource(R.drawable.basque);
    	else fondo.setBackgroundResource(R.drawable.tio);
    }
}
