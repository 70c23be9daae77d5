/*
 * Drives the player-data screen under Robolectric. It picks a flag through the country chooser,
 * types a nick, ticks the target checkbox and accepts, then checks what lands in the
 * "DatosPersonales" shared preferences and what a freshly built screen reloads from them.
 * Robolectric only records the intent that a start-for-result sends and runs nothing, so
 * elegirBandera builds the chooser itself and hands its result back by hand. The flag an image
 * view shows is named by ListaResultadosActivityTest.bandera.
 */
package com.lanlevan.diana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DatosActivityTest {

	/**
	 * Each call builds a new activity through create, start and resume; the second call in the
	 * first test is how a reopened screen is checked.
	 */
	private static Activity datos() {
		return Robolectric.buildActivity(DatosActivity.class).setup().get();
	}

	private static SharedPreferences preferencias(Activity activity) {
		return activity.getSharedPreferences("DatosPersonales", Context.MODE_PRIVATE);
	}

	/**
	 * buttonPais opens the chooser; a tap on row fila there, or for fila -1 back, which finishes the
	 * chooser, hands its answer back to the data screen.
	 */
	private static Activity elegirBandera(Activity datos, int fila) {
		datos.findViewById(R.id.buttonPais).performClick();
		// This consumes the request that the click recorded, so it is read right after the click
		// and before anything else starts an activity.
		ShadowActivity.IntentForResult pedida = shadowOf(datos).getNextStartedActivityForResult();
		// The chooser is built with the recorded intent, so any extras the data screen sent reach
		// it as they would on a device.
		Activity paises = Robolectric.buildActivity(ListaPaisesActivity.class, pedida.intent).setup().get();
		if (fila < 0)
			paises.finish();
		else
			((ListView) paises.findViewById(R.id.myListSelecPais)).performItemClick(null, fila, fila);
		// A back leaves the result that finish gives without setResult, RESULT_CANCELED with no
		// intent.
		assertTrue(paises.isFinishing());
		// This calls the data screen's onActivityResult with the chooser's code and intent;
		// without it the chosen flag would never reach the data screen.
		shadowOf(datos).receiveResult(pedida.intent, shadowOf(paises).getResultCode(), shadowOf(paises).getResultIntent());
		return paises;
	}

	@Test
	public void elegirBanderaYAceptarGuardaElJugador() throws Exception {
		Activity datos = datos();
		// Row 2 is Francia, the third of the alphabetical rows checked below.
		Activity paises = elegirBandera(datos, 2);
		ListView lista = paises.findViewById(R.id.myListSelecPais);
		StringBuilder filas = new StringBuilder();
		// getView with no view to reuse inflates every row, so all four are checked and not only
		// those a laid-out list would show.
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			View fila = lista.getAdapter().getView(i, null, lista);
			filas.append(((TextView) fila.findViewById(R.id.pais)).getText()).append('=')
					.append(ListaResultadosActivityTest.bandera(fila.findViewById(R.id.bandera))).append(' ');
		}
		assertEquals("Alemania=Alemania.png Espana=Espana.png Francia=Francia.png Italia=Italia.png ", filas.toString());
		// The chooser answers with the bare country name, while the image view shows the file
		// Francia.png.
		assertEquals("Francia", shadowOf(paises).getResultIntent().getStringExtra("bandera"));
		assertEquals("Francia.png", ListaResultadosActivityTest.bandera(datos.findViewById(R.id.banderaad)));

		((EditText) datos.findViewById(R.id.editTextNick)).setText("lan");
		((CheckBox) datos.findViewById(R.id.checkBoxDiana)).setChecked(true);
		datos.findViewById(R.id.buttonAceptar).performClick();
		assertTrue(datos.isFinishing());
		SharedPreferences guardadas = preferencias(datos);
		assertEquals("lan", guardadas.getString("nick", null));
		assertEquals("Francia", guardadas.getString("bandera", null));
		assertTrue(guardadas.getBoolean("diana", false));

		// A second screen must read the nick, checkbox and flag back from the preferences.
		Activity otraVez = datos();
		assertEquals("lan", ((EditText) otraVez.findViewById(R.id.editTextNick)).getText().toString());
		assertTrue(((CheckBox) otraVez.findViewById(R.id.checkBoxDiana)).isChecked());
		assertEquals("Francia.png", ListaResultadosActivityTest.bandera(otraVez.findViewById(R.id.banderaad)));

		// Backing out of the chooser changes nothing, so accepting again rewrites only the nick
		// and keeps "Francia".
		elegirBandera(otraVez, -1);
		((EditText) otraVez.findViewById(R.id.editTextNick)).setText("ana");
		otraVez.findViewById(R.id.buttonAceptar).performClick();
		assertEquals("ana", guardadas.getString("nick", null));
		assertEquals("Francia", guardadas.getString("bandera", null));
	}

	@Test
	public void aceptarSinNickCierraSinGuardar() {
		Activity datos = datos();
		// A flag is chosen first, so the missing "bandera" key shows that nothing is saved without
		// a nick, not merely that no flag was picked.
		elegirBandera(datos, 1);
		datos.findViewById(R.id.buttonAceptar).performClick();
		assertTrue(datos.isFinishing());
		assertFalse(preferencias(datos).contains("nick"));
		assertFalse(preferencias(datos).contains("bandera"));
	}
}
