package de.rendavia.mticket.options;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Parsed form of an option file. vu, instance and language are kept only as read, and only logged
 * in this code.
 */
public class OptionStructure {

    /**
     * groups starts out as an empty list, so a fresh instance, or one Gson builds from "{}", can
     * be added to and iterated at once.
     */
    public OptionStructure() {
        groups = new ArrayList<>();
    }

    private List<OptionGroup> groups;
    private String vu;
    private String instance;
    private String language;

    /**
     * Adds all {@link OptionGroup} objects to {@link #groups}
     *
     * @param collection - {@link Collection} of the {@link OptionGroup} objects which will be added
     */
    public void addAllOptionGroups(@NonNull Collection<OptionGroup> collection) {
        // ArrayList.addAll throws NullPointerException for a null collection.
        this.groups.addAll(collection);
    }

    /**
     * Adds one {@link OptionGroup} object to {@link #groups}
     *
     * @param optionGroup - {@link OptionGroup} object which will be added
     */
    public void addOptionGroup(@NonNull OptionGroup optionGroup) {
        this.groups.add(optionGroup);
    }

    /**
     * Returns the instance
     */
    public String getInstance() {
        return instance;
    }

    /**
     * Returns the language
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Returns the {@link OptionGroup} objects from {@link #groups}
     *
     * @return {@link List} of the {@link OptionGroup} objects from {@link #groups}
     */
    public List<OptionGroup> getOptionGroups() {
        // Returns the live list, not a copy. filterOptionStructureObjects removes entries through
        // it.
        return groups;
    }


    /**
     * Returns the vu
     */
    public String getVU() {
        return vu;
    }

    /**
     * Sets the value of instance
     *
     * @param instance - {@link String}.
     */
    public void setInstance(String instance) {
        this.instance = instance;
    }

    /**
     * Sets the value of language
     *
     * @param language - {@link String}.
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Sets the value of vu
     *
     * @param vu - {@link String}.
     */
    public void setVU(String vu) {
        this.vu = vu;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("OptionStructure{");
        sb.append("vu='").append(vu).append('\'');
        sb.append(", instance='").append(instance).append('\'');
        sb.append(", language='").append(language).append('\'');
        sb.append(", groups=").append(groups);
        sb.append('}');
        return sb.toString();
    }
}
