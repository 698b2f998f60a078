/*
 * Loads the device's contacts from the Android contacts provider into Contact objects for SMS
 * invites and keeps track of which of them are selected. requestPhoneContacts first reads the
 * groups table. It then reads every data row of contacts that have a phone number and merges the
 * rows by contact id into one Contact, which gathers flags, text categories and one chosen phone
 * number. Only contacts that got a valid number not already taken by another contact reach the
 * sorted list. The load runs on a computation thread, and the result is applied on the main
 * thread, where the selection is trimmed to the loaded ids and can be topped up with preselected
 * contacts. The other methods read the list, search it by name prefixes and compare the current
 * selection with the preselected snapshot.
 */
package me.ralverex.ralverex.features.sms_invite.model;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;

import androidx.core.content.ContextCompat;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.features.common.model.DatabaseBase;
import me.ralverex.ralverex.features.common.model.RequestBase;
import me.ralverex.ralverex.features.common.model.utils.AbortableDisposable;
import me.ralverex.ralverex.features.common.view.utils.DebugDuration;
import me.ralverex.ralverex.features.sms_invite.model.utils.ContactTextCategoryUtils;
import me.ralverex.ralverex.utils.CommonUtils;

/**
 * Holds the loaded list and two id sets that all the methods below share. The selection methods
 * work on ids alone, so they can be called before any list has loaded.
 */
public class Contacts extends RequestBase {
    /**
     * Splits on every character that is not a letter or digit and drops empty pieces. For example,
     * "anna-maria  lee" gives ["anna", "maria", "lee"]. Contact names and search queries are both
     * split this way, so find compares like with like.
     */
    public static final Splitter tokenizer = Splitter.on(new CharMatcher() { @Override public boolean matches(char c) { return !Character.isLetterOrDigit(c); } }).omitEmptyStrings();

    /**
     * Matches every non-digit character; clearPhone strips these out.
     */
    private static final CharMatcher notDigitMatcher = new CharMatcher() { @Override public boolean matches(char c) { return !Character.isDigit(c); } };

    /**
     * Ids of selected contacts. After each successful load it is cut down to the ids present in
     * the new list.
     */
    private final Set selectedContactsIds = new HashSet();

    /**
     * Snapshot of the selection taken right after automatic preselection. It is replaced only when
     * the preselect branch runs, and the change counters below measure against it.
     */
    private final Set preselectedContactsIds = new HashSet();

    /**
     * Null until the first successful load, so getContacts returns null and find and
     * getSelectedContacts return empty lists before then.
     */
    private List contacts;

    /**
     * Carries the loaded list from the worker thread to the main-thread success handler.
     */
    private static class LoadPhoneContactsResult {
        List contacts;
    }

    /**
     * Raised inside the worker when the permission is missing at run time. The error handler turns
     * every error into Error.ReadContactsPermissionRequired, so the exception type itself is never
     * inspected.
     */
    private static class AccessContactsPermissionDenied extends Exception {

    }

    /**
     * Values passed to fireError so listeners can react to a failed load.
     */
    public enum Error {
        ReadContactsPermissionRequired,
    }

