/*
 * Completes a question slide-down on a SponsoredArticle. It hides the slid view, re-enables the
 * three question buttons and restores the icons of the slot in animator.index. It then re-anchors
 * the view to the parent bottom and reloads the article's questions from the database into
 * questionData and questionObjects. Last, it either shows the next question or hides the question
 * container.
 */
package com.SyleNex.practice.articemeaning;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.database.entity.DescriptionGameQuestionDB;

import org.json.JSONArray;
import org.json.JSONException;

public class QuestionSlideEndListener extends CAAnimationListener
{
    public final QuestionSlideAnimator animator;

    public QuestionSlideEndListener(QuestionSlideAnimator questionSlideAnimator)
    {
        this.animator = questionSlideAnimator;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        animator.article.questionsRevealed = false;
        // The slide used fillAfter, so its transform is cleared before the view is hidden and
        // re-anchored; otherwise the view would keep the translated offset.
        animator.view.clearAnimation();
        animator.view.setVisibility(View.INVISIBLE);

        animator.article.question1Button.setVisibility(View.VISIBLE);
        animator.article.question2Button.setVisibility(View.VISIBLE);
        animator.article.question3Button.setVisibility(View.VISIBLE);

        // Status 1 or 2 brings back the icon and coin text of the slot that slid; the other slots
        // are left as they are.
        if(animator.article.currentQuestionStatus == 1 || animator.article.currentQuestionStatus == 2){
            if(animator.index == 1){
                animator.article.question1Icon.setVisibility(View.VISIBLE);
                animator.article.question1CoinText.setVisibility(View.VISIBLE);
            }
            else if(animator.index == 2){
                animator.article.question2Icon.setVisibility(View.VISIBLE);
                animator.article.question2CoinText.setVisibility(View.VISIBLE);
            }
            else if(animator.index == 3){
                animator.article.question3Icon.setVisibility(View.VISIBLE);
                animator.article.question3CoinText.setVisibility(View.VISIBLE);
            }
        }

        animator.article.question1Button.setEnabled(true);
        animator.article.question2Button.setEnabled(true);
        animator.article.question3Button.setEnabled(true);

        // An unanswered question has its slot's label cleared and its icon shown again.
        if(!animator.article.answered){

            if(animator.index == 1){
                animator.article.question1Button.setText("");
                animator.article.question1Icon.setVisibility(View.VISIBLE);
            }
            else if(animator.index == 2){
                animator.article.question2Button.setText("");
                animator.article.question2Icon.setVisibility(View.VISIBLE);
            }
            else if(animator.index == 3){
                animator.article.question3Button.setText("");
                animator.article.question3Icon.setVisibility(View.VISIBLE);
            }
        }



        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) animator.view.getLayoutParams();
        // In RelativeLayout, a rule value of 0 removes the rule, so the view drops its top anchor
        // and sits on the parent's bottom.
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        animator.view.setLayoutParams(lp);

        JSONArray levelDataArray = DescriptionGameQuestionDB.getQuestionDataFromTable(animator.article.articleId, null);
        animator.article.questionData = levelDataArray;
        Log.d("DescriptionHW", "levelDataArray is bval: " + animator.article.questionData);
        animator.article.questionObjects = new JSONArray();
        // Only the first three questions are copied. With fewer stored, getJSONObject throws for
        // the missing indices, and the caught error leaves questionObjects shorter.
        for (int i=0;i<3;i++)
        {
            try {
                animator.article.questionObjects.put(animator.article.questionData.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A pending back press is consumed here: the flag is cleared and the container hidden
        // instead of showing another question.
        if (!animator.article.answered && !animator.article.backPressRequested)
        {
            animator.article.showNextQuestion();
        } else {
            animator.article.backPressRequested = false;
            animator.article.questionContainer.setVisibility(View.GONE);
        }
    }
}
