/*
 * Handles clicks on the camera screen and on views that open it. The OK button starts the image
 * upload through NetCallBack, the back button cancels, and any other clicked view launches
 * CameraActivity.
 */
package com.jalvirex.mobile.account.video.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jalvirex.adf.activitys.BasicActivity;
import com.jalvirex.adf.core.Parameter;
import com.jalvirex.adf.listeners.ListenerControllerAdapter;
import com.jalvirex.adf.ui.DialogFrame;
import com.jalvirex.mobile.account.activitys.assist.CameraActivity;
import com.jalvirex.mobile.account.video.callback.NetCallBack;

public class CameraListenerController extends ListenerControllerAdapter implements View.OnClickListener 
{

	@Override
	public void register(int id, View view) 
	{
		// 获取页面UI元素监听并进行处理
		switch (id)
		{
			case 7974913:
				// Only a view registered under this id gets this object as its click listener.
				view.setOnClickListener(this);
				break;
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case CameraActivity.OK_BUTTON_ID:
				CameraActivity vc = (CameraActivity)getContext();
				DialogFrame dialog = new DialogFrame(getContext());
				// The wait dialog stays up until the upload's message callback calls unWaitDialog.
				dialog.waitDialog("图片数据较大，请耐心等待！", "影像上传中.", false);
				Parameter param = vc.getParameter();
				// Adding the file body to the activity's parameters puts it into the multipart
				// form under img_data.
				param.addParameter("img_data",vc.getFileBody());
				getTaskScheduler().start(new NetCallBack().uploadImage(param));
				
				break;
			 case CameraActivity.BACK_BUTTON_ID:
				 BasicActivity basicActivity = (BasicActivity)getContext();
 				 basicActivity.setResult(Activity.RESULT_CANCELED);
 				 basicActivity.finish();
				break;
			default:
				 // The tag must be a Parameter whose CAMERA_TYPE is an Integer; a missing value
				 // fails when it is unboxed to int.
				 Parameter parameter = (Parameter)view.getTag();
				 int cameraType  = (Integer)parameter.getObject("CAMERA_TYPE");
				 String tempType = parameter.getString("PHOTO_TYPE");
				 // CameraActivity is started for a result with request code 3.
				 Intent intent = new Intent(getContext(),CameraActivity.class);  
				 intent.putExtra("CAMERA_TYPE",cameraType); 
				 intent.putExtra("PHOTO_TYPE",tempType); 
				((BasicActivity)getContext()).startActivityForResult(intent, 3);
				break;
				 
		}
	}
	
	

}
