/*
 * Maps a tutorial id to arrays of string and drawable resource ids. Both methods switch on
 * tutorialId+1, so id 0 selects case 1, id 1 selects case 2, and any other id, including
 * negatives, gets the default arrays.
 */
package com.obridex.controller.main.introduction;

import com.obridex.R;

public class IntroductionData {
    public static int[] getTutorialDetailsById(int tutorialId){
        // Although default is written first, matching case labels still win. For example,
        // tutorialId 0 becomes 1 and returns three strings, while tutorialId 5 becomes 6 and
        // returns the two-entry default.
        switch(tutorialId+1) {
            default:
                return new int[] {R.string.yes,R.string.no };
            case 1:
                return new int[] {R.string.introduction_1,R.string.introduction_2,R.string.introduction_3 };
            case 2:
                return new int[] {R.string.search_title,R.string.search_title,R.string.search_title,R.string.search_title };
        }
    }

    public static int[] getTutorialImagesById(int tutorialId){
        // The array lengths here differ from the detail arrays for the same id, so callers must
        // not assume the two line up index for index.
        switch(tutorialId+1) {
            default:
                return new int[] { R.drawable.help_restore_email_1,R.drawable.help_restore_email_1 };
            case 1:
                return new int[] {R.drawable.help_dropbox_import_1, R.drawable.help_dropbox_import_2, R.drawable.help_dropbox_import_3, R.drawable.help_import_final };
            case 2:
                return new int[] {R.drawable.help_dropbox_import_1, R.drawable.help_dropbox_import_2, R.drawable.help_dropbox_import_3, R.drawable.help_import_final };
        }
    }
}
