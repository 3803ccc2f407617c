package com.seltatia.timeandattendance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Tab page that shows the text passed in its "tab" argument.
 */
public class SwipeTabFragment extends Fragment {

    private String tab;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //The received arguments are stored in the tab variabel
        tab = getArguments().getString("tab");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With a null parent, the root of swipe_tab loses its layout params.
        View view = inflater.inflate(R.layout.swipe_tab,null);

        //The tabTextView text is updated to show the selected tab
        TextView tabTextView = (TextView) view.findViewById(R.id.textView);
        tabTextView.setText(tab);

        return view;
    }
}
