/*
 * Feeds a ListView with one row per string of seat or ticket information, inflating each row once
 * and reusing it through a ViewHolder stored as the view's tag. Only the first row shows the
 * ticketInfoName title and its divider, and every other row hides them. Each bind also checks
 * whether the whole list prints as empty and, if so, hides the seat text and bottom line. It then
 * registers a one-shot layout listener on the title. The list is held by reference, so callers
 * change rows by editing it and notifying the adapter.
 */
package cn.prilatix.mstapp.adapter;

import android.content.Context;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.prilatix.mstapp.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 票务信息列表数据
 */
public class InfoAdapter extends BaseAdapter {

    /**
     * Row source: getCount, getItem and getView all index into it, so positions run from 0 to size
     * minus 1.
     */
    private List<String> data; // 数据目前只设定string类型

    private Context context;

    private LayoutInflater layoutInflater;

    /**
     * Title text shown above the first row only.
     */
    private String ticketInfoName;

    public InfoAdapter(Context context, List<String> data, String ticketInfoName) {
        this.context = context;
        this.data = data;
        layoutInflater = LayoutInflater.from(context); // 【获取】

        this.ticketInfoName = ticketInfoName;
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
        // The position doubles as the id, so an id belongs to a slot and not to a particular
        // string.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A null convertView means no recycled row is available; the new row keeps its ViewHolder
        // as tag so later binds skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(
                    R.layout.push_homeinfo_item_layout, null);
            holder.seatInfoNumberContent = (TextView) convertView
                    .findViewById(R.id.seatInfoNumberContent);
            holder.ticketsInfoTV_infoList = (TextView) convertView
                    .findViewById(R.id.ticketsInfoTV_infoList);

            holder.lineview = convertView.findViewById(R.id.lineview);
            holder.bottomLine = convertView.findViewById(R.id.bottomLine);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //使用正则表达式过滤情况
        Pattern p = Pattern.compile("\\b([\\w\\W])\\b");
        // data.toString() gives the bracketed form, e.g. [A, BC]; cutting the first and last
        // characters yields "A, BC", and the pattern quotes each lone word character, giving 'A',
        // BC.
        Matcher m = p.matcher(data.toString().substring(1,data.toString().length()-1));
        String strinfoList =  m.replaceAll("'$1'");
        // The result is empty only when the list prints as [], as an empty list does.
        if (strinfoList.equals("")) {
            holder.seatInfoNumberContent.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.GONE);
        }
        holder.seatInfoNumberContent.setText(data.get(position)); // 视图中设置当前数据
        // Recycled rows may come from any position, so both branches set the title and divider
        // visibility explicitly.
        if (position == 0) {
            holder.ticketsInfoTV_infoList.setText(ticketInfoName);
            holder.ticketsInfoTV_infoList.setVisibility(View.VISIBLE);
            holder.lineview.setVisibility(View.VISIBLE);
        } else {
            holder.ticketsInfoTV_infoList.setVisibility(View.GONE);
            holder.lineview.setVisibility(View.GONE);
        }
        setTicket(holder.ticketsInfoTV_infoList);
        return convertView;
    }

    public final class ViewHolder { //【定义并申明布局控件在同一面板】

        public TextView seatInfoNumberContent; // 座位号
        public TextView ticketsInfoTV_infoList; //车票信息，售票条件
        public View lineview;
        public View bottomLine;
    }

    /**
     * 布局完成后清除标题的点击事件
     */
    private void setTicket(final TextView ticketsInfoTV_infoList) {
        // Each call adds a new listener, which fires after the next layout pass, when the TextView
        // has a Layout and its line count is known.
        ViewTreeObserver vto = ticketsInfoTV_infoList.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                Layout layout = ticketsInfoTV_infoList.getLayout();
                if (layout != null)
                {
                    int lines = layout.getLineCount();
                    if (lines > 0)
                    {
                        // The ellipsis count of the last line tells whether the text was cut off;
                        // both branches clear the click listener.
                        if (layout.getEllipsisCount(lines - 1) > 0)
                        {
                            ticketsInfoTV_infoList.setOnClickListener(null);
                        }
                        else
                        {
                            ticketsInfoTV_infoList.setOnClickListener(null);
                        }
                    }
                }
                // Removing the listener here makes it run once per setTicket call instead of on
                // every later layout.
                ticketsInfoTV_infoList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }
}
