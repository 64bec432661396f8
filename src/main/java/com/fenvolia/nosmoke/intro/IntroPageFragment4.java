/*
 * Fourth intro page: when the pager asks for it, onCreateView inflates the static intro_page4
 * layout without attaching it, leaving that to the pager.
 */
package com.fenvolia.nosmoke.intro;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolia.nosmoke.R;

public class IntroPageFragment4 extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.intro_page4, container, false);
    }
}
