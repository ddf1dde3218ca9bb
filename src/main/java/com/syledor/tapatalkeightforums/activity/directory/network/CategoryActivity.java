/*
 * One activity serves two screens. With no category_id extra it lists the directory's categories,
 * and a tap starts a new instance of itself with that category's id and name. That instance lists
 * the category's forums. The options menu depends on the mode: the top level offers recommended
 * and settings, while a category offers sort orders. Each sort order replaces the list with a
 * fresh DirectoryAdapter. Data arrives through updateUI, possibly from other threads, and is
 * applied on the UI thread.
 */
package com.syledor.tapatalkeightforums.activity.directory.network;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.syledor.tapatalkeightforums.activity.R;
import com.syledor.tapatalkeightforums.activity.directory.DirectoryActivityInterface;
import com.syledor.tapatalkeightforums.activity.directory.me.RecommendForumActivity;
import com.syledor.tapatalkeightforums.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalkeightforums.adapter.directory.CategoryAdapter;
import com.syledor.tapatalkeightforums.adapter.directory.DirectoryAdapter;
import com.syledor.tapatalkeightforums.bean.TapatalkCategory;
import com.syledor.tapatalkeightforums.bean.TapatalkForum;

import java.util.Map;

/**
 * The launcher: the directory's categories, or, when started for a category, its forums.
 */
public class CategoryActivity extends Activity implements DirectoryActivityInterface,
		AdapterView.OnItemClickListener {
	/**
	 * The identify values of DirectoryAdapter, in the order of R.array.orders.
	 */
	private static final String[] ORDERS = { "POP", "NAME", "DATE", "" };
	private CategoryAdapter categoryAdapter;
	private DirectoryAdapter directoryAdapter;
	private String categoryId;
	private String categoryName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		categoryId = getIntent().getStringExtra("category_id");
		categoryName = getIntent().getStringExtra("category_name");
		// Without a category id this is the top level, and only categoryAdapter exists.
		if (categoryId == null) {
			categoryAdapter = new CategoryAdapter(this);
			newList().setAdapter(categoryAdapter);
		} else {
			setTitle(categoryName);
			// A category always opens sorted by the first order, POP.
			showForums(ORDERS[0]);
		}
	}

	/**
	 * Each call replaces the whole content view with a new list.
	 */
	private ListView newList() {
		ListView list = new ListView(this);
		list.setOnItemClickListener(this);
		setContentView(list);
		return list;
	}

	/**
	 * A new list for each order, so the footer and the scroll listener are those of its adapter.
	 */
	private void showForums(String identify) {
		// The old adapter is flagged cancelled before it is replaced by the new one.
		if (directoryAdapter != null)
			directoryAdapter.setOpCancel(true);
		ListView list = newList();
		directoryAdapter = new DirectoryAdapter(this, identify, list, categoryId, categoryName);
		list.setAdapter(directoryAdapter);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// Categories open a nested CategoryActivity, and forums open their search screen. Any
		// other item, such as a footer, does nothing.
		if (item instanceof TapatalkCategory) {
			TapatalkCategory category = (TapatalkCategory) item;
			startActivity(new Intent(this, CategoryActivity.class)
					.putExtra("category_id", category.getId())
					.putExtra("category_name", category.getName()));
		} else if (item instanceof TapatalkForum) {
			((TapatalkForum) item).openSearch(this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (categoryId == null) {
			menu.add(0, 0, 0, R.string.recommended);
			menu.add(0, 1, 0, R.string.settings);
		} else {
			// Each order's array index becomes its menu item id. onOptionsItemSelected relies on
			// this to map the id back into ORDERS.
			String[] names = getResources().getStringArray(R.array.orders);
			for (int i = 0; i < names.length; i++)
				menu.add(0, i, 0, names[i]);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// In a category, the item id indexes ORDERS, so R.array.orders must not have more entries
		// than ORDERS. For example, id 1 gives NAME. At the top level, id 0 opens recommendations
		// and any other id opens settings.
		if (categoryId != null)
			showForums(ORDERS[item.getItemId()]);
		else
			startActivity(new Intent(this, item.getItemId() == 0 ? RecommendForumActivity.class
					: TapPreferenceActivity.class));
		return true;
	}

	/**
	 * 41: the categories arrived; 14: icons arrived; 13: the request failed.
	 */
	public void updateUI(final int updateFlag, final Object data) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (updateFlag == 41) {
					categoryAdapter.notifyDataSetChanged();
				} else if (updateFlag == 14) {
					// A category screen has only directoryAdapter, and the top level has only
					// categoryAdapter.
					if (directoryAdapter != null)
						directoryAdapter.updateIcons();
					else
						categoryAdapter.updateIcons();
				} else if (updateFlag == 13) {
					// Flag 13 expects data to be a Map holding an errormessage string.
					Toast.makeText(CategoryActivity.this, (String) ((Map) data).get("errormessage"),
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
