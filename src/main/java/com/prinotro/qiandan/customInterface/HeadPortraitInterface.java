/*
 * Callback that receives the view clicked in the avatar dialog.
 */
package com.prinotro.qiandan.customInterface;

import android.view.View;

public interface HeadPortraitInterface {
	void onDialogClick(View v);// 头像对话框
}
