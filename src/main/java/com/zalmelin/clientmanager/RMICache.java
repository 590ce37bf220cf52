package com.zalmelin.clientmanager;

import com.zalmelin.log.Category;
import com.zalmelin.proxy.CachedInfo;
import com.zalmelin.proxy.RMIProxy;
import com.zalmelin.struct.EtEventList;
import com.zalmelin.struct.Project;
import com.zalmelin.struct.Settings;
import com.zalmelin.struct.Trash;

import java.util.Arrays;
import java.util.List;

/**
 * Process-wide client cache of the project, proxy and calendar settings. The getters return the
 * stored arrays and list themselves, not copies.
 */
public final class RMICache {
    /**
     * Category for logging.
     */
    private static final Category LOG = Category.getInstance("com.zalmelin.clientmanager.RMICache");

    /**
     * Singleton instance.
     */
    private static RMICache instance = null;

    /**
     * Project.
     */
    private Project project;

    /**
     * Proxy.
     */
    private RMIProxy proxy;


    /**
     * List of events.
     */
    private EtEventList events;

    /**
     * Trash.
     */
    private Trash trash;

    /**
     * Server settings.
     */
    private Settings settings;

    /**
     * An array of integer representing years displayed by client.
     */
    private int[] years;

    /**
     * Year this list month should refere to.
     */
    private int[] monthYears;

    /**
     * An array of week names.
     */
    private String[] weekNames = new String[2];

    /**
     * An array of day names.
     */
    private String[] dayNames = new String[7];

    /**
     * An array of slot names.
     */
    private String[] slotNames = new String[20];

    /**
     * Server's granularity.
     */
    private int granularity;

    /**
     * List of visible categories.
     */
    private List<Integer> visibleCategories;

    /**
     * Constructor.
     */
    private RMICache() {
        // Placeholders until a project is loaded: 2 weeks, 7 days and 20 slot names, which means
        // 19 slots, at 30 minutes each.
        Arrays.fill(weekNames, "");
        Arrays.fill(dayNames, "");
        Arrays.fill(slotNames, "");
        this.granularity = 30;
    }

    /**
     * Deletes the actual instance.
     */
    public static void clear() {
        // Locks the same class monitor as getInstance, so the next getInstance builds a fresh
        // cache with default values.
        synchronized (RMICache.class) {
            instance = null;
        }
    }

    /**
     * Returns day names.
     *
     * @return An array of String.
     */
    public String[] getDayNames() {
        return dayNames;
    }

    /**
     * Returns a list of events.
     *
     * @return An EtEventList.
     */
    public EtEventList getEvents() {
        return events;
    }

    /**
     * Returns current granularity in minutes.
     *
     * @return An integer.
     */
    public int getGranularity() {
        return granularity;
    }

    /**
     * Returns singleton instance.
     *
     * @return An instance of RMICache.
     */
    public static synchronized RMICache getInstance() {
        if (null == instance) {
            instance = new RMICache();
        }

        return instance;
    }

    /**
     * Returns numbers of days.
     *
     * @return An integer.
     */
    public int getNDays() {
        return getDayNames().length;
    }

    /**
     * Returns numbers of slots.
     *
     * @return An integer.
     */
    public int getNSlots() {
        // The slot-name array has one more entry than there are slots. Example: 20 names give 19
        // slots.
        return getSlotNames().length - 1;
    }

    /**
     * Returns number of weeks.
     *
     * @return An integer.
     */
    public int getNWeeks() {
        return getWeekNames().length;
    }

    /**
     * Returns project.
     *
     * @return An instance of Project.
     */
    public synchronized Project getProject() {
        return project;
    }

    /**
     * Returns proxy.
     *
     * @return An instance of RMIProxy.
     */
    public RMIProxy getProxy() {
        return proxy;
    }

    /**
     * Returns server settings.
     *
     * @return An instance of Settings.
     */
    public Settings getSettings() {
        return settings;
    }

