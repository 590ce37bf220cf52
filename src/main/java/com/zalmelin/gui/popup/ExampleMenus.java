/*
 * Builds the contents of two popup menus lazily: each public factory returns a MenuLoader whose
 * load call fills the given MyPopup later, using the captured event list or selection. The
 * participant menu groups every participant of the event list by entity type and sorts each group.
 * It adds one timetable item per participant with a check or no-check icon, separators between
 * groups, and a final all-participants item. The weeks menu adds three week-navigation items that
 * are enabled only when something is placed.
 */
package com.zalmelin.gui.popup;

import com.zalmelin.info.InfoUsed;
import com.zalmelin.proxy.ListEntityInfo;
import com.zalmelin.proxy.ListEtEventInfo;

import java.util.ArrayList;
import java.util.Collections;

public final class ExampleMenus {
    public static MenuLoader loadIntervenantsMenu(final ListEtEventInfo anEvents) {
        return new MenuLoader() {
            @Override
            public void load(final MyPopup popup)
                                          throws Exception {
                createIntervenantsMenu(popup,
                                       anEvents);
            }
        };
    }

    public static MenuLoader loadWeekMenu(final ListEntityInfo aSelection) {
        return new MenuLoader() {
            @Override
            public void load(final MyPopup popup)
                                          throws Exception {
                createWeeksMenu(popup,
                                aSelection);
            }
        };
    }

    private static void createIntervenantsMenu(final MyPopup popup,
                                               final ListEtEventInfo info)
        throws Exception {
        // Slots 1 to 8 hold one list per entity type; slot 0 stays null, so every participant's
        // type must fall in 1 to 8.
        final ArrayList[] lists = new ArrayList[9];

        for (int i = 1; i <= 8; i++) {
            lists[i] = new ArrayList();
        }

        final InfoUsed[] allIntervenants = info.getList().getAllIntervenants();
        final int length = allIntervenants.length;

        for (int i = 0; i < length; i++) {
            final InfoUsed used = allIntervenants[i];

            lists[used.getEntityType()].add(used);
        }

        for (int i = 1; i <= 8; i++) {
            // Sorting relies on the natural order of the stored InfoUsed objects.
            Collections.sort(lists[i]);
        }

        // i carries the size of the category handled just before: sizes 2 then 3 give a separator
        // before the third item, while sizes 2, 0, 3 reset i to 0 so no separator is added before
        // the last group.
        int i = 0;

        for (int category = 1; category <= 8; category++) {
            final ArrayList list = lists[category];
            final boolean hadPrevious = i > 0;

            i = list.size();

            if (hadPrevious && (i > 0)) {
                popup.addSeparator(MyPopup.CAT_INTERVENANTS);
            }

            for (int j = 0; j < i; j++) {
                final InfoUsed used = (InfoUsed) list.get(j);

                popup.add(MyPopup.CAT_INTERVENANTS,
                          MyPopup.ITEM_PARTICIPANT_TIMETABLE,
                          true,
                          used.getRemote(),
                          used.toString(),
                          used.isUsed() ? "res/check.gif" : "res/nocheck.gif");
            }
        }

        if (length > 0) {
            popup.addSeparator(MyPopup.CAT_INTERVENANTS);
            popup.add(MyPopup.CAT_INTERVENANTS,
                      MyPopup.ITEM_ALL_PARTICIPANTS_TIMETABLE,
                      true,
                      info);
        }
    }

    private static void createWeeksMenu(final MyPopup popup,
                                        final ListEntityInfo info)
        throws Exception {
        final int nbPlaced = info.getList().getNbPlaced();

        popup.add(MyPopup.CAT_WEEKS,
                  MyPopup.ITEM_FIRST_WEEK,
                  0 != nbPlaced,
                  null);
        popup.add(MyPopup.CAT_WEEKS,
                  MyPopup.ITEM_LAST_WEEK,
                  0 != nbPlaced,
                  null);
        popup.add(MyPopup.CAT_WEEKS,
                  MyPopup.ITEM_ALL_WEEK,
                  0 != nbPlaced,
                  null);
    }
}
