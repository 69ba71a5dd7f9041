/*
 * Reads the saved names from SharedPreferences, fills a ListView inside a PopupWindow and anchors
 * it below the user-name row; a click on a row writes its name back into the EditText.
 */
package cn.prilatix.mstapp.unit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.prilatix.mstapp.adapter.PopwinAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The drop-down of saved user names under the user-name field.
 */
public class UserPopWindow
{
	/**
	 * Shows the names saved by StringUtils.setUserNameList ("usernamelist"/"username",
	 * comma-separated, newest first) under usernameLayout, as wide as it. A tapped name goes into
	 * usernameET and closes the list; a row's clear icon deletes that name (PopwinAdapter).
	 */
	public static void initPopWindow(Activity activity, final EditText usernameET, LinearLayout usernameLayout,
			ImageView spinnerImg)
	{
		String saved = activity.getSharedPreferences("usernamelist", Context.MODE_PRIVATE).getString("username", "");
		final List<String> names = new ArrayList<String>();
		// Empty pieces are dropped: nothing saved gives "", which splits to one empty string and
		// so no rows; "a,,b" gives two rows.
		for (String name : saved.split(","))
		{
			if (name.length() > 0)
			{
				names.add(name);
			}
		}

		ListView listView = new ListView(activity);
		listView.setBackgroundColor(Color.WHITE);
		// The width is the row's current width, so the row must already be laid out; true makes
		// the window focusable, so it takes key events and back.
		final PopupWindow popupWindow = new PopupWindow(listView, usernameLayout.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// With a background set, a touch outside the window closes it.
		popupWindow.setOutsideTouchable(true);
		// The same names list goes to the adapter and to the click handler, so both index the same
		// rows.
		listView.setAdapter(new PopwinAdapter(activity, names, usernameET, popupWindow, spinnerImg));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				usernameET.setText(names.get(position));
				// Puts the cursor at the end of the filled name.
				usernameET.setSelection(usernameET.length());
				popupWindow.dismiss();
			}
		});
		popupWindow.showAsDropDown(usernameLayout);
	}
}
