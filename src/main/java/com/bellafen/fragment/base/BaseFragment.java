package com.bellafen.fragment.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calberio.service.transfer.TransferService;
import com.calberio.service.transfer.TransferServiceImpl;

/**
 * Base of the fragments hosted by HomeActivity and UploadActivity. mActivity is the host, set in
 * onCreate; the content view is the one initView builds. transferService is the shared transfer
 * (upload/download) service.
 */
public abstract class BaseFragment extends Fragment {

	public Activity mActivity;
	public TransferService transferService = TransferServiceImpl.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mActivity is null until this runs. Code called earlier in the fragment's life has to use
		// getActivity instead.
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The container and saved state are ignored. initView may rely on mActivity, because
		// onCreate runs before onCreateView.
		return initView();
	}

	/**
	 * Builds the fragment's view.
	 */
	public abstract View initView();
}
