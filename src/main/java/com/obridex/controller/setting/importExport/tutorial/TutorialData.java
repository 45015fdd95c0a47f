/*
 * Maps a tutorial id to the resources of its pages. One method returns an array of string ids for
 * the page texts, and the other returns a parallel array of drawable ids for the page pictures,
 * with index i of each belonging to page i.
 */
package com.obridex.controller.setting.importExport.tutorial;

import com.obridex.R;

public class TutorialData {
    public static int[] getTutorialDetailsById(int tutorialId){
        int[] ids;

        // The id is shifted by one before matching. Id 0 picks case 1, id 1 picks case 2, and any
        // other id, including a negative one, falls to the default.
        switch (tutorialId + 1){
            case 1:
                ids = new int[] {R.string.search_title,
                        R.string.search_title,
                        R.string.search_title};
                return ids;
            case 2:
                ids = new int[] {R.string.search_title,
                                R.string.search_title,
                                R.string.search_title,
                                R.string.search_title};
                return ids;
            default:
                ids = new int[] {R.string.yes,
                                 R.string.no};
                return ids;
        }
    }


    /**
     * Uses the same id mapping as getTutorialDetailsById. Each case returns as many images as that
     * method returns texts (3, 4 and 2), which the pager relies on when it indexes both arrays by
     * position.
     */
    public static int[] getTutorialImagesById(int tutorialId){
        int[] ids;

        switch (tutorialId + 1){
            case 1:
                ids = new int[] {R.drawable.help_email_import_1,
                                 R.drawable.help_email_import_2,
                                 R.drawable.help_import_final};
                return ids;
            case 2:
                ids = new int[] {R.drawable.help_dropbox_import_1,
                                 R.drawable.help_dropbox_import_2,
                                 R.drawable.help_dropbox_import_3,
                                 R.drawable.help_import_final};
                return ids;
            default:
                ids = new int[] {R.drawable.help_restore_email_1,
                                 R.drawable.help_restore_email_1};
                return ids;
        }
    }
}
