/*
 * Updates a CatenationGoogleDrivePreference's status text from broadcasts whose action is this
 * class's fully qualified name. The integer extra GOOGLEAPICLIENTMANAGER_STATE picks the message:
 * states 1 to 3 set a fixed string, state 4 shows the uploaded and total sizes, and state 5 hands
 * off to the preference's refreshState.
 */
package com.talbebex.recorderplus.customView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talbebex.recorderplus.R;

public class GoogleDriveStatusReceiver extends BroadcastReceiver
{
	final CatenationGoogleDrivePreference preference;

	public GoogleDriveStatusReceiver(CatenationGoogleDrivePreference preference)
	{
		this.preference = preference;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Other actions are ignored, so the sender must set the action to exactly this class name.
		if (GoogleDriveStatusReceiver.class.getName().equals(intent.getAction()))
		{
			// A missing extra yields 0, which matches no case and leaves the text unchanged.
			int state = intent.getIntExtra("GOOGLEAPICLIENTMANAGER_STATE", 0);
			switch (state) {
				case 1:
					//没连接上
				preference.statusText.setText(preference.activity.getString(R.string.not_Connected_GoogleDrive));
					break;


				case 2:
				//上传完成

				preference.statusText.setText(preference.activity.getString(R.string.Uploaded_to_complete));
					break;

				case 3:
				//连接上，没wifi
				preference.statusText.setText(preference.activity.getString(R.string.Not_connected_WLAN));
					break;

				case 4:
					//正在上传中
					long srcSize = intent.getLongExtra("SRCFILE_SIZE", 0);
					String srcSizeStr;
					//换算成b、kb、mb、gb
					float srcSizeKB = srcSize / 1024f;
					if (srcSizeKB < 1)
					{
						srcSizeStr = srcSize + "b";
					}
					else
					{
						float srcSizeMB = srcSizeKB / 1024f;
						if (srcSizeMB < 1)
						{
							srcSizeStr = String.format("%.1f", srcSizeKB) + "kb";
						}
						else
						{
							float srcSizeGB = srcSizeMB / 1024f;
							if (srcSizeGB < 1)
							{
								srcSizeStr = String.format("%.1f", srcSizeMB) + "mb";
							}
							else
							{
								srcSizeStr = String.format("%.1f", srcSizeGB) + "gb";
							}
						}
					}
					// The uploaded size goes through the same conversion, and a missing size extra
					// counts as 0 bytes, shown as "0b".
					long uploadedSize = intent.getLongExtra("UPLOADED_SIZE", 0);
					String uploadedSizeStr;
					float uploadedSizeKB = uploadedSize / 1024f;
					if (uploadedSizeKB < 1)
					{
						uploadedSizeStr = uploadedSize + "b";
					}
					else
					{
						float uploadedSizeMB = uploadedSizeKB / 1024f;
						if (uploadedSizeMB < 1)
						{
							uploadedSizeStr = String.format("%.1f", uploadedSizeKB) + "kb";
						}
						else
						{
							float uploadedSizeGB = uploadedSizeMB / 1024f;
							if (uploadedSizeGB < 1)
							{
								uploadedSizeStr = String.format("%.1f", uploadedSizeMB) + "mb";
							}
							else
							{
								uploadedSizeStr = String.format("%.1f", uploadedSizeGB) + "gb";
							}
						}
					}
					preference.statusText.setText(preference.activity.getString(R.string.Are_uploading_current_progress) + "："
							+ uploadedSizeStr + "/" + srcSizeStr);
					break;
				case 5:
					preference.refreshState();
					break;
			}
		}
	}
}
