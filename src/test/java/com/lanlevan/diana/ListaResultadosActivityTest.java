/*
 * Tests the results screen against ServidorFrancotirador, a local score server, and against the
 * local database that DianaPrincipalTest's games fill. Each test starts from prepararHost, so the
 * app's server calls fail until conServidor starts the server on a free loopback port and points
 * the proxy at it. parar stops it after the test. pantalla reads the title and each list row into
 * one string, with flags named by bandera, so whole screens can be compared.
 */
package com.lanlevan.diana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorFrancotirador;
import servidor.ServidorFrancotirador.Puntuacion;

@RunWith(RobolectricTestRunner.class)
public class ListaResultadosActivityTest {
	/**
	 * Null unless the test called conServidor, in which case parar has nothing to stop.
	 */
	private ServidorFrancotirador servidor;

	@Before
	public void preparar() throws Exception {
		DianaPrincipalTest.prepararHost();
	}

	@After
	public void parar() {
		if (servidor != null)
			servidor.stop();
	}

	/** Starts the score server's stand-in and points the JVM's proxy at it. */
	private void conServidor() throws IOException {
		// Port 0 lets the system pick a free port, which port() reads back.
		servidor = new ServidorFrancotirador(0);
		DianaPrincipalTest.proxy(servidor.port());
	}

	/** Which flag of assets/flags an image view shows, or "" for none. */
	static String bandera(ImageView vista) throws IOException {
		Drawable imagen = vista.getDrawable();
		AssetManager assets = vista.getContext().getAssets();
		// Each file under flags is decoded and compared pixel by pixel; the first equal one names
		// the flag. A view without a bitmap drawable gives "" after every file has been checked.
		for (String fichero : assets.list("flags"))
			if (imagen instanceof BitmapDrawable
					&& ((BitmapDrawable) imagen).getBitmap().sameAs(BitmapFactory.decodeStream(assets.open("flags/" + fichero))))
				return fichero;
		return "";
	}

	private static String texto(View fila, int id) {
		return ((TextView) fila.findViewById(id)).getText().toString();
	}

	/** The list as the screen shows it: title, then rank|nick|points|flag a row. */
	static String pantalla(Activity lista) throws IOException {
		// texto searches a View, so the title is looked up from the window's decor view.
		StringBuilder texto = new StringBuilder(texto(lista.getWindow().getDecorView(), R.id.textViewTituloLista)).append('\n');
		ListView vista = lista.findViewById(R.id.myList);
		for (int i = 0; i < vista.getAdapter().getCount(); i++) {
			View fila = vista.getAdapter().getView(i, null, vista);
			texto.append(texto(fila, R.id.posicion)).append('|').append(texto(fila, R.id.nick)).append('|')
					.append(texto(fila, R.id.puntos)).append('|').append(bandera(fila.findViewById(R.id.icon))).append('\n');
		}
		return texto.toString();
	}

	/** Picks an item of the menu that the activity itself inflates. */
	static void menu(Activity activity, int id) {
		// RoboMenu lets the activity inflate its own menu resource, so findItem sees the items as
		// the app defines them.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(id));
	}

	@Test
	public void delJugarDelInicioAlRankingMundial() throws Exception {
		conServidor();
		DianaPrincipalTest.jugador("ana", "Francia", true);
		Activity inicio = InicioActivityTest.lanzar();
		inicio.findViewById(R.id.buttonJugar).performClick();
		Intent jugar = shadowOf(inicio).getNextStartedActivity();
		DianaPrincipal juego = Robolectric.buildActivity(DianaPrincipal.class, jugar).setup().get();
		// The game is built from the start screen's intent, so it runs as it does when launched
		// from Jugar.
		DianaPrincipalTest.tocar(DianaPrincipalTest.partidaAcabada(juego, 3), 10, 10);
		// The upload carries the flag as a file name, "Francia.png", though the preferences hold
		// "Francia".
		assertEquals(List.of(new Puntuacion("ana", 3, "Francia.png")), servidor.puntuaciones);

		Intent resultados = DianaPrincipalTest.partida("o'Neil", "Espana", 7);
		Activity lista = Robolectric.buildActivity(ListaResultadosActivity.class, resultados).setup().get();
		// Server rows show unpadded points and a flag, while local rows are zero-padded, have no
		// flag and use an upper-case header.
		assertEquals("Ranking mundial\n|Nick|Puntos|\n 1º|o'Neil|7|Espana.png\n 2º|ana|3|Francia.png\n", pantalla(lista));
	}

	@Test
	public void sinServidorMuestraLosLocalesYVerTodosVuelveAlMundial() throws Exception {
		DianaPrincipalTest.partida("a", "Italia", 2);
		DianaPrincipalTest.partida("b", "Italia", 12);
		DianaPrincipalTest.partida("c", "Italia", 5);
		// Clears the three games' toasts, so the latest toast is the results screen's own.
		ShadowToast.reset();
		Activity lista = Robolectric.buildActivity(ListaResultadosActivity.class).setup().get();
		assertEquals("Sin conexión con el servidor de puntuaciones", ShadowToast.getTextOfLatestToast());
		// The rows are sorted by points, highest first (12, 5, 2), though the games were played as
		// 2, 12, 5.
		String locales = "|NICK|PUNTOS|\n 1º|b|0012|\n 2º|c|0005|\n 3º|a|0002|\n";
		assertEquals("Ranking mundial\n" + locales, pantalla(lista));

		conServidor();
		// Added straight to the server's list. verprimeros still shows only local rows, and
		// vertodos then fetches eva from the server.
		servidor.puntuaciones.add(new Puntuacion("eva", 40, "Italia.png"));
		menu(lista, R.id.verprimeros);
		assertEquals("Tus diez mejores puntuaciones\n" + locales, pantalla(lista));
		menu(lista, R.id.vertodos);
		assertEquals("Ranking mundial\n|Nick|Puntos|\n 1º|eva|40|Italia.png\n", pantalla(lista));
		menu(lista, R.id.principal);
		assertTrue(lista.isFinishing());
	}

	@Test
	public void eliminarBorraConAceptarYCierraYConCancelarNo() throws Exception {
		DianaPrincipalTest.partida("a", "Italia", 4);
		Activity lista = Robolectric.buildActivity(ListaResultadosActivity.class).setup().get();
		menu(lista, R.id.eliminar);
		// Cancel keeps the rows; idle runs the dialog's posted work before the database is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("a=0004\n", DianaPrincipalTest.locales());
		assertTrue(!lista.isFinishing());
		menu(lista, R.id.eliminar);
		// Accept deletes every local score and closes the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", DianaPrincipalTest.locales());
		assertTrue(lista.isFinishing());
	}
}
