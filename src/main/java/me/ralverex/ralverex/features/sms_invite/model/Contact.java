/*
 * Holds one contact's collected attributes and ranks contacts by how richly filled-in they are,
 * through the static contactsComparator. The package-private fields are filled in from within this
 * package. The comparator then reads them, plus the derived getCategory and getMessengersCount
 * values, to order a list. getCategory caches its result in category, so the name, relation,
 * groups and note categories must be set before the first call to it, which includes the first
 * comparison or toString. isNeedToSet lets callers decide whether a newly found phone number
 * should replace the current one, based on its Primary rank.
 */
package me.ralverex.ralverex.features.sms_invite.model;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.ralverex.ralverex.features.sms_invite.model.utils.ContactTextCategoryUtils;

public class Contact {
    /**
     * Checks criteria in a fixed order and returns at the first one that differs, so earlier
     * criteria always dominate later ones. Each inverted step sorts the "more" or "true" contact
     * first: for example, a starred contact comes before an unstarred one whatever its other
     * attributes.
     */
    static final Comparator contactsComparator = (Comparator<Contact>) (contactA, contactB) -> {
        int result;

        result = compareInvert(Boolean.compare(contactA.isStarred, contactB.isStarred));
        if (result != 0)
            return result;

        // This step is not inverted, so the order between categories is whatever
        // ContactTextCategory.compare defines.
        result = ContactTextCategoryUtils.ContactTextCategory.compare(contactA.getCategory(), contactB.getCategory());
        if (result != 0)
            return result;

        // A null groups set counts as zero groups, so a contact with no groups and one with an
        // empty set tie here.
        result = compareInvert(Integer.compare(contactA.groups == null ? 0 : contactA.groups.size(), contactB.groups == null ? 0 : contactB.groups.size()));
        if (result != 0)
            return result;

        result = compareInvert(Boolean.compare(contactA.isCustomRingtone, contactB.isCustomRingtone));
        if (result != 0)
            return result;

        result = compareInvert(Integer.compare(contactA.eventsNumber, contactB.eventsNumber));
        if (result != 0)
            return result;

        // There is no null check here; this relies on phoneNumbers keeping its initial non-null
        // set.
        result = compareInvert(Integer.compare(contactA.phoneNumbers.size(), contactB.phoneNumbers.size()));
        if (result != 0)
            return result;

        result = compareInvert(Boolean.compare(contactA.isContacted, contactB.isContacted));
        if (result != 0)
            return result;

        result = compareInvert(Boolean.compare(contactA.photoUri != null, contactB.photoUri != null));
        if (result != 0)
            return result;

        result = compareInvert(Integer.compare(contactA.getMessengersCount(), contactB.getMessengersCount()));
        if (result != 0)
            return result;

        result = compareInvert(Boolean.compare(contactA.isOrganizationExists, contactB.isOrganizationExists));
        if (result != 0)
            return result;

        result = compareInvert(Boolean.compare(contactA.isAddressExists, contactB.isAddressExists));
        if (result != 0)
            return result;

        result = compareInvert(Boolean.compare(contactA.noteCategory != null, contactB.noteCategory != null));
        if (result != 0)
            return result;

        result = compareInvert(Boolean.compare(contactA.isEmailExists, contactB.isEmailExists));
        if (result != 0)
            return result;

        result = compareInvert(Boolean.compare(contactA.isSiteExists, contactB.isSiteExists));
        if (result != 0)
            return result;

        // This is the final tie-break: a case-insensitive name order, which needs both names to be
        // non-null.
        return contactA.getName().toLowerCase().compareTo(contactB.getName().toLowerCase());
    };
    String name;
    List nameTokens;
    ContactTextCategoryUtils.ContactTextCategory nameCategory;
    ContactTextCategoryUtils.ContactTextCategory groupsCategory;
    ContactTextCategoryUtils.ContactTextCategory relationCategory;
    ContactTextCategoryUtils.ContactTextCategory noteCategory;
    ContactTextCategoryUtils.ContactTextCategory category;
    int contactId;
    boolean isStarred;
    Set groups;
    boolean isCustomRingtone;
    int eventsNumber;
    String phoneNumber;
    Set phoneNumbers = new HashSet<>(1);
    /**
     * Starts at None, the lowest rank in isNeedToSet, so the first primary or super-primary number
     * found can take over.
     */
    Primary phoneNumberPrimary = Primary.None;
    boolean isContacted;
    String photoUri;
    boolean hasSkype;
    boolean hasTelegram;
    boolean hasViber;
    boolean hasWhatsApp;
    boolean hasFacebookMessenger;
    boolean isOrganizationExists;
    boolean isAddressExists;
    boolean isEmailExists;
    boolean isSiteExists;

