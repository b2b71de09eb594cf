/*
 * Gives fragments a shared reaction to API results: each callback dismisses the host activity's
 * loading dialog, or hands network errors to it, and while showLoading is set switches the bound
 * LoadableContainer to its empty, error or no-network view. The container's retry action calls
 * setLoading(true), which shows the dialog and the loading view again.
 */
package app.commonlist;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zendevio.erge.R;
import com.tellalia.txb.erge.data.remote.ApiClient;
import com.tellalia.txb.erge.data.remote.ApiRequest;
import com.tellalia.txb.erge.view.activity.BaseActivity;
import com.tellalia.txb.erge.view.widget.LoadableContainer;

public class BaseLoadFragment extends Fragment implements ApiClient.ResultListener {
    private LoadableContainer loadableContainer;
    /**
     * When false, callbacks leave the container alone but still dismiss the dialog.
     */
    private boolean showLoading = true;

    @Override
    public void onSucess(ApiRequest apiRequest, Object o) {
        // The host must be a BaseActivity; the null check skips results that arrive after the
        // fragment is detached.
        if(getActivity() != null)((BaseActivity)getActivity()).dismissLoadingDialog();
    }
    @Override
    public void onNoData(ApiRequest apiRequest) {
        if(getActivity() != null)((BaseActivity)getActivity()).dismissLoadingDialog();
        if(showLoading && loadableContainer!=null){
            loadableContainer.showEmpty();
        }
    }
    @Override
    public void onFail(ApiRequest apiRequest, String message) {
        BaseActivity activity = (BaseActivity) getActivity();
        if(activity != null)activity.dismissLoadingDialog();
        if(showLoading && loadableContainer!=null){
            loadableContainer.showError();
        }
    }
    @Override
    public void onNetworkError(ApiRequest apiRequest) {
        if(getActivity() != null)((BaseActivity)getActivity()).onNetworkError(apiRequest);
        if(showLoading&& loadableContainer!=null){
            loadableContainer.showNoNetwork();
        }

    }
    @Override
    public void onFinished() {
        if(getActivity() != null)((BaseActivity)getActivity()).dismissLoadingDialog();
    }

    /**
     * Passing false only records the flag; nothing visible is hidden.
     */
    public void setLoading(boolean showLoading){
        this.showLoading = showLoading;
        if(this.showLoading){
            ((BaseActivity)getActivity()).showLoadingDialog(getContext());
            if(loadableContainer!=null)loadableContainer.showLoading();
        }
    }


    public void bindLoadableContainer(){
        // Needs the fragment view to exist; without the container id, every container update is
        // skipped.
        loadableContainer =  getView().findViewById(R.id.id_loadable_Container);

        if(loadableContainer!=null){
            loadableContainer.setOnLoadableClickListener(new LoadableContainer.OnRetryListener(){
                @Override
                public void onRetry() {
                    setLoading(true);
                }
            });
        }

    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    /**
     * Overrides must still call bindLoadableContainer to keep retry and the state views working.
     */
    public void initViews(){bindLoadableContainer();}

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }



    public void onDestroy() {
        // Clears Glide's app-wide memory cache each time one of these fragments is destroyed.
        Glide.get(getContext()).clearMemory();
        super.onDestroy();
    }


}
