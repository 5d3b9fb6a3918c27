package android.frame.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment in the list.
 */
public class ListFragmentPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> list;

	public ListFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Keyed by fragment instance, so a new adapter over new fragments does not reuse the old pages.
	 */
	@Override
	public long getItemId(int position) {
		return System.identityHashCode(list.get(position));
	}
}
