package com.zalmelin.timetable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The timetable read from the server: rows of cells ({@link EtData} of {@link Column}), each cell holding
 * the blocks of events drawn in it; the groups of blocks selected together, the load of each slot and the
 * costs of the rows and columns. See {@link XmlReaderTimetable} for where it comes from.
 */
public final class EtGrid {
    private final int nbSlots;
    private final List<EtData> rows = new ArrayList<EtData>();
    private final Map<Integer, String> costNames = new HashMap<Integer, String>();
    private final List<EventsGroup> groups = new ArrayList<EventsGroup>();
    private HistoData histoData = new HistoData(new int[0][0][0]);
    private List<CostLine> costLines = Collections.emptyList();

    /**
     * @param nbSlots the number of slots of a day
     */
    public EtGrid(int nbSlots) {
        this.nbSlots = nbSlots;
    }

    public void addRow(EtData row) {
        rows.add(row);
    }

    public void addCostName(int costId, String name) {
        costNames.put(Integer.valueOf(costId), name);
    }

    /**
     * @return the number of cells of a row
     */
    public int getNbColumns() {
        return rows.isEmpty() ? 0 : rows.get(0).size();
    }

    /**
     * @return the number of rows
     */
    public int getVSize() {
        return rows.size();
    }

    /**
     * @return the number of slots of a day
     */
    public int getNbSlots() {
        return nbSlots;
    }

    public EtData getTimetable(int row) {
        return rows.get(row);
    }

    /**
     * Groups the blocks that show the same events and counts the load of each slot; called once all the
     * cells are read.
     */
    public void build() {
        groups.clear();
        final Map<String, EventsGroup> byEvents = new LinkedHashMap<String, EventsGroup>();
        final int[][][] load = new int[rows.size()][][];
        for (int r = 0; r < rows.size(); r++) {
            final EtData row = rows.get(r);
            load[r] = new int[row.size()][nbSlots];
            for (int c = 0; c < row.size(); c++) {
                for (CaseEt cell : row.getColumn(c).getCases()) {
                    final int[] oids = cell.getEventOids().clone();
                    Arrays.sort(oids);
                    EventsGroup group;
                    if (0 == oids.length) {
                        group = new EventsGroup(oids);
                        groups.add(group);
                    } else {
                        final String key = Arrays.toString(oids);
                        group = byEvents.get(key);
                        if (null == group) {
                            group = new EventsGroup(oids);
                            byEvents.put(key, group);
                            groups.add(group);
                        }
                    }
                    group.add(cell);

                    if (!cell.isLunch()) {
                        for (int s = Math.max(0, cell.getSlot()); s < Math.min(nbSlots, cell.getEnd()); s++) {
                            load[r][c][s] += Math.max(1, oids.length);
                        }
                    }
                }
            }
        }
        histoData = new HistoData(load);
    }

    /**
     * @return the groups of blocks, in the order of the rows and cells
     */
    public List<EventsGroup> getGroups() {
        return groups;
    }

    /**
     * @return the number of events in each slot of each cell
     */
    public HistoData getHistoData() {
        return histoData;
    }

    /**
     * Chooses the costs shown with the timetable.
     *
     * @param costIds the costs shown, in this order
     * @param isMovingCost if the cost of moving between sites is shown after them
     */
    public void validate(int[] costIds, boolean isMovingCost) {
        final List<CostLine> lines = new ArrayList<CostLine>();
        final int[] ids = null == costIds ? new int[0] : costIds;
        for (int i = 0; i < ids.length; i++) {
            final double[][] values = new double[rows.size()][];
            for (int r = 0; r < rows.size(); r++) {
                values[r] = new double[rows.get(r).size()];
                for (int c = 0; c < values[r].length; c++) {
                    values[r][c] = rows.get(r).getColumn(c).getCost(ids[i]);
                }
            }
            final String name = costNames.get(Integer.valueOf(ids[i]));
            lines.add(new CostLine(null == name ? Integer.toString(ids[i]) : name, false, values));
        }
        if (isMovingCost) {
            final double[][] values = new double[rows.size()][];
            for (int r = 0; r < rows.size(); r++) {
                values[r] = new double[rows.get(r).size()];
                for (int c = 0; c < values[r].length; c++) {
                    values[r][c] = rows.get(r).getColumn(c).getMovingCost();
                }
            }
            lines.add(new CostLine(null, true, values));
        }
        costLines = lines;
    }

    /**
     * @return the costs chosen by {@link #validate(int[], boolean)}
     */
    public List<CostLine> getCostLines() {
        return costLines;
    }

    /**
     * The number of events in each slot of each cell.
     */
    public static final class HistoData {
        private final int[][][] load;
        private final int maximum;

        HistoData(int[][][] load) {
            this.load = load;
            int max = 0;
            for (int r = 0; r < load.length; r++) {
                for (int c = 0; c < load[r].length; c++) {
                    max = Math.max(max, getMaximum(r, c));
                }
            }
            maximum = max;
        }

        /**
         * @return the highest load of the timetable
         */
        public int getMaximum() {
            return maximum;
        }

        /**
         * @return the highest load of a cell
         */
        public int getMaximum(int row, int col) {
            int max = 0;
            for (int s = 0; s < load[row][col].length; s++) {
                max = Math.max(max, load[row][col][s]);
            }
            return max;
        }

        public int getLoad(int row, int col, int slot) {
            return load[row][col][slot];
        }
    }

    /**
     * One cost shown with the timetable: its value in each cell and its totals.
     */
    public static final class CostLine {
        private final String name;
        private final boolean moving;
        private final double[][] values;

        CostLine(String name, boolean moving, double[][] values) {
            this.name = name;
            this.moving = moving;
            this.values = values;
        }

        /**
         * @return the name of the cost, null for the cost of moving between sites
         */
        public String getName() {
            return name;
        }

        public boolean isMovingCost() {
            return moving;
        }

        public double getValue(int row, int col) {
            return values[row][col];
        }

        public double getRowTotal(int row) {
            double total = 0;
            for (int c = 0; c < values[row].length; c++) {
                total += values[row][c];
            }
            return total;
        }

        public double getColumnTotal(int col) {
            double total = 0;
            for (int r = 0; r < values.length; r++) {
                if (col < values[r].length) {
                    total += values[r][col];
                }
            }
            return total;
        }

        public double getTotal() {
            double total = 0;
            for (int r = 0; r < values.length; r++) {
                total += getRowTotal(r);
            }
            return total;
        }
    }
}
