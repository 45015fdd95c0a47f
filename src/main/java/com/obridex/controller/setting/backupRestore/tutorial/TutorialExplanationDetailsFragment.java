/*
 * Shows a single tutorial page: one text from a string resource id and one image from a drawable
 * resource id. newInstance stores both ids in fields and also in the arguments Bundle. onCreate
 * reads them back from the arguments, so the ids survive when the system recreates the fragment.
 * onCreateView then inflates the layout and fills both views from the ids.
 */
package com.obridex.controller.setting.backupRestore.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obridex.R;

public class TutorialExplanationDetailsFragment extends Fragment {

    View view;
    TextView textViewDetails;
    int tutorialDetailId;
    int tutorialImageId;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them. Built this
     * way, both ids stay 0 until onCreate reads the arguments.
     */
    public TutorialExplanationDetailsFragment() {


    }

    /**
     * Factory used by the tutorial pager. The ids go into the arguments Bundle because that
     * Bundle, unlike the fields, is restored when the fragment is recreated.
     */
    public static TutorialExplanationDetailsFragment newInstance(int detail, int imageId) {
        TutorialExplanationDetailsFragment fragment = new TutorialExplanationDetailsFragment();
        fragment.tutorialDetailId = detail;
        fragment.tutorialImageId = imageId;
        Bundle args = new Bundle();
        args.putInt("tutorialDetailId", detail);
        args.putInt("tutorialImageId", imageId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when the fragment was built without newInstance. In that case
        // the fields keep their current values.
        if (getArguments() != null) {
            tutorialDetailId = getArguments().getInt("tutorialDetailId");
            tutorialImageId = getArguments().getInt("tutorialImageId");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view =  inflater.inflate(R.layout.fragment_tutorial_explanation_details, container, false);
        init();

        return view;
    }

    void init(){
        textViewDetails  = view.findViewById(R.id.textViewDetails);
        // getString throws if tutorialDetailId is not a valid string resource id, for example 0
        // from a bare constructor, so the id must be set before the view is created.
        textViewDetails.setText(getString(tutorialDetailId));

        ImageView imageView = view.findViewById(R.id.imageViewExplantion);
        // A failure while loading the image is caught and logged, so the page still shows its text
        // without the picture.
        try {
            imageView.setImageResource(tutorialImageId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
