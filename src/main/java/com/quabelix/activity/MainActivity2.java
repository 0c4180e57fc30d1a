/*
 * Hosts one fragment container and keeps a separate back stack of fragments for each Section,
 * keyed by the section's enum name. showFragment swaps the container's contents and can push the
 * new fragment onto a named stack. A back press first closes the sliding menu if it is open.
 * Otherwise it pops the current section's stack and shows the fragment below, or finishes the
 * activity when only one fragment is left. The stacks must be built in onCreate before the first
 * fragment is shown, because showFragment looks its stack up by name.
 */
package com.quabelix.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.quabelix.R;
import com.quabelix.fragment.BaseFragment;
import com.quabelix.fragment.ProductListFragment;
import com.quabelix.view.CircleProgressBar;
import com.quabelix.view.Header;
import com.quabelix.view.SlidingMenuController;

import java.util.HashMap;
import java.util.Stack;

public class MainActivity2 extends FragmentActivity {

    @InjectView(R.id.header) Header header;
    @InjectView(R.id.progress_bar) CircleProgressBar progressBar;

    public Section currentSection = Section.LISTING;
    private HashMap<String, Stack<BaseFragment>> fragmentStacks;
    private SlidingMenuController backHandler;
    
    // LOCAL METHODS
    
    private void initFragmentStacks() {
        fragmentStacks = new HashMap<>();
        // One empty stack is created per Section value under its name(), so a lookup with any
        // Section's name finds a stack, while any other string finds none.
        for (Section section : Section.values()) {
            fragmentStacks.put(section.name(), new Stack<BaseFragment>());
        }
    }
    
    private void initBackHandler() {
        backHandler = new SlidingMenuController(this);
    }

    public void popFragment() {
        // The fragment just below the top (index size - 2) is read before the pop, so at least two
        // entries are needed; onBackPressed calls this only when the size is not 1.
        BaseFragment fragment = fragmentStacks.get(currentSection.name()).elementAt(fragmentStacks.get(currentSection.name()).size() - 2);
        fragmentStacks.get(currentSection.name()).pop();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
        ft.replace(R.id.fragment_container, fragment);
        ft.commit();
    }
    
    public void setTitle(String title) {
        header.setHeaderTitle(title);
    }
    
    public void showFragment(String sectionName, BaseFragment fragment, boolean slideAnimation, boolean addToStack) {
        if (addToStack) {
            // With addToStack false the fragment is shown but not recorded, so a later back press
            // returns to whatever the stack's top entry was.
            fragmentStacks.get(sectionName).push(fragment);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (slideAnimation) {
            // The four animations are enter, exit, pop-enter and pop-exit; without slideAnimation
            // the replace uses no custom animation.
            ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out);
        }
        ft.replace(R.id.fragment_container, fragment);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        // An open menu takes the back press, so the fragment stack is left untouched.
        if (backHandler != null && backHandler.isMenuShowing()) {
            backHandler.hideMenu();
        } else if (fragmentStacks.get(currentSection.name()).size() == 1) {
            finish();
        } else {
            popFragment();
            // The fragment revealed by the pop is refreshed.
            fragmentStacks.get(currentSection.name()).lastElement().refresh();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main_old);
        
        initBackHandler();
        initFragmentStacks();
        
        ButterKnife.inject(this);

        ProductListFragment fragment = ProductListFragment.newInstance();
        // The first listing fragment is pushed, so that stack holds one entry and the first back
        // press there finishes the activity.
        showFragment(Section.LISTING.name(), fragment, false, true);
    }
}
