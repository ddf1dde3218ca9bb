/*
 * Holds a directory category, filled field by field through setters, along with its child
 * categories. Only the name and numberOfForums appear in its row.
 */
package com.syledor.tapatalkeightforums.bean;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.syledor.tapatalkeightforums.activity.R;

import java.util.ArrayList;

/**
 * A directory category with its child categories.
 */
public class TapatalkCategory extends BaseBean {
	private String id;
	private String name;
	private String value;
	private String iconURL;
	private int numberOfForums;
	/**
	 * The list starts empty, and addChildCat appends without checking for duplicates.
	 */
	private ArrayList<TapatalkCategory> childCats = new ArrayList<TapatalkCategory>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public void setNumberOfForums(int numberOfForums) {
		this.numberOfForums = numberOfForums;
	}

	public void addChildCat(TapatalkCategory child) {
		childCats.add(child);
	}

	public View getListItemView(int position, View convertView, ViewGroup parent, Activity context) {
		// numberOfForums is passed as a string, so 12 becomes "12" and fills
		// R.string.category_total.
		return getRowView(parent, context, name,
				context.getString(R.string.category_total, numberOfForums + ""));
	}
}
