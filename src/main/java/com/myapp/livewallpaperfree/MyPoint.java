package com.myapp.livewallpaperfree;

import android.graphics.Bitmap;
import android.graphics.drawable.shapes.OvalShape;

/**
 * Принимающий на вход параметры обьект.
 * 
 */
public class MyPoint extends OvalShape {
	// Точка будет содержать имя и координаты в полях
	public String text;
	/**
	 * Top-left pixel where the image is drawn. update moves y directly.
	 */
	public float x;
	public float y;
	private Bitmap image;

	public MyPoint(String name, float x, float y, Bitmap image) {
		text = name;
		this.x = x;
		this.y = y;
		this.image = image;
	}
	
	Bitmap getImage() {
		return image;
	}
	
	/**
	 * Only the reference is stored, so many points can share one Bitmap.
	 */
	void setImage(Bitmap image) {
		this.image = image;
	}
}
