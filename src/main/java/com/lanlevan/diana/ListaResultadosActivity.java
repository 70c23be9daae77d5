/*
 * Shows a score ranking. It first tries a world ranking fetched from a SOAP web service and falls
 * back to the ten best local scores read through JBDAndroid. Both paths fill listaNick and
 * listaPuntos, with row 0 as a header, and pass them as arrays to the inner MyArrayAdapter, which
 * draws position, nick, points and flag for each row. The options menu switches between the two
 * views, deletes all local scores after confirmation, or closes the screen.
 */
package com.lanlevan.diana;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ListaResultadosActivity extends Activity {
	public ArrayList listaNick, listaPuntos;
	private JBDAndroid m_bd;
	private TextView txtTitulo;
	private String result;
	private JPaises listaDePaises;
	private ListView listaResultados;
	private String elNick, laBandera;
	private int losPuntos;
	private ArrayList<String> losPaises;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista);
		m_bd = new JBDAndroid(this, false);
		listaDePaises = new JPaises();
		listaDePaises.ListarBanderas(getResources());
		txtTitulo = (TextView) this.findViewById(R.id.textViewTituloLista);
		listaResultados = (ListView) findViewById(R.id.myList);
		// Copies nick, flag and points from the "DatosPersonales" preferences into fields, with
		// defaults "" and 0 when the keys are absent.
		CargarPreferencias();
		try {
			txtTitulo.setText(R.string.vertodosl);
			// MostrarRankingMundial returns 1 only when both the network call and the parsing of
			// its reply succeed; any other result shows the local list instead.
			if (MostrarRankingMundial() != 1) {
				Toast.makeText(this,
						getResources().getString(R.string.sinconexion),
						Toast.LENGTH_SHORT).show();
				MostrarPrimeros();
			}
		} catch (Exception ex) {
			Toast.makeText(this,
					getResources().getString(R.string.sinconexion),
					Toast.LENGTH_SHORT).show();
			txtTitulo.setText(R.string.verprimerosl);
			MostrarPrimeros();
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	private void MostrarPrimeros() {
		String sql = "";
		ArrayList aux = new ArrayList();
		try {
			// EjecutarSelect adds its header row first, so with LIMIT 10 the adapter gets at most
			// 11 rows, and row 0 carries the labels without a position number.
			sql = "Select nick, puntos from puntuaciones ORDER BY puntos DESC LIMIT 10";
			m_bd.abrirBD();
			aux = m_bd.EjecutarSelect(sql);
			m_bd.close();
		} catch (Exception e) {
			Toast.makeText(this, "ERROR: " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
			aux = null;
		}
		try {
			// When the select failed, listaNick and listaPuntos keep their previous contents; if
			// they were never set, toArray throws, and the empty catch leaves the list view
			// unchanged.
			if (aux != null) {
				listaNick = new ArrayList();
				listaPuntos = new ArrayList();
				for (int i = 0; i < aux.size(); i++) {
					ArrayList tmp = (ArrayList) aux.get(i);
					listaNick.add(tmp.get(0));
					listaPuntos.add(tmp.get(1));
				}
			}
			String[] auxNick = (String[]) listaNick.toArray(new String[listaNick
					.size()]);
			String[] auxPuntos = (String[]) listaPuntos
					.toArray(new String[listaPuntos.size()]);
			// No flag array is passed, so the flag lookup in getView fails for each row and is
			// logged, and these rows show no image.
			MyArrayAdapter adapter = new MyArrayAdapter(this, auxNick,
					auxPuntos, null);
			listaResultados.setAdapter(adapter);
		} catch (Exception ex) {
		}
	}

	private void EliminarLista() {
		String sql = "";
		ArrayList aux = new ArrayList();
		try {
			sql = "delete from puntuaciones";
			m_bd.abrirBD();
			// Deletes every row of the local scores table. aux stays empty, so the loop below only
			// resets listaNick and listaPuntos to empty lists. The screen is not redrawn because
			// the confirmation handler closes the activity right after.
			m_bd.EjecutarConsulta(sql);
			m_bd.close();
		} catch (Exception e) {
			Toast.makeText(this, "ERROR: " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
			aux = null;
		}
		try {
			if (aux != null) {
				listaNick = new ArrayList();
				listaPuntos = new ArrayList();
				for (int i = 0; i < aux.size(); i++) {
					ArrayList tmp = (ArrayList) aux.get(i);
					listaNick.add(tmp.get(0));
					listaPuntos.add(tmp.get(1));
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Calls the remote method with a single parameter "neto" set to "nulo" and expects a String
	 * reply, which it parses into the list. Returns 0 if either the call or the parsing throws.
	 */
	private int MostrarRankingMundial() {
		int ch = 1;
		String accionSoap = "http://www.ranking-servidor.example/francotirador/serverFrancotirador.php/MostrarRankingPrimeros";
		String Metodo = "MostrarRankingPrimeros";
		String namespace = "http://www.ranking-servidor.example/francotirador/";
		String url = "http://www.ranking-servidor.example/francotirador/serverFrancotirador.php?wsdl";
		SoapObject solicitud;
		PropertyInfo PrimerParametro;
		SoapSerializationEnvelope sobre;
		HttpTransportSE transporte;
		try {
			// Crea el objeto SoapObject con el método seleccionado.
			solicitud = new SoapObject(namespace, Metodo);

			// Agrega Parametros como objetos tipo PropertyInfo
			PrimerParametro = new PropertyInfo();
			PrimerParametro.setName("neto");
			PrimerParametro.setValue("nulo");
			solicitud.addProperty(PrimerParametro);
			sobre = new SoapSerializationEnvelope(
					SoapEnvelope.VER110);
			sobre.dotNet = false;
			sobre.setOutputSoapObject(solicitud);

			// Envio de la solicitud por HttpTransportSE
			transporte = new HttpTransportSE(url);
			// Android refuses network calls on the main thread, so the call runs on its own
			// thread while this one waits for it.
			FutureTask<Object> llamada = new FutureTask<Object>(() -> {
				transporte.call(accionSoap, sobre);
				return null;
			});
			new Thread(llamada).start();
			// get blocks until the call finishes and rethrows any failure wrapped in an
			// ExecutionException, which the catch below turns into ch = 0.
			llamada.get();

			// Obtenemos el resultado recibido
			result = (String) sobre.getResponse();
		} catch (Exception e) {
			Log.e("ERROR: ", e.getMessage() + "");
			// result is a field, so after a failed call the parsing below runs on the previous
			// reply, or fails on null if there was none.
			ch = 0;
		}
		try {
			// The reply is a flat "###"-separated list of groups of three: nick, points and flag
			// file name. For "n1###5###f1###n2###3###f2" there are 6 pieces, and i = 0 and i = 3
			// each read one group. With only 5 pieces, i = 3 reads aux[5], and the index exception
			// sets ch to 0.
			String[] aux = result.split("###");
			listaNick = new ArrayList<String>();
			listaPuntos = new ArrayList<String>();
			losPaises = new ArrayList<String>();
			listaNick.add(getResources().getString(R.string.rnick));
			listaPuntos.add(getResources().getString(R.string.puntos));
			// Row 0 is the header, so its flag name is empty to keep the three arrays the same
			// length.
			losPaises.add("");
			for (int i = 0; i < aux.length - 1; i += 3) {
				listaNick.add(aux[i]);
				listaPuntos.add(aux[i + 1]);
				losPaises.add(aux[i + 2]);
			}

			String[] auxNick = (String[]) listaNick.toArray(new String[listaNick
					.size()]);
			String[] auxPuntos = (String[]) listaPuntos
					.toArray(new String[listaPuntos.size()]);
			String[] auxBanderas = losPaises
					.toArray(new String[losPaises.size()]);
			MyArrayAdapter adapter = new MyArrayAdapter(this, auxNick,
					auxPuntos, auxBanderas);
			listaResultados.setAdapter(adapter);
		} catch (Exception ex) {
			Log.e("ERRORLISTRES", ex.getMessage() + "");
			ch = 0;
		}
		return ch;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Always true, so every item counts as handled, including ids that match no case.
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.vertodos:
			try {
				txtTitulo.setText(R.string.vertodosl);
				if (MostrarRankingMundial() != 1) {
					Toast.makeText(this,
							getResources().getString(R.string.sinconexion),
							Toast.LENGTH_SHORT).show();
					MostrarPrimeros();
				}
			} catch (Exception e) {
				Toast.makeText(this,
						getResources().getString(R.string.sinconexion),
						Toast.LENGTH_LONG).show();
				MostrarPrimeros();
			}
			break;
		case R.id.verprimeros:
			try {
				txtTitulo.setText(R.string.verprimerosl);
				MostrarPrimeros();
			} catch (Exception e) {
				Toast.makeText(this,
						getResources().getString(R.string.nohaypuntuaciones),
						Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.eliminar:
			try {
				crearDialogoConfirmacion();
			} catch (Exception e) {
			}
			break;
		case R.id.principal:
			finish();
			break;
		}
		return (result);
	}

	/*
	 * Cargamos las preferencias de las opciones del usuario
	 */
	private void CargarPreferencias() {
		try {
			SharedPreferences preferences = getSharedPreferences(
					"DatosPersonales", Context.MODE_PRIVATE);
			String pref_nick = preferences.getString("nick", "");
			String pref_bandera = preferences.getString("bandera", "");
			int pref_puntos = preferences.getInt("puntos", 0);
			elNick = pref_nick;
			laBandera = pref_bandera;
			losPuntos = pref_puntos;
		} catch (Exception e) {
		}
	}

	/**
	 * Pressing OK deletes all local scores and closes this activity; Cancel only dismisses the
	 * dialog. show already displays the dialog, and the returned value is not used by the caller.
	 */
	private Dialog crearDialogoConfirmacion() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.confirmacion);
		builder.setMessage(R.string.preguntaeliminar);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						EliminarLista();
						finish();

					}
				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.show();
		return builder.create();
	}

	// A partir de aquí se establece el adaptador ****************************
	public class MyArrayAdapter extends ArrayAdapter<String> {
		private Context context;
		private String[] nick, puntos, bandera;

		public MyArrayAdapter(Context context, String[] nicks,
				String[] puntos, String[] banderas) {
			super(context, R.layout.rowlayout, nicks);
			this.context = context;
			nick = nicks;
			this.puntos = puntos;
			bandera = banderas;
		}

		/**
		 * Inflates a new row on each call and fills it from the parallel arrays at this position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.rowlayout, parent, false);
			try {
				TextView textViewNick = (TextView) rowView
						.findViewById(R.id.nick);
				TextView textViewPuntos = (TextView) rowView
						.findViewById(R.id.puntos);
				TextView textViewPosicion = (TextView) rowView
						.findViewById(R.id.posicion);
				ImageView myImage = (ImageView) rowView.findViewById(R.id.icon);
				textViewNick.setText(nick[position]);
				textViewPuntos.setText(puntos[position]);
				// Row 0 is the header and gets no position number. Positions 1 to 9 get a leading
				// space, so " 9º" lines up with "10º".
				if (position > 0) {
					if (position < 10) {
						textViewPosicion.setText(" "
								+ String.valueOf(position) + "º");
					} else {
						textViewPosicion.setText(String.valueOf(position)
								+ "º");
					}
				}

				InputStream istr;
				Bitmap bitmap;
				AssetManager assetManager = context.getAssets();
				// Each flag file name is resolved under the assets "flags" folder. Any failure
				// here is logged, and the row keeps the nick and points already set.
				istr = assetManager.open("flags/" + bandera[position]);
				bitmap = BitmapFactory.decodeStream(istr);
				istr.close();
				myImage.setImageBitmap(bitmap);
			} catch (Exception e) {
				Log.e("ERRORLISTA", e.getMessage() + "");
			}
			return rowView;
		}
	}
}