    /**
     * Returns slot names.
     *
     * @return An array of String.
     */
    public String[] getSlotNames() {
        return slotNames;
    }

    /**
     * Returns trash.
     *
     * @return An instance of Trash.
     */
    public Trash getTrash() {
        return trash;
    }

    /**
     * Returns week names.
     *
     * @return An array of String.
     */
    public String[] getWeekNames() {
        return weekNames;
    }


    /**
     * Returns year each month should refere to.
     *
     * @return An array of integer.
     */
    public int[] getMonthYears() {
        return monthYears;
    }

    /**
     * Returns displayed years.
     *
     * @return An array of integer.
     */
    public int[] getYears() {
        return years;
    }

    /**
     * Returns visible categories.
     * @return A list of integers.
     */
    public List<Integer> getVisibleCategories() {
        return visibleCategories;
    }

    /**
     * Set project.
     *
     * @param project Project to set.
     */
    public synchronized void setProject(final Project project) {
        // The project is replaced before loading. If loading fails, the other fields keep their
        // old values. A null project clears nothing.
        this.project = project;

        if (null != project) {
            try {
                // The proxy must be set before a non-null project.
                final CachedInfo data = getProxy().getInfo(getProject());
                events = data.getEvents();
                trash = data.getTrash();
                settings = data.getSettings();
                slotNames = data.getSlotNames();
                dayNames = data.getDayNames();
                weekNames = data.getWeekNames();
                monthYears = data.getMonthYears();
                years = data.getYears();
                granularity = data.getGranularity();
                visibleCategories = data.getVisibleCategories();
            } catch (final Exception e) {
                LOG.error(e);
            }
        }
    }

    /**
     * Set proxy.
     *
     * @param proxy Proxy to set.
     */
    public void setProxy(final RMIProxy proxy) {
        this.proxy = proxy;
    }

    /**
     * Notifies that server settings has changed.
     *
     * @param years an array of years to display.
     * @param monthYears Year each month should refere to.
     * @param weekNames An array of week names.
     * @param dayNames An array of day names.
     * @param slotNames An array of slot names.
     * @param granularity Granularity, in minutes.
     */
    public void notifySettingsChange(final int[] years, final int[] monthYears, final String[] weekNames,
        final String[] dayNames, final String[] slotNames, final int granularity) {
        this.years = years;
        this.monthYears = monthYears;
        this.weekNames = weekNames;
        this.dayNames = dayNames;
        this.slotNames = slotNames;
        this.granularity = granularity;
    }

    /**
     * Returns duration (in hours) of slots.
     *
     * @param slots Number of slots.
     *
     * @return A double.
     */
    public double getDuration(final int slots) {
        final int gran = getGranularity();

        double duration = (slots * gran);

        // Only granularities of 30 and 60 are converted to hours. Any other granularity returns
        // minutes. Example: 3 slots at 30 gives 90 / 60 = 1.5.
        if ((30 == gran) ||
                (60 == gran)) {
            duration /= 60;
        }

        return duration;
    }

    /**
     * Returns duration (in hours) or in % of slots.
     *
     * @param slots Number of slots.
     * @param style Style returned.
     *
     * @return A double.
     */
    public double getDuration(final int slots, final int style) {
        double duration = slots;

        int gran;
        switch (style) {
          // Styles 1 and 4 behave like getDuration(int).
          case 1:
          case 4:
              gran = getGranularity();

              duration = (slots * gran);

              if ((30 == gran) ||
                      (60 == gran)) {
                  duration /= 60;
              }

              break;

          // Returns a fraction, not a percentage. Example: 19 slots out of 19 per day gives 1.0.
          case 2:     // % of a day
              duration /= getNSlots();

              break;

          // Example: 19 slots in a week of 7 days × 19 slots gives 19 / 133, about 0.14.
          case 3:    // % of a week
              duration /= (getNDays() * getNSlots());

              break;

          default: // no conversion
              break;
        }

        return duration;
    }
}
