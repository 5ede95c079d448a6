package com.ft.lhb.app.image.common;

import com.ft.lhb.app.common.base.PageActivity;

/**
 * 	图片Activity统一继承
 */
public class ImageBaseActivity extends PageActivity {
	
}
