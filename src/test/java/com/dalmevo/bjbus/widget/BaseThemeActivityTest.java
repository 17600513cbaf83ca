/*
 * Checks the title bar that BaseThemeActivity puts around a subclass's content. The title from
 * setTitle() shows in base_theme_title, the bar sits in the same parent as the content and before
 * it, and setTitle(String) changes the text later. The back view is visible and finishes the
 * activity.
 */
package com.dalmevo.bjbus.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmevo.bjbus.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class BaseThemeActivityTest {
	@Rule
	public Backend backend = new Backend();

	/** A screen as the older version's are written (none of them compiles yet), e.g. GywmActivity. */
	public static class Screen extends BaseThemeActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The content is set after super.onCreate, and the test expects it to end up right
			// after the bar, as child 1 of the bar's parent.
			setContentView(android.R.layout.simple_list_item_1);
			((TextView) findViewById(android.R.id.text1)).setText("about the app");
		}

		@Override
		public int setThemeType() {
			return 1;
		}

		@Override
		public String setTitle() {
			return "关于我们";
		}
	}

	@Test
	public void titleBarShowsTheTitleAboveTheContentAndBackFinishes() {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		TextView title = (TextView) screen.findViewById(R.id.base_theme_title);
		assertEquals("关于我们", title.getText().toString());
		View bar = screen.findViewById(R.id.base_theme_bar);
		ViewGroup root = (ViewGroup) bar.getParent();
		// Child 1 being the content means the bar is child 0, above it.
		assertEquals(screen.findViewById(android.R.id.text1), root.getChildAt(1));

		screen.setTitle("注册");
		assertEquals("注册", title.getText().toString());

		View back = screen.findViewById(R.id.base_theme_back);
		assertEquals(View.VISIBLE, back.getVisibility());
		// A click on the back view must finish the screen.
		back.performClick();
		assertTrue(screen.isFinishing());
	}
}
