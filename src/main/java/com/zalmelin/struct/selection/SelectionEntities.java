/*
 * Holds an immutable snapshot of what a selection of resources shares, filled by one constructor
 * and read through getters. Scalar values are paired with Italic flags. The per-resource
 * collections (sets, costs, characteristics, counters, moving counters and sites) are arrays of
 * small objects that each carry their own italic flag. Access is answered in two ways: a single
 * editAccess flag, and a per-field check of names against editFields. No method changes state
 * after construction, so a new selection needs a new instance.
 */
package com.zalmelin.struct.selection;

import com.zalmelin.proxy.ListEntityInfo;
import com.zalmelin.struct.Field;

import java.io.Serializable;

/**
 * What the selected resources have in common, and what the user may do on them.
 * The "Italic" flags tell that the value differs between the selected objects (the value
 * shown is then the first one).
 * <code>editFields</code> are the fields the user may modify; <code>isThereAGroup</code>: a group
 * is selected; <code>isVirtual</code>: the resources have a virtual site.
 */
public class SelectionEntities implements Serializable {
    private static final long serialVersionUID = 520L;

    /**
     * These three are public final and also have getters; isThereAGroup and isVirtual share names
     * with their getter methods, which Java allows because fields and methods live in separate
     * namespaces.
     */
    public final ListEntityInfo list;
    public final boolean isThereAGroup;
    public final boolean isVirtual;
    private final boolean wideAccess;
    /**
     * Set by the caller at construction; nothing here derives it from editFields.
     */
    private final boolean editAccess;
    private final boolean canCreateParticipant;
    /**
     * Kept as passed, not copied, and matched by name in isEditAccess(Field).
     */
    private final Field[] editFields;
    private final String name;
    private final boolean nameItalic;
    private final String code;
    private final boolean codeItalic;
    private final String type;
    private final boolean typeItalic;
    private final String email;
    private final boolean emailItalic;
    private final String url;
    private final boolean urlItalic;
    private final String info;
    private final boolean infoItalic;
    private final String jobcategory;
    private final boolean jobcategoryItalic;
    private final String manager;
    private final boolean managerItalic;
    private final String address1;
    private final boolean address1Italic;
    private final String address2;
    private final boolean address2Italic;
    private final String zipcode;
    private final boolean zipcodeItalic;
    private final String city;
    private final boolean cityItalic;
    private final String state;
    private final boolean stateItalic;
    private final String country;
    private final boolean countryItalic;
    private final String timezone;
    private final boolean timezoneItalic;
    private final String telephone;
    private final boolean telephoneItalic;
    private final String fax;
    private final boolean faxItalic;
    private final String codeX;
    private final boolean codeXItalic;
    private final String codeY;
    private final boolean codeYItalic;
    private final String codeZ;
    private final boolean codeZItalic;
    /**
     * size, nb, quality and distribution are ints, so they always hold a number; only their italic
     * flags show whether the selection disagrees on them.
     */
    private final int size;
    private final boolean sizeItalic;
    private final int nb;
    private final boolean nbItalic;
    private final int quality;
    private final boolean qualityItalic;
    private final int distribution;
    private final boolean distributionItalic;
    /**
     * Even boolean values have an italic flag, since a mixed selection has no single true or false
     * to show.
     */
    private final boolean consumer;
    private final boolean consumerItalic;
    private final boolean scheduleMembers;
    private final boolean scheduleMembersItalic;
    private final boolean useCounters;
    private final boolean useCountersItalic;
    private final boolean useCountersMoving;
    private final boolean useCountersMovingItalic;
    /**
     * Both sets and allSets use SelectionEntitiesSet, whose compareByName and compareByValue let a
     * caller order entries by name ignoring case, or by quantity.
     */
    private final SelectionEntitiesSet[] sets;
    private final SelectionEntitiesSet[] allSets;
    /**
     * costs and caracteristics share the SelectionEntitiesCosts type; its compareByValue orders
     * entries with Double.compare on the value from ValueAndPeriods, so 2.5 sorts before 10.0.
     */
    private final SelectionEntitiesCosts[] costs;
    private final SelectionEntitiesCosts[] caracteristics;
    /**
     * Counter values are doubles here, while SelectionEntitiesCountersMoving holds ints.
     */
    private final SelectionEntitiesCounters[] counters;
    private final SelectionEntitiesCountersMoving[] countersMoving;
    /**
     * Sites offer only compareByName; they have no value to order by.
     */
    private final SelectionEntitiesSites[] sites;

