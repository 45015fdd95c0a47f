/*
 * A dialog-styled fragment that displays one bitmap, routes touches on it to a matrix touch
 * handler, and offers back and delete buttons. The bitmap must be set with setImagePreview before
 * the view is created, since init binds it once. Delete opens a confirmation dialog. Only a
 * confirmation notifies onDeletedListener and then closes this preview, while back closes without
 * notifying.
 */
package com.obridex.widget;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.library.pinchtozoom.ImageMatrixTouchHandler;

public class ImagePreviewFragment extends BaseFragment {
    View rootView;
    private ImageView imageViewBitmap;
    /**
     * It is shown as given and only read in init. Setting it after the view exists does not update
     * the display.
     */
    private Bitmap imagePreview;

    public ImagePreviewFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_image_preview, container, false);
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
        imageViewBitmap = rootView.findViewById(R.id.imageViewBitmap);
        // If no bitmap was set, the image view is given null and shows no image.
        imageViewBitmap.setImageBitmap(imagePreview);
        // All touches on the image go to ImageMatrixTouchHandler, which is built from this
        // fragment's context.
        imageViewBitmap.setOnTouchListener(new ImageMatrixTouchHandler(getContext()));

        initButtonCallBack();
    }

    private void initButtonCallBack() {
        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        Button buttonDelete = rootView.findViewById(R.id.buttonDelete);
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new confirmation dialog is built on each tap. Only its "no" label, title and
                // message are set, so its "yes" label keeps that dialog's default.
                YesNoDialogFragment yesNoDialog = new YesNoDialogFragment();
                yesNoDialog.setButtonNoTitle(getString(R.string.cancel));
                yesNoDialog.setTitle(getString(R.string.delete_title));
                yesNoDialog.setMessage(getString(R.string.are_you_sure_you_want_to_delete_this));
                yesNoDialog.setOnYesClickedListener(new YesNoDialogFragment.OnYesClickedListener() {
                    @Override
                    public void onYesClick() {
                        // Inside the anonymous listener, dismiss resolves to this preview
                        // fragment, so confirming closes the preview after the deletion is
                        // reported, not just the confirmation.
                        delete();
                        dismiss();
                    }
                });
                yesNoDialog.showInstantly();
            }
        });
    }

    /**
     * It notifies onDeletedListener only when one is set. Otherwise confirming just closes the
     * preview.
     */
    private void delete() {
        if (onDeletedListener != null) {
            onDeletedListener.Deleted();
        }
    }

    public void setImagePreview(Bitmap imagePreview) {
        this.imagePreview = imagePreview;
    }
}
