/*
 * Gives every list row a shared layout and icon slot. The loader stores a downloaded bitmap
 * through setIcon, and getRowView shows it beside two lines of text.
 */
package com.syledor.tapatalkeightforums.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalkeightforums.activity.R;

import java.nio.charset.StandardCharsets;

/**
 * A list row's data with the icon that Util.BitMapLoader downloads for it.
 */
public class BaseBean {
	private Bitmap icon;

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	/**
	 * A value that arrives as base64 bytes or as a string, as text.
	 */
	protected static String text(Object value) {
		// XML-RPC base64 values arrive already decoded as byte[]. A null value becomes an empty
		// string, so a row shows nothing rather than the word null.
		if (value instanceof byte[])
			return new String((byte[]) value, StandardCharsets.UTF_8);
		return value == null ? "" : value.toString();
	}

	/**
	 * A row with the icon, a bold title and a line of text.
	 */
	protected View getRowView(ViewGroup parent, Context context, String title, String text) {
		// A new row is inflated on every call. If the icon is still null, the image stays empty.
		View row = LayoutInflater.from(context).inflate(R.layout.row, parent, false);
		((ImageView) row.findViewById(R.id.icon)).setImageBitmap(icon);
		((TextView) row.findViewById(R.id.title)).setText(title);
		((TextView) row.findViewById(R.id.text)).setText(text);
		return row;
	}
}
