/*
 * Shows one guide image in one of two layouts, chosen by a type string. newInstance puts type and
 * image resource into the arguments Bundle, onCreate reads them back, and onCreateView inflates
 * the layout and sets the image. In the second layout, a button opens LoginActivity and finishes
 * the host activity.
 */
package com.garretia.qdg_bulk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.activity.LoginActivity;

public class GuideFragment extends Fragment {
    private static final String TYPE = "type";
    private static final String RES_ID = "resId";
    private String mType;
    private int mResId;

    public GuideFragment() {
        // Required empty public constructor
    }

    /**
     * 根据type加载不同的启动页。
     */
    public static GuideFragment newInstance(String type, int resId) {
        GuideFragment fragment = new GuideFragment();
        Bundle args = new Bundle();
        args.putString(TYPE, type);
        args.putInt(RES_ID, resId);
        // Kept as arguments rather than only in fields, so the values come back when the system
        // recreates the fragment through the empty constructor.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getString(TYPE);
            // getInt returns 0 if the key is absent, and setImageResource(0) then shows no image.
            mResId = getArguments().getInt(RES_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // mType must be "0" or "1": with no arguments it stays null and the String switch throws
        // NullPointerException, and any other value leaves view null for the lookup below.
        switch (mType) {
            case "0":
                view = inflater.inflate(R.layout.fragment_guide, container, false);
                break;
            case "1":
                view = inflater.inflate(R.layout.fragment_guide2, container, false);
                ImageView iv_goto_main = (ImageView) view.findViewById(R.id.iv_goto_main);
                iv_goto_main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        // Finishing the host activity means the back button does not return to the
                        // guide once login opens.
                        getActivity().finish();
                    }
                });
                break;
        }

        // Both layouts must contain iv_guide, since the lookup result is used without a null
        // check.
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_guide);
        imageView.setImageResource(mResId);

        return view;
    }

}
