package com.obridex.widget;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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

/**
 * Dialog showing an optional title and message with a Yes and a No button. Both buttons dismiss
 * it; Yes then calls OnYesClickedListener.
 */
public class YesNoDialogFragment extends BaseFragment {
    private View rootView;

    private LinearLayout linearLayoutBackground;
    private TextView textViewTitle, textViewMessage;
    private Button buttonYes, buttonNo;

    private String title = "", message = "";
    /**
     * Null keeps the label of the layout.
     */
    private String buttonNoTitle;

    private OnYesClickedListener onYesClickedListener;

    public interface OnYesClickedListener {
        void onYesClick();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the system title bar, since the layout draws its own.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_yes_no_dialog, container, false);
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
        //link layout id to default variable
        linearLayoutBackground = rootView.findViewById(R.id.linearLayoutBackground);

        //link layout id to textView variable
        textViewTitle = rootView.findViewById(R.id.textViewTitle);
        textViewMessage = rootView.findViewById(R.id.textViewMessage);
        buttonYes = rootView.findViewById(R.id.buttonYes);
        buttonNo = rootView.findViewById(R.id.buttonNo);

        // Title and message are read only once, when the view is built. Empty strings hide their
        // text views.
        textViewTitle.setText(title);
        textViewMessage.setText(message);

        //show and hide view base on the value
        if (title.isEmpty())
            textViewTitle.setVisibility(View.GONE);
        else
            textViewTitle.setVisibility(View.VISIBLE);

        if (message.isEmpty())
            textViewMessage.setVisibility(View.GONE);
        else
            textViewMessage.setVisibility(View.VISIBLE);

        if (buttonNoTitle != null)
            buttonNo.setText(buttonNoTitle);

        //call button and layout depend function
        initButtonCallBack();
        initRoundCorner(linearLayoutBackground);
    }


    private void initButtonCallBack() {
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes first, so the listener may close or open other pages.
                dismiss();
                if (onYesClickedListener != null)
                    onYesClickedListener.onYesClick();
            }
        });
    }


    private void initRoundCorner(View view) {
        GradientDrawable drawable = new GradientDrawable();
        // White 13dp rounded background is drawn in code and replaces any background set on the
        // view.
        drawable.setCornerRadius(MyUtils.pxFromDp(getContext(), 13));
        drawable.setColor(Color.WHITE);
        view.setBackground(drawable);
    }


    /**
     * Must be called before the view is created to have any effect.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setButtonNoTitle(String buttonNoTitle) {
        this.buttonNoTitle = buttonNoTitle;
    }

    public void setOnYesClickedListener(OnYesClickedListener onYesClickedListener) {
        this.onYesClickedListener = onYesClickedListener;
    }
}
