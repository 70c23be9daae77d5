/*
 * Runs a timed shooting round: accelerometer readings steer a crosshair sprite, a target sprite
 * drifts at random, and taps on the trigger area score a hit or a miss. The score, time left and
 * chivato flag live in the activity. GroundView's drawing reads them, while the UI-thread timer
 * and touch handler write them, and a DrawThread repaints the surface in a loop. Preferences must
 * load before GroundView is built, because its constructor picks the target image from laDiana.
 * When the countdown reaches zero, the next touch sends the score to a SOAP service and the local
 * store, then opens the results list.
 */
package com.lanlevan.diana;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.FutureTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

@SuppressLint("WrongCall")
public class DianaPrincipal extends Activity implements SensorEventListener{
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private Sensor mGPS;
    private JBDAndroid m_bd;
    /**
     * Score. It moves by exactly one per shot, so it can go negative and passes through every
     * value on the way to a threshold.
     */
    private int losPuntos;
    /**
     * Seconds left. It starts at 60, drops once per timer tick and gains 15 at score thresholds.
     * Once at 0 the timer is cancelled, so it stays 0.
     */
    private int segundos;
    private String elNick;
    private String laBandera;
    private Boolean laDiana;
    /**
     * Guard that lets the end-of-round save run once. The first touch after time runs out clears
     * it before saving, so later touches skip the block.
     */
    private boolean chivato = true;
    private MediaPlayer disparo;
    private Timer temporizador;
    
    public GroundView ground = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		try
		{
			// Errors creating the store are ignored here. A later failure in GuardarPuntuacion
			// shows up only as its own toast.
			m_bd=new JBDAndroid(this,false);
			m_bd.crearBD();
		}
		catch(Exception err)
		{
			
		}			
		
		// Must precede the GroundView construction below, which unboxes laDiana to choose the
		// target bitmap.
		CargarPreferencias();
		losPuntos=0;
		segundos=60;	
		disparo = MediaPlayer.create(this, R.raw.bang);

        // Obtain a reference to the system-wide sensor event manager.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // Get the default sensor for type acelerometro.
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		//quitamos la parte superior
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		
		ground = new GroundView(this);
		setContentView(ground);
		
