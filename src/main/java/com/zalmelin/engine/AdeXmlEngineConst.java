package com.zalmelin.engine;

/**
 * The names of the steps and statuses in the XML progress of the engine ({@link Engine#getInfo()}), and the
 * numbers the client works with.
 */
public final class AdeXmlEngineConst {

    /** Steps, by number: the engine is placing (2), optimising the costs (4) or the quality (8); 3, 5 and 9 end
     * these stages; 10 to 18 convert the data. */
    private static final String[] STEPS = {
        "None",             // 0
        "Feed",             // 1
        "Dara",             // 2
        "EndDara",          // 3
        "Optimization",     // 4
        "EndOptimization",  // 5
        "Restore",          // 6
        "Timetable",        // 7
        "Quality",          // 8
        "EndQuality",       // 9
        "ReadSettings",     // 10
        "ReadResources",    // 11
        "ReadActivities",   // 12
        "ReadEvents",       // 13
        "ReadTimeFrames",   // 14
        "ReadCosts",        // 15
        "ReadLinks",        // 16
        "ReadCounters",     // 17
        "BuildModel"        // 18
    };

    /** Statuses, by number: 0 a stage runs, 1, 3, 4 and 5 a solution is kept, 2 none, 6 the data is converted. */
    private static final String[] STATUSES = {
        "Searching",        // 0
        "Solution",         // 1
        "NoSolution",       // 2
        "Optimized",        // 3
        "Improved",         // 4
        "Finished",         // 5
        "Converting"        // 6
    };

    private AdeXmlEngineConst() {
    }

    /**
     * @param name the <code>Step</code> attribute of an <code>Info</code>
     * @return the number of the step, -1 for an unknown name
     */
    public static int getXmlEngineStep(String name) {
        return indexOf(STEPS, name);
    }

    /**
     * @param name the <code>Status</code> attribute of an <code>Info</code>
     * @return the number of the status, -1 for an unknown name
     */
    public static int getXmlEngineStatus(String name) {
        return indexOf(STATUSES, name);
    }

    private static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
