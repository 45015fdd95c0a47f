/*
 * Shows a single tutorial page: one string resource as text and one drawable as a picture. The
 * hosting pager creates the page through newInstance, which stores both resource ids in the
 * fragment arguments. onCreate reads them back from there, so the values survive when the system
 * recreates the fragment through the empty constructor. onCreateView then fills the views.
 */
package com.obridex.controller.setting.importExport.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obridex.R;

public class TutorialExplanationDetailsFragment extends Fragment {
    TextView textViewDetails;
    int tutorialDetailId;
    int tutorialImageId;
    View view;

    public TutorialExplanationDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Both ids are kept in the arguments and must be set before the view is created, because init
     * reads them.
     */
    public static TutorialExplanationDetailsFragment newInstance(int tutorialDetailId, int tutorialImageId) {
        TutorialExplanationDetailsFragment fragment = new TutorialExplanationDetailsFragment();
        fragment.tutorialDetailId = tutorialDetailId;
        fragment.tutorialImageId = tutorialImageId;
        Bundle args = new Bundle();
        args.putInt("tutorialDetailId", tutorialDetailId);
        args.putInt("tutorialImageId", tutorialImageId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The current field value is the fallback, so a missing key keeps whatever newInstance
            // set directly.
            tutorialDetailId = getArguments().getInt("tutorialDetailId", tutorialDetailId);
            tutorialImageId = getArguments().getInt("tutorialImageId", tutorialImageId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_tutorial_explanation_details, container, false);
        init();
        return view;
    }

    void init(){
        textViewDetails = view.findViewById(R.id.textViewDetails);
        // getString throws if the id is not a string resource, so tutorialDetailId must hold a
        // valid one before the view is created.
        textViewDetails.setText(getString(tutorialDetailId));
        ImageView imageView = view.findViewById(R.id.imageViewExplantion);

        // Any exception from setting the picture is printed, and the page still shows its text.
        try {
            imageView.setImageResource(tutorialImageId);
        } catch (Exception e){
            e.printStackTrace();
        }

    }
}