    /**
     * Arguments are positional and most of them are booleans or Strings in alternating pairs, so
     * swapping two still compiles; keep each call in step with the field order. Every argument,
     * arrays included, is stored as given with no null check.
     */
    public SelectionEntities(ListEntityInfo list, boolean isThereAGroup, boolean isVirtual, boolean wideAccess,
            boolean editAccess, boolean canCreateParticipant, Field[] editFields, String name, boolean nameItalic,
            String code, boolean codeItalic, String type, boolean typeItalic, String email, boolean emailItalic,
            String url, boolean urlItalic, String info, boolean infoItalic, String jobcategory,
            boolean jobcategoryItalic, String manager, boolean managerItalic, String address1,
            boolean address1Italic, String address2, boolean address2Italic, String zipcode,
            boolean zipcodeItalic, String city, boolean cityItalic, String state, boolean stateItalic,
            String country, boolean countryItalic, String timezone, boolean timezoneItalic, String telephone,
            boolean telephoneItalic, String fax, boolean faxItalic, String codeX, boolean codeXItalic,
            String codeY, boolean codeYItalic, String codeZ, boolean codeZItalic, int size, boolean sizeItalic,
            int nb, boolean nbItalic, int quality, boolean qualityItalic, int distribution,
            boolean distributionItalic, boolean consumer, boolean consumerItalic, boolean scheduleMembers,
            boolean scheduleMembersItalic, boolean useCounters, boolean useCountersItalic,
            boolean useCountersMoving, boolean useCountersMovingItalic, SelectionEntitiesSet[] sets,
            SelectionEntitiesSet[] allSets, SelectionEntitiesCosts[] costs,
            SelectionEntitiesCosts[] caracteristics, SelectionEntitiesCounters[] counters,
            SelectionEntitiesCountersMoving[] countersMoving, SelectionEntitiesSites[] sites) {
        // Assignments are plain copies of references and primitives; no value is checked, trimmed
        // or defaulted, so a null string reaches the getters unchanged.
        this.list = list;
        this.isThereAGroup = isThereAGroup;
        this.isVirtual = isVirtual;
        this.wideAccess = wideAccess;
        this.editAccess = editAccess;
        this.canCreateParticipant = canCreateParticipant;
        this.editFields = editFields;
        this.name = name;
        this.nameItalic = nameItalic;
        this.code = code;
        this.codeItalic = codeItalic;
        this.type = type;
        this.typeItalic = typeItalic;
        this.email = email;
        this.emailItalic = emailItalic;
        this.url = url;
        this.urlItalic = urlItalic;
        this.info = info;
        this.infoItalic = infoItalic;
        this.jobcategory = jobcategory;
        this.jobcategoryItalic = jobcategoryItalic;
        this.manager = manager;
        this.managerItalic = managerItalic;
        this.address1 = address1;
        this.address1Italic = address1Italic;
        this.address2 = address2;
        this.address2Italic = address2Italic;
        this.zipcode = zipcode;
        this.zipcodeItalic = zipcodeItalic;
        this.city = city;
        this.cityItalic = cityItalic;
        this.state = state;
        this.stateItalic = stateItalic;
        this.country = country;
        this.countryItalic = countryItalic;
        this.timezone = timezone;
        this.timezoneItalic = timezoneItalic;
        this.telephone = telephone;
        this.telephoneItalic = telephoneItalic;
        this.fax = fax;
        this.faxItalic = faxItalic;
        this.codeX = codeX;
        this.codeXItalic = codeXItalic;
        this.codeY = codeY;
        this.codeYItalic = codeYItalic;
        this.codeZ = codeZ;
        this.codeZItalic = codeZItalic;
        this.size = size;
        this.sizeItalic = sizeItalic;
        this.nb = nb;
        this.nbItalic = nbItalic;
        this.quality = quality;
        this.qualityItalic = qualityItalic;
        this.distribution = distribution;
        this.distributionItalic = distributionItalic;
        this.consumer = consumer;
        this.consumerItalic = consumerItalic;
        this.scheduleMembers = scheduleMembers;
        this.scheduleMembersItalic = scheduleMembersItalic;
        this.useCounters = useCounters;
        this.useCountersItalic = useCountersItalic;
        this.useCountersMoving = useCountersMoving;
        this.useCountersMovingItalic = useCountersMovingItalic;
        this.sets = sets;
        this.allSets = allSets;
        this.costs = costs;
        this.caracteristics = caracteristics;
        this.counters = counters;
        this.countersMoving = countersMoving;
        this.sites = sites;
    }

    /**
     * Same value as the public field of the same name; either can be used.
     */
    public boolean isThereAGroup() {
        return isThereAGroup;
    }

    public boolean isVirtual() {
        return isVirtual;
    }

    public boolean isWideAccess() {
        return wideAccess;
    }

    /**
     * Whole-selection flag; to ask about one field, use the isEditAccess(Field) overload below,
     * which never reads this value, so the two answers can disagree.
     */
    public boolean isEditAccess() {
        return editAccess;
    }

    /**
     * Independent of wideAccess and editAccess; the caller sets the three flags separately.
     */
    public boolean canCreateParticipant() {
        return canCreateParticipant;
    }

    public String getName() {
        return name;
    }

    public boolean isNameItalic() {
        return nameItalic;
    }

    public String getCode() {
        return code;
    }

    public boolean isCodeItalic() {
        return codeItalic;
    }

