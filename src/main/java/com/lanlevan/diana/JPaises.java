/*
 * Holds a list of flag image file names and derives country display names from them.
 * ListarBanderas fills the list from the assets "flags" folder, GetNombresFich returns it as is,
 * and GetNombres cuts each name at its first dot, so "name.png" becomes "name".
 */
package com.lanlevan.diana;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import java.util.ArrayList;

public class JPaises {
	ArrayList<String> lista = new ArrayList<String>();

	public void SetLista(ArrayList<String> laLista) {
		lista = laLista;
	}

	public ArrayList<String> GetNombresFich() {
		return lista;
	}

	public ArrayList<String> GetNombres() {
		ArrayList<String> laLista = new ArrayList<String>();
		String[] pedazos = null;
		for (int i = 0; i < lista.size(); i++) {
			// The dot is escaped because split takes a regular expression; a name without a dot is
			// kept whole.
			pedazos = lista.get(i).split("\\.");
			laLista.add(pedazos[0]);
		}
		return laLista;
	}

	public void ListarBanderas(Resources miRes) {
		String path = "flags";
		ArrayList<String> aux = new ArrayList<String>();
		try {
			AssetManager am = miRes.getAssets();
			String fileList[] = am.list(path);
			if (fileList != null)
				for (int i = 0; i < fileList.length; i++) {
					aux.add(fileList[i]);
				}
			// The list is replaced only after listing succeeds, so on an exception the previous
			// contents remain.
			this.lista = aux;
		} catch (Exception e) {
			Log.e("BANDERAS: ", e.getMessage());
		}
	}
}
