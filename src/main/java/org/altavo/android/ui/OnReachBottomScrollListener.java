/*
 * Reports to a subclass when a list comes to rest at its end. onScroll records whether the last
 * adapter item is visible. When the scroll state then turns idle, onScrollStateChanged calls
 * onReachBottom if it was.
 */
package org.altavo.android.ui;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

public abstract class OnReachBottomScrollListener implements OnScrollListener {
    
    private static final String TAG = OnReachBottomScrollListener.class.getSimpleName();
    
    private boolean atBottom;
    /**
     * When true, the last visible child's bottom must also be no more than 12 pixels below the
     * list's bottom edge before onReachBottom is called.
     */
    private final boolean checkLastItemBottom;
    
    public OnReachBottomScrollListener() {
    	checkLastItemBottom = false;
    }
    
    public OnReachBottomScrollListener(boolean checkLastItemBottom) {
    	this.checkLastItemBottom = checkLastItemBottom;
    }
    
    /**
     * 列表滚动到底部并停止滚动时调用
     * @param view 触发滚动的列表
     */
    public abstract void onReachBottom(AbsListView view);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
         // Only a change to the idle state while the last item is visible goes on; flinging or
         // touch-scroll states return at once.
         if(!atBottom || scrollState != OnScrollListener.SCROLL_STATE_IDLE){
              return;
         }    
         boolean reachedBottom = true;  
         if(checkLastItemBottom){
              View v = view.getChildAt(view.getChildCount() - 1);  
              reachedBottom = v != null && v.getBottom() - view.getHeight() <= 12;
         }
         if(reachedBottom)  {
             System.out.println(TAG + " onReachBottom()");
        	 onReachBottom(view);  
         }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Example: 20 items with items 15 to 19 visible gives 15 + 5 == 20, so true. An empty
        // adapter is never at the bottom.
        atBottom = totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount;
    }

}