    public String getType() {
        return type;
    }

    public boolean isTypeItalic() {
        return typeItalic;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEmailItalic() {
        return emailItalic;
    }

    public String getUrl() {
        return url;
    }

    public boolean isUrlItalic() {
        return urlItalic;
    }

    public String getInfo() {
        return info;
    }

    public boolean isInfoItalic() {
        return infoItalic;
    }

    public String getJobcategory() {
        return jobcategory;
    }

    public boolean isJobcategoryItalic() {
        return jobcategoryItalic;
    }

    public String getManager() {
        return manager;
    }

    public boolean isManagerItalic() {
        return managerItalic;
    }

    public String getAddress1() {
        return address1;
    }

    public boolean isAddress1Italic() {
        return address1Italic;
    }

    public String getAddress2() {
        return address2;
    }

    public boolean isAddress2Italic() {
        return address2Italic;
    }

    public String getZipcode() {
        return zipcode;
    }

    public boolean isZipcodeItalic() {
        return zipcodeItalic;
    }

    public String getCity() {
        return city;
    }

    public boolean isCityItalic() {
        return cityItalic;
    }

    public String getState() {
        return state;
    }

    public boolean isStateItalic() {
        return stateItalic;
    }

    public String getCountry() {
        return country;
    }

    public boolean isCountryItalic() {
        return countryItalic;
    }

    public String getTimezone() {
        return timezone;
    }

    public boolean isTimezoneItalic() {
        return timezoneItalic;
    }

    public String getTelephone() {
        return telephone;
    }

    public boolean isTelephoneItalic() {
        return telephoneItalic;
    }

    public String getFax() {
        return fax;
    }

    public boolean isFaxItalic() {
        return faxItalic;
    }

    public String getCodeX() {
        return codeX;
    }

    public boolean isCodeXItalic() {
        return codeXItalic;
    }

    public String getCodeY() {
        return codeY;
    }

    public boolean isCodeYItalic() {
        return codeYItalic;
    }

    public String getCodeZ() {
        return codeZ;
    }

    public boolean isCodeZItalic() {
        return codeZItalic;
    }

    public int getSize() {
        return size;
    }

    public boolean isSizeItalic() {
        return sizeItalic;
    }

    public int getNb() {
        return nb;
    }

    public boolean isNbItalic() {
        return nbItalic;
    }

    public int getQuality() {
        return quality;
    }

    public boolean isQualityItalic() {
        return qualityItalic;
    }

    public int getDistribution() {
        return distribution;
    }

    public boolean isDistributionItalic() {
        return distributionItalic;
    }

    public boolean isConsumer() {
        return consumer;
    }

    public boolean isConsumerItalic() {
        return consumerItalic;
    }

    public boolean isScheduleMembers() {
        return scheduleMembers;
    }

    public boolean isScheduleMembersItalic() {
        return scheduleMembersItalic;
    }

    /**
     * useCounters and useCountersMoving are whole-selection flags, kept apart from the counters
     * and countersMoving arrays; nothing here checks that an array is empty when its flag is
     * false.
     */
    public boolean isUseCounters() {
        return useCounters;
    }

    public boolean isUseCountersItalic() {
        return useCountersItalic;
    }

    public boolean isUseCountersMoving() {
        return useCountersMoving;
    }

    public boolean isUseCountersMovingItalic() {
        return useCountersMovingItalic;
    }

    /**
     * Each array getter returns the stored array itself, not a copy, so sorting it in place with
     * the compare methods reorders this snapshot for every other reader too.
     */
    public SelectionEntitiesSet[] getSets() {
        return sets;
    }

    /**
     * sets and allSets are separate arrays of the same type; this class neither derives one from
     * the other nor checks how they overlap.
     */
    public SelectionEntitiesSet[] getAllSets() {
        return allSets;
    }

    public SelectionEntitiesCosts[] getCosts() {
        return costs;
    }

    /**
     * Same element type as getCosts, so the same compare methods apply to both arrays.
     */
    public SelectionEntitiesCosts[] getCaracteristics() {
        return caracteristics;
    }

    public SelectionEntitiesCounters[] getCounters() {
        return counters;
    }

    public SelectionEntitiesCountersMoving[] getCountersMoving() {
        return countersMoving;
    }

    public SelectionEntitiesSites[] getSites() {
        return sites;
    }

    /**
     * @return <code>true</code> if the field can be modified on the whole selection
     */
    public boolean isEditAccess(Field field) {
        // Linear scan comparing names with equals; Field objects count as the same when their
        // names are equal. With editFields named city and fax, a field named fax matches at i = 1
        // and returns true; a name absent from the array, or an empty array, falls through to
        // false.
        for (int i = 0; i < editFields.length; i++) {
            if (editFields[i].getName().equals(field.getName())) {
                return true;
            }
        }
        // A null field throws NullPointerException only when editFields is not empty, since only
        // the loop body calls field.getName().
        return false;
    }
}
