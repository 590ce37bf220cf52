package com.zalmelin.engine.info;

import com.zalmelin.engine.HyperlinkInfo;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One iteration of the engine (an <code>Info</code> element of {@link com.zalmelin.engine.Engine#getInfo()}):
 * its counts, step, status and costs, the activity it failed to place (the link of this info), and the events it
 * acted on.
 * <p>
 * {@link #write(DataOutputStream)} and {@link #read(ByteBuffer)} keep infos in a file (<code>DaraArray</code>).
 */
public class DaraInfo extends HyperlinkInfo {

    private static final long serialVersionUID = 520L;

    private int best;

    private int current;

    private int total;

    private int nIters;

    private int step;

    private int solutionStatus;

    private double bestCost;

    private double cost;

    private final List<DaraEvent> events = new ArrayList<DaraEvent>();

    /**
     * An empty info, to be filled by {@link #read(ByteBuffer)}.
     */
    public DaraInfo() {
        super(-1, "");
    }

    /**
     * @param best events placed in the best solution so far
     * @param current events placed now
     * @param total events to place
     * @param nIters the iteration (negative: the stage ended after -nIters iterations)
     * @param step the step (see {@link com.zalmelin.engine.AdeXmlEngineConst})
     * @param solutionStatus the status (see {@link com.zalmelin.engine.AdeXmlEngineConst})
     * @param bestCost the best global cost so far
     * @param cost the current global cost
     * @param oidBad the oid of the activity the engine failed to place, -1 if none
     * @param codeBad its name, "" if none
     */
    public DaraInfo(int best, int current, int total, int nIters, int step, int solutionStatus, double bestCost,
            double cost, int oidBad, String codeBad) {
        super(oidBad, codeBad);
        this.best = best;
        this.current = current;
        this.total = total;
        this.nIters = nIters;
        this.step = step;
        this.solutionStatus = solutionStatus;
        this.bestCost = bestCost;
        this.cost = cost;
    }

    public int getBest() {
        return best;
    }

    public int getCurrent() {
        return current;
    }

    public int getTotal() {
        return total;
    }

    public int getNIters() {
        return nIters;
    }

    public int getStep() {
        return step;
    }

    public int getSolutionStatus() {
        return solutionStatus;
    }

    public double getBestCost() {
        return bestCost;
    }

    public double getCost() {
        return cost;
    }

    public void addInfoEvent(DaraEvent event) {
        events.add(event);
    }

    /** The events acted on ({@link DaraEvent}), in the order they came. */
    public Iterator getInfoEvents() {
        return events.iterator();
    }

    /**
     * Writes this info and its events, as {@link #read(ByteBuffer)} reads them.
     */
    public void write(DataOutputStream out) throws IOException {
        out.writeInt(best);
        out.writeInt(current);
        out.writeInt(total);
        out.writeInt(nIters);
        out.writeInt(step);
        out.writeInt(solutionStatus);
        out.writeDouble(bestCost);
        out.writeDouble(cost);
        out.writeInt(oid);
        writeString(out, name);
        out.writeInt(events.size());
        for (DaraEvent event : events) {
            event.write(out);
        }
    }

    /**
     * Reads into this info the next info written by {@link #write(DataOutputStream)}.
     */
    public void read(ByteBuffer in) {
        best = in.getInt();
        current = in.getInt();
        total = in.getInt();
        nIters = in.getInt();
        step = in.getInt();
        solutionStatus = in.getInt();
        bestCost = in.getDouble();
        cost = in.getDouble();
        oid = in.getInt();
        name = readString(in);
        events.clear();
        for (int i = in.getInt(); i > 0; i--) {
            events.add(DaraEvent.read(in));
        }
    }

    /** A string as its length and its chars (null is written as ""). */
    static void writeString(DataOutputStream out, String s) throws IOException {
        String value = (null == s) ? "" : s;
        out.writeInt(value.length());
        out.writeChars(value);
    }

    static String readString(ByteBuffer in) {
        char[] chars = new char[in.getInt()];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = in.getChar();
        }
        return new String(chars);
    }
}
