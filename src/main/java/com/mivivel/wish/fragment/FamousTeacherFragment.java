package com.mivivel.wish.fragment;

import com.mivivel.wish.activity.PlayFragment;

/**
 * 名师讲堂：名师直播列表，即 PlayFragment（ClassFragment 的第一个选项卡也是它）。
 */
public class FamousTeacherFragment extends PlayFragment {
}
