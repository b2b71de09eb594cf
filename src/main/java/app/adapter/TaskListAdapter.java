package app.adapter;

import android.content.Context;

import com.tellalia.txb.erge.model.TaskCenter;

import java.util.List;

/** The task grid: each task's name, its credits and what a tap does (by status 0 to 3). */
public class TaskListAdapter extends RowAdapter<TaskCenter.DataBean.TaskBean> {
    private static final String[] STATES = {"去完成", "去领取", "已完成", "登录"};

    public TaskListAdapter(Context context, List<TaskCenter.DataBean.TaskBean> tasks) {
        super(context, tasks);
    }

    @Override
    String[] texts(TaskCenter.DataBean.TaskBean task) {
        return new String[]{task.getName(), "+" + task.getCredit() + "钻石", STATES[task.getStatus()]};
    }
}
