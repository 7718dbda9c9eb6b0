/*
 * Lists the colleges whose enrollment plans match a major passed in the starting Intent, lets the
 * user narrow them by level, province and tag, and opens a probability prediction for a tapped
 * row. loadMajors posts a paged search built from the current filter entries, and its first
 * successful reply also fills the three filter menus through applyFilterOptions. Picking a filter
 * option stores its position and item, then calls a(), which bumps loadGeneration and restarts
 * from page 0 so older replies are dropped. Tapping a row runs checkPermission, then
 * handlePermission, which either loads the prediction directly, asks for confirmation or offers
 * the VIP page, and loadProbability finally starts PredictProbabilityActivity. Every request first
 * needs a stored sn; without one the login screen opens and this screen finishes.
 */
package com.mivivel.wish.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.dropmenu.DropDownMenu;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.MajorPlanAdapter;
import com.mivivel.wish.adapter.MenuAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.CollegeLevelItem;
import com.mivivel.wish.model.CollegePlanTaglItem;
import com.mivivel.wish.model.EnrollCollegeItem;
import com.mivivel.wish.model.MajorPlanInfo;
import com.mivivel.wish.model.MajorPlanItem;
import com.mivivel.wish.model.MenuEntry;
import com.mivivel.wish.model.PermissionInfo;
import com.mivivel.wish.model.PrecastCollegeProbabilityInfo;
import com.mivivel.wish.model.ProvinceItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.CommonDialog;
import com.mivivel.wish.view.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class ProbabilitySelectCollegeActivity extends BaseActivity implements View.OnClickListener,XListView.a {
    /**
     * Filter panels handed to the drop-down in tab order: level, province, tag. This index matches
     * tabTitles and the positions handled by the tab listener in initDropDownMenu.
     */
    private List<View> menuViews=new ArrayList<>();

    /**
     * Required Intent extra: onCreate finishes when it is empty, and it is sent as the search
     * keyword on every page request.
     */
    private String majorName;

    private LinearLayout noDataLayout;

    private XListView listView;

    private MajorPlanAdapter majorAdapter;

    /**
     * Not used for the search; only passed on to PredictProbabilityActivity.
     */
    private String majorKey;

    /**
     * Intent extra only forwarded to PredictProbabilityActivity; it is unrelated to the type
     * argument of checkPermission.
     */
    private int type;

    /**
     * Page that the next load-more asks for. It moves to p+1 only after a non-empty page arrives,
     * so a failed or empty load-more asks for the same page again.
     */
    private volatile int pageIndex;

    /**
     * Only the first successful, current-generation reply fills the filter menus; later pages and
     * filtered reloads keep those options.
     */
    private volatile boolean firstLoad = true;

    private DropDownMenu dropDownMenu;

    private MenuAdapter<CollegeLevelItem> levelAdapter;

    private MenuAdapter<CollegePlanTaglItem> tagAdapter;

    private MenuAdapter<ProvinceItem> provinceAdapter;

    /**
     * Key is the row position in the menu and value the item at that row. Key 0 is the placeholder
     * row that applyFilterOptions inserts, and loadMajors sends no filter parameter for it.
     */
    private Map.Entry<Integer,CollegeLevelItem> levelEntry;

    private Map.Entry<Integer,CollegePlanTaglItem> tagEntry;

    private Map.Entry<Integer,ProvinceItem> provinceEntry;

    /**
     * Loaded from a resource array; index 0 labels the level tab, 1 the province tab and 2 the tag
     * tab, and a tab falls back to its title when the placeholder row is picked.
     */
    private String[] tabTitles;

    /**
     * Null until a reply carries non-empty levels; it then holds the server list with the
     * placeholder at index 0.
     */
    private List<CollegeLevelItem> levels;

    /**
     * Copies of the server's locations with the placeholder first. Copying keeps the placeholder
     * out of the list stored in AppInfo.selectedProvinces.
     */
    public List<ProvinceItem> provinceItems;

    /**
     * Set in checkPermission and cleared in its onAfter, so taps during a pending permission
     * request are ignored.
     */
    private volatile boolean permissionPending = false;

    /**
     * Defaults to 0; the search sends it only when positive, while the probability request always
     * sends it.
     */
    private int projectId;

    /**
     * True for the first load and after any filter pick; while true the search shows and hides the
     * loading overlay, and onAfter then clears it, so pull-to-refresh and load-more rely on the
     * list's own indicators.
     */
    private volatile boolean needsReload = true;

    /**
     * Bumped each time the list restarts from the first page, so responses to requests made
     * before that are ignored.
     */
    private volatile int loadGeneration;

    /**
     * Reads the extras, wires the list and filter menus, then requests page 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_probability_select_college);
        ImageView back = (ImageView) findViewById(R.id.action_back);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.action_title);
        title.setText("选择院校");
        TextView txtMajor=(TextView) findViewById(R.id.tv_major_name);
        dropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
        noDataLayout = (LinearLayout) findViewById(R.id.no_data);
        listView = (XListView) findViewById(R.id.college_list);
        Intent intent=getIntent();
        type=intent.getIntExtra("type",0);
        projectId = intent.getIntExtra("projectId",0);
        majorName=intent.getStringExtra("majorName");
        // With no major name there is nothing to search, so the screen closes before any view
        // wiring or request.
        if(TextUtils.isEmpty(majorName)){
            finish();
            return;
        }
        majorKey = intent.getStringExtra("majorKey");
        if(!TextUtils.isEmpty(majorName)){
            txtMajor.setText(String.format("专业: %s",majorName));
        }
        majorAdapter = new MajorPlanAdapter(this);
        listView.setAdapter(majorAdapter);
        listView.setXListViewListener(this);
        // Pull-to-refresh is on from the start; load-more stays off until a full page of 20 rows
        // arrives.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions passed by the list include XListView header rows; subtracting their
                // count gives the adapter index. With one header, position 3 gives plan item 2,
                // and tapping the header gives -1, which is ignored.
                int realPostion = (int) (position - listView.getHeaderViewsCount());
                if(realPostion<0){
                    return;
                }
                MajorPlanItem planItem = majorAdapter.getPlanItem(realPostion);
                if(planItem==null){
                    return;
                }
                // The permission check always runs before the probability request; 5 is sent as
                // its type form field.
                checkPermission(5,planItem);
            }
        });
        // Must exist before the first reply, because applyFilterOptions clears and refills it and
        // the province tab reads it.
        provinceItems = new ArrayList<>();
        // Built before the first load so the three menu adapters exist when the first reply
        // reaches applyFilterOptions.
        initDropDownMenu();
        pageIndex = 0;
        loadMajors(0,20);
    }

    /**
     * Builds the level panel. A pick marks needsReload, records the row and item, reloads from
     * page 0, sets the tab text to the level name or, for row 0, to the tab title, then calls
     * dropDownMenu.a().
     */
    private View createLevelMenu(Context context){
        View view = getLayoutInflater().inflate(R.layout.filter_menu,null);
        ListView mListView = (ListView) view.findViewById(R.id.menu_list);
        levelAdapter = new MenuAdapter<>(context);
        mListView.setAdapter(levelAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before a() so the callbacks of the request that a() starts see it and show
                // the loading overlay.
                needsReload = true;
                levelAdapter.setSelectedPosition(position);
                CollegeLevelItem model= (CollegeLevelItem) levelAdapter.getItem(position);
                levelEntry = new MenuEntry<>(position,model);
                a();
                dropDownMenu.setTabText(position==0?tabTitles[0]:levelEntry.getValue().levelName);
                dropDownMenu.a();
            }
        });
        return view;
    }

    /**
     * Builds the tag panel with the same pick sequence as the level panel; the tab falls back to
     * tabTitles[2].
     */
    private View createTagMenu(Context context){
        View view = getLayoutInflater().inflate(R.layout.filter_menu,null);
        ListView mListView = (ListView) view.findViewById(R.id.menu_list);
        tagAdapter = new MenuAdapter<>(context);
        mListView.setAdapter(tagAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                needsReload = true;
                tagAdapter.setSelectedPosition(position);
                CollegePlanTaglItem item= (CollegePlanTaglItem) tagAdapter.getItem(position);
                tagEntry = new MenuEntry<>(position,item);
                a();
                dropDownMenu.setTabText(position==0?tabTitles[2]:tagEntry.getValue().name);
                dropDownMenu.a();
            }
        });
        return view;
    }

    /**
     * Builds the province panel; unlike the other two it sets the tab text before reloading,
     * falling back to tabTitles[1].
     */
    private View createProvinceMenu(Context context){
        View view = getLayoutInflater().inflate(R.layout.filter_menu,null);
        ListView mListView = (ListView) view.findViewById(R.id.menu_list);
        provinceAdapter = new MenuAdapter<>(context);
        mListView.setAdapter(provinceAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                needsReload = true;
                provinceAdapter.setSelectedPosition(position);
                ProvinceItem provinceItem= (ProvinceItem) provinceAdapter.getItem(position);
                provinceEntry = new MenuEntry<>(position,provinceItem);
                dropDownMenu.setTabText(position==0?tabTitles[1]:provinceEntry.getValue().name);
                a();
                dropDownMenu.a();
            }
        });
        return view;
    }

    /**
     * Panel creation order fixes the tab indexes used below and in tabTitles: 0 level, 1 province,
     * 2 tag.
     */
    private void initDropDownMenu() {
        tabTitles = getResources().getStringArray(R.array.filter_probability_tab);

        View lMenu = createLevelMenu(this);
        View pMenu = createProvinceMenu(this);
        View tMenu=createTagMenu(this);

        menuViews.add(lMenu);
        menuViews.add(pMenu);
        menuViews.add(tMenu);

        dropDownMenu.a(Arrays.asList(tabTitles),menuViews);
        // On each tab tap the matching adapter is refilled from the current lists, so options that
        // arrived after the menu was built appear, and a previous pick is reselected by its stored
        // row position.
        dropDownMenu.setOnTabItemClickListener(new DropDownMenu.b() {
            @Override
            public void a(int position) {
                if(position==0){
                    if(levelEntry!=null){
                        levelAdapter.setItemsAndSelection(levels,levelEntry.getKey());
                    }else{
                        levelAdapter.setItems(levels);
                    }
                    levelAdapter.notifyDataSetChanged();
                }else if(position==2){
                    if(tagEntry!=null){
                        tagAdapter.setItemsAndSelection(AppInfo.collegePlanTags,tagEntry.getKey());
                    }else{
                        tagAdapter.setItems(AppInfo.collegePlanTags);
                    }
                    tagAdapter.notifyDataSetChanged();
                }else if(position==1){
                    if(provinceEntry!=null){
                        provinceAdapter.setItemsAndSelection(provinceItems,provinceEntry.getKey());
                    }else{
                        provinceAdapter.setItems(provinceItems);
                    }
                    provinceAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    // Reload the list from the first page
    @Override
    public void a() {
        // Bumped before the request so a reply still pending from an earlier page or filter
        // carries an older generation and is dropped.
        loadGeneration++;
        pageIndex = 0;
        loadMajors(0,20);
    }

    /**
     * Posts page p of size s with the current filters. Optional fields are added only when set:
     * projectId when positive, and each filter only when its entry key is above 0. The level
     * filter sends the item's level field while tag and province send id; picking level row 2
     * sends levels.get(2).level as levelId.
     */
    private void loadMajors(final int p,int s){
        // Captured at send time and compared when the reply arrives.
        final int generation = loadGeneration;
        final String sn = WishPreferences.getSn();
        // With no sn no request is made and the screen finishes after starting LoginActivity.
        if(TextUtils.isEmpty(sn)){
            startActivity(new Intent(this,LoginActivity.class));
            finish();
        }else {
            Map<String,String> map = new HashMap<>();
            map.put("p",""+p);
            map.put("s",""+s);
            if(projectId>0){
                map.put("projectId", String.valueOf(projectId));
            }
            if(!TextUtils.isEmpty(majorName)){
                map.put("keyword",majorName);
            }
            if(tagEntry!=null&&tagEntry.getKey()>0){
                map.put("tagId", tagEntry.getValue().id +"");
            }
            if(levelEntry!=null&&levelEntry.getKey()>0){
                map.put("levelId", levelEntry.getValue().level +"");
            }
            if(provinceEntry!=null&&provinceEntry.getKey()>0){
                map.put("provinceId", provinceEntry.getValue().id +"");
            }
            PostFormBuilder builder = HttpUtils.post().url("https://api.admission.example/api/2.0/admission/search/major/index.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson());
            builder.params(map)
                    .build()
                    .execute(new JsonCallback() {
                        public void handleResponse(ResultInfo response,int id) {
                            // A reply from an older generation leaves the list, pageIndex and the
                            // menus untouched.
                            if(generation!=loadGeneration){
                                return;
                            }
                            if(response!=null&&response.status==1&&response.result!=null){
                                MajorPlanInfo majorPlanInfo = JSONObject.parseObject(response.result.toString(),MajorPlanInfo.class);
                                // firstLoad is cleared even when the result parses to null, so the
                                // menus are never filled from a later reply.
                                if(firstLoad){
                                    applyFilterOptions(majorPlanInfo);
                                    firstLoad = false;
                                }
                                if(majorPlanInfo !=null&&majorPlanInfo.list!=null&&majorPlanInfo.list.size()>0){
                                    pageIndex = p+1;
                                    // Page 0 replaces the list and scrolls to the top; later pages
                                    // append.
                                    if(p==0){
                                        majorAdapter.setItems(majorPlanInfo.list);
                                        majorAdapter.notifyDataSetChanged();
                                        listView.setSelection(0);
                                    }else{
                                        majorAdapter.addItems(majorPlanInfo.list);
                                        majorAdapter.notifyDataSetChanged();
                                    }
                                    // A full page means more rows may follow. With 20 rows
                                    // load-more is turned on and the next b() asks for page p+1;
                                    // with 7 rows it is turned off. The check uses the fixed 20,
                                    // not s.
                                    if(majorPlanInfo.list.size() >=20){
                                        listView.setPullLoadEnable(true);
                                    }else{
                                        listView.setPullLoadEnable(false);
                                    }
                                }else{
                                    // An empty first page clears the list so onAfter shows the
                                    // no-data layout; an empty later page keeps the rows already
                                    // shown.
                                    if(p==0){
                                        majorAdapter.setItems(null);
                                        majorAdapter.notifyDataSetChanged();
                                    }
                                    listView.setPullLoadEnable(false);
                                }
                            }else{
                                // A failed status or missing result is treated like an empty page,
                                // and when status is 0 the server's msg is shown.
                                listView.setPullLoadEnable(false);
                                if(p==0){
                                    majorAdapter.setItems(null);
                                    majorAdapter.notifyDataSetChanged();
                                }
                                if(response!=null&&response.status==0){
                                    TipUtils.showToast(ProbabilitySelectCollegeActivity.this,response.msg);
                                }
                            }

                        }

                        @Override
                        public void onBefore(Request request,int id) {
                            super.onBefore(request,id);
                            // Only reloads flagged by needsReload show the overlay; onAfter clears
                            // the flag after hiding it.
                            if(needsReload){
                                showLoading();
                            }
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            if(needsReload){
                                hideLoading();
                                needsReload = false;
                            }
                            // Both indicators are stopped whichever gesture started the request.
                            listView.stopRefresh();
                            listView.stopLoadMore();

                            // The no-data layout follows the adapter count after each finished
                            // request, errors included.
                            if(majorAdapter.getCount()==0){
                                noDataLayout.setVisibility(View.VISIBLE);
                            }else{
                                noDataLayout.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // When NetworkErrorHandler.handle returns false, a generic error toast
                            // is shown instead.
                            if(!NetworkErrorHandler.handle(ProbabilitySelectCollegeActivity.this,e)){
                                TipUtils.showToast(ProbabilitySelectCollegeActivity.this,getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void onResponse(Object o, int id) {
                            handleResponse((ResultInfo) o, id);
                        }
                    });
        }
    }

    /**
     * Each of the three option lists is replaced only when the reply carries a non-empty one. A
     * placeholder with id -1 goes to index 0, so server item i shows at row i+1, and that row is
     * the key stored in the filter entries. After filling, row 0 of each menu is marked selected.
     */
    private void applyFilterOptions(MajorPlanInfo majorPlanInfo) {
        if(majorPlanInfo==null){
            return;
        }
        if(majorPlanInfo.levels!=null&&majorPlanInfo.levels.size() >0){
            levels = majorPlanInfo.levels;
            CollegeLevelItem model = new CollegeLevelItem(-1,"不限");
            levels.add(0,model);
            if(levelEntry!=null){
                levelAdapter.setItemsAndSelection(levels,levelEntry.getKey());
            }else{
                levelAdapter.setItems(levels);
            }
            levelAdapter.setSelectedPosition(0);
        }
        if(majorPlanInfo.tags!=null&&majorPlanInfo.tags.size()>0){
            // Static shared list, also read by the tag tab listener; the placeholder is inserted
            // into this shared list itself.
            AppInfo.collegePlanTags = majorPlanInfo.tags;
            CollegePlanTaglItem item = new CollegePlanTaglItem(-1,"不限");
            AppInfo.collegePlanTags.add(0,item);
            if(tagEntry!=null){
                tagAdapter.setItemsAndSelection(AppInfo.collegePlanTags,tagEntry.getKey());
            }else{
                tagAdapter.setItems(AppInfo.collegePlanTags);
            }
            tagAdapter.setSelectedPosition(0);
        }
        if(majorPlanInfo.locations!=null&&majorPlanInfo.locations.size()>0){
            // Stores the server list without the placeholder; only the copies in provinceItems get
            // it.
            AppInfo.selectedProvinces = majorPlanInfo.locations;
            provinceItems.clear();
            for(ProvinceItem item:majorPlanInfo.locations){
                ProvinceItem cloneItem = new ProvinceItem(item.id,item.name);
                provinceItems.add(cloneItem);
            }
            ProvinceItem item = new ProvinceItem(-1,"不限");
            provinceItems.add(0,item);
            if(provinceEntry!=null){
                provinceAdapter.setItemsAndSelection(provinceItems,provinceEntry.getKey());
            }else{
                provinceAdapter.setItems(provinceItems);
            }
            provinceAdapter.setSelectedPosition(0);
        }
    }

    // Load the next page
    @Override
    public void b() {
        // Uses pageIndex without bumping loadGeneration, so a filter reload started meanwhile
        // makes this reply stale.
        loadMajors(pageIndex,20);
    }

    @Override
    public void onBackPressed() {
        // When dropDownMenu.b() reports true, back goes to dropDownMenu.a() and the screen stays
        // open.
        if (dropDownMenu.b()) {
            dropDownMenu.a();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // The back arrow is the only view that registers this listener.
        switch (view.getId()){
            case R.id.action_back:
                finish();
                break;
        }
    }

    /**
     * Sends type as a form field; a successful reply is handed to handlePermission together with
     * the tapped item, and a status-0 reply shows the server's msg.
     */
    private void checkPermission(final int type,final MajorPlanItem item){
        if(permissionPending){
            return;
        }
        permissionPending = true;
        final String sn = WishPreferences.getSn();
        if(TextUtils.isEmpty(sn)){
            startActivity(new Intent(this,LoginActivity.class));
            finish();
        }else {
            Map<String,String> map = new HashMap<>();
            map.put("type",String.valueOf(type));
            PostFormBuilder builder = HttpUtils.post().url("https://api.admission.example/api/2.0/admission/vip/restrictions/show.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson());
            builder.params(map)
                    .build()
                    .execute(new JsonCallback() {
                        public void handleResponse(ResultInfo response, int id) {
                            if(response!=null&&response.status==1&&response.result!=null){
                                PermissionInfo permissionInfo = JSONObject.parseObject(response.result.toString(),PermissionInfo.class);
                                handlePermission(permissionInfo,item);
                            }else if(response!=null&&response.status==0){
                                TipUtils.showToast(ProbabilitySelectCollegeActivity.this,response.msg);
                            }
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            showLoading();
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            hideLoading();
                            permissionPending = false;
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if(!NetworkErrorHandler.handle(ProbabilitySelectCollegeActivity.this,e)){
                                TipUtils.showToast(ProbabilitySelectCollegeActivity.this,getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void onResponse(Object o, int id) {
                            handleResponse((ResultInfo) o, id);
                        }
                    });
        }
    }

    /**
     * Checks in order: unlimited membership loads at once; otherwise a positive remaining count
     * asks for confirmation; otherwise level 0 or 1 offers the VIP page. Any other level with
     * nothing remaining does nothing, and a missing membership shows a failure toast.
     */
    private void handlePermission(PermissionInfo permissionInfo, MajorPlanItem item) {
        if(permissionInfo!=null&&permissionInfo.membership!=null){
            if(permissionInfo.membership.unlimit){
                loadProbability(item.id,item.universityId,item);
            }else if(permissionInfo.membership.remain>0){
                showRemainDialog(String.valueOf(permissionInfo.membership.remain),item);
            }else if(permissionInfo.membership.level==0||permissionInfo.membership.level==1){
                showVipDialog();
            }
        }else{
            TipUtils.showToast(this,"获取权限信息失败!");
        }
    }

    /**
     * Cancel only dismisses; OK dismisses and then runs loadProbability for the item.
     */
    private void showRemainDialog(String num,final MajorPlanItem item) {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title));
        builder.setMessage("还剩"+num+"次查看机会，确定要查看吗?");
        builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                loadProbability(item.id,item.universityId,item);
            }
        });
        builder.create().show();
    }

    /**
     * OK opens VIPOpenActivity with the from extra 7 and logs an AVAnalytics event; cancel only
     * dismisses.
     */
    private void showVipDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title));
        builder.setMessage("免费次数已用完，开通VIP可查看该数据，包括更多收费功能。");
        builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent openVIP = new Intent(ProbabilitySelectCollegeActivity.this,VIPOpenActivity.class);
                openVIP.putExtra("from",7);
                startActivity(openVIP);
                AVAnalytics.onEvent(ProbabilitySelectCollegeActivity.this,"3ProbabilitySelectCollegeListVip");
            }
        });
        builder.create().show();
    }

    /**
     * The rankingId argument carries the item's universityId and is sent as universityId; type is
     * fixed at 2. On success the plan item's fields are copied into an EnrollCollegeItem and both
     * are passed on with the predicted probability and advice type.
     */
    private void loadProbability(String id,String rankingId,final MajorPlanItem item) {
        final String sn = WishPreferences.getSn();
        if(TextUtils.isEmpty(sn)){
            startActivity(new Intent(this,LoginActivity.class));
            finish();
        }else {
            Map<String,String> map = new HashMap<>();
            map.put("id",id);
            map.put("type","2");
            map.put("universityId",rankingId);
            map.put("projectId",String.valueOf(projectId));
            PostFormBuilder builder = HttpUtils.post().url("https://api.admission.example/api/2.0/admission/predicted/probability/major/show.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson());
            builder.params(map)
                    .build()
                    .execute(new JsonCallback() {
                        public void handleResponse(ResultInfo response, int id) {
                            if(response!=null&&response.status==1&&response.result!=null){
                                PrecastCollegeProbabilityInfo precastCollegeProbabilityInfo = JSONObject.parseObject(response.result.toString(),PrecastCollegeProbabilityInfo.class);
                                if(precastCollegeProbabilityInfo!=null){
                                    Bundle bundle = new Bundle();
                                    EnrollCollegeItem item2 = new EnrollCollegeItem();
                                    item2.id = item.id;
                                    item2.universityId = item.universityId;
                                    item2.name = item.universityName;
                                    item2.levelName = item.levelName;
                                    item2.level = item.level;
                                    bundle.putParcelable("collegeItem",item2);
                                    bundle.putParcelable("planMajorItem",item);
                                    Intent intent = new Intent(ProbabilitySelectCollegeActivity.this,PredictProbabilityActivity.class);
                                    intent.putExtras(bundle);
                                    intent.putExtra("majorKey",majorKey);
                                    intent.putExtra("proba_value",precastCollegeProbabilityInfo.probability);
                                    intent.putExtra("proba_type",precastCollegeProbabilityInfo.adviceType);
                                    intent.putExtra("type",type);
                                    intent.putExtra("majorCollege",1);//从专业找院校跳转过去的
                                    intent.putExtra("projectId",projectId);
                                    // True when predictedLineComplete is at least 100: 100 gives
                                    // true, 99 gives false.
                                    intent.putExtra("isPrepared",precastCollegeProbabilityInfo.predictedLineComplete >=100);
                                    startActivity(intent);
                                    AVAnalytics.onEvent(ProbabilitySelectCollegeActivity.this,"3ProbabilitySelectCollegeList","success");
                                }else{
                                    TipUtils.showToast(ProbabilitySelectCollegeActivity.this,getString(R.string.other_error));
                                }
                            }else if(response!=null&&response.status==0){
                                // For status 0 this code shows a fixed message; any other code
                                // shows the server's msg.
                                if(response.code==410202){
                                    TipUtils.showToast(ProbabilitySelectCollegeActivity.this,"数据源准备中...");
                                }else{
                                    TipUtils.showToast(ProbabilitySelectCollegeActivity.this,response.msg);
                                }
                            }
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            showLoading();
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            hideLoading();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if(!NetworkErrorHandler.handle(ProbabilitySelectCollegeActivity.this,e)){
                                TipUtils.showToast(ProbabilitySelectCollegeActivity.this,getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void onResponse(Object o, int id) {
                            handleResponse((ResultInfo) o, id);
                        }
                    });
        }
    }
}
