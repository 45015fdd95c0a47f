/*
 * Maps a tutorial id to two parallel arrays of resource ids: string ids for the page texts and
 * drawable ids for the page images. The tutorial pager reads both arrays at the same position. Ids
 * 0 and 1 select the two defined tutorials, and any other id falls to a two-page default.
 */
package com.obridex.controller.setting.backupRestore.tutorial;

import com.obridex.R;

public class TutorialData {


    /**
     * Returns one string resource id per page. The switch adds 1 to the id, so id 0 reaches case 1
     * (three pages) and id 1 reaches case 2 (four pages). A negative id or an id above 1 reaches
     * the default.
     */
    public static int[] getTutorialDetailsById(int id) {
        switch(id + 1){
            case 1:
                return new int[]{
                        R.string.search_title,
                        R.string.search_title,
                        R.string.search_title,
                        };
            case 2:
                return new int[]{
                        R.string.search_title,
                        R.string.search_title,
                        R.string.search_title,
                        R.string.search_title,
                };
            // The default gives two pages, which matches the two-entry default of
            // getTutorialImagesById, so the pager's shared index stays in range.
            default:
                return new int[]{
                        R.string.yes,
                        R.string.no,
                };
        }
    }

    /**
     * Image ids per tutorial, keyed the same way as getTutorialDetailsById. For each id both
     * arrays must have the same length, because the pager reads both at the same position.
     */
    public static int[] getTutorialImagesById(int id) {
        // Uses the same id + 1 mapping as getTutorialDetailsById, so id 0 gives three images and
        // id 1 gives four, each matching its text count.
        switch(id + 1){
            case 1:
                return new int[]{
                        R.drawable.help_restore_email_1,
                        R.drawable.help_restore_email_2,
                        R.drawable.help_restore_final
                };
            case 2:
                return new int[]{
                        R.drawable.help_restore_dropbox_1,
                        R.drawable.help_restore_dropbox_2,
                        R.drawable.help_restore_dropbox_3,
                        R.drawable.help_restore_final,
                };
            default:
                return new int[]{
                        R.drawable.help_restore_email_1,
                        R.drawable.help_restore_email_1
                };
        }
    }
}
