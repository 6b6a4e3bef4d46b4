/*
 * Base for the fragment screens. It switches to the chosen language in onCreate, right after the
 * framework's own setup.
 */
package util.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import util.LanguageUtil;

/**
 * A FragmentActivity shown in the language picked in the settings.
 */
public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageUtil.changeLanguage(this);
    }
}
