/*
 * Drives CategoryActivity against the local server: the category list with counts and icons, error
 * toasts when requests cannot connect, and a category's forum list that pages on scrolling and
 * changes order from the menu.
 */
package com.syledor.tapatalkeightforums.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.syledor.tapatalkeightforums.Stub;
import com.syledor.tapatalkeightforums.activity.directory.network.CategoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {
	@Before
	public void setUp() throws Exception {
		Stub.start();
	}

	private static ListView list(CategoryActivity activity) {
		return (ListView) Stub.content(activity);
	}

	@Test
	public void categoriesShowTotalCountsAndIcons() throws Exception {
		CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		final ListView list = list(activity);
		// Row 0 carries only a count, the total, and a category with no forums still shows "0
		// forums".
		Stub.until(() -> list.getAdapter().getCount() == 4);
		assertEquals("15 forums|", Stub.row(list, 0));
		assertEquals("Motoring|13 forums|", Stub.row(list, 1));
		assertEquals("Astronomy|0 forums|", Stub.row(list, 3));
		// Icons load on their own thread after the rows appear, so they are waited for separately.
		Stub.until(() -> ((ImageView) list.getAdapter().getView(3, null, list).findViewById(R.id.icon)).getDrawable() != null);
	}

	@Test
	public void failedRequestShowsItsError() throws Exception {
		// Port 1 makes both requests below fail; the category list and one category's forum list
		// must each report it by toast.
		System.setProperty("http.proxyPort", "1");
		Robolectric.buildActivity(CategoryActivity.class).setup();
		Stub.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertNotNull(ShadowToast.getTextOfLatestToast());
		// Without the reset, the first activity's toast would end the second wait at once.
		ShadowToast.reset();
		Intent forums = new Intent().putExtra("category_id", "1").putExtra("category_name", "Motoring");
		Robolectric.buildActivity(CategoryActivity.class, forums).setup();
		Stub.until(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void categoryForumsPageOnScrollAndChangeOrder() throws Exception {
		CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		final ListView categoryList = list(categories);
		Stub.until(() -> categoryList.getAdapter().getCount() == 4);
		categoryList.performItemClick(null, 1, 1);
		Intent intent = shadowOf(categories).getNextStartedActivity();
		final CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
		final ListView list = list(activity);
		// The first page with its header row is awaited; selecting the last row loads the rest,
		// giving 14 rows, the header plus 13 forums, with the loading footer gone.
		Stub.until(() -> list.getAdapter().getCount() >= 12);
		assertEquals("Motoring (13)|", Stub.row(list, 0));
		assertEquals("Motor Talk|Engines, repairs and road trips|", Stub.row(list, 1));
		list.setSelection(list.getCount() - 1);
		Stub.until(() -> list.getAdapter().getCount() == 14);
		assertEquals(0, list.getFooterViewsCount());

		// Menu item 3 reloads the list in another order; 10 rows and no footer mean one complete
		// page.
		shadowOf(activity).clickMenuItem(3);
		final ListView popular = list(activity);
		Stub.until(() -> popular.getAdapter().getCount() == 10);
		assertEquals("Motor Talk|Engines, repairs and road trips|", Stub.row(popular, 0));
		assertEquals(0, popular.getFooterViewsCount());
	}
}
