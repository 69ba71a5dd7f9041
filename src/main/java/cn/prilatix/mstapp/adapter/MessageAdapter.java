/*
 * Binds push notification records to list rows, one row per PushHanderNewsBean, reusing inflated
 * rows through a ViewHolder tag. Each row shows the translated send time and the trimmed message.
 * Records whose additional key is "10001" also get a visible details link and separator. Tapping
 * that link opens MainActivity with the record's additional value as the "url" extra. Other
 * records hide both views.
 */
package cn.prilatix.mstapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.prilatix.mstapp.R;
import cn.prilatix.mstapp.activity.MainActivity;
import cn.prilatix.mstapp.custom.PushHanderNewsBean;
import cn.prilatix.mstapp.kit.DateUtils;

import java.util.List;

/**
 * 通知内容显示数据
 */
public class MessageAdapter extends BaseAdapter {

    private List<PushHanderNewsBean> data;

    private Context context;

    private LayoutInflater layoutInflater;

    public MessageAdapter(Context context, List<PushHanderNewsBean> data) {
        this.context = context;
        this.data = data;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(
                    R.layout.push_notification_item_layout, null);
            holder.notification_show_time = (TextView) convertView
                    .findViewById(R.id.notification_show_time_push);
            holder.notification_content = (TextView) convertView
                    .findViewById(R.id.notification_content_push);
            holder.see_details = (TextView) convertView
                    .findViewById(R.id.notification_txet_push);
            holder.line = convertView.findViewById(R.id.separation_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // addTime must be the decimal text of a long, or Long.parseLong throws
        // NumberFormatException; DateUtils.translateDate gets it together with the current time.
        holder.notification_show_time.setText(DateUtils.translateDate(Long.parseLong(data.get(position).getAddTime()), DateUtils.currentTime()));
        // getMessage must not return null, since trim is called on it.
        holder.notification_content.setText(data.get(position).getMessage().trim());
        String mAdditionalKey = data.get(position).getAdditionalKey();
        // Only the exact key "10001" turns on the details link; null, empty and other keys fall to
        // the else branch.
        if (mAdditionalKey != null && !mAdditionalKey.equals("") && mAdditionalKey.equals("10001")) {
            holder.see_details.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.VISIBLE);
            // The listener reads data at click time with the position captured at bind, and
            // binding a recycled row again replaces the previous listener.
            holder.see_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String mAdditionalValue = data.get(position).getAdditionalValue();
                    // A null or empty value makes the click do nothing.
                    if (mAdditionalValue != null && !mAdditionalValue.equals("")) {
                        Intent mIntent = new Intent(context, MainActivity.class);
                        mIntent.putExtra("url", mAdditionalValue);
                        context.startActivity(mIntent);
                    }
                }
            });
        } else {
            // A recycled row may have shown the link, so it is hidden again here; its old listener
            // stays set, but the view is gone.
            holder.see_details.setVisibility(View.GONE);
            holder.line.setVisibility(View.GONE);
        }
        return convertView;
    }

    public final class ViewHolder { //定义并申明布局控件在同一面板

        public TextView notification_show_time; //通知时间
        public TextView notification_content; //通知内容
        public TextView see_details; //通知详情
        public View line;
    }

}
