package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's v13 FragmentPagerAdapter, which no registry serves: each page
 * is an android.app.Fragment added to the pager under a name made of the pager's id and the item
 * id, detached when it leaves the pager and attached again when it comes back.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {

	private final FragmentManager mFragmentManager;
	private FragmentTransaction mTransaction;
	private Fragment mPrimaryItem;

	public FragmentPagerAdapter(FragmentManager fm) {
		mFragmentManager = fm;
	}

	public abstract Fragment getItem(int position);

	public long getItemId(int position) {
		return position;
	}

	protected static String makeFragmentName(int viewId, long id) {
		return "pager:" + viewId + ":" + id;
	}

	private FragmentTransaction transaction() {
		if (mTransaction == null)
			mTransaction = mFragmentManager.beginTransaction();
		return mTransaction;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		String name = makeFragmentName(container.getId(), getItemId(position));
		Fragment fragment = mFragmentManager.findFragmentByTag(name);
		if (fragment != null) {
			transaction().attach(fragment);
		} else {
			fragment = getItem(position);
			transaction().add(container.getId(), fragment, name);
		}
		if (fragment != mPrimaryItem)
			fragment.setMenuVisibility(false);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		transaction().detach((Fragment) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != mPrimaryItem) {
			if (mPrimaryItem != null)
				mPrimaryItem.setMenuVisibility(false);
			fragment.setMenuVisibility(true);
			mPrimaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mTransaction != null) {
			mTransaction.commitNowAllowingStateLoss();
			mTransaction = null;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}
