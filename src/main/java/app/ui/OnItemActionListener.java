package app.ui;

import android.content.Context;
import android.view.View;

/**
 * @Description 列表条目事件监听器
 */
public interface OnItemActionListener {

    /**
     * 列表条目事件
     *
     * @param focusView    执行动作对应的view
     * @param parent       父窗体
     * @param position     当前条目在列表中的位置
     * @param action       执行动作:按钮tag
     * @param type         执行动作:按钮type
     * @param floatContext 上下文环境
     */
    void onItemAction(View focusView, View parent, int position, String action, int type, Context floatContext);
}
