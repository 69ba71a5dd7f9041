/*
 * Builds a bottom sheet of three buttons in code and routes them to a camera intent, a gallery
 * intent or cancel. Both intents are started on the owning activity, so the results reach that
 * activity. Both paths close the dialog with dismiss, which leaves MainActivity.mUploadMessage
 * pending for the result. Only cancel, from the button, the back key or the root, reaches the
 * listener that answers the pending upload with null and clears it.
 */
package cn.prilatix.mstapp.unit;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.prilatix.mstapp.activity.MainActivity;
import cn.prilatix.mstapp.kit.AppConstants;

import java.io.File;

/**
 * The chooser for a web page's file input: take a photo, pick one from the album, or cancel.
 * The photo or picture comes back in MainActivity.onActivityResult; cancelling (the button,
 * back or a tap beside the sheet) hands "no file" to the page at once.
 */
public class SelectDialog extends Dialog
{
	/**
	 * The owner that starts the chooser intents and receives their results.
	 */
	private Activity activity;

	public SelectDialog(Activity activity, int themeResId)
	{
		super(activity, themeResId);
		this.activity = activity;

		// The sheet sits at the bottom of a root that fills the window; a tap on the rest of
		// the root counts as a tap outside.
		FrameLayout root = new FrameLayout(activity);
		root.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cancel();
			}
		});
		LinearLayout sheet = new LinearLayout(activity);
		sheet.setOrientation(LinearLayout.VERTICAL);
		sheet.setBackgroundColor(Color.WHITE);
		// A clickable sheet consumes its own taps, so a tap between buttons does not reach the
		// root's cancel.
		sheet.setClickable(true);
		sheet.addView(button("拍照", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openCamera();
			}
		}));
		sheet.addView(button("从相册选择", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openAlbum();
			}
		}));
		sheet.addView(button("取消", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cancel();
			}
		}));
		root.addView(sheet, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setContentView(root);

		setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				// The null check makes a second cancel, or one with no upload pending, do nothing;
				// clearing the field stops a later answer to the same callback.
				if (MainActivity.mUploadMessage != null)
				{
					MainActivity.mUploadMessage.onReceiveValue(null);
					MainActivity.mUploadMessage = null;
				}
			}
		});
	}

	private Button button(String text, View.OnClickListener listener)
	{
		Button button = new Button(activity);
		button.setText(text);
		button.setOnClickListener(listener);
		return button;
	}

	/**
	 * Camera: the photo is written to <sd>/mstapp/photo/<time>.jpg; its path, the path of its
	 * compressed copy and its uri are kept in AppConstants for onActivityResult.
	 */
	private void openCamera()
	{
		String dir = Environment.getExternalStorageDirectory().getPath() + "/" + AppConstants.APP_NAME + "/photo/";
		FileUtils.setMkdir(dir);
		// The current time in milliseconds names the file, so each shot gets a new one, for
		// example 12345.jpg.
		String name = System.currentTimeMillis() + ".jpg";
		File photo = new File(dir + name);
		Uri uri = Uri.fromFile(photo);
		// Stored before the camera starts, because the result arrives in another method that reads
		// them back.
		AppConstants.getInstance().setImagePaths(photo.getPath());
		AppConstants.getInstance().setCompressPath(dir + "compress_" + name);
		AppConstants.getInstance().setCameraUri(uri);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full image to this file instead of returning a
		// thumbnail.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(intent, AppConstants.REQ_CAMERA);
		// dismiss, not cancel, so the pending upload callback is left for the activity result.
		dismiss();
	}

	/** Album: any picture of the media store. */
	private void openAlbum()
	{
		// ACTION_PICK on the external images collection lets the user choose one image; the chosen
		// uri arrives under REQ_CHOOSE.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, AppConstants.REQ_CHOOSE);
		dismiss();
	}
}
