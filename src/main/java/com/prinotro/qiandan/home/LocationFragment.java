/*
 * Lets the user pick a city from a grid of hot cities or from a full city list grouped under
 * letter headers, or take the saved current location. Both lists come from GET requests to the
 * same city-list endpoint, with isHot 1 and 0. onCreateView finds the views, builds the adapters
 * and sends the hot-city request in initData, then requests the full list and attaches the
 * listeners. Each pick writes the city name and id to the "userInfo" preferences under "name" and
 * "cId", then finishes the activity with RESULT_OK. LocationListAdapter.getPositionForSection
 * posts an AppEventBus event, and onEvent uses it to scroll sview.
 */
package com.prinotro.qiandan.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prinotro.qiandan.BaseFragment;
import com.prinotro.qiandan.R;
import com.prinotro.qiandan.customInterface.AppEventBus;
import com.prinotro.qiandan.customView.MyListView;
import com.prinotro.qiandan.customView.SideBar;
import com.prinotro.qiandan.util.AsyncHttpUtils;
import com.prinotro.qiandan.util.FragmentContainerActivity;
import com.prinotro.qiandan.util.JacksonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

public class LocationFragment extends BaseFragment {
    private static final String TAG = LocationFragment.class.getSimpleName();
    private TextView searchEdit, myLocation;
    private ImageView back;
    private GridView hotCityGrid;
    private MyListView cityListView;
    private SideBar indexBar;
    /**
     * hotCityList and idList run in parallel: index i in each holds the name and id of the same
     * grid cell, so the grid's click position reads both.
     */
    private List<String> hotCityList, idList;
    /**
     * Holds header rows (tag "0") and city rows (tag "1") in display order, so a list position
     * indexes it directly.
     */
    private List<CityDetailEntity> allCityList;
    private LocationListAdapter listViewAdapter;
    private HotCityGridAdapter historyCityGridAdapter, hotCityGridAdapter;
    private SharedPreferences sp;
    private ScrollView sview;
    private int[] rpos;
    private TextView locationTips;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.homepage_locationfragment_layout, container, false);
        // Order matters here. initUi finds the views that initData and getCity use, and initData
        // creates allCityList and listViewAdapter, which getCity's response handler fills.
        initUi(view);
        initData();
        getCity();
        setClick();
        return view;
    }

    /**
     * Receives the row index that LocationListAdapter.getPositionForSection finds for a side-bar
     * letter. The list is moved with setSelection, and then sview is scrolled so that the row stands
     * at its top: the row's window position less sview's own, plus sview's current scroll.
     */
    public void onEvent(AppEventBus event) {
        Log.d(TAG, "event:" + event);
        if (event != null) {
            int position = event.getPosition();
            cityListView.setSelection(position);
            int[] pos = new int[] { -1, -1 };
            cityListView.getChildAt(position).getLocationInWindow(pos);
            Log.d(TAG, "pos[0]:" + pos[0] + ";pos[1]:" + pos[1]);
            int[] origin = new int[2];
            sview.getLocationInWindow(origin);
            // For example, a row at window y 900, with sview's top at window y 200 and a current
            // scroll of 300, makes sview scroll to y 1000.
            sview.scrollTo(pos[0] - origin[0] + sview.getScrollX(),
                    pos[1] - origin[1] + sview.getScrollY());
        }
    }

    private void initData() {
        // Paired with the unregister in onDestroyView, so a view recreated from the back stack
        // registers again.
        EventBus.getDefault().register(this);
        // The same "userInfo" preferences supply myLocation and myLocationID here and receive name
        // and cId when a city is chosen.
        sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Shows an empty label when no location has been saved.
        myLocation.setText(sp.getString("myLocation", ""));
        listViewAdapter = new LocationListAdapter(getActivity(), sview);
        allCityList = new ArrayList<CityDetailEntity>();
        cityListView.setAdapter(listViewAdapter);
        indexBar.setListView(cityListView);
        // These lists are created anew on every onCreateView, so a view rebuilt from the back
        // stack does not append a second copy of the hot cities.
        hotCityList = new ArrayList<String>();
        idList = new ArrayList<String>();
        hotCityGridAdapter = new HotCityGridAdapter();
        historyCityGridAdapter = new HotCityGridAdapter();
        hotCityGrid.setAdapter(hotCityGridAdapter);
        RequestParams params = new RequestParams();
        // isHot 1 asks for the hot cities; getCity sends 0 to the same endpoint for the full list.
        params.put("isHot", 1);
        AsyncHttpUtils.get("index.php?r=api/global/citylist", params,
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                        try {
                            // The response can arrive after the fragment has left its activity.
                            // The steps below need getActivity() for resources, so they are
                            // skipped then.
                            if (getActivity() == null) {
                                return;
                            }
                            JsonNode jsonNode = JacksonUtils.createJsonNode(responseBody);
                            // Only code 0 fills the grid; any other code leaves it empty without a
                            // log.
                            int code = JacksonUtils.readInt(jsonNode, "code");
                            switch (code) {
                                case 0:// 请求成功
                                    Log.d(TAG, responseBody);
                                    // The body is parsed again to walk its top-level fields, and
                                    // only the field named "data" is used.
                                    ObjectMapper objectMapper = new ObjectMapper();
                                    JsonNode allNode = objectMapper.readTree(responseBody);
                                    Iterator<String> iterator = allNode.fieldNames();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        Log.d(TAG, key + ": " + allNode.path(key).toString());
                                        if (key.equals("data")) {
                                            // data is serialized and parsed again only to list its
                                            // keys. Each key names a group, and that group's
                                            // CityDetailEntity array is read back from the first
                                            // tree by the path data/key.
                                            ObjectMapper objectMappertemp = new ObjectMapper();
                                            JsonNode allNodetemp =
                                                    objectMappertemp.readTree(allNode.path(key)
                                                            .toString());
                                            Iterator<String> iteratortemp =
                                                    allNodetemp.fieldNames();
                                            while (iteratortemp.hasNext()) {
                                                String keytemp = iteratortemp.next();
                                                // A key "0" ends the walk, so that key and every key
                                                // after it in the object's order are not read.
                                                if (keytemp.equals("0")) {
                                                    break;
                                                }
                                                // get(0) throws for a group with an empty array. The
                                                // catch below then logs it, and setData is never
                                                // reached, so the grid stays empty.
                                                Log.d(TAG, keytemp
                                                        + ": "
                                                        + JacksonUtils.readArray(jsonNode,
                                                                CityDetailEntity.class, "data",
                                                                keytemp).get(0).getCity());
                                                List<CityDetailEntity> tempList =
                                                        JacksonUtils.readArray(jsonNode,
                                                                CityDetailEntity.class, "data",
                                                                keytemp);
                                                int size = tempList.size();
                                                // Name and id are appended together, which keeps the
                                                // two lists aligned.
                                                for (int i = 0; i < size; i++) {
                                                    hotCityList.add(tempList.get(i).getCity());
                                                    idList.add(tempList.get(i).getId());
                                                }
                                            }
                                        }
                                    }
                                    // The "其他" entry with id "-1" always fills the last cell;
                                    // picking it stores cId "-1".
                                    hotCityList.add("其他");
                                    idList.add("-1");
                                    int hotSize = hotCityList.size();
                                    // Rounds up to whole rows of three: 7 entries give 7/3 + 1 = 3
                                    // rows, and 6 give 2.
                                    int row ;
                                    if(hotSize%3 == 0){
                                        row = hotSize/3;
                                    }else{
                                        row = hotSize/3 +1;
                                    }
                                    // The grid is sized to the full height of its rows: row times
                                    // the item height plus a gap between each pair, so 3 rows give
                                    // 3 item heights and 2 gaps. HotCityGridAdapter gives each
                                    // cell the same gridItemHeigth.
                                    ViewGroup.LayoutParams params = hotCityGrid.getLayoutParams();
                                    params.height = getActivity().getResources().getDimensionPixelOffset(R.dimen.gridItemHeigth)*row + 
                                            getResources().getDimensionPixelOffset(R.dimen.gridWideXoff)*(row-1);
                                    hotCityGrid.setLayoutParams(params);
                                    // The adapter keeps this list object, the same one
                                    // hotGridClickListener reads by position.
                                    hotCityGridAdapter.setData(hotCityList);
                                    Log.d(TAG, "hotCityList: " + hotCityList.size());

                                    break;

                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "热门城市异常：" + e, e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseBody,
                            Throwable error) {
                        // Failures are only logged, and the grid stays empty.
                        if (getActivity() == null) {
                            return;
                        } else {
                            Log.e(TAG, "热门城市异常：" + error, error);
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops onEvent calls once the view and its list are gone.
        EventBus.getDefault().unregister(this);
    }

    private void getCity() {
        RequestParams params = new RequestParams();
        params.put("isHot", 0);
        AsyncHttpUtils.get("index.php?r=api/global/citylist", params,
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                        try {
                            // This is the same detach check as the hot-city handler, and the
                            // resource read below needs it.
                            if (getActivity() == null) {
                                return;
                            }
                            JsonNode jsonNode = JacksonUtils.createJsonNode(responseBody);
                            int code = JacksonUtils.readInt(jsonNode, "code");
                            switch (code) {
                                case 0:// 请求成功
                                    Log.d(TAG, responseBody);
                                    ObjectMapper objectMapper = new ObjectMapper();
                                    JsonNode allNode = objectMapper.readTree(responseBody);
                                    Iterator<String> iterator = allNode.fieldNames();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        Log.d(TAG, key + ": " + allNode.path(key).toString());
                                        if (key.equals("data")) {
                                            ObjectMapper objectMappertemp = new ObjectMapper();
                                            JsonNode allNodetemp =
                                                    objectMappertemp.readTree(allNode.path(key)
                                                            .toString());
                                            Iterator<String> iteratortemp =
                                                    allNodetemp.fieldNames();
                                            while (iteratortemp.hasNext()) {
                                                String keytemp = iteratortemp.next();
                                                // As in initData, a "0" key stops the walk.
                                                if (keytemp.equals("0")) {
                                                    break;
                                                }
                                                // A group with an empty array throws here, and the
                                                // list is then never filled.
                                                Log.d(TAG, keytemp
                                                        + ": "
                                                        + JacksonUtils.readArray(jsonNode,
                                                                CityDetailEntity.class, "data",
                                                                keytemp).get(0).getCity());
                                                List<CityDetailEntity> tempList =
                                                        JacksonUtils.readArray(jsonNode,
                                                                CityDetailEntity.class, "data",
                                                                keytemp);
                                                int size = tempList.size();
                                                // Each group first gets a header row whose city
                                                // field holds the group key. Tag "0" makes
                                                // LocationListAdapter draw it with the title layout
                                                // and disable clicks on it. For data
                                                // {"A":[a1,a2],"B":[b1]} the list becomes A, a1, a2,
                                                // B, b1.
                                                CityDetailEntity detailEntity = new CityDetailEntity();
                                                detailEntity.setTag("0");
                                                detailEntity.setCity(keytemp);
                                                allCityList.add(detailEntity);
                                                for (int i = 0; i < size; i++) {
                                                    CityDetailEntity entity = tempList.get(i);
                                                    // Tag "1" marks a city row that can be selected.
                                                    entity.setTag("1");
                                                    allCityList.add(entity);
                                                }
                                            }
                                        }
                                    }
                                    Log.d(TAG, ": " + allCityList.size());
                                    int size = allCityList.size();
                                    ViewGroup.LayoutParams params = cityListView.getLayoutParams();
                                    // Every row, headers included, counts as one text_height tall,
                                    // so the 5 rows in the example above give a height of 5 ×
                                    // text_height.
                                    params.height =
                                            getActivity().getResources().getDimensionPixelOffset(
                                                    R.dimen.text_height)
                                                    * size;
                                    cityListView.setLayoutParams(params);
                                    // Passes allCityList itself, the same list that
                                    // cityListClickListener indexes.
                                    listViewAdapter.setListData(allCityList);

                                    break;

                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "所有城市异常：" + e, e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseBody,
                            Throwable error) {
                        if (getActivity() == null) {
                            return;
                        } else {
                            Log.e(TAG, "热门城市异常：" + error, error);
                        }
                    }
                });
    }

    private void setClick() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without calling setResult.
                getActivity().finish();
            }
        });
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search field acts only as a button: tapping it opens SearchLocationFragment
                // through FragmentContainerActivity.replaceWithBackStack.
                FragmentContainerActivity.replaceWithBackStack(getActivity(),
                        new SearchLocationFragment(), null);
            }
        });
        hotCityGrid.setOnItemClickListener(hotGridClickListener);
        cityListView.setOnItemClickListener(cityListClickListener);
        myLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the saved current location into the selection keys. commit() writes
                // before it returns, so the values are stored before the activity finishes.
                sp.edit().putString("name", sp.getString("myLocation", ""))
                        .putString("cId", sp.getString("myLocationID", "")).commit();
                Intent intent = new Intent();
                // The Intent carries no city data, only a fixed "info" string; the choice itself
                // is passed through preferences.
                intent.putExtra("info", "unuseless");
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
        locationTips.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Tapping the tips label selects the current location, exactly as the myLocation
                // click does.
                sp.edit().putString("name", sp.getString("myLocation", ""))
                        .putString("cId", sp.getString("myLocationID", "")).commit();
                Intent intent = new Intent();
                intent.putExtra("info", "unuseless");
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }

    /**
     * This field is set at construction; sp is read only on click, after initData has set it.
     */
    private AdapterView.OnItemClickListener hotGridClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
            // position indexes both parallel lists, so the last cell yields name "其他" and cId
            // "-1".
            sp.edit().putString("name", hotCityList.get(position))
                    .putString("cId", idList.get(position)).commit();
            Intent intent = new Intent();
            intent.putExtra("info", "unuseless");
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    };
    private AdapterView.OnItemClickListener cityListClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
            // LocationListAdapter.isEnabled disables header rows, and a ListView sends no clicks
            // for disabled rows, so positions that reach here are city rows.
            sp.edit().putString("name", allCityList.get(position).getCity())
                    .putString("cId", allCityList.get(position).getId()).commit();
            Intent intent = new Intent();
            intent.putExtra("info", "unuseless");
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    };

    private void initUi(View view) {
        back = (ImageView) view.findViewById(R.id.back);
        searchEdit = (TextView) view.findViewById(R.id.searchEdit);
        hotCityGrid = (GridView) view.findViewById(R.id.hotCityGrid);
        cityListView = (MyListView) view.findViewById(R.id.cityListView);
        indexBar = (SideBar) view.findViewById(R.id.sidebar);
        myLocation = (TextView) view.findViewById(R.id.myLocation);
        sview = (ScrollView) view.findViewById(R.id.sview);
        locationTips = (TextView) view.findViewById(R.id.locationTips);

    }

    /**
     * Caches the cell's TextView in the view's tag, so a recycled view skips findViewById.
     */
    private static class HolderView {
        private TextView gridText;
    }

    private class HotCityGridAdapter extends BaseAdapter {

        /**
         * The inflater comes from getActivity() when the adapter is built, so the adapter must be
         * created while the fragment is attached, as initData does.
         */
        private LayoutInflater inflater = LayoutInflater.from(getActivity());
        private List<String> mList;

        public HotCityGridAdapter() {
        }

        public void setData(List<String> list) {
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Returns zero until setData runs, so the grid shows nothing before the hot-city
            // response.
            return (mList == null) ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            // The click listeners read hotCityList and idList by position instead of calling
            // getItem or getItemId.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String content = mList.get(position);
            HolderView holderView;
            if (convertView == null) {
                holderView = new HolderView();
                convertView = inflater.inflate(R.layout.homepage_searchfragment_griditemlayout,
                        null);
                holderView.gridText = (TextView) convertView.findViewById(R.id.gridText);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            // The three columns share the grid's measured width minus three gaps: a 1080 px grid
            // with 20 px gaps gives (1080 - 60) / 3 = 340 px per cell.
            int wide = (hotCityGrid.getMeasuredWidth() - getActivity().getResources().getDimensionPixelOffset(R.dimen.gridWideXoff) * 3) / 3;
            // Matches the per-row height used to size the grid in initData.
            int heigth = getActivity().getResources().getDimensionPixelSize(R.dimen.gridItemHeigth);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wide, heigth);
            holderView.gridText.setLayoutParams(params);
            holderView.gridText.setText(content);
            return convertView;
        }

    }
}