		temporizador = new Timer();
        // The tick runs on a Timer thread but posts its work to the UI thread. segundos is
        // therefore only changed on the same thread as onTouchEvent.
        temporizador.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                        runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try
                                    {
                                        // At zero the timer stops itself, so the countdown never
                                        // goes below 0. Re-arming chivato here makes the next
                                        // touch trigger the end-of-round save.
                                        if (segundos>0)segundos=segundos-1;
                                        else
                                        {
                                        	temporizador.cancel();
                                        	chivato=true;   
                                        }
                                    }
                                    catch (Exception err){}
                                }
                        });
                }
        }, 1000, 1000);
	}

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    @Override
    public void onSensorChanged(SensorEvent event) {
          // The screen is forced to landscape, so the device's y axis runs along the screen's x
          // and the x axis along the screen's y. The two values are passed swapped for that
          // reason.
          ground.updateMe(event.values[1], event.values[0]);

    }
    
    class DrawThread extends Thread {
		
		private SurfaceHolder surfaceHolder;
		private GroundView panel;
		private boolean run=false;
		
		public DrawThread(SurfaceHolder surfaceHolder, GroundView panel) {
			this.surfaceHolder = surfaceHolder;
			this.panel = panel;
		}
		
		public void setRunning(boolean run) 
		{
			// Only ends the loop in run(). The thread is not joined, so it can finish its current
			// frame after this is set to false.
			this.run=run;
		}
		
		@Override
		public void run() 
		{
			Canvas c;
			while (run) 
			{
				c = null;
				try 
				{
					// lockCanvas returns null while the surface is unavailable; only a non-null
					// canvas is drawn and posted back.
					c = surfaceHolder.lockCanvas(null);
					// Drawing happens while holding the holder's lock, and posting is in a finally
					// block, so a canvas that was locked is always unlocked even if onDraw throws.
					synchronized (surfaceHolder) 
					{
						if (c != null) panel.onDraw(c);
					}
				} 
				finally {
					if (c != null) {
						surfaceHolder.unlockCanvasAndPost(c);
					}
				}
			}
		}
	}
    
	public class GroundView extends SurfaceView implements SurfaceHolder.Callback 
	{

		/**
		 * Top-left corner of the crosshair sprite, moved by updateMe and clamped to the screen.
		 */
		public float cx=10;
		public float cy=10;
		/**
		 * Top-left corner of the target sprite, moved at random in updateMe and not clamped.
		 */
		public float posDianaX=200;
		public float posDianaY=150;
		/**
		 * Accumulated speed per axis. Each sensor reading adds to it, and it resets to 0 when the
		 * crosshair hits that axis's screen edge.
		 */
		private float lastGX = 0;
		private float lastGY = 0;

		public int pictureHeight = 0;
		public int pictureWidth = 0;
		public int gatilloHeight = 0;
		public int gatilloWidth = 0;
		public int dianaHeight = 0;
		public int dianaWidth = 0;
		
		private Bitmap icon = null;
		private Bitmap gatillo = null;
		private Bitmap diana = null;

		public int width=0;
		public int height=0;
		
		private boolean noBorderX = false;
		private boolean noBorderY = false;
		
		private DrawThread thread;
		
		public GroundView(Context c) 
		{
			super(c);
			getHolder().addCallback(this);
			thread=new DrawThread(getHolder(),this);
			
			// The whole display size serves as the play area for clamping, drawing the trigger and
			// hit-testing touches.
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			width=display.getWidth();
			height=display.getHeight();
		
			icon = BitmapFactory.decodeResource(getResources(), R.drawable.pelota);
			pictureHeight = icon.getHeight();
			pictureWidth = icon.getWidth();
			
			gatillo = BitmapFactory.decodeResource(getResources(), R.drawable.gatillo);
			gatilloHeight = gatillo.getHeight();
			gatilloWidth = gatillo.getWidth();
			
			// laDiana is a Boolean unboxed here, so it must already be set by CargarPreferencias.
			if(laDiana==true)
			{
				diana = BitmapFactory.decodeResource(getResources(), R.drawable.diana);
			}
			else
			{
				diana = BitmapFactory.decodeResource(getResources(), R.drawable.dianaa);
			}
			dianaHeight = diana.getHeight();
			dianaWidth = diana.getWidth();
		}

		@Override
		public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

		}
		
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// A thread runs only once, so each new surface gets a new draw thread.
			thread=new DrawThread(holder,this);
			thread.setRunning(true);
			thread.start();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Stops drawing to a surface that is going away; surfaceCreated starts a fresh thread
			// for the next surface.
			thread.setRunning(false);
			
		}
		
		@Override
		protected void onDraw(Canvas canvas) 
		{
            // Draw order matters: background, then target, then crosshair, so the crosshair stays
            // visible on top of the target. The trigger image is drawn last, anchored to the
            // bottom-right corner.
            canvas.drawColor(0x99999999);
            canvas.drawBitmap(diana, posDianaX, posDianaY, null);
            canvas.drawBitmap(icon, cx, cy, null);
            canvas.drawBitmap(gatillo, width-gatilloWidth, height-gatilloHeight, null);            
            Paint pincel1 = new Paint();
            pincel1.setARGB(255, 255, 0, 0);
            pincel1.setTextSize(30);
            pincel1.setTypeface(Typeface.SERIF);
            canvas.drawText((getResources().getString(R.string.puntos)) + ": "+String.valueOf(losPuntos),0,40,pincel1);
            
            Paint pincel3 = new Paint();
            pincel3.setARGB(255, 64, 0, 255);
            pincel3.setTextSize(30);
            pincel3.setTypeface(Typeface.SERIF);
            canvas.drawText((getResources().getString(R.string.tiempo))+": "+String.valueOf(segundos),0,70,pincel3);
            
            // At zero the prompt tells the player to touch to see results, which matches the
            // end-of-round branch in onTouchEvent.
            if(segundos==0)
            {
            	Paint pincel4 = new Paint();
                pincel4.setARGB(255, 0, 0, 0);
                pincel4.setTextSize(20);
                pincel4.setTypeface(Typeface.SERIF);
                canvas.drawText(getResources().getString(R.string.pulsaver), 10, 150, pincel4);
            }
		}
		
		public void updateMe(float inx, float iny) 
		{
			Random random = new Random();
			// nextInt(9) gives 0..8. Cases 0-3 make diagonal steps only when the target's position
			// passes the comparison with the crosshair sprite's size ±30. For example, with a
			// 64-pixel sprite, case 0 moves only while both coordinates are under 34. Cases 4-7
			// always step along one axis, and 8 leaves it still.
			int aux=random.nextInt(9);
			switch(aux)
			{
				case 0:
					if(posDianaX<pictureWidth-30 && posDianaY<pictureHeight-30)
					{
						posDianaX=posDianaX+4;
						posDianaY=posDianaY+4;
					}
					break;
				case 1:
					if(posDianaX>pictureWidth+30 && posDianaY>pictureHeight+30)
					{
						posDianaX=posDianaX-2;
						posDianaY=posDianaY-2;
					}
					break;
				case 2:
					if(posDianaX<pictureWidth-30 && posDianaY>pictureHeight+30)
					{
						posDianaX=posDianaX+2;
						posDianaY=posDianaY-2;
					}
					break;
				case 3:
					if(posDianaX>pictureWidth+30 && posDianaY<pictureHeight-30)
					{
						posDianaX=posDianaX-2;
						posDianaY=posDianaY+2;
					}
					break;
				case 4:posDianaX=posDianaX+4;break;
				case 5:posDianaY=posDianaY+4;break;
				case 6:posDianaX=posDianaX-3;break;
				case 7:posDianaY=posDianaY-3;break;
				default:break;
				
			}
			// Tilt acts as acceleration: readings add to speed, and speed adds to position.
			// Starting at cx=10, three readings of 2 give speeds 2, 4, 6 and positions 12, 16, 22.
			lastGX+=inx;
			lastGY+=iny;
			cx += lastGX;
			cy += lastGY;
			// At the right or left edge the position is clamped and that axis's speed is zeroed,
			// so the crosshair stops instead of pushing further past the edge.
			if (cx>(width-pictureWidth)) {
				cx = width-pictureWidth;
				lastGX=0;
				if (noBorderX) {
					noBorderX = false;
				}
			} else if (cx < 0) {
				cx = 0;
				lastGX=0;
				if (noBorderX) {
					noBorderX = false;
				}
			} else {
				noBorderX = true;
			}
			
			if (cy>(height-pictureHeight)) {
				cy = height-pictureHeight;
				lastGY=0;
				if (noBorderY) {
					noBorderY= false;
				}
			} else if (cy < 0) {
				cy = 0;
				lastGY=0;
				if (noBorderY) {
					noBorderY=false;
				}
			} else {
				noBorderY = true;
			}
			
			// The DrawThread repaints continuously anyway; this also requests a normal view
			// redraw.
			invalidate();
			
		}		
	}
	@Override
    protected void onResume() {
            super.onResume();
            // Register a listener for the sensor.
            mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
            mSensorManager.registerListener(this, mGPS , SensorManager.SENSOR_DELAY_GAME);
            // Only sets the flag on the current thread object; a thread whose loop has already
            // ended is not restarted by this.
            ground.thread.setRunning(true);
            
        }
	
	protected void onPause() {
        super.onPause();
        // Be sure to unregister the sensor when the activity pauses.
        mSensorManager.unregisterListener(this);
        ground.thread.setRunning(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		temporizador.cancel();
		if (disparo != null) disparo.release();
	}
	
	public boolean onTouchEvent(MotionEvent event) {  // detecting touches
		
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		int x = (int) event.getX();
		int y = (int) event.getY();
		// The trigger's hit box extends 40 pixels left of and above the trigger image. For
		// example, with a width of 800 and a trigger 100 wide, taps with x above 660 count.
		int posXG=ground.width - ground.gatilloWidth -40;
		int posYG=ground.height - ground.gatilloHeight-40;
		
		// Shots count only while time remains, so the bonus below can never revive a round that
		// has already ended.
		if (x>posXG && y>posYG && segundos>0) 
		{
			disparo.start();
			float miraMedioX=ground.cx + ground.pictureWidth/2;
			float miraMedioY=ground.cy + ground.pictureHeight/2;
			float dianaMedioX=ground.posDianaX + ground.dianaWidth/2;
			float dianaMedioY=ground.posDianaY + ground.dianaHeight/2;
			// Hit test between centres. A shot scores +1 when both the horizontal and vertical
			// distances are under 60 pixels, and −1 otherwise.
			float distX=Math.abs(miraMedioX-dianaMedioX);
			float distY=Math.abs(miraMedioY-dianaMedioY);
			
			if(distX<60 && distY<60)
				losPuntos++;
			else
				losPuntos--;
			// Adds 15 seconds whenever the score lands exactly on one of the listed multiples of
			// 250, from 250 to 3750. Since the score changes by one, dropping below a threshold
			// and climbing back gives the bonus again.
			if(losPuntos==250 || losPuntos==500 || losPuntos==750 || losPuntos==1000 || 
			   losPuntos==1250 || losPuntos==1500 || losPuntos==1750 || losPuntos==2000 ||
			   losPuntos==2000 || losPuntos==2250 || losPuntos==2500 || losPuntos==2750 ||
			   losPuntos==3250 || losPuntos==3500 || losPuntos==3750 || losPuntos==3000)
				segundos+=15;
		}
		// Any touch on screen ends the round once time is 0, but only the first one, because
		// chivato is cleared before saving.
		if (x<ground.width && y<ground.height && segundos==0 && chivato==true) 
		{
			chivato=false;
			try
			{
				// The remote submission catches its own errors and logs them, so the round
				// continues to the local save even when offline.
				GuardarPuntuacionMundiales(elNick, losPuntos, laBandera);
			}
			catch (Exception error)
			{
				Toast.makeText(this, getResources().getString(R.string.sinconexion), Toast.LENGTH_SHORT).show();
			}
			
			
			// Only positive scores are kept locally; the remote service receives every score,
			// including zero and negative ones.
			if(losPuntos>0) GuardarPuntuacion(elNick, losPuntos);
			Toast.makeText(this, (getResources().getString(R.string.puntos))+" : "+String.valueOf(losPuntos), Toast.LENGTH_LONG).show();
			VerPuntuacion();
		}
		// Returning false reports the touch as not consumed.
		return false;
	}
	
    private void CargarPreferencias()
    {
        try
        {
            SharedPreferences preferences = getSharedPreferences("DatosPersonales",Context.MODE_PRIVATE);
            String pref_nick = "";
            String pref_bandera = "";
            Boolean pref_diana=false;
            
            pref_nick = preferences.getString("nick", "");
            pref_bandera = preferences.getString("bandera", "");
            pref_diana=preferences.getBoolean("diana", false);            
            elNick = pref_nick;
            laBandera = pref_bandera;
            // If reading preferences throws, these fields stay null, and GroundView's unboxing of
            // laDiana would fail.
            laDiana = pref_diana;
        }
        catch (Exception e)
        {
        }                
    }
    
    private void SalvarPreferencias()
    {
        try
        {
        	SharedPreferences preferences = getSharedPreferences("DatosPersonales",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("nick", elNick);
            editor.putString("bandera", laBandera);
            // Writes the score under "puntos" along with nick and flag; the "diana" key is left
            // unchanged.
            editor.putInt("puntos", losPuntos);
            editor.commit();
    		Toast.makeText(this, R.string.preferenciasguardadas, Toast.LENGTH_SHORT).show();
        }
        catch (Exception error)
        {
    		Toast.makeText(this, R.string.preferenciasnoguardadas, Toast.LENGTH_SHORT).show();
        }
    } 
    
    private void VerPuntuacion() {
        try
        {
            // Finishing first removes the game from the back stack, so leaving the results does
            // not return to a finished round.
            finish();            
            Intent i = new Intent(this, ListaResultadosActivity.class);
            startActivityForResult(i,0);
        }
        catch (Exception e)
        {
        	Log.e("MAIN::VerPuntuacion: ", "ERR: " + e.getMessage());
        }
    }
    
    private void GuardarPuntuacionMundiales(String elNick, int losPuntos, String laBandera) {
        String accionSoap = "http://www.francotirador.example/francotirador/serverFrancotirador.php/InsertarPuntuacion";
        String Metodo = "InsertarPuntuacion";
        String namespace = "http://www.francotirador.example/francotirador/";
        String url = "http://www.francotirador.example/francotirador/serverFrancotirador.php?wsdl";

        try
        {
            SoapObject solicitud = new SoapObject(namespace, Metodo);
            
            PropertyInfo PrimerParametro = new PropertyInfo();
            PropertyInfo SegundoParametro = new PropertyInfo();
            PropertyInfo CuartoParametro = new PropertyInfo();
            
            
            PrimerParametro.setName("nick");
            PrimerParametro.setValue(elNick);
            SegundoParametro.setName("puntos");
            SegundoParametro.setValue(losPuntos);
            CuartoParametro.setName("bandera");
            // The service receives the flag as a file name, with ".png" appended to the stored
            // name.
            CuartoParametro.setValue(laBandera+".png");
           
            solicitud.addProperty(PrimerParametro);
            solicitud.addProperty(SegundoParametro);
            solicitud.addProperty(CuartoParametro);

            SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(SoapEnvelope.VER110);
            // dotNet false keeps the standard SOAP 1.1 encoding instead of the .NET-specific
            // style.
            sobre.dotNet = false;
            sobre.setOutputSoapObject(solicitud);

            HttpTransportSE transporte = new HttpTransportSE(url);
            // Android refuses network calls on the main thread, so the call runs on its own
            // thread while this one waits for it.
            FutureTask<Object> llamada = new FutureTask<Object>(() -> {
                transporte.call(accionSoap, sobre);
                return null;
            });
            new Thread(llamada).start();
            // get() blocks the calling UI thread until the request ends. A failure in the call
            // arrives wrapped in an ExecutionException and is caught and logged below.
            llamada.get();

            String response = (String)sobre.getResponse();  
        }
        catch (Exception errorEjecucion)
        {
            Log.e("ERROR: ", errorEjecucion.getMessage() + "");
        }
    }
    
    private void GuardarPuntuacion(String elNick, int losPuntos)
    {
        try
        {  
        	// Scores are stored as text padded to four digits, so 42 becomes "0042". String order
        	// then matches numeric order for scores up to 9999. Five-digit scores are stored
        	// unpadded.
        	String aux=String.valueOf(losPuntos);
            int num=aux.length();
            
            switch(num)
            {
                case 1: aux="000"+aux; break;
                case 2: aux="00"+aux; break;
                case 3: aux="0"+aux; break;
                default: break;
            }
            
            // las comillas simples del nick se duplican para no romper la sentencia SQL
            String nickSeguro = (elNick == null) ? null : elNick.replace("'", "''");
            // A null nick gives the text 'null' in the row rather than an SQL NULL.
            String sql = "INSERT INTO puntuaciones (nick,puntos) VALUES ('"+ nickSeguro +"','"+ aux +"')";
            m_bd.abrirBD();
            m_bd.EjecutarConsulta(sql);
            m_bd.close();
        }
        catch (Exception e)
        {
    		Toast.makeText(this, "ERROR: "+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
