package com.zalmelin.timetable;

import com.zalmelin.struct.timeframes.Available;

/**
 * Told by the drag thread where a dragged event may go.
 */
public interface DragListener {

    /**
     * @param dispos the availability of each cell of the timetable, [row][column], null where unknown
     * @param nb the number of available slots, -1 if unknown
     * @param week the first week where the event fits, -1 if none was searched
     */
    void drawDrag(Available[][] dispos, int nb, int week);
}
