/*
 * Shows a quiz in a ViewPager2, one question per page with four options labelled A to D. Tapping
 * an option stores its letter on the bound DataBean through setAnswerId and recolours the four
 * option views, and onBindViewHolder repaints from that stored letter. The confirm button calls
 * submitAnswer, which sends the question id and the letter to driverAnswerUrl with xUtils while
 * activity.loadingDialog is shown. When the reply has code 0 the pager moves on one page, and on
 * the last page a dialog also offers to close the activity. The questions list is held by
 * reference and read on every bind and count.
 */
package adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.common.AuthRequestParams;
import app.common.ApiUrls;
import app.common.JsonUtils;
import app.common.StatusUtils;

import com.soldero.FrameApplication;
import com.soldero.R;
import com.soldero.beans.NormalBean;
import com.soldero.beans.QuestionListBean;
import com.soldero.ui.driver.QuestionActivity;

import java.util.List;

import dialog.DialogClickListener;
import dialog.MessageDialog;

import org.xutils.common.Callback;
import org.xutils.x;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {

    /**
     * Gives the Context for inflation and toasts, the loadingDialog used around each request, and
     * finish() after the final question.
     */
    public QuestionActivity activity;
    public List<QuestionListBean.DataBean> questions;
    /**
     * submitAnswer reads this pager's current page, not the answered item's position, to decide
     * whether the round is over.
     */
    public ViewPager2 viewPager;

    /**
     * Stores the references as given. Later edits to the list show up in getItemCount and binds
     * without any copying here.
     */
    public QuestionAdapter(QuestionActivity activity, List<QuestionListBean.DataBean> questions, ViewPager2 viewPager) {
        this.activity = activity;
        this.questions = questions;
        this.viewPager = viewPager;
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_question, parent, false);
        return new QuestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final QuestionViewHolder holder, final int position) {
        // Final, so the listeners below capture this bean and write the chosen letter onto it
        // rather than onto the holder.
        final QuestionListBean.DataBean item = questions.get(position);

        // Numbers pages from 1. For example, position 0 in a list of 5 shows "(1/5)".
        holder.questionTitle.setText("开始答题(" + (position + 1) + "/" + questions.size() + ")");
        holder.choiceTitle.setText(item.getChoiceTitle());
        holder.optionA.setText("A、" + item.getChoiceOp1());
        holder.optionB.setText("B、" + item.getChoiceOp2());
        holder.optionC.setText("C、" + item.getChoiceOp3());
        holder.optionD.setText("D、" + item.getChoiceOp4());
        // A recycled holder may carry another question's highlight: colour each option from the
        // letter stored on this item.
        TextView[] options = {holder.optionA, holder.optionB, holder.optionC, holder.optionD};
        for (int i = 0; i < options.length; i++) {
            // Builds a one-character string from "ABCD" at index i and compares it with the stored
            // answer. If answerId is "C", only index 2 (optionC) is highlighted. If it is null or
            // empty, all four stay grey.
            boolean chosen = ("" + "ABCD".charAt(i)).equals(item.getAnswerId());
            options[i].setTextColor(Color.parseColor(chosen ? "#ffffff" : "#ff8a8a8a"));
            options[i].setBackgroundColor(Color.parseColor(chosen ? "#6A80C5" : "#eeeeee"));
        }

        // Listeners are set again on every bind, so a recycled holder always submits the bean it
        // currently shows.
        holder.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAnswer(item);
            }
        });

        // Each option handler sets its own letter, paints itself white on blue, and resets the
        // other three to grey on light grey. These colours must match the bind loop above, or a
        // rebind would change how the choice looks.
        holder.optionA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setAnswerId("A");
                holder.optionA.setTextColor(Color.parseColor("#ffffff"));
                holder.optionA.setBackgroundColor(Color.parseColor("#6A80C5"));

                holder.optionB.setTextColor(Color.parseColor("#ff8a8a8a"));
                holder.optionB.setBackgroundColor(Color.parseColor("#eeeeee"));
                holder.optionC.setTextColor(Color.parseColor("#ff8a8a8a"));
                holder.optionC.setBackgroundColor(Color.parseColor("#eeeeee"));
                holder.optionD.setTextColor(Color.parseColor("#ff8a8a8a"));
                holder.optionD.setBackgroundColor(Color.parseColor("#eeeeee"));
            }
        });

        holder.optionB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setAnswerId("B");
                holder.optionB.setTextColor(Color.parseColor("#ffffff"));
                holder.optionB.setBackgroundColor(Color.parseColor("#6A80C5"));

                holder.optionA.setTextColor(Color.parseColor("#ff8a8a8a"));
                holder.optionA.setBackgroundColor(Color.parseColor("#eeeeee"));
                holder.optionC.setTextColor(Color.parseColor("#ff8a8a8a"));
                holder.optionC.setBackgroundColor(Color.parseColor("#eeeeee"));
                holder.optionD.setTextColor(Color.parseColor("#ff8a8a8a"));
                holder.optionD.setBackgroundColor(Color.parseColor("#eeeeee"));
            }
        });
        holder.optionC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setAnswerId("C");
                holder.optionC.setTextColor(Color.parseColor("#ffffff"));
                holder.optionC.setBackgroundColor(Color.parseColor("#6A80C5"));

                holder.optionB.setTextColor(Color.parseColor("#ff8a8a8a"));
                holder.optionB.setBackgroundColor(Color.parseColor("#eeeeee"));
                holder.optionA.setTextColor(Color.parseColor("#ff8a8a8a"));
                holder.optionA.setBackgroundColor(Color.parseColor("#eeeeee"));
                holder.optionD.setTextColor(Color.parseColor("#ff8a8a8a"));
                holder.optionD.setBackgroundColor(Color.parseColor("#eeeeee"));
            }
        });
        holder.optionD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setAnswerId("D");
                holder.optionD.setTextColor(Color.parseColor("#ffffff"));
                holder.optionD.setBackgroundColor(Color.parseColor("#6A80C5"));

                holder.optionB.setTextColor(Color.parseColor("#ff8a8a8a"));
                holder.optionB.setBackgroundColor(Color.parseColor("#eeeeee"));
                holder.optionC.setTextColor(Color.parseColor("#ff8a8a8a"));
                holder.optionC.setBackgroundColor(Color.parseColor("#eeeeee"));
                holder.optionA.setTextColor(Color.parseColor("#ff8a8a8a"));
                holder.optionA.setBackgroundColor(Color.parseColor("#eeeeee"));
            }
        });

    }

    @Override
    public int getItemCount() {
        // One page per question. An empty list gives no pages, so submitAnswer can never run.
        return questions.size();
    }


    /**
     * Looks up the seven child views once per inflated row, so each bind only sets text, colours
     * and listeners.
     */
    public class QuestionViewHolder extends RecyclerView.ViewHolder {
        public TextView questionTitle;
        public TextView choiceTitle;
        public TextView optionA;
        public TextView optionB;
        public TextView optionC;
        public TextView optionD;
        public TextView confirmButton;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            questionTitle = itemView.findViewById(R.id.tv_question_title);
            choiceTitle = itemView.findViewById(R.id.tv_question_choice_title);
            optionA = itemView.findViewById(R.id.tv_choice_op1);
            optionB = itemView.findViewById(R.id.tv_choice_op2);
            optionC = itemView.findViewById(R.id.tv_choice_op3);
            optionD = itemView.findViewById(R.id.tv_choice_op4);
            confirmButton = itemView.findViewById(R.id.tv_ok);
        }
    }

    /**
     * Without a chosen letter it only shows a toast and sends nothing, so no loading dialog is
     * left open.
     */
    public final void submitAnswer(final QuestionListBean.DataBean item) {
        if (TextUtils.isEmpty(item.getAnswerId())) {
            Toast.makeText(activity, "请先选择答案", Toast.LENGTH_SHORT).show();
            return;
        }

        // Shown before the request starts. It is hidden only in onFinished, which xUtils calls
        // after success, error or cancellation alike.
        activity.loadingDialog.showLoading("正在加载中...");
        // A GET request carrying question_id and answer_id as query parameters. For example,
        // question "12" answered with B sends question_id=12 and answer_id=B.
        AuthRequestParams params = new AuthRequestParams(ApiUrls.driverAnswerUrl);
        params.addQueryStringParameter("question_id", item.getId());
        params.addQueryStringParameter("answer_id", item.getAnswerId());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                NormalBean normalBean = JsonUtils.fromJson(result, NormalBean.class);
                // Any non-zero code shows the server's msg and passes the code to
                // StatusUtils.redirectToLogin. The page does not advance, so the user can confirm
                // again.
                if (normalBean.getCode() != 0) {
                    Toast.makeText(activity, normalBean.getMsg(), Toast.LENGTH_SHORT).show();
                    StatusUtils.redirectToLogin(normalBean.getCode());
                } else {
                    // last question: tell the user the round is done
                    if (viewPager.getCurrentItem() == questions.size() - 1) {
                        // Only the "确定" entry is passed in the button array. The click handler
                        // below tells which index was tapped.
                        new MessageDialog("提示", "本轮答题已完成", "取消", new String[]{"确定"}, null, activity, MessageDialog.DialogStyle.Alert, new DialogClickListener() {
                            @Override
                            public void onClick(Object o, int position) {
                                Log.e("mylog", "position " + position);
                                // Only button index 0 sets needRefreshMyInfo and closes the activity. Any
                                // other index leaves the activity open.
                                if (position == 0) {
                                    FrameApplication.needRefreshMyInfo = true;
                                    activity.finish();
                                }
                            }
                        }).show();
                    }
                    // Runs on every code-0 reply, including right after the last-question dialog
                    // is shown. The true flag scrolls smoothly instead of jumping.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The chosen letter stays on the item, so tapping confirm again resends the same
                // answer.
                ex.printStackTrace();
                Toast.makeText(activity, ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                activity.loadingDialog.hideLoading();
            }
        });
    }
}
