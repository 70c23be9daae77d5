/*
 * Tests the start screen, reached as a device's launcher reaches it: through the launch intent the
 * manifest defines. siguiente consumes the next intent the activity started and gives its target
 * class name; the other test classes reuse it. The Jugar button's target depends on whether a nick
 * is saved in "DatosPersonales".
 */
package com.lanlevan.diana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InicioActivityTest {

	/** Starts the activity that the manifest names as the launcher, as the device's home screen does. */
	static Activity lanzar() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// This is null when no activity is marked as the launcher, and the next line would then
		// throw.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	static String siguiente(Activity activity) {
		// Consuming the intent means two calls after one start give two different answers; with
		// nothing started the call throws a NullPointerException.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void jugarAbreLosDatosSinNickYElJuegoConNick() throws Exception {
		Activity inicio = lanzar();
		Button jugar = inicio.findViewById(R.id.buttonJugar);
		jugar.performClick();
		assertEquals(DatosActivity.class.getName(), siguiente(inicio));

		// The nick is written behind the running screen's back, so the next click shows that Jugar
		// reads it on every click and not once at creation.
		inicio.getSharedPreferences("DatosPersonales", Context.MODE_PRIVATE).edit().putString("nick", "lan").commit();
		jugar.performClick();
		assertEquals(DianaPrincipal.class.getName(), siguiente(inicio));
	}

	@Test
	public void elMenuAbrePuntuacionesYDatosYCierra() throws Exception {
		Activity inicio = lanzar();
		ListaResultadosActivityTest.menu(inicio, R.id.verpuntuacion);
		assertEquals(ListaResultadosActivity.class.getName(), siguiente(inicio));
		ListaResultadosActivityTest.menu(inicio, R.id.preferencias);
		assertEquals(DatosActivity.class.getName(), siguiente(inicio));
		ListaResultadosActivityTest.menu(inicio, R.id.salir);
		assertTrue(inicio.isFinishing());
	}

	@Test
	public void muestraFondoTituloYBoton() throws Exception {
		Activity inicio = lanzar();
		assertTrue(inicio instanceof InicioActivity);
		assertNotNull(inicio.findViewById(R.id.fondoinicio).getBackground());
		assertEquals("DIANA", ((TextView) inicio.findViewById(R.id.textViewTitulo)).getText().toString());
		assertEquals("Jugar", ((Button) inicio.findViewById(R.id.buttonJugar)).getText().toString());
	}
}
