/*
 * Fills the help page with two question-and-answer pairs, the first answer formatted with the
 * value from getVersionName.
 */
package com.huawei.android.backup.activity;

import com.huawei.KoBackup.R;
import com.huawei.android.backup.base.activity.TipsActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 备份助手帮助界面
 *
 */
public class CloudTipsActivity extends TipsActivity {

    /**
     * 加载数据
     */
    @Override
    protected void initData() {
        // The lists are rebuilt on each call, so calling again does not duplicate entries, and
        // questions and answers stay paired by index.
        questions = new ArrayList<>();
        answers = new ArrayList<>();
        addQuestionAnswer(getString(R.string.question1),
                new String[]{getString(R.string.new_answer1, getVersionName())});
        addQuestionAnswer(getString(R.string.question3), new String[]{getString(R.string.answer3)});
    }

    private void addQuestionAnswer(String question, String[] answer) {
        questions.add(question);
        answers.add(Arrays.asList(answer));
    }
}
