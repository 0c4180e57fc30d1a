/*
 * Base for fragments hosted by MainActivity2: onCreate casts the host into activity, which fails
 * with ClassCastException under any other activity, and refresh and onActivityResult are empty
 * hooks.
 */
package com.quabelix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.quabelix.activity.MainActivity2;

public class BaseFragment extends Fragment {

    protected MainActivity2 activity ;

    public void refresh()
    {

    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainActivity2) getActivity() ;
	}
   
    
}
