/*
 * Plays the game screen DianaPrincipal under Robolectric: tilts come in as accelerometer events,
 * shots come in as touches, and the score and time are read back from the texts that onDraw puts
 * on a canvas. prepararHost gives the game what a device would, namely an accelerometer, media
 * info for the shot sound and a saved player. It also routes HTTP through a proxy on a dead
 * loopback port, so score uploads fail unless a test starts a server. The static helpers are
 * shared with ListaResultadosActivityTest, where whole games fill the results screen. The end of a
 * game is reached by setting the activity's private seconds field instead of waiting.
 */
package com.lanlevan.diana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DianaPrincipalTest {
	/**
	 * Set again by every prepararHost call, since each Robolectric test gets a new application and
	 * so a new sensor manager.
	 */
	private static SensorManager sensores;
	/**
	 * The last MediaPlayer the app created, caught by the create listener so that a test can ask
	 * whether the shot sound plays.
	 */
	private static MediaPlayer sonido;
	/**
	 * Captured when the class loads, which comes before prepararHost first replaces the default.
	 * The replacement therefore always delegates to the JVM's own selector and never to an earlier
	 * replacement.
	 */
	private static final ProxySelector RED = ProxySelector.getDefault();

	/**
	 * The host's part: an accelerometer, the shot's media info, no score server, and Android's refusal
	 * of network calls on the main thread.
	 */
	@Before
	public void preparar() throws Exception {
		prepararHost();
	}

	static void prepararHost() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		sensores = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensores).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// The media info gives the raw shot sound a duration of 300 ms and no preparation delay;
		// without it the shadow player has no data for that resource.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.bang), new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sonido = player);
		sinServidor();
		// A default player with a nick and a flag; laPreferenciaDianaEligeLaImagen rewrites it
		// with the third value false.
		jugador("lan", "Espana", true);
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// This mirrors Android's refusal on a device: a connection the app opens on the
				// main looper's thread fails here too, so a test passes only if the network calls
				// run on another thread.
				if (Looper.getMainLooper().isCurrentThread())
					throw new NetworkOnMainThreadException();
				return RED.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress direccion, IOException error) {
				RED.connectFailed(uri, direccion, error);
			}
		});
	}

	/** Points the JVM's proxy, and so both of the app's server names, at this loopback port. */
	static void proxy(int puerto) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(puerto));
	}

	/** Points the JVM's proxy at a loopback port where nothing listens. */
	static void sinServidor() throws Exception {
		// Port 0 lets the system pick a free port. Closing the socket straight away leaves nothing
		// listening there, so every connection through the proxy is refused.
		try (ServerSocket libre = new ServerSocket(0)) {
			proxy(libre.getLocalPort());
		}
	}

	static void jugador(String nick, String bandera, boolean diana) {
		// commit, not apply, so the values are written before the next activity built reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("DatosPersonales", Context.MODE_PRIVATE).edit()
				.putString("nick", nick).putString("bandera", bandera).putBoolean("diana", diana).commit();
	}

	static DianaPrincipal juego() {
		return Robolectric.buildActivity(DianaPrincipal.class).setup().get();
	}

	private static void inclinar(float x, float y) {
		// y goes first and x second, so the game's horizontal move comes from the sensor's second
		// value. In laInclinacionMueveLaMiraHastaElBorde, a tilt of 30 and 5 takes the crosshair
		// to (40, 15), and a tilt of -1 moves it one pixel back.
		shadowOf(sensores).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensores.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { y, x, 0 }).build());
	}

	/** One tilt that brings the still crosshair over the target's centre. */
	static void apuntar(DianaPrincipal.GroundView ground) {
		// The target's centre minus half the crosshair image is the top-left corner the crosshair
		// must reach; subtracting cx and cy turns that corner into the tilt to send. This holds
		// only while no edge stops the move.
		inclinar(ground.posDianaX + ground.dianaWidth / 2 - ground.pictureWidth / 2 - ground.cx,
				ground.posDianaY + ground.dianaHeight / 2 - ground.pictureHeight / 2 - ground.cy);
	}

	static void tocar(Activity activity, float x, float y) {
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	static void disparar(DianaPrincipal juego) {
		// A touch at the bottom-left leaves the score at 0 in
		// elDisparoSuenaYSumaEnLaDianaYRestaFuera, so shots go to the bottom-right corner.
		tocar(juego, juego.ground.width - 1, juego.ground.height - 1);
	}

	/** The texts that the draw thread's call to onDraw puts on the screen. */
	static String pantalla(DianaPrincipal juego) {
		// Each call uses a new canvas, because ShadowCanvas keeps every drawText; a fresh one
		// holds only this frame's texts.
		Canvas canvas = new Canvas(Bitmap.createBitmap(juego.ground.width, juego.ground.height, Bitmap.Config.ARGB_8888));
		// onDraw is called directly on the test thread, which gives a frame on demand; the draw
		// thread's canvas stays null here.
		juego.ground.onDraw(canvas);
		ShadowCanvas sombra = Shadow.extract(canvas);
		StringBuilder texto = new StringBuilder();
		for (int i = 0; i < sombra.getTextHistoryCount(); i++)
			texto.append(sombra.getDrawnTextEvent(i).text).append('\n');
		return texto.toString();
	}

	/** The seconds left, as drawn. */
	static int tiempo(DianaPrincipal juego) {
		Matcher tiempo = Pattern.compile("Tiempo: (-?\\d+)").matcher(pantalla(juego));
		assertTrue(tiempo.find());
		return Integer.parseInt(tiempo.group(1));
	}

	/** Time can't be hurried in the game's own timer, so the test sets the seconds left. */
	static void segundos(DianaPrincipal juego, int valor) throws Exception {
		// The field belongs to the activity, not to GroundView. Once it is set to 0, the next
		// frame shows the end of the game and shots stop counting.
		Field campo = DianaPrincipal.class.getDeclaredField("segundos");
		campo.setAccessible(true);
		campo.setInt(juego, valor);
	}

	static DianaPrincipal partidaAcabada(int aciertos) throws Exception {
		return partidaAcabada(juego(), aciertos);
	}

	static DianaPrincipal partidaAcabada(DianaPrincipal juego, int aciertos) throws Exception {
		// After one aim every shot hits, so the final score equals aciertos; 0 gives a game that
		// ends with no points.
		apuntar(juego.ground);
		for (int i = 0; i < aciertos; i++)
			disparar(juego);
		segundos(juego, 0);
		return juego;
	}

	/** A whole game for this player; gives the intent that opens the results. */
	static Intent partida(String nick, String bandera, int aciertos) throws Exception {
		jugador(nick, bandera, true);
		DianaPrincipal juego = partidaAcabada(aciertos);
		// With the game over, the first touch anywhere saves the score and starts the results
		// screen.
		tocar(juego, 10, 10);
		return shadowOf(juego).getNextStartedActivity();
	}

	@Test
	public void laInclinacionMueveLaMiraHastaElBorde() {
		DianaPrincipal.GroundView ground = juego().ground;
		inclinar(30, 5);
		assertEquals(40, ground.cx, 0);
		assertEquals(15, ground.cy, 0);
		// A tilt far past the edge stops cx at the screen width minus the crosshair width, which
		// keeps the image on screen.
		inclinar(10000, 0);
		assertEquals(ground.width - ground.pictureWidth, ground.cx, 0);
		// The edge stops the crosshair: a slight tilt back moves it by just that much.
		inclinar(-1, 0);
		assertEquals(ground.width - ground.pictureWidth - 1, ground.cx, 0);
		inclinar(-10000, -10000);
		assertEquals(0, ground.cx, 0);
		assertEquals(0, ground.cy, 0);
	}

	@Test
	public void elDisparoSuenaYSumaEnLaDianaYRestaFuera() {
		DianaPrincipal juego = juego();
		apuntar(juego.ground);
		tocar(juego, 0, juego.ground.height - 1);
		assertTrue(pantalla(juego).contains("Puntos: 0\n"));
		disparar(juego);
		assertTrue(shadowOf(sonido).isReallyPlaying());
		assertTrue(pantalla(juego).contains("Puntos: 1\n"));
		// Tilted far left, the crosshair leaves the target, so two misses take the score from 1 to
		// -1: each miss costs a point.
		inclinar(-10000, 0);
		disparar(juego);
		disparar(juego);
		assertTrue(pantalla(juego).contains("Puntos: -1\n"));
	}

	@Test
	public void laPreferenciaDianaEligeLaImagen() {
		// The fixed widths 100 and 80 tell which target image the "diana" preference chose.
		assertEquals(100, juego().ground.dianaWidth);
		jugador("lan", "Espana", false);
		assertEquals(80, juego().ground.dianaWidth);
	}

	@Test
	public void llegarA250PuntosDa15Segundos() {
		DianaPrincipal juego = juego();
		apuntar(juego.ground);
		for (int i = 0; i < 249; i++)
			disparar(juego);
		int antes = tiempo(juego);
		disparar(juego);
		assertTrue(pantalla(juego).contains("Puntos: 250\n"));
		assertEquals(antes + 15, tiempo(juego));
	}

	/** The host creates or destroys the game's surface, whose canvas stays null here; counts the live draw threads. */
	private static long superficie(DianaPrincipal juego, boolean creada) throws Exception {
		SurfaceHolder holder = juego.ground.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(juego.ground).getFakeSurfaceHolder().getCallbacks())
			if (creada)
				callback.surfaceCreated(holder);
			else
				callback.surfaceDestroyed(holder);
		// The draw threads start and stop on their own, so the sleep gives them time first. The
		// count covers every live DrawThread in the JVM, so a thread left over from another test
		// would count too.
		Thread.sleep(300);
		return Thread.getAllStackTraces().keySet().stream().filter(hilo -> hilo instanceof DianaPrincipal.DrawThread).count();
	}

	@Test
	public void elDibujoSigueSinLienzoYVuelveAlVolverALaPartida() throws Exception {
		ActivityController<DianaPrincipal> control = Robolectric.buildActivity(DianaPrincipal.class).setup();
		assertEquals(1, superficie(control.get(), true));
		// The thread must end when the surface is destroyed, and a new one must start when the
		// surface comes back after a resume.
		control.pause();
		assertEquals(0, superficie(control.get(), false));
		control.resume();
		assertEquals(1, superficie(control.get(), true));
		assertEquals(0, superficie(control.get(), false));
	}

	@Test
	public void laCuentaAtrasBajaYSeParaEnCero() throws Exception {
		DianaPrincipal juego = juego();
		int antes = tiempo(juego);
		// The countdown needs real time to pass; idle then runs what it posted to the main looper.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tiempo(juego) < antes);
		segundos(juego, 1);
		// Three seconds from 1 would go below zero, and the text shows the count stopping at 0.
		Thread.sleep(3000);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pantalla(juego).contains("Tiempo: 0\nFin de la partida"));
		disparar(juego);
		assertTrue(pantalla(juego).contains("Puntos: 0\n"));
	}

	/** The local scores, as "nick=puntos" lines, read straight from the app's database file. */
	static String locales() {
		// Opened read-only, apart from the app's own connection, and closed after each read so the
		// next call sees new rows.
		SQLiteDatabase bd = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("puntuaciones").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		StringBuilder filas = new StringBuilder();
		// puntos is read as text, because the stored value is zero-padded: 7 points is "0007".
		try (Cursor c = bd.rawQuery("select nick, puntos from puntuaciones", null)) {
			while (c.moveToNext())
				filas.append(c.getString(0)).append('=').append(c.getString(1)).append('\n');
		}
		bd.close();
		return filas.toString();
	}

	@Test
	public void alAcabarElPrimerToqueGuardaMuestraLosPuntosYAbreLosResultados() throws Exception {
		// A nick with a quote checks that saving it doesn't break the SQL.
		jugador("o'Neil", "Espana", true);
		DianaPrincipal juego = partidaAcabada(7);
		tocar(juego, 10, 10);
		assertEquals("o'Neil=0007\n", locales());
		assertEquals("Puntos : 7", ShadowToast.getTextOfLatestToast());
		assertTrue(juego.isFinishing());
		assertEquals(ListaResultadosActivity.class.getName(), InicioActivityTest.siguiente(juego));
		// A second touch after the end neither opens another screen, nor shows a second toast, nor
		// saves again.
		tocar(juego, 10, 10);
		assertNull(shadowOf(juego).getNextStartedActivity());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("o'Neil=0007\n", locales());
	}

	@Test
	public void sinPuntosNoGuardaNadaLocal() throws Exception {
		// A game with no points still shows its toast but adds no local row.
		tocar(partidaAcabada(0), 10, 10);
		assertEquals("Puntos : 0", ShadowToast.getTextOfLatestToast());
		assertEquals("", locales());
	}
}
