package com.obridex.widget;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.library.MyUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bottom sheet with an optional title and message and one button per entry of the name-object
 * map, in insertion order. A tap closes the sheet and hands the entry's key to OnSelectedListener;
 * Cancel or a tap outside the sheet closes it without a selection.
 */
public class ActionSheetFragment extends BaseFragment {
    private View rootView;

    private TextView textViewTitle, textViewMessage;
    private LinearLayout linearLayoutOption;

    private String title = "", message = "";

    /**
     * Key: the id handed back to onSelected. Value: the label shown on the button.
     */
    private Map<String, String> nameObjectMap = new LinkedHashMap<>();

    private OnSelectedListener onSelectedListener;

    public interface OnSelectedListener {
        void onSelected(String objectId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_action_sheet, container, false);
        init();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void init() {
        textViewTitle = rootView.findViewById(R.id.textViewTitle);
        textViewMessage = rootView.findViewById(R.id.textViewMessage);
        linearLayoutOption = rootView.findViewById(R.id.linearLayoutOption);

        // Empty strings hide their text views.
        textViewTitle.setText(title);
        textViewMessage.setText(message);
        textViewTitle.setVisibility(title.isEmpty() ? View.GONE : View.VISIBLE);
        textViewMessage.setVisibility(message.isEmpty() ? View.GONE : View.VISIBLE);

        initOptionButton();
        initButtonCallBack();
    }

    private void initOptionButton() {
        int buttonHeight = (int) MyUtils.pxFromDp(getContext(), 50);
        for (final Map.Entry<String, String> entry : nameObjectMap.entrySet()) {
            Button button = new Button(getContext());
            button.setText(entry.getValue());
            button.setAllCaps(false);
            button.setTextSize(17);
            button.setTextColor(Color.parseColor("#1E88E5"));
            button.setBackgroundColor(Color.WHITE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight);
            // One pixel of the sheet's grey shows between two options as a separator.
            layoutParams.topMargin = 1;
            button.setLayoutParams(layoutParams);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if (onSelectedListener != null)
                        onSelectedListener.onSelected(entry.getKey());
                }
            });
            linearLayoutOption.addView(button);
        }
    }

    private void initButtonCallBack() {
        Button buttonCancel = rootView.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        View viewBackground = rootView.findViewById(R.id.viewBackground);
        viewBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Title, message and options must be set before the view is created.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<String, String> getNameObjectMap() {
        return nameObjectMap;
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }
}
