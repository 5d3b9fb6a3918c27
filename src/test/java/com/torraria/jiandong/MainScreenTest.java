package com.torraria.jiandong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.torraria.jiandong.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	static MainActivity main() throws Exception {
		return Robolectric.buildActivity(MainActivity.class, LoginTest.loginSeeded()).setup().get();
	}

	@Test
	public void tabsSwitchByTapAndSwipe() throws Exception {
		MainActivity main = main();
		ViewPager pager = (ViewPager) main.findViewById(R.id.fragment_container);
		TextView title = (TextView) main.findViewById(R.id.system_text_title);
		main.onTabClickMethod(main.findViewById(R.id.tab_follow));
		assertEquals(2, pager.getCurrentItem());
		assertEquals("关注", title.getText().toString());
		assertTrue(main.findViewById(R.id.tab_follow_image).isSelected());
		pager.setCurrentItem(1);
		assertEquals("资讯", title.getText().toString());
		assertTrue(main.findViewById(R.id.tab_news_image).isSelected());
		assertTrue(!main.findViewById(R.id.tab_follow_image).isSelected());
	}
}
