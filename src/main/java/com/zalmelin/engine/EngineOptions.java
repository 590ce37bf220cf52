package com.zalmelin.engine;

import com.zalmelin.fastxml.XmlWriter;
import com.zalmelin.log.Category;
import com.zalmelin.struct.CostWeights;
import com.zalmelin.struct.configurations.Configuration;

import java.io.Serializable;
import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The options of a run of the engine: the content of an engine configuration (type 0), edited by
 * <code>WizardEngine</code>, the partial list and the cost weights, and sent to <code>Project.createEngine</code>.
 * <p>
 * {@link #parseConfiguration(Configuration)} reads the content of a configuration (an empty one gives the default
 * options) and {@link #getBuffer()} writes it back (<code>Configuration.update(EngineOptions)</code>):
 *
 * <pre>
 * &lt;engine clearSchedule="false" lockDates="false" lockResources="false" runDara="true" runOptimCosts="false"
 *         runOptimQuality="false" useCourseTF="true" useEntityTF="true" useEntityCosts="true" sendLunch="true"
 *         weekLookAhead="0" useInfoSmall="true" useInfoMedium="false" useInfoLarge="false" maxStats="10"
 *         engineHost="" enginePort="" more="" defaultDaraParam="true" defaultOptimParam="true"
 *         defaultQualityParam="true" qualityWeight="0.5" qualityIterations="10" qualityMinGap="1"
 *         qualityMaxGap="2" scheduleDaraHeuristic="0" scheduleAllocationHeuristic="0" scheduleSearchSpeed="50"
 *         stageMax="100" iterationMax="100" temperature="1.0" improvementIteration="10" partial="false"
 *         removeVirtual="false" firstWeek="0" lastWeek="-1" weightMovingSite="1.0"&gt;
 *   &lt;heuristic name="..." value="50"/&gt;        (the optimisation heuristics, in their order)
 *   &lt;partialOid oid="123"/&gt;                  (the objects of the partial calculation)
 *   &lt;weight cost="4" value="1.0"/&gt;            (the cost weights, by cost id)
 * &lt;/engine&gt;
 * </pre>
 *
 * A missing attribute takes the default value shown; <code>lastWeek</code> -1 is the last week of the project.
 */
public class EngineOptions implements Serializable {

    private static final long serialVersionUID = 520L;

    private static final Category LOG = Category.getInstance("com.zalmelin.engine.EngineOptions");

    /** Value of an optimisation heuristic not in the configuration. */
    private static final int DEFAULT_HEURISTIC_VALUE = 50;

    // Starting point
    private boolean clearSchedule;
    private boolean lockDates;
    private boolean lockResources;

    // Stage to run
    private boolean runDara;
    private boolean runOptimCosts;
    private boolean runOptimQuality;

    // Soft constraints
    private boolean useCourseTF;
    private boolean useEntityTF;
    private boolean useEntityCosts;
    private boolean sendLunch;
    private int weekLookAhead;

    // Tracking
    private boolean useInfoSmall;
    private boolean useInfoMedium;
    private boolean useInfoLarge;
    private int maxStats;

    // Location of the engine
    private String engineHost;
    private String enginePort;
    private String moreField;

    // Parameters
    private boolean defaultDaraParam;
    private boolean defaultOptimParam;
    private boolean defaultQualityParam;
    private float qualityWeight;
    private int qualityIterations;
    private int qualityMinGap;
    private int qualityMaxGap;
    private int scheduleDaraHeuristic;
    private int scheduleAllocationHeuristic;
    private int scheduleSearchSpeed;
    private int stageMax;
    private int iterationMax;
    private float temperature;
    private int improvementIteration;
    private Map<String, Integer> optimHeuristics;

    // Partial calculation
    private boolean partial;
    private int[] partialOids;
    private boolean removeVirtual;
    private int firstWeek;
    private int lastWeek;

    private CostWeights weights;

    /**
     * The default options.
     */
    public EngineOptions() {
        setDefaultValues();
    }

    /**
     * The options of this engine configuration.
     */
    public EngineOptions(Configuration configuration) {
        parseConfiguration(configuration);
    }

    private void setDefaultValues() {
        clearSchedule = false;
        lockDates = false;
        lockResources = false;
        runDara = true;
        runOptimCosts = false;
        runOptimQuality = false;
        useCourseTF = true;
        useEntityTF = true;
        useEntityCosts = true;
        sendLunch = true;
        weekLookAhead = 0;
        useInfoSmall = true;
        useInfoMedium = false;
        useInfoLarge = false;
        maxStats = 10;
        engineHost = "";
        enginePort = "";
        moreField = "";
        defaultDaraParam = true;
        defaultOptimParam = true;
        defaultQualityParam = true;
        qualityWeight = 0.5f;
        qualityIterations = 10;
        qualityMinGap = 1;
        qualityMaxGap = 2;
        scheduleDaraHeuristic = 0;
        scheduleAllocationHeuristic = 0;
        scheduleSearchSpeed = 50;
        stageMax = 100;
        iterationMax = 100;
        temperature = 1.0f;
        improvementIteration = 10;
        optimHeuristics = new LinkedHashMap<String, Integer>();
        partial = false;
        partialOids = new int[0];
        removeVirtual = false;
        firstWeek = 0;
        lastWeek = -1;
        weights = new CostWeights();
    }

    /**
     * Replaces all the options by those of the content of this engine configuration (the defaults if it is
     * empty or cannot be read), the cost weights included.
     */
    public void parseConfiguration(Configuration configuration) {
        setDefaultValues();

        final String xml = configuration.getBuffer();
        if ((null == xml) || (0 == xml.length())) {
            return;
        }

        try {
            final Element root = new SAXBuilder().build(new StringReader(xml)).getRootElement();

            clearSchedule = root.getBoolean("clearSchedule", clearSchedule);
            lockDates = root.getBoolean("lockDates", lockDates);
            lockResources = root.getBoolean("lockResources", lockResources);
            runDara = root.getBoolean("runDara", runDara);
            runOptimCosts = root.getBoolean("runOptimCosts", runOptimCosts);
            runOptimQuality = root.getBoolean("runOptimQuality", runOptimQuality);
            useCourseTF = root.getBoolean("useCourseTF", useCourseTF);
            useEntityTF = root.getBoolean("useEntityTF", useEntityTF);
            useEntityCosts = root.getBoolean("useEntityCosts", useEntityCosts);
            sendLunch = root.getBoolean("sendLunch", sendLunch);
            weekLookAhead = getInt(root, "weekLookAhead", weekLookAhead);
            useInfoSmall = root.getBoolean("useInfoSmall", useInfoSmall);
            useInfoMedium = root.getBoolean("useInfoMedium", useInfoMedium);
            useInfoLarge = root.getBoolean("useInfoLarge", useInfoLarge);
            maxStats = getInt(root, "maxStats", maxStats);
            engineHost = root.getAttributeValue("engineHost", engineHost);
            enginePort = root.getAttributeValue("enginePort", enginePort);
            moreField = root.getAttributeValue("more", moreField);
            defaultDaraParam = root.getBoolean("defaultDaraParam", defaultDaraParam);
            defaultOptimParam = root.getBoolean("defaultOptimParam", defaultOptimParam);
            defaultQualityParam = root.getBoolean("defaultQualityParam", defaultQualityParam);
            qualityWeight = getFloat(root, "qualityWeight", qualityWeight);
            qualityIterations = getInt(root, "qualityIterations", qualityIterations);
            qualityMinGap = getInt(root, "qualityMinGap", qualityMinGap);
            qualityMaxGap = getInt(root, "qualityMaxGap", qualityMaxGap);
            scheduleDaraHeuristic = getInt(root, "scheduleDaraHeuristic", scheduleDaraHeuristic);
            scheduleAllocationHeuristic = getInt(root, "scheduleAllocationHeuristic", scheduleAllocationHeuristic);
            scheduleSearchSpeed = getInt(root, "scheduleSearchSpeed", scheduleSearchSpeed);
            stageMax = getInt(root, "stageMax", stageMax);
            iterationMax = getInt(root, "iterationMax", iterationMax);
            temperature = getFloat(root, "temperature", temperature);
            improvementIteration = getInt(root, "improvementIteration", improvementIteration);
            partial = root.getBoolean("partial", partial);
            removeVirtual = root.getBoolean("removeVirtual", removeVirtual);
            firstWeek = getInt(root, "firstWeek", firstWeek);
            lastWeek = getInt(root, "lastWeek", lastWeek);

            final String movingSite = root.getAttributeValue("weightMovingSite", null);
            if (null != movingSite) {
                weights.setWeightMovingSite(Double.parseDouble(movingSite));
            }

            final Element[] heuristics = root.getChildrenArray("heuristic");
            for (int i = 0; i < heuristics.length; i++) {
                optimHeuristics.put(heuristics[i].getAttributeValue("name"),
                        Integer.valueOf(heuristics[i].getInt("value")));
            }

            final Element[] oids = root.getChildrenArray("partialOid");
            partialOids = new int[oids.length];
            for (int i = 0; i < oids.length; i++) {
                partialOids[i] = oids[i].getInt("oid");
            }

            final Element[] costs = root.getChildrenArray("weight");
            for (int i = 0; i < costs.length; i++) {
                weights.setWeight(costs[i].getInt("cost"), Double.parseDouble(costs[i].getAttributeValue("value")));
            }
        }
        catch (Exception exc) {
            LOG.error("Engine configuration " + configuration.getName() + " unreadable: " + exc);
        }
    }

    /**
     * The options as the content of an engine configuration (see the class comment); the same options always
     * give the same text.
     */
    public String getBuffer() {
        final StringBuffer xml = new StringBuffer("<engine");

        append(xml, "clearSchedule", clearSchedule);
        append(xml, "lockDates", lockDates);
        append(xml, "lockResources", lockResources);
        append(xml, "runDara", runDara);
        append(xml, "runOptimCosts", runOptimCosts);
        append(xml, "runOptimQuality", runOptimQuality);
        append(xml, "useCourseTF", useCourseTF);
        append(xml, "useEntityTF", useEntityTF);
        append(xml, "useEntityCosts", useEntityCosts);
        append(xml, "sendLunch", sendLunch);
        append(xml, "weekLookAhead", weekLookAhead);
        append(xml, "useInfoSmall", useInfoSmall);
        append(xml, "useInfoMedium", useInfoMedium);
        append(xml, "useInfoLarge", useInfoLarge);
        append(xml, "maxStats", maxStats);
        append(xml, "engineHost", engineHost);
        append(xml, "enginePort", enginePort);
        append(xml, "more", moreField);
        append(xml, "defaultDaraParam", defaultDaraParam);
        append(xml, "defaultOptimParam", defaultOptimParam);
        append(xml, "defaultQualityParam", defaultQualityParam);
        append(xml, "qualityWeight", Float.toString(qualityWeight));
        append(xml, "qualityIterations", qualityIterations);
        append(xml, "qualityMinGap", qualityMinGap);
        append(xml, "qualityMaxGap", qualityMaxGap);
        append(xml, "scheduleDaraHeuristic", scheduleDaraHeuristic);
        append(xml, "scheduleAllocationHeuristic", scheduleAllocationHeuristic);
        append(xml, "scheduleSearchSpeed", scheduleSearchSpeed);
        append(xml, "stageMax", stageMax);
        append(xml, "iterationMax", iterationMax);
        append(xml, "temperature", Float.toString(temperature));
        append(xml, "improvementIteration", improvementIteration);
        append(xml, "partial", partial);
        append(xml, "removeVirtual", removeVirtual);
        append(xml, "firstWeek", firstWeek);
        append(xml, "lastWeek", lastWeek);
        append(xml, "weightMovingSite", Double.toString(weights.getWeightMovingSite()));
        xml.append('>');

        for (final Iterator<Map.Entry<String, Integer>> it = optimHeuristics.entrySet().iterator(); it.hasNext();) {
            final Map.Entry<String, Integer> heuristic = it.next();
            xml.append("<heuristic");
            append(xml, "name", heuristic.getKey());
            append(xml, "value", heuristic.getValue().intValue());
            xml.append("/>");
        }
        for (int i = 0; i < partialOids.length; i++) {
            xml.append("<partialOid");
            append(xml, "oid", partialOids[i]);
            xml.append("/>");
        }
        final int[] costIds = weights.getCostIds();
        for (int i = 0; i < costIds.length; i++) {
            xml.append("<weight");
            append(xml, "cost", costIds[i]);
            append(xml, "value", Double.toString(weights.getWeight(costIds[i])));
            xml.append("/>");
        }

        xml.append("</engine>");
        return xml.toString();
    }

    private static int getInt(Element element, String name, int def) {
        final String value = element.getAttributeValue(name, null);
        return (null == value) ? def : Integer.parseInt(value);
    }

    private static float getFloat(Element element, String name, float def) {
        final String value = element.getAttributeValue(name, null);
        return (null == value) ? def : Float.parseFloat(value);
    }

    private static void append(StringBuffer xml, String name, boolean value) {
        append(xml, name, String.valueOf(value));
    }

    private static void append(StringBuffer xml, String name, int value) {
        append(xml, name, String.valueOf(value));
    }

    /** Appends an attribute; the value is escaped so that the parser gives it back as it is (line breaks too). */
    private static void append(StringBuffer xml, String name, String value) {
        xml.append(' ').append(name).append("=\"").append(XmlWriter.escape((null == value) ? "" : value)).append('"');
    }

    // ------------------------------------------------------------------ starting point

    /** Start from an empty timetable (the placed events are unscheduled first). */
    public boolean isClearSchedule() {
        return clearSchedule;
    }

    public void setClearSchedule(boolean clearSchedule) {
        this.clearSchedule = clearSchedule;
    }

    /** Keep the dates of the placed events. */
    public boolean isLockDates() {
        return lockDates;
    }

    public void setLockDates(boolean lockDates) {
        this.lockDates = lockDates;
    }

    /** Keep the resources of the placed events. */
    public boolean isLockResources() {
        return lockResources;
    }

    public void setLockResources(boolean lockResources) {
        this.lockResources = lockResources;
    }

    // ------------------------------------------------------------------ stages

    /** Run the placement (DARA). */
    public boolean isRunDara() {
        return runDara;
    }

    public void setRunDara(boolean runDara) {
        this.runDara = runDara;
    }

    /** Run the optimisation stage, that of the costs. */
    public boolean isRunOptim() {
        return runOptimCosts;
    }

    public boolean isRunOptimCosts() {
        return runOptimCosts;
    }

    public void setRunOptimCosts(boolean runOptimCosts) {
        this.runOptimCosts = runOptimCosts;
    }

    public boolean isRunOptimQuality() {
        return runOptimQuality;
    }

    public void setRunOptimQuality(boolean runOptimQuality) {
        this.runOptimQuality = runOptimQuality;
    }

    // ------------------------------------------------------------------ soft constraints

    public boolean isUseCourseTF() {
        return useCourseTF;
    }

    public void setUseCourseTF(boolean useCourseTF) {
        this.useCourseTF = useCourseTF;
    }

    public boolean isUseEntityTF() {
        return useEntityTF;
    }

    public void setUseEntityTF(boolean useEntityTF) {
        this.useEntityTF = useEntityTF;
    }

    public boolean isUseEntityCosts() {
        return useEntityCosts;
    }

    public void setUseEntityCosts(boolean useEntityCosts) {
        this.useEntityCosts = useEntityCosts;
    }

    public boolean isSendLunch() {
        return sendLunch;
    }

    public void setSendLunch(boolean sendLunch) {
        this.sendLunch = sendLunch;
    }

    /** The number of weeks the engine looks ahead. */
    public int getWeekLookAhead() {
        return weekLookAhead;
    }

    public void setWeekLookAhead(int weekLookAhead) {
        this.weekLookAhead = weekLookAhead;
    }

    // ------------------------------------------------------------------ tracking

    public boolean isUseInfoSmall() {
        return useInfoSmall;
    }

    public void setUseInfoSmall(boolean useInfoSmall) {
        this.useInfoSmall = useInfoSmall;
    }

    public boolean isUseInfoMedium() {
        return useInfoMedium;
    }

    public void setUseInfoMedium(boolean useInfoMedium) {
        this.useInfoMedium = useInfoMedium;
    }

    public boolean isUseInfoLarge() {
        return useInfoLarge;
    }

    public void setUseInfoLarge(boolean useInfoLarge) {
        this.useInfoLarge = useInfoLarge;
    }

    /** The number of lines of each statistic. */
    public int getMaxStats() {
        return maxStats;
    }

    public void setMaxStats(int maxStats) {
        this.maxStats = maxStats;
    }

    // ------------------------------------------------------------------ location

    /** The host of the engine program, "" for the server's own. */
    public String getEngineHost() {
        return engineHost;
    }

    public void setEngineHost(String engineHost) {
        this.engineHost = engineHost;
    }

    public String getEnginePort() {
        return enginePort;
    }

    public void setEnginePort(String enginePort) {
        this.enginePort = enginePort;
    }

    /** More parameters for the engine, as free text. */
    public String getMoreField() {
        return moreField;
    }

    public void setMoreField(String moreField) {
        this.moreField = moreField;
    }

    // ------------------------------------------------------------------ parameters

    public boolean isDefaultDaraParam() {
        return defaultDaraParam;
    }

    public void setDefaultDaraParam(boolean defaultDaraParam) {
        this.defaultDaraParam = defaultDaraParam;
    }

    public boolean isDefaultOptimParam() {
        return defaultOptimParam;
    }

    public void setDefaultOptimParam(boolean defaultOptimParam) {
        this.defaultOptimParam = defaultOptimParam;
    }

    public boolean isDefaultQualityParam() {
        return defaultQualityParam;
    }

    public void setDefaultQualityParam(boolean defaultQualityParam) {
        this.defaultQualityParam = defaultQualityParam;
    }

    /** The weight of the quality against the costs, from 0 to 1. */
    public float getQualityWeight() {
        return qualityWeight;
    }

    public void setQualityWeight(float qualityWeight) {
        this.qualityWeight = qualityWeight;
    }

    public int getQualityIterations() {
        return qualityIterations;
    }

    public void setQualityIterations(int qualityIterations) {
        this.qualityIterations = qualityIterations;
    }

    /** The smallest gap between events, in slots (1 or more). */
    public int getQualityMinGap() {
        return qualityMinGap;
    }

    public void setQualityMinGap(int qualityMinGap) {
        this.qualityMinGap = qualityMinGap;
    }

    /** The largest gap between events, in slots (1 or more). */
    public int getQualityMaxGap() {
        return qualityMaxGap;
    }

    public void setQualityMaxGap(int qualityMaxGap) {
        this.qualityMaxGap = qualityMaxGap;
    }

    /** The placement heuristic (a value of the server property ENGINE_DARA_HEURISTIC). */
    public int getScheduleDaraHeuristic() {
        return scheduleDaraHeuristic;
    }

    public void setScheduleDaraHeuristic(int scheduleDaraHeuristic) {
        this.scheduleDaraHeuristic = scheduleDaraHeuristic;
    }

    /** The resource allocation heuristic (a value of the server property ENGINE_REALLOCATION_HEURISTIC). */
    public int getScheduleAllocationHeuristic() {
        return scheduleAllocationHeuristic;
    }

    public void setScheduleAllocationHeuristic(int scheduleAllocationHeuristic) {
        this.scheduleAllocationHeuristic = scheduleAllocationHeuristic;
    }

    /** The search speed of the placement, from 0 to 100. */
    public int getScheduleSearchSpeed() {
        return scheduleSearchSpeed;
    }

    public void setScheduleSearchSpeed(int scheduleSearchSpeed) {
        this.scheduleSearchSpeed = scheduleSearchSpeed;
    }

    public int getStageMax() {
        return stageMax;
    }

    public void setStageMax(int stageMax) {
        this.stageMax = stageMax;
    }

    public int getIterationMax() {
        return iterationMax;
    }

    public void setIterationMax(int iterationMax) {
        this.iterationMax = iterationMax;
    }

    /** The starting temperature of the optimisation. */
    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public int getImprovementIteration() {
        return improvementIteration;
    }

    public void setImprovementIteration(int improvementIteration) {
        this.improvementIteration = improvementIteration;
    }

    /** Forgets the values of the optimisation heuristics. */
    public void clearOptimHeuristics() {
        optimHeuristics.clear();
    }

    /**
     * @param name an optimisation heuristic (a value of the server property ENGINE_OPTIMIZATION_HEURISTICS)
     * @return its value, from 0 to 100 (50 if it has none)
     */
    public int getOptimValueOf(String name) {
        final Integer value = optimHeuristics.get(name);
        return (null == value) ? DEFAULT_HEURISTIC_VALUE : value.intValue();
    }

    public void setOptimValueOf(String name, int value) {
        optimHeuristics.put(name, Integer.valueOf(value));
    }

    // ------------------------------------------------------------------ partial calculation

    /** Work only on the objects of the partial list. */
    public boolean isPartial() {
        return partial;
    }

    public void setPartial(boolean partial) {
        this.partial = partial;
    }

    /** The oids of the objects (resources, activities, folders, events, links) of the partial list. */
    public int[] getPartialOids() {
        return partialOids;
    }

    public void setPartialOids(int[] partialOids) {
        this.partialOids = partialOids;
    }

    /** Remove the virtual events of the objects of the partial list. */
    public boolean isRemoveVirtual() {
        return removeVirtual;
    }

    public void setRemoveVirtual(boolean removeVirtual) {
        this.removeVirtual = removeVirtual;
    }

    /** The first week (index) of the partial calculation. */
    public int getFirstWeek() {
        return firstWeek;
    }

    public void setFirstWeek(int firstWeek) {
        this.firstWeek = firstWeek;
    }

    /** The last week (index) of the partial calculation, -1 for the last week of the project. */
    public int getLastWeek() {
        return lastWeek;
    }

    public void setLastWeek(int lastWeek) {
        this.lastWeek = lastWeek;
    }

    // ------------------------------------------------------------------ costs

    /** The weights of the costs (the object <code>WeightsManager</code> shares once set there). */
    public CostWeights getWeights() {
        return weights;
    }

    public void setWeights(CostWeights weights) {
        this.weights = weights;
    }
}