    /**
     * Counts how many of the five messenger flags are set, giving a result from 0 to 5 that the
     * comparator uses as one criterion.
     */
    int getMessengersCount() {
        int count = 0;
        if (hasWhatsApp) ++count;
        if (hasFacebookMessenger) ++count;
        if (hasViber) ++count;
        if (hasTelegram) ++count;
        if (hasSkype) ++count;
        return count;
    }

    /**
     * The value is computed once, starting from nameCategory and folding in each non-null
     * relation, groups and note category with getHigherPriorityCategory. Later changes to those
     * fields are not reflected while category stays non-null. If the result is null, it is
     * recomputed on every call.
     */
    ContactTextCategoryUtils.ContactTextCategory getCategory() {
        if (category == null) {
            category = nameCategory;
            if (relationCategory != null) category = ContactTextCategoryUtils.getHigherPriorityCategory(category, relationCategory);
            if (groupsCategory != null) category = ContactTextCategoryUtils.getHigherPriorityCategory(category, groupsCategory);
            if (noteCategory != null) category = ContactTextCategoryUtils.getHigherPriorityCategory(category, noteCategory);
        }
        return category;
    }

    /**
     * The rank is coded explicitly rather than by enum order: SuperPrimary beats everything,
     * Primary beats only None, and equal ranks never replace. For example, current None with new
     * Primary returns true, current Primary with new Primary returns false, and current Primary
     * with new SuperPrimary returns true.
     */
    static boolean isNeedToSet(boolean isSet, Primary currentPriority, Primary newPriority) {
        if (!isSet)
            return true;

        if (currentPriority == Primary.None && newPriority == Primary.Primary)
            return true;

        if (currentPriority != Primary.SuperPrimary && newPriority == Primary.SuperPrimary)
            return true;

        return false;
    }

    /**
     * Maps any negative result to 1 and any positive result to -1, reversing an ascending
     * comparison into a descending one.
     */
    static private int compareInvert(int comparisionValue) {
        return (comparisionValue < 0) ? 1 : (comparisionValue > 0) ? -1 : 0;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public String getName() {
        return name;
    }

    public int getContactId() {
        return contactId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{\n");

        stringBuilder.append("name = ").append(name).append("\n");

        stringBuilder.append("isStarred = ").append(isStarred).append("\n");
        stringBuilder.append("nameCategory = ").append(nameCategory).append("\n");
        stringBuilder.append("relationCategory = ").append(relationCategory).append("\n");
        stringBuilder.append("groupsCategory = ").append(groupsCategory).append("\n");
        stringBuilder.append("noteCategory = ").append(noteCategory).append("\n");
        // Calling getCategory here fills the cache as a side effect, just as a comparison would.
        stringBuilder.append("CATEGORY = ").append(getCategory()).append("\n");

        stringBuilder.append("groups = ").append(groups).append("\n");
        stringBuilder.append("isCustomRingtone = ").append(isCustomRingtone).append("\n");
        stringBuilder.append("eventsNumber = ").append(eventsNumber).append("\n");
        stringBuilder.append("phoneNumbers = ").append(phoneNumbers).append("\n");
        stringBuilder.append("isContacted = ").append(isContacted).append("\n");
        stringBuilder.append("photoUri = ").append(photoUri).append("\n");
        stringBuilder.append("messengersCount = ").append(getMessengersCount()).append("\n");
        stringBuilder.append("isOrganizationExists = ").append(isOrganizationExists).append("\n");
        stringBuilder.append("isAddressExists = ").append(isAddressExists).append("\n");
        stringBuilder.append("note = ").append(noteCategory != null).append("\n");
        stringBuilder.append("isEmailExists = ").append(isEmailExists).append("\n");
        stringBuilder.append("isSiteExists = ").append(isSiteExists).append("\n");
        stringBuilder.append("phoneNumber = ").append(phoneNumber).append("\n");
        stringBuilder.append("phoneNumberPrimary = ").append(phoneNumberPrimary).append("\n");
        stringBuilder.append("contactId = ").append(contactId).append("\n");

        stringBuilder.append("nameTokens = ").append(nameTokens).append("\n");

        stringBuilder.append(" }\n");

        return stringBuilder.toString();
    }

    /**
     * The declaration order is Primary, SuperPrimary, None, so the ordinals do not follow
     * priority; isNeedToSet is where the ranking is defined.
     */
    enum Primary {Primary, SuperPrimary, None}
}
