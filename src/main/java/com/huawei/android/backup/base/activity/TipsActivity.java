/*
 * Shows a fixed list of help questions, each with its answer already expanded. onUiReady fills two
 * parallel lists, questions and answers, whose matching indices belong to the same question.
 * initData3 inflates the layout and attaches a RecyclerView with a non-scrolling layout manager
 * and an adapter that reads those lists. The lists must exist before the adapter is asked for its
 * item count, because getItemCount reads questions directly.
 */
package com.huawei.android.backup.base.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.StringIds2;
import app.ui.util.ViewUtils;

import com.huawei.android.common.activity.BaseActivity;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TipsActivity extends BaseActivity {
    /**
     * 问题列表
     */
    public HwRecyclerView questionList;
    /**
     * Parallel to answers: index i in each list belongs to the same question, and addQuestion
     * keeps them aligned by appending to both.
     */
    public List<String> questions;
    public List<List<String>> answers;

    /**
     * Arrays.asList wraps the array as a fixed-size list, and only its first entry is ever shown.
     */
    public final void addQuestion(String question, String[] answer) {
        questions.add(question);
        answers.add(Arrays.asList(answer));
    }

    @Override
    public String getCustomTitle() {
        return getString(StringIds2.tips_app_name);
    }

    @Override
    public void onUiReady() {
        // Both lists are recreated on each call, so repeated calls rebuild the same two entries
        // instead of appending duplicates.
        questions = new ArrayList<>();
        answers = new ArrayList<>();
        // 添加问题及答案
        addQuestion(getString(StringIds2.question1), new String[]{getString(StringIds2.new_answer1_local)});
        addQuestion(getString(StringIds2.question4), new String[]{getString(StringIds2.answer4)});
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        // Home finishes the activity but still passes the item to the superclass, whose result is
        // returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void initViews() {
        actionBar = getActionBar();
        String title = getCustomTitle();
        if (title != null && actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    @Override
    public void initData3() {
        setContentView(LayoutRes.tip_activity);
        questionList = ViewUtils.findActivityView(this, IdRes.question_list);
        // 创建布局管理器
        NonScrollingLayoutManager linearLayoutManager = new NonScrollingLayoutManager(this);
        // 设置布局管理器
        questionList.setLayoutManager(linearLayoutManager);
        // 设置适配器
        QuestionAdapter questionAdapter = new QuestionAdapter();
        questionList.setAdapter(questionAdapter);
    }

    @Override
    public void onBackupAction(String intentAction) {

    }

    /**
     * 自定义的LinearLayoutManager
     */
    static class NonScrollingLayoutManager extends LinearLayoutManager {
        public NonScrollingLayoutManager(Context context) {
            super(context);
        }

        /**
         * The list never scrolls by itself.
         */
        @Override
        public boolean canScrollVertically() {
            return false;
        }
    }

    /**
     * 适配器类
     */
    class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {
        @NonNull
        @Override
        public QuestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with attachToRoot set to false, so the RecyclerView adds the row itself
            // while the parent still supplies the layout params.
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    LayoutRes.tips_item_expandablelistview_group, parent, false);
            return new QuestionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull QuestionViewHolder holder, int position) {
            // 直接展开答案
            holder.groupTitle.setText(questions.get(position)); // 设置问题
            // Each entry needs at least one answer, since only index 0 is read.
            holder.childText.setText(answers.get(position).get(0)); // 显示答案

            // Only row 0 hides its top divider; this code leaves the divider's visibility
            // untouched on other rows.
            if (position == 0) {
                holder.topLine.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return questions.size();
        }

        /**
         * 第一级问题视图
         */
        class QuestionViewHolder extends RecyclerView.ViewHolder {
            public HwTextView groupTitle;
            public HwTextView childText;
            public HwTextView topLine;

            /**
             * Looks up the three row views once, so binding only has to set text and visibility.
             */
            public QuestionViewHolder(@NonNull View itemView) {
                super(itemView);
                groupTitle = ViewUtils.findView(itemView, IdRes.tv_group);
                childText = ViewUtils.findView(itemView, IdRes.tv_child);
                topLine = ViewUtils.findView(itemView, IdRes.line_top);
            }
        }
    }
}
