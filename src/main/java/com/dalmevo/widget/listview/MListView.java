/*
 * A ListView with a footer that holds a clickable load-more area and a loading indicator. A click
 * on that area, when a listener is set and no load is running, swaps the footer text for the
 * indicator and calls the listener. The caller must then call onLoadMoreState(true) to restore the
 * text; until then, further clicks are ignored. The footer can also be hidden or taken out of the
 * list.
 */
package com.dalmevo.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmevo.R;

/**
 * auto loadmore listview
 */
public class MListView extends ListView implements View.OnClickListener{
	/**
	 *loadmore state enum
	 */
	private enum DListViewLoadingMore{
		/**
		 * normal
		 */
		LV_NORMAL,
		/**
		 * loading
		 */
		LV_LOADING
	};
	/**
	 *listview state enum
	 */
	private enum DListViewState{
		/**
		 * normal
		 */
		LV_NORMAL,
		LV_LOADING
	};
	/**
	 * Inflated once per instance in initLoadMoreView; the three fields below are children found
	 * inside it.
	 */
	private View mFootView;
	private View mLoadMoreView;
	private TextView mLoadMoreTextView;
	private View mLoadingView;
	/**
	 * loadmore state,default is normal state
	 */
	private DListViewLoadingMore loadingMoreState = DListViewLoadingMore.LV_NORMAL;
	/**
	 * loadmore listener,on load data
	 */
	private OnLoadMoreListener loadMoreListener;
	/**
	 * if implements the OnLoadMoreListener interface
	 */
	public interface OnLoadMoreListener{
		void onLoadMore();
	}
	/**
	 * listview using auto loadmore, you should implements the interface and rewrite method
	 * @param loadmorelistener
	 */
	public void setOnLoadMoreListener(OnLoadMoreListener loadmorelistener){
		// Passing null disables loading, because onClick checks for a listener first.
		this.loadMoreListener = loadmorelistener; 
	}
	public MListView(Context context) 
	{
		super(context,null);
		// Both constructors build the footer, so it is in the list from creation whichever
		// constructor the inflater uses.
		initLoadMoreView(context);
	}
	public MListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLoadMoreView(context);
	}
	private void initLoadMoreView(Context context){
		mFootView = LayoutInflater.from(context).inflate(R.layout.hyjx_listview_footer, null);
		mLoadMoreView = mFootView.findViewById(R.id.load_more_view);
		mLoadMoreTextView = (TextView) mFootView.findViewById(R.id.load_more_tv);
		// The layout must have a LinearLayout under this id, or the cast throws
		// ClassCastException.
		mLoadingView = (LinearLayout)mFootView.findViewById(R.id.loading_layout);
		
		mLoadMoreView.setOnClickListener(this);
		// Only the load-more area gets the click listener, so taps elsewhere in the footer start
		// nothing.
		this.addFooterView(mFootView);
	}
	/**
	 * Only true resets the footer; false leaves it in the loading state, so clicks stay ignored.
	 */
	public void onLoadMoreState(boolean bRefresh) 
	{
		if (bRefresh) 
		{
			updateLoadMoreViewState(DListViewLoadingMore.LV_NORMAL);
		}
	}
	/**
	 * GONE hides the footer but keeps it attached, unlike removeFootView.
	 */
	public void setFooterVisible(boolean bool)
	{
		if(bool)
			mFootView.setVisibility(View.VISIBLE);
		else
			mFootView.setVisibility(View.GONE);
	}
	/**
	 * remove the footview
	 */
	public void removeFootView(){
		this.removeFooterView(mFootView);
	}
	/**
	 * Sets both child visibilities and records the state that onClick tests.
	 */
	private void updateLoadMoreViewState(DListViewLoadingMore state){
		switch (state) {
		case LV_NORMAL:
			mLoadingView.setVisibility(View.GONE);
			mLoadMoreTextView.setVisibility(View.VISIBLE);
			break;
		case LV_LOADING:
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadMoreTextView.setVisibility(View.GONE);
			break;
		}
		loadingMoreState = state;
	}
	@Override
	public void onClick(View v) {
		// The loading-state check stops a second click from starting a second load while one is
		// pending.
		if(loadMoreListener != null && loadingMoreState == DListViewLoadingMore.LV_NORMAL){
			// The state switches before the listener runs, so a listener that calls
			// onLoadMoreState(true) synchronously still ends in the normal state.
			updateLoadMoreViewState(DListViewLoadingMore.LV_LOADING);
			loadMoreListener.onLoadMore();
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		System.out.println("expandSpec = "+expandSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
