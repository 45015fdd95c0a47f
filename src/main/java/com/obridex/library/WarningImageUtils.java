/*
 * Decides whether a sync warning icon is shown, from the VIP code, login token and sync permission
 * held in GlobalData's LocalData.
 */
package com.obridex.library;

import android.view.View;
import android.widget.ImageView;

import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;

public class WarningImageUtils {
    private static final WarningImageUtils ourInstance = new WarningImageUtils();

    public static WarningImageUtils getInstance() {
        return ourInstance;
    }

    private WarningImageUtils() {
    }

    /**
     * The icon is visible only for a non-VIP user with a non-empty token whose sync is not
     * allowed; in that case it is also brought to the front. As a side effect, a VIP user gets
     * isSyncAllowed set to true, which is not saved here.
     */
    public void updateWarningIcon(ImageView imageViewWarning) {
        LocalData localData = GlobalData.getInstance().localData;
        if (localData.vipCode > 0) {
            localData.isSyncAllowed = true;
            imageViewWarning.setVisibility(View.INVISIBLE);
        } else {
            if (localData.token.isEmpty()) {
                imageViewWarning.setVisibility(View.INVISIBLE);
            } else {
                if (
                        !localData.token.isEmpty()
                                && !localData.isSyncAllowed
                ) {
                    imageViewWarning.setVisibility(View.VISIBLE);
                    imageViewWarning.bringToFront();
                } else {
                    imageViewWarning.setVisibility(View.INVISIBLE);
                }
            }

        }
    }
}
