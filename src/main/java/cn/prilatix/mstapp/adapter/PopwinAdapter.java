/*
 * Lists saved usernames in a popup dropdown, one row per string, each with a label and a clear
 * icon. Tapping the icon removes that name from the shared list, refreshes the rows and passes the
 * remaining names to StringUtils.delUserName. When the last name goes, the popup is dismissed and
 * the spinner image hidden. The EditText, PopupWindow and ImageView belong to the caller and are
 * held by reference.
 */
package cn.prilatix.mstapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.prilatix.mstapp.R;
import cn.prilatix.mstapp.kit.StringUtils;

import java.util.List;

public class PopwinAdapter extends BaseAdapter {

    /**
     * Shared with the caller: the clear handler removes entries from this same list.
     */
    private List<String> data;

    private Context context;
    private LayoutInflater layoutInflater;
    private EditText usernameET;
    private PopupWindow popupWindow;
    private ImageView spinnerImg;

    public PopwinAdapter(Context context, List<String> data, EditText usernameET,PopupWindow popupWindow,ImageView spinnerImg) {
        this.context = context;
        this.data = data;
        this.usernameET = usernameET;
        this.popupWindow = popupWindow;
        this.spinnerImg = spinnerImg;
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

        InfoName infoName;

        if (convertView == null) {
            infoName = new InfoName();

            convertView = layoutInflater.inflate(R.layout.list_tiem_pop, null);
            infoName.textName = (TextView) convertView.findViewById(R.id.textName);

            infoName.clearImg = (ImageView) convertView.findViewById(R.id.clearImg);

            convertView.setTag(infoName);
        } else {
            infoName = (InfoName) convertView.getTag();
        }
        infoName.textName.setText(data.get(position));

        // A new listener is set on every bind, so a recycled row does not keep the position it had
        // before.
        infoName.clearImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the one captured at bind. The notify calls right after trigger
                // rebinds, so the remaining rows get their new positions; e.g. removing index 0 of
                // [a, b] leaves [b], and b's row is bound again at position 0.
                data.remove(position);
                PopwinAdapter.this.notifyDataSetChanged();
                PopwinAdapter.this.notifyDataSetInvalidated();
                StringUtils.delUserName(data);
                // An empty list leaves nothing to pick, so the popup closes and its arrow image is
                // hidden.
                if (data.size()<=0){
                    popupWindow.dismiss();
                    spinnerImg.setVisibility(View.INVISIBLE);
                }
            }
        });
        return convertView;
    }

    public final class InfoName {

        public TextView textName;
        public ImageView clearImg;

    }

}
