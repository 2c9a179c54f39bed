/*
 * Shows the about screen in the base activity's fullscreen, skinned window.
 */
package cn.edu.seltetec.zxy.happynote;

import android.os.Bundle;

public class About extends BaseActivity {
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.about);

		super.onCreate(savedInstanceState);
		
	}



}
