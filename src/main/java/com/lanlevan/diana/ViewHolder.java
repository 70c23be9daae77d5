/*
 * Looks up a list row's nick text and flag image once by resource id, so the row's views can be
 * reused.
 */
package com.lanlevan.diana;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	 
    public TextView text;
    public ImageView imageview;
 
    /**
     * The casts assume the row contains views with these ids.
     */
    public ViewHolder(View base) {
         this.text = (TextView) base.findViewById(R.id.nick);
         this.imageview = (ImageView) base.findViewById(R.id.bandera);
    }
    }
