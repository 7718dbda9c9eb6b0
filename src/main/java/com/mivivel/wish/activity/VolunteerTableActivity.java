/*
 * Shows the signed-in user's saved volunteer plans in a list and lets them open a plan or delete
 * it by swiping. Each onResume rebuilds planItems: for area id 50 it first adds a local draft read
 * from storage, then loadPlans fetches the server list, sorts it and appends it, so a draft stays
 * at the top. A swipe records the row index and item in swipedPosition and pendingItem. Once the
 * dialog is confirmed the row is removed at once, and deletePlan's callbacks put it back at that
 * index if the server refuses or the request fails. Without a stored sn, both network paths open
 * LoginActivity and close this screen.
 */
package com.mivivel.wish.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.VolunteerTableAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.listener.CountChangeListener;
import com.mivivel.wish.model.PlanParamItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.WishPlanInfo;
import com.mivivel.wish.model.WishPlanItem;
import com.mivivel.wish.model.WishPlanItemSort;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.ObjectStorage;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.CommonDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class VolunteerTableActivity extends BaseActivity implements View.OnClickListener {

    private VolunteerTableAdapter planAdapter;
    private LinearLayout emptyView;

    /**
     * Index of the row being swiped, read again later by the dialog buttons and by deletePlan's
     * callbacks to remove, refresh or re-insert that same row.
     */
    private int swipedPosition;
    /**
     * Area id read once in onCreate; the value 50 turns on the local draft row and sends clicks to
     * VolunteerZJPlanActivity.
     */
    private int applyType;
    /**
     * Rows rebuilt on each onResume: cleared, optionally given the draft, then extended with the
     * server list before being handed to the adapter.
     */
    private ArrayList<WishPlanItem> planItems;
    /**
     * Item taken out by the last swipe, kept so it can be re-inserted at swipedPosition if the
     * delete does not go through.
     */
    private WishPlanItem pendingItem;

    /**
     * 判断用户是否登录，并加载我的方案列表
     */
    private void loadPlans() {
        // An empty sn means the user is not logged in, so the screen hands off to LoginActivity
        // and finishes instead of requesting plans.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(VolunteerTableActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            // The callback below passes planItems to the adapter on every outcome, so a draft row
            // added by onResume still shows when the server returns nothing or fails.
            HttpUtils.post().url("https://api.volunteer.example/api/2.0/apply4college/plan/index.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .build()
                    .execute(new JsonCallback() {
                        public void handleResponse(ResultInfo resultInfo, int id) {
                            // Only status 1 with a non-null result counts as success; anything
                            // else just shows planItems as they already are.
                            if (resultInfo != null && resultInfo.status == 1 && resultInfo.result != null) {
                                String result = resultInfo.result.toString();
                                WishPlanInfo myWishPlanInfo = JSONObject.parseObject(result, WishPlanInfo.class);
                                if (myWishPlanInfo != null && myWishPlanInfo.list != null && myWishPlanInfo.list.size() > 0) {
                                    List<WishPlanItem> myPlanItems = myWishPlanInfo.list;
                                    // Only the server list is sorted, before it is appended, so a
                                    // draft added earlier by onResume keeps index 0.
                                    Collections.sort(myPlanItems, new WishPlanItemSort());
                                    planItems.addAll(myPlanItems);
                                    planAdapter.setItems(planItems);
                                    planAdapter.notifyDataSetChanged();
                                } else {
                                    planAdapter.setItems(planItems);
                                    planAdapter.notifyDataSetChanged();
                                }
                            } else {
                                planAdapter.setItems(planItems);
                                planAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            hideLoading();
                            // Runs after both success and error, so the empty view matches the
                            // final row count: no draft and an empty server list gives 0 rows and
                            // shows it.
                            if (planAdapter.getItemCount() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            showLoading();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // The adapter still gets planItems so a local draft stays visible; the
                            // toast appears only when NetworkErrorHandler did not handle the
                            // exception itself.
                            planAdapter.setItems(planItems);
                            planAdapter.notifyDataSetChanged();
                            if (!NetworkErrorHandler.handle(VolunteerTableActivity.this, e)) {
                                TipUtils.showToast(VolunteerTableActivity.this, getString(R.string.get_mine_program_failure));
                            }
                        }

                        @Override
                        public void onResponse(ResultInfo response, int id) {
                            handleResponse(response, id);
                        }
                    });
        }
    }


    /**
     * 删除方案
     */
    private void deletePlan(int id) {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(VolunteerTableActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Sends the plan id as a form parameter. The row has already been removed from the
            // list before this call, so the callbacks only confirm or roll back that removal.
            HttpUtils.post().url("https://api.volunteer.example/api/2.0/apply4college/plan/delete.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addParams("id", String.valueOf(id))
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .build().execute(new JsonCallback() {
                public void handleResponse(ResultInfo resultInfo, int id) {
                    if (resultInfo != null && resultInfo.status == 1 && resultInfo.result != null) {
                        String deleteMsg = getString(R.string.delete_success);
                        TipUtils.showToast(VolunteerTableActivity.this, deleteMsg);
                        // The list already lacks the deleted row, so an empty list here means the
                        // last plan was removed and the empty view is shown.
                        if (planAdapter.getItems() != null && planAdapter.getItems().size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else if (resultInfo != null && resultInfo.status == 0) {
                        TipUtils.showToast(VolunteerTableActivity.this, resultInfo.msg);
                        planAdapter.getItems().add(swipedPosition, pendingItem);
                        planAdapter.notifyItemInserted(swipedPosition);
                    }
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                    hideLoading();
                }

                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);
                    showLoading();
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // A failed request restores the removed row at its old index, the same
                    // rollback as a status 0 reply.
                    planAdapter.getItems().add(swipedPosition, pendingItem);
                    planAdapter.notifyItemInserted(swipedPosition);
                    if (!NetworkErrorHandler.handle(VolunteerTableActivity.this, e)) {
                        TipUtils.showToast(VolunteerTableActivity.this, getString(R.string.delete_mine_program_failure));
                    }
                }

                @Override
                public void onResponse(ResultInfo response, int id) {
                    handleResponse(response, id);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; it closes the screen.
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volunteer_table);

        TextView actionTitle = (TextView) findViewById(R.id.action_title);
        ImageView actionBack = (ImageView) findViewById(R.id.action_back);

        actionTitle.setText(R.string.volunteer_table);

        actionBack.setOnClickListener(this);

        emptyView = (LinearLayout) findViewById(R.id.ll_no_data);

        applyType = WishPreferences.getAreaId(this);

        planAdapter = new VolunteerTableAdapter(this);
        RecyclerView wishList = (RecyclerView) findViewById(R.id.recy_wish);
        wishList.setLayoutManager(new LinearLayoutManager(this));
        wishList.setLongClickable(false);
        // Created here so onResume, which runs after onCreate, can clear and fill it.
        planItems = new ArrayList<>();

        wishList.setAdapter(planAdapter);
        // Drag flags are passed, but isLongPressDragEnabled and onMove turn dragging off, so only
        // START and END swipes act on rows.
        ItemTouchHelper helper = new ItemTouchHelper(new SwipeDeleteCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                ItemTouchHelper.START | ItemTouchHelper.END));
        helper.attachToRecyclerView(wishList);

        planAdapter.setOnItemClickListener(new CountChangeListener() {
            @Override
            public void onCountChanged(int position) {
                Intent intent;
                WishPlanItem planItem = planAdapter.getItem(position);
                // For area id 50, the draft row (status -1) opens the ZJ plan screen with wishFrom
                // 7 and no id, while saved plans pass wishFrom 2 with their name and id; other
                // areas always use VolunteerPlanActivity with wishFrom 2.
                if (applyType == 50) {
                    intent = new Intent(VolunteerTableActivity.this, VolunteerZJPlanActivity.class);
                    if (planItem.status == -1) {
                        intent.putExtra("wishFrom", 7);
                    } else {
                        intent.putExtra("wishFrom", 2);
                        intent.putExtra("wishName", planItem.name);
                        intent.putExtra("id", planItem.id);

                    }
                } else {
                    intent = new Intent(VolunteerTableActivity.this, VolunteerPlanActivity.class);
                    intent.putExtra("wishFrom", 2);
                    intent.putExtra("wishName", planItem.name);
                    intent.putExtra("id", planItem.id);
                }

                // Plans with status above 1 open read-only; the same threshold blocks their
                // deletion in onSwiped.
                intent.putExtra("canUpdate",
                        (planItem.status <= 1));
                intent.putExtra("designType", planItem.source);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first so repeated resumes do not stack draft or server rows; loadPlans refills
        // it.
        planItems.clear();

        if (applyType == 50) {
            try {
                // Reads the stored draft as a JSON string; a read or parse problem, or an empty
                // batchlist making get(0) throw, lands in the catch below.
                String objectVolunteer = (String) ObjectStorage.readObjectFromFile(this, "volunteer");
                PlanParamItem planParamItem = JSONObject.parseObject(objectVolunteer, PlanParamItem.class);

                if (planParamItem != null) {
                    WishPlanItem wishPlanItem = new WishPlanItem();
                    // The draft row takes its level data from the first batch only.
                    wishPlanItem.levelName = planParamItem.batchlist.get(0).levelName;
                    wishPlanItem.level = planParamItem.batchlist.get(0).level;
                    wishPlanItem.name = "志愿草稿";
                    // Status -1 marks the row as the local draft: a click opens it as a draft, and
                    // a confirmed swipe clears storage instead of calling deletePlan.
                    wishPlanItem.status = -1;
                    wishPlanItem.source = planParamItem.designType;
                    planItems.add(wishPlanItem);
                }
            } catch (Exception e) {
                // Any failure discards the stored draft by writing null, so the same data is not
                // read again on the next resume.
                ObjectStorage.writeObjectToFile(this, "volunteer", null);
                TipUtils.showToast(this, "获取草稿失败");
            }
        }

        // Runs after the draft is added, so server plans are appended behind it.
        loadPlans();
    }

    /**
     * Swipe handler that asks for confirmation before removing a row and fades the row while it
     * slides.
     */
    private class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {

        public SwipeDeleteCallback(int dragDirs, int swipeDirs) {
            super(dragDirs, swipeDirs);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(final RecyclerView.ViewHolder viewHolder, int direction) {
            final List<WishPlanItem> items = planAdapter.getItems();
            if (items != null && items.size() > 0) {
                // Position and item go into the activity's fields because the dialog buttons and
                // the network callbacks use them later.
                swipedPosition = viewHolder.getAdapterPosition();
                pendingItem = items.get(swipedPosition);

                // Plans with status above 1 cannot be deleted; notifyItemChanged rebinds the
                // swiped row so it returns to its place.
                if (pendingItem.status > 1) {
                    TipUtils.showToast(VolunteerTableActivity.this, getString(R.string.not_delete_program));
                    planAdapter.notifyItemChanged(swipedPosition);
                } else {
                    CommonDialog.Builder builder = new CommonDialog.Builder(VolunteerTableActivity.this);
                    builder.setTitle(getString(R.string.dialog_title))
                            .setMessage(getString(R.string.sure_delete));
                    builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // The row is removed before any network call; deletePlan's callbacks
                            // re-insert pendingItem here if the server refuses or the request
                            // fails.
                            items.remove(swipedPosition);

                            if (pendingItem.status == -1) {
                                // The draft exists only in local storage, so clearing the file is
                                // the whole delete.
                                ObjectStorage.writeObjectToFile(VolunteerTableActivity.this, "volunteer", null);
                            } else {
                                deletePlan(pendingItem.id);
                            }


                            planAdapter.notifyItemRemoved(swipedPosition);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // Cancel rebinds the row so it comes back from its swiped-away
                            // position.
                            planAdapter.notifyItemChanged(swipedPosition);
                        }
                    });
                    builder.create().show();
                }
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                // Fades the row as it moves: for a row 1000 pixels wide swiped 250 pixels, alpha
                // is 1 - 250/1000 = 0.75, reaching 0 at full width.
                float alpha = 1 - Math.abs(dX) / viewHolder.itemView.getWidth();
                viewHolder.itemView.setAlpha(alpha);
                viewHolder.itemView.setTranslationX(dX);
            } else {
                // Other action states keep the default drawing.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }
    }
}
