package com.obridex.widget.customize;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

import com.obridex.library.MyUtils;

/**
 * Draws list rows as one grouped table: the first row has rounded top corners, the last row
 * rounded bottom corners, a single row both, and every row but the last a grey separator line
 * along its bottom edge.
 */
public class MyTableViewUtils {

    private static final int CORNER_RADIUS_DP = 10;
    private static final String SEPARATOR_COLOR = "#E0E0E0";

    /**
     * Sets the background of the row at position in a list of total rows. It replaces any
     * background the layout gave the view.
     */
    public static void updateItemBackgroundImage(Context context, ImageView imageView, int position, int total) {
        float radius = MyUtils.pxFromDp(context, CORNER_RADIUS_DP);
        float topRadius = position == 0 ? radius : 0;
        boolean isLastRow = position == total - 1;
        float bottomRadius = isLastRow ? radius : 0;
        // Top-left, top-right, bottom-right, bottom-left, each as an x and y radius.
        float[] radii = new float[]{topRadius, topRadius, topRadius, topRadius,
                bottomRadius, bottomRadius, bottomRadius, bottomRadius};

        GradientDrawable drawableRow = new GradientDrawable();
        drawableRow.setColor(Color.WHITE);
        drawableRow.setCornerRadii(radii);

        if (isLastRow) {
            imageView.setBackground(drawableRow);
            return;
        }

        // The separator is the grey layer showing through under the white one, which stops one
        // pixel short of the bottom edge.
        GradientDrawable drawableSeparator = new GradientDrawable();
        drawableSeparator.setColor(Color.parseColor(SEPARATOR_COLOR));
        drawableSeparator.setCornerRadii(radii);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{drawableSeparator, drawableRow});
        layerDrawable.setLayerInset(1, 0, 0, 0, 1);
        imageView.setBackground(layerDrawable);
    }
}
