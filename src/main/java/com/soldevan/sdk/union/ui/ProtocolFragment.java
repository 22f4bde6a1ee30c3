/*
 * Shows a protocol page whose back button finishes the host activity.
 */
package com.soldevan.sdk.union.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.soldevan.sdk.union.ui.res.UIManager;

public class ProtocolFragment extends BaseFragment implements View.OnClickListener {

    private Button mBack;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Sets activity from getActivity before it is used, since the inflate and the id lookups
        // below need it as a Context.
        activity = getActivity();
        View view = inflater.inflate(
                UIManager.getLayout(activity, "soldevan_fragment_protocol"),
                container, false);
        mBack = (Button) view.findViewById(UIManager.getID(activity,
                "soldevan_protocol_btn_back"));
        mBack.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mBack.getId()) {
            // Finishes the whole host activity rather than popping only this fragment.
            activity.finish();
        }
    }

}
