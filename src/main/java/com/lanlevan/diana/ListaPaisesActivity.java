/*
 * Shows the flag images from the assets as a list and returns the chosen country to the calling
 * activity. onCreate builds two parallel arrays from JPaises, display names and file names, and
 * hands them to MyArrayAdapter. Tapping a row stores the display name at that position and calls
 * finish. finish puts the stored name in the result Intent under "bandera" with RESULT_OK.
 */
package com.lanlevan.diana;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

public class ListaPaisesActivity extends Activity {
	private ListView listaSeleccionPais;
	private Button botonPaises;
	private JPaises listaPaises;
	public static String[] paises;
	public static String[] imagenes;
	private String bandera;
	private ArrayList<String> nombrePaises;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_paises);
		try {
			listaPaises = new JPaises();
			listaPaises.ListarBanderas(getResources());
			// Both arrays come from the same list in the same order, so index i refers to the same
			// flag file in paises and imagenes.
			paises = listaPaises.GetNombres().toArray(
					new String[listaPaises.GetNombres().size()]);
			imagenes = listaPaises.GetNombresFich().toArray(
					new String[listaPaises.GetNombresFich().size()]);
			listaSeleccionPais = (ListView) findViewById(R.id.myListSelecPais);
			MyArrayAdapter adapter = new MyArrayAdapter(this, paises, imagenes);
			listaSeleccionPais.setAdapter(adapter);
		} catch (Exception e) {
			Log.e("datosOnCreate", e.getMessage() + "");
		}
		listaSeleccionPais.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// Stores the name without its file extension, for example "name" rather than
				// "name.png".
				bandera = paises[position];
				finish();
			}
		});
	}

	public class MyArrayAdapter extends ArrayAdapter<String> {
		private Context context;
		private String[] nombres;
		private String[] bandera;

		public MyArrayAdapter(Context context, String[] nombres, String[] banderas) {
			super(context, R.layout.child_item, nombres);
			this.context = context;
			this.nombres = nombres;
			bandera = banderas;
		}

		/**
		 * Inflates a new row on every call instead of reusing convertView, then decodes the flag
		 * from "flags/" plus the file name at this position. A load failure is logged and the row
		 * is still returned with whatever was already set on it.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.child_item, parent, false);
			try {
				TextView textViewPais = (TextView) rowView
						.findViewById(R.id.pais);
				ImageView myImage = (ImageView) rowView
						.findViewById(R.id.bandera);
				textViewPais.setText(nombres[position]);
				InputStream istr;
				Bitmap bitmap;
				AssetManager assetManager = context.getAssets();
				istr = assetManager.open("flags/" + bandera[position]);

				bitmap = BitmapFactory.decodeStream(istr);
				istr.close();
				myImage.setImageBitmap(bitmap);
			} catch (Exception e) {
				Log.e("ERRORBANDERAS", e.getMessage() + "");
			}
			return rowView;
		}
	}

	/**
	 * Every exit through finish reports RESULT_OK, including the default back-key handling; if no
	 * row was tapped, the extra "bandera" is null.
	 */
	public void finish() {
		Intent data = new Intent();
		data.putExtra("bandera", bandera);
		setResult(RESULT_OK, data);
		super.finish();

	}
}
