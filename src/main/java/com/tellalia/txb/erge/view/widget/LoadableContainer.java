package com.tellalia.txb.erge.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zendevio.erge.R;

/**
 * Overlays a layout of state panels (no network, error, empty) on the container's own children and
 * switches which panel is visible. The overlay is inflated in the constructors, but its panels are
 * looked up and the overlay is added only in onFinishInflate, which runs after inflation from XML.
 * The show methods and the retry click all depend on that step. A click on any panel calls the
 * OnRetryListener registered through setOnLoadableClickListener.
 */
public class LoadableContainer extends RelativeLayout {

    private View loadingView ;

    private View noNetworkView;
    private View errorView;
    private View emptyView;

    private OnRetryListener retryListener;

    public LoadableContainer(Context context) {
        super(context);
        initView(context);
    }

    public LoadableContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initView(context);
    }

    public LoadableContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){

        // Inflated without a parent, so the XML root's layout params are dropped; the centring
        // params are supplied when the overlay is added in onFinishInflate.
        loadingView = LayoutInflater.from(context).inflate(R.layout.vw_loading, null);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        noNetworkView = loadingView.findViewById(R.id.id_no_network_ly);
        errorView = loadingView.findViewById(R.id.id_load_data_error);
        emptyView = loadingView.findViewById(R.id.id_load_data_empty);

        noNetworkView.setOnClickListener(clickListener);
        emptyView.setOnClickListener(clickListener);
        errorView.setOnClickListener(clickListener);


        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);

        // Added after the children from XML, so the overlay draws on top of them.
        addView(loadingView, layoutParams);

    }

    /**
     * Shared by all three panels, and it needs a listener set through setOnLoadableClickListener
     * before any panel can be clicked.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            retryListener.onRetry();
        }
    };

    /**
     * Hides all three state panels and changes no other view, so it has the same effect as
     * showLoading.
     */
    public void showContent(){

        noNetworkView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        errorView.setVisibility(GONE);

    }

    public void showEmpty(){

        noNetworkView.setVisibility(GONE);
        emptyView.setVisibility(VISIBLE);
        errorView.setVisibility(GONE);

    }

    public void showError(){

        noNetworkView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);

    }

    public void showNoNetwork(){

        noNetworkView.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);
        errorView.setVisibility(GONE);

    }

    /**
     * Hides the same three panels as showContent; no other view in the overlay is toggled.
     */
    public void showLoading(){

        noNetworkView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        errorView.setVisibility(GONE);

    }

    public void setOnLoadableClickListener(OnRetryListener retryListener){
        this.retryListener = retryListener;
    }

    public interface OnRetryListener{
        void onRetry();
    }

}
