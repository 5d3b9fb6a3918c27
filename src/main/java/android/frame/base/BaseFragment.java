/*
 * Base fragment that inflates its layout once, keeps that view across view recreations, and runs
 * lazyLoad only when the view exists and the fragment is visible to the user. onCreateView and
 * setUserVisibleHint both check isContinueToExecute, so whichever of the two comes last triggers
 * the load. The dialog, toast and progress helpers take their context from the cached view, so
 * they work only after onCreateView has run.
 */
package android.frame.base;

import android.frame.http.ActivityManager;
import android.frame.widget.CustomDialog;
import android.frame.widget.DialogCallBack;
import android.frame.widget.UIHelper;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
	
	int layoutId = 0;
	private View currentView;
	private boolean isPrepared;
	private boolean isVisible;
	private boolean mOnceLoadComplete;
	
	public BaseFragment(int layoutId) {
		this.layoutId = layoutId;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (null == currentView) {
			currentView = inflater.inflate(layoutId, container, false);
			initFragment(currentView);
			ActivityManager mam = ActivityManager.getInstance();
			mam.pushOneActivity(getActivity());
			isPrepared = true;
			if (!isContinueToExecute()) {
				lazyLoad();
			}
		}
		// The cached view may still be attached to an earlier container. Android refuses to add a
		// view that already has a parent, so it is detached first.
		ViewGroup parent = ((ViewGroup) currentView.getParent());
		if (parent != null) {
			parent.removeView(currentView);
		}
		return currentView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			isVisible = true;
			onVisible();
		} else {
			isVisible = false;
			onInvisible();
		}
	}
	
	protected void onVisible() {
		if (!isContinueToExecute()) {
			lazyLoad();
		}
	}
	
	protected void onInvisible() {
	}
	
	protected abstract void initFragment(View view);
	
	protected abstract void lazyLoad();
	
	/**
	 * True means skip loading: the view is not created yet, the fragment is hidden, or
	 * setOnceLoadComplete was called. Until a subclass calls it, lazyLoad runs again each time the
	 * fragment becomes visible.
	 */
	protected boolean isContinueToExecute() {
		return !isPrepared || !isVisible || mOnceLoadComplete;
	}
	
	protected void setOnceLoadComplete() {
		this.mOnceLoadComplete = true;
	}
	
	public CustomDialog showDialog(Integer layoutId) {
		return UIHelper.getInstance().showDialog(currentView.getContext(), layoutId);
	}

	public void showDialog(String title, DialogCallBack dialogCallBack) {
		UIHelper.getInstance().showDialog(currentView.getContext(), title, dialogCallBack);
	}

	public void showToast(String content) {
		UIHelper.getInstance().showToast(currentView.getContext(), content);
	}

	public void showProgress(String content) {
		UIHelper.getInstance().showProgress(currentView.getContext());
	}

	public void dismissProgress(String content) {
		UIHelper.getInstance().dismissProgress(currentView.getContext());
	}
}
