/*
 * Pages a gift list across a horizontally swiping ViewPager, ten gifts per GiftPanelView page, and
 * keeps one selection that every page shares. At construction it starts with two empty pages and
 * asks GiftManager for the list. Cached and fresh results are cut into pages by fillGifts and
 * pushed through setGifts, which adds panels for any new pages and rebinds them all. Taps arrive
 * from the panels through onItemSelected, which moves the shared SelectionMarker, restyles the old
 * and new item views and records the gift in burstBean. Page changes, load results and selection
 * changes are reported to the GiftPagerCallback.
 */
package com.zendavo.uiandlogic.live.looker.view.gift;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.GiftBean;
import unnamed.GiftBurstBean;
import unnamed.GiftDimens;
import unnamed.GiftManager;

public class GiftPagerView extends ViewPager implements GiftPanelView.OnGiftItemSelectListener{

    /**
     * onMeasure uses this fixed size. Both values stay 0 in the layout editor because init returns
     * early there.
     */
    private int screenWidth = 0;
    private int pageHeight = 0;

    private Context context = null;

    /**
     * One panel per page, in page order. The adapter serves these same view objects, so
     * panels.get(i) is page i.
     */
    private List<GiftPanelView> panels = new ArrayList<>();
    /**
     * Pages of gifts, index-aligned with panels. Each inner list is handed to its panel by
     * reference, so fillGifts refills the inner lists in place rather than replacing them.
     */
    private List<List<GiftBean>> gifts = null;
    /**
     * A single marker object shared with every panel. row is the page and column the slot within
     * it; -1 in both means nothing is selected.
     */
    private SelectionMarker marker = new SelectionMarker();
    private GiftPagerCallback callback = null;
    private GiftBurstBean burstBean = new GiftBurstBean();
    /**
     * loading blocks overlapping GiftManager requests. loaded is set once a non-empty cached list
     * has been shown, and after that it blocks later cached results and load-error reports.
     */
    private boolean loading = false;
    private boolean loaded = false;
    /**
     * hasGifts records whether the last fresh list was non-empty and decides whether reloadGifts
     * fetches again. burstPlayed lets playFirstGift act only once.
     */
    private boolean hasGifts = false;
    private boolean burstPlayed = false;
    /**
     * The adapter adds and removes the prebuilt panels instead of creating views. Each panel is
     * its own page key, which is why isViewFromObject compares by identity.
     */
    private PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return panels.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView(panels.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager)container).addView(panels.get(position));
            return panels.get(position);
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            // Fires on every page switch, including swipes. The total is the panel count, which
            // still includes pages that fillGifts has emptied.
            if(callback != null) callback.onPageChanged(i, panels.size());
            burstBean.reset();
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * Shared mutable selection. The pager writes it, and each panel reads it in refreshItems to
     * decide which slot draws as selected.
     */
    public static class SelectionMarker{
        public int row = -1;
        public int column = -1;
    }

    /**
     * Each method is called only while a callback is set. They can fire from within setGifts and
     * from the GiftManager listener.
     */
    public interface GiftPagerCallback{
        void onPageChanged(int current, int total);
        void onGiftsLoaded();
        void onLoadError();
        void onGiftSelected(GiftBean gift);
        void onSelectionCleared();
        void onGiftsUnavailable();
    }

    public GiftPagerView(Context context) {
        super(context);
        init(context);
    }

    public GiftPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setGiftPagerCallBack(GiftPagerCallback callBack){
        this.callback = callBack;
    }

    /**
     * The super call measures the pages first. The result is then replaced by the full screen
     * width and the fixed pager height, whatever the parent's measure specs allow.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(screenWidth, pageHeight);
    }

    private void init(Context context){
        // In the layout editor nothing is built: there is no adapter, no panels and no loading.
        if(isInEditMode()) return;
        this.context = context;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        pageHeight = GiftDimens.getPagerHeight();

        setAdapter(adapter);
        // Overscroll mode is only set above this API level; it turns off the edge glow when
        // swiping past the first or last page.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD){
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        setOnPageChangeListener(pageChangeListener);

        // Two empty pages give the pager panels to show before any list arrives. fillGifts later
        // refills these same inner lists.
        List<List<GiftBean>> initialGifts = new ArrayList<>(2);
        initialGifts.add(new ArrayList<GiftBean>());
        initialGifts.add(new ArrayList<GiftBean>());

        setGifts(initialGifts);
        // hasGifts is still false at this point, so this always starts a GiftManager load.
        reloadGifts();
    }

    /**
     * On the first call the list is adopted and one panel is built per page. Later calls keep the
     * stored list and only build panels for page indices at or beyond the current panel count;
     * callers here pass the stored list itself. Pages are never removed, and every panel is
     * rebound from its list afterwards.
     */
    public void setGifts(List<List<GiftBean>> gifts){
        if(this.gifts == null){
            this.gifts = gifts;
            for(int i = 0; i< this.gifts.size(); i++){
                addPanel(i);
            }
        }else{
            for(int i = panels.size(); i< gifts.size(); i++){
                addPanel(i);
            }
        }
        adapter.notifyDataSetChanged();

        refreshPanels();

        if(this.gifts.size()>0 && callback != null)
            callback.onPageChanged(getCurrentItem(), this.gifts.size());
    }

    /**
     * Selects the first slot of the first page once per view, and only if that page, its first
     * gift and its item view all exist. The marker, burstBean and callback are then set the same
     * way a tap would set them.
     */
    public void playFirstGift(){
        if(!burstPlayed && gifts.size()>0 && gifts.get(0) != null && gifts.get(0).size()>0
                && gifts.get(0).get(0) != null && panels.size()>0 && panels.get(0).getItemView(0) != null){
            panels.get(0).getItemView(0).select();
            burstPlayed = true;
            GiftBean gift = gifts.get(0).get(0);
            burstBean.setGift(gift);
            marker.row = 0;
            marker.column = 0;
            if(callback != null) callback.onGiftSelected(gift);
        }
    }

    public void refreshPanels(){
        for(GiftPanelView panel:panels){
            panel.refreshItems();
        }
    }

    /**
     * The tag carries the page index that the panel's click handler and refreshItems read back.
     * The shared marker and this pager, as the listener, are attached before the panel joins
     * panels.
     */
    private void addPanel(int page){
        GiftPanelView panel = new GiftPanelView(context);
        LinearLayout.LayoutParams panelLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pageHeight);
        panel.setLayoutParams(panelLayoutParams);
        panel.setMarker(marker);
        panel.setTag(page);
        panel.setList(gifts.get(page));
        panel.setOnGiftItemSelectListener(this);
        panels.add(panel);
    }

    /**
     * Ignores any slot beyond the stored gift lists, which covers empty slots on a partly filled
     * page. For example, if page 2 holds 3 gifts, a tap on index 5 is dropped.
     */
    @Override
    public void onItemSelected(int page, int index) {
        GiftBean gift = null;
        if(page < gifts.size()){
            List<GiftBean> l = gifts.get(page);
            if(index < l.size()){
                gift = l.get(index);
            }else{
                return;
            }
        }else{
            return;
        }

        // Tapping the selected item again does nothing. Otherwise the previously marked item,
        // which may be on another page, is deselected before the new one is selected and reported.
        if(marker.row != page || marker.column != index){
            if(marker.row != -1 && marker.column != -1){
                GiftItemView giftItemView =  panels.get(marker.row).getItemView(marker.column);
                giftItemView.deselect();
            }
            marker.row = page;
            marker.column = index;
            panels.get(page).getItemView(index).select();
            burstBean.setGift(gift);
            if(callback != null) callback.onGiftSelected(gift);
        }
    }

    /**
     * Deselects the marked item if there is one. burstBean is cleared and the callback is told
     * even when nothing was selected.
     */
    public void clearSelection(){
        if(marker.row != -1 && marker.column != -1){
            panels.get(marker.row).getItemView(marker.column).deselect();
            marker.row = -1;
            marker.column = -1;
        }
        burstBean.clear();
        if(callback != null) callback.onSelectionCleared();
    }

    public SelectionMarker getMarker(){
        return marker;
    }

    /**
     * Bounded only by the panel count and the ten slots per page, so it can return the view of an
     * empty slot. Null means the position is out of range.
     */
    public View getPanelItem(int panel, int index){
        if(panel < panels.size()){
            if(index < GiftPanelView.getCount()){
                return panels.get(panel).getItemView(index);
            }else{
                return null;
            }
        }else{
            return null;
        }
    }

    /**
     * Returns null for any page or index outside the loaded lists.
     */
    public GiftBean getGift(int page, int index){
        GiftBean gift = null;
        if(gifts != null && page < gifts.size() && index < gifts.get(page).size()){
            gift = gifts.get(page).get(index);
        }
        return gift;
    }

    public GiftBurstBean getGiftBurstBean(){
        return burstBean;
    }

    /**
     * Until a non-empty fresh list has arrived this fetches. After that it only preselects the
     * first gift, and only once.
     */
    public void reloadGifts(){
        if(!hasGifts){
            getGiftList();
        }else{
            playFirstGift();
        }
    }

    /**
     * Only one request runs at a time. onCachedList can show a stored list first. onListLoaded
     * then delivers a list that replaces the pages only when saved is true.
     */
    public void getGiftList(){
        if(!loading){
            loading = true;
            GiftManager.getInstance().loadGiftList(new GiftManager.OnGiftListListener() {
                @Override
                public void onListLoaded(List<GiftBean> giftList, boolean saved) {
                    loading = false;
                    // loading is cleared before the early return, so a later call can start
                    // another request even if the activity is finishing or the list is null.
                    if(isActivityGone() || giftList == null) return;

                    // An empty list only clears the callback's selection here. The pages
                    // themselves are emptied by fillGifts below when saved is set.
                    if(giftList.size() == 0){
                        hasGifts = false;
                        if(callback != null) callback.onSelectionCleared();
                    }else {
                        hasGifts = true;
                        // A previously chosen gift is kept across reloads by looking up its id in
                        // the new flat list.
                        if(!TextUtils.isEmpty(burstBean.giftId)){
                            boolean found = false;
                            int gloabelIndex = 0;
                            for(int i=0; i<giftList.size(); i++){
                                if(TextUtils.equals(burstBean.giftId, giftList.get(i).getId())){
                                    burstBean.setGift(giftList.get(i));
                                    found = true;
                                    gloabelIndex = i;
                                    break;
                                }
                            }
                            if(!found){
                                burstBean.clear();
                                getMarker().row = -1;
                                getMarker().column = -1;
                                if(callback != null) callback.onSelectionCleared();
                            }else{
                                // Converts the flat index to page and slot at ten gifts per page;
                                // for example, index 23 gives page 2, slot 3. The selection is
                                // kept only if that page is the one on screen; otherwise it is
                                // cleared.
                                int pageIndex = gloabelIndex/GiftPanelView.getCount();
                                int libPosInPage = gloabelIndex % GiftPanelView.getCount();
                                if(getCurrentItem() != pageIndex){
                                    getMarker().row = -1;
                                    getMarker().column = -1;
                                    if(callback != null) callback.onSelectionCleared();
                                }else{
                                    getMarker().row = pageIndex;
                                    getMarker().column = libPosInPage;
                                }
                            }
                        }
                        if(callback != null){
                            callback.onGiftsLoaded();
                        }
                    }

                    // Pages are rebuilt from this result only when saved is true. Otherwise any
                    // cached pages shown earlier stay.
                    if(saved){
                        fillGifts(giftList);
                    }
                }

                @Override
                public void onCachedList(List<GiftBean> giftList) {
                    // Only the first non-empty cached list is shown. loaded then also stops
                    // onFailed from reporting an error.
                    if(isActivityGone() || loaded || giftList == null || giftList.size() == 0)
                        return;

                    loaded = true;
                    fillGifts(giftList);

                    if(callback != null){
                        callback.onGiftsLoaded();
                    }
                }

                @Override
                public void onFailed() {
                    loading = false;
                    if(isActivityGone() || loaded) return;
                    if(callback != null){
                        callback.onLoadError();
                    }
                }
            });
        }
    }

    /**
     * Writes the flat list into the existing inner lists in place, so the panels holding those
     * lists see the new gifts once setGifts rebinds them. An empty list empties every page.
     * Surplus pages are emptied but kept.
     */
    private void fillGifts(List<GiftBean> giftList){
        List<List<GiftBean>> pageGifts = gifts;
        if(giftList.size() == 0){
            int gifPageCount = pageGifts.size();
            for (int i = 0; i < gifPageCount; i++) {
                List<GiftBean> dgifts = pageGifts.get(i);
                if(dgifts != null){
                    dgifts.clear();
                }
            }
            setGifts(pageGifts);
            if(callback != null){
                callback.onPageChanged(getCurrentItem(), pageGifts.size());
            }
        }else{
            // Ceiling division by ten gifts per page: 10 gifts give 1 page, 11 give 2, and 23 give
            // 2 + 1 = 3 pages of 10, 10 and 3.
            int pageCount = giftList.size() / 10 + (giftList.size() % 10 > 0 ? 1 : 0);

            //保证当前分页大小与剩余礼物列表相同
            if(pageCount > pageGifts.size()){
                for(int i = pageGifts.size(); i < pageCount; i++){
                    pageGifts.add(new ArrayList<GiftBean>());
                }
            }

            // Slice i covers flat indices i*10 to i*10+9 and stops at the end of the list.
            for(int i=0; i<pageCount; i++){
                List<GiftBean> myGift = new ArrayList<>(10);
                int k = 0;
                while(k<10 && i*10+k<giftList.size()){
                    myGift.add(giftList.get(i*10+k));
                    k++;
                }

                pageGifts.get(i).clear();
                pageGifts.get(i).addAll(myGift);
            }

            //pageGifts里面页数相对过多
            if(pageCount < pageGifts.size()){
                for(int i=pageCount; i < pageGifts.size(); i++){
                    pageGifts.get(i).clear();
                }
            }
            // setGifts builds panels for any pages appended above, and then the callback hears the
            // possibly larger page count.
            setGifts(pageGifts);
            if(callback != null){
                callback.onPageChanged(getCurrentItem(), pageGifts.size());
            }
        }
    }

    /**
     * A missing context counts as gone. The context is cast to Activity, so this view needs an
     * Activity context.
     */
    private boolean isActivityGone(){
        if (context == null) {
            return true;
        }
        return ((Activity) context).isFinishing();
    }
}
