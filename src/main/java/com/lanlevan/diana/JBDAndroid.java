/*
 * Wraps a SQLite database file that ships in the app's assets. crearBD copies the asset into the
 * app's databases directory when no openable file is there yet. abrirBD opens that file read-write
 * into m_bd, and the query methods run raw SQL against that handle. Callers must call abrirBD
 * before ConsultaTotales, EjecutarConsulta or EjecutarSelect, and close afterwards; close releases
 * both m_bd and the helper's own connection.
 */
package com.lanlevan.diana;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class JBDAndroid extends SQLiteOpenHelper {
	private static String BDRUTA;
	private static String BDNOMBRE = "puntuaciones";
	private SQLiteDatabase m_bd;
	private final Context myContext;

	public JBDAndroid(Context contexto, Boolean nivel) {
		super(contexto, BDNOMBRE, null, 1);
		this.myContext = contexto;
		// BDRUTA is static and reset by every constructor to the database's parent directory plus
		// a trailing slash, so BDRUTA + BDNOMBRE is the full file path used for every open and
		// copy.
		BDRUTA = contexto.getDatabasePath(BDNOMBRE).getParent() + "/";
	}

	public void crearBD() {
		boolean existeBD = true;
		try {
			String myPath = BDRUTA + BDNOMBRE;
			// Serves as an existence test: any failure to open the path read-write, such as a
			// missing file, makes crearBD treat the database as absent and copy it.
			SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READWRITE).close();
		} catch (Exception e) {
			existeBD = false;
		}

		if (existeBD) {
		} else {
			// Lets the helper create the databases directory and file first, so the copy below has
			// a place to write, and closes its handle before the file is overwritten.
			getReadableDatabase();
			close();
			try {
				copiarBD();
			} catch (Exception e) {
			}
		}
	}

	private void copiarBD() {
		String ruta = BDRUTA + BDNOMBRE;
		try (InputStream fich_entrada = myContext.getAssets()
					.open(BDNOMBRE);
				OutputStream fich_salida = new FileOutputStream(ruta)) {
			byte[] buffer = new byte[1024];
			int length;
			// Copies in chunks of up to 1024 bytes; read returns -1 at end of stream, which ends
			// the loop.
			while ((length = fich_entrada.read(buffer)) > 0) {
				fich_salida.write(buffer, 0, length);
			}
			fich_salida.flush();
		} catch (Exception e) {
		}
	}

	/**
	 * Left empty because the tables are expected to come from the file copied by crearBD, not from
	 * SQL run here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void abrirBD() {
		try {
			String myPath = BDRUTA + BDNOMBRE;
			m_bd = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			Log.e("abrirBD", e.getMessage() + "");
		}
	}

	public synchronized void close() {
		// m_bd is null until abrirBD succeeds, hence the check before closing it.
		if (m_bd != null)
			m_bd.close();
		super.close();
	}

	/**
	 * Returns the first column of the first row as an int, or 0 when the query yields no rows, so
	 * it suits single-value queries such as a count.
	 */
	public int ConsultaTotales(String sql) {
		int i =0;
		Cursor c = m_bd.rawQuery(sql, null);
		if (c.moveToFirst()) {
			i = c.getInt(0);
		}
		c.close();
		return i;

	}

	/**
	 * Returns true only when execSQL completes without throwing; any failure is logged under "EC"
	 * and reported as false.
	 */
	public boolean EjecutarConsulta(String sql) {
		boolean ok=false;
		try {
			m_bd.execSQL(sql);
			ok=true;
		} catch (Exception e) {
			Log.e("EC", e.getMessage()+"");
		}
		return ok;
	}

	/**
	 * Element 0 of the result is always the header row ["NICK", "PUNTOS"], followed by one
	 * two-string list per cursor row from columns 0 and 1. An empty table therefore gives a list
	 * of size 1, and a failed query gives null.
	 */
	public ArrayList EjecutarSelect(String sql) {
		ArrayList result = new ArrayList();
		ArrayList consul = new ArrayList();
		consul.add("NICK");
		consul.add("PUNTOS");
		result.add(consul);
		Cursor c;
		try {
			   c = m_bd.rawQuery(sql, null);
			while (c.moveToNext()) {
				consul = new ArrayList();
				consul.add(c.getString(0));
				consul.add(c.getString(1));
				result.add(consul);
			}
			c.close();
		} catch (Exception e) {
			result=null;
		}
		return result;
	}
}