    /**
     * Checks at call time against the application context, so the result reflects the current
     * grant rather than a cached value.
     */
    public static boolean isAccessContactsPermissionGranted(){
        return ContextCompat.checkSelfPermission(App.getInjector().getApplicationContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Treats null, empty and the literal "0" as absent. For example, a TIMES_CONTACTED value of
     * "0" yields false while "3" yields true.
     */
    private boolean isDataExists(String value){
        return value != null && !value.isEmpty() && !value.equals("0");
    }

    /**
     * Does nothing while isUpdating() reports true. isPreselect decides whether the success
     * handler tops the selection up to the configured preselected size.
     */
    public void requestPhoneContacts(final boolean isPreselect){
        if(!isUpdating()) {
            if(isAccessContactsPermissionGranted()) {
                startRequest(
                        () -> AbortableDisposable.wrap(
                                Single.create((SingleOnSubscribe<LoadPhoneContactsResult>) emitter -> {
                                    // Checked again here because the work runs later on another
                                    // thread, and the permission may have been revoked after the
                                    // outer check.
                                    if (!isAccessContactsPermissionGranted()) {
                                        emitter.onError(new AccessContactsPermissionDenied());

                                        return;
                                    }

                                    DebugDuration.start();

                                    LoadPhoneContactsResult result = new LoadPhoneContactsResult();

                                    result.contacts = new ArrayList<>();

                                    // Collects phone counts during the scan. It is populated with
                                    // the final list and then sent to analytics.
                                    Stat stat = new Stat();

                                    // Maps a group row id to its Group. It must be filled before
                                    // the data scan, because group membership rows look categories
                                    // up in it.
                                    Map groupsMap = new HashMap<>();

                                    // Reads all columns of every group; a null cursor simply
                                    // leaves the map empty.
                                    Cursor groupsCursor = App.getInjector()
                                                    .getApplicationContext()
                                                    .getContentResolver()
                                                    .query(
                                                            ContactsContract.Groups.CONTENT_URI,
                                                            null,
                                                            null,
                                                            null,
                                                            null
                                                    );

                                    if (groupsCursor != null) {
                                        DatabaseBase.CursorWrapper groupsCursorWrapper = new DatabaseBase.CursorWrapper(groupsCursor);

                                        while (groupsCursorWrapper.moveToNext()) {
                                            Integer id = groupsCursorWrapper.getInt(ContactsContract.Groups._ID);
                                            String title = groupsCursorWrapper.getString(ContactsContract.Groups.TITLE);

                                            // Groups without an id or title are left out, so
                                            // membership rows pointing to them add no category. A
                                            // repeated id overwrites the earlier title and
                                            // category.
                                            if (id != null && !CommonUtils.isStringEmpty(title)) {
                                                Group group = (Group) groupsMap.get(id);

                                                if (group == null) {
                                                    group = new Group();

                                                    groupsMap.put(id, group);
                                                }

                                                group.title = title;
                                                group.category = ContactTextCategoryUtils.find(title);
                                            }
                                        }

                                        // Closed before the data query opens, so only one cursor
                                        // is open at a time.
                                        groupsCursorWrapper.close();
                                    }

                                    // Every data row, of any MIME type, that belongs to a contact
                                    // with a phone number. One contact usually spans many rows,
                                    // one per phone, email, note and so on.
                                    Cursor cursor = App.getInjector()
                                            .getApplicationContext()
                                            .getContentResolver()
                                            .query(
                                                    Data.CONTENT_URI,
                                                    null,
                                                    CommonDataKinds.Phone.HAS_PHONE_NUMBER + "='1'",
                                                    null,
                                                    null
                                            );

                                    if (cursor != null) {
                                        DatabaseBase.CursorWrapper cursorWrapper = new DatabaseBase.CursorWrapper(cursor);

                                        // Merges rows by contact id; a Contact is created on the
                                        // first row seen for that id.
                                        Map itemsMap = new HashMap<>();

                                        // Holds E.164 numbers across all contacts, so a number
                                        // shared by two contacts is assigned only to the first one
                                        // scanned.
                                        Set foundPhoneNumbers = new HashSet();

                                        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

                                        // Default region used when parsing numbers written without
                                        // an international prefix.
                                        String countryCode = App.getInjector().getDetectCountry().getCountryCodeConfigPriority();

                                        while (cursorWrapper.moveToNext()) {
                                            String mimeType = cursorWrapper.getString(Data.MIMETYPE);

                                            Integer id = cursorWrapper.getInt(Data.CONTACT_ID);
                                            String name = cursorWrapper.getString(Data.DISPLAY_NAME);

                                            // Rows without a MIME type, contact id or display name
                                            // cannot be attributed and are skipped entirely.
                                            if (mimeType == null || id == null || CommonUtils.isStringEmpty(name)) {
                                                continue;
                                            }

                                            Contact contact = (Contact) itemsMap.get(id);

                                            if (contact == null) {
                                                contact = new Contact();

                                                itemsMap.put(id, contact);
                                            }

                                            contact.contactId = id;

                                            // Name and name tokens come from the first row of the
                                            // contact; later rows do not change them.
                                            if (contact.name == null) {
                                                contact.name = name;

                                                contact.nameTokens = tokenizer.splitToList(name.trim().toLowerCase());

                                                contact.nameCategory = ContactTextCategoryUtils.find(contact.nameTokens);
                                            }

                                            // These flags only ever turn from false to true, so
                                            // one row with the value is enough whatever the row
                                            // order.
                                            if (!contact.isStarred) {
                                                contact.isStarred = cursorWrapper.getBoolean(Data.STARRED);
                                            }

                                            if (!contact.isCustomRingtone) {
                                                contact.isCustomRingtone = isDataExists(cursorWrapper.getString(Data.CUSTOM_RINGTONE));
                                            }

                                            if (!contact.isContacted) {
                                                contact.isContacted = isDataExists(cursorWrapper.getString(Data.TIMES_CONTACTED));
                                            }

                                            if (contact.photoUri == null) {
                                                String photoUri = cursorWrapper.getString(CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI);

                                                if (!CommonUtils.isStringEmpty(photoUri)) {
                                                    contact.photoUri = photoUri;
                                                }
                                            }

                                            // Read by raw column name. Only the listed account
                                            // types set a messenger flag; any other value is
                                            // ignored.
                                            String accountType = cursorWrapper.getString("account_type");

                                            if (accountType != null) {
                                                switch (accountType) {
                                                    case "com.skype.raider": {
                                                        contact.hasSkype = true;

                                                        break;
                                                    }

                                                    case "org.telegram.messenger": {
                                                        contact.hasTelegram = true;

                                                        break;
                                                    }

                                                    case "com.viber.voip": {
                                                        contact.hasViber = true;

                                                        break;
                                                    }

                                                    case "com.whatsapp": {
                                                        contact.hasWhatsApp = true;

                                                        break;
                                                    }

                                                    case "com.facebook.messenger": {
                                                        contact.hasFacebookMessenger = true;

                                                        break;
                                                    }
                                                }
                                            }

                                            Integer isPrimary = cursorWrapper.getInt(Data.IS_PRIMARY);

                                            boolean isPrimaryBoolean = isPrimary != 0;

                                            Integer isSuperPrimary = cursorWrapper.getInt(Data.IS_SUPER_PRIMARY);

                                            // Super-primary wins over primary. For example,
                                            // IS_SUPER_PRIMARY 0 with IS_PRIMARY 1 gives Primary,
                                            // and 1 with 1 gives SuperPrimary.
                                            Contact.Primary primaryLevel = isSuperPrimary != 0 ? Contact.Primary.SuperPrimary : (isPrimaryBoolean ? Contact.Primary.Primary : Contact.Primary.None);

                                            // Relation rows feed relationCategory from three
                                            // sources: the relation type, its custom label and the
                                            // related person's name.
                                            if (CommonDataKinds.Relation.CONTENT_ITEM_TYPE.equals(mimeType)) {
                                                String label = cursorWrapper.getString(CommonDataKinds.Relation.LABEL);
                                                String type = cursorWrapper.getString(CommonDataKinds.Relation.TYPE);
                                                String parent = cursorWrapper.getString(CommonDataKinds.Relation.NAME);

                                                // Without a type the row adds nothing, even if a
                                                // label or name is present.
                                                if(type == null){
                                                    continue;
                                                }

                                                // Label and name default to None when empty, so only
                                                // text that is present can raise the category.
                                                ContactTextCategoryUtils.ContactTextCategory labelCategory = ContactTextCategoryUtils.ContactTextCategory.None;

                                                ContactTextCategoryUtils.ContactTextCategory parentCategory = ContactTextCategoryUtils.ContactTextCategory.None;

                                                if(!CommonUtils.isStringEmpty(label)){
                                                    labelCategory = ContactTextCategoryUtils.find(label);
                                                }

                                                if(!CommonUtils.isStringEmpty(parent)){
                                                    parentCategory = ContactTextCategoryUtils.find(parent);
                                                }

                                                // A type that is not an integer throws
                                                // NumberFormatException, and the row is then ignored
                                                // silently.
                                                try{
                                                    ContactTextCategoryUtils.ContactTextCategory typeCategory;

                                                    int typeInt = Integer.parseInt(type);

                                                    // Maps the numeric relation type to a category;
                                                    // several types share the same category.
                                                    switch (typeInt) {
                                                        case 0: {
                                                            typeCategory = ContactTextCategoryUtils.ContactTextCategory.None;

                                                            break;
                                                        }

                                                        case 1: {
                                                            typeCategory = ContactTextCategoryUtils.ContactTextCategory.Work;

                                                            break;
                                                        }

                                                        case 2: {
                                                            typeCategory = ContactTextCategoryUtils.ContactTextCategory.ClosestRelatives;

                                                            break;
                                                        }

                                                        case 3: {
                                                            typeCategory = ContactTextCategoryUtils.ContactTextCategory.ClosestRelatives;

                                                            break;
                                                        }

                                                        case 4: {
                                                            typeCategory = ContactTextCategoryUtils.ContactTextCategory.Love;

                                                            break;
                                                        }

                                                        case 5: {
                                                            typeCategory = ContactTextCategoryUtils.ContactTextCategory.ClosestRelatives;

                                                            break;
                                                        }

                                                        case 6: {
                                                            typeCategory = ContactTextCategoryUtils.ContactTextCategory.Friends;

                                                            break;
                                                        }

                                                        case 7: {
                                                            typeCategory = ContactTextCategoryUtils.ContactTextCategory.Work;

                                                            break;
                                                        }

                                                        case 8: {
                                                            typeCategory = ContactTextCategoryUtils.ContactTextCategory.ClosestRelatives;

                                                            break;
                                                        }

                                                        case 9: {
                                                            typeCategory = ContactTextCategoryUtils.ContactTextCategory.ClosestRelatives;

                                                            break;
                                                        }

                                                        case 10: {
                                                            typeCategory = ContactTextCategoryUtils.ContactTextCategory.Work;

                                                            break;
                                                        }

                                                        case 11: {
                                                            typeCategory = ContactTextCategoryUtils.ContactTextCategory.Friends;

                                                            break;
                                                        }

                                                        case 12: {
                                                            typeCategory = ContactTextCategoryUtils.ContactTextCategory.OtherRelatives;

                                                            break;
                                                        }

                                                        case 13: {
                                                            typeCategory = ContactTextCategoryUtils.ContactTextCategory.ClosestRelatives;

                                                            break;
                                                        }

                                                        case 14: {
                                                            typeCategory = ContactTextCategoryUtils.ContactTextCategory.ClosestRelatives;

                                                            break;
                                                        }

                                                        default: {
                                                            // Unknown relation type, the row is skipped
                                                            continue;
                                                        }
                                                    }

                                                    // The three categories are combined pairwise,
                                                    // keeping the higher-priority one at each step. The
                                                    // result is then merged with whatever earlier
                                                    // relation rows of this contact already gave.
                                                    ContactTextCategoryUtils.ContactTextCategory relationCategory = ContactTextCategoryUtils.getHigherPriorityCategory(ContactTextCategoryUtils.getHigherPriorityCategory(parentCategory, typeCategory), labelCategory);

                                                    if(contact.relationCategory != null){
                                                        relationCategory = ContactTextCategoryUtils.getHigherPriorityCategory(contact.relationCategory, relationCategory);
                                                    }

                                                    contact.relationCategory = relationCategory;
                                                }catch (NumberFormatException ignore){

                                                }
                                            }else if(CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE.equals(mimeType)) {
                                                // Group membership rows add the group id to the
                                                // contact and raise groupsCategory with that group's
                                                // category.
                                                String groupId = cursorWrapper.getString(CommonDataKinds.GroupMembership.GROUP_ROW_ID);

                                                if(groupId == null){
                                                    continue;
                                                }

                                                try{
                                                    int groupRowId = Integer.parseInt(groupId);

                                                    // Created lazily, so a contact with no membership
                                                    // rows keeps groups as null.
                                                    if(contact.groups == null){
                                                        contact.groups = new HashSet<>(1);
                                                    }

                                                    contact.groups.add(groupRowId);

                                                    // Set to None on the first membership row, even if
                                                    // the group is unknown. From then on it is never
                                                    // null for a contact that has memberships.
                                                    if(contact.groupsCategory == null){
                                                        contact.groupsCategory = ContactTextCategoryUtils.ContactTextCategory.None;
                                                    }

                                                    Group group = (Group) groupsMap.get(groupRowId);

                                                    if(group != null) {
                                                        contact.groupsCategory = ContactTextCategoryUtils.getHigherPriorityCategory(contact.groupsCategory, group.category);
                                                    }
                                                }catch (NumberFormatException ignore){

                                                }
                                            }else if(CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(mimeType)){
                                                // Counts event rows that have a start date; the date
                                                // value itself is not parsed.
                                                String date = cursorWrapper.getString(CommonDataKinds.Event.START_DATE);

                                                if(!CommonUtils.isStringEmpty(date)){
                                                    contact.eventsNumber++;
                                                }
                                            }else if(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)){
                                                // Presence flag only; the address text is not kept.
                                                String address = cursorWrapper.getString(CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS);

                                                if(!CommonUtils.isStringEmpty(address)){
                                                    contact.isAddressExists = true;
                                                }
                                            }else if(CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimeType)){
                                                String symbol = cursorWrapper.getString(CommonDataKinds.Organization.SYMBOL);
                                                String label = cursorWrapper.getString(CommonDataKinds.Organization.LABEL);
                                                String company = cursorWrapper.getString(CommonDataKinds.Organization.COMPANY);
                                                String department = cursorWrapper.getString(CommonDataKinds.Organization.DEPARTMENT);
                                                String locale = cursorWrapper.getString(CommonDataKinds.Organization.OFFICE_LOCATION);
                                                String jobDescription = cursorWrapper.getString(CommonDataKinds.Organization.JOB_DESCRIPTION);
                                                String title = cursorWrapper.getString(CommonDataKinds.Organization.TITLE);

                                                // Any one non-empty organization field is enough to
                                                // mark the contact as having organization data.
                                                if(!CommonUtils.isStringEmpty(symbol)
                                                        || !CommonUtils.isStringEmpty(label)
                                                        || !CommonUtils.isStringEmpty(company)
                                                        || !CommonUtils.isStringEmpty(department)
                                                        || !CommonUtils.isStringEmpty(locale)
                                                        || !CommonUtils.isStringEmpty(jobDescription)
                                                        || !CommonUtils.isStringEmpty(title)){
                                                    contact.isOrganizationExists = true;
                                                }
                                            }else if(CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mimeType)){
                                                // Each non-empty note is categorized, and multiple
                                                // notes are merged, keeping the higher-priority
                                                // category.
                                                String note = cursorWrapper.getString(CommonDataKinds.Note.NOTE);

                                                if(!CommonUtils.isStringEmpty(note)){
                                                    ContactTextCategoryUtils.ContactTextCategory noteCategory = ContactTextCategoryUtils.find(note);

                                                    if(contact.noteCategory != null){
                                                        noteCategory = ContactTextCategoryUtils.getHigherPriorityCategory(contact.noteCategory, noteCategory);
                                                    }

                                                    contact.noteCategory = noteCategory;
                                                }
                                            }else if(CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)){
                                                // Presence flags only; the email address and URL are
                                                // not stored.
                                                String email = cursorWrapper.getString(CommonDataKinds.Email.ADDRESS);

                                                if(!CommonUtils.isStringEmpty(email)){
                                                    contact.isEmailExists = true;
                                                }
                                            }else if(CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mimeType)){
                                                String site = cursorWrapper.getString(CommonDataKinds.Website.URL);

                                                if(!CommonUtils.isStringEmpty(site)){
                                                    contact.isSiteExists = true;
                                                }
                                            }else if(CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                                                // Phone rows are the only path by which a contact
                                                // enters the result list, so a contact is listed
                                                // only if it has at least one number that passes
                                                // every check below.
                                                String phoneNumber = cursorWrapper.getString(CommonDataKinds.Phone.NUMBER);

                                                if (CommonUtils.isStringEmpty(phoneNumber)) {
                                                    continue;
                                                }

                                                // Every non-empty number is recorded in digits-only
                                                // form before validation, so phoneNumbers can
                                                // include numbers that are later rejected.
                                                contact.phoneNumbers.add(clearPhone(phoneNumber));

                                                stat.phonesCount++;

                                                try {
                                                    // Parsed against countryCode, so a local number
                                                    // without a prefix is read in that region.
                                                    PhoneNumber phoneNumber2 = phoneNumberUtil.parse(phoneNumber, countryCode);

                                                    if (!phoneNumberUtil.isValidNumber(phoneNumber2)) {
                                                        stat.removedPhonesCount++;

                                                        continue;
                                                    }

                                                    // Numbers that are not possible as mobile or
                                                    // fixed-line-or-mobile, such as ones fitting only
                                                    // other types, are counted as removed.
                                                    if (!phoneNumberUtil.isPossibleNumberForType(phoneNumber2, PhoneNumberUtil.PhoneNumberType.MOBILE)
                                                            && !phoneNumberUtil.isPossibleNumberForType(phoneNumber2, PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE)) {
                                                        stat.removedPhonesCount++;

                                                        continue;
                                                    }

                                                    // E.164 is the canonical form, so two spellings of
                                                    // the same number compare equal in
                                                    // foundPhoneNumbers.
                                                    String formattedValue = phoneNumberUtil.format(phoneNumber2, PhoneNumberUtil.PhoneNumberFormat.E164);

                                                    // A duplicate is skipped without counting it as
                                                    // removed, and it does not compete for this
                                                    // contact's chosen number.
                                                    if(foundPhoneNumbers.contains(formattedValue)) {
                                                        continue;
                                                    }

                                                    foundPhoneNumbers.add(formattedValue);

                                                    // Contact decides whether this number should replace
                                                    // the current one, given whether one is already set,
                                                    // the current primary level and this row's primary
                                                    // level.
                                                    boolean isNeed = Contact.isNeedToSet(contact.phoneNumber != null, contact.phoneNumberPrimary, primaryLevel);

                                                    if (!isNeed) {
                                                        continue;
                                                    }

                                                    // The raw provider string is kept, not the E.164
                                                    // form.
                                                    contact.phoneNumber = phoneNumber;
                                                    contact.phoneNumberPrimary = primaryLevel;

                                                    // The contact is added on its first accepted number
                                                    // only; later replacements change its fields in
                                                    // place.
                                                    if (!result.contacts.contains(contact)) {
                                                        result.contacts.add(contact);
                                                    }
                                                }catch (NumberParseException ignore){
                                                    stat.removedPhonesCount++;
                                                }
                                            }
                                        }

                                        cursorWrapper.close();

                                        // Sorted so the list order, and with it the preselection
                                        // order, follows Contact.contactsComparator.
                                        Collections.sort(result.contacts, Contact.contactsComparator);
                                    }

                                    // Runs even when the data cursor was null, in which case the
                                    // list is empty.
                                    stat.populate(result.contacts);

                                    App.getInjector().getAnalytics().smsInviteContactsStat(stat);

                                    DebugDuration.end(Contacts.class.getSimpleName());

                                    emitter.onSuccess(result);
                                })
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.computation())
                                        .subscribe(
                                                result -> {
                                                    // Runs on the main thread because of observeOn, so
                                                    // these fields are only changed there.
                                                    contacts = result.contacts;

                                                    Set contactIds = new HashSet();

                                                    for (Contact contact : (List<Contact>) contacts) {
                                                        contactIds.add(contact.getContactId());
                                                    }

                                                    // Keeps selections that still exist in the new list
                                                    // and drops ids of contacts that are gone.
                                                    selectedContactsIds.retainAll(contactIds);

                                                    // Tops up to the configured size. For example, with
                                                    // a size of 5 and 2 ids still selected, toSelect is
                                                    // 3 and the first 3 unselected contacts in sorted
                                                    // order get selected.
                                                    if(isPreselect && selectedContactsIds.size() < App.getInjector().getConfig().getSmsInvite().getPreselectedSize()){
                                                        int toSelect = App.getInjector().getConfig().getSmsInvite().getPreselectedSize() - selectedContactsIds.size();

                                                        for(Contact contact : (List<Contact>) contacts){
                                                            if(isContactSelected(contact.getContactId())){
                                                                continue;
                                                            }

                                                            changeContactSelection(true, contact.getContactId());

                                                            toSelect--;

                                                            // If the list runs out first, the loop ends with
                                                            // toSelect above zero and fewer contacts selected.
                                                            if(toSelect == 0){
                                                                break;
                                                            }
                                                        }

                                                        // The snapshot is taken after topping up, so it
                                                        // includes selections that were kept from before.
                                                        preselectedContactsIds.clear();

                                                        preselectedContactsIds.addAll(selectedContactsIds);
                                                    }

                                                    // Reached only on success; the error path calls
                                                    // fireError instead.
                                                    stopRequest();
                                                },
                                                throwable -> fireError(Error.ReadContactsPermissionRequired)
                                        )
                        )
                );
            }else{
                // Without permission, startRequest is called with no work and the error is fired
                // at once, without querying the provider.
                startRequest(null);

                fireError(Error.ReadContactsPermissionRequired);
            }
        }
    }

    /**
     * Keeps only digits. For example, "+7 (900) 123-45-67" becomes "79001234567".
     */
    private static String clearPhone(String phone){
        return notDigitMatcher.removeFrom(phone);
    }

    /**
     * Title and derived category of one contacts group, looked up by row id when membership rows
     * are scanned.
     */
    private static class Group {
        String title;

        ContactTextCategoryUtils.ContactTextCategory category;
    }

    /**
     * Works on ids alone, so it can select an id that is not in the current list; the next load's
     * retainAll drops such ids.
     */
    public void changeContactSelection(boolean isSelected, int contactId) {
        if(isSelected){
            selectedContactsIds.add(contactId);
        }else {
            selectedContactsIds.remove(contactId);
        }
    }

    public boolean isContactSelected(int contactId) {
        return selectedContactsIds.contains(contactId);
    }

    /**
     * Returns a fresh list in the order of the loaded list. Selected ids with no loaded contact
     * are left out.
     */
    public List getSelectedContacts(){
        List result = new ArrayList();

        if(contacts == null){
            return result;
        }

        for(Contact contact : (List<Contact>) contacts){
            if(isContactSelected(contact.getContactId())){
                result.add(contact);
            }
        }

        return result;
    }

    /**
     * Counts ids, so it can differ from getSelectedContacts().size() when ids do not match loaded
     * contacts.
     */
    public int getSelectedContactsNumber() {
        return selectedContactsIds.size();
    }

    /**
     * Read-only view over the same list, so a later load replaces what callers see only when they
     * call this method again.
     */
    public List getContacts() {
        return contacts == null ? null : Collections.unmodifiableList(contacts);
    }

    /**
     * Each query token must be a prefix of a name token, and the matches must follow the query
     * order. For example, "jo sm" matches ["john", "smith"], but "sm jo" does not. An empty or
     * all-separator query has no tokens, so it returns every contact.
     */
    public List find(String query) {
        List result = new ArrayList();

        if(contacts == null){
            return result;
        }

        // The query is lowercased and split the same way as names, so matching ignores case and
        // punctuation.
        List tokens = tokenizer.splitToList(query.trim().toLowerCase());

        CONTACTS_LOOP:
        for(Contact contact : (List<Contact>) contacts){
            // Shared across the query tokens: each token resumes searching after the name token
            // matched by the previous one, which is what enforces order and stops two query tokens
            // from matching the same name token.
            int foundIndex = -1;

            for(String token : (List<String>)tokens){
                while(true){
                    // Running past the last name token means this token has no match, so the whole
                    // contact is rejected.
                    if(++foundIndex >= contact.nameTokens.size()){
                        continue CONTACTS_LOOP;
                    }

                    if(((String) contact.nameTokens.get(foundIndex)).startsWith(token)){
                        break;
                    }
                }
            }

            result.add(contact);
        }

        return result;
    }

    /**
     * Sum of the preselected ids that were deselected and the selected ids that were never
     * preselected.
     */
    public int getChangedSelectionContactsNumber() {
        return getUnselectedContactsNumber() + getAddedSelectedContactsNumber();
    }

    // Preselected contacts that are no longer selected
    public int getUnselectedContactsNumber() {
        Set uniqueContactIds = new HashSet(preselectedContactsIds);

        uniqueContactIds.removeAll(selectedContactsIds);

        return uniqueContactIds.size();
    }

    // Selected contacts that were not preselected
    public int getAddedSelectedContactsNumber() {
        Set uniqueContactIds = new HashSet(selectedContactsIds);

        uniqueContactIds.removeAll(preselectedContactsIds);

        return uniqueContactIds.size();
    }

    /**
     * The result is truncated and can exceed 100. For example, with 10 preselected, 2 removed and
     * 3 added, it gives 5 / 10 * 100 = 50. It returns 0 when nothing was preselected, which avoids
     * division by zero.
     */
    public int getChangedSelectionContactsPercent() {
        if(preselectedContactsIds.isEmpty()){
            return 0;
        }else{
            return (int) (((float) getChangedSelectionContactsNumber()) / preselectedContactsIds.size() * 100);
        }
    }

    /**
     * Same base and truncation as above. For example, 2 deselected out of 10 preselected gives 20.
     */
    public int getUnselectedContactsPercent() {
        if(preselectedContactsIds.isEmpty()){
            return 0;
        }else{
            return (int) (((float) getUnselectedContactsNumber()) / preselectedContactsIds.size() * 100);
        }
    }

    /**
     * Same base and truncation. With 3 preselected and 7 added it gives 233, since additions are
     * not bounded by the preselected count.
     */
    public int getAddedSelectedContactsPercent() {
        if(preselectedContactsIds.isEmpty()){
            return 0;
        }else{
            return (int) (((float) getAddedSelectedContactsNumber()) / preselectedContactsIds.size() * 100);
        }
    }
}
